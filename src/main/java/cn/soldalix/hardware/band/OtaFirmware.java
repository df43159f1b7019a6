/*
 * Singleton that keeps the firmware path and its packet count together. It counts the chunks once
 * when the path is set and builds each framed packet on request.
 */
package cn.soldalix.hardware.band;

import java.util.Map;

/**
 * The firmware file that the band OTA sends: set its path before BleManager.startOta, which
 * sends it packet by packet (PacketBuilder frames the 64-byte chunks).
 */
public class OtaFirmware {

    private static final OtaFirmware INSTANCE = new OtaFirmware();

    private String filePath;
    private int packetCount;

    public static OtaFirmware getInstance() {
        return INSTANCE;
    }

    /**
     * Reads and splits the file; the packet count is 0 when it can't be read.
     */
    public synchronized void setFilePath(String filePath) {
        this.filePath = filePath;
        // A null path skips reading and leaves the count at 0.
        Map<Integer, byte[]> chunks = filePath == null ? null : PacketBuilder.getInstance().splitChunks(filePath);
        packetCount = chunks == null ? 0 : chunks.size();
    }

    public synchronized String getFilePath() {
        return filePath;
    }

    public synchronized int getPacketCount() {
        return packetCount;
    }

    /** The framed packet of the given serial, or null past the end. */
    public synchronized byte[] getPacket(int serial) {
        // Valid serials run from 0 to packetCount - 1: with 3 packets, serial 3 returns null, and
        // with 0 packets every serial does.
        if (serial < 0 || serial >= packetCount) {
            return null;
        }
        return PacketBuilder.getInstance().buildPacket(serial);
    }
}
