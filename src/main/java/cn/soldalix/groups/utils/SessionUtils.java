/*
 * Keeps one boolean in its own private preferences file, written through PrefsUtils.apply and read
 * back synchronously.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the signed-in session is active: set on login, cleared when the user's data is cleared
 * on logout.
 */
public class SessionUtils {

    private static final String PREFS_NAME = "session";
    private static final String KEY_ACTIVE = "active";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setActive(Context context, boolean active) {
        // apply returns before the write reaches disk, but a read in the same process sees the new
        // value at once.
        PrefsUtils.apply(getPreferences(context).edit().putBoolean(KEY_ACTIVE, active));
    }

    public static boolean isActive(Context context) {
        // Reads false until the flag is first set.
        return getPreferences(context).getBoolean(KEY_ACTIVE, false);
    }
}
