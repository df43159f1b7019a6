/*
 * Shows an exam arrangement table by sending SummaryManager.requestNewSummaryTab and rendering a
 * reply with request id 10507 through bindTable. The request parameters are the "data" argument
 * map or, when that is absent, a map holding only msgId set to examRoomId. Clicking a row copies
 * that row's JSON params into a string map and opens an exam screen built for this same class, so
 * each row can lead to a further table.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 新版考试安排表
 */
@FragmentName("NewTestingArrangeTableFragment")
public class NewTestingArrangeTableFragment extends TestingArrangeTableFragment implements SpreadSheet.ItemClickCallback {

    @Override
    protected String getTitle() {
        return getString(R.string.testing_arrange_new_title);
    }

    @Override
    protected void loadTable(long examPlanId) {
        Map data;
        data = (HashMap) getArguments().getSerializable("data");
        // The click listener is attached before the request, so rows bound later report taps to
        // onItemClick7.
        sheet.setOnItemClickListener(this);
        Map params = new HashMap<>();
        // Without a "data" argument, the request falls back to one parameter: msgId taken from
        // examRoomId.
        if (data == null) {
            params.put("msgId", examRoomId);
            data = params;
        }
        SummaryManager manager = new SummaryManager(getActivity().getApplicationContext());
        manager.requestNewSummaryTab(groupNumber, "116401", data, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10507:
                ReportData data = (ReportData) response.getData();
                // Only a non-null reply with code 1 is drawn. A null reply or any other code shows
                // the response error instead.
                if (data != null && data.getCode() == 1) {
                    bindTable(data.getTable());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemClick7(int tag, Object tag7) {
        // The clicked tag is assumed to be a sheet row; a row with null params ignores the click.
        ReportData.ReportSheet.ReportSheetRow row = (ReportData.ReportSheet.ReportSheetRow) tag7;
        JsonObject obj = row.getParams();
        if (obj != null) {
            HashMap<String, String> params = new HashMap<>();
            Set<Map.Entry<String, JsonElement>> set = obj.entrySet();
            for (Map.Entry<String, JsonElement> entry : set) {
                // Each value is flattened with Gson's getAsString, so {"id":5} becomes "id" → "5".
                // Values must be primitives, because getAsString throws for a JSON object.
                params.put(entry.getKey(), entry.getValue().getAsString());
            }
            // Passing this class means the next level is shown by NewTestingArrangeTableFragment
            // again, with the row's params.
            startActivity(NormalActivity.buildExamIntent(getActivity(), null, groupNumber, null, params, NewTestingArrangeTableFragment.class));
        }
    }
}
