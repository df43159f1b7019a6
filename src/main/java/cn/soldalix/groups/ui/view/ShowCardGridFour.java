/*
 * Extends the three-image grid with a fourth slot from view id four, appended as index 3. It
 * overrides the parent's rule so that every position, including 1, loads a thumbnail URL.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

public class ShowCardGridFour extends ShowCardGridThree {

	public ShowCardGridFour(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowCardGridFour(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowCardGridFour(Context context) {
		super(context);
	}

	@Override
	protected void collectImageViews(ArrayList<ImageView> images) {
		super.collectImageViews(images);
		images.add((ImageView)findViewById(R.id.four));
	}

	@Override
	protected boolean useThumbnail(int position) {
		return true;
	}
	
}
