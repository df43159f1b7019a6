/*
 * Builds the launch intent with the group's identifiers and the message type. When the view is
 * created, it may replace the title and then appends the setupSettingItems rows to the container
 * with id item.
 */
package core.app.feature.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseSettingFragment;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The settings page of the schedule app (message type 1186) of a group, opened from the app's
 * setting entry: the app settings page with the shared setting rows, titled with the group name
 * when one is given.
 */
public class ScheduleSettingFragment extends BaseSettingFragment {

    /**
     * Five string extras: group_number, group_id, group_name, group_type and message_type; of
     * these, only group_name is read here.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName, String groupType, String messageType) {
        Intent intent = createActivityIntent(context, ScheduleSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null argument bundle is handled like an absent name.
        String groupName = getArguments() != null ? getArguments().getString("group_name") : null;
        // An empty or absent name leaves the title the base class set.
        if (StringUtils.isNotEmpty(groupName)) {
            setTitle2(groupName);
        }
        ((ViewGroup) view.findViewById(R.id.item)).addView(setupSettingItems());
    }
}
