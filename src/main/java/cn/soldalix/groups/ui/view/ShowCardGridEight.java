/*
 * Adds an eighth image slot, from view id eight, after the seven inherited slots. It asks for a
 * thumbnail URL at every position, while its parent loads the full resolved URL at position 1.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

public class ShowCardGridEight extends ShowCardGridSeven {

	public ShowCardGridEight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowCardGridEight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowCardGridEight(Context context) {
		super(context);
	}

	@Override
	protected void collectImageViews(ArrayList<ImageView> images) {
		super.collectImageViews(images);
		images.add((ImageView)findViewById(R.id.eight));
	}

	@Override
	protected boolean useThumbnail(int position) {
		return true;
	}
	
}
