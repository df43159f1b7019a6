// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm;

import java.util.UUID;

/**
 * The pen's GATT characteristics, 16-bit UUIDs on the Bluetooth base UUID: FFF1 carries live
 * strokes, F101 command replies and F202 offline strokes.
 */
final class BleUuids {

    static final UUID charFff1Uuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID charF101Uuid = UUID.fromString("0000f101-0000-1000-8000-00805f9b34fb");
    static final UUID charF202Uuid = UUID.fromString("0000f202-0000-1000-8000-00805f9b34fb");

    private BleUuids() {
    }
}
