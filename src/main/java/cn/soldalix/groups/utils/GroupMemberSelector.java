/*
 * Fills the GroupMembers picker's intent with its main options and then applies showSelf and
 * selectType on top.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import cn.soldalix.groups.ui.GroupMembers;

/**
 * Builds the intent of the group member picker ({@link GroupMembers}) with the picker's options
 * in one call.
 */
public class GroupMemberSelector {

    private GroupMemberSelector() {
    }

    /**
     * The member picker of a group: ids are pre-selected, filterIds are left out; showSelf lists
     * the current user too, and selectType picks which members load (0 keeps the picker's default).
     */
    public static Intent createSelectIntent(Context context, String groupId, String groupNumber, String title,
                                            boolean multi, boolean showSelf, int selectType,
                                            ArrayList<String> ids, ArrayList<String> filterIds) {
        Intent intent = GroupMembers.createIntent(context, groupId, groupNumber, title, multi, ids, filterIds);
        // showSelf is always written, true or false.
        GroupMembers.setShowSelf(intent, showSelf);
        // A selectType of 0 puts nothing, so the picker's own default applies; any other value
        // overrides it.
        if (selectType != 0) {
            GroupMembers.putSelectType(intent, selectType);
        }
        return intent;
    }
}
