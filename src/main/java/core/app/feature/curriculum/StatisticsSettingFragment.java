/*
 * Builds the launch intent for this page. After the base view is created, the rows from
 * setupSettingItems go into the container with id item.
 */
package core.app.feature.curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseSettingFragment;

/**
 * The settings page of the statistics of the curriculum app (message type 1235) of a group, opened
 * from the app's setting entry: the app settings page with the shared setting rows.
 */
public class StatisticsSettingFragment extends BaseSettingFragment {

    /**
     * Only group_number is sent, and this class reads no extras itself.
     */
    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = createActivityIntent(context, StatisticsSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base class's handling runs before the rows are added.
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup) view.findViewById(R.id.item)).addView(setupSettingItems());
    }
}
