/*
 * Answers whether a supplied scrollable view is at its top, and flings it vertically. The view is
 * fetched from the provider on every call, so it can change over time. AdapterView, ScrollView,
 * RecyclerView and WebView are handled, each with its own test.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableHelper {
    /**
     * Supplies the view used by isAtTop and fling2; it may return null, which isAtTop treats as
     * being at the top.
     */
    public interface MemberClickListener {
        View getScrollableView();
    }

    private MemberClickListener provider;

    /**
     * Only linear layout managers are checked, and any other manager reports false. A list with no
     * child counts as being at the top.
     */
    private static boolean isRecyclerViewAtTop(RecyclerView view) {
        if (view != null) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View topView = view.getChildAt(0);
                if (topView == null || firstVisibleItemPosition == 0
                        && topView.getTop() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isWebViewAtTop(WebView view) {
        return view != null && view.getScrollY() <= 0;
    }

    /**
     * At the top when the list is empty, or when the first visible item is position 0 and its top
     * edge sits exactly at 0.
     */
    private static boolean isAdapterViewAtTop(AdapterView view) {
        if (view != null) {
            int firstVisibleItem = view.getFirstVisiblePosition();
            View topView = view.getChildAt(0);
            if (topView == null || (firstVisibleItem == 0
                    && topView.getTop() == 0)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isScrollViewAtTop(ScrollView view) {
        return view != null && view.getScrollY() <= 0;
    }

    private View findScrollableView() {
        return provider == null ? null : provider.getScrollableView();
    }

    @SuppressLint("NewApi")
    public void fling2(int velocity, int dx, int dy) {
        View view = findScrollableView();
        if (view instanceof AbsListView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AbsListView) view).fling(velocity);
            } else {
                ((AbsListView) view).smoothScrollBy(dy,
                        view.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocity);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocity);
        } else if (view instanceof WebView) {
            ((WebView) view).flingScroll(0, velocity);
        }
    }

    public void setScrollableProvider(MemberClickListener provider) {
        this.provider = provider;
    }

    /**
     * A null view reports true, and any other unsupported type throws IllegalStateException.
     * AbsListView subclasses take the AdapterView branch.
     */
    public boolean isAtTop() {
        boolean atTop;
        View view = findScrollableView();
        if (view == null) {
            atTop = true;
        } else if (view instanceof AdapterView) {
            atTop = isAdapterViewAtTop((AdapterView) view);
        } else if (view instanceof ScrollView) {
            atTop = isScrollViewAtTop((ScrollView) view);
        } else if (view instanceof RecyclerView) {
            atTop = isRecyclerViewAtTop((RecyclerView) view);
        } else if (view instanceof WebView) {
            atTop = isWebViewAtTop((WebView) view);
        } else {
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
        return atTop;
    }
}
