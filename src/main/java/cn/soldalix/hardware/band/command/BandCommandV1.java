/*
 * Handles the first-generation band's GATT traffic. On successful discovery it asks the BleManager
 * singleton to enable notifications, and it hands every notified value on as hex text without
 * inspecting it.
 */
package cn.soldalix.hardware.band.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import cn.soldalix.groups.logic.ble.BleGattHandler;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.HexUtil;

import java.util.UUID;

/**
 * GATT profile of the first band generation (device type 1): one service whose notify
 * characteristic carries the band's replies, switched on through the standard client
 * configuration descriptor. Replies are handed on as lowercase hex text.
 */
public class BandCommandV1 implements BleGattHandler {

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** The Bluetooth SIG client characteristic configuration descriptor. */
    public static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Override
    public Object parseCharacteristic(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Unlike the coded band, there is no JSON check and no empty-value check: every value goes
        // straight to hex.
        return HexUtil.bytesToHexString(characteristic.getValue());
    }

    /**
     * Once the services are found the band's replies are subscribed to.
     */
    @Override
    public void notifyResult(BluetoothGatt gatt, int status, BleDevice device) {
        // Any other status does nothing, so the band's replies are never subscribed to for that
        // connection.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleManager.getInstance().enableNotifications();
        }
    }
}
