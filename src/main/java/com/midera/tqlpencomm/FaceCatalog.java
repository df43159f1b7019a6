/*
 * Holds the fixed Bluetooth GATT UUIDs as shared constants, each written as a 16-bit short value
 * expanded with the standard Bluetooth base UUID.
 */
package com.midera.tqlpencomm;

import java.util.UUID;

public class FaceCatalog {
    /**
     * Client Characteristic Configuration descriptor UUID from the Bluetooth standard, the
     * descriptor written to turn notifications or indications on for a characteristic.
     */
    public static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Each service constant is followed by the characteristic constants whose short values share
     * its prefix.
     */
    public static final UUID serviceFff0Uuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID charFff2Uuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID charFff1Uuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    public static final UUID serviceF100Uuid = UUID.fromString("0000f100-0000-1000-8000-00805f9b34fb");
    public static final UUID charF102Uuid = UUID.fromString("0000f102-0000-1000-8000-00805f9b34fb");
    public static final UUID charF101Uuid = UUID.fromString("0000f101-0000-1000-8000-00805f9b34fb");

    public static final UUID serviceF200Uuid = UUID.fromString("0000f200-0000-1000-8000-00805f9b34fb");
    public static final UUID charF201Uuid = UUID.fromString("0000f201-0000-1000-8000-00805f9b34fb");
    public static final UUID charF202Uuid = UUID.fromString("0000f202-0000-1000-8000-00805f9b34fb");
}
