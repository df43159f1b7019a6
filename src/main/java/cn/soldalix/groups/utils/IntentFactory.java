/*
 * Every create variant starts from NormalActivityIntents.createIntent for the fragment class and
 * then fills the autowired arguments by position through IntentAutowire. applyDefaults adds the
 * "na_ss" flag to an existing intent. selectMembers turns relation infos into user ids and
 * delegates to GroupMembersIntentFactory.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;

/**
 * Intents that open a screen (a fragment shown in NormalActivity), optionally with its
 * autowired arguments.
 */
public class IntentFactory {

    public static Intent create(Context context, Class<? extends Fragment> clazz) {
        return NormalActivityIntents.createIntent(context, clazz);
    }

    /** The screen with one autowired argument. */
    public static Intent createWithArg(Context context, Class<? extends Fragment> clazz, Object arg) {
        // arg is declared Object, so even an array goes in as one argument; passed to the varargs
        // create, an array would be spread.
        return IntentAutowire.injectIntent(create(context, clazz), clazz, arg);
    }

    /** The screen with its autowired arguments, in the order its Autowire class lists the keys. */
    public static Intent create(Context context, Class<? extends Fragment> clazz, Object... args) {
        return IntentAutowire.injectIntent(create(context, clazz), clazz, args);
    }

    /**
     * The options a plain screen opens with: after a restore NormalActivity keeps the restored
     * fragment ("na_ss") instead of stacking a new one on it.
     */
    public static Intent applyDefaults(Intent intent) {
        // putExtra returns the same intent, so the passed intent itself is changed and returned.
        return intent.putExtra("na_ss", true);
    }

    /**
     * The member picker of the group with the given members preselected (by user id), see
     * {@link GroupMembersIntentFactory#createGroupMembersIntent}.
     */
    public static Intent selectMembers(Context context, String groupId, String groupNumber, String title,
                                       boolean multi, boolean selectAll, int selectType,
                                       ArrayList<GroupRelationInfo> selected, ArrayList<String> filterIds) {
        // selected is reduced to user ids by Utility.collectUserIds; every other argument is
        // passed through unchanged.
        return GroupMembersIntentFactory.createGroupMembersIntent(context, groupId, groupNumber, title, multi,
                selectAll, selectType, Utility.collectUserIds(selected), filterIds);
    }
}
