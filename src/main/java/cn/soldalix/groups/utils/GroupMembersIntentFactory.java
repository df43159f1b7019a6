/*
 * Builds the group members intent through GroupMembers.createIntent, passing the filter lists
 * straight through, then stores the selection type and the select-all flag on it with the
 * GroupMembers helpers.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.GroupMembers;

import java.util.ArrayList;

public class GroupMembersIntentFactory {

    public static Intent createGroupMembersIntent(Context context, String groupNumber, String parentId, String userId,  boolean isPrivate, boolean isAllSelect, int selectType, ArrayList<String> roleFilters, ArrayList<String> userFilters) {
        Intent intent = GroupMembers.createIntent(context, groupNumber, parentId, userId, isPrivate, roleFilters, userFilters);
        GroupMembers.putSelectType(intent, selectType);
        GroupMembers.putSelectAll(intent, isAllSelect);

        return intent;
    }
}
