/*
 * Shows a group's summary report split into tabs, with a switch list for choosing a tab and table
 * rows that open a grade report. loadData requests the tab list, and a 10508 reply goes to
 * showReports. showReports fills the switch list, marks the first tab and requests that tab's
 * report using its reportType and queryType. Report replies (10496) update the tip and the remark
 * and are then handed to the base class, and onSwitchSelected repeats the report request for
 * another tab. reportList holds the tabs so the remark can follow the selected index.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("TabSummaryFragment")
public class TabSummaryFragment extends SummaryFragment {
    private String title;
    /**
     * Tabs from the last 10508 reply that had any; showReportRemark indexes into this list.
     */
    private List<ReportData.ReportTab> reportList;
    /**
     * Sent as groupId in every request and used as the default groupId for grade reports.
     */
    private String groupNumber;
    private String messageType;
    /** The grade name (grade_name argument), handed on to the grade report. */
    private String pickingStart;

    /**
     * A null or empty list leaves the screen unchanged.
     */
    private void showReports(List<ReportData.ReportTab> reports) {
        if (reports == null || reports.isEmpty()) {
            return;
        }

        this.reportList = reports;
        // The remark of tab 0 shows at once, before its report arrives.
        showReportRemark(0);

        String reportType = null;
        String queryType = null;
        ArrayList<SelectableParam> categoryList = new ArrayList<SelectableParam>();
        for (int idx = 0, size = reportList.size(); idx < size; idx ++) {
            ReportData.ReportTab report = reportList.get(idx);
            // Tabs that are null or have no name get no switch entry.
            if (report == null || StringUtils.isEmpty(report.getName())) {
                continue;
            }
            SelectableParam category = new SelectableParam();
            ReportData.ReportTab.ReportTabParams params = report.getParams();
            if (params != null) {
                if (!StringUtils.isEmpty(params.getReportType())) {
                    category.reportType = params.getReportType();
                }
                if (!StringUtils.isEmpty(params.getQueryType())) {
                    category.queryType = params.getQueryType();
                }
            }
            category.setData(report.getName());
            // Only index 0 is preselected and supplies the types for the first load. If tab 0 was
            // skipped above, both types stay null for that load.
            if (idx == 0) {
                reportType = category.reportType;
                queryType = category.queryType;
                category.setSelect(Boolean.valueOf(true));
            }
            categoryList.add(category);
        }

        bindSwitchList(categoryList);
        loadSummary(reportType, queryType);
    }

    private void showReportRemark(int position) {
        // An index past the end of the list, or a tab without params, leaves the remark text as it
        // was.
        if (reportList == null || position >= reportList.size()) {
            return;
        }
        ReportData.ReportTab reportTab = reportList.get(position);
        ReportData.ReportTab.ReportTabParams reportTabParams = reportTab.getParams();
        if (reportTabParams == null) {
            return;
        }
        remarkView.setText(StringUtils.nullToEmpty(reportTabParams.getTitle()));
    }

    /**
     * Puts the back button on the left and hides the right button. hasApp and isSubReport are
     * base-class flags, set here for this sub-report screen.
     */
    protected void initTitleBar(View view) {

        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        ViewUtil.hide(view.findViewById(R.id.title_right_btn));

        hasApp = false;
        isSubReport = true;
    }

    private void loadSummary(String reportType, String queryType) {
        // Only non-empty values go into the map, and groupNumber is sent under the key groupId.
        // With only startTime set, the map holds startDate alone.
        HashMap<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(startTime)) {
            params.put("startDate", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            params.put("endDate", endTime);
        }
        if (!StringUtils.isEmpty(queryType)) {
            params.put("queryType", queryType);
        }
        if (!StringUtils.isEmpty(reportType)) {
            params.put("reportType", reportType);
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            params.put("groupId", groupNumber);
        }

        initHandler();
        getSummaryManager().requestReport(getUserId(), groupNumber, messageType, params,
                new WeakRefResponseListener(this));
    }

    private void loadGroupSummary() {
        // Same filtering as loadSummary, but without reportType or queryType.
        HashMap<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupNumber)) {
            params.put("groupId", groupNumber);
        }
        if (!StringUtils.isEmpty(startTime)) {
            params.put("startDate", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            params.put("endDate", endTime);
        }
        initHandler();
        getSummaryManager().requestTabInfo(getUserId(), messageType, groupNumber, params,
                new WeakRefResponseListener(this));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onSwitchSelected(View view, int position, List<SelectableParam> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // The tip is hidden until the new report reply decides whether it should show.
        switchAdapter.setSelectedIndex(position);
        SelectableParam category = data.get(position);
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        String queryType = category.queryType;
        loadSummary(category.reportType, queryType);
    }

    /**
     * {@inheritDoc}
     */
    protected void onTitleChanged(String value) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean openUrlRow(ReportData.ReportSheet.ReportSheetRow row) {
        // Returns false, and opens nothing, when the row or its params object is missing; the
        // first column, if present, becomes the grade report's category.
        if (row == null) {
            return false;
        }
        List<String> columns = row.getColumns();
        String category = null;
        if (columns != null && !columns.isEmpty()) {
            category = columns.get(0);
        }
        JsonObject params = row.getParams();
        if (params == null) {
            return false;
        }

        // 开始时间
        String stDate = null;
        // 结束时间
        String edDate = null;
        String queryType = null;
        String categoryId = null;
        // groupId falls back to this screen's groupNumber when the row params lack it; every other
        // value stays null when its key is absent.
        String groupIdJson = groupNumber;
        String userIdJson = null;

        if (params.has("startDate")) {
            stDate = params.get("startDate").getAsString();
        }

        if (params.has("endDate")) {
            edDate = params.get("endDate").getAsString();
        }

        if (params.has("queryType")) {
            queryType = params.get("queryType").getAsString();
        }

        if (params.has("categoryId")) {
            categoryId = params.get("categoryId").getAsString();
        }

        if (params.has("groupId")) {
            groupIdJson = params.get("groupId").getAsString();
        }

        if (params.has("userId")) {
            userIdJson = params.get("userId").getAsString();
        }

        // pickingStart is passed in the grade name position.
        Intent intent = NormalActivity.createGradeReportIntent(getActivity(), category, userIdJson,
                pickingStart, messageType, groupIdJson, stDate, edDate, queryType, categoryId);
        startActivity(intent);
        return true;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because their handling
        // needs getActivity and the views.
        if (this.isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 10508:
                    ReportData reportData = (ReportData) response.getData();
                    if (reportData == null || reportData.getCode() != 1) {
                        // A failed tab reply shows the empty view as well as the error.
                        emptyView.setVisibility(View.VISIBLE);
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        break;
                    }

                    List<ReportData.ReportTab> reports = reportData.getTabs();
                    if (reports != null && !reports.isEmpty()) {
                        showReports(reports);
                    }
                    break;

                case 10496:
                    ReportData subData = (ReportData) response.getData();
                    // On failure the tip is hidden; on success it shows only when the table has at
                    // least one data row.
                    if (subData == null || subData.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        // 隐藏提示信息
                        if (tipView != null) {
                            tipView.setVisibility(View.GONE);
                        }
                    } else {
                        ReportData.ReportSheet reportSheet = subData.getTable();
                        if (reportSheet != null) {
                            if (reportSheet.getDatas() == null || reportSheet.getDatas().isEmpty()) {
                                tipView.setVisibility(View.GONE);
                            } else {
                                tipView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tipView.setVisibility(View.GONE);
                        }
                    }
                    // The remark is reset from the selected switch index, and then the base class
                    // handles the reply whether it failed or not.
                    if (switchAdapter != null) {
                        showReportRemark(switchAdapter.getSelectedIndex());
                    }
                    super.handleResponse(response);
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadData() {
        // Starts with the tab list; the reports follow from showReports.
        loadGroupSummary();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must be present; grade_name is stored in pickingStart.
        title = bundle.getString("title");
        pickingStart = bundle.getString("grade_name");
        messageType = bundle.getString("message_type");
        groupNumber = bundle.getString("group_number");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
    }
}
