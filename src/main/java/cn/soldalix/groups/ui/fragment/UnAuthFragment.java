/*
 * Lists groups waiting for authorization under a parent id and opens the matching screen when one
 * is tapped. onActivityCreated shows a cached list first when its code is 1, then requests a fresh
 * one. handleResponse routes replies by request id: 315 refreshes the list, while 307 and 266 open
 * the group or school screen for a result with request code 1. A successful return with data on
 * that code requests the list again.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 待认证列表(群组或学校班级)
 *
 */
@FragmentName(value = "WaitAuthorListFragment")
public class UnAuthFragment extends BaseItemListFragment {

	private String parentId;

	public static Intent createIntent(Context context, String parentId) {
		// Puts the parent id under the same "parent_id" key that onCreate reads from the
		// arguments.
		Intent intent = NormalActivityIntents.createIntent(context, UnAuthFragment.class);
		intent.putExtra("parent_id", parentId);
		return intent;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		parentId = bundle.getString("parent_id");
	}

	/** {@inheritDoc} */
	@Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Groups of type "5" need their school info first (handled in case 266); others are looked
		// up with request id 307.
		Object item = parent.getItemAtPosition(position);
		GroupInfo group = (GroupInfo) item;
		String groupId = String.valueOf(group.getId());

		if("5".equals(group.getType())) {
			new GroupManager(getActivity().getApplicationContext()).getSchoolInfoByGroupId(groupId, getUserId2(), 0L, "school_info", false, new WeakRefResponseListener(this));
		} else {
			new GroupManager(getActivity().getApplicationContext()).findGroupByGroupIdWithRequest(getUserId2(), groupId, 307, new WeakRefResponseListener(this));
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.wait_author_title;
	}

	/**
	 * 刷新列表
	 */
	private void refreshList(GroupResp resp) {
		// Replaces all items with the groups from the response and redraws the list.
		KeyValueAdapter2<GroupInfo> adapter = getOrCreateAdapter();
		adapter.setItems(resp.getGroups());
		adapter.notifyDataSetChanged();
	}

	protected String getGroupTitle(GroupInfo keyValue) {
		return StringUtils.nullToEmpty(keyValue.getName());
	}

	protected String getGroupSubtitle(GroupInfo keyValue) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("unchecked")
    protected String getItemTitle(Object t) {
        // The item title is always null here, while getItemSubtitle shows the group name, or ""
        // for a null name.
        return getGroupSubtitle((GroupInfo) t);
    }

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	protected String getItemSubtitle(Object t) {
		return getGroupTitle((GroupInfo) t);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache key is built from the user, the fixed list name and the parent id, so each
		// parent has its own cached list.
		String groupNumber = "wait_author_list";
		String userId = getUserId2();
		String path = GroupManager.buildFileGroupKey(userId,
				groupNumber, null, parentId);
		GroupResp resp = Utility.loadCacheJson(getActivity(), userId,
				path, GroupResp.class);
		// Only a cached response with code 1 is shown; the fresh request below runs either way.
		if (resp != null && resp.getCode() == 1) {
			refreshList(resp);
		}
		initHandler();
		new GroupManager(getActivity().getApplicationContext()).getWaitAuthList(userId, groupNumber
				, parentId, true, new WeakRefResponseListener(this));
	}

	/** {@inheritDoc} */
	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}

		switch (response.getRequestInfo().getRequestId()) {
		case 307:
			GroupResp resp = (GroupResp) response.getData();
			if (resp != null && resp.getCode() == 1) {
				GroupInfo groupInfo = resp.getGroup();
				// Without a group in the reply nothing opens.
				if(groupInfo != null) {
					startActivityForResult(NormalActivity.openGroupParent(getActivity(), groupInfo, parentId), 1);
				}
			}
			break;
		case 315:
			// A fresh list replaces the shown one; failures show the response error.
			resp = (GroupResp) response.getData();
			if (resp != null && resp.getCode() == 1) {
				refreshList(resp);
			} else {
				UIAction.showResponseError(this, getActivity(), response, 0);
			}
			break;

		case 266:
			dismissProgress();
			SchoolList schools = (SchoolList) response.getData();
			if (schools != null && schools.getCode() == 1) {
				SchoolList.SchoolInfo school = schools.getSchool();
				if (school != null) {
					// Opens the parent selection for the school's id, number and name, with
					// request code 1 so a successful return refreshes this list.
					startActivityForResult(NormalActivity.openSelectParent(getActivity(),
							String.valueOf(school.getId()), school.getNumber(), school.getName(), 0, school, parentId), 1);
				}
			} else {
				UIAction.showResponseError(this, getActivity(), response, 0);
			}
			break;
		default:
			super.handleResponse(response);
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		// A RESULT_OK without data is passed on to the superclass instead of refreshing.
		if ((resultCode == Activity.RESULT_OK) && data != null) {
			switch (requestCode) {
			case 1:
				// Called before requesting again so the reply reaches handleResponse, as in
				// onActivityCreated.
				initHandler();
				// 刷新列表
				new GroupManager(getActivity().getApplicationContext()).getWaitAuthList(getUserId2(), "wait_author_list", parentId, true, new WeakRefResponseListener(this));
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
