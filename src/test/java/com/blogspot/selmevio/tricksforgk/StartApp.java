/*
 * Runs the app end to end on Robolectric. start() launches MainActivity with a StubServer as the
 * http proxy and runs the sync that the launch requested. It then waits until the list shows as
 * many rows as the provider holds, and prints the title and each row. runRequestedSync() is shared
 * with SyncAdapterTest: it needs a request recorded by ShadowContentResolver and clears it once
 * the sync ends.
 */
package com.blogspot.selmevio.tricksforgk;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.blogspot.selmevio.tricksforgk.common.accounts.GenericAccountService;
import com.blogspot.selmevio.tricksforgk.provider.FeedContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric is the app's host here. This starts the stand-in
 * server, launches MainActivity, runs the sync that the app requested as Android's sync manager
 * would, and prints what the screen shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File("stubs/www"));
        server.useAsProxy();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Throws IllegalStateException if launching MainActivity requested no sync.
            SyncResult result = runRequestedSync();
            System.out.println("Sync: " + result.stats);
            // The provider's row count after the sync is the count the list must reach.
            Cursor stored = activity.getContentResolver()
                    .query(FeedContract.Entry.CONTENT_URI, null, null, null, null);
            ListView list = waitForRows(activity, stored.getCount());
            stored.close();
            System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build a new row view each time.
                View row = adapter.getView(i, null, list);
                System.out.println(text(row, R.id.question_Number) + ". " + text(row, R.id.question)
                        + "\n   " + text(row, R.id.answer));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Does what Android's sync manager does for a requested sync of the app's account: binds the
     * sync service and starts the sync through its binder, then waits for it to finish.
     */
    static SyncResult runRequestedSync() throws Exception {
        Account account = GenericAccountService.GetAccount(SyncUtils.ACCOUNT_TYPE);
        // The status is null when no sync was ever requested for this account and authority.
        ShadowContentResolver.Status status =
                ShadowContentResolver.getStatus(account, FeedContract.CONTENT_AUTHORITY);
        if (status == null || status.syncRequests == 0) {
            throw new IllegalStateException("The app requested no sync");
        }
        // Only create() is run; the service is then bound by calling onBind directly rather than
        // through a bind request.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Capacity 1: the sync reports its end once, and poll() below takes that single result.
        final BlockingQueue<SyncResult> finished = new ArrayBlockingQueue<>(1);
        // The adapter takes calls from the system's sync manager only.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The binder is used as an ISyncAdapter and started with the account, authority and extras
        // recorded with the request, as a system-started sync would be.
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")))
                .startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        finished.add(result);
                    }
                }, FeedContract.CONTENT_AUTHORITY, account, status.syncExtras);
        // Restores the app's own uid, so binder uid checks later in the test see the app, not the
        // system.
        ShadowBinder.setCallingUid(Process.myUid());
        // Waits up to 30 s; poll() gives null on timeout, and that is turned into an exception.
        SyncResult result = finished.poll(30, TimeUnit.SECONDS);
        if (result == null) {
            throw new IllegalStateException("The sync did not finish");
        }
        // The request count is zeroed before listeners are told, so a listener that reads the
        // status sees the sync as neither active nor pending.
        status.syncRequests = 0;
        ShadowSyncContentResolver.statusChanged();
        return result;
    }

    /** Runs the main looper until the list shows the given number of rows. */
    static ListView waitForRows(MainActivity activity, int rows) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, about 5 s plus the idling. The count must
        // match exactly, so a list showing more rows also keeps waiting.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = activity.findViewById(android.R.id.list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows) {
                return list;
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("The list did not show " + rows + " rows");
    }

    private static CharSequence text(View row, int id) {
        // The row must hold a TextView with this id, or the cast or getText() fails.
        return ((TextView) row.findViewById(id)).getText();
    }
}
