// Stand-in for TwinklingRefreshLayout's LogUtil: writes debug lines to the Android log.
package com.lcodecore.tkrefreshlayout.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "TwinklingRefreshLayout";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
