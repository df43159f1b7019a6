/*
 * Declares the callback for reporting a batch of selected users, and for reporting users added to
 * or removed from the selection as the isAdded flag says.
 */
package cn.soldalix.groups.ui.userselect.callback;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectFragment;

import java.util.List;

public interface UserSelectCallback {
    void onUsersSelected(List<GroupRelationInfo> users, UserSelectFragment currentFragment);

    void onUsersChanged(List<GroupRelationInfo> users, boolean isAdded, UserSelectFragment currentFragment);
}
