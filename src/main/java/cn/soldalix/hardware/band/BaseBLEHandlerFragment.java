/*
 * Base screen for scanning Bluetooth LE devices. It takes legacy LE scan callbacks, keeps the
 * devices whose advertised names start with a filter prefix, and hands a chosen device to the
 * app-wide BLEServices instance. Setup runs in a fixed order. onActivityCreated fetches the
 * service and BleManager, sets scanState to 1 and asks for location permission. A grant sets up
 * Bluetooth and then calls initBle, which creates the handler and the device collections and
 * starts a scan if isAutoScan returned true. Subclasses supply the views, the name filters and the
 * runnables that this class only schedules and cancels.
 */
package cn.soldalix.hardware.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RequiresApi
@FragmentName(value = "BaseBLEHandlerFragment")
public abstract class BaseBLEHandlerFragment extends TitleBarFragment implements BluetoothAdapter.LeScanCallback
        , View.OnClickListener {

    private Context context;
    protected BleManager bleHelper;
    protected TextView statusView;

    /**
     * Scheduled three seconds after each matching scan result. While it is null, postDelayed does
     * nothing with it.
     */
    protected Runnable stopScanTask;
    /**
     * Created only in initBle. Until permission is granted, postDelayed and the cleanup in
     * onDestroyView do nothing.
     */
    private Handler handler;

    //已扫描到的设备
    private Map<String, BleDevice> devicesByAddress;
    /**
     * Devices in the order they were first seen. devicesByAddress indexes the same BleDevice
     * objects by MAC, so a repeat sighting updates rssi instead of adding a duplicate.
     */
    protected List<BleDevice> devices;

    protected Runnable scanTimeoutTask;
    /**
     * Set to 1 in onActivityCreated, and to 2 in onDestroyView when a stop task exists.
     */
    protected AtomicInteger scanState;

    protected Intent serviceIntent;
    protected BLEServices bleService;

    //第一次进来是否直接开始扫描
    private boolean scanEnabled;

    /**
     * The view goes to the shared service; the statusView field is not assigned here.
     */
    public void bindStatusView(TextView statusView) {
        bleService.setStatusView(statusView);
    }

    /**
     * 连接设备状态管理
     *
     * @param device
     */
    public void connectDevice(BleDevice device) {
        // The device is queued on the shared service and then the service is started through
        // serviceIntent. Both come from onActivityCreated, so this must not be called before it.
        bleService.enqueueDevice(device);
        getActivity().startService(serviceIntent);
    }

    protected abstract void initViews(View view);

    /**
     * 延时执行代码
     *
     * @param runnable 延时执行
     * @param during   延时时长
     */
    public void postDelayed(Runnable runnable, long during) {
        // Ignored before initBle has created the handler, or when the task is null. Each call adds
        // another pending run and does not remove earlier ones.
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, during);
        }
    }

    /**
     * Single prefix filter. When it returns a non-empty string it takes precedence, and
     * getNameFilters is not consulted.
     */
    public String getNameFilter() {
        return null;
    }

    /**
     * Fallback prefixes, used only when getNameFilter is empty. If both return null, no device
     * ever matches.
     */
    public String[] getNameFilters() {
        return null;
    }

    /**
     * Puts stronger signals first because the arguments are swapped. compareSignalLevel returns
     * its first argument minus its second. For lhs -50 and rhs -80 it computes -80 - (-50) = -30,
     * so the -50 device sorts ahead.
     */
    private static class RssiComparator implements Comparator<BleDevice> {

        @Override
        public int compare(BleDevice lhs, BleDevice rhs) {
            return compareRssi(lhs, rhs);
        }

        public int compareRssi(BleDevice lhs, BleDevice rhs) {
            return WifiManager.compareSignalLevel(rhs.rssi, lhs.rssi);
        }
    }

    /**
     * Sorts the caller's list in place; a null list is ignored.
     */
    protected void sortByRssi(List<BleDevice> devices) {
        if (devices != null) {
            Collections.sort(devices, new RssiComparator());
            FileLogger.logDebug("BaseBLEHandlerFragment", String.format("Rssi Asc devices %s", devices));
        }
    }

    /**
     * Hook for subclasses to start or stop scanning. initBle calls it with true and onDestroyView
     * calls it with false.
     */
    public void setScanning(boolean start) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Bluetooth is set up before initBle, which may start a scan straight away.
        bleHelper.initBluetooth(getActivity());
        initBle();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        ToastUtils.showShortRes(getActivity(), R.string.ble_toast);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.nfc_band;
    }

    public boolean isAutoScan() {
        return true;
    }

    public void onBleItemClick() {
    }

    /**
     * Each run creates new, empty device collections, so a second permission grant drops devices
     * found earlier.
     */
    public void initBle() {
        handler = new Handler();
        devices = new LinkedList<BleDevice>();
        devicesByAddress = new HashMap<String, BleDevice>();
        if (scanEnabled) {
            setScanning(true);
        }
    }


    /**
     * Called for every advertisement. Devices without a name are skipped. A name matches when it
     * starts with a filter, e.g. "VBand-01" matches "VBand". A new MAC becomes a BleDevice with a
     * trimmed name and type 2 for names starting with VBand or VBadge, or type 1 otherwise. A
     * known MAC only gets its rssi refreshed.
     */
    protected void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = device.getName();
        String address = device.getAddress();
        FileLogger.logDebug("BluetoothAdapter", String.format("scan device name=%s, address=%s, rssi=%s",
                name, address, rssi));
        if (!StringUtils.isEmpty(name)) {
            String filter = getNameFilter();
            boolean matched = false;
            if (StringUtils.isEmpty(filter)) {
                String[] filters = getNameFilters();
                if (filters != null) {
                    for (String f : filters) {
                        if (name.startsWith(f)) {
                            matched = true;
                            break;
                        }
                    }
                }
            } else {
                matched = name.startsWith(filter);
            }
            if (matched) {
                BleDevice bleDevice;
                if (!devicesByAddress.containsKey(address)) {
                    bleDevice = new BleDevice();
                    bleDevice.deviceName = name.trim();
                    bleDevice.mac = address;
                    bleDevice.rssi = rssi;
                    bleDevice.type = name.startsWith("VBand") || name.startsWith("VBadge") ? 2 : 1;
                    devices.add(bleDevice);
                    devicesByAddress.put(address, bleDevice);

                } else {
                    bleDevice = devicesByAddress.get(address);
                    bleDevice.rssi = rssi;
                }
                // Each matching sighting queues one more stopScanTask run three seconds out.
                if (!devices.isEmpty()) {
                    postDelayed(stopScanTask, 3 * 1000);
                }
            }
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

        bleService = MGApp.getInstance().bleService;
        bleHelper = BleManager.getInstance();

        serviceIntent = new Intent(context, BLEServices.class);

        scanState = new AtomicInteger();

        // scanState must exist before onDestroyView, which writes to it.
        scanState.set(1);

        // Read now so that initBle, which runs later after a permission grant, knows whether to
        // scan.
        scanEnabled = isAutoScan();

        // Permissions are requested only when the helper's check returns true. The outcome arrives
        // in onPermissionsGranted or onPermissionsDenied.
        if (PermissionHelper.checkAndRequestLocation(getActivity(), this, false)) {
            PermissionHelper.requestLocationPermissions(getActivity(), this, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After returning from request 1111, permissions are asked again only if location is
            // now enabled. Otherwise the same toast as a denial is shown.
            case 1111:
                if (PermissionHelper.isLocationEnabled(getActivity())) {
                    PermissionHelper.requestLocationPermissions(getActivity(), this, false);
                } else {
                    ToastUtils.showShortRes(getActivity(), R.string.ble_toast);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ble_item) {
            onBleItemClick();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both pending runnables are removed before setScanning(false), so no queued timeout or
        // stop runs after the view is gone.
        if (scanTimeoutTask != null && handler != null) {
            handler.removeCallbacks(scanTimeoutTask);
        }
        if (stopScanTask != null && handler != null) {
            scanState.set(2);
            handler.removeCallbacks(stopScanTask);
        }
        setScanning(false);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // All filtering happens in onDeviceFound.
        onDeviceFound(device, rssi, scanRecord);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.ble_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // initViews runs after the title and back button are in place.
        initViews(view);

    }
}
