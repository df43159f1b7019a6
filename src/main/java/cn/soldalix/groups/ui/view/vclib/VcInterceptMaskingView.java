/*
 * A TextView that consumes every touch event it receives, so views beneath it get no touches and
 * TextView's own click handling never runs.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public final class VcInterceptMaskingView extends TextView {

    public VcInterceptMaskingView(Context context) {
        super(context);
    }

    public VcInterceptMaskingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VcInterceptMaskingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 将事件消耗掉
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
