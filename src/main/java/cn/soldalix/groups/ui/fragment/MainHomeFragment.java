/*
 * Card message list whose group can be changed at runtime by setting groupId.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The home of a main screen: one group's messages as cards, whose group the screen may set
 * before or after the fragment is shown.
 */
@FragmentName("MainHomeFragment")
public class MainHomeFragment extends CardMessageListFragment {

    /** Shows the group with this id; shown messages are reloaded at once. */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
        // Before attachment only the field changes and nothing reloads; once attached, the cached
        // messages are reloaded for the new id.
        if (isAdded()) {
            reloadCachedMessages();
        }
    }
}
