/*
 * Shows a caller-supplied list of course periods and returns the one tapped. start puts the
 * serializable list in the intent and launches for a result, and onCreate reads it back from the
 * arguments. onActivityCreated, which runs after onCreate, sets the title and hands the list to
 * the adapter. convert writes each period's name into the key view, and a click returns the period
 * under "select_course_period" and finishes.
 */
package cn.soldalix.architecture.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * 选择课程时段
 */
@FragmentName("SelectCoursePeriodsFragment")
public class SelectCoursePeriodsFragment extends BaseListFragment<CourseTablePeriodResp.Data> {

    /**
     * Filled in onCreate and consumed in onActivityCreated; null when the "period_list" extra is
     * absent.
     */
    private ArrayList<CourseTablePeriodResp.Data> periods;

    public SelectCoursePeriodsFragment() {
    }

    /**
     * The caller chooses requestCode and gets it back in its own onActivityResult together with
     * the selected period.
     */
    public static void start(@NonNull Fragment fragment, int requestCode, ArrayList<CourseTablePeriodResp.Data> periods) {
        Intent intent = createActivityIntent(fragment.getContext(), SelectCoursePeriodsFragment.class);
        intent.putExtra("period_list", periods);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, CourseTablePeriodResp.Data item) {
        super.convert(helper, item);
        // A null name is shown as an empty string.
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.title_select_course_periods);
        listAdapter.setNewData(periods);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Unchecked cast: the extra must be the ArrayList of period data that start put there.
        periods = (ArrayList<CourseTablePeriodResp.Data>) bundle.getSerializable("period_list");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The period is taken from the adapter's current data by position, so any list replaced by
        // a subclass is honoured.
        CourseTablePeriodResp.Data item = listAdapter.getData().get(position);
        Intent intent = new Intent();
        intent.putExtra("select_course_period", item);
        setResultAndFinish(intent);
    }
}
