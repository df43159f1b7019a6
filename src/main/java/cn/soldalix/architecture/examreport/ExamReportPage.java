/*
 * Shows one exam report tab. ExamReportTabFragment creates it with a tab summary and arguments.
 * onCreate reads the group number and message type, and buildQueryParams turns the tab's
 * parameters into the request's query map. decorateIntent tags outgoing intents with the tab's
 * name.
 */
package cn.soldalix.architecture.examreport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.soldalix.architecture.homework.HomeWorkSummaryFragment;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;

/**
 * 考试报告pager
 */
@FragmentName("ExamResultsReportPage")
public class ExamReportPage extends HomeWorkSummaryFragment {

    /**
     * 带上当前页签，便于返回时选中
     */
    @Override
    public Intent decorateIntent(Intent intent) {
        // The tab name goes under select_tab_id. ExamReportTabFragment reads that key in onCreate
        // and, in showSummary, reselects the tab whose name matches it, ignoring case.
        intent.putExtra("select_tab_id", summary.getName());
        return super.decorateIntent(intent);
    }


    @NonNull
    @Override
    protected HashMap<String, String> buildQueryParams(String caller1, String caller2, String caller3) {
        HashMap<String, String> params = new HashMap<>();
        ReportData.ReportTab.ReportTabParams p = summary.getParams();

        // Without tab parameters the page closes itself and returns an empty map instead of
        // building a query.
        if (p == null) {
            closeSelf();
            return params;
        }

        // Dates, query type and report type are added only when non-empty, and userId only when
        // not blank, so missing values leave their keys out.
        if (!StringUtils.isEmpty(p.startDate)) {
            params.put("startDate", p.startDate);
        }
        if (!StringUtils.isEmpty(p.endDate)) {
            params.put("endDate", p.endDate);
        }
        if (!StringUtils.isEmpty(p.getQueryType())) {
            params.put("queryType", p.getQueryType());
        }
        if (!StringUtils.isEmpty(p.getReportType())) {
            params.put("reportType", p.getReportType());
        }
        if (StringUtils.isNotBlank(userId)) {
            params.put("userId", userId);
        }
        // These keys are always put, even when the value is null. groupNumber and messageType come
        // from the arguments read in onCreate.
        params.put("groupId", groupNumber);
        params.put("type", messageType);
        params.put("level", p.level);
        params.put("version", p.version);
        params.put("noTempletReport", "1");
        return params;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are used without a null check, so the page must be created with arguments
        // such as those that createChildFragment supplies.
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
    }
}
