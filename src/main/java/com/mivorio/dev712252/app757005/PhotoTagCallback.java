/*
 * Sets a loaded bitmap on an ImageView only if that view is still reachable and its String tag
 * matches the expected tag, ignoring case, so a reused view doesn't get an image meant for another
 * request.
 */
package com.mivorio.dev712252.app757005;

import android.graphics.drawable.BitmapDrawable;

import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class PhotoTagCallback implements ImageLoader.Callback {
    private final SoftReference<ImageView> imageViewRef;
    private final String expectedTag;

    public PhotoTagCallback(ImageView imageView, String expectedTag) {
        this.imageViewRef = new SoftReference<>(imageView);
        this.expectedTag = expectedTag;
    }

    @Override
    public final void onImageLoaded(BitmapDrawable bitmapDrawable) {
        ImageView imageView = this.imageViewRef.get();
        if (imageView != null) {
            Object tag = imageView.getTag();
            if (tag != null && (tag instanceof String)) {
                if ((tag == null) || ((String) tag).equalsIgnoreCase(this.expectedTag)) {
                    imageView.setImageDrawable(bitmapDrawable);
                    // Clearing the tag makes later callbacks for this view skip, because a null
                    // tag fails the check above.
                    imageView.setTag(null);
                }
            }
        }
    }
}
