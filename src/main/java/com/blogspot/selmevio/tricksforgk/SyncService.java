/*
 * Creates one SyncAdapter when the service starts and returns its binder on every bind, so the
 * system reaches onPerformSync through this service.
 */
package com.blogspot.selmevio.tricksforgk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of the app's SyncAdapter.
 */
public class SyncService extends Service {
    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
