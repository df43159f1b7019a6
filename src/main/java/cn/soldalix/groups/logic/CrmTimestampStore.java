/*
 * Keeps per-user long timestamps in a SharedPreferences file named crm_ plus the uid, each stored
 * under ts_ plus the caller's key. For uid "u1" and key "sync", the value lives at ts_sync in
 * crm_u1. A missing entry reads as 0.
 */
package cn.soldalix.groups.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.utils.PrefsUtils;

/**
 * 按用户保存的 timestamp
 */
public class CrmTimestampStore {

    public static long getTimestamp(Context context, String key, String uid) {
        SharedPreferences prefs = getPrefs(context, uid);
        String internalKey = String.format("ts_%s", key);
        return prefs.getLong(internalKey, 0);
    }

    @SuppressLint("InlinedApi")
    public static SharedPreferences getPrefs(Context context, String uid) {
        String name = String.format("crm_%s", uid);
        // Opened with MODE_MULTI_PROCESS, which the InlinedApi suppression above covers.
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static void saveTimestamp(Context context, String key, String uid, long timestamp) {
        SharedPreferences prefs = getPrefs(context, uid);
        SharedPreferences.Editor editor = prefs.edit();
        String internalKey = String.format("ts_%s", key);
        editor.putLong(internalKey, timestamp);
        PrefsUtils.applyEditor(editor);
    }
}
