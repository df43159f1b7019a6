/*
 * Edits and publishes an attendance definition with message type "1255". onActivityCreated seeds a
 * DataRecord with count "21", notify time "18:00" and seven weekday categories. Tapping the date
 * row sends the record as JSON to ClockDateSettingFragment, and its result replaces the record.
 * buildMessage checks the record and the title and writes the title, the visibility flag and the
 * JSON into the message. onMessageBuilt restores these fields from an existing message.
 */
package cn.soldalix.architecture.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤发布
 */
@FragmentName(value = "PublishClockFragment")
public class PublishClockFragment extends BaseFragment
        {
    /**
     * Weekday categories, kept equal to clockInfo.punchCategorys whenever the record is replaced.
     */
    private List<CategoryResp.Category> categories;
    private CheckBox visibleCheckBox;
    /**
     * Schedule record, serialized with toJson32 both for the message and for the settings screen.
     */
    private DataRecord clockInfo;

    private TextView dateText;
    private TextView titleText;

    /**
     * 创建一个考勤发布。
     *
     * @param context   上下文
     */
    public static Intent createIntent(Context context,String groupId,String groupNumber,String groupName,String groupType) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishClockFragment.class);
        NormalActivity.putGroupExtras(intent,groupId,groupNumber,groupName,groupType);
        return intent;
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_commuter_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.input_content_please;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_clock_fragment;
    }

    @Override
    protected Message buildMessage(boolean validateInput) {
        // The superclass returns null when its own checks fail, and that null is passed through
        // unchanged.
        Message msg = super.buildMessage(validateInput);
        if (msg != null) {
            String title = titleText.getText().toString();
            boolean isShow = visibleCheckBox.isChecked();
            // A true result from validateInput means a check failed, and msg becomes null. The
            // schedule record is checked before the title.
            if (validateInput(clockInfo, 1, R.string.reservation_time)
                    || validateInput(title, 0, R.string.questionnaire_title)) {
                msg = null;
            } else {
                msg.setTitle(title);
                // The remark stores visibility as "1" or "0"; onMessageBuilt checks for "1" when
                // restoring it.
                msg.setRemark(isShow ? "1" : "0");
                msg.setMsgJson(clockInfo.toJson32());
            }
        }
        return msg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageType = "1255";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults are set here, after onViewCreated, so dateText already exists.
        clockInfo = new DataRecord();
        clockInfo.setCount("21");
        clockInfo.setNotifyTime("18:00");
        categories = new ArrayList<CategoryResp.Category>();
        // Each category holds an id, a label and a day value from "1" to "7".
        categories.add(new CategoryResp.Category(2351804L, "每周一", "1"));
        categories.add(new CategoryResp.Category(2351805L, "每周二", "2"));
        categories.add(new CategoryResp.Category(2351806L, "每周三", "3"));
        categories.add(new CategoryResp.Category(2351807L, "每周四", "4"));
        categories.add(new CategoryResp.Category(2351808L, "每周五", "5"));
        categories.add(new CategoryResp.Category(2351809L, "每周六", "6"));
        categories.add(new CategoryResp.Category(2351810L, "每周七", "7"));
        clockInfo.punchCategorys = categories;
        // Shows the record's count, which is 21 by default.
        dateText.setText(getString(R.string.task_time_input_fmt, clockInfo.getCount()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = UIAction.initOptionalItem(view, R.id.clock_title, R.string.questionnaire_title, this, false);
        dateText = UIAction.initOptionalItem(view, R.id.clock_date, R.string.reservation_time, this, false);
        visibleCheckBox = UIAction.initCheckBox(view, R.id.clock_visible, R.string.clock_visible, true);
    }

    @Override
    protected void onMessageBuilt(@NonNull Message msg) {
        titleText.setText(StringUtils.nullToEmpty(msg.getTitle()));
        if (msg != null) {
            // The parsed message JSON replaces the default record.
            clockInfo = DataRecord.parse(msg.getMsgJson());
            dateText.setText(getString(R.string.task_time_input_fmt, clockInfo.getCount()));
            List<CategoryResp.Category> categories = clockInfo.punchCategorys;
            if (Utility.isNotEmpty(categories)) {
                this.categories = categories;
                List<CategoryResp.Category> selectedRecipients = new ArrayList<>();
                for (CategoryResp.Category r : this.categories) {
                    selectedRecipients.add(r);
                }
                // The checkbox is restored only when the parsed record has categories.
                visibleCheckBox.setChecked("1".equals(msg.getRemark()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // The settings screen returns the edited record under the same
                        // "json_string" key that onClick sends.
                        String json = data.getStringExtra("json_string");
                        if (StringUtils.isNotBlank(json)) {
                            clockInfo = DataRecord.parse(json);
                            dateText.setText(getString(R.string.task_time_input_fmt, clockInfo.getCount()));
                        }
                        // If the returned JSON is blank, the categories are taken from the record
                        // already held.
                        categories = clockInfo.punchCategorys;
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clock_date) {
            Intent intent = ClockDateSettingFragment.createIntent(getActivity());
            if (clockInfo != null) {
                // The current record is sent so the settings screen starts from it; the request
                // code 1 matches onActivityResult.
                intent.putExtra("json_string", clockInfo.toJson32());
            }
            startActivityForResult(intent, 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void addRecommendCheck(View v) {

    }
}
