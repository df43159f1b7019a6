/*
 * Shows one traffic report's detail and lets the user confirm it. Fields are filled from intent
 * extras by SimpleAutowire, and bindTrafficDetail loads either a teacher-specific or a general
 * detail for mMsgId. handleResponse sends request 159747 replies to bindReportData, which fills
 * the inherited views and keeps the detail in reportItem. Request 159748 replies go to
 * onSubmitted. onRightButtonClick builds a TrafficConfirmBody from the saved reportItem, so a
 * detail has to be bound before confirming.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.soldalix.architecture.welcome.StudentReportTrafficDetailFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.ReportTableRequest;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.traffic.TrafficConfirmBody;
import cn.soldalix.groups.logic.transport.data.vc.traffic.TrafficDetailResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

import java.util.Date;

@FragmentName("TrafficDetailFragment")
public class TrafficDetailFragment extends StudentReportTrafficDetailFragment {

    @SimpleAutowire("msg_id")
    private String mMsgId;
    @SimpleAutowire("name")
    private String mName;
    @SimpleAutowire("teacherId")
    private String mTeacherId;

    /**
     * Set by bindReportData and read by onRightButtonClick for the report id.
     */
    private TrafficDetailResp.TrafficReportData.TrafficDetail reportItem;

    /**
     * Builds an activity intent that hosts this fragment; the four values go to IntentExtras.put
     * in the order given, together with this class.
     */
    public static Intent newIntent(Context context, String groupId, String senderId, String mTeacherId, String mName) {
        Intent intent = BaseFragment2.createActivityIntent(context, TrafficDetailFragment.class);
        IntentExtras.put(intent, TrafficDetailFragment.class, groupId, senderId, mTeacherId, mName);
        return intent;
    }

    @Override
    protected void bindTrafficDetail() {
        // A set teacherId loads that teacher's detail; without it the plain
        // report detail is loaded.
        if (!StringUtils.isEmpty(mTeacherId)) {
            new ReportTableRequest(getAppContext()).loadTeacherTrafficDetail(mMsgId, mTeacherId, getResponseListener());
        } else {
            new ReportTableRequest(getAppContext()).loadTrafficDetail(mMsgId, getResponseListener());
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Request ids not listed here fall through to the parent class.
        switch (response.getRequestInfo().getRequestId()) {
            case 159748:
            {
                // 159748 is the confirm reply; a null body or a code other than 1 shows the
                // response error.
                CommonResp resp = (CommonResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    onSubmitted();
                    break;
                }
                showResponseError(response);
                break;
            }
            case 159747: {
                // 159747 is the detail reply; only a non-null body with code 1 is bound.
                TrafficDetailResp resp = (TrafficDetailResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    bindReportData(resp);
                    break;
                }
                showResponseError(response);
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onRightButtonClick(View view, int position) {

        TrafficConfirmBody confirmBody = new TrafficConfirmBody();

        TrafficConfirmBody.TrafficSubmitItem submitItem = new TrafficConfirmBody.TrafficSubmitItem();
        // Without a teacherId the current user confirms under their own id and name; with one, the
        // passed teacher id and name are used. Ids must be numeric strings, because Long.parseLong
        // throws otherwise.
        if (StringUtils.isEmpty(mTeacherId)) {
            submitItem.setTeacherId(Long.parseLong(getUserId()));
            submitItem.setTeacherName(UserInfo.getInstance().getName());
        } else {
            submitItem.setTeacherId(Long.parseLong(mTeacherId));
            submitItem.setTeacherName(mName);
        }

        confirmBody.setItem(submitItem);
        confirmBody.setReportId(reportItem.getId());

        // The progress dialog stays up until a reply arrives; onSubmitted dismisses it on success.
        showProgressDialog(R.string.submitting_data);
        new ReportTableRequest(getAppContext()).confirmTraffic(confirmBody, getResponseListener());
    }

    /** The confirmation went through: the progress closes and the screen returns OK. */
    private void onSubmitted() {
        dismissProgress();
        showShortToastRes(R.string.action_successful);
        setResultAndFinish(new Intent());
    }

    /**
     * Fills the view fields inherited from the parent fragment. Text fields are set only when the
     * detail value is non-empty, so otherwise they keep what they already show.
     */
    private void bindReportData(TrafficDetailResp reportResp) {
        TrafficDetailResp.TrafficReportData trafficReportData = reportResp.getReportData();
        TrafficDetailResp.TrafficReportData.TrafficSummary summary = trafficReportData.getSummary();
        String beginDate = summary.getBeginDate();
        String endDate = summary.getEndDate();

        // An empty date is skipped and becomes null, as does any date for which parseDate returns
        // null; that side is then left out of the period below.
        Date beginD = StringUtils.isEmpty(beginDate) ? null : DateUtils.parseDate(getActivity(), beginDate);
        Date endD = StringUtils.isEmpty(endDate) ? null : DateUtils.parseDate(getActivity(), endDate);

        // Both dates give "begin-end", only a begin date gives "begin-", only an end date gives
        // "end", and neither gives an empty string.
        String periodTime = ((beginD == null ? "" : (DateUtils.formatDate(getActivity(), beginD) + "-"))
                + (endD != null ? DateUtils.formatDate(getActivity(), endD) : ""));

        String content = getString(R.string.traffic_scan_report_detail_fmt,
                StringUtils.nullToEmpty(summary.getName()), periodTime);

        TrafficDetailResp.TrafficReportData.TrafficDetail detail = trafficReportData.getDetail();
        // Kept for onRightButtonClick, which needs the report id.
        this.reportItem = detail;

        contentView.setText(StringUtils.nullToEmpty(content));
        if (!StringUtils.isEmpty(detail.getAddress())) {
            stationAddressView.setText(detail.getAddress());
        }
        if (!StringUtils.isEmpty(detail.getDate())) {
            String time = detail.getDate();
            Date date = DateUtils.parseDate(getActivity(), time);
            if (date != null) {
                stationDateView.setText(DateUtils.formatDateTime(getActivity(), date));
            }
        }

        if (!StringUtils.isEmpty(detail.getTool())) {
            stationToolView.setText(detail.getTool());
        }

        if (!StringUtils.isEmpty(detail.getShift())) {
            stationShiftView.setText(detail.getShift());
        }

        // Only a status equal to ALLOWED shows the receive title and the station row; any other
        // value, including null, shows the no-receive title and hides the row.
        boolean interfaceFlag = Constants.FindInterfaceFlags.ALLOWED.equals(detail.getAllowStatus());

        dockingAllowView.setText(getString(interfaceFlag ? R.string.traffic_receive_title : R.string.traffic_no_receive_title));
        dockingStationItemView.setVisibility(interfaceFlag ? View.VISIBLE : View.GONE);

        // A count of zero or less leaves the field as it was.
        if (detail.getPersonCount() > 0) {
            dockingPersonCountView.setText(String.valueOf(detail.getPersonCount()));
        }

        if (!StringUtils.isEmpty(detail.getShiftDate())) {
            dockingShiftDateView.setText(detail.getShiftDate());
        }

        // Both sides go through String.valueOf, so the comparison works whatever types the
        // constant and the status have; a null status becomes "null" and hides the button.
        if (String.valueOf(Constants.FindInterfaceFlags.UNCONFIRMED).equals(String.valueOf(detail.getStatus()))) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        // The edit button is relabelled as the confirm action, and the scan button is always
        // hidden on this screen.
        editButton.setText(R.string.scan_confirm_traffic);
        scanButton.setVisibility(View.GONE);
    }
}
