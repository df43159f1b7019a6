/*
 * Extends the four-image grid with a fifth slot from view id five, which gets index 4. Every
 * position loads a thumbnail URL, as in the parent.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

public class ShowCardGridFive extends ShowCardGridFour {

	public ShowCardGridFive(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowCardGridFive(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowCardGridFive(Context context) {
		super(context);
	}

	/**
	 * Order matters: slot indexes follow the order of the adds, and bindCards fills slots by
	 * record position.
	 */
	@Override
	protected void collectImageViews(ArrayList<ImageView> images) {
		super.collectImageViews(images);
		images.add((ImageView)findViewById(R.id.five));
	}
	
	@Override
	protected boolean useThumbnail(int position) {
		return true;
	}
	
}
