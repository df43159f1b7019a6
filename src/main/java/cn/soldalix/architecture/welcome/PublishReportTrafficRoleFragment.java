/*
 * Shows a form for setting up a traffic role report and hands the filled-in report back to the
 * caller as JSON. Any earlier report arrives as JSON in mJsonInfo, and onActivityCreated uses it
 * to prefill the views that onViewCreated has already built. The user then edits the shared fields
 * endTime, completedMode, roleType, members, allowEdit and completed through the date picker, the
 * completion-mode menu, the member picker (request code 1) and two checkboxes. onLeftButtonClick
 * checks those fields and returns a new RoleReportRequest under the "text" extra. Pressing back
 * with unsaved values opens an exit dialog, and a click on that dialog closes the screen.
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
import cn.soldalix.groups.logic.transport.data.ClearMembersRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.welcome.trafficrole.RoleReportRequest;
import cn.soldalix.groups.ui.GroupMembers;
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

@FragmentName("PublishReportTrafficRoleFragment")
public class PublishReportTrafficRoleFragment extends BaseFragment2
        implements PickerBase.PickerListener,
        CompoundButton.OnCheckedChangeListener,
        ActionMenu.ActionMenuListener, BackPressHandler , DialogInterface.OnClickListener {

	/**结束时间**/
	private TextView endTimeText;
	/**完成方式**/
	private TextView completedModeText;
	/**人员**/
	private TextView personText;
	/**是否填写**/
	private CheckBox completedCheck;
	/**是否允许修改**/
	private CheckBox allowEditCheck;

	/**
	 * Built the first time it is needed in showCompletedModeDialog. onDestroyView dismisses it and
	 * sets it to null, so a later view builds a new menu.
	 */
	private ActionMenu completedModeDialog;
	/**上次用户选中的人员**/
	private List<GroupRelationInfo> members;
	/**是否允许编辑**/
	private boolean allowEdit = true;
	/**是否填写**/
	private boolean completed = true;
	/**时间选择器**/
	private DateHourPicker datePicker;
	/**前一个页面传递过来的信息**/
	@SimpleAutowire("text")
	private String mJsonInfo;
	/**完成方式类型**/
	private int roleType;
	/**结束时间**/
	private Date endTime;
	/**完成方式**/
	private String completedMode;
	private CustomDialog loadingDialog;
	private  View personRow;


	/**
	 * The data string is attached under this fragment's class key. onActivityCreated parses
	 * mJsonInfo as a RoleReportRequest.
	 */
	public static Intent createIntent(Context context, String data) {
		Intent intent = BaseFragment2.newIntent(context, PublishReportTrafficRoleFragment.class);
		IntentExtras.put(intent, PublishReportTrafficRoleFragment.class, data);
		return intent;
	}

	/**
	 * Counts as a change when an end time, a member list or a completion mode is set. The two
	 * checkboxes are not checked here. Values prefilled from mJsonInfo also count, so a screen
	 * opened with a saved end time asks before leaving even if nothing was edited.
	 */
	private boolean hasChanges() {
		return endTime != null || members != null || !StringUtils.isEmpty(completedMode);
	}

	/**
	 * onCompletedModeSelected reads the chosen item's id into roleType and its data into
	 * completedMode, which is also the text shown.
	 */
	private void showCompletedModeDialog() {
		if (completedModeDialog == null) {
			completedModeDialog = ActionMenu.create(getActivity());
			completedModeDialog.setListener(this);
			completedModeDialog.addItem(1, R.string.dormitory_completed_model_reservation, getString(R.string.dormitory_completed_model_reservation));
			completedModeDialog.addItem(2, R.string.traffic_completed_model, getString(R.string.traffic_completed_model));
		}
		// Stops repeated taps from showing the menu a second time while it is already open.
		if (!completedModeDialog.isShowing()) {
			completedModeDialog.show();
		}
	}

	@Override
    public boolean onBackPressed() {
        // Returning true uses up the back press while the dialog is open. Returning false lets
        // normal back handling run. The dialog's clicks come back through onClick(DialogInterface,
        // int).
        if (hasChanges()) {
            loadingDialog = UIAction.createExitDialog(getActivity(), this);
            loadingDialog.show();
            return true;
        }
        return false;
    }

	@Override
	protected int getLayoutId() {
		return R.layout.publish_report_traffic_role;
	}

	@Override
	protected void onLeftButtonClick(View v, int position) {
		super.onLeftButtonClick(v, position);
		// The checks run in order: end time, then completion mode, then members (only when
		// roleType is not WITHOUT_MEMBERS). The first failure shows a toast and stops.
		if (endTime == null) {
			showShortToast(getString(R.string.please_select_fmt, getString(R.string.report_traffic_role_end_time)));
			return;
		}
		if (StringUtils.isEmpty(completedMode)) {
			showShortToast(getString(R.string.please_select_fmt, getString(R.string.report_traffic_role_completed_molde)));
			return;
		}
		if (roleType != Constants.FindInterfaceFlags.WITHOUT_MEMBERS.intValue()) {
			if (members == null || members.isEmpty()) {
				showShortToast(getString(R.string.please_select_fmt, getString(R.string.report_traffic_role_person)));
				return;
			}
		}
		// The end time is converted to the server date format. For WITHOUT_MEMBERS the members are
		// not set on the request. For example, if three members were picked and the mode was then
		// changed to WITHOUT_MEMBERS, the field still holds three members but none are sent.
		RoleReportRequest request = new RoleReportRequest();
		RoleReportRequest.RoleReportInfo roleReportInfo = new RoleReportRequest.RoleReportInfo();
		roleReportInfo.setAllowEdit(allowEdit);
		roleReportInfo.setCompleted(completed);
		roleReportInfo.setType(roleType);
		roleReportInfo.setCompletedMode(completedMode);
		roleReportInfo.setEndTime(DateUtils.formatServerDate(endTime));
		if (Constants.FindInterfaceFlags.WITHOUT_MEMBERS.intValue() != roleType) {
			request.setMembers(members);
		}
		request.setInfo(roleReportInfo);
		Intent intent = new Intent();
		// The result uses the same "text" key that the input arrives under, so the caller can pass
		// it straight back in next time.
		intent.putExtra("text", Utility.toJson(request));
		setResultAndFinish(intent);
	}

	@Override
	public void onDateConfirmed() {
		Date date = datePicker.getDate();
		// A date earlier than now is rejected with a toast and the picker stays open. Only a time
		// that is not in the past is stored and shown.
		if (new Date().after(date)) {
			showShortToastRes(R.string.admission_notice_time_after_toast);
		} else {
			endTime = date;
			endTimeText.setText(DateUtils.formatDisplayDate(getActivity(), endTime));
			datePicker.hide();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click hides the picker first, so tapping another row closes it. The end-time row
		// then opens it again.
		if (datePicker != null) {
			datePicker.hide();
		}
		switch (v.getId()) {
			case R.id.end_time_item:
				if (datePicker == null) {
					return;
				}
				datePicker.showAfterHidingKeyboard();
				break;
			//完成方式
			case R.id.completed_mode_item:
				showCompletedModeDialog();
				break;
			//人员
			case R.id.person_item:
				// ids holds the user ids of the current members with duplicates removed, passed as
				// the preselection. It stays null when nothing is selected. Request code 1 matches
				// the case in onActivityResult.
				ArrayList<String> ids = null;
				if (members != null && !members.isEmpty()) {
					ids = new ArrayList<>();
					for (GroupRelationInfo data : members) {
						String userId = data.getUserId();
						if (!ids.contains(userId)) {
							ids.add(userId);
						}
					}
				}
				startActivityForResult(GroupMembers.createIntent(getActivity(), ClientInfo.getGroupId(),
						ClientInfo.getGroupNumber(), ClientInfo.getGroupName(), true, ids, null), 1);
				break;
			default:
				super.onClick(v);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (completedModeDialog != null) {
			completedModeDialog.dismiss();
			completedModeDialog = null;
		}
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIAction.setFragmentTitleRes(this, R.string.publish_role_title);
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
		// The picker starts at the current time. onClick, onDateConfirmed and onCancel all use
		// this reference.
		datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
		datePicker.setPickerEventListener(this);
		datePicker.setDate(new Date());
		endTimeText = UIAction.initOptionalItem(view, R.id.end_time_item, R.string.report_traffic_role_end_time, this, false);
		completedModeText = UIAction.initOptionalItem(view, R.id.completed_mode_item, R.string.report_traffic_role_completed_molde, this, false);
		personText = UIAction.initOptionalItem(view, R.id.person_item, R.string.report_traffic_role_person, this, false);
		// The person row starts hidden. It appears only when a prefilled or chosen roleType is not
		// WITHOUT_MEMBERS.
		personRow = view.findViewById(R.id.person_item);
		personRow.setVisibility(View.GONE);

		completedCheck = UIAction.initCheckBoxWithListener(view, R.id.completed_item, R.string.report_traffic_role_completed_title, true, this);
		// The tags tell the two checkboxes apart in onCheckedChanged. Both boxes start checked,
		// matching the default true values of the fields.
		completedCheck.setTag("completed");
		allowEditCheck = UIAction.initCheckBoxWithListener(view, R.id.allow_edit_item, R.string.report_traffic_role_allow_edit, true, this);
		allowEditCheck.setTag("completed_edit");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Prefill step. The views already exist from onViewCreated, and each early return keeps
		// the defaults.
		if (StringUtils.isEmpty(mJsonInfo)) {
			return;
		}
		RoleReportRequest request = Utility.fromJson(mJsonInfo, RoleReportRequest.class);
		if (request == null) {
			return;
		}
		RoleReportRequest.RoleReportInfo data = request.getInfo();
		if (data == null) {
			return;
		}
		String time = data.getEndTime();
		if (!StringUtils.isEmpty(time)) {
			// The label is updated only when parsing gives a date.
			endTime = DateUtils.parseServerDate(getActivity(), time);
			if (endTime != null) {
				endTimeText.setText(DateUtils.formatDisplayDate(getActivity(), endTime));
			}
		}
		allowEdit = data.isAllowEdit();
		// setChecked can fire onCheckedChanged, which only writes the same value back into the
		// field.
		this.allowEditCheck.setChecked(allowEdit);
		completed = data.isCompleted();
		this.completedCheck.setChecked(completed);

		roleType = data.getType();
		completedMode = data.getCompletedMode();
		// Shows or hides the person row using the same rule as onCompletedModeSelected.
		personRow.setVisibility(Constants.FindInterfaceFlags.WITHOUT_MEMBERS.intValue() != roleType ? View.VISIBLE : View.GONE);
		completedModeText.setText(StringUtils.nullToEmpty(completedMode));

		// An empty or missing list leaves members null. One member shows that member's name, and
		// more show a count, for example 4 gives the members format with 4.
		List<GroupRelationInfo> list = request.getMembers();
		if (list == null || list.isEmpty()) {
			return;
		}
		members = list;
		int size = members.size();
		if (size == 1) {
			personText.setText(members.get(0).getName());
		} else {
			personText.setText(getString(R.string.publish_notice_members_fmt, size));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only OK results that carry data. Anything else goes to the superclass.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case 1:
					String request = data.getStringExtra("text");
					// An empty result clears the selection, so hasChanges and the member check see
					// nothing picked.
					if (StringUtils.isEmpty(request)) {
						personText.setText("");
						members = null;
						new ClearMembersRequest().setSelected(false);
						return;
					}
					Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
					}.getType();

					// If parsing fails, the error is logged and list stays null. That empties the
					// label the same way an empty selection does.
					ArrayList<GroupRelationInfo> list = null;
					try {
						list = GsonHolder.getGson().fromJson(request, type);
					} catch (Exception e) {
						FileLogger.logError("PublishReportTrafficRol", " fromJson error", e);
					}
					members = list;
					if (members == null || members.isEmpty()) {
						personText.setText("");
						return;
					}
					int size = members.size();
					if (size == 1) {
						personText.setText(members.get(0).getName());
					} else {
						personText.setText(getString(R.string.publish_notice_members_fmt, size));
					}
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;

			}
			// Returns so that a handled result is not also passed to the superclass.
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCancel() {
		if (datePicker != null) {
			datePicker.hide();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Both checkboxes get String tags in onViewCreated, so this cast holds for them.
		String tag = (String) button.getTag();
		if ("completed_edit".equals(tag)) {
			allowEdit = checked;
		} else if ("completed".equals(tag)) {
			completed = checked;
		}
	}

	@Override
	public void onCompletedModeSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
		// Ignores menus other than its own. Changing the mode keeps the selected members but shows
		// or hides their row.
		if (actionMenu == completedModeDialog) {
			roleType = item.getId();
			completedMode = (String) item.getData();
			completedModeText.setText(completedMode);

			personRow.setVisibility(Constants.FindInterfaceFlags.WITHOUT_MEMBERS.intValue() != roleType ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only clicks from the exit dialog built in onBackPressed reach closeSelf. Which button
		// was pressed is not checked.
		if (dialog == loadingDialog) {
			closeSelf();
		}
	}
}
