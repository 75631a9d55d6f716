/*
 * Serves query, insert, update and delete on the entry table through two routes: the table URI,
 * and the table URI followed by a numeric _id. where and withId turn an id URI into an extra _id=?
 * condition and its argument, so every operation shares one SQL path. FeedDatabase creates the
 * table on first open and drops and recreates it on a version change, which removes the stored
 * rows. Each change notifies the URI it was given, and query cursors watch the URI they were
 * queried with.
 */
package com.blogspot.selmevio.tricksforgk.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Stores the feed's entries in SQLite under FeedContract's authority. Each change notifies the
 * URI, so that the list's CursorLoader reloads.
 */
public class FeedProvider extends ContentProvider {

    private static final int ROUTE_ENTRIES = 1;
    private static final int ROUTE_ENTRIES_ID = 2;

    /**
     * Unknown URIs match as NO_MATCH, which sends them to the default branches that throw.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(FeedContract.CONTENT_AUTHORITY, FeedContract.PATH_ENTRIES, ROUTE_ENTRIES);
        // # matches only digits, so a path such as entries/abc gets NO_MATCH and is refused.
        sUriMatcher.addURI(FeedContract.CONTENT_AUTHORITY, FeedContract.PATH_ENTRIES + "/#", ROUTE_ENTRIES_ID);
    }

    private FeedDatabase mDatabaseHelper;

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new FeedDatabase(getContext());
        // Returning true reports a successful load. SQLiteOpenHelper opens the database lazily, on
        // the first getReadableDatabase or getWritableDatabase call.
        return true;
    }

    @Override
    public void shutdown() {
        mDatabaseHelper.close();
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case ROUTE_ENTRIES:
                return FeedContract.Entry.CONTENT_TYPE;
            case ROUTE_ENTRIES_ID:
                return FeedContract.Entry.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(FeedContract.Entry.TABLE_NAME);
        String[] args = withId(uri, selectionArgs);
        // groupBy and having are null. An unknown URI throws from where before any SQL runs.
        Cursor c = builder.query(mDatabaseHelper.getReadableDatabase(), projection,
                where(uri, selection), args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI accepts inserts, since a row URI already names an _id.
        if (sUriMatcher.match(uri) != ROUTE_ENTRIES) {
            throw new UnsupportedOperationException("Insert not supported on uri: " + uri);
        }
        // insertOrThrow throws SQLException on failure instead of returning -1, so the URI
        // returned below always holds a real row id.
        long id = mDatabaseHelper.getWritableDatabase()
                .insertOrThrow(FeedContract.Entry.TABLE_NAME, null, values);
        // false for syncToNetwork keeps this change from requesting an upload sync, so writes made
        // by SyncAdapter do not start another sync.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return ContentUris.withAppendedId(FeedContract.Entry.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With the table URI and a null selection, every row is deleted.
        int count = mDatabaseHelper.getWritableDatabase().delete(FeedContract.Entry.TABLE_NAME,
                where(uri, selection), withId(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDatabaseHelper.getWritableDatabase().update(FeedContract.Entry.TABLE_NAME,
                values, where(uri, selection), withId(uri, selectionArgs));
        // Observers are notified even when no row changed and count is 0.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    /** The selection, narrowed to one _id for an entry's URI. */
    private static String where(Uri uri, String selection) {
        // Example: the selection title=? with entries/5 gives (title=?) AND _id=?, and withId
        // appends 5 to the arguments, so the id binds to the last placeholder.
        switch (sUriMatcher.match(uri)) {
            case ROUTE_ENTRIES:
                return selection;
            case ROUTE_ENTRIES_ID:
                String byId = BaseColumns._ID + "=?";
                // The parentheses keep an OR in the caller's selection from escaping the _id
                // condition.
                return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /** The selection's arguments, followed by the _id of an entry's URI. */
    private static String[] withId(Uri uri, String[] selectionArgs) {
        if (sUriMatcher.match(uri) != ROUTE_ENTRIES_ID) {
            return selectionArgs;
        }
        // A null argument array counts as empty, so entries/5 with no selection yields the single
        // argument 5.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        // The last segment is the digits matched by #, bound to the _id=? that where appends.
        args[n] = uri.getLastPathSegment();
        return args;
    }

    static class FeedDatabase extends SQLiteOpenHelper {
        /**
         * Raising this runs onUpgrade on the next open, which drops every stored entry.
         */
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "feed.db";

        FeedDatabase(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // entry_id has no unique constraint. SyncAdapter's merge keyed by Atom id is what
            // keeps one row per id. published is an INTEGER holding FeedParser's epoch
            // milliseconds.
            db.execSQL("CREATE TABLE " + FeedContract.Entry.TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + FeedContract.Entry.COLUMN_NAME_ENTRY_ID + " TEXT,"
                    + FeedContract.Entry.COLUMN_NAME_TITLE + " TEXT,"
                    + FeedContract.Entry.COLUMN_NAME_LINK + " TEXT,"
                    + FeedContract.Entry.COLUMN_NAME_PUBLISHED + " INTEGER,"
                    + FeedContract.Entry.COLUMN_NAME_SUMMARY + " TEXT,"
                    + FeedContract.Entry.COLUMN_NAME_CATAGORY + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + FeedContract.Entry.TABLE_NAME);
            onCreate(db);
        }
    }
}
