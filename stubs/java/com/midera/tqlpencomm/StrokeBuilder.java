// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

/**
 * The open pen connections by device address: each connection's GATT and its callback.
 */
class StrokeBuilder {

    private final Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
    private final Map<String, GattCallbackWrapper> callbacks = new HashMap<String, GattCallbackWrapper>();

    synchronized void put(String mac, BluetoothGatt gatt, GattCallbackWrapper callback) {
        gatts.put(mac, gatt);
        callbacks.put(mac, callback);
    }

    synchronized BluetoothGatt getGatt(String mac) {
        return gatts.get(mac);
    }

    synchronized GattCallbackWrapper getCallback(String mac) {
        return callbacks.get(mac);
    }

    synchronized boolean isConnected(String mac) {
        GattCallbackWrapper callback = callbacks.get(mac);
        return callback != null && callback.isConnected();
    }

    /**
     * Closes the connection and forgets it.
     */
    synchronized void disconnect(String mac) {
        BluetoothGatt gatt = gatts.remove(mac);
        callbacks.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }
}
