/*
 * Merges a group's class, group, department and extra member lists into one list for the by-name
 * page. A list is left out when the picker's role ids contain its matching role.
 */
package cn.soldalix.groups.ui.userselect.tabs;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment.UserListFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectHelper;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The "by name" page of the user picker: the classes, groups, departments and students of the
 * group that the picker's roles allow, in one list.
 */
public class NameSelectFragment extends UserListFragment {

    /**
     * The lists of the group's members; a list whose role the picker leaves out is not shown.
     */
    public void setGroupInfos(ArrayList<String> roleIds, List<GroupRelationInfo> classInfos,
                              List<GroupRelationInfo> groupInfos, List<GroupRelationInfo> departmentInfos,
                              List<GroupRelationInfo> extraInfos) {
        List<GroupRelationInfo> all = new ArrayList<>();
        // Each list is appended only when its role check is false and it has items, so the order
        // is always classes, groups, departments, then extras. The cast picks the collection
        // overload of isNotEmpty.
        if (!UserSelectHelper.hasRole18(roleIds) && Utility.isNotEmpty((Collection<?>) classInfos)) {
            all.addAll(classInfos);
        }
        if (!UserSelectHelper.hasRole2(roleIds) && Utility.isNotEmpty((Collection<?>) groupInfos)) {
            all.addAll(groupInfos);
        }
        if (!UserSelectHelper.hasRole3(roleIds) && Utility.isNotEmpty((Collection<?>) departmentInfos)) {
            all.addAll(departmentInfos);
        }
        if (!UserSelectHelper.hasRole4(roleIds) && Utility.isNotEmpty((Collection<?>) extraInfos)) {
            all.addAll(extraInfos);
        }
        // A new list is built on every call, so it replaces the earlier contents rather than
        // adding to them. If every list is left out, the page gets an empty list.
        updateList(all);
    }
}
