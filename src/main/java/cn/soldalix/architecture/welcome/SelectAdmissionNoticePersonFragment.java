/*
 * Lets the user pick recipients for an admission notice from a list grouped by group name, and
 * returns the choice as JSON. onActivityCreated restores an earlier selection from the "text" JSON
 * and then requests the person list. onRequestResult hands the result to showPersons, which drops
 * filtered ids, rebuilds groupMembers and lays out one header row per group followed by that
 * group's members. Taps on header rows, member rows and the select-all header all edit the shared
 * selectedIds and selectedGroupNames lists, and convert redraws the checkboxes from them.
 * onLeftButtonClick packs the ids, group names, matching persons and their summed count into an
 * AdmissionNoticeSelection and finishes with it.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AdmissionNoticeRequest;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 入职通知书-选择发送人
 */
@FragmentName("SelectAdmissionNoticePersonFragment")
public class SelectAdmissionNoticePersonFragment extends BaseListFragment3<GroupInfo> {

    /**
     * Earlier selection as AdmissionNoticeSelection JSON, parsed in onActivityCreated;
     * onLeftButtonClick returns the same form under the same "text" key.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * Member ids to hide from the list. showPersons consumes this list: each id is removed when it
     * matches, so each filter id hides at most one entry.
     */
    @SimpleAutowire("filter_ids")
    private ArrayList<String> mFilterIds;

    /**
     * Member ids currently ticked. convert reads them, and their count is compared against
     * allPersons to decide the select-all checkbox.
     */
    private List<String> selectedIds;

    /**
     * Persons left after filtering; the base for select-all and for resolving selected ids back to
     * persons on confirm.
     */
    private List<GroupInfo> allPersons;

    /**
     * Taken from the restored selection at first, then rebuilt on confirm from the allPersons
     * entries whose member id is selected.
     */
    private List<GroupInfo> selectedPersons;

    /**
     * Both this text and selectAllCheckBox belong to the header row added in onViewCreated. That
     * runs before onActivityCreated issues the request, so both exist when showPersons, onClick
     * and onItemClick write to them.
     */
    private TextView totalText;

    private CheckBox selectAllCheckBox;
    /**
     * 所有班级成员，key 是组名，值是id
     */
    private HashMap<String, ArrayList<String>> groupMembers;
    /**
     *选中组名字集合
     */
    private List<String> selectedGroupNames;

    /**
     * 显示发送人列表
     * @param result 可选列表
     */
    private void showPersons(List<GroupInfo> result) {
        // A null or empty result only clears the adapter; allPersons, groupMembers and the header
        // total keep their previous values.
        if (result != null && !result.isEmpty()) {
            List<GroupInfo> persons = new ArrayList<>();
            // An entry is skipped when its member id equals a filter id, and that id is then
            // removed. Example: filter [a] with entries a, a, b hides the first a; the filter is
            // then empty, so the second a and b are kept.
            if (mFilterIds != null && !mFilterIds.isEmpty()) {
                for (GroupInfo info : result) {
                    // This becomes true once every filter id has matched and been removed; after
                    // that, the remaining entries are kept without a scan.
                    if (mFilterIds.isEmpty()) {
                        persons.add(info);
                    } else {
                        boolean found = false;
                        for (String filterId : mFilterIds) {
                            if (StringUtils.nullSafeEquals(info.getMemberId(), filterId)) {
                                // The removal happens during the for-each and is safe only because
                                // break follows at once; advancing the iterator after the change
                                // would throw ConcurrentModificationException.
                                mFilterIds.remove(filterId);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            persons.add(info);
                        }
                    }
                }
            } else {
                persons.addAll(result);
            }

            // This replaces the unfiltered list stored by onRequestResult. Select-all and
            // onLeftButtonClick work only on the visible members.
            allPersons = persons;

            // Maps each group name to the distinct member ids in it. It is rebuilt on every call
            // so that group taps in onItemClick act only on visible members.
            if (groupMembers == null) {
                groupMembers = new HashMap<>();
            }
            groupMembers.clear();

            //所有选人,key 是组名
            int total = 0;
            // LinkedHashMap keeps groups in the order their first member appears, which fixes the
            // order of the header rows.
            LinkedHashMap<String, ArrayList<GroupInfo>> namesMap = new LinkedHashMap<>();
            for (GroupInfo person : persons) {
                String id = person.getMemberId();
                String name = person.getGroupName();
                if (!namesMap.containsKey(name)) {
                    namesMap.put(name, new ArrayList<GroupInfo>());
                }
                ArrayList<GroupInfo> list = namesMap.get(name);
                if (list == null) {
                    continue;
                }
                list.add(person);
                if (!groupMembers.containsKey(name)) {
                    groupMembers.put(name, new ArrayList<String>());
                }
                ArrayList<String> arrayList = groupMembers.get(name);
                // A member id already listed for this group is not added again and its count is
                // left out of total, but the entry stays in namesMap and is still shown. Example:
                // entries x(2), x(2), y(1) give a total of 3.
                if (arrayList == null || arrayList.contains(id)) {
                    continue;
                }
                arrayList.add(id);
                total += (person.getPersonCount() == null ? 0 : person.getPersonCount());
            }
            if (namesMap.isEmpty()) {
                mAdapter.setNewData(null);
            }
            totalText.setText(getString(R.string.admission_person_all_fmt, total));
            List<GroupInfo> list = new ArrayList<>();
            // Each group becomes a synthetic header GroupInfo with no member id, followed by its
            // members; onItemClick and convert tell headers apart by that empty id.
            for (Map.Entry<String, ArrayList<GroupInfo>> entry : namesMap.entrySet()) {
                String name = entry.getKey();
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setDisplayName(name);
                int childCount = 0;
                ArrayList<GroupInfo> value1 = entry.getValue();
                if (value1 != null && !value1.isEmpty()) {
                    list.add(groupInfo);
                    list.addAll(value1);
                    for (GroupInfo info : value1) {
                        // The header count sums every member entry, duplicates included. With
                        // x(2), x(2), y(1) the header shows 5 while the overall total counts 3.
                        childCount += (info.getPersonCount() == null ? 0 : info.getPersonCount());
                    }
                }
                groupInfo.setPersonCount(childCount);
            }
            mAdapter.setNewData(list);
            // Select-all is ticked only when the number of selected ids equals the number of
            // visible persons; the contents of the two lists are not compared.
            selectAllCheckBox.setChecked(selectedIds != null && selectedIds.size() == (allPersons == null ? 0 : allPersons.size()));
        } else {
            mAdapter.setNewData(null);
        }
    }

    @Override
    protected void onRequestResult(Response response) {
         // Responses with this request id are read as GroupResp; every other id goes to the base
         // class.
         if (response.getRequestInfo().getRequestId() == 139266) {
            hideProgress();
            GroupResp resp = (GroupResp) response.getData();
            // A missing body or a code other than 1 is shown as an error, and the list is left as
            // it was.
            if (resp == null || resp.getCode() != 1) {
                showResponseError(response);
                return;
            }

            List<GroupInfo> results = resp.getGroupInfoList();
            // An empty list clears the adapter without touching allPersons or the header total.
            if(results==null || results.isEmpty()){
                mAdapter.setNewData(null);
                return;
            }
            allPersons = results;
            showPersons(results);
        } else {
            super.onRequestResult(response);
        }
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        // Confirming with nothing selected only shows a prompt and keeps the screen open.
        if (selectedIds == null || selectedIds.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.admission_notice_person)));
            return;
        }
        cn.soldalix.groups.logic.transport.data.welcome.admission.AdmissionNoticeSelection selection = new cn.soldalix.groups.logic.transport.data.welcome.admission.AdmissionNoticeSelection();
        selection.setSelectedIds(selectedIds);
        selection.setSelectedGroupNames(selectedGroupNames);
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
        selectedPersons.clear();
        int total = 0;
        // Each selected id is checked against every visible person. An id with no visible match
        // adds nothing, and an id matched by two entries adds both. Example: ids [a, b] with a(3)
        // and b(2) give a total of 5 and two persons.
        for (String id : selectedIds) {
            for (GroupInfo person : allPersons == null ? new ArrayList<GroupInfo>() : allPersons) {
                if (StringUtils.nullSafeEquals(person.getMemberId(), id)) {
                    total += (person.getPersonCount() == null ? 0 : person.getPersonCount());
                    selectedPersons.add(person);
                }
            }
        }
        selection.setSelectedPersons(selectedPersons);
        selection.setTotalCount(total);
        final String json = Utility.toJson(selection);
        Intent intent = new Intent();
        // The key is "text" so a caller can hand this JSON back through newIntent to restore the
        // selection.
        intent.putExtra("text", json);
        setResultAndFinish(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty id closes the screen before the progress indicator is shown or any request is
        // sent.
        String userId = Utility.getSchoolGroupId(getActivity(), getGroupId(), ClientInfo.getUserId());
        if (StringUtils.isEmpty(userId)) {
            closeSelf();
            return;
        }
        showProgress();
        // The earlier selection is restored before the request is sent. If parsing yields null,
        // the selection fields stay unchanged (null on first creation).
        if (!StringUtils.isEmpty(mJsonInfo)) {
            cn.soldalix.groups.logic.transport.data.welcome.admission.AdmissionNoticeSelection persons = Utility.fromJson(mJsonInfo,
                    cn.soldalix.groups.logic.transport.data.welcome.admission.AdmissionNoticeSelection.class);
            if (persons != null) {
                selectedPersons = persons.getSelectedPersons();
                selectedIds = persons.getSelectedIds();
                selectedGroupNames = persons.getSelectedGroupNames();
            }
        }

        new AdmissionNoticeRequest(getAppContext()).getAdmissionPersons(userId, "1", getResponseListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The header row toggles select-all. If the selected count equals the visible count, both
        // lists are cleared. Otherwise they are replaced by fresh lists holding each visible
        // non-empty member id once and each group name once, so restored ids that are not visible
        // are dropped.
        if (id == R.id.group) {
            if (selectedIds != null && !selectedIds.isEmpty()
                    && selectedIds.size() == (allPersons == null ? 0 : allPersons.size())) {
                selectedIds.clear();
                if (selectedGroupNames != null) selectedGroupNames.clear();
            } else {
                selectedIds = new ArrayList<>();
                selectedGroupNames = new ArrayList<>();
                if (allPersons != null && !allPersons.isEmpty()) {
                    for (GroupInfo info : allPersons) {
                        String memberId = info.getMemberId();
                        String name = info.getGroupName();
                        // Repeated ids are skipped. Example: entries x, x, y give selectedIds [x,
                        // y]; 2 is not 3, so the select-all checkbox stays unticked.
                        if (StringUtils.isEmpty(memberId) || selectedIds.contains(memberId)) {
                            continue;
                        }
                        selectedIds.add(memberId);
                        if (!selectedGroupNames.contains(name)) {
                            selectedGroupNames.add(name);
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            boolean allSelected = (selectedIds != null && selectedIds.size() == (allPersons == null ? 0 : allPersons.size()));
            selectAllCheckBox.setChecked(allSelected);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo info = (GroupInfo) adapter.getItem(position);
        if (info == null) {
            return;
        }
        String id = info.getMemberId();
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        boolean allSelected;
        // An empty member id marks a group header built by showPersons; its name is the key into
        // groupMembers and selectedGroupNames.
        if (StringUtils.isEmpty(id)) {
            String name = info.getName();
            ArrayList<String> strings;
            if (selectedGroupNames == null) {
                selectedGroupNames = new ArrayList<>();
            }
            strings = groupMembers == null ? null : groupMembers.get(name);
            // Tapping a selected group removes its name and deselects each of its member ids.
            // Tapping an unselected group adds the name and selects each member id not already
            // present.
            if (selectedGroupNames.contains(name)) {
                selectedGroupNames.remove(name);
                if (strings != null) {
                    for (String unSelectedId : strings) {
                        if (!selectedIds.contains(unSelectedId)) {
                            continue;
                        }
                        selectedIds.remove(unSelectedId);
                    }
                }
            } else {
                selectedGroupNames.add(name);
                if (strings != null) {
                    for (String member : strings) {
                        if (selectedIds.contains(member)) {
                            continue;
                        }
                        selectedIds.add(member);
                    }
                }
            }
        } else {
            String name = info.getGroupName();
            ArrayList<String> strings;
            // Deselecting a member always unticks its group. Selecting one ticks the group only
            // when every id listed for that group in groupMembers is now selected. Example: group
            // [x, y] with y already selected; tapping x adds the group name.
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
                if (selectedGroupNames != null && selectedGroupNames.contains(name)) {
                    selectedGroupNames.remove(name);
                }
            } else {
                selectedIds.add(id);
                strings = groupMembers == null ? null : groupMembers.get(name);
                if (strings == null || strings.isEmpty()) {
                    allSelected = false;
                } else {
                    allSelected = true;
                    for (String member : strings) {
                        if (selectedIds.contains(member)) {
                            continue;
                        }
                        allSelected = false;
                        break;
                    }
                }
                if (allSelected) {
                    if (selectedGroupNames == null) {
                        selectedGroupNames = new ArrayList<>();
                    }
                    if (!selectedGroupNames.contains(name)) {
                        selectedGroupNames.add(name);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        // Uses the same count-only rule as showPersons for the select-all checkbox.
        allSelected = (selectedIds != null && selectedIds.size() == (allPersons == null ? 0 : allPersons.size()));
        selectAllCheckBox.setChecked(allSelected);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.admission_notice_person);
        // The header reuses the item layout. Its checkbox is the select-all box, its group view is
        // the click target handled in onClick, and its key text shows the total.
        View headerItem = addHeader(R.layout.pref_item_with_check);
        selectAllCheckBox = (CheckBox) headerItem.findViewById(R.id.checkbox);
        View group = headerItem.findViewById(R.id.group);
        group.setOnClickListener(this);
        totalText = (TextView) headerItem.findViewById(R.id.key);
        totalText.setText(getString(R.string.admission_person_all_fmt, 0));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    /**
     * 生成跳转到当前类的Intent
     *
     * @param context 上下文
     * @param jsonInfo 已选数据的json
     *
     * @return 新的Intent
     */
    public static Intent newIntent(Context context, String jsonInfo) {
        // Makes the same call as the three-argument form, but with null in place of the filter
        // ids.
        Intent intent = BaseFragment2.createActivityIntent(context, SelectAdmissionNoticePersonFragment.class);
        IntentExtras.put(intent, SelectAdmissionNoticePersonFragment.class, jsonInfo,null);
        return intent;
    }

    /**
     * 生成跳转到当前类的Intent
     *
     * @param context 上下文
     * @param jsonInfo 已选数据的json
     * @param filterIds 过滤的id数组
     *
     * @return 新的Intent
     */
    public static Intent newIntent(Context context, String jsonInfo, ArrayList<String> filterIds) {
        Intent intent = BaseFragment2.createActivityIntent(context, SelectAdmissionNoticePersonFragment.class);
        IntentExtras.put(intent, SelectAdmissionNoticePersonFragment.class, jsonInfo, filterIds);
        return intent;
    }

    @Override
    public void convert(final BaseRVHolderWrapper holder, GroupInfo item) {
        super.convert(holder, item);
        CheckBox virtual =(CheckBox) holder.getView(R.id.checkbox);
        TextView key =(TextView) holder.getView(R.id.key);
        key.setText(StringUtils.nullToEmpty(item.getName()));
        TextView value =(TextView) holder.getView(R.id.value);
        // A header row shows the group sum set in showPersons; a member row shows that person's
        // own count.
        value.setText(getString(R.string.admission_person_list_fmt, item.getPersonCount() == null ? 0 : item.getPersonCount()));
        String id = item.getMemberId();
        // Member rows are checked by id. Header rows have no member id, so their state is then set
        // by whether their name is in selectedGroupNames.
        if (selectedIds != null && selectedIds.contains(id)) {
            virtual.setChecked(true);
        } else {
            virtual.setChecked(false);
        }
        if(StringUtils.isEmpty(item.getMemberId())){
            if(selectedGroupNames != null && selectedGroupNames.contains(item.getName())){
                virtual.setChecked(true);
            }else{
                virtual.setChecked(false);
            }
        }
    }
}
