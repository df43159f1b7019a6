/*
 * Extends the eight-image grid with a ninth slot from view id nine, appended last as index 8. It
 * keeps thumbnails at every position, as its parent does.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

public class ShowCardGridNine extends ShowCardGridEight {

	public ShowCardGridNine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowCardGridNine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowCardGridNine(Context context) {
		super(context);
	}

	@Override
	protected void collectImageViews(ArrayList<ImageView> images) {
		super.collectImageViews(images);
		images.add((ImageView)findViewById(R.id.nine));
	}
	
	@Override
	protected boolean useThumbnail(int position) {
		return true;
	}

}
