/*
 * Shows an assessment report table. loadData queries the summary manager with the message id, a
 * fixed type, the group id and an optional user id. A successful reply under request id 10499 is
 * stored and bound as a sheet. Opening a sub-report parses ids from the row's JSON and starts
 * another instance of this fragment, passing the message id and user id as the msg_id and text
 * extras that onCreate reads back.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@FragmentName("StudentAssessmentInnerTableFragment")
public class StudentAssessmentFragment extends SummaryInnerFragment {

    private String userId;

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped before anything touches
        // the activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10499:
                ReportData reportData = (ReportData) response.getData();
                if (reportData != null && reportData.getCode() == 1) {
                    // success
                    this.reportData = reportData;
                    bindSheet(reportData.getTable());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    public void onEmptyResult(String title, String query) {
        // no need implement
    }

    /**
     * 从 data 的 JSON 中读取 msgId、groupId 和 userId
     */
    @Override
    protected void openSubReport(String title, String query, String dateRange, String defaultGroupId, String data, boolean origin2book) {
        String xmlGroupId = null;
        try {
            // getString throws when a key is missing, and the catch keeps earlier values: a
            // missing msgId keeps the current one, a missing groupId leaves xmlGroupId null so
            // defaultGroupId is used, and userId is only replaced when present.
            JSONObject jObj = new JSONObject(data);
            msgId = jObj.getString("msgId");
            xmlGroupId = jObj.getString("groupId");
            if(jObj.has("userId")) {
                userId = jObj.getString("userId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = NormalActivity.buildDetailIntent(getActivity(),
                title, "2", query, dateRange, xmlGroupId == null ? defaultGroupId : xmlGroupId, null, null, false,
                StudentAssessmentFragment.class);
        intent.putExtra("msg_id", msgId);
        if(!StringUtils.isEmpty(userId)) {
            intent.putExtra("text", userId);
        }

        startActivity(intent);
    }

    @Override
    protected void loadData() {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("msgId", msgId);
        requestParams.put("type", "1196");
        requestParams.put("groupId", groupId);
        // userId is sent only when non-empty, matching the optional text extra.
        if(!StringUtils.isEmpty(userId)) {
            requestParams.put("userId", userId);
        }
        initHandler();
        getSummaryManager().queryAssessment(requestParams, groupNumber, groupId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so this fragment expects to be started with
        // arguments such as those built in openSubReport.
        msgId = bundle.getString("msg_id");
        userId = bundle.getString("text");
    }
}
