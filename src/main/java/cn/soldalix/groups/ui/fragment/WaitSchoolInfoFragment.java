/*
 * Shows details of a school awaiting approval, reusing the parent search-and-detail screen but
 * turning its submit step into an approve-or-reject choice. When the base class calls
 * submitGroupInfo, the school is remembered and an options dialog is shown. Picking an item calls
 * submitAudit, which sends applyBelongAuth with the inherited groupNumber, the parentGroupNumber
 * read from the arguments in onCreate, and the chosen state. The reply with request id 355 either
 * broadcasts the audit-success action locally and finishes with a result, or shows the error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 未审核学校详情
 */
@FragmentName("WaitSchoolInfoFragment")
public class WaitSchoolInfoFragment extends SearchBelongGroupInfoFragment implements
		OptionsDialog.OnItemSelectListener {

	/**
	 * Created on first use and reused; this fragment is its only item listener, and onItemSelected
	 * ignores any other dialog.
	 */
	private OptionsDialog auditDialog;
	private SchoolList.SchoolInfo selectedSchool;
	private String parentGroupNumber;

	/**
	 * 显示关联审核通知的Dialog
	 */
	private void showAuditDialog(SchoolList.SchoolInfo school) {
		this.selectedSchool = school;
		// If the dialog is already on screen only selectedSchool changes; otherwise the items are
		// rebuilt each time it opens, with ids 0 and 1 matching the cases in onItemSelected.
		if (auditDialog == null || !auditDialog.isShowing()) {
			if (auditDialog == null) {
				auditDialog = new OptionsDialog(getActivity());
				auditDialog.setItemListener(this);
			}
			auditDialog.recycleItems();
			auditDialog.addResItem(0, R.string.audit_pass);
			auditDialog.addResItem(1, R.string.audit_ignore);
			auditDialog.show();
		}
	}

	/**
	 * 提交关联认证
	 * @param auditState 申请的状态  2.通过 3.驳回
	 */
	private void submitAudit(String auditState) {
		// Does nothing when no school was chosen or the arguments gave no parent number;
		// groupNumber and parentGroupNumber must be numeric or Long.parseLong throws
		// NumberFormatException.
		if(selectedSchool != null && !StringUtils.isEmpty(parentGroupNumber)) {
			SchoolList schoolList = new SchoolList();
			SchoolList.SchoolInfo data = new SchoolList.SchoolInfo();
			schoolList.school = data;
			data.id = Long.parseLong(groupNumber);
			data.parentId = Long.parseLong(parentGroupNumber);
			data.identify = auditState;
			initHandler();
			showProgressCancelable(R.string.submitting_data);
			GroupManager mGroupManager = new GroupManager(getActivity().getApplicationContext());
			mGroupManager.applyBelongAuth(schoolList, createResponseListener());
		}
	}

	@Override
	protected void submitGroupInfo(SchoolList.SchoolInfo school, String groupNumber) {
		showAuditDialog(school);
	}

	@Override
	protected void handleResponse(Response response) {
		if (isAdded()) {
			Request request = response.getRequestInfo();
			switch (request.getRequestId()) {
				case 355:
					dismissProgress();
					BaseResp baseResp = (BaseResp) response.getData();
					// Only code 1 counts as success; a null body or any other code goes to the
					// error display.
					if(baseResp != null && baseResp.getCode() == 1) {
						Intent intent = new Intent();
						intent.setAction("cn.soldalix.yjl.ly.action.AUDIT_SUCCESS");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						setResultAndFinish(new Intent());
					} else {
						UIAction.showResponseError(this, getActivity(), response, 0);
					}
					break;
				default:
					super.handleResponse(response);
					break;
			}
		}
	}

	@Override
	public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
		if(dialog == auditDialog) {
			switch (item.getId()) {
				case 0:
					submitAudit("2");
					break;
				case 1:
					submitAudit("3");
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentGroupNumber = getArguments().getString("parent_group_number");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView auditButton = (TextView) view.findViewById(R.id.audit);
		if (auditButton != null) {
			auditButton.setText(R.string.audit_text);
		}
	}
}
