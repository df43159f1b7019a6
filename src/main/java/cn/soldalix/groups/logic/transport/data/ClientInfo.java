/*
 * Keeps the client's current context in static fields shared by the whole process. The home screen
 * calls save once the user picks a group, and any code can then read the group from the static
 * getters. A ClientInfo instance copies groupId, groupNumber and groupType as they stand when it
 * is created, so a snapshot does not follow later picks. The identity getters build keys from the
 * app's client id, the user id in UserInfo and the package's version.
 */
package cn.soldalix.groups.logic.transport.data;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.UUID;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;

/**
 * The client's current context: the group (school, class or app) the user picked on the home
 * screen (saved by the home screen's selectApp) and this client's own identity (client id,
 * version). Screens opened from the home screen read the picked group from here.
 */
public class ClientInfo {

    /**
     * Every field is null until save runs, so the getters return null before a group is picked.
     */
    private static String groupName;
    private static String groupId;
    private static String groupType;
    private static String schoolId;
    private static String classId;
    private static String schoolImageUrl;
    private static String groupNumber;
    private static String schoolName;
    /**
     * Kept as a plain Object; callers cast it to the type they stored.
     */
    private static Object memberInfo;
    /**
     * Not touched by save; it stays false until setManageable is called, and a new pick does not
     * reset it.
     */
    private static boolean manageable;

    /** Snapshot of the current context, for builders that take one. */
    private final String snapshotGroupId = groupId;
    /**
     * Field initializers run in create(), so calling create before save captures nulls, and
     * calling it after a later save captures the new group.
     */
    private final String snapshotGroupNumber = groupNumber;
    private final String snapshotGroupType = groupType;

    /** Saves the group the user picked; the member info is the user's entry in that group. */
    public static synchronized void save(String name, String id, String type, String school, String clazz,
                                         String imageUrl, String number, String parentName, Object member) {
        groupName = name;
        groupId = id;
        groupType = type;
        schoolId = school;
        classId = clazz;
        schoolImageUrl = imageUrl;
        groupNumber = number;
        // The parent's name goes into schoolName, which getParentGroupName returns.
        schoolName = parentName;
        memberInfo = member;
    }

    public static ClientInfo create() {
        return new ClientInfo();
    }

    public String getSnapshotGroupId() {
        return snapshotGroupId;
    }

    public String getSnapshotGroupNumber() {
        return snapshotGroupNumber;
    }

    public String getSnapshotGroupType() {
        return snapshotGroupType;
    }

    public static String getGroupId() {
        return groupId;
    }

    public static String currentGroupId() {
        return groupId;
    }

    /** Key of the picked group ("" when none is picked yet). */
    public static String getCurrentKey() {
        return groupId == null ? "" : groupId;
    }

    public static String getGroupName() {
        return groupName;
    }

    public static String currentGroupName() {
        return groupName;
    }

    public static String getClientName() {
        return groupName;
    }

    public static String getGroupNumber() {
        return groupNumber;
    }

    public static String currentGroupNumber() {
        return groupNumber;
    }

    public static String getGroupType() {
        return groupType;
    }

    public static String getSchoolId() {
        return schoolId;
    }

    public static String getClassId() {
        return classId;
    }

    public static String getSchoolImageUrl() {
        return schoolImageUrl;
    }

    /** The picked group's parent (its school). */
    public static String getParentGroupName() {
        return schoolName;
    }

    public static String getParentGroupNumber() {
        // Returns the school id as the parent's number.
        return schoolId;
    }

    public static Object getMemberInfo() {
        return memberInfo;
    }

    public static String getUserId() {
        return UserInfo.getInstance().getUserId();
    }

    /** The user's id inside the picked group: the group id joined to the user id. */
    public static String getGroupUserId() {
        // With group "g1" and user "u7" this gives "g1_u7"; before any group is picked it gives
        // the user id alone.
        return groupId == null ? getUserId() : groupId + "_" + getUserId();
    }

    /** The user's role in the picked group: its group type. */
    public static String getRole() {
        return groupType;
    }

    public static String getUserType() {
        return groupType;
    }

    public static String getAppType() {
        return groupType;
    }

    public static String getClientType() {
        return "android";
    }

    public static boolean isManageable() {
        return manageable;
    }

    public static void setManageable(boolean value) {
        manageable = value;
    }

    public static String getClientId() {
        return MGApp.getClientId(MGApp.getInstance());
    }

    /** Key of this client and user: client id joined to the user id. */
    public static String getClientKey() {
        // Concatenation turns a null part into the text "null", so the key always has both parts.
        return getClientId() + "_" + getUserId();
    }

    /** Storage key of the picked group's values for the user. */
    public static String getStorageKey() {
        // Keyed by group number, so each picked group gets its own storage; with no group picked,
        // concatenation gives "client_null".
        return "client_" + getGroupNumber();
    }

    public static String configKey() {
        return "config_" + getGroupNumber();
    }

    /** A new local id for something this client creates (a message sent before the server knows it). */
    public static String getId() {
        // A random UUID on every call, so two calls never share an id by design.
        return UUID.randomUUID().toString();
    }

    private static PackageInfo packageInfo() {
        Context context = MGApp.getInstance();
        // Any failure to read the package info becomes null, which the version getters below turn
        // into "" and 0.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }
}
