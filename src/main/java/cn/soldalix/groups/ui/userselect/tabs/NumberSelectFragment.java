/*
 * Shows the picker's users sorted by their numeric user number and leaves the shared list
 * unsorted.
 */
package cn.soldalix.groups.ui.userselect.tabs;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment.UserListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The "by number" page of the user picker: the students in the order of their numbers.
 */
public class NumberSelectFragment extends UserListFragment {

    /** Shows a sorted copy; the list itself is shared with the other pages. */
    @Override
    public void updateList(List<GroupRelationInfo> is) {
        if (is != null) {
            is = new ArrayList<>(is);
            Collections.sort(is, new Comparator<GroupRelationInfo>() {
                @Override
                public int compare(GroupRelationInfo a, GroupRelationInfo b) {
                    Long x = a.getUserIdNumber();
                    Long y = b.getUserIdNumber();
                    if (x == null || y == null) {
                        // Users without a number go last. Numbers 5, null, 3 sort as 3, 5, null.
                        return x == null ? (y == null ? 0 : 1) : -1;
                    }
                    return x.compareTo(y);
                }
            });
        }
        // A null list is passed on unchanged.
        super.updateList(is);
    }
}
