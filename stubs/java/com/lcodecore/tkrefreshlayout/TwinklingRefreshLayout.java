// Stand-in for TwinklingRefreshLayout: wraps one scrolling child; when the child is at its top
// (refresh) or bottom (load more) and is pulled further, it tells its listener and shows the
// bottom view until finishRefreshing()/finishLoadmore() is called.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private float overScrollHeight;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private final int touchSlop;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        overScrollHeight = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setBottomView(IBottomView bottomView) {
        if (this.bottomView != null) {
            removeView(this.bottomView.getView());
        }
        this.bottomView = bottomView;
        if (bottomView != null) {
            addView(bottomView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOverScrollHeight(float height) {
        overScrollHeight = height;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void startLoadMore() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        if (bottomView != null) {
            bottomView.startAnim(overScrollHeight, overScrollHeight);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /**
     * No header view is shown here, unlike TwinklingRefreshLayout, whose startRefresh animates its
     * header into view. This stub only sets the flag and calls onRefresh.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishLoadmore() {
        loadingMore = false;
        if (bottomView != null) {
            bottomView.onFinish();
        }
        if (listener != null) {
            listener.onFinishLoadMore();
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        if (listener != null) {
            listener.onFinishRefresh();
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (bottomView == null || child != bottomView.getView()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                View child = content();
                if (child == null) {
                    break;
                }
                if (dy > touchSlop && enableRefresh && !child.canScrollVertically(-1)) {
                    return true;
                }
                if (dy < -touchSlop && enableLoadmore && !child.canScrollVertically(1)) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Unlike TwinklingRefreshLayout, which drags the content and its header or bottom view along
     * with the finger, this stub moves nothing while pulling. Only the distance from the
     * touch-down point at release decides whether refresh or load-more starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP: {
                float dy = ev.getY() - downY;
                if (dy >= overScrollHeight && enableRefresh) {
                    startRefresh();
                } else if (-dy >= overScrollHeight && enableLoadmore) {
                    startLoadMore();
                }
                return true;
            }
            default:
                return true;
        }
    }
}
