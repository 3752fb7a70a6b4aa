/*
 * ViewPager asks canScroll whether the touched child can take a sideways drag. For an
 * ExtendedWebView the answer comes from its own horizontal scroll state; for any other view it
 * comes from the default check.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that turns the page only once the touched web page cannot scroll further sideways.
 */
public class WebViewPager extends ViewPager {

    public WebViewPager(Context context) {
        super(context);
    }

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A drag of dx scrolls the content the other way, as in ViewPager's own check.
        if (v instanceof ExtendedWebView) {
            // For example, dx = -10 asks whether the page can still scroll towards +10.
            return ((ExtendedWebView) v).canScrollHorizontallyInDirection(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
