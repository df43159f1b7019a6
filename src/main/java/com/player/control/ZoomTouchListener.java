package com.player.control;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns raw touches into drag and pinch updates on a TouchZoomController. Mode 0 is idle, 1 drag,
 * 2 zoom.
 */
class ZoomTouchListener implements View.OnTouchListener {
	final TouchZoomController controller;

	ZoomTouchListener(TouchZoomController touchZoomController) {
		controller = touchZoomController;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent e) {
		// Get the pointer count for the touch event
		int count = e.getPointerCount();
		// Touch modes: 0 = idle, 1 = drag, 2 = zoom
		// If the touch mode has changed then reset for new input
		if (count == 1 && controller.touchMode != 1) {
			// A switch from pinch to one finger resets tracking so the drag does not jump from a
			// stale start point.
			controller.resetTouch();
			controller.startX = e.getX();
			controller.startY = e.getY();
		} else if (count > 1 && controller.touchMode != 2) {
			controller.resetTouch();
		}

		// Handle the action event
		switch (e.getAction()) {
		// User is not touching device, reset touch tracking fields
		case MotionEvent.ACTION_UP:
			controller.resetTouch();
			break;
		case MotionEvent.ACTION_MOVE:
			// User is dragging
			if (count == 1) {
				if (controller.touchMode == 0) {
					controller.touchMode = 1;

					// start tracking pan
					controller.startX = e.getX();
					controller.startY = e.getY();
				} else {
					float x = e.getX();
					float y = e.getY();
					float vx = x - controller.startX;
					float vy = y - controller.startY;

					// Each move adds 0.0025 per pixel, so 100 px pans 0.25, and pan is clamped to
					// ±0.8.
					controller.panX += 0.0025 * vx;
					if (controller.panX > 0.8f)
						controller.panX = 0.8f;
					if (controller.panX < -0.8f)
						controller.panX = -0.8f;

					// Vertical pan is allowed only when zoomed past 1.3; below that it is held at
					// 0.
					if (controller.scale > 1.3f)
						controller.panY -= 0.0025 * vy;
					else
						controller.panY = 0;
					if (controller.panY > 0.8f)
						controller.panY = 0.8f;
					if (controller.panY < -0.8f)
						controller.panY = -0.8f;
				}
			}
			// User is zooming
			else {
				if (controller.touchMode == 0) {
					controller.touchMode = 2;
					controller.lastPinchDistance = controller
							.pinchDistance(e);
				} else {
					// Compare distance difference to detect direction
					float newPinchDistance = controller.pinchDistance(e);
					// Changes of 2 px or less are ignored to filter jitter, but the distance is
					// still updated below.
					if (Math.abs(newPinchDistance - controller.lastPinchDistance) > 2f) {
						// Initiate the zoom
						controller.zoomBy(newPinchDistance,
								controller.lastPinchDistance);
					}
					controller.lastPinchDistance = newPinchDistance;
				}
			}
			break;
		}

		// Runs for every action, so each move is measured from the previous event rather than from
		// the drag start.
		controller.startX = e.getX();
		controller.startY = e.getY();

		return true;
	}
}
