/*
 * Shows the evaluation categories of a group as one titled grid per parent name, and lets the user
 * toggle categories through an external selector. onCreate reads the group number and
 * onViewCreated binds the root container and empty view. onActivityCreated first renders any
 * cached category list, then requests a refresh whose answer (request 1280) is rendered by the
 * same showCategories. Every render rebuilds all sections from scratch. Clicks update a single
 * shared list of selected ids, which is pushed into the clicked grid's adapter.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.evaluate.PublishEvaluateTabFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.EvaluateGridAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 添加评价打分项
 */
@FragmentName("EvaluateCategoryFragment")
public class EvaluateCategoryFragment extends BaseResponseFragment
        implements AbsListView.OnScrollListener, MemberGrid.OnGridItemClickListener{

    private LinearLayout mRootView;
    private View mEmptyView;
    private EditText mSearchBox;

    private String mGroupNumber;
    private String mGroupId;
    /**
     * Category ids currently toggled on, created on the first accepted click. The same list object
     * is handed to the adapter of whichever section grid is clicked.
     */
    private ArrayList<String> selectedIds;

    /**
     * Never assigned in this class; while null, grid clicks select nothing.
     */
    private PublishEvaluateTabFragment mSelector;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_scrollview, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Answer to the category request sent in onActivityCreated. Only code 1 replaces the
            // grids; any other answer shows the error and leaves the cached view on screen.
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showCategories(resp.getCategorys());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
        }

    }

    /**
     * Groups the categories by parent name and builds one grid section per group. A null or empty
     * list only shows the empty view and keeps whatever sections are already on screen.
     */
    protected synchronized void showCategories(List<CategoryResp.Category> categorys) {
        if (categorys == null || categorys.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            // The linked map keeps parent names in order of first appearance. For categories with
            // parents A, B, A the sections are A with the first and third items, then B with the
            // second.
            LinkedHashMap<String, LinkedList<CategoryResp.Category>> sections = new LinkedHashMap<String, LinkedList<CategoryResp.Category>>();
            LinkedList<CategoryResp.Category> categoryList;
            for (CategoryResp.Category category : categorys) {
                String section = category.getParentName();
                if (!sections.containsKey(section)) {
                    categoryList = new LinkedList<CategoryResp.Category>();
                    sections.put(section, categoryList);
                } else {
                    categoryList = sections.get(section);
                }
                categoryList.add(category);
            }
            // Both the cached render and the network render call this method, so old sections are
            // removed first to avoid showing them twice.
            mRootView.removeAllViews();
            Iterator<Map.Entry<String, LinkedList<CategoryResp.Category>>> it = sections.entrySet().iterator();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            while (it.hasNext()) {
                Map.Entry<String, LinkedList<CategoryResp.Category>> entry = it.next();
                addSection(inflater, entry.getKey(), entry.getValue());
            }

            sections.clear();
        }
    }

    /**
     * Inflates one section layout without attaching it, titles it, and gives its grid a fresh
     * adapter holding just that section's categories. This fragment listens to the grid's scrolls
     * and item clicks.
     */
    private void addSection(LayoutInflater inflater, String section, List<CategoryResp.Category> category) {
        View viewGroup = inflater.inflate(R.layout.evaluate_grid_list, mRootView, false);
        ((TextView) viewGroup.findViewById(R.id.section_title)).setText(section);
        MemberGridExtGridView grid = (MemberGridExtGridView) viewGroup.findViewById(R.id.grid);
        grid.setOnScrollListener(this);
        grid.setOnGridItemClickListener(this);
        // The grid sits inside the scrolling root layout rather than scrolling on its own.
        grid.setInScrollContainer(true);

        EvaluateGridAdapter adapter = new EvaluateGridAdapter(getActivity(), getUserId());
        adapter.setData(category);
        grid.setMembers(adapter);
        // The adapter is also stored as the grid's tag so it can be reached from the view.
        grid.setTag(adapter);

        mRootView.addView(viewGroup);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the soft keyboard as soon as the user starts a touch scroll, but only when a
        // search box has been set.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (mSearchBox != null) {
                KeyboardUtils.hideSoftInput(getActivity(), mSearchBox.getWindowToken());
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onGridItemClick(MemberGrid adapterView, int section, int position, View view, Object object) {
        // Clicks on anything other than a category with an id are ignored.
        if (object instanceof CategoryResp.Category) {
            CategoryResp.Category category = (CategoryResp.Category) object;
            Long id = category.getId();
            if (id != null) {
                String userId = String.valueOf(id);
                // The selector decides whether this id may be selected. With no selector set, the
                // click changes nothing.
                if (mSelector != null && mSelector.canSelect(userId)){
                    if (selectedIds == null){
                        selectedIds = new ArrayList<String>();
                    }
                    // Toggles membership, so a second click on the same category deselects it.
                    if (selectedIds.contains(userId)){
                        selectedIds.remove(userId);
                    }else {
                        selectedIds.add(userId);
                    }
                    mSelector.toggleCategory(userId,category,this);

                    // Only the clicked grid gets the updated selection and is refreshed; other
                    // sections pick it up when they are next clicked.
                    EvaluateGridAdapter ad = (EvaluateGridAdapter)adapterView.getMembers();
                    ad.setSelectedIds(selectedIds);
                    ((MemberGridExtGridView)adapterView).refresh();
                }
            }
        }
        // Always returns false, whatever happened above.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId();
        // The cache file name is built from the same user, group number, type "4" and group id
        // that the request below uses, so cache and request cover the same set.
        String fileName = CategoryLogic.buildCategoryFileName(userId, mGroupNumber, null, "4", mGroupId, null, null, null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), getUserId(), fileName, CategoryResp.class);
        long ts = 0;
        List<CategoryResp.Category> categorys = null;
        if (resp != null) {
            categorys = resp.getCategorys();
            // The cached timestamp is used only when the cache also holds a non-empty list.
            // Otherwise ts stays 0 and the request is sent with 0.
            if (!(resp.getTs() == null || categorys == null || categorys.isEmpty())){
                ts = resp.getTs();
            }
            // A cache that exists but holds no categories still shows the empty view until the
            // network answers.
            showCategories(categorys);
        }

        initHandler();
        CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());
        logic.requestCategoryListByRange(userId, ts, "4", mGroupNumber, mGroupId, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Needed before onActivityCreated, which uses it for both the cache file and the request.
        mGroupNumber = arguments.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = (LinearLayout) view.findViewById(R.id.root_view);
        mEmptyView = view.findViewById(R.id.empty_view);
    }
}
