/*
 * Plain holder for one scanned Bluetooth LE device: its scan readings (name, address, signal
 * strength, distance) and fields that link it to a student and to a connection state.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.StringUtils;

public class BleDevice {
    // 设备名称
    public String deviceName;
    // mac 地址
    public String mac;
    // 设备信号度
    public int rssi;
    // 设备类型
    public int type;
    // 距离
    public Double distance;

    public String studenNumber;

    public BandRequest.StudentInfo info;

    public long time;

    public String userId;

    public boolean isBindConnect;

    public boolean needDisconnect;

    public boolean isNeedWriteVBand;

    public String data;

    /**
     * Two devices are equal when their mac values match ignoring case, so list lookups such as
     * contains or remove treat "AA:BB" and "aa:bb" as one device; null and any non-BleDevice are
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof BleDevice) {
            return StringUtils.isSameIgnoreCase(this.mac, ((BleDevice) o).mac);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("BLEDevice{")
                .append("deviceName='").append(deviceName).append('\'')
                .append(", mac='").append(mac).append('\'')
                .append(", rssi=").append(rssi)
                .append(", type=").append(type)
                .append(", distance=").append(distance)
                .append(", studenNumber='").append(studenNumber).append('\'')
                .append('}');
        return buffer.toString();
    }
}
