package com.blogspot.selmevio.tricksforgk;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.blogspot.selmevio.tricksforgk.common.accounts.GenericAccountService;
import com.blogspot.selmevio.tricksforgk.provider.FeedContract;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Lists feed entries from FeedContract through a CursorLoader, newest first. A row click stores
 * the row's title and summary in sendttle and senddesc and opens DescriptionActivity, showing a
 * loaded interstitial first.
 */
public class EntryListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "EntryListFragment";

    /**
     * Hand-off to DescriptionActivity. Written just before it starts and read in its onCreate.
     */
    public static String senddesc="",sendttle="";

    /**
     * Read once, when the fragment instance is created. The value 2 hides each answer behind "View
     * Answer", and a summary click then reveals the answer instead of opening the detail screen.
     */
    private int ansFlag = MainActivity.passcat;
    /**
     * Set to 1 while a detail screen waits for the interstitial to close. onAdClosed resets it to
     * 0 and opens the screen.
     */
    private int adFlag = 0;


    /*
     * Defines an array that contains column names to move from
     * the Cursor to the ListView.
     */
    private final static String[] FROM_COLUMNS = {
            "entry_id",
            "title",
            "summary"
    };


    /*
     * Defines an array that contains resource ids for the layout views
     * that get the Cursor column contents.
     */

    private final static int[] TO_FIELDS = {

            R.id.question_Number,
            R.id.question,
            R.id.answer
    };

    /**
     * Order matters: the COLUMN_* constants below are positions in this array.
     */
    private static final String[] PROJECTION =
            new String[]{
                    "_id",
                    "entry_id",
                    "title",
                    "link",
                    "published",
                    "summary",
                    "catagory",
            };

    // Column index for entry id
    private static final int COLUMN_ID = 1;
    // Column index for title column
    private static final int COLUMN_TITLE = 2;
    // Column index for url string
    private static final int COLUMN_URL_STRING = 3;
    // Column index in the Cursor for published date
    private static final int COLUMN_PUBLISHED = 4;
    // Column index in the Cursor for Summery column
    private static final int COLUMN_SUMMARY = 5;
    // Column index in the Cursor for catagory column
    private static final int COLUMN_CATAGORY = 6;

    private SimpleCursorAdapter mAdapter;

    // Options menu holding the refresh item
    private Menu mOptionsMenu;
    // Handle to a SyncObserver.
    // The ProgressBar spinner is shown while a sync is in progress
    private Object mSyncObserverHandle;
    private InterstitialAd mInterstitialAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Requested here so it may be loaded by the time the first row is clicked.
        mInterstitialAds = new InterstitialAd(getContext());
        mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads_unit_id));
        AdRequest request = new AdRequest.Builder().build();
        mInterstitialAds.loadAd(request);
        mInterstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                mInterstitialAds.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Open the pending detail screen once the ad is dismissed
                if (adFlag==1){
                    // Cleared before opening, so a later ad close with no pending click does not
                    // open a second screen.
                    adFlag=0;
                    callSingalItemActivity();
                }
                // Interstitials show once per load, so the next one is requested after each close.
                mInterstitialAds.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Relies on sendttle and senddesc having been set by the click that raised adFlag.
     */
    public void callSingalItemActivity(){
        Intent i = new Intent(getContext(),DescriptionActivity.class);
        startActivity(i);
    }
    /**
     * Shows the ad if loaded, otherwise only requests one. Callers raise adFlag only after
     * checking isLoaded themselves, so a pending click never waits on an ad that is not shown.
     */
    public void shivaInterstitialAds(){
        if (mInterstitialAds.isLoaded()){
            mInterstitialAds.show();
        }else {
            AdRequest request = new AdRequest.Builder().build();
            mInterstitialAds.loadAd(request);
        }
    }
    /*
     * Creates the sync account when the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        // Always call the superclass method first
        super.onAttach(activity);
        // Create a sync account
        SyncUtils.CreateSyncAccount(activity);
    }

    /*
     * Notification that the list fragment's  activity is created
     * and the fragment object's UI is instantiated.
     */

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        getListView().setDivider(null);
        getListView().setDividerHeight(15);
        getListView().setVerticalScrollBarEnabled(false);

        // Starts with no cursor; onLoadFinished supplies one. Flag 0 turns off the adapter's own
        // requery, because the loader delivers new data.
        mAdapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.list_items,
                null,
                FROM_COLUMNS, TO_FIELDS,
                0);

        // columnIndex is the cursor column index, so it is compared with positions in PROJECTION.
        // Returning false leaves that view to the adapter's default binding.
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean result = false;

                if (columnIndex == COLUMN_SUMMARY) {
                    if (ansFlag == 2) {
                        ((TextView) view).setText("View Answer");
                    } else {
                        ((TextView) view).setText(cursor.getString(columnIndex).trim());
                    }
                    ((TextView) view).setTag(cursor.getPosition());
                    ((TextView) view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Replaces "View Answer" with the trimmed summary in this view only.
                            // When the recycled view is bound again, the placeholder returns.
                            if (ansFlag == 2) {
                                // Row views are recycled, so the position is read from the tag and
                                // the cursor is moved there at click time rather than captured at
                                // bind time.
                                int pos = (int) view.getTag();
                                Cursor cursor = (Cursor) mAdapter.getItem(pos);
                                ((TextView) view).setText(cursor.getString(COLUMN_SUMMARY).trim());
                            }else {
                                int pos = (int) view.getTag();
                                Cursor cursor = (Cursor) mAdapter.getItem(pos);
                                sendttle = cursor.getString(COLUMN_TITLE).trim();
                                senddesc = cursor.getString(COLUMN_SUMMARY).trim();

                                // adFlag is raised only when an ad will really show; otherwise the
                                // detail screen opens at once.
                                if (mInterstitialAds.isLoaded()){
                                    adFlag = 1;
                                    shivaInterstitialAds();
                                }else{
                                    Intent i = new Intent(view.getContext(),DescriptionActivity.class);
                                    startActivity(i);
                                }

                            }
                        }
                    });

                    result = true;
                } else if (columnIndex == COLUMN_TITLE) {
                    ((TextView) view).setText(cursor.getString(columnIndex).trim());

                    result = true;
                } else if (columnIndex == COLUMN_ID) {
                    ((TextView) view).setText(cursor.getString(columnIndex));
                    ((TextView) view).setTag(cursor.getPosition());
                    ((TextView) view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same hand-off as the summary click, but active in every mode, so the
                            // detail screen stays reachable when ansFlag is 2.
                            int pos = (int) v.getTag();
                            Cursor cursor = (Cursor) mAdapter.getItem(pos);
                            sendttle = cursor.getString(COLUMN_TITLE).trim();
                            senddesc = cursor.getString(COLUMN_SUMMARY).trim();

                            if (mInterstitialAds.isLoaded()){
                                adFlag = 1;
                                shivaInterstitialAds();
                            }else{
                                Intent i = new Intent(v.getContext(),DescriptionActivity.class);
                                startActivity(i);
                            }
                        }
                    });
                    result = true;
                }

                return result;
            }
        });

            /*
             * The following two lines bind the Adapter to the View and also
             * set the state of the list to "empty"
             */
        setListAdapter(mAdapter);
        // Shown while the list has no rows, including before the first load finishes.
        setEmptyText(getText(R.string.loading));
            /*
             * Initializes the CursorLoader. The loader ID is eventually passed
             * to onCreateLoader().
             */
        getLoaderManager().initLoader(0, null, this);

    }


    /*
     * Callback that's invoked when the system has initialized the Loader and
     * is ready to start the query. This usually happens when initLoader() is
     * called.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle arg1) {
        /*
         * Returns a new CursorLoader object based on the Contract's Entries URI.
         */
        return new CursorLoader(getActivity(), FeedContract.Entry.CONTENT_URI,
                PROJECTION, null, null,
                "published desc");
    }
    /*
     * Moves the query results into the adapter, causing the
     * ListView to fetch and display the results.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor.
        mAdapter.changeCursor(cursor);
    }
    /*
     * Invoked when the CursorLoader is being reset. Clears the adapter's cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.changeCursor(null);
    }
    /*
     * Specifies the syncObserver to watch for sync state changes.
     */
    @Override

    public void onResume() {
        super.onResume();
        // Called once by hand, so the refresh button shows the current sync state before any
        // change is reported.
        mSyncStatusObserver.onStatusChanged(0);
        // Watch for sync state changes
        final int mask = ContentResolver.SYNC_OBSERVER_TYPE_PENDING |
                ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
        // Reports only pending and active changes. The listener is removed again in onPause.
        mSyncObserverHandle = ContentResolver.addStatusChangeListener(mask, mSyncStatusObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSyncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            // Nulled so that a repeated pause does not remove the listener twice.
            mSyncObserverHandle = null;
        }
    }
    /**
     * Create the ActionBar.
     */
    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {
        // Call through to super-class.
        super.onCreateOptionsMenu(menu, inflater);
        // Set the menu layout
        mOptionsMenu = menu;
        // Inflate our menu.
        inflater.inflate(R.menu.main, menu);
    }
    /**
     * Handled items return true. Anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Find the item that was clicked
        switch (item.getItemId()) {
            // For the Refresh button
            case R.id.menu_refresh:
                SyncUtils.TriggerRefresh();
                break;
            case R.id.about_us:
                Aboutdeveloper();
                break;
            case R.id.info_apps:
                appinfo();
                break;
            case R.id.share_app:
                shareApp();
                break;
            case R.id.rate_it:
                rateShivaApp();
                break;
            case R.id.more_Shiva_apps:
                ShivaMoreApps();
                break;
            case R.id.feedback_apps:
                shivaFeedback();
                break;
            // For any other button
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @TargetApi(11)
    public void setRefreshActionButtonState(boolean refreshing) {
        // Before onCreateOptionsMenu there is no menu, so there is nothing to update.
        if (mOptionsMenu == null) {
            return;
        }
        final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            if (refreshing) {
                // Action views need API 11, so older devices keep the plain item.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    refreshItem.setActionView(null);
                }
            }
        }
    }
    /*
     * Detects when the system is in the process of refreshing the list.
     * When it is, the spinner defined in setRefreshActionButtonState gets turned
     * on.
     */
    /**
     * Create a new anonymous SyncStatusObserver. It's attached to the app's ContentResolver in
     * onResume() and removed in onPause().
     */
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            getActivity().runOnUiThread(new Runnable() {
                /*
                 * The sync status may change on a background thread. To update the UI,
                 * this runs on the UI thread.
                 */
                @Override
                public void run() {
                    // Create a handle to the account that was created by
                    // SyncUtils.CreateSyncAccount(). This will be used to query the system to
                    // see how the sync status has changed.
                    Account account = GenericAccountService.GetAccount("com.blogspot.selmevio.tricksforgk.account");
                    if (account == null) {
                        // GetAccount() returned an invalid value; set the status to "not refreshing".
                        setRefreshActionButtonState(false);
                        return;
                    }
                    // Test the ContentResolver to see if the sync adapter is active or pending.
                    // Set the state of the refresh button accordingly.
                    boolean syncActive = ContentResolver.isSyncActive(
                            account, "com.blogspot.selmevio.tricksforgk");
                    // Either an active or a pending sync for this account and authority shows the
                    // spinner.
                    boolean syncPending = ContentResolver.isSyncPending(
                            account, "com.blogspot.selmevio.tricksforgk");
                    setRefreshActionButtonState(syncActive || syncPending);
                }
            });
        }
    };

    public void Aboutdeveloper()
    {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.about_developer);
        dialog.setTitle(R.string.devloper_title);
        dialog.show();
    }


    /**
     * Starts the chooser itself. The returned intent is not used by onOptionsItemSelected.
     */
    private Intent shareApp() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Download \""+getString(R.string.app_name) +"\" Android App.");
        share.putExtra(Intent.EXTRA_TEXT, "Download \""+getString(R.string.app_name)+"\" Android App from google play store \n\n"+ getString(R.string.share_app_msg) +"\n https://app.example/share\n");
        startActivity(Intent.createChooser(share, "share via"));
        return share;
    }

    public Intent ShivaMoreApps(){
        String str= "market://search?q=developer.example";
        Intent moreApps = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
        startActivity(Intent.createChooser(moreApps, "Choose Browser"));
        return moreApps;
    }

    public Intent rateShivaApp(){

        String str= "https://play.google.com/store/apps/details?id=com.blogspot.selmevio.tricksforgk";
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
        startActivity(Intent.createChooser(rate, "Choose Browser"));
        return rate;
    }
    private Intent shivaFeedback(){

        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
        Intent email = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto","feedback@mail.example", null));
        email.putExtra(Intent.EXTRA_SUBJECT, "Feedback from : "+getString(R.string.app_name));
        email.putExtra(Intent.EXTRA_TEXT,"Do not change subject.\nwrite here...\n\n\n This feedback E-Mail From - "+getString(R.string.app_name)+"\n");
        startActivity(Intent.createChooser(email, "Choose E-mail"));
        return email;
    }

    private Intent shivainfo(){
        Intent email = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto","feedback@mail.example", null));
        email.putExtra(Intent.EXTRA_SUBJECT, "Suggestion from : "+getString(R.string.app_name));
        email.putExtra(Intent.EXTRA_TEXT,"Do not change subject.\nwrite here...\n\n Question No.:\n Information: \n");
        startActivity(Intent.createChooser(email, "Choose E-mail"));
        return email;
    }
    /**
     * "E-Mail" opens the suggestion mail through shivainfo; "OK" only dismisses the dialog.
     */
    public void appinfo(){
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.app_info))
                .setPositiveButton("E-Mail", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        shivainfo();
                    }
                })
                .setNegativeButton("OK", null).show();
    }


}
