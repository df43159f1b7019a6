/*
 * Forwards long presses from the GestureDetector built by PanoramaTouchController to that
 * controller's long-press listener, but only when the press lands close to the controller's last
 * recorded touch point; down and fling events are only logged. The controller feeds this detector
 * only while its longPressListener is non-null and ignores every return value, so the booleans
 * here do not decide whether the view consumes touches. Example: last touch (100,100) and a press
 * at (130,140) give 30+40=70, under 80, so the listener fires.
 */
package com.player.control;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class PanoramaGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	/**
	 * Read here, never written: lastTouchX, lastTouchY and longPressListener are all kept up to
	 * date by the controller's onTouch.
	 */
	final PanoramaTouchController owner;

	PanoramaGestureListener(PanoramaTouchController panoramaTouchController) {
		owner = panoramaTouchController;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view
	 * .MotionEvent)
	 */
	@Override
	public boolean onDown(final MotionEvent e) {
		Log.e("", "onDown");
		// The detector still schedules long-press detection on a down event regardless of this
		// value, so returning false does not block onLongPress.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.SimpleOnGestureListener#onFling(android.
	 * view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		Log.e("", "onFling");
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android
	 * .view.MotionEvent)，长按响应
	 */
	@Override
	public void onLongPress(final MotionEvent e) {
		// If not scrolling then its a long click
		if (Math.abs(e.getX() - owner.lastTouchX) + Math.abs(e.getY() - owner.lastTouchY) < 80) {
			// 长按逻辑
			owner.longPressListener.onLongPress(e.getX(), e.getY());
		}
		// Logs on every long press, including those rejected by the 80-pixel Manhattan-distance
		// check above.
		Log.e("", "onLongPress");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.
	 * view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Panning is done by the controller's own ACTION_MOVE handling, so scrolls are left to the
		// superclass default.
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
