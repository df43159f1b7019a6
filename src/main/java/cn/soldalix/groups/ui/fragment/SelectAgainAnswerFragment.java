/*
 * Lets the user pick group members to receive a follow-up to an existing message, reusing the
 * member selection screen of SelectGroupMembersFragment. The message type from the arguments
 * decides which title and hint texts are used and whether the member list is narrowed.
 * finishSelection builds a new Message of type "1002" that points at the original message id and
 * lists each chosen member as a "to" entry, then publishes it. A reply with request id 1026 and
 * code 1 finishes the screen with an empty result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择回答再次提问的对象
 */
@FragmentName("SelectAgainAnswerFragment")
public class SelectAgainAnswerFragment extends SelectGroupMembersFragment {
	private String messageId;
	private String messageType;

	/**
	 * Overrides the parent hook with only a hint toast.
	 */
	@Override
	protected void initGridView() {
		showLongToastRes(R.string.please_select_again_answer_student);
	}

	@Override
	protected List<GroupRelationInfo> filterMembers(List<GroupRelationInfo> list) {
		if (list != null && !list.isEmpty()) {
			if (!"1129".equals(messageType)) {
				List<GroupRelationInfo> l = new ArrayList<GroupRelationInfo>();
				for (GroupRelationInfo ri : list) {
					if ("4".equals(ri.getUserType())) {
						l.add(ri);
					}
				}
				list = l;
			}
		} else {
			list = super.filterMembers(list);
		}
		return list;
	}

	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}

		int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			case 1026:
				dismissProgress();
				MessageListResp r = (MessageListResp) response.getData();
				// Only a code-1 reply finishes the screen; any other reply shows the error and
				// keeps the screen open for another try.
				if (r == null || r.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
					return;
				}
				setResultAndFinish(new Intent());
				break;

			default:
				super.handleResponse(response);
				break;
		}
	}

	@Override
	protected void showTitle(String title) {
		if ("1129".equals(messageType)) {
			UIAction.setFragmentTitleRes(this, R.string.select_task_answer_member);
		} else {
			UIAction.setFragmentTitleRes(this, R.string.select_again_answer_student);
		}
		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(title));
	}

	@Override
	protected void finishSelection(ArrayList<GroupRelationInfo> selectedMembers, boolean isSelectAll) {
		// An empty selection only shows the hint for the current type and sends nothing.
		if (selectedMembers == null || selectedMembers.isEmpty()) {
			if ("1129".equals(messageType)) {
				showLongToastRes(R.string.please_select_task_answer_member);
			} else {
				showLongToastRes(R.string.please_select_again_answer_student);
			}
			return;
		}

		Message message = new Message();
		message.setRefId(MessageManager.newUuid());
		// msg_id must be a decimal number, otherwise Long.parseLong throws NumberFormatException.
		message.setOriginalMsgId(Long.parseLong(messageId));
		Utility.fillMessageSender(message);
		Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId());
		message.setType("1002");
		message.setGroupId(groupNumber);
		List<Praise> toUsers = new ArrayList<Praise>();
		// Each selected member becomes a "to" entry with status "1", carrying the member's name,
		// avatar, user id and user type.
		for (GroupRelationInfo info : selectedMembers) {
			Praise p = new Praise();
			p.setType("to");
			p.setName(info.getName());
			p.setAvatar(info.getAvatarUrl());
			p.setUserId(info.getUserIdNumber());
			p.setStatus("1");
			p.setUserType(info.getUserType());
			toUsers.add(p);
		}
		message.setToUsers(toUsers);
		// The private flag is the ENABLED constant converted to a string.
		message.setIsPrivate(String.valueOf(Constants.EnableFlag.ENABLED));
		initHandler();
		MessageManager manager = MessageManager.getInstance(getActivity().getApplicationContext());
		manager.publishMessage(message, getUserId(), new WeakRefResponseListener(this));
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Both arguments are read here, so they must be supplied when the fragment is created.
		messageId = bundle.getString("msg_id");
		messageType = bundle.getString("message_type");
	}
}
