// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.midera.tqlpencomm.a.CharacteristicWriteListener;

import java.util.UUID;

/**
 * Writes a command to a pen characteristic; the result comes to the listener through the
 * connection's callback, or as a write failure when the write cannot start.
 */
class GattWriter {

    private CharacteristicWriteListener listener;

    GattWriter(CharacteristicWriteListener listener) {
        this.listener = listener;
    }

    void setListener(CharacteristicWriteListener listener) {
        this.listener = listener;
    }

    void write(BluetoothGatt gatt, GattCallbackWrapper callback, String uuidService, String uuidChar, byte[] value) {
        if (gatt == null || callback == null) {
            fail("no connection");
            return;
        }
        callback.setCharacteristicWriteListener(listener);
        BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(UUID.fromString(uuidChar));
        if (characteristic == null) {
            fail("characteristic not found");
            return;
        }
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            fail("write not started");
        }
    }

    private void fail(String description) {
        if (listener != null) {
            listener.onWriteFailure(new BleException(description));
        }
    }
}
