/*
 * LinearLayout whose height is measured with the same spec as its width, so its size follows the
 * width the parent allows.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WidthHeightEqualsLinearLayout  extends LinearLayout {

    public WidthHeightEqualsLinearLayout(Context context) {
        super(context);
    }

    public WidthHeightEqualsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidthHeightEqualsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WidthHeightEqualsLinearLayout(Context context,
                                         AttributeSet attrs,
                                         int defStyleAttr,
                                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec twice makes the height obey the width constraint. With an exact
        // width of 200 px, the height is measured against exactly 200 px as well.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
