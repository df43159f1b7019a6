/*
 * Static helpers for user selection: they set the select flag on a list of GroupRelationInfo and
 * test whether a list of role codes contains a given code.
 */
package cn.soldalix.groups.ui.userselect.util;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserSelectHelper {

    public static void setSelectedState(List<GroupRelationInfo> infos, boolean selectState) {
        if (Utility.isNotEmpty(infos)) {
            for (GroupRelationInfo info : infos) {
                // Entries whose type2 is "18" keep their current select flag; every other entry
                // gets selectState. A null or empty list is a no-op.
                if (!"18".equals(info.getType2())) {
                    info.setIsSelect(selectState);
                }
            }
        }
    }

    public static boolean hasRole4(ArrayList<String> userTypes) {
        return containsRole(userTypes, "4");
    }

    public static boolean containsRole(ArrayList<String> list, String str) {
        // A null or empty list returns false, so callers need not check for null first.
        if (Utility.isNotEmpty(list)) {
            return list.contains(str);
        }

        return false;
    }

    public static boolean hasRole2(ArrayList<String> userTypes) {
        return containsRole(userTypes, "2");
    }

    public static boolean hasRole3(ArrayList<String> userTypes) {
        return containsRole(userTypes, "3");
    }

    public static boolean hasRole18(ArrayList<String> userTypes) {
        return containsRole(userTypes, "18");
    }
}
