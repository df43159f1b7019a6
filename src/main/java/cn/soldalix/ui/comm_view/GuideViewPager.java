/*
 * ViewPager for guide pages that reports a leftward swipe on the last page. On every other page
 * onTouchEvent behaves like a plain ViewPager. On the last one it records the raw x of a press. On
 * release it calls OnMoveExceedListener when the finger moved left by more than
 * moveExceedDistance.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 引导页控件
 **/
public class GuideViewPager extends ViewPager {
    /**
     * 退出最小距离
     */
    private int moveExceedDistance;

    /**
     * 个数
     */
    private int count;
    /**
     * 按下的x坐标
     */
    private float downRawX;

    /**
     * 移动接口
     */
    private OnMoveExceedListener onMoveExceedListener;

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The last page is index count − 1; with count left at 0 that is −1, which no page
        // matches, so setCount must be called first.
        if (getCurrentItem() != count - 1) {
            return super.onTouchEvent(event);
        }
        boolean isOut = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the measure independent of the pager's own
                // scrolling.
                downRawX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                float moveX = event.getRawX();
                // Only leftward moves count: with distance 100, a press at 500 and a release at
                // 350 give 150 and fire, while a release at 420 does not. With the default
                // distance 0, any leftward move fires.
                if (moveX < downRawX) {
                    isOut = Math.abs(moveX - downRawX) > moveExceedDistance;
                    if (isOut && onMoveExceedListener != null) {
                        if (onMoveExceedListener.onMoveExceed(this, event)) {
                            // A listener returning true consumes the release, so ViewPager never
                            // sees it.
                            return true;
                        }
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置引导页个数
     *
     * @param count 数量
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 设置移动距离
     *
     * @param distance 距离
     */
    public void setMoveExceedDistance(int distance) {
        this.moveExceedDistance = distance;
    }

    /**
     * 设置移动监听器
     *
     * @param listener 移动监听器
     */
    public void setOnMoveExceedListener(OnMoveExceedListener listener) {
        onMoveExceedListener = listener;
    }

    /**
     * 移动监听器
     **/
    public interface OnMoveExceedListener {

        /**
         * 移动超过事件
         *
         * @param pager 滑动页面
         * @param event 移动事件
         * @return 消费true, 否则false
         */
        boolean onMoveExceed(GuideViewPager pager, MotionEvent event);
    }
}
