/*
 * Registers a new device under a given place. The launching screen passes the place, a category
 * and a title as intent extras, and the autowired fields receive them by matching keys. The user
 * enters a serial number, either typed or read from a QR scan that needs camera permission, plus a
 * name. Confirming builds a VIot from the place and category fields and sends it with addDevice.
 * The response with request id 17668 closes the screen with an OK result.
 */
package cn.soldalix.architecture.viot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 添加Viot设备
 */
@FragmentName(value = "AddSimpleVIotFragment")
public class AddSimpleVIotFragment extends TitleBarFragment {
    /**
     * Filled from the "data" extra written by launch; supplies the school and place ids for the
     * new device.
     */
    @SimpleAutowire(value = "data")
    private VIotPlacesResp.VIotPlace mVIotPlace;
    /**
     * The category type and id are copied unchanged into the device sent on confirm.
     */
    @SimpleAutowire(value = "category_type")
    private String mCategoryType;
    @SimpleAutowire(value = "category_id")
    private Long mCategoryId;
    @SimpleAutowire(value = "name")
    private String mName;

    private VIotService requestTask;

    private TextView serialNumberText;
    private TextView nameText;

    /**
     * 添加设备
     *
     * @param fragment     启动当前fragment的fragment
     * @param viotPlace    当前场所
     * @param modelName    当前的类型名称
     * @param categoryType 当前的类型
     * @param categoryId   当前类型的ID
     * @param requestCode  请求code
     */
    public static void launch(Fragment fragment, VIotPlacesResp.VIotPlace viotPlace, String modelName, String categoryType, Long categoryId, int requestCode) {
        // Each key written here is the value of one @SimpleAutowire field above, so the two must
        // be kept in step.
        Intent intent = createActivityIntent(fragment.getContext(), AddSimpleVIotFragment.class);
        intent.putExtra("data", viotPlace);
        intent.putExtra("name", modelName);
        intent.putExtra("category_type", categoryType);
        intent.putExtra("category_id", categoryId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses arrive through a weak listener and can come in after the fragment is detached.
        // Returning early keeps them away from its views and activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        BaseResp r = (BaseResp) response.getData();

        switch (requestId) {
            case 17668: //添加平铺设备
                dismissProgress();
                // The result Intent carries no extras; only the OK code tells the caller the
                // device was added.
                setResultAndFinish(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);
        // Only the first granted permission is checked; onClick asks for the camera alone, so that
        // is the entry found here.
        if (android.Manifest.permission.CAMERA.equals(permissions.get(0))) {
            // 扫描二维码
            Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
            // Both extras are flags for the scan screen; request code 844 routes its result to
            // onActivityResult.
            intent.putExtra("scan_result", true);
            intent.putExtra("get_iot_info", true);
            AddSimpleVIotFragment.this.startActivityForResult(intent, 844);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_add_vlot;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 844:
                if (data != null) {
                    // 扫描结果
                    String id = data.getStringExtra("id");
                    // The scanned id fills the serial number field, and focus moves to the name
                    // field, which is the one still to be typed.
                    serialNumberText.setText(id);
                    nameText.requestFocus();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The text button only starts the permission request; the scan itself begins in
        // onPermissionsGranted once the camera is granted.
        if (id == R.id.title_right_btn) {  //扫描二维码
            PermissionHelper.getInstance().setFinishOnCancel(false).requestPermissionsFromFragment(this,
                    android.Manifest.permission.CAMERA);
        } else if (id == R.id.title_right_img_btn) {  //确定
            String s = serialNumberText.getText().toString();
            String n = nameText.getText().toString();
            // Only the serial number must be non-blank; an empty name is sent as an empty string.
            if (StringUtils.isNotBlank(s)) {
                showProgressCancelable(R.string.submitting_data);

                // A fresh handler setup and service object are made on each confirm, just before
                // the request goes out.
                initHandler();
                requestTask = new VIotService(getAppContext());

                // No id is set on the device here, unlike the edit screen, which copies the
                // existing device's id.
                VIotsResp.VIot data = new VIotsResp.VIot();
                data.setSchoolId(mVIotPlace.getSchoolId());
                data.setPlaceId(mVIotPlace.getId());
                data.setCategoryType(mCategoryType);
                data.setCategoryId(mCategoryId);

                data.setSerialNumber(s);
                data.setName(n);

                VIotRequestBody body = new VIotRequestBody();
                body.viot = data;

                requestTask.addDevice(body, new WeakRefResponseListener(this));
            } else {
                ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_serial_number_empty);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing model name gives an empty title rather than null.
        setTitle2(StringUtils.nullToEmpty(mName));
        // The text button opens the scanner and the image button confirms; both are routed through
        // this fragment's onClick.
        UIAction.setRightButton(view, R.string.smart_terminal_sanner_title, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        serialNumberText = addTitleText(R.id.item_vlot_serial_num, R.string.smart_terminal_info_serial_number,false);
        nameText = addTitleText(R.id.item_vlot_name, R.string.viot_device_name, true);
    }
}
