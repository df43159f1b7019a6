/*
 * Shows one child's clock record as a column of title and value rows. onViewCreated reads only the
 * json field and parses it into a GroupRelationInfo. It then fills the name and clock state,
 * followed by the health status, temperature and remark. When there is no health record, these
 * fall back to blanks and to the info's own remark.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

/**
 * One child's clock data for a clock message, as the child list ({@link ChooseChildFragment})
 * passes it under "json": name, whether the child has clocked, and the health record's status,
 * temperature and remark.
 */
@FragmentName("ChildDataFragment")
public class ChildDataFragment extends TitleBarFragment {
    @SimpleAutowire("message_id")
    String msgId;
    @SimpleAutowire("messaeg_from_user_id")
    String fromUid;
    @SimpleAutowire("json")
    String json;

    /**
     * Puts only the message id; the json extra that this screen displays has to be added to the
     * returned intent by the caller.
     */
    public static Intent newIntent(Context context, String msgId) {
        Intent intent = IntentFactory.create(context, ChildDataFragment.class);
        intent.putExtra("message_id", msgId);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.child_data_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.child_data_title);
        GroupRelationInfo info = GroupRelationInfo.parseInfo(json);
        // When parseInfo returns null, no row is filled at all, not even with its title.
        if (info == null) {
            return;
        }
        setValue(R.id.child_data_name_row, R.string.child_data_name, info.name);
        // The clock row is filled here rather than through setValue, because its text is a string
        // resource, not a value string.
        TextView clock = addTitleTextNoListener(R.id.child_data_clock_status_row, R.string.child_data_clock_status);
        if (clock != null) {
            // Only "1" counts as clocked; null or any other value shows not clocked.
            clock.setText("1".equals(info.getClockStatus()) ? R.string.already_clock : R.string.not_clock);
        }
        GroupRelationInfo.HealthData health = info.getData();
        if (health != null) {
            setValue(R.id.child_data_health_status_row, R.string.child_data_health_status, health.getStatusName());
            setValue(R.id.child_data_temperature_row, R.string.child_data_temperature, StringUtils.toText(health.getTemperature()));
            setValue(R.id.child_data_remark_row, R.string.child_data_remark, health.getRemark());
        } else {
            // Without health data, the status and temperature rows still get their titles and show
            // blank, and the remark comes from the info rather than from a health record.
            setValue(R.id.child_data_health_status_row, R.string.child_data_health_status, null);
            setValue(R.id.child_data_temperature_row, R.string.child_data_temperature, null);
            setValue(R.id.child_data_remark_row, R.string.child_data_remark, info.getRemark());
        }
    }

    private void setValue(int rowId, int titleRes, String value) {
        // Sets up the titled row and then fills its value. A null value shows as blank, and a row
        // that yields no view is skipped.
        TextView view = addTitleTextNoListener(rowId, titleRes);
        if (view != null) {
            view.setText(StringUtils.nullToEmpty(value));
        }
    }
}
