/*
 * Binds a VBand or VBadge to a student: it finds the device over BLE, registers the bind with the
 * server and then connects to it. When a MAC address is supplied, scanning is skipped and the page
 * connects straight away. Otherwise the base scanner collects devices, and reportRunnable sorts
 * them and sends a bind request for the first one. The shared state value gates this flow:
 * reportRunnable does nothing in states 0 and 2, and state 2 also stops the scan loop. A
 * successful bind starts a connection with a 15 second timeout, and the "action_conn_succ"
 * broadcast opens the sport data web page and closes this one.
 */
package cn.soldalix.hardware.band;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.AppAlertDialog;
import cn.soldalix.groups.ui.view.EchoesGroups;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHelper;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.timer.Timer;
import cn.soldalix.groups.utils.timer.TimerManager;

import com.soldalix.SimpleAutowire;

import java.util.concurrent.TimeUnit;

/**
 * 连接VBand
 */
@FragmentName(value = "ConnectVBandFragment")
@TargetApi(18)
public class ConnectVBandFragment extends BaseBleScanFragment {
    /**
     * mSchoolId and mUserId are parsed with Long.parseLong when a bind is sent, so they must hold
     * decimal numbers or a NumberFormatException is thrown.
     */
    @SimpleAutowire(value = "school_id")
    private String mSchoolId;
    @SimpleAutowire(value = "userId")
    private String mUserId;
    @SimpleAutowire(value = "text")
    private String mJson;
    /**
     * A non-empty MAC turns off scanning in shouldScan and leads to a direct connect in
     * onActivityCreated.
     */
    @SimpleAutowire(value = "address")
    private String mMac;
    /**
     * Copied into the chosen device's studenNumber field before the bind request.
     */
    @SimpleAutowire(value = "extension_json")
    private String mStudentNumber;

    /**
     * Read from the arguments with a default of true; when true, the web page Intent gets the
     * "diagnosisCauseText" extra.
     */
    private boolean cancelBleConnect;
    private HardwareRequest bandManager;
    /**
     * Set by reportRunnable before any bind request is sent, and reused by handleResponse on
     * success.
     */
    private BleDevice device;
    private MGReceiver receiver;

    private BandRequest.StudentInfo deviceInfo;
    private EchoesGroups echoesGroups;
    /**
     * Starts from the arguments and is replaced by the server's value after a successful bind,
     * then forwarded to the web page.
     */
    private String cardId;

    /**是否从运动页面进入*/
    private boolean fromEverySport;

    /**是否是徽章*/
    private boolean fromVBadge;

    private Long bindId;

    public static Intent newIntent(Context context, String userId, String schoolId, String address, String extension, String json) {
        return IntentExtras.put(createActivityIntent(context, ConnectVBandFragment.class), ConnectVBandFragment.class, userId, schoolId, address, extension, json);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ble_devices;
    }

    @Override
    protected void initViews(View v) {
        // Badge mode switches the title, background view and connecting text; band mode only shows
        // the other background.
        UIAction.setFragmentTitleRes(this, fromVBadge ? R.string.bind_badge : R.string.bind_band);
        connText = (TextView) v.findViewById(R.id.conn_text);
        echoesGroups = (EchoesGroups) v.findViewById(R.id.echoes_groups);
        echoesGroups.start(2000);
        if (fromVBadge) {
            ViewUtil.show(v.findViewById(R.id.vbadge_bg));
            connText.setText(R.string.ble_vbadge_connectconnecting);
        } else {
            ViewUtil.show(v.findViewById(R.id.bg));
        }
    }

    @Override
    public void setStatusView(final TextView e) {
        // The supplied view is ignored and null is passed to statusHelper instead.
        statusHelper.setStatusView((TextView) null);
    }

    @Override
    public String[] getDeviceNames() {
        // Exactly one name: "VBadge" in badge mode, otherwise "VBand".
        return new String[] { fromVBadge ? "VBadge" : "VBand" };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        cancelBleConnect = arg.getBoolean("cancle_ble_connect", true);
        fromEverySport = arg.getBoolean("extra_from_every_sport", false);
        fromVBadge = arg.getBoolean("from_vbadge", false);
        // Bundle.getLong returns 0 when "id" is missing, so bindId is not null here; it becomes
        // null only after a bind response without userBindId.
        bindId = arg.getLong("id");
        cardId = arg.getString("card_id","");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mJson is parsed into the student info that is attached to each device this page connects
        // to.
        deviceInfo = GsonHelper.getGson().fromJson(mJson, BandRequest.StudentInfo.class);
        reportRunnable = new Runnable() {

            @Override
            public void run() {
                // States 0 and 2 make this a no-op, as does an empty device list, so a run during
                // a pending bind cannot send a second request.
                int status = state.get();
                if (status == 0 || status == 2) {
                    return;
                }
                if (devices.isEmpty()) {
                    return;
                }
                // After sorting, only the first device is bound and the rest are ignored.
                sortDevices(devices);

                device = devices.get(0);
                device.studenNumber = mStudentNumber;
                device.info = deviceInfo;
                setScanEnabled(false); // 关闭扫描
                state.set(2);
                BandRequest request = new BandRequest();
                BandRequest.BindResult result = new BandRequest.BindResult();
                result.macAddress = device.mac;
                request.vdevice = result;
                // type is "9" for a band and is overwritten with "13" below for a badge;
                // request.vdevice refers to this same object, so the later value is the one sent.
                result.type = "9";
                result.userId = Long.parseLong(mUserId);
                result.schoolId = Long.parseLong(mSchoolId);
                showLoading();

                if (fromVBadge) {
                    result.type = "13";
                    getBandManager().bindVBadge(request, new WeakRefResponseListener(ConnectVBandFragment.this));
                } else {
                    getBandManager().bindBand(request, new WeakRefResponseListener(ConnectVBandFragment.this));
                }
            }
        };

        // On "action_conn_succ" the web page opens with userId, schoolId, 0 and 1 filling the four
        // URL placeholders, and then this page closes.
        receiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int what) {
                if (isAdded()) {
                    Intent it = ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data),
                            ServerUrls.formatUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s", mUserId, mSchoolId, 0, 1));

                    it.putExtra("from_vbracelet", true);
                    if (cancelBleConnect) {
                        it.putExtra("diagnosisCauseText", "flag");
                    }
                    it.putExtra("extra_from_every_sport", fromEverySport);
                    it.putExtra("from_vbadge", fromVBadge);
                    it.putExtra("id", bindId);
                    it.putExtra("card_id", cardId);

                    startActivity(it);
                    closePage();
                }
            }
        }, "action_conn_succ");


        // With a known MAC, any current connection is dropped and a type 2 device is connected
        // directly, without a scan or a bind request.
        if (!StringUtils.isEmpty(mMac)) {
            bleManager.disconnect();
            BleDevice info = new BleDevice();
            info.userId = mUserId;
            info.mac = mMac;
            info.type = 2;
            info.info = deviceInfo;
            connectDevice(info);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Ids 12032 and 12040 both carry a bind result; any other response goes to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 12032:
            case 12040:
                // 数据报告回调
                BandRequest request = (BandRequest) response.getData();
                if (request == null || request.getCode() != 1) {
                    // With no data, the response error is shown, state goes back to 1 and scanning
                    // restarts, so reportRunnable can pick a device again.
                    if (request == null) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        state.set(1);
                        setScanEnabled(false);
                        restartScan();
                    } else {
                        if (echoesGroups != null) {
                            echoesGroups.cancelAnimations();
                        }
                        AppAlertDialog alertDialog = (AppAlertDialog) UIAction.createDialog(getActivity());
                        // Codes 82 and 83 choose a band or badge message; any other code sets no
                        // message here.
                        switch (request.getCode()) {
                            case 82:
                                alertDialog.setMessageRes(fromVBadge ? R.string.badge_faild_auth : R.string.band_faild_auth);
                                break;
                            case 83:
                                alertDialog.setMessageRes(fromVBadge ? R.string.badge_faild_rebind : R.string.band_faild_rebind);
                                break;
                        }
                        alertDialog.setMessageGravity(Gravity.CENTER);
                        alertDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE,
                                getString(R.string.band_version_retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry restarts the animation and the scan from state 1; cancel
                                // finishes with an empty result Intent.
                                echoesGroups.start(2000);
                                state.set(1);
                                setScanEnabled(false);
                                restartScan();
                            }
                        });
                        alertDialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE,
                                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResultAndFinish( new Intent());
                            }
                        });
                        // The dialog can only be left through retry or cancel.
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                } else {
                    // 成功
                    BandRequest.BindResult result = request.vdevice;
                    // If the success response has no vdevice, nothing further happens: no connect
                    // and no timeout.
                    if (result != null) {
                        cardId = result.cardId;
                        bindId = result.userBindId == null ? null : Long.valueOf(result.userBindId);
                        //发送广播，绑定状态有更新
                        Intent intent = new Intent("base_info_chang");
                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
                        manager.sendBroadcast(intent);
                        // The device picked by reportRunnable is flagged with isNeedWriteVBand and
                        // given the page's user id before it is connected.
                        device.isNeedWriteVBand = true;
                        device.userId = mUserId;
                        connectDevice(device);

                        // Any earlier timer with this tag is cancelled first, so only one 15
                        // second check runs; on timeout it does nothing if a connection exists or
                        // the fragment is detached, otherwise it shows a toast and closes the
                        // page.
                        TimerManager.getInstance().cancel("tag_timer_check_vband");
                        TimerManager.getInstance().newBuilder()
                                .setTag("tag_timer_check_vband").setDelay(15, TimeUnit.SECONDS)
                                .build().setCallback(new Timer.Callback() {
                            @Override
                            public void onTimeout() {
                                if (!isAdded() || BleManager.getInstance().isConnected()) {
                                    return;
                                }
                                // 超时
                                ToastUtils.showShortRes(getActivity(), fromVBadge ? R.string.badge_connect_timeout : R.string.band_connect_timeout);
                                closePage();
                            }
                        }).start();
                    }
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void setScanEnabled(boolean start) {
        if (start) {
            // 设置扫描的回调
            scanRunnable = new Runnable() {
                @Override
                public void run() {
                    // Once a bind is in progress, the loop stops and is not scheduled again.
                    if (state.get() == 2) {
                        // 正在上报数据
                        bleManager.stopScan(ConnectVBandFragment.this);
                        return;
                    }
                    // 重新开始扫描
                    bleManager.stopScan(ConnectVBandFragment.this);
                    bleManager.startScan(ConnectVBandFragment.this);

                    postDelayed(scanRunnable, 15 * 1000);
                }
            };
            // 30秒之后结束本次扫描
            postDelayed(scanRunnable, (5 * 3 * 2L) * 1000);
            bleManager.startScan(ConnectVBandFragment.this);
        } else {
            bleManager.stopScan(this);
        }
    }

    @Override
    public boolean shouldScan() {
        // Scanning happens only when no MAC was supplied and the base class also allows it.
        return StringUtils.isEmpty(mMac) && super.shouldScan();
    }

    private HardwareRequest getBandManager() {
        // Created once with the application context and reused for both kinds of bind request.
        if (bandManager == null) {
            bandManager = new HardwareRequest(getActivity().getApplicationContext());
        }
        return bandManager;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timeout and unregistering the receiver keeps either of them from acting
        // on this page after its view is gone.
        TimerManager.getInstance().cancel("tag_timer_check_vband");
        if (receiver != null) {
            receiver.unregister();
        }
        if (echoesGroups != null) {
            echoesGroups.cancelAnimations();
        }
    }

    private void connectDevice(BleDevice info) {
        // Every connection from this page goes through the base class connect.
        connect(info);
    }
}
