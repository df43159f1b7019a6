/*
 * Presents a searchable check list of class-type groups and collects the ones the user picks.
 * onContentReady fills the list from a cached response and records its ts as syncVersion, which
 * onInitViews passes with the network query; the reply reaches loadGroups through handleResponse.
 * Selection is held in two places kept in step: each GroupInfo's isStudentNew flag (1 checked, 0
 * not) drives bindItem and buildResult, while selectIds holds the same ids as strings and is
 * seeded from the arguments. The header checkbox selects or clears every row, and buildResult
 * trims the list to the checked rows.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoData;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectGroupFragment")
public class SelectGroupFragment extends BaseSelectFragment<GroupInfo> implements SearchBar.SearchListener{

    @SimpleAutowire("group_number")
    String mGroupNumber;
    /**
     * Filled from the selected_ids_in argument; it stays null when newInstance got a null or empty
     * list, so onActivityCreated replaces it with an empty list.
     */
    @SimpleAutowire("selected_ids_in")
    ArrayList<String> selectIds;
    @SimpleAutowire("title")
    boolean needTitle;

    /**
     * Timestamp of the cached response, left at 0 when the cache is absent, has no ts or does not
     * carry code 1; it is sent with the query in onInitViews.
     */
    private long syncVersion;
    /**
     * Full, unfiltered list after loadGroups; search results are separate lists, so clearing the
     * search restores this one.
     */
    private List<GroupInfo> groupList;
    private ViewGroup headerView;
    private CheckBox selectAllBox;

    public static SelectGroupFragment newInstance(ArrayList<String> targetIds, String messageType,
                                                  String schoolId, boolean unreadFirst, boolean needTitle) {
        Bundle args = new Bundle();
        args.putString("message_type", messageType);
        args.putString("group_number", schoolId);
        args.putBoolean("select_all", unreadFirst);
        args.putBoolean("title", needTitle);
        // The id list goes in only when non-empty, so the receiving field is null rather than
        // empty otherwise.
        if (Utility.isNotEmpty(targetIds)) {
            args.putSerializable("selected_ids_in", targetIds);
        }

        SelectGroupFragment f = new SelectGroupFragment();
        f.setArguments(args);
        return f;
    }

    private void loadGroups(GroupResp response){
        groupList = response.getGroups();
        if (Utility.isNotEmpty(groupList)) {
            // An explicit iterator is used because non-class groups are removed while walking the
            // list; removing inside a for-each loop would throw ConcurrentModificationException.
            for(Iterator<GroupInfo> it = groupList.iterator(); it.hasNext(); ){
                GroupInfo e = it.next();

                if (!AppConfig.isClassType(e.getType())) {
                    it.remove();
                } else {
                    e.setIsStudentNew(0);
                }
                // This marking pass runs over the whole list inside every outer step, after the
                // current element was reset to 0, so once the last step ends each kept group is
                // flagged 1 exactly when String.valueOf(its id) is in selectIds. Example: kept ids
                // 7 and 9 with selectIds ["9"] end with flags 0 and 1.
                if(Utility.isNotEmpty(selectIds)){
                    for (GroupInfo info : groupList) {
                        for (String id: selectIds) {
                            if(String.valueOf(info.getId()).equals(id)){
                                info.setIsStudentNew(1);
                                break;
                            }
                        }
                    }
                }
            }
            // The adapter is replaced only when the response had groups; a null or empty list
            // leaves the current rows as they are.
            adapter.setNewData(groupList);
        }
    }

    /**
     * Sets every group's flag and mirrors it in selectIds: each id is removed first and re-added
     * only when selecting, so repeated selects never leave duplicates. Example: selectIds ["3"],
     * groups 3 and 5, value 1 gives ["3","5"]; value 0 gives [].
     */
    private void setSelectionState(int isSelected) {
        if (Utility.isNotEmpty(groupList)) {
            for (GroupInfo groupInfo : groupList) {
                groupInfo.setIsStudentNew(isSelected);
                String id = String.valueOf(groupInfo.getId());
                selectIds.remove(id);
                if (isSelected == 1) {
                    selectIds.add(id);
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void handleResponse(Response response) {
        // Only the request id matched here is parsed as a GroupResp; any other response goes to
        // the base class.
        switch (response.getRequestInfo().getRequestId()) {
            case 270:
                loadGroups((GroupResp) response.getData());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupInfo item) {
        super.bindItem(holder, item);

        holder.setText(R.id.key, item.getName());

        CheckableLinearLayout view = (CheckableLinearLayout) holder.getView(R.id.group);
        view.setCheckableChild((Checkable) holder.getView(cn.soldalix.ui.R.id.checkbox));

        // Checked state comes from the isStudentNew flag, not from selectIds.
        int isChecked = item.getIsStudentNew();
        view.setChecked(isChecked == 1);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        headerView.setVisibility(View.VISIBLE);
        adapter.setNewData(groupList);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String key) {
        if (StringUtils.isEmpty(key)) {
            adapter.setNewData(groupList);
            adapter.notifyDataSetChanged();
            headerView.setVisibility(View.VISIBLE);
        } else {
            // The select-all header is hidden while filtering, since setSelectionState acts on the
            // whole groupList rather than on the visible matches.
            headerView.setVisibility(View.GONE);
            List<GroupInfo> result = new ArrayList<>();
            if (groupList != null) {
            for (GroupInfo groupInfo : groupList) {
                // Matching is a case-sensitive substring test on name or pinyin; null or empty
                // fields are skipped before contains is called.
                if ((!StringUtils.isEmpty(groupInfo.getName()) && groupInfo.getName().contains(key))
                        || (!StringUtils.isEmpty(groupInfo.getPinyin()) && groupInfo.getPinyin().contains(key))) {
                    result.add(groupInfo);
                }
            }
            }

            adapter.setNewData(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        final String key = GroupManager.buildFileGroupKey(getUserId2(), "school_group_list",
                mGroupNumber, null);
        final GroupResp groupResp = Utility.loadCacheJson(getActivity(), getUserId2(), key, GroupResp.class);

        syncVersion = 0L;

        if (groupResp != null && groupResp.getCode() == 1) {
            if (groupResp.getTs() != null) {
                syncVersion = groupResp.getTs();
            }
            loadGroups(groupResp);
        }

    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        initHandler();
        GroupManager.create(getActivity()).getSchoolClassByGroupId(mGroupNumber, getUserId2(),
                false, syncVersion, "school_group_list", true, new WeakRefResponseListener(this));

    }

    public GroupInfoData buildResult() {
        boolean mIsChooseAll = true;
        int deleteCount = 0;
        // With no ids recorded, nothing is removed and the result's list is null.
        if (Utility.isNotEmpty(groupList) && Utility.isNotEmpty(selectIds)) {
            Iterator<GroupInfo> it = groupList.iterator();
            while (it.hasNext()) {
                GroupInfo info = it.next();
                // Rows are kept by their flag alone, and removal edits groupList in place, so
                // later calls see the trimmed list.
                if (info.getIsStudentNew() != 1) {
                    it.remove();
                    deleteCount++;
                }
            }
        }
        // Choose-all is true only when no row was removed: 5 groups with 3 flagged removes 2 and
        // reports false, and with no recorded ids nothing is counted, so it stays true.
        if(deleteCount != 0) {
            mIsChooseAll = false;
        }
        return GroupInfoData.create(Utility.isEmpty(selectIds) ? null : groupList, mIsChooseAll);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!needTitle){
            Utility.hideTitleBar(getView(), getActivity());
        }

        // Ensures a list exists before the select-all listener or item clicks write to it.
        if (selectIds == null) {
            selectIds = new ArrayList<>();
        }
        addSearchBar(this);
        headerView = addSelectAllView();
        selectAllBox = (CheckBox) headerView.findViewById(cn.soldalix.ui.R.id.checkbox);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSelectionState(isChecked ? 1 : 0);
            }
        });



    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click on the group row flips the header checkbox, whose listener then runs
        // setSelectionState.
        if (id == R.id.group) {
            selectAllBox.setChecked(!selectAllBox.isChecked());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo item = (GroupInfo) adapter.getItem(position);
        if (item != null) {
            // Ids are compared as strings because selectIds comes from the string argument list.
            String id = String.valueOf(item.getId());
            if(selectIds.contains(id)){
                selectIds.remove(id);
            } else {
                selectIds.add(id);
            }
            // The flag is flipped together with the id list so bindItem and buildResult see the
            // same change; the header checkbox is not updated here.
            item.setIsStudentNew(item.getIsStudentNew() == 1 ? 0 : 1);

            adapter.notifyDataSetChanged();
        }
    }
}
