/*
 * Lets the user pick one CRM customer, either from a locally cached list of earlier picks or from
 * a paged keyword search, and returns it as JSON. onActivityCreated runs loadClients, which sets
 * withUser from a local group record, builds a cache key into hasChildren and shows the cached
 * picks with pull-to-refresh off. Typing search text turns refresh on and restarts paging.
 * requestUsers keeps one Call at a time, and handleResponse merges each page into users and sets
 * up load-more from pageNumber and loadMoreFlag. A tap adds the customer to selectedUsers, saves
 * them under the key and finishes; clearing the search shows the saved picks again.
 */
package cn.soldalix.groups.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.category.adapter.GroupInfoAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * CRM客户选择
 *
 */
@FragmentName(value = "SelectCrmUserFragment")
public class CrmUserSelectFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener, SearchBar.SearchListener {
    /**
     * Copied from the arguments in onCreate; title falls back to a string resource in setupViews.
     */
    private String title;
    private String groupNumber;
    private String groupName;
    private String messageType;

    /**
     * These are not read from the arguments. loadClients sets withUser from the group record and
     * stores the cache key in hasChildren; hasChildren is set only when withUser and groupNumber
     * are both non-empty.
     */
    private String withUser;
    private String hasChildren;

    private MGSwipeRefreshListView listView;
    private View emptyView;
    private GroupInfoAdapter adapter;

    /**
     * users holds the search rows gathered across pages; selectedUsers holds earlier picks loaded
     * from and saved to the cache.
     */
    private List<GroupInfo> users;
    private List<GroupInfo> selectedUsers;
    /**
     * Paging state from the last response. A null pageNumber makes the next response count as a
     * first page that replaces users, and a null loadMoreFlag turns load-more off.
     */
    private Integer pageNumber;
    private Integer loadMoreFlag;
    /**
     * The search call currently in flight. It is cancelled before a new one starts and when the
     * view is destroyed.
     */
    private Call<GroupClientsResp> request;

    private CRMManager service;

    private SearchBar searchBar;

    private void setupViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (StringUtils.isEmpty(title)) {
            title = getString(getTitleResId());
        }
        UIAction.setFragmentTitle(this, title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        emptyView = view.findViewById(R.id.empty_view);
        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setCallPullUpWhileScrollTo(0);
        adapter = new GroupInfoAdapter(getActivity());
        listView.setAdapter(adapter);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Stops the previous Call before replacing it, so only one search request is held at a time; a
     * null pageNumber asks for the first page.
     */
    private void requestUsers(String keyWord, Integer pageNumber) {
        initHandler();

        if (request != null) {
            request.cancel();
        }
        request = getService().queryWorksheetListByKeyword(getUserId2(), withUser, keyWord, groupNumber, messageType, pageNumber, new WeakRefResponseListener(this));
    }

    /**
     * Null or empty input only swaps visibility. The adapter keeps its old rows, hidden behind the
     * empty view.
     */
    private void showUsers(List<GroupInfo> users) {
        if (users == null || users.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.requestLayout();
            adapter.setItems(users);
            adapter.notifyDataSetChanged();
        }
    }

    private int getLayoutId() {
        return R.layout.query_crm_user_list_view;
    }

    /**
     * If no group record comes back, nothing is shown and withUser stays null. An empty PId also
     * skips both the cache and the display.
     */
    private void loadClients() {
        String userId = getUserId2();
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId);
        if (groupInfo2 != null) {
            withUser = groupInfo2.getPId();
            if (!StringUtils.isEmpty(withUser)) {
                if(!StringUtils.isEmpty(groupNumber)) {
                    // The key is built from the user, the group and the message type, so picks are
                    // cached separately for each combination of these.
                    hasChildren = CRMManager.buildCrmFileKey(userId, groupNumber, messageType,"crm_user",null,null,null);
                }
                if (!StringUtils.isEmpty(hasChildren)) {
                    GroupClientsResp cachedResp = Utility.loadCacheJson(getActivity(), userId, hasChildren, GroupClientsResp.class);
                    if (cachedResp != null) {
                        selectedUsers = cachedResp.getGroups();
                    }
                }
                // Before any search there is nothing to refresh, so pull-to-refresh stays off
                // until text is typed.
                listView.setCanRefresh(false);
                showUsers(selectedUsers);
            }
        }
    }

    private int getTitleResId() {
        return R.string.research_customer;
    }

    private CRMManager getService() {
        if (service == null) {
            service = new CRMManager(getActivity().getApplicationContext());
        }
        return service;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        // Only request id 3868 is handled here, and other ids go to the base class. On a failed
        // code the error is shown and users keeps its rows, but finishRefresh, the load-more setup
        // and showUsers still run.
        int what = response.getRequestInfo().getRequestId();
        switch (what) {
            case 3868: {
                GroupClientsResp rp = (GroupClientsResp) response.getData();
                if (rp != null && rp.getCode() == 1) {
                    List<GroupInfo> list = rp.getGroups();
                    // A missing list is handled as an empty page. An empty page still stops the
                    // refresh, and it turns load-more off.
                    if (list == null) {
                        list = new ArrayList<GroupInfo>();
                    }
                    if (users == null) {
                        users = new ArrayList<GroupInfo>();
                    }
                    // Example: onRefresh nulls pageNumber, so a response with 20 rows, page 1 and
                    // an enabled flag clears users, adds the 20 rows and turns on load-more.
                    // onLoadMore then sends 1, and because pageNumber is now above 0 the next 20
                    // rows are appended, giving 40.
                    if (pageNumber == null || pageNumber <= 0) {
                        if (users != null) {
                            users.clear();
                        }
                    }
                    users.addAll(list);
                    // A missing page number is stored as 0, which makes the next response clear
                    // users again instead of appending.
                    pageNumber = rp.getPageNumber() == null ? 0 : rp.getPageNumber();
                    // An empty page turns load-more off even when the server flag is enabled,
                    // which stops repeated empty loads.
                    loadMoreFlag = list.isEmpty() ? null : rp.getLoadMoreFlag();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                listView.finishRefresh();
                // Any flag other than Constants.EnableFlag.DISABLED counts as enabled.
                if (loadMoreFlag == null || loadMoreFlag.intValue() == Constants.EnableFlag.DISABLED.intValue()) {
                    listView.setCanLoadMore(false);
                    listView.setNoMore(null);
                } else {
                    //初始化数据后设置load more
                    listView.setCanLoadMore(true);
                    listView.setLoadMore(null);
                }
                showUsers(users);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {
        // Reads the live search text rather than a passed value, so pull-to-refresh and load-more
        // both repeat the current query.
        String currentKey = searchBar.getEditText().getText().toString();
        pageNumber = null;
        loadMoreFlag = null;
        requestUsers(currentKey, null);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Search rows are dropped, refresh is disabled and the footer spinner is hidden, so the
        // screen returns to the cached picks.
        if (users != null) {
            users.clear();
        }
        listView.setCanRefresh(false);
        listView.getFooterLoadingView().setVisibility(View.GONE);
        showUsers(selectedUsers);
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String searchText) {
        // Refresh must be enabled first, because loadClients and onSearchCleared turn it off. Each
        // change of the text restarts from the first page.
        listView.setCanRefresh(true);
        onRefresh(listView);
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
        // Sends the page number from the last response; before any response it is null and the
        // first page is requested.
        String currentKey = searchBar.getEditText().getText().toString();
        requestUsers(currentKey, pageNumber);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadClients();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            messageType = bundle.getString("message_type");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search Call is cancelled along with the view. users is emptied, while selectedUsers
        // is kept.
        if (request != null) {
            request.cancel();
        }
        if (users != null) {
            users.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list can carry header views that share the position count, so they are subtracted
        // before asking the adapter. Example: with one header, a tap at position 3 reads adapter
        // item 2.
        position -= ((ListView) parent).getHeaderViewsCount();
        GroupInfo info = adapter.getItem(position);
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<GroupInfo>();
        }
        // Duplicates are detected with List.contains, so this depends on GroupInfo's equals. A
        // repeated pick is not saved again but is still returned.
        if (!selectedUsers.contains(info)) {
            selectedUsers.add(info);
            saveSelectedUsers();
        }
        Intent data = new Intent();
        data.putExtra("text", GsonUtil.getGson().toJson(info));
        setResultAndFinish(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    /**
     * 保存已经选中的用户
     */
    private void saveSelectedUsers() {
        // Without a cache key, which loadClients builds only when withUser and groupNumber are
        // both non-empty, the pick is returned but not remembered. Each save writes the whole list
        // over the cached copy.
        if (!StringUtils.isEmpty(hasChildren)) {
            GroupClientsResp cachedResp = new GroupClientsResp();
            cachedResp.setGroups(selectedUsers);
            Utility.saveContentToCache(getContext(), getUserId2(), hasChildren, cachedResp);
        }
    }
}
