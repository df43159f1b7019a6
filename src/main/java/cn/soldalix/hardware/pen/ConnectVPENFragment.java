/*
 * Scans over Bluetooth for a pen whose name starts with the filter, and sends a bind request for
 * the first match. When the bind reply returns a device, the screen broadcasts a refresh, saves
 * the device, connects it in bind mode, optionally opens the display screen, and finishes. A timer
 * and the scan both run for three minutes. The timer shows a timeout toast and finishes the screen
 * unless it is disposed when the bind request goes out.
 */
package cn.soldalix.hardware.pen;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.EchoesGroups;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hardware.band.BaseBLEHandlerFragment;
import cn.soldalix.hardware.pen.cache.VPenHelper;

import com.soldalix.SimpleAutowire;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 连接家庭云笔
 *
 */
@FragmentName(value = "ConnectVPENFragment")
@TargetApi(18)
public class ConnectVPENFragment extends BaseBLEHandlerFragment {

    /** 学校ID */
    @SimpleAutowire(value = "school_id")
    Long mSchoolId;

    /** userId */
    @SimpleAutowire(value = "userId")
    String mUserId;

    /** 是否需要显示云笔界面 */
    @SimpleAutowire(value = "display_type")
    boolean mNeedStartDispaly;

    /**
     * Holds the first scanned device whose name matched. Only this device is bound and then
     * connected when the bind response arrives.
     */
    private EchoesGroups echoesView;
    /**
     * Set once from the scan callback and read back in handleResponse when the bind reply arrives.
     */
    private BleDevice connectedDevice;
    private HardwareRequest bandService;

    /**
     * 进入连接云笔界面的Intent
     */
    public static Intent newIntent(Context context, Long schoolId, String userId, boolean needStartDisplay) {
        Intent intent = createActivityIntent(context, ConnectVPENFragment.class);
        // The three values follow the order of the fields annotated above: school id, user id, and
        // whether to open the display.
        return IntentAutowire.injectIntent(intent, ConnectVPENFragment.class, schoolId, userId, needStartDisplay);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ble_devices;
    }

    @Override
    protected void initViews(View view) {
        UIAction.setFragmentTitleRes(this, R.string.vpen_item_text);
        ((TextView) view.findViewById(R.id.conn_text)).setText(R.string.conn_vpan_text);
        ImageView bgView = (ImageView) view.findViewById(R.id.bg);
        bgView.setImageResource(R.drawable.icon_connect_pen);
        bgView.setVisibility(View.VISIBLE);
        echoesView = (EchoesGroups) view.findViewById(R.id.echoes_groups);
        echoesView.start(2000);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // A reply without vdevice leaves the screen open. Any reply with one finishes it, even
            // if no device was scanned.
            case 12032: {
                BandRequest br = (BandRequest) response.getData();
                BandRequest.BindResult result = br.vdevice;
                if (result != null) {
                    // 通知刷新Data
                    Intent intent = new Intent("base_info_chang");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    // An existing connection to the same MAC is closed first, so the connect that
                    // follows starts fresh with isBindConnect set.
                    if (connectedDevice != null) {
                        // 保存将要绑定的设备
                        AppPreferences.saveBleDevice(getActivity(), connectedDevice, getUserId2(), false);
                        if (VPenHelper.getInstance().isDeviceConnected(connectedDevice.mac)) {
                            VPenHelper.getInstance().disconnectDevice(connectedDevice.mac);
                        }
                        connectedDevice.isBindConnect = true;
                        if (VPenHelper.getInstance().connect(connectedDevice)) {
                            if (mNeedStartDispaly) {
                                startActivity(DisplayVPenDataFragment.createIntent(getContext(), result.userBindId, mUserId, connectedDevice.mac, true));
                            }
                        } else {
                            ToastUtils.showShortRes(getActivity(), R.string.text_bind_vpen_fail);
                        }
                    }
                    setResultAndFinish(new Intent());
                }
                break;
            }
            default: {
                super.handleResponse(response);
            }
        }
    }

    @Override
    public String getNameFilter() {
        // Prefix matched against each scanned device name in onScanning.
        return "SP_";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The timer fires after 3 minutes, the same as the scan length of 3 * 60 * 1000 ms, and
        // runs its toast and finish on the main thread.
        final Disposable stopScanTimer = Observable.just(1)
                .delay(3L, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        ToastUtils.showShortRes(getActivity(), R.string.vpen_connect_timeout);
                        setResultAndFinish(new Intent());
                    }
                });
        // bandService must exist before the scan starts, because the scan callback sends bindVPEN
        // through it.
        bandService = new HardwareRequest(getActivity().getApplicationContext());
        initHandler();
        VPenHelper.getInstance().getPenComm().setStartScan(3 * 60 * 1000, new com.midera.tqlpencomm.BleScanner.ScanListener() {
            @Override
            public void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (!isAdded()) {
                    return;
                }
                String name = device.getName();
                FileLogger.logDebug("ConnectVPENFragment", "onScanResult " + name);
                if (StringUtils.isNotBlank(name)) {
                    // The connectedDevice null check limits this to the first matching device.
                    // Long.parseLong throws NumberFormatException if mUserId isn't a decimal
                    // number.
                    if (name.startsWith(getNameFilter()) && connectedDevice == null) {
                        connectedDevice = new BleDevice();
                        connectedDevice.deviceName = name;
                        connectedDevice.mac = device.getAddress();
                        connectedDevice.rssi = rssi;
                        connectedDevice.userId = mUserId;
                        BandRequest br = new BandRequest();
                        BandRequest.BindResult result = new BandRequest.BindResult();
                        result.macAddress = connectedDevice.mac;
                        br.vdevice = result;
                        result.type = "11";
                        result.userId = Long.parseLong(mUserId);
                        result.schoolId = mSchoolId;
                        bandService.bindVPEN(br, new WeakRefResponseListener(ConnectVPENFragment.this));
                        // The timeout is cancelled once a bind request is sent. Later matches are
                        // ignored, so only one bind request is sent.
                        if (!stopScanTimer.isDisposed()) {
                            stopScanTimer.dispose();
                        }
                    }
                }

            }

            @Override
            public void onScanFailed(com.midera.tqlpencomm.BleException error) {
                FileLogger.logDebug("ConnectVPENFragment", "onScanFailed " + error.getDescription());
            }
        });
        // The timer is handed to the base class's addDisposable along with the fragment's other
        // subscriptions.
        addDisposable(stopScanTimer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ripple animation started in initViews and ends the scan, so no later scan
        // result reaches this fragment.
        echoesView.cancelAnimations();
        VPenHelper.getInstance().getPenComm().stopScan();
    }

}
