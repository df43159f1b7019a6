/*
 * Keeps per-user settings, flags, timestamps and cached objects in Android SharedPreferences, and
 * holds no state of its own. Accessors open a preference file through getUserPreferences with an
 * id, usually the user id; the first-request pair passes the group id instead. Getters then read
 * with a default, and setters write through an editor handed to PrefsUtils.apply. Scoped entries
 * use private key builders that join a fixed prefix and ids with underscores, and a setter and its
 * getter share one builder so the key matches. Objects are stored as JSON text from toJson or
 * toJsonString and read back with the matching fromJson or parse; an absent entry comes back as
 * null.
 */
package cn.soldalix.groups.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.logic.transport.data.CategoryGroupResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.logic.transport.data.TimeValueListResp;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.PrefsUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;

/**
 * 用户设置信息
 */
@SuppressLint("CommitPrefEdits")
public class UserSettings {
    /**
     * Each id gets its own preference file, for example user "42" maps to "usr42", and a null id
     * formats as "usrnull". MODE_PRIVATE keeps the file to this app. MODE_MULTI_PROCESS asks the
     * framework to recheck the file on disk when it is read again, so changes made by another
     * process can be picked up.
     */
    @SuppressLint("InlinedApi")
    public static SharedPreferences getUserPreferences(Context context, String userId) {
        return context.getSharedPreferences(String.format("usr%s", userId), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * The flag is stored as the text "1" or "0". A missing entry reads as "1", and only an exact
     * "0" counts as off, so any other stored text still gives true.
     */
    public static boolean isSoundOn(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        // 默认是开启的
        return !"0".equals(preferences.getString("is_sound_on", "1"));
    }

    public static void setSoundOn(Context context, String userId, boolean on) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The value is stored as "1"/"0" text rather than with putBoolean, so it matches the
        // string comparison in isSoundOn.
        editor.putString("is_sound_on", on ? "1" : "0");
        PrefsUtils.apply(editor);
    }

    /**
     * Uses the same encoding as sound: a missing entry, or anything except "0", means vibration is
     * on.
     */
    public static boolean isVibrateOn(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        // 默认是开启的
        return !"0".equals(preferences.getString("is_vibrate_on", "1"));
    }

    public static void setVibrateOn(Context context, String userId, boolean on) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString("is_vibrate_on", on ? "1" : "0");
        PrefsUtils.apply(editor);
    }

    /** 上次打开并查看过的群组group id*/
    public static void setLastViewGroupId(Context context, String userId, String groupId) {
        // There is one fixed key, so each call replaces the previous id. getLastViewGroupId
        // returns null until the first write.
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString("last_view_group_id_new", groupId);
        PrefsUtils.apply(editor);
    }

    public static String getLastViewGroupId(Context context, String userId) {
        return getUserPreferences(context, userId).getString("last_view_group_id_new", null);
    }

    /** 上次打开并查看过的群组group number*/
    public static void setLastViewGroupNumber(Context context, String userId, String groupNumber) {
        // This is a single slot like the group id but under its own key, so the last group id and
        // number are written and read independently.
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString("last_view_group_number", groupNumber);
        PrefsUtils.apply(editor);
    }

    public static String getLastViewGroupNumber(Context context, String userId) {
        return getUserPreferences(context, userId).getString("last_view_group_number", null);
    }

    public static void setGroupRelationListTs(Context context, String userId, String groupNumber, long ts) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The timestamp is kept per group number, for example user "u1" and group "G9" give
        // "group_relation_list_u1_G9". The getter returns 0 when nothing has been saved.
        editor.putLong(groupRelationListKey(userId, groupNumber), ts);
        PrefsUtils.apply(editor);
    }

    public static long getGroupRelationListTs(Context context, String userId, String groupNumber) {
        return getUserPreferences(context, userId).getLong(groupRelationListKey(userId, groupNumber), 0L);
    }
    private static String groupRelationListKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "group_relation_list", userId, groupId);
    }


    /**
     * Unlike sound and vibrate, the default here is "0", so evaluation stays off until
     * setEvaluateOn(true) stores "1". Any stored value other than "0" reads as on.
     */
    public static boolean isEvaluateOn(Context context, String userId, String groupId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        // 默认是关闭的
        return !"0".equals(preferences.getString(evaluateOnKey(userId, groupId), "0"));
    }
    private static String evaluateOnKey(String userId, String groupId) {
        // For example "is_evaluate_on_u1_g9". String.format writes a null id as "null", so null
        // ids still yield a usable key.
        return String.format("%s_%s_%s", "is_evaluate_on", userId, groupId);
    }


    public static void setEvaluateOn(Context context, String userId, String groupId, boolean on) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString(evaluateOnKey(userId, groupId), on ? "1" : "0");
        PrefsUtils.apply(editor);
    }

    /** 时段考勤*/
    public static void setPeriodAttendance(Context context, String userId, String groupId, TimeValueListResp.TimeValueItem info) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // info must not be null, because toJson is called on it directly. Each call replaces the
        // JSON stored for this user and group.
        editor.putString(periodAttendanceKey(userId, groupId), info.toJson());
        PrefsUtils.apply(editor);
    }
    private static String periodAttendanceKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "period_attendance", userId, groupId);
    }
    public static TimeValueListResp.TimeValueItem getPeriodAttendance(Context context, String userId, String groupId) {
        // A missing entry falls back to the empty string, and the ternary then returns null
        // instead of passing it to fromJson.
        String jsonString = getUserPreferences(context, userId).getString(periodAttendanceKey(userId, groupId), "");
        return StringUtils.isEmpty(jsonString) ? null : TimeValueListResp.TimeValueItem.fromJson(jsonString);
    }

    /** 作业信息*/
    public static void setPraxisInfo(Context context, String userId, String groupId, Praxis info) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // This shares the "praxis_info" prefix with praxisInfoFullKey but has one segment fewer,
        // for example "praxis_info_u1_g9" here against "praxis_info_u1_m5_g9" for the detail
        // cache.
        editor.putString(praxisInfoKey(userId, groupId), info.toJson());
        PrefsUtils.apply(editor);
    }
    public static Praxis getPraxisInfo(Context context, String userId, String groupId) {
        String jsonString = getUserPreferences(context, userId).getString(praxisInfoKey(userId, groupId), "");
        return StringUtils.isEmpty(jsonString) ? null : Praxis.fromJson(jsonString);
    }
    private static String praxisInfoKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "praxis_info", userId, groupId);
    }

    /** 资源课程信息缓存*/
    public static void setResourceCourseInfo(Context context, String userId, String groupId, ResourceCourseResp.CourseItem info) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString(resourceCourseInfoKey(userId, groupId), info.toJson());
        PrefsUtils.apply(editor);
    }

    public static ResourceCourseResp.CourseItem getCachedResourceCourseInfo(Context context, String userId, String groupId) {
        // Returns null when nothing is cached for this user and group; otherwise it parses the
        // stored JSON.
        String jsonString = getUserPreferences(context, userId).getString(resourceCourseInfoKey(userId, groupId), "");
        return StringUtils.isEmpty(jsonString) ? null : ResourceCourseResp.CourseItem.fromJson(jsonString);
    }

    private static String resourceCourseInfoKey(String userId, String programmeId) {
        // For example "cache_resource_course_info_u1_g9".
        return String.format("%s_%s_%s", "cache_resource_course_info", userId, programmeId);
    }


    /** 类目缓存*/
    public static void setCategory(Context context, String userId, String msgId, String gId, CategoryResp.Category info) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // A category is cached per user, message id and group, for example
        // "cache_category_u1_m5_g9".
        editor.putString(categoryKey(userId, msgId, gId), info.toJson());
        PrefsUtils.apply(editor);
    }

    public static CategoryResp.Category getCategory(Context context, String userId, String msgId, String gId) {
        String jsonString = getUserPreferences(context, userId).getString(categoryKey(userId, msgId, gId), "");
        return StringUtils.isEmpty(jsonString) ? null : CategoryResp.Category.fromJson(jsonString);
    }
    private static String categoryKey(String userId, String msgId, String gId) {
        return String.format("%s_%s_%s_%s", "cache_category", userId, msgId, gId);
    }

    /** 缓存作业目录信息的缓存*/
    public static void setCachedPraxisCategory(Context context, String userId, String gId, String pId, CategoryGroupResp info) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString(cachedPraxisCategoryKey(userId, gId, pId), info.toJson());
        PrefsUtils.apply(editor);
    }
    public static CategoryGroupResp getCachedPraxisCategory(Context context, String userId, String gId, String pId) {
        String jsonString = getUserPreferences(context, userId).getString(cachedPraxisCategoryKey(userId, gId, pId), "");
        // CategoryGroupResp is read back through parse rather than fromJson, and a missing entry
        // gives null.
        return StringUtils.isEmpty(jsonString) ? null : CategoryGroupResp.parse(jsonString);
    }

    private static String cachedPraxisCategoryKey(String userId, String gId, String pId) {
        return String.format("%s_%s_%s_%s", "cache_praxis_category", userId, gId, pId);
    }

    /** 作业详情*/
    public static void setPraxisInfoDetail(Context context, String userId, String msgId, String gId, Praxis info) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString(praxisInfoFullKey(userId, msgId, gId), info.toJson());
        PrefsUtils.apply(editor);
    }
    public static Praxis getPraxisInfoDetail(Context context, String userId, String msgId, String gId) {
        String jsonString = getUserPreferences(context, userId).getString(praxisInfoFullKey(userId, gId, msgId), "");
        return StringUtils.isEmpty(jsonString) ? null : Praxis.fromJson(jsonString);
    }
    private static String praxisInfoFullKey(String userId, String msgId, String gId) {
        // The key is the prefix followed by user, message id and group id, in the order the
        // parameters arrive.
        return String.format("%s_%s_%s_%s", "praxis_info", userId, msgId, gId);
    }

    /** 接收人信息的缓存*/
    public static void setCacheToPerson(Context context, String userId, String gId, String tId, String fromId, GroupRelationInfo info) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // GroupRelationInfo is serialized with toJsonString rather than toJson. The key also
        // includes group, tId and fromId.
        editor.putString(cacheToPersonKey(userId, gId, tId, fromId), info.toJsonString());
        PrefsUtils.apply(editor);
    }
    private static String cacheToPersonKey(String userId, String gId, String tId, String fromId) {
        return String.format("%s_%s_%s_%s_%s", "cache_to_person", userId, gId, tId, fromId);
    }



    /** 抄送人列表的缓存*/
    public static void setCcPersonCache(Context context, String userId, String gId, String tId, String ccPersonKeyUserId, GroupSelection ccPersons) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The cc list is cached per group, tId and ccPersonKeyUserId. getCachedCcPerson rebuilds
        // the same key through ccPersonCacheKey.
        editor.putString(ccPersonCacheKey(userId, gId, tId, ccPersonKeyUserId), ccPersons.toJson());
        PrefsUtils.apply(editor);
    }

    public static GroupSelection getCachedCcPerson(Context context, String userId, String gId, String tId, String ccPersonKeyUserId) {
        String jsonString = getUserPreferences(context, userId).getString(ccPersonCacheKey(userId, gId, tId, ccPersonKeyUserId), "");
        return StringUtils.isEmpty(jsonString) ? null : GroupSelection.parse(jsonString);
    }

    public static GroupSelection getCachedPerson(Context context, String userId, String gId, String tId, String received, String sendNtyDescription) {
        // The key adds both received and sendNtyDescription, so one group and tId can hold a
        // separate list for each pair of those values.
        String jsonString = getUserPreferences(context, userId).getString(personCacheKey(userId, gId, tId, received, sendNtyDescription), "");
        return StringUtils.isEmpty(jsonString) ? null : GroupSelection.parse(jsonString);
    }
    /** 接收人列表的缓存*/
    public static void setPersonCache(Context context, String userId, String gId, String tId, String received, String sendNtyDescription, GroupSelection persons) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString(personCacheKey(userId, gId, tId, received, sendNtyDescription), persons.toJson());
        PrefsUtils.apply(editor);
    }


    private static String personCacheKey(String userId, String gId, String tId, String received, String sendNtyDescription) {
        // For example "cache_person_u1_g9_t3_r_d", with six underscore-joined parts.
        return String.format("%s_%s_%s_%s_%s_%s", "cache_person", userId, gId, tId, received, sendNtyDescription);
    }

    private static String ccPersonCacheKey(String userId, String gId, String tId, String ccPersonKeyUserId) {
        return String.format("%s_%s_%s_%s_%s", "cache_cc_person", userId, gId, tId, ccPersonKeyUserId);
    }


    /** 可视范围*/
    public static void setVisualRang(Context context, String userId, String msgId, String gId, SelectableItem info) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The visible range is cached per user, message id and group. SelectableItem is read back
        // with parse, and a missing entry gives null.
        editor.putString(visualRangKey(userId, msgId, gId), info.toJson());
        PrefsUtils.apply(editor);
    }
    public static SelectableItem getVisualRang(Context context, String userId, String msgId, String gId) {
        String jsonString = getUserPreferences(context, userId).getString(visualRangKey(userId, msgId, gId), "");
        return StringUtils.isEmpty(jsonString) ? null : SelectableItem.parse(jsonString);
    }

    private static String visualRangKey(String userId, String msgId, String gId) {
        return String.format("%s_%s_%s_%s", "visual_rang", userId, msgId, gId);
    }

    /** 用户是否开启搜索模式*/
    public static void setSearchModel(Context context, String userId, String gId, String msgId, boolean isOpen) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The flag is stored as a native boolean, and isSearchModelOn reads false when none is
        // stored.
        editor.putBoolean(searchModelKey(userId, gId, msgId), isOpen);
        PrefsUtils.apply(editor);
    }

    public static boolean isSearchModelOn(Context context, String userId, String gId, String msgId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        return preferences.getBoolean(searchModelKey(userId, gId, msgId), false);
    }


    private static String searchModelKey(String userId, String gId, String msgId) {
        // The key puts group before message id, for example "cache_search_model_u1_g9_m5".
        return String.format("%s_%s_%s_%s", "cache_search_model", userId, gId, msgId);

    }

    /** 资源库设置值*/
    public static void setResourceLibValue(Context context, String userId, String groupId, String category, String value) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The value is stored as given, with no parsing, per user, group and category.
        editor.putString(resourceLibKey(userId, groupId, category), value);
        PrefsUtils.apply(editor);
    }
    private static String resourceLibKey(String userId, String groupId, String category) {
        return String.format("%s_%s_%s_%s", "resource_lib_key", userId, groupId, category);
    }
    public static String getResourceLibValue(Context context, String userId, String groupId, String category) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        // The default depends on the category: "1072" gives "9" and every other category gives
        // "8". A stored value always takes priority, so the default applies only when nothing has
        // been saved for this key.
        String defValue = "8";
        if ("1072".equals(category)) {
            defValue = "9";
        }
        return preferences.getString(resourceLibKey(userId, groupId, category), defValue);
    }


    /** 会议消息数据 */
    public static void setMeetingMessageDatas(Context context, String userId, String data) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The text is kept as is under a single key, and each call replaces it. The getter returns
        // null when nothing is stored.
        editor.putString("meeting_message_datas", data);
        PrefsUtils.apply(editor);
    }

    public static String getMeetingMessageDatas(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        return preferences.getString("meeting_message_datas",null);
    }

    /** 通知群组查询时间戳*/
    public static void setQueryNotifyGroupsTs(Context context, String userId, long ts) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The getter returns 0 when no timestamp has been saved.
        editor.putLong("query_notify_groups_ts", ts);
        PrefsUtils.apply(editor);
    }

    public static long getQueryNotifyGroupsTs(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        return preferences.getLong("query_notify_groups_ts", 0);
    }

    /** 群组列表查询时间戳*/
    public static void setQueryGroupListV2Ts(Context context, String userId, long ts) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // This key is separate from query_notify_groups_ts, so the two timestamps never overwrite
        // each other.
        editor.putLong("query_group_list_v2_ts", ts);
        PrefsUtils.apply(editor);
    }

    public static long getQueryGroupListV2Ts(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        return preferences.getLong("query_group_list_v2_ts", 0);
    }

    /** 群组消息获取时间*/
    public static void setGetGroupMessageTime(Context context, String userId, String groupId, long ts) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The time is kept per group, for example "get_group_message_time_u1_g9", and reads 0
        // until set.
        editor.putLong(getGroupMessageTimeKey(userId, groupId), ts);
        PrefsUtils.apply(editor);
    }

    public static long getGroupMessageTime(Context context, String userId, String groupId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        return preferences.getLong(getGroupMessageTimeKey(userId, groupId), 0);
    }

    private static String getGroupMessageTimeKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "get_group_message_time", userId, groupId);
    }

    /**
     * 是否隐藏 vc 消息提示
     */
    public static void setHideVcMessageTip(Context context, String userId, String groupId) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The setter takes no flag and always stores true. isHideVcMessageTip returns false until
        // it has been called for that user and group.
        editor.putBoolean(hideVcMessageTipKey(userId, groupId) , true);
        PrefsUtils.apply(editor);
    }
    public static boolean isHideVcMessageTip(Context context, String userId, String groupId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        return preferences.getBoolean(hideVcMessageTipKey(userId, groupId), false);
    }

    private static String hideVcMessageTipKey(String userId, String groupId) {
        return String.format("%s_%s_%s", "hide_vc_message_tip", userId, groupId);
    }


    public static boolean isStartUpEveryDaySport(Context context, String userId){
        SharedPreferences preferences = getUserPreferences(context, userId);
        // One key per user file, false until setStartUpEveryDaySport has stored true; the setter
        // always writes true.
        return preferences.getBoolean("is_start_up_every_day_sport" , false);
    }

    public static void setStartUpEveryDaySport(Context context, String userId){
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putBoolean("is_start_up_every_day_sport", true);
        PrefsUtils.apply(editor);
    }

    /** 用户点击哪个导航索引*/
    public static void setUserSelectIndex(Context context, String userId, int index) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // A plain int index, which reads 0 when nothing has been saved.
        editor.putInt("user_select_index", index);
        PrefsUtils.apply(editor);
    }

    public static int getUserSelectIndex(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        return preferences.getInt("user_select_index", 0);
    }

    /** 首次请求的日期*/
    public static void setFirstRequestTime(Context context, String userId, String groupId) {
        // Both this method and isFirstRequestToday open the file named by groupId and use the key
        // "first_request_<group>_<user>", so they read and write the same entry. The value is
        // today's date as formatted by DateTimeUtil.formatCompactDate.
        SharedPreferences.Editor editor = getUserPreferences(context, groupId).edit();
        String time = DateTimeUtil.formatCompactDate(context, new Date());
        editor.putString(String.format("first_request_%s_%s", groupId, userId), time);
        PrefsUtils.apply(editor);
    }

    public static boolean isFirstRequestToday(Context context, String userId, String groupId) {
        SharedPreferences preferences = getUserPreferences(context, groupId);
        // Formats the current date the same way and compares it with the stored text ignoring
        // case. The result is true only when today's text matches what setFirstRequestTime stored.
        String time = DateTimeUtil.formatCompactDate(context, new Date());
        String timeUser = preferences.getString(String.format("first_request_%s_%s", groupId, userId), "");
        return StringUtils.isSameIgnoreCase(time, timeUser);
    }

    /**
     * 保存&获取点击开关的状态
     */
    public static void setClickEnable(Context context, String userId, boolean status) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putBoolean("click_enable", status);
        PrefsUtils.apply(editor);
    }

    public static boolean isClickEnable(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        // The default is true, so clicks count as enabled until false is stored.
        return preferences.getBoolean("click_enable", true);
    }

    public static void setRawString(Context context, String userId, String key, String data) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        // The caller-supplied key goes straight into the user's file, so it reads or overwrites
        // any entry the other methods use if the names match.
        editor.putString(key, data);
        PrefsUtils.apply(editor);
    }

    public static String getRawString(Context context, String userId,
                                      String key, String defValue) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        return preferences.getString(key, defValue);
    }

    /** 审批人缓存*/
    public static void setApproveToUser(Context context, String userId, String gId, String tId, String value) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString(approveToUserKey(userId, gId, tId), value);
        PrefsUtils.apply(editor);
    }

    public static String getApproveToUser(Context context, String userId, String gId, String tId) {
        // Returns an empty string rather than null when no approver has been stored for this user,
        // group and tId.
        return getUserPreferences(context, userId).getString(approveToUserKey(userId, gId, tId), "");
    }
    private static String approveToUserKey(String userId, String gId, String tId) {
        return String.format("%s_%s_%s_%s", "approve_to_user", userId, gId, tId);
    }

    /** 用户点击上次发送了哪个类型*/
    public static void setLastPublishApp(Context context, String userId, String groupId, String appPubType) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putString(lastPublishAppKey(userId, groupId), appPubType);
        PrefsUtils.apply(editor);
    }
    private static String lastPublishAppKey(String userId, String groupId) {
        // This key places the group id before the user id, for example "last_publish_app_g9_u1".
        return String.format("%s_%s_%s", "last_publish_app", groupId, userId);
    }

    /**
     * 站内信单行字符个数
     */
    public static int getSiteCharSingleLineCount(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        // Reads 0 when no count has been stored.
        return preferences.getInt("site_char_single_line_count", 0);
    }

    public static void setSiteCharSingleLineCount(Context context, String userId, int count) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putInt("site_char_single_line_count", count);
        PrefsUtils.apply(editor);
    }

    /**
     * 是否隐藏课堂记录提示
     */
    public static boolean isHideClassRecorderTip(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        // Reads false until setHideClassRecorderTip stores true.
        return preferences.getBoolean("hide_class_recorder_tip", false);
    }

    public static void setHideClassRecorderTip(Context context, String userId, boolean status) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putBoolean("hide_class_recorder_tip", status);
        PrefsUtils.apply(editor);
    }

    /**
     * 下课提示只显示一次，以版本号记录是否已显示
     */
    public static boolean shouldShowClassOverTip(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        // A number is stored rather than a boolean, and the tip shows while it is below 1. A
        // missing entry reads 0, so the result is true. After markClassOverTipShown stores 1, it
        // is false.
        return preferences.getInt("show_class_over_tip_ver", 0) < 1;
    }

    public static void markClassOverTipShown(Context context, String userId) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putInt("show_class_over_tip_ver", 1);
        PrefsUtils.apply(editor);
    }

    /**
     * 样式单行字符个数（浮点）
     */
    public static float getStyleCharSingleLineFloatCount(Context context, String userId) {
        SharedPreferences preferences = getUserPreferences(context, userId);
        // The count is stored as a float and reads 0 when unset.
        return preferences.getFloat("style_char_single_line_float_count", 0);
    }

    public static void setStyleCharSingleLineFloatCount(Context context, String userId, float formatCount) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putFloat("style_char_single_line_float_count", formatCount);
        PrefsUtils.apply(editor);
    }

    private static String appVisitedKey(String groupNumber, String appType) {
        // This key leaves out the user id, unlike the other builders; separation between users
        // comes only from the per-user file. For example "app_visited_G9_t1".
        return String.format("%s_%s_%s", "app_visited", groupNumber, appType);
    }

    /** Records that the user opened (visited = true) an app of a group, or clears it. */
    public static void markAppVisited(Context context, String userId, String groupNumber, String appType, boolean visited) {
        SharedPreferences.Editor editor = getUserPreferences(context, userId).edit();
        editor.putBoolean(appVisitedKey(groupNumber, appType), visited);
        PrefsUtils.apply(editor);
    }

    /** Whether the user has opened the app of the group before (see markAppVisited). */
    public static boolean isAppEnabled(Context context, String userId, String groupNumber, String appType) {
        // Reads the flag that markAppVisited writes for the same group number and app type, and
        // gives false until true is stored.
        return getUserPreferences(context, userId).getBoolean(appVisitedKey(groupNumber, appType), false);
    }
}
