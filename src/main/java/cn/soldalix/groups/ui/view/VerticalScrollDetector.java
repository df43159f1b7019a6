/*
 * Reports when a finger drag on a RecyclerView turns up or down, after the finger has moved at
 * least minDistance in the new direction. The inner TouchStateListener records raw touch Y
 * positions and the dragging flag into the outer object's fields. onScrolled compares those
 * positions on each scroll step. Because of that, both listeners must be attached to the same
 * list. The listener fires at most once per direction until the direction reverses.
 */
package cn.soldalix.groups.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.soldalix.groups.ui.fragment.CardMessageListFragment;

public class VerticalScrollDetector extends RecyclerView.OnScrollListener {
    /**
     * Minimum finger travel in pixels, measured from anchorY, before a direction is reported.
     */
    private int minDistance;
    private OnDirectionChangeListener listener;
    /**
     * Y where the current direction began. previousY and currentY are the last two touch positions
     * seen by onScrolled.
     */
    private float anchorY;
    private float previousY;
    private float currentY;
    private boolean dragging;

    // 上次滚动的方向:1为上,2为下
    private int lastDirection;
    // 临时方向
    private int pendingDirection;

    private CardMessageListFragment fragment;

    /**
     * Both values must be set before scrolling, because a null listener reports nothing and
     * minDistance defaults to 0.
     */
    public void setDirectionListener(int distance, OnDirectionChangeListener listener) {
        this.minDistance = distance;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        // A new drag resets both directions, so its first qualifying move is always reported. It
        // also clears focus in the fragment's activity when a fragment is set.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            anchorY = currentY;
            lastDirection = 0;
            pendingDirection = 0;
            if (fragment != null) {
                View currentFocusView = fragment.getActivity().getCurrentFocus();
                if (currentFocusView != null) {
                    currentFocusView.clearFocus();
                }
            }

        }

        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        if (dragging) {

            // 1 means the finger moves up the screen (Y decreasing), and 2 means down.
            int newDirection = 0;
            if (currentY != previousY) {
                newDirection = currentY < previousY ? 1 : 2;
            }

            if (newDirection != 0) {
                if (newDirection != pendingDirection) {
                    anchorY = previousY;
                    pendingDirection = newDirection;
                }

                // With minDistance 20 and anchor 500, a move to 480 reports up. A later move to
                // 485 re-anchors at 480 with direction 2, and nothing is reported until Y reaches
                // 500.
                if (newDirection != lastDirection && Math.abs(currentY - anchorY) >= minDistance) {

                    if (listener != null) {
                        listener.onDirectionChanged(recyclerView, dx, dy, newDirection == 1);
                    }
                    lastDirection = newDirection;
                }
            }
        }

        // Updated on every scroll step, so the next step compares against this position.
        previousY = currentY;

        super.onScrolled(recyclerView, dx, dy);
    }

    public interface OnDirectionChangeListener {
        /**
         * 滚动方向改变时回调
         *
         * @param up           是否是向上滚动
         */
        void onDirectionChanged(RecyclerView recyclerView, int dx, int dy, boolean up);
    }


    /**
     * Must be set as the RecyclerView's touch listener, otherwise dragging stays false and no
     * direction is ever reported. It always returns false, so touches still reach the list.
     */
    public class TouchStateListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    dragging = true;
                    previousY = currentY = event.getRawY();
                    anchorY = previousY;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // A move without a down event, such as a gesture already in progress, anchors
                    // at its first position.
                    if (!dragging) {
                        anchorY = previousY = event.getRawY();
                    }
                    dragging = true;
                    currentY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    dragging = false;

                    // -1 marks that no touch is active.
                    anchorY = previousY = currentY = -1;
                    break;
                }
                default:
                    break;
            }

            return false;
        }
    }
}
