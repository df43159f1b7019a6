/*
 * Callback contract for BLE GATT work: one method turns a characteristic into an object, the other
 * reports a status for a device.
 */
package cn.soldalix.groups.logic.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import cn.soldalix.groups.logic.transport.data.BleDevice;

public interface BleGattHandler {

    Object parseCharacteristic(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void notifyResult(BluetoothGatt gatt, int status, BleDevice device);

}
