/*
 * Sets up an activity window's status bar and reports the bar's height through KeyboardUtils. It
 * either hides the bar entirely, or shows it with a colour and an icon shade.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers for screens that draw behind the status bar.
 */
public class StatusBarUtils {

    /**
     * Hides the status bar when fullScreen is set; otherwise lays the content out behind it,
     * tints it with the given colour and picks dark or light status bar icons.
     */
    public static void setStatusBar(Activity activity, boolean fullScreen, @ColorRes int colorRes, boolean darkText) {
        Window window = activity.getWindow();
        // Full screen returns at once, so the colour and icon shade are left as they were.
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }
        // Clearing the flag first lets a screen leave full screen by calling again with fullScreen
        // false.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UIAction.setStatusBarColor(window, ContextCompat.getColor(activity, colorRes));
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so on older versions the icons
        // keep the system default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // The current flags are read and only the light bit is changed, so other system UI
            // flags on the decor view stay set. The light flag asks for dark icons.
            int flags = decor.getSystemUiVisibility();
            if (darkText) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    public static int getStatusBarHeight(Context context) {
        return KeyboardUtils.getStatusBarHeight(context);
    }
}
