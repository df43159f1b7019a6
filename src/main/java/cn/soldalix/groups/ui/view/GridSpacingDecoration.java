/*
 * Adds equal spacing around items in a RecyclerView grid. It splits each gap between neighbouring
 * columns so every column gets the same total horizontal inset. It relies on each item taking one
 * span and on items filling the grid row by row.
 */
package cn.soldalix.groups.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // Example with includeEdge, spanCount 3, spacing 30: column 0 gets left 30/right 10,
            // column 1 gets 20/20, column 2 gets 10/30. Every gap is 30, and so is each outer
            // edge.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets top spacing; every item gets bottom spacing.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Example without edges, spanCount 3, spacing 30: the columns get 0/20, 10/10 and
            // 20/0. Inner gaps are 30 and outer edges are 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
