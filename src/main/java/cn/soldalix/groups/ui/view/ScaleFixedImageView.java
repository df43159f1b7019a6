/*
 * Measures an image view whose height follows its width by a set factor, capped by a maximum
 * height that this class keeps to itself rather than passing to ImageView.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleFixedImageView extends ImageView {

	/**
	 * Height as a fraction of width; at zero or below, measuring falls back to ImageView.
	 */
	private float heightScale;
	private int maxHeight;

	public ScaleFixedImageView(Context context) {
		super(context);
	}

	public ScaleFixedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleFixedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaleFixedImageView(Context context, AttributeSet attrs, int defStyle, int defRes) {
		super(context, attrs, defStyle, defRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width > 0 && heightScale > 0.0f) {
			final int height = (int) (width * heightScale);
			int setHeight = height;
			final int mode = MeasureSpec.getMode(heightMeasureSpec);
			// An exact, positive height from the parent wins over the scaled height.
			if(mode == MeasureSpec.EXACTLY){
				final int specHeight = MeasureSpec.getSize(heightMeasureSpec);
				if(specHeight > 0){
					setMeasuredDimension(width, specHeight);
					return;
				}
			}
			// Both branches give the smaller of the scaled height and maxHeight. Example: width
			// 300 and scale 0.75 give 225; with maxHeight 200 the view measures 300x200. maxHeight
			// starts at zero, so without setMaxHeight the height comes out zero.
			int maxHeight = mode == MeasureSpec.AT_MOST ? Math.min(height, this.maxHeight) : this.maxHeight;
			setHeight = Math.min(setHeight, maxHeight);
			setMeasuredDimension(width, setHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setHeightScale(float heightScale) {
		this.heightScale = heightScale;
	}

	@Override
	public void setMaxHeight(int height){
		this.maxHeight = height;
	}

}
