/*
 * Hosts three school timetable tabs for one group and date range. Each tab is a
 * CommCourseTableFragment of type 1, 2 or 3, and all three share the same school id and dates.
 * When the activity is created it requests the teaching periods, and the first period's name fills
 * the date title when no name was passed in. Tapping that title opens the period selector. A
 * chosen period opens a new container for that period's dates and closes this one, so the range
 * never changes within one instance.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableManager;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.TemplateTabs;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.FragmentListPagerAdapter;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
@FragmentName("CourseTableContainerFragment")
public class CourseTableContainerFragment extends AbstractMutilTabVpFragment {

    @SimpleAutowire("start_time")
    String mStartTime;

    @SimpleAutowire("end_time")
    String mEndTime;

    @SimpleAutowire("book_name")
    String mName;

    protected CourseTableManager dataLoader;

    // Used to look up the school group id for the tabs, and passed on when a new container is
    // opened for another period.
    @SimpleAutowire("group_number")
    String mGroupNumer;

    // Kept from the period response and handed to the selector. A tap on the title does nothing
    // while it is null or empty.
    private ArrayList<CourseTablePeriodResp.Data> periods;

    // The intent targets targetFragmentClass, while the group number, dates and name are injected
    // for CourseTableContainerFragment's autowired fields.
    public static Intent newIntent(Context context, String groupNumber,
                                   String start, String end, String name,
                                   Class targetFragmentClass) {
        Intent intent = createActivityIntent(context, targetFragmentClass);
        return IntentAutowire.injectIntent(intent, CourseTableContainerFragment.class,
                groupNumber, start, end, name);
    }

    @Override
    protected List<Fragment> createTabFragments(NoScrollViewPager container,
                                                FragmentListPagerAdapter adapter) {
        List<Fragment> fragments = new ArrayList<>();
        // All three tabs use the same school id and dates and differ only in type.
        String parentId = Utility.getSchoolGroupId(getActivity(), getUserId2(), mGroupNumer);
        fragments.add(CommCourseTableFragment.newInstance(parentId, 1,
                mStartTime, mEndTime, false));
        fragments.add(CommCourseTableFragment.newInstance(parentId, 2,
                mStartTime, mEndTime, false));
        fragments.add(CommCourseTableFragment.newInstance(parentId, 3,
                mStartTime, mEndTime, false));
        return fragments;
    }


    @Override
    protected void setupTitleView(TextView titleBarView) {
        super.setupTitleView(titleBarView);
        // A name passed in is shown here and takes priority over the period name in
        // handleResponse.
        if (mName != null) {
            titleDate.setText(mName);
        }
    }


    // Opens this container again for the selected period, with that period's dates and name as the
    // new arguments.
    protected void startPeriodActivity(CourseTablePeriodResp.Data data) {
        Intent intent = newIntent(getActivity(), mGroupNumer, data.startTime,
                data.endTime, data.name,
                CourseTableContainerFragment.class);
        startActivity(intent);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case R.id.time_table_get_course_periods: {
                CourseTablePeriodResp resp = (CourseTablePeriodResp) response.getData();
                periods = resp.datas;
                if (!Utility.isEmpty(periods)) {
                    CourseTablePeriodResp.Data d = periods.get(0);
                    if (d != null) {
                        String title = d.name;
                        // The first period's name fills the title only when no name was passed in,
                        // so a container opened for a chosen period keeps that period's name.
                        if (StringUtils.isNotBlank(title) && StringUtils.isEmpty(mName)) {
                            titleDate.setText(title);
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void setupAdapter(BaseQuickAdapter adapter) {
        super.setupAdapter(adapter);

        // Labels are added in the same order as the fragments in createTabFragments: the class
        // table first and selected, then the teacher table, then the place table.
        List<TemplateTabs.TabGroup.Templet> templetList = new ArrayList<>();
        TemplateTabs.TabGroup.Templet templet = new TemplateTabs.TabGroup.Templet();
        templet.name = getString(R.string.classess_table);
        templet.isSelect = true;
        templetList.add(templet);

        templet = new TemplateTabs.TabGroup.Templet();
        templet.name = getString(R.string.teach_table);
        templetList.add(templet);

        templet = new TemplateTabs.TabGroup.Templet();
        templet.name = getString(R.string.place_table);
        templetList.add(templet);

        adapter.setNewData(templetList);
    }

    @Override
    protected void initViews() {
        UIAction.setFragmentTitleRes(CourseTableContainerFragment.this,
                R.string.main_right_menu_class_schedule);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    // Called from onActivityCreated after initHandler, so the handler is set up before the period
    // request is sent.
    protected void initDataLoader() {
        dataLoader = new CourseTableManager(getActivity().getApplicationContext());
        dataLoader.getTeacherMediationCoursePeriods(new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        initDataLoader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 0x1: {
                    CourseTablePeriodResp.Data p = (CourseTablePeriodResp.Data)
                            data.getSerializableExtra("select_course_period");
                    if (p != null) {
                        startPeriodActivity(p);
                        // The new container replaces this one; a null extra keeps this screen
                        // open.
                        closeSelf();
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The date title is handled here without calling super; every other view goes to the base
        // class.
        int id = v.getId();
        if (id == R.id.title_date) {
            if (Utility.isNotEmpty(periods)) {
                SelectCoursePeriodsFragment.start(this, 0x1, periods);
            }
        } else {
            super.onClick(v);
        }
    }
}
