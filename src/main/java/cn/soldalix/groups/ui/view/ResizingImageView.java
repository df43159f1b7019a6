/*
 * Measures an image view so it keeps the aspect ratio of its drawable, or of a size set with
 * setFixedSize, while staying inside the maximum width and height given through setMaxWidth and
 * setMaxHeight. The platform measure runs first, and its result stands when there is no drawable;
 * otherwise onMeasure replaces it with the computed size.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizingImageView extends ImageView {
	/**
	 * These copies of the maxima passed to the setters start at zero, so until both setters run
	 * the measured size is clamped to zero.
	 */
	private int maxHeight;
	private int maxWidth;
	private int fixedWidth;
	private int fixedHeight;
	/**
	 * This width-over-height ratio of the fixed size is read only while both fixed values are
	 * positive.
	 */
	private float aspectRatio;

	public ResizingImageView(Context context) {
		super(context);
	}

	public ResizingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// When both values are positive they replace the drawable's intrinsic size while measuring.
	public void setFixedSize(int fixedWidth, int fixedHeight) {
		this.fixedWidth = fixedWidth;
		this.fixedHeight = fixedHeight;
		if (this.fixedWidth > 0 && fixedHeight > 0) {
			aspectRatio = (float) this.fixedWidth / fixedHeight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getDrawable();

		if (drawable != null) {
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);

			// Only AT_MOST lets the parent narrow the limit; in EXACTLY or UNSPECIFIED mode the
			// spec size is ignored and the stored maximum alone applies.
			int maxWidth = widthMode == MeasureSpec.AT_MOST ? Math.min(MeasureSpec.getSize(widthMeasureSpec),
					this.maxWidth) : this.maxWidth;
			int maxHeight = heightMode == MeasureSpec.AT_MOST ? Math.min(MeasureSpec.getSize(heightMeasureSpec),
					this.maxHeight) : this.maxHeight;

			final int intrinsicWidth, height;
			int width;
			float aspectRatio = 0;
			if (this.fixedWidth > 0 && this.fixedHeight > 0) {
				intrinsicWidth = fixedWidth;
				aspectRatio = this.aspectRatio;
			} else {
				intrinsicWidth = drawable.getIntrinsicWidth();
				aspectRatio = (float) intrinsicWidth / (float) drawable.getIntrinsicHeight();
			}

			// Example: a 400x200 drawable (ratio 2) with limits 300 and 100 gives width 300, then
			// height 150 clamped to 100, then width 100*2 = 200, which fits, so the view measures
			// 200x100.
			width = Math.min(Math.max(intrinsicWidth, getSuggestedMinimumWidth()), maxWidth);
			height = Math.min(Math.max((int) (width / aspectRatio), getSuggestedMinimumHeight()), maxHeight);

			int setWidth = (int) (height * aspectRatio);
			int setHeight;
			// Width rebuilt from the height can pass the limit when the suggested minimum height
			// raised that height; then the width is clamped and the height is derived from it
			// again.
			if (setWidth > maxWidth) {
				setWidth = maxWidth;
				setHeight = (int) (setWidth / aspectRatio);
			} else {
				setHeight = height;
			}

			setMeasuredDimension(setWidth, setHeight);
		}
	}

	@Override
	public void setMaxHeight(int maxHeight) {
		super.setMaxHeight(maxHeight);
		this.maxHeight = maxHeight;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		super.setMaxWidth(maxWidth);
		this.maxWidth = maxWidth;

	}
}
