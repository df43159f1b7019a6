// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm.a;

import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenStatus;

/**
 * Told of everything a connected pen does: connection changes, dots written live and offline,
 * offline download progress, the settings it reports and its answers to setting commands.
 */
public interface PenSignalCallback {

    void onConnectFailed();

    void onDisconnected();

    void onPenDownChanged(boolean value);

    void onOfflineProgress(int value);

    void onReceivePenName(String value);

    void onPenNameSetupResponse(boolean value);

    void onReceivePenMac(String value);

    void onReceivePenBtFirmware(String value);

    void onReceivePenBattery(byte battery, Boolean charging);

    void onReceivePenTime(long value);

    void onPenTimeSetupResponse(boolean value);

    void onReceivePenAutoOffTime(byte value);

    void onPenAutoOffTimeSetupResponse(boolean value);

    void onPenFactoryResetResponse(boolean value);

    void onReceivePenMemory(byte value);

    void onReceivePenAutoPowerOnMode(Boolean value);

    void onPenAutoPowerOnSetupResponse(boolean value);

    void onReceivePenBeep(Boolean value);

    void onPenBeepSetupResponse(boolean value);

    void onReceiveOfflineStrokes(int value);

    void onStartOfflineDownload(boolean value);

    void onFinishedOfflineDownload(boolean value);

    void onOfflineConfirmResponse(boolean value);

    void onOfflineDeleteResponse(boolean value);

    void onReceivePenSensitivity(byte value);

    void onPenSensitivitySetupResponse(boolean value);

    void onReceivePenLedConfig(byte value);

    void onPenLedConfigResponse(boolean value);

    void onReceivePenPressure(int twoFingerPressure, int threeFingerPressure);

    void onReceivePenMcuVersion(String value);

    void onReceivePenCustomer(String value);

    void onReceiveOidFormat(long value);

    void onReceivePenType(byte value);

    void onReceivePenDotType(byte value);

    void onPenDataTypeSetupResponse(boolean value);

    void onReceivePenDataType(byte value);

    void onReceivePenEnableLed(Boolean value);

    void onPenEnableLedSetupResponse(boolean value);

    void onPenChangeLedColorResponse(byte value);

    void onWriteCmdResult(int value);

    void onConnected();

    void onReceiveDot(Dot dot);

    void onReceiveOfflineDot(Dot dot);

    void onReceivePenAllStatus(PenStatus status);
}
