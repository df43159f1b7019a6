package cn.soldalix.hardware.pen;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.hardware.pen.cache.CachePenDataHelper;

import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenStatus;
import com.midera.tqlpencomm.a.e;
import com.midera.tqlpencomm.i;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives callbacks from the pen library and forwards every online and offline dot to the write
 * cache, tagged with the current user id and pen address.
 */
public class PenSignalImpl implements e {

    private final i penDevice;
    private String macAddress;
    private String userId;

    /**
     * Set from the offline data report (true only when it reports zero) and again when the offline
     * download finishes.
     */
    private AtomicBoolean offlineDone = new AtomicBoolean(false);
    private boolean offlinePending;
    private boolean offlineOdd;
    private int offlineCount;

    public PenSignalImpl(i device) {
        this.penDevice = device;
    }

    @Override
    public void a() {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had connected");

    }

    @Override
    public void a(byte b) {

    }

    @Override
    public void a(byte b, Boolean aBoolean) {

    }

    @Override
    public void a(int battery) {
        FileLogger.logDebug("TQLPenSignalImpl", String.format("TQLPen has OfflineData %s bytes", Integer.toString(battery * 10)));
        // A report of zero means nothing is stored offline; any positive value marks more data
        // waiting.
        offlineDone.set(battery == 0);
        offlineCount++;
        // Parity of the number of reports received so far; startOffline only asks for the download
        // on an odd count, so with a fresh instance the 1st, 3rd, 5th report can start it and the
        // 2nd, 4th cannot.
        offlineOdd = (offlineCount & 1) == 1;

        // Starts the download only if data is waiting and enableOffline or an earlier deferred
        // startOffline requested it.
        if (battery > 0 && offlinePending) {
            startOffline();
        }
    }

    @Override
    public void a(int i, int i1) {

    }

    @Override
    public void a(long l) {

    }

    @Override
    public void a(Dot dot) {
        FileLogger.logDebug("TQLPenSignalImpl","bluetooth service receive====="+dot.toString());
        cacheDot(dot);
    }

    @Override
    public void a(PenStatus penStatus) {

    }

    @Override
    public void a(Boolean aBoolean) {

    }

    @Override
    public void a(String macAddress) {
        this.macAddress = macAddress;
        FileLogger.logDebug("TQLPenSignalImpl", "onReceivePenMac " + this.macAddress);
    }

    @Override
    public void a(boolean state) {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had onStartOfflineDownload: " + state);
    }

    @Override
    public void b() {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had disconnected");
    }

    @Override
    public void b(byte b) {

    }

    @Override
    public void b(int i) {

    }

    @Override
    public void b(long l) {

    }

    @Override
    public void b(Boolean aBoolean) {

    }

    @Override
    public void b(String s) {

    }

    @Override
    public void b(boolean state) {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had onFinishedOfflineDownload: " + state);
        if (state) {
            offlineDone.set(true);
            // The follow-up device call is delayed 5 seconds on the main thread; it runs even if
            // the pen disconnects in the meantime.
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    penDevice.g();
                }
            }, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    public void c() {

    }

    @Override
    public void c(byte b) {

    }

    @Override
    public void c(int i) {
        FileLogger.logDebug("TQLPenSignalImpl", "onReceiveOfflineProgress "+ i);

    }

    @Override
    public void c(Dot dot) {
        FileLogger.logDebug("TQLPenSignalImpl", "TQLPen had onReceiveOfflineStrokes: " + dot.toString());
        cacheDot(dot);
    }

    @Override
    public void c(Boolean aBoolean) {

    }

    @Override
    public void c(String s) {

    }

    @Override
    public void c(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void d(byte b) {

    }

    @Override
    public void d(String s) {

    }

    @Override
    public void d(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void e(byte b) {

    }

    @Override
    public void e(String s) {
        FileLogger.logDebug("TQLPenSignalImpl", "penCustomerID: " + s);
    }

    @Override
    public void e(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void f(byte b) {

    }

    @Override
    public void f(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void g(byte b) {

    }

    @Override
    public void g(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void h(byte b) {

    }

    @Override
    public void h(boolean b) {
        FileLogger.logDebug("TQLPenSignalImpl", "Disconnected from GATT server.");
    }

    @Override
    public void i(boolean b) {

    }

    @Override
    public void j(boolean b) {

    }

    @Override
    public void k(boolean b) {

    }

    @Override
    public void l(boolean b) {

    }

    @Override
    public void m(boolean b) {

    }

    @Override
    public void n(boolean b) {

    }

    @Override
    public void o(boolean b) {

    }

    /**
     * Dropped by postWriteDot when userId or macAddress is still null or empty, so dots arriving
     * before both are set are not cached.
     */
    private void cacheDot(Dot dot){
        CachePenDataHelper.getInstance().postWriteDot(userId, macAddress, dot);
    }

    public void enableOffline() {
        offlinePending = true;
    }

    public void startOffline() {
        // only an odd-numbered offline data report starts the download; otherwise wait for the next one
        if (!offlineOdd) {
            offlinePending = true;
            return;
        }

        penDevice.a(true);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
