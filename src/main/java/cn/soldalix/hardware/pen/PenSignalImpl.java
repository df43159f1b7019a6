/*
 * Receives the pen's callbacks and sends every live and offline dot to
 * CachePenDataHelper.postWriteDot under the current user id and pen MAC, which must both be set
 * before dots arrive or the helper drops them. It also starts the offline download through
 * startStopTransfer(true). It confirms a finished download back to the pen five seconds later on
 * the Android main thread. start() registers this object with the PenCommAgent and arms the
 * offline download, and reset() clears the offline counters before a new connection. Callbacks
 * with empty bodies ignore their values.
 */
package cn.soldalix.hardware.pen;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.hardware.pen.cache.CachePenDataHelper;

import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenStatus;
import com.midera.tqlpencomm.a.PenSignalCallback;
import com.midera.tqlpencomm.PenCommAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PenSignalImpl implements PenSignalCallback {

    /**
     * Agent that this callback is registered on in start(), and that receives the transfer and
     * upload-confirmation commands.
     */
    private final PenCommAgent penDevice;
    /**
     * Key for the cache directory of dots; filled by onReceivePenMac or setMacAddress.
     */
    private String macAddress;
    private String userId;

    /**
     * Set to whether the last offline report was zero, and set true after a successful finished
     * download; reset() clears it.
     */
    private AtomicBoolean offlineDone = new AtomicBoolean(false);
    /**
     * Set by enableOffline and by an even-numbered report in startOffline; only reset() clears it,
     * so once armed every later odd-numbered report with data starts a transfer.
     */
    private boolean offlinePending;
    /**
     * Parity of offlineCount, recomputed on each offline report.
     */
    private boolean offlineOdd;
    /**
     * Number of offline data reports since the last reset(); it decides offlineOdd.
     */
    private int offlineCount;

    public PenSignalImpl(PenCommAgent device) {
        this.penDevice = device;
    }

    @Override
    public void onConnected() {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had connected");

    }

    @Override
    public void onReceivePenAutoOffTime(byte b) {

    }

    @Override
    public void onReceivePenBattery(byte b, Boolean aBoolean) {

    }

    /**
     * Each report counts toward offlineCount, and a positive value starts the download only when
     * armed. Example after reset() and start(): report 1 is odd and starts the transfer; report 2
     * is even and only keeps offlinePending set; report 3 is odd and starts it again.
     */
    @Override
    public void onReceiveOfflineStrokes(int battery) {
        FileLogger.logDebug("TQLPenSignalImpl", String.format("TQLPen has OfflineData %s bytes", Integer.toString(battery * 10)));
        // A zero report marks the offline work as done, and the check below then skips the
        // transfer.
        offlineDone.set(battery == 0);
        offlineCount++;
        offlineOdd = (offlineCount & 1) == 1;

        if (battery > 0 && offlinePending) {
            startOffline();
        }
    }

    @Override
    public void onReceivePenPressure(int i, int i1) {

    }

    @Override
    public void onReceivePenTime(long l) {

    }

    /**
     * Live dots use the same cache path as offline dots, so both end up in the same page files.
     */
    @Override
    public void onReceiveDot(Dot dot) {
        FileLogger.logDebug("TQLPenSignalImpl","bluetooth service receive====="+dot.toString());
        cacheDot(dot);
    }

    @Override
    public void onReceivePenAllStatus(PenStatus penStatus) {

    }

    @Override
    public void onReceivePenAutoPowerOnMode(Boolean aBoolean) {

    }

    /**
     * Overwrites any address given earlier by setMacAddress; dots received after this are cached
     * under the new address.
     */
    @Override
    public void onReceivePenMac(String macAddress) {
        this.macAddress = macAddress;
        FileLogger.logDebug("TQLPenSignalImpl", "onReceivePenMac " + this.macAddress);
    }

    @Override
    public void onStartOfflineDownload(boolean state) {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had onStartOfflineDownload: " + state);
    }

    @Override
    public void onDisconnected() {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had disconnected");
    }

    @Override
    public void onReceivePenMemory(byte b) {

    }

    @Override
    public void onWriteCmdResult(int i) {

    }

    @Override
    public void onReceiveOidFormat(long l) {

    }

    @Override
    public void onReceivePenBeep(Boolean aBoolean) {

    }

    @Override
    public void onReceivePenName(String s) {

    }

    /**
     * Only a successful download is confirmed. The confirmation runs on the main thread after a
     * five-second delay, so it runs after this callback has returned.
     */
    @Override
    public void onFinishedOfflineDownload(boolean state) {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had onFinishedOfflineDownload: " + state);
        if (state) {
            offlineDone.set(true);
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    penDevice.uploadOfflineSuccess();
                }
            }, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onConnectFailed() {

    }

    @Override
    public void onReceivePenSensitivity(byte b) {

    }

    @Override
    public void onOfflineProgress(int i) {
        FileLogger.logDebug("TQLPenSignalImpl", "onReceiveOfflineProgress "+ i);

    }

    /**
     * Offline dots are cached just like live ones, keyed by the book and page inside the dot.
     */
    @Override
    public void onReceiveOfflineDot(Dot dot) {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had onReceiveOfflineStrokes: " + dot.toString());
        cacheDot(dot);
    }

    @Override
    public void onReceivePenEnableLed(Boolean aBoolean) {

    }

    @Override
    public void onReceivePenBtFirmware(String s) {

    }

    @Override
    public void onPenDownChanged(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onReceivePenLedConfig(byte b) {

    }

    @Override
    public void onReceivePenMcuVersion(String s) {

    }

    @Override
    public void onPenNameSetupResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onReceivePenType(byte b) {

    }

    @Override
    public void onReceivePenCustomer(String s) {
        FileLogger.logDebug("TQLPenSignalImpl", "penCustomerID: " + s);
    }

    @Override
    public void onPenTimeSetupResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onReceivePenDotType(byte b) {

    }

    @Override
    public void onPenAutoOffTimeSetupResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onReceivePenDataType(byte b) {

    }

    @Override
    public void onPenFactoryResetResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void onPenChangeLedColorResponse(byte b) {

    }

    @Override
    public void onPenAutoPowerOnSetupResponse(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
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
    public void onPenDataTypeSetupResponse(boolean b) {

    }

    @Override
    public void onPenEnableLedSetupResponse(boolean b) {

    }

    /**
     * The helper queues the write on its own thread and drops it when userId or macAddress is
     * empty.
     */
    private void cacheDot(Dot dot){
        CachePenDataHelper.getInstance().postWriteDot(userId, macAddress, dot);
    }

    /**
     * Arms the download for the next offline report that has data; startOffline still requires
     * that report to be odd-numbered.
     */
    public void enableOffline() {
        offlinePending = true;
    }

    /**
     * (Re)starts taking the pen's signals: this callback is set on the pen again and the offline
     * download is armed for the next offline data report.
     */
    public void start() {
        penDevice.setPenCallback(this);
        enableOffline();
    }

    /** Forgets the offline state of an earlier pen, before a new connection. */
    public void reset() {
        // All four offline fields go back to their initial values, so the next report is counted
        // as number 1 and is odd.
        offlineDone.set(false);
        offlinePending = false;
        offlineOdd = false;
        offlineCount = 0;
    }

    public void startOffline() {
        // only an odd-numbered offline data report starts the download; otherwise wait for the next one
        if (!offlineOdd) {
            offlinePending = true;
            return;
        }

        // Start of the transfer; the dots then come in through onReceiveOfflineDot, followed by
        // onFinishedOfflineDownload.
        penDevice.startStopTransfer(true);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Needed before any dot can be cached, since postWriteDot returns silently without a user id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
