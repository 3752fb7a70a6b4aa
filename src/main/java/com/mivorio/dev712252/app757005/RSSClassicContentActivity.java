/*
 * Concrete detail screen. It takes its pager from the layout and builds one RSSContentFragment per
 * entry row, with title, link, the content chosen by getContentText and a relative publish time.
 * It picks the options menu from the current row's link.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
    /**
     * The base adapter supplies the row cursor; this class turns that row into the fragment shown
     * for it.
     */
    public final class ClassicPagerAdapter extends ContentPagerAdapter {

        public ClassicPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public final Fragment createFragment(Cursor cursor) {
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String content = getContentText(cursor);
            String formattedDateTime = "";
            String dateTimeString = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            // A null or empty pubdate, or one DateParser cannot parse, leaves the time text empty.
            // Otherwise the time is formatted relative to the current moment.
            if (dateTimeString != null && !dateTimeString.equals("")) {
                Date dateTime = DateParser.parseDate(dateTimeString);
                Date now = new Date();
                formattedDateTime = dateTime != null ? DateParser.formatRelative(dateTime, now) : "";
            }
            return RSSContentFragment.newInstance(title, url, content, formattedDateTime, openLinkInApp);
        }
    }

    @Override
    protected final void onExtrasRead(Bundle extras) {
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }

    @Override
    protected final ContentPagerAdapter createPagerAdapter() {
        return new ClassicPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final ViewPager createPager() {
        return findViewById(R.id.pager);
    }

    @Override
    protected final int getOptionsMenuResId() {
        // With no cursor yet, the link stays empty and the menu without refresh is used.
        String url = "";
        Cursor cursor = pagerAdapter.getCursor();
        if(cursor != null && pager != null) {
            // Moves the shared adapter cursor to the page now shown before reading its link.
            cursor.moveToPosition(pager.getCurrentItem());
            url = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }
        // The refresh menu is used only when links open in the app and the current entry has a
        // non-empty link.
        if(openLinkInApp && !url.equals("")) {
            return R.menu.rss_content_options_menu;
        } else {
            return R.menu.rss_content_options_menu_no_refresh;
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }
}
