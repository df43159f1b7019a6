/*
 * A RelativeLayout that changes nothing about insets until setTranslucentStatus is called; after
 * that it fits system windows itself and shrinks the top inset it receives. The shrunken Rect is
 * edited in place and then passed to the normal RelativeLayout fitting.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * MGRelativeLayout，开启透明状态栏后，从系统窗口顶部 inset 中减去状态栏高度。
 */
public class MGRelativeLayout extends RelativeLayout {

    /**
     * Starts false and, once setTranslucentStatus runs, stays true.
     */
    private boolean translucentEnabled;
    private int statusBarHeight;

    public MGRelativeLayout(Context context) {
        super(context);
    }

    public MGRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MGRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public void setTranslucentStatus(int statusBarHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The fits-system-windows flag is set only on API 14 and later, while the subtraction
            // below is turned on for every version.
            setFitsSystemWindows(true);
        }
        translucentEnabled = true;
        this.statusBarHeight = statusBarHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (translucentEnabled) {
            // With top 75 and statusBarHeight 75 the top becomes 0; with top 75 and
            // statusBarHeight 100 it becomes -25 and is clamped to 0.
            insets.top -= statusBarHeight;
            if (insets.top < 0) {
                insets.top = 0;
            }
        }
        return super.fitSystemWindows(insets);
    }
}
