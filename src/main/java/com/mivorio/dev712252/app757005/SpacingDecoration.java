/*
 * Converts the dp gap to pixels once, then gives every item half of it on all four sides, so two
 * neighbours add up to the full gap.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts an even gap, given in dp, between the items of a grid: half of it on every side of each
 * item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingDecoration(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        // For example, 8 dp at density 2 is 16 px, so 8 px go on each side; a half of 7.5 would
        // round to 8.
        halfSpacing = Math.round(px / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
