/*
 * Opens a group member list whose fragment is chosen by the int extra "action_type". 0 or absent
 * gives GroupMembersFragment, 1 gives SelectGroupMembersFragment, 2 gives
 * SelectCommendGroupMenbersFragment and 3 gives SelectEncourageMembersFragment. The createIntent
 * overloads build on one another, each later one calling an earlier one and then adding or
 * overwriting extras. The static put and set helpers add options to an intent that is already
 * built.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupMembersFragment;
import cn.soldalix.groups.ui.fragment.SelectCommendGroupMenbersFragment;
import cn.soldalix.groups.ui.fragment.SelectEncourageMembersFragment;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 群成员
 *
 */
public class GroupMembers extends MGBaseFragmentActivity {

	/**
	 * Every createIntent overload goes through this base builder, so group_id, group_number,
	 * group_name and group_type are present in their intents, with group_type possibly null.
	 */
	public static Intent createIntent(Context ctx, String groupId, String groupNumber, String groupName,String type) {
		Intent intent = new Intent(ctx, GroupMembers.class);
		intent.putExtra("group_id", groupId)
				.putExtra("group_number", groupNumber)
				.putExtra("group_name", groupName)
				.putExtra("group_type", type);
		return intent;
	}

    /**
     * Sets action_type 3 so the encourage-members picker opens. The hide argument is stored as
     * multi_select, and show_user_types is limited to the single entry "4".
     */
    public static Intent createEvaluateIntent(Context ctx, String groupId, String groupNumber, String title,
                                              boolean hide) {
        Intent intent = new Intent(ctx, GroupMembers.class);
        intent.putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", title)
                .putExtra("multi_select",hide)
        .putExtra("action_type", 3);
        putTitle(intent, ctx.getString(R.string.group_evaluate_relative_members));
        ArrayList<String> showUserTypes = new ArrayList<>();
        showUserTypes.add("4");
        putShowUserTypes(intent, showUserTypes);
        return intent;
    }

    public static Intent createIntent(Context ctx, String groupId, String groupNumber, String title,boolean multi,
							   ArrayList<String> ids,ArrayList<String> filterIds) {
		// Starts from the basic intent with a null group_type, then sets action_type to 1 so the
		// selection fragment opens.
		Intent intent = createIntent(ctx, groupId, groupNumber, title,null);
        intent.putExtra("action_type", 1);
        intent.putExtra("multi_select",multi);
        // A null or empty list leaves its key out, so the fragment sees no preselection or filter
        // rather than an empty list.
        if (ids != null && !ids.isEmpty()) {
            intent.putExtra("selected_ids_in", ids);
        }
        if (filterIds != null && !filterIds.isEmpty()) {
            intent.putExtra("filter_ids", filterIds);
        }
		return intent;
	}
    public static Intent createIntent(Context context, String groupId, String groupName, String title,boolean multi,
                                      ArrayList<String> ids,ArrayList<String> filterIds, String type){
        // The third argument, though named groupName, ends up in the group_number extra, because
        // it fills that position in the called overload.
        Intent intent = createIntent(context, groupId, groupName, title, multi, ids, filterIds);
        intent.putExtra("group_type", type);
        return intent;
    }
    public static Intent createIntent(Context context, String groupId, String groupName, String title, boolean multi,
                                      ArrayList<String> ids,ArrayList<String> filterIds,String action,String id){
        Intent intent = createIntent(context,groupId,groupName,title,multi,ids,filterIds);
        // Overwrites the action_type 1 set by the called overload with 2, which gives
        // SelectCommendGroupMenbersFragment, and stores action as group_type and id as
        // group_avatar.
        intent.putExtra("group_type",action)
                .putExtra("group_avatar",id)
                .putExtra("action_type", 2);
        return intent;
    }

    public static Intent setShowSelf(Intent intent, boolean showSelf) {
        return intent.putExtra("show_self", showSelf);
    }

    /** Single selection is the picker without multi_select. */
    public static Intent setSingleSelect(Intent intent, boolean singleSelect) {
        // Inverts the flag: setSingleSelect(intent, true) writes multi_select false. Whichever of
        // this and setMultiSelect runs last decides the value.
        return intent.putExtra("multi_select", !singleSelect);
    }

    public static Intent putSelectType(Intent intent, int type) {
        return intent.putExtra("select_type", type);
    }

    /**
     * 放最大选择数
     *
     * @param intent
     * @param count    最大数
     * @param errorMsg 错误弹出
     * @return 填充的intent
     */
    public static Intent putMaxCount(Intent intent, int count, int errorMsg) {
        // Writes the limit and its error value as a pair; errorMsg is an int, not a text.
        return intent
                .putExtra("max_count", count)
                .putExtra("max_count_error_msg", errorMsg);
    }

    /**
     * 放入要显示用户类型的列表
     *
     * @param list 用户组, 要显示的
     */
    public static Intent putShowUserTypes(Intent intent, ArrayList<String> list) {
        return intent.putExtra("show_user_types", list);
    }

    /**
     * Unlike the other builders, this puts the id into group_number rather than group_id, together
     * with select_type 11 and action_type 1, so the selection fragment opens with select-all
     * shown.
     */
    public static Intent createCategoryIntent(Context ctx, String groupId, String categoryId, boolean multi) {
        final Intent intent = new Intent(ctx, GroupMembers.class);
        intent.putExtra("select_type", 11);
        intent.putExtra("action_type", 1);
        intent.putExtra("group_number", groupId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("multi_select", multi);
        putShowSelectAll(intent, true);
        return intent;
    }

    public static GroupMembersFragment createFragment(Intent intent) {
        int type = intent.getIntExtra("action_type", 0);
        GroupMembersFragment fragment;
        if (type == 1) {
            // 选择查看
            fragment = createFragment(SelectGroupMembersFragment.class, intent);
        } else if (type == 2){
            fragment = createFragment(SelectCommendGroupMenbersFragment.class,intent);
        } else if(type == 3){
            fragment = createFragment(SelectEncourageMembersFragment.class,intent);
        } else {
            // 正常查看
            fragment = createFragment(GroupMembersFragment.class, intent);
        }
        return fragment;
    }

    public static void putTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    /**
     * 是否显示全选
     *
     * @param intent        Intent
     * @param isShowSelectAll 显示全选 true
     */
    public static Intent putShowSelectAll(Intent intent, boolean isShowSelectAll) {
        return intent.putExtra("show_select_all", isShowSelectAll);
    }

    public static void putDefaultShow(Intent intent, int type) {
        intent.putExtra("default_show", type);
    }

    /**
     * 是否允许用户不选择接受者
     */
    public static void putAllowEmpty(Intent intent, boolean allowEmpty) {
        // The key is "allowEmpty", not snake case like the other keys, so a reader must use this
        // exact spelling.
        intent.putExtra("allowEmpty", allowEmpty);
    }

    /**
     * The parameter named selectAll is written to show_group_info, not to the select_all key that
     * putSelectAll sets.
     */
    public static Intent putShowGroupInfo(Intent intent, boolean selectAll) {
        return intent.putExtra("show_group_info", selectAll);
    }

    /** Whether several members can be picked ("multi_select", as the createIntent forms set it). */
    public static Intent setMultiSelect(Intent intent, boolean multi) {
        return intent.putExtra("multi_select", multi);
    }

    public static Intent putSelectAll(Intent intent, boolean selectAll) {
        return intent.putExtra("select_all", selectAll);
    }

	@Override
	protected Fragment createContentFragment() {
        return createFragment(getIntent());
	}

    @Override
    public void onBackPressed() {
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }

}
