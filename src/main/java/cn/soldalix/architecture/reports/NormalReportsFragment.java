/*
 * Shows a report table built from a JSON parameter string supplied by the caller, and clicking a
 * row does nothing. createIntent stores the json, group number, message type and title.
 * onViewCreated sets the title from the extra and marks the fragment visible. loadData turns json
 * into request parameters for getReportList, and the reply with request id 10496 hides the loading
 * indicator and hands the report data to setReportData.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.ActionRequester;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseGroupFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

@FragmentName("NormalReportsFragment")
public class NormalReportsFragment extends BaseGroupFragment{

    @SimpleAutowire("json")
    String json;

    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("message_type")
    String mMessageType;

    @SimpleAutowire("title")
    String title;

    /**
     * The values go into the extras positionally, in the order json, groupNumber, mType, title,
     * which matches the declared order of the autowired fields.
     */
    public static Intent createIntent(Context context,String json,String groupNumber, String mType,String title){
        Intent intent = BaseFragment2.buildIntent(context, NormalReportsFragment.class);
        IntentExtras.put(intent, NormalReportsFragment.class,json, groupNumber, mType,title);
        return intent;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void handleResponse(Response response) {
        // Request id 10496 is the report list reply. Every other id is left to the base handler.
        if (response.getRequestInfo().getRequestId() == 10496) {
            hideLoading();
            ReportDetailResponse resp = (ReportDetailResponse) response.getData();
            setReportData(resp.getReportData());
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void loadData() {
        // json must parse to a JSON object. Its members become the request parameters through
        // toRequestParams.
        JsonObject params = JsonUtils.parse(json).getAsJsonObject();
        ActionRequester requester = new ActionRequester(getAppContext());
        requester.getReportList(getUserId(), mGroupNumber, mMessageType,  JsonUtils.toRequestParams(params), getResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(title);
        setUserVisibleHint(true);
    }

    /**
     * Empty on purpose: clicking a cell does nothing on this screen.
     */
    @Override
    public void onItemClicked(int position, Object object) {
    }
}
