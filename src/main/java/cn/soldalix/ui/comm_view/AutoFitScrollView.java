/*
 * A ScrollView whose height follows its content up to a cap of 200dp; past that height the content
 * scrolls.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.soldalix.ui.util.DensityUtils;

/**
 * 高度自适应的ScrollView
 */
public class AutoFitScrollView extends ScrollView {

    /**
     * 最大高度值(px)
     */
    private int maxHeight;

    public AutoFitScrollView(Context context) {
        super(context);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重新计算控件的宽高
        maxHeight = DensityUtils.dip2px(getContext(),200.0F);
        // Assumes there is at least one child. The child is measured with this view's own specs,
        // and the view takes the child's width and the smaller of the child's height and the cap.
        // For example, where 200dp is 400px, a 250px child gives 250 and a 900px child gives 400.
        View child = getChildAt(0);
        child.measure(widthMeasureSpec,heightMeasureSpec);
        int width = child.getMeasuredWidth();
        int mHeight = Math.min(child.getMeasuredHeight(),maxHeight);
        setMeasuredDimension(width,mHeight);
    }
}
