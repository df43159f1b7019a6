/*
 * Lets the user pick any number of groups under a school group, with a search box and a select-all
 * row above the list, and returns the picks as JSON. Groups come first from a cached GroupResp and
 * then from GroupManager. loadGroups filters them by filterType off the main thread and stores the
 * result in groups. The selection lives in selectedGroups, keyed by group id, so it survives
 * searches and list reloads, and each change runs refreshSelectAllState to keep the header and
 * allSelected in step. Ids passed in the is_selected argument are restored only on the cached
 * load.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.CheckableAdapter;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.holder.CheckBoxItemHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.RxSchedulers;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import io.reactivex.Observable;

/**
 * 选择学校下的群组，支持搜索和全选
 */
@FragmentName("SelectSchooAllGroupFragment")
public class SelectAllFragment extends PlainListFragment implements CheckableAdapter.CheckedItemListener {

    // 0:全部 1:只显示类型为"2"的群组 2:只显示类型为"1"的群组
    public int filterType=0;
    public String groupNumber;
    private boolean selectAll;
    /**
     * Chosen groups keyed by id; onItemChecked reads it to draw each row's checkbox, and
     * submitSelection turns its values into the result.
     */
    private Map<Long, GroupInfo> selectedGroups;
    private View selectAllHeader;
    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    private SearchBar searchBar;
    private boolean allSelected;//是否全选
    private GenericListAdapter<GroupInfo> adapter;
    private List<GroupInfo> groups;

    /**
     * Preselected ids from the arguments, compared with the group ids as long values in
     * selectGroupsFromIds.
     */
    private ArrayList<Integer> selectedIds;
    private String messageType;


    @Override
    protected int getTitleResId() {
        // The title depends on the message_type argument, with select_commend_group_title as the
        // fallback for any other value.
        return "1007".equals(messageType) ? R.string.select_range : "1265".equals(messageType) ? R.string.payment_target : R.string.select_commend_group_title;
    }

    protected GenericListAdapter<GroupInfo> createAdapter() {
        CheckableAdapter<GroupInfo> adapter = new CheckableAdapter<GroupInfo>(getActivity());
        adapter.setListener(this);
        return adapter;
    }

    protected void setupTitleButton() {
        UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        selectAll = bundle.getBoolean("select_all");
        selectedIds = bundle.getIntegerArrayList("is_selected");
        // 用于显示不同的标题
        messageType = bundle.getString("message_type");

    }

    protected void setupSearchBar() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The search bar is added as a non-selectable header, with the select-all header below it.
        // Both are added here, before onActivityCreated sets the adapter.
        View view = inflater.inflate(R.layout.search_bar, listView, false);
        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(new SearchBar.SearchListener() {
            @Override
            public void onSearchTextChanged(SearchBar searchBar, String newText) {
                if (StringUtils.isEmpty(newText)) {
                    // Empty text restores the full list and shows the select-all row again.
                    adapter.setItems(groups);
                    selectAllHeader.setVisibility(View.VISIBLE);
                }
                else {
                    // Select-all always acts on the full groups list, not on the matches, so the
                    // row is hidden while a filter is shown.
                    selectAllHeader.setVisibility(View.GONE);
                    List<GroupInfo> searchList = new ArrayList<GroupInfo>();
                    for (GroupInfo g : groups != null ? groups : new ArrayList<GroupInfo>()) {
                        // Matching is a case-sensitive substring test on name or alias, e.g.
                        // "Class 2" matches a group named "Grade 1 Class 2". Selected groups
                        // outside the matches stay in selectedGroups.
                        if ((!StringUtils.isEmpty(g.getName()) && g.getName().contains(newText)) ||
                                (!StringUtils.isEmpty(g.getAlias()) && g.getAlias().contains(newText)))
                        {
                            searchList.add(g);
                        }
                    }
                    adapter.setItems(searchList);
                }
            }

            @Override
            public void onSearchCleared(SearchBar searchBar) {
                selectAllHeader.setVisibility(View.VISIBLE);
                adapter.setItems(groups);
            }
        });

        listView.addHeaderView(view, null, false);
        UIAction.hideKeyboardOnScroll(listView, searchBar.getEditText());
        UIAction.hideKeyboardOnTouch(listView, searchBar.getEditText());

        addSelectAllHeader(inflater);
    }

    protected void addSelectAllHeader(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.select_all_view, listView, false);
        selectAllHeader = header.findViewById(R.id.group);
        selectAllHeader.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) header.findViewById(R.id.checkbox);
        selectAllText = (TextView) header.findViewById(R.id.text);
        selectAllText.setText(R.string.select_all);
        listView.addHeaderView(header, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTitleButton();
        UIAction.setFragmentTitleRes(this, getTitleResId());
        initHandler();
        String mKey = GroupManager.buildFileGroupKey(getUserId2(),"school_class" ,groupNumber,null);
        GroupResp resp = Utility.loadCacheJson(getActivity(), getUserId2(),mKey , GroupResp.class);
        // ts stays 0 without a usable cache; otherwise the cached timestamp is sent with the
        // network request.
        long ts = 0;
        // The adapter and the selection map are created before setupSearchBar and loadGroups,
        // because the search listener and the async group callback both use them.
        adapter = createAdapter();
        selectedGroups = new HashMap<>();
        setupSearchBar();
        if (resp != null && resp.getCode() == 1) {
            if (resp.getTs() != null) {
                ts = resp.getTs();
            }
            loadGroups(resp, true);
        }
        getListView().setAdapter(adapter);
        // The reply arrives as request id 270 and reloads groups without restoring the argument
        // ids, so the current selection is kept.
        new GroupManager(getActivity().getApplicationContext()).getSchoolClassByGroupId(groupNumber, getUserId2(),false, ts, "school_class", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap toggles the group's id in the map, adding it when absent and removing it when
        // present.
        super.onItemClick(parent, view, position, id);
        GroupInfo group = (GroupInfo) parent.getItemAtPosition(position);
        if (group != null) {
            Long key = group.getId();
            if (selectedGroups.get(key) == null) {
                selectedGroups.put(key, group);
            } else {
                selectedGroups.remove(key);
            }
            adapter.notifyDataSetChanged();
            refreshSelectAllState();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.group) {
            toggleSelectAll();

        } else if (id == R.id.title_right_img_btn) {
            submitSelection();

        } else {
            super.onClick(v);
        }
    }

    private void submitSelection() {
        // An empty selection is refused with a hint toast.
        if (selectedGroups.size() == 0) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.select_commend_group_title));
            return;
        }

        ArrayList<GroupInfo> resultGroup = new ArrayList<>(selectedGroups.values());
        Intent result = new Intent();
        // select_all is added only when allSelected was set by the last refreshSelectAllState,
        // that is, when every loaded group was picked.
        if(allSelected){
            result.putExtra("select_all",true);
        }
        result.putExtra("text", GsonUtil.getGson().toJson(resultGroup));
        setResultAndFinish(result);
    }
    private void toggleSelectAll() {
        // The toggle relies on allSelected from the last refresh: when all were selected the map
        // is cleared, otherwise every loaded group not yet picked is added.
        if(allSelected){
            if (selectedGroups != null) {
                selectedGroups.clear();
            }
        } else {
            if (Utility.isNotEmpty(groups)) {
                for (GroupInfo g : groups) {
                    Long key = g.getId();
                    if (selectedGroups.get(key) == null) {
                        selectedGroups.put(key, g);
                    }
                }
            }
        }

        refreshSelectAllState();
    }

    private void refreshSelectAllState() {
        // With no groups loaded, the select-all row is hidden.
        if (Utility.isEmpty((Collection) groups)) {
            selectAllHeader.setVisibility(View.GONE);
        }

        if (selectedGroups.size() == 0) {
            selectAllText.setText(R.string.select_all);
            selectAllCheckBox.setChecked(false);
            allSelected =false;
        } else if (selectedGroups.size() == groups.size()) {
            selectAllText.setText(R.string.un_select_all);
            selectAllCheckBox.setChecked(true);
            allSelected =true;
        } else {
            selectAllText.setText(R.string.select_all);
            selectAllCheckBox.setChecked(false);
            allSelected = false;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChecked(int position, CheckBoxItemHolder holder) {
        // Row binding shows the group name and checks the box when the id is in selectedGroups, so
        // notifyDataSetChanged after a map change redraws the checks.
        GroupInfo group = adapter.getItem(position);
        holder.titleText.setText(StringUtils.nullToEmpty(group.getName())); // 组名
        GroupInfo checked = selectedGroups.get(group.getId());
        holder.checkBox.setChecked(checked != null);
    }

    public List<GroupInfo> loadGroups(GroupResp response, final boolean needRestore) {
        // Always returns a new empty list; the filtered groups reach groups and the adapter only
        // through the async subscriber below.
        List<GroupInfo> result;
        if (response != null && response.getCode() == 1) {
            List<GroupInfo> groupList = response.getGroups();
            // Filtering runs through the io-to-main transformer, so groups is set on the main
            // thread after this method returns. An empty group list leaves groups and the adapter
            // unchanged.
            if (Utility.isNotEmpty(groupList)) {
                // 按群组类型过滤后再显示
                Observable.fromIterable(groupList).compose(RxSchedulers.<GroupInfo>ioToMainTransformer())
                  .filter(new Predicate<GroupInfo>() {
                      @Override
                      public boolean test(GroupInfo gri) throws Exception {
                          // filterType 1 keeps group type "2", 2 keeps type "1", and any other
                          // value keeps every group.
                          if (filterType == 1) {
                              return "2".equals(gri.getGroupType());
                          } else if (filterType == 2) {
                              return "1".equals(gri.getGroupType());
                          }
                          return true;
                      }
                  })
                  .collect(new Callable<List<GroupInfo>>() {
                      @Override
                      public List<GroupInfo> call() throws Exception {
                          return new ArrayList<>();
                      }
                  }, new BiConsumer<List<GroupInfo>, GroupInfo>() {
                      @Override
                      public void accept(List<GroupInfo> groupInfos, GroupInfo groupInfo) throws Exception {
                          groupInfos.add(groupInfo);
                      }
                  }).subscribe(new BiConsumer<List<GroupInfo>, Throwable>() {
                      @Override
                      public void accept(List<GroupInfo> groupInfos, Throwable throwable) throws Exception {
                          groups = groupInfos;
                          // Argument ids are matched before setItems, so the first drawn rows
                          // already show their checks.
                          if (needRestore) {
                              selectGroupsFromIds();
                          }
                          adapter.setItems(groups);
                      }
                  });
            }
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    private void selectGroupsFromIds() {
        if (Utility.isEmpty((Collection) groups) || Utility.isEmpty((Collection) selectedIds)) {
            return;
        }

        for (GroupInfo g : groups) {
            Long key = g.getId();
            for (Integer id : selectedIds) {
                // Integer ids from the arguments are compared with the Long keys by value, e.g. id
                // 15 matches key 15L. Each group is checked against every id.
                if (id.longValue() == key.longValue()) {
                    selectedGroups.put(key, g);
                }
            }
        }
        refreshSelectAllState();
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 270: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // Only a code of 1 reloads the list; other replies keep the groups already
                    // shown.
                    loadGroups(resp, false);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }
}
