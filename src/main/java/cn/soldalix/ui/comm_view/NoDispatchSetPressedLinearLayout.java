/*
 * LinearLayout whose pressed state is not passed on to its children, so pressing the layout shows
 * its own pressed look while the children keep theirs. The empty dispatchSetPressed override is
 * the whole behavior. ViewGroup calls it when the layout's own pressed state changes, and because
 * it does nothing, children get no setPressed call from here.
 */
package cn.soldalix.ui.comm_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 不向子视图分发按下状态的线性布局
 **/
public class NoDispatchSetPressedLinearLayout extends LinearLayout {

    public NoDispatchSetPressedLinearLayout(Context context) {
        super(context);
    }

    public NoDispatchSetPressedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDispatchSetPressedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoDispatchSetPressedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 不分发按下状态
     *
     * @param pressed 按下状态
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // 自己去处理pressed的事件，而不需要分发到children中去。
    }
}
