// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Turns on notifications of a pen characteristic: enables them locally and writes the
 * characteristic's descriptor. False when the service, characteristic or descriptor is missing or
 * the write cannot start.
 */
class GattManager {

    boolean writeDescriptor(BluetoothGatt gatt, String uuidService, String uuidChar, String uuidDesc) {
        if (gatt == null) {
            return false;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuidChar));
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(uuidDesc));
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }
}
