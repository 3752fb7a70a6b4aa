/*
 * Finds the thumbnail and title views once, when bind wraps an inflated row. setVariable only
 * stores values by BR id, and executeBindings later pushes them into the views, so the variables
 * must be set before the bindings run.
 */
package com.mivorio.dev712252.app757005.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorio.dev712252.app757005.BR;
import com.mivorio.dev712252.app757005.FeedEntry;
import com.mivorio.dev712252.app757005.ItemBindingUtils;
import com.mivorio.dev712252.app757005.MivorioActivity;
import com.mivorio.dev712252.app757005.R;

/**
 * Binding of layout grid_square_01, as the data-binding compiler makes it: variables item (a
 * FeedEntry) and aspectRatio; the thumbnail and title are bound through the activity's
 * ItemBindingUtils.
 */
public class GridSquare01Binding extends ViewDataBinding {
    public final ImageView thumbnail;
    public final TextView title;
    private FeedEntry mItem;
    private String mAspectRatio;

    private GridSquare01Binding(View root) {
        super(root);
        this.thumbnail = root.findViewById(R.id.thumbnail);
        this.title = root.findViewById(R.id.title);
    }

    public static GridSquare01Binding bind(View view) {
        return new GridSquare01Binding(view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for ids this layout lacks; a value of the wrong type fails the cast, so
        // item must be a FeedEntry.
        switch (variableId) {
            case BR.item:
                this.mItem = (FeedEntry) variable;
                return true;
            case BR.aspectRatio:
                this.mAspectRatio = (String) variable;
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The root view's context must be a MivorioActivity, or this cast throws.
        ItemBindingUtils utils = ((MivorioActivity) getRoot().getContext()).getItemBindingUtils();
        utils.setAspectRatio(this.thumbnail, this.mAspectRatio);
        // mItem is used without a null check, so item must be set first; mAspectRatio is passed on
        // even when it was never set.
        utils.setImageUrl(this.thumbnail, this.mItem.getThumb(), this.mItem.getThumbKey(), this.mItem.getThumbPlaceholder());
        this.title.setText(this.mItem.getTitle());
    }
}
