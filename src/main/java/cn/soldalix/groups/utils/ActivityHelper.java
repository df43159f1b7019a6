/*
 * Holds one static helper that passes an activity's window to KeyboardUtils to set up keyboard
 * handling.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;

/**
 * Window setup shared by screens hosted in a fragment activity.
 */
public class ActivityHelper {

    /**
     * Only the static method is meant to be used; no instances are made.
     */
    private ActivityHelper() {
    }

    /**
     * Prepares the hosting activity's window for a screen with text inputs: the keyboard starts
     * hidden and the content resizes above it when it opens. A null activity is ignored.
     */
    public static void setupActivity(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            KeyboardUtils.adjustSoftInput(activity.getWindow());
        }
    }
}
