/*
 * Shows either the lesson-observation record table (select_type 10) or the grade record table (any
 * other type) for one teacher. onCreate reads the arguments. initTitleBar sets the title and fills
 * the teacher id and request service, which loadData and requestSummaryHistory then use. loadData
 * builds a parameter map from the optional dates and id and requests the table detail.
 * requestSummaryHistory loads history only when the history argument was true. Tapping a report
 * item opens a time-range screen whose arguments depend on the type.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;

/**
 * 查看听课记录表和成绩记录表
 */
@FragmentName(value = "TeacherDevTableFragment")
public class TeacherDevTableFragment extends SummaryFragment {
    
    /**
     * From the start_time argument; loadData sends it only when it is non-empty, and endDate
     * follows the same rule.
     */
    private String startDate;
    
    private String endDate;

    /**
     * Taken from the request options in initTitleBar, not from the fragment arguments.
     */
    private String teacherId;
    
    /** 10：听课记录表，11：成绩记录表 */
    private int selectType;

    private TeacherRequests requestService;

    /**
     * When false, requestSummaryHistory requests nothing, and the table is loaded only through loadData.
     */
    private boolean isHistory;
    
    /**
     * Read with Bundle.getLong, so a missing argument gives 0, not null. loadData treats 0 as "no
     * id".
     */
    private Long paramsId;

    @Override
    protected void initTitleBar(View view) {
        // The title picks the observation string only for type 10, so any other value, including a
        // missing argument (0), gets the grade title.
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(TeacherDevTableFragment.this, 
                selectType == 10 ?  R.string.teacher_development_archive_teaching_process
                    : R.string.teacher_development_archive_teaching_grade);
        // The second request-option value is used as the teacher id for every request and for the
        // screens opened from items.
        teacherId = Utility.getRequestOptions(getActivity()).second;
        // Built on the application context rather than the activity.
        requestService = new TeacherRequests(getActivity().getApplicationContext());
    }
    
    @Override
    protected void openReportItem(ReportPage.ReportTable.ReportItem item, String tempId, String startTime, String endTime, String tableId, String itemId, boolean hasDate) {
        ReportPage.ReportTable.ReportItem.ReportItemParams params = item.getParams();
        // Items without params open nothing.
        if (null != params) {
            if (selectType == 10) {
                // Type 10 passes the item's dates and no id; every other type is sent on as type
                // 11 with null dates and this fragment's paramsId.
                startActivity(NormalActivity.openTimeRange(getActivity(), teacherId, params.getEndDate(), params.getStartDate(), 10, false, null));
            } else {
                startActivity(NormalActivity.openTimeRange(getActivity(), teacherId, null, null, 11, false, paramsId));
            }
        }
    }
    
    protected void onPreLoad(String extra) {
    }

    @Override
    public void requestSummaryHistory(String msgId, String extra) {
        initHandler();
        // Both types call the same history request; only the boolean differs (true for 10, false
        // otherwise).
        if (isHistory) {
            if (selectType == 10) {
                requestService.loadTeachingHistory(teacherId, new WeakRefResponseListener(this), true);
            } else {
                requestService.loadTeachingHistory(teacherId, new WeakRefResponseListener(this), false);
            }
            
        }
    }
    
    @Override
    protected void loadData() {
        initHandler();
        HashMap<String, String> params = new HashMap<String, String>();
        // teacherId is always put, even when it is null; the dates and id are added only when
        // present.
        params.put("teacherId", teacherId);
        if (!StringUtils.isEmpty(startDate)) {
            params.put("startDate", startDate);
        }
        if (!StringUtils.isEmpty(endDate)) {
            params.put("endDate", endDate);
        }
        // A missing argument reads as 0, so only a real non-zero id is sent.
        if (paramsId != null && paramsId != 0) {
            params.put("id", String.valueOf(paramsId));
        }
        
        // A type other than 10 or 11 sends no request. For example, a missing select_type reads as
        // 0, shows the grade title and loads nothing.
        if (selectType == 10) {
            requestService.loadTeachingTableDetail(params, new WeakRefResponseListener(this), true);
        } else if (selectType == 11) {
            requestService.loadTeachingTableDetail(params, new WeakRefResponseListener(this), false);
        }
    }
    
    protected void onRetry(String extra) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Bundle.getInt returns 0 when the key is absent; getString returns null for the dates.
        selectType = args.getInt("select_type");
        startDate = args.getString("start_time");
        endDate = args.getString("end_time");
        isHistory = args.getBoolean("history");
        paramsId = args.getLong("paramsId");
    }

}
