/*
 * Registers the app's single account and schedules syncs of the feed authority for it.
 * CreateSyncAccount must have run before any sync can reach SyncAdapter, and TriggerRefresh
 * requests one right away. Both build the account with GetAccount and the same type, so they
 * address the same account.
 */
package com.blogspot.selmevio.tricksforgk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.blogspot.selmevio.tricksforgk.common.accounts.GenericAccountService;
import com.blogspot.selmevio.tricksforgk.provider.FeedContract;

/**
 * Sets up the app's sync account and asks the system for syncs.
 */
public class SyncUtils {
    /**
     * Passed to addPeriodicSync, which takes its period in seconds: 60 * 60 * 24 = 86400.
     */
    private static final long SYNC_FREQUENCY = 60 * 60 * 24;  // 1 day (in seconds)
    private static final String CONTENT_AUTHORITY = FeedContract.CONTENT_AUTHORITY;
    public static final String ACCOUNT_TYPE = "com.blogspot.selmevio.tricksforgk.account";

    /**
     * Adds the account and turns its sync on. Only a new account gets the first refresh, so that
     * the feed is not loaded again on each start.
     */
    public static void CreateSyncAccount(Context context) {
        Account account = GenericAccountService.GetAccount(ACCOUNT_TYPE);
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, so the setup below
        // runs only while the account is new.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
            ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);
            TriggerRefresh();
        }
    }

    /**
     * Asks for a manual sync now, ahead of any waiting one.
     */
    public static void TriggerRefresh() {
        Bundle b = new Bundle();
        // A manual request ignores the sync-automatically setting and backoff, so a refresh works
        // even when automatic sync is off.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(GenericAccountService.GetAccount(ACCOUNT_TYPE),
                CONTENT_AUTHORITY, b);
    }
}
