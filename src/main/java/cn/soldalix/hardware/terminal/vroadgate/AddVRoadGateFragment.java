/*
 * Form for registering a virtual road gate that has one entry device and one exit device. The
 * place and its category come back from SelectCategoryListFragment on request 101. Device serial,
 * MAC and UUID fields can be typed or scanned: the title button opens an enter/exit menu, the
 * choice is kept in scanTarget, camera permission is requested, and the scan result (request 844)
 * fills the chosen side. Submitting checks the name, place and both serial numbers, then sends one
 * gate with two bind entries; reply 18178 finishes the screen with RESULT_OK for the caller.
 */
package cn.soldalix.hardware.terminal.vroadgate;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.RoadGateResp;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.VRoadGateResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hardware.terminal.SelectCategoryListFragment;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("AddVRoadGateFragment")
public class AddVRoadGateFragment extends TitleBarFragment implements ActionMenu.ActionMenuListener {

    /**
     * Must hold a number: submission parses it with Long.valueOf, which throws
     * NumberFormatException for any other text.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;

    @SimpleAutowire("group_number")
    private String mGroupNumber;

    protected EditText nameEdit;
    protected CheckBox faceDetectCheck;
    protected CheckBox takePhotoCheck;
    protected TextView placeText;
    protected PlacesResp.Place place;
    /**
     * Set together with place from the request 101 result; submission reads its value, id and
     * name.
     */
    protected CategoryResp.Category category;


    // 进口
    protected EditText enterSerialEdit;
    protected EditText enterMacEdit;
    protected EditText enterUuidEdit;

    // 出口
    protected EditText outSerialEdit;
    protected EditText outMacEdit;
    protected EditText outUuidEdit;

    protected ActionMenu enterExitPopup;

    // 扫描标记
    private int scanTarget = -1;

    /**
     * reqCode comes back in the caller's onActivityResult once the gate is saved.
     */
    public static void start(Fragment fragment, String schoolId, String groupNumber, int reqCode) {
        Intent intent = createActivityIntent(fragment.getContext(), AddVRoadGateFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_number", groupNumber);
        fragment.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onLeftButtonClick(View v, int button) {
        super.onLeftButtonClick(v, button);
        String name = nameEdit.getText().toString();
       // Checks stop at the first failure, in this order: name, place, entry serial, exit serial;
       // each failure shows its own toast and sends nothing.
       if(StringUtils.isEmpty(name)){
            ToastUtils.showShortRes(getActivity(),R.string.vroad_gate_name_empty);
        }else if(place==null){
            ToastUtils.showShortRes(getActivity(),R.string.please_select_place);
        }else{

            String enterSerialNumber = enterSerialEdit.getText().toString();
            if(StringUtils.isEmpty(enterSerialNumber)){
                ToastUtils.showShortRes(getActivity(),R.string.vroad_gate_enter_serial_number_empty);
                return;
            }

            String outSerialNumber = outSerialEdit.getText().toString();
            if(StringUtils.isEmpty(outSerialNumber)){
                ToastUtils.showShortRes(getActivity(),R.string.vroad_gate_out_serial_number_empty);
                return;
            }

            showProgressCancelable(R.string.submitting_data);
            RoadGateResp roadGateResp = new RoadGateResp();

            VRoadGateResp.VRoadGateEntry roadGate = new VRoadGateResp.VRoadGateEntry();
            roadGate.schoolId = Long.valueOf(mSchoolId);
            roadGate.name = name;
            // type takes the category's value, while categoryId and categoryName record which
            // category it was.
            roadGate.type = category.getValue();
            roadGate.placeId = place.id;
            roadGate.categoryId = category.getId();
            roadGate.categoryName = category.getName();
            roadGate.isFaceDetect = UIAction.getCheckedFlag((Checkable) faceDetectCheck);
            roadGate.attendanceTakePhoto = UIAction.getCheckedFlag((Checkable) takePhotoCheck);
            roadGateResp.vRoadGate = roadGate;


            roadGate.vRoadGateBinds = new ArrayList<>();
            VRoadGateResp.VRoadGateBindEntry enter = new VRoadGateResp.VRoadGateBindEntry();
            enter.code = enterSerialNumber;
            // MAC and UUID are optional; empty fields are sent as empty strings.
            enter.macAddress = StringUtils.nullToEmpty(enterMacEdit.getText().toString());
            enter.uuid = StringUtils.nullToEmpty(enterUuidEdit.getText().toString());
            // outOrIn marks the direction: "1" for the entry device, "0" for the exit device.
            enter.outOrIn="1";

            roadGate.vRoadGateBinds.add(enter);

            VRoadGateResp.VRoadGateBindEntry out = new VRoadGateResp.VRoadGateBindEntry();
            out.code = outSerialNumber;
            out.macAddress = StringUtils.nullToEmpty(outMacEdit.getText().toString());
            out.uuid = StringUtils.nullToEmpty(outUuidEdit.getText().toString());
            out.outOrIn="0";

            roadGate.vRoadGateBinds.add(out);

            // Response handling is prepared before the bind request goes out, so its reply reaches
            // handleResponse.
            initHandler();
            new TerminalRequests(getAppContext()).bindVRoadGate(roadGateResp, this);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 18178:
                    dismissProgress();
                    // The result carries no extras; RESULT_OK alone reports the save.
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }


    @Override
    public void onItemSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
        // The chosen side is stored before permission is asked, because the scan result later
        // reaches onActivityResult with nothing else showing which side it was for.
        scanTarget = item.getId();
        PermissionHelper.getInstance().setFinishOnCancel(false).requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
    }

    /**
     * Overrides the value autowired from "school_id"; it is passed to place selection and parsed
     * into the gate's schoolId.
     */
    public void setSchoolId(String schoolId) {
        this.mSchoolId = schoolId;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode,perms);
        // Only the first permission in the list is checked, and the camera is the only one this
        // fragment requests.
        if (Manifest.permission.CAMERA.equals(perms.get(0))) {
            // 显示扫描二维码程序
            Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
            // The scan screen's answer is read under request code 844 as a ScanInfoData in the
            // "data" extra.
            intent.putExtra("scan_result", true);
            intent.putExtra("get_terminal_info",true);
            startActivityForResult(intent, 844);
        }
    }

    /**
     * Overrides the autowired "group_number", which is only passed on to the place selection
     * screen.
     */
    public void setGroupNumber(String groupNumber) {
        this.mGroupNumber = groupNumber;
    }

    @Override
    protected void onRightButtonClick(View button, int resId) {
        super.onRightButtonClick(button, resId);
        // The menu is built once, on the first click, and reused after that; onDestroyView clears
        // it.
        if (enterExitPopup == null) {
            enterExitPopup = new ActionMenu(getActivity());
            enterExitPopup.setListener(this);
            enterExitPopup.addItem(0, R.string.smart_terminal_vroad_gate_enter, null);
            enterExitPopup.addItem(1, R.string.smart_terminal_vroad_gate_out, null);
        }

        // A tap while the menu is already open leaves it as it is.
        if (!enterExitPopup.isShowing()) {
            enterExitPopup.show();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_bind_vroad_gate;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 101:
                    if(data!=null){
                        // A place is kept only if one came back, but category is overwritten from
                        // the same result even when that extra is absent.
                        PlacesResp.Place place = (PlacesResp.Place)data.getSerializableExtra("place_name");
                        if(place!=null){
                            this.place=place;
                            this.placeText.setText(StringUtils.nullToEmpty(place.name));
                        }
                        category= (CategoryResp.Category) data.getSerializableExtra("category_name");
                    }
                    break;
                case 844:
                    if(data!=null){
                        ScanInfoData scanInfoData = (ScanInfoData) data.getSerializableExtra("data");
                        if(scanInfoData!=null){
                            // Entry and exit fields are filled the same way, and focus moves to
                            // the serial field just filled. Any other scanTarget leaves the form
                            // unchanged.
                            if(scanTarget==0){
                                enterSerialEdit.setText(StringUtils.nullToEmpty(scanInfoData.getClientId()));
                                enterSerialEdit.requestFocus();
                                String macAddress=scanInfoData.getMac();
                                enterMacEdit.setText(StringUtils.nullToEmpty(macAddress));
                                enterUuidEdit.setText(StringUtils.nullToEmpty(scanInfoData.getUuid()));
                            }else if(scanTarget==1){
                                outSerialEdit.setText(StringUtils.nullToEmpty(scanInfoData.getClientId()));
                                outSerialEdit.requestFocus();
                                String macAddress=scanInfoData.getMac();
                                outMacEdit.setText(StringUtils.nullToEmpty(macAddress));
                                outUuidEdit.setText(StringUtils.nullToEmpty(scanInfoData.getUuid()));
                            }
                        }
                    }
                    break;
                    default:
                        super.onActivityResult(requestCode,resultCode,data);
                        break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_gate_place) {
            // Request 101 returns the chosen place under "place_name" and its category under
            // "category_name"; "153" is passed through unchanged.
            SelectCategoryListFragment.start(this, AppResources.getString(R.string.smart_terminal_info_bind_place), mSchoolId, mGroupNumber, "153", 101);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(enterExitPopup!=null){
            enterExitPopup.clear();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_add_vroad_gate);
        UIAction.setRightButton(view, R.string.smart_terminal_sanner_title, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The name, place, section and six device rows must all exist in the layout, because later
        // handlers read these fields without null checks.
        nameEdit = (EditText) addTitleText(R.id.item_gate_name, R.string.v_group_info_group_name, false);
        faceDetectCheck = (CheckBox) findTitleView(R.id.item_gate_face_detect, R.string.smart_terminal_v_pos_face_detect_switch).findViewById(R.id.chk_is_work_on);
        takePhotoCheck = (CheckBox) findTitleView(R.id.item_gate_take_photo, R.string.smart_terminal_v_pos_attendance_take_photo_switch).findViewById(R.id.chk_is_work_on);
        placeText = addTitleText(R.id.item_gate_place, R.string.smart_terminal_info_bind_place, false);

        // Both section headers use the same layout, so each one gets its own title here.
        TextView enterSection = (TextView) findContentView(R.id.enter_section_item).findViewById(R.id.section_title);
        enterSection.setText(R.string.smart_terminal_vroad_gate_enter);

        TextView outSection = (TextView) findContentView(R.id.out_section_item).findViewById(R.id.section_title);
        outSection.setText(R.string.smart_terminal_vroad_gate_out);

        enterSerialEdit = (EditText) addTitleText(R.id.item_gate_enter_serial_num, R.string.smart_terminal_info_serial_number, false);
        enterMacEdit = (EditText) addTitleText(R.id.item_gate_enter_mac, R.string.smart_terminal_info_mac, true);
        enterUuidEdit = (EditText) addTitleText(R.id.item_gate_enter_uuid, R.string.smart_terminal_info_uuid, true);

        outSerialEdit = (EditText) addTitleText(R.id.item_gate_out_serial_num, R.string.smart_terminal_info_serial_number, false);
        outMacEdit = (EditText) addTitleText(R.id.item_gate_out_mac, R.string.smart_terminal_info_mac, true);
        outUuidEdit = (EditText) addTitleText(R.id.item_gate_out_uuid, R.string.smart_terminal_info_uuid, true);

    }
}
