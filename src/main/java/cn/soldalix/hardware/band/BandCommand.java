/*
 * Turns a command code and an optional parameter hex string into a complete band frame, with its
 * length and checksum, returned as upper-case hex ready to write over BLE.
 */
package cn.soldalix.hardware.band;

import cn.soldalix.groups.utils.HexUtil;

/**
 * Band command codes and the command frame. A frame has the same layout as a firmware packet
 * (PacketBuilder): flag 6BB6, a two-byte serial (0 for commands), a length byte (payload + 6),
 * the payload (command code, then its parameter bytes) and a checksum byte, the low byte of the
 * sum of all bytes before it. The band's reply carries the code back at byte 5.
 */
public class BandCommand {

    /** Firmware update. */
    public static final String OTA = "0A";

    public static class BandCommandCode {
        /** System queries: "05" reads the band's MAC address, "FF" asks its state. */
        public static final String SYSTEM = "01";
    }

    /**
     * Builds the frame of a command as upper-case hex, e.g. code "01" with param "05" gives
     * 6BB600000801052F (0x6B+0xB6+0x08+0x01+0x05 = 0x12F).
     */
    public static String build(String code, String param) {
        // A null param sends the code alone: for example "0A" gives a one-byte payload and a
        // seven-byte frame.
        byte[] payload = HexUtil.hexToBytes(code + (param == null ? "" : param));
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0x6B;
        frame[1] = (byte) 0xB6;
        frame[2] = 0;
        frame[3] = 0;
        // The total frame length counts two flag bytes, two serial bytes, this byte, the payload
        // and the checksum; only its low eight bits are kept.
        frame[4] = (byte) ((payload.length + 6) & 0xFF);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            // Masking reads each byte as unsigned: 0xB6 is -74 as a Java byte but adds 182 here.
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) (sum & 0xFF);
        return HexUtil.bytesToHexString(frame).toUpperCase();
    }
}
