/*
 * Shows a group's course catalog as a list and opens a category-scoped search when a row is
 * tapped. The group fields are read from the arguments in onCreate. onViewCreated attaches an
 * empty shared adapter, and onActivityCreated first fills it from a cached catalog and then
 * requests a fresh one. A response with request id 2828 and code 1 replaces the items. Both the
 * cached and the network paths go through showCategories, so they render the same way.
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
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.CatalogAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions;
import cn.soldalix.groups.ui.view.ScrollableHelper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendListView;

@FragmentName("CourseDirectoryFragment")
public class CourseDirectoryFragment extends BaseResponseFragment implements AdapterView.OnItemClickListener,
        ScrollableHelper.MemberClickListener {

    /**
     * Bound in onViewCreated, which runs before onActivityCreated, so it is set before any load
     * reaches showCategories.
     */
    private ExtendListView listView;
    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;

    private CatalogAdapter categoryAdapter;

    /**
     * Replaces the adapter's items with the response's categories, notifies it, and re-attaches it
     * to the list; the cached and the network results both end up here.
     */
    private void showCategories(CategoryResp responseData) {
        CatalogAdapter adapter = getCatalogAdapter();
        adapter.setItems(responseData.getCategorys());
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }

    /**
     * Created lazily so that onViewCreated and showCategories share the same adapter instance
     * instead of each making one.
     */
    private CatalogAdapter getCatalogAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CatalogAdapter(getActivity());
        }
        return categoryAdapter;
    }

    private void loadCategories() {
        String ownerId = getUserId();
        // show the cached catalog first, then refresh it from the server
        String fileName = CourseManager.buildCourseFileName(ownerId, "course_category", groupNumber, null);
        // The cache file name is built from the user id, the "course_category" key and the group
        // number; a missing cache file or a code other than 1 leaves the list as it is until the
        // server answers.
        CategoryResp responseData = Utility.loadCacheJson(getActivity(), ownerId, fileName, CategoryResp.class);
        if (responseData != null && responseData.getCode() == 1) {
            showCategories(responseData);
        }
        initHandler();
        CourseManager requester = new CourseManager(getActivity().getApplicationContext());
        requester.getCourseCatalog(ownerId, groupNumber, "course_category", true, new WeakRefResponseListener(this));
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.extend_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // The response can arrive after the fragment has been detached, when getActivity() would
        // no longer serve for showing errors or building views.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2828:
                CategoryResp responseData = (CategoryResp) response.getData();
                // A null body or a code other than 1 only shows an error, so items already shown
                // from the cache stay on screen.
                if (responseData == null || responseData.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                showCategories(responseData);
                break;

            default:
                // Request ids this fragment does not handle are passed to the base class.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is dereferenced without a check, so this fragment must be created
        // with arguments; keys that are absent leave the matching field null.
        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupType = arguments.getString("group_type");
        groupName = arguments.getString("group_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the header count are header rows; for example, with one header, position
        // 0 is ignored and position 1 is the first category.
        if (parent instanceof ListView) {
            int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        // getItemAtPosition resolves through the list's adapter, so the position does not need the
        // header offset subtracted here.
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category != null) {
            String categoryId = String.valueOf(category.getId());
            // The search options carry the group identity together with the tapped category's name
            // and id, and the search type is set to 5 before the intent is built.
            SearchOptions options = new SearchOptions(groupId, groupNumber, groupType, groupName, category.getName(), categoryId);
            options.setSearchType(5);
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), options));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ExtendListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The still-empty adapter is attached right away so that later data only has to refill it.
        listView.setAdapter(getCatalogAdapter());
    }
}
