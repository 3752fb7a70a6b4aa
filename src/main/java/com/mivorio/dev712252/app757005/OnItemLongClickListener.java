/*
 * Callback stored on a ListItem by setLongClickListener; it is given only the holder.
 */
package com.mivorio.dev712252.app757005;

/**
 * Told when a list item's view is long-pressed; returns whether the press was handled.
 */
public interface OnItemLongClickListener {
    boolean onItemLongClick(ItemViewHolder itemViewHolder);
}
