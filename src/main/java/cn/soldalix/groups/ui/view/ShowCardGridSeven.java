/*
 * Extends the six-image grid with a seventh slot from view id seven, at index 6. As in its parent,
 * position 1 gets the full resolved URL and every other position gets a thumbnail URL.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

public class ShowCardGridSeven extends ShowCardGridSix {

	public ShowCardGridSeven(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowCardGridSeven(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowCardGridSeven(Context context) {
		super(context);
	}

	@Override
	protected void collectImageViews(ArrayList<ImageView> images) {
		super.collectImageViews(images);
		images.add((ImageView)findViewById(R.id.seven));
	}
	
	@Override
	protected boolean useThumbnail(int position) {
		return position != 1;
	}
	
}
