/*
 * Screen built on EditSingleText that shows one of two fragments for the same launch intent. The
 * fragment that adds a class group is the default. The fragment that edits a group name is used
 * when the boolean edit-mode extra is set. Callers build the intent with newIntent, may call
 * putSingleMode, and then start it. The fragment is picked when createFragment asks for it.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.AddClassGroupFragment;
import cn.soldalix.groups.ui.fragment.EditClassGroupNameFragment;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;

/**
 * 添加群
 */
public class AddClassGroup extends EditSingleText {

    /**
     * 添加群
     *
     * @param context 当前上下文
     * @param myGroupsId 我的群组Id
     * @return Intent
     */
    public static Intent newIntent(Context context, String myGroupsId, String groupTitle, String id) {
        // The extras keys do not follow the parameter names: groupTitle goes under "group_number"
        // and id under "sub_title". The fragments read these exact keys.
        Intent localIntent = new Intent(context, AddClassGroup.class);
        localIntent.putExtra("group_id", myGroupsId);
        localIntent.putExtra("group_number", groupTitle);
        localIntent.putExtra("sub_title", id);
        return localIntent;
    }

    /**
     * 获取fragment
     *
     * @return Fragment
     */
    public static EditSingleTextFragment getFragment(Intent paramIntent) {
        // A missing extra reads as false, so intents that never went through putSingleMode open in
        // add mode.
        if (paramIntent.getBooleanExtra(AddClassGroupFragment.EDIT_MODE_KEY, false)) {
            return createFragment(EditClassGroupNameFragment.class, paramIntent);
        }

      return createFragment(AddClassGroupFragment.class, paramIntent);
    }

    /**
     * @param mode 编辑模式true,新建模式false
     */
    public static void putSingleMode(Intent paramIntent, boolean mode) {
        paramIntent.putExtra(AddClassGroupFragment.EDIT_MODE_KEY, mode);
    }

    /**
     * Delegates to the static getFragment so the activity and any other caller make the same mode
     * choice from the intent.
     */
    @Override
    protected EditSingleTextFragment createFragment(Intent paramIntent) {
        return getFragment(paramIntent);
    }
}
