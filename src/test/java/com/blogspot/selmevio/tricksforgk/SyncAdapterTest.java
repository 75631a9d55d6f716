/*
 * Tests FeedParser on Atom text built in memory, and the sync end to end. syncFeed() writes a feed
 * file that a StubServer serves as the http proxy, requests a sync through
 * SyncUtils.TriggerRefresh() and runs it with StartApp.runRequestedSync(). rows() then reads back
 * what the provider holds, sorted by entry_id. The sync test runs three syncs in order, each
 * checked against the rows the one before left.
 */
package com.blogspot.selmevio.tricksforgk;

import android.content.SyncResult;
import android.database.Cursor;

import com.blogspot.selmevio.tricksforgk.provider.FeedContract;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by the sync test; tearDown stops it unless the test already stopped it and set it
     * to null.
     */
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static String entry(String id, String title, String summary, String published) {
        // Every built entry has two categories and two links, so the tests check that the parser
        // takes the first category and the alternate link's href.
        return "<entry><id>" + id + "</id><published>" + published + "</published>"
                + "<category term='c" + id + "'/><category term='second'/>"
                + "<title type='text'>" + title + "</title><summary>" + summary + "</summary>"
                + "<link rel='replies' href='http://blog.example/r" + id + "'/>"
                + "<link rel='alternate' href='http://blog.example/" + id + ".html'/></entry>";
    }

    private static String feed(String... entries) {
        return "<?xml version='1.0'?><feed xmlns='http://www.w3.org/2005/Atom'><title>t</title>"
                + String.join("", entries) + "</feed>";
    }

    private static List<FeedParser.Entry> parse(String xml) throws Exception {
        return new FeedParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parserReadsEntriesAndRejectsMalformedFeeds() throws Exception {
        List<FeedParser.Entry> entries = parse(feed(
                entry("1", "Q1", "A1", "2016-06-02T09:00:00.000+05:30"),
                "<entry><id>2</id><title>Q2</title></entry>"));
        assertEquals(2, entries.size());
        FeedParser.Entry first = entries.get(0);
        assertEquals("1", first.id);
        assertEquals("Q1", first.title);
        assertEquals("A1", first.summary);
        assertEquals("http://blog.example/1.html", first.link);
        assertEquals("c1", first.category);
        // 09:00 at +05:30 is 03:30 UTC on 2016-06-02: 1464825600 s at midnight UTC plus 12600 s
        // gives 1464838200000 ms.
        assertEquals(1464838200000L, first.published);
        FeedParser.Entry bare = entries.get(1);
        assertEquals("Q2", bare.title);
        // An entry with only an id and a title gives null for the missing text fields and 0 for
        // the missing date.
        assertNull(bare.link);
        assertNull(bare.summary);
        assertNull(bare.category);
        assertEquals(0, bare.published);

        // A truncated document and an unreadable date must both end in XmlPullParserException; a
        // parse that returns normally fails the test.
        for (String bad : new String[]{"<feed><entry><id>1</id></feed>",
                feed(entry("1", "Q", "A", "yesterday"))}) {
            try {
                parse(bad);
                fail("parsed " + bad);
            } catch (XmlPullParserException expected) {
            }
        }
    }

    private SyncResult syncFeed(String xml) throws Exception {
        // The server serves this file for the request path /feeds/posts/default; each call
        // overwrites the feed from the call before.
        File file = new File(folder.getRoot(), "feeds/posts/default");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // Records the sync request that runRequestedSync() needs, then runs that sync and returns
        // its stats.
        SyncUtils.TriggerRefresh();
        return StartApp.runRequestedSync();
    }

    private static String rows() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                FeedContract.Entry.CONTENT_URI, null, null, null, "entry_id");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(c.getColumnIndex("entry_id"))).append('=')
                    .append(c.getString(c.getColumnIndex("title"))).append(';');
        }
        c.close();
        return rows.toString();
    }

    @Test
    public void syncInsertsUpdatesAndDeletesAndCountsAnUnreachableFeed() throws Exception {
        server = new StubServer(folder.getRoot());
        server.useAsProxy();
        String time = "2016-06-02T09:00:00Z";
        SyncResult result = syncFeed(feed(entry("1", "Q1", "A1", time), entry("2", "Q2", "A2", time),
                entry("3", "Q3", "A3", time)));
        assertEquals(3, result.stats.numInserts);
        assertEquals("1=Q1;2=Q2;3=Q3;", rows());

        // Against the stored 1, 2, 3: entry 1 is unchanged, 2 has a new title (one update), 3 is
        // gone (one delete) and 4 is new (one insert).
        result = syncFeed(feed(entry("1", "Q1", "A1", time), entry("2", "Q2 changed", "A2", time),
                entry("4", "Q4", "A4", time)));
        assertEquals(1, result.stats.numInserts);
        assertEquals(1, result.stats.numUpdates);
        assertEquals(1, result.stats.numDeletes);
        assertEquals("1=Q1;2=Q2 changed;4=Q4;", rows());

        // The proxy settings still name the stopped server's port, so the fetch fails. The sync
        // counts one IO exception and leaves every row in place, even though the written feed is
        // empty.
        server.stop();
        server = null;
        result = syncFeed(feed());
        assertEquals(1, result.stats.numIoExceptions);
        assertEquals("1=Q1;2=Q2 changed;4=Q4;", rows());
    }
}
