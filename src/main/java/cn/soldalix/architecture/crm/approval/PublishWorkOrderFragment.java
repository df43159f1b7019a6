/*
 * Composes or edits a work-order message with a work type, a list of recipient members and an end
 * date. The work type is picked through ProjectListFragment in type 0 under request 400, and the
 * picked type's default approvers pre-fill the members. The members can then be changed through
 * GroupMembers under request 401. buildMessage checks that all three fields are set before writing
 * the title, category, one "end" time and the to-users. onMessageBuilt does the reverse when an
 * existing message is loaded. The end date comes from a day picker that rejects days already over.
 */
package cn.soldalix.architecture.crm.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布工作
 */
@FragmentName("PublishWorkOrderFragment")
public class PublishWorkOrderFragment extends BasePublishAndEditMessageFragment implements PickerBase.PickerEventListener {
    private TextView typeView;
    private TextView approvalView;
    private TextView endDateView;

    private DateHourPicker datePicker;

    /**
     * A null or empty list shows the "should select" hint. It is replaced as a whole by each pick
     * rather than merged.
     */
    private List<GroupRelationInfo> members;
    /**
     * When it comes from the picker, this is already the end of the chosen day.
     */
    private Date endDate;
    /**
     * Sent to the member picker and refreshed from its result, so the select-all state carries
     * over between picks.
     */
    private boolean selectAll;
    /**
     * The chosen work type. It must be set before members can be picked, and it supplies the
     * message title and category.
     */
    private ApprovalResp.ApprovalPerson person;

    public static final Intent createIntent(Context context, String groupNumber, String groupId, String groupName,String messageId) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishWorkOrderFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_id", messageId);
        return intent;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Messages built by this screen get type "1039", the same code ProjectListFragment's
        // intent carries.
        messageType = "1039";
    }

    /**
     * Replaces the members and updates their label. No members shows the hint, one member shows
     * its name (null becomes ""), and more show a count, so three members give the members format
     * filled with 3.
     */
    private void setMembers2(List<GroupRelationInfo> members) {
        this.members = members;
        if (!Utility.isNotEmpty(this.members)) {
            approvalView.setText(R.string.hint_should);
        } else if (this.members.size() == 1) {
            approvalView.setText(StringUtils.nullToEmpty(this.members.get(0).getName()));
        } else {
            approvalView.setText(getString(R.string.publish_notice_members_fmt, this.members.size()));
        }
    }


    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        // Only the day is shown. The views must already exist, so this is called only after
        // onViewCreated.
        endDateView.setText(DateTimeUtil.formatDayDate(getActivity(), this.endDate));
    }

    public void setPerson(ApprovalResp.ApprovalPerson person) {
        this.person = person;
        // person must be non-null; a null name is shown as an empty string.
        typeView.setText(StringUtils.nullToEmpty(this.person.getName()));
    }

    @Override
    protected Message buildMessage(boolean isData) {
        // A null result from the base build is passed on unchanged.
        Message message = super.buildMessage(isData);
        if (message != null) {
            // A true result from validateInput aborts the build with null. The checks run in the
            // order work type, members, end date and stop at the first field that fails.
            if (validateInput(person, 1, R.string.work_type_title)) {
                return null;
            } else if (validateInput(members, 1, R.string.group_managers_crm_client_title)) {
                return null;
            } else if (validateInput(endDate, 1, R.string.publish_task_time)) {
                return null;
            } else {
                message.setTitle(person.getName());
                message.setCategoryId(person.getCategoryId());
                message.setExtensionType(String.valueOf(person.getCategoryId()));
                ArrayList<MsgTime> times = new ArrayList<>(1);
                // One "end" entry holds the GMT-formatted end of the chosen day. A date already at
                // end of day stays the same.
                times.add(new MsgTime("end", DateTimeUtil.formatGmtDate(getActivity(), DateTimeUtil.endOfDay(endDate))));
                message.setTimes(times);
                // Each member becomes a user record marked "to".
                List<Praise> users = Praise.fromRelationInfos(members, "to");
                message.setToUsers(users);
                return message;
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three option rows use this fragment as their click listener, so taps reach onClick.
        typeView = UIAction.initOptionalItem(view, R.id.type_item, R.string.work_type_title, this, false);
        approvalView = UIAction.initOptionalItem(view, R.id.approval_item, R.string.group_managers_crm_client_title, this, false);
        endDateView = UIAction.initOptionalItem(view, R.id.end_date, R.string.publish_task_time, this, false);

        // The picker is set to whole days without hours and opens on today.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setHourEnabled(false);
        datePicker.setDate(new Date());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.type_item) {
            // Type 0 makes ProjectListFragment return the tapped work type as JSON, which is
            // handled under request 400.
            Intent intent = ProjectListFragment.createIntent(getActivity(), null, null,
                    getGroupId(), getGroupNumber(), getGroupName(), 0);

            startActivityForResult(intent, 400);
        } else if (id == R.id.approval_item) {
            // Members cannot be picked before a work type exists; the user is prompted to choose
            // the type first.
            if (person == null) {
                promptSelect(R.string.work_type_title);
                return;
            }
            // Current member ids are deduplicated to preselect them, so [u1, u1, u2] becomes [u1,
            // u2]. With no members the list stays null.
            ArrayList<String> selectedUserIds = null;
            if (members != null && !members.isEmpty()) {
                selectedUserIds = new ArrayList<String>();
                for (GroupRelationInfo member : members) {
                    String userId = member.getUserId();
                    if (!selectedUserIds.contains(userId)) {
                        selectedUserIds.add(userId);
                    }
                }
            }
            // The picker may return an empty selection, uses select type 2, and reuses the last
            // select-all state.
            Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, selectedUserIds, null);
            GroupMembers.putSelectAll(intent, this.selectAll);
            GroupMembers.putAllowEmpty(intent, true);
            GroupMembers.putSelectType(intent, 2);
            startActivityForResult(intent, 401);
        } else if (id == R.id.end_date) {
            datePicker.showAfterHidingKeyboard();
        }  else {
            super.onClick(v);
        }
    }

    @Override
    protected int getTitleRes() {
        return isEditingMessage() ? R.string.edit_work_title : R.string.publish_work_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.work_content_hint;
    }

    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    /**
     * The chosen day is moved to its end before it is checked against now. Yesterday ends before
     * now and is rejected with a toast. Today ends later than now, so it is accepted.
     */
    @Override
    public void onConfirm() {
        datePicker.hide();
        Date date = datePicker.getDate();
        if (date != null) {
            Date endOfDay = DateTimeUtil.endOfDay(date);
            if (endOfDay.before(new Date())) {
                showLongToastRes(R.string.publish_task_start_before_now_toast);
            } else {
                datePicker.hide();
                setEndDate(endOfDay);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is detached are ignored, because the handlers
        // update views.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 400://工作类型
                    // A missing result or empty text resets the label to the hint. The previous
                    // person is kept.
                    if (data == null) {
                        typeView.setText(R.string.hint_should);
                    } else {
                        String text = data.getStringExtra("text");
                        if (StringUtils.isEmpty(text)) {
                            typeView.setText(R.string.hint_should);
                        } else {
                            // The returned JSON is parsed as an ApprovalPerson. When it carries
                            // default approvers, they replace the members. When its list is null,
                            // the earlier members stay.
                            ApprovalResp.ApprovalPerson person = GsonUtil.getGson().fromJson(text,  ApprovalResp.ApprovalPerson.class);
                            setPerson(person);
                            List<ApprovalMetaData> approvalMetaData =  this.person.toUsers;
                            if (approvalMetaData!=null){
                                List<GroupRelationInfo> storedRelationInfos = new ArrayList<GroupRelationInfo>(approvalMetaData.size());
                                    if (approvalMetaData != null) {
                                        for (ApprovalMetaData relationInfo : approvalMetaData) {
                                            storedRelationInfos.add(relationInfo.toGroupRelationInfo());
                                        }
                                    }
                                setMembers2(storedRelationInfos);
                            }
                        }
                    }
                    break;
                case 401:

                    // The select-all flag and the member list both come from the picker's result.
                    // The "text" JSON is parsed into GroupRelationInfo items.
                    if (data != null) {
                        if (data == null) {
                            approvalView.setText(R.string.hint_should);
                        } else {
                            selectAll = data.getBooleanExtra("select_all", false);
                            List<GroupRelationInfo> list = Utility.parseJsonList(data.getStringExtra("text"),GroupRelationInfo.class);
                            setMembers2(list);
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_work_order_framgent;
    }
    @Override
    protected void onMessageBuilt(@NonNull Message message) {
        // Rebuilds the work type from the message's categoryId and title. Only those two fields
        // are restored, so the default approvers are not.
        ApprovalResp.ApprovalPerson  category=new ApprovalResp.ApprovalPerson();
        category.setCategoryId(message.getCategoryId());
        category.setName(message.getTitle());
        setPerson(category);
        List<MsgTime> times = message.getTimes();
        // The first time entry is taken as the end date. This expects at least one time entry and
        // a non-null to-users list.
        String endTime = times.get(0).getSetTime();
        Date gmtTime = DateTimeUtil.parseGmtTime(getContext(), endTime);
        setEndDate(gmtTime);
        List<Praise> list;
        List<GroupRelationInfo> storedRelationInfos;
        list = message.getToUsers();
        storedRelationInfos = new ArrayList<GroupRelationInfo>(list.size());

        // Each saved recipient is turned back into a relation info so setMembers2 can label it.
        for (Praise relationInfo : list) {
            storedRelationInfos.add(GroupRelationInfo.fromUserRecord(relationInfo));
        }


        setMembers2(storedRelationInfos);
        textEditor.setText(StringUtils.nullToEmpty(message.getContent()));
    }
}
