/*
 * Runs the shared add and detail screen for smart terminals and switches its rows, requests and
 * submit payload on the terminal type code held in terminalType. The host sets schoolId, groupId,
 * terminalType and, when editing, terminalInfo before the fragment reaches onActivityCreated,
 * because that method branches on them. onViewCreated binds the views, and onActivityCreated hides
 * or shows rows and sends category, screen-category and place-list requests. Replies come back
 * through WeakRefResponseListener into handleResponse, which fills the OptionsDialogs, preselects
 * defaults and stores place lists on view tags. Picks made in dialogs, child screens (request
 * codes 833, 844, 855, 866, 102) and the static BleConnector/ipConfig pair fill the state that
 * submitTerminal, submitScreen or submitVLockerBox check and send.
 */
package cn.soldalix.hardware.terminal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryListResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.cache.VPenHelper;
import cn.soldalix.hardware.terminal.vlocker.VLockerDetailsFragment;
import cn.soldalix.hardware.terminal.vscreen.VSreenTypeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:终端设备相关的类型基类
 */
public abstract class BaseTerminalFragment extends TitleBarFragment implements CompoundButton.OnCheckedChangeListener, OptionsDialog.OnItemSelectListener, BleConnector.Callback {
    /**
     * Kept mutually exclusive by onCheckedChanged; submitTerminal sends orientation "1" when
     * portraitCheck is checked and "2" otherwise, including when neither is checked.
     */
    protected CheckBox portraitCheck, landscapeCheck;
    /**
     * Wrapper rows whose visibility onActivityCreated and the model pick in onItemSelected toggle
     * per terminal type and mode.
     */
    protected View attendanceView, faceDetectView, takeMealView, attendanceTakePhotoView;
    /**
     * Read through UIAction.getCheckedFlag only at submit time, so their state matters only when
     * the user submits.
     */
    protected CheckBox attendanceCheck, faceDetectCheck, takeMealCheck, attendanceTakePhotoCheck;

    /**
     * version starts as "" so a submit before onVersionReceived sends an empty version; schoolId
     * goes through Long.valueOf in every submit method, so it must hold a decimal number.
     */
    private String schoolId, groupId, version = "";
    /**
     * Compared by the isXxxType predicates against "1227", "1226", "1246" and "1221"; any other
     * value leaves every type branch unused.
     */
    private String terminalType;

    /**
     * Null until the matching category list arrives in handleResponse, which is why onClick checks
     * each for null before showing it; placeTypeDialog is rebuilt by both the "187"/"153" and the
     * "219" branches, so the later reply replaces the earlier dialog.
     */
    protected OptionsDialog placeTypeDialog, modelDialog, volumeDialog;
    /**
     * Created in onActivityCreated; every place, screen-category and submit request goes through
     * it, so none of those may run earlier.
     */
    protected TerminalRequests terminalRequests;

    /**
     * Static, so one connector is shared by every instance of this fragment and its subclasses;
     * bindBleDevice creates it lazily and onDestroyView disconnects and clears it.
     */
    @SuppressLint("StaticFieldLeak")
    public static BleConnector bleConnector;
    /**
     * Static; written by the onIpConfigChanged callback, read by submitTerminal and onClick, and
     * cleared in onDestroyView.
     */
    public static IpConfigurationInfo ipConfig;

    /**
     * The place to bind: set to the first entry of each place-list reply in add or details mode,
     * or to the entry returned under request code 833; all three submit methods refuse to send
     * while it is null.
     */
    protected PlacesResp.Place place;
    /**
     * Screen space category for the vscreen type, taken from the first 17157 reply in add mode or
     * from the picker result under code 866.
     */
    protected VScreenSpacesResp.Category screenCategory;


    protected TextView modelText, openDoorUserText;

    /**
     * placeTypeCategory and modelCategory come from the OptionsDialogs, openDoorUserCategory from
     * the category list screen returned under code 102.
     */
    protected CategoryResp.Category placeTypeCategory, modelCategory, openDoorUserCategory;

    protected View volumeItem;
    protected TextView volumeKeyText, volumeText;

    /**
     * Null until the first "197" item is preselected in add mode or the user picks one;
     * submitVLockerBox rejects a null value.
     */
    protected CategoryResp.Category volumeCategory;

    /**
     * Set by the host when editing; model, version and open-door-user picks are written back into
     * it, and its type selects which place type category triggers a place request.
     */
    private TerminalResp.TerminalInfo terminalInfo;

    /**
     * Left empty: only onItemSelected reacts to OptionsDialog picks.
     */
    @Override
    public void onSelectionChanged(int position) {

    }

    @Override
    public void onSelectionCleared(int position) {

    }

    /**
     * Applies the per-type row layout and fires the first requests. For example with terminalType
     * "1226", the network row is hidden, the face, photo and mode rows are shown, the "208" model
     * list is requested, and loadCategoriesByType then requests the "153" place type list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        terminalRequests = new TerminalRequests(getActivity().getApplicationContext());
        if (isVscreenType()) {
            ViewUtil.hide(macAddressItem);
            ViewUtil.hide(uuidItem);
            ViewUtil.hide(netConfigItem);
            ViewUtil.show(bindPlaceItem);
        } else if (isVposType()) {
            ViewUtil.setVisibleState(attendanceView, true);
        } else if (isFaceDetectType()) {
            ViewUtil.hide(netConfigItem);
            ViewUtil.setVisibleState(faceDetectView, true);
            ViewUtil.setVisibleState(attendanceTakePhotoView, true);
            ViewUtil.setVisibleState(findContentView(R.id.item_mode), true);
            requestModelCategories();
        } else if (isVlockerType()) {
            ViewUtil.show(deviceNameItem);
            ViewUtil.show(volumeItem);
            ViewUtil.show(bindPlaceItem);
            ViewUtil.hide(macAddressItem);
            ViewUtil.hide(uuidItem);
            ViewUtil.hide(netConfigItem);
            requestTerminalList();
        }
        // vscreen gets its screen categories and place list here because loadCategoriesByType has
        // no branch for it.
        if (isVscreenType()) {
            requestScreenList();
            requestTerminalList();
        } else {
            loadCategoriesByType();
        }
    }

    //发送请求
    private void requestByType(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("type", type);
        showProgress(R.string.loading_data, true);
        initHandler();
        new CategoryLogic(getActivity().getApplicationContext())
                .requestNewCategoryListWithParams(params, getUserId2(), 0L, type, terminalType, true, new WeakRefResponseListener(this));
    }

    //查询学校的场所列表
    private void requestTerminalList() {
        terminalRequests.getPlaceList(schoolId, (String) null, new WeakRefResponseListener(this));
    }

    /**
     * The reply is read as a CategoryListResp in the 17157 branch of handleResponse.
     */
    private void requestScreenList() {
        showProgress(R.string.loading_data, true);
        initHandler();
        terminalRequests.getVScreenCategories(schoolId, new WeakRefResponseListener(this));
    }

    /**
     * Maps the terminal type to the category list code to load: "187" for 1227 and "153" for 1226.
     * For 1221 two lists go out, "219" and then "197", and handleResponse tells them apart by
     * type, so they may arrive in any order.
     */
    private void loadCategoriesByType() {
        String type = null;
        if (isVposType()) {
            type = "187";
        } else if (isFaceDetectType()) {
            type = "153";
        } else if (isVlockerType()) {
            type = "197";
            requestByType("219");
        }
        requestByType(type);
    }

    /**
     * Requests the "208" list without groupId or terminal type; its reply only fills modelDialog
     * and preselects nothing.
     */
    private void requestModelCategories() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "208");
        initHandler();
        new CategoryLogic(getActivity().getApplicationContext())
                .requestNewCategoryListWithParams(params, getUserId2(), 0L,
                        "208", null, true, new WeakRefResponseListener(this));
    }

    /**
     * Reloads the place list that fits the chosen category. For type 1227, value "1" shows the
     * bind-place row and loads all places, and value "2" shows the school door rows and filters
     * places by the category flag. For 1226 the category value is the filter. Other types and
     * other values send nothing. Each reply replaces the stored place list and, in add or details
     * mode, the chosen place.
     */
    protected void onCategorySelected(CategoryResp.Category category) {
        if (isVposType()) {
            if ("1".equals(category.getValue())) {
                ViewUtil.hide(schoolDoorItem);
                ViewUtil.hide(schoolDoorDirectionItem);
                ViewUtil.show(bindPlaceItem);
                initHandler();
                terminalRequests.getPlaceList(schoolId, (String) null, new WeakRefResponseListener(this));
            } else if ("2".equals(category.getValue())) {
                ViewUtil.hide(bindPlaceItem);
                ViewUtil.show(schoolDoorItem);
                ViewUtil.show(schoolDoorDirectionItem);
                initHandler();
                terminalRequests.getPlaceList(schoolId, category.getFlag(), new WeakRefResponseListener(this));
            }
        } else if (isFaceDetectType()) {
            ViewUtil.show(bindPlaceItem);
            initHandler();
            terminalRequests.getPlaceList(schoolId, category.getValue(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Sets the volume category and its label. The vlocker submit reads
     * volumeCategory as the box total count.
     */
    protected void setVolumeCategory(CategoryResp.Category category, String items) {
        volumeCategory = category;
        volumeText.setText(items);
    }

    /**
     * BleConnector callback; dismisses the progress shown by bindBleDevice. A null cfg is still
     * stored but leaves the label untouched, and ipAssignment is an int, so it is compared with
     * the enum ordinal.
     */
    @Override
    public void onIpConfigChanged(IpConfigurationInfo cfg) {
        dismissProgress();
        ipConfig = cfg;
        if (cfg != null) {
            if (cfg.ipAssignment == IpConfigurationInfo.IpAssignment.UNASSIGNED.ordinal()) {
                netConfigText.setText(R.string.smart_terminal_info_network_config_error);
            } else {
                netConfigText.setText(cfg.ip);
            }
        }
    }

    /**
     * Must be set before the category replies arrive, since handleResponse reads it to pick the
     * matching place type.
     */
    public void setTerminalInfo(TerminalResp.TerminalInfo terminalInfo) {
        this.terminalInfo = terminalInfo;
    }

    /**
     * Ignores replies once the fragment is detached. A missing body or any code other than 1 only
     * dismisses progress and shows the error, so no branch below runs for failed calls.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            Request requestInfo = response.getRequestInfo();
            BaseResp baseResp = (BaseResp) response.getData();
            if (baseResp == null || baseResp.getCode() != 1) {
                dismissProgress();
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }

            int requestId = requestInfo.getRequestId();
            switch (requestId) {
                case 1280:
                    dismissProgress();
                    // All category lists share id 1280; the CategoryParams attached to the request
                    // carries the type code that tells them apart.
                    String type = ((CategoryLogic.CategoryParams) requestInfo.getData()).getType();
                    ArrayList<CategoryResp.Category> categories = ((CategoryResp) response.getData()).getCategorys();
                    if (Utility.isNotEmpty(categories)) {
                        if ("187".equals(type) || "153".equals(type)) {
                            placeTypeDialog = new OptionsDialog(getActivity());
                            placeTypeDialog.setItemListener(this);
                            for (int index = 0, size = categories.size(); index < size; ++index) {
                                CategoryResp.Category c = categories.get(index);
                                String item = c.getName();
                                // In add mode the first place type is preselected and its place
                                // list requested at once; for example a first item with value "1"
                                // on a 1227 terminal loads all school places and preselects the
                                // first one.
                                if (index == 0 && isAddMode()) {
                                    placeTypeCategory = c;
                                    placeTypeText.setText(item);
                                    onCategorySelected(c);
                                }
                                // When editing, only the place request for the item whose value
                                // equals terminalInfo.type is fired; placeTypeCategory and
                                // placeTypeText are not changed here.
                                if (terminalInfo != null) {
                                    String value = c.getValue();
                                    if (terminalInfo.type.equals(value)) {
                                        onCategorySelected(c);
                                    }
                                }
                                placeTypeDialog.addItemWithData(index, item, c);
                            }
                        } else if ("197".equals(type)) {
                            volumeDialog = new OptionsDialog(getActivity());
                            volumeDialog.setItemListener(this);
                            for (int index = 0, size = categories.size(); index < size; ++index) {
                                CategoryResp.Category c = categories.get(index);
                                String item = c.getName();
                                // Preselects the first volume in add mode without any place
                                // request.
                                if (index == 0 && isAddMode()) {
                                    setVolumeCategory(c, item);
                                }
                                volumeDialog.addItemWithData(index, item, c);
                            }
                        } else if ("219".equals(type)) {
                            placeTypeDialog = new OptionsDialog(getActivity());
                            placeTypeDialog.setItemListener(this);
                            for (int index = 0, size = categories.size(); index < size; ++index) {
                                CategoryResp.Category c = categories.get(index);
                                String item = c.getName();
                                if (index == 0 && isAddMode()) {
                                    placeTypeCategory = c;
                                    placeTypeText.setText(item);
                                }
                                placeTypeDialog.addItemWithData(index, item, c);
                            }
                        } else if ("208".equals(type)) {
                            modelDialog = new OptionsDialog(getActivity());
                            modelDialog.setItemListener(this);
                            for (int index = 0, size = categories.size(); index < size; ++index) {
                                CategoryResp.Category c = categories.get(index);
                                String item = c.getName();
                                modelDialog.addItemWithData(index, item, c);
                            }
                        }
                    }
                    break;
                case 16393:
                    handleErrorResponse(response);
                    break;
                // In add mode the first screen category is preselected; the whole list, even when
                // empty or null, is kept on placeTypeItem's tag for the picker that onClick opens.
                case 17157:
                    dismissProgress();
                    CategoryListResp categoryListResp = (CategoryListResp) response.getData();
                    List<VScreenSpacesResp.Category> screenCates = categoryListResp.getCategories();
                    if (Utility.isNotEmpty(screenCates) && isAddMode()) {
                        screenCategory = screenCates.get(0);
                        placeTypeText.setText(screenCategory.getName());
                    }
                    placeTypeItem.setTag(screenCates);
                    break;
                // Each of these ids ends the screen with RESULT_OK-style result through
                // setResultAndFinish and an empty Intent.
                case 16385:
                case 16386:
                case 16389:
                case 16390:
                case 17156:
                case 17411:
                    dismissProgress();
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Dispatches by dialog identity. A place type pick also reloads the place list. A mode pick
     * sets the take-meal and open-permission rows: "1" shows take-meal only, "2" shows
     * open-permission only, "3" hides both, and any other value leaves them as they are.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem oi) {
        if (dialog.equals(placeTypeDialog)) {
            placeTypeCategory = (CategoryResp.Category) oi.getData();
            String item = placeTypeCategory.getName();
            placeTypeText.setText(item);
            onCategorySelected(placeTypeCategory);
        } else if (dialog.equals(modelDialog)) {
            modelCategory = (CategoryResp.Category) oi.getData();
            String item = modelCategory.getName();
            modelText.setText(item);
            //人证机模式变化处理
            if ("1".equals(modelCategory.getValue())) {
                ViewUtil.setVisibleState(takeMealView, true);
                ViewUtil.setVisibleState(findContentView(R.id.vpos_open_permission), false);
            } else if ("2".equals(modelCategory.getValue())) {
                ViewUtil.setVisibleState(takeMealView, false);
                ViewUtil.setVisibleState(findContentView(R.id.vpos_open_permission), true);
            } else if ("3".equals(modelCategory.getValue())) {
                ViewUtil.hide(takeMealView);
                ViewUtil.hide(findContentView(R.id.vpos_open_permission));
            }
            if (terminalInfo != null) {
                terminalInfo.modelType = modelCategory.getValue();
                terminalInfo.modelName = modelCategory.getName();
            }
        } else if (dialog.equals(volumeDialog)) {
            volumeCategory = (CategoryResp.Category) oi.getData();
            String item = volumeCategory.getName();
            volumeText.setText(item);
            // onCategorySelected only acts for the 1227 and 1226 types, so for the volume list
            // this call changes nothing visible.
            onCategorySelected(volumeCategory);
        }
    }

    /**
     * Keeps the text before the first comma: "2.1.0,b7" gives "2.1.0", and a string without a
     * comma is kept whole. The value is written both to terminalInfo, if present, and to the field
     * used by the submit methods.
     */
    @Override
    public void onVersionReceived(String version) {
        if (isAdded()) {
            String ver = version.split(",")[0];
            if (terminalInfo != null) {
                terminalInfo.version = ver;
            }
            this.version = ver;
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> user) {
        super.onPermissionsResult(requestCode, user);
        // Only the first permission in the list is checked; when it is the camera, the QR scanner
        // opens and its result comes back under code 844.
        if (Manifest.permission.CAMERA.equals(user.get(0))) {
            Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
            intent.putExtra("scan_result", true);
            intent.putExtra("get_terminal_info", true);
            startActivityForResult(intent, 844);
        }
    }

    @Override
    public void showRebootSuccess() {
        ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_is_reboot);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Handles a place list reply. In add or details mode the first place becomes the bound place,
     * but only add mode shows its name. On an empty list, VLockerDetailsFragment drops the place,
     * while other screens clear place and labels only when not editing. Both tags receive the list
     * in every case, for the selection screens.
     */
    protected void handleErrorResponse(Response response) {
        PlacesResp placesResp = (PlacesResp) response.getData();
        if (Utility.isNotEmpty(placesResp.places) && (isAddMode() || isDetailsMode())) {
            place = placesResp.places.get(0);
            if (isAddMode()) {
                bindPlaceText.setText(place.name);
                schoolDoorText.setText(place.name);
            }
        } else {
            if (this instanceof VLockerDetailsFragment) {
                place = null;
            } else if (terminalInfo == null) {
                place = null;
                bindPlaceText.setText("");
                schoolDoorText.setText("");
                terminalInfo = null;
            }
        }
        bindPlaceItem.setTag(placesResp.places);
        schoolDoorItem.setTag(placesResp.places);
    }

    public void setTerminalType(String type) {
        terminalType = type;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_terminal_details;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * Decided by the concrete subclass; a subclass that is neither AddTerminalFragment nor
     * TerminalDetailsFragment reports false for both modes.
     */
    public boolean isAddMode() {
        return (this instanceof AddTerminalFragment);
    }

    public boolean isDetailsMode() {
        return (this instanceof TerminalDetailsFragment);
    }

    /**
     * Checks serial number, place type, place, then for 1226 the mode and, in mode "2", the
     * open-door user, and stops at the first failing check with a toast. The common fields are
     * filled next; bluetooth is "1" only when a network config was read over Bluetooth.
     */
    protected void submitTerminal() {
        if (ViewUtil.isEmptyText(serialNumEdit)) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_serial_number_empty);
        } else if (placeTypeCategory == null) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_place_type_empty);
        } else if (place == null) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_bind_place_empty);
        } else if (isFaceDetectType() && (modelCategory == null)) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_vpos_mode_empty);
        } else if (isFaceDetectType() && "2".equals(modelCategory.getValue())
                && openDoorUserCategory == null) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_vpos_perssion_empty);
        } else {
            TerminalResp.TerminalInfo vpos = new TerminalResp.TerminalInfo();
            vpos.schoolId = Long.valueOf(schoolId);
            vpos.placeId = place.id;
            // MAC is trimmed and upper-cased, so "aa:bb:cc:dd:ee:ff" is sent as
            // "AA:BB:CC:DD:EE:FF".
            vpos.macAddress = macEdit.getText().toString().trim().toUpperCase();
            vpos.uuid = uuidEdit.getText().toString().trim();
            if (ipConfig != null) {
                vpos.bluetooth = "1";
                // The assignment is sent as its ordinal in text form, e.g. 0 becomes "0".
                vpos.isAutoIp = String.valueOf(ipConfig.ipAssignment);
                vpos.ipAddress = ipConfig.ip;
                vpos.netmask = ipConfig.networkPrefix;
                vpos.gateway = ipConfig.gateway;
                vpos.dns1 = ipConfig.dns1;
                vpos.dns2 = ipConfig.dns2;
            } else {
                vpos.bluetooth = "2";
            }
            vpos.version = version;
            vpos.orientation = portraitCheck.isChecked() ? "1" : "2";

            showProgress(R.string.submitting_data, true);
            initHandler();

            // 1227 sends the serial as serialNumber with the category value as type through
            // addVBox; 1226 sends it as code with the category id through addVPos.
            if (isVposType()) {
                vpos.isAttendance = UIAction.getCheckedFlag(attendanceCheck);
                vpos.serialNumber = serialNumEdit.getText().toString().trim();
                vpos.type = placeTypeCategory.getValue();
                terminalRequests.addVBox(vpos, new WeakRefResponseListener(this));

            } else if (isFaceDetectType()) {
                vpos.isFaceDetect = UIAction.getCheckedFlag(faceDetectCheck);
                vpos.modelType = modelCategory.getValue();
                vpos.modelName = modelCategory.getName();
                // In every mode other than "1", openDoorUserCategory is sent when one was chosen.
                // The earlier validation only requires it for mode "2".
                if ("1".equals(modelCategory.getValue())) {
                    vpos.isTakeMealModel = UIAction.getCheckedFlag(takeMealCheck);
                } else if (openDoorUserCategory != null) {
                    vpos.openDoorUser = openDoorUserCategory.getValue();
                    vpos.openDoorUserName = openDoorUserCategory.getName();
                }
                vpos.attendanceTakePhoto = UIAction.getCheckedFlag(attendanceTakePhotoCheck);
                vpos.code = serialNumEdit.getText().toString().trim();
                vpos.categoryId = String.valueOf(placeTypeCategory.getId());
                terminalRequests.addVPos(vpos, new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Validates serial, screen category and place in that order, then wraps one screen entry in
     * TerminalResp.screens and sends it with editVScreen.
     */
    protected void submitScreen() {
        if (ViewUtil.isEmptyText(serialNumEdit)) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_serial_number_empty);
        } else if (screenCategory == null) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_place_type_empty);
        } else if (place == null) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_bind_place_empty);
        } else {
            showProgress(R.string.submitting_data, true);
            initHandler();

            TerminalResp terminalResp = new TerminalResp();
            ArrayList<TerminalResp.TerminalInfo> screenInfos = new ArrayList<>();
            TerminalResp.TerminalInfo screenInfo = new TerminalResp.TerminalInfo();
            screenInfo.serialNumber = serialNumEdit.getText().toString().trim();
            screenInfo.categoryId = String.valueOf(screenCategory.getId());
            screenInfo.placeId = place.id;
            screenInfo.schoolId = Long.valueOf(schoolId);
            screenInfos.add(screenInfo);
            terminalResp.screens = screenInfos;
            terminalRequests.editVScreen(terminalResp, new WeakRefResponseListener(this));
        }
    }

    /**
     * Validates name, serial, place type, volume and place in that order. The box total count is
     * the volume category value parsed as a Long, so a value of "24" becomes 24.
     */
    protected void submitVLockerBox() {
        if (ViewUtil.isEmptyText(deviceNameEdit)) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_device_name_empty);
        } else if (ViewUtil.isEmptyText(serialNumEdit)) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_serial_number_empty);
        } else if (placeTypeCategory == null) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_place_type_empty);
        } else if (volumeCategory == null) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_place_volume_empty);
        } else if (place == null) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_bind_place_empty);
        } else {
            showProgress(R.string.submitting_data, true);
            initHandler();
            VLockerBoxsResp.Box vLocker = new VLockerBoxsResp.Box();
            vLocker.setName(deviceNameEdit.getText().toString().trim());
            vLocker.setBoxcode(serialNumEdit.getText().toString().trim());
            vLocker.setSchoolId(Long.valueOf(schoolId));
            vLocker.setPlaceId(place.id);
            vLocker.boxType = placeTypeCategory.getValue();
            vLocker.version = version;
            vLocker.setTotalCount(Long.valueOf(volumeCategory.getValue()));
            terminalRequests.addVLockerBox(vLocker, new WeakRefResponseListener(this));
        }
    }

    /**
     * Disconnects the pen's Bluetooth link first. An empty MAC does nothing, an invalid one only
     * shows a toast, and a valid one reuses the static connector, disconnecting any earlier link
     * before connecting. The outcome arrives through onIpConfigChanged.
     */
    protected void bindBleDevice() {
        // 先断开点阵笔的蓝牙连接
        if (VPenHelper.getInstance().getPenComm().isBluetoothEnabled()) {
            VPenHelper.getInstance().disconnect();
        }
        String macAddress = macEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(macAddress)) {
            if (!StringUtils.isMacAddress(macAddress)) {
                ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_mac_error);
            } else {
                showProgress(R.string.ble_conn, true);
                if (bleConnector == null) {
                    bleConnector = new BleConnector();
                    bleConnector.setCallback(this);
                } else {
                    bleConnector.disconnect();
                }
                bleConnector.connect(macAddress);
            }
        }
    }

    /**
     * Called at the end of onViewCreated; every listener routes into onClick or onCheckedChanged
     * of this fragment.
     */
    protected void bindClickListeners() {
        findContentView(R.id.item_serial_num).setOnClickListener(this);
        macAddressItem.setOnClickListener(this);
        uuidItem.setOnClickListener(this);
        versionItem.setOnClickListener(this);
        bluetoothItem.setOnClickListener(this);
        netConfigItem.setOnClickListener(this);
        placeTypeItem.setOnClickListener(this);
        vscreenDisplayItem.setOnClickListener(this);
        findContentView(R.id.item_bind_place).setOnClickListener(this);
        findContentView(R.id.item_school_door_name).setOnClickListener(this);
        portraitCheck.setOnCheckedChangeListener(this);
        landscapeCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Bluetooth and version rows appear only for the 1227 and 1221 types; the reboot button is
     * shown for every type.
     */
    protected void updateTerminalViews() {
        if (isVposType() || isVlockerType()) {
            bluetoothItem.setVisibility(View.VISIBLE);
            versionItem.setVisibility(View.VISIBLE);
            versionItem.setOnClickListener(this);
        }
        rebootButton.setVisibility(View.VISIBLE);
        rebootButton.setOnClickListener(this);
    }

    protected void showUnbindButton() {
        unbindButton.setVisibility(View.VISIBLE);
        unbindButton.setOnClickListener(this);
    }

    protected void disableInputs() {
        serialNumEdit.setEnabled(false);
        macEdit.setEnabled(false);
        uuidEdit.setEnabled(false);
    }

    /**
     * The title button asks for the camera permission, which leads to the scanner. The network row
     * opens NetworkConfigFragment when a usable config exists; without one it starts Bluetooth
     * binding and opens the config screen anyway. The tag set after a scan marks an earlier
     * attempt, so a timeout toast is shown first.
     */
    @Override
    public void onClick(View v) {
        int rId = v.getId();
        if (rId == R.id.title_right_btn) {
            PermissionHelper.getInstance().setFinishOnCancel(false).requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
        } else if (rId == R.id.item_net_cfg) {
            if (ipConfig != null) {
                if (ipConfig.ipAssignment == IpConfigurationInfo.IpAssignment.UNASSIGNED.ordinal()) {
                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_network_config_error);
                } else {
                    NetworkConfigFragment.start(this, 855);
                }
            } else {
                if (netConfigText.getTag() != null) {
                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_connect_ble_timeout);
                }
                bindBleDevice();
                NetworkConfigFragment.start(this, 855);
            }
        } else if (rId == R.id.item_place_type) {
            if (isVscreenType()) {
                // Passes the screen category list stored on the tag by the 17157 branch; it is
                // null until that reply has arrived.
                VSreenTypeFragment.openTypePickerForResult(BaseTerminalFragment.this, 866, (ArrayList<VScreenSpacesResp.Category>) placeTypeItem.getTag());
            } else {
                if (placeTypeDialog != null) {
                    if (!placeTypeDialog.isShowing()) {
                        placeTypeDialog.show();
                    }
                }
            }
        } else if (rId == R.id.item_volume) {
            if (volumeDialog != null) {
                if (!volumeDialog.isShowing()) {
                    volumeDialog.show();
                }
            }
        } else if (rId == R.id.item_bind_place) {
            ArrayList<PlacesResp.Place> places = (ArrayList<PlacesResp.Place>) bindPlaceItem.getTag();
            String title = AppResources.getString(R.string.smart_terminal_info_bind_place);
            SelectBindPlaceFragment.startWithPlaces(this, title, places, "1", schoolId, 833);
        } else if (rId == R.id.item_school_door_name) {
            // Reads bindPlaceItem's tag, which holds the same list as schoolDoorItem's tag because
            // handleErrorResponse sets both; mode "2" instead of "1" tells the selection screen
            // which list it is.
            ArrayList<PlacesResp.Place> places = (ArrayList<PlacesResp.Place>) bindPlaceItem.getTag();
            String title = AppResources.getString(R.string.smart_terminal_info_school_door_name);
            SelectBindPlaceFragment.startWithPlaces(this, title, places, "2", schoolId, 833);
        } else if (rId == R.id.item_mode) {
            if (modelDialog != null) {
                if (!modelDialog.isShowing()) {
                    modelDialog.show();
                }
            }
        } else if (rId == R.id.vpos_open_permission) {
            String title = AppResources.getString(R.string.vpos_open_perssion);
            // Opens the "209" category list; the chosen entry returns under code 102.
            SelectCategoryListFragment.start(this,title, schoolId, groupId, "209", 102);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Results other than RESULT_OK go straight to the superclass, so a cancelled picker leaves
     * every selection unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 844:
                if (data != null) {
                    ScanInfoData scanInfoData = (ScanInfoData) data.getSerializableExtra("data");
                    if (scanInfoData != null) {
                        serialNumEdit.setText(scanInfoData.getClientId());
                        // For the 1246 type only the serial number is taken from the scan.
                        if (!isVscreenType()) {
                            String mac = scanInfoData.getMac();
                            macEdit.setText(mac);
                            uuidEdit.setText(scanInfoData.getUuid());
                        }
                        // For 1227 and 1221, vpos and vlocker, the scan starts Bluetooth
                        // binding.
                        if (isVposType() || isVlockerType()) {
                            netConfigText.setTag(true);
                            bindBleDevice();
                        }
                    }
                }
                break;
            // Ignores the returned Intent and reads the shared ipConfig, which the config screen
            // is expected to have updated.
            case 855:
                if (ipConfig != null) {
                    netConfigText.setText(ipConfig.ip);
                }
                break;
            case 866:

                if (data != null) {
                    screenCategory = (VScreenSpacesResp.Category) data.getSerializableExtra("data");
                    placeTypeText.setText(screenCategory.getName());
                }
                break;
            case 833:
                if (data != null) {
                    // The one chosen place fills both the bind-place and school-door labels.
                    place = (PlacesResp.Place) data.getSerializableExtra("place_name");
                    bindPlaceText.setText(place.name);
                    schoolDoorText.setText(place.name);
                }
                break;
            case 102:
                if (data != null) {
                    openDoorUserCategory = (CategoryResp.Category) data.getSerializableExtra("category_name");
                    openDoorUserText.setText(openDoorUserCategory.getName());
                    // Mirrors the pick into terminalInfo so the edit payload carries it.
                    if (terminalInfo != null) {
                        terminalInfo.openDoorUser = openDoorUserCategory.getValue();
                        terminalInfo.openDoorUserName = openDoorUserCategory.getName();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only a check event is handled: checking one box unchecks the other, while unchecking the
     * only checked box leaves both unchecked, so orientation is then sent as "2".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int rId = buttonView.getId();
            if (rId == R.id.checkbox_1) {
                landscapeCheck.setChecked(false);
            } else if (rId == R.id.checkbox_2) {
                portraitCheck.setChecked(false);
            }
        }
    }

    /**
     * Dismisses the place type and model dialogs and clears the shared connector and config, so
     * the next instance starts without a Bluetooth link or stale network values.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewUtil.resetView(placeTypeDialog);
        ViewUtil.resetView(modelDialog);
        if (bleConnector != null) {
            bleConnector.disconnect();
            bleConnector = null;
        }
        ipConfig = null;
    }

    /**
     * Binds every view field. Android runs this before onActivityCreated, which relies on these
     * fields for its visibility changes.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceNameEdit = (EditText) findContentView(R.id.device_name_edit_text);
        serialNumEdit = (EditText) findContentView(R.id.serial_num_edit_text);
        macEdit = (EditText) findContentView(R.id.mac_edit_text);
        uuidEdit = (EditText) findContentView(R.id.uuid_edit_text);

        deviceNameItem = findContentView(R.id.item_device_name);

        versionItem = findContentView(R.id.item_version);
        versionText = (TextView) versionItem.findViewById(R.id.value);

        rebootButton = findContentView(R.id.reboot_btn);

        bluetoothItem = findContentView(R.id.item_bluetooth);
        bluetoothText = (TextView) bluetoothItem.findViewById(R.id.value);

        netConfigItem = findContentView(R.id.item_net_cfg);
        netConfigText = (TextView) netConfigItem.findViewById(R.id.value);

        placeTypeItem = findContentView(R.id.item_place_type);

        volumeItem = findContentView(R.id.item_volume);
        volumeItem.setOnClickListener(this);
        volumeKeyText = (TextView) volumeItem.findViewById(R.id.key);
        volumeText = (TextView) volumeItem.findViewById(R.id.value);

        vscreenDisplayItem = findContentView(R.id.item_vscreen_display);

        placeTypeText = (TextView) placeTypeItem.findViewById(R.id.value);

        bindPlaceItem = findContentView(R.id.item_bind_place);
        bindPlaceText = (TextView) bindPlaceItem.findViewById(R.id.value);

        schoolDoorItem = findContentView(R.id.item_school_door_name);
        schoolDoorText = (TextView) schoolDoorItem.findViewById(R.id.value);

        schoolDoorDirectionItem = findContentView(R.id.item_school_door_direction);
        portraitCheck = (CheckBox) findContentView(R.id.checkbox_1);
        landscapeCheck = (CheckBox) findContentView(R.id.checkbox_2);

        attendanceView = findContentView(R.id.is_attendance_view);
        faceDetectView = findContentView(R.id.is_face_detect_view);
        takeMealView = findContentView(R.id.is_take_meal_view);
        attendanceTakePhotoView = findContentView(R.id.is_attendance_take_photo_view);
        attendanceCheck = (CheckBox) findContentView(R.id.is_attendance_check_box);
        faceDetectCheck = (CheckBox) findContentView(R.id.is_face_detect_check_box);
        takeMealCheck = (CheckBox) findContentView(R.id.is_take_meal_check_box);
        attendanceTakePhotoCheck = (CheckBox) findContentView(R.id.is_attendance_take_photo_check_box);

        unbindButton = (Button) findContentView(R.id.unbind_btn);
        macAddressItem = findContentView(R.id.item_mac_address);

        uuidItem = findContentView(R.id.item_uuid);

        // Both rows get their title label here; their value TextViews are kept for the mode and
        // open-door user picks.
        modelText = addTitleText(R.id.item_mode, R.string.viot_model, false);
        openDoorUserText = addTitleText(R.id.vpos_open_permission, R.string.vpos_open_perssion, false);

        bindClickListeners();
    }

    //判断是否vpos
    protected boolean isVposType() {
        return "1227".equals(terminalType);
    }

    //判断是否1226刷脸机
    protected boolean isFaceDetectType() {
        return "1226".equals(terminalType);
    }

    //是否是vscreen
    protected boolean isVscreenType() {
        return "1246".equals(terminalType);
    }

    /**
     * Checks the 1221 code used by the vlocker branches.
     */
    protected boolean isVlockerType() {
        return "1221".equals(terminalType);
    }

    /**
     * View fields below are all assigned in onViewCreated and are null before it runs.
     */
    protected View rebootButton;

    protected TextView netConfigText, bindPlaceText, schoolDoorText;
    protected TextView versionText, placeTypeText, bluetoothText;

    protected Button unbindButton;

    protected EditText deviceNameEdit, serialNumEdit, macEdit, uuidEdit;

    protected View deviceNameItem, versionItem, netConfigItem, bindPlaceItem, schoolDoorItem, schoolDoorDirectionItem,
            macAddressItem, placeTypeItem, vscreenDisplayItem, uuidItem, bluetoothItem;

    protected final String defaultDeviceType = "1";
    protected final String defaultDeviceMode = "2";
    public final String defaultDeviceSource = "3";

}
