/*
 * Shows one native report tab inside the homework summary pager. The tab description is handed in
 * through setSummary before the fragment is shown. onActivityCreated turns the tab's children into
 * switch options, marks the first one selected and requests its report. onSwitchSelected requests
 * the report for whichever option is picked. Both paths go through loadReport, which builds the
 * query with buildQueryParams and sends it through the summary manager. handleResponse adjusts the
 * empty view and date title for request 10496, then lets the superclass finish.
 */
package cn.soldalix.architecture.homework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 作业汇总
 */
@FragmentName("HomeWorkSummaryFragment")
public class HomeWorkSummaryFragment extends SummaryFragment{
    /**
     * Tab description supplied by the pager before the fragment is attached. When it is null, no
     * options are built and no report is requested.
     */
    protected ReportData.ReportTab summary;
    protected String userId;
    /**
     * Read from the "id" argument and sent as the "id" query parameter.
     */
    private String homeWorkId;

    @Override
    protected boolean hasSettingButton() {
        return false;
    }

    @NonNull
    protected HashMap<String,String> buildQueryParams(String reportType,String urlReportType,String extension) {
        HashMap<String ,String>  param = new HashMap<>();
        if (!StringUtils.isEmpty(startTime)) {
            param.put("startDate", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            param.put("endDate", endTime);
        }
        if (!StringUtils.isEmpty(msgId)) {
            param.put("msgId", msgId);
        }
        if (!StringUtils.isEmpty(homeWorkId)) {
            param.put("id", homeWorkId);
        }
        if (!StringUtils.isEmpty(userId)) {
            param.put("userId", userId);
        }
        if (!StringUtils.isEmpty(urlReportType)) {
            param.put("queryType", urlReportType);
        }
        if(!StringUtils.isEmpty(reportType)){
            param.put("reportType",reportType);
        }
        if (!StringUtils.isEmpty(extension)) {
            param.put("extension", extension);
        }
        return param;
    }

    @Override
    public void onSwitchSelected(View dropdownView, int position, List<SelectableParam> params) {
        // A null or empty option list is ignored, and the switch selection does not change.
        if (params == null || params.isEmpty()) {
            return;
        }
        switchAdapter.setSelectedIndex(position);
        SelectableParam params1 = params.get(position);
        // The option's queryType and reportType reach buildQueryParams through loadReport, so they
        // end up under the "queryType" and "reportType" keys respectively.
        String reportType=  params1.queryType;
        String urlType=params1.reportType;
        String extension = params1.extension;
        loadReport(urlType,reportType,extension);
    }

    public void setSummary(ReportData.ReportTab summary) {
        this.summary = summary;
    }

    @Override
    protected void loadSummaryData(String title) {
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are discarded before any view is
        // touched.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10496: {
                ReportData s = (ReportData) response.getData();
                // A null body or any code other than 1 counts as failure. The error is shown and
                // emptyView is hidden.
                if (s == null || s.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);

                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    ReportData.ReportSheet table = s.getTable();
                    // On success, emptyView's visibility follows whether the table has any rows.
                    if (table != null && table.getDatas() != null && !table.getDatas().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                // The tab's own title is written into dateText after each report response,
                // whenever the tab has one.
                if (summary != null && summary.getParams() != null && !StringUtils.isEmpty(summary.getParams().getTitle())) {
                    dateText.setText(StringUtils.nullToEmpty(summary.getParams().getTitle()));
                }
                // The superclass still processes the response after the changes above.
                super.handleResponse(response);
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void loadData() {
    }

    protected void loadReport(String urlType,String reportType,String extension) {
        HashMap<String, String> queryParams = buildQueryParams(urlType,reportType,extension);
        // The handler is initialised before each request. The listener holds this fragment weakly.
        initHandler();
        getSummaryManager().requestReport(getUserId2(), groupId, groupType,
                queryParams, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (summary != null) {
            String reportType = null;
            String urlType = null;
            String extension = null;
            List<ReportData.ReportTab.ReportTabChild> children = summary.getChildren();
            if (summary.getParams() != null && !StringUtils.isEmpty(summary.getParams().getTitle())){
                dateText.setText(StringUtils.nullToEmpty(summary.getParams().getTitle()));
            }
            if (children != null && !children.isEmpty()) {
                ArrayList<SelectableParam> list = new ArrayList<>();
                int size = children.size();
                // Children that are null or have no name are skipped. The first option is selected
                // only when child 0 itself is kept; otherwise the request below goes out without
                // reportType, queryType or extension.
                for (int i = 0; i <size ; i++) {
                    ReportData.ReportTab.ReportTabChild child = children.get(i);
                    if (child == null || StringUtils.isEmpty(child.getName())) {
                        continue;
                    }
                    SelectableParam param = new SelectableParam();
                    ReportData.ReportTab.ReportTabParams params = child.getParams();

                    if(params!= null&&! StringUtils.isEmpty(params.getReportType())){
                        param.reportType =params.getReportType();
                    }
                    if(params!= null&&!StringUtils.isEmpty(params.getQueryType())){
                        param.queryType =params.getQueryType();
                    }
                    if (params != null && !StringUtils.isEmpty(params.getExtension())) {
                        param.extension = params.getExtension();
                    }

                    param.setData(child.getName());
                    if (i == 0 ){
                        reportType = param.reportType;
                        urlType = param.queryType;
                        extension = param.extension;
                        param.setSelect(true);
                    }
                    list.add(param);
                }
                bindSwitchList(list);
            }
            // The initial report is requested even when the tab has no children.
            loadReport(reportType,urlType,extension);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null) {
            // Each value is taken only when its key is present, so missing keys keep the current
            // field values.
            if (arguments.containsKey("msg_id")) {
                msgId = arguments.getString("msg_id");
            }
            if (arguments.containsKey("userId")) {
                userId = arguments.getString("userId");
            }
            if (arguments.containsKey("id")) {
                homeWorkId = arguments.getString("id");
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar is hidden, and the inherited showPushSet and hasHistory flags are set
        // after the superclass has built the view.
        Utility.hideTitleBar(view, getActivity());
        showPushSet = false;
        hasHistory = true;
    }
}
