package com.midera.tqlpencomm.a;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Told of each notification the pen sends on a characteristic.
 */
public interface CharacteristicChangeListener {

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
