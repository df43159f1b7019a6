/*
 * Shows the client id of a scanned device, asks the server whether the current user may open its
 * door, and lets the user send an open-door request. mScanInfoData comes from the "datas" extra
 * that launch writes, and the code reads it when the view is built and when OK is pressed.
 * onViewCreated creates the request helper, shows a progress dialog and sends the permission
 * check. handleResponse tells the two replies apart by request id and updates the button layout
 * and the tip text. Back and Cancel both finish with an empty result Intent.
 */
package cn.soldalix.architecture.scancode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ScanDoorRequest;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.DoorStatusData;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.ToastUtils;

import com.soldalix.SimpleAutowire;

@FragmentName("ScanVPosCheckOpenDoorFragment")
public class ScanVPosCheckOpenDoorFragment extends BaseFragment2 implements View.OnClickListener,
        Response.ResponseListener {
    /**
     * Expected to be filled from the "datas" extra that launch puts into the Intent; it is read
     * without a null check.
     */
    @SimpleAutowire("datas")
    private ScanInfoData mScanInfoData;
    private TextView mTipView;
    private View mButtonLayout;
    /**
     * Created in onViewCreated; onClick can only run from that view's buttons, so the request
     * helper exists by then.
     */
    private ScanDoorRequest mDoorRequest;

    /**
     * The caller gets its result under requestCode, and every finish path here returns an empty
     * Intent, so no data comes back.
     */
    public static void launch(@NonNull Fragment fragment, ScanInfoData scanInfoData, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), ScanVPosCheckOpenDoorFragment.class);
        intent.putExtra("datas", scanInfoData);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scan_v_pos_manager_door;
    }

    @Override
    protected void onBackClick(View view, int id) {
        setResultAndFinish(new Intent());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.scan_v_pos_open_door_title);

        TextView deceiceIdTextView = (TextView) view.findViewById(R.id.device_textView);
        deceiceIdTextView.setText(mScanInfoData.getClientId());
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        mTipView = (TextView) view.findViewById(R.id.tip);
        mButtonLayout = view.findViewById(R.id.btn_layout);
        mDoorRequest = new ScanDoorRequest(getActivity().getApplicationContext());
        initHandler();
        showProgressDialog(R.string.loading_data);
        // The last-but-one argument is true only when scanType equals "3". The user id is sent
        // with this check but not with openDoor.
        mDoorRequest.checkOpenDoor(null, mScanInfoData.getTerminalType(), getUserId(), mScanInfoData.getClientId(), mScanInfoData.signTime, "3".equals(mScanInfoData.scanType), this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            // The dialog stays up until the open-door reply reaches handleResponse, which
            // dismisses it.
            showProgressDialog(R.string.submitting_data);
            mDoorRequest.openDoor(null, mScanInfoData.getTerminalType(),
                    mScanInfoData.getClientId(),
                    mScanInfoData.signTime,
                    this);
        } else if (id == R.id.cancel) {
            setResultAndFinish(new Intent());
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, so this returns early instead of
        // touching its views or context.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // The cast runs for every reply, including those handed to the base class in the default
        // branch.
        CommonResp resp = (CommonResp) response.getData();
        switch (requestId) {
            // door permission check
            case 10763:
                dismissProgress();
                DoorStatusData statusData = (DoorStatusData) resp;
                // Code 1 means success: the button layout's visibility is set from
                // statusData.open. Any other code shows only a toast, and the layout keeps its
                // initial state.
                if (statusData.getCode() == 1) {
                    ViewUtil.setVisibleState(mButtonLayout, statusData.open);
                    if (statusData.open) {
                        mTipView.setText(R.string.scan_code_open_door_tips);
                    } else {
                        mTipView.setTextColor(ResourceUtils.getColor(R.color.text_warn));
                        mTipView.setText(R.string.scan_v_pos_open_door_no_permission);
                    }
                } else {
                    ToastUtils.showShortRes(getAppContext(), R.string.action_failed);
                }
                break;
            // open door
            case 10764:
                dismissProgress();
                // Unlike the permission check, a failure here goes into the tip text rather than a
                // toast. The buttons are not hidden, so OK can be pressed again.
                if (resp.getCode() == 1) {
                    mTipView.setText(R.string.scan_v_pos_open_door_opend);
                } else {
                    mTipView.setText(R.string.action_failed);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
}
