/*
 * Shows the details of a paired band or badge (user profile, student number, card id and a string
 * the device reports) and lets the user check for firmware updates, reset the device or unbind the
 * card. BLE work starts only once a connection exists: startBleSession writes a system command,
 * and when the device answers with a string it is shown in the version row and sent to the
 * server's version check. handleResponse then reuses or downloads the firmware image, and
 * checkVersionUpdate chooses between an upgrade dialog and the up-to-date dialog. mFromVBadge
 * switches each of these steps between the badge and band variants of commands, texts and server
 * calls.
 */
package cn.soldalix.hardware.band;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.AsyncTaskManager;

import com.soldalix.SimpleAutowire;

import java.io.File;
import java.util.List;

@FragmentName("AboutBandFragment")
public class AboutBandFragment extends InputBaseInfoFragment implements DialogInterface.OnClickListener, BleManager.BleStateListener {

    /**
     * Latest version from the server reply. It is compared by major prefix against the string
     * shown in versionView.
     */
    private String latestVersion;
    /**
     * Path of a complete firmware image. It stays null until one is found in the cache or a
     * finished download has been renamed into place, so checkVersionUpdate cannot offer an upgrade
     * before the file exists.
     */
    private String firmwarePath;
    private BleDevice device;
    private HardwareRequest bandService;
    private BleManager bleManager = BleManager.getInstance();
    // 重置确认对话框
    private CustomDialog resetDialog;
    // 升级对话框
    private CustomDialog updateDialog;
    // 最新版本对话框
    private CustomDialog latestDialog;
    /**
     * Receiver that waits for "action_conn_succ" when no connection existed at start. It is
     * unregistered in onDestroyView.
     */
    private MGReceiver connReceiver;
    @SimpleAutowire("id")
    private Long mId;
    @SimpleAutowire("from_vbadge")
    private Boolean mFromVBadge;
    @SimpleAutowire("card_id")
    private String mCardIdStr;

    private TextView cardIdView;
    private TextView studentNumberView;
    /**
     * Card record used by unbindCard. onViewCreated sets it from mId, and bindUserInfo overwrites
     * it when it finds a card belonging to mUid.
     */
    private Long cardRecordId;
    @SimpleAutowire("text")
    private String mUid;
    private TextView versionView;

    /**
     * Becomes true once a version reply has arrived. An empty version state then shows the
     * up-to-date dialog only after the server has answered.
     */
    private boolean versionChecked;

    /**
     * Final path of a firmware download in progress. The download itself writes to this path with
     * ".tmp" appended.
     */
    private String pendingFirmwarePath;


    public static Intent newIntent(Context context, String id, boolean fromVBadge, Long cardRecordId, String toUid) {

        return IntentAutowire.injectIntent(createActivityIntent(context, AboutBandFragment.class), AboutBandFragment.class, id, fromVBadge, cardRecordId, toUid);
    }

    /**
     * Fills the profile rows from a user info reply, whether cached or fresh. A missing sex shows
     * as empty, a value equal to Constants.PageMode.FIRST gets the male label, and any other value
     * gets the female label.
     */
    private void bindUserInfo(UserBaseInfoResp response) {
        UserBaseInfoResp.UserBaseData user = response.getUser();
        if (user != null) {
            nameView.setText(StringUtils.nullToEmpty(user.getName()));

            int sex = user.sex == null ? 0 : user.sex;
            sexView.setText(sex == 0 ? "" : (Constants.PageMode.FIRST.intValue() == sex ?
                    getString(R.string.sex_man) : getString(R.string.sex_woman)));

            String birthday = user.birthDay;
            if (!StringUtils.isEmpty(birthday)) {
                birthDate = DateTimeUtil.parseDate(getActivity(), birthday);
                // Values longer than 12 characters are cut to their first 11. A 19 character
                // "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD " with a trailing space, while values
                // of 12 characters or fewer are kept whole.
                birthdayView.setText(birthday.length() > 12 ? birthday.substring(0, 11) : birthday);
            }

            heightView.setText(user.height == null ? "" :
                    (String.valueOf(user.height.intValue()) + getString(R.string.unit_of_length)));
            weightView.setText(user.weight == null ? "" :
                    (String.valueOf(user.weight.intValue()) + getString(R.string.unit_of_weight)));
            // Only the band variant reads the card list. The loop has no break, so if several
            // cards belong to mUid the last one wins.
            if (!mFromVBadge) {
                List<BandRequest.BindResult> cards = user.cards;
                if (Utility.isNotEmpty(cards)) {
                    for (BandRequest.BindResult card : cards) {
                        if (String.valueOf(card.userId).equals(mUid)) {
                            this.cardRecordId = card.id;
                            this.cardIdView.setText(StringUtils.nullToEmpty(card.cardId));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the trimmed device string and the stored device's mac field to the badge or band
     * version check, and the reply is handled in handleResponse. Nothing is sent when no device is
     * stored or the string is empty.
     */
    private void sendMacRequest(String mac) {
        if (device != null && !StringUtils.isEmpty(mac)) {
            String uuid = device.mac;
            if (mFromVBadge) {
                bandService.checkSchoolBadgeVersion(mac.trim(), uuid, new WeakRefResponseListener(this));
            } else {
                bandService.checkBandVersion(mac.trim(), uuid, new WeakRefResponseListener(this));
            }
        }

    }

    /**
     * Prepares the response handler and request service, then refreshes the student number, which
     * also reloads device for sendMacRequest. Next it writes the system command "05" and registers
     * the string callback. The callback moves to the UI thread before touching versionView, and it
     * does nothing once the fragment has no activity.
     */
    private void startBleSession() {
        initHandler();
        bandService = new HardwareRequest(getActivity().getApplicationContext());
        refreshStudentNumber();
        bleManager.writeStringAndNotify(cn.soldalix.hardware.band.command.BandCommandCode.DATA_UUID, BandCommand.build(BandCommand.BandCommandCode.SYSTEM, "05"), mFromVBadge);
        bleManager.setStringCallback(new BleManager.MacListener() {
            @Override
            public void onString(final String mac) {
                Activity activity = getActivity();
                if (!StringUtils.isEmpty(mac) && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            versionView.setText(mac.trim());
                            sendMacRequest(mac);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reloads device from BleManager, and a student number of eight zeros is shown as empty. When
     * no device is stored the row is left unchanged.
     */
    private void refreshStudentNumber() {
        device = bleManager.getDeviceInfo();
        if (device != null) {
            String studenNumber = device.studenNumber;
            if (!StringUtils.isEmpty(studenNumber) && "00000000".equals(studenNumber)) {
                studenNumber = "";
            }
            studentNumberView.setText(studenNumber);
        }

    }

    /**
     * Returns false only when a device is stored but not connected. In that case it shows a toast
     * and restarts the connection by disconnecting and then connecting again. With no stored
     * device it returns true.
     */
    private boolean checkBleConnected() {
        BleManager bleManager = BleManager.getInstance();
        BleDevice device = bleManager.getDeviceInfo();
        boolean flag = true;
        if (device != null && !bleManager.isConnected()) {
            flag = false;
            ToastUtils.showShortRes(getActivity(), mFromVBadge ? R.string.ble_badge_isnt_conned : R.string.ble_isnt_conned);
            bleManager.disconnect();
            bleManager.connect(device);
        }
        return flag;
    }

    /**
     * Reads the old version from versionView and compares it with latestVersion. Jumps from 2 to
     * 3, 3 to 4 and 4 to 2 get the up-to-date dialog; for example, old "2.5" and latest "3.1" hit
     * the first branch. If either version or firmwarePath is missing, nothing is shown until a
     * version reply has arrived. Otherwise the upgrade dialog is offered.
     */
    private void checkVersionUpdate() {
        final String oldVersion = versionView.getText().toString().trim();
        if (isVersionMatch(latestVersion, "3") && isVersionMatch(oldVersion, "2")) {
            Log.e("AboutBandFragment", "showDialog: can't upgrade 2x to 3x");
            showLatestVersionDialog();
        } else if (isVersionMatch(latestVersion, "4") && isVersionMatch(oldVersion, "3")) {
            Log.e("AboutBandFragment", "showDialog: can't upgrade 3x to 4x");
            showLatestVersionDialog();
        } else if (isVersionMatch(latestVersion, "2") && isVersionMatch(oldVersion, "4")) {
            Log.e("AboutBandFragment", "showDialog: can't upgrade 2x to 4x");
            showLatestVersionDialog();
        } else if (StringUtils.isEmpty(oldVersion) || StringUtils.isEmpty(latestVersion) || StringUtils.isEmpty(firmwarePath)) {
            if (versionChecked) {
                showLatestVersionDialog();
            }
        } else {
            // The dialog is built once and reused, so its message keeps the latestVersion present
            // when it was created. The click listener reads latestVersion and firmwarePath at the
            // moment it is pressed.
            if (updateDialog == null) {
                updateDialog = UIAction.createMgDialog(getActivity());
                updateDialog.setMessage(getString(R.string.band_new_version, latestVersion));
                updateDialog.setMessageGravity(Gravity.CENTER);
                updateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.band_version_late), null);
                updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.band_version_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 24576 returns in onActivityResult, which finishes this
                        // screen on success.
                        startActivityForResult(BandOTAFragment.newIntent(getActivity(), latestVersion, firmwarePath), 24576);
                    }
                });
                updateDialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
            }
            updateDialog.show();
        }

    }

    /**
     * A single-button notice built once: both buttons read OK and the negative one is hidden.
     */
    private void showLatestVersionDialog() {
        if (latestDialog == null) {
            latestDialog = UIAction.createMgDialog(getActivity());
            latestDialog.setMessageRes(R.string.version_lastest);
            latestDialog.setMessageGravity(Gravity.CENTER);
            latestDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), null);
            latestDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), null);
            ((MgAlertDialog)latestDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
        latestDialog.show();
    }

    /**
     * The positive button routes to this fragment's DialogInterface onClick, which calls
     * resetBand.
     */
    private void showResetDialog() {
        if (resetDialog == null) {
            resetDialog = UIAction.createMgDialog(getActivity());
            resetDialog.setMessageRes(R.string.text_ble_reset_dialog);
            resetDialog.setMessageGravity(Gravity.CENTER);
            resetDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
            resetDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        }
        resetDialog.show();
    }

    @Override
    protected void handleResponse(Response response) {
        // Dispatches server and file replies by request id, and any id not listed goes to the
        // superclass.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 12033:
                BandRequest bandResponse = (BandRequest) response.getData();
                // On success the stored device is cleared at once. One second later the progress
                // is dismissed, the device is disconnected, and a "base_info_chang" broadcast is
                // sent and also returned as this screen's result.
                if (bandResponse != null && bandResponse.getCode() == 1) {
                    BleManager.getInstance().clearDevice();
                    AsyncTaskManager.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showLongToastRes(R.string.unbind_toast);
                            BleManager.getInstance().disconnect();

                            Intent localIntent = new Intent("base_info_chang");
                            FragmentActivity activity = getActivity();
                            // The delayed task can run after the fragment has left its activity,
                            // and then the broadcast and finish are skipped.
                            if (activity != null) {
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
                                setResultAndFinish(localIntent);
                            }
                        }
                    }, 1000);
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 12035:
                dismissProgress();
                BandRequest request = (BandRequest) response.getData();
                if (request == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                BandRequest.ClientVersion version = request.version;
                // Set even when the reply holds no version, so later taps on the version row can
                // still show the up-to-date dialog.
                versionChecked = true;
                if (version != null) {
                    String oldVersion = versionView.getText().toString().trim();
                    latestVersion = version.currentVersion;

                    // these major version jumps cannot be upgraded, so no firmware is fetched
                    if (isVersionMatch(latestVersion, "3") && isVersionMatch(oldVersion, "2")
                            || isVersionMatch(latestVersion, "4") && isVersionMatch(oldVersion, "3")
                            || isVersionMatch(latestVersion, "2") && isVersionMatch(oldVersion, "4")) {
                        return;
                    }

                    // Firmware is cached per user as version_<latest>.img, so a repeated check for
                    // the same version finds the file and skips the download.
                    String fileName = "/version_" + latestVersion + ".img";

                    FileManager.FileDownloadInfo info = new FileManager.FileDownloadInfo();
                    info.setUrl(ServerUrls.resolveFileUrl(version.downLoadUrl));

                    File dir = Utility.getUserCacheDir(getActivity(), getUserId2());
                    File file = new File(dir.getPath() + fileName);
                    // Cleared first so that a path kept from an earlier version is never offered
                    // together with the new latestVersion.
                    firmwarePath = null;
                    // An existing file is reused and no download starts. Otherwise the firmware is
                    // downloaded to a temporary file and firmwarePath is set once it is complete.
                    if (file.exists()) {
                        firmwarePath = file.getPath();
                    } else {
                        pendingFirmwarePath = file.getPath();
                        File tmp = new File(pendingFirmwarePath + ".tmp");
                        // Any leftover partial file is removed before the new download writes to
                        // the same temporary name.
                        tmp.delete();
                        info.setFilePath(tmp.getPath());
                        FileManager.getInstance(getActivity()).downloadFile(info, null, null,
                                new WeakRefResponseListener(AboutBandFragment.this));
                        showProgress(R.string.get_firmware_hint, false);
                    }
                }
                break;
            // File download reply. Result code 2 renames the temporary file to its final name and
            // sets firmwarePath only if the rename succeeds. The pending path is dropped after
            // result code 2 whether or not the rename worked.
            case 769:
                dismissProgress();
                FileManager.FileResponse fileResponse = (FileManager.FileResponse) response;
                if (2 == fileResponse.getResultCode() && pendingFirmwarePath != null) {
                    if (new File(pendingFirmwarePath + ".tmp").renameTo(new File(pendingFirmwarePath))) {
                        firmwarePath = pendingFirmwarePath;
                    }
                    pendingFirmwarePath = null;
                }
                // The upgrade check runs on its own after result code 2 only while no upgrade
                // dialog has been built yet.
                if (2 == fileResponse
                        .getResultCode() && updateDialog == null) {
                    checkVersionUpdate();
                }
                break;
            // User info reply. Any code other than 1 shows the error and leaves the rows
            // unchanged.
            case 16:
                UserBaseInfoResp baseInfo = (UserBaseInfoResp) response.getData();
                if (baseInfo == null || baseInfo.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                bindUserInfo(baseInfo);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * True when the version starts with the prefix followed by a dot. For example "3.0.1" matches
     * "3", but "30.1" and a bare "3" do not, and null or empty never matches.
     */
    public boolean isVersionMatch(String versionNumber, String versionPre) {
        return StringUtils.isNotEmpty(versionNumber) && versionNumber.startsWith(versionPre + ".");
    }

    /**
     * BleManager calls this after the reset command, and the toast is skipped once the fragment is
     * detached.
     */
    @Override
    public void onAction() {
        if (isAdded()) {
            ToastUtils.showShortRes(getActivity(), R.string.text_ble_reset_success);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.about_band;
    }

    protected void loadParentAndChildren() {
        new UserManager(getActivity().getApplicationContext())
                .loadParentAndChilds(mUid, new WeakRefResponseListener(this));
    }

    /**
     * Shows cached user info, stored under mUid and 16, right away, then requests fresh data.
     */
    @Override
    protected void onContentReady() {
        super.onContentReady();
        UserBaseInfoResp localData = loadUtility(UserBaseInfoResp.class,
                new String[]{mUid, String.valueOf(16)});
        if (localData != null) {
            bindUserInfo(localData);
        }
        loadParentAndChildren();
    }

    /**
     * Does nothing until a card record id is known. Otherwise it sends that record with status "d"
     * and keeps a progress dialog open until the reply is handled.
     */
    public void unbindCard() {
        if (cardRecordId == null) {
            return;
        }
        String id = String.valueOf(cardRecordId);
        initHandler();
        BandRequest bandRequest = new BandRequest();
        BandRequest.CardInfo cardInfo = new BandRequest.CardInfo();
        cardInfo.id = id;
        cardInfo.status = "d";
        bandRequest.card = cardInfo;
        showProgress(R.string.submitting_data, false);
        new HardwareRequest(getActivity().getApplicationContext()).unbindBand(bandRequest, new WeakRefResponseListener(this));
    }

    public void resetBand() {
        // The "FF" system command resets the device, and onAction reports the outcome.
        bleManager.writeStringAndNotify(cn.soldalix.hardware.band.command.BandCommandCode.DATA_UUID, BandCommand.build(BandCommand.BandCommandCode.SYSTEM, "FF"), mFromVBadge);
        bleManager.setActionCallback(this);
    }

    /**
     * mUserId is assigned before super.onActivityCreated so it is already set while the superclass
     * method runs. If the connection state already equals 2, the BLE session starts now. Otherwise
     * it starts when "action_conn_succ" arrives while the fragment is still added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mUserId = mUid;
        super.onActivityCreated(savedInstanceState);
        refreshStudentNumber();
        if (bleManager.getConnectionState() == 2) {
            startBleSession();
        } else {
            connReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
                @Override
                public void onReceive(Intent intent, int resultCode) {
                    if (isAdded()) {
                        startBleSession();
                    }
                }
            }, "action_conn_succ");
        }
    }

    /**
     * Only a successful OTA result that carries data finishes this screen, with an empty result.
     * Every other result goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 24576:
                    // 升级成功
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        resetBand();
    }

    /**
     * The version row runs the connection check, which may start a reconnect, and then the version
     * check. The reset row shows its dialog only when the connection check passes.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.unbind) {
            unbindCard();
        } else if (id == R.id.item_version) {
            checkBleConnected();
            checkVersionUpdate();
        } else if (id == R.id.item_reset) {
            if (checkBleConnected()) {
                showResetDialog();
            }
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (connReceiver != null) {
            connReceiver.unregister();
        }
    }

    /**
     * Builds the rows, and versionView starts empty until the device answers. A connection check
     * runs three seconds later if the fragment is still added, and a positive mId becomes the card
     * record used for unbinding.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sectionTitle.setText("");
        UIAction.setFragmentTitleRes(this, R.string.main_right_menu_act_info);

        UIAction.resetRightButton(view);

        studentNumberView = addTitleTextNoListener(R.id.item_student_num, R.string.student_number);
        cardIdView = addTitleTextNoListener(R.id.item_card_id, mFromVBadge ? R.string.badge_card_id : R.string.band_card_id);
        cardIdView.setText(StringUtils.nullToEmpty(mCardIdStr));
        versionView = addTitleButton(R.id.item_version, R.string.band_ota_version);
        addTitleButton(R.id.item_reset, R.string.text_ble_reset);

        view.findViewById(R.id.unbind).setOnClickListener(this);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    checkBleConnected();
                }
            }
        }, 3000);

        if (mId != null &&mId.longValue() > 0) {
            cardRecordId = mId;
        }
    }
}
