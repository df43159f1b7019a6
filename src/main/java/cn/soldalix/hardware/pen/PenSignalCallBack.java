/*
 * Receives the pen library's callbacks and mostly just logs them through FileLogger. Connect,
 * disconnect and connect failure all pass into onConnectStateChanged with 1 or 0. Both live and
 * offline dots pass into handleDot, whose default body does nothing. These two methods are the
 * hooks a subclass overrides to react to the pen. Most other status and setup callbacks have empty
 * bodies, so their values are dropped unless a subclass overrides them.
 */
package cn.soldalix.hardware.pen;

import cn.soldalix.groups.utils.FileLogger;

import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenStatus;
import com.midera.tqlpencomm.a.PenSignalCallback;

/**
 * Can be registered as is to only log pen events; a subclass gains behaviour by overriding
 * handleDot and onConnectStateChanged.
 */
public class PenSignalCallBack  implements PenSignalCallback {
    @Override
    public void onConnected() {
        FileLogger.logDebug("TQLPenSignalCallBack","TQLPen had connected");
        // Reporting 1 here gives an overriding subclass a single state stream instead of three
        // separate callbacks to watch.
        onConnectStateChanged(1);
    }

    @Override
    public void onDisconnected() {
        FileLogger.logDebug("TQLPenSignalCallBack","TQLPen had disconnected");
        onConnectStateChanged(0);
    }

    @Override
    public void onConnectFailed() {
        // A failed attempt reports the same 0 as a disconnect, so onConnectStateChanged alone
        // cannot tell the two apart; a subclass needing the difference must override
        // onConnectFailed itself.
        onConnectStateChanged(0);
    }

    /**
     * The pen's connection changed: 1 connected, 0 disconnected or the connection failed.
     */
    public void onConnectStateChanged(int state) {
        FileLogger.logDebug("TQLPenSignalCallBack", "TQLPen connect state " + state);
    }

    @Override
    public void onStartOfflineDownload(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","TQLPen had onStartOfflineDownload: " + b);
    }

    @Override
    public void onFinishedOfflineDownload(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","TQLPen had onFinishedOfflineDownload: " + b);
    }

    /**
     * Empty callbacks like this one discard what the pen reports; a subclass must override them to
     * use the value.
     */
    @Override
    public void onReceivePenTime(long l) {

    }

    @Override
    public void onPenDownChanged(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void onPenNameSetupResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void onReceiveOidFormat(long l) {

    }

    @Override
    public void onReceiveDot(Dot dot) {
        // dot.toString() is evaluated before handleDot is called, so a null dot throws
        // NullPointerException here and never reaches the hook.
        FileLogger.logDebug("TQLPenSignalCallBack", "bluetooth service receive=====" + dot.toString());
        handleDot(dot);
    }

    @Override
    public void onPenTimeSetupResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void onPenAutoOffTimeSetupResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void onPenFactoryResetResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void onPenAutoPowerOnSetupResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void onReceiveOfflineDot(Dot dot) {
        FileLogger.logDebug("TQLPenSignalCallBack", "TQLPen had onReceiveOfflineStrokes: " + dot.toString());
        // Offline dots take the same handleDot path as live dots from onReceiveDot, so an override
        // sees both kinds with no flag marking which is which.
        handleDot(dot);
    }

    @Override
    public void onReceivePenBtFirmware(String s) {

    }

    @Override
    public void onReceivePenSensitivity(byte b) {

    }

    @Override
    public void onReceivePenLedConfig(byte b) {

    }

    @Override
    public void onReceivePenType(byte b) {

    }

    @Override
    public void onReceivePenDotType(byte b) {

    }

    @Override
    public void onReceivePenMcuVersion(String s) {

    }

    @Override
    public void onPenBeepSetupResponse(boolean b) {
    }

    @Override
    public void onOfflineConfirmResponse(boolean b) {

    }

    @Override
    public void onOfflineDeleteResponse(boolean b) {

    }

    @Override
    public void onPenSensitivitySetupResponse(boolean b) {

    }

    @Override
    public void onPenLedConfigResponse(boolean b) {

    }

    @Override
    public void onReceivePenDataType(byte b) {

    }

    @Override
    public void onPenDataTypeSetupResponse(boolean b) {

    }

    @Override
    public void onPenChangeLedColorResponse(byte b) {

    }

    @Override
    public void onReceivePenMemory(byte b) {
    }

    @Override
    public void onPenEnableLedSetupResponse(boolean b) {

    }

    @Override
    public void onReceivePenAutoOffTime(byte b) {
    }

    @Override
    public void onReceivePenBattery(byte b, Boolean b1) {
    }

    @Override
    public void onReceivePenAllStatus(PenStatus penStatus) {
    }

    @Override
    public void onWriteCmdResult(int i) {

    }

    @Override
    public void onReceivePenMac(String s) {
        FileLogger.logDebug("TQLPenSignalCallBack", "onReceivePenMac " + s);
    }

    @Override
    public void onReceivePenBeep(Boolean aBoolean) {

    }

    @Override
    public void onReceivePenAutoPowerOnMode(Boolean b) {
    }

    @Override
    public void onReceivePenEnableLed(Boolean b) {

    }

    @Override
    public void onReceivePenPressure(int i, int i1) {

    }

    /**
     * 离线笔记的进度
     */
    @Override
    public void onOfflineProgress(int pos) {
        // pos is logged as received, with no range check here.
        FileLogger.logDebug("TQLPenSignalCallBack","onReceiveOfflineProgress " + pos);
    }

    /**
     * 离线笔记大小
     */
    @Override
    public void onReceiveOfflineStrokes(int sz) {
        // The count is multiplied by 10 before it is logged as a byte figure: sz = 12 logs "TQLPen
        // has OfflineData 120 bytes".
        FileLogger.logDebug("TQLPenSignalCallBack", String.format("TQLPen has OfflineData %s bytes", Integer.toString(sz * 10)));
    }

    @Override
    public void onReceivePenName(String s) {

    }

    @Override
    public void onReceivePenCustomer(String type) {
        FileLogger.logDebug("TQLPenSignalCallBack","penCustomerID: " + type);
    }

    /**
     * This is the shared sink for live and offline dots; the default ignores the dot, so nothing
     * is drawn or stored unless a subclass overrides it.
     */
    protected void handleDot(Dot dot) {};
}
