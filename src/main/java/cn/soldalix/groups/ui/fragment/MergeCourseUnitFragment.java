/*
 * Shows the course unit catalog for a merged class, built on CourseCollegeCatalogFragment. The
 * category_id argument is kept as mergeCategoryId, and onActivityCreated looks up the group record
 * stored under that value. Item clicks do nothing until that record is found. A click on a
 * category opens a message search scoped to the group and the category. The title's right button
 * opens the merged course score page.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 合班课程分析页面
 */
@FragmentName("MergeCourseUnitFragment")
public class MergeCourseUnitFragment extends CourseCollegeCatalogFragment {

    private String mergeCategoryId;

    /**
     * 选取的热点组信息
     */
    private ContentQueries.GroupInfo2 dataSource;

    @Override
    protected void requestCategories(String groupNumber, long time, String pageDirection) {
        // The request uses the inherited categoryId, not mergeCategoryId, and passes the paging
        // direction and time through unchanged.
        getLogic().getCourseCollegeUnitList(groupNumber, categoryId, pageDirection, time,
                true, new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isTitleRightEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mergeCategoryId serves as the group number for this lookup; a null result makes
        // onItemClick return early.
        dataSource = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                ProviderUris.Group2.uri, mergeCategoryId, getUserId2());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            String t = getString(R.string.college_course_score_title);
            Intent intent = NormalActivity.createCourseScoreIntent(
                    getActivity(), mergeCategoryId, t, "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d");
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mergeCategoryId = bundle.getString("category_id");
        if (StringUtils.isEmpty(mergeCategoryId)) {
            closeSelf();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dataSource == null) {
            return;
        }
        if (parent instanceof ListView) {
            // Positions count list headers too. With one header, position 0 is the header and is
            // skipped, and position 1 is the first category.
            int offset = ((ListView) parent).getHeaderViewsCount();
            if (position - offset < 0) {
                return;
            }
        }

        Object o = parent.getItemAtPosition(position);
        CategoryResp.Category category = (CategoryResp.Category) o;
        if (category == null) {
            return;
        }
        // A category without an id is ignored, because the id is turned into a string for the
        // search.
        if (category.getId() == null) {
            return;
        }
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(dataSource.getGId(),
                mergeCategoryId, dataSource.getType(), dataSource.getName(),
                category.getName(), String.valueOf(category.getId()));
        // Search type 5 is passed through unchanged, with the group fields from dataSource and the
        // clicked category's name and id.
        options.setSearchType(5);
        startActivity(SearchMessage.createIntentWithOptions(getActivity(), options));
    }
}
