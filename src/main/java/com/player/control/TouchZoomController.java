package com.player.control;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the pinch zoom scale and pan offsets that ZoomTouchListener updates from touch input.
 */
public class TouchZoomController {
	
	/** The current scale. */
	public float scale = 1.0f;
	/** The current pan offset. */
	public float panX = 0;
	/** The current pan offset. */
	public float panY = 0;
	/** The touch delegate for this control. */
	private View.OnTouchListener touchListener = new ZoomTouchListener(this);
	/** Constant value for normal use of the control. */
	private final int modeIdle = 0;
	/** Constant value for drag use of the control. */
	private final int modeDrag = 1;
	/** Constant value for zooming use of the control. */
	private final int modeZoom = 2;
	/** The mode the control is in. */
	int touchMode = modeIdle;
	/** The last recorded touch x coordinate. */
	float startX;
	/** The last recorded touch y coordinate. */
	float startY;
	/** The last recorded zoom distance. */
	float lastPinchDistance = 0;

	Context context;
	
	public TouchZoomController(Context cxt){
		context = cxt;
	}
	/**
	 * Calculates the distance between fingers to emit a zoom factor.
	 * 
	 * @param e
	 *            The motion event from touch.
	 * @return The distance between the first two fingers.
	 */
	final float pinchDistance(final MotionEvent e) {
		// Needs at least two pointers; callers use it only when getPointerCount() is above one.
		float x = e.getX(0) - e.getX(1);
		float y = e.getY(0) - e.getY(1);
		return (float) (Math.sqrt((double) (x * x + y * y)));
	}

	/**
	 * Initiates the zoom event.
	 * 
	 * @param newDistance
	 *            The updated zoom distance.
	 * @param lastDistance
	 *            The last recorded zoom distance.
	 */
	final void zoomBy(final float newDistance, final float lastDistance) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float screenWidth = dm.widthPixels;
		float screenHeight = dm.heightPixels;

		// The pinch change is divided by the screen diagonal so the same finger movement zooms
		// alike on every screen size. On a 1080x1920 screen the diagonal is about 2203, so a 100
		// px spread adds 100*2.5/2203*2, about 0.23, to scale.
		double length = Math
				.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
		float factor = 2.5f;
		scale += (newDistance - lastDistance) * factor / length * 2.0;

		// Cap the scale to 0.5..3.0
		if (scale > 3.0f)
			scale = 3.0f;
		else if (scale < 0.5f)
			scale = 0.5f;
	}

	/**
	 * Clears user interaction tracking fields.
	 */
	final void resetTouch() {
		lastPinchDistance = 0;
		startX = 0;
		startY = 0;
		// Idle mode makes the next move event start a new drag or pinch instead of continuing the
		// old one.
		touchMode = modeIdle;
	}

	public View.OnTouchListener getTouchListener()
	{
		return touchListener;
	}
}
