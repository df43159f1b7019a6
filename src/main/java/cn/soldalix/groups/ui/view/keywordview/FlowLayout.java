/*
 * Lays children out left to right and wraps to a new row when the next child and its horizontal
 * margins would exceed the width. onMeasure walks the children once to find the widest row and the
 * sum of row heights. onLayout repeats the wrapping against the actual width, records rows and
 * their heights, then places each child at its row's top plus its top margin. Children need
 * MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package cn.soldalix.groups.ui.view.keywordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 流式布局
 */
public class FlowLayout extends ViewGroup {
    /**
     * Rows of children and their heights, rebuilt from scratch on each onLayout.
     */
    private List<List<View>> lines = new ArrayList<>();
    private List<Integer> lineHeights = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both layout passes cast child params to MarginLayoutParams, so every generator must return
     * that type.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // onLayout can run many times; clearing keeps rows from piling up across passes.
        lines.clear();
        lineHeights.clear();
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineViews = new ArrayList<>();
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            MarginLayoutParams mlp = (MarginLayoutParams) lp;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // With width 300 and 250 used, a 40-wide child with 10 of margins totals 300 and fits;
            // a 41-wide one wraps. A child wider than the row on an empty line still triggers a
            // break and records an empty row of height 0.
            if (childWidth + lineWidth + mlp.leftMargin + mlp.rightMargin > width) {
                // 需要换行
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineWidth = 0;// 重置行宽
                lineHeight = 0;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidth + mlp.leftMargin + mlp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + mlp.topMargin + mlp.bottomMargin);
            lineViews.add(child);
        }
        // The last row is closed after the loop; with no children this adds one empty row of
        // height 0.
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int left = 0;
        int top = 0;
        int lineCount = lines.size();

        for (int i = 0; i < lineCount; i++) {
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children are skipped when placing, but they still took their measured width
                // in the line breaking above.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            left = 0;
            // Rows stack by their tallest child including vertical margins; shorter children stay
            // at the row top rather than being centred.
            top += lineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that does not fit closes the row: the widest row so far is kept, the row's
            // height is added to the total and the child starts the next row.
            if (lineWidth + childWidth > sizeWidth) {
                width = Math.max(width, Math.max(lineWidth, childWidth));// 取最大的
                lineWidth = childWidth; // 重新开启新行，开始记录
                height += lineHeight;
                lineHeight = childHeight;
            } else {// 叠加行宽
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last child closes its row, adding that row's height and width; with no children
            // both stay 0.
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        // EXACTLY takes the spec size; otherwise the content size is used as computed, without
        // clamping to the spec.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width, modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);
    }
}
