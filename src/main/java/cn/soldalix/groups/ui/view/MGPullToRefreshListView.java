/*
 * A pull-to-refresh list whose inner ListView takes part in nested scrolling as a child, and whose
 * pull-from-start header shows nothing. Touches reach NestedScrollListView.onTouchEvent, which
 * tracks one pointer, computes each move's delta and offers it to a nested-scrolling parent
 * through dispatchNestedPreScroll. It then shifts its last-touch base by the view's window offset
 * and finally hands the event to the normal list handling. Overscroll on the inner list is also
 * passed to the library's OverscrollHelper with the outer view. createLoadingLayout swaps in
 * TransparentHeaderLayout for the start mode only.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

public class MGPullToRefreshListView extends MGSwipeRefreshListView {

    public MGPullToRefreshListView(final Context context) {
        super(context);
    }

    public MGPullToRefreshListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MGPullToRefreshListView(final Context context, final PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    protected ListView createListView(final Context context, final AttributeSet attrs) {
        // NestedScrollListView is a non-static inner class, so it needs this outer instance;
        // overScrollBy reaches it through MGPullToRefreshListView.this.
        return this.new NestedScrollListView(context, attrs);
    }

    @Override
    protected com.handmark.pulltorefresh.library.internal.LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        // Only a mode equal to PULL_FROM_START gets the transparent header; any other mode gets
        // the superclass layout.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            return new TransparentHeaderLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
        }
        return super.createLoadingLayout(context, mode, attrs);
    }

    class NestedScrollListView extends PullToRefreshListView.InternalListView implements NestedScrollingChild {
        /**
         * Window offset built up from nested pre-scrolls during the current gesture; it is cleared
         * on every ACTION_DOWN.
         */
        private int[] scrollOffset = new int[2];
        private int[] consumed = new int[2];
        private int[] offsetInWindow = new int[2];
        private int lastTouchX;
        private int lastTouchY;
        /**
         * Sign of the last delta that was dispatched, used to drop moves that reverse direction; 0
         * after a down, so the first dispatched move sets it.
         */
        private int lastScrollDy;

        private int activePointerId;
        /**
         * Set to true again only on ACTION_UP.
         */
        private boolean firstMove = true;

        private NestedScrollingChildHelper nestedHelper = new NestedScrollingChildHelper(this);

        public NestedScrollListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Nested scrolling is switched on only when AppConfig.isLollipopOrLater() is true;
            // otherwise the helper stays disabled.
            if (AppConfig.isLollipopOrLater()) {
                setNestedScrollingEnabled(true);
            }
        }

        /**
         * Makes pointer index 0 the tracked pointer and its position the base for the next delta.
         * The +0.5f before truncation rounds the position, so 12.6 becomes 13 and 12.4 becomes 12.
         */
        private void handleActionDown(MotionEvent event) {
            lastScrollDy = 0;
            scrollOffset[0] = scrollOffset[1] = 0;
            activePointerId = MotionEventCompat.getPointerId(event, 0);
            lastTouchX = (int) (event.getX() + 0.5f);
            lastTouchY = (int) (event.getY() + 0.5f);
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            MotionEvent localMotionEvent = MotionEvent.obtain(event);

            final int action = MotionEventCompat.getActionMasked(event);
            final int actionIndex = MotionEventCompat.getActionIndex(event);

            if (action == MotionEvent.ACTION_DOWN) {
                // Clears the offset left from the previous gesture before it is applied to the
                // copy.
                scrollOffset[0] = scrollOffset[1] = 0;
            }
            localMotionEvent.offsetLocation(scrollOffset[0], scrollOffset[1]);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                    stopNestedScroll();
                    firstMove = true;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                    if (pointerIndex < 0) {
                        Log.e("MGListView", "Error processing scroll; pointer index for id "
                                + activePointerId + " not found. Did any MotionEvents get skipped?");
                        return false;
                    }

                    final int x = (int) (MotionEventCompat.getX(event, pointerIndex) + 0.5f);
                    final int y = (int) (MotionEventCompat.getY(event, pointerIndex) + 0.5f);
                    // Deltas are base minus current, so moving a finger up from y 500 to y 480
                    // gives dy 20.
                    int dx = lastTouchX - x;
                    int dy = lastTouchY - y;

                    // The first move of a gesture only sets the base again, with index 0 of this
                    // move event; it returns before the list sees it, so its delta is thrown away.
                    if (firstMove) {
                        Log.i("pyt", "FIRST");
                        firstMove = false;
                        handleActionDown(event);
                        return true;
                    }

                    //排除向相反方向拖动
                    if (!isOppositeDirection(lastScrollDy, dy)) {
                        lastScrollDy = dy;

                        Log.i("pyt", "move lastY" + lastTouchY + ",y=" + y + ",dy=" + dy);
                        if (dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)) {
                            localMotionEvent.offsetLocation(offsetInWindow[0], offsetInWindow[1]);
                            scrollOffset[0] += offsetInWindow[0];
                            scrollOffset[1] += offsetInWindow[1];
                        }

                        // Removes the view's own movement on screen from the base. If the view
                        // moved 20 px up (offset -20) while the finger is at y 480, the base
                        // becomes 500 in the moved view's frame.
                        lastTouchX = x - offsetInWindow[0];
                        lastTouchY = y - offsetInWindow[1];
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The newest finger becomes the tracked one, and its position is the new base,
                    // so switching fingers causes no jump.
                    activePointerId = MotionEventCompat.getPointerId(event, actionIndex);
                    lastTouchX = (int) (MotionEventCompat.getX(event, actionIndex) + 0.5f);
                    lastTouchY = (int) (MotionEventCompat.getY(event, actionIndex) + 0.5f);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When the tracked pointer lifts, another remaining pointer becomes the one
                    // tracked, and its position becomes the base for the next delta.
                    if (MotionEventCompat.getPointerId(event, actionIndex) == activePointerId) {
                        // If the lifted pointer is at index 0 the pointer at index 1 is taken,
                        // otherwise the one at index 0.
                        final int newIndex = actionIndex == 0 ? 1 : 0;
                        activePointerId = MotionEventCompat.getPointerId(event, newIndex);
                        lastTouchX = (int) (MotionEventCompat.getX(event, newIndex) + 0.5f);
                        lastTouchY = (int) (MotionEventCompat.getY(event, newIndex) + 0.5f);
                    }
                    break;
            }

            // The original event always goes on to the list and true is returned. Only the
            // missing-pointer path and the first move return early.
            super.onTouchEvent(event);
            return true;
        }

        @Override
        protected boolean overScrollBy(final int deltaX, final int deltaY, final int scrollX, final int scrollY, final int scrollRangeX, final int scrollRangeY, final int maxOverScrollX, final int maxOverScrollY, final boolean isTouchEvent) {
            boolean retVal = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            // Runs after the list's own overscroll and does not change its result.
            com.handmark.pulltorefresh.library.OverscrollHelper.overScrollBy(MGPullToRefreshListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
            return retVal;
        }

        private boolean isOppositeDirection(int first, int second) {
            return (first > 0 && second < 0) || (first < 0 && second > 0);
        }

        /**
         * This and the nested-scrolling methods below all delegate to NestedScrollingChildHelper;
         * some first log their arguments under the MGListView tag.
         */
        @Override
        public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
            Log.d("MGListView", "dispatchNestedFling: velocityX = " + velocityX + "\n" +
                    "velocityY = " + velocityY + "\nconsumed = " + consumed);
            return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
        }

        @Override
        public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
            Log.d("MGListView", "dispatchNestedPreFling: velocityX = " + velocityX + "\n" +
                    "velocityY = " + velocityY);
            return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
        }

        @Override
        public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
            Log.d("MGListView", "dispatchNestedPreScroll: dx = " + dx + "\n" +
                    "dy = " + dy + "\nconsumed = " + Arrays.toString(consumed) + "\noffsetInWindow = "
                    + Arrays.toString(offsetInWindow));
            return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        }

        @Override
        public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
            Log.d("MGListView", "dispatchNestedScroll: dxConsumed = " + dxConsumed + "\n" +
                    "dyConsumed = " + dyConsumed + "\ndxUnconsumed = " + dxUnconsumed
                    + "\ndyUnconsumed = " + dyUnconsumed + "\noffsetInWindow = " + Arrays.toString(offsetInWindow));
            return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                    offsetInWindow);
        }

        @Override
        public boolean hasNestedScrollingParent() {
            return nestedHelper.hasNestedScrollingParent();
        }

        @Override
        public boolean isNestedScrollingEnabled() {
            return nestedHelper.isNestedScrollingEnabled();
        }

        @Override
        public void setNestedScrollingEnabled(boolean enabled) {
            Log.d("MGListView", "setNestedScrollingEnabled: " + enabled);
            nestedHelper.setNestedScrollingEnabled(enabled);
        }

        @Override
        public boolean startNestedScroll(int axes) {
            Log.d("MGListView", "startNestedScroll: " + axes);
            return nestedHelper.startNestedScroll(axes);
        }

        @Override
        public void stopNestedScroll() {
            nestedHelper.stopNestedScroll();
        }
    }

    @SuppressLint("ViewConstructor")
    private static class TransparentHeaderLayout extends com.handmark.pulltorefresh.library.internal.LoadingLayout {

        public TransparentHeaderLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
                TypedArray attrs) {
            super(context, mode, scrollDirection, attrs);
            // Both calls look up the same fl_inner view: it is hidden, and its background is set
            // to bg_title_bar, which only shows if the view becomes visible again.
            findViewById(R.id.fl_inner).setVisibility(GONE);
            findViewById(R.id.fl_inner).setBackgroundResource(R.drawable.bg_title_bar);
        }

        @Override
        protected void pullToRefreshImpl() {

        }

        @Override
        protected void refreshingImpl() {

        }

        @Override
        protected void releaseToRefreshImpl() {

        }

        @Override
        protected void resetImpl() {

        }

        @Override
        protected void onLoadingDrawableSet(Drawable imageDrawable) {

        }

        @Override
        protected int getDefaultDrawableResId() {
            return R.drawable.transparent;
        }

        @Override
        protected void onPullImpl(float scaleOfLayout) {

        }
    }
}
