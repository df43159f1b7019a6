/*
 * Serves as one page of the teaching-space tabs by reusing MyResourceCourseListFragment with the
 * plain list layout and an empty setupView.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 我的教学空间 tab 子项目
 */
@FragmentName("MyTeacherSpaceTabItemFragment")
public class MyTeacherSpaceTabItemFragment extends MyResourceCourseListFragment {

    /**
     * Left empty, so none of the superclass's setupView work is applied to this page.
     */
    @Override
    protected void setupView(View view) {
        // nothing
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.list_view;
    }
}
