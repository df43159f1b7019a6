/*
 * RecyclerView whose measured size follows the parent's exact size when one is given. Otherwise it
 * uses the screen width and the content height reported by its FlowLayoutManager.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.ui.view.layoutmananger.FlowLayoutManager;

public class NestedRecyclerView extends RecyclerView {

    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 非精确宽度时使用屏幕宽度，非精确高度时使用布局管理器计算的内容高度
     * @param widthSpec 宽度测量要求, 由 size和mode值构成.
     * @param heightSpec 高度测量要求, 由 size和mode值构成.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The superclass pass runs first, and its result is then replaced by setMeasuredDimension
        // below.
        super.onMeasure(widthSpec, heightSpec);
        int availableWidth;
        int availableHeight;

        // The cast requires a FlowLayoutManager to be set before measuring. Any other manager
        // throws ClassCastException, and a missing one fails when the height is not exact.
        FlowLayoutManager layoutManager = (FlowLayoutManager) getLayoutManager();

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        availableWidth = widthMode == View.MeasureSpec.EXACTLY
                ? widthSize
                : getContext().getResources().getDisplayMetrics().widthPixels;

        // AT_MOST is treated like UNSPECIFIED. With a 500 px limit, content height 300 and padding
        // 10 and 10, the height is 320; content of 700 would give 720, over the limit.
        availableHeight = heightMode == View.MeasureSpec.EXACTLY
                ? heightSize
                : layoutManager.getTotalHeight() + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(availableWidth, availableHeight);
    }
}
