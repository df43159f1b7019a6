/*
 * Shows a group's switchable teaching settings. Everything except the title comes from
 * GroupMetaSettingFragment.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.architecture.setting.GroupMetaSettingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The teaching settings of a group's app (message type 1051), opened through FragmentIntents with
 * message_type, group_type and group_number: the group's switchable settings.
 */
@FragmentName("TeachingSettingFragment")
public class TeachingSettingFragment extends GroupMetaSettingFragment {

    @Override
    protected int getTitleRes() {
        // The title is the only thing that differs from the base screen.
        return R.string.teaching_setting_title;
    }
}
