/*
 * Handles the coded band's GATT traffic. After service discovery, notifyResult subscribes to the
 * data characteristic, and parseCharacteristic turns each notified value into either a CommandData
 * record or hex text. requestSync and writeDeviceInfo write to that same characteristic through
 * the BleManager singleton. The UUIDs are 16-bit values on the Bluetooth base UUID.
 */
package cn.soldalix.hardware.band.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import cn.soldalix.groups.logic.ble.BleGattHandler;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.HexUtil;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * GATT profile of the coded band (device type 2). Its service holds the command/data
 * characteristic and the frame characteristic that firmware packets (PacketBuilder) go through.
 * A reply that is JSON text is a CommandData record (sport data); any other reply is passed on
 * as lowercase hex, where "fe" is the band's acknowledgement.
 */
public class BandCommandCode implements BleGattHandler {

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    public static final UUID FRAME_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    private BleManager.BleConnectCallback dataCallback;
    private BleManager.BleConnectCallback dataListener;

    public BandCommandCode() {
    }

    public BandCommandCode(BleManager.BleConnectCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setDataListener(BleManager.BleConnectCallback dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public Object parseCharacteristic(Context context, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // A missing or empty value yields null rather than an empty string.
        if (value == null || value.length == 0) {
            return null;
        }
        // Decoded only to test for JSON; the trim lets leading whitespace before the brace still
        // count.
        String text = new String(value, Charset.forName("UTF-8")).trim();
        if (text.startsWith("{")) {
            return CommandData.fromJson(text);
        }
        // Non-JSON replies are hexed from the raw bytes, not from the trimmed text.
        return HexUtil.bytesToHexString(value);
    }

    /**
     * Once the services are found, the data characteristic is subscribed to so the band's
     * replies arrive.
     */
    @Override
    public void notifyResult(BluetoothGatt gatt, int status, BleDevice device) {
        // Failed discovery or a null gatt leaves the band unsubscribed. A missing service,
        // characteristic or descriptor also skips silently.
        if (status != BluetoothGatt.GATT_SUCCESS || gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(DATA_UUID);
            if (characteristic != null) {
                // This only enables delivery on the phone. The band starts sending once the client
                // configuration descriptor (0x2902) is written with the enable value below.
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    /**
     * Asks the band for its state (system command "FF"); its readings then come back through the
     * data characteristic to the data listener.
     */
    public void requestSync() {
        // With code 01 and parameter FF the frame is 6BB600000801FF29, because
        // 0x6B+0xB6+0x08+0x01+0xFF = 0x229 and its low byte is 0x29.
        BleManager.getInstance().writeString(DATA_UUID,
                cn.soldalix.hardware.band.BandCommand.build(cn.soldalix.hardware.band.BandCommand.BandCommandCode.SYSTEM, "FF"));
    }

    /**
     * Writes the student's name to the band's display, as GB2312 full-width text.
     */
    public void writeDeviceInfo(BandRequest.StudentInfo info) {
        // Nothing is written when the info or its name is null.
        if (info != null && info.name != null) {
            BleManager.getInstance().writeGbkString(DATA_UUID, info.name);
        }
    }
}
