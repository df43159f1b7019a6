/*
 * Reuses the summary report screen but identifies the report by a message id taken from the
 * arguments. onCreate reads msg_id after the parent's setup, loadData requests the detail table
 * with it, and handleResponse handles request 10501 itself while passing every other request to
 * SummaryFragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * The report of one message that has no report template (type 1196): the server builds the
 * table from the message itself (msg_id, sent with noTempletReport=1).
 */
@FragmentName("NoTemplateReportFragment")
public class NoTemplateReportFragment extends SummaryFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Assigned after super.onCreate has run; a missing key leaves msgId null.
            msgId = args.getString("msg_id");
        }
    }

    @Override
    protected void loadData() {
        // groupNumber and messageType are fields inherited from the parent.
        getSummaryManager().requestDetailTable(groupNumber, messageType, msgId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Only this request id is handled here; all others fall through to the parent.
        if (response.getRequestInfo().getRequestId() == 10501) {
            // The cast expects request 10501 to carry ReportData; a null body takes the error
            // branch below.
            ReportData data = (ReportData) response.getData();
            if (data != null && data.getCode() == 1) {
                // A single table is bound directly; without one, the reply's list of tables is
                // shown as sheets.
                if (data.getTable() == null) {
                    showSheets(data.getTables());
                } else {
                    bindSheet(data.getTable());
                }
            } else {
                // On failure the progress bar is hidden here, if it exists, before the error is
                // shown.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
            // A handled reply stops here, so the parent does not process it a second time.
            return;
        }
        super.handleResponse(response);
    }
}
