/*
 * Form for registering a terminal of kind "vstation". The user picks a bind place through
 * SelectBindPlaceFragment and types or scans a serial number. Granting the camera permission opens
 * a QR scanner whose client id fills the serial field. onLeftButtonClick checks both inputs and
 * sends addTerminal. A reply with request id 17172 or 17173 dismisses the progress dialog and
 * closes the screen with a result. VStationDetailFragment reuses this layout and these views.
 */
package cn.soldalix.hardware.terminal.vstation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequestClient;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hardware.terminal.SelectBindPlaceFragment;

import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("AddVStationFragment")
public class AddVStationFragment extends BaseFragment2 {

    /**
     * Filled from the "school_id" extra; onLeftButtonClick parses it with Long.parseLong, so a non-numeric
     * value throws there.
     */
    @SimpleAutowire("school_id")
    String schooId;

    protected TextView placeText;
    protected EditText serialNumberEdit;

    /**
     * Null until a place comes back from the place picker; onLeftButtonClick refuses to submit
     * while it is null and reads its id for the request.
     */
    private PlacesResp.Place selectedPlace;

    @Override
    protected int getLayoutId() {
        return R.layout.add_vstation_layout;
    }

    /**
     * The school id travels as an extra registered under this class; the place picker and the add
     * request both use it.
     */
    public static Intent newIntent(Context context, String schoolId) {
        Intent intent = IntentFactory.create(context, AddVStationFragment.class);
        IntentExtras.put(intent, AddVStationFragment.class, schoolId);
        return intent;
    }

    /**
     * Runs after the camera permission is granted. It launches the QR scanner asking for the scan
     * result and terminal info, under request code 36867.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
        intent.putExtra("scan_result", true);
        intent.putExtra("get_terminal_info", true);
        startForResult(intent, 36867, new BaseFragment2.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                ScanInfoData result = (ScanInfoData) data.getSerializableExtra("data");
                // A scan without a ScanInfoData payload leaves the serial field as it was.
                if (result == null) {
                    return;
                }
                String serialNumber = result.getClientId();
                serialNumberEdit.setText(serialNumber);
                // Puts the cursor after the scanned id, e.g. a 10-character id moves the cursor to
                // position 10.
                if (StringUtils.isNotEmpty(serialNumber)) {
                    serialNumberEdit.setSelection(serialNumber.length());
                }
            }
        });
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Either terminal request id ends the wait the same way, with no branch on the response
        // data; any other id goes to the base handler.
        if (requestId == 17172 || requestId == 17173) {
            dismissProgress();
            setResultAndFinish(getResultIntent());
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onViewReady(View view, int viewId) {
        super.onViewReady(view, viewId);
        // 扫描二维码权限
        PermissionHelper helper = PermissionHelper.getInstance();
        // The scanner button (the title bar's left text button) asks for the camera; the request
        // is not forced, so with the camera already allowed the scanner opens at once.
        helper.setForceRequest(false);
        helper.requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
    }

    /**
     * Protected so the detail subclass can replace it with an empty body and show neither title
     * button.
     */
    protected void initTitleBar(View view) {
        UIAction.setLeftButton(view, R.string.smart_terminal_sanner_title, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.place_item:
                // Opens the place picker titled with the bind-place label and filtered by this
                // school, under request code 4107. The chosen Place comes back in the "place_name"
                // extra, and its name is shown in the place row.
                startForResult(SelectBindPlaceFragment.newIntent(getActivity(), ResourceUtils.getString(R.string.smart_terminal_info_bind_place), schooId, null),
                        4107, new BaseFragment2.ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                selectedPlace = (PlacesResp.Place) data.getSerializableExtra("place_name");
                                placeText.setText(selectedPlace.name);
                            }
                        });
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.vstation_add_title);
        initTitleBar(view);
        // The returned text view shows the chosen place; the detail subclass also reads the row's
        // arrow view from its tag.
        placeText = UIAction.initOptionalItem(view, R.id.place_item, R.string.smart_terminal_info_bind_place, this, false);
        serialNumberEdit = (EditText) UIAction.initOptionalItemNoListener(view, R.id.serial_number_item, R.string.smart_terminal_info_serial_number, false);
    }

    @Override
    protected void onLeftButtonClick(View v, int viewId) {
        super.onLeftButtonClick(v, viewId);
        String serialNumber = serialNumberEdit.getText().toString().trim();
        // The place is checked before the serial, so when both are missing only the place prompt
        // appears; a serial made only of spaces counts as empty because of the trim.
        if (promptIfEmpty(selectedPlace, 1, R.string.smart_terminal_info_bind_place)
                || promptIfEmpty(serialNumber, 0, R.string.smart_terminal_info_serial_number)) {
            return;
        }

        // The request wraps one TerminalInfo: school id parsed to long, the selected place's id
        // and the trimmed serial (" AB12 " becomes "AB12"). The reply comes back through
        // getResponseListener into handleResponse.
        TerminalResp param = new TerminalResp();
        TerminalResp.TerminalInfo info = new TerminalResp.TerminalInfo();
        param.terminal = info;
        info.schoolId = Long.parseLong(schooId);
        info.placeId = selectedPlace.id;
        info.serialNumber = serialNumber;
        showProgressDialog(R.string.please_wait);
        TerminalRequestClient client = new TerminalRequestClient(getAppContext());
        client.addTerminal(param, "vstation", getResponseListener());
    }
}
