/*
 * Gives ContentResolver sync status under Robolectric. A requested sync is reported as pending
 * exactly when the parent shadow reports it active, which lasts until StartApp.runRequestedSync
 * zeroes its request count. Each request and each finish reaches every status listener registered
 * through this shadow.
 */
package com.blogspot.selmevio.tricksforgk;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host part: Robolectric has no sync manager behind ContentResolver's sync status. Here a
 * requested sync stays active and pending until the host has run it (StartApp.runRequestedSync),
 * and the status listeners hear of each request and of each sync the host finishes.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {
    /**
     * Keyed by the handle returned to the caller. The map is concurrent, so a listener can be
     * added or removed while statusChanged() iterates.
     */
    private static final Map<Object, SyncStatusObserver> listeners = new ConcurrentHashMap<>();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        // The parent records the request before listeners are told, so a listener that reads the
        // status from onStatusChanged already sees it active.
        ShadowContentResolver.requestSync(account, authority, extras);
        statusChanged();
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return isSyncActive(account, authority);
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        Object handle = new Object();
        listeners.put(handle, callback);
        return handle;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        listeners.remove(handle);
    }

    static void statusChanged() {
        for (SyncStatusObserver listener : listeners.values()) {
            listener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
    }

    @Resetter
    public static void reset() {
        // Also clears the parent's recorded sync statuses, so no request carries into the next
        // test.
        ShadowContentResolver.reset();
        listeners.clear();
    }
}
