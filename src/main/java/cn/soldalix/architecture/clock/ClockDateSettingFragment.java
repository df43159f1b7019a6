/*
 * Edits a schedule record that is carried in and out as JSON. onViewCreated parses the json_string
 * extra from the host activity's intent, or starts from an empty record, and shows the record's
 * count and reminder time. onLeftButtonClick checks both fields, writes them into the same record
 * and returns it as the result, so every other field passes through untouched.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Schedule of a clock-in task (PublishClockFragment): the number of days and the daily reminder
 * time. It opens with the schedule passed as "json_string" and returns the edited schedule under
 * the same key; the weekdays it carries go back unchanged.
 */
@FragmentName("ClockDateSettingFragment")
public class ClockDateSettingFragment extends TitleBarFragment {

    private DataRecord clockInfo;
    private EditText countEdit;
    private EditText notifyTimeEdit;

    public static Intent createIntent(Context context) {
        return createActivityIntent(context, ClockDateSettingFragment.class);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.clock_date_setting_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.clock_date_setting);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        countEdit = (EditText) view.findViewById(R.id.clock_count_edit);
        notifyTimeEdit = (EditText) view.findViewById(R.id.clock_notify_time_edit);

        String json = getActivity().getIntent().getStringExtra("json_string");
        // An empty extra and a null parse result both give a fresh record, so clockInfo is never
        // null after this.
        clockInfo = StringUtils.isEmpty(json) ? null : DataRecord.parse(json);
        if (clockInfo == null) {
            clockInfo = new DataRecord();
        }
        countEdit.setText(StringUtils.nullToEmpty(clockInfo.getCount()));
        notifyTimeEdit.setText(StringUtils.nullToEmpty(clockInfo.getNotifyTime()));
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        // Trimmed, so surrounding spaces do not fail the checks.
        String count = countEdit.getText().toString().trim();
        String time = notifyTimeEdit.getText().toString().trim();
        if (!isValid(count, time)) {
            // On invalid input the screen stays open and no result is set.
            showShortToastRes(R.string.clock_date_setting_invalid);
            return;
        }
        clockInfo.setCount(count);
        clockInfo.setNotifyTime(time);
        setResultAndFinish(new Intent().putExtra("json_string", clockInfo.toJson32()));
    }

    /** A day count above 0 and a time of day written HH:mm. */
    static boolean isValid(String count, String time) {
        // One to four digits, then more than zero: "7" passes, "0" and "0000" fail, and "12345"
        // fails on length. The length cap keeps parseInt within int range.
        if (!count.matches("\\d{1,4}") || Integer.parseInt(count) <= 0) {
            return false;
        }
        // Two-digit hours 00 to 23 and minutes 00 to 59: "08:30" and "23:59" pass, while "8:30"
        // and "24:00" fail.
        return time.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }
}
