/*
 * Content provider over one SQLite file with a channels table and an entries table. Every URI is
 * mapped to a table name first; unknown URIs throw. Queries register their cursor on the table's
 * contract URI and every write notifies that URI, so open cursors reload after a change. Inserting
 * a channel whose link is stored returns the existing row, and bulk inserts write entries in one
 * transaction, updating rows that match on channel and link.
 */
package com.mivorio.dev712252.app757005;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Feed store on SQLite: channels (one a feed link) and their entries. channels/# is one channel;
 * entrieslist takes a channel's entries in one bulk insert, updating those whose link it already
 * has. Entry queries are newest first unless a sort order is given.
 */
public class RSSFeed extends ContentProvider {
    private static final String AUTHORITY = "com.mivorio.dev712252.app757005.provider.RSSFeed";
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final int ENTRIES_LIST = 4;
    /**
     * Any URI not added below matches NO_MATCH, which table() turns into IllegalArgumentException.
     */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, "channels", CHANNELS);
        // # matches only digits: channels/7 is CHANNEL_ID, channels/abc matches nothing.
        matcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        matcher.addURI(AUTHORITY, "entries", ENTRIES);
        matcher.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Opened lazily: the file is created the first time a readable or writable database is
        // asked for. Schema version is 1.
        helper = new SQLiteOpenHelper(getContext(), "rssfeed.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " link TEXT UNIQUE, last_update TEXT)");
                // link is not unique here; bulkInsert keeps entries distinct per channel_id and
                // link itself.
                db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT,"
                        + " pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        switch (matcher.match(uri)) {
            case CHANNELS:
            // A single channel and the channel list share one table; query narrows CHANNEL_ID by
            // the id in the path.
            case CHANNEL_ID:
                return "channels";
            case ENTRIES:
            case ENTRIES_LIST:
                return "entries";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * The URI that queries of the table are watched on.
     */
    private static Uri tableUri(String table) {
        // Any table name other than "channels" maps to the entries URI.
        return table.equals("channels") ? RssFeedContract.ChannelsContract.contentUri : RssFeedContract.EntriesContract.contentUri;
    }

    private void notifyChange(String table) {
        // Notifies the table's URI, the same one query registers cursors on, so they reload.
        getContext().getContentResolver().notifyChange(tableUri(table), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (matcher.match(uri) == CHANNEL_ID) {
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        } else if (sortOrder == null && table.equals("entries")) {
            // Only when no order is given: pubdate descending, with ties broken by ascending _id.
            sortOrder = "pubdate DESC, _id";
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Without this, the cursor would not reload when notifyChange is sent for the table.
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(table));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * A channel whose link is already stored is not added again: its row's URI is returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (table.equals("channels")) {
            // Only channels get this lookup by link; entries are inserted without one.
            Cursor cursor = db.query("channels", new String[]{"_id"}, "link = ?",
                    new String[]{values.getAsString("link")}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    // The existing row is returned without writing anything and without a change
                    // notification.
                    return ContentUris.withAppendedId(RssFeedContract.ChannelsContract.contentUri, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        // SQLiteDatabase.insert returns -1 on failure, and that id goes into the returned URI.
        long id = db.insert(table, null, values);
        notifyChange(table);
        return ContentUris.withAppendedId(tableUri(table), id);
    }

    /**
     * Stores a channel's entries in one transaction: an entry whose channel_id and link are
     * stored already updates that row, any other is added.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The URI is not read: rows always go to the entries table.
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction makes the batch all-or-nothing and much faster than one commit per row.
        db.beginTransaction();
        try {
            for (ContentValues entry : values) {
                String[] key = {entry.getAsString("channel_id"), entry.getAsString("link")};
                // update returns the number of changed rows; 0 means no entry with this channel
                // and link exists yet, so it is inserted.
                if (db.update("entries", entry, "channel_id = ? AND link = ?", key) == 0) {
                    db.insert("entries", null, entry);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, sent after the transaction ends.
        notifyChange("entries");
        // The count of entries given, whether each was updated or inserted.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        // A null selection updates every row of the table.
        int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
        notifyChange(table);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        // A null selection deletes every row of the table.
        int count = helper.getWritableDatabase().delete(table, selection, selectionArgs);
        notifyChange(table);
        return count;
    }
}
