// Stand-in for Android-PullToRefresh's OverscrollHelper (com.handmark.pulltorefresh): over-scroll
// pulling is not simulated here; a list's own over-scroll is left as it is.
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY,
            int scrollY, boolean isTouchEvent) {
    }
}
