/*
 * Robolectric tests of the main screen's list against the real FeedProvider. setUp inserts three
 * rows out of published order. The tests check that the list shows them newest first with trimmed
 * text, and that tapping a row opens DescriptionActivity with that row's text. They also check
 * that the drawer switches between showing and hiding answers, that offline drawer choices show a
 * dialog, and that the first start sets up the sync account and its refresh.
 */
package com.blogspot.selmevio.tricksforgk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blogspot.selmevio.tricksforgk.common.accounts.GenericAccountService;
import com.blogspot.selmevio.tricksforgk.provider.FeedContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryListFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Account account = GenericAccountService.GetAccount(SyncUtils.ACCOUNT_TYPE);

    @Before
    public void setUp() {
        // Set to 1 before each test. The offline test checks that it is still 1 after both drawer
        // choices are refused.
        MainActivity.passcat = 1;
        // Inserted with published 1000, 3000 and 2000, so the list's order comes from sorting, not
        // from insertion. The spaces and newlines in the second row test trimming.
        insert("7", "Oldest question?", " old answer ", 1000);
        insert("9", "  Newest question?  ", "\n new answer\n", 3000);
        insert("8", "Middle question?", "middle answer", 2000);
    }

    private void insert(String entryId, String title, String summary, long published) {
        ContentValues values = new ContentValues();
        values.put(FeedContract.Entry.COLUMN_NAME_ENTRY_ID, entryId);
        values.put(FeedContract.Entry.COLUMN_NAME_TITLE, title);
        values.put(FeedContract.Entry.COLUMN_NAME_SUMMARY, summary);
        values.put(FeedContract.Entry.COLUMN_NAME_PUBLISHED, published);
        context.getContentResolver().insert(FeedContract.Entry.CONTENT_URI, values);
    }

    /**
     * Builds each row afresh with getView and collects the text of one view id, giving the column
     * as the user sees it.
     */
    private static String[] column(ListView list, int id) {
        String[] texts = new String[list.getAdapter().getCount()];
        for (int i = 0; i < texts.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts[i] = ((TextView) row.findViewById(id)).getText().toString();
        }
        return texts;
    }

    /**
     * Calls onNavigationItemSelected directly, then idles the main looper so that work posted by
     * the selection runs before the assertions.
     */
    private static void select(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsProviderRowsNewestFirstAndLoadingWhileEmpty() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = StartApp.waitForRows(activity, 3);
        // 9, 8, 7 follows published 3000, 2000, 1000.
        assertArrayEquals(new String[]{"9", "8", "7"}, column(list, R.id.question_Number));
        assertArrayEquals(new String[]{"Newest question?", "Middle question?", "Oldest question?"},
                column(list, R.id.question));
        assertArrayEquals(new String[]{"new answer", "middle answer", "old answer"},
                column(list, R.id.answer));

        // Deleting every row through the resolver fires the provider's change notification. The
        // list then empties, and its empty view shows the loading text.
        context.getContentResolver().delete(FeedContract.Entry.CONTENT_URI, null, null);
        list = StartApp.waitForRows(activity, 0);
        assertEquals(context.getString(R.string.loading),
                ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void numberAndLearnAnswerOpenTheDetailScreenOfThatRow() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = StartApp.waitForRows(activity, 3);
        // Row 1 is the middle entry, published 2000. Tapping its number starts the detail screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.question_Number).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The started intent is handed to a real DescriptionActivity to confirm that it shows the
        // same row.
        DescriptionActivity description =
                Robolectric.buildActivity(DescriptionActivity.class, detail).setup().get();
        assertEquals("Middle question?",
                ((TextView) description.findViewById(R.id.desc_title_id)).getText().toString());
        assertEquals("middle answer",
                ((TextView) description.findViewById(R.id.desc_desc_id)).getText().toString());

        // Row 2 is the oldest entry. Tapping its answer also starts DescriptionActivity and leaves
        // that row's title and answer in sendttle and senddesc.
        list.getAdapter().getView(2, null, list).findViewById(R.id.answer).performClick();
        assertEquals(DescriptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Oldest question?", EntryListFragment.sendttle);
        assertEquals("old answer", EntryListFragment.senddesc);
    }

    @Test
    public void drawerTestHidesAnswersUntilTappedAndLearnShowsThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.waitForRows(activity, 3);
        select(activity, R.id.nav_test);
        ListView list = StartApp.waitForRows(activity, 3);
        // In test mode every answer reads View Answer until it is tapped.
        assertArrayEquals(new String[]{"View Answer", "View Answer", "View Answer"},
                column(list, R.id.answer));
        TextView answer = list.getAdapter().getView(1, null, list).findViewById(R.id.answer);
        // The tap reveals that row's answer in place and starts no activity.
        answer.performClick();
        assertEquals("middle answer", answer.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        select(activity, R.id.nav_learn);
        list = StartApp.waitForRows(activity, 3);
        // Going back to learn mode shows the answers again, with the newest row first.
        assertEquals("new answer", column(list, R.id.answer)[0]);
    }

    @Test
    public void offlineLearnAndTestShowTheNoConnectionDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is cut after the activity is built, so only the drawer choices see it.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.nav_learn, R.id.nav_test}) {
            // Reset for each choice, so getLatestDialog returns this choice's dialog and not the
            // previous one.
            ShadowDialog.reset();
            select(activity, id);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("No Internet Connection.\nPlease Connect to Internet.", message.getText().toString());
        }
        assertEquals(1, MainActivity.passcat);
    }

    @Test
    public void firstStartSetsUpSyncAndRefreshRequestsOneWithSpinner() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AccountManager accounts = AccountManager.get(context);
        // After the first setup exactly one account of the type exists. It is syncable, syncs
        // automatically, has one periodic sync and has had one sync requested.
        assertArrayEquals(new Account[]{account}, accounts.getAccountsByType(SyncUtils.ACCOUNT_TYPE));
        String authority = FeedContract.CONTENT_AUTHORITY;
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, authority).size());
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        assertEquals(1, status.syncRequests);

        // The account already exists, so addAccountExplicitly returns false and recreating the
        // activity requests no second refresh.
        controller.recreate();
        assertEquals("the account exists: no second first refresh", 1, status.syncRequests);

        MainActivity activity = controller.get();
        // The refresh item requests a sync with the manual and expedited extras, which raises the
        // count to 2.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(2, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        shadowOf(Looper.getMainLooper()).idle();
        // While the requested sync is pending, the refresh item carries an action view, the
        // spinner.
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_refresh).getActionView());

        // Once the requested sync has run and the looper is idle, the action view is removed.
        StartApp.runRequestedSync();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toolbar.getMenu().findItem(R.id.menu_refresh).getActionView());
    }
}
