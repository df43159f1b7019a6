/*
 * Reads and writes login-session values in a private SharedPreferences file using apply, so each
 * setter returns before the value reaches disk. The logged-out accounts are kept as a string set
 * that grows by one account at a time. The last two methods do not use this file and pass straight
 * through to TimeLockStore.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Login-session preferences read by the push service: when this device logged in, whether the
 * user logged out on purpose, and the accounts that were logged out from elsewhere.
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "login_session";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_LOGOUT_FLAG = "logout_flag";
    private static final String KEY_LOGGED_OUT_ACCOUNTS = "logged_out_accounts";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The server time of this device's login, as the server sent it; null when none is stored. */
    public static String getLoginTime(Context context) {
        return getPreferences(context).getString(KEY_LOGIN_TIME, null);
    }

    public static void setLoginTime(Context context, String loginTime) {
        // A null loginTime removes the key, because SharedPreferences treats putting a null string
        // as a removal.
        getPreferences(context).edit().putString(KEY_LOGIN_TIME, loginTime).apply();
    }

    /** Set while the user logs out from the settings; empty when a logout was forced. */
    public static String getLogoutFlag(Context context) {
        return getPreferences(context).getString(KEY_LOGOUT_FLAG, null);
    }

    public static void setLogoutFlag(Context context, String flag) {
        getPreferences(context).edit().putString(KEY_LOGOUT_FLAG, flag).apply();
    }

    /** Remembers an account that was logged out by a login elsewhere. */
    public static void addLoggedOutAccount(Context context, String account) {
        SharedPreferences prefs = getPreferences(context);
        // The stored set is copied before adding, because the set returned by getStringSet must
        // not be modified, and changing it in place may not be saved.
        Set<String> accounts = new HashSet<String>(prefs.getStringSet(KEY_LOGGED_OUT_ACCOUNTS, new HashSet<String>()));
        // Adding an account that is already in the set changes nothing.
        accounts.add(account);
        prefs.edit().putStringSet(KEY_LOGGED_OUT_ACCOUNTS, accounts).apply();
    }

    public static boolean isLoggedOutAccount(Context context, String account) {
        // An unknown account gives false, and so does every account when nothing has been stored
        // yet.
        return getPreferences(context).getStringSet(KEY_LOGGED_OUT_ACCOUNTS, new HashSet<String>()).contains(account);
    }

    /** Keeps an app-wide value on the device (in TimeLockStore's values); null removes it. */
    public static void putString(String key, String value) {
        TimeLockStore.putString(key, value);
    }

    /** An app-wide value kept by putString, or null. */
    public static String getValue(String key) {
        return TimeLockStore.getString(key);
    }
}
