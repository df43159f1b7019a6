/*
 * Shows an attendance report table for one group message and lets the user attach a remark to a
 * row. The group number and message id come in as autowired extras written by createIntent.
 * onActivityCreated sets the title and calls loadData, which sends the summary request; its reply
 * reaches handleResponse and fills the table through setReportData. Clicking a cell opens a remark
 * editor for that cell's tag id, and coming back from it under request code 4105 runs loadData
 * again, so the table is fetched fresh after the editor closes.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.base.BaseGroupFragment;
import cn.soldalix.groups.ui.fragment.AttendanceRemarkFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.HashMap;
import java.util.Map;

@FragmentName("AttendanceDetailReportsFragment")
public class AttendanceDetailReportsFragment extends BaseGroupFragment {

    /**
     * Used twice in loadData: as the group argument of requestNewSummaryByType and as the groupId
     * request parameter.
     */
    @SimpleAutowire("group_number")
    String groupNumber;

    @SimpleAutowire("msg_id")
    String msgId;

    /**
     * Packs groupNumber and msgId into the intent for this class, in the same order as the
     * autowired fields are declared.
     */
    public static Intent createIntent(Context context,String groupNumber,String msgId) {
        Intent intent = IntentFactory.create(context, AttendanceDetailReportsFragment.class);
        IntentExtras.put(intent, AttendanceDetailReportsFragment.class,groupNumber, msgId);
        return intent;
    }

    @Override
    public void onItemClicked(int position, Object object) {
        super.onItemClicked(position, object);
        // The cast assumes the adapter hands back report cells. A null object, or a cell without a
        // tag, ends the click without opening anything.
        ReportDetailResponse.ReportDetailData.ReportDetailCell item = (ReportDetailResponse.ReportDetailData.ReportDetailCell) object;
        if (item == null) {
            return;
        }
        JsonObject tag = item.getTag();
        if (tag == null) {
            return;
        }
        // If the tag has no "id", bizId is null and String.valueOf turns it into the text "null"
        // rather than failing.
        final String bizId = JsonUtils.getString(tag, "id", (String) null);
        Intent intent = AttendanceRemarkFragment.newIntent(getActivity(),String.valueOf(bizId));
        EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_v1p1_remark), null,
                getString(R.string.patrol_content_hint), R.string.patrol_content_hint
                , getString(R.string.patrol_content_hint), 10, true,1000);
        // 4105 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 4105);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read for this code, so a cancelled edit also triggers a
        // reload.
        if (requestCode == 4105) {
            loadData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.attendance_title);
        loadData();
    }

    @Override
    protected void loadData() {
        // All parameters are strings: the current user, the group, the message, and
        // noTempletReport fixed to "1".
        Map<String,String> params = new HashMap<>();
        params.put("fromUserId",getUserId());
        params.put("groupId",groupNumber);
        params.put("msgId",msgId);
        params.put("noTempletReport","1");
        // getActivity() must be non-null here, so loadData only works while the fragment is
        // attached.
        SummaryManager requester = new SummaryManager(getActivity().getApplicationContext());
        requester.requestNewSummaryByType(groupNumber,"1237",params,getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 10509 is handled as this screen's report reply; other ids go to the base
        // class. A reply with code 1 fills the table, while a null body or any other code shows
        // the response error.
        if (response.getRequestInfo().getRequestId() == 10509) {
            ReportDetailResponse resp = (ReportDetailResponse) response.getData();
            if (resp != null && resp.getCode() == 1) {
                ReportDetailResponse.ReportDetailData data = resp.getReportData();
                setReportData(data);
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }
}
