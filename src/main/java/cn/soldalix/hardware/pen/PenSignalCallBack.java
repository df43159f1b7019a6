package cn.soldalix.hardware.pen;

import cn.soldalix.groups.utils.FileLogger;

import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenStatus;
import com.midera.tqlpencomm.a.e;

/**
 * Logs pen connection and offline-download events. Both live dots and offline dots go to
 * handleDot, which subclasses override.
 */
public class PenSignalCallBack  implements e {
    @Override
    public void a() {
        FileLogger.logDebug("TQLPenSignalCallBack","TQLPen had connected");
    }

    @Override
    public void b() {
        FileLogger.logDebug("TQLPenSignalCallBack","TQLPen had disconnected");
    }

    @Override
    public void c() {

    }

    @Override
    public void a(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","TQLPen had onStartOfflineDownload: " + b);
    }

    @Override
    public void b(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","TQLPen had onFinishedOfflineDownload: " + b);
    }

    @Override
    public void a(long l) {

    }

    @Override
    public void c(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void d(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void b(long l) {

    }

    @Override
    public void a(Dot dot) {
        FileLogger.logDebug("TQLPenSignalCallBack", "bluetooth service receive=====" + dot.toString());
        handleDot(dot);
    }

    @Override
    public void e(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void f(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void g(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void h(boolean b) {
        FileLogger.logDebug("TQLPenSignalCallBack","Disconnected from GATT server.");
    }

    @Override
    public void c(Dot dot) {
        FileLogger.logDebug("TQLPenSignalCallBack", "TQLPen had onReceiveOfflineStrokes: " + dot.toString());
        handleDot(dot);
    }

    @Override
    public void c(String s) {

    }

    @Override
    public void c(byte b) {

    }

    @Override
    public void d(byte b) {

    }

    @Override
    public void e(byte b) {

    }

    @Override
    public void f(byte b) {

    }

    @Override
    public void d(String s) {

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
    public void g(byte b) {

    }

    @Override
    public void n(boolean b) {

    }

    @Override
    public void h(byte b) {

    }

    @Override
    public void b(byte b) {
    }

    @Override
    public void o(boolean b) {

    }

    @Override
    public void a(byte b) {
    }

    @Override
    public void a(byte b, Boolean b1) {
    }

    @Override
    public void a(PenStatus penStatus) {
    }

    @Override
    public void b(int i) {

    }

    @Override
    public void a(String s) {
        FileLogger.logDebug("TQLPenSignalCallBack", "onReceivePenMac " + s);
    }

    @Override
    public void b(Boolean aBoolean) {

    }

    @Override
    public void a(Boolean b) {
    }

    @Override
    public void c(Boolean b) {

    }

    @Override
    public void a(int i, int i1) {

    }

    /**
     * 离线笔记的进度
     */
    @Override
    public void c(int pos) {
        FileLogger.logDebug("TQLPenSignalCallBack","onReceiveOfflineProgress " + pos);
    }

    /**
     * 离线笔记大小
     */
    @Override
    public void a(int sz) {
        // The raw size is multiplied by 10 before it is logged as a byte count.
        FileLogger.logDebug("TQLPenSignalCallBack", String.format("TQLPen has OfflineData %s bytes", Integer.toString(sz * 10)));
    }

    @Override
    public void b(String s) {

    }

    @Override
    public void e(String type) {
        FileLogger.logDebug("TQLPenSignalCallBack","penCustomerID: " + type);
    }

    /**
     * Empty by default, so dots are only logged unless a subclass overrides this.
     */
    protected void handleDot(Dot dot) {};
}
