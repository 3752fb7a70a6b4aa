/*
 * Shows one photo page of the viewer. newInstance stores path, title, caption and caption
 * visibility in the arguments, where they survive recreation, while the image loader is kept only
 * in a field. onCreateView reads the arguments, shows a cached drawable at once or starts a load
 * with a PhotoTagCallback, and falls back to the shared loader when the field is empty.
 * setCaptionVisible writes the new state to the arguments first and then changes the panel if it
 * exists.
 */
package com.mivorio.dev712252.app757005;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_SHOWN = "shown";

    private ImageLoader imageLoader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean shown, ImageLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_SHOWN, shown);
        fragment.setArguments(args);
        // Kept only in a field: a fragment the system recreates is not given it, which
        // onCreateView allows for.
        fragment.imageLoader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.photo_caption_panel);
        // INVISIBLE keeps the panel's space, so the photo does not shift when the caption is
        // toggled.
        captionPanel.setVisibility(args.getBoolean(ARG_SHOWN) ? View.VISIBLE : View.INVISIBLE);

        ImageView photo = view.findViewById(R.id.photo_image);
        // A long press opens the activity's menu (wallpaper, share).
        registerForContextMenu(photo);
        if (imageLoader == null) {
            // A page the pager restored after recreation was not given a loader.
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        String path = args.getString(ARG_PATH);
        // The tag holds the path while the image is still loading.
        photo.setTag(path);
        BitmapDrawable image = imageLoader.loadDrawable(path, new PhotoTagCallback(photo, path));
        // A non-null drawable was ready at once, so it is shown now and the pending tag is
        // cleared.
        if (image != null) {
            photo.setImageDrawable(image);
            photo.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set. The choice is kept
     * in the arguments, so a page whose view is made later, or restored, follows it.
     */
    public void setCaptionVisible(boolean show, boolean animate) {
        // Written before the null check, so the choice holds even when there is no view yet.
        getArguments().putBoolean(ARG_SHOWN, show);
        // captionPanel is null until onCreateView has run; then only the arguments change.
        if (captionPanel == null) {
            return;
        }
        // An INVISIBLE view still draws while it animates, so the fade out is seen.
        captionPanel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (animate) {
            // Fades alpha from 0 to 1 when showing, from 1 to 0 when hiding.
            Animation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(250);
            // Posted to the panel's queue, so the animation starts after the current pass.
            captionPanel.post(new AnimationRunnable(captionPanel, fade));
        }
    }
}
