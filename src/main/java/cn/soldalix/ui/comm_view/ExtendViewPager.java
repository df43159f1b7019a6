/*
 * ViewPager that, when inflated from a layout, also feeds each touch event to a gesture detector
 * whose scroll callback moves the pager horizontally by the scroll distance. The pager's own
 * handling still receives every event afterwards. The one-argument constructor creates no
 * detector, so such an instance behaves as a plain ViewPager.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 扩展的ViewPager
 * <p/>
 * <br><b>功能：</b>解决ViewPager和ScrollView的滑动冲突
 * <p/>
 * <br><b>注意事项：</b>只要在ExtendViewPager中使用的就可以了，
 * 而ScrollView不需要使用该ExtendViewPager
 */
public class ExtendViewPager extends ViewPager {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 手势识别
     */
    private GestureDetector gestureDetector;

    public ExtendViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public ExtendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only the horizontal distance is applied; the returned boolean is discarded by
                // onTouchEvent, so it does not decide who consumes the event.
                ExtendViewPager.this.scrollBy((int) distanceX, 0);
                return distanceX > distanceY;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 仅通过布局创建时才有手势识别
        if (gestureDetector != null) {
            // The detector's result is ignored; the event always goes on to ViewPager below.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
