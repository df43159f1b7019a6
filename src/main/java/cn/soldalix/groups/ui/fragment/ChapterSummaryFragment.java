/*
 * Lists the sub-categories of one category in a group, taking its settings from the fragment
 * arguments. resource_model "2" loads unit categories, "1" loads knowledge-point categories, and
 * any other value loads nothing. Cached JSON is shown first and a network request then refreshes
 * the list through handleResponse. Tapping a row opens message search filtered to that category.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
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
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 小结
 */
@FragmentName("ChapterSummaryFragment")
public class ChapterSummaryFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;
    private String categoryId;
    private String categoryName;
    private ListView listView;
    private CategoryAdapter categoryAdapter;
    private String resourceModel;


    /**
     * Created on first use by either onViewCreated or showCategories, so data that arrives before
     * or after the list is bound ends up in one adapter.
     */
    private CategoryAdapter getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity());
            categoryAdapter.setShowArrow(true);
        }
        return categoryAdapter;
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    /**
     * Handles the two category request ids; a response code of 1 fills the list. Any other code
     * shows the error and returns before super.handleResponse runs, so the base class sees only
     * successes and other request ids.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1290:
            case 1291:
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showCategories(resp.getCategorys());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                break;
        }
        super.handleResponse(response);
    }


    /**
     * 获取类别数据
     */
    protected void loadCategories(String userId, String groupNumber, String categoryId, String messageType) {
        // Each model reads the cache file named from the same user, group, category and message
        // type, and shows it when its code is 1. It then sends the matching network request, whose
        // reply lands in handleResponse. A missing or failed cache still lets the request go out.
        if ("2".equals(resourceModel)) {
            String fileName = CategoryLogic.buildCategoryFileName(userId, groupNumber, null, messageType, null, null, categoryId, null);
            CategoryResp resp = Utility.loadCacheJson(getActivity(),
                    userId, fileName, CategoryResp.class);
            if (resp != null && resp.getCode() == 1) {
                showCategories(resp.getCategorys());
            }
            initHandler();
            new CategoryLogic(getActivity().getApplicationContext()).requestCategoryQueryUnit(userId, groupNumber, categoryId, messageType, true, new WeakRefResponseListener(this));
        } else if ("1".equals(resourceModel)) {
            String fileName = CategoryLogic.buildCategoryFileName(userId, groupNumber, null, messageType, null, null, categoryId, null);
            CategoryResp resp = Utility.loadCacheJson(getActivity(),
                    userId, fileName, CategoryResp.class);
            if (resp != null && resp.getCode() == 1) {
                showCategories(resp.getCategorys());
            }
            initHandler();
            new CategoryLogic(getActivity().getApplicationContext()).requestCategoryQueryKnowledge(userId, groupNumber, categoryId, messageType, true, new WeakRefResponseListener(this));
        }
    }

    /**
     * Null or empty lists are ignored, so a cached list stays on screen when a later reply has no
     * items.
     */
    public void showCategories(List<CategoryResp.Category> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            CategoryAdapter adapter = getCategoryAdapter();
            adapter.setItems(dataList);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter is already on the list when cached data is
        // shown.
        loadCategories(getUserId2(), groupNumber, categoryId, messageType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
            return;
        }

    }

    /**
     * Title for the screen, chosen from the same resource_model codes used for loading; any other
     * value gives an empty title.
     */
    private String getSourceLabel() {
        if ("2".equals(resourceModel)) {
            return getString(R.string.from_course);
        } else if ("1".equals(resourceModel)) {
            return getString(R.string.from_language_points);
        }
        return "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present; without them this throws a NullPointerException.
        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        groupType = arguments.getString("group_type");
        messageType  = arguments.getString("message_type");
        categoryId = arguments.getString("category_id");
        categoryName = arguments.getString("category_name");
        resourceModel = arguments.getString("resource_model");
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows give a negative index after the header count is subtracted, so they
        // are ignored.
        if ((parent instanceof ListView) && (position - ((ListView) parent).getHeaderViewsCount()) < 0) {
            return;
        }
        CategoryResp.Category c = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (c == null || c.getId() == null) {
            return;
        }
        // The category id becomes a string for the search options. For example, id 12 with name
        // "Verbs" opens a search for category "12", labelled "Verbs", with search type 5 and this
        // screen's message type.
        String idStr = String.valueOf(c.getId());
        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName,
                c.getName(), idStr);
        searchParams.setSearchType(5);
        searchParams.setMessageType(messageType);
        Intent intent = SearchMessage.createIntentWithOptions(getActivity(),
                searchParams);
        startActivity(intent);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button uses this fragment as its click listener, which onClick handles.
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitle(this, getSourceLabel());
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(categoryName));

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // Sets the default empty-list view before the adapter is attached, so an empty result
        // still shows the empty state.
        UIAction.setEmptyListViewDefault(listView, getActivity(), null);
        listView.setAdapter(getCategoryAdapter());
    }
}
