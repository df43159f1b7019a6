package com.midera.tqlpencomm;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.midera.tqlpencomm.a.CharacteristicChangeListener;
import com.midera.tqlpencomm.a.CharacteristicWriteListener;
import com.midera.tqlpencomm.a.DescriptorWriteListener;
import com.midera.tqlpencomm.a.GattConnectListener;
import com.midera.tqlpencomm.a.PenSignalCallback;
import com.midera.tqlpencomm.b.FileLogger;
import com.midera.tqlpencomm.b.Logger;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Single shared agent that is also the write, notification and descriptor listener for every GATT
 * connection it opens, so every reply from the pen comes back into the same stroke and status
 * state.
 */
public class PenCommAgent implements CharacteristicWriteListener, CharacteristicChangeListener, DescriptorWriteListener {
    private static final String TAG = "PenCommAgent";

    /**
     * Default adapter, kept only for the scan path used below Android 5.0; stopScan uses it to
     * stop that scan.
     */
    private static BluetoothAdapter mAdapter;
    /**
     * The one instance created by getInstance; it is static, so its state outlives any activity.
     */
    private static PenCommAgent instance;
    /**
     * Receiver of every event; it is static, so a call to setPenCallback replaces it for all users
     * of the agent.
     */
    static private PenSignalCallback penCallback;
    /**
     * Upper-case address of the pen that last connected or last acknowledged a descriptor write;
     * every request method writes to this address.
     */
    private static String mConnectedMac;
    /**
     * Root of external storage, used as the directory for the raw packet dumps written while
     * debugEnabled is set.
     */
    private static final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "";

    /**
     * When true, processDot logs each dot and the packet loops dump each 10-byte packet as hex
     * through FileLogger.
     */
    static private boolean debugEnabled = false;
    /**
     * Pen model from the last 0xE5 reply; it selects the tilt parameters through applyPenType.
     */
    static private int penType = 1;
    /**
     * Whether processDot is inside a stroke: true from the first pressed dot until a dot with zero
     * force. decodeDot also reads it to recompute the tilt origin at a new stroke.
     */
    static private boolean penDown = false;

    /**
     * Tilt correction, split by decodeDot into whole units (offsetX, offsetY) and hundredths
     * (offsetFx, offsetFy), and subtracted from each dot.
     */
    private int offsetX;
    private int offsetFx;
    private int offsetY;
    private int offsetFy;
    /**
     * Absolute position from the last 0xFE header; the 0xFC packets carry signed offsets from it.
     */
    private int baseX;
    private int baseY;
    /**
     * Fractional position in 1/128 units, as the packets carry it; it is converted to hundredths
     * only when a Dot is built.
     */
    private int rawFx;
    private int rawFy;
    /**
     * Stroke positions as floats (whole units plus fraction/128). prev and cur are the last two
     * accepted points and next is the pen-up point under test; the jump filters and the end-point
     * extrapolation read them.
     */
    private float prevX;
    private float curX;
    private float nextX;
    private float prevY;
    private float curY;
    private float nextY;
    /**
     * Whole-unit position of the packet being built, later packed into Buff; the filters may
     * overwrite it with an extrapolated point.
     */
    private int dotX;
    private int dotY;
    /**
     * Position of the last packet that had force, recorded by the 0xFC decoding branches.
     */
    private int lastDotX;
    private int lastDotY;
    private int lastFx;
    private int lastFy;
    /**
     * Point held back by the Pen Move filters; it is packed and dispatched ahead of the current
     * point when splitData2P is set in the 21-byte layout.
     */
    private byte savedCounter;
    private long savedTime;
    /**
     * Turning angle at the second of the first three points, in degrees from 0 to 180, computed by
     * the first-point checks.
     */
    private int threePointAngle;
    /**
     * Counters of the last pen-down or move packet and of the pen-up packet; their difference,
     * wrapped at 247, is the number of steps the pen-up extrapolation spans.
     */
    private int lastCounter;
    private int endCounter;
    /**
     * Tilt correction from xOffset and yOffset; it is kept across dots and recomputed only at a
     * pen down or after a steady change of pen angle.
     */
    private double originX;
    private double originY;
    /**
     * Counters of the last two move packets and the number of steps between them, wrapped at 247.
     * The filters divide segment lengths by counterDelta to get a distance per step.
     */
    private int prevCounter;
    private int curCounter;
    private int counterDelta;
    /**
     * Bit groups unpacked from a 0xFE header in the 0xA0 mode and combined into sectionID,
     * ownerID, bookID and pageID.
     */
    private int sectionHH;
    private int sectionLL;
    /**
     * Pen state of the last point dispatched; it is set to the penState string after each dispatch
     * and cleared at a stroke start.
     */
    private String lastText;
    private int sectionLowBit;
    private int ownerLow;
    private int bookHH;
    private int pageHH;
    private int sectionHighBit;
    private int ownerHigh;
    private int bookLL;
    private int pageLL;
    /**
     * Page identity from the last 0xA0 header; it is stamped on every point dispatched until the
     * next header arrives.
     */
    private int sectionID;
    private int ownerID;
    private int bookID;
    private int pageID;
    /**
     * Force of the last decoded dot, after sensitivity scaling.
     */
    private int lastForce;
    /**
     * Number of valid entries (1 to 4) in pointX123/pointY123, the window of recent accepted
     * points that the jump filters test.
     */
    private int pointCount;
    private int savedX;
    private int savedY;
    private int savedFx;
    private int savedFy;
    private int savedForce;
    private int savedAngle;
    /**
     * Pen color, taken from the upper nibble of byte 1 of a 0xFE 0x1 header.
     */
    private int penColor;
    /**
     * Float point computed by extrapolation or snap-back; it replaces the position of the packet
     * being built.
     */
    private float interpX;
    private float interpY;
    /**
     * Writer created on the first writeData call and reused for every later command write.
     */
    private GattWriter offlineWriter;
    /**
     * Registry of the GATT object and callback wrapper for each upper-case address; connect fills
     * it and every write reads it.
     */
    private StrokeBuilder mStrokeBuilder;
    private BleScanner mScanner;
    /**
     * True on Android 5.0 and later; it selects BleScanner rather than
     * BluetoothAdapter.startLeScan for scanning.
     */
    private boolean isSupportLeScan = true;
    private BleScanner.ScanListener mScanListener = null;
    /**
     * Chunks from the pen, added on the Bluetooth callback thread and drained by the two worker
     * threads; the queues are concurrent because producer and consumer run on different threads.
     */
    private ConcurrentLinkedQueue<byte[]> onlineMsgQueue = new ConcurrentLinkedQueue<byte[]>();
    private ConcurrentLinkedQueue<byte[]> offlineMsgQueue = new ConcurrentLinkedQueue<byte[]>();
    /**
     * Last stage of processDot. For each dot it returns a list of zero or more dots, and only
     * those reach the callback.
     */
    private FlyPointFilter mFlyProcessor = new FlyPointFilter();
    /**
     * Cache of the values reported by handleNotify, passed whole to onReceivePenAllStatus.
     */
    private PenStatus mPenStatus = new PenStatus();
    /**
     * Together with pendingLedFlag, decides whether the 0xD5 reply also reports all cached status;
     * both are cleared once that report is made.
     */
    private int pendingFlag = 0;
    /**
     * Sensitivity level from the 0xD1 reply. outputForce uses it to scale each force, and the
     * default of 2 leaves force unchanged.
     */
    private byte penSensity = 2;
    /**
     * Number of 10-byte offline packets announced in the pen's 0xC1 reply. progressNum counts the
     * packets processed so far, and the two drive the progress percentage and the end-of-transfer
     * check.
     */
    private int offlineNum = 0;
    private int progressNum = 0;
    /**
     * Set when a transfer stop is written; while it is true, offline chunks are not queued.
     */
    private Boolean offlinePlayMode = false;
    /**
     * Tilt model: the correction length is penScale divided by penScaleX or penScaleY, and its
     * direction is penRotation plus the pen angle. applyPenType sets penScale and penRotation.
     */
    private double penScale = 2.9431;
    private int penRotation = 180;
    private double penScaleX = 1.524;
    private double penScaleY = 1.524;
    /**
     * lastAngle is the pen angle at which the tilt origin was last computed; lastAngle2 follows
     * the angle while it changes by less than 10 degrees per dot.
     */
    private int lastAngle = 0;
    private int angleIndex = 0;
    private int lastAngle2 = 0;
    /**
     * offlineEndFlag lets a stroke produce at most one zero-force end point, and offlineEndStep
     * counts zero-force packets in the 0xB0 mode. Both are reset at each 0xFE 0x2 stroke start.
     */
    private boolean offlineEndFlag = false;
    private int offlineEndStep = 0;
    /**
     * Scratch packet reused for every dispatched point. The 17-byte and 21-byte layouts both
     * overwrite it in place, and the pen-down path re-sends whatever it last held.
     */
    private byte[] Buff = new byte[62];
    /**
     * Window of up to four recent points, with index 0 the oldest; pointCount says how many
     * entries are valid.
     */
    private float[] pointX123 = new float[4];
    private float[] pointY123 = new float[4];
    /**
     * Turning angle at window point 1 (index 0) and at window point 2 (index 1), in degrees from 0
     * to 180.
     */
    private int[] AgnDiffS = new int[2];
    /**
     * Set when the point held in the saved* fields should be dispatched before the current one; it
     * is cleared once that point is sent.
     */
    private boolean splitData2P = false;
    /**
     * Turn threshold in degrees, reset on each move to 30, 45 or 60 according to step length. The
     * Low (6) and High (10) values bound the length ratio and the per-step distance in the same
     * tests.
     */
    private int angleSetAnglePen = 30;
    private int angleSetAnglePenLow = 6;
    private int angleSetAnglePenHigh = 10;
    /**
     * Number of packets since the pen down of the current stroke; the first three after it are
     * buffered in firstDroopDot.
     */
    private int strokeDotIndex = 0;
    /**
     * Float coordinates of the buffered first points, filled by the check methods from
     * firstDroopDot.
     */
    private float[] firstDotX = new float[5];
    private float[] firstDotY = new float[5];
    /**
     * ifDown is set at each stroke start and ifUp at its first pen-up packet. A new stroke that
     * finds ifDown set without ifUp may emit an extra lift for the previous stroke.
     */
    private boolean ifUp = false;
    private boolean ifDown = false;
    /**
     * 1 when the four-point test last dropped the newest point as a jump, 0 otherwise.
     */
    private int splitData = 0;
    /**
     * Page of the stroke in progress; processDot drops pressed dots from any other page until the
     * pen lifts.
     */
    private int lastPageID = -1;
    private int lastBookID = -1;
    /**
     * Code format. Formats 0 and 2 turn the 17-byte area coordinates into absolute ones in
     * decodeDot, and format 2 also re-splits them into pages; any other value, including the
     * default 1, leaves them as sent.
     */
    private int codeFormat = 1;
    /**
     * Time of the current point in milliseconds. It is set at a stroke start from the pen's
     * seconds times 1000 and moved by the signed byte delta of each 0xFC packet; timelongBack
     * keeps the last value so the next start lands after it.
     */
    private long timelong = 0;
    private long timelongBack = 0;
    /**
     * Mode of the packet being built, from the upper nibble of byte 2: true for 0x80, 0xA0 and
     * 0xB0, false for 0x40, 0x60 and 0x70. It selects the 21-byte or 17-byte Buff layout and how
     * decodeDot reads the packet.
     */
    private boolean hoverModeStatus = false;
    private Boolean pendingLedFlag = false;
    /**
     * Previous dot of the stroke, used for the step length in processDot; it is null outside a
     * stroke.
     */
    private Dot lastDot = null;
    /**
     * Larger axis step, plus one, of the last move (speedFactor) and of the pen-up dot
     * (speedFactor2); their ratio decides whether the pen-up keeps its own position.
     */
    private double speedFactor = 1;
    private double speedFactor2 = 1;
    /**
     * First points of a stroke, held until the check methods decide which to drop. Slot i matches
     * dropFlag[i], and firstDotNum counts the slots filled.
     */
    private Dot[] firstDroopDot = new Dot[5];
    private boolean[] dropFlag = new boolean[5];
    private int firstDotNum = 0;
    /**
     * 0 while the first points are buffered, 1 when they are to be flushed with the current point,
     * and 2 once they have been flushed, so later points go out directly.
     */
    private int dotMode = 0;
    /**
     * True when the stroke ended within its first four packets; in that case the checks also
     * correct the pen-up point and set nextX/nextY.
     */
    private boolean penUpDotFlag = false;
    /**
     * Turn in degrees at or above which a pen-up one step after the last move is pulled back onto
     * that move.
     */
    private int angleLine = 65;
    /**
     * Factor by which every other distance among the first four points must exceed both the first
     * and the last segment for checkFour123Point to set flyFlag.
     */
    private double ratio = 8;
    /**
     * First point of the current stroke, stored at its pen down and compared with that stroke's
     * last point when the next pen down arrives.
     */
    private float lastPenX = 0;
    private float lastPenY = 0;
    /**
     * Set by checkFour123Point when the first four points are spread too evenly to pick out a
     * jump; the next move packet decides which pair to keep.
     */
    private boolean flyFlag = false;
    /**
     * Worker threads that drain the two queues; the constructor creates and starts them, and
     * start() starts them again if they have ended.
     */
    private Thread onlineMsgThread = null;
    private Thread offlineMsgThread = null;

    /**
     * Drives connection setup: connect leads to onConnectSuccess, which starts service discovery;
     * onServicesDiscovered then enables the command notification, and onDescriptorWrite chains the
     * rest.
     */
    private GattConnectListener gattCallback = new GattConnectListener() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.warn(TAG, "BLEConnectListener onServicesDiscovered status=" + status);
            if (gatt != null) {
                String mac = gatt.getDevice().getAddress().toUpperCase();
                // Enables the first notification for this address; the chain in onDescriptorWrite
                // enables the next two and then requests the pen's status.
                setCommandNotify(mac);
            }
        }

        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status, int newState) {
            Logger.debug(TAG, "BLEConnectListener onConnectSuccess status=" + status + ",newState:" + newState);
            if (gatt != null) {
                // Recorded before discovery so that writes made during the descriptor chain go to
                // this pen.
                mConnectedMac = gatt.getDevice().getAddress().toUpperCase();
                gatt.discoverServices();
            }
        }

        @Override
        public void onConnectFailure(BluetoothGatt gatt, BleException exception, int status) {
            Logger.warn(TAG, "BLEConnectListener onConnectFailure status=" + status + ",bleException:" + exception.getDescription());
            if (gatt != null) {
                String mac = gatt.getDevice().getAddress().toUpperCase();
                disconnect(mac);
            }

            // Reported after the connection record is dropped. The offline queue and progress are
            // cleared so a later transfer starts counting from zero.
            penCallback.onConnectFailed();
            offlineMsgQueue.clear();
            progressNum = 0;
        }

        @Override
        public void onDisConnected(BluetoothGatt gatt, int status, int newState) {
            if (gatt != null) {
                String mac = gatt.getDevice().getAddress().toUpperCase();
                Logger.warn(TAG, "BLEConnectListener onDisConnected mac=" + mac);
                disconnect(mac);
            }
            // Same clean-up as a failure: queued offline chunks from the lost link are discarded
            // and progress restarts at zero.
            penCallback.onDisconnected();
            offlineMsgQueue.clear();
            progressNum = 0;
        }
    };

    /**
     * Legacy scan callback, used only below Android 5.0, that passes every result to the listener
     * given to setStartScan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (mScanListener != null) {
                mScanListener.onScanning(device, rssi, scanRecord);
            }
        }
    };

    /**
     * Created with the no-argument constructor while the instance is built, so getInstance must be
     * called on a thread that has a Looper. msg.obj must be a byte array.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            byte[] temp = (byte[]) msg.obj;
            Log.i(TAG, "handler msg len=" + temp.length);
            // Same rule as onCharacteristicChanged: offline data is not queued after a transfer
            // stop.
            if (!offlinePlayMode)
                offlineMsgQueue.add(temp);
            super.handleMessage(msg);
        }
    };

    /**
     * Loops for the life of the process, processing every queued chunk in order and then sleeping
     * 1 ms; an interrupt is only printed and the loop carries on.
     */
    private Runnable onlineMsgRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    while (!onlineMsgQueue.isEmpty()) {
                        processOnlineData(onlineMsgQueue.poll());
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Same loop for offline chunks. processOfflineData reports progress as it goes, and the 0xC5
     * reply waits for this queue to empty before it reports the end.
     */
    private Runnable offlineMsgRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    while (!offlineMsgQueue.isEmpty()) {
                        processOfflineData(offlineMsgQueue.poll());
                    }
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Application tApplication;
    private Handler mHandler;

    /**
     * Fills the first-point slots and builds the stroke registry before starting the workers,
     * since parsePacket writes into those slots. mHandler runs on the main looper for scan
     * timeouts and for the timed requests sent after connecting.
     */
    private PenCommAgent(Application application) {
        this.tApplication = application;
        isSupportLeScan = isLollipopOrLater();

        for (int i = 0; i < 5; i++) {
            firstDroopDot[i] = new Dot();
        }
        initStrokeBuilder();
        mHandler = new Handler(Looper.getMainLooper());

        // Uses the static penType, so a new instance starts with the tilt model of the last
        // reported pen type (type 1 by default).
        applyPenType(penType);
        if (onlineMsgThread == null) {
            onlineMsgThread = new Thread(onlineMsgRunnable);
        }
        if (offlineMsgThread == null) {
            offlineMsgThread = new Thread(offlineMsgRunnable);
        }
        onlineMsgThread.start();
        offlineMsgThread.start();
    }

    /**
     * Direction from the first point to the second, in degrees from -180 to 180, truncated toward
     * zero: (0,0) to (1,1) gives 45, to (-1,0) gives 180 and to (0,-1) gives -90.
     */
    private int computeAngle(float x1, float y1, float x2, float y2) {
        double theta = Math.atan2((y2 - y1), (x2 - x1));
        return (int) (theta / Math.PI * 180);
    }

    /**
     * Error code for a failed command write, looked up from the first byte of the written value.
     * The table is consulted only when status is nonzero, and a code with no entry stays -1.
     */
    private int mapCode(int code, int status) {

        int rxStatus = -1;

        if (status != 0) {
            switch (code) {
                case -96:
                    rxStatus = 0;
                    break;
                case -94:
                    rxStatus = 48;
                    break;
                case -92:
                    rxStatus = 1;
                    break;
                case -90:
                    rxStatus = 3;
                    break;
                case -88:
                    rxStatus = 6;
                    break;
                case -86:
                    rxStatus = 4;
                    break;
                case -84:
                    rxStatus = 49;
                    break;
                case -80:
                    rxStatus = 16;
                    break;
                case -78:
                    rxStatus = 50;
                    break;
                case -76:
                    rxStatus = 51;
                    break;
                case -74:
                    rxStatus = 7;
                    break;
                case -72:
                    rxStatus = 8;
                    break;
                case -70:
                    rxStatus = 52;
                    break;
                case -68:
                    rxStatus = 9;
                    break;
                case -66:
                    rxStatus = 53;
                    break;
                case -64:
                    rxStatus = 80;
                    break;
                case -62:
                    rxStatus = 81;
                    break;
                case -58:
                    rxStatus = 83;
                    break;
                case -56:
                    rxStatus = 84;
                    break;
                case -48:
                    rxStatus = 19;
                    break;
                case -46:
                    rxStatus = 54;
                    break;
                case -44:
                    rxStatus = 23;
                    break;
                case -42:
                    rxStatus = 55;
                    break;
                case -38:
                    rxStatus = 17;
                    break;
                case -36:
                    rxStatus = 18;
                    break;
                case -28:
                    rxStatus = 20;
                    break;
                case -26:
                    rxStatus = 21;
                    break;
                case -24:
                    rxStatus = 56;
                    break;
                case -22:
                    rxStatus = 22;
                    break;
                case -20:
                    rxStatus = 24;
                    break;
                case -18:
                    rxStatus = 57;
                    break;
                default:
                    break;
            }
        }
        return rxStatus;
    }

    /**
     * Double-checked creation, locked on a string literal. The application is used only by the
     * call that creates the instance; later arguments are ignored.
     */
    public static PenCommAgent getInstance(Application application) {
        if (instance == null) {
            synchronized ("PenCommAgent") {
                if (instance == null) {
                    instance = new PenCommAgent(application);
                }
            }
        }
        return instance;
    }

    // Hex dump of the first len bytes, the first six separated by ':'.
    private String bytesToHex(byte[] bytes, int len) {
        // Each byte becomes two lowercase hex digits, and a ':' follows each of the first five:
        // bytes 01 02 0a 0b 10 ff give "01:02:0a:0b:10:ff", while two bytes give "01:02:". A len
        // beyond the array is clipped, and a null or empty array gives null.
        StringBuilder builder = new StringBuilder("");
        String result;
        if (bytes != null && bytes.length > 0) {
            if (len >= bytes.length) {
                len = bytes.length;
            }
            for (int i = 0; i < len; i++) {
                String hex = Integer.toHexString(bytes[i] & 0xff);
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);
                if (i < 5) {
                    builder.append(":");
                }
            }
            result = builder.toString();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Types 1 and 2 and any unknown value share scale 2.9431 at rotation 180; types 0 and 3 use
     * rotation 17 with scales 3.3641 and 4.3841. A larger scale moves each dot further.
     */
    private void applyPenType(int type) {

        switch (type) {
            case 0:
                penScale = 3.3641;
                penRotation = 17;
                break;
            case 1:
                penScale = 2.9431;
                penRotation = 180;
                break;
            case 2:
                penScale = 2.9431;
                penRotation = 180;
                break;
            case 3:
                penScale = 4.3841;
                penRotation = 17;
                break;
            default:
                penScale = 2.9431;
                penRotation = 180;
                break;
        }
    }

    /**
     * Writes one line per dot to dot.txt, with the position as whole units plus hundredths. If
     * parsing fails, the exception is only printed and the time text stays empty.
     */
    private void logDot(Dot dot) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String time = "";

        try {
            Date date = simpleDateFormat.parse("");
            Date resultDate = new Date(date.getTime() + dot.timelong);
            time = simpleDateFormat.format(resultDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Hundredths are added as a decimal: x 12 with fx 50 prints 12.5.
        float pointX = (float) dot.x + (float) (dot.fx / 100.0), pointY = (float) dot.y + (float) (dot.fy / 100.0);
        FileLogger.write("timer: " + time + " BookID: " + dot.BookID + " PageID: " + dot.PageID + " Counter: " + dot.Counter + "  pointX: " + pointX
                        + "  pointY: " + pointY + "  force: " + dot.force + "  angle: " + dot.angle
                , "", "dot.txt");
    }

    /**
     * Turns corrected dots into a stroke. The first dot with force opens it, later pressed dots on
     * the same page are moves, and the first zero-force dot closes it; every typed dot then passes
     * through FlyPointFilter to onReceiveDot or onReceiveOfflineDot.
     */
    private void processDot(Dot dot, boolean online) {
        if (debugEnabled) {
            logDot(dot);
        }
        if (dot.force > 0) {
            if (!penDown) {
                // A stroke cannot start at a non-positive coordinate; such a dot is dropped and
                // the pen stays up.
                if (dot.x <= 0 || dot.y <= 0) {
                    return;
                }
                penDown = true;
                lastBookID = dot.BookID;
                lastPageID = dot.PageID;
                dot.type = Dot.DotType.PEN_DOWN;
                penCallback.onPenDownChanged(penDown);
                lastDot = dot;
                speedFactor = 1.0;
            } else {
                // A pressed dot from another book or page is dropped without closing the stroke.
                if (lastPageID != dot.PageID || lastBookID != dot.BookID) {
                    return;
                }
                lastBookID = dot.BookID;
                lastPageID = dot.PageID;
                dot.type = Dot.DotType.PEN_MOVE;
                // fx/100 is integer division, so with fx below 100 only whole units count; a step
                // of 3 units gives speedFactor 4.
                speedFactor = Math.max(Math.abs(dot.x + dot.fx / 100 - lastDot.x - lastDot.fx / 100),
                        Math.abs(dot.y + dot.fy / 100 - lastDot.y - lastDot.fy / 100)) + 1;
                lastDot = dot;
            }
        } else if (penDown) {
            // Example: after moves of 3 units (speedFactor 4), a pen-up 30 units away gives
            // speedFactor2 31. 31/4 is above 5 and 4 is below 40, so the pen-up takes the last
            // move's position.
            speedFactor2 = Math.max(Math.abs(dot.x + dot.fx / 100 - lastDot.x - lastDot.fx / 100),
                    Math.abs(dot.y + dot.fy / 100 - lastDot.y - lastDot.fy / 100)) + 1;
            // a far jump on pen up after a slow stroke: keep the last position
            if ((speedFactor2 / speedFactor > 5.0) && (speedFactor < 40)) {
                dot.x = lastDot.x;
                dot.fx = lastDot.fx;
                dot.y = lastDot.y;
                dot.fy = lastDot.fy;
            }

            penDown = false;
            penCallback.onPenDownChanged(penDown);

            dot.type = Dot.DotType.PEN_UP;

            penCallback.onPenDownChanged(penDown);

            lastDot = null;
        }
        // A zero-force dot outside a stroke gets no type and is not passed on.
        if ((dot.type == null) && (dot.force == 0)) {
            return;
        }

        // The filter may return several dots or none for this one, so callbacks do not match input
        // dots one to one.
        java.util.List<Dot> dots = mFlyProcessor.add_point(dot);

        for (Dot dot2 : dots) {
            if (online) {
                penCallback.onReceiveDot(dot2);
            } else {
                penCallback.onReceiveOfflineDot(dot2);
            }
        }
    }

    /**
     * A chunk whose length is not a multiple of 10 is dropped whole and does not count toward
     * progress.
     */
    private void processOfflineData(byte[] temp) {
        int len = temp.length;
        if (len % 10 != 0) return;

        if (penCallback != null && offlineNum > 0) {
            // Progress counts packets: with 200 announced, a first 20-byte chunk gives 2/200 = 1%.
            // A result of 0 is reported as 1, and nothing is reported while offlineNum is 0.
            progressNum = progressNum + len / 10;
            int progress = (int) ((float) progressNum / offlineNum * 100);
            progress = progress > 0 ? progress : 1;
            Log.i(TAG, "gOfflineNum=" + offlineNum + ",gProgressNum=" + progressNum + ",progress=" + progress);
            penCallback.onOfflineProgress(progress);
        }

        // Packets are copied out one at a time and parsed in order, since each one depends on the
        // base position, time and window left by those before it.
        for (int i = 0; i < len / 10; i++) {
            byte[] buf = new byte[10];
            System.arraycopy(temp, i * 10, buf, 0, 10);
            parsePacket(buf, false);
            if (debugEnabled) {
                FileLogger.write(Integer.toHexString(0x000000FF & buf[0]) + " " + Integer.toHexString(0x000000FF & buf[1])
                        + " " + Integer.toHexString(0x000000FF & buf[2]) + " " + Integer.toHexString(0x000000FF & buf[3])
                        + " " + Integer.toHexString(0x000000FF & buf[4]) + " " + Integer.toHexString(0x000000FF & buf[5])
                        + " " + Integer.toHexString(0x000000FF & buf[6]) + " " + Integer.toHexString(0x000000FF & buf[7])
                        + " " + Integer.toHexString(0x000000FF & buf[8]) + " " + Integer.toHexString(0x000000FF & buf[9]), storagePath, "dataOffline.txt");
            }
        }
    }

    /**
     * Decodes one 10-byte packet and, when it yields a point, runs the stroke filters and
     * dispatches it. A 0xFE 0x1 header sets the page and base position, a 0xFE 0x2 packet starts a
     * stroke with force, counter and time, and 0xFC packets move, press or lift the pen relative
     * to the base. bReal is passed on as the online flag.
     */
    private void parsePacket(byte[] lpData, Boolean bReal) {

        boolean bValidate = false;
        int nForce = 0, nAngle = 0, nCounter = 0;
        String penState = "";

        switch (0x000000FF & lpData[0]) {
            case 0xFC:
                bValidate = true;
                // Byte 1 is cast to a signed byte, so it is a time step of -128 to 127 ms: 0x05
                // adds 5 and 0xFB subtracts 5.
                timelong += (byte) (0x000000FF & lpData[1]);
                timelongBack = timelong;

                // The upper nibble of byte 2 is the mode: 0x60 and 0xA0 carry a position, 0x70 and
                // 0xB0 carry only force and angle, and 0x40 and 0x80 only switch the mode.
                if ((lpData[2] & 0xF0) == 0x60) {
                    hoverModeStatus = false;
                    if ((lpData[2] & 0x04) == 0x04) {
                        // Bit 2 of byte 2 is the sign, and the 8-bit offset is bits 1-0 of byte 2
                        // above bits 7-2 of byte 3. Example: byte 2 = 0x65 and byte 3 = 0x08 give
                        // baseX + (1<<6) + 2 = baseX + 66.
                        dotX = baseX + ((lpData[2] & 0x03) << 6) + ((lpData[3] & 0xFC) >> 2);
                    } else if ((lpData[2] & 0x04) == 0) {
                        dotX = baseX - ((lpData[2] & 0x03) << 6) - ((lpData[3] & 0xFC) >> 2);
                    }
                    // 7-bit fraction in 1/128 units, from bits 1-0 of byte 3 and bits 7-3 of byte
                    // 4.
                    rawFx = ((lpData[3] & 0x03) << 5) + ((lpData[4] & 0xF8) >> 3);
                    if ((lpData[4] & 0x04) == 0x04) {
                        dotY = baseY + ((lpData[4] & 0x03) << 6) + ((lpData[5] & 0xFC) >> 2);
                    } else if ((lpData[4] & 0x04) == 0) {
                        dotY = baseY - ((lpData[4] & 0x03) << 6) - ((lpData[5] & 0xFC) >> 2);
                    }
                    rawFy = ((lpData[5] & 0x03) << 5) + ((lpData[6] & 0xF8) >> 3);
                    // 9-bit angle (0-511) and 10-bit force (0-1023), each spread over two bytes.
                    nAngle = ((lpData[6] & 0x07) << 6) + ((lpData[7] & 0xFC) >> 2);
                    nForce = ((lpData[7] & 0x03) << 8) + (lpData[8] & 0xFF);
                    nCounter = (int) lpData[9];

                    // The first zero-force packet after a stroke start becomes the end point;
                    // later ones are dropped until the next 0xFE 0x2 clears offlineEndFlag.
                    if (0 == nForce) {
                        if (!offlineEndFlag) {
                            offlineEndFlag = true;
                            offlineEndStep = 3;
                        } else {
                            bValidate = false;
                        }
                    } else {
                        lastDotX = dotX;
                        lastDotY = dotY;
                        lastFx = rawFx;
                        lastFy = rawFy;
                    }

                } else if ((lpData[2] & 0xF0) == 0x70) {
                    // Packet without a position: a pressed one is dropped, and the first
                    // zero-force one ends the stroke at a point extrapolated from prev and cur.
                    hoverModeStatus = false;
                    nCounter = (int) lpData[9];
                    nAngle = ((lpData[6] & 0x07) << 6) + ((lpData[7] & 0xFC) >> 2);
                    nForce = ((lpData[7] & 0x03) << 8) + (lpData[8] & 0xFF);
                    if (nForce > 0) {
                        bValidate = false;
                    } else if (nForce == 0) {
                        if (!offlineEndFlag) {
                            offlineEndFlag = true;
                            offlineEndStep = 3;

                            bValidate = true;
                            // extrapolate the end point from the last two points
                            interpX = 2 * curX - prevX;
                            interpY = 2 * curY - prevY;
                            // The float is split into whole units and a 1/128 fraction by way of
                            // hundredths: 12.34 gives 1234, so dotX is 12 and rawFx is 34*128/100
                            // = 43.
                            int nPrediction = (int) (interpX * 100);
                            dotX = nPrediction / 100;
                            rawFx = nPrediction % 100 * 128 / 100;
                            nPrediction = (int) (interpY * 100);
                            dotY = nPrediction / 100;
                            rawFy = nPrediction % 100 * 128 / 100;
                        } else {
                            bValidate = false;
                        }
                    }

                } else if ((lpData[2] & 0xF0) == 0x40) {
                    hoverModeStatus = false;
                } else if ((lpData[2] & 0xF0) == 0x80) {
                    hoverModeStatus = true;
                } else if ((lpData[2] & 0xF0) == 0xA0) {
                    // Same layout as the 0x60 branch, but in the 21-byte mode.
                    hoverModeStatus = true;
                    if ((lpData[2] & 0x04) == 0x04) {
                        dotX = baseX + ((lpData[2] & 0x03) << 6) + ((lpData[3] & 0xFC) >> 2);
                    } else if ((lpData[2] & 0x04) == 0) {
                        dotX = baseX - ((lpData[2] & 0x03) << 6) - ((lpData[3] & 0xFC) >> 2);
                    }
                    rawFx = ((lpData[3] & 0x03) << 5) + ((lpData[4] & 0xF8) >> 3);
                    if ((lpData[4] & 0x04) == 0x04) {
                        dotY = baseY + ((lpData[4] & 0x03) << 6) + ((lpData[5] & 0xFC) >> 2);
                    } else if ((lpData[4] & 0x04) == 0) {
                        dotY = baseY - ((lpData[4] & 0x03) << 6) - ((lpData[5] & 0xFC) >> 2);
                    }
                    rawFy = ((lpData[5] & 0x03) << 5) + ((lpData[6] & 0xF8) >> 3);
                    nAngle = ((lpData[6] & 0x07) << 6) + ((lpData[7] & 0xFC) >> 2);
                    nForce = ((lpData[7] & 0x03) << 8) + (lpData[8] & 0xFF);
                    nCounter = (int) lpData[9];

                    if ((lastText == "") && (nForce > 0)) {
                        return;
                    }
                    if (0 == nForce) {
                        if (!offlineEndFlag) {
                            offlineEndFlag = true;
                            offlineEndStep = 3;
                        } else {
                            bValidate = false;
                        }
                    } else {
                        lastDotX = dotX;
                        lastDotY = dotY;
                        lastFx = rawFx;
                        lastFy = rawFy;
                    }

                } else if ((lpData[2] & 0xF0) == 0xB0) {
                    // Packet without a position in the 21-byte mode. Only the third zero-force
                    // packet after a stroke start ends the stroke, at the current point; the first
                    // two only advance offlineEndStep, and pressed ones are dropped.
                    hoverModeStatus = true;
                    nCounter = (int) lpData[9];
                    nAngle = ((lpData[6] & 0x7) << 6) + ((lpData[7] & 0xFC) >> 2);
                    nForce = ((lpData[7] & 0x3) << 8) + (lpData[8] & 0xFF);

                    if (nForce > 0) {
                        bValidate = false;
                    } else if (nForce == 0) {
                        if (!offlineEndFlag && offlineEndStep == 2) {
                            offlineEndFlag = true;
                            offlineEndStep = 3;
                            bValidate = true;
                            interpX = curX;
                            interpY = curY;
                            int nPrediction = (int) (interpX * 100);
                            dotX = nPrediction / 100;
                            rawFx = nPrediction % 100 * 128 / 100;
                            nPrediction = (int) (interpY * 100);
                            dotY = nPrediction / 100;
                            rawFy = nPrediction % 100 * 128 / 100;
                        } else {
                            offlineEndStep++;
                            bValidate = false;
                        }
                    }
                }
                // A 0xFC dot goes on with the stroke that a 0xFE 0x2 packet opened; force 0 lifts the pen.
                penState = nForce == 0 ? "Pen Up" : "Pen Move";
                break;
            case 0xFE:
                // The low nibble of byte 1 selects a header (0x1) or a stroke start (0x2).
                switch (lpData[1] & 0x0F) {
                    case 0x1:
                        bValidate = true;
                        penColor = (lpData[1] & 0xF0) >> 4;
                        Log.i(TAG, "lpData[1]=" + lpData[1] + ",color=" + penColor);
                        if ((lpData[2] & 0xF0) == 0x60) {
                            hoverModeStatus = false;
                            // 14-bit base coordinates: X is byte 4 bits 5-0 above byte 5, and Y is
                            // byte 8 above bits 7-2 of byte 9. Byte 4 = 0x01 and byte 5 = 0x2C
                            // give baseX 300. rawFx comes whole from the header, but rawFy gets
                            // only its top two bits here.
                            baseX = ((lpData[4] & 0x3F) << 8) + (lpData[5] & 0xFF);
                            rawFx = (lpData[6] & 0xFE) >> 1;
                            baseY = ((lpData[8] & 0xFF) << 6) + ((lpData[9] & 0xFC) >> 2);
                            rawFy = (lpData[9] & 0x03) << 5;
                            dotX = baseX;
                            dotY = baseY;
                            // A header never produces a point by itself.
                            bValidate = false;
                        } else if ((lpData[2] & 0xF0) == 0x40) {
                            hoverModeStatus = false;
                        } else if ((lpData[2] & 0xF0) == 0x80) {
                            hoverModeStatus = true;
                        } else if ((lpData[2] & 0xF0) == 0xA0) {
                            hoverModeStatus = true;
                            // The page address is spread over bytes 3-9: two section bits, an
                            // 8-bit owner built from two nibbles, and book, page and base bits
                            // whose widths depend on the section.
                            sectionHH = ((lpData[3] & 0x7F) << 16) + ((lpData[4] & 0xFF) << 8) + (lpData[5] & 0xFF);
                            sectionLL = ((lpData[6] & 0x01) << 22) + ((lpData[7] & 0xFF) << 14) + ((lpData[8] & 0xFF) << 6) + ((lpData[9] & 0xFC) >> 2);
                            sectionLowBit = (lpData[3] & 0x40) >> 6;
                            sectionHighBit = lpData[6] & 0x01;
                            ownerLow = (lpData[3] & 0x3C) >> 2;
                            ownerHigh = (lpData[7] & 0xF0) >> 4;
                            // Example: ownerHigh 3 and ownerLow 5 give owner 53; section bits 1
                            // (high) and 0 (low) give section 2.
                            ownerID = ownerHigh * 16 + ownerLow;
                            sectionID = sectionHighBit * 2 + sectionLowBit;
                            // Sections 0-2 give a 10-bit book, an 8-bit page and a 9-bit base;
                            // section 3 gives a 4-bit book, an 8-bit page and a 12-bit base.
                            switch (sectionID) {
                                case 0:
                                case 1:
                                case 2:
                                    bookHH = ((lpData[3] & 0x03) << 3) + ((lpData[4] & 0xE0) >> 5);
                                    bookLL = ((lpData[7] & 0x0F) << 1) + ((lpData[8] & 0x80) >> 7);
                                    pageHH = (lpData[4] & 0x1E) >> 1;
                                    pageLL = (lpData[8] & 0x78) >> 3;
                                    bookID = (bookLL << 5) + bookHH;
                                    pageID = (pageLL << 4) + pageHH;
                                    baseX = ((lpData[4] & 0x01) << 8) + (lpData[5] & 0xFF);
                                    baseY = ((lpData[8] & 0x07) << 6) + ((lpData[9] & 0xFC) >> 2);
                                    break;
                                case 3:
                                    bookHH = lpData[3] & 0x03;
                                    bookLL = (lpData[7] & 0x0C) >> 2;
                                    pageHH = (lpData[4] & 0xF0) >> 4;
                                    pageLL = ((lpData[7] & 0x03) << 2) + ((lpData[8] & 0xC0) >> 6);
                                    bookID = (bookLL << 2) + bookHH;
                                    pageID = (pageLL << 4) + pageHH;
                                    baseX = ((lpData[4] & 0x0F) << 8) + (lpData[5] & 0xFF);
                                    baseY = ((lpData[8] & 0x3F) << 6) + ((lpData[9] & 0xFC) >> 2);
                                    break;
                                default:
                                    break;
                            }
                            // Same fraction bits as the 0x60 header: rawFy holds only its top two
                            // bits until the stroke start adds the rest.
                            rawFx = (lpData[6] & 0xFE) >> 1;
                            rawFy = (lpData[9] & 0x03) << 5;
                            dotX = baseX;
                            dotY = baseY;
                            bValidate = false;
                        }
                        break;
                    case 0x2:
                        bValidate = true;
                        // Completes rawFy with bits 7-3 of byte 2 below the two bits set by the
                        // header, so it relies on a header having just set them.
                        rawFy += (lpData[2] & 0xF8) >> 3;
                        nAngle = ((lpData[2] & 0x07) << 6) + ((lpData[3] & 0xFC) >> 2);
                        nForce = ((lpData[3] & 0x03) << 8) + (lpData[4] & 0xFF);
                        nCounter = (int) lpData[5];
                        lastText = "";
                        // A stroke start re-arms the end-point logic used by the 0xFC packets.
                        offlineEndFlag = false;
                        offlineEndStep = 0;
                        // Bytes 6-9 are a little-endian count of seconds, turned into
                        // milliseconds.
                        timelong = (lpData[6] & 0xFF) + ((lpData[7] << 8) & 0xFF00) + ((lpData[8] << 16) & 0xFF0000) + ((lpData[9] << 24) & 0xFF000000);
                        timelong *= 1000;
                        // keep the time strictly increasing
                        if (timelong <= timelongBack) {
                            // Example: if the last time was 1,000,000 ms and the pen sends the
                            // same second again, the stroke starts at 1,000,008.
                            timelong = timelongBack + 8;
                        }
                        Log.i(TAG, timelong + "");
                        penState = "Pen Down";
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        Log.i(TAG, "-------bValidate-------" + bValidate + "=====Force=====" + nForce + "" + hoverModeStatus);
        // Only packets marked valid go on from here; headers and dropped packets stop at this
        // point.
        if (bValidate) {
            Dot dot = new Dot();

            dot.Counter = 0x000000FF & nCounter;
            dot.SectionID = sectionID;
            dot.OwnerID = ownerID;
            dot.BookID = bookID;
            dot.PageID = pageID;

            dot.x = dotX;
            // Fractions are converted from 1/128 units to hundredths, so 64 becomes 50.
            dot.fx = rawFx * 100 / 128;
            dot.y = dotY;
            dot.fy = rawFy * 100 / 128;
            dot.force = nForce;
            dot.angle = nAngle;
            // Any branch may return early, which withholds the current point; a break leads to
            // dispatch when dotMode allows it.
            switch (penState) {
                case "Pen Down": {
                    // A stroke start resets the per-stroke counters and the first-point buffer.
                    // The pen-down point itself is only buffered in slot 0, because dotMode 0
                    // sends nothing.
                    strokeDotIndex = 0;
                    prevCounter = -1;
                    curCounter = nCounter;
                    lastCounter = nCounter;

                    // resend the previous pen up if the new stroke starts close to it
                    if (ifDown && !ifUp && Math.abs(lastPenX - curX) < 120 && Math.abs(lastPenY - curY) < 120) {
                        // Buff still holds the last point dispatched for the previous stroke; it
                        // goes out again with bytes 11 and 12 cleared and its counter advanced.
                        // The test above runs before curX is replaced, so it compares the previous
                        // stroke's first point with its last one.
                        Buff[11] = 0;
                        Buff[12] = 0;
                        Buff[0]++;
                        if (Buff[0] > 246) {
                            Buff[0] = 0;
                        }
                        dispatchPacket(Buff, bReal, hoverModeStatus);
                    }

                    firstDotNum = 0;
                    dotMode = 0;
                    penUpDotFlag = false;
                    for (int i = 0; i < 5; i++) {
                        dropFlag[i] = false;
                    }

                    firstDroopDot[0].Counter = nCounter;
                    firstDroopDot[0].x = dotX;
                    firstDroopDot[0].fx = rawFx;
                    firstDroopDot[0].y = dotY;
                    firstDroopDot[0].fy = rawFy;
                    firstDroopDot[0].force = nForce;
                    firstDroopDot[0].angle = nAngle;
                    firstDroopDot[0].timelong = timelong;
                    firstDotNum++;

                    ifDown = true;
                    ifUp = false;

                    // Example: dotX 100 with rawFx 64 gives curX 100.5.
                    curX = dotX + (float) rawFx / 128;
                    curY = dotY + (float) rawFy / 128;

                    prevX = curX;
                    prevY = curY;
                    lastPenX = curX;
                    lastPenY = curY;

                    // The window restarts with the pen-down point as its only entry.
                    pointCount = 1;
                    splitData2P = false;
                    pointX123[pointCount - 1] = curX;
                    pointY123[pointCount - 1] = curY;
                    lastText = "";
                    flyFlag = false;
                    break;
                }
                case "Pen Up": {
                    Log.i(TAG, dotX + ", " + rawFx + ", " + dotY + ", " + rawFy);
                    // The path a pen-up takes depends on how many packets came before it in the
                    // stroke: none, one or two, or more.
                    strokeDotIndex++;

                    // A pen-up straight after the pen down: slot 0 and then the pen-up itself are
                    // dispatched, and no check runs.
                    if (strokeDotIndex == 1) {
                        ifUp = true;
                        dotMode = 1;

                        dropFlag[2] = true;
                        dropFlag[3] = true;
                        break;
                    }
                    // A stroke of two or three packets: the pen-up fills the next slot, the three-
                    // or four-point check decides which buffered points to drop, and dotMode 1
                    // then flushes the rest.
                    if (strokeDotIndex <= 3) {
                        ifUp = true;

                        firstDroopDot[strokeDotIndex].Counter = nCounter;
                        firstDroopDot[strokeDotIndex].x = dotX;
                        firstDroopDot[strokeDotIndex].fx = rawFx;
                        firstDroopDot[strokeDotIndex].y = dotY;
                        firstDroopDot[strokeDotIndex].fy = rawFy;
                        firstDroopDot[strokeDotIndex].force = nForce;
                        firstDroopDot[strokeDotIndex].angle = nAngle;
                        firstDroopDot[strokeDotIndex].timelong = timelong;

                        dotMode = 1;
                        penUpDotFlag = true;
                        firstDotNum++;
                        if (firstDotNum == 3) {
                            checkThree123Point();
                        } else if (firstDotNum == 4) {
                            checkFour123Point();
                        }
                        // When the pen-up sits in slot 3, marking it keeps it from going out
                        // twice, since it is also dispatched as the current packet after the
                        // flush.
                        dropFlag[3] = true;
                        break;
                    }

                    // A normal pen-up: the end point is tested against the last two accepted
                    // points and may be replaced.
                    ifUp = true;

                    endCounter = nCounter;
                    nextX = dotX + (float) rawFx / 128;
                    nextY = dotY + (float) rawFy / 128;

                    // dis is the distance from the last accepted point to the pen-up.
                    double dis = Math.sqrt((nextX - curX) * (nextX - curX) + (nextY - curY) * (nextY - curY));

                    // A point is still held (window of three) and the end is more than 1.5 away,
                    // so the turn at the held point decides. A sharp turn falls back to points 0
                    // and 1 and gives up the held point; a gentle one moves the window on and sets
                    // splitData2P, so the held point goes out before the end.
                    if (pointCount == 3 && dis > 1.5) {
                        pointX123[3] = nextX;
                        pointY123[3] = nextY;

                        AgnDiffS[1] = angleDiff(computeAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]), computeAngle(pointX123[2], pointY123[2], pointX123[3], pointY123[3]));
                        if (AgnDiffS[1] >= angleSetAnglePen) {
                            prevX = pointX123[0];
                            prevY = pointY123[0];
                            curX = pointX123[1];
                            curY = pointY123[1];
                            splitData2P = false;
                            pointX123[0] = pointX123[1];
                            pointY123[0] = pointY123[1];
                            pointX123[1] = pointX123[3];
                            pointY123[1] = pointY123[3];
                        } else {
                            pointX123[0] = pointX123[2];
                            pointY123[0] = pointY123[2];
                            pointX123[1] = pointX123[3];
                            pointY123[1] = pointY123[3];
                            splitData2P = true;
                        }
                    }

                    if ((pointCount == 3 && !splitData2P) || splitData == 1) {
                        splitData = 0;
                    }

                    // Angle at prev between the line to cur and the line to the pen-up; a small
                    // value means the pen-up continues the stroke's direction.
                    int angleAttr = angleDiff(computeAngle(prevX, prevY, curX, curY), computeAngle(prevX, prevY, nextX, nextY));
                    // Zero lengths become 1e-6 so the ratios below stay finite.
                    double dist1 = Math.sqrt((curX - prevX) * (curX - prevX) + (curY - prevY) * (curY - prevY));
                    dist1 = dist1 == 0 ? 0.000001 : dist1;
                    double dist2 = Math.sqrt((nextX - curX) * (nextX - curX) + (nextY - curY) * (nextY - curY));
                    dist2 = dist2 == 0 ? 0.000001 : dist2;
                    double ratio2 = dist2 / dist1;

                    // Steps from the last move to the pen-up, wrapping at 247: a last counter of
                    // 12 and an end of 14 give 2, while an end of 3 after 12 gives 3 + 247 - 12 =
                    // 238.
                    int divide = endCounter > lastCounter ? endCounter - lastCounter : endCounter + 247 - lastCounter;
                    // This local ratio shadows the field of the same name; it is the per-step end
                    // distance divided by the last step's length.
                    double ratio = dist2 / divide / dist1;

                    // A long, fast, straight pen-up is replaced by extending the last step divide
                    // times: prev 10, cur 11 and divide 2 give 3*11 - 2*10 = 13.
                    if ((ratio > 15 && angleAttr < 30 && dist1 > 0.1 && dist2 > 1.5) || (ratio > 6 && angleAttr < angleSetAnglePen && dist2 > 3)) {
                        interpX = (divide + 1) * curX - divide * prevX;
                        interpY = (divide + 1) * curY - divide * prevY;

                        int nPrediction = (int) (interpX * 100);
                        dotX = nPrediction / 100;
                        rawFx = nPrediction % 100 * 128 / 100;
                        nPrediction = (int) (interpY * 100);
                        dotY = nPrediction / 100;
                        rawFy = nPrediction % 100 * 128 / 100;
                    }
                    // A turn of 65 degrees or more within a single step puts the end at the last
                    // accepted point.
                    if (angleAttr >= angleLine && divide == 1 && dist2 > 1.5) {
                        interpX = curX;
                        interpY = curY;

                        int nPrediction = (int) (interpX * 100);
                        dotX = nPrediction / 100;
                        rawFx = nPrediction % 100 * 128 / 100;
                        nPrediction = (int) (interpY * 100);
                        dotY = nPrediction / 100;
                        rawFy = nPrediction % 100 * 128 / 100;
                    }
                    break;
                }
                case "Pen Move": {
                    // The new point becomes cur and the old cur becomes prev; dist is the step
                    // length used for the turn threshold and for the fly decision.
                    prevX = curX;
                    prevY = curY;
                    curX = dotX + (float) rawFx / 128;
                    curY = dotY + (float) rawFy / 128;
                    double dist = Math.sqrt((curX - prevX) * (curX - prevX) + (curY - prevY) * (curY - prevY));
                    strokeDotIndex++;
                    lastCounter = nCounter;
                    prevCounter = curCounter;
                    curCounter = nCounter;
                    // the counter wraps at 247
                    if (curCounter > prevCounter) {
                        // Example of the wrap: prev 120 and cur 5 give 5 + 247 - 120 = 132 steps.
                        counterDelta = curCounter - prevCounter;
                    } else {
                        counterDelta = curCounter + 247 - prevCounter;
                    }
                    if (dist == 0.0) {
                        dist = 0.000001;
                    }
                    // A step of 2.0 sets the threshold to 45 degrees, so longer steps tolerate
                    // sharper turns.
                    if (dist > 3.2) {
                        angleSetAnglePen = 60;
                    } else if (dist > 1.6) {
                        angleSetAnglePen = 45;
                    } else {
                        angleSetAnglePen = 30;
                    }

                    // Resolves flyFlag. If this step is longer than the distance back to window
                    // point 1, points 0 and 1 are kept and 2 and 3 are dropped; otherwise 0 and 1
                    // are dropped and the window moves on to 2 and 3.
                    if (flyFlag) {
                        flyFlag = false;
                        float firstX = pointX123[1];
                        float firstY = pointY123[1];
                        if (dist > Math.sqrt((curX - firstX) * (curX - firstX) + (curY - firstY) * (curY - firstY))) {
                            dropFlag[2] = true;
                            dropFlag[3] = true;
                            pointCount = 3;
                            prevX = pointX123[0];
                            prevY = pointY123[0];
                            curX = pointX123[1];
                            curY = pointY123[1];
                        } else {
                            dropFlag[0] = true;
                            dropFlag[1] = true;
                            pointX123[0] = pointX123[2];
                            pointY123[0] = pointY123[2];
                            pointX123[1] = pointX123[3];
                            pointY123[1] = pointY123[3];
                            pointCount = 3;
                            prevX = pointX123[0];
                            prevY = pointY123[0];
                            curX = pointX123[1];
                            curY = pointY123[1];
                        }
                    }

                    // The current point is appended as the newest window entry.
                    pointCount++;
                    pointX123[pointCount - 1] = curX;
                    pointY123[pointCount - 1] = curY;

                    // The first three moves are buffered in slots 1-3. The third one fills the
                    // last slot, runs the four-point check and sets dotMode 1, so the kept slots
                    // are flushed along with it.
                    if (strokeDotIndex <= 3) {
                        firstDroopDot[strokeDotIndex].Counter = nCounter;
                        firstDroopDot[strokeDotIndex].x = dotX;
                        firstDroopDot[strokeDotIndex].fx = rawFx;
                        firstDroopDot[strokeDotIndex].y = dotY;
                        firstDroopDot[strokeDotIndex].fy = rawFy;
                        firstDroopDot[strokeDotIndex].force = nForce;
                        firstDroopDot[strokeDotIndex].angle = nAngle;
                        firstDroopDot[strokeDotIndex].timelong = timelong;
                        firstDotNum++;

                        if (firstDotNum != 4) return;

                        penUpDotFlag = false;
                        dotMode = 1;

                        checkFour123Point();

                        // Slot 3 is the current packet, which is dispatched after the flush;
                        // marking it keeps it from going out twice.
                        dropFlag[3] = true;

                        // If the check could not decide, nothing is sent until the next move
                        // resolves flyFlag.
                        if (flyFlag) return;
                    }

                    // The window tests run once a third point has arrived with a step above 1.5,
                    // or whenever four points are held.
                    if ((pointCount > 2 && strokeDotIndex >= 3 && dist > 1.5) || pointCount == 4) {

                        // Three points: the turn at point 1, and the ratio of the second segment's
                        // per-step length to the first segment's length, decide whether the newest
                        // point jumped.
                        if (pointCount == 3) {
                            AgnDiffS[0] = angleDiff(computeAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]), computeAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));

                            double dist0 = Math.sqrt((pointX123[1] - pointX123[0]) * (pointX123[1] - pointX123[0]) + (pointY123[1] - pointY123[0]) * (pointY123[1] - pointY123[0]));
                            dist0 = dist0 == 0 ? 0.000001 : dist0;

                            // The second segment is divided by counterDelta, so a longer gap
                            // between packets counts as a shorter step.
                            double dist2 = Math.sqrt((pointX123[2] - pointX123[1]) * (pointX123[2] - pointX123[1]) + (pointY123[2] - pointY123[1]) * (pointY123[2] - pointY123[1])) / counterDelta;
                            dist2 = dist2 == 0 ? 0.000001 : dist2;

                            // Despite its name, dist1 is that per-step length divided by the first
                            // segment's length: 2.0 per step after a segment of 0.5 gives 4.
                            double dist1 = dist2 / dist0;
                            // A long, fast jump after a short step: with a first segment of zero
                            // (counted as 1e-6), a per-step jump of 2.5 gives a ratio of 2.5e6.
                            // The current point is withheld but kept as the window's middle entry,
                            // while cur falls back to the previous point.
                            if ((dist1 > 60 && dist0 > 0.000001 && AgnDiffS[0] >= 20) ||
                                    (dist1 > 2000000 && dist0 >= 0.000001)) {
                                prevX = pointX123[0];
                                prevY = pointY123[0];
                                curX = pointX123[1];
                                curY = pointY123[1];
                                pointX123[0] = pointX123[1];
                                pointY123[0] = pointY123[1];
                                pointX123[1] = pointX123[2];
                                pointY123[1] = pointY123[2];
                                pointCount = 2;
                                Log.i(TAG, "split: remove 1");
                                return;
                            }
                            // A near reversal (turn of 150 degrees or more): a segment of 0.2
                            // followed by 4 per step gives 20, which is above 15, so the point is
                            // withheld in the same way.
                            if ((dist1 > 15 && dist0 > 0.1 && AgnDiffS[0] >= 150) ||
                                    (dist1 > 30 && dist0 > 0.05 && AgnDiffS[0] >= 150)) {
                                prevX = pointX123[0];
                                prevY = pointY123[0];
                                curX = pointX123[1];
                                curY = pointY123[1];
                                pointX123[0] = pointX123[1];
                                pointY123[0] = pointY123[1];
                                pointX123[1] = pointX123[2];
                                pointY123[1] = pointY123[2];
                                pointCount = 2;
                                return;
                            }
                            // A large ratio alone, whatever the turn, also withholds the point.
                            if ((dist1 > 20 && dist0 > 0.1) || (dist1 > 40 && dist0 > 0.05)) {
                                prevX = pointX123[0];
                                prevY = pointY123[0];
                                curX = pointX123[1];
                                curY = pointY123[1];
                                pointX123[0] = pointX123[1];
                                pointY123[0] = pointY123[1];
                                pointX123[1] = pointX123[2];
                                pointY123[1] = pointY123[2];
                                pointCount = 2;
                                return;
                            }
                            // Gentle turn: a ratio of at least 6 together with at least 10 per
                            // step replaces the newest point with the straight extension of the
                            // first segment and withholds the current point.
                            if (AgnDiffS[0] < angleSetAnglePen) {
                                if (!(dist1 < angleSetAnglePenLow) && !(dist2 < angleSetAnglePenHigh)) {
                                    pointCount = 2;

                                    // Example: window x values 10 and 12 give an extension of 2*12
                                    // - 10 = 14.
                                    pointX123[2] = (2 * pointX123[1] - pointX123[0]);
                                    pointY123[2] = (2 * pointY123[1] - pointY123[0]);

                                    pointX123[0] = pointX123[1];
                                    pointY123[0] = pointY123[1];

                                    pointX123[1] = pointX123[2];
                                    pointY123[1] = pointY123[2];

                                    curX = pointX123[1];
                                    curY = pointY123[1];
                                    Log.i(TAG, "split: remove 3");
                                    return;
                                }
                                // A ratio above 12 with a first segment above 0.1 is handled the
                                // same way.
                                if (dist1 > 2 * angleSetAnglePenLow && dist0 > 0.1) {
                                    pointCount = 2;

                                    pointX123[2] = (2 * pointX123[1] - pointX123[0]);
                                    pointY123[2] = (2 * pointY123[1] - pointY123[0]);

                                    pointX123[0] = pointX123[1];
                                    pointY123[0] = pointY123[1];

                                    pointX123[1] = pointX123[2];
                                    pointY123[1] = pointY123[2];

                                    curX = pointX123[1];
                                    curY = pointY123[1];
                                    Log.i(TAG, "split: remove 2");
                                    return;
                                }
                                // A moderate ratio stores the current point in the saved* fields
                                // and withholds it; the window stays at three, so the next move
                                // runs the four-point test.
                                if ((dist1 <= angleSetAnglePenLow && dist1 >= 1.0 && dist0 > 0.3)
                                        || (dist1 > angleSetAnglePenLow)) {
                                    savedCounter = (byte) nCounter;
                                    savedX = dotX;
                                    savedFx = rawFx;
                                    savedY = dotY;
                                    savedFy = rawFy;
                                    savedForce = nForce;
                                    savedAngle = nAngle;
                                    savedTime = timelong;
                                    return;
                                }
                                // Otherwise the point is accepted: the oldest entry is dropped and
                                // the point is dispatched.
                                pointX123[0] = pointX123[1];
                                pointY123[0] = pointY123[1];
                                pointX123[1] = pointX123[2];
                                pointY123[1] = pointY123[2];
                                pointCount = 2;
                                break;
                            }
                            // Sharp turn: the ratio is multiplied back by counterDelta to compare
                            // whole segment lengths. A long jump is replaced by the extension and
                            // withheld, and anything else is held.
                            if (!(counterDelta * dist1 < angleSetAnglePenLow) && !(dist2 < angleSetAnglePenHigh)) {
                                pointCount = 2;

                                pointX123[2] = (2 * pointX123[1] - pointX123[0]);
                                pointY123[2] = (2 * pointY123[1] - pointY123[0]);

                                pointX123[0] = pointX123[1];
                                pointY123[0] = pointY123[1];

                                pointX123[1] = pointX123[2];
                                pointY123[1] = pointY123[2];

                                curX = pointX123[1];
                                curY = pointY123[1];
                                return;
                            }
                            savedCounter = (byte) nCounter;
                            savedX = dotX;
                            savedFx = rawFx;
                            savedY = dotY;
                            savedFy = rawFy;
                            savedForce = nForce;
                            savedAngle = nAngle;
                            savedTime = timelong;
                            return;
                        }
                        // Four points (the third was held): the same tests on points 1-3 decide
                        // whether the newest point or the held one goes.
                        if (pointCount == 4) {
                            AgnDiffS[1] = angleDiff(computeAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]), computeAngle(pointX123[2], pointY123[2], pointX123[3], pointY123[3]));

                            double dist0 = Math.sqrt((pointX123[2] - pointX123[1]) * (pointX123[2] - pointX123[1]) + (pointY123[2] - pointY123[1]) * (pointY123[2] - pointY123[1]));
                            dist0 = dist0 == 0 ? 0.000001 : dist0;
                            // The newest segment is also taken per counter step.
                            double dist2 = Math.sqrt((pointX123[3] - pointX123[2]) * (pointX123[3] - pointX123[2]) + (pointY123[3] - pointY123[2]) * (pointY123[3] - pointY123[2])) / counterDelta;
                            dist2 = dist2 == 0 ? 0.000001 : dist2;

                            double dist1 = dist2 / dist0;

                            // Setting pointCount back to 3 lets the next move overwrite index 3,
                            // so the newest point is dropped from the window and withheld.
                            if ((dist1 > 60 && dist0 > 0.000001 && AgnDiffS[1] >= 20) ||
                                    (dist1 > 2000000 && dist0 >= 0.000001) ||
                                    (dist1 > 12 && dist0 >= 0.1 && AgnDiffS[1] >= 60)) {
                                pointCount = 3;
                                splitData = 1;
                                Log.i(TAG, "split: remove 66");
                                return;
                            }
                            splitData = 0;

                            if ((dist1 > 15 && dist0 > 0.1 && AgnDiffS[1] >= 150) ||
                                    (dist1 > 30 && dist0 > 0.05 && AgnDiffS[1] >= 150)) {
                                pointCount = 3;
                                return;
                            }
                            if ((dist1 > 20 && dist0 > 0.1) || (dist1 > 40 && dist0 > 0.05)) {
                                pointCount = 3;
                                return;
                            }
                            // Sharp turn at the held point: a long jump withholds the newest
                            // point. Otherwise the held point is given up, the window becomes the
                            // extension of points 0-1 followed by the newest point, and the newest
                            // point is dispatched.
                            if (AgnDiffS[1] >= angleSetAnglePen) {
                                double dtimes = dist1 * counterDelta;
                                if (!(dtimes < angleSetAnglePenLow) && !(dist2 < angleSetAnglePenHigh)) {
                                    pointCount = 3;
                                    Log.i(TAG, "split: remove 88");
                                    return;
                                }
                                if (dtimes > 2 * angleSetAnglePenLow && dist0 > 0.1) {
                                    pointCount = 3;
                                    return;
                                }
                                splitData2P = false;

                                pointX123[2] = (2 * pointX123[1] - pointX123[0]);
                                pointY123[2] = (2 * pointY123[1] - pointY123[0]);

                                pointX123[0] = pointX123[2];
                                pointY123[0] = pointY123[2];

                                pointX123[1] = pointX123[3];
                                pointY123[1] = pointY123[3];

                                pointCount = 2;

                                Log.i(TAG, "split: remove 77" + " dtimes=" + dtimes + ",dist2=" + dist2 + ",gAngleDiff[1]=" + AgnDiffS[1] + ",gThresholdAngle=" + angleSetAnglePen);
                                break;
                            }
                            if (!(dist1 < angleSetAnglePenLow) && !(dist2 < angleSetAnglePenHigh)) {
                                pointCount = 3;
                                Log.i(TAG, "split: remove 99");
                                return;
                            }
                            // Gentle turn: the window moves on to the held and newest points, and
                            // splitData2P makes the held point go out before this one.
                            pointX123[0] = pointX123[2];
                            pointY123[0] = pointY123[2];
                            pointX123[1] = pointX123[3];
                            pointY123[1] = pointY123[3];
                            splitData2P = true;
                            pointCount = 2;
                        }
                        break;
                    }
                    // No test ran, so a full window of three drops its oldest entry.
                    if (pointCount == 3) {
                        pointX123[0] = pointX123[1];
                        pointY123[0] = pointY123[1];

                        pointX123[1] = pointX123[2];
                        pointY123[1] = pointY123[2];
                        pointCount = 2;
                    }
                    break;
                }
                default:
                    break;
            }

            // Dispatch: nothing goes out while dotMode is 0. With dotMode 1 the buffered first
            // points not marked in dropFlag go first, and from then on each point goes out
            // directly.
            if (dotMode != 0) {
                if (dotMode == 1) {
                    // send the buffered first points that were not dropped
                    for (int i = 0; i < firstDotNum; i++) {
                        if (!dropFlag[i]) {
                            // Each time is split into seconds and milliseconds: 1,234,567 ms gives
                            // 1234 s and 567 ms.
                            int timelongFirst = (int) (firstDroopDot[i].timelong % 1000);
                            long timerFirst = firstDroopDot[i].timelong / 1000;
                            // Section and book share one 16-bit field: section 2 and book 5 give
                            // 2053, sent as high byte 8 and low byte 5. decodeDot splits it again
                            // with /1024 and %1024.
                            int objID = sectionID * 1024 + bookID;

                            Buff[0] = (byte) firstDroopDot[i].Counter;
                            Buff[1] = (byte) (objID / 256);
                            Buff[2] = (byte) (ownerID);
                            Buff[3] = (byte) (objID % 256);
                            Buff[4] = (byte) pageID;
                            // 21-byte layout: little-endian 16-bit coordinates with 1/128
                            // fractions, force in bytes 11-12, seconds in 13-16, milliseconds in
                            // 17-18 and angle in 19-20.
                            Buff[5] = (byte) (firstDroopDot[i].x % 256);
                            Buff[6] = (byte) (firstDroopDot[i].x / 256);
                            Buff[7] = (byte) (firstDroopDot[i].fx);
                            Buff[8] = (byte) (firstDroopDot[i].y % 256);
                            Buff[9] = (byte) (firstDroopDot[i].y / 256);
                            Buff[10] = (byte) (firstDroopDot[i].fy);
                            Buff[11] = (byte) (firstDroopDot[i].force % 256);
                            Buff[12] = (byte) (firstDroopDot[i].force / 256);
                            Buff[13] = (byte) ((timerFirst) % 256);
                            Buff[14] = (byte) ((timerFirst / 256) % 256);
                            Buff[15] = (byte) ((timerFirst / 256 / 256) % 256);
                            Buff[16] = (byte) ((timerFirst / 256 / 256 / 256) % 256);
                            Buff[17] = (byte) (timelongFirst % 256);
                            Buff[18] = (byte) ((timelongFirst / 256) % 256);
                            Buff[19] = (byte) (firstDroopDot[i].angle % 256);
                            Buff[20] = (byte) (firstDroopDot[i].angle / 256);

                            lastText = penState;

                            dispatchPacket(Buff, bReal, hoverModeStatus);
                        }
                    }
                    dotMode = 2;
                }
                // The held point goes out before the current one only in the 21-byte layout.
                if (splitData2P && hoverModeStatus) {
                    int objID = sectionID * 1024 + bookID;

                    int timelongBack = (int) (savedTime % 1000);
                    long timerBack = savedTime / 1000;
                    Buff[0] = savedCounter;
                    Buff[1] = (byte) (objID / 256);
                    Buff[2] = (byte) (ownerID);
                    Buff[3] = (byte) (objID % 256);
                    Buff[4] = (byte) pageID;

                    Buff[5] = (byte) (savedX % 256);
                    Buff[6] = (byte) (savedX / 256);
                    Buff[7] = (byte) (savedFx);
                    Buff[8] = (byte) (savedY % 256);
                    Buff[9] = (byte) (savedY / 256);
                    Buff[10] = (byte) (savedFy);

                    Buff[11] = (byte) (savedForce % 256);
                    Buff[12] = (byte) (savedForce / 256);
                    Buff[13] = (byte) ((timerBack) % 256);
                    Buff[14] = (byte) ((timerBack / 256) % 256);
                    Buff[15] = (byte) ((timerBack / 256 / 256) % 256);
                    Buff[16] = (byte) ((timerBack / 256 / 256 / 256) % 256);
                    Buff[17] = (byte) (timelongBack % 256);
                    Buff[18] = (byte) ((timelongBack / 256) % 256);
                    Buff[19] = (byte) (savedAngle % 256);
                    Buff[20] = (byte) (savedAngle / 256);

                    lastText = "";

                    dispatchPacket(Buff, bReal, hoverModeStatus);

                    splitData2P = false;
                }

                int timelongExample = (int) (timelong % 1000);
                long timer = timelong / 1000;

                // 17-byte layout: the position is split into areas of 221 by 217, numbered 74 per
                // row. dotX 500 and dotY 300 give area 2 + 1*74 = 76 with in-area X 58 and Y 83,
                // which decodeDot turns back into 500 and 300 under code format 0.
                if (!hoverModeStatus) {
                    int objID = dotX / 221 + (dotY / 217) * 74;

                    byte High = (byte) (objID / 256);
                    byte Low = (byte) (objID % 256);
                    byte X = (byte) (dotX % 221);
                    byte Y = (byte) (dotY % 217);

                    Buff[0] = (byte) nCounter;
                    Buff[1] = High;
                    Buff[2] = Low;
                    Buff[3] = X;
                    // This layout keeps rawFx and rawFy as 1/128 fractions; decodeDot reads the
                    // area number from bytes 1 and 2 and the force from bytes 7 and 8.
                    Buff[4] = (byte) rawFx;
                    Buff[5] = Y;
                    Buff[6] = (byte) rawFy;
                    Buff[7] = (byte) (nForce % 256);
                    Buff[8] = (byte) (nForce / 256);
                    Buff[9] = 0;
                    Buff[10] = 0;
                    Buff[11] = 0;
                    Buff[12] = 0;
                    Buff[13] = 0;
                    Buff[14] = 0;
                    Buff[15] = (byte) (nAngle % 256);
                    Buff[16] = (byte) (nAngle / 256);
                } else {
                    // 21-byte layout for the current point, the same as for the flushed first
                    // points.
                    int objID = sectionID * 1024 + bookID;

                    Buff[0] = (byte) nCounter;
                    Buff[1] = (byte) (objID / 256);
                    Buff[2] = (byte) (ownerID);
                    Buff[3] = (byte) (objID % 256);
                    Buff[4] = (byte) pageID;

                    Buff[5] = (byte) (dotX % 256);
                    Buff[6] = (byte) (dotX / 256);
                    Buff[7] = (byte) (rawFx);
                    Buff[8] = (byte) (dotY % 256);
                    Buff[9] = (byte) (dotY / 256);
                    Buff[10] = (byte) (rawFy);

                    Buff[11] = (byte) (nForce % 256);
                    Buff[12] = (byte) (nForce / 256);
                    Buff[13] = (byte) ((timer) % 256);
                    Buff[14] = (byte) ((timer / 256) % 256);
                    Buff[15] = (byte) ((timer / 256 / 256) % 256);
                    Buff[16] = (byte) ((timer / 256 / 256 / 256) % 256);
                    Buff[17] = (byte) (timelongExample % 256);
                    Buff[18] = (byte) ((timelongExample / 256) % 256);
                    Buff[19] = (byte) (nAngle % 256);
                    Buff[20] = (byte) (nAngle / 256);

                    Log.i(TAG, dotX + ", " + rawFx + ", " + dotY + ", " + rawFy);
                }
                lastText = penState;

                dispatchPacket(Buff, bReal, hoverModeStatus);
            }
        }
    }

    /**
     * Passes the packed point to decodeDot; the online flag chooses the callback at the end.
     */
    private void dispatchPacket(byte[] temp, Boolean online, Boolean hoverMode) {
        decodeDot(temp, online, hoverMode);
    }

    // Pen tip offset for the given pen angle.
    private double xOffset(int angle) {
        // Example: rotation 180 and angle 0 give cos(pi) = -1, so with scale 2.9431 the offset is
        // -2.9431/1.524 = -1.931.
        double theta = Math.PI * ((penRotation + angle) % 360) / 180;
        return penScale * Math.cos(theta) / penScaleX;
    }

    /**
     * Smallest difference between two directions, from 0 to 180: 170 and -170 differ by 340, which
     * counts as 20.
     */
    private int angleDiff(int a1, int a2) {
        int diff = Math.abs(a1 - a2);
        if (diff > 180) diff = 360 - diff;
        return diff;
    }

    /**
     * Sends the time command to the last connected pen through writeData.
     */
    private void writePenTime(long secs) {
        Logger.info(TAG, "WritePenTime ...");
        byte[] temp = new byte[]{};
        writeData(mConnectedMac, "", "", temp);
    }

    /**
     * offlinePlayMode is set before a stop is written, so chunks arriving after the request are no
     * longer queued; it is cleared on start so the data is accepted.
     */
    private void writeOfflineTransfer(boolean isStart) {
        Logger.info(TAG, "WritePenOffLineTransfer ..." + isStart);
        if (isStart) {
            offlinePlayMode = false;
            writeData(mConnectedMac, "", "", new byte[]{});
        } else {
            offlinePlayMode = true;
            byte[] temp = new byte[]{};
            writeData(mConnectedMac, "", "", temp);
        }
    }

    /**
     * Same packet split as the offline path, but without progress; a chunk that is not a multiple
     * of 10 bytes is dropped.
     */
    private void processOnlineData(byte[] temp) {
        int len = temp.length;
        if (len % 10 == 0) {
            for (int i = 0; i < len / 10; i++) {
                byte[] buf = new byte[10];
                System.arraycopy(temp, i * 10, buf, 0, 10);
                parsePacket(buf, true);
                if (debugEnabled) {
                    FileLogger.write(Integer.toHexString(0x000000FF & buf[0]) + " "
                            + Integer.toHexString(0x000000FF & buf[1]) + " "
                            + Integer.toHexString(0x000000FF & buf[2]) + " "
                            + Integer.toHexString(0x000000FF & buf[3]) + " "
                            + Integer.toHexString(0x000000FF & buf[4]) + " "
                            + Integer.toHexString(0x000000FF & buf[5]) + " "
                            + Integer.toHexString(0x000000FF & buf[6]) + " "
                            + Integer.toHexString(0x000000FF & buf[7]) + " "
                            + Integer.toHexString(0x000000FF & buf[8]) + " "
                            + Integer.toHexString(0x000000FF & buf[9]), storagePath, "dataOnline.txt");
                }
            }
        }
    }

    /**
     * Reads a packed point back into a Dot, rebuilds absolute coordinates for code formats 0 and
     * 2, scales the force, subtracts the tilt correction and passes the dot to processDot.
     */
    private void decodeDot(byte[] temp, Boolean online, Boolean hoverMode) {

        Dot dot = new Dot();
        if (!hoverMode) {

            // 17-byte layout: bytes 1 and 2 hold the area number, read here into BookID and
            // PageID; fractions go from 1/128 units to hundredths.
            dot.Counter = (temp[0] & 0xff);
            dot.BookID = (temp[1] & 0xff);
            dot.PageID = (temp[2] & 0xff);

            dot.x = (temp[3] & 0xff);
            dot.fx = (temp[4] & 0xff) * 100 / 128;
            dot.y = (temp[5] & 0xff);
            dot.fy = (temp[6] & 0xff) * 100 / 128;

            // Force is little-endian, low byte first.
            dot.force = (temp[8] & 0xff);
            dot.force <<= 8;
            dot.force += (temp[7] & 0xff);
        } else {
            // 21-byte layout: section and book are split out of their shared 16-bit field, so 2053
            // gives section 2 and book 5.
            int objID = (temp[1] & 0xff) * 256 + (temp[3] & 0xff);
            dot.SectionID = objID / 1024;
            dot.OwnerID = (temp[2] & 0xff);
            dot.BookID = objID % 1024;
            dot.Counter = (temp[0] & 0xff);
            dot.PageID = (temp[4] & 0xff);

            dot.x = (temp[5] & 0xff) + (temp[6] & 0xff) * 256;
            dot.fx = (temp[7] & 0xff) * 100 / 128;
            dot.y = (temp[8] & 0xff) + (temp[9] & 0xff) * 256;
            dot.fy = (temp[10] & 0xff) * 100 / 128;

            dot.force = (temp[12] & 0xff);
            dot.force <<= 8;
            dot.force += (temp[11] & 0xff);
        }

        if ((dot.PageID < 0) || (dot.BookID < 0)) return;

        // continuous code formats: turn the area id into absolute coordinates
        if ((codeFormat == 0) || (codeFormat == 2)) {
            // Area number back to absolute coordinates: area 76 with in-area x 58 gives 76 % 74 *
            // 221 + 58 = 500, and in-area y 83 gives 83 + 1*217 = 300.
            int objID = dot.BookID * 256 + dot.PageID;
            int div = objID / 74;

            dot.x = objID % 74 * 221 + dot.x;
            dot.y += div * 217;

            dot.BookID = 0;
            dot.PageID = 0;
            if (codeFormat == 2) {
                // Format 2 re-splits into pages of 315 by 309, 52 per row: x 700 and y 400 give
                // page 2 + 1*52 = 54 with x 70 and y 91.
                int pageIndex = dot.x / 315 + dot.y / 309 * 52;
                dot.BookID = pageIndex / 256;
                dot.PageID = pageIndex % 256;
                dot.x %= 315;
                dot.y %= 309;
            }
        }

        // Seconds (little-endian, 4 bytes) times 1000, plus milliseconds (2 bytes).
        dot.timelong = ((long) (temp[13] & 0xff) + ((temp[14] & 0xff) << 8) + ((temp[15] & 0xff) << 16)
                + ((temp[16] & 0xff) << 24)) * 1000L + (temp[17] & 0xff) + ((temp[18] & 0xff) << 8);

        dot.force = outputForce(dot.force);
        lastForce = dot.force;
        int angle;
        if (!hoverMode) {
            angle = (temp[15] & 0xff) + (temp[16] & 0xff) * 256;
        } else {
            angle = (temp[19] & 0xff) + (temp[20] & 0xff) * 256;
        }

        dot.angle = angle;
        // The origin is recomputed at a new stroke. Within a stroke it is recomputed only when the
        // angle has moved more than 45 degrees from lastAngle while staying within 5 of
        // lastAngle2, so a single odd angle does not move it; lastAngle 100, lastAngle2 150 and
        // angle 152 trigger a recompute.
        if (!penDown && dot.force > 0) {
            originX = xOffset(angle);
            originY = yOffset(angle);
            lastAngle = angle;
            lastAngle2 = angle;
        } else {
            int diff1 = angleDiff(angle, lastAngle);
            int diff2 = angleDiff(angle, lastAngle2);

            if (diff1 > 45 && diff2 < 5) {
                originX = xOffset(angle);
                originY = yOffset(angle);
                lastAngle = angle;
            }
            // lastAngle2 follows changes under 10 degrees, so a slow drift keeps it close to the
            // current angle.
            if (diff2 < 10) lastAngle2 = angle;
        }
        // The correction is split by truncation toward zero: -1.931 gives -1 whole unit and -93
        // hundredths.
        offsetX = (int) originX;
        offsetFx = (int) ((originX - offsetX) * 100);
        offsetY = (int) originY;
        offsetFy = (int) ((originY - offsetY) * 100);

        // Subtraction with borrow or carry keeps fx within 0-99: x 50 with fx 20, minus -1 and
        // -93, gives x 51 with fx 113 and then x 52 with fx 13, that is 50.20 + 1.93 = 52.13.
        dot.x = dot.x - offsetX;
        dot.fx = dot.fx - offsetFx;
        if (dot.fx < 0) {
            dot.fx += 100;
            dot.x--;
        } else if (dot.fx >= 100) {
            dot.fx -= 100;
            dot.x++;
        }
        dot.y = dot.y - offsetY;
        dot.fy = dot.fy - offsetFy;
        if (dot.fy < 0) {
            dot.fy += 100;
            dot.y--;
        } else if (dot.fy >= 100) {
            dot.fy -= 100;
            dot.y++;
        }
        processDot(dot, online);
    }

    /**
     * Same direction as xOffset but with a negated sine: with type 0 (scale 3.3641, rotation 17)
     * and angle 0 it gives about -3.3641*0.292/1.524 = -0.645.
     */
    private double yOffset(int angle) {
        double theta = Math.PI * ((penRotation + angle) % 360) / 180;
        return -1 * penScale * Math.sin(theta) / penScaleY;
    }

    /**
     * Reply from the command characteristic. Byte 0 names the reply, and most replies carry one
     * value or a status in byte 2; values are cached in mPenStatus and passed to the callback.
     * Replies are dropped while no callback is set.
     */
    private void handleNotify(byte[] temp) {
        byte penNotifyCommand = temp[0];
        boolean penNotifyStatus;

        Log.i(TAG, "penNotifyCommand ======= " + penNotifyCommand);
        if (penCallback != null) {
            switch (penNotifyCommand) {
                case (byte) 0xA1: {
                    // String replies give their length in byte 1, clipped to the bytes present: 20
                    // declared in a 12-byte reply gives 10.
                    int len = Math.min(temp[1] & 0xff, temp.length - 2);
                    byte[] nameBytes = new byte[len];
                    System.arraycopy(temp, 2, nameBytes, 0, len);
                    String name;
                    try {
                        name = new String(nameBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        name = null;
                    }
                    Log.e(TAG, "NOTIFY_NAME:" + name);
                    mPenStatus.mPenName = name;
                    penCallback.onReceivePenName(name);
                    break;
                }
                // Status replies report success when byte 2 is 0.
                case (byte) 0xA3:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_NAME_STATUS:" + penNotifyStatus);
                    penCallback.onPenNameSetupResponse(penNotifyStatus);
                    break;
                case (byte) 0xA5: {
                    int len = Math.min(temp[1] & 0xff, temp.length - 2);
                    byte[] macBytes = new byte[len];
                    System.arraycopy(temp, 2, macBytes, 0, len);
                    // Formatted by bytesToHex, so a six-byte address reads like 01:02:0a:0b:10:ff.
                    String address = bytesToHex(macBytes, len);
                    Log.e(TAG, "NOTIFY_MAC:" + address);
                    mPenStatus.mPenMac = address;
                    penCallback.onReceivePenMac(address);
                    break;
                }
                case (byte) 0xA7: {
                    int len = Math.min(temp[1] & 0xff, temp.length - 2);
                    byte[] firmwareBytes = new byte[len];
                    System.arraycopy(temp, 2, firmwareBytes, 0, len);
                    // Decoded with the platform default charset, unlike the UTF-8 name.
                    String firmware = new String(firmwareBytes);
                    Log.e(TAG, "NOTIFY_FIRMWARE:" + firmware);
                    mPenStatus.mBtFirmware = firmware;
                    penCallback.onReceivePenBtFirmware(firmware);
                    break;
                }
                case (byte) 0xA9: {
                    // Byte 2 is the battery value; the pen is charging when byte 3 is 1.
                    byte nPenBattery = (byte) (temp[2] & 0xff);
                    Boolean penBatteryState = (temp[3] == 1);
                    Log.e(TAG, "NOTIFY_BATTERY:" + nPenBattery + ",PEN_CHARGING:" + penBatteryState);
                    mPenStatus.mPenBattery = nPenBattery;
                    penCallback.onReceivePenBattery(nPenBattery, penBatteryState);
                    break;
                }
                case (byte) 0xAB: {
                    // Little-endian 32-bit seconds; & binds tighter than |, so each shifted byte
                    // is masked before the bytes are combined.
                    long seconds = temp[2] & 0xff | temp[3] << 8 & 0xff00 | temp[4] << 16 & 0xff0000 | temp[5] << 24 & 0xff000000;
                    Log.e(TAG, "NOTIFY_TIME:" + seconds);
                    mPenStatus.mPenTime = seconds;
                    penCallback.onReceivePenTime(seconds);
                    break;
                }
                case (byte) 0xAD:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_TIME_STATUS:" + penNotifyStatus);
                    penCallback.onPenTimeSetupResponse(penNotifyStatus);
                    break;
                case (byte) 0xB1: {
                    byte[] tem = new byte[2];
                    System.arraycopy(temp, 2, tem, 0, 2);
                    // Two bytes are read, but the cast to byte keeps only the low one, tem[0].
                    byte nAutoOffTime = (byte) ((tem[1] << 8 & 0xff00) | (tem[0] & 0xff));
                    Log.e(TAG, "NOTIFY_AUTOOFFTIME:" + nAutoOffTime);
                    mPenStatus.mPenAutoOffTime = nAutoOffTime;
                    penCallback.onReceivePenAutoOffTime(nAutoOffTime);
                    break;
                }
                case (byte) 0xB3:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_AUTOOFFTIME_STATUS:" + penNotifyStatus);
                    penCallback.onPenAutoOffTimeSetupResponse(penNotifyStatus);
                    break;
                case (byte) 0xB5:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_FACTORYRESET_STATUS:" + penNotifyStatus);
                    penCallback.onPenFactoryResetResponse(penNotifyStatus);
                    break;
                case (byte) 0xB7: {
                    byte nPenMemory = (byte) (temp[2] & 0xff);
                    Log.e(TAG, "NOTIFY_USEDMEM:" + nPenMemory);
                    mPenStatus.mPenMemory = nPenMemory;
                    penCallback.onReceivePenMemory(nPenMemory);
                    break;
                }
                case (byte) 0xB9: {
                    Boolean powerOnMode = (temp[2] == 1);
                    Log.e(TAG, "NOTIFY_AUTOONMODE:" + powerOnMode);
                    mPenStatus.mPenPowerOnMode = powerOnMode;
                    penCallback.onReceivePenAutoPowerOnMode(powerOnMode);
                    break;
                }
                case (byte) 0xBB:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_AUTOONMODE_STATUS:" + penNotifyStatus);
                    penCallback.onPenAutoPowerOnSetupResponse(penNotifyStatus);
                    break;
                case (byte) 0xBD: {
                    Boolean penBeep = (temp[2] == 1);
                    Log.e(TAG, "NOTIFY_BEEP:" + penBeep);
                    mPenStatus.mPenBeep = penBeep;
                    penCallback.onReceivePenBeep(penBeep);
                    break;
                }
                case (byte) 0xBF:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_BEEP_STATUS:" + penNotifyStatus);
                    penCallback.onPenBeepSetupResponse(penNotifyStatus);
                    break;
                case (byte) 0xC1: {
                    byte[] tem2 = new byte[4];
                    System.arraycopy(temp, 2, tem2, 0, 4);
                    // The announced total is in bytes, little-endian; dividing by 10 gives
                    // packets, so 2000 bytes give 200, the unit that processOfflineData counts.
                    offlineNum = (tem2[1] << 8 & 0xff00) | (tem2[0] & 0xff) | (tem2[2] << 16 & 0xff0000) | (tem2[3] << 24 & 0xff000000);
                    offlineNum /= 10;
                    Log.e(TAG, "NOTIFY_OFFLINE_INFO PEN_OFFLINELIST:" + offlineNum);
                    penCallback.onReceiveOfflineStrokes(offlineNum);
                    break;
                }
                case (byte) 0xC3: {
                    boolean offLineStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_OFFLINE_UPLOAD_STATUS:" + offLineStatus);
                    // A successful start clears the stop flag, the queue and progress, so the new
                    // transfer is counted from zero.
                    if (offLineStatus) {
                        offlinePlayMode = false;
                        progressNum = 0;
                        offlineMsgQueue.clear();
                        Log.e(TAG, "OFFLINE Start Success");
                    } else {
                        Log.e(TAG, "OFFLINE Start Failure");
                    }
                    penCallback.onStartOfflineDownload(offLineStatus);
                    break;
                }
                case (byte) 0xC4:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_OFFLINE_STOP_STATUS:" + penNotifyStatus);
                    // A stop reply, whether it succeeded or not, discards queued offline data and
                    // resets progress.
                    offlineMsgQueue.clear();
                    progressNum = 0;
                    if (penNotifyStatus) {
                        Log.e(TAG, "NOTIFY_OFFLINE_STOP_STATUS Success");
                    } else {
                        Log.e(TAG, "NOTIFY_OFFLINE_STOP_STATUS Failure");
                    }
                    break;
                case (byte) 0xC5: {
                    boolean offlineStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_OFFLINE_END_STATUS:" + offlineStatus);
                    if (offlineStatus) {
                        Log.e(TAG, "OFFLINE Transfer END");
                    } else {
                        Log.e(TAG, "OFFLINE Transfer Failure");
                    }
                    if (offlineStatus) {
                        // report the end once the queued offline data has been parsed
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // On its own thread, waits in 10 ms steps until the offline queue
                                // is empty. If every announced packet was counted, it then waits
                                // 500 ms and reports the end; either way progress is reset and the
                                // thread ends.
                                while (true)
                                    try {
                                        while (!offlineMsgQueue.isEmpty()) {
                                            Thread.sleep(10);
                                        }
                                        Log.e(TAG, "NOTIFY_OFFLINE_END_STATUS22:" + true + ",gProgressNum=" + progressNum + ",gOfflineNum=" + offlineNum);
                                        if (progressNum == offlineNum) {
                                            Thread.sleep(500);
                                            penCallback.onFinishedOfflineDownload(true);
                                        }
                                        progressNum = 0;
                                        return;
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                            }
                        }).start();
                    } else {
                        // A failed end is reported at once.
                        penCallback.onFinishedOfflineDownload(offlineStatus);
                    }
                    break;
                }
                case (byte) 0xC7:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_OFFLINE_COMFIRM_STATUS:" + penNotifyStatus);
                    penCallback.onOfflineConfirmResponse(penNotifyStatus);
                    break;
                case (byte) 0xC9:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_OFFLINE_DELET_STATUS:" + penNotifyStatus);
                    if (penNotifyStatus) {
                        Log.e(TAG, "OFFLINE DELET DATA Success");
                        // After a successful delete, offlineNum of 0 stops progress reporting in
                        // processOfflineData.
                        offlineNum = 0;
                    } else {
                        Log.e(TAG, "OFFLINE DELET DATA Failure");
                    }
                    penCallback.onOfflineDeleteResponse(penNotifyStatus);
                    break;
                case (byte) 0xD1: {
                    byte nSensitivity = (byte) (temp[2] & 0xff);
                    Log.e(TAG, "NOTIFY_SENSITIVITY:" + nSensitivity);
                    // Forces decoded after this reply are scaled by outputForce at this level.
                    penSensity = nSensitivity;
                    mPenStatus.mPenSensitivity = nSensitivity;
                    penCallback.onReceivePenSensitivity(nSensitivity);
                    break;
                }
                case (byte) 0xD3:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_SENSITIVITY_STATUS:" + penNotifyStatus);
                    penCallback.onPenSensitivitySetupResponse(penNotifyStatus);
                    break;
                case (byte) 0xD5: {
                    byte nLedConfig = (byte) (temp[2] & 0xff);
                    Log.e(TAG, "NOTIFY_LED:" + nLedConfig);
                    mPenStatus.mPenLedConfig = nLedConfig;
                    penCallback.onReceivePenLedConfig(nLedConfig);
                    // The all-status report is made here only when both pending flags are set.
                    if (pendingFlag > 0 && pendingLedFlag) {
                        pendingLedFlag = false;
                        pendingFlag = 0;
                        penCallback.onReceivePenAllStatus(mPenStatus);
                    }
                    break;
                }
                case (byte) 0xD7:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_LED_STATUS:" + penNotifyStatus);
                    penCallback.onPenLedConfigResponse(penNotifyStatus);
                    break;
                case (byte) 0xD9: {
                    // Two little-endian 16-bit pressures.
                    int nTwoFingerPressure = (temp[2] & 0xff) + (temp[3] << 8 & 0xff00);
                    int nThreeFingerPressure = (temp[4] & 0xff) + (temp[5] << 8 & 0xff00);
                    mPenStatus.mPenTwentyPressure = nTwoFingerPressure;
                    mPenStatus.mPenThirdPressure = nThreeFingerPressure;
                    penCallback.onReceivePenPressure(nTwoFingerPressure, nThreeFingerPressure);
                    break;
                }
                case (byte) 0xDB: {
                    int len = temp[1] & 0xff;
                    int first = temp[4] & 0xff;
                    int second = temp[5] & 0xff;
                    Log.i(TAG, "========" + temp[1] + ", " + temp[2] + ", " + temp[3] + ", " + temp[4] + ", " + temp[5] + ", " + temp[6] + ", " + temp[7]);
                    int type = 0xFF & temp[2];
                    String version;

                    // Version text built from bytes 4, 5 and 7. Type 1 gives first*10 + second, so
                    // 1 and 2 give "12"; other types append "_" and byte 7, giving for example
                    // "12_5".
                    if (type != 1) {
                        Log.i(TAG, "-----confirm MCU type of version----" + type);
                        int third = temp[7] & 0xff;
                        int major = second + first * 10;
                        if (first == 0)
                            version = "" + major + "_" + third;
                        else
                            version = "" + major + "_" + third;
                    } else {
                        Log.i(TAG, "-----confirm MCU type of version----" + type);
                        int major = first * 10 + second;
                        if (first == 0)
                            version = "" + major;
                        else
                            version = "" + major;
                    }

                    Log.e(TAG, "NOTIFY_MCUFIRMWARE:" + version);
                    mPenStatus.mPenMcuVersion = version;
                    penCallback.onReceivePenMcuVersion(version);
                    break;
                }
                case (byte) 0xDD: {
                    // Two little-endian 16-bit values joined by a space: bytes 02 01 03 00 give
                    // "258 3".
                    int cusId = temp[2] & 0xff | temp[3] << 8 & 0xff00;
                    int packageId = temp[4] & 0xff | temp[5] << 8 & 0xff00;
                    String cusIdStr = Integer.toString(cusId) + " " + Integer.toString(packageId);
                    Log.e(TAG, "NOTIFY_CUSTOMER_ID:" + cusIdStr);
                    mPenStatus.mPenCustomer = cusIdStr;
                    penCallback.onReceivePenCustomer(cusIdStr);
                    break;
                }
                case (byte) 0xDF: {
                    boolean writeCustId = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_WRITE_CUSTOMERID:" + writeCustId);
                    break;
                }
                case (byte) 0xE1: {
                    // Bit 7 of byte 2 picks the width. When set, the value is 46 bits from byte 8
                    // (low 6 bits) through byte 13; when clear, it is 28 bits from byte 10 (low 4
                    // bits) through byte 13, so 01 00 00 05 gives 16777221.
                    int formatFlag = temp[2] >> 7 & 1;
                    long realCodec;
                    if (formatFlag == 1) {
                        realCodec = ((long) temp[8] << 40 & 0x3f0000000000L) + ((long) temp[9] << 32 & 0xff00000000L)
                                + (temp[10] << 24 & 0xff000000) + (temp[11] << 16 & 0xff0000) + (temp[12] << 8 & 0xff00)
                                + (temp[13] & 0xff);
                    } else if (formatFlag == 0) {
                        realCodec = (temp[10] & 0xf) << 24 | (temp[11] & 0xff) << 16 | (temp[12] & 0xff) << 8 | (temp[13] & 0xff);
                    } else {
                        Log.e(TAG, "" + formatFlag);
                        realCodec = 0L;
                    }
                    Log.e(TAG, "NOTIFY_READ_OIDFORMAT:" + realCodec);
                    penCallback.onReceiveOidFormat(realCodec);
                    break;
                }
                case (byte) 0xE3:
                    break;
                case (byte) 0xE5: {
                    byte nPentype = (byte) (temp[2] & 0xff);
                    // Updates the static type and the tilt model at once, so dots decoded after
                    // this reply use the new correction.
                    penType = nPentype;
                    applyPenType(penType);
                    Log.e(TAG, "NOTIFY_PEN_TYPE penType:" + nPentype);
                    mPenStatus.mPenType = nPentype;
                    penCallback.onReceivePenType(nPentype);
                    break;
                }
                case (byte) 0xE7: {
                    byte nDotType = (byte) (temp[2] & 0xff);
                    Log.e(TAG, "NOTIFY_PEN_DOTTYPE :" + nDotType);
                    mPenStatus.mPenDotType = nDotType;
                    penCallback.onReceivePenDotType(nDotType);
                    break;
                }
                case (byte) 0xE9:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_WRITE_PEN_DATATYPE :" + penNotifyStatus);
                    penCallback.onPenDataTypeSetupResponse(penNotifyStatus);
                    break;
                case (byte) 0xEB: {
                    byte nDatatype = (byte) (temp[2] & 0xff);
                    Log.e(TAG, "NOTIFY_READ_PEN_DATATYPE :" + nDatatype);
                    mPenStatus.mPenDataType = nDatatype;
                    penCallback.onReceivePenDataType(nDatatype);
                    break;
                }
                case (byte) 0xED: {
                    Boolean ledState = (temp[2] == 1);
                    Log.e(TAG, "NOTIFY_PENENABLE_LED :" + ledState);
                    mPenStatus.mPenEnableLed = ledState;
                    penCallback.onReceivePenEnableLed(ledState);
                    // Every 0xED reply reports all cached status and then clears the pending
                    // flags.
                    penCallback.onReceivePenAllStatus(mPenStatus);
                    if (pendingFlag > 0 && pendingLedFlag) {
                        pendingLedFlag = false;
                        pendingFlag = 0;
                    }
                    break;
                }
                case (byte) 0xEF:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_WRITE_PENENABLE_LED :" + penNotifyStatus);
                    penCallback.onPenEnableLedSetupResponse(penNotifyStatus);
                    break;
                case (byte) 0xF0: {
                    byte nChange = (byte) (temp[2] & 0xff);
                    Log.e(TAG, "NOTIFY_WRITE_CHANGE_APPLED :" + nChange);
                    penCallback.onPenChangeLedColorResponse(nChange);
                    break;
                }
                case (byte) 0xF3:
                    penNotifyStatus = (temp[2] == 0);
                    Log.e(TAG, "NOTIFY_WRITE_PENPOINT_PARA :" + penNotifyStatus);
                    break;
                default:
                    Log.e(TAG, "");
                    break;
            }
        } else {
            Logger.warn(TAG, "penSignal Callback is null");
        }
    }

    /**
     * Scales force by the sensitivity level. Level 0 multiplies by 4 (200 gives 800, anything
     * above 255 gives 1023) and level 1 by 2 (above 511 gives 1023); level 3 halves and level 4
     * quarters, with a floor of 1 (3 gives 1 at level 4). Level 2 and unknown levels leave force
     * unchanged, and zero stays zero at every level.
     */
    private int outputForce(int force) {

        Log.i(TAG, "outputForce----------" + penSensity);
        switch (penSensity) {
            default:
            case 2:
                break;
            case 0:
                if (force > 255) force = 0x03FF;
                else force *= 4;
                break;
            case 1:
                if (force > 511) force = 0x03FF;
                else force *= 2;
                break;
            case 3:
                if (force != 0) {
                    int tempforce = force / 2;
                    force = tempforce == 0 ? 1 : tempforce;
                }
                break;
            case 4:
                if (force != 0) {
                    int tempForce = force / 4;
                    force = tempForce == 0 ? 1 : tempForce;
                }
                break;
        }
        return force;
    }

    /**
     * Enables stroke notifications; onDescriptorWrite calls it after the command notification is
     * on.
     */
    private void setStrokeNotify(String mac) {
        Logger.info(TAG, "setStrokeNotify ...");
        writeNotify(mac, "", "", "");
    }

    /**
     * First step of the notification chain, called once services are discovered.
     */
    private void setCommandNotify(String mac) {
        Logger.info(TAG, "setCommandNotify ...");
        writeNotify(mac, "", "", "");
    }

    /**
     * Last step of the chain; its completion triggers onConnected and the status requests.
     */
    private void setOfflineNotify(String mac) {
        Logger.info(TAG, "setOfflineNotify ...");
        writeNotify(mac, "", "", "");
    }

    private void initStrokeBuilder() {
        mStrokeBuilder = new StrokeBuilder();
    }

    /**
     * Android 5.0 (API 21) or later.
     */
    static boolean isLollipopOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Status requests go to the last connected pen; onDescriptorWrite schedules them one after
     * another once notifications are on.
     */
    private void reqPenMac() {
        Logger.info(TAG, "ReqPenMac ...");
        writeData(mConnectedMac, "", "", new byte[]{});
    }

    private void reqPenBattery() {
        Logger.info(TAG, "ReqPenBattery ...");
        writeData(mConnectedMac, "", "", new byte[]{});
    }

    private void reqPenType() {
        Logger.info(TAG, "ReqPenType ...");
        writeData(mConnectedMac, "", "", new byte[]{});
    }

    private void reqOfflineList() {
        Logger.info(TAG, "ReqPenOffLineDataList ...");
        writeData(mConnectedMac, "", "", new byte[]{});
    }

    private void deleteOfflineData() {
        Logger.info(TAG, "DeleteOfflineData ...");
        writeData(mConnectedMac, "", "", new byte[]{});
    }

    // Checks the first four points of a stroke and drops the ones that fly off.
    private void checkFour123Point() {
        // Works on slots 0-3 as floats, using all six pairwise distances (zero counted as 1e-6)
        // and four turning angles. It drops points 1 and 2 when they form an out-and-back loop,
        // sets flyFlag when the points are evenly spread, or otherwise tests points 0, 1 and 2 in
        // turn; it sets dropFlag, rewrites the window and moves prev, cur and, after a pen-up,
        // next.
        int firDotAngle[] = new int[4];
        Log.i(TAG, "CheckFirstPtValidate_SplitData_4P: pointX123=" + firstDotX.length + ",gFirstDots=" + firstDroopDot.length);
        for (int i = 0; i < 4; i++) {
            // Slots hold fractions in 1/128 units, as packed from the raw packets.
            firstDotX[i] = firstDroopDot[i].x + firstDroopDot[i].fx / 128f;
            firstDotY[i] = firstDroopDot[i].y + firstDroopDot[i].fy / 128f;
            firDotAngle[i] = firstDroopDot[i].angle;

            dropFlag[i] = false;
        }

        // firstAngle is the turn at point 1, and firstAngle4 the turn at point 2. firstAngle2
        // compares 0→1 with 1→3 and firstAngle3 compares 0→2 with 2→3; both above 135 mean the
        // later segments turn back against the start.
        int firstAngle = angleDiff(computeAngle(firstDotX[0], firstDotY[0], firstDotX[1], firstDotY[1]), computeAngle(firstDotX[1], firstDotY[1], firstDotX[2], firstDotY[2]));
        int firstAngle2 = angleDiff(computeAngle(firstDotX[0], firstDotY[0], firstDotX[1], firstDotY[1]), computeAngle(firstDotX[1], firstDotY[1], firstDotX[3], firstDotY[3]));
        int firstAngle3 = angleDiff(computeAngle(firstDotX[0], firstDotY[0], firstDotX[2], firstDotY[2]), computeAngle(firstDotX[2], firstDotY[2], firstDotX[3], firstDotY[3]));
        int firstAngle4 = angleDiff(computeAngle(firstDotX[1], firstDotY[1], firstDotX[2], firstDotY[2]), computeAngle(firstDotX[2], firstDotY[2], firstDotX[3], firstDotY[3]));

        // Zero distances become 1e-6 so every ratio below stays finite.
        double distance01 = Math.sqrt((firstDotX[1] - firstDotX[0]) * (firstDotX[1] - firstDotX[0]) + (firstDotY[1] - firstDotY[0]) * (firstDotY[1] - firstDotY[0]));
        distance01 = distance01 == 0 ? 0.000001 : distance01;

        double distance02 = Math.sqrt((firstDotX[2] - firstDotX[0]) * (firstDotX[2] - firstDotX[0]) + (firstDotY[2] - firstDotY[0]) * (firstDotY[2] - firstDotY[0]));
        distance02 = distance02 == 0 ? 0.000001 : distance02;

        double distance03 = Math.sqrt((firstDotX[3] - firstDotX[0]) * (firstDotX[3] - firstDotX[0]) + (firstDotY[3] - firstDotY[0]) * (firstDotY[3] - firstDotY[0]));
        distance03 = distance03 == 0 ? 0.000001 : distance03;

        double distance12 = Math.sqrt((firstDotX[2] - firstDotX[1]) * (firstDotX[2] - firstDotX[1]) + (firstDotY[2] - firstDotY[1]) * (firstDotY[2] - firstDotY[1]));
        distance12 = distance12 == 0 ? 0.000001 : distance12;

        double distance13 = Math.sqrt((firstDotX[3] - firstDotX[1]) * (firstDotX[3] - firstDotX[1]) + (firstDotY[3] - firstDotY[1]) * (firstDotY[3] - firstDotY[1]));
        distance13 = distance13 == 0 ? 0.000001 : distance13;

        double distance23 = Math.sqrt((firstDotX[3] - firstDotX[2]) * (firstDotX[3] - firstDotX[2]) + (firstDotY[3] - firstDotY[2]) * (firstDotY[3] - firstDotY[2]));
        distance23 = distance23 == 0 ? 0.000001 : distance23;

        // Point 3 is nearer to point 0 than points 1 and 2 are, and 1 and 2 sit close together and
        // far from 3: points 1 and 2 are dropped and the window becomes points 0 and 3.
        if ((firstAngle2 > 135 && firstAngle3 > 135) && (distance03 < distance01)
                && (distance03 < distance02)
                && (((distance23 / distance12) >= 3) && ((distance13 / distance12) >= 3))) {

            dropFlag[1] = true;
            dropFlag[2] = true;
            pointX123[1] = pointX123[3];
            pointY123[1] = pointY123[3];
            pointCount = 2;

            prevX = pointX123[0];
            prevY = pointY123[0];
            curX = pointX123[3];
            curY = pointY123[3];
        } else {
            double ratio12to23 = distance12 / distance23;

            // Every distance is at least 8 times both the first and the last segment, with a
            // middle segment over 3, so no single point can be blamed and flyFlag defers the
            // choice to the next move. A first segment of 0.5 needs all the others above 4.
            if ((distance02 / distance01) > ratio && (distance03 / distance01) > ratio
                    && (distance12 / distance01) > ratio && (distance13 / distance01) > ratio
                    && (distance02 / distance23) > ratio && (distance03 / distance23) > ratio
                    && ratio12to23 > ratio && (distance13 / distance23) > ratio
                    && distance01 > 0.001 && distance23 > 0.001 && distance12 > 3) {
                flyFlag = true;
            } else if ((firstAngle2 > 135 && firstAngle3 > 135) && distance03 < distance01 && distance03 < distance02
                    && (distance23 / distance12) < 3 && (distance13 / distance12) < 3
                    && (distance12 / distance02) < 3 && distance01 > 1.5) {
                // Loop back with moderate segments: point 0 is dropped when it lines up with
                // points 1 and 2 (same x, same y, a repeated point, or a turn under 20 or over 160
                // degrees); otherwise it is moved onto their line.
                if (((firstDotX[0] == firstDotX[1]) && (firstDotX[1] == firstDotX[2])) || (firstDotY[0] == firstDotY[1] && firstDotY[1] == firstDotY[2])
                        || (firstDotX[1] == firstDotX[2] && firstDotY[1] == firstDotY[2])
                        || (firstAngle < 20) || (firstAngle > 160)) {

                    dropFlag[0] = true;
                    pointX123[0] = pointX123[1];
                    pointY123[0] = pointY123[1];
                    pointX123[1] = pointX123[2];
                    pointY123[1] = pointY123[2];
                    pointX123[2] = pointX123[3];
                    pointY123[2] = pointY123[3];
                    pointCount = 3;
                    if (penUpDotFlag) {
                        prevX = pointX123[0];
                        prevY = pointY123[0];
                        curX = pointX123[1];
                        curY = pointY123[1];
                        nextX = pointX123[2];
                        nextY = pointY123[2];
                    } else {
                        prevX = pointX123[1];
                        prevY = pointY123[1];
                        curX = pointX123[2];
                        curY = pointY123[2];
                    }
                } else {
                    // project the first point onto the line through points 1 and 2
                    double k, b, tx, ty;
                    // Line through points 1 and 2 as y = kx + b; a vertical line uses a very steep
                    // slope instead.
                    if (firstDotX[1] == firstDotX[2]) {
                        k = (firstDotY[2] - firstDotY[1]) / 0.000001;
                    } else {
                        k = (firstDotY[2] - firstDotY[1]) / (firstDotX[2] - firstDotX[1]);
                    }
                    b = firstDotY[1] - firstDotX[1] * k;

                    ty = firstDotX[0] * k + b;
                    tx = (firstDotY[0] - b) / k;

                    // Point 0 is moved onto the line along whichever axis needs the shorter move:
                    // (0, 3) against y = 2x gives tx 1.5 and ty 0, so x becomes 1.5.
                    if (Math.abs(firstDotX[0] - tx) > Math.abs(firstDotY[0] - ty)) {
                        firstDroopDot[0].y = (int) ty;
                        // The fraction is turned back into 1/128 units.
                        firstDroopDot[0].fy = (int) ((ty - firstDroopDot[0].y) * 128);
                    } else {
                        firstDroopDot[0].x = (int) tx;
                        firstDroopDot[0].fx = (int) ((tx - firstDroopDot[0].x) * 128);
                    }

                    float ptX = firstDroopDot[0].x + firstDroopDot[0].fx / 128f;
                    float ptY = firstDroopDot[0].y + firstDroopDot[0].fy / 128f;

                    // If the moved point is still more than three times the 1-2 distance from
                    // point 1, it is dropped.
                    if (Math.sqrt((firstDotX[1] - ptX) * (firstDotX[1] - ptX) + (firstDotY[1] - ptY) * (firstDotY[1] - ptY)) / distance12 > 3) {
                        dropFlag[0] = true;
                    }
                }
                pointCount = 3;

                if (penUpDotFlag) {
                    prevX = pointX123[1];
                    prevY = pointY123[1];
                    curX = pointX123[2];
                    curY = pointY123[2];
                    nextX = pointX123[3];
                    nextY = pointY123[3];
                } else {
                    prevX = pointX123[2];
                    prevY = pointY123[2];
                    curX = pointX123[3];
                    curY = pointY123[3];
                }

                pointX123[0] = pointX123[1];
                pointY123[0] = pointY123[1];
                pointX123[1] = pointX123[2];
                pointY123[1] = pointY123[2];
                pointX123[2] = pointX123[3];
                pointY123[2] = pointY123[3];
            } else {

                int firstAngle2_0 = angleDiff(firDotAngle[0], firDotAngle[1]);
                int firstAngle2_1 = angleDiff(firDotAngle[1], firDotAngle[2]);
                int firstAngle2_2 = angleDiff(firDotAngle[2], firDotAngle[0]);
                threePointAngle = angleDiff(computeAngle(firstDotX[0], firstDotY[0], firstDotX[1], firstDotY[1]), computeAngle(firstDotX[1], firstDotY[1], firstDotX[2], firstDotY[2]));
                // Counter steps from slot 0 to slot 1, wrapped at 247: counters 1 and 3 give 2.
                int dtimes = (firstDroopDot[1].Counter + 247 - firstDroopDot[0].Counter) % 247;

                double dist0 = Math.sqrt((firstDotX[1] - firstDotX[0]) * (firstDotX[1] - firstDotX[0]) + (firstDotY[1] - firstDotY[0]) * (firstDotY[1] - firstDotY[0]));
                double dist1 = Math.sqrt((firstDotX[2] - firstDotX[1]) * (firstDotX[2] - firstDotX[1]) + (firstDotY[2] - firstDotY[1]) * (firstDotY[2] - firstDotY[1]));
                double dist2 = Math.sqrt((firstDotX[2] - firstDotX[0]) * (firstDotX[2] - firstDotX[0]) + (firstDotY[2] - firstDotY[0]) * (firstDotY[2] - firstDotY[0]));

                dist0 = dist0 == 0 ? 0.000001 : dist0;
                dist1 = dist1 == 0 ? 0.000001 : dist1;
                dist2 = dist2 == 0 ? 0.000001 : dist2;

                // speed0 is the first segment per step; the ratios compare it, and the 0-2
                // distance, with the 1-2 segment.
                double speed0 = dist0 / dtimes;
                double dist21 = speed0 / dist1;
                double dist20 = dist2 / dist1;
                double dist01 = speed0 / dist2;
                double dist12 = dist1 / dist2;

                // Point 0 is far from point 1 relative to the 1-2 segment: it is moved onto the
                // 1-2 line when the three points are not degenerate, and dropped otherwise.
                if ((dist21 > 3 && dist20 > 3 && threePointAngle > 45 && dist1 > 0.08) || (dist21 > 15 && dist20 > 15 && dist1 > 0.08)
                        || (dist21 > 10 && dist20 > 10 && dist1 > 0.6) || (dist21 > 3 && dist20 > 3 && distance01 / distance23 > 3)) {

                    if ((firstDotX[0] != firstDotX[1] || firstDotX[1] != firstDotX[2]) && (firstDotY[0] != firstDotY[1] || firstDotY[1] != firstDotY[2])
                            && (firstDotX[1] != firstDotX[2] || firstDotY[1] != firstDotY[2])
                            && threePointAngle >= 20 && threePointAngle <= 160) {

                        double k, b, tx, ty;
                        if (firstDotX[1] == firstDotX[2]) {
                            k = (firstDotY[2] - firstDotY[1]) / 0.000001;
                        } else {
                            k = (firstDotY[2] - firstDotY[1]) / (firstDotX[2] - firstDotX[1]);
                        }
                        b = firstDotY[1] - firstDotX[1] * k;

                        ty = firstDotX[0] * k + b;
                        tx = (firstDotY[0] - b) / k;

                        if (Math.abs(firstDotX[0] - tx) > Math.abs(firstDotY[0] - ty)) {
                            firstDroopDot[0].y = (int) ty;
                            firstDroopDot[0].fy = (int) ((ty - firstDroopDot[0].y) * 128);
                        } else {
                            firstDroopDot[0].x = (int) tx;
                            firstDroopDot[0].fx = (int) ((tx - firstDroopDot[0].x) * 128);
                        }

                        float ptX = firstDroopDot[0].x + firstDroopDot[0].fx / 128f;
                        float ptY = firstDroopDot[0].y + firstDroopDot[0].fy / 128f;

                        if (Math.sqrt((firstDotX[1] - ptX) * (firstDotX[1] - ptX) + (firstDotY[1] - ptY) * (firstDotY[1] - ptY)) / distance12 > 3) {
                            dropFlag[0] = true;
                        }

                        pointCount = 3;

                        if (penUpDotFlag) {
                            prevX = pointX123[1];
                            prevY = pointY123[1];
                            curX = pointX123[2];
                            curY = pointY123[2];
                            nextX = pointX123[3];
                            nextY = pointY123[3];
                        } else {
                            prevX = pointX123[2];
                            prevY = pointY123[2];
                            curX = pointX123[3];
                            curY = pointY123[3];
                        }

                        pointX123[0] = pointX123[1];
                        pointY123[0] = pointY123[1];
                        pointX123[1] = pointX123[2];
                        pointY123[1] = pointY123[2];
                        pointX123[2] = pointX123[3];
                        pointY123[2] = pointY123[3];
                        return;
                    }
                    dropFlag[0] = true;
                    if (penUpDotFlag) {
                        prevX = pointX123[1];
                        prevY = pointY123[1];
                        curX = pointX123[2];
                        curY = pointY123[2];
                        nextX = pointX123[3];
                        nextY = pointY123[3];
                    } else {
                        prevX = pointX123[2];
                        prevY = pointY123[2];
                        curX = pointX123[3];
                        curY = pointY123[3];
                    }
                    pointX123[0] = pointX123[1];
                    pointY123[0] = pointY123[1];
                    pointX123[1] = pointX123[2];
                    pointY123[1] = pointY123[2];
                    pointX123[2] = pointX123[3];
                    pointY123[2] = pointY123[3];
                    pointCount = 3;
                }

                double dist10 = dist1 / speed0;
                double ratio12to02 = dist1 / dist2;
                double ratio0to02 = speed0 / dist2;

                // Point 1 as an out-and-back spike: both the per-step 0-1 segment and the 1-2
                // segment are long relative to the 0-2 distance.
                if ((ratio12to02 > 3 && ratio0to02 > 3 && threePointAngle > 45 && dist2 > 0.08) || (ratio12to02 > 15 && ratio0to02 > 15 && dist2 > 0.06)
                        || (Math.max(ratio12to02, ratio0to02) * dist2 > 1.5 && ratio12to02 > 15 && ratio0to02 > 15)) {
                    dropFlag[1] = true;
                }

                if (!dropFlag[0] && !dropFlag[1]) {
                    double r0to1 = speed0 / dist1;
                    double r2to1 = dist2 / dist1;
                    double r1to2 = dist1 / dist2;
                    double r0to2 = speed0 / dist2;

                    threePointAngle = angleDiff(computeAngle(firstDotX[0], firstDotY[0], firstDotX[1], firstDotY[1]), computeAngle(firstDotX[1], firstDotY[1], firstDotX[2], firstDotY[2]));
                    // A reversal of over 135 degrees without a clear jump: the lengths of the two
                    // legs decide whether point 0 or point 1 goes.
                    if (threePointAngle > 135) {
                        if (r0to1 > 3 && r1to2 > 3 && dist1 > 0.08) {
                            dropFlag[0] = true;
                        } else if (r1to2 > 3 && r0to2 > 3 && dist2 > 0.08) {
                            dropFlag[1] = true;
                        }
                    }
                }

                // This test uses plain distances among all four points rather than the per-step
                // first segment.
                double ratio12to01 = distance12 / distance01;
                double ratio02to01 = distance02 / distance01;

                // Point 2, far relative to the 0-1 segment, is dropped unless segments 1-2 and 2-3
                // are similar in length (ratio 0.66-1.5) and turn by less than 20 degrees, which
                // reads as a continuing stroke.
                if ((ratio12to01 > 3 && ratio02to01 > 3 && firstAngle > 45 && distance12 > 1.5) || (ratio12to01 > 15 && ratio02to01 > 15 && distance12 > 1.5)) {
                    if (ratio12to23 > 0.66 && ratio12to23 < 1.5 && firstAngle4 < 20) {
                        Log.i(TAG, "CheckFirstPtValidate_SplitData_4P: PT3 NOT Fly 1");
                    } else {
                        Log.i(TAG, "CheckFirstPtValidate_SplitData_4P: PT3 Fly 1");
                        dropFlag[2] = true;
                        pointCount = 3;
                        if (penUpDotFlag) {
                            prevX = pointX123[0];
                            prevY = pointY123[0];
                            curX = pointX123[1];
                            curY = pointY123[1];
                            nextX = pointX123[3];
                            nextY = pointY123[3];
                        } else {
                            prevX = pointX123[1];
                            prevY = pointY123[1];
                            curX = pointX123[3];
                            curY = pointY123[3];
                        }
                        pointX123[2] = pointX123[3];
                        pointY123[2] = pointY123[3];
                    }
                }

                // The drops are applied in order to the window and to the prev/cur points (and
                // next, after a pen-up).
                if (dropFlag[0]) {
                    pointX123[0] = pointX123[1];
                    pointY123[0] = pointY123[1];
                    pointX123[1] = pointX123[2];
                    pointY123[1] = pointY123[2];
                    pointX123[2] = pointX123[3];
                    pointY123[2] = pointY123[3];
                    pointCount = 3;

                    if (penUpDotFlag) {
                        prevX = pointX123[0];
                        prevY = pointY123[0];
                        curX = pointX123[1];
                        curY = pointY123[1];
                        nextX = pointX123[2];
                        nextY = pointY123[2];
                    } else {
                        prevX = pointX123[1];
                        prevY = pointY123[1];
                        curX = pointX123[2];
                        curY = pointY123[2];
                    }
                }

                if (dropFlag[1]) {
                    pointX123[1] = pointX123[2];
                    pointY123[1] = pointY123[2];
                    pointX123[2] = pointX123[3];
                    pointY123[2] = pointY123[3];

                    if (penUpDotFlag) {
                        prevX = pointX123[0];
                        prevY = pointY123[0];
                        curX = pointX123[1];
                        curY = pointY123[1];
                        nextX = pointX123[2];
                        nextY = pointY123[2];
                    } else {
                        prevX = pointX123[1];
                        prevY = pointY123[1];
                        curX = pointX123[2];
                        curY = pointY123[2];
                    }
                    pointCount = 3;
                }

                if (dropFlag[2]) {
                    pointX123[2] = pointX123[3];
                    pointY123[2] = pointY123[3];

                    pointCount = 3;

                    if (penUpDotFlag) {
                        prevX = pointX123[0];
                        prevY = pointY123[0];
                        curX = pointX123[1];
                        curY = pointY123[1];
                        nextX = pointX123[2];
                        nextY = pointY123[2];
                    } else {
                        prevX = pointX123[1];
                        prevY = pointY123[1];
                        curX = pointX123[2];
                        curY = pointY123[2];
                    }
                }

                // Nothing was dropped, so the window keeps the last three points.
                if (!dropFlag[0] && !dropFlag[1] && !dropFlag[2]) {
                    pointCount = 3;

                    pointX123[0] = pointX123[1];
                    pointY123[0] = pointY123[1];
                    pointX123[1] = pointX123[2];
                    pointY123[1] = pointY123[2];
                    pointX123[2] = pointX123[3];
                    pointY123[2] = pointY123[3];

                    if (penUpDotFlag) {
                        prevX = pointX123[0];
                        prevY = pointY123[0];
                        curX = pointX123[1];
                        curY = pointY123[1];
                        nextX = pointX123[2];
                        nextY = pointY123[2];
                    } else {
                        prevX = pointX123[1];
                        prevY = pointY123[1];
                        curX = pointX123[2];
                        curY = pointY123[2];
                    }
                }

                if (penUpDotFlag) {
                    // the stroke ends within the first points: correct the pen up position
                    float startX = firstDotX[1];
                    // Same end test as the normal pen-up path, over slots 1-3 or with the dropped
                    // middle slot skipped.
                    float startY = firstDotY[1];
                    float midX = firstDotX[2];
                    float midY = firstDotY[2];
                    float endX = firstDotX[3];
                    float endY = firstDotY[3];
                    int endCount = firstDroopDot[3].Counter;
                    int midCount = firstDroopDot[2].Counter;

                    if (dropFlag[2]) {
                        startX = firstDotX[0];
                        startY = firstDotY[0];
                        midX = firstDotX[1];
                        midY = firstDotY[1];
                        endX = firstDotX[3];
                        endY = firstDotY[3];
                        midCount = firstDroopDot[1].Counter;
                    } else if (dropFlag[1]) {
                        startX = firstDotX[0];
                        startY = firstDotY[0];
                        midX = firstDotX[2];
                        midY = firstDotY[2];
                        endX = firstDotX[3];
                        endY = firstDotY[3];
                        midCount = firstDroopDot[2].Counter;
                    }

                    int angleAttr = angleDiff(computeAngle(startX, startY, midX, midY), computeAngle(startX, startY, endX, endY));
                    double dist10d = Math.sqrt((midX - startX) * (midX - startX) + (midY - startY) * (midY - startY));
                    dist10d = dist10d == 0 ? 0.000001 : dist10d;
                    double dist21d = Math.sqrt((endY - midY) * (endY - midY) + (endX - midX) * (endX - midX));
                    dist21d = dist21d == 0 ? 0.000001 : dist21d;
                    double ratio21to10 = dist21d / dist10d;

                    // Counter steps from the middle slot to the pen-up, wrapped at 247.
                    int divide = endCount > midCount ? endCount - midCount : endCount + 247 - midCount;
                    double speedRatio = dist21d / divide / dist10d;

                    // Example: start 10, mid 11 and divide 2 put the end at 3*11 - 2*10 = 13.
                    if ((speedRatio > 15 && angleAttr < 30 && dist10d > 0.1) || (speedRatio > 6 && angleAttr < 30 && dist21d > 3)) {
                        float predY = (divide + 1) * midY - startY * divide;
                        int des = (int) (((divide + 1) * midX - divide * startX) * 100);
                        dotX = des / 100;
                        rawFx = des % 100 * 128 / 100;

                        des = (int) (100 * predY);
                        dotY = des / 100;
                        rawFy = des % 100 * 128 / 100;
                    }

                    // A sharp turn within one step puts the end at the middle point.
                    if (angleAttr >= angleLine && divide == 1) {
                        int des = (int) (100 * midX);
                        dotX = des / 100;
                        rawFx = des % 100 * 128 / 100;

                        des = (int) (100 * midY);
                        dotY = des / 100;
                        rawFy = des % 100 * 128 / 100;
                    }
                }
            }
        }
    }

    // Checks the first three points of a short stroke and drops the ones that fly off.
    private void checkThree123Point() {
        // Only three slots exist, so slot 3 is always marked. The point 0 and point 1 tests match
        // the four-point version, point 2 (the pen-up) can only be dropped after a pen-up, and
        // with nothing dropped the window runs the same turn and ratio test as a move. Each drop
        // shortens the window to two points.
        int firDotAngle[] = new int[3];

        dropFlag[3] = true;

        for (int i = 0; i < 3; i++) {
            firstDotX[i] = firstDroopDot[i].x + firstDroopDot[i].fx / 128f;
            firstDotY[i] = firstDroopDot[i].y + firstDroopDot[i].fy / 128f;
            firDotAngle[i] = firstDroopDot[i].angle;

            dropFlag[i] = false;
        }
        threePointAngle = angleDiff(computeAngle(firstDotX[0], firstDotY[0], firstDotX[1], firstDotY[1]), computeAngle(firstDotX[1], firstDotY[1], firstDotX[2], firstDotY[2]));
        // Counter steps from slot 0 to slot 1, wrapped at 247: counters 1 and 3 give 2.
        int dtimes = (firstDroopDot[1].Counter + 247 - firstDroopDot[0].Counter) % 247;

        double dist0 = Math.sqrt((firstDotX[1] - firstDotX[0]) * (firstDotX[1] - firstDotX[0]) + (firstDotY[1] - firstDotY[0]) * (firstDotY[1] - firstDotY[0]));
        double dist1 = Math.sqrt((firstDotX[2] - firstDotX[1]) * (firstDotX[2] - firstDotX[1]) + (firstDotY[2] - firstDotY[1]) * (firstDotY[2] - firstDotY[1]));
        double dist2 = Math.sqrt((firstDotX[2] - firstDotX[0]) * (firstDotX[2] - firstDotX[0]) + (firstDotY[2] - firstDotY[0]) * (firstDotY[2] - firstDotY[0]));
        dist0 = dist0 == 0 ? 0.000001 : dist0;
        dist1 = dist1 == 0 ? 0.000001 : dist1;
        dist2 = dist2 == 0 ? 0.000001 : dist2;

        double speed0 = dist0 / dtimes;
        double dist21 = speed0 / dist1;
        double dist20 = dist2 / dist1;
        double dist01 = speed0 / dist2;
        double dist12 = dist1 / dist2;

        // Point 0 is far from point 1 relative to the 1-2 segment: it is moved onto the 1-2 line
        // if the points are not degenerate, and dropped otherwise.
        if ((dist21 > 3 && dist20 > 3 && threePointAngle > 45 && dist1 > 0.08) || (dist21 > 15 && dist20 > 15 && dist1 > 0.08)) {

            if ((firstDotX[0] != firstDotX[1] || firstDotX[1] != firstDotX[2]) && (firstDotY[0] != firstDotY[1] || firstDotY[1] != firstDotY[2])
                    && (firstDotX[1] != firstDotX[2] || firstDotY[1] != firstDotY[2])
                    && threePointAngle >= 20 && threePointAngle <= 160) {

                double k, b, tx, ty;
                if (firstDotX[1] == firstDotX[2]) {
                    k = (firstDotY[2] - firstDotY[1]) / 0.000001;
                } else {
                    k = (firstDotY[2] - firstDotY[1]) / (firstDotX[2] - firstDotX[1]);
                }
                b = firstDotY[1] - firstDotX[1] * k;

                ty = firstDotX[0] * k + b;
                tx = (firstDotY[0] - b) / k;

                if (Math.abs(firstDotX[0] - tx) > Math.abs(firstDotY[0] - ty)) {
                    firstDroopDot[0].y = (int) ty;
                    firstDroopDot[0].fy = (int) ((ty - firstDroopDot[0].y) * 128);
                } else {
                    firstDroopDot[0].x = (int) tx;
                    firstDroopDot[0].fx = (int) ((tx - firstDroopDot[0].x) * 128);
                }

                float ptX = firstDroopDot[0].x + firstDroopDot[0].fx / 128f;
                float ptY = firstDroopDot[0].y + firstDroopDot[0].fy / 128f;

                // The moved point is dropped when it is still more than three times the 1-2
                // segment from point 1; the method returns here without testing points 1 and 2.
                if (Math.sqrt((firstDotX[1] - ptX) * (firstDotX[1] - ptX) + (firstDotY[1] - ptY) * (firstDotY[1] - ptY)) / dist1 > 3) {
                    dropFlag[0] = true;
                }
                return;
            }
            dropFlag[0] = true;
        }

        double dist10 = dist1 / speed0;
        double ratio12to02 = dist1 / dist2;
        double ratio0to02 = speed0 / dist2;
        double dist11 = dist2 / speed0;

        if ((ratio12to02 > 3 && ratio0to02 > 3 && threePointAngle > 45)
                || (ratio12to02 > 15 && ratio0to02 > 15)) {
            dropFlag[1] = true;
        }

        if (!dropFlag[0] && !dropFlag[1]) {
            double r0to1 = speed0 / dist1;
            double r2to1 = dist2 / dist1;
            double r1to2 = dist1 / dist2;
            double r0to2 = speed0 / dist2;

            threePointAngle = angleDiff(computeAngle(firstDotX[0], firstDotY[0], firstDotX[1], firstDotY[1]), computeAngle(firstDotX[1], firstDotY[1], firstDotX[2], firstDotY[2]));
            if (threePointAngle > 135) {
                if (r0to1 > 3 && r1to2 > 3) {
                    dropFlag[0] = true;
                } else if (r1to2 > 3 && r0to2 > 3 && dist2 > 0.08) {
                    dropFlag[1] = true;
                }
            }
        }

        double ratio12to0 = dist1 / speed0;
        double ratio02to0 = dist2 / speed0;

        // Point 2 is tested only after a pen-up, when it is the end of the stroke.
        if (((ratio12to0 > 3 && ratio02to0 > 3 && threePointAngle > 45) || (ratio12to0 > 15 && ratio02to0 > 15)) && penUpDotFlag) {
            dropFlag[2] = true;
        }

        if (dropFlag[0]) {
            pointX123[0] = pointX123[1];
            pointY123[0] = pointY123[1];
            pointX123[1] = pointX123[2];
            pointY123[1] = pointY123[2];

            pointCount = 2;
        }

        if (dropFlag[1]) {
            pointX123[1] = pointX123[2];
            pointY123[1] = pointY123[2];

            pointCount = 2;
        }

        if (dropFlag[2] && penUpDotFlag) {
            pointCount = 2;
        }

        // Nothing dropped at a pen-up: the turn at point 1 and the length ratio, using
        // counterDelta from the last move, decide whether the end point is kept; a sharp turn
        // always drops it.
        if (!dropFlag[0] && !dropFlag[1] && !dropFlag[2] && penUpDotFlag) {
            pointCount = 3;
            AgnDiffS[0] = angleDiff(computeAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]), computeAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));
            double segment0 = Math.sqrt((pointX123[1] - pointX123[0]) * (pointX123[1] - pointX123[0]) + (pointY123[1] - pointY123[0]) * (pointY123[1] - pointY123[0]));
            segment0 = segment0 == 0 ? 0.000001 : segment0;

            double segment1 = Math.sqrt((pointX123[2] - pointX123[1]) * (pointX123[2] - pointX123[1]) + (pointY123[2] - pointY123[1]) * (pointY123[2] - pointY123[1])) / counterDelta;
            segment1 = segment1 == 0 ? 0.000001 : segment1;

            double segmentRatio = segment1 / segment0;

            if (AgnDiffS[0] < angleSetAnglePen) {
                if (!(segmentRatio < angleSetAnglePenLow) && !(segment1 < angleSetAnglePenHigh)) {
                    dropFlag[2] = true;
                    pointCount = 2;
                } else if (segmentRatio > angleSetAnglePenLow * 2 && segment0 > 0.1) {
                    dropFlag[2] = true;
                    pointCount = 2;
                } else {
                    dropFlag[2] = false;
                    pointCount = 3;
                }
            } else {
                dropFlag[2] = true;
                pointCount = 2;
            }
        }
    }

    /**
     * Android 5.0 and later reuse one BleScanner, updating its listener and period on each call;
     * older systems use startLeScan and stop it after period milliseconds on the main looper.
     */
    public void setStartScan(final int period, BleScanner.ScanListener listener) {

        if (isSupportLeScan) {
            if (mScanner == null) {
                mScanner = new BleScanner(period, listener);
            }
            mScanner.setScanListener(listener);
            mScanner.setScanPeriod(period);
            mScanner.startScan();

        } else {

            mAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mAdapter != null) {
                Logger.info(TAG, "Scan for Android 4.4");
                mScanListener = listener;
                mAdapter.startLeScan(leScanCallback);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.warn(TAG, "Scan TimeOut Stop");
                        mAdapter.stopLeScan(leScanCallback);
                    }
                }, period);
            }
        }
    }

    /**
     * Clears pendingLedFlag first, so a later 0xD5 reply does not trigger the all-status report.
     */
    public void writePenTimeSync(long secs) {
        pendingLedFlag = false;
        writePenTime(secs);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        // First byte of the value that was written, masked to 0-255; the value must not be empty.
        int txStatus = characteristic.getValue()[0] & 0x000000FF;

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Success is always reported as 0.
            penCallback.onWriteCmdResult(0);
        } else {
            txStatus = mapCode(txStatus, status);
            penCallback.onWriteCmdResult(txStatus);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Refreshes the target of all later writes from the pen that acknowledged this write.
        if (gatt != null) {
            mConnectedMac = gatt.getDevice().getAddress().toUpperCase();
        }
        // notifications are enabled one after another: command, stroke, offline
        if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            Logger.debug(TAG, "onWriteDescriptorSuccess: COMMAND_NOTIFY ");
            setStrokeNotify(mConnectedMac);
        } else if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            Logger.debug(TAG, "onWriteDescriptorSuccess: STROKE_NOTIFY ");
            setOfflineNotify(mConnectedMac);
        } else if ("".equals(descriptor.getCharacteristic().getUuid().toString())) {
            // Reported before the status requests, which then go out 200 ms apart in the order
            // MAC, battery, clock, offline list and pen type.
            penCallback.onConnected();
            Logger.debug(TAG, "onWriteDescriptorSuccess: OFFLINE_NOTIFY ");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reqPenMac();
                }
            }, 200);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reqPenBattery();
                }
            }, 400);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("PenCommAgent", "ReqAdjustRTC-----");
                    adjustRtc();
                }
            }, 600);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reqOfflineList();
                }
            }, 800);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reqPenType();
                }
            }, 1000);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // Routed by characteristic: stroke chunks, command replies and offline chunks each arrive
        // on their own characteristic.
        UUID charUuid = characteristic.getUuid();
        byte[] data = characteristic.getValue();

        Log.i(TAG, "onReceiveData: length=" + data.length);

        if (charUuid.equals(BleUuids.charFff1Uuid)) {
            // online strokes are ignored while offline data is being transferred
            if (offlineMsgQueue.isEmpty() && progressNum == 0) {
                // Online data is also ignored while progressNum is nonzero, that is, until a
                // transfer's progress is reset by its end, a stop or a disconnect.
                onlineMsgQueue.add(data);
            }
        } else if (charUuid.equals(BleUuids.charF101Uuid)) {
            // Command replies are decoded at once on the calling thread rather than queued.
            handleNotify(data);
        } else if (charUuid.equals(BleUuids.charF202Uuid)) {
            // Offline chunks are dropped after a stop request.
            if (!offlinePlayMode) {
                offlineMsgQueue.add(data);
            }
        }
    }

    public void requestBluetoothEnable(Context context) {
        // Starts the system request to switch Bluetooth on; nothing here waits for the answer.
        final Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Needed because the context may not be an Activity, such as the application context
        // passed by checkBluetoothState.
        enable.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(enable);
    }

    public void setPenCallback(PenSignalCallback callback) {
        // Static, so it replaces the receiver for every user of the agent.
        PenCommAgent.penCallback = callback;
    }

    @Override
    public void onWriteFailure(BleException exception) {
    }

    /**
     * Needs a wrapper registered by connect for this address. This agent becomes its descriptor
     * listener before the write, so the completion reaches onDescriptorWrite; when writeDescriptor
     * returns false, onDescriptorFailure is called.
     */
    public void writeNotify(String mac, String uuidService, String uuidChar, String uuidDesc) {
        GattCallbackWrapper callback = mStrokeBuilder.getCallback(mac);
        if (callback == null) {
            Logger.info(TAG, "writeDescriptor error --> BLEGattCallback null");
        } else {
            callback.setDescriptorWriteListener((DescriptorWriteListener) this);
            Logger.info(TAG, "writeDescriptor BluetoothGatt --> " + mStrokeBuilder.getGatt(mac));
            if (!new GattManager().writeDescriptor(mStrokeBuilder.getGatt(mac), uuidService, uuidChar, uuidDesc)) {
                onDescriptorFailure(new BleException(""));
            }
        }
    }

    /**
     * Writes through the single GattWriter, with this agent set as its listener.
     */
    public void writeData(String mac, String uuidService, String uuidChar, byte[] value) {
        GattCallbackWrapper callbackWrapper = mStrokeBuilder.getCallback(mac);
        Logger.info(TAG, "writeData ...");
        if (offlineWriter == null) {
            offlineWriter = new GattWriter(PenCommAgent.this);
        }
        offlineWriter.setListener(this);
        offlineWriter.setListener(this);
        offlineWriter.write(mStrokeBuilder.getGatt(mac), callbackWrapper, uuidService, uuidChar, value);
    }

    /**
     * Gets the agent ready for a new connection: the threads that handle the pen's online and
     * offline data run (one that has died is started again).
     */
    public synchronized void start() {
        if (onlineMsgThread == null || !onlineMsgThread.isAlive()) {
            onlineMsgThread = new Thread(onlineMsgRunnable);
            onlineMsgThread.start();
        }
        if (offlineMsgThread == null || !offlineMsgThread.isAlive()) {
            offlineMsgThread = new Thread(offlineMsgRunnable);
            offlineMsgThread.start();
        }
    }

    public void startStopTransfer(boolean isStart) {
        Logger.info(TAG, "Start/Stop transfer:" + isStart);
        writeOfflineTransfer(isStart);
    }

    public boolean isBluetoothSupported() {
        // A null default adapter means the device has no Bluetooth.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isConnected(String mac) {
        return mStrokeBuilder.isConnected(mac);
    }

    @Override
    public void onDescriptorFailure(BleException exception) {
    }

    /**
     * Checks the platform feature for Bluetooth LE.
     */
    public boolean hasBleFeature() {
        return tApplication.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    /**
     * Starts a connection and returns whether the attempt began; the outcome arrives through
     * gattCallback. Scanning stops first, and false is returned at once when Bluetooth is off.
     */
    public boolean connect(String mac) {
        boolean connectStatus = true;
        Logger.info(TAG, "Bluetooth start connect :" + mac);
        stopScan();
        if (!isBluetoothEnabled()) {
            Logger.info(TAG, "Bluetooth is not enable");
            return false;
        } else {

            // Addresses are upper-cased so they match the keys used by the registry and by the
            // GATT callbacks.
            final String macAddress = mac.toUpperCase();

            // An existing wrapper for the address is reused and given the connection listener
            // again.
            GattCallbackWrapper auxiliary = mStrokeBuilder.getCallback(macAddress);
            if (auxiliary == null) {
                auxiliary = new GattCallbackWrapper();
            }
            auxiliary.setConnectListener(gattCallback);
            BluetoothGatt mBluetoothGatt = mStrokeBuilder.getGatt(macAddress);
            if (null == mBluetoothGatt) {
                Logger.info(TAG, "Bluetooth connect bluetoothGatt == null, mac=" + macAddress);
                try {
                    mBluetoothGatt = new GattConnector().connect(tApplication.getApplicationContext(), macAddress, auxiliary);
                    // A null GATT counts as a failed attempt and is reported as a disconnect.
                    if (null == mBluetoothGatt) {
                        penCallback.onDisconnected();
                        connectStatus = false;
                        Logger.info(TAG, "Bluetooth connect failed 1, bluetoothGatt is null");
                    } else {
                        auxiliary.setCharacteristicChangeListener((CharacteristicChangeListener) this);
                        auxiliary.setCharacteristicWriteListener((CharacteristicWriteListener) this);
                        // Only a successful attempt is registered, with this agent as the listener
                        // for characteristic changes and writes.
                        mStrokeBuilder.put(macAddress, mBluetoothGatt, auxiliary);
                        connectStatus = true;
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "Bluetooth connect error1----" + e.toString());
                    penCallback.onDisconnected();
                    connectStatus = false;
                }
            } else {
                try {
                    boolean bleIsGattConnect = mStrokeBuilder.isConnected(macAddress);
                    Logger.info(TAG, "Bluetooth connect bluetoothGatt == null ， ble isConnected-->" + bleIsGattConnect);
                    // An existing GATT object is reconnected only when the registry says it is not
                    // connected.
                    if (!bleIsGattConnect) {
                        mBluetoothGatt.connect();
                    }
                    connectStatus = true;
                } catch (Exception e) {
                    Logger.warn(TAG, "Bluetooth connect error2----" + e.toString());
                    penCallback.onDisconnected();
                    connectStatus = false;
                }
            }
            return connectStatus;
        }
    }

    /**
     * Ignores a null or empty address; the registry handles the upper-cased form.
     */
    public synchronized void disconnect(String mac) {
        if (mac != null && !mac.equals("")) {
            mStrokeBuilder.disconnect(mac.toUpperCase());
        }
    }

    public boolean isBluetoothEnabled() {

        if (isBluetoothSupported()) {

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return mBluetoothAdapter.isEnabled();

        }
        return false;
    }

    /**
     * Returns 0 when Bluetooth LE is available (asking the user to switch it on if it is off),
     * 30002 when Bluetooth has no LE support and 30001 when there is no Bluetooth at all.
     */
    public int checkBluetoothState() {
        int badge = 0;
        if (isBluetoothSupported()) {
            if (hasBleFeature()) {
                if (!isBluetoothEnabled()) {
                    requestBluetoothEnable(tApplication.getApplicationContext());
                }
            } else {
                Logger.info(TAG, "No Suppert BLE");
                badge = 30002;
            }
        } else {
            Logger.info(TAG, "No Suppert Bluetooth");
            badge = 30001;
        }
        return badge;
    }

    /**
     * Stops whichever scan path setStartScan used.
     */
    public void stopScan() {
        if (isSupportLeScan) {
            if (mScanner != null) {
                mScanner.stopScan();
            }
        } else {
            if (mAdapter != null) {
                mAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * Formats the current time to whole seconds and parses it back, converts the difference
     * between the two parsed dates to seconds and passes it to writePenTimeSync. Any exception is
     * only logged, and then nothing is written.
     */
    public void adjustRtc() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = dateFormat.format(new Date());
        try {
            Date date1 = dateFormat.parse(timestamp);
            Date date2 = dateFormat.parse("");
            long timeSeconds = (date1.getTime() - date2.getTime()) / 1000;
            writePenTimeSync(timeSeconds);
        } catch (Exception e) {
            Log.e("PenCommAgent", "error:" + e.getMessage());
        }
    }

    public void uploadOfflineSuccess() {
        Logger.info(TAG, "UpLoad Offline data Success...");
        // Asks the pen to delete its offline data.
        deleteOfflineData();
    }
}
