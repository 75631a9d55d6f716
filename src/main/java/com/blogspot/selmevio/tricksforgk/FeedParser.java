/*
 * Turns an Atom feed stream into a list of entries with a pull parser. parse walks the children of
 * the root feed element, hands each entry element to readEntry and steps over everything else with
 * skip. readEntry fills one Entry from the child elements it knows and skips the rest. readTime
 * turns the published text into epoch milliseconds. All of these share the parser's position, so
 * each must return with the parser on the end tag of the element it began on, or the callers'
 * loops lose their place.
 */
package com.blogspot.selmevio.tricksforgk;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entries of an Atom feed.
 */
public class FeedParser {

    /**
     * One entry of the feed. Elements the entry lacks stay null, and published stays 0.
     */
    public static class Entry {
        public String id;
        public String title;
        public String link;
        public long published;
        public String summary;
        public String category;
    }

    public List<Entry> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns the tag as written, prefix included, so the plain
        // names below match only unprefixed tags.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        // Moves past the XML declaration and whitespace to the root start tag. require throws if
        // that tag is not feed, so any other document fails before anything is read.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "feed");
        List<Entry> entries = new ArrayList<>();
        // The loop stops at the first END_TAG at this level, which is the feed's own end tag,
        // because every child start tag is consumed whole by readEntry or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("entry")) {
                entries.add(readEntry(parser));
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private Entry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        Entry entry = new Entry();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("id")) {
                entry.id = parser.nextText();
            } else if (name.equals("title")) {
                entry.title = parser.nextText();
            } else if (name.equals("summary")) {
                entry.summary = parser.nextText();
            } else if (name.equals("published")) {
                // nextText consumes the text and the closing tag, so readTime gets the whole
                // element's text. A malformed time fails the entire parse, not just this entry.
                entry.published = readTime(parser, parser.nextText());
            } else if (name.equals("link") && "alternate".equals(parser.getAttributeValue(null, "rel"))) {
                entry.link = parser.getAttributeValue(null, "href");
                skip(parser);
            } else if (name.equals("category") && entry.category == null) {
                entry.category = parser.getAttributeValue(null, "term");
                skip(parser);
            } else {
                skip(parser);
            }
        }
        return entry;
    }

    /** An RFC 3339 time as milliseconds since the epoch. */
    private static long readTime(XmlPullParser parser, String text) throws XmlPullParserException {
        try {
            // trim drops whitespace around the element text, and OffsetDateTime.parse needs an
            // explicit offset, so a time without one throws here.
            return OffsetDateTime.parse(text.trim()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new XmlPullParserException("Bad published time: " + text, parser, e);
        }
    }

    /** Skips the element the parser stands on, with all it holds. */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Starts at 1 for the start tag the parser stands on. Each nested start adds one and each
        // end subtracts one, so the loop stops on this element's own end tag. Text and other
        // events leave depth unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
