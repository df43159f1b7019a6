package com.player.control;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.player.util.ViewMode;

/**
 * Turns drag and pinch touches into yaw, pitch and fov for a PanoRenderer, and combines them with
 * gyroscope angles when enabled.
 */
public class PanoramaTouchController implements View.OnLongClickListener,
		View.OnTouchListener {
	protected float[] orientation;
	/** The yaw difference from last gyro reading. */
	public float yaw;
	/** The pitch difference from last gyro reading. */
	public float pitch;
	/** The mode the control is in. */
	private int touchMode = 0;
	/** Constant value for normal use of the control. */
	private final int modeIdle = 0;
	/** Constant value for drag use of the control. */
	private final int modeDrag = 1;
	/** Constant value for zooming use of the control. */
	private final int modeZoom = 2;
	/** The listener for long press handling. */
	LongPressListener longPressListener;
	/** The last recorded touch x coordinate. */
	float lastTouchX;
	/** The last recorded touch y coordinate. */
	float lastTouchY;
	/** The current distance between two touch points. */
	private float pinchStartDistance;
	/** The touch event detector. */
	GestureDetector gestureDetector = null;

	private float maxFov = 150, minFov = 30;
	PanoRenderer viewState;
	/** The field of view of the view state. */
	private float fov = 90f;
	/** The context of application. */
	Context context;
	/** Whether pinch zoom may change the fov. */
	boolean zoomEnabled = true;
	/**
	 * Initializes a new instance of the PanoramaTouchController class.
	 * 
	 * @param context
	 *            The java context
	 * @param viewState
	 *            The panorama state holder
	 */
	public PanoramaTouchController(Context context, PanoRenderer viewState) {
		// The gesture detector is used only for long presses and receives events only when a
		// longPressListener is set.
		gestureDetector = new GestureDetector(new PanoramaGestureListener(this));
		this.context = context;
		this.viewState = viewState;
		orientation = new float[3];
	}

	/**
	 * Calculates the distance between fingers.
	 * 
	 * @param e
	 *            The motion event from touch.
	 * @return The distance between the first two fingers.
	 */
	private float pinchDistance(MotionEvent e) {
		float x = e.getX(0) - e.getX(1);
		float y = e.getY(0) - e.getY(1);
		return (float) (Math.sqrt(x * x + y * y));
	}

	/**
	 * Clears user interaction tracking fields.
	 */
	private void resetTouch() {
		pinchStartDistance = 0;
		lastTouchX = 0;
		lastTouchY = 0;
		touchMode = modeIdle;
	}

	/**
	 * Sets the field of view for the control.
	 * 
	 * @param f
	 *            The field of view in degrees.
	 *            将fov赋值,比对应说修改了视角
	 */
	public void setFov(float f) {
		fov = f;
	}

	/**
	 * Enables or disables gyroscope control.
	 * 
	 * @param isEnabled
	 *            A boolean value for knowing if gyro is enabled.
	 */
	public void setGyroEnabled(boolean isEnabled) {
		gyroEnabled = isEnabled;
		if (gyroEnabled) {
			// Start the sensor manager
			LightCycleHelper.start(context);
		} else {
			// Stop the sensor manager
			LightCycleHelper.stopController();
		}
	}

	/**
	 * Gets the current orientation from gyroscope.
	 * 
	 * @return A vector with 3 points.
	 */
	public float[] getOrientation() {
		// With gyro on, touch yaw and pitch are added as offsets to sensor angles. A null sensor
		// result falls back to touch-only values below.
		if (gyroEnabled) {
			// Get the display rotation
			int rotation = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getRotation();
			// Use the sensor helper to get the orientation
			float[] angles = LightCycleHelper.getEulerAngles(rotation);
			if (angles != null) {
				orientation = angles;
				float[] ret = new float[3];
				ret[0] = orientation[0];
				ret[1] = orientation[1] + pitch;
				ret[2] = orientation[2] + yaw;
				return ret;
			}
		}
		// Folds any stored orientation into pitch and yaw and clears it, so those angles are added
		// once only.
		pitch += orientation[1];
		yaw += orientation[2];
		orientation[0] = 0;
		orientation[1] = 0;
		orientation[2] = 0;
		return new float[] { 0, pitch, yaw };
	}

	/** Flag for gyro tracking in panorama view. */
	private boolean gyroEnabled = false;

	/**
	 * @return The field of view.
	 */
	public float getFov()
	{
		return this.fov;
	}
	
	public interface LongPressListener {
		void onLongPress(float x, float y);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)，长按响应
	 */
	@Override
	public boolean onLongClick(View arg0) {
		// Throws NullPointerException when no longPressListener is set.
		longPressListener.onLongPress(lastTouchX, lastTouchY);
		return false;
	}
	
	public void setMinFov(float min)
	{
		this.minFov = min;
	}
	
	public void setMaxFov(float max)
	{
		this.maxFov = max;
	}
	
	public boolean isGyroEnabled()
	{
		return this.gyroEnabled;
	}
	
	public void setPitch(float _pitch)
	{
		this.pitch = _pitch;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {

		// If we have a long click listener then send the event there
		if (longPressListener != null) {
			gestureDetector.onTouchEvent(e);
		}
		int count = e.getPointerCount();
		if (count == 1 && touchMode != modeDrag) {
			resetTouch();
			lastTouchX = e.getX();
			lastTouchY = e.getY();
		} else if (count > 1 && touchMode != modeZoom) {
			resetTouch();
		}

		// If running as regular panorama, then use events for interaction
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:
			resetTouch();
			break;
		case MotionEvent.ACTION_MOVE:
			// Single touch event is pan
			if (count == 1) {
				if (touchMode == modeIdle) {
					touchMode = modeDrag;
					// init style lastTouch
					lastTouchX = e.getX();
					lastTouchY = e.getY();
				} else {
					// move from origin
					float x = e.getX();
					float y = e.getY();
					float vx = x - lastTouchX;
					float vy = y - lastTouchY;
					// Moves summing 5 px or less are skipped and lastTouch is not updated, so
					// small motions add up until they pass the threshold.
					if (Math.abs(vx) + Math.abs(vy) > 5.0f) {

						lastTouchX = x;
						lastTouchY = y;

						// Rotation angle is fixed at 0, so sin is 0 and cos is 1: yaw follows only
						// vx and pitch only vy.
						float sin = (float) Math.sin(0);
						float cos = (float) Math.cos(0);

						// For a full 360 fisheye starting at -90 or -180 yaw moves at half rate,
						// 0.0015 per pixel, with no clamp; otherwise vx is clamped to ±200 px, so
						// one step adds at most 0.6 to yaw.
						if (viewState.viewMode == ViewMode.VIEWMODE_FISHEYE
								&& viewState.scene.viewConfig.sweepAngle == 360
								&& (viewState.scene.viewConfig.startAngle == -90 || viewState.scene.viewConfig.startAngle == -180)) {							
							yaw += 0.0015 * (vx * cos + vy * sin);
						} else {
							if(vx > 200)
								vx = 200;
							if(vx < -200)
								vx = -200;
							yaw += 0.003 * (vx * cos + vy * sin);	
						}

						// Pitch grows only while below π/2 or shrinks only while above -π/2,
						// keeping it near that range; one step can pass the limit slightly.
						if ((pitch < Math.PI / 2 && vy > 0)
								|| (pitch > -Math.PI / 2 && vy < 0))
							pitch += 0.002 * (-vx * sin + vy * cos);
					}
				}
			}
			// pinching motion is handled for zoom
			else {
				if (touchMode == modeIdle) {
					touchMode = modeZoom;
					pinchStartDistance = pinchDistance(e);
				} else if(zoomEnabled){
					// Compare distance difference to detect direction.
					float newPinchDistance = pinchDistance(e);
					// Positive when fingers close; for fov this widens the view, 0.2 degree per
					// pixel, clamped to minFov..maxFov.
					float delta = pinchStartDistance - newPinchDistance;
					pinchStartDistance = newPinchDistance;
					if (viewState.viewMode == ViewMode.VIEWMODE_FISHEYE
							&& viewState.scene.viewConfig.sweepAngle == 360
							&& (viewState.scene.viewConfig.startAngle == -90 || viewState.scene.viewConfig.startAngle == -180)) {						
						// In the same fisheye case a pinch scrolls the renderer instead of
						// changing fov.
						viewState.scrollBy(delta);
					} else {
						fov += delta * 0.2f;

						if (fov > maxFov)
							fov = maxFov;
						else if (fov < minFov)
							fov = minFov;
					}
					
					break;
				}
			}
		}

		return true;
	}
}
