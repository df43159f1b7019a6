/*
 * Adds no behavior to ExtendGridView. Each of its four constructors passes its arguments straight
 * to the matching superclass constructor, so it behaves exactly like its parent.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.ui.comm_view.ExtendGridView;

public class ShowEncourageGridView extends ExtendGridView {

	public ShowEncourageGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowEncourageGridView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ShowEncourageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowEncourageGridView(Context context) {
		super(context);
	}

}
