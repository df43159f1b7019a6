/*
 * Shows messages through one static Toast: the first call of any show method creates it via
 * UIAction using that call's context, and every later call only sets new text and duration on that
 * same toast before showing it, so later contexts are ignored.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	private static Toast toast;
	
	public static void showShortRes(Context context, int resId) {
		if (null == toast) {
			toast = UIAction.makeToastRes(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	public static void showShort(Context context, String txt) {
		if (null == toast) {
			toast = UIAction.makeToastText(context, txt, Toast.LENGTH_SHORT);
		} else {
			toast.setText(txt);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	public static void showLong(Context context, String txt) {
		if (null == toast) {
			toast = UIAction.makeToastText(context, txt, Toast.LENGTH_LONG);
		} else {
			toast.setText(txt);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}
	


	public static void showToast(Context context, String txt) {
		showShort(context, txt);
	}
}
