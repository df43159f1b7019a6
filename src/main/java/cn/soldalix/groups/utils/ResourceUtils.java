/*
 * Reads strings, colours and the Resources object through the application instance from
 * MGApp.getInstance().
 */
package cn.soldalix.groups.utils;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import cn.soldalix.groups.MGApp;

/**
 * The app's resources without a context at hand (the application's).
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static Resources getResources() {
        return MGApp.getInstance().getResources();
    }

    public static int getColor(int colorRes) {
        // ContextCompat picks the colour lookup suited to the running platform.
        return ContextCompat.getColor(MGApp.getInstance(), colorRes);
    }

    public static String getString(int stringRes) {
        return MGApp.getInstance().getString(stringRes);
    }
}
