/*
 * Static checks that compare string codes and the SDK level against fixed values, plus one method
 * that picks a list of app ids for a group type. Each string check puts the literal first
 * ("5".equals(x)), so a null argument gives false instead of throwing. One shared instance,
 * created when the class loads, carries the instance-level switch isReplyEnabled. The methods
 * share no state and can be called in any order.
 */
package cn.soldalix.architecture.comm;

import android.os.Build;

import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.StringUtils;

public class AppConfig {

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSchoolGroup(String groupType) {
        return "5".equals(groupType);
    }

    /**
     * The && short-circuits. msg is only read when type is one of the listed codes, so msg may be
     * null for any other type but must be non-null for those.
     */
    public static boolean isFeatureEnabled(String type, Message2 msg) {
        return ("1177".equals(type) || "1228".equals(type)
                || "1157".equals(type) || "121601".equals(type)
                || "1058".equals(type) || "104901".equals(type)
                || "1161".equals(type)) && msg.getIsInterface();
    }

    /**
     * Either argument alone is enough. For example, type "7" with subType "4" gives true.
     */
    public static boolean isClassOrParent(String type, String subType) {
        return "23".equals(type) || "5".equals(type) || "3".equals(subType) || "4".equals(subType);
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isClassType(String groupType) {
        return "2".equals(groupType);
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isCourseType(String groupType) {
        return "23".equals(groupType);
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isDepartmentType(String groupType) {
        return "1".equals(groupType);
    }

    public static boolean isTypeThree(String type) {
        return "3".equals(type);
    }

    public static boolean isTypeFour(String type) {
        return "4".equals(type);
    }

    public static boolean isTypeTwo(String type) {
        return "2".equals(type);
    }

    /**
     * Compares against the decimal text of 100000. "100000" matches; "0100000" or " 100000" does
     * not.
     */
    public static boolean isSpecialGroup(String groupType) {
        return StringUtils.nullSafeEquals(String.valueOf(100000), groupType);
    }

    public static boolean isBuiltInApp(String type) {
        return "1051".equals(type) || "1011".equals(type) || "1292".equals(type) || "1016".equals(type);
    }

    public static boolean isSchoolAppType(String type){
        return "115002".equals(type) || "115006".equals(type) || "115001".equals(type) ||
               "115007".equals(type);
    }

    public static boolean isTypeEleven(String type) {
        return "11".equals(type);
    }

    /**
     * Picks one of three lists. Group types "5", "8" and "9" take the list that starts with
     * "1019". "22" takes the shorter second list. Any other value, including null, takes the first
     * list. Each call builds a new array, so a caller may change the one it gets without affecting
     * later calls.
     */
    public static String[] getAllowedAppIds(String groupType) {
        if (!"5".equals(groupType) && !"8".equals(groupType) && !"9".equals(groupType)) {
            if (!"22".equals(groupType)) {
                return new String[]{"1035", "1023", "1024", "1025", "1026", "1027", "1028", "1041", "8000", "1060", "1182",
                        "1187", "120801", "1193", "1076", "1108", "1067", "1090", "1091", "1130", "1157", "1168", "1132",
                        "1194", "1191", "120601", "120602", "1198", "115001", "125501", "128301", "125701", "129001"};
            } else {
                return new String[]{"1035", "1023", "1024", "1025", "1026", "1027", "1028", "1041", "8000", "1060", "1182",
                        "1187", "120801", "1193", "1076", "1108", "1067", "1090", "1091", "1130", "1168", "1132", "120601",
                        "120602", "1191", "128301", "115001"};
            }
        } else {
            return new String[]{"1019", "1035", "1023", "1024", "1025", "1026", "1027", "1028", "1041", "8000", "1060",
                    "1182", "1187", "120801", "1193", "1076", "1067", "1090", "1091", "1130", "1132", "1168", "1171",
                    "120601", "120602", "1191", "115001", "122102", "122103", "121602", "128301", "122104"};
        }
    }

    /**
     * Built eagerly when the class is initialised, so getInstance returns the same object on every
     * call.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Readers may reply to official account messages. */
    public boolean isReplyEnabled() {
        return true;
    }

    /** Schools and organisations keep their app settings per group. */
    public static boolean isGroupType(String groupType) {
        // The answer comes wholly from CommConfig; this method adds no check of its own.
        return CommConfig.isGroupType(groupType);
    }

    public static boolean isOrganizationType(String groupType) {
        return "8".equals(groupType) || "9".equals(groupType) || "10".equals(groupType);
    }

    /** Column (subscription) groups. */
    public static boolean isColumnGroup(String groupType) {
        return "20".equals(groupType);
    }

    /** A column group, or any group opened from a column entry. */
    public static boolean isColumnGroupFrom(String groupType, String fromViewId) {
        return isColumnGroup(groupType) || StringUtils.isNotEmpty(fromViewId);
    }

    /** Relations in state "-1" are hidden. */
    public static boolean isHiddenStatus(String status) {
        return "-1".equals(status);
    }

    /** The leave apps: student leave ("1") and teacher leave ("3"). */
    public static boolean isLeaveApp(String appCategoryId) {
        return "1".equals(appCategoryId) || "3".equals(appCategoryId);
    }

    /** The meeting leave app. */
    public static boolean isMeetingApp(String appCategoryId) {
        return "2".equals(appCategoryId);
    }

    /** The signed-in person's own entry. */
    public static boolean isSelf(String type) {
        return "1".equals(type);
    }

    /** Pen cards are of type 11 and 13. */
    public static boolean isVPenCardType(String cardType) {
        return "11".equals(cardType) || "13".equals(cardType);
    }

    /**
     * evaluateJavascript on a web view needs KitKat or later; older devices report false here.
     */
    public static boolean supportsEvaluateJs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLedReminderDisabled() {
        return false;
    }
}
