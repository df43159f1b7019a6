package cn.soldalix.ui.util;

import android.content.Context;

import cn.soldalix.groups.R;

/**
 * Converts density-independent pixels to pixels and reads screen and status bar sizes for the
 * shared views.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system's status bar height, or 24dp where the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(context, 24f);
    }

    /** A count for a small label: as is below 1000, else in thousands (k) or ten-thousands (w). */
    public static String formatCount(Context context, int count) {
        if (count > 999 && count < 10000) {
            return context.getString(R.string.count_k_fmt, count / 1000);
        } else if (count >= 10000) {
            return context.getString(R.string.count_w_fmt, count / 10000);
        }
        return String.valueOf(count);
    }
}
