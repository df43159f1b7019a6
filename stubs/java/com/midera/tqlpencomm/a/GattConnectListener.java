// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm.a;

import android.bluetooth.BluetoothGatt;

import com.midera.tqlpencomm.BleException;

/**
 * Told how a GATT connection to a pen goes: connected, services found, failed, disconnected.
 */
public interface GattConnectListener {

    void onConnectSuccess(BluetoothGatt gatt, int status, int newState);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onConnectFailure(BluetoothGatt gatt, BleException exception, int status);

    void onDisConnected(BluetoothGatt gatt, int status, int newState);
}
