/*
 * RecyclerView holder that keeps the data binding of its row, so an adapter can rebind new data
 * without looking views up again.
 */
package com.mivorio.dev712252.app757005;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/**
 * Holds one item view together with its binding.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    private final ViewDataBinding binding;

    public ItemViewHolder(ViewDataBinding binding) {
        // The binding's root becomes the holder's itemView.
        super(binding.getRoot());
        this.binding = binding;
    }

    public ViewDataBinding getBinding() {
        return this.binding;
    }
}
