/*
 * Callback type stored on a ListItem through its builder's setClickListener.
 */
package com.mivorio.dev712252.app757005;

import android.view.View;

/**
 * Told when a list item's view is tapped.
 */
public interface OnItemClickListener {
    void onItemClick(View view, ItemViewHolder itemViewHolder);
}
