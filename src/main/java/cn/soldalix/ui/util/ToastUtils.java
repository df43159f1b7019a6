/*
 * Wraps Toast creation and keeps one shared Toast that showToast reuses.
 */
package cn.soldalix.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static Toast makeToast( Context context, CharSequence text,
            int duration) {
        return Toast.makeText(context, text, duration);

    }
    /** 全局 Toast 对象 */
    private static Toast toast = null;

    /**
     * 显示Toast对象
     */
    public static void showToast(Context context, String text) {
        // The shared toast is created on the first call and reused afterwards, so a new message
        // replaces the text of the current toast instead of queuing another one.
        if (null == toast) {
            toast = ToastUtils.makeToast(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
