/*
 * Shows a student's transport report and a QR code built from it. Its input is a JSON payload
 * passed in the intent. onViewCreated finds the views and hides the edit button, scan button and
 * QR info. onActivityCreated then calls bindTrafficDetail, which parses an outer ScanPayload and
 * the TrafficReportData JSON inside it, closing the screen when a required piece is missing. That
 * method then chooses visibility from the expiry time and the status flags, fills the station and
 * docking fields, and draws the QR code. The right-button callback reopens the report form, and
 * the left-button callback opens the QR scanner.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.vc.traffic.TrafficReportData;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Date;

/** 交通申报详情(学生) */
@FragmentName("StudentReportTrafficDetailFragment")
public class StudentReportTrafficDetailFragment extends BaseFragment2 {

    /**
     * JSON of a ScanPayload whose jsonData field holds a second, nested TrafficReportData JSON.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;
    /**
     * Assigned only after both JSON layers parse. onRightButtonClick serializes it back for the
     * edit screen.
     */
    private ScanPayload trafficInfo;
    /**
     * Kept as a string from the payload. It is parsed to a long only when the QR content is built.
     */
    private String msgId;

    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment2.createActivityIntent(context, StudentReportTrafficDetailFragment.class);
        IntentExtras.put(intent, StudentReportTrafficDetailFragment.class, jsonInfo);
        return intent;
    }

    /**
     * All assigned in onViewCreated. bindTrafficDetail needs them set before it runs.
     */
    protected TextView contentView;
    protected TextView stationAddressView;
    protected TextView stationDateView;
    protected TextView stationToolView;
    protected TextView stationShiftView;
    protected TextView dockingAllowView;
    protected TextView dockingPersonCountView;
    protected TextView dockingShiftDateView;
    protected Button editButton;
    protected ImageView avatarView;
    protected ImageButton scanButton;
    protected View qrcodeInfoView;
    protected View dockingStationItemView;

    protected void bindTrafficDetail() {
        // Each required layer (payload, inner JSON, report, report item, time info) closes the
        // screen when absent and returns before any view is touched.
        if (StringUtils.isEmpty(mJsonInfo)) {
            closeSelf();
            return;
        }

        ScanPayload trafficInfo = Utility.fromJson(mJsonInfo, ScanPayload.class);
        if (trafficInfo == null) {
            closeSelf();
            return;
        }
        // msgId is recorded before the inner JSON is checked, so it is set even when the screen
        // closes just after.
        msgId = trafficInfo.getMsgId();
        String trafficInfoJson = trafficInfo.getJsonData();
        if (StringUtils.isEmpty(trafficInfoJson)) {
            closeSelf();
            return;
        }

        TrafficReportData trafficReportData = Utility.fromJson(trafficInfoJson, TrafficReportData.class);
        if (trafficReportData == null) {
            closeSelf();
            return;
        }

        this.trafficInfo = trafficInfo;
        String.valueOf(trafficReportData.getId());

        TrafficReportData.TrafficReportItem item = trafficReportData.getReportItem();
        if (item == null) {
            closeSelf();
            return;
        }
        String startTime = item.getStartTime();
        String endTime = item.getEndTime();
        // An empty start or end string becomes null and drops that side of the displayed range.
        Date start = StringUtils.isEmpty(startTime) ? null : DateUtils.parseDate(getActivity(), startTime);
        Date end = StringUtils.isEmpty(endTime) ? null : DateUtils.parseDate(getActivity(), endTime);
        TrafficReportData.TrafficReportItem.TrafficReportTime t = item.getTimeInfo();
        if (t == null) {
            closeSelf();
            return;
        }
        // A missing report item or time info closes the screen. The date strings inside them are
        // null-checked.
        String expireTime = t.getExpireTime();
        Date expire = StringUtils.isEmpty(expireTime) ? null : DateUtils.parseDate(getActivity(), expireTime);

        // With start and end both present the text is "start-end". With only the end it is "end",
        // with only the start "start-", and with neither it is empty.
        String toastTime = (start == null ? "" : DateUtils.formatDate(getActivity(), start) + "-")
                + (end == null ? "" : DateUtils.formatDate(getActivity(), end));

        // Fills the summary format with the title, the date range and the expiry time, which is
        // empty when no expiry is known.
        String toastInfo = getString(R.string.traffic_report_detail_fmt, StringUtils.nullToEmpty(item.getTitle()), toastTime,
                expire != null ? DateUtils.formatDateTime(getActivity(), expire) : "");


        // Visibility compares the expiry with the device's current time.
        Date now = new Date();
        // 1. 数据错误, 按照申请处理
        if (expire == null) {
            // With no expiry, the report is treated as still being applied for: edit is offered
            // and scan is hidden.
            editButton.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.GONE);
        } else {
            // 2. 过期了
            if (now.after(expire)) {
                // 2.1 对接站点接站, 没有通勤申报
                if (Constants.FindInterfaceFlags.YES.equals(trafficReportData.getStatus())) {
                    // Expired with a station status of YES: every action and the QR code are
                    // hidden.
                    scanButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    avatarView.setVisibility(View.GONE);
                    qrcodeInfoView.setVisibility(View.GONE);
                } else {
                    // Expired without a station status of YES: scan is offered first, then the
                    // time-info status decides whether the QR code shows.
                    scanButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.GONE);
                    // 2.2 申报接站
                    if (!Constants.FindInterfaceFlags.YES.equals(t.getStatus())) {
                        avatarView.setVisibility(View.VISIBLE);
                        qrcodeInfoView.setVisibility(View.VISIBLE);
                    } else { // 2.3 不接站
                        // A time-info status of YES overrides the scan button shown just above.
                        scanButton.setVisibility(View.GONE);
                        avatarView.setVisibility(View.GONE);
                        qrcodeInfoView.setVisibility(View.GONE);
                    }
                }
            } else { // 3. 未过期
                // 3.1 对接站点接站
                if (Constants.FindInterfaceFlags.YES.equals(trafficReportData.getStatus())) {
                    // Not expired with a station status of YES: a time status of YES hides
                    // everything. Otherwise a receive flag of YES shows scan and the QR code, and
                    // anything else hides all.
                    if (Constants.FindInterfaceFlags.YES.equals(t.getStatus())) {
                        scanButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                        avatarView.setVisibility(View.GONE);
                        qrcodeInfoView.setVisibility(View.GONE);
                    } else if (Constants.FindInterfaceFlags.YES.equals(trafficReportData.getReceiveFlag())) {
                        scanButton.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.GONE);
                        avatarView.setVisibility(View.VISIBLE);
                        qrcodeInfoView.setVisibility(View.VISIBLE);
                    } else {
                        scanButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                        avatarView.setVisibility(View.GONE);
                        qrcodeInfoView.setVisibility(View.GONE);
                    }
                } else { // 3.2 申报接站
                    // 3.2.1 有通勤申报, 可编辑
                    if (!Constants.FindInterfaceFlags.YES.equals(t.getStatus())) {
                        scanButton.setVisibility(View.GONE);
                        // Edit follows isEditable. Avatar and QR info are not touched here and
                        // keep their earlier visibility, with QR info hidden since onViewCreated.
                        editButton.setVisibility(t.isEditable() ? View.VISIBLE : View.GONE);
                    } else { // 3.2.2 不接站, 无通勤申报, 不编辑
                        scanButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                        avatarView.setVisibility(View.GONE);
                        qrcodeInfoView.setVisibility(View.GONE);
                    }
                }
            }
        }

        contentView.setText(StringUtils.nullToEmpty(toastInfo));

        // An empty field leaves the item's text as set up in onViewCreated.
        if (!StringUtils.isEmpty(trafficReportData.getStationAddress())) {
            stationAddressView.setText(trafficReportData.getStationAddress());
        }

        if (!StringUtils.isEmpty(trafficReportData.getStationDate())) {
            String dt = trafficReportData.getStationDate();
            // The station date is shown only when it parses to a date.
            Date date = DateUtils.parseDate(getActivity(), dt);
            if (date != null) {
                stationDateView.setText(DateUtils.formatDateTime(getActivity(), date));
            }
        }

        if (!StringUtils.isEmpty(trafficReportData.getStationTool())) {
            stationToolView.setText(trafficReportData.getStationTool());
        }

        if (!StringUtils.isEmpty(trafficReportData.getStationShift())) {
            stationShiftView.setText(trafficReportData.getStationShift());
        }

        // A receive flag of YES switches both the docking label and the visibility of the docking
        // section.
        boolean isAllowDocking = Constants.FindInterfaceFlags.YES.equals(trafficReportData.getReceiveFlag());
        dockingAllowView.setText(getString(isAllowDocking ? R.string.traffic_receive_title : R.string.traffic_no_receive_title));
        dockingStationItemView.setVisibility(isAllowDocking ? View.VISIBLE : View.GONE);
        // The person count is written only when positive. Zero or a negative count leaves the item
        // as initialised.
        if (trafficReportData.getDockingPersonCount() > 0) {
            dockingPersonCountView.setText(String.valueOf(trafficReportData.getDockingPersonCount()));
        }

        if (!StringUtils.isEmpty(trafficReportData.getDockingBusName())) {
            dockingShiftDateView.setText(trafficReportData.getDockingBusName());
        }
        ScanInfoData scanInfo = new ScanInfoData();
        // msgId comes from the outer payload. A null or non-numeric id closes the screen like other
        // invalid input, after the text fields are already set.
        try {
            scanInfo.setMsgId(Long.parseLong(msgId));
        } catch (NumberFormatException e) {
            closeSelf();
            return;
        }
        // The QR content is the numeric message id, the current user id, the payload's type and
        // the current user's name, serialized to JSON.
        scanInfo.setStudentId(getUserId());
        scanInfo.setType(trafficInfo.getType());
        scanInfo.setName(UserInfo.getInstance().getName()); // 当前用户名称
        String scanInfoJson = Utility.toJson(scanInfo);

        // 生成二维码
        Bitmap bitmap = BitmapUtils.createQrCode(getActivity(), scanInfoJson);
        // avatarView holds the generated QR image.
        avatarView.setImageBitmap(bitmap);

    }

    @Override
    protected void onRightButtonClick(View view, int menuId) {
        // Passes the whole outer payload back as JSON, then closes this detail screen.
        startActivity(StudentReportTrafficFragment.newIntent(getActivity(), Utility.toJson(trafficInfo)));
        closeSelf();
    }

    @Override
    protected void onLeftButtonClick(View view, int menuId) {
        super.onLeftButtonClick(view, menuId);
        // Runs after the base class handling of the left button.
        Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
        intent.putExtra("scan_result", true);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run at this point, so every view used in binding exists.
        bindTrafficDetail();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.student_report_traffic_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.report_traffic_student_title);
        contentView = (TextView) view.findViewById(R.id.content);
        stationAddressView = UIAction.initItemView(view, R.id.station_address_item, R.string.report_traffic_station_address, this);
        stationDateView = UIAction.initItemView(view, R.id.station_date_item, R.string.report_traffic_station_date, this);
        stationToolView = UIAction.initItemView(view, R.id.station_tool_item, R.string.report_traffic_station_toole, this);
        stationShiftView = UIAction.initItemView(view, R.id.station_shift_item, R.string.report_traffic_station_shift, this);

        dockingAllowView = UIAction.initItemView(view, R.id.docking_station_allow_item, R.string.report_traffic_docking_station_allow, this);
        dockingPersonCountView = UIAction.initItemView(view, R.id.docking_station_person_item, R.string.report_traffic_docking_station_person_count, this);
        // These two docking items are set up with labels, but no reference is kept and
        // bindTrafficDetail does not fill them.
        UIAction.initItemView(view, R.id.docking_station_address_item, R.string.report_traffic_docking_station_address, this);
        UIAction.initItemView(view, R.id.docking_station_date_item, R.string.report_traffic_docking_station_date, this);
        dockingShiftDateView = UIAction.initItemView(view, R.id.docking_station_shift_item, R.string.report_traffic_docking_station_shift_date, this);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        qrcodeInfoView = view.findViewById(R.id.qrcode_info_view);
        dockingStationItemView = view.findViewById(R.id.docking_station_item);
        // Hidden until bindTrafficDetail decides whether the QR code applies.
        qrcodeInfoView.setVisibility(View.GONE);

        editButton = UIAction.setRightButton(view, R.string.edit, this);
        // Edit and scan both start hidden. Only bindTrafficDetail makes either visible.
        editButton.setVisibility(View.GONE);

        scanButton = UIAction.setRightImageButton(view, R.drawable.ic_scan, this);
        scanButton.setVisibility(View.GONE);
    }
}
