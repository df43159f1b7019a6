/*
 * Checks the band framing for one command and for firmware. BandCommand.build returns a command
 * frame as a hex string. PacketBuilder's splitChunks cuts a firmware file into 64-byte chunks, and
 * buildPacket then frames one chunk by index. buildPacket therefore works only after splitChunks
 * has run on the shared instance, and an index past the last chunk gives null.
 */
package cn.soldalix.hardware.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Band frames: a command frame and a firmware packet both carry the 6BB6 flag, a two-byte serial,
 * a length of payload + 6 and the low byte of the sum as checksum.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandCommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void commandFrameCarriesCodeParamAndChecksum() {
        // 6B+B6+00+00+08+01+05 = 0x12F, so the checksum byte is 2F.
        assertEquals("6BB600000801052F", BandCommand.build(BandCommand.BandCommandCode.SYSTEM, "05"));
    }

    @Test
    public void firmwareIsSentIn64BytePacketsNumberedFromZero() throws Exception {
        File firmware = folder.newFile("band.bin");
        // 130 bytes holding values 0 to 129 make two full 64-byte chunks plus a 2-byte remainder,
        // hence three chunks.
        byte[] bytes = new byte[130];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        FileOutputStream out = new FileOutputStream(firmware);
        out.write(bytes);
        out.close();

        PacketBuilder builder = PacketBuilder.getInstance();
        assertEquals(3, builder.splitChunks(firmware.getPath()).size());

        // The last packet holds the remaining 2 bytes (128, 129).
        byte[] last = builder.buildPacket(2);
        // Frame: flag 6B B6, serial 00 02 (the packet index), length 08 = 2 payload bytes + 6,
        // payload 128 and 129, then the checksum. The sum is 107+182+2+8+128+129 = 556 = 0x22C, so
        // the checksum byte is 0x2C.
        int sum = 0x6B + 0xB6 + 0x00 + 0x02 + 0x08 + 128 + 129;
        assertArrayEquals(new byte[]{(byte) 0x6B, (byte) 0xB6, 0x00, 0x02, 0x08, (byte) 128, (byte) 129, (byte) (sum & 0xFF)}, last);
        // No packet past the end of the file.
        assertNull(builder.buildPacket(3));
    }
}
