/*
 * Gives each report screen a ReportManager before the summary sheet starts and makes loadData hand
 * off to the subclass's requestData. A tap in the report's switch list is turned into the picked
 * entry's query type and report type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * A report screen on the summary sheet: the subclass builds its own report request
 * ({@link #requestData}) through {@link #reportManager}; the reply (request 10496) is shown by
 * SummaryFragment's sheet. A pick in the report's switch list is handed to
 * {@link #onSelectionChanged} with the picked query type and report type.
 */
public abstract class BaseReportFragment extends SummaryFragment {

    /** Sends the report requests of this screen. */
    protected ReportManager reportManager;

    /** Requests the report the screen shows. */
    protected abstract void requestData();

    /** A report switch was picked: its query type and report type. */
    public abstract void onSelectionChanged(String queryType, String reportType);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Made before the superclass runs its own onActivityCreated, so any code reached from
        // there already finds reportManager set. The application context keeps the manager from
        // holding on to the activity.
        reportManager = new ReportManager(getActivity().getApplicationContext());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadData() {
        // Covers a loadData that comes before onActivityCreated, so requestData never sees a null
        // manager.
        if (reportManager == null) {
            reportManager = new ReportManager(getActivity().getApplicationContext());
        }
        requestData();
    }

    @Override
    public void onSwitchSelected(View view, int position, List<SelectableParam> selectableParams) {
        // A null list or an out-of-range position is ignored, so a tap with no matching entry
        // never reaches onSelectionChanged.
        if (selectableParams != null && position >= 0 && position < selectableParams.size()) {
            SelectableParam param = selectableParams.get(position);
            onSelectionChanged(param.queryType, param.reportType);
        }
    }

    /** The signed-in user's id. */
    protected String getCurrentUserId() {
        return getUserId2();
    }

    /** The report requests, answered as request 10496 (see {@link SummaryManager#requestReport}). */
    public static class ReportManager {
        private final SummaryManager summaryManager;

        public ReportManager(Context context) {
            // Each ReportManager owns its own SummaryManager, and request only forwards to
            // requestReport.
            summaryManager = new SummaryManager(context);
        }

        public void request(String userId, String groupNumber, String type, Map<String, String> params,
                            Response.ResponseListener listener) {
            summaryManager.requestReport(userId, groupNumber, type, params, listener);
        }
    }
}
