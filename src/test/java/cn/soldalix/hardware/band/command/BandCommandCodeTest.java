/*
 * Feeds raw bytes to BandCommandCode.parseCharacteristic through a notify characteristic on the
 * band's data UUID and checks the type of the result. A JSON payload comes back as a CommandData
 * whose fields are filled from it. A single byte 0xFE comes back as the lower-case hex string
 * "fe".
 */
package cn.soldalix.hardware.band.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;

import cn.soldalix.groups.logic.transport.data.CommandData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The coded band's replies: JSON text is a data record, anything else is handed on as hex, where
 * "fe" is the acknowledgement BleManager waits for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandCommandCodeTest {

    /**
     * Each call uses a new parser and passes null as the second argument. The characteristic only
     * carries the bytes the parser reads.
     */
    private Object parse(byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BandCommandCode.DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return new BandCommandCode().parseCharacteristic(RuntimeEnvironment.getApplication(), null, characteristic);
    }

    @Test
    public void jsonReplyIsADataRecord() {
        Object result = parse("{\"type\":\"vbracelet\",\"step\":1200}".getBytes());
        assertTrue(result instanceof CommandData);
        assertEquals(Integer.valueOf(1200), ((CommandData) result).step);
    }

    @Test
    public void acknowledgementIsHexFe() {
        // A lone 0xFE is not JSON text, so it takes the hex path. The expected string is lower
        // case.
        assertEquals("fe", parse(new byte[]{(byte) 0xFE}));
    }
}
