/*
 * Hosts the course summary as a child fragment and lets it set this screen's title. The child is
 * added only on a fresh start, because after recreation the child fragment manager restores it.
 * onAttachFragment hands the child this fragment as its header in both cases, so the title link
 * survives recreation.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A course's main screen: the title bar, titled with the course's name, over the course summary
 * (CourseSummaryFragment, given this screen's arguments), which keeps the title up to date.
 */
@FragmentName("MainCourseTabFragment")
public class MainCourseTabFragment extends TitleBarFragment {

    @Override
    protected int getLayoutRes() {
        return R.layout.main_course_tab;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipping this when state was saved avoids placing a second summary over the restored
        // one.
        if (savedInstanceState == null) {
            CourseSummaryFragment summary = new CourseSummaryFragment();
            summary.setArguments(getArguments());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.course_summary_frame, summary).commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Runs for every child that attaches, restored ones included; only the summary gets the
        // header link.
        if (childFragment instanceof CourseSummaryFragment) {
            ((CourseSummaryFragment) childFragment).setHeaderView(this);
        }
    }

    /** Shows the course's name as the title. */
    public void setTitle(String title) {
        // Forwards to the title bar's setTitle2.
        setTitle2(title);
    }
}
