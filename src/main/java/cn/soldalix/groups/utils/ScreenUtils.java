/*
 * Forwards dp conversion to KeyboardUtils, so both classes round the same way.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

/**
 * Screen measures: density-independent pixels to pixels.
 */
public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        return KeyboardUtils.dpToPx(context, dp);
    }
}
