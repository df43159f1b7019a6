/*
 * Fires OnSwipeListener when the user flings rightward across this layout, while its children
 * still get normal touches. Events reach the gesture detector through onInterceptTouchEvent,
 * onTouchEvent and an extra call on ACTION_UP in dispatchTouchEvent. The intercepted flag is reset
 * on each ACTION_DOWN. It records that a child or parent took over, which keeps the closing
 * ACTION_UP away from the detector.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.soldalix.groups.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测向右侧滑动的手势
 */
@SuppressLint("ViewConstructor")
public class SwipeRightLayout extends FrameLayout implements GestureDetector.OnGestureListener {
    private OnSwipeListener swipeListener;
    private GestureDetectorCompat gestureDetector;

    /**
     * Swipe thresholds: 200dp of rightward travel, and 600 pixels per second of horizontal speed
     * in either direction.
     */
    private int minDistance;
    private int minVelocity;

    /**
     * Views whose hit rect, in this layout's coordinates, blocks swipe detection for touches
     * inside it.
     */
    private List<View> excludedViews = new ArrayList<View>();

    private boolean intercepted;

    public SwipeRightLayout(Context context, OnSwipeListener swipeListener) {
        super(context);
        this.swipeListener = swipeListener;
        gestureDetector = new GestureDetectorCompat(context, this);
        minDistance = KeyboardUtils.dpToPx(context, 200.0F);
        minVelocity = 600;
    }

    private boolean isTouchInExcluded(MotionEvent e) {
        Rect bounds = new Rect();
        for (View view : excludedViews) {
            view.getHitRect(bounds);
            if (bounds.contains((int) e.getX(), (int) e.getY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once taken over, the closing ACTION_UP gets the default handling. Otherwise the result
        // is true only when onFling reports a swipe, which then steals the rest of the gesture
        // from the children.
        if (ev.getAction() == MotionEvent.ACTION_UP && intercepted) {
            return super.onInterceptTouchEvent(ev);
        }
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isTouchInExcluded(ev)) {
            return false;
        }

        boolean handler;
        // Claims ACTION_DOWN even though onDown returns false, so the layout keeps receiving the
        // gesture when no child took it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            handler = true;
            gestureDetector.onTouchEvent(ev);
        } else {
            handler = gestureDetector.onTouchEvent(ev);
        }
        return handler;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handler;

        if (isTouchInExcluded(e1)) {
            return false;
        }

        // Only rightward travel counts, because the difference is signed. E.g. with minDistance at
        // 400px, a move from x=50 to x=480 at 800 px/s triggers; the same move at 500 px/s does
        // not.
        if (e2.getX() - e1.getX() >= minDistance && Math.abs(velocityX) >= minVelocity) {
            swipeListener.onSwipe();
            handler = true;
        } else {
            handler = false;
        }
        return handler;
    }

    private int firstPointerState;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            intercepted = false;
            firstPointerState = -1;
        } else if (action == MotionEvent.ACTION_UP && !intercepted) {
            boolean result = gestureDetector.onTouchEvent(ev);
            if (result) {
                return true;
            }
        }
        boolean result = super.dispatchTouchEvent(ev);
        // A cancel coming from the parent marks the gesture as taken over.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            intercepted = true;
        } else if (action == MotionEvent.ACTION_MOVE && !intercepted) {
            // Compares each move's dispatch result with the first move's: 0 followed by 1 means a
            // child began consuming the moves, and that marks the gesture as intercepted.
            int pointerState = result? 1 : 0;
            if (firstPointerState == -1) {
                firstPointerState = pointerState;
            } else if (pointerState > firstPointerState) {
                intercepted = true;
            }
        }
        return result;
    }

    public interface OnSwipeListener {
        void onSwipe();
    }
}
