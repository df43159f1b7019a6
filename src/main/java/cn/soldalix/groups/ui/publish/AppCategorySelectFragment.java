/*
 * Lets the user pick one application category from a two-level list and returns it to the caller
 * as JSON. Arguments read in onCreate feed setupViews and the category request started from
 * onActivityCreated. handleResponse stores the loaded tree in categories and shows it in adapter
 * mode 1. Search text switches the adapter to mode 2, with a flat list of matching second-level
 * entries built from that stored tree, and clearing the search brings mode 1 back. A child click
 * picks a second-level entry under its group, a group click picks an entry only in mode 2, and
 * both end with setResultAndFinish.
 */
package cn.soldalix.groups.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.category.adapter.CategoryExpandableAdapter;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用Category选择
 *
 */
@FragmentName(value = "SelectAppCategoryFragment")
public class AppCategorySelectFragment extends BaseResponseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, SearchBar.SearchListener {

    /**
     * Copied from the fragment arguments in onCreate; title falls back to a string resource in
     * setupViews when it is empty.
     */
    private String title;
    private String groupNumber;
    private String groupName;
    private String messageType;

    /**
     * Passed unchanged to requestAppCategoryList along with the group number; both come from the
     * "withUser" and "hasChildren" arguments.
     */
    private String withUser;
    private String hasChildren;

    private ExpandableListView listView;
    private View emptyView;
    private CategoryExpandableAdapter adapter;

    /**
     * Full tree from the last successful response. Search filters it and clearing the search
     * redisplays it, so it must stay unfiltered.
     */
    private ArrayList<CategoryResp.Category> categories;

    private CategoryLogic service;

    private SearchBar searchBar;

    /**
     * Must run before any response or search callback, because updateList and the click handlers
     * use listView, emptyView and adapter without null checks.
     */
    private void setupViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (StringUtils.isEmpty(title)) {
            title = getString(getTitleResId());
        }
        UIAction.setFragmentTitle(this, title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        emptyView = view.findViewById(R.id.empty_view);
        listView = (ExpandableListView) view.findViewById(R.id.expand_list);
        adapter = new CategoryExpandableAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        // Keeps the keyboard hidden when the screen opens, even though the search bar holds an
        // editable field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Prepares the handler with initHandler and then starts the request with a
     * WeakRefResponseListener, so the answer comes back through handleResponse.
     */
    private void requestCategories(String userId, String groupNumber) {
        initHandler();
        getService().requestAppCategoryList(userId, groupNumber, withUser, hasChildren, false, new WeakRefResponseListener(this));
    }

    /**
     * Saves the tree first so that later searches can filter it, then shows it hierarchically.
     */
    private void showCategories(ArrayList<CategoryResp.Category> categories) {
        this.categories = categories;
        // 1: 分级显示
        adapter.setMode(1);
        updateList(categories);
    }

    private int getLayoutId() {
        return R.layout.appcategory_list_view;
    }

    /**
     * Null or empty input only swaps visibility. The adapter keeps its previous items, which stay
     * hidden behind the empty view.
     */
    private void updateList(ArrayList<CategoryResp.Category> categories) {
        if (categories == null || categories.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setCategories(categories);
        }
    }

    private void loadCategories() {
        final String userId = getUserId2();
        requestCategories(userId, groupNumber);
    }

    private int getTitleResId() {
        return R.string.research_app;
    }

    /**
     * Built once, on first use, from the application context rather than the activity, and reused
     * for every later request.
     */
    private CategoryLogic getService() {
        if (service == null) {
            service = new CategoryLogic(getActivity().getApplicationContext());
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
        // Responses can arrive after the fragment is detached; returning early avoids touching
        // views or resources with no host.
        if (!isAdded()) {
            return;
        }

        // Only request id 1314 is handled here. A failed code or an empty category list leaves the
        // screen as it was, and any other id goes to the base class.
        int what = response.getRequestInfo().getRequestId();
        switch (what) {
            case 1314: {
                CategoryResp rp = (CategoryResp) response.getData();
                if (rp != null && rp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categories = rp.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        showCategories(categories);
                    }
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Returns to the hierarchical view of the stored tree. If no load has succeeded yet,
     * categories is null and the empty view shows.
     */
    @Override
    public void onSearchCleared(SearchBar searchBar) {
        adapter.setMode(1);
        updateList(categories);
    }

    /**
     * Builds a flat list of second-level entries whose name contains the text, case-sensitive
     * through String.contains; top-level names are never matched. Example: with groups
     * A{"Mail","Maps"} and B{"Map Tools"}, the text "Map" yields Maps and then Map Tools, each
     * stamped with its parent name. With no match, childs stays null and updateList shows the
     * empty view.
     */
    @Override
    public void onSearchTextChanged(SearchBar searchBar, String searchText) {
        ArrayList<CategoryResp.Category> childs = null;
        if (categories != null && !categories.isEmpty()) {
            for (CategoryResp.Category category : categories) {
                List<CategoryResp.Category> subChilds = category.getChilds();
                if (subChilds != null && !subChilds.isEmpty()) {
                    for (CategoryResp.Category subcategory : subChilds) {
                        String name = subcategory.getName();
                        if (!TextUtils.isEmpty(name) && name.contains(searchText)) {
                            if (childs == null) {
                                childs = new ArrayList<>();
                            }
                            // The parent name is written onto the shared child object itself, so
                            // it is carried into the JSON returned when that entry is picked.
                            subcategory.setParentName(StringUtils.nullToEmpty(category.getName()));
                            childs.add(subcategory);
                        }
                    }
                }
            }
        }
        // 2: 搜索结果
        adapter.setMode(2);
        updateList(childs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only here, because getService needs the activity and the views from
        // setupViews must already exist.
        loadCategories();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group is looked up through the adapter, so positions refer to what it currently
        // shows; childPosition then indexes that group's getChilds() list directly.
        CategoryResp.Category parentCategory = adapter.getGroupItem(groupPosition);
        CategoryResp.Category category = parentCategory.getChilds().get(childPosition);
        // The parent name is set before serialising, so the caller receives it inside the "text"
        // JSON.
        category.setParentName(StringUtils.nullToEmpty(parentCategory.getName()));
        Intent data = new Intent();
        data.putExtra("text", GsonUtil.getGson().toJson(category));
        setResultAndFinish(data);
        return false;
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
        // Without arguments every field stays null, and title then falls back in setupViews.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            messageType = bundle.getString("message_type");
            withUser = bundle.getString("withUser");
            hasChildren = bundle.getString("hasChildren");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // In mode 2 each group row is a search hit, so a tap selects it. In mode 1 nothing is
        // returned, and because false is returned the list's default expand and collapse still
        // runs.
        int mode = adapter.getMode();
        if (mode == 2) {
            CategoryResp.Category category = adapter.getGroupItem(groupPosition);
            Intent data = new Intent();
            data.putExtra("text", GsonUtil.getGson().toJson(category));
            setResultAndFinish(data);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }
}
