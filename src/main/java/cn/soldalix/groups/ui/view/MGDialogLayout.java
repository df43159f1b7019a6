/*
 * A LinearLayout subclass with no behaviour of its own: each of its four constructors passes its
 * arguments unchanged to the matching LinearLayout constructor, so it works from XML or from code.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MGDialogLayout extends LinearLayout {
	
	public MGDialogLayout(Context context) {
		super(context);
	}
	
	public MGDialogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MGDialogLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MGDialogLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
