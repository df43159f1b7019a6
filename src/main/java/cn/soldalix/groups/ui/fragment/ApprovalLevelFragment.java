/*
 * Edits an ordered list of approval levels, each a ManagerGroup numbered from 1 and shown by
 * selectView. It starts with three empty levels and rebuilds the list from received persons by
 * their level field. It keeps an empty level after the last filled one so another level can be
 * added.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerGroup.ManagerGroup;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审核界面
 */
@FragmentName("SortApprovalPersonFragment")
public class ApprovalLevelFragment extends EditAppSelectApprovalFragment {

    public static final Intent newIntent(Context context, String messageType, String groupNumber, String groupName, String groupId) {
        Intent localIntent = createActivityIntent(context, ApprovalLevelFragment.class);
        localIntent.putExtra("message_type", messageType);
        localIntent.putExtra("group_number", groupNumber);
        localIntent.putExtra("group_name", groupName);
        localIntent.putExtra("group_id", groupId);
        return localIntent;
    }

    /**
     * 选择成员后的操作
     *
     * @param result 选择的结果
     */
    @Override
    protected void onMembersSelected(ArrayList<GroupRelationInfo> result, int user) {
        // Selecting members for the last level first appends a new empty level numbered size+1;
        // with three levels and index 2 selected, level 4 is added before the base class stores
        // the members.
        if (selectedIndex == groups.size() - 1) {
            int count = groups.size() + 1;
            groups.add(new SelectManagerGroup.ManagerGroup(count, getString(R.string.leave_rule_approve_index_fmt, count)));
            selectView.refresh();
        }
        super.onMembersSelected(result, user);
    }

    /**
     * 处理 "选择人" 的返回值
     *
     * @param groupRelations 人的列表
     */
    @Override
    protected void onPersonsReceived(List<GroupRelationInfo> groupRelations) {
        super.onPersonsReceived(groupRelations);
        if (Utility.isNotEmpty(groupRelations)) {
            // Persons with a null level are skipped. Levels are grouped in a map keyed by level,
            // and a jump of more than one from the previous level creates the skipped levels
            // empty. For input levels 1 then 3, level 1 makes group 1; level 3 then fills in
            // groups 2 and 3, and the person joins group 3.
            groups.clear();
            Map<Integer, SelectManagerGroup.ManagerGroup> m = new HashMap<Integer, ManagerGroup>();
            int level = 0;
            for (GroupRelationInfo r : groupRelations) {
                Integer l = r.level;
                if (l != null) {
                    // 补齐缺失的级别
                    if (l != 1 && l - level > 1) {
                        for (int i = level; i < l; i++) {
                            ManagerGroup add = m.get(i + 1);
                            if (add == null) {
                                add = new ManagerGroup(i + 1, getString(R.string.leave_rule_approve_index_fmt, i + 1));
                                m.put(i + 1, add);
                            }
                        }
                    }

                    level = l;
                    ManagerGroup mg = m.get(l);
                    if (mg == null) {
                            mg = new ManagerGroup(l, getString(R.string.leave_rule_approve_index_fmt, l));
                        m.put(l, mg);
                    }
                    mg.addMember(r);
                }
            }

            // For positive levels the filling keeps map keys running 1..size, so reading keys 1 to
            // size returns every group in order; one empty trailing level is then appended, for
            // example level 4 after levels 1 to 3.
            if (m.size() > 0) {
                for (int i = 0; i < m.size(); i++) {
                    groups.add(m.get(i + 1));
                }
                groups.add(new SelectManagerGroup.ManagerGroup(groups.size() + 1, getString(R.string.leave_rule_approve_index_fmt, groups.size() + 1)));
                selectView.refresh();
            }
        }
    }


    @Override
    protected ArrayList<SelectManagerGroup.ManagerGroup> createGroups() {
        // Starts from the base class list and appends three empty levels numbered 1, 2 and 3,
        // titled with the same format.
        ArrayList<SelectManagerGroup.ManagerGroup> groups = super.createGroups();
        groups.add(new SelectManagerGroup.ManagerGroup(1, getString(R.string.leave_rule_approve_index_fmt, 1)));
        groups.add(new SelectManagerGroup.ManagerGroup(2, getString(R.string.leave_rule_approve_index_fmt, 2)));
        groups.add(new SelectManagerGroup.ManagerGroup(3, getString(R.string.leave_rule_approve_index_fmt, 3)));
        return groups;
    }
}
