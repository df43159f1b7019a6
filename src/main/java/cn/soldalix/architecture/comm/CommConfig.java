/*
 * Answers build and type questions by comparing fixed strings, so the two constants decide every
 * edition and style check. With EDITION "app" and HOME_STYLE "oem", every edition check returns
 * false and isOemHomeStyle is the only style check that returns true. The type checks compare a
 * caller's code with fixed values and are false for null. The uri methods return fixed provider
 * uris, and refresh and clearSession keep the last session's user id in a static field.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ProviderUris;

/**
 * The build's common settings: which edition and home style this build is, the user and group
 * type codes ("2" teacher, "3" parent, "4" student; group "5" school, "8"/"9" organisations,
 * "23" course), and the content uris of the signed-in user's groups.
 */
public class CommConfig {

    /** This build is the plain app edition with the OEM home page. */
    private static final String EDITION = "app";
    private static final String HOME_STYLE = "oem";

    /**
     * Static, so it is shared by all callers and is cleared only by clearSession.
     */
    private static String sessionUserId;

    public static boolean isPartnerEdition() {
        return "partner".equals(EDITION);
    }

    public static boolean isSecondPartnerEdition() {
        return "partner2".equals(EDITION);
    }

    public static boolean isClassTreeEdition() {
        return "class_tree".equals(EDITION);
    }

    public static boolean isCmcc() {
        return "cmcc".equals(EDITION);
    }

    public static boolean isLydz() {
        return "lydz".equals(EDITION);
    }

    public static boolean isOemHomeStyle() {
        return "oem".equals(HOME_STYLE);
    }

    public static boolean isLyStyle() {
        return "ly".equals(HOME_STYLE);
    }

    public static boolean isPortalStyle() {
        return "portal".equals(HOME_STYLE);
    }

    /** Only the partner editions name the home page in the search hint. */
    public static boolean useHomePageTitle() {
        // With EDITION set to "app", this always returns false.
        return isPartnerEdition() || isSecondPartnerEdition();
    }

    public static boolean isVideoEnabled() {
        return true;
    }

    /** Foreground services need a notification channel from Android 8.0 on. */
    public static boolean shouldStartForeground() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isTeacher(String userType) {
        return "2".equals(userType);
    }

    public static boolean isParent(String userType) {
        return "3".equals(userType);
    }

    public static boolean isStudent(String userType) {
        return "4".equals(userType);
    }

    public static boolean isSchool(String groupType) {
        return "5".equals(groupType);
    }

    /** Schools and organisations keep their app settings per group. */
    public static boolean isGroupType(String groupType) {
        // Type "10" is not included here, although CommUtils counts it among the official account
        // types.
        return "5".equals(groupType) || "8".equals(groupType) || "9".equals(groupType);
    }

    public static boolean isCurriculumGroup(String groupType) {
        return "23".equals(groupType);
    }

    /** A state or flag of "1" marks a relation as flagged. */
    public static boolean isFlagged(String value) {
        return "1".equals(value);
    }

    public static boolean isFlagged(Integer value) {
        // The null check comes first, so a null Integer gives false instead of failing on
        // unboxing.
        return value != null && value == 1;
    }

    /** The column entry shows in class and course groups and for their sub types. */
    public static boolean showColumn(String groupType, String subType) {
        // Both tests are delegated to AppConfig; the result is true if either one holds.
        return AppConfig.isClassOrParent(groupType, subType) || AppConfig.isClassType(groupType);
    }

    /** The message tabs of a group are the app types it allows. */
    public static String[] getTabTypes(String groupType) {
        return AppConfig.getAllowedAppIds(groupType);
    }

    /** The user's own groups; rows are filtered by user id in the query itself. */
    public static Uri getGroupsUri(Context context, String userId) {
        // context and userId are not used; every user gets the same uri.
        return ProviderUris.Group2.myGroupUri;
    }

    /** All stored groups; rows are filtered by user id in the query itself. */
    public static Uri buildUri(Context context, String userId) {
        return ProviderUris.Group2.uri;
    }

    /** Remembers whose session the settings were last refreshed for. */
    public static void refresh(Context context, String userId) {
        // Only stores the id; nothing is reloaded here.
        sessionUserId = userId;
    }

    public static void clearSession() {
        sessionUserId = null;
        // Clears both the stored session id and the access token held by UserInfo.
        UserInfo.getInstance().clearAccessToken();
    }
}
