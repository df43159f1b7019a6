/*
 * Lists the subjects of one exam group from a JSON array in the "text" argument, one row per
 * ExamSchedule in array order. Each row is titled with its start-to-end date range and subtitled
 * with its subject name. The base class's adapter and list view are filled in onActivityCreated.
 * An empty argument clears the list and shows the default empty view.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ExamInfoResp;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 考试明细
 */
@FragmentName(value = "TestingArrangeSubjectFragment")
public class TestingArrangeSubjectFragment extends BaseItemListFragment {

    protected String getSubjectName(ExamInfoResp.ExamSchedule item) {
        // Null subject names become empty strings, so the subtitle is never null.
        return StringUtils.nullToEmpty(item.subjectName);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    protected String getItemTitle(Object item) {
        ExamInfoResp.ExamSchedule subject = (ExamInfoResp.ExamSchedule) item;
        return getDateRange(subject);
    }

    @Override
    protected String getItemSubtitle(Object item) {
        return getSubjectName((ExamInfoResp.ExamSchedule) item);
    }

    /**
     * 获取日期的范围值
     *
     * @param item 返回数据
     * @return 日期范围
     */
    protected String getDateRange(ExamInfoResp.ExamSchedule item) {
        // Null dates become empty strings before relative formatting; both ends then go, start
        // first, into the shared time-extent string.
        String startString = DateTimeUtil.formatRelativeDateString(getActivity(), StringUtils.nullToEmpty(item.startDate));
        String endString = DateTimeUtil.formatRelativeDateString(getActivity(), StringUtils.nullToEmpty(item.endDate));
        return getString(R.string.testing_arrage_test_time_extent, startString, endString);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        String data = args.getString("text");
        if (StringUtils.isEmpty(data)) {
            onEmptyData();
        } else {
            // Each array element becomes one row, in order.
            List<ExamInfoResp.ExamSchedule> items = Utility.parseJsonList(data, ExamInfoResp.ExamSchedule.class);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * No subjects were handed over: the list stays empty and says so.
     */
    private void onEmptyData() {
        // Clears any earlier rows before the empty view is attached.
        adapter.setItems(null);
        adapter.notifyDataSetChanged();
        UIAction.setEmptyListViewDefault(listView, getActivity(), null);
    }

    /**
     * 初始化
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen is titled with the exam-time label.
        UIAction.setFragmentTitleRes(this, R.string.testing_arrage_test_time);
    }
}
