/*
 * Shows a push notice that can be dismissed, whose content is drawn by a binder the caller
 * supplies and whose taps go to a listener the caller supplies. A checkbox row stores a preference
 * keyed by the current month. The close button or a tap on the window removes the view from its
 * parent.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PreferenceUtils;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import java.util.Date;

public class PushNoticeView<T> extends LinearLayout implements View.OnClickListener {

	private View rootView;
	private CheckableLinearLayout checkLayout;
	private ImageView imageView;
	private PushInfoBinder<T> converter;
	private PushClickListener<T> clickListener;
	private T pushInfo;

	public PushNoticeView (Context context) {
		super(context);
	}

	public PushNoticeView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PushNoticeView (Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onClick (View v) {
		final int id = v.getId();
		switch (id) {
			case R.id.root: {
				if(clickListener != null) {
					clickListener.onPushClick(this, pushInfo);
				}
				break;
			}
			case R.id.chk_layout: {
				// Toggles the box by hand, then stores the current month under a key built from
				// that month when checked, and null when unchecked; for example, checking stores
				// the month text under push_notice_show_period_ followed by the same month text.
				this.checkLayout.setChecked(!this.checkLayout.isChecked());
				boolean checked = this.checkLayout.isChecked();
				String month = DateUtils.formatMonth(getContext(), new Date());
				PreferenceUtils.putString(String.format("push_notice_show_period_%s", month), !checked? null :month);
				break;
			}
			case R.id.close:
			case R.id.window: {
				// Both the close button and a tap on the surrounding window dismiss the notice by
				// detaching this view from its parent.
				ViewUtil.removeFromParent(PushNoticeView.this);
				break;
			}
		}
	}

	@Override
	protected void onFinishInflate () {
		super.onFinishInflate();
		this.rootView = findViewById(R.id.root);
		this.rootView.setOnClickListener(this);
		this.checkLayout = (CheckableLinearLayout) findViewById(R.id.chk_layout);
		this.checkLayout.setCheckableChild((Checkable) findViewById(R.id.chb));
		this.imageView = (ImageView) findViewById(R.id.imageView);
		this.checkLayout.setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.window).setOnClickListener(this);
	}

	public void setConverListener(PushInfoBinder<T> converListener) {
		this.converter = converListener;
	}
	public void setOnPushViewClickListener(PushClickListener<T> clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * The binder must be set first: without it the info is neither stored nor drawn, and root
	 * clicks report the previous value.
	 */
	public void setPushInfo(T pushInfo) {
		if(converter != null) {
			this.pushInfo = pushInfo;
			converter.bind(this, imageView, pushInfo);
		}
	}

	public interface PushInfoBinder<T> {
		void bind(PushNoticeView<T> pushNoticeView, ImageView imageView, T pushInfo);
	}

	public interface PushClickListener<T> {
		void onPushClick(PushNoticeView pushNoticeView, T pushInfo);
	}
}
