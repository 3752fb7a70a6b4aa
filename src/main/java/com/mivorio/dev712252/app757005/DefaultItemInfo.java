/*
 * Supplies one fixed layout, grid_square_01, and one fixed view type to any list built on the
 * ItemInfo contract.
 */
package com.mivorio.dev712252.app757005;

public class DefaultItemInfo implements ItemInfo {
    protected final int layoutId;
    protected final int viewType;

    public DefaultItemInfo() {
        this.viewType = 29;
        this.layoutId = R.layout.grid_square_01;
    }

    @Override
    public final int getLayoutId() {
        return this.layoutId;
    }

    @Override
    public final int getViewType() {
        return this.viewType;
    }
}
