/*
 * Extends the generic publish screen with to-do fields: responsible members come from a
 * member-picker activity (request 401), an end date from an inline DatePicker, and a view
 * permission from an options dialog. Those choices sit in fields (dutyMembers, endDate,
 * permissionType) and are read only when the base class calls buildMessage. buildMessage checks
 * the members and then the date, tags each member as an "executor" receiver, attaches a single
 * "end" time in GMT form, and marks the message private for permission 1. The duty, end-date,
 * permission and date_picker views are wired in onViewCreated, so clicks and picker callbacks rely
 * on it having run.
 */
package cn.soldalix.architecture.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.MessageReceiverUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("PublishTodoListFragment")
public class PublishTodoListFragment extends PublishMessageFragment implements PickerBase.PickerEventListener, OptionsDialog.OnItemSelectListener {

    private TextView dutyText;
    private TextView endDateText;
    private TextView permissionText;
    private DatePicker datePicker;
    /**
     * Created on the first permission click and reused afterwards, so its items and listener are
     * attached only once.
     */
    private OptionsDialog permissionPopup;

    /**
     * Null until the member picker returns a result; each result replaces the whole list.
     * buildMessage reads it, and so does the next duty click, to preselect members.
     */
    private List<GroupRelationInfo> dutyMembers;
    private Date endDate;
    /**
     * Holds the id of the chosen option: 0 for the view_task_all entry, which is also the default
     * label set in onViewCreated, and 1 for the manager_visual entry.
     */
    private int permissionType = 0;//查看权限

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dutyText = UIAction.initOptionalItem(view, R.id.duty_item, R.string.todo_list_duty_item, this, false);
        endDateText = UIAction.initOptionalItem(view, R.id.end_date_item, R.string.compact_end_time_title, this, false);
        permissionText = UIAction.initOptionalItem(view, R.id.check_permission_item, R.string.check_permission, this, false);

        // Shows option 0's label so the visible text agrees with the default permissionType of 0.
        permissionText.setText(R.string.view_task_all);

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // Only the picker's starting position; endDate stays null until onConfirm, so opening and
        // cancelling the picker leaves it unset.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);

        // 隐藏可见范围
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
    }


    @Override
    protected int getTitleRes() {
        return R.string.publish_todo_list;
    }

    @Override
    protected int getHintRes() {
        return R.string.input_content_please;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_todo_list_fragment;
    }

    @Override
    protected Message buildMessage(boolean draft) {
        // The base class builds the common content first; a null result from it is passed through
        // unchanged.
        Message message = super.buildMessage(draft);
        if (message != null) {
            // A true result from validateInput drops the message. Members are checked before the
            // end date, so only the first failing field is reported.
            if (validateInput(dutyMembers, 1, R.string.todo_list_duty_item)) {
                message = null;
            } else if (validateInput(endDate, 1, R.string.compact_end_time_title)) {
                message = null;
            } else {
                // Called for each receiver added from dutyMembers. It copies the member's user
                // type onto the receiver and marks the receiver as an executor.
                MessageReceiverUtil.ReceiverCallback callback = new MessageReceiverUtil.ReceiverCallback() {
                    @Override
                    public void onReceiverAdded(Praise receiver, GroupRelationInfo relation) {
                        receiver.setUserType(relation.getUserType());
                        receiver.setType("executor");
                    }
                };
                MessageReceiverUtil.addReceiversWithCallback(message, dutyMembers, callback);

                // The end date goes in as GMT-formatted text, as the only entry of the times list,
                // typed "end".
                String gmtEndDate = DateTimeUtil.formatGmtDate(getActivity(), endDate);
                ArrayList<MsgTime> msgTimes = new ArrayList<>(1);
                MsgTime msgTime = new MsgTime();
                msgTime.setType("end");
                msgTime.setSetTime(gmtEndDate);
                msgTimes.add(msgTime);
                message.setTimes(msgTimes);

                // Only option 1 sets the private flag; with 0 the flag is left as the base class
                // built it.
                if (permissionType == 1) {
                    message.setIsPrivate(String.valueOf(1));
                }
            }
        }
        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment has been detached, when its views and getString
        // can no longer be used.
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results skip all parsing and go straight to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Permission-member result. The JSON list sets only the label: one member shows that
            // member's name, and for example 3 members shows group_person_count_fmt filled with 3.
            // A parse failure leaves members null and clears the label. This case returns without
            // calling the base class.
            case 400: {
                final String json = data.getStringExtra("text");
                ArrayList<GroupRelationInfo> members = null;
                Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();
                try {
                    members = (ArrayList<GroupRelationInfo>) GsonUtil.getGson().fromJson(json, type);
                } catch (Exception ignored) {
                }
                if (Utility.isNotEmpty(members)) {
                    if (members.size() == 1) {
                        permissionText.setText(StringUtils.nullToEmpty(members.get(0).getName()));
                    } else {
                        permissionText.setText(getString(R.string.group_person_count_fmt, members.size()));
                    }
                } else {
                    permissionText.setText("");
                }
            }
            return;
            // Duty-member result. The parsed list replaces dutyMembers. If parsing throws, the
            // previous list is kept and the label is redrawn from it.
            case 401: {
                final String json = data.getStringExtra("text");
                Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();
                try {
                    dutyMembers = (List<GroupRelationInfo>) GsonUtil.getGson().fromJson(json, type);
                } catch (Exception ignored) {
                }
                if (Utility.isNotEmpty(dutyMembers)) {
                    if (dutyMembers.size() == 1) {
                        dutyText.setText(StringUtils.nullToEmpty(dutyMembers.get(0).getName()));
                    } else {
                        dutyText.setText(getString(R.string.group_person_count_fmt, dutyMembers.size()));
                    }
                } else {
                    dutyText.setText("");
                }
            }
            break;
        }


        // Reached for request 401 and for any other request code, so the base class still sees its
        // own results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.duty_item) {
            // The user ids of the current duty members, without duplicates, go to the picker as
            // preselected entries; the list is null when nobody has been chosen yet.
            Collection<GroupRelationInfo> chooseMembers = dutyMembers;

            ArrayList<String> optionalMembers = null;
            if (Utility.isNotEmpty(chooseMembers)) {
                optionalMembers = new ArrayList<>();
                for (GroupRelationInfo member : chooseMembers) {
                    String userId = member.getUserId();
                    if (!optionalMembers.contains(userId)) {
                        optionalMembers.add(userId);
                    }
                }
            }
            // The picker's answer comes back through onActivityResult under request code 401.
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, optionalMembers, null);
            GroupMembers.putShowSelectAll(intent, false);
            GroupMembers.putAllowEmpty(intent, true);
            startActivityForResult(intent, 401);
        } else if (id == R.id.end_date_item) {
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.check_permission_item) {
            if (permissionPopup == null) {
                permissionPopup = OptionsDialog.create(getActivity()).addItem(0, AppResources.getString(R.string.view_task_all)).addItem(
                        1, AppResources.getString(R.string.manager_visual)).setItemListener(this);
            }
            permissionPopup.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    @Override
    public void onConfirm() {
        // getDate may return null; endDate is then cleared, but the label keeps its previous text.
        endDate = datePicker.getDate();
        if (endDate != null) {
            endDateText.setText(DateTimeUtil.formatDayDate(getActivity(), endDate));
        }
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned after super returns, so it replaces any value the base class gave pageType
        // during its own onActivityCreated.
        pageType = "128901";
    }

    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem item) {
        // The ids are the 0 and 1 given to the items when the dialog was built in onClick.
        permissionType = item.getId();
        permissionText.setText(item.getText());
    }
}
