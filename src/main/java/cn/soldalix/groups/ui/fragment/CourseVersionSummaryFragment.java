/*
 * Lists the course categories of a group, with item counts, and opens the chosen category for
 * editing. onCreate reads the group arguments, onViewCreated sets the titles and binds the list to
 * a lazily created adapter, and onActivityCreated calls loadCategories, which shows any cached
 * response first and then sends a fresh request. Both accepted response IDs go through
 * showCategories, which refreshes the same adapter. Tapping a category starts the edit screen and
 * finishes this one.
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
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter2;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName(value="CourseVersionSummaryFragment")
public class CourseVersionSummaryFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    private ListView listView;
    private CategoryAdapter2 categoryAdapter;

    /**
     * Created once and reused, so loadCategories and onViewCreated work on the same instance in
     * either order.
     */
    private CategoryAdapter2 getCategoryAdapter() {
        if (categoryAdapter == null) {
            CategoryAdapter2 a = new CategoryAdapter2(getActivity());
            a.setShowCount(true);
            categoryAdapter = a;
        }
        return categoryAdapter;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Both request IDs carry a category list and are handled alike; a failure shows
                // the response error and keeps the current items.
                case 1287:
                case 1289: {
                    CategoryResp r = (CategoryResp) response.getData();
                    if (r != null && r.getCode() == 1) {
                        showCategories(r.getCategorys());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * All key fields except user and group are null, so there is one cache entry per user and
     * group. The cache is read under getUserId2(), which is the same value as userId at the one
     * call in onActivityCreated. A cached success shows at once, and the version summary request
     * is sent either way.
     */
    protected void loadCategories(String userId, String groupNumber) {
        String key = CategoryLogic.buildCategoryFileName(userId, groupNumber, null, null, null, null, null, null);
        CategoryResp r = Utility.loadCacheJson(getActivity(), getUserId2(), key, CategoryResp.class);
        if (r != null && r.getCode() == 1) {
            showCategories(r.getCategorys());
        }
        initHandler();
        CategoryLogic logic = new CategoryLogic(getActivity());
        logic.requestVersionSummary(userId, groupNumber, true, new WeakRefResponseListener(this));
    }

    protected void showCategories(List<CategoryResp.Category> categories) {
        CategoryAdapter2 a = getCategoryAdapter();
        a.setItems(categories);
        a.notifyDataSetChanged();
    }

    /**
     * Protected so a subclass can supply another title; onViewCreated puts it on the screen.
     */
    protected String getTitle() {
        return getString(R.string.course_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories(getUserId2(), groupNumber);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        groupType = arguments.getString("group_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come first in the list positions, so a tap on one gives a negative item
        // index and is ignored; for example, with one header, position 0 gives 0 - 1 = -1.
        if (parent instanceof ListView) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerCount < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // A category without an ID cannot be edited and is skipped; otherwise its ID is passed as
        // text and this screen finishes.
        if (category != null && category.getId() != null) {
            Intent intent = NormalActivity.createCategoryEditIntent(getActivity(), groupId, groupNumber, groupName, groupType, String.valueOf(category.getId()), category.getName());
            startActivityAndFinish(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, getTitle());
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // Sets the list's default empty view before the adapter is attached.
        UIAction.setEmptyListViewDefault(listView, getActivity(), null);
        listView.setAdapter(getCategoryAdapter());
    }
}
