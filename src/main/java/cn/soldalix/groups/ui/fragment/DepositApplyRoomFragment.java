/*
 * A form to request a room from the care and custody department. It takes two group members and a
 * start and end time, then submits them through DepositManager. A member is picked in GroupMembers
 * under request code 1, and selectingEnd decides which slot the returned member fills. One shared
 * DateHourPicker serves both times; selectingStart tells onConfirm which time to set, and an end
 * time must fall within five minutes after the start. submitApply checks every field and sends the
 * request, and reply 12288 closes the screen on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DepositManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.AllotRequest;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;

/**
 * 养护托管部申请教室
 */
@FragmentName("DepositApplyRoomFragment")
public class DepositApplyRoomFragment extends TitleBarFragment implements PickerBase.PickerEventListener {

    private TextView startPersonView;
    private TextView endPersonView;

    private TextView startTimeView;//申请时间
    private TextView endTimeView;

    private DateHourPicker datePicker;

    private Date startTime;
    private Date endTime;
    /**
     * Set by the time-row clicks and read by onConfirm to decide which time the picker result
     * fills.
     */
    private boolean selectingStart; //选择开始时间
    /**
     * Set by the member-row clicks before GroupMembers opens, and read in onActivityResult to
     * decide which slot receives the chosen member.
     */
    private boolean selectingEnd;

    private GroupRelationInfo startPerson;
    private GroupRelationInfo endPerson;

    @SimpleAutowire("group_id")
    private String mGroupId;
    @SimpleAutowire("group_name")
    private String mGroupName;
    @SimpleAutowire("group_number")
    private String mGroupNumber;

    public static Intent newIntent(Context context, String groupId, String groupName, String groupNumber, String selectedTimeStart, String selectedTimeEnd) {
        Intent intent = createActivityIntent(context, DepositApplyRoomFragment.class);
        return IntentAutowire.injectIntent(intent, DepositApplyRoomFragment.class, groupId, groupName, groupNumber, selectedTimeStart, selectedTimeEnd);
    }

    /**
     * 提交申请
     */
    private void submitApply() {
        String string;

        // Fields are checked in order: first person, second person, start time, then end time.
        // Only the first missing one is reported by toast before returning.
        if (startPerson == null) {
            string = getFormattedString(R.string.please_select_fmt_toast, R.string.help_room_person_1);
            showShortToast(string);
            return;
        }
        if (endPerson == null) {
            string = getFormattedString(R.string.please_select_fmt_toast, R.string.help_room_person_2);
            showShortToast(string);
            return;
        }
        if (startTime == null) {
            string = getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_start_time);
            showShortToast(string);
            return;
        }
        if (endTime == null) {
            string = getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_end_time);
            showShortToast(string);
            return;
        }

        // The school id comes from the local group row's PId. If the row or its PId is missing, no
        // request is sent and no message is shown.
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, mGroupNumber, getUserId2());
        if (groupInfo2 != null) {
            String schoolId = groupInfo2.getPId();
            if (!StringUtils.isEmpty(schoolId)) {
                AllotRequest.OpenInfo body = new AllotRequest.OpenInfo();
                body.setSchoolId(schoolId);
                body.setGroupId(mGroupNumber);
                body.setHelpId(startPerson.getUserId());
                body.setWitnessId(endPerson.getUserId());
                body.setUserId(getUserId2());
                // Both times are sent as date, hour and minute strings, so any seconds on the
                // picked Date are dropped.
                body.setBegin(DateTimeUtil.formatDateHourMinute(startTime.getTime()));
                body.setEnd(DateTimeUtil.formatDateHourMinute(endTime.getTime()));
                AllotRequest allotRequest = new AllotRequest();
                allotRequest.setOpenInfo(body);
                initHandler();
                showProgress(R.string.submitting_data, false);
                new DepositManager(getActivity().getApplicationContext()).openHelp(allotRequest, new WeakRefResponseListener(this));
            }
        }
    }


    @Override
    public void onConfirm() {
        Date d = datePicker.getDate();
        if (selectingStart) {
            // With no end time yet, any start is accepted. The end then gets checked against it
            // when it is picked.
            if (endTime == null) {
                startTime = d;
                startTimeView.setText(DateTimeUtil.formatDateHourMinute(startTime.getTime()));
                datePicker.hide();
            } else {
                // With an end time already set, the new start must not be after it and at most 5 ×
                // 60000 = 300000 ms before it. For an end of 10:05, a start of 10:01 passes, while
                // 09:59 gives 6 minutes and is refused. A refused value keeps the picker open.
                if (d.after(endTime)) {//在结束日期后
                    showLongToastRes(R.string.meeting_end_before_start_toast);
                } else if ((endTime.getTime() - d.getTime()) > (5 * 60000)) {//超过 5 分钟则无效
                    showLongToastRes(R.string.deposit_time_tip);
                } else {
                    startTime = d;
                    startTimeView.setText(DateTimeUtil.formatDateHourMinute(startTime.getTime()));
                    datePicker.hide();
                }

            }
        } else {
            // startTime is non-null here because the end-time row refuses to open the picker
            // without it. For a start of 10:00, an end of 10:04 is accepted, while 10:06 is 360000
            // ms after it and is refused. A refused value clears endTime, so submitApply asks for
            // a new end.
            if (startTime.after(d)) {//在开始日期前
                showLongToastRes(R.string.meeting_start_before_end_toast);
                endTime = null;
            } else if ((d.getTime() - startTime.getTime()) > (5 * 60000)) {//超过 5 分钟则无效
                showLongToastRes(R.string.deposit_time_tip);
                endTime = null;
            } else {
                endTime = d;
                endTimeView.setText(DateTimeUtil.formatDateHourMinute(endTime.getTime()));
                datePicker.hide();
            }
        }
    }


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 12288:
                dismissProgress();
                AllotRequest resp = (AllotRequest) response.getData();
                // Code 1 closes the screen; any other reply keeps the form filled and shows the
                // server error.
                if (resp != null && resp.getCode() == 1) {
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.deposit_apply_room;
    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // The result code is not checked; a cancelled picker arrives without data and is
            // skipped, and a text that fails to parse changes nothing.
            case 1:
                if (data == null) {
                    break;
                }
                String colleagues = data.getStringExtra("text");
                if (!StringUtils.isEmpty(colleagues)) {
                    GroupRelationInfo p = GroupRelationInfo.parseInfo(colleagues);
                    if (p != null) {
                        if(selectingEnd){
                            this.endPerson = p;
                            endPersonView.setText(StringUtils.nullToEmpty(endPerson.getName()));
                        }else{
                            this.startPerson = p;
                            startPersonView.setText(StringUtils.nullToEmpty(startPerson.getName()));
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // The check button in the title bar sends the form.
            submitApply();
        } else if (id == R.id.help_room_person_start_view) {
            // The picker is hidden first so it does not stay open over the member list.
            if (datePicker.isShowing()) {
                datePicker.hide();
            }
            selectingEnd = false;
            // The user ids of both slots, whichever are filled, are passed to GroupMembers each
            // time, whichever slot is being picked.
            ArrayList<String> list = new ArrayList<>();
            if (startPerson != null) {
                list.add(startPerson.getUserId());
            }
            if (endPerson != null) {
                list.add(endPerson.getUserId());
            }
            Intent i = GroupMembers.createIntent(getContext(), mGroupId, mGroupNumber,
                    mGroupName, false, null,
                    list);
            startActivityForResult(i, 1);
        } else if (id == R.id.help_room_person_end_view) {
            if (datePicker.isShowing()) {
                datePicker.hide();
            }
            // The same steps as the first-person row, except that the returned member fills the
            // second slot.
            selectingEnd = true;
            ArrayList<String> list = new ArrayList<>();
            if (startPerson != null) {
                list.add(startPerson.getUserId());
            }
            if (endPerson != null) {
                list.add(endPerson.getUserId());
            }
            Intent i = GroupMembers.createIntent(getContext(), mGroupId, mGroupNumber,
                    mGroupName, false, null,
                    list);
            startActivityForResult(i, 1);
        } else if (id == R.id.help_room_start_time_view) {
            selectingStart = true;
            // The picker opens at the current start time, or at now when none is picked yet.
            if (startTime != null) {
                datePicker.setDate(startTime);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.help_room_end_time_view) {
            String text;
            // An end time cannot be picked before a start time, which onConfirm's end branch
            // depends on.
            if (startTime == null) {
                text = getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_start_time);
                showShortToast(text);
                return;
            }
            selectingStart = false;

            if (endTime != null) {
                datePicker.setDate(endTime);
            } else {
                datePicker.setDate(new Date());
            }

            datePicker.showAfterHidingKeyboard();
        } else {
            super.onClick(v);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.deposit_title);
        UIAction.setSubTitleText(this, mGroupName);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        View startTimeItem;

        // Each row gets its label text, and its value TextView is kept so later picks can show the
        // chosen name or time.
        View startPersonItem = view.findViewById(R.id.help_room_person_start_view);
        UIAction.setKeyTextRes(startPersonItem, R.string.help_room_person_1);
        startPersonItem.setOnClickListener(this);
        startPersonView = (TextView) startPersonItem.findViewById(R.id.value);

        View endPersonItem = view.findViewById(R.id.help_room_person_end_view);
        UIAction.setKeyTextRes(endPersonItem, R.string.help_room_person_2);
        endPersonItem.setOnClickListener(this);
        endPersonView = (TextView) endPersonItem.findViewById(R.id.value);


        startTimeItem = view.findViewById(R.id.help_room_start_time_view);
        UIAction.setKeyTextRes(startTimeItem, R.string.meeting_start_time);
        startTimeItem.setOnClickListener(this);
        startTimeView = (TextView) startTimeItem.findViewById(R.id.value);

        View endTimeItem = view.findViewById(R.id.help_room_end_time_view);
        UIAction.setKeyTextRes(endTimeItem, R.string.meeting_end_time);
        endTimeItem.setOnClickListener(this);
        endTimeView = (TextView) endTimeItem.findViewById(R.id.value);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // Future times must be selectable, since the requested room time is usually ahead.
        datePicker.setSelectFutureEnabled(true);//可以选择将来的时间
        datePicker.setPickerEventListener(this);
    }


}
