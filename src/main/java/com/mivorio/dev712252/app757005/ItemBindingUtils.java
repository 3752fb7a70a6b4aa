/*
 * Binding adapters that item layouts call for image loading and sizing. setImageUrl builds its
 * Glide request through the overridable request method, so a subclass can add transformations
 * while the placeholder and signature stay. setAspectRatio waits for the first layout, works out
 * the height from the laid-out width, and asks for one more layout only if the height changed.
 */
package com.mivorio.dev712252.app757005;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;

/**
 * Binding adapters of the item layouts: a thumbnail loaded by Glide and its aspect ratio.
 */
public class ItemBindingUtils {
    public ItemBindingUtils() {
    }

    /**
     * Loads url into the view under the given signature, showing placeholder until it arrives.
     */
    public void setImageUrl(ImageView view, String url, Key signature, int placeholder) {
        // The request is built in a separate method so subclasses such as PhotoItemBindingUtils
        // can change it before it is bound to the view.
        request(view, url, signature, placeholder).into(view);
    }

    protected DrawableRequestBuilder<String> request(ImageView view, String url, Key signature, int placeholder) {
        return Glide.with(view.getContext()).load(url).signature(signature).placeholder(placeholder);
    }

    /**
     * Once the view is laid out, sets its height to its width times h/w of ratio ("w:h", e.g.
     * "16:9").
     */
    public void setAspectRatio(View view, final String ratio) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed at once, so the height is worked out only on the first layout; the
                // relayout it asks for does not run it again.
                v.removeOnLayoutChangeListener(this);
                String[] parts = ratio.split(":");
                // Integer arithmetic truncates: a width of 1080 with "16:9" gives 1080 * 9 / 16 =
                // 607. Both parts must parse as integers and the first must not be zero.
                int height = (right - left) * Integer.parseInt(parts[1]) / Integer.parseInt(parts[0]);
                // Skipping an equal height avoids a needless relayout.
                if (v.getLayoutParams().height != height) {
                    v.getLayoutParams().height = height;
                    // Posted, so the new layout is requested after the current layout pass has
                    // finished rather than during it.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            v.requestLayout();
                        }
                    });
                }
            }
        });
    }
}
