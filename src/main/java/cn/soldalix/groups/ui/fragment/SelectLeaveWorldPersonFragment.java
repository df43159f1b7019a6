/*
 * Lets the user pick who a leave-word entry is addressed to: either the whole group, through a
 * header row, or one entry from the group's relation list. The pick is returned to the caller as
 * JSON under the "text" extra. onCreate reads the group arguments. onActivityCreated then adds the
 * header, shows any cached relation list at once, and requests a fresh list. handleResponse swaps
 * in the fresh list when the request with id 316 succeeds.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName(value = "SelectLeaveWorldPersonFragment")public class SelectLeaveWorldPersonFragment extends BaseContactListFragment {
	private String groupName;
	private String groupId;
	private String groupNumber;
	private String groupType;

	/**
	 * Returns null for every relation; getItemTitle passes this straight through as the row title.
	 */
	protected String getExtraText(GroupRelationInfo groupRelationInfo) {
		return null;
	}

	/**
	 * A relation with no name shows as an empty subtitle rather than null.
	 */
	protected String formatName(GroupRelationInfo groupRelationInfo) {
		return StringUtils.nullToEmpty(groupRelationInfo.getName());
	}

	@Override
	protected int getTitleResId() {
		return R.string.publish_leave_word_person_title;
	}

	@Override
	protected String getItemTitle(Object object) {
		return getExtraText((GroupRelationInfo) object);
	}

	@Override
	protected String getItemSubtitle(Object object) {
		return formatName((GroupRelationInfo) object);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.pref_item;
	}

	@Override
	protected boolean isListDecorated() {
		return false;
	}

	/**
	 * Cached data and network data both pass through here, so a later network result replaces
	 * whatever the cache showed.
	 */
	private void loadRelations(GroupResp params) {
		List<GroupRelationInfo> relations = params.getRelations();
		KeyValueAdapter2<GroupRelationInfo> adapter = getOrCreateAdapter();
		adapter.setItems(relations);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void handleResponse(Response response) {
		// The response can arrive after the fragment is detached; such late responses are dropped.
		if (isAdded()) {
			switch (response.getRequestInfo().getRequestId()) {
				case 316:
					GroupResp data = (GroupResp) response.getData();
					// Only a response with code 1 counts as success; on any other outcome the list
					// keeps its current (possibly cached) rows.
					if (data != null && data.getCode() == 1) {
						loadRelations(data);
					}
					break;
				default:
					super.handleResponse(response);
					break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		if (adapterView instanceof ListView) {
			final ListView listView = (ListView) adapterView;
			final int headerViewsCount = listView.getHeaderViewsCount();
			// Header rows take the first positions, so with the one group header, position 0 gives
			// -1 and is ignored. That header is answered through onClick instead.
			if (position - headerViewsCount < 0) {
				return;
			}
		}
		GroupRelationInfo item = (GroupRelationInfo) adapterView.getItemAtPosition(position);
		if (item != null) {
			Intent intent = new Intent();
			// The caller reads the chosen relation back from the "text" extra, the same key the
			// header click in onClick uses.
			intent.putExtra("text", item.toJsonString());
			setResultAndFinish(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The header is added before super.onActivityCreated runs; on older Android versions
		// addHeaderView fails once the list already has an adapter.
		View header = inflater.inflate(R.layout.leave_word_person_header_item, listView, false);
		View item = header.findViewById(R.id.item);
		item.setOnClickListener(this);
		UIAction.setBackgroundKeepPadding(header.findViewById(R.id.item), R.drawable.bg_pref_item_divider_none);
		TextView key = (TextView) header.findViewById(R.id.key);
		key.setText(StringUtils.nullToEmpty(groupName));
		listView.addHeaderView(header);
		super.onActivityCreated(savedInstanceState);
		final String groupUsersUrl = getUserId2();
		// The cache key is built from the same user, group number and "student" values as the
		// network request below, so the cached list matches what that request would return.
		final String cacheKey = GroupManager.buildFileGroupKey(groupUsersUrl, null, groupNumber, "student");
		GroupResp data = Utility.loadCacheJson(getActivity(), groupUsersUrl, cacheKey, GroupResp.class);
		if (data != null && data.getCode() == 1) {
			loadRelations(data);
		}

		// The handler is set up before the request is sent, so that the response has somewhere to
		// be delivered.
		initHandler();
		GroupManager manager = new GroupManager(getActivity().getApplicationContext());
		manager.getGroupUserInfos(getUserId2(), null, groupNumber, "student",
				true, new WeakRefResponseListener(this));
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are required here; without them this throws.
		Bundle b = getArguments();
		groupId = b.getString("group_id");
		groupNumber = b.getString("group_number");
		groupType = b.getString("group_type");
		groupName = b.getString("group_name");
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.item) {
			// The whole group is sent back as a relation: its name, its number in the user-id slot
			// and its type, in the same JSON form a row click returns.
			GroupRelationInfo info1 = new GroupRelationInfo();
			info1.setName(groupName);
			info1.setUserId(groupNumber);
			info1.setType(groupType);
			Intent result = new Intent();
			result.putExtra("text", info1.toJsonString());
			setResultAndFinish(result);
		} else {
			super.onClick(v);
		}
	}
}
