/*
 * Collects the provider authority, its URIs, MIME types and the table and column names in one
 * place, so FeedProvider, SyncAdapter and the tests build the same URIs and SQL.
 */
package com.blogspot.selmevio.tricksforgk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names of the feed provider: its authority, its URI and the columns of its one table.
 */
public class FeedContract {

    /** Also named by the sync adapter metadata and by EntryListFragment's sync observer. */
    public static final String CONTENT_AUTHORITY = "com.blogspot.selmevio.tricksforgk";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Package-private so that FeedProvider can build its URI routes from the same segment.
     */
    static final String PATH_ENTRIES = "entries";

    private FeedContract() {
    }

    /**
     * One question of the blog's feed.
     */
    public static class Entry implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_ENTRIES).build();
        /**
         * getType returns CONTENT_TYPE for the whole table and CONTENT_ITEM_TYPE for one row.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.tricksforgk.entries";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.tricksforgk.entry";

        public static final String TABLE_NAME = "entry";
        /** The Atom id of the entry, shown as the question's number. */
        public static final String COLUMN_NAME_ENTRY_ID = "entry_id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_LINK = "link";
        /** Milliseconds since the epoch, so that "published desc" sorts newest first. */
        public static final String COLUMN_NAME_PUBLISHED = "published";
        public static final String COLUMN_NAME_SUMMARY = "summary";
        public static final String COLUMN_NAME_CATAGORY = "catagory";
    }
}
