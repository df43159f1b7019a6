/*
 * Spaces RecyclerView items and paints a strip in each gap: getItemOffsets reserves space pixels
 * after every item, and onDraw fills that same band before the items themselves are drawn.
 * Orientation 0 puts the gap to each child's right, 1 below it. The strip is drawn with the
 * drawable resolved from ATTRS when there is one, and with a solid-colour paint only when the
 * four-argument constructor created it, so the two-argument form draws only the drawable, if any.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{R.color.transparent};

    private Drawable divider;
    private Paint paint;
    // 绘制线的大小
    private int space = 6;

    /**
     * 0 means a horizontal layout with the gap at the right, 1 a vertical one with the gap at the
     * bottom; the constructor rejects every other value.
     */
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        super();
        if ((orientation != 1)
                && (orientation != 0)) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        // Reads index 0 of ATTRS from the theme; the TypedArray must be recycled once the drawable
        // has been taken from it.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = a.getDrawable(0);
        a.recycle();
    }

    public DividerItemDecoration(Context context, int orientation, int space, int dividerColor) {
        this(context, orientation);
        this.space = space;
        // The paint is created only here; while it stays null the draw methods skip the filled
        // rectangle.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The strip starts just past the child's bottom margin and is space tall, matching the
            // offset from getItemOffsets; e.g. bottom 120, margin 4, space 6 gives 124 to 130.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + space;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null)
                c.drawRect(left, top, right, bottom, paint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Mirror of drawVertical: the strip runs from the child's right edge plus margin for
            // space pixels and spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + space;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null)
                c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //设置分割线宽
        // orientation 为0，设置右边margin
        // orientation 为1，设置下边margin
        outRect.set(0, 0,
                orientation == 1 ? 0 : space,
                orientation == 0 ? 0 : space
        );
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == 0) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

}
