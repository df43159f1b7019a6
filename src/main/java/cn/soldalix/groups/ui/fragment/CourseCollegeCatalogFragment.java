/*
 * Shows a list of course categories for the category id passed in the fragment arguments. In
 * onActivityCreated it first fills the adapter from a cached response stored under a key joined
 * from user id, category id and tab type "12". It then shows loading and requests fresh data,
 * passing the cached timestamp (0 when there is none). Replies arrive in handleResponse: a reply
 * with request id 3073, code 1 and a non-empty list replaces the items, and any other request id
 * goes to the superclass. Tapping a row opens that category, and the right title button opens a
 * unit score screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 课程学院
 */
@FragmentName(value = "CourseCollegeCatalogFragment")
public class CourseCollegeCatalogFragment extends PlainListFragment {

    /**
     * Built lazily by getLogic from the application context rather than the activity.
     */
    private CourseCollegeManager logic;
    /**
     * A required argument: onCreate finishes the host activity when it is empty.
     */
    protected String categoryId;
    private CategoryAdapter adapter;
    private String groupId;
    private String title;

    /**
     * Cached and fetched lists both pass through here into the same adapter instance from
     * getAdapter, with row arrows turned on before the list is told to redraw.
     */
    private void refreshCategories(List<CategoryResp.Category> facilityItems) {
        final CategoryAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setItems(facilityItems);
            adapter.setShowArrow(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The one adapter is shared by the list view and refreshCategories. showsCount is read only at
     * creation, so a subclass override applies from the first use.
     */
    private CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
            adapter.setShowCount(showsCount());
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and returning here keeps them from
        // touching views or resources that need the activity.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 3073: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<CategoryResp.Category> items = resp.getCategorys();
                    // A null or empty list leaves the items already shown, such as cached ones, in
                    // place rather than clearing them.
                    if (items != null && !items.isEmpty()) {
                        refreshCategories(items);
                    }
                }
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }

    }

    /** 请求分类数据 **/
    protected void requestCategories(String userId, long timestamp, String taskType) {
        // The category id sent comes from the field set in onCreate, not from a parameter.
        getLogic().getCourseCollegeUnitList(userId, categoryId, taskType,
                timestamp, true, new WeakRefResponseListener(this));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        // A subclass can return false from isTitleRightEnabled to hide the score button.
        if (isTitleRightEnabled()) {
            UIAction.setRightButton(view, R.string.college_course_score_title, this);
        }

        listView.setAdapter(getAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                startActivity(NormalActivity.createUnitScoreIntent(getActivity(), categoryId,
                        getString(R.string.college_course_score_title), "/rest/universitysubject/query/unit/%1$s.json?ts=%2$d"));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    protected boolean isTitleRightEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 解析参数
        Bundle bd = getArguments();
        categoryId = bd.getString("category_id");
        groupId = bd.getString("group_id");
        title = bd.getString("title");
        if (StringUtils.isEmpty(categoryId)) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        String tabType = "12";
        String key = CourseCollegeManager.joinKey(userId, categoryId, tabType);
        // This stays 0 when there is no cache with code 1 or the cache has no timestamp. It goes
        // unchanged to requestCategories.
        long ts = 0l;
        CategoryResp resp = Utility.loadCacheJson(getActivity(), userId, key, CategoryResp.class);
        if (resp != null && resp.getCode() == 1) {
            if (resp.getTs() != null) {
                ts = resp.getTs();
            }
            refreshCategories(resp.getCategorys());
        }
        showLoading();
        requestCategories(userId, ts, tabType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows take the first positions, so a negative result means a header was
            // tapped. For example, with one header, position 0 gives -1 and the method returns.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows without an id are skipped, and the numeric id is turned into a string for the
        // intent.
        if (category != null && category.getId() != null) {
            startActivity(NormalActivity.createCourseCategoryIntent(getActivity(),
                    category.getName(), String.valueOf(category.getId())));
        }
    }

    protected boolean showsCount() {
        return true;
    }

    protected CourseCollegeManager getLogic() {
        if (logic == null) {
            logic = new CourseCollegeManager(getActivity().getApplicationContext());
        }
        return logic;
    }

}
