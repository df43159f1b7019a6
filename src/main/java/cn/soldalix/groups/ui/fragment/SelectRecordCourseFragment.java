/*
 * Shows the categories of the course last chosen for a group and returns the tapped category as
 * JSON under text. The cached course decides the path: type 28 stores its id in secondaryId and
 * loads parent categories under it, while any other type stores it in primaryId and loads version
 * categories. If no course is cached, or the right button is tapped, MyCourseList opens with
 * request code 24576, and its result replaces the course. Category lists come first from a cache
 * file, then from the network through handleResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.MyCourseList;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 选择课程，并列出该课程的分类
 */
@FragmentName(value = "SelectRecordCourseFragment")
public class SelectRecordCourseFragment extends PlainListFragment {

    /**
     * From group_number; it keys both the cached course and the saved category.
     */
    private String groupNumber;
    /**
     * Course type; "28" selects the secondaryId path in loadCategories.
     */
    private String resourceType;
    /**
     * Id of a course whose type is not 28; empty or null while a type-28 course is active.
     */
    private String primaryId;
    /**
     * Id of a type-28 course; loadCategories uses it as the parent id.
     */
    private String secondaryId;
    private String messageType;
    private CategoryAdapter adapter;
    private String courseNumber;
    private String groupType;

    /**
     * Replaces the adapter items and redraws; loadCategories passes null when no cache exists.
     */
    private void showCategories(List<CategoryResp.Category> categories) {
        CategoryAdapter adapter = getCategoryAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    private CategoryAdapter getCategoryAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
            adapter.setShowCount(false);
            adapter.setShowArrow(true);
        }
        return adapter;
    }

    /**
     * The result comes back to onActivityResult under the same request code, 24576.
     */
    private void startCourseSelect() {
        Intent i = MyCourseList.createIntent(getActivity(), groupNumber, courseNumber, getUserId(),
                "2", "");
        startActivityForResult(i, 24576);
    }

    /**
     * Shows any cache first, then always requests fresh data with timestamp 0 while the loading
     * indicator runs. In the 28 branch, a cache with an empty list leaves the current items shown,
     * and only a missing cache clears them. The other branch clears the items whenever the cache
     * is missing or its code is not 1.
     */
    private void loadCategories() {
        String userId = getUserId();
        if ("28".equals(resourceType)) {
            String parentId = secondaryId;
            String replace = CategoryLogic.buildCategoryFileName(userId, null, parentId, resourceType, null, null, null, null);
            CategoryResp response = Utility.loadCacheJson(getActivity().getApplicationContext(), userId, replace, CategoryResp.class);
            if (response != null) {
                List<CategoryResp.Category> categories = response.getCategorys();
                if (categories != null && !categories.isEmpty()) {
                    showCategories(categories);
                }
            } else {
                showCategories(null);
            }
            showLoading();
            new CategoryLogic(getActivity()).requestParentCategoryList(userId, 0, resourceType,
                    parentId, null, false, true, new WeakRefResponseListener(this));
        } else {
            String replace = CategoryLogic.buildCategoryFileName(userId, null, null, null, null, primaryId, null, null);
            CategoryResp response = Utility.loadCacheJson(getActivity(), getUserId(), replace, CategoryResp.class);
            if (response != null && response.getCode() == 1) {
                showCategories(response.getCategorys());
            } else {
                showCategories(null);
            }
            showLoading();
            new CategoryLogic(getActivity()).requestVersionCategoryList(getUserId(), primaryId, 0, false, null, true, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request ids 1281 and 1286 are handled here, and every other id goes to the base
        // class; nothing is handled once the fragment is detached.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1281:
                case 1286: {
                    CategoryResp resp = (CategoryResp) response.getData();
                    // On error the cached items stay on screen.
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response,0);
                        return;
                    }
                    showCategories(resp.getCategorys());
                }
                break;
                default: {
                    super.handleResponse(response);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ResourceCourseResp.CourseItem item = UserSettings.getCachedResourceCourseInfo(getActivity(), getUserId(), groupNumber);
        // With no course yet, the course picker opens first; cancelling it closes this screen (see
        // onActivityResult).
        if (item == null) {
            startCourseSelect();
        } else {
            resourceType = item.getType();
            if ("28".equals(resourceType)) {
                secondaryId = item.getId() == null ? "" : String.valueOf(item.getId());
            } else {
                primaryId = item.getId() == null ? "" : String.valueOf(item.getId());
            }
            UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(item.getName()));
            loadCategories();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            startCourseSelect();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.bg_change_course, this);
        // The list is looked up by id here, so the adapter is set on this view.
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getCategoryAdapter());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 24576: {
                        if (data.hasExtra("text")) {
                            String courseJson = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(courseJson)) {
                                ResourceCourseResp.CourseItem courseItem = ResourceCourseResp.CourseItem.fromJson(courseJson);
                                if (courseItem != null) {
                                    String rType = courseItem.getType();
                                    String pid = courseItem.getId() == null ? "" : String.valueOf(courseItem.getId());
                                    // Choosing the course that is already active changes nothing,
                                    // because the id is compared against both slots, ignoring
                                    // case. Example: primaryId is "12" and the picked id 12 gives
                                    // pid "12", so there is no reload.
                                    if (!StringUtils.isSameIgnoreCase(pid, primaryId) && !StringUtils.isSameIgnoreCase(pid, secondaryId)) {
                                        resourceType = rType;
                                        // Exactly one slot is filled, so loadCategories and later
                                        // comparisons see only the new course.
                                        if ("28".equals(rType)) {
                                            primaryId = "";
                                            secondaryId = courseItem.getId() == null ? "" : String.valueOf(courseItem.getId());
                                        } else {
                                            primaryId = courseItem.getId() == null ? "" : String.valueOf(courseItem.getId());
                                            secondaryId = "";
                                        }
                                        loadCategories();
                                        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(courseItem.getName()));
                                    }
                                }
                            }
                        }
                    }
                    break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                // Cancelling the picker while no course is set closes this screen instead of
                // leaving an empty list.
                if (requestCode == 24576 && StringUtils.isEmpty(primaryId) && StringUtils.isEmpty(secondaryId)) {
                    closeSelf();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }

            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            messageType = bundle.getString("message_type");
            groupType = bundle.getString("group_type");
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount() >= 0)) {
            CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
            // Items with no id cannot be returned.
            if (item == null || item.getId() == null) {
                return;
            }
            // Stored per user, group and message type before returning, so the choice is kept for
            // later.
            UserSettings.setCategory(getActivity(), getUserId(), groupNumber, messageType, item);

            Intent i = new Intent();
            i.putExtra("text", item.toJson());
            setResultAndFinish(i);
        }
    }
}
