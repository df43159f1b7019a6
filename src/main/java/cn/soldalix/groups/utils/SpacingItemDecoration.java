/*
 * Reserves fixed offsets around each RecyclerView item: the constructors store four pixel amounts,
 * and the layout reads them back for every child through getItemOffsets.
 */
package cn.soldalix.groups.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same space around every item of a RecyclerView (one size, or left, top, right,
 * bottom).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    /**
     * One value for all four sides, and neighbouring items add their offsets: space 8 gives 8 at
     * the list edges but 16 between two items.
     */
    public SpacingItemDecoration(int space) {
        this(space, space, space, space);
    }

    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The same rect is used for every position, first and last items included.
        outRect.set(left, top, right, bottom);
    }
}
