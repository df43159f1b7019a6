/*
 * Persists app-wide settings and small cached values in one SharedPreferences file named
 * "default_v2", which getPreferences opens again on each call. Setters take an editor, write one
 * or more keys and finish it through PrefsUtils.apply, through commit() for a few writes, or
 * through apply() directly. Getters read back with a fixed default when the key is absent. Dates
 * are stored as GMT strings through DateTimeUtil, and the getters return null when no string is
 * stored. Some accessors take a Context; others use MGApp.getInstance(), so they can be called
 * without one.
 */
package cn.soldalix.groups.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.PrefsUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;

/**
 * All members are static and the class keeps no fields, so every call goes back to the preferences
 * file through getPreferences.
 */
@SuppressLint("CommitPrefEdits")
public class AppPreferences {

    /**
     * Every accessor goes through here, so the file name and mode live in one place. MODE_PRIVATE
     * keeps the file private to the app, and MODE_MULTI_PROCESS lets other processes of the app
     * read changes made to it.
     */
    @SuppressLint("InlinedApi")
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("default_v2", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        PrefsUtils.apply(editor);
    }

    /**
     * Writes the same value under each key in one editor, so all keys are stored by a single
     * apply. An empty array still applies an edit with no changes.
     */
    public static void setBooleanValues(Context context, String[] key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String s : key) {
            editor.putBoolean(s, value);
        }
        PrefsUtils.apply(editor);
    }

    /**
     * Returns false when the key was never stored, so an unset flag and an explicit false cannot
     * be told apart.
     */
    public static boolean getBooleanValue(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * 设置当前版本号
     */
    public static void setCurrentVersionCode(Context context, int code) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("curr_version_code", code);
        PrefsUtils.apply(editor);
    }

    /**
     * 得到当前版本号
     */
    public static int getCurrentVersionCode(Context context) {
        // Returns 0 until setCurrentVersionCode has been called at least once.
        return getPreferences(context).getInt("curr_version_code", 0);
    }

    /**
     * 设置上一次检查时间
     */
    public static void setVersionLastCheckTime(Context context, Date date) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("version_last_check_time",
                DateTimeUtil.formatGmtDate(context, date));
        PrefsUtils.apply(editor);
    }

    /**
     * 得到上一次检查时间
     *
     * @return 上一次检查时间, 没有返回null
     */
    public static Date getVersionLastCheckTime(Context context) {
        // The empty default means a missing key and a stored empty string both return null without
        // reaching the parser.
        String time = getPreferences(context).getString("version_last_check_time", "");
        return StringUtils.isEmpty(time) ? null : DateTimeUtil.parseGmtTime(context, time);
    }

    /**
     * 保存新版本信息
     */
    public static void saveVersionInfo(Context context, CheckVersionUpdateResp.VersionInfo info) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // The check time is taken as the current time and written in the same edit as the version
        // fields, so getVersionLastCheckTime and getVersionInfo change together.
        editor.putString("version_last_check_time", DateTimeUtil.formatGmtDate(context, new Date()));
        editor.putInt("version_code_new", info.getBuildCount());
        editor.putString("version_name_new", info.getCurrentVersion());
        editor.putString("version_desc_new", info.getVersionDesc());
        editor.putString("version_url_new", info.getDownloadUri());
        editor.putLong("version_size_new", info.getFileSize());
        editor.putInt("version_status_new", info.getStatus());
        // commit() writes synchronously, so the new version data is persisted by the time this
        // method returns.
        editor.commit();
    }

    /**
     * 得到新版本号
     */
    public static int getVersionCodeNew(Context context) {
        return getPreferences(context).getInt("version_code_new", 0);
    }

    /**
     * 得到新版本信息
     */
    public static CheckVersionUpdateResp.VersionInfo getVersionInfo(Context context) {
        // Rebuilds a VersionInfo from the keys saveVersionInfo writes. Absent keys give 0, empty
        // strings and status 1, the same status default that getVersionStatusNew uses.
        SharedPreferences prefs = getPreferences(context);
        CheckVersionUpdateResp.VersionInfo info = new CheckVersionUpdateResp.VersionInfo();
        info.setBuildCount(prefs.getInt("version_code_new", 0));
        info.setCurrentVersion(prefs.getString("version_name_new", ""));
        info.setDownloadUri(prefs.getString("version_url_new", ""));
        info.setFileSize(prefs.getLong("version_size_new", 0));
        info.setStatus(prefs.getInt("version_status_new", 1));
        info.setVersionDesc(prefs.getString("version_desc_new", ""));
        return info;
    }

    /**
     * 得到新版本状态
     */
    public static int getVersionStatusNew(Context context) {
        // The default of 1 matches getVersionInfo, so both report the same status when nothing has
        // been saved.
        return getPreferences(context).getInt("version_status_new", 1);
    }

    /**
     * 设置上一次键盘高度
     */
    public static void setLastKeyboardHeight(Context context, int b) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("last_keyboard_height", b);
        PrefsUtils.apply(editor);
    }

    /**
     * 得到上一次键盘高度
     */
    public static int getLastKeyboardHeight(Context context) {
        // Returns 0 until a height has been stored.
        return getPreferences(context).getInt("last_keyboard_height", 0);
    }

    /**
     * 设置附浮层显示次数
     */
    public static void setShowFloatingLayer(Context context, int count) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("show_floating_layer", count);
        PrefsUtils.apply(editor);
    }

    /**
     * 是否应该显示附浮层(两次)
     */
    public static boolean shouldShowFloatingLayer(Context context) {
        // True while the stored count is below 2: counts 0 and 1 give true, and 2 or more give
        // false. The count is not advanced here; callers must store the new count through
        // setShowFloatingLayer.
        return 2 > getPreferences(context).getInt("show_floating_layer", 0);
    }

    /**
     * 设置上一次评价时间
     */
    public static void setRatingLastCheckTime(Context context, Date date) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("rating_last_check_time",
                DateTimeUtil.formatGmtDate(context, date));
        PrefsUtils.apply(editor);
    }

    /**
     * 得到上一次评价时间
     *
     * @return 上一次评价时间, 没有返回null
     */
    public static Date getRatingLastCheckTime(Context context) {
        String time = getPreferences(context).getString("rating_last_check_time", "");
        // Uses the same empty-to-null handling as getVersionLastCheckTime.
        return StringUtils.isEmpty(time) ? null : DateTimeUtil.parseGmtTime(context, time);
    }

    /**
     * 设置欢迎封面的上一次时间
     */
    public static void setWelcomeCoverLastTime(Context context, Date date) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("welcome_cover_last_time",
                DateTimeUtil.formatGmtDate(context, date));
        PrefsUtils.apply(editor);
    }

    /**
     * 得到欢迎封面的上一次时间
     *
     * @return 上一次时间, 没有返回null
     */
    public static Date getWelcomeCoverLastTime(Context context) {
        String time = getPreferences(context).getString("welcome_cover_last_time", "");
        // Returns null when no time was stored. Otherwise the GMT string written by
        // setWelcomeCoverLastTime is parsed back.
        return StringUtils.isEmpty(time) ? null : DateTimeUtil.parseGmtTime(context, time);
    }

    /**
     * 设置VC窗口大小
     */
    public static void setVcScreen(Context context, int screen) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Stored under "vc_screen".
        editor.putInt("vc_screen", screen);
        PrefsUtils.apply(editor);
    }

    /**
     * 保存老师信息
     *
     * @param context     上下文环境
     * @param teacherId   老师Id
     * @param teacherName 老师名字
     * @param type        老师角色,身份
     */
    public static void saveTeacherInfo(Context context, String teacherId, String teacherName, String type) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // The three puts are chained on one editor and applied once, so name, type and id are
        // stored together.
        PrefsUtils.apply(editor.putString("teacher_name", teacherName)
                .putString("user_type", type)
                .putString("teacher_id", teacherId));
    }

    /**
     * 填充老师信息
     *
     * @param context     上下文环境
     * @param teacherInfo 待填充的老师信息
     */
    public static void fillTeacherInfo(Context context, TeacherManager.TeacherInfo teacherInfo) {
        SharedPreferences preferences = getPreferences(context);
        // The name defaults to an empty string, while id and type default to null.
        String teacherName = preferences.getString("teacher_name", "");
        String teacherId = preferences.getString("teacher_id", null);
        String type = preferences.getString("user_type", null);
        // The preferences are read even when teacherInfo is null; in that case nothing is filled
        // and the call has no effect.
        if (teacherInfo != null) {
            teacherInfo.teacherName = teacherName;
            teacherInfo.teacherId = teacherId;
            teacherInfo.userType = type;
        }
    }

    /**
     * 设置是否是学生家长
     *
     * @param context       上下文
     * @param isStudentPare 是否是学生家长
     */
    public static void setStudentParent(Context context, boolean isStudentPare) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("student_parent", isStudentPare);
        PrefsUtils.apply(editor);
    }

    /**
     * 得到是否是学生家长
     */
    public static Boolean isStudentParent(Context context) {
        // getBoolean returns a primitive, so the boxed Boolean result is never null; it is false
        // when unset.
        return getPreferences(context).getBoolean("student_parent", false);
    }

    /**
     * 设置用户引导版本
     */
    public static void setUserGuideVersion(Context context, int version) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("user_guide_version", version);
        PrefsUtils.apply(editor);
    }

    /**
     * 得到用户引导版本
     */
    public static int getUserGuideVersion(Context context) {
        // Returns 0 until a guide version has been stored.
        return getPreferences(context).getInt("user_guide_version", 0);
    }

    /**
     * 设置蓝牙设备
     */
    public static void saveBleDevice(Context context, BleDevice device, String mac, boolean remove) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A null device writes nothing, not even a removal, because the key needs the device name.
        if (device != null) {
            // The key pattern is ble_device_<deviceName>_<mac>; for example, name "Band" and mac
            // "M1" give "ble_device_Band_M1". getBleDevice must get the same name and mac to find
            // the entry.
            String key = String.format("ble_device_%s_%s", device.deviceName, mac);
            // The device is serialized with the shared Gson instance before the branch, but the
            // JSON is stored only when remove is false.
            String value = GsonUtil.getGson().toJson(device);
            if (remove) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
            PrefsUtils.apply(editor);
        }
    }

    /**
     * 得到蓝牙设备
     */
    public static String getBleDevice(Context context, String deviceName, String mac) {
        SharedPreferences preferences = getPreferences(context);
        String key = String.format("ble_device_%s_%s", deviceName, mac);
        // Returns the raw JSON string saved by saveBleDevice, or null when absent. Turning it back
        // into a BleDevice is up to the caller.
        return preferences.getString(key, null);
    }

    public static void setLastLoginAccountName(Context context, String accountName) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("last_login_account_name", accountName);
        PrefsUtils.apply(editor);
    }

    public static String getLastLoginAccountName(Context context) {
        // Returns null when no account name has been saved.
        return getPreferences(context).getString("last_login_account_name", null);
    }

    public static String getReviewMethod() {
        // Reads through the application instance rather than a caller's Context. The default is
        // the string "0" when never set.
        SharedPreferences preferences = getPreferences(MGApp.getInstance());
        return preferences.getString("key_review_method", "0");
    }

    public static void setReviewMethod(String method) {
        SharedPreferences.Editor editor = getPreferences(MGApp.getInstance()).edit();
        editor.putString("key_review_method", method);
        PrefsUtils.apply(editor);
    }

    public static String getDomainConfigUrl() {
        // Returns an empty string when no URL has been stored.
        return getPreferences(MGApp.getInstance()).getString("key_domain_config_url", "");
    }

    public static void setDomainConfigUrl(String value) {
        SharedPreferences.Editor editor = getPreferences(MGApp.getInstance()).edit();
        editor.putString("key_domain_config_url", value);
        PrefsUtils.apply(editor);
    }

    public static int getViotModelTab() {
        SharedPreferences preferences = getPreferences(MGApp.getInstance());
        // Returns -1 when no tab has been stored.
        return preferences.getInt("key_viot_model_tab", -1);
    }

    public static void setViotModelTab(int viotModelTab) {
        SharedPreferences.Editor editor = getPreferences(MGApp.getInstance()).edit();
        editor.putInt("key_viot_model_tab", viotModelTab);
        PrefsUtils.apply(editor);
    }

    public static int getCardShowType(String id) {
        SharedPreferences preferences = getPreferences(MGApp.getInstance());
        // The id is appended to "card_show_type" with no separator: id "12" gives
        // "card_show_type12", and a null id becomes "card_show_typenull" through String.format.
        // The default is 1.
        return preferences.getInt(String.format("card_show_type%s", id), 1);
    }

    public static void setCardShowType(String id, int type) {
        SharedPreferences.Editor editor = getPreferences(MGApp.getInstance()).edit();
        // Must build the same key as getCardShowType for the value to be read back.
        editor.putInt(String.format("card_show_type%s", id), type);
        PrefsUtils.apply(editor);
    }

    public static void setShowColumnModel(Context context, String id, int model) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // The key is show_column_model_<id>, with an underscore before the id, unlike the card
        // show type key.
        editor.putInt(String.format("show_column_model_%s", id), model);
        PrefsUtils.apply(editor);
    }

    public static void setLanguage(Context context, String language) {
        // commit() writes synchronously, so the language is on disk when this returns.
        getPreferences(context).edit().putString("language", language).commit();
    }

    public static String getLanguage(Context context) {
        // Returns "auto" when no language has been chosen.
        return getPreferences(context).getString("language", "auto");
    }

    public static String getAppShowStyle(String id) {
        SharedPreferences preferences = getPreferences(MGApp.getInstance());
        // The key prefix is shared character for character with setAppShowStyle. The default style
        // is the string "1".
        return preferences.getString(String.format("ket_app_show_style_%s", id), "1");
    }

    public static void setAppShowStyle(String id, String style) {
        SharedPreferences.Editor editor = getPreferences(MGApp.getInstance()).edit();
        editor.putString(String.format("ket_app_show_style_%s", id), style);
        PrefsUtils.apply(editor);
    }

    public static void setWatchGuide(boolean isWatch) {
        SharedPreferences.Editor editor = getPreferences(MGApp.getInstance()).edit();
        // Stored under "ket_watch_guide".
        editor.putBoolean("ket_watch_guide", isWatch);
        PrefsUtils.apply(editor);
    }

    public static String getCode() {
        SharedPreferences preferences = getPreferences(MGApp.getInstance());
        // Returns null when no code has been saved.
        return preferences.getString("code", null);
    }

    public static void saveCodeAndTime(String code, long timer) {
        // Code and time are written in one editor, so getCode and getTime reflect the same save.
        SharedPreferences.Editor editor = getPreferences(MGApp.getInstance()).edit();
        editor.putString("code", code);
        editor.putLong("time", timer);
        PrefsUtils.apply(editor);
    }

    public static long getTime() {
        SharedPreferences preferences = getPreferences(MGApp.getInstance());
        // Returns 0 when saveCodeAndTime has never run.
        return preferences.getLong("time", 0);
    }

    public static Integer getSortType(Context context, String id) {
        SharedPreferences preferences = getPreferences(context);
        // The int is boxed to Integer, so the result is never null; the default is 1.
        return preferences.getInt(String.format("key_sort_type_%s", id), 1);
    }

    public static void setSortType(Context context, String id, int type) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        // Finishes with apply() directly rather than PrefsUtils.apply. The key must match
        // getSortType's key_sort_type_<id>.
        edit.putInt(String.format("key_sort_type_%s", id), type)
                .apply();
    }

    public static void setKickOutMessage(Context context, String message) {
        // commit() writes synchronously, so the message is on disk before this returns.
        getPreferences(context).edit().putString("kick_out_message", message).commit();
    }

    public static String getKickOutMessage(Context context) {
        // Returns null when no message is stored or after clearKickOutMessage has removed it.
        return getPreferences(context).getString("kick_out_message",null);
    }

    public static void clearKickOutMessage(Context context) {
        // Removes the key, so getKickOutMessage falls back to null.
        PrefsUtils.apply(getPreferences(context).edit().remove("kick_out_message"));
    }

    public static int getUnfilledOrders(Context context) {
        // Returns 0 when nothing has been stored.
        return getPreferences(context).getInt("key_has_unfilled_orders",0);
    }

    public static void setUnfilledOrders(Context context,int unfilledOrders) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("key_has_unfilled_orders", unfilledOrders);
        PrefsUtils.apply(editor);
    }

    public static Date getShopRedotTime(Context context) {
        String time = getPreferences(context).getString("key_shop_redot_time", "");
        // Returns null when no time was stored; otherwise the string written by setShopRedotTime
        // is parsed as GMT.
        return StringUtils.isEmpty(time) ? null : DateTimeUtil.parseGmtTime(context, time);
    }

    public static void setShopRedotTime(Context context, Date date) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("key_shop_redot_time",
                DateTimeUtil.formatGmtDate(context, date));
        PrefsUtils.apply(editor);
    }

    public static int getShopRedot(Context context) {
        // Returns 0 when never set.
        return getPreferences(context).getInt("key_shop_redot",0);
    }

    public static void setShopRedot(Context context,int unfilledOrders) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Stores the given int under "key_shop_redot".
        editor.putInt("key_shop_redot", unfilledOrders);
        PrefsUtils.apply(editor);
    }

    public static String getDiary(Context context) {
        // Returns an empty string rather than null when no diary is stored.
        return getPreferences(context).getString("diary","");
    }

    public static void setDiary(Context context, String diary) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("diary",diary);
        PrefsUtils.apply(editor);
    }

    public static void setHomeWorkLastScoreType(Context context, String homeWorkScoreType) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("key_home_work_last_score_type", homeWorkScoreType);
        PrefsUtils.apply(editor);
    }

    public static String getHomeWorkLastScoreType(Context context) {
        // Returns the string "-1" when no score type has been stored.
        return getPreferences(context).getString("key_home_work_last_score_type", "-1");
    }

    public static void setReciteLastScoreType(Context context, String reciteScoreType) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("key_recite_last_score_type", reciteScoreType);
        PrefsUtils.apply(editor);
    }

    public static String getReciteLastScoreType(Context context) {
        // Returns the string "-1" when no score type has been stored.
        return getPreferences(context).getString("key_recite_last_score_type", "-1");
    }

    public static void setTimeText(Context context, String time) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("time_text", time);
        PrefsUtils.apply(editor);
    }

    public static String getTimeText(Context context) {
        // Returns null when no time text has been stored.
        return getPreferences(context).getString("time_text", null);
    }
}
