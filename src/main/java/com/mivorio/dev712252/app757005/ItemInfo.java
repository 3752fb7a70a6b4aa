package com.mivorio.dev712252.app757005;

/**
 * Gives the layout resource and view type an item is drawn with.
 */
public interface ItemInfo {
    int getLayoutId();

    int getViewType();
}
