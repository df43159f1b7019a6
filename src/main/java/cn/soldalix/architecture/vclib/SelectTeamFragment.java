/*
 * Reuses the in-class online user list and only switches on the team icon for each user.
 */
package cn.soldalix.architecture.vclib;

import cn.soldalix.groups.ui.fragment.InClassOnlineUsersFragment;

/**
 * The online users of a class lesson, each marked with the team it is in, shown in its own
 * screen (VcSelectTeamActivity) to pick from.
 */
public class SelectTeamFragment extends InClassOnlineUsersFragment {

    /** Shows each user's team icon. */
    @Override
    protected boolean showsTeamIcon() {
        return true;
    }
}
