/*
 * Holds the content URIs of a provider that serves feed channels, feed entries and an entries
 * list; the nested classes inherit the _ID and _COUNT column names from BaseColumns.
 */
package com.mivorio.dev712252.app757005;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RssFeedContract {
    public static final class ChannelsContract implements BaseColumns {
        public static final Uri contentUri = Uri.parse("content://com.mivorio.dev712252.app757005.provider.RSSFeed/channels");
    }

    public static final class EntriesContract implements BaseColumns {
        public static final Uri contentUri = Uri.parse("content://com.mivorio.dev712252.app757005.provider.RSSFeed/entries");
        public static final Uri listUri = Uri.parse("content://com.mivorio.dev712252.app757005.provider.RSSFeed/entrieslist");
    }
}
