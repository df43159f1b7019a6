/*
 * Declares the callback through which a user-select screen reports that one list item was picked,
 * together with the fragment it was picked in and an int type.
 */
package cn.soldalix.groups.ui.userselect.callback;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectFragment;

public interface ItemSelectCallback {
    void onItemSelected(GroupRelationInfo item, UserSelectFragment currentFragment, int type);
}
