/*
 * Lists the groups under a school group and lets the user pick patrol members row by row. It
 * returns all picks as JSON keyed by list position. onActivityCreated restores the
 * position-to-members map from "json_string" and requests the groups for groupId. The reply to
 * request 2072 fills the adapter and writes a member-count subtitle on each restored row. Tapping
 * a row opens GroupMembers multi-select with request code 45084. That row's members are
 * pre-selected, and members picked for other rows are made unselectable. The result replaces or
 * clears that row's entry, and the title-bar OK button returns the whole map.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectPatrolGroupFragment")
public class SelectPatrolGroupFragment extends BaseContactListFragment {


    /**
     * The row title comes from the group's extension, which showGroups and onMemberSelected
     * overwrite with the member-count label.
     */
    @Override
    protected String getItemTitle(Object item) {
        return getGroupSubtitle((GroupInfo) item);
    }

    @Override
    protected String getItemName(Object item) {
        return getGroupTitle((GroupInfo) item);
    }

    protected String getGroupTitle(GroupInfo group) {
        return group.getName();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after detach are dropped, including for ids that super would handle.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2072: {
                Response r = response;
                GroupResp resp = (GroupResp) r.getData();
                // Only code 1 counts as success; anything else shows the error.
                if (resp != null && resp.getCode() == 1) {
                    showGroups(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected String getGroupSubtitle(GroupInfo group) {
        return group.getExtension();
    }

    @Override
    protected int getTitleResId() {
        return R.string.patrol_select_group_class;
    }

    private String groupId;
    /**
     * The list position of the last tapped row, exactly as onItemClick received it.
     * onMemberSelected reads it when the GroupMembers result comes back.
     */
    private int selectedPosition;

    /**
     * Maps a list position to the members picked for that row. onMemberSelected keeps a key only
     * while its row has at least one member.
     */
    private HashMap<Integer, ArrayList<GroupRelationInfo>> memberSelections = new HashMap<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            String secs = bundle.getString("json_string");
            // Replaces the map from the field initializer. Gson returns null for null or empty
            // input, hence the check below. JSON object keys such as "0" and "2" are parsed back
            // to Integer keys.
            memberSelections = GsonUtil.getGson().fromJson(secs, new TypeToken<Map<Integer, ArrayList<GroupRelationInfo>>>() {
            }.getType());
        }
        if (memberSelections == null) {
            memberSelections = new HashMap<>();
        }
        initHandler();
        SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
        // The reply reaches handleResponse through the weak-reference listener.
        logic.queryGroupBySchoolGroupId(groupId, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled 45084, goes to super and leaves the picks as
        // they were.
        if (resultCode == Activity.RESULT_OK && requestCode == 45084) {
            onMemberSelected(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private synchronized void onMemberSelected(Intent data) {
        // The picked members arrive as a JSON list under "text".
        String groupsInfo = data.getStringExtra("text");
        ArrayList<GroupRelationInfo> groupRelationInfos = (ArrayList<GroupRelationInfo>) Utility.parseJsonList(groupsInfo, GroupRelationInfo.class);
        if (groupRelationInfos != null && groupRelationInfos.size() > 0) {
            // For example, three picks for row 2 store key 2 and set that row's subtitle to the
            // count label formatted with 3.
            memberSelections.put(selectedPosition, groupRelationInfos);
            groups.get(selectedPosition).setExtension(String.format(getString(R.string.patrol_member_count), groupRelationInfos.size()));
            adapter.notifyDataSetChanged();
        } else {
            // An empty or unparsed result removes the row's entry and blanks its subtitle.
            memberSelections.remove(selectedPosition);
            groups.get(selectedPosition).setExtension("");
            adapter.notifyDataSetChanged();
        }
    }

    List<GroupInfo> groups;

    private void showGroups(GroupResp resp) {
        groups = resp.getGroups();
        // The adapter is fetched or created, then given the new groups before the labels are
        // rewritten.
        adapter = getOrCreateAdapter();
        adapter.setItems(groups);

        // Reapplies member-count labels from restored selections. A key at or beyond the group
        // count is skipped.
        for (Map.Entry<Integer, ArrayList<GroupRelationInfo>> entry : memberSelections.entrySet()) {
            Integer position = entry.getKey();
            ArrayList<GroupRelationInfo> members = entry.getValue();
            if (entry.getValue() != null && position < groups.size()) {
                groups.get(position).setExtension(String.format(getString(R.string.patrol_member_count), members.size()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_right_img_btn:
                if (memberSelections != null) {
                    Intent result = new Intent();
                    // A fresh Gson writes the Integer keys as JSON object keys, for example
                    // {"1":[...]}, which onActivityCreated parses back. With no picks the map is
                    // still returned, as {}.
                    result.putExtra("json_string", new Gson().toJson(memberSelections));
                    setResultAndFinish(result);
                }
                break;
        }
        // super.onClick runs after the switch for every click.
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps on list header views are ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        GroupInfo classInfo = (GroupInfo) parent.getItemAtPosition(position);
        if (classInfo != null) {
            selectedPosition = position;
            ArrayList<String> selectedMembers = new ArrayList<>();
            ArrayList<String> unSelectableMembers = new ArrayList<>();
            // Sorts every stored member by row: members under the tapped row are pre-selected, and
            // members under any other row become unselectable. So each member can be picked for
            // only one row. For example, if row 0 holds u1 and row 2 holds u2, tapping row 2
            // pre-selects u2 and blocks u1.
            for (Map.Entry<Integer, ArrayList<GroupRelationInfo>> entry : memberSelections.entrySet()) {
                Integer pos = entry.getKey();

                ArrayList<GroupRelationInfo> members = entry.getValue();
                if (members != null) {
                    for (GroupRelationInfo relationInfo : members) {
                        if (position == pos) {
                            selectedMembers.add(relationInfo.getUserId());
                        } else {
                            unSelectableMembers.add(relationInfo.getUserId());
                        }
                    }
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(), classInfo.getGroupId(), classInfo.getGroupId(), classInfo.getName(), true, selectedMembers, unSelectableMembers);
            // allowEmpty is set so the picker may return no one; onMemberSelected then clears this
            // row.
            intent.putExtra("allowEmpty", true);
            GroupMembers.putSelectType(intent, 0);
            GroupMembers.setSingleSelect(intent, false);
            startActivityForResult(intent, 45084);
        }
    }
}
