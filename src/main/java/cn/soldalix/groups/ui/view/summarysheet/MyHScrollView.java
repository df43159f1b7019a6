/*
 * Horizontal scroll view that forwards every scroll change to registered listeners and patches
 * touch streams flagged EDGE_TOP. onScrollChanged passes the new and old offsets to the
 * ScrollDispatcher before calling the superclass, and the dispatcher calls each non-null listener
 * in the order it was added. onTouchEvent rewrites the first MOVE of an EDGE_TOP stream into a
 * DOWN, and touchFlag records that this has been done until UP or CANCEL arrives.
 */
package cn.soldalix.groups.ui.view.summarysheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class MyHScrollView extends HorizontalScrollView {
    public static class ScrollDispatcher {
        /**
         * The list is public and never pruned, so listeners stay registered for the view's
         * lifetime; null entries are skipped at dispatch.
         */
        public List<ScrollListener> listeners = new ArrayList<ScrollListener>();

        public void dispatchScroll(int l, int t, int oldl, int oldt) {
            if (listeners == null || listeners.size() == 0) {
                return;
            }
            for (ScrollListener listener : listeners) {
                if (listener != null) {
                    listener.onScrolled(l, t, oldl, oldt);
                }
            }
        }

        public void addListener(ScrollListener listener) {
            listeners.add(listener);
        }
    }

    ScrollDispatcher scrollDispatcher = new ScrollDispatcher();


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollDispatcher != null) {
            scrollDispatcher.dispatchScroll(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void addScrollListener(ScrollListener listener) {
        scrollDispatcher.addListener(listener);
    }

    public MyHScrollView(Context context) {
        super(context);
    }

    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    boolean touchFlag = true;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only events whose edge flags equal exactly EDGE_TOP are changed; all other events reach
        // the superclass unchanged.
        if (MotionEvent.EDGE_TOP == ev.getEdgeFlags()) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE && touchFlag) {
                // Turning the first MOVE into a DOWN gives the superclass a gesture start to drag
                // from. Clearing touchFlag stops further MOVEs from being rewritten until UP or
                // CANCEL resets it.
                ev.setAction(MotionEvent.ACTION_DOWN);
                touchFlag = false;
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                touchFlag = true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
