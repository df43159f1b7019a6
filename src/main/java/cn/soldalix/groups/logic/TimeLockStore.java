package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.FileListData;
import cn.soldalix.groups.logic.transport.data.TimeLockInfo;
import cn.soldalix.groups.utils.GsonUtil;

/**
 * Per-user flags and settings kept on the device: the screen-time lock, the "change password"
 * and "log in again" requests, read marks of tags, the file chooser's last scan and a few app-wide
 * values.
 */
public class TimeLockStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("time_lock_store", Context.MODE_PRIVATE);
    }

    private static String userKey(String name, String userId) {
        return name + "_" + userId;
    }

    /** The user's screen-time lock, or null when none is set. */
    public static TimeLockInfo getTimeLockInfo(Context context, String userId) {
        String json = prefs(context).getString(userKey("time_lock", userId), null);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(json, TimeLockInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveTimeLockInfo(Context context, String userId, String json) {
        prefs(context).edit().putString(userKey("time_lock", userId), json).apply();
    }

    public static boolean isChangePwdRequired(Context context, String userId) {
        return prefs(context).getBoolean(userKey("change_pwd_required", userId), false);
    }

    public static void setChangePwdRequired(Context context, String userId, boolean required) {
        prefs(context).edit().putBoolean(userKey("change_pwd_required", userId), required).apply();
    }

    public static boolean isLoginRequired(Context context, String userId) {
        return prefs(context).getBoolean(userKey("login_required", userId), false);
    }

    public static void setLoginRequired(Context context, String userId, boolean required) {
        prefs(context).edit().putBoolean(userKey("login_required", userId), required).apply();
    }

    /** Whether a one-time flag (such as the accepted user agreement) was set. */
    public static boolean isFlagSet(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static String getString(String key) {
        return prefs(MGApp.getInstance()).getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs(MGApp.getInstance()).edit().putString(key, value).apply();
    }

    /** The folders last scanned by the file chooser for this user and file type, or null. */
    public static FileListData loadFileList(Context context, String userId, int fileType) {
        String json = prefs(context).getString(userKey("file_list_" + fileType, userId), null);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(json, FileListData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveFileList(Context context, String userId, int fileType, FileListData data) {
        prefs(context).edit().putString(userKey("file_list_" + fileType, userId), GsonUtil.getGson().toJson(data)).apply();
    }

    /** Whether the user manages the platform and may open groups he has not joined (off unless set). */
    public static boolean isManager(Context context, String userId) {
        return prefs(context).getBoolean(userKey("manager", userId), false);
    }

    /** Whether the work-space tab is shown (off unless set). */
    public static boolean isWorkspaceEnabled() {
        return prefs(MGApp.getInstance()).getBoolean("workspace_enabled", false);
    }
}
