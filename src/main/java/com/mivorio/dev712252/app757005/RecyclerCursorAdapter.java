/*
 * Shows the rows of one shared cursor as list cells. Each bind moves that cursor to the position,
 * buildItem turns the row into an item, and the binding gets that item plus whatever bindVariables
 * adds. swapCursor is the only way data comes in: it either redraws everything or dispatches the
 * row changes from computeDiff.
 */
package com.mivorio.dev712252.app757005;

import android.database.Cursor;
import android.databinding.ViewDataBinding;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivorio.dev712252.app757005.databinding.GridSquare01Binding;

/**
 * RecyclerView adapter over a cursor: one row a position, each drawn by binding the item that
 * buildItem makes of the row. A new cursor is shown through the diff of computeDiff, so only the
 * changed rows are redrawn. The old cursor is not closed here (the loader closes it).
 */
public abstract class RecyclerCursorAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * Supplies the one layout and the one view type used for every position.
     */
    private final ItemInfo itemInfo;
    private Cursor cursor;

    public RecyclerCursorAdapter(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    /**
     * Gets the _id column index of each cursor so that implementations can match rows by id across
     * the two cursors.
     */
    protected abstract DiffUtil.DiffResult computeDiff(Cursor oldCursor, Cursor newCursor, int oldIdColumn, int newIdColumn);

    public abstract ListItem buildItem(Cursor cursor);

    protected abstract void bindVariables(ViewDataBinding binding);

    public void swapCursor(Cursor newCursor) {
        Cursor oldCursor = this.cursor;
        // With no old cursor there is nothing to diff against, and with no new one every row goes,
        // so both cases redraw everything.
        if (oldCursor == null || newCursor == null) {
            this.cursor = newCursor;
            notifyDataSetChanged();
        } else {
            // The diff is worked out while this.cursor is still the old one; getColumnIndexOrThrow
            // throws if either cursor lacks an _id column.
            DiffUtil.DiffResult diff = computeDiff(oldCursor, newCursor,
                    oldCursor.getColumnIndexOrThrow("_id"), newCursor.getColumnIndexOrThrow("_id"));
            // The new cursor must be in place before the updates are dispatched, so that the
            // counts and binds that follow read the new rows.
            this.cursor = newCursor;
            diff.dispatchUpdatesTo(this);
        }
    }

    /**
     * The cursor moved to the given position, or null when there is none.
     */
    public Cursor getItemCursor(int position) {
        if (this.cursor != null) {
            this.cursor.moveToPosition(position);
        }
        return this.cursor;
    }

    @Override
    public int getItemCount() {
        return this.cursor == null ? 0 : this.cursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return this.itemInfo.getViewType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.itemInfo.getLayoutId(), parent, false);
        return new ItemViewHolder(GridSquare01Binding.bind(view));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // The item must be built now, while the cursor still sits on this row, because the next
        // bind moves it.
        final ListItem item = buildItem(getItemCursor(position));
        ViewDataBinding binding = holder.getBinding();
        binding.setVariable(BR.item, item);
        bindVariables(binding);
        // Applies the bindings at once rather than on the next frame, so a reused view never shows
        // its previous row.
        binding.executePendingBindings();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.clickListener.onItemClick(view, holder);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return item.longClickListener.onItemLongClick(holder);
            }
        });
    }
}
