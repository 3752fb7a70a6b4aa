/*
 * A DiffUtil callback over two cursors, for working out which rows were moved, changed, added or
 * removed between two query results. Each check moves both cursors, so their positions are left
 * changed after a diff. Rows match by the long in each cursor's own id column, and contents match
 * when every column's text is equal.
 */
package com.mivorio.dev712252.app757005;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

import java.util.Objects;

/**
 * Compares the rows of two cursors: the same row when the id columns hold the same id, the same
 * contents when every column (both cursors have the same projection) holds the same text.
 */
public class CursorDiffCallback extends DiffUtil.Callback {
    private final Cursor oldCursor;
    private final Cursor newCursor;
    /**
     * The id column index is given for each cursor separately, so the two cursors may place the id
     * at different indexes.
     */
    private final int oldIdColumn;
    private final int newIdColumn;

    public CursorDiffCallback(Cursor oldCursor, Cursor newCursor, int oldIdColumn, int newIdColumn) {
        this.oldCursor = oldCursor;
        this.newCursor = newCursor;
        this.oldIdColumn = oldIdColumn;
        this.newIdColumn = newIdColumn;
    }

    @Override
    public int getOldListSize() {
        return this.oldCursor.getCount();
    }

    @Override
    public int getNewListSize() {
        return this.newCursor.getCount();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        this.oldCursor.moveToPosition(oldPosition);
        this.newCursor.moveToPosition(newPosition);
        return this.oldCursor.getLong(this.oldIdColumn) == this.newCursor.getLong(this.newIdColumn);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        this.oldCursor.moveToPosition(oldPosition);
        this.newCursor.moveToPosition(newPosition);
        // Columns are walked by index up to the new cursor's column count, which is why both
        // cursors need the same projection.
        for (int i = 0; i < this.newCursor.getColumnCount(); i++) {
            // Values are compared as strings, so numbers compare by their text, and Objects.equals
            // treats two nulls as equal.
            if (!Objects.equals(this.oldCursor.getString(i), this.newCursor.getString(i))) {
                return false;
            }
        }
        return true;
    }
}
