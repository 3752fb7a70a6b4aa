/*
 * Pages over a Cursor. The count follows the cursor, and getItem moves the cursor to the page's
 * position before the subclass builds that page's fragment. swapCursor replaces the cursor and
 * notifies the pager, while the caller keeps ownership of the old one.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A page per row of the entry cursor; subclasses build each page's fragment from its row.
 */
public abstract class ContentPagerAdapter extends FragmentStatePagerAdapter {
    private Cursor cursor;

    public ContentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    /**
     * Builds the page for the row the cursor is on.
     */
    public abstract Fragment createFragment(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        // The cursor's position is shared by all calls, so createFragment must read its row before
        // returning rather than keep the cursor.
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        // A null cursor gives zero pages, so getItem is not reached before the first swapCursor.
        return cursor == null ? 0 : cursor.getCount();
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }
}
