/*
 * Base for a swipeable detail view of one channel's entries. onCreate reads the extras that
 * RSSActivityBase.onEntryClick sends, sets the toolbar title, and builds the pager and its adapter
 * through subclass hooks. It then starts loader 1, whose entry query can be limited by a stored
 * refresh value. When the load finishes, the cursor goes to the adapter and the pager returns to
 * the start position. The options menu comes from the subclass's resource plus a share item that
 * sends the current entry's title and link.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * An activity for previewing News Feed content.
 * It presents a carousel of pages (implemented with
 * {@link ViewPager}).
 */
public abstract class RSSContentActivity extends MivorioActivity
        implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener {

    String feedTitle = "";
    boolean openLinkInApp = false;
    /**
     * Not read by this class itself; subclasses in the same package may use it.
     */
    int currentIndex = -1;
    protected ViewPager pager = null;
    protected ContentPagerAdapter pagerAdapter = null;
    /**
     * Without extras this stays 0. With extras but no channel id, it becomes -1.
     */
    private long channelId = 0;
    /**
     * Stays -1 when there are no extras; with extras the default is 0.
     */
    private int startPosition = -1;
    private Intent upIntent;
    private boolean suppressAdMob = false;
    private boolean suppressAds = false;
    private boolean onlyShowItemsInFeed = false;

    public static final String ARG_POSITION = "POSITION";
    public static final String ARG_OPEN_LINK_IN_APP = "OPEN_LINK_IN_APP";
    public static final String ARG_CHANNELID = "CHANNELID";
    public static final String ARG_FEED_LIST_ACTIVITY_TITLE = "FEED_LIST_ACTIVITY_TITLE";
    public static final String ARG_SUPPRESS_ADMOB = "SUPPRESS_ADMOB";
    public static final String ARG_SUPPRESS_ADS = "SUPPRESS_ADS";
    public static final String ARG_UP_INTENT = "UP_INTENT";
    public static final String ARG_ONLY_SHOW_ITEMS_IN_FEED = "ONLY_SHOW_ITEMS_IN_FEED";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
    }

    /**
     * Chooses the text to show, falling back from content to description to summary. For example,
     * an empty content and a non-empty description returns the description. If all three are
     * empty, it returns summary's value, or "" if summary is null.
     */
    protected static String getContentText(Cursor entryCursor) {
        String htmlContent = entryCursor.getString(entryCursor.getColumnIndexOrThrow("content"));
        if (htmlContent == null || htmlContent.equals("")) {
            htmlContent = entryCursor.getString(entryCursor.getColumnIndexOrThrow("description"));
        }
        if (htmlContent == null || htmlContent.equals("")) {
            htmlContent = entryCursor.getString(entryCursor.getColumnIndexOrThrow("summary"));
            if (htmlContent == null) {
                htmlContent = "";
            }
        }
        return htmlContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get data via the key
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Keys and defaults match what RSSActivityBase.onEntryClick puts in its intent.
            startPosition = extras.getInt(ARG_POSITION, 0);
            channelId = extras.getLong(ARG_CHANNELID, -1);
            feedTitle = extras.getString(ARG_FEED_LIST_ACTIVITY_TITLE);
            openLinkInApp = extras.getBoolean(ARG_OPEN_LINK_IN_APP, false);
            suppressAdMob = extras.getBoolean(ARG_SUPPRESS_ADMOB, false);
            suppressAds = extras.getBoolean(ARG_SUPPRESS_ADS, false);
            upIntent = extras.getParcelable(ARG_UP_INTENT);
            onlyShowItemsInFeed = extras.getBoolean(ARG_ONLY_SHOW_ITEMS_IN_FEED, false);
            // Runs only when extras exist, after the base fields above have been read.
            onExtrasRead(extras);
        }

        // A missing title extra is mapped to "" so the toolbar and analytics never get null.
        if (feedTitle == null) {
            feedTitle = "";
        }
        setToolbarTitle(feedTitle);

        // The pager and adapter come from subclass hooks and must be non-null, since they are used
        // at once.
        pager = createPager();
        // Keeps two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = createPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        LoaderManager loaderManager = getSupportLoaderManager();
        // Loader id 1 is the only id onLoadFinished handles.
        loaderManager.initLoader(1, null, this);

        if (!suppressAds) {
            AdHelper.attachBanner(this, findViewById(R.id.contentAdLayout),
                    AdConfig.AdIds.bannerId, suppressAdMob);
        }
    }

    protected abstract ContentPagerAdapter createPagerAdapter();

    protected abstract ViewPager createPager();

    @Override
    protected String getActivityTitleForAnalytics() {
        return feedTitle;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] entryProjection = {
                "_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
                "pubdate",
                "_data",
                "thumb",
        };
        String selection = "channel_id = ?";
        String channelIdStr = Long.toString(channelId);
        String[] selectionArgs = {channelIdStr};

        // The filter applies only when the preferences hold a value keyed by the channel id as a
        // string. For channel 7 with stored value V, the selection becomes "channel_id = ? AND
        // last_update >= ?" with arguments {"7", V}.
        if (onlyShowItemsInFeed) {
            SharedPreferences preferences = getSharedPreferences("com.mivorio.dev712252.app757005.RssRefreshDates", Context.MODE_PRIVATE);
            if (preferences != null) {
                String strValue = preferences.getString(channelIdStr, null);
                if (strValue != null) {
                    selection += " AND last_update >= ?";
                    selectionArgs = new String[]{channelIdStr, strValue};
                }
            }
        }

        // No sort order is given, matching the list screen's query, so positions line up when no
        // filter is added.
        return new CursorLoader(this, RssFeedContract.EntriesContract.contentUri,
                entryProjection, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(getOptionsMenuResId(), menu);

        // The share item is added in code on top of the inflated resource and always appears in
        // the action bar.
        MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareMenuItem != null) {
            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected abstract int getOptionsMenuResId();

    protected abstract void onExtrasRead(Bundle extras);

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {

            case 1:
                if (pagerAdapter != null) {
                    pagerAdapter.swapCursor(cursor);
                }
                if (pager != null) {
                    // Each finished load returns the pager to startPosition. onPageSelected is empty
                    // in this class; subclasses overriding it receive the start position.
                    pager.setCurrentItem(startPosition, false);
                    this.onPageSelected(startPosition);
                }
                break;

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader releases it.
        pagerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With an up intent from the caller, Home launches it instead of the default up
                // handling.
                if (upIntent != null) {
                    ActivityLauncher.start(RSSContentActivity.this, upIntent);
                    retval = true;
                    break;
                }
                retval = super.onOptionsItemSelected(item);
                break;

            case R.id.share:
                // Shares the page currently shown; nothing is sent when the cursor is missing or
                // empty, but the item still counts as handled.
                int sharePosition = pager.getCurrentItem();
                String link = null;
                Cursor cursor = pagerAdapter.getCursor();
                Intent shareIntent = null;
                if (sharePosition >= 0 && cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(sharePosition);
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // An empty title shares just the link; for title "A" and link L the text is
                    // "A: L". The intent goes straight to startActivity, with no chooser.
                    title = title.equals("") ? "" : (title + ": ");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            title + link);
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                retval = true;
                break;

            default:
                retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
