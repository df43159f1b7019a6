/*
 * A LinearLayout that can take system window insets while leaving out the status-bar part of the
 * top inset. After setTranslucentStatus gives the status bar height, fitSystemWindows reduces the
 * top inset by that height, so content is padded for other system bars but not pushed down under a
 * translucent status bar.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MGLinearLayout extends LinearLayout{

    /**
     * Both fields stay unset until setTranslucentStatus; before that, insets pass through
     * unchanged.
     */
    private boolean translucentStatus;
    private int statusBarHeight;

    public MGLinearLayout(Context context) {
        super(context);
    }

    public MGLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MGLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (translucentStatus) {
            // For example, a top inset of 72 px with a statusBarHeight of 72 becomes 0, so no top
            // padding is added.
            insets.top -= statusBarHeight;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Needs to be called before insets are dispatched to this view, or the first inset pass uses
     * the full top value.
     */
    public void setTranslucentStatus(int statusBarHeight) {
        // setFitsSystemWindows is only called on API 14 and up; on older versions the flag is left
        // as set elsewhere, though the height is still stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setFitsSystemWindows(true);
        }

        this.translucentStatus = true;
        this.statusBarHeight = statusBarHeight;
    }
}
