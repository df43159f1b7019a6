/*
 * Loads one jump-rope report table. newInstance stores the page's params JSON and message id as
 * arguments, and loadData turns them into a request for action 1329. handleResponse takes the
 * reply with request id 10514 and shows its report data.
 */
package cn.soldalix.hardware.jumping_rope;

import android.os.Bundle;

import cn.soldalix.groups.logic.ActionRequester;
import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseGroupFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.Map;

/**
 * One tab page of the jump-rope report: asks the report action ("1329") for the message with the
 * page's query params and shows the returned table.
 */
@FragmentName("JumpRopeReportFragment")
public class JumpRopeReportFragment extends BaseGroupFragment {

    @SimpleAutowire("json")
    String json;

    @SimpleAutowire("message_id")
    String msgId;

    /** paramsJson: the page's query params as JSON; msgId: the report's message. */
    public static JumpRopeReportFragment newInstance(String paramsJson, String msgId) {
        JumpRopeReportFragment fragment = new JumpRopeReportFragment();
        Bundle args = new Bundle();
        args.putString("json", paramsJson);
        // The keys are the names the two autowired fields carry.
        args.putString("message_id", msgId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        // Every other request id goes to the base handler.
        if (response.getRequestInfo().getRequestId() == 10514) {
            hideLoading();
            ReportDetailResponse resp = (ReportDetailResponse) response.getData();
            // A null reply body passes null to setReportData instead of failing.
            setReportData(resp == null ? null : resp.getReportData());
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void loadData() {
        // json must hold a JSON object, because Gson's getAsJsonObject throws for any other
        // element.
        JsonObject params = JsonUtils.parse(json).getAsJsonObject();
        Map<String, String> requestMap = JsonUtils.toRequestParams(params);
        // Put after the page params, so it replaces any msgId those params carry.
        requestMap.put("msgId", msgId);
        new ActionRequester(getAppContext()).request(getUserId(), "1329", requestMap, getResponseListener());
    }
}
