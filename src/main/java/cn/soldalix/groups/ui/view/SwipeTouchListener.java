/*
 * Turns touches on one view into press, tap, swipe-up and release callbacks for a press-and-hold
 * control. A press records the start position and time. Moving more than a 100 dp threshold upward
 * enters the swiped state once, and moving back within it cancels that state. Lifting the finger
 * reports a release when swiped, or a tap with its duration otherwise. The listener registers
 * itself on the view in its constructor.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.soldalix.groups.utils.KeyboardUtils;

/**
 * 检测触摸事件来响应上滑（常用于按住说话、松开发送的按钮） <br>
 * 使用方法举例: <br>
 * 1. 定义接口 SwipeTouchListener.SwipeListener 的实现，或者选择实现其适配器 SwipeTouchListener.SwipeCallbackAdapter <br>
 * 2. new SwipeTouchListener(context, view, listener) <br>
 */
public class SwipeTouchListener implements View.OnTouchListener {

	private View view;

	//是否处于未上滑的正常状态
	private boolean tracking;

	//是否触发向上滑动
	private boolean swipeTriggered;

	//按下时的纵坐标
	private float startY;

	//触发向上滑动的偏移阈值
	private float threshold;

	//按下时的事件时间
	private long downTime;
	private SwipeListener listener;

	public interface SwipeListener {

		/**
		 * 未处于上滑状态时手指抬起的回调
		 * @param touch 触发此事件的实例
		 * @param duration 从按下到抬起的时长
		 */
		void onTap(SwipeTouchListener touch, long duration);

		/**
		 * 手指按下时回调
		 * @param touch 触发此事件的实例
		 */
		boolean onPress(SwipeTouchListener touch);

		/**
		 * 在上滑状态下抬起或触摸被取消时回调
		 * @param touch 触发此事件的实例
		 */
		void onRelease(SwipeTouchListener touch);

		/**
		 * 手指向上滑动超过阈值时回调
		 * @param touch 触发此事件的实例
		 */
		void onSwipeUpStart(SwipeTouchListener touch);

		/**
		 * 手指从上滑状态回到阈值以内时回调
		 * @param touch 触发此事件的实例
		 */
		void onSwipeUpCancel(SwipeTouchListener touch);
	}

	public static class SwipeCallbackAdapter implements SwipeListener {

		@Override
		public void onTap(SwipeTouchListener touch, long duration) {
		}

		@Override
		public boolean onPress(SwipeTouchListener touch) {
			return false;
		}

		@Override
		public void onRelease(SwipeTouchListener touch) {
		}

		@Override
		public void onSwipeUpStart(SwipeTouchListener touch) {
		}

		@Override
		public void onSwipeUpCancel(SwipeTouchListener touch) {
		}
	}

	public SwipeTouchListener(Context context, View view, SwipeListener listener) {
		this.view = view;
		this.listener = listener;
		this.view.setOnTouchListener(this);
		// The threshold is in pixels: at a density of 3 it is 300 px.
		threshold = KeyboardUtils.dpToPx(context, 100.0f);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consume = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates keep the distance steady even if the view moves during
				// the gesture.
				startY = event.getRawY();
				tracking = true;
				swipeTriggered = false;
				downTime = event.getEventTime();
				listener.onPress(this);
				break;
			case MotionEvent.ACTION_MOVE:
				// Example with a 300 px threshold: pressing at y 1000 and moving to 650 gives 350,
				// which starts the swipe once. Moving back to 800 gives 200, which cancels it
				// because tracking was false.
				if ((startY - event.getRawY()) > threshold) {
					//向上滑动
					if (!swipeTriggered) {
						swipeTriggered = true;
						listener.onSwipeUpStart(this);
					}
					tracking = false;
				} else {
					//没有向上滑动
					swipeTriggered = false;
					if (!tracking) {
						//之前处于上滑状态，现在回到正常状态
						tracking = true;
						listener.onSwipeUpCancel(this);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (swipeTriggered) {
					listener.onRelease(this);
				} else {
					long duration = event.getEventTime() - downTime;
					listener.onTap(this, duration);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture always reports a release, even if no swipe was started.
				listener.onRelease(this);
				break;
			default:
				// Unhandled actions, such as extra pointers, return false; the handled ones return
				// true, so the view keeps receiving the gesture.
				consume = false;
				break;
		}
		return consume;
	}
}
