/*
 * Shows dormitories grouped under collapsible building headers and returns the chosen dormitories
 * and the fully chosen buildings to the caller. onActivityCreated resolves a school group id,
 * closing the screen if there is none. It then restores any earlier selection from the passed JSON
 * and requests the dormitory list. handleResponse flattens every building's dormitories and
 * regroups them by building name into header nodes with dormitory children, recording each
 * building's dormitory ids in dormitoryIdsByName. The selection is two lists, selectedDormitoryIds
 * and selectedDormitoryNames: onItemClick toggles one dorm, a tap on a header label toggles a
 * whole building through onClick and toggleDormitory, and the adapter reads both lists to draw
 * checkboxes.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormConfirmRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormitoryListResp;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormitoryListResp.DormitoryBuilding.DormitoryInfo;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormitoryNode;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormitorySelection;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 迎新选择宿舍
 */
@FragmentName("SelectOptionalDormitoryFragment")
public class SelectOptionalDormitoryFragment extends BaseFragment2 implements BaseQuickAdapter.OnItemClickListener{

    /**
     * JSON of an earlier selection; onActivityCreated parses it as a DormitorySelection to
     * pre-check rows. An empty value means nothing is preselected.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * 已经选中的dormIds
     */
    private List<String> selectedDormitoryIds;

    /**
     * 已经选中的dormNames
     */
    private List<String> selectedDormitoryNames;

    /**
     * Created lazily by getAdapter and attached in onViewCreated; handleResponse replaces its data
     * with the grouped nodes.
     */
    private DormitoryInfoAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Building name to the string ids of that building's dormitories, rebuilt on each list
     * response. It is used to select or clear a whole building and to test whether every dorm of a
     * building is chosen.
     */
    private HashMap<String, ArrayList<String>> dormitoryIdsByName;

    /**
     * @param context 上下文
     * @return 选择宿舍界面意图
     */
    public static Intent createIntent(Context context, String json) {
        Intent intent = newIntent(context, SelectOptionalDormitoryFragment.class);
        IntentExtras.put(intent, SelectOptionalDormitoryFragment.class, json);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recycler_view;
    }

    private DormitoryInfoAdapter getAdapter(){
        if (adapter == null){
            // Starts with no data. Passing this fragment as the listener routes header label
            // clicks to onClick, while row clicks reach onItemClick.
            adapter = new DormitoryInfoAdapter(null, this);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        // Any other request id goes to the base handler. The matching response is read as a
        // DormitoryListResp, and a null body or a code other than 1 is handled as an error.
        if (response.getRequestInfo().getRequestId() != 143361) {
            super.handleResponse(response);
        } else {
            DormitoryListResp reponseData = (DormitoryListResp) response.getData();
            if (reponseData == null || reponseData.getCode() != 1) {
                handleResponseError(response);
            } else {
                List<DormitoryListResp.DormitoryBuilding> list = reponseData.getBuildings();
                // With no buildings the list is left as it was.
                if (list == null || list.isEmpty()){
                    return;
                }
                // Flattens all dormitories into one list, skipping buildings whose dormitory list
                // is null or empty.
                List<DormitoryListResp.DormitoryBuilding.DormitoryInfo> originDoInfoList = new ArrayList<>();
                for (DormitoryListResp.DormitoryBuilding building : list){
                    if (building.getDormitories() == null || building.getDormitories().isEmpty()){
                        continue;
                    }
                    originDoInfoList.addAll(building.getDormitories());
                }
                // Groups by each dorm's getBuildingName rather than by the building object it
                // arrived in, so dorms from entries that share a building name end up in one
                // group.
                HashMap<String, List<DormitoryListResp.DormitoryBuilding.DormitoryInfo>> buildingDoInfoList = new HashMap<>();
                dormitoryIdsByName = new HashMap<>();
                for (DormitoryListResp.DormitoryBuilding.DormitoryInfo info : originDoInfoList){
                    String dormName = info.getBuildingName();
                    if (!dormitoryIdsByName.containsKey(dormName)){
                        dormitoryIdsByName.put(dormName, new ArrayList<String>());
                    }
                    // Ids are kept as strings, matching the restored selection lists and the
                    // checks in convert.
                    String dormId = String.valueOf(info.getId());
                    List<DormitoryListResp.DormitoryBuilding.DormitoryInfo> infoList;
                    if (!buildingDoInfoList.containsKey(dormName)){
                        buildingDoInfoList.put(dormName, new ArrayList<DormitoryListResp.DormitoryBuilding.DormitoryInfo>());
                    }
                    ArrayList<String> ids = dormitoryIdsByName.get(dormName);
                    if (ids == null){
                        ids = new ArrayList<>();
                    }
                    // The contains checks keep each id and each dorm once per building, so a
                    // repeated entry in the response adds no duplicate row or id.
                    if (!ids.contains(dormId)){
                        ids.add(dormId);
                    }
                    infoList = buildingDoInfoList.get(dormName);
                    if (infoList == null){
                        infoList = new ArrayList<>();
                    }
                    if (!infoList.contains(info)){
                        infoList.add(info);
                    }
                }
                if (buildingDoInfoList.isEmpty()){
                    return;
                }
                // Headers follow HashMap iteration order, so buildings appear in no fixed order.
                Iterator iteratorMap = buildingDoInfoList.entrySet().iterator();
                List<MultiItemEntity> res =  new ArrayList<>();
                while (iteratorMap.hasNext()) {
                    Map.Entry entry = (Map.Entry) iteratorMap.next();
                    String buildingName = (String) entry.getKey();
                    List<DormitoryListResp.DormitoryBuilding.DormitoryInfo> dorms = (List<DormitoryListResp.DormitoryBuilding.DormitoryInfo>) entry.getValue();
                    if (dorms == null || dorms.isEmpty()) {
                        continue;
                    }
                    // The header uses a new DormitoryInfo whose name is the building name.
                    // toggleDormitory later reads that name as the key into dormitoryIdsByName and
                    // selectedDormitoryNames.
                    DormitoryListResp.DormitoryBuilding.DormitoryInfo info = new DormitoryListResp.DormitoryBuilding.DormitoryInfo();
                    info.setName(buildingName);
                    info.setType(1);
                    DormitoryNode mParent = new DormitoryNode(info);
                    mParent.setLevel(0);
                    res.add(mParent);
                    // Dorms are added as sub-items of their header, not to res, and onItemClick
                    // expands or collapses them. Each dorm's info gets type 0 while the header's
                    // gets type 1.
                    for (DormitoryListResp.DormitoryBuilding.DormitoryInfo dormsInfo : dorms) {
                        DormitoryNode dormNode = new DormitoryNode(dormsInfo);
                        dormNode.setLevel(1);
                        dormsInfo.setType(0);
                        mParent.addSubItem(dormNode);
                    }
                }
                adapter.setNewData(res);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        // An empty selection is rejected with a toast and the screen stays open.
        if (selectedDormitoryIds == null || selectedDormitoryIds.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.dormitory_optional_title)));
            return;
        }

        DormitorySelection selection = new DormitorySelection();
        selection.setIds(selectedDormitoryIds);
        // Names hold only buildings whose dorms were all chosen, so the result reports both the
        // single dorms and the complete buildings.
        selection.setNames(selectedDormitoryNames);

        Intent intent = new Intent();
        intent.putExtra("text", Utility.toJson(selection));
        setResultAndFinish(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String uid = Utility.getSchoolGroupId(getActivity(), getUserId(), ClientInfo.getAppType());
        // Without a school group id there is nothing to query, so the screen closes before any
        // request is sent.
        if (StringUtils.isEmpty(uid)) {
            closeSelf();
            return;
        }
        if (!StringUtils.isEmpty(mJsonInfo)) {
            // 已经选中的宿舍
            DormitorySelection selection = Utility.fromJson(mJsonInfo, DormitorySelection.class);
            if (selection != null) {
                // A parsed selection replaces both lists, so earlier picks show as checked once
                // rows are drawn.
                selectedDormitoryIds = selection.getIds();
                selectedDormitoryNames = selection.getNames();
            }
        }


        DormConfirmRequest request = new DormConfirmRequest(getAppContext());
        request.getDormitoryList(uid, getResponseListener());
    }

    @Override
    public void onClick(View v) {
        // Only header labels are given this fragment as their click listener, with the header info
        // as tag. Clicks on any other view fall through to the base class.
        if (v.getId() == R.id.key){
            DormitoryInfo info = (DormitoryInfo) v.getTag();
            if (info == null){
                return;
            }
            toggleDormitory(info);
            return;
        }
        super.onClick(v);
    }

    /**
     * Selects or clears a whole building. Example: building A has dorm ids 1 and 2 and nothing is
     * selected. The first call adds A to the names and 1 and 2 to the ids; a second call removes A
     * and both ids. Ids that are already chosen are not added twice.
     */
    private void toggleDormitory(DormitoryInfo info){
        if (info == null){
            return;
        }
        if (selectedDormitoryNames == null){
            selectedDormitoryNames = new ArrayList<>();
        }
        // info is a header's info, so getName gives the building name used as the key.
        String buildingName = info.getName();
        ArrayList<String> dorms = dormitoryIdsByName.get(buildingName);
        if (selectedDormitoryNames.contains(buildingName)){
            // 楼栋已经选中 这里要把dormitoryIds里面的选中的移除
            selectedDormitoryNames.remove(buildingName);
            if (dorms != null && !dorms.isEmpty()){
                // Removes only this building's ids by value; ids chosen in other buildings stay.
                for (String id : dorms){
                    if (selectedDormitoryIds.contains(id)){
                        selectedDormitoryIds.remove(id);
                    }
                }
            }
        } else {
            selectedDormitoryNames.add(buildingName);
            if (dorms != null && !dorms.isEmpty()){
                if (selectedDormitoryIds == null){
                    selectedDormitoryIds = new ArrayList<>();
                    selectedDormitoryIds.addAll(dorms);
                } else {
                    for (String id : dorms){
                        if (selectedDormitoryIds.contains(id)){
                            continue;
                        }
                        selectedDormitoryIds.add(id);
                    }
                }
            }
        }
        // Redraws all rows so both header and dorm checkboxes reflect the new lists.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // View type 0 is a dormitory row and 1 a building header, the two types registered in
        // DormitoryInfoAdapter.
        int viewType = adapter.getItemViewType(position);
        DormitoryNode node = (DormitoryNode) adapter.getItem(position);
        if (node == null){
            return;
        }
        switch (viewType){
            case 0:
                DormitoryListResp.DormitoryBuilding.DormitoryInfo info = node.dormitoryInfo;
                String _id = String.valueOf(info.getId());
                if (selectedDormitoryIds == null){
                    selectedDormitoryIds = new ArrayList<>();
                }
                String buildingName = info.getBuildingName();
                // Unchecking a dorm also drops its building from the names, since that building is
                // no longer fully chosen.
                if (selectedDormitoryIds.contains(_id)){
                    selectedDormitoryIds.remove(_id);
                    if(selectedDormitoryNames != null && selectedDormitoryNames.contains(buildingName)){
                        selectedDormitoryNames.remove(buildingName);
                    }
                }else{
                    selectedDormitoryIds.add(_id);
                    // Checking a dorm marks its building when this completes it. Example: building
                    // A has ids 1 and 2 and the ids list holds 1. Tapping dorm 2 gives 1 and 2,
                    // every id of A is present, so A is added to the names.
                    ArrayList<String> buildingIds = dormitoryIdsByName == null?null:dormitoryIdsByName.get(buildingName);
                    if (buildingIds != null && !buildingIds.isEmpty()){
                        boolean hasAllSelected = true;
                        for (String id : buildingIds){
                            if (!selectedDormitoryIds.contains(id)){
                                hasAllSelected = false;
                                break;
                            }
                        }
                        if (hasAllSelected){
                            // 全部选中 名字也要选中
                            if (selectedDormitoryNames == null){
                                selectedDormitoryNames = new ArrayList<>();
                            }
                            if (!selectedDormitoryNames.contains(buildingName)){
                                selectedDormitoryNames.add(buildingName);
                            }
                        }
                    }
                }
                this.adapter.notifyDataSetChanged();
                break;
            case 1:
                List<DormitoryNode> subItems = node.getSubItems();
                // A header tap toggles expansion with animation; a header with no sub-items is
                // never expanded. convert picks the arrow icon from isExpanded.
                if (node.isExpanded()){
                    adapter.collapse(position, true);
                } else {
                    if (Utility.isNotEmpty((Collection<?>) subItems)){
                        adapter.expand(position, true);
                    }
                }
                break;
        }
    }

    /**
     * Draws both row kinds with one layout. Checkboxes are display only and take their state from
     * the fragment's two selection lists, so each notifyDataSetChanged after a change refreshes
     * them.
     */
    public class DormitoryInfoAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

        private View.OnClickListener clickListener;

        public DormitoryInfoAdapter(List<T> data, View.OnClickListener listener) {
            super(data);
            clickListener = listener;
            addItemType(0, R.layout.pref_item_with_check_arrow);
            addItemType(1, R.layout.pref_item_with_check_arrow);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, T conversation) {
            switch (conversation.getItemType()) {
                case 0:
                    DormitoryNode node = (DormitoryNode) conversation;
                    TextView textView = helper.getView(R.id.value);
                    textView.setGravity(Gravity.RIGHT);
                    helper.setText(R.id.key, StringUtils.nullToEmpty(node.dormitoryInfo.getName()));
                    // Dorm rows hide the arrow with INVISIBLE, which keeps its space in the
                    // layout.
                    helper.getView(R.id.arrow).setVisibility(View.INVISIBLE);
                    CheckBox childCheckbox = helper.getView(R.id.checkbox);
                    childCheckbox.setEnabled(false);
                    // A dorm is checked when its id, as a string, is in selectedDormitoryIds.
                    boolean hitChildSlected = selectedDormitoryIds != null && selectedDormitoryIds.contains(String.valueOf(node.dormitoryInfo.getId()));
                    childCheckbox.setChecked(hitChildSlected);
                    break;
                case 1:
                    node = (DormitoryNode) conversation;
                    helper.setText(R.id.key, StringUtils.nullToEmpty(node.dormitoryInfo.getName()));
                    // Tagging the label with the header info lets onClick recover which building
                    // to toggle. Because the label has its own listener, a tap on it selects the
                    // building, while a tap elsewhere on the row expands or collapses the header.
                    helper.getView(R.id.key).setTag(node.dormitoryInfo);
                    helper.getView(R.id.key).setOnClickListener(clickListener);
                    CheckBox groupCheckbox = helper.getView(R.id.checkbox);
                    groupCheckbox.setEnabled(false);
                    // A header is checked only when its building name is in
                    // selectedDormitoryNames, not when some of its dorms are chosen.
                    boolean hitGroupSlected = selectedDormitoryNames != null && selectedDormitoryNames.contains(node.dormitoryInfo.getName());
                    groupCheckbox.setChecked(hitGroupSlected);
                    helper.setImageResource(R.id.arrow, node.isExpanded() ? R.drawable.ic_bottom_arrow : R.drawable.ic_up_arrow);
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.dormitory_optional_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created and attached here, before any list response can arrive.
        recyclerView.setAdapter(getAdapter());
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}
