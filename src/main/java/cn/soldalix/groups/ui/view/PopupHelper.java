/*
 * Reports and closes the PopupWindow held in popup, treating an absent popup as not showing.
 */
package cn.soldalix.groups.ui.view;

import android.widget.PopupWindow;

/**
 * 基于Popup的组件助手
 */
public class PopupHelper {

	private PopupWindow popup;

	public boolean isPopupShowing() {
		return popup != null && popup.isShowing();
	}

	public void dismissPopup() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
