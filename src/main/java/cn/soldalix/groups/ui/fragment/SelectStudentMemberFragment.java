/*
 * Reuses the inherited member picker and, when the "filter_student" argument is true, keeps only
 * members whose user type is "4".
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.FragmentName;

import java.util.Iterator;
import java.util.List;

@FragmentName("SelectStudentMemberFragment")
public class SelectStudentMemberFragment extends SelectOtherGroupMembersFragment {


    //筛选出学生
    private boolean filterStudent;

    @Override
    protected List<GroupRelationInfo> filterMembers(List<GroupRelationInfo> members) {
        // Removes entries in place through the iterator, so the list returned by the base class
        // must support removal. When `filterStudent` is false, nothing is removed.
        List<GroupRelationInfo> list = super.filterMembers(members);
        Iterator<GroupRelationInfo> it = list.iterator();
        while (it.hasNext()) {
            GroupRelationInfo info = it.next();
            if (filterStudent && !"4".equals(info.getUserType())) {
                it.remove();
            }
        }

        return list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent argument means no filtering.
        filterStudent = getArguments().getBoolean("filter_student", false);
    }
}
