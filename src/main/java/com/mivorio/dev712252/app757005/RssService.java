/*
 * Runs on the IntentService worker thread, one intent at a time, in this order: start broadcast,
 * one refresh stamp, download and parse into entry rows, bulk insert, optional delete of the
 * channel's older rows, saved stamp, end broadcast. The shared stamp ties the steps together:
 * every row of this run carries it, so the delete's last_update < stamp test spares them. That
 * text comparison relies on DateParser's year-first, fixed-width form sorting in time order.
 */
package com.mivorio.dev712252.app757005;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Downloads the RSS 2.0 feed at the URL extra and stores its items as entries of the channel
 * CHANNEL_ID in the RSSFeed provider, each stamped with this run's date in last_update. With
 * MEDIA_SUPPORT, media:thumbnail and media:content give the thumb and media_link columns; with
 * REMOVE_ITEMS_NOT_IN_FEED, the channel's entries missing from the feed are deleted. A read feed's
 * date is kept under the channel id in the RssRefreshDates preferences. FEED_STARTING and
 * FEED_PROCESSED are broadcast before and after the run, also when the feed cannot be read.
 */
public class RssService extends IntentService {
    private static final String TAG = "RssService";
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
    private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        // A missing CHANNEL_ID gives -1, which is then used as channel_id and as the preference
        // key.
        long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        String channel = Long.toString(channelId);
        broadcast("com.mivorio.dev712252.app757005.intent.action.FEED_STARTING", url, true);
        // Taken once, before the download, so all rows of this run carry the same value.
        String refreshDate = DateParser.now();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            List<ContentValues> entries;
            try {
                entries = parse(connection.getInputStream(), channelId, refreshDate, intent.getBooleanExtra("MEDIA_SUPPORT", false));
            } finally {
                // Disconnecting in finally releases the connection even when reading or parsing
                // throws.
                connection.disconnect();
            }
            // Reached only after the whole feed has parsed, so a failed read writes nothing and
            // leaves the stored entries alone.
            getContentResolver().bulkInsert(RssFeedContract.EntriesContract.listUri, entries.toArray(new ContentValues[0]));
            if (intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                // Runs after the insert, so the rows just written, stamped with refreshDate, are
                // not older than it and survive.
                getContentResolver().delete(RssFeedContract.EntriesContract.contentUri,
                        "channel_id = ? AND last_update < ?", new String[]{channel, refreshDate});
            }
            // The stamp is saved only after a successful read; apply writes it in the background.
            getSharedPreferences("com.mivorio.dev712252.app757005.RssRefreshDates", MODE_PRIVATE)
                    .edit().putString(channel, refreshDate).apply();
        } catch (IOException | XmlPullParserException e) {
            Log.w(TAG, "Feed not read: " + url, e);
        }
        broadcast("com.mivorio.dev712252.app757005.intent.action.FEED_PROCESSED", url, false);
    }

    private void broadcast(String action, String url, boolean starting) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("URL", url);
        intent.putExtra("STARTING", starting);
        sendBroadcast(intent);
    }

    /**
     * The feed's items as entry rows. Dates that parse are stored in DateParser's form.
     */
    private static List<ContentValues> parse(InputStream in, long channelId, String refreshDate, boolean mediaSupport)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing on, getName gives the local name without its prefix and
        // getNamespace gives the URI that the branches below compare.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        List<ContentValues> entries = new ArrayList<>();
        // Null outside an item, so channel-level elements such as the channel's own title are
        // skipped by the check below.
        ContentValues entry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();
                if (name.equals("item")) {
                    entry = new ContentValues();
                    entry.put("channel_id", channelId);
                    entry.put("last_update", refreshDate);
                } else if (entry == null) {
                    continue;
                } else if (namespace.equals(MEDIA_NS)) {
                    if (mediaSupport && name.equals("thumbnail")) {
                        entry.put("thumb", parser.getAttributeValue(null, "url"));
                    } else if (mediaSupport && name.equals("content")) {
                        entry.put("media_link", parser.getAttributeValue(null, "url"));
                    }
                } else if (namespace.equals(CONTENT_NS) && name.equals("encoded")) {
                    // nextText returns the element's text and leaves the parser on its end tag; it
                    // throws if the element holds child elements.
                    entry.put("content", parser.nextText());
                } else if (namespace.isEmpty() && (name.equals("title") || name.equals("link") || name.equals("description"))) {
                    entry.put(name, parser.nextText());
                } else if (namespace.isEmpty() && name.equals("pubDate")) {
                    String text = parser.nextText();
                    Date date = DateParser.parse(text);
                    // A date that DateParser cannot read is kept as the raw feed text rather than
                    // dropped.
                    entry.put("pubdate", date != null ? DateParser.format(date) : text);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                entries.add(entry);
                entry = null;
            }
        }
        return entries;
    }
}
