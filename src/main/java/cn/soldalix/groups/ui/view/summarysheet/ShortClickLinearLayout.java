/*
 * Layout that takes every touch from its children and reports confirmed single taps to an optional
 * ClickListener. onInterceptTouchEvent claims each stream from the DOWN onward, so child views
 * never receive touches. onTouchEvent feeds those events to a GestureDetectorCompat, whose
 * SingleTapListener calls the listener once the tap is confirmed not to be part of a double tap.
 */
package cn.soldalix.groups.ui.view.summarysheet;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ShortClickLinearLayout extends LinearLayout {

    private GestureDetectorCompat gestureDetector;
    private ClickListener customClickListener;

    public ShortClickLinearLayout(Context context) {
        // Passes null attributes to the two-argument constructor, so the detector is built on both
        // construction paths.
        this(context,null);
    }

    public ShortClickLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context) {
        gestureDetector= new GestureDetectorCompat(context, new SingleTapListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true from the DOWN onward sends the whole gesture, including that DOWN, to
        // this view's onTouchEvent instead of to the children.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event; the event is consumed when the superclass consumes it
        // or a custom click listener is set.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || customClickListener != null;
    }

    class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean res;
            if(customClickListener != null){
                customClickListener.onCustomClick(ShortClickLinearLayout.this);
                res = true;
            }else{
                res = super.onSingleTapConfirmed(e);
            }
            return res;
        }
    }

    public void setCustomClickListener(ClickListener clickListener) {
        customClickListener = clickListener;
    }

    public interface ClickListener {
        void onCustomClick(ShortClickLinearLayout me);
    }
}
