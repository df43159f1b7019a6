/*
 * Creates an activity group by reusing the shared creation flow with its own title and name hint
 * and setting the group type to "19".
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 创建活动群组
 */
@FragmentName("CreateActivityGroupFragment")
public class CreateActivityGroupFragment extends CreateGroupFragment2 {

    @Override
    protected void onGroupInfoPrepared(GroupInfo info) {
        super.onGroupInfoPrepared(info);
        // Set after the parent has prepared the info, so this type replaces any type set there.
        info.setType("19");
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.create_group_activity_title);
    }

    @Override
    protected CharSequence getNameHint() {
        return getString(R.string.create_group_activity_hint_name);
    }
}
