// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm.a;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Told of each notification the pen sends on a characteristic.
 */
public interface CharacteristicChangeListener {

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
