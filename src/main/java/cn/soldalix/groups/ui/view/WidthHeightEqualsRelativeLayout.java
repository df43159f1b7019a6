/*
 * RelativeLayout that measures its height with its width's spec, so both follow the width
 * constraint.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 宽高相等的 RelativeLayout
 */
public class WidthHeightEqualsRelativeLayout  extends RelativeLayout {
    public WidthHeightEqualsRelativeLayout(Context context) {
        super(context);
    }

    public WidthHeightEqualsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidthHeightEqualsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WidthHeightEqualsRelativeLayout(Context context,
                                           AttributeSet attrs,
                                           int defStyleAttr,
                                           int defStyleRes) {
        // defStyleRes is not passed on, so this constructor behaves like the three-argument one.
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reusing widthMeasureSpec as the height spec means an exact width of 300 px also fixes
        // the height at 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
