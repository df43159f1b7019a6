/*
 * A preference row whose optional arrow can be shown or hidden, with the value view's right margin
 * switched between two dimension resources to match. onFinishInflate finds the arrow and value
 * views, and the setters can replace them.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

public class PrefItemView extends LinearLayout {

	private View arrowView;
	private View valueView;

	public PrefItemView(Context context) {
		super(context);
	}

	public PrefItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PrefItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        arrowView = findViewById(R.id.arrow);
	    valueView = findViewById(R.id.value);
    }

	public void setArrowView(View arrowView) {
		this.arrowView = arrowView;
	}

	/**
	 * Does nothing without an arrow view, and changes the margin only when a value view exists.
	 * Layout params are reassigned only when the margin differs, so repeated calls trigger no new
	 * layout pass. The value view's params must be MarginLayoutParams for the cast to succeed.
	 */
	public void setArrowVisible(boolean visible) {
		if (arrowView != null) {
			arrowView.setVisibility(visible ? VISIBLE : GONE);
			if (valueView != null) {
				int margin;
				if (visible) {
					margin = getResources().getDimensionPixelOffset(R.dimen.pref_item_arrow_value_margin_right);
				} else {
					margin = getResources().getDimensionPixelOffset(R.dimen.pref_item_value_margin_right);
				}
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) valueView.getLayoutParams();
				if (margin != lp.rightMargin) {
					lp.rightMargin = margin;
					valueView.setLayoutParams(lp);
				}
			}
		}
	}

	public void setValueView(View valueView) {
		this.valueView = valueView;
	}
}
