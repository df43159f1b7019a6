/*
 * Collects a meeting name, a start time and a set of participants, then turns them into a Message
 * for the base publish flow. Participants are picked in the group-member screen, which onClick
 * starts with request code 1. The result comes back through onActivityResult, which either stores
 * the parsed list or marks everyone as selected. The start time reaches startTime only when the
 * picker calls onConfirm. buildMessage reads all three fields at publish time and drops the
 * message when any validateInput check returns true.
 */
package cn.soldalix.architecture.video_meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DeliveryInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布视频会议
 */
@FragmentName(value = "PublishVideoMeetingFragment")
public class PublishVideoMeetingFragment extends BasePublishFragment implements PickerBase.PickerEventListener {

    /**
     * Set to true when the member screen reports select-all or returns no usable list;
     * selectedMembers is then null.
     */
    private boolean selectAll;
    private EditText meetingNameEdit;
    private TextView personText;
    private TextView startTimeText;

    /**
     * Members parsed from the member screen's JSON result. It is null until a selection comes
     * back, and null again whenever everyone is chosen.
     */
    private List<GroupRelationInfo> selectedMembers;
    private DateHourPicker startTimePicker;

    /**
     * Stays null until the picker is confirmed; the picker's preset current date is not copied
     * here.
     */
    private Date startTime;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both optional items take this fragment as click listener, so taps on them reach onClick
        // and are told apart by view id.
        meetingNameEdit = (EditText) UIAction.initEditItem(view, R.id.video_meeting_name_item, R.string.meeting_name);
        startTimeText = UIAction.initOptionalItem(view, R.id.video_meeting_start_time_item, R.string.meeting_start_time, this, false);
        personText = UIAction.initOptionalItem(view, R.id.video_meeting_person_item, R.string.video_meeting_person, this, false);

        startTimePicker = view.findViewById(R.id.date_picker);
        // The picker opens on the current date, but nothing is stored until onConfirm runs.
        startTimePicker.setDate(new Date());
        startTimePicker.setPickerEventListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_meeting_start_time_item) {
            startTimePicker.showAfterHidingKeyboard();
        } else if (id == R.id.video_meeting_person_item) {
            // Stays null when nothing has been selected yet, so the member screen opens with no
            // preselected users.
            ArrayList<String> strings = null;
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                strings = new ArrayList<>();
                // Several relations can carry the same user id; the contains check keeps each id
                // once, at the cost of a linear scan per entry.
                for (GroupRelationInfo info : selectedMembers) {
                    String g = info.getUserId();
                    if (!strings.contains(g)) {
                        strings.add(g);
                    }
                }
            }
            // The collected user ids go in as the preselection, so reopening the screen shows the
            // current choice. Select type 6, multi-select and the select-all option are flags read
            // by GroupMembers.
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, strings, null);
            GroupMembers.putSelectType(intent, 6);
            GroupMembers.setMultiSelect(intent, true);
            GroupMembers.putShowSelectAll(intent, true);
            // Request code 1 is the one matched by the first case in onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the base class unchanged, so the previous selection
        // stays as it was.
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                // A successful result with no data, or with an empty text extra, is treated as
                // choosing all members.
                if (data == null) {
                    selectedMembers = null;
                    selectAll = true;
                    personText.setText(R.string.publish_notice_members_all);
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    selectedMembers = null;
                    selectAll = true;
                    personText.setText(R.string.publish_notice_members_all);
                    return;
                }
                // The select_all flag defaults to false when the extra is missing.
                selectAll = data.getBooleanExtra("select_all", false);
                selectedMembers = Utility.parseJsonList(json, GroupRelationInfo.class);
                // A true flag, an unparsable list or an empty list all fall back to the
                // all-members label. For example, three returned members with select_all false
                // show the count format filled with 3.
                if (selectAll || selectedMembers == null || selectedMembers.isEmpty()) {
                    selectAll = true;
                    personText.setText(R.string.publish_notice_members_all);
                } else {
                    if (selectedMembers != null && !selectedMembers.isEmpty()) {
                        personText.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                    } else {
                        personText.setText("");
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_video_meeting_fragment;
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_video_meeting;
    }

    @Override
    protected int getHintRes() {
        return R.string.meeting_summary;
    }

    @Override
    protected Message buildMessage(boolean template) {
        // The base class builds the shared part of the message and may return null, which is
        // passed straight through.
        Message message = super.buildMessage(template);
        String meetingName = meetingNameEdit.getText().toString();
        // Any validateInput call returning true discards the message; because of ||, the checks
        // after the first true one are not run.
        if (message == null
                || validateInput(meetingName, 0, R.string.meeting_name)
                || validateInput(selectedMembers, 1, R.string.video_meeting_person)
                || validateInput(startTime, 1, R.string.meeting_start_time)) {
            message = null;
        } else {
            message.setTitle(meetingName);
            // The sub type and the "cc" relation type are constant strings, set the same way on
            // every published meeting.
            message.setSubType("1");
            message.setRelations(Praise.fromRelationInfos(selectedMembers, "cc"));
            // A single DeliveryInfo repeats the meeting name and carries the start time with type
            // 1.
            ArrayList<DeliveryInfo> infoList = new ArrayList<>(1);
            DeliveryInfo deliveryInfo = new DeliveryInfo();
            // The stored start time is formatted here with formatDate, while the on-screen label
            // uses formatTime on its millisecond value.
            deliveryInfo.setStartTime(DateTimeUtil.formatDate(getActivity(), startTime));
            deliveryInfo.setName(meetingName);
            deliveryInfo.setType(1L);
            infoList.add(deliveryInfo);
            message.setDeliveryInfos(infoList);
        }
        return message;
    }

    /**
     * Cancelling only hides the picker; any start time confirmed earlier is kept.
     */
    @Override
    public void onCancel2() {
        startTimePicker.hide();
    }

    @Override
    public void onConfirm() {
        // Each confirm replaces startTime with the picker's date; the label is updated only when
        // that date is non-null.
        startTime = startTimePicker.getDate();
        if (startTime != null) {
            startTimeText.setText(DateTimeUtil.formatTime(getActivity(), startTime.getTime()));
        }
        startTimePicker.hide();
    }
}
