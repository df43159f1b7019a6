package cn.soldalix.ui.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the shared views.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
