/*
 * Decorates a GridLayoutManager or StaggeredGridLayoutManager list with gaps of spacing pixels and
 * paints those gaps in one colour. getItemOffsets reserves space around each item from its adapter
 * position, column count and item total, adding top space for rows that needsTopOffset accepts;
 * onDraw then fills strips below and to the right of each visible child with the shared Paint.
 * Both callbacks read the layout manager on every call, so a changed layout manager is picked up
 * on the next pass.
 */
package cn.soldalix.groups.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * RecyclerView 网格列表画间隙
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public GridSpacingDecoration(int spacing, @ColorInt int color) {
        this.spacing = spacing;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private int spacing;   //item 间隔
    private Paint paint;   // 画笔

    /**
     * 获取RecyclerView的网格列数
     */
    private int getSpanCount(RecyclerView parent) {
        // -1 means the layout manager is neither grid type.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 是否最后一行
     * @param pos item position
     * @param spanCount 列数
     * @param childCount item数量
     */
    private boolean isInLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            // Rows are counted by rounding up: 7 items in 3 columns give 3 rows, and pos 6 sits in
            // row 6/3+1 = 3, so it is last.
            return ((childCount % spanCount == 0 ? childCount / spanCount : childCount / spanCount + 1) == (pos / spanCount + 1));

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // For vertical staggered lists, positions from count minus the remainder onward
                // match: 7 items in 3 spans gives pos >= 6.
                return (pos >= childCount - childCount % spanCount);
            } else {
                // Horizontal staggered lists treat each span's end, positions 2, 5, 8 for 3 spans,
                // as the last row.
                return ((pos + 1) % spanCount == 0);
            }
        }

        return false;
    }

    /**
     * 是否需要顶部间隙
     * @param pos item position
     * @param spanCount 列数
     * @param childCount item数量
     */
    private boolean needsTopOffset(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            int totalLine = (childCount % spanCount == 0 ? childCount / spanCount : childCount / spanCount + 1);   //总行数
            int line = pos / spanCount + 1;            // 第几行
            // Only the first grid row, positions 0 to spanCount-1, gets a top offset.
            return line == 1 ;

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Staggered lists reuse the same position tests as isInLastRow.
                if (pos >= childCount - childCount % spanCount) {
                    return true;
                }
            } else if ((pos + 1) % spanCount == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 画分割线
     */
    private void drawSpacing(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // 横向
            int left = child.getLeft();
            int right = child.getRight();
            int bottom = child.getBottom();
            // The horizontal strip starts below the child's bottom margin and is spacing tall,
            // spanning the child's width.
            int top = bottom + params.bottomMargin;
            if (paint != null) c.drawRect(left, top, right, top + spacing, paint);

            // 纵向
            top = child.getTop();
            bottom = child.getBottom() + spacing;
            // The vertical strip sits right of the child's right margin, spacing wide, and runs
            // spacing past the bottom so the two strips meet at the corner.
            left = child.getRight() + params.rightMargin;
            right = left + spacing;
            if (paint != null) c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();// 获取itemView 的pos

        int spanCount = getSpanCount(parent);       //目前列表的列数
        // childCount is the adapter total, not the visible children, so the row tests see the full
        // list.
        int childCount = parent.getAdapter().getItemCount();  //列表项总数

        boolean isLastRow = isInLastRow(parent, pos, spanCount, childCount);
        boolean needsTopOffset =  needsTopOffset(parent, pos, spanCount, childCount);

        // With spacing 10 and 3 columns, left is 2*10/3 = 6 and right is (pos%3)*4: column 0 gets
        // insets 0 and 6, column 1 gets 4 and 2.
        int left = (spanCount - 1) * spacing / spanCount ;
        int right = (pos % spanCount) * (spacing - left);

        // The bottom inset is always spacing; the top is the same share as left, here 6, only for
        // rows needsTopOffset accepts.
        outRect.set(right, needsTopOffset ? (spanCount - 1) * spacing / spanCount : 0
                , left - right, spacing);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // ItemDecoration.onDraw runs before the children are drawn, so the strips appear beneath
        // the item views.
        drawSpacing(c, parent);
    }

}
