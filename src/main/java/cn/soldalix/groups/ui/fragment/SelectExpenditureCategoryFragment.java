/*
 * Shows the categories that belong to a group and returns the one the user taps. onCreate reads
 * the group number. onActivityCreated first shows a cached list whose code is 1, then requests a
 * fresh list, passing the cache's timestamp, or 0 when there is none. handleResponse puts the
 * fresh list into the same lazily created adapter that onViewCreated attached to the list. A tap
 * returns the category serialised as JSON under "text".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 选择收支项
 *
 */
@FragmentName("SelectExpenditureCategoryFragment")
public class SelectExpenditureCategoryFragment extends PrefListFragment {

    private String groupNumber;


    /**
     * Created on first use by getCategoryAdapter, so onViewCreated and showCategories both work
     * with one instance.
     */
    private CategoryAdapter adapter;


    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // A failed response only shows an error; any list already shown from the cache
                // stays.
                case 1280: {
                    CategoryResp r = (CategoryResp) response.getData();
                    if (r == null || r.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        return;
                    }
                    showCategories(r);
                }
                    break;
                    default:
                        super.handleResponse(response);
            }
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.trad_type;
    }

    /**
     * A null or empty list keeps the current items and does not clear the list.
     */
    private void showCategories(CategoryResp r) {
        List<CategoryResp.Category> list = r.getCategorys();
        if (list == null || list.isEmpty()) {
            return;
        }
        CategoryAdapter adapter = getCategoryAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String userId = getUserId2();
        long ts = 0;
        // The type string "74_75" here must match the one sent in the request below, so the cache
        // and the fresh response describe the same list.
        String pathName = CategoryLogic.buildCategoryFileName(userId, groupNumber, null, "74_75", null, null, null, null);
        CategoryResp r = Utility.loadCacheJson(getActivity(), userId, pathName, CategoryResp.class);
        if (r != null && r.getCode() == 1) {
            // A cached response without a timestamp counts as 0, the same value used when no cache
            // exists.
            ts = r.getTs() == null ? 0 : r.getTs();
            showCategories(r);
        }
        initHandler();
        new CategoryLogic(getActivity().getApplicationContext()).requestCategoryListByGroup(userId, ts, "74_75", groupNumber, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on header rows are ignored: with one header, position 0 gives 0 - 1 = -1 and
            // returns.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows without a category or without an id return nothing.
        if (category == null || category.getId() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", category.toJson());
        setResultAndFinish(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(getCategoryAdapter());
    }

    private CategoryAdapter getCategoryAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
        }
        return adapter;
    }
}
