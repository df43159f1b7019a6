/*
 * Stores one boolean in its own private preferences file; setEnabled writes it asynchronously and
 * isEnabled reads it.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

/**
 * Whether push messages are acknowledged (receipts sent) for the current login; turned off when
 * the account is logged out.
 */
public class PushReceiptUtils {

    private static final String PREFS_NAME = "push_receipt";
    private static final String KEY_ENABLED = "enabled";

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static boolean isEnabled(Context context) {
        // An install that never called setEnabled reads true, so receipts stay on until turned
        // off.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
    }
}
