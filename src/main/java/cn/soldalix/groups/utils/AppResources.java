/*
 * Gives static access to app resources through an Application captured by init, which must run
 * before any getter. String, color and drawable lookups go through that application, while
 * dimension lookups and getResources use the Resources cached at init.
 */
package cn.soldalix.groups.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.lang.reflect.Field;

public final class AppResources {
    @SuppressLint("StaticFieldLeak")
    private static Application application = null;
    private static Resources resources = null;
    private static String appPackageName = null;

    public static String[] getStringArray(@ArrayRes int id) {
        return application.getResources().getStringArray(id);
    }

    public static String getString(@StringRes int id) {
        return application.getResources().getString(id);
    }

    public static int getColor(@ColorRes int id) {
        return application.getResources().getColor(id);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return application.getResources().getDrawable(id);
    }

    public static int getDimensionPixelOffset(@DimenRes int id) {
        return resources.getDimensionPixelOffset(id);
    }

    public static float getDimension(@DimenRes int id) {
        return resources.getDimension(id);
    }

    public static void init(@NonNull Application app, String packageName) {
        application = app;
        AppResources.resources = application.getResources();
        appPackageName = packageName;
    }

    /**
     * Finds a color resource id by field name through reflection on the R$color class under the
     * package passed to init. Returns -1 when the class or field cannot be found or read.
     */
    public static int getColorIdByName(String color) {
        int colorId = -1;
        try {
            Class colorClass = Class.forName(appPackageName + ".R$color");
            Field field = colorClass.getField(color);
            colorId = field.getInt(colorClass);
        } catch (Exception e) {
        }
        return colorId;
    }

    public static Resources getResources() {
        return resources;
    }

    /**
     * args fill the string's format specifiers in order, so "%s of %s" with 1 and 2 gives "1 of
     * 2".
     */
    public static String getFormattedString(@StringRes int id, Object... args) {
        return String.format(application.getResources().getString(id), args);
    }

}
