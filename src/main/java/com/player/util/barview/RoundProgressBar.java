/*
 * Draws a ring, an arc and a percentage from the current progress and max. Most setters store a
 * value and request a redraw.
 */
package com.player.util.barview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress bar: a ring in the circle colour, the done part drawn over it as an arc in the
 * progress colour, and the percentage in the middle.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int circleColor = Color.GRAY;
	private int progressColor = Color.WHITE;
	private int textColor = Color.WHITE;
	private float textSize = 30;
	private float roundWidth = 5;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCricleColor(int color) {
		circleColor = color;
		invalidate();
	}

	public void setTextSize(int size) {
		textSize = size;
		invalidate();
	}

	public void setRoundWidth(int width) {
		roundWidth = width;
		invalidate();
	}

	/**
	 * Neither re-clamps the current progress nor redraws; the new max takes effect at the next
	 * draw.
	 */
	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		// Progress is kept within 0..max, so 150 with max 100 stores 100; postInvalidate lets
		// worker threads call this.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The ring is inset by half its stroke so it stays inside the view: a 200x100 view with
		// width 5 gives radius 47.5.
		float radius = Math.min(cx, cy) - roundWidth / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(circleColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// The long product avoids overflow and max 0 shows 0%; progress 37 of 200 gives 18%, so
		// the arc moves in whole percents.
		int percent = max > 0 ? (int) (100L * progress / max) : 0;
		paint.setColor(progressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees starts the sweep at the top.
		canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		String text = percent + "%";
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 2, paint);
	}
}
