/*
 * Presents a school's groups as a searchable multi-select list with a select-all header row, and
 * reports the choice. requestData asks ClockRequestLogic for the groups, and onResponse marks the
 * groups whose id appears in selectIds before showing them. Two records of the choice are kept in
 * step: selectIds holds ids as strings, and each GroupInfo's selected state holds 1 or 0. Row
 * clicks and the select-all box update both records. collectSelection turns the list into a
 * GroupSelection for the caller, and the search listener swaps the adapter between the full list
 * and a filtered copy.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;
import cn.soldalix.ui.comm_view.CheckableRelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectEducationGroupListFragment")
public class SelectEducationGroupListFragment extends BaseSelectListFragment<GroupInfo> implements SearchBar.SearchListener {

    private ViewGroup headerView;
    private CheckableRelativeLayout selectAllLayout;
    private CheckBox selectAllBox;
    /**
     * Full list from the last response. While a search is active the adapter holds a filtered
     * copy, but select-all and collectSelection still work on this list.
     */
    private List<GroupInfo> groups;


    /**
     * Ids are stored only when the list is non-empty, so an empty list arrives as absent and
     * onActivityCreated replaces it with a new empty list.
     */
    public static SelectEducationGroupListFragment newInstance(ArrayList<String> selectedIds,String groupNumber, String msgType,boolean showHEader) {
        Bundle args = new Bundle();
        args.putString("group_number", groupNumber);
        args.putString("message_type", msgType);
        args.putBoolean("need_header",showHEader);
        if(Utility.isNotEmpty((Collection<?>) selectedIds)){
            args.putSerializable("selected_ids_in", selectedIds);
        }
        SelectEducationGroupListFragment fragment = new SelectEducationGroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SimpleAutowire("group_number")
    String groupNumber;

    @SimpleAutowire("selected_ids_in")
    ArrayList<String> selectIds;

    @SimpleAutowire("need_header")
    boolean needTitle;

    @Override
    public void convert(BaseRVHolderWrapper holderWrapper, GroupInfo item) {
        super.convert(holderWrapper, item);
        holderWrapper.setText(R.id.key, item.getName());
        CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout)holderWrapper.getView(R.id.group);
        checkableLinearLayout.setCheckableChild((Checkable) holderWrapper.getView(R.id.checkbox));
        // Only a state of exactly 1 shows as checked.
        checkableLinearLayout.setChecked(NumberUtils.unboxInteger(item.getSelectedState()) == 1);
    }

    /**
     * Applies one state to every group in the full list, including rows hidden by a search. Each
     * id is removed first and re-added only for state 1, so selectIds never gains duplicates. For
     * example, selecting all of 3 groups when 1 was already picked leaves exactly 3 ids.
     */
    private void setSelectedState(int state){
        if(Utility.isNotEmpty((Collection<?>) groups)){
            for (GroupInfo g : groups){
                g.setSelectedState(state);
                String id = String.valueOf(g.getId());
                selectIds.remove(id);
                if(state == 1){
                    selectIds.add(id);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponse(final Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 379:
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                groups = resp.getGroups();
                // Marks each group whose id, turned into a string, equals a preselected id; the
                // inner break stops at the first match.
                if(Utility.isNotEmpty((Collection<?>) selectIds) && Utility.isNotEmpty((Collection<?>) groups)){
                    for(GroupInfo g : groups){
                        for(String s : selectIds){
                            if((g.getId() + "").equals(s)){
                                g.setSelectedState(1);
                                break;
                            }
                        }
                    }
                }
                mAdapter.setNewData(groups);
                break;
            default:
                super.onResponse(response);
        }
    }



    @Override
    protected void requestData() {
        super.requestData();
        // The group id to query is derived from the current user and groupNumber.
        String groupId = Utility.getSchoolGroupId(getAppContext(), getUserId(), groupNumber);
        ClockRequestLogic logic = ClockRequestLogic.getInstance(getAppContext());
        logic.requestGroups(groupId,getRequestCallback());

    }

    /**
     * Cuts groups down to the selected ones in place, so the same list object loses its unselected
     * entries for any later use. count is the number dropped: with 5 groups and 2 selected, 3 are
     * removed and isSelectAll is false, while with nothing dropped it is true. When no ids are
     * selected the loop is skipped, isSelectAll becomes true and null is passed in place of the
     * list.
     */
    public GroupSelection collectSelection(){
        boolean isSelectAll = false;

        // drops unselected groups from the list and counts them
        int count = 0;
        if(Utility.isNotEmpty((Collection<?>) groups) && Utility.isNotEmpty((Collection<?>) selectIds)){
            Iterator<GroupInfo> iterator = groups.iterator();
            while (iterator.hasNext()){
                GroupInfo g = iterator.next();
                if(NumberUtils.unboxInteger(g.getSelectedState()) != 1){
                    iterator.remove();
                    count++;
                }
            }
        }


        isSelectAll = count == 0;

        return GroupSelection.create(Utility.isEmpty((Collection<?>) selectIds) ? null : groups,isSelectAll);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ensures selectIds is non-null before clicks, select-all and search use it.
        if(selectIds == null){
            selectIds = new ArrayList<>();
        }
        setOnSearchListener(this);
        headerView = getHeaderView();
        selectAllBox = (CheckBox) headerView.findViewById(R.id.checkbox);
        selectAllLayout = (CheckableRelativeLayout) headerView.findViewById(R.id.group);
        selectAllLayout.setCheckableChild(selectAllBox);
        // Every change of the box, whether by tap or through the header row, sets all groups to 1
        // or 0.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSelectedState(isChecked ? 1 : 0);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.group:
                // Flips the header row; selectAllBox is registered as its checkable child and
                // carries the listener that applies the state.
                selectAllLayout.setChecked(!selectAllLayout.isChecked());
                break;
            default:
                super.onClick(view);
        }


    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo group = (GroupInfo) adapter.getItem(position);
        if(group == null){
            return;
        }
        String sId = String.valueOf(group.getId());
        // The id and the state are toggled together so that selectIds and the flags agree.
        if(selectIds.contains(sId)){
            selectIds.remove(sId);
        }else{
            selectIds.add(sId);
        }
        int state = NumberUtils.unboxInteger(group.getSelectedState()) == 1 ? 0 : 1;
        group.setSelectedState(state);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!needTitle){
            Utility.hideTitleBar(getView(), getActivity());
        }
    }



    @Override
    public void onSearchTextChanged(SearchBar searchBar, String query) {
        // An empty query restores the full list and brings back the select-all header.
        if(StringUtils.isEmpty(query)){
            mAdapter.setNewData(groups);
            mAdapter.notifyDataSetChanged();
            headerView.setVisibility(View.VISIBLE);
        }else{
            // The header is hidden while filtering; select-all would still act on every group, not
            // just the matches.
            headerView.setVisibility(View.GONE);
            List<GroupInfo> subList = new ArrayList<>();
            for(GroupInfo groupInfo : groups == null ? new ArrayList<GroupInfo>() : groups){
                // A group matches when its non-empty name or its non-empty number contains the
                // query. && binds tighter than ||, so each emptiness test pairs with its own
                // contains check.
                if(!StringUtils.isEmpty(groupInfo.getName()) && groupInfo.getName().contains(query)
                        || !StringUtils.isEmpty(groupInfo.getNumber()) && groupInfo.getNumber().contains(query)){

                    subList.add(groupInfo);
                }
            }
            mAdapter.setNewData(subList);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Clearing the search restores the full list and the header, the same as an empty query.
        headerView.setVisibility(View.VISIBLE);
        mAdapter.setNewData(groups);
        mAdapter.notifyDataSetChanged();
    }



}
