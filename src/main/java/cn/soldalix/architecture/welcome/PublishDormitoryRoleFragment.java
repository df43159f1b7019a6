/*
 * Lets a user compose a dormitory rule and returns it as JSON to the calling screen. onViewCreated
 * builds the rows and date picker, and onActivityCreated sends a dormitory-info request and can
 * restore a DormitoryRoleInfo from mJsonInfo. onResponse unchecks and disables the
 * show-dormitory-info box when no dormitory id comes back. The click, picker, menu and checkbox
 * callbacks update endTime, modelType, the approvers in receivers and three flags.
 * onLeftButtonClick validates these and finishes with the result under "text", and handleBack asks
 * before leaving when there is input.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DormConfirmRequest;
import cn.soldalix.groups.logic.transport.data.ClearMembersRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBedResp;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormitoryRoleInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;
import com.soldalix.SimpleAutowire;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布寝室规则
 */
@FragmentName("PublishDormitoryRoleFragment")
public class PublishDormitoryRoleFragment extends BaseFragment2 implements PickerBase.PickerListener,
        CompoundButton.OnCheckedChangeListener, ActionMenu.ActionMenuListener, BackPressHandler, DialogInterface.OnClickListener {

    /**
     * Holds the end time shown in endTimeView; it stays null until a future time is picked or
     * restored, and onLeftButtonClick requires it.
     */
    private TextView endTimeView;
    /**
     * Found in onViewCreated and started at the current time. onClick and onCancel hide it.
     */
    private DateHourPicker datePicker;
    /**
     * Set by onPicked only for a time that is not in the past, or restored from mJsonInfo without
     * that check.
     */
    private Date endTime;

    /**
     * Mirrors allowEditBox, which starts checked to match this true default, and is sent as the
     * YES or NO flag.
     */
    private boolean allowEdit = true;
    private CheckBox allowEditBox;
    private CheckBox completedBox;
    private boolean completed = true;
    private TextView completedModeView;

    private ActionMenu modelPicker;
    /**
     * Holds "1" or "2", the ActionMenu item id as a string. Null means no mode has been chosen,
     * and onLeftButtonClick blocks on that.
     */
    private String modelType;
    /**
     * Approver rows, shown only for mode "2" after a menu pick, or for any mode other than "1"
     * after a restore.
     */
    private View completedView;
    private TextView personView;
    /**
     * Approvers chosen on the group members screen, where null or empty means none. They are
     * required and sent only when the mode is not "1".
     */
    private List<GroupRelationInfo> receivers;

    /**
     * Exit dialog from handleBack. onDestroyView dismisses it if it is showing and clears the
     * field.
     */
    private CustomDialog confirmDialog;
    /**
     * Rule parsed from mJsonInfo, used only for the restore in onActivityCreated.
     */
    private DormitoryRoleInfo roleInfo;
    /**
     * Optional DormitoryRoleInfo JSON that prefills the form, read under the same "text" key that
     * onLeftButtonClick writes its result to.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    private CheckBox dormitoryInfoBox;
    /**
     * Mirrors dormitoryInfoBox and is sent as the show-dormitory-info flag. onResponse unchecks
     * and disables the box when no dormitory id is returned.
     */
    private boolean dormitoryInfo = true;

    /**
     * 创建 PublishDormitoryRoleFragment 的启动 intent
     *
     * @param context 上下文
     * @return PublishDormitoryRoleFragment启动intent
     */
    public static Intent createIntent(Context context, String groupId) {
        Intent intent = buildIntent(context, PublishDormitoryRoleFragment.class);
        NormalActivity.configureIntent(intent);
        IntentExtras.put(intent, PublishDormitoryRoleFragment.class, groupId);
        return intent;
    }

    /**
     * Returns false only when end time, mode and approvers are all empty, and it ignores the
     * checkbox flags. handleBack uses it to decide whether to show the exit dialog.
     */
    private boolean isInputValid() {
        if (endTime == null && StringUtils.isEmpty(modelType)) {
            if (receivers == null || receivers.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    private void showCompletedModePicker() {
        // Built once and reused until onDestroyView releases it and clears the field.
        if (modelPicker == null) {
            modelPicker = ActionMenu.create(getActivity());
            modelPicker.setListener(this);
            // Item ids 1 and 2 become modelType in onMenuItemClick, and each item's string value
            // becomes the mode label.
            modelPicker.addItem(1, R.string.dormitory_completed_model_reservation, getString(R.string.dormitory_completed_model_reservation));
            modelPicker.addItem(2, R.string.dormitory_completed_model_dormitory, getString(R.string.dormitory_completed_model_dormitory));
        }
        if (modelPicker.isMenuShowing()) {
            return;
        }
        modelPicker.show();
    }

    /**
     * 返回时若已有输入，弹出确认对话框
     */
    @Override
    public boolean handleBack() {
        // Returning true tells the caller the back press was handled by showing the dialog.
        if (isInputValid()) {
            confirmDialog = UIAction.createExitDialog(getActivity(), this);
            confirmDialog.show();
            return true;
        }

        return false;
    }

    /**
     * 点击确定后执行，校验输入并将规则以 JSON 返回
     */
    @Override
    protected void onLeftButtonClick(View view, int resultCode) {
        super.onLeftButtonClick(view, resultCode);
        // The checks stop at the first failure, in this order: end time, then mode, then
        // approvers.
        if (endTime == null) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.dormitory_end_time)));
            return;
        }
        if (StringUtils.isEmpty(modelType)) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.dormitory_completed_model)));
            return;
        }
        // Approvers are required only for modes other than "1". For example, mode "2" with none
        // selected stops here.
        if (!String.valueOf(1).equals(modelType)) {
            if (receivers == null || receivers.isEmpty()) {
                showMessage(getString(R.string.please_select_fmt, getString(R.string.dormitory_approval_person)));
                return;
            }
        }
        DormitoryRoleInfo info = new DormitoryRoleInfo();
        info.setEndTime(DateUtils.formatServerTime(endTime));
        info.setAllowEdit(String.valueOf(allowEdit ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO));
        // Each boolean is written as the string form of the YES or NO flag, the form that
        // onActivityCreated compares when restoring.
        info.setShowDormInfo(String.valueOf(dormitoryInfo ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO));
        info.setCompleted(String.valueOf(completed ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO));
        info.setCompleteMode(modelType);
        // For mode "1" no approvers are put on the result, even if some were chosen.
        if (!String.valueOf(1).equals(modelType)) {
            info.setApprovers(receivers);
        }
        Intent intent = new Intent();
        intent.putExtra("text", Utility.toJson(info));
        setResultAndFinish(intent);
    }


    @Override
    public void onPicked() {
        // A time before now is rejected with a toast and the picker stays open, leaving endTime
        // unchanged.
        Date date = datePicker.getDate();
        if (new Date().after(date)) {
            showShortToastRes(R.string.admission_notice_time_after_toast);
            return;
        }
        endTime = date;
        endTimeView.setText(DateUtils.formatDateHour(getActivity(), endTime));
        datePicker.hide();
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On each onActivityCreated, this requests dormitory info for the id from
        // Utility.getSchoolGroupId, whether or not a rule is restored. The reply is handled in
        // onResponse.
        String userId = Utility.getSchoolGroupId(getActivity(), getGroupId(), ClientInfo.currentGroupNumber());
        new DormConfirmRequest(getAppContext()).loadDormitoryInfo(userId, null, getRequestCallback());
        if (StringUtils.isEmpty(mJsonInfo)) {
            return;
        }
        // A JSON string that yields no object leaves the form at its defaults.
        roleInfo = Utility.fromJson(mJsonInfo, DormitoryRoleInfo.class);
        if (roleInfo == null) {
            return;
        }
        String endTimeV = roleInfo.getEndTime();
        // Every other field is restored only inside this block, so a saved rule without an end
        // time restores nothing.
        if (!StringUtils.isEmpty(endTimeV)) {
            Date date = DateUtils.parseDate(getActivity(), endTimeV);
            if (date != null) {
                endTime = date;
                endTimeView.setText(DateUtils.formatFullDate(getActivity(), date));
            }
            String allowEditKey = roleInfo.getAllowEdit();
            // Only an exact match with the YES flag string gives true. Null or any other value
            // gives false.
            allowEdit = String.valueOf(Constants.FindInterfaceFlags.YES).equals(allowEditKey);
            allowEditBox.setChecked(allowEdit);
            String dormKey = roleInfo.getShowDormInfo();
            dormitoryInfo = String.valueOf(Constants.FindInterfaceFlags.YES).equals(dormKey);
            dormitoryInfoBox.setChecked(dormitoryInfo);
            String completedV = roleInfo.getCompleted();
            completed = String.valueOf(Constants.FindInterfaceFlags.YES).equals(completedV);
            completedBox.setChecked(completed);
            modelType = roleInfo.getCompleteMode();
            // Mode "1" shows the reservation label and hides the approver rows. Any other value,
            // including none, shows the dormitory label and the rows.
            if (String.valueOf(1).equals(modelType)) {
                completedModeView.setText(R.string.dormitory_completed_model_reservation);
                completedView.setVisibility(View.GONE);
            } else {
                completedView.setVisibility(View.VISIBLE);
                completedModeView.setText(R.string.dormitory_completed_model_dormitory);
            }
            receivers = roleInfo.getApprovers();
            // The label is empty for no approvers, the name for one, and the count format for
            // several, such as the count 4 for four approvers.
            if (receivers == null || receivers.isEmpty()) {
                personView.setText("");
            } else {
                int size = receivers.size();
                if (size == 1) {
                    personView.setText(receivers.get(0).getName());
                } else {
                    personView.setText(getString(R.string.publish_notice_members_fmt, size));
                }
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        // Only the response with this request id is inspected here, and others pass straight to
        // the superclass.
        if (response.getRequestInfo().getRequestId() == 143363) {
            DormBedResp d = (DormBedResp) response.getData();
            // A missing payload or a code other than 1 is shown as an error and returns before
            // super.onResponse.
            if (d == null || d.getCode() != 1) {
                showResponseError(response);
                return;
            }
            DormBedResp.DormitoryInfoBody body = d.getBody();
            // With no dormitory id there is no dormitory info to show, so the box is unchecked and
            // disabled.
            if (body == null || StringUtils.isEmpty(body.getDormitoryId())) {
                dormitoryInfoBox.setChecked(false);
                dormitoryInfoBox.setEnabled(false);
            }
        }
        super.onResponse(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled here. Others fall through to the
        // superclass below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                // Request code 1 matches the group members screen opened from onClick.
                case 1:
                    String text = data.getStringExtra("text");
                    // An empty result means the selection was cleared, so the approvers and the
                    // label are reset.
                    if (StringUtils.isEmpty(text)) {
                        personView.setText("");
                        receivers = null;
                        new ClearMembersRequest().setEnabled(false);
                        return;
                    }
                    Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                    }.getType();
                    ArrayList<GroupRelationInfo> relationInfos = null;
                    // A malformed list is logged and leaves receivers null, which clears the label
                    // below.
                    try {
                        relationInfos = GsonHolder.getGson().fromJson(text, type);
                    } catch (Exception e) {
                        FileLogger.logError("PublishDormitoryRoleFra", " fromJson error", e);
                    }
                    receivers = relationInfos;
                    if (receivers == null || receivers.isEmpty()) {
                        personView.setText("");
                        return;
                    }
                    int size = receivers.size();
                    if (size == 1) {
                        personView.setText(receivers.get(0).getName());
                    } else {
                        personView.setText(getString(R.string.publish_notice_members_fmt, size));
                    }
                    break;
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tags set in onViewCreated identify the box that changed. Any other tag is ignored.
        String key = (String) buttonView.getTag();
        if ("allow_edit".equals(key)) {
            allowEdit = isChecked;
        } else if ("dormitory_info".equals(key)) {
            dormitoryInfo = isChecked;
        } else if ("completed".equals(key)) {
            completed = isChecked;
        }
    }

    /**
     * 列表项的点击事件
     */
    @Override
    public void onClick(View v) {
        // Any row tap first closes the date picker.
        if (datePicker != null) {
            datePicker.hide();
        }
        int id = v.getId();
        if (id == R.id.end_time_item) {
            // If the picker was not found, tapping the end-time row does nothing.
            if (datePicker == null) {
                return;
            }
            datePicker.showPicker();
        } else if (id == R.id.completed_mode_item) {
            showCompletedModePicker();
        } else if (id == R.id.person_item) {
            // The current approvers' user ids are passed without duplicates to preselect them; ids
            // A, A, B, for example, give [A, B]. With none selected, null is passed.
            ArrayList<String> selectedIds = null;
            if (receivers != null && !receivers.isEmpty()) {
                selectedIds = new ArrayList<>();
                for (GroupRelationInfo info : receivers) {
                    String id1 = info.getUserId();
                    if (!selectedIds.contains(id1)) {
                        selectedIds.add(id1);
                    }
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(), ClientInfo.currentGroupId(), ClientInfo.currentGroupNumber(),
                    ClientInfo.currentGroupName(), true, selectedIds, null);
            // The selection returns through onActivityResult with request code 1.
            startActivityForResult(intent, 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu is released and cleared so showCompletedModePicker rebuilds it for a new view.
        if (modelPicker != null) {
            modelPicker.release();
            modelPicker = null;
        }
        // The dialog is dismissed if it is showing and then cleared, so it is not left attached to
        // a destroyed view.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.dormitory_publish_role);
        endTimeView = UIAction.initOptionalItem(view, R.id.end_time_item, R.string.dormitory_end_time, this, false);
        // The boxes start checked to match the true defaults of allowEdit, dormitoryInfo and
        // completed. Their tags are the keys onCheckedChanged compares.
        allowEditBox = UIAction.initCheckBoxWithListener(view, R.id.allow_edit_item, R.string.dormitory_allow_edit, true, this);
        allowEditBox.setTag("allow_edit");

        dormitoryInfoBox = UIAction.initCheckBoxWithListener(view, R.id.dormitory_info_item, R.string.dormitory_info, true, this);
        dormitoryInfoBox.setTag("dormitory_info");

        completedBox = UIAction.initCheckBoxWithListener(view, R.id.completed_item, R.string.dormitory_completed, true, this);
        completedBox.setTag("completed");

        completedModeView = UIAction.initOptionalItem(view, R.id.completed_mode_item, R.string.dormitory_completed_model, this, false);

        personView = UIAction.initOptionalItem(view, R.id.person_item, R.string.dormitory_approval_person, this, false);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Opens the picker at the current time. The restore in onActivityCreated does not move it.
        datePicker.setDate(new Date());
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        completedView = view.findViewById(R.id.completed_display_view);
        // Stays hidden until mode "2" is picked or a mode other than "1" is restored.
        completedView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_dormitory_role;
    }

    @Override
    public void onMenuItemClick(ActionMenu menu, ActionMenu.ActionMenuItem menuItem) {
        if (menu == modelPicker) {
            // The numeric item id becomes the string mode, so item 1 gives "1".
            modelType = String.valueOf(menuItem.getId());
            String modelMsg = (String) menuItem.getValue();
            completedModeView.setText(modelMsg);
            // The rows are visible only for "2". The menu offers only items 1 and 2, so "1" hides
            // them.
            completedView.setVisibility(String.valueOf(2).equals(modelType) ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the exit dialog created in handleBack closes the page.
        if (dialog == confirmDialog) {
            closePage();
        }
    }
}
