/*
 * Runs one sync. onPerformSync opens the feed over HTTP, and updateLocalFeedData parses it with
 * FeedParser and compares it with every row the provider holds. The resulting inserts, updates and
 * deletes go to the provider in a single applyBatch call. Rows are matched by the Atom id column,
 * not by the provider's _id. Each kind of failure is caught at the top and recorded in the
 * SyncResult instead of being thrown.
 */
package com.blogspot.selmevio.tricksforgk;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.blogspot.selmevio.tricksforgk.provider.FeedContract;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Downloads the blog's Atom feed and merges its entries into the feed provider.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";

    private static final String FEED_URL = "http://blog.example/feeds/posts/default";

    /**
     * Both values are in milliseconds and are passed to HttpURLConnection in downloadUrl.
     */
    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int NET_READ_TIMEOUT_MILLIS = 10000;

    /**
     * The order matters because updateLocalFeedData reads the cursor by index: 0 is _id, 1 entry
     * id, 2 title, 3 link, 4 published, 5 summary and 6 the catagory column.
     */
    private static final String[] PROJECTION = new String[]{
            FeedContract.Entry._ID,
            FeedContract.Entry.COLUMN_NAME_ENTRY_ID,
            FeedContract.Entry.COLUMN_NAME_TITLE,
            FeedContract.Entry.COLUMN_NAME_LINK,
            FeedContract.Entry.COLUMN_NAME_PUBLISHED,
            FeedContract.Entry.COLUMN_NAME_SUMMARY,
            FeedContract.Entry.COLUMN_NAME_CATAGORY};

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Called by the system on the adapter's own thread. Failures are counted in syncResult, so
     * that the system can retry.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        try {
            // If connecting fails, downloadUrl throws before a stream exists, so the inner finally
            // runs only once there is a stream to close.
            InputStream stream = downloadUrl(new URL(FEED_URL));
            try {
                updateLocalFeedData(stream, provider, syncResult);
            } finally {
                // The stream is closed whether parsing and merging succeed or throw.
                stream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading from network: " + e);
            syncResult.stats.numIoExceptions++;
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error parsing feed: " + e);
            syncResult.stats.numParseExceptions++;
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Error updating database: " + e);
            syncResult.databaseError = true;
        }
    }

    /**
     * Inserts the feed's entries that are not stored yet, updates those whose fields changed and
     * deletes those that the feed no longer holds, in one batch.
     */
    private void updateLocalFeedData(InputStream stream, ContentProviderClient provider,
                                     SyncResult syncResult)
            throws IOException, XmlPullParserException, RemoteException,
            OperationApplicationException {
        List<FeedParser.Entry> entries = new FeedParser().parse(stream);
        // Keyed by Atom id. A duplicate id in the feed keeps only its last entry, and the
        // LinkedHashMap keeps feed order for the inserts built later.
        Map<String, FeedParser.Entry> entryMap = new LinkedHashMap<>();
        for (FeedParser.Entry e : entries) {
            entryMap.put(e.id, e);
        }

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        Cursor c = provider.query(FeedContract.Entry.CONTENT_URI, PROJECTION, null, null, null);
        try {
            while (c.moveToNext()) {
                // Counts the local rows examined, not the feed's entries.
                syncResult.stats.numEntries++;
                // remove both finds the match and takes it out of the map, so after the loop the
                // map holds only feed entries with no local row. Example: feed ids a and b against
                // local rows b and c: b is compared, c is deleted, and a is left to be inserted.
                FeedParser.Entry match = entryMap.remove(c.getString(1));
                Uri existing = ContentUris.withAppendedId(FeedContract.Entry.CONTENT_URI, c.getLong(0));
                if (match == null) {
                    batch.add(ContentProviderOperation.newDelete(existing).build());
                    syncResult.stats.numDeletes++;
                } else if (!Objects.equals(match.title, c.getString(2))
                        || !Objects.equals(match.link, c.getString(3))
                        || match.published != c.getLong(4)
                        || !Objects.equals(match.summary, c.getString(5))
                        || !Objects.equals(match.category, c.getString(6))) {
                    // An update is queued only when a stored field differs. Objects.equals treats
                    // two nulls as equal, so an entry lacking an element is not rewritten on every
                    // sync, and an unchanged row adds no operation.
                    batch.add(ContentProviderOperation.newUpdate(existing)
                            .withValues(toValues(match)).build());
                    syncResult.stats.numUpdates++;
                }
            }
        } finally {
            c.close();
        }
        // Whatever remains unmatched is new to the provider.
        for (FeedParser.Entry e : entryMap.values()) {
            batch.add(ContentProviderOperation.newInsert(FeedContract.Entry.CONTENT_URI)
                    .withValues(toValues(e)).build());
            syncResult.stats.numInserts++;
        }
        // Nothing is written before this point, so a parse or query failure changes no rows. The
        // batch is applied after the cursor is closed.
        provider.applyBatch(batch);
    }

    /**
     * Puts every Entry field into its column, nulls included, so an update overwrites a stored
     * value with null when the feed no longer has that element.
     */
    private static ContentValues toValues(FeedParser.Entry e) {
        ContentValues values = new ContentValues();
        values.put(FeedContract.Entry.COLUMN_NAME_ENTRY_ID, e.id);
        values.put(FeedContract.Entry.COLUMN_NAME_TITLE, e.title);
        values.put(FeedContract.Entry.COLUMN_NAME_LINK, e.link);
        values.put(FeedContract.Entry.COLUMN_NAME_PUBLISHED, e.published);
        values.put(FeedContract.Entry.COLUMN_NAME_SUMMARY, e.summary);
        values.put(FeedContract.Entry.COLUMN_NAME_CATAGORY, e.category);
        return values;
    }

    private InputStream downloadUrl(final URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS);
        conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        // getInputStream throws IOException for a failed request, which onPerformSync counts as a
        // network error.
        return conn.getInputStream();
    }
}
