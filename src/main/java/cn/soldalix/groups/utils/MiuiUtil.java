/*
 * Detects MIUI by reading the ro.miui.ui.version.name system property, and sets status bar flags
 * through MIUI's window API by reflection. isMiui is true only for versions V6, V7 and V8; a
 * failed property read gives false from isMiui and null from getMiuiVersionName.
 * setStatusBarTextColor reads two flag constants from MiuiWindowManager$LayoutParams and passes
 * combinations of them to the window's setExtraFlags. It returns false and logs if any reflective
 * step fails.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.view.Window;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Description :
 * Miui辅助类，用于判断及修改miui状态栏文字的颜色
 */
public final class MiuiUtil {

    /**
     * 判断是否是小米的miui
     *
     * @return true 是
     */
    public static boolean isMiui() {
        boolean result = false;
        try {
            // The default "" matches no version, so a missing property gives false.
            String version = SystemPropertyReader.getInstance().getProperty("ro.miui.ui.version.name", "");
            result = isMiuiVersion(version);
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * 获取miui的版本名
     *
     * @return miui版本
     */
    public static String getMiuiVersionName() {
        String versionName = null;
        try {
            // Null is returned when the property is absent or cannot be read.
            versionName = SystemPropertyReader.getInstance().getProperty("ro.miui.ui.version.name", null);
        } catch (IOException e) {
        }
        return versionName;
    }

    /**
     * 判断miui的某些版本
     *
     * @param versionName 版本名
     * @return true 是
     */
    public static boolean isMiuiVersion(String versionName) {
        // Matching is exact and case-sensitive, so "V9" or "v8" gives false.
        return "V6".equals(versionName)
                || "V7".equals(versionName)
                || "V8".equals(versionName);
    }

    /**
     * 设置miui的状态栏的文字色
     *
     * @param activity 需要转换的activity
     * @param type     0 透明，1 透明且暗色文字，其它值 恢复样式
     * @return 颜色设置的结果
     */
    public static boolean setStatusBarTextColor(Activity activity, int type) {
        Window window = activity.getWindow();
        Class<?> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
            // Both fields are static, so the object passed to getInt is ignored.
            int transparent = field.getInt(layoutParams);

            field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
            // Type 0 passes the transparent flag as both arguments, and type 1 passes both flags
            // combined as both arguments. Any other value passes 0 with darkModeFlag as the second
            // argument.
            if (type == 0) {
                extraFlagField.invoke(window, transparent, transparent);
            } else if (type == 1) {
                extraFlagField.invoke(window, transparent | darkModeFlag, transparent | darkModeFlag);
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
            return true;
        } catch (Exception e) {
            // On devices without MIUI's classes, Class.forName throws ClassNotFoundException and
            // the method ends here.
            FileLogger.logError("MiUIUtil", "setStatusBarTextColor error", e);
        }
        return false;
    }
}
