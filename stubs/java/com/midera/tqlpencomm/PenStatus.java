// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm;

/**
 * The smart pen's state as its replies fill it in: name, address, firmware versions, battery,
 * auto-off time, memory, sensitivity, LED and beep settings, clock and pressure calibration.
 */
public class PenStatus {
    public String mPenName;
    public String mPenMac;
    public String mBtFirmware;
    public String mPenMcuVersion;
    public String mPenCustomer;
    public byte mPenBattery;
    public byte mPenAutoOffTime;
    public byte mPenMemory;
    public byte mPenSensitivity;
    public byte mPenLedConfig;
    public byte mPenType;
    public byte mPenDotType;
    public byte mPenDataType;
    public long mPenTime;
    public Boolean mPenPowerOnMode;
    public Boolean mPenBeep;
    public Boolean mPenEnableLed;
    public int mPenTwentyPressure;
    public int mPenThirdPressure;
}
