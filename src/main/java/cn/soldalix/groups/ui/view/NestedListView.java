/*
 * ListView that implements the support-library nested scrolling child contract by handing every
 * NestedScrollingChild method to a NestedScrollingChildHelper bound to this view. Every
 * constructor reaches initHelper, which creates the helper. On Lollipop and later it also enables
 * nested scrolling; on older versions the helper keeps its default of disabled, so the dispatch
 * methods return false.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 支持嵌套滚动的ListView
 */

public class NestedListView extends ListView implements NestedScrollingChild {
    /**
     * 嵌套对象
     */
    private NestedScrollingChildHelper scrollHelper;

    /**
     * Chains to the three-argument constructor so that initHelper runs.
     */
    public NestedListView(Context context) {
        this(context, null);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initHelper();
    }

    /**
     * 进行初始化
     */
    private void initHelper() {
        // The helper must exist before setNestedScrollingEnabled below, because that override
        // writes straight into it.
        scrollHelper = new NestedScrollingChildHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(true);
        }
    }

    /**
     * Returns the helper's answer, which is false when nested scrolling is disabled or no parent
     * takes the fling.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * consumed receives the parent's share of dx and dy before this list scrolls.
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedScroll
                (dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollHelper.isNestedScrollingEnabled();
    }

    /**
     * The flag is stored only in the helper, so isNestedScrollingEnabled reads back the same
     * value.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return scrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollHelper.stopNestedScroll();
    }
}
