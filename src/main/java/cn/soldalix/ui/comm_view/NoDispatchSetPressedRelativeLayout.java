/*
 * RelativeLayout version of the same behavior: pressing the layout changes only the layout's own
 * pressed state.
 */
package cn.soldalix.ui.comm_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 不向子视图分发按下状态的RelativeLayout
 **/
public class NoDispatchSetPressedRelativeLayout extends RelativeLayout {
    public NoDispatchSetPressedRelativeLayout(Context context) {
        super(context);
    }

    public NoDispatchSetPressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDispatchSetPressedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoDispatchSetPressedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * ViewGroup calls this on a pressed-state change to forward it to children; the empty body
     * stops that, so children keep their own pressed state and drawables.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // 自己去处理pressed的事件，而不需要分发到children中去。
    }
}
