/*
 * Shows the dorm bed assigned to a student for one publish, on a fixed layout with dorm and floor
 * rows, a price footer and a QR-code header. onActivityCreated decodes the "text" extra as a
 * ScanPayload and closes the screen when it lacks a publish id. It then builds the QR code,
 * queries the dorm, and sets the buttons and QR code from the DormPublishInfo end time and
 * confirmed flag. onResponse fills the rows and the footer and may hide the scan button and QR
 * code depending on the status. A right-button click opens the dorm selection screen for request
 * 1, an OK result re-queries through handleResult, and a left-button click opens the QR scanner.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DormConfirmRequest;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormListData;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormPublishInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Date;

/**
 * 学生宿舍确认
 */
@FragmentName("StudentDormConfirmFragment")
public class StudentDormConfirmFragment extends BaseFragment2 {

    /**
     * JSON of a ScanPayload bound under "text"; when it is empty nothing is queried and both
     * buttons stay hidden.
     */
    @SimpleAutowire(value = "text")
    private String mJsonInfo;
    /**
     * Kept for handleResult and onRightButtonClick, which both read its publish id.
     */
    private ScanPayload detailModel;

    private TextView totalView;
    private View footerView;
    private View headerView;
    private ImageView avatarView;
    private TextView tipView;
    private ImageButton scanButton;
    private Button editButton;
    /**
     * These four row views are filled only by onResponse.
     */
    private TextView dormKeyView;
    private TextView dormValueView;
    private TextView floorKeyView;
    private TextView floorValueView;

    public static Intent createIntent(Context context, String text) {
        Intent intent = BaseFragment2.buildIntent(context, StudentDormConfirmFragment.class);
        IntentExtras.put(intent, StudentDormConfirmFragment.class, text);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_dorm_confirm;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.dormitory_select_title);
        editButton = UIAction.setRightButton(view, R.string.edit, this);
        scanButton = UIAction.setRightImageButton(view, R.drawable.ic_scan, this);
        editButton.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);

        // The footer and header come from this fragment's own layout; the footer stays hidden
        // until a dorm arrives.
        footerView = view.findViewById(R.id.footer_view);
        footerView.setVisibility(View.GONE);
        totalView = (TextView) footerView.findViewById(R.id.total);
        TextView priceView = (TextView) footerView.findViewById(R.id.price);
        headerView = view.findViewById(R.id.header_view);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        tipView = (TextView) headerView.findViewById(R.id.tip);

        View dormView = view.findViewById(R.id.dorm_item);
        dormKeyView = (TextView) dormView.findViewById(R.id.key);
        dormValueView = (TextView) dormView.findViewById(R.id.value);
        // Values are right-aligned within their rows.
        dormValueView.setGravity(Gravity.RIGHT);

        View floorView = view.findViewById(R.id.floor_item);
        floorKeyView = (TextView) floorView.findViewById(R.id.key);
        floorValueView = (TextView) floorView.findViewById(R.id.value);
        floorValueView.setGravity(Gravity.RIGHT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(mJsonInfo)) {
            return;
        }
        detailModel = Utility.fromJson(mJsonInfo, ScanPayload.class);
        if (detailModel == null) {
            // An unparsable payload reveals only the scan button and sends no query.
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        String publishId = detailModel.getPublishId();
        // Without a publish id there is nothing to query, so the screen closes.
        if (StringUtils.isEmpty(publishId)) {
            closeSelf();
            return;
        }
        String studentId = getStudentId();
        ScanInfoData scanInfoData = new ScanInfoData();
        scanInfoData.setPublishId(publishId);
        scanInfoData.setStudentId(getStudentId());
        scanInfoData.setName(UserInfo.getInstance().getName());
        scanInfoData.setType(detailModel.getType());
        Bitmap qrBitmap = BitmapUtils.createQrCode(getActivity(), Utility.toJson(scanInfoData));
        avatarView.setImageBitmap(qrBitmap);
        tipView.setText(getString(R.string.dormitory_list_title));
        // The query is sent before the publish info is checked, so the dorm still loads when the
        // info JSON is missing.
        DormConfirmRequest dormConfirmRequest = new DormConfirmRequest(getAppContext());
        dormConfirmRequest.queryDorm(publishId, studentId, getGroupId(), getResponseListener());
        String infoJson = detailModel.getInfoJson();
        // Each failure from here on hides both buttons and leaves the QR code's visibility
        // unchanged.
        if (StringUtils.isEmpty(infoJson)) {
            editButton.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
            return;
        }
        DormPublishInfo publishInfo = Utility.fromJson(infoJson, DormPublishInfo.class);
        if (publishInfo == null) {
            scanButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            return;
        }
        String date = publishInfo.getEndTime();
        if (StringUtils.isEmpty(date)) {
            scanButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            return;
        }
        Date endDate = DateUtils.parseDate(getActivity(), date);
        if (endDate == null) {
            scanButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            return;
        }
        // Before the end time the QR code and scan button are hidden, and edit shows only while
        // getConfirmed() differs from the string form of FindInterfaceFlags.ENABLED; after it, the
        // scan button and QR code show and edit is hidden.
        if (new Date().before(endDate)) {
            boolean confirmed = String.valueOf(Constants.FindInterfaceFlags.ENABLED).equals(publishInfo.getConfirmed());
            avatarView.setVisibility(View.GONE);
            editButton.setVisibility(confirmed? View.GONE : View.VISIBLE);
            scanButton.setVisibility(View.GONE);
        } else {
            scanButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(Response response) {
        // Request id 143368 is handled here and not passed to super.onResponse; a null dormInfo
        // returns without changing any view.
        if (response.getRequestInfo().getRequestId() == 143368) {
            DormListData data = (DormListData) response.getData();
            if (data != null && data.getCode() == 1) {
                DormListData.DormInfo dormInfo = data.getDormInfo();
                if(dormInfo == null) {
                    return;
                }
                dormKeyView.setText(StringUtils.nullToEmpty(dormInfo.getDormName()));
                dormValueView.setText(getString(R.string.bed_no_fmt, dormInfo.getBedNo()));
                floorKeyView.setText(StringUtils.nullToEmpty(dormInfo.getFloorLabel()));
                floorValueView.setText(StringUtils.nullToEmpty(dormInfo.getFloorName()));
                footerView.setVisibility(View.VISIBLE);
                // A null price is shown as "0.0", and a price of 1200 shows as "1200.0".
                float total = dormInfo.getPrice() == null ? 0 : dormInfo.getPrice().floatValue();
                totalView.setText(getString(R.string.clothing_total_price_fmt, String.valueOf(total)));
                // Any status other than "1", null included, hides the scan button and QR code; "1"
                // keeps what onActivityCreated chose.
                if (!"1".equals(dormInfo.getStatus())) {
                    scanButton.setVisibility(View.GONE);
                    avatarView.setVisibility(View.GONE);
                }

            } else {
                showResponseError(response);
            }
        } else  {
            super.onResponse(response);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before the switch, so super.onActivityResult receives
        // only OK results with other request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 1 is the dorm selection started in onRightButtonClick.
            case 1:
                handleResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A bed was picked: the student's dorm is queried again to show it. */
    private void handleResult(Intent data) {
        // The returned intent is not read; onRightButtonClick returns before starting request 1
        // when detailModel is null.
        new DormConfirmRequest(getAppContext()).queryDorm(detailModel.getPublishId(), getStudentId(), getGroupId(),
                getResponseListener());
    }

    @Override
    protected void onRightButtonClick(View view, int position) {
        super.onRightButtonClick(view, position);
        // detailModel is null when the payload was empty or unparsable, so the click then does
        // nothing.
        if (detailModel == null) {
            return;
        }
        // Passes the payload's publish id and msg id; the result comes back to onActivityResult as
        // request 1.
        Intent intent = DormitorySelectFragment.newIntent(getActivity(), detailModel.getPublishId(), detailModel.getMsgId());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
        // The scanner is opened with the "scan_result" extra set to true.
        intent.putExtra("scan_result", true);
        startActivity(intent);
    }
}
