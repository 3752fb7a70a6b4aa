/*
 * Adds a centre crop to every thumbnail request.
 */
package com.mivorio.dev712252.app757005;

import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.Key;

/**
 * Binding adapters of photo feeds: a thumbnail fills its cell, cropped at the centre.
 */
public class PhotoItemBindingUtils extends ItemBindingUtils {
    @Override
    protected DrawableRequestBuilder<String> request(ImageView view, String url, Key signature, int placeholder) {
        // The crop is added on top of the base request, so the URL, signature and placeholder
        // still apply.
        return super.request(view, url, signature, placeholder).centerCrop();
    }
}
