/*
 * ViewPager subclass with only the inflation constructor, so it can be built from XML but not in
 * code.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager, declared in the photo_main layout.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
