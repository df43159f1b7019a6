/*
 * Talks to a terminal over Bluetooth LE GATT. connect opens a connection to one device address and
 * discovers services; once the expected service is found it reads the IP characteristic and sends
 * a version request. writeVersionCheck and writeIpConfig work only after that discovery has set
 * mService. Every read result and notification goes through dispatchCharacteristic, which decodes
 * the bytes by characteristic UUID and posts the matching BleTerminalListener callback to the
 * shared task handler. mConnGatt and mService are shared between the GATT callback and the handler
 * tasks, and handler delays space the GATT requests so they go out one after another.
 */
package cn.soldalix.hardware.terminal;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.AsyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleTerminalClient {
    /**
     * Mask used with & to read a signed Java byte as 0..255, the same as the literal 0xff used
     * beside it; for example byte -64 becomes 192.
     */
    private final int maxValue = 0xff;

    /**
     * Service that holds all four characteristics below; onServicesDiscovered looks it up and
     * every later read and write goes through it.
     */
    private final UUID serviceUuid = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");

    private final UUID ipReadUuid = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");

    private final UUID versionUuid = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");

    private final UUID ipWriteUuid = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb");

    private final UUID rebootUuid = UUID.fromString("0000ffa4-0000-1000-8000-00805f9b34fb");

    /**
     * Client configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it asks the device to
     * send notifications for the characteristic that owns it.
     */
    private final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Current GATT connection; it is replaced on each reconnect attempt, so the handler tasks use
     * whichever connection is current when they run.
     */
    private BluetoothGatt mConnGatt;

    /**
     * Set only when discovery succeeds; writeVersionCheck and writeIpConfig do nothing while it is
     * null.
     */
    private BluetoothGattService mService;

    private Context mContext = MGApp.getInstance();

    /**
     * Listener callbacks and the delayed GATT steps all run on this handler rather than inside the
     * GATT callback methods.
     */
    private Handler mHandler = AsyncTaskManager.getInstance().getAsyncTaskHandler();

    /**
     * Used here only as a retry counter: each failed disconnect takes one count, and once it
     * reaches zero no new connection is opened.
     */
    private CountDownLatch connectLatch = new CountDownLatch(5); //如首次连接失败自动连接最大尝试5次

    private final BluetoothAdapter bluetoothAdapter = BleManager.getInstance().getAdapter();

    /**
     * Decodes a characteristic value, whether it came from a read or a notification, by its UUID
     * and notifies every listener through mHandler. Values of the wrong length are dropped, and
     * UUIDs other than the four known ones are ignored.
     */
    private void dispatchCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        UUID characteristicUuid = characteristic.getUuid();
        final byte[] data = characteristic.getValue();

        if (data == null) {
            FileLogger.logDebug("BLEClinet", "readData: value == null");
            return;
        }

        //ip
        if (ipReadUuid.equals(characteristicUuid)) {
            // Only a full 18-byte record is decoded; any other length is dropped without a log
            // line.
            if (data.length != 18) {
                return;
            }
            //协议 类型 IP 网络前缀(如24对应子网掩码255.255.255.0) 网关 DNS1（byte[0-3] DNS2（byte[0-3]
            final int type = data[0] & maxValue;

            final String ip = String.format("%s.%s.%s.%s",
                    data[1] & 0xff, data[2] & 0xff, data[3] & 0xff, data[4] & 0xff);

            // Prefix length as decimal text; for example byte 24 gives the text 24.
            final String networkPrefix = String.valueOf(data[5] & 0xff);


            final String gateway = String.format("%s.%s.%s.%s",
                    data[6] & maxValue, data[7] & 0xff, data[8] & 0xff, data[9] & 0xff);


            final String dns1 = String.format("%s.%s.%s.%s",
                    data[10] & maxValue, data[11] & 0xff, data[12] & 0xff, data[13] & 0xff);


            final String dns2 = String.format("%s.%s.%s.%s",
                    data[14] & maxValue, data[15] & 0xff, data[16] & maxValue, data[17] & 0xff);

            final IpConfigurationInfo ipConfigurationInfo = new IpConfigurationInfo(type, ip, networkPrefix, gateway,
                    dns1, dns2);
            FileLogger.logDebug("BLEClinet", "onReceiveIPConfig " + ipConfigurationInfo);
            if (mListeners != null) {
                // The record is built once, and every listener receives the same instance.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleTerminalListener listeners : mListeners) {
                            listeners.onIpConfigReceived(ipConfigurationInfo);
                        }
                    }
                });
            }

        } else if (versionUuid.equals(characteristicUuid)) {  //版本信息
            // Decoded with the platform default charset. A one-byte ASCII digit is parsed as a
            // numeric code (e.g. '3' gives 3); any other value goes out as a version string.
            final String version = new String(data);
            FileLogger.logDebug("BLEClinet", "onReceiveCheckVersion data: " + version);
            if (data.length == 1 && data[0] >= '0' && data[0] <= '9') {
                if (mListeners != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleTerminalListener listeners : mListeners) {
                                listeners.onVersionCodeReceived(Integer.valueOf(version));
                            }
                        }
                    });
                }
            } else {
                if (mListeners != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleTerminalListener listeners : mListeners) {
                                listeners.onVersionReceived(version);
                            }
                        }
                    });
                }
            }
        } else if (ipWriteUuid.equals(characteristicUuid)) { //设置ip结果
            // The set-IP result is a single status byte read as 0..255 and passed to onIpSetResult
            // unchanged; any other length is ignored.
            if (data.length == 1) {
                final int ret = data[0] & 0xff;
                if (mListeners != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleTerminalListener listeners : mListeners) {
                                listeners.onIpSetResult(ret);
                            }
                        }
                    });
                }
            }
        } else if (rebootUuid.equals(characteristicUuid)) {
            String rebootData = new String(data);
            FileLogger.logDebug("BLEClinet", "reboot data: " + rebootData);
            // Any one-byte value counts as a reboot notice; its content is only logged.
            if (data.length == 1) {
                if (mListeners != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleTerminalListener listeners : mListeners) {
                                listeners.onRebootNotified();
                            }
                        }
                    });
                }
            }
        }
    }

    @SuppressWarnings("EmptyMethod")
    private void prepareServices() {
    }

    /**
     * Turns notifications on in two steps: locally with setCharacteristicNotification, then on the
     * device by writing the client config descriptor. If the characteristic has no such
     * descriptor, only the local flag is set.
     */
    private void enableNotification(BluetoothGattCharacteristic characteristic) {
        mConnGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mConnGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Builds a fresh GATT callback for this device and opens a connection without autoConnect; all
     * results reach the caller only through the listeners.
     */
    public boolean connect(String address) {
        final BluetoothDevice device = bluetoothAdapter
                .getRemoteDevice(address);
        if (device != null) {
            FileLogger.logDebug("BLEClinet", "connect: " + device.getAddress());
            final BluetoothGattCallback myGattCallback = new BluetoothGattCallback() {

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    FileLogger.logDebug("BLEClinet", "onCharacteristicChanged: ");
                    dispatchCharacteristic(gatt, characteristic);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                    FileLogger.logDebug("BLEClinet", "onCharacteristicRead: " + status);
                    dispatchCharacteristic(gatt, characteristic);
                }


                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                    FileLogger.logDebug("BLEClinet", "onCharacteristicWrite: " + status);

                }

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    FileLogger.logDebug("BLEClinet", String.format("BluetoothGattCallback onConnectionStateChange " +
                            " status=%s, newState=%s ", status, newState));
                    // Once connected, service discovery starts, and its result arrives in
                    // onServicesDiscovered.
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        mConnGatt.discoverServices();
                    } else {
                        // A disconnect with success status reconnects the same GATT object. Any
                        // other status closes it and opens a new connection while the counter
                        // allows, so at most five new connections are made.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            gatt.connect();
                        } else {
                            gatt.close();
                            gatt.disconnect();
                            if (connectLatch.getCount() > 0) {
                                // Passing this reuses the same callback, so the retried connection
                                // is handled exactly like the first.
                                mConnGatt = device.connectGatt(mContext, false, this);
                                connectLatch.countDown();
                            }
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    FileLogger.logDebug("BLEClinet", "onServicesDiscovered: " + status);
                    // 0 is GATT_SUCCESS; on any other status mService stays unset.
                    if (status == 0) {
                        prepareServices();
                        mService = mConnGatt.getService(serviceUuid);
                        FileLogger.logDebug("BLEClinet", "mService: " + mService);
                        if (mService != null) {
                            // The IP read goes out 300 ms after discovery. writeVersionCheck then
                            // writes the descriptor at 600 ms and the version request 500 ms
                            // later, so the three requests reach the GATT one at a time. The read
                            // result comes back through onCharacteristicRead.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    BluetoothGattCharacteristic characteristic = mService.getCharacteristic(ipReadUuid);
                                    if (characteristic != null) {
                                        //等待读出
                                        FileLogger.logDebug("BLEClinet", "run: read IP Characteristic");
                                        mConnGatt.readCharacteristic(characteristic);
                                    }
                                }
                            }, 300);
                            writeVersionCheck(0);

                        }
                    }
                }
            };
            mConnGatt = device.connectGatt(MGApp.getInstance(), false, myGattCallback);
        }
        return false;
    }

    /**
     * Sends requestId as one byte to the version characteristic, enabling notifications after 600
     * ms and writing 500 ms later. Only the low 8 bits are sent; for example 258 goes out as 2.
     * The answer arrives as a notification handled in dispatchCharacteristic.
     */
    public void writeVersionCheck(final int requestId) {
        if (mService != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final BluetoothGattCharacteristic characteristic = mService.getCharacteristic(versionUuid);
                    if (characteristic != null) {
                        // Enables notifications for this characteristic, locally and on the
                        // device; the reply is expected as a notification.
                        enableNotification(characteristic);
                        FileLogger.logDebug("BLEClinet", "run: write version Characteristic requestId=" + requestId);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                characteristic.setValue(new byte[]{(byte) requestId});
                                // This is a no-response write, so the device's answer arrives only
                                // as the notification enabled above.
                                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                mConnGatt.writeCharacteristic(characteristic);
                            }
                        }, 500);

                    }
                }
            }, 600);
        }
    }

    /**
     * Follows the same pattern as writeVersionCheck with 300 ms steps: notifications are turned
     * on, then the bytes from getBluetoothData are written. The device's status byte later reaches
     * onIpSetResult.
     */
    public void writeIpConfig(final IpConfigurationInfo ipConfig) {
        if (mService != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final BluetoothGattCharacteristic characteristic = mService.getCharacteristic(ipWriteUuid);
                    if (characteristic != null) {

                        enableNotification(characteristic);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                characteristic.setValue(ipConfig.getBluetoothData());
                                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                mConnGatt.writeCharacteristic(characteristic);
                                FileLogger.logDebug("BLEClinet", "设置IP: ");
                            }
                        }, 300);
                    }
                }
            }, 300);
        }
    }

    /**
     * Plain list shared between add/remove and the handler tasks that iterate it.
     */
    private List<BleTerminalListener> mListeners = new ArrayList<>();


    /**
     * A listener already in the list is not added again, so repeated calls never make it receive a
     * callback twice.
     */
    public void addListener(BleTerminalListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(BleTerminalListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Closes the current connection; mService and the listeners are left as they are.
     */
    public void close() {
        if (mConnGatt != null) {
            mConnGatt.close();
            mConnGatt.disconnect();
        }
    }

    /**
     * Callbacks posted on mHandler, one kind per decoded characteristic.
     */
    public interface BleTerminalListener {
        void onIpConfigReceived(IpConfigurationInfo info);

        void onVersionReceived(String version);

        void onIpSetResult(int result);

        void onVersionCodeReceived(int version);

        void onRebootNotified();
    }
}
