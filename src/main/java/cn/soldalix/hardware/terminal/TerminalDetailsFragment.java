/*
 * Shows and edits the details of one terminal device that another fragment passes in through
 * start, whose extras are injected into the autowired fields. onViewCreated hands the group, type,
 * school and terminal to the base class, and onActivityCreated then fills the views according to
 * whether the terminal is a vscreen, vpos or face detect type. The title button saves edits, the
 * unbind button confirms and then deletes or marks the device, and the reboot button sends a
 * command. Every request reports back to handleResponse, which picks a result by request id.
 */
package cn.soldalix.hardware.terminal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 终端设备详情查看
 */

@FragmentName("TerminalDetailsFragment")
public class TerminalDetailsFragment extends BaseTerminalFragment  {

    /**
     * 所属群组id
     */
    @SimpleAutowire("group_number")
    private String mGroupNumber;

    /**
     * 所属类型
     */
    @SimpleAutowire("message_type")
    private String mMessageType;

    /**
     * 所属学校id
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;

    /**
     * 终端设备实体
     */
    @SimpleAutowire("data")
    private TerminalResp.TerminalInfo mTerminalInfo;

    /**
     * 启动Activity
     * @param fragment Fragment
     * @param schoolId 所属学校id
     * @param groupNumber 所属群组id
     * @param data 终端设备实体
     * @param messageType 所属类型
     * @param requestCode The request code
     */
    public static void start(Fragment fragment, String schoolId, String groupNumber, TerminalResp.TerminalInfo data,
                             String messageType, int requestCode) {
        // Each extra key must match a @SimpleAutowire name on this class, or the matching field is
        // left unset when the fragment is rebuilt from the intent.
        Intent intent = createActivityIntent(fragment.getContext(), TerminalDetailsFragment.class);
        intent.putExtra("data", data);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("school_id", schoolId);
        // The result comes back to the calling fragment, which receives the empty intent sent by
        // setResultAndFinish once an unbind or save succeeds.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 解绑终端
     */
    private CustomDialog unbindDialog;// 解绑对话框

    /**
     * 显示解绑确认对话框
     */
    private void requestTerminalList() {
        // The dialog is built only once and reused on later taps; the positive listener reads
        // mMessageType and mTerminalInfo when tapped, so it always uses their current values.
        if (unbindDialog == null) {
            unbindDialog = UIAction.createMgDialog((Context) getActivity());
            unbindDialog.setMessageStringRes(R.string.smart_terminal_unbind_confirm);
            unbindDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            unbindDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request helper is created here if needed, because this listener
                            // can run before any other path has created it.
                            if (terminalRequests == null) {
                                terminalRequests = new TerminalRequests(getActivity().getApplicationContext());
                            }
                            // submitTerminal runs before the type-specific request, so whatever it
                            // prepares is in place when the delete or edit is sent.
                            showProgress(R.string.smart_terminal_unbinding, true);
                            submitTerminal();
                            // "1227" and "1226" pick the delete call by message type; a vscreen is
                            // unbound through an edit instead, and any other type sends no
                            // request.
                            if ("1227".equals(mMessageType)) {
                                terminalRequests.deleteVBox(mTerminalInfo.id, new WeakRefResponseListener(TerminalDetailsFragment.this));
                            } else if ("1226".equals(mMessageType)) {
                                terminalRequests.deleteVPos(mTerminalInfo.id, new WeakRefResponseListener(TerminalDetailsFragment.this));
                            } else if (isVscreenType()) {
                                // Only the id and status "d" are copied into a fresh TerminalInfo,
                                // so this edit carries just those two fields inside a one-item
                                // screens list.
                                TerminalResp terminalResp = new TerminalResp();
                                ArrayList<TerminalResp.TerminalInfo> terminalInfoList = new ArrayList<TerminalResp.TerminalInfo>();
                                TerminalResp.TerminalInfo  terminalInfo = new TerminalResp.TerminalInfo();
                                terminalInfo.id = mTerminalInfo.id;
                                terminalInfo.status = "d";
                                terminalInfoList.add(terminalInfo);
                                terminalResp.screens = terminalInfoList;
                                terminalRequests.editVScreen(terminalResp, new WeakRefResponseListener(TerminalDetailsFragment.this));
                            }
                        }
                    }
            );
        }

        unbindDialog.show();
    }

    private CustomDialog rebootDialog;

    /**
     * 显示重启提示对话框
     */
    private void requestScreenList() {
        // Like the unbind dialog, the reboot notice is built once and reused.
        if (rebootDialog == null) {
            rebootDialog = UIAction.createMgDialog((Context) getActivity());
            rebootDialog.setMessageStringRes(R.string.smart_terminal_is_reboot);
            rebootDialog.alignMessage(17);
            // Both buttons are labelled ok, but the negative one is hidden just below, leaving a
            // single ok button that only closes the notice.
            rebootDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), null);
            rebootDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), null);
            // The cast fails with a ClassCastException unless createMgDialog returns an
            // MgAlertDialog.
            MgAlertDialog dialog = (MgAlertDialog) rebootDialog;
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
        rebootDialog.show();
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached, when getActivity would return
        // null, so nothing is handled then.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        BaseResp baseResp = (BaseResp) response.getData();
        // Only a non-null body with code 1 counts as success; a null body or any other code
        // dismisses the progress and shows the error.
        if (baseResp != null && baseResp.getCode() == 1) {
            switch (r.getRequestId()) {
                // Request ids 16387 and 16391 are handled as completed changes: the progress is
                // closed, a toast is shown and the screen finishes with an empty OK result.
                case 16387:
                case 16391:
                    // 操作成功，返回上一页
                    dismissProgress();
                    ToastUtils.showShortRes(getActivity(), R.string.action_successful);
                    setResultAndFinish(new Intent());
                    break;
                // For ids 16395 to 16397 the reboot notice dialog is shown and the screen stays
                // open.
                case 16395:
                case 16396:
                case 16397:
                    // 重启命令已下发
                    requestScreenList();
                    break;
                // Successful responses with any other id go to the base class.
                default:
                    super.handleResponse(response);
                    break;
            }

        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }

    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        super.onItemSelected(dialog,item);
        // The base class updates placeTypeCategory first, and only then is it copied into the terminal:
        // as the type value for a vpos, or as the category id for a face detect device.
        if (dialog.equals(placeTypeDialog)) {
            // The copy is skipped when no terminal was passed in, and for vscreen terminals the
            // selection is not stored here.
            if (mTerminalInfo != null) {
                if (isVposType()) {
                    mTerminalInfo.type = placeTypeCategory.getValue();
                } else if (isFaceDetectType()) {
                    mTerminalInfo.categoryId = String.valueOf(placeTypeCategory.getId());
                }
            }
        }
    }

    @Override
    public void onSelectionCleared(int position) {
        if (!isAdded()) {
            return;
        }
        // Only position 0 shows the version update toast; other positions do nothing here.
        if (position == 0) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_check_version_update);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_terminal_details;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no terminal passed in, every view keeps its layout default.
        if (mTerminalInfo != null) {
            macEdit.setText(mTerminalInfo.macAddress);
            showUnbindButton();
            // A vscreen only fills serial number, category, bind place and MAC; the uuid, version
            // and bluetooth rows below are filled only for the other types.
            if (isVscreenType()) {
                serialNumEdit.setText(mTerminalInfo.serialNumber);
                placeTypeText.setText(mTerminalInfo.categoryName);
                bindPlaceText.setText(mTerminalInfo.name);//设置绑定地点
                ViewUtil.show(bindPlaceItem);
            } else {
                if (isVposType()) {
                    attendanceCheck.setChecked("1".equals(mTerminalInfo.isAttendance));
                    serialNumEdit.setText(mTerminalInfo.serialNumber);
                    placeTypeText.setText(mTerminalInfo.typeName);
                    // Type "1" shows the bind place row and type "2" shows the school door rows
                    // with orientation; any other type leaves these rows as they were.
                    if ("1".equals(mTerminalInfo.type)) {
                        ViewUtil.hide(schoolDoorItem);
                        ViewUtil.hide(schoolDoorDirectionItem);
                        ViewUtil.show(bindPlaceItem);
                    } else if ("2".equals(mTerminalInfo.type)) {
                        ViewUtil.hide(bindPlaceItem);
                        ViewUtil.show(schoolDoorItem);
                        ViewUtil.show(schoolDoorDirectionItem);
                        portraitCheck.setChecked("1".equals(mTerminalInfo.orientation));
                        landscapeCheck.setChecked("2".equals(mTerminalInfo.orientation));
                    }
                    // Only vpos terminals start the BLE binding here.
                    bindBleDevice();
                } else if (isFaceDetectType()) {
                    faceDetectCheck.setChecked("1".equals(mTerminalInfo.isFaceDetect));
                    takeMealCheck.setChecked("1".equals(mTerminalInfo.isTakeMealModel));
                    attendanceTakePhotoCheck.setChecked("1".equals(mTerminalInfo.attendanceTakePhoto));
                    // Face detect terminals show code in the serial number field, where vpos
                    // terminals show serialNumber.
                    serialNumEdit.setText(mTerminalInfo.code);
                    placeTypeText.setText(mTerminalInfo.categoryName);
                    ViewUtil.show(bindPlaceItem);
                    modelText.setText(StringUtils.nullToEmpty(mTerminalInfo.modelName));
                    // modelType "1" enables the take-meal item and "2" enables the open permission
                    // item, and the other one is disabled in each case.
                    if ("1".equals(mTerminalInfo.modelType)) {
                        takeMealView.setEnabled(true);
                        findContentView(R.id.vpos_open_permission).setEnabled(false);
                    } else if ("2".equals(mTerminalInfo.modelType)) {
                        takeMealView.setEnabled(false);
                        findContentView(R.id.vpos_open_permission).setEnabled(true);
                        openDoorUserText.setText(mTerminalInfo.openDoorUserName);
                    }
                }
                uuidEdit.setText(String.valueOf(mTerminalInfo.uuid));
                versionText.setText(String.valueOf(mTerminalInfo.version));
                // For example bluetooth "1" shows the normal text in the normal colour, while "0",
                // null or any other value shows the error text in the warning colour.
                boolean equals = "1".equals(mTerminalInfo.bluetooth); // 1 正常，其他 异常
                bluetoothText.setText(equals ? R.string.smart_terminal_device_bluetooth_normal
                        : R.string.smart_terminal_device_bluetooth_error);
                bluetoothText.setTextColor(equals ? AppResources.getColor(R.color.pref_item_value_normal)
                        : AppResources.getColor(R.color.text_warn));
                // Both the bind place and school door texts get the name, so whichever row the
                // type shows already holds it.
                bindPlaceText.setText(mTerminalInfo.name);
                schoolDoorText.setText(mTerminalInfo.name);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 833: {
                    // The base class runs first so that place holds the chosen value before its id
                    // is copied into the terminal.
                    super.onActivityResult(requestCode, resultCode, data);
                    if (mTerminalInfo != null) {
                        mTerminalInfo.placeId = place.id;
                    }
                    break;
                }

                case 866: {
                    // As with the place, the base class updates screenCategory before its id is
                    // stored as the category id string.
                    super.onActivityResult(requestCode, resultCode, data);
                    if (mTerminalInfo != null) {
                        mTerminalInfo.categoryId = String.valueOf(screenCategory.getId());
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // Cancelled or failed results still reach the base class, which may need them.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.unbind_btn) {
            requestTerminalList();
        } else if (id == R.id.title_right_img_btn) {
            if (mTerminalInfo != null) {
                showProgress(R.string.submitting_data, true);
                // A vscreen save sends the whole edited terminal in a one-item screens list,
                // skipping the IP, bluetooth and orientation fields set for the other types.
                if (isVscreenType()) {
                    TerminalResp terminalResp = new TerminalResp();
                    ArrayList<TerminalResp.TerminalInfo> terminalInfoList = new ArrayList<TerminalResp.TerminalInfo>();
                    terminalInfoList.add(mTerminalInfo);
                    terminalResp.screens = terminalInfoList;
                    submitTerminal();
                    terminalRequests.editVScreen(terminalResp, new WeakRefResponseListener(this));
                } else {
                    // When ipConfig is set, bluetooth is set to "1" and the IP settings are
                    // copied; without it, bluetooth becomes "2" and the IP fields keep their
                    // earlier values.
                    if (ipConfig != null) {
                        mTerminalInfo.bluetooth = "1";
                        mTerminalInfo.isAutoIp = String.valueOf(ipConfig.ipAssignment);
                        mTerminalInfo.ipAddress = ipConfig.ip;
                        mTerminalInfo.netmask = ipConfig.networkPrefix;
                        mTerminalInfo.gateway = ipConfig.gateway;
                        mTerminalInfo.dns1 = ipConfig.dns1;
                        mTerminalInfo.dns2 = ipConfig.dns2;
                    } else {
                        mTerminalInfo.bluetooth = "2";
                    }
                    // Orientation is written for every non-vscreen type, so with portrait
                    // unchecked the value is "2" even when landscape is not checked either.
                    mTerminalInfo.orientation = portraitCheck.isChecked() ? "1" : "2";
                    submitTerminal();
                    // The check boxes are read into the terminal just before the request, so the
                    // flags sent match the screen at the moment of saving.
                    if (isVposType()) {
                        mTerminalInfo.isAttendance = UIAction.getCheckedFlag((Checkable) attendanceCheck);
                        terminalRequests.modifyVBox(mTerminalInfo, new WeakRefResponseListener(this));
                    } else if (isFaceDetectType()) {
                        mTerminalInfo.isFaceDetect = UIAction.getCheckedFlag((Checkable) faceDetectCheck);
                        mTerminalInfo.isTakeMealModel = UIAction.getCheckedFlag((Checkable) takeMealCheck);
                        mTerminalInfo.attendanceTakePhoto = UIAction.getCheckedFlag((Checkable) attendanceTakePhotoCheck);
                        terminalRequests.modifyVPos(mTerminalInfo, new WeakRefResponseListener(this));
                    }
                }
            }
        } else if (id == R.id.item_version) { // 版本
            // The version check is written only when a BLE connection object exists; otherwise the
            // tap does nothing.
            if (bleConnector != null) {
                bleConnector.writeVersionCheck(1);
            }
        } else if (id == R.id.reboot_btn) { // 重启
            // The reboot command goes to the channel that matches the terminal type, and a
            // terminal of no known type sends nothing.
            if (isFaceDetectType()) {
                terminalRequests.publishCmdToVPos(String.valueOf(mTerminalInfo.id), new WeakRefResponseListener(this));
            } else if (isVposType()) {
                terminalRequests.publishCmdToVBox(String.valueOf(mTerminalInfo.id), new WeakRefResponseListener(this));
            } else if (isVscreenType()) {
                terminalRequests.publishCmdToVScreen(String.valueOf(mTerminalInfo.id), new WeakRefResponseListener(this));
            }
        } else if (id != R.id.item_vscreen_display) {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Open dialogs are closed with the view, since they were built on this fragment's activity
        // and would otherwise outlive the views that opened them.
        if (unbindDialog != null) {
            unbindDialog.dismiss();
        }
        if (rebootDialog != null) {
            rebootDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The autowired values are passed to the base class before disableInputs and
        // updateTerminalViews run, since those two calls come after and run with these values
        // already set.
        setGroupId(mGroupNumber);
        setTerminalType(mMessageType);
        setSchoolId(mSchoolId);
        setTerminalInfo(mTerminalInfo);
        setTitleRes(R.string.smart_terminal_device_details);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // 键盘默认隐藏
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Inputs start disabled, and the base class decides which views to show for the terminal
        // type set above.
        disableInputs();
        updateTerminalViews();
    }
}
