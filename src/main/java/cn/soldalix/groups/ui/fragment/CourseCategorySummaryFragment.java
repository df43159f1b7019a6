/*
 * Shows one group category's sub-categories with a count on each, and opens a message search for
 * the one tapped. onActivityCreated first fills the list from a cached summary, then requests a
 * fresh one; handleResponse replaces the adapter items when request 1288 succeeds. A tap starts a
 * search of type 5 with no keyword for that category and closes this screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.CategoryAdapter2;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 课件类别统计
 */
@FragmentName("CourseCategorySummaryFragment")
public class CourseCategorySummaryFragment extends BaseResponseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupId;
    private String groupName;
    private String groupType;
    private String groupNumber;
    private String categoryId;
    private String categoryName;

    private ListView listView;
    private CategoryAdapter2 adapter;

    /**
     * Created lazily with counts shown. showCategories and onViewCreated share this one adapter,
     * so data that arrives before the list view exists still appears once the adapter is attached.
     */
    private CategoryAdapter2 getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter2(getActivity());
            adapter.setShowCount(true);
        }
        return adapter;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A detached fragment drops the response and also skips the superclass handling.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1288:
                CategoryResp resp = (CategoryResp) response.getData();
                // On a failed or missing response an error is shown and the method returns early,
                // so the superclass handler is not called either.
                if ((resp == null) || (resp.getCode() != 1)) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                showCategories(resp.getCategorys());
                break;
            default:
                break;
        }

        super.handleResponse(response);
    }

    /**
     * Replaces all items and refreshes; the data is passed to the adapter as is, including null.
     */
    public void showCategories(List<CategoryResp.Category> data) {
        CategoryAdapter2 categoryAdapter = getAdapter();
        categoryAdapter.setItems(data);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache key uses only the group number and category id; a cached list is shown only
        // when its code is 1.
        String s = CategoryLogic.buildCategoryFileName(getUserId2(),
                groupNumber, null, null, null, categoryId, null, null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), s,
                CategoryResp.class);
        if (resp != null && resp.getCode() == 1) {
            showCategories(resp.getCategorys());
        }

        // initHandler runs before the request, and the reply arrives in handleResponse.
        initHandler();
        new CategoryLogic(getActivity().getApplicationContext())
                .requestCategorySummary(getUserId2(), groupNumber, categoryId, true,
                        new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Read without presence checks, so a missing key leaves the field null.
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        categoryId = args.getString("category_id");
        categoryName = args.getString("category_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows are skipped because their adjusted position is negative.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if ((category != null) && (category.getId() != null)) {
            String id2 = String.valueOf(category.getId());
            // The search options carry the group details plus the tapped category's name and id.
            SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(
                    groupId,
                    groupNumber,
                    groupType,
                    groupName,
                    category.getName(),
                    id2);
            searchParams.setSearchType(5);
            searchParams.setKeyword(null);
            // This screen is finished as soon as the search starts.
            startActivityAndFinish(SearchMessage.createIntentWithOptions(getActivity(),
                    searchParams));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(categoryName));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getAdapter());
        // Sets the list's default empty view.
        UIAction.setEmptyListViewDefault(listView, getActivity(), null);
    }
}
