/*
 * Keeps one shared Bluetooth LE session to a device: it scans, connects, writes commands to
 * characteristics of the device's service, and routes the device's replies to listeners. init must
 * run first, since it stores the context and handler used for toasts and creates the GattCallback
 * that connect attaches. connect records the BleDevice, whose type (1 or 2) picks the command
 * class used after service discovery and for every parsed reply. Frame notifications drive a
 * firmware transfer in handleFrame, which resends or advances frames; all other reads and
 * notifications go through handleCharacteristic to the data, action or string listener.
 * connectionState, gatt, deviceInfo and progress are shared between the public calls and these
 * callbacks.
 */
package cn.soldalix.groups.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ble.BleGattHandler;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.hardware.band.PacketBuilder;
import cn.soldalix.hardware.band.command.BandCommandCode;
import cn.soldalix.hardware.band.command.BandCommandV1;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理蓝牙连接
 */
@TargetApi(18)
public class BleManager {

    private String TAG = BleManager.class.getSimpleName();

    private static BleManager instance;

    /**
     * Set to CONNECTING by connect and to DISCONNECTED by disconnect. Every later change comes
     * from GattCallback.onConnectionStateChange.
     */
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private BluetoothManager bluetoothManager;

    private BluetoothAdapter adapter;

    /**
     * The one open GATT connection. connect closes any earlier one before replacing it, and
     * disconnect sets it to null.
     */
    private BluetoothGatt gatt;
    private String address;
    private GattCallback gattCallback;
    /**
     * Set after service discovery from deviceInfo.type, and cleared by disconnect.
     */
    private BleGattHandler currentProfile;
    /**
     * When set, this listener receives connection changes instead of connectionListener.
     */
    private BleListener overrideListener;
    private BleStateListener actionCallback;
    private ConnectListener errorCallback;
    private BleListener connectionListener;
    private MacListener stringCallback;
    /**
     * Every ToastTask is posted here, so the toast shows on the thread that owns this handler.
     */
    public Handler handler;
    /**
     * Holds the scan callback of the latest startScan, because stopScan must stop that same
     * instance.
     */
    private android.bluetooth.le.ScanCallback scanCallback;
    private Context context;
    private BleConnectCallback dataCallback;
    /**
     * Preferred over dataCallback when both are set.
     */
    private BleConnectCallback dataListener;
    private BleDevice deviceInfo;
    /**
     * Serial of the last frame written by handleFrame. sendProgressFrame resumes from it, and it
     * is reset to 0 when the device reports completion.
     */
    private Integer progress;
    private ProgressListener progressListener;

    private BleManager() {
    }


    /**
     * Lazily creates the single instance. The second null check inside the lock keeps two threads
     * from both creating it.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    public BleDevice getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 蓝牙未开启时开启蓝牙
     */
    public void ensureAdapterEnabled() {

        BleManager manager = BleManager.getInstance();
        if (!manager.isAdapterEnabled()) {
            manager.enableAdapter();
        }
    }

    /**
     * Must be called before connect or any write: connect uses gattCallback, and the writes use
     * handler and context for their toasts.
     */
    public void init(Context context, BleListener listener, Handler handler) {

        this.connectionListener = listener;
        this.handler = handler;
        this.context = context;
        // The LE APIs need API 18, so on older systems adapter stays null, and connect and
        // isAdapterEnabled then do nothing or return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.initBluetooth(context);
        }
        gattCallback = new GattCallback();
    }

    /**
     * 设置状态view
     */
    public void setStatusText(TextView statusText, int status) {

        // Status 1 shows the connecting text, 2 shows the success text, and any other value shows
        // the disconnected text.
        statusText.setText(status == 1 ? context.getString(R.string.ble_conning_dis)
                : status == 2 ? context.getString(R.string.ble_conn_succ) : context.getString(R.string.ble_conn_dis));
    }

    /**
     * 设置错误监听
     */
    public void setErrorCallback(ConnectListener connectListener) {

        this.errorCallback = connectListener;
    }

    /**
     * 设置状态监听
     */
    public void setActionCallback(BleStateListener stateListener) {

        this.actionCallback = stateListener;
    }

    /**
     * 设置数据监听
     */
    public void setDataListener(BleConnectCallback listener) {

        this.dataListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {

        this.progressListener = listener;
    }

    /**
     * 设置字符串结果监听
     */
    public void setStringCallback(MacListener callBack) {

        this.stringCallback = callBack;
    }

    /**
     * Returns false if either the system service or the adapter is unavailable. The adapter is
     * taken from getDefaultAdapter, while bluetoothManager is only cached and checked.
     */
    public boolean initBluetooth(Context context) {

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.i(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            Log.i(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * deviceAddress is used as the UUID of the characteristic within SERVICE_UUID. The value read
     * arrives later in onCharacteristicRead and is then parsed by handleCharacteristic.
     */
    public void readCharacteristic(UUID deviceAddress) {
        if (gatt != null) {
            BluetoothGattService bluetoothGattService = this.gatt.getService(BandCommandCode.SERVICE_UUID);
            if (bluetoothGattService == null) {
                handler.post(new ToastTask(context.getString(R.string.ble_toast_service)));
            } else {
                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic
                        (deviceAddress);
                if (characteristic == null) {
                    handler.post(new ToastTask(context.getString(R.string.ble_toast_cha)));
                    return;
                }
                this.gatt.readCharacteristic(characteristic);
            }
        }
    }

    /**
     * value is hex text, turned into bytes by HexUtil.hexToBytes before the write. Nothing happens
     * while there is no gatt.
     */
    public void writeString(UUID deviceAddress, String value) {
        if (gatt != null) {

            BluetoothGattService bluetoothGattService = this.gatt.getService(BandCommandCode.SERVICE_UUID);
            if (bluetoothGattService == null) {
                handler.post(new ToastTask(context.getString(R.string.ble_toast_service)));
            } else {
                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic
                        (deviceAddress);
                if (characteristic == null) {
                    handler.post(new ToastTask(context.getString(R.string.ble_toast_cha)));
                    return;
                }
                characteristic.setValue(HexUtil.hexToBytes(value));
                this.gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Local notification is turned on before the write, so the device's reply reaches
     * onCharacteristicChanged and then handleCharacteristic. isV1 only picks which not-connected
     * message is shown when the service is missing.
     */
    public void writeStringAndNotify(UUID deviceAddress, String value, boolean isV1) {
        if (gatt != null) {

            BluetoothGattService bluetoothGattService = this.gatt.getService(BandCommandCode.SERVICE_UUID);
            if (bluetoothGattService == null) {
                handler.post(new ToastTask(context.getString(isV1 ? R.string.ble_badge_isnt_conned : R.string
                        .ble_isnt_conned)));
            } else {
                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic
                        (deviceAddress);
                if (characteristic == null) {
                    handler.post(new ToastTask(context.getString(R.string.ble_toast_cha)));
                } else {
                    characteristic.setValue(HexUtil.hexToBytes(value));
                    gatt.setCharacteristicNotification(characteristic, true);
                    this.gatt.writeCharacteristic(characteristic);
                }
            }
        }
    }

    public void writeBytes(UUID deviceAddress, byte[] value) {
        if (gatt != null) {

            BluetoothGattService bluetoothGattService = this.gatt.getService(BandCommandCode.SERVICE_UUID);
            if (bluetoothGattService == null) {
                handler.post(new ToastTask(context.getString(R.string.ble_toast_service)));
            } else {
                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic
                        (deviceAddress);
                if (characteristic == null) {
                    handler.post(new ToastTask(context.getString(R.string.ble_toast_cha)));
                    return;
                }
                characteristic.setValue(value);
                this.gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Returns true once a connection attempt has started, not once it is connected; the result
     * arrives later in onConnectionStateChange. It returns false if there is no adapter, no
     * device, or getRemoteDevice returns null. getRemoteDevice throws IllegalArgumentException for
     * a malformed MAC.
     */
    public boolean connect(BleDevice bleDevice) {

        boolean connected = false;
        if (adapter != null && bleDevice != null) {

            this.deviceInfo = bleDevice;
            String address = bleDevice.mac;
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (device != null) {
                // We want to directly connect to the device, so we are setting the autoConnect
                // parameter to false.
                this.address = address;
                // The callback keeps its own copy of the device, which is what the connection
                // listeners receive. That copy is not cleared by disconnect.
                gattCallback.setDeviceInfo(bleDevice);
                if (gatt != null) {

                    // Any earlier connection is closed first, so only one GATT client stays open.
                    gatt.close();
                }
                gatt = device.connectGatt(context, false, gattCallback);
                connectionState = BluetoothProfile.STATE_CONNECTING;
                connected = true;
            }
        }
        return connected;
    }

    public int getConnectionState() {

        return connectionState;
    }

    /**
     * 停止扫描设备
     */
    public void stopScan(BluetoothAdapter.LeScanCallback leScanCallback) {

        // leScanCallback must be non-null because its hash is logged. On Lollipop and later it is
        // otherwise ignored, and the scan started by the latest startScan is stopped instead.
        FileLogger.logDebug(TAG, "stopScan$" + leScanCallback.hashCode());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null && scanCallback != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            adapter.stopLeScan(leScanCallback);
        }
    }

    public void setDataCallback(BleConnectCallback dataCallback) {

        this.dataCallback = dataCallback;
    }

    public boolean writeGbkString(UUID deviceAddress, String value) {
        boolean writed = false;
        if (gatt != null) {

            BluetoothGattService bluetoothGattService = this.gatt.getService(BandCommandCode.SERVICE_UUID);
            if (bluetoothGattService == null) {
                handler.post(new ToastTask(context.getString(R.string.ble_toast_service)));
            } else {
                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic
                        (deviceAddress);
                if (characteristic == null) {
                    handler.post(new ToastTask(context.getString(R.string.ble_toast_cha)));
                } else {
                    try {

                        // The text is converted by HexUtil.toFullWidth, encoded as GB2312, and
                        // then taken through hex and back to bytes for the write. The result is
                        // true only when writeCharacteristic accepts the write.
                        String gbkString = HexUtil.bytesToHexString(HexUtil.toFullWidth(value).getBytes("gb2312"));
                        FileLogger.logInfo(TAG, "data:" + value + "gbk:" + gbkString);
                        characteristic.setValue(HexUtil.hexToBytes(gbkString));
                        writed = this.gatt.writeCharacteristic(characteristic);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // If GB2312 is unsupported, the characteristic is written with whatever
                        // value it already held, and the method still returns false.
                        this.gatt.writeCharacteristic(characteristic);
                    }
                }
            }
        }
        return writed;
    }

    public BleConnectCallback getDataListener() {
        return dataListener;
    }

    public BluetoothAdapter getAdapter() {

        return adapter;
    }

    public boolean isAdapterEnabled() {

        return adapter != null && adapter.isEnabled();
    }

    public void enableAdapter() {

        if (adapter != null) {

            adapter.enable();
        }
    }

    public boolean isConnected() {

        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Disconnects and closes the current GATT connection.
     */
    public void disconnect() {

        if (adapter == null || gatt == null) {
            Log.i(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // disconnect is followed by close, which releases the client. A disconnect callback that
        // arrives later may therefore not come.
        gatt.disconnect();
        gatt.close();
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        gatt = null;
        currentProfile = null;
        deviceInfo = null;
    }

    /**
     * Forgets the current device after an unbind: drops the record saved for it under the
     * current user.
     */
    public void clearDevice() {
        if (deviceInfo != null) {
            cn.soldalix.groups.logic.AppPreferences.saveBleDevice(context, deviceInfo,
                    cn.soldalix.groups.logic.UserInfo.getInstance().getUserId(), true);
        }
    }

    /**
     * 写入连接成功后读取到的设备信息
     */
    public void sendDeviceInfo() {
        // Only type 2 devices, whose profile is a BandCommandCode, take the stored info. It does
        // nothing until service discovery has set currentProfile.
        if (deviceInfo != null && deviceInfo.type == 2) {
            if (currentProfile != null && currentProfile instanceof BandCommandCode) {

                ((BandCommandCode) currentProfile).writeDeviceInfo(deviceInfo.info);
            }
        }
    }

    public BleGattHandler getCurrentProfile() {
        return currentProfile;
    }

    /**
     * 打开通知
     */
    public void enableNotifications() {
        // Uses the V1 service and notify characteristic, unlike the other writes, which use
        // BandCommandCode.SERVICE_UUID.
        if (gatt != null) {
            BluetoothGattService bluetoothGattService = this.gatt.getService(BandCommandV1.SERVICE_UUID);
            if (bluetoothGattService == null) {
                handler.post(new ToastTask(context.getString(R.string.ble_toast_service)));
            } else {
                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic
                        (BandCommandV1.NOTIFY_UUID);
                if (characteristic == null) {
                    handler.post(new ToastTask(context.getString(R.string.ble_toast_cha)));
                    return;
                }
                // setCharacteristicNotification only enables delivery on the phone. Writing
                // ENABLE_NOTIFICATION_VALUE to the config descriptor is what asks the device to
                // send notifications.
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BandCommandV1.CONFIG_DESCRIPTOR_UUID);
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                this.gatt.writeDescriptor(clientConfig);
            }
        }
    }

    /**
     * Starts or resumes the firmware transfer from the last frame serial written (0 if none). Each
     * reply on FRAME_UUID then goes to handleFrame, which sends the next frame.
     */
    public void sendProgressFrame() {
        if (gatt != null) {
            BluetoothGattService bluetoothGattService = this.gatt.getService(BandCommandCode.SERVICE_UUID);
            if (bluetoothGattService == null) {
                handler.post(new ToastTask(this.context.getString(R.string.ble_toast_service)));
            } else {
                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(BandCommandCode
                        .FRAME_UUID);
                if (characteristic == null) {
                    handler.post(new ToastTask(this.context.getString(R.string.ble_toast_cha)));
                    return;
                }
                this.gatt.setCharacteristicNotification(characteristic, true);
                int position = this.progress != null ? this.progress : 0;
                byte[] bytes = PacketBuilder.getInstance().buildPacket(position);
                this.writeBytes(BandCommandCode.FRAME_UUID, bytes);
            }
        }
    }

    /**
     * Turns off local delivery for one characteristic of SERVICE_UUID. The device's descriptor is
     * left as it was.
     */
    private void disableNotification(UUID uuid) {
        if (gatt != null) {
            BluetoothGattService bluetoothGattService = this.gatt.getService(BandCommandCode.SERVICE_UUID);
            if (bluetoothGattService == null) {
                handler.post(new ToastTask(context.getString(R.string.ble_toast_service)));
            } else {
                BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(uuid);
                if (characteristic == null) {
                    handler.post(new ToastTask(context.getString(R.string.ble_toast_cha)));
                    return;
                }
                gatt.setCharacteristicNotification(characteristic, false);
            }
        }
    }

    /**
     * callback must be non-null because its hash is logged. On Lollipop and later it is wrapped in
     * a ScanCallback that forwards device, RSSI and raw advertisement bytes (null when there is no
     * record). A later startScan replaces scanCallback, so only the newest scan can be stopped.
     */
    public void startScan(BluetoothAdapter.LeScanCallback callback) {

        FileLogger.logDebug(TAG, "startScan$" + callback.hashCode());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
                // A delay of 0 delivers each result at once instead of in batches.
                scanSettingsBuilder.setReportDelay(0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                }
                scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                scanCallback = new android.bluetooth.le.ScanCallback() {
                    @Override
                    public void onScanFailed(int errorCode) {
                        super.onScanFailed(errorCode);
                        FileLogger.logDebug(TAG, String.format("onScanFailed errorCode=%s ", errorCode));
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        if (callback != null) {
                            ScanRecord record = result.getScanRecord();
                            callback.onLeScan(result.getDevice(), result.getRssi(), record == null ? null : record
                                    .getBytes());
                        }
                    }
                };

                // The filter list is empty, so every advertising device is reported.
                List<ScanFilter> scanFilters = new ArrayList<>();
                ScanSettings settings = scanSettingsBuilder.build();
                bluetoothLeScanner.startScan(scanFilters, settings, scanCallback);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            adapter.startLeScan(callback);
        }
    }

    /**
     * Shows its message as a short toast. It is always posted through handler so the toast does
     * not start on a Bluetooth binder thread.
     */
    private class ToastTask implements Runnable {

        private String message;

        public ToastTask(String msg) {
            this.message = msg;
        }

        @Override
        public void run() {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives GATT events on a Bluetooth binder thread and writes the outer connectionState,
     * currentProfile and progress from there.
     */
    private class GattCallback extends BluetoothGattCallback {

        private BleDevice deviceInfo;

        public void setDeviceInfo(BleDevice deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic) {

            super.onCharacteristicChanged(gatt, characteristic);
            java.util.UUID uuid = characteristic.getUuid();
            // Frame notifications belong to the firmware transfer. Every other change is treated
            // as a command reply.
            if (BandCommandCode.FRAME_UUID.equals(uuid)) {
                handleFrame(gatt, characteristic);
            } else {
                handleCharacteristic(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {

            super.onCharacteristicRead(gatt, characteristic, status);
            handleCharacteristic(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {

            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            super.onConnectionStateChange(gatt, status, newState);
            // On connect, service discovery starts right away, and its outcome arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                connectionState = BluetoothProfile.STATE_CONNECTED;
                if (BleManager.this.gatt != null) {
                    BleManager.this.gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                // The gatt passed in is closed, but the outer gatt field still refers to it until
                // disconnect or connect replaces it.
                gatt.close();
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {

                connectionState = BluetoothProfile.STATE_CONNECTING;
            } else {

                // Any unrecognised state, such as DISCONNECTING, is recorded as disconnected.
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
            }

            if (overrideListener != null) {
                overrideListener.onConnectionChanged(gatt, newState, deviceInfo);
            } else if (connectionListener != null) {
                connectionListener.onConnectionChanged(gatt, newState, deviceInfo);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            super.onServicesDiscovered(gatt, status);
            // On a failed discovery, the failure is logged and a toast is shown, and no profile is
            // chosen.
            if (status != BluetoothGatt.GATT_SUCCESS) {

                FileLogger.logErrorText(TAG, "not Discovered Services");
                ToastUtils.showShortRes(BleManager.this.context, R.string.ble_toast_service);
                return;
            }
            if (BleManager.this.deviceInfo != null) {
                // Type 1 gets BandCommandV1 and type 2 gets BandCommandCode. For any other type,
                // currentProfile keeps its previous value, which disconnect resets to null.
                switch (BleManager.this.deviceInfo.type) {
                    case 1:
                        currentProfile = new BandCommandV1();
                        break;
                    case 2:
                        currentProfile = new BandCommandCode();
                        break;
                }
                if (currentProfile != null) {
                    currentProfile.notifyResult(gatt, status, BleManager.this.deviceInfo);
                }
            }
        }

    }

    /**
     * Builds a fresh profile for each reply from deviceInfo.type instead of reusing
     * currentProfile, and parses the characteristic with it. A CommandData result goes to
     * dataListener, or to dataCallback if no listener is set. The string "fe" goes to
     * actionCallback, and any other string goes to stringCallback. In both string cases DATA_UUID
     * notifications are turned off only when that callback exists.
     */
    private void handleCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic) {

        if (deviceInfo != null) {
            BleGattHandler profile = null;
            switch (deviceInfo.type) {
                case 1:
                    profile = new BandCommandV1();
                    break;
                case 2:
                    profile = new BandCommandCode(dataCallback);
                    ((BandCommandCode) profile).setDataListener(dataListener);
                    break;
            }
            if (profile != null) {
                Object result = profile.parseCharacteristic(context, gatt, characteristic);
                if (result != null && result instanceof CommandData) {
                    if (dataListener != null) {
                        dataListener.onData((CommandData) result);
                    } else if (dataCallback != null) {
                        dataCallback.onData((CommandData) result);
                    }
                } else if (result != null && result instanceof String) {
                    if ("fe".equals(result)) {
                        if (actionCallback != null) {
                            actionCallback.onAction();
                            disableNotification(BandCommandCode.DATA_UUID);
                        }
                    } else {
                        if (stringCallback != null) {
                            stringCallback.onString((String) result);
                            disableNotification(BandCommandCode.DATA_UUID);
                        }
                    }

                }
            }
        }
    }

    /**
     * Counts the resend requests (type "18") seen since the last reset. It is reset only when the
     * limit in checkRetryLimit is hit.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Frame reply layout as read here: bytes 2-3 hold the frame serial, byte 5 the reply type and
     * byte 6 the progress. The buffer must hold at least 7 bytes, or get(6) throws
     * IndexOutOfBoundsException.
     */
    private void handleFrame(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic) {

        byte[] values = characteristic.getValue();
        ByteBuffer buffer = ByteBuffer.wrap(values);
        int prevState = buffer.get(6) & 0xFF;
        if (progressListener != null) {
            progressListener.onProgress(prevState);
            Log.d(TAG, "onCharacteristicChanged: 接收到服务器发来的数据" + HexUtil.bytesToHexString
                    (values));
            Log.d(TAG, "onCharacteristicChanged: 进度" + prevState);
        }
        // A progress of 0xFF ends the transfer: the resume point goes back to 0 and frame
        // notifications stop.
        if (prevState == 0xFF) {
            this.progress = 0;
            disableNotification(BandCommandCode.FRAME_UUID);
        } else {
            // The type is formatted as lowercase hex with no leading zero, so 0x18 becomes "18",
            // 0xF0 becomes "f0" and 0x05 becomes "5".
            String type = String.format("%01x", buffer.get(5) & 0xFF);
            buffer.position(2);
            byte[] serialByte = new byte[2];
            buffer.get(serialByte, 0, 2);
            // The serial is read from the two bytes by HexUtil.bytesToInt, and it is the frame the
            // device is referring to.
            int firstSerial = HexUtil.bytesToInt(serialByte, 2);
            switch (type) {
                // "18" asks for the same serial again, unless the resend limit has been reached.
                case "18":
                    if (checkRetryLimit()) return;
                    break;
                case "f0":
                // "f0" and "f1" acknowledge the frame, so the next serial is sent.
                case "f1":
                    firstSerial += 1;
                    break;
                default:
                    if ("15".equals(type)) {
                    }
                    // Any other type aborts the transfer with error -1 and stops frame
                    // notifications.
                    if (errorCallback != null) {
                        errorCallback.onError(-1);
                    }
                    disableNotification(BandCommandCode.FRAME_UUID);
                    return;
            }
            byte[] bytes = PacketBuilder.getInstance().buildPacket(firstSerial);
            // A null packet means PacketBuilder has no frame for this serial. A long toast then
            // shows the serial on the main thread, and progress is left unchanged.
            if (bytes != null) {
                this.writeBytes(BandCommandCode.FRAME_UUID, bytes);
                this.progress = firstSerial;
            } else {
                final int finalFirstSerial = firstSerial;
                MGApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLong(MGApp.getInstance(), context.getString(R.string
                                .frame_do_not_exit)
                                + finalFirstSerial);
                    }
                });
            }
        }
    }

    /**
     * Returns true when the transfer must stop. With the count at 0 to 5 it increments and allows
     * a resend, so six resends pass. The seventh "18" finds 6 > 5, reports error 18, resets the
     * count to 0 and stops frame notifications.
     */
    private boolean checkRetryLimit() {
        if (retryCount.get() > 5) {
            if (errorCallback != null) {
                errorCallback.onError(18);
            }
            retryCount.set(0);
            disableNotification(BandCommandCode.FRAME_UUID);
            return true;
        }
        retryCount.set(retryCount.get() + 1);
        return false;
    }

    /** Told of a failed firmware (OTA) transfer: -1 for a rejected frame, 18 after too many resends. */
    public interface OnOtaErrorListener extends ConnectListener {
    }

    /** Told of the firmware transfer's progress; 0xFF means the transfer is complete. */
    public interface OnOtaProgressListener extends ProgressListener {
    }

    /** Sends a band command (BandCommand code and its hex parameter) on the data characteristic. */
    public void sendCommand(String code, String param) {
        // Passing false means a missing service shows the ble_isnt_conned message.
        writeStringAndNotify(BandCommandCode.DATA_UUID, cn.soldalix.hardware.band.BandCommand.build(code, param), false);
    }

    /**
     * Called when a command reply parses to the string "fe".
     */
    public interface BleStateListener {
        void onAction();
    }

    /**
     * Receives every connection state change together with the device given to the latest connect.
     */
    public interface BleListener {
        void onConnectionChanged(BluetoothGatt gatt, int state, BleDevice device);
    }

    /**
     * Receives -1 when a frame reply has an unknown type, and 18 when too many resends are
     * requested.
     */
    public interface ConnectListener {
        void onError(int errorCode);
    }

    /**
     * Receives byte 6 of each frame reply, the progress the device reports.
     */
    public interface ProgressListener {
        void onProgress(int result);
    }

    public interface BleConnectCallback {

        void onData(CommandData data);
    }

    /**
     * Receives any string reply other than "fe".
     */
    public interface MacListener {
        void onString(String address);
    }

}
