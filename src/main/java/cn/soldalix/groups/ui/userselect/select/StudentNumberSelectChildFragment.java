/*
 * Lists group members labelled by name and student number, and on every list change sorts the
 * given list in place by student number using the inner comparator.
 */
package cn.soldalix.groups.ui.userselect.select;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment.UserListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@FragmentName(value = "StudentNumberSelectChildFragment")
public class StudentNumberSelectChildFragment extends UserListFragment {

    @Override
    protected String getDisplayName(GroupRelationInfo p) {
        return p.getName() + "_" + p.getStudentNo();
    }

    @Override
    public void onListChanged(List<GroupRelationInfo> dataList) {
        // Sorting changes the caller's list rather than returning a new one.
        Collections.sort(dataList, new NumberSortComparator());
    }

    public class NumberSortComparator implements Comparator {
        public int compareByNumber(GroupRelationInfo a, GroupRelationInfo b) {
            String k1 = a.getStudentNo();
            String k2 = b.getStudentNo();

            // A missing number is replaced by the text of Long.MAX_VALUE so it sorts late; the
            // comparison is textual, so "95" still sorts after it and "100" sorts before "99".
            if(StringUtils.isEmpty(k1)) {
                k1 = String.valueOf(Long.MAX_VALUE);
            }

            if(StringUtils.isEmpty(k2)) {
                k2 = String.valueOf(Long.MAX_VALUE);
            }
            return k1.compareTo(k2);
        }

        @Override
        public int compare(Object a, Object b) {
            return compareByNumber((GroupRelationInfo) a, (GroupRelationInfo) b);
        }
    }
}
