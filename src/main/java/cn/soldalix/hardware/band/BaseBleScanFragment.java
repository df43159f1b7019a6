/*
 * Ties the Android LE scan callback to the fragment lifecycle. onActivityCreated fetches the
 * BleManager and the BLE service and asks for location permission, and onPermissionsGranted sets
 * state to 1 and starts the scan. onLeScan filters results, merges them into the shared device
 * list and posts reportRunnable, and onDestroyView drops every pending post and stops the scan.
 * Subclasses supply the layout and views, and connect hands the chosen device to the service.
 */
package cn.soldalix.hardware.band;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base for screens that scan for one kind of BLE device (by name prefix, getDeviceNames) and then
 * connect to it through the BLE service. Found devices are collected in devices (one per MAC) and
 * each scan result posts reportRunnable, which the screen sets to pick a device. state is 0 before
 * the scan may start, 1 while scanning and free for the screen's own use above that (e.g. 2 while
 * a bind request is in flight). Scanning starts once the location permission is granted and
 * shouldScan allows it.
 */
@TargetApi(18)
public abstract class BaseBleScanFragment extends TitleBarFragment implements BluetoothAdapter.LeScanCallback {

    protected BleManager bleManager;
    /** Shows the connection status in a text view. */
    protected BLEServices statusHelper;
    protected TextView connText;

    /**
     * This class only ever sets it to 1, in onPermissionsGranted; higher values belong to the
     * subclass.
     */
    protected final AtomicInteger state = new AtomicInteger();
    /**
     * Written from the scan callback and read from the main thread; iterating it requires holding
     * its own lock, as onLeScan and sortDevices do.
     */
    protected final List<BleDevice> devices = Collections.synchronizedList(new ArrayList<BleDevice>());

    /** Run on the main thread after each matching scan result. */
    protected Runnable reportRunnable;
    /** The screen's scan timeout task; removed with the view. */
    protected Runnable scanRunnable;

    /**
     * Created in onActivityCreated and null before that, so postDelayed and the report post do
     * nothing until then.
     */
    private Handler handler;

    protected abstract int getLayoutId();

    protected abstract void initViews(View v);

    @Override
    protected int getLayoutRes() {
        return getLayoutId();
    }

    /** The name prefixes of the devices looked for; null accepts every named device. */
    public String[] getDeviceNames() {
        return null;
    }

    public void setStatusView(TextView statusView) {
        if (statusHelper != null) {
            statusHelper.setStatusView(statusView);
        }
    }

    /** Whether the screen scans at all; only while Bluetooth is on. */
    public boolean shouldScan() {
        return bleManager != null && bleManager.isAdapterEnabled();
    }

    /**
     * Needs bleManager, which is only set in onActivityCreated.
     */
    public void setScanEnabled(boolean start) {
        if (start) {
            bleManager.startScan(this);
        } else {
            bleManager.stopScan(this);
        }
    }

    /** Forgets the devices found so far and scans again. */
    public void restartScan() {
        devices.clear();
        if (shouldScan()) {
            setScanEnabled(true);
        }
    }

    /** Strongest signal first. */
    protected void sortDevices(List<BleDevice> list) {
        synchronized (devices) {
            // compareSignalLevel(rhs, lhs) is positive when rhs is stronger, which puts rhs first:
            // an rssi of -50 sorts ahead of -70.
            Collections.sort(list, new Comparator<BleDevice>() {
                @Override
                public int compare(BleDevice lhs, BleDevice rhs) {
                    return WifiManager.compareSignalLevel(rhs.rssi, lhs.rssi);
                }
            });
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        // Ignored until the handler exists, and whenever the runnable is null.
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    /** Hands the device to the BLE service, which connects to it. */
    protected void connect(BleDevice device) {
        // Does nothing when the fragment is detached or the app holds no service instance.
        if (statusHelper == null || getActivity() == null) {
            return;
        }
        // The device is queued on the app's service object first, and then the service is started.
        statusHelper.enqueueDevice(device);
        getActivity().startService(new Intent(getActivity(), BLEServices.class));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created on the main thread during the lifecycle callback, so its posts run on the main
        // thread.
        handler = new Handler();
        bleManager = BleManager.getInstance();
        statusHelper = MGApp.getInstance().bleService;
        setStatusView(connText);
        // When the check returns true, the permissions are requested. The scan itself only starts
        // from the grant callback or from restartScan.
        if (PermissionHelper.checkAndRequestLocation(getActivity(), this, false)) {
            PermissionHelper.requestLocationPermissions(getActivity(), this, false);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Marks scanning as allowed even when Bluetooth is off; shouldScan then decides whether
        // scanning begins now.
        state.set(1);
        if (shouldScan()) {
            setScanEnabled(true);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        ToastUtils.showShortRes(getActivity(), R.string.ble_toast);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = device.getName();
        // Unnamed devices, and names outside getDeviceNames, are dropped before anything is logged
        // or stored.
        if (StringUtils.isEmpty(name) || !matches(name)) {
            return;
        }
        String address = device.getAddress();
        FileLogger.logDebug("BaseBleScanFragment", String.format("scan device name=%s, address=%s, rssi=%s",
                name, address, rssi));
        synchronized (devices) {
            BleDevice found = null;
            // Devices are keyed by MAC address, compared ignoring case, so repeated results update
            // one entry and refresh its rssi and time instead of adding duplicates.
            for (BleDevice d : devices) {
                if (StringUtils.isSameIgnoreCase(d.mac, address)) {
                    found = d;
                    break;
                }
            }
            if (found == null) {
                found = new BleDevice();
                // Only the stored name is trimmed; prefix matching and the type test both use the
                // raw name.
                found.deviceName = name.trim();
                found.mac = address;
                // Names starting with VBand or VBadge mark the coded band (type 2); every other
                // match is type 1.
                found.type = name.startsWith("VBand") || name.startsWith("VBadge") ? 2 : 1;
                devices.add(found);
            }
            found.rssi = rssi;
            found.time = System.currentTimeMillis();
        }
        // Posted once per result, after the lock is released; reportRunnable runs on the handler's
        // main thread.
        if (handler != null && reportRunnable != null) {
            handler.post(reportRunnable);
        }
    }

    private boolean matches(String name) {
        String[] names = getDeviceNames();
        // A null array accepts every name and an empty array accepts none; prefix matching is
        // case-sensitive.
        if (names == null) {
            return true;
        }
        for (String prefix : names) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Removes every pending post, including scanRunnable and any queued reportRunnable
            // runs, so none of them runs against a destroyed view.
            handler.removeCallbacksAndMessages(null);
        }
        if (bleManager != null) {
            setScanEnabled(false);
        }
    }
}
