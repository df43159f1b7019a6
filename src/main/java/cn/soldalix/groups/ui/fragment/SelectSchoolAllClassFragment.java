/*
 * Lets the user pick one or more classes under a school group and returns the picks to the caller.
 * onCreate reads the group number, a select-all flag and preselected numbers from the arguments.
 * onActivityCreated resolves a school group id and requests the class list. The reply with request
 * id 341 is flattened into groups, after which the select-all header is added, the preselection is
 * restored and the list is handed to the adapter. The selectedGroups map is the shared selection
 * state: row clicks and the header toggle edit it, updateSelectState derives the header checkbox
 * and allSelected from its size, and the adapter reads it to check each row.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectSchoolAllClassFragment")
public class SelectSchoolAllClassFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Raw number from the arguments; onActivityCreated passes it through Utility.getSchoolGroupId
     * before it is used in the request.
     */
    public String groupNumber;
    private GroupAdapter groupAdapter;
    private List<GroupInfo> groups;
    private View selectAllView;
    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    /**
     * Keyed by group id, so a group is held at most once; as a HashMap it keeps no display order,
     * and confirmSelection serialises it in map order.
     */
    private Map<Long, GroupInfo> selectedGroups;
    /**
     * Derived state, recomputed by updateSelectState; unlike selectAll, which is only the incoming
     * request to preselect everything.
     */
    private boolean allSelected;
    /**
     * Each entry is parsed as a long and compared with group ids in restoreSelection.
     */
    private ArrayList<String> selectedNumbers;
    private boolean selectAll;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedGroups = new HashMap<>();
        groups = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            selectAll = bundle.getBoolean("select_all");
            // This can be null when the caller passes no "is_selected" list; restoreSelection then
            // does nothing unless selectAll is true.
            selectedNumbers = bundle.getStringArrayList("is_selected");
        }
    }

    /**
     * 更新全选/全不选按钮
     */
    private void updateSelectState() {
        if (Utility.isEmpty(groups)) {
            selectAllView.setVisibility(View.GONE);
        }
        // Partial selection shows the same label and unchecked box as none: with 3 of 5 selected,
        // allSelected becomes false, so the next header tap selects all 5 rather than clearing.
        if (selectedGroups.size() == 0) {
            selectAllText.setText(R.string.select_all);
            selectAllCheckBox.setChecked(false);
            this.allSelected = false;
        } else if (selectedGroups.size() == groups.size()) {
            selectAllText.setText(R.string.un_select_all);
            selectAllCheckBox.setChecked(true);
            this.allSelected = true;
        } else {
            selectAllText.setText(R.string.select_all);
            selectAllCheckBox.setChecked(false);
            this.allSelected = false;
        }
        // Rebinds every row so each checkbox re-reads selectedGroups.
        groupAdapter.notifyDataSetChanged();
    }

    private void toggleSelectAll() {
        // Relies on allSelected from the last updateSelectState: when everything is selected the
        // tap clears the map, otherwise it adds the missing groups and keeps the existing entries.
        if (allSelected) {
            if (selectedGroups != null) {
                selectedGroups.clear();
            }
        } else {
            if (Utility.isNotEmpty(groups)) {
                for (GroupInfo groupInfo : groups) {
                    Long id = groupInfo.getId();
                    if (!selectedGroups.containsKey(id)) {
                        selectedGroups.put(id, groupInfo);
                    }
                }
            }
        }
        updateSelectState();
    }

    /**
     * 恢复数据
     */
    private void restoreSelection() {
        // The loaded groups are needed. The preselected numbers are needed only when selectAll
        // is false.
        if (Utility.isEmpty(groups) || (!selectAll && Utility.isEmpty(selectedNumbers))) {
            return;
        }
        // With selectAll, every loaded group is selected and selectedNumbers is ignored.
        if (selectAll) {
            for (GroupInfo groupInfo : groups) {
                Long id = groupInfo.getId();
                selectedGroups.put(id, groupInfo);
            }
        } else {
            for (GroupInfo groupInfo : groups) {
                Long id = groupInfo.getId();
                // Checks every group against every number; a number that is not a valid long makes
                // parseLong throw NumberFormatException.
                for (String number : selectedNumbers) {
                    if (Long.parseLong(number) == id) {
                        selectedGroups.put(id, groupInfo);
                    }
                }
            }
        }
        updateSelectState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, "\u5f81\u8ba2\u5bf9\u8c61");
        // The button's clicks reach onClick, which routes them to confirmSelection.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // Starts with no data; buildGroupList fills it with setNewData once the reply arrives.
        groupAdapter = new GroupAdapter(null);
        groupAdapter.setOnItemClickListener(this);
        setupRecyclerView();
        recyclerView.setAdapter(groupAdapter);
    }

    protected void addSelectAllHeader() {
        // Inflated against recyclerView without attaching, so it gets the list's layout params but
        // is added only through addHeaderView.
        View selectAllRoot = LayoutInflater.from(getContext()).inflate(R.layout.select_all_view, recyclerView, false);
        // The R.id.group view is the header's click target, which onClick routes to
        // toggleSelectAll.
        selectAllView = selectAllRoot.findViewById(R.id.group);
        selectAllView.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) selectAllRoot.findViewById(R.id.checkbox);
        selectAllText = (TextView) selectAllRoot.findViewById(R.id.text);
        selectAllText.setText(R.string.select_all);
        groupAdapter.addHeaderView(selectAllRoot);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This local shadows the field and holds the resolved school group id used for the
        // request.
        String groupNumber = Utility.getSchoolGroupId(MGApp.getInstance(), getUserId(), this.groupNumber);
        // Hidden again in onResponse when the reply with id 341 arrives.
        showProgress();
        ClockRequestLogic clockRequestLogic = new ClockRequestLogic(MGApp.getInstance());
        clockRequestLogic.requestAllClasses(groupNumber, getUserId(), getResponseListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn:
                confirmSelection();
                break;
            case R.id.group:
                toggleSelectAll();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 确定选择
     */
    private void confirmSelection() {
        // With nothing selected, a toast is shown and the screen stays open.
        if (selectedGroups.size() == 0) {
            showShortToast(getFormattedString(R.string.hint_input_what,R.string.select_commend_group_title));
            return;
        }
        ArrayList<GroupInfo> result = new ArrayList<>(selectedGroups.values());
        Intent intent = new Intent();
        // The flag is written only when every group is selected; otherwise the extra is absent.
        if (allSelected) {
            intent.putExtra("select_all", true);
        }
        intent.putExtra("text", Utility.toJson(result));
        setResultAndFinish(intent);
    }

    @Override
    public void onResponse(Response response) {
        // Only request 341 is handled here; any other id goes to the base class, and the progress
        // indicator is hidden only on this path.
        if (341 == response.getRequestInfo().getRequestId()) {
            hideProgress();
            GroupResp resp = (GroupResp) response.getData();
            // A missing body or any code other than 1 shows the error and leaves the current list
            // unchanged.
            if (resp == null || 1 != resp.getCode()) {
                UIAction.showResponseError(this, getActivity(), response, 0);
            } else {
                buildGroupList(resp.getGroups());
            }
        } else {
            super.onResponse(response);
        }
    }

    //创建并解析组详细信息
    private void buildGroupList(List<GroupInfo> infoList) {
        // An empty or null reply returns early, so no header is added and the previous list stays.
        if (Utility.isEmpty(infoList)) {
            return;
        }
        // Flattens one level of children, copying five fields per entry; each parent is followed
        // by its children. Two parents with three children each give eight entries, and deeper
        // descendants are not added.
        groups.clear();
        for (GroupInfo groupInfo : infoList) {
            GroupInfo newInfo = new GroupInfo();
            newInfo.setId(groupInfo.getId());
            newInfo.setParentId(groupInfo.getParentId());
            newInfo.setName(groupInfo.getName());
            newInfo.setType(groupInfo.getType());
            newInfo.setCategory(groupInfo.getCategory());
            groups.add(newInfo);
            List<GroupInfo> infos = groupInfo.getChildren();
            if (Utility.isNotEmpty(infos)) {
                for (GroupInfo info : infos) {
                    GroupInfo temp = new GroupInfo();
                    temp.setId(info.getId());
                    temp.setParentId(info.getParentId());
                    temp.setName(info.getName());
                    temp.setType(info.getType());
                    temp.setCategory(info.getCategory());
                    groups.add(temp);
                }
            }
        }
        // The header must exist first, because restoreSelection calls updateSelectState, which
        // writes to selectAllText and selectAllCheckBox.
        addSelectAllHeader();
        restoreSelection();
        groupAdapter.setNewData(groups);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        List<GroupInfo> data = groupAdapter.getData();
        if (Utility.isEmpty(data)) {
            return;
        }
        GroupInfo groupInfo = data.get(position);
        if (groupInfo == null) {
            return;
        }
        Long id = groupInfo.getId();
        // A click toggles the row: an existing id is removed, a new one is added with its
        // GroupInfo.
        if (selectedGroups.containsKey(id)) {
            selectedGroups.remove(id);
        } else {
            selectedGroups.put(id, groupInfo);
        }
        groupAdapter.notifyDataSetChanged();
        updateSelectState();
    }

    /**
     * The extras use the same keys that onCreate reads from its arguments.
     */
    public static Intent newIntent(Context context, String groupNumber,boolean selectAll) {
        Intent intent = BaseFragment2.createActivityIntent(context, SelectSchoolAllClassFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("select_all", selectAll);
        return intent;
    }

    /**
     * An inner class, so convert can read the enclosing fragment's selectedGroups; view type 0
     * uses the section layout and type 1 the checkbox row.
     */
    public class GroupAdapter extends BaseMultiItemQuickAdapter<GroupInfo, BaseRVHolderWrapper> {
        GroupAdapter(List<GroupInfo> data) {
            super(data);
            addItemType( 0, R.layout.list_section_item_with_text);
            addItemType(1, R.layout.select_list_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper holder, GroupInfo item) {
            switch (holder.getItemViewType()) {
                case 0:
                    // The section header layout type.
                    holder.setText(R.id.section_title, StringUtils.nullToEmpty(item.getName()));
                    break;
                case 1:
                    holder.setText(R.id.text, StringUtils.nullToEmpty(item.getName()));
                    Long id = item.getId();
                    CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
                    // Checked state is recomputed on every bind from the map, so recycled views
                    // never keep a stale check.
                    checkBox.setChecked(selectedGroups.containsKey(id));
                    break;
            }
        }
    }
}
