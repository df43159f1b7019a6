/*
 * Edits a group member's display name and submits it as a one-item user info update. onCreate
 * loads the ids, the member type and the current text from the arguments, and closes at once if
 * the arguments, relation id or contact id are missing. returnResult skips the request when the
 * text is unchanged; otherwise it fills a UserInfo, lets applyValue write the edited field and
 * sends it. handleResponse finishes with an empty result on success. Subclasses override only
 * applyValue to edit another field.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.CountEditTextTipView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("EditGroupNickNameFragment")
public class EditGroupNickNameFragment extends EditSingleTextFragment {

	protected String relationId;
	protected String groupNumber;
	protected String groupType;
	protected String contactId;
	protected String text;
	protected String type;
	
	protected CountEditTextTipView tipView;

	/**
	 * Hook that decides which field receives the text; the ids and user type are already set when
	 * it is called.
	 */
	protected void applyValue(UserInfo userInfo2,String result) {
		userInfo2.setName(result);
	}

	@Override
	protected void handleResponse(Response response) {
		// Progress is dismissed for every reply, including those passed to super, and there is no
		// isAdded check before UI calls.
		dismissProgress();
		switch (response.getRequestInfo().getRequestId()) {
			case 2055:
				GroupResp resp = (GroupResp) response.getData();
				if (resp == null || resp.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
					return;
				}
				setResultAndFinish(new Intent());
				break;
			default:
				super.handleResponse(response);
		}
	}

	@Override
	protected void returnResult(String result) {

		// Unchanged text, including both values being null, closes the screen without a network
		// call.
		if(StringUtils.nullSafeEquals(result, text)) {
			closeSelf();
			return;
		}

		UserInfo info = new UserInfo();
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		info.setId(relationId);
		info.setGroupId(groupNumber);
		info.setUserId(contactId);
		info.setUserType(type);
		applyValue(info,result);
		showProgress(R.string.submitting_data, false);
		initHandler();
		list.add(info);
		SchoolClassLogic logic = new SchoolClassLogic(getActivity());
		logic.modifyUserInfos(list, groupType, getUserId2(), new WeakRefResponseListener(this));
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.edit_group_nick_name;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// tipView is assigned in onViewCreated, which runs before onActivityCreated, so it is set
		// here; type "2" shows the teacher tip and any other type clears it.
		if("2".equals(type)) {
			tipView.setTipValue(getString(R.string.group_members_teacher));
		}else {
			tipView.setTipValue("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle == null) {
			closeSelf();
			return;
		}
		relationId = bundle.getString("relation_id");
		groupNumber = bundle.getString("group_number");
		groupType = bundle.getString("group_type");
		contactId = bundle.getString("contact_id");
		text = bundle.getString("text");
		type = bundle.getString("type");
		// The fields are already assigned when this closes, so the values read above stay set.
		if (StringUtils.isEmpty(relationId) || StringUtils.isEmpty(contactId)) {
			closeSelf();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The generic findViewById casts the view, so R.id.edit in this layout must be a
		// CountEditTextTipView or a ClassCastException follows.
		tipView= view.findViewById(R.id.edit);
	}
}
