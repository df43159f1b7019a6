// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.midera.tqlpencomm.a.CharacteristicChangeListener;
import com.midera.tqlpencomm.a.CharacteristicWriteListener;
import com.midera.tqlpencomm.a.DescriptorWriteListener;
import com.midera.tqlpencomm.a.GattConnectListener;

/**
 * The GATT callback of one pen connection: keeps whether the link is up and hands each event to
 * the listener set for it.
 */
class GattCallbackWrapper extends BluetoothGattCallback {

    private GattConnectListener connectListener;
    private CharacteristicChangeListener characteristicChangeListener;
    private CharacteristicWriteListener characteristicWriteListener;
    private DescriptorWriteListener descriptorWriteListener;
    private volatile boolean connected;

    void setConnectListener(GattConnectListener listener) {
        this.connectListener = listener;
    }

    void setCharacteristicChangeListener(CharacteristicChangeListener listener) {
        this.characteristicChangeListener = listener;
    }

    void setCharacteristicWriteListener(CharacteristicWriteListener listener) {
        this.characteristicWriteListener = listener;
    }

    void setDescriptorWriteListener(DescriptorWriteListener listener) {
        this.descriptorWriteListener = listener;
    }

    boolean isConnected() {
        return connected;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
        if (connectListener == null) {
            return;
        }
        if (connected) {
            connectListener.onConnectSuccess(gatt, status, newState);
        } else if (status == BluetoothGatt.GATT_SUCCESS) {
            connectListener.onDisConnected(gatt, status, newState);
        } else {
            connectListener.onConnectFailure(gatt, new BleException("connection failed, gatt status " + status), status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (connectListener != null) {
            connectListener.onServicesDiscovered(gatt, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristicChangeListener != null) {
            characteristicChangeListener.onCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristicWriteListener != null) {
            characteristicWriteListener.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (descriptorWriteListener != null) {
            descriptorWriteListener.onDescriptorWrite(gatt, descriptor, status);
        }
    }
}
