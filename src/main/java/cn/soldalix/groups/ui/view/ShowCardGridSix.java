/*
 * Extends the five-image grid with a sixth slot from view id six, at index 5. It switches position
 * 1 back to the full resolved URL, and other positions keep thumbnails.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

public class ShowCardGridSix extends ShowCardGridFive {

	public ShowCardGridSix(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowCardGridSix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowCardGridSix(Context context) {
		super(context);
	}

	@Override
	protected void collectImageViews(ArrayList<ImageView> images) {
		super.collectImageViews(images);
		images.add((ImageView)findViewById(R.id.six));
	}

	@Override
	protected boolean useThumbnail(int position) {
		return position != 1;
	}

}
