/*
 * A plain WebView subclass with two constructors: one for creating it in code and one that layout
 * inflation calls with XML attributes.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that ExtendedWebView builds on.
 */
public class NestedScrollWebView extends WebView {

    public NestedScrollWebView(Context context) {
        super(context);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
