/*
 * Edits an identity card number and then does one of three things: returns it to the caller,
 * submits it for an existing user, or submits it as a teacher profile change. An input filter
 * admits only digits and X or x. submitInput passes the text, with null turned into empty, to
 * returnResult. returnResult checks non-empty text with Utility.isIdCardNumber, then picks the
 * path from contact_id and is_submit. handleResponse closes the screen on success and, for one of
 * the two replies, also sends a local refresh_list broadcast.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.regex.Pattern;

@FragmentName("EditIdCardFragment")
public class EditIdCardFragment extends EditSingleTextFragment{

	private boolean isSubmit;// 是否保存到服务器，true 保存
	private String contactId;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null){
			isSubmit = bundle.getBoolean("is_submit");
			// Without the key, contactId stays null, which selects the paths that do not bind the
			// card to a user.
			if(bundle.containsKey("contact_id")){
				contactId = bundle.getString("contact_id");
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// setFilters replaces the whole filter array, so any filter already set on this EditText
		// is dropped.
		getEditText().setFilters(new InputFilter[]{new IdCardInputFilter()});
	}

	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}
		Request requestInfo = response.getRequestInfo();
		int requestId = requestInfo.getRequestId();
		switch (requestId) {
			case 10:
			case 11012:
				dismissProgress();
				BaseResp baseResp = (BaseResp) response.getData();
				if (baseResp == null || baseResp.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
					return;
				}
				// Only this reply sends the local refresh_list broadcast; the other one just
				// closes the screen.
				if(requestId==11012){
					Intent intent = new Intent();
					intent.setAction("refresh_list");
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				}
				closeSelf();
				break;
			default:
				super.handleResponse(response);
				break;
		}
	}

    @Override
    protected void returnResult(String result) {
		// Empty text skips validation, so a card number can be cleared.
		if(!StringUtils.isEmpty(result) && !Utility.isIdCardNumber(result)){
			showLongToastRes(R.string.student_id_card_error);
			return;
		}
		// No contact and is_submit false returns the text to the caller; no contact and is_submit
		// true submits a teacher profile change; a contact binds the card to that user.
		if(StringUtils.isEmpty(contactId)){
			if(!isSubmit){
				super.returnResult(result);
			}else{
				submitCardToGroup(result);
			}
		}else{	//已存在用户时绑定卡号
			submitCardToUser(result);
		}
    }

	@Override
	protected void submitInput() {
		// nullToEmpty ensures returnResult never receives null from this path.
		returnResult(StringUtils.nullToEmpty(getInputText()));
	}

	private void submitCardToUser(String result){
		ModifyMobileRequest request = new ModifyMobileRequest();
		ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
		// contactId is non-empty on this path, but it must also be numeric or parseLong throws.
		bodyInfo.setId(Long.parseLong(contactId));
		bodyInfo.setIdcard(result);
		bodyInfo.setType("1");
		request.setBody(bodyInfo);
		initHandler();
		showProgress(R.string.submitting_data, false);
		UserManager manager = new UserManager(getActivity().getApplicationContext());
		manager.updateUserRegistration(request, getUserId2(), new WeakRefResponseListener(this));
	}

	private void submitCardToGroup(String result){
		StaffProfile.StaffMember staffMember = new StaffProfile.StaffMember();
		ArrayList<StaffProfile.StaffMember> staffMembers = new ArrayList<StaffProfile.StaffMember>(1);
		StaffProfile staffProfile = new StaffProfile();
		// The user id is parsed into a Long and sent as the member's category id, together with
		// the card number.
		staffMember.setCategoryId(Long.valueOf(getUserId2()));
		staffMember.setIdcard(result);
		staffMembers.add(staffMember);
		staffProfile.setUsers(staffMembers);
		initHandler();
		showProgress(R.string.submitting_data, false);
		TeacherRequests requests = new TeacherRequests(getActivity().getApplicationContext());
		requests.modifyTeacherInfo(staffProfile, new WeakRefResponseListener(this));
    }

	private static class IdCardInputFilter implements InputFilter{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){

			// The whole inserted chunk is checked, so pasting "12a4" rejects all four characters,
			// not just the letter.
			String regex = "[0-9Xx]+";
			// A deletion has an empty source, which fails the pattern; returning "" then replaces
			// it with nothing, so the deletion still happens.
			if(!Pattern.matches(regex,source.toString())){
				return "";
			}
			return source;
		}
	}
}
