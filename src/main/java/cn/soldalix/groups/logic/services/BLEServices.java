/*
 * Bound service that connects queued Bluetooth LE devices and uploads the sport readings that
 * connected bands send. Callers bind through BleBinder and call initBleManager so the handler,
 * manager and context exist, then enqueue BleDevice entries. onStartCommand drains the queue on a
 * worker thread and routes each device by its advertised name to BleManager or VPenHelper.
 * Connection changes are handled on the main looper, where a successful connection sends a local
 * "action_conn_succ" broadcast and installs a callback that uploads each step reading through
 * HardwareRequest. onResponse may then disconnect the band when the uploaded device asks for it.
 */
package cn.soldalix.groups.logic.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ThreadPoolHelper;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.pen.cache.SyncDataHelper;
import cn.soldalix.hardware.pen.cache.VPenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TargetApi(18) only tells lint that the BluetoothGatt code here expects API level 18. It adds no
 * runtime version check.
 */
@TargetApi(18)
public class BLEServices extends Service implements Response.ResponseListener,BleManager.BleListener{
    private final IBinder binder = new BleBinder();
    /**
     * Created in onCreate. onDestroy calls shutdownNow, which tries to interrupt the drain task
     * blocked in pendingQueue.take().
     */
    private ExecutorService executor;
    /**
     * Stays null until onCreate, so enqueueDevice drops devices before then. Its capacity is 20,
     * and offer drops a device rather than block when the queue is full.
     */
    private LinkedBlockingQueue<BleDevice> pendingQueue = null;
    private AtomicBoolean connecting=null;
    /**
     * Set only by initBleManager and cleared in onDestroy. The drain loop checks it for null
     * before connecting.
     */
    public BleManager bleManager;
    private SyncDataHelper penConnector;
    private VPenHelper penManager;
    private Handler handler;
    private Context context;
    /**
     * Optional label refreshed on a successful connection. A disconnect clears it, so later
     * connections update it only after setStatusView is called again.
     */
    private TextView statusView;

    public LinkedBlockingQueue<BleDevice> getPendingQueue() {
        return pendingQueue;
    }

    @Override
    public void onConnectionChanged(BluetoothGatt gatt, final int status, final BleDevice device) {
        FileLogger.logDebug("BLEServices",String.format("onConnection newStatus=%s ", status));
        handler.post(new Runnable(){
            @Override
            public void run() {
                if(connecting.compareAndSet(false,true)){
                    connecting.set(false);
                    if(status == BluetoothGatt.STATE_CONNECTED){

                        if (statusView!=null){
                            bleManager.setStatusText(statusView, bleManager.getConnectionState());
                        }
                        Intent i = new Intent();
                        i.setAction("action_conn_succ");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        // Each successful connection installs a new callback that replaces the
                        // earlier one. Every reading from this device becomes its own one-item
                        // upload.
                        bleManager.setDataCallback(new BleManager.BleConnectCallback(){
                            @Override
                            public void onData(CommandData commandData){
                                BandRequest data = new BandRequest();
                                BandRequest.SportData sportData = new BandRequest.SportData();
                                // device.userId must hold a decimal number. A null or non-numeric
                                // id makes parseLong throw inside the data callback.
                                sportData.userId = Long.parseLong(device.userId);
                                sportData.step = commandData.step;
                                sportData.calorie = commandData.calorie;
                                sportData.kilometre = commandData.kilometre;
                                List<BandRequest.SportData> details = new ArrayList<>();
                                details.add(sportData);
                                data.details = details;
                                // A reading with no step count is not uploaded, even when it
                                // carries calorie or distance values.
                                if (sportData.step!=null){
                                    HardwareRequest request=new HardwareRequest(context);
                                    // The device travels with the request: onResponse's case 12034
                                    // reads it back as request data and reads the payload as a
                                    // BandRequest.
                                    request.uploadSportData(data,device,new WeakRefResponseListener(BLEServices.this));
                                }
                            }
                        });
                    }
                    else if(status==BluetoothGatt.STATE_DISCONNECTED){
                        statusView=null;
                    }
                }
            }
        });
    }
    /**
     * Must run before devices are processed or connection events arrive. It creates the
     * main-looper handler used by onConnectionChanged and stores the context used for broadcasts
     * and upload requests.
     */
    public void initBleManager(final Context context){
        handler=new Handler(getMainLooper());
        bleManager = BleManager.getInstance();
        bleManager.init(context,this,handler);
        this.context=context;
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public class BleBinder extends Binder {
        public BLEServices getService() {
            return BLEServices.this;
        }
    }


    /**
     * Only queues the device. Draining starts only in onStartCommand, and only if the queue is
     * non-empty at that moment, so callers enqueue before starting the service.
     */
    public void enqueueDevice(BleDevice device) {
        if (pendingQueue != null) {
            pendingQueue.offer(device);
        }
    }
    /**
     * Called for every "SP_" device, so it fetches VPenHelper.getInstance() again each time.
     */
    public void initPenManager(){
        penManager = VPenHelper.getInstance();
    }
    /**
     * Creates the connector on first use, and later calls return the same instance.
     * getCurrentPenConnector never creates one and returns null until this has run.
     */
    public SyncDataHelper getPenConnector() {
        if (penConnector == null) {
            penConnector = new SyncDataHelper(this);
        }
        return penConnector;
    }
    public SyncDataHelper getCurrentPenConnector() {
        return penConnector;
    }
    public void bindActivity(Activity activity){
        getPenConnector();
        penConnector.startSync(activity);
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThreadPoolHelper helper = ThreadPoolHelper.getInstance();
        executor = helper.createFixedThreadPool(1);
        // Bounded to 20 pending devices. Any more are dropped by enqueueDevice's offer.
        pendingQueue = new LinkedBlockingQueue<>(20);
        connecting=new AtomicBoolean();
        connecting.set(false);
        // On Oreo or later the service runs in the foreground with notification id 1.
        if (AppConfig.isOreoOrLater())
            startForeground(1, new Notification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service destroyed before initBleManager ran.
        if (bleManager != null) {
            bleManager.disconnect();
            bleManager = null;
        }
        penConnector = null;
        if (executor != null) {
            executor.shutdownNow();
        }

    }

    @Override
    public void onResponse(Response response) {
        Request requestInfo = response.getRequestInfo();
        // Only request id 12034 is handled, which is the sport-data upload. Other responses are
        // ignored.
        switch (requestInfo.getRequestId()) {

            case 12034: {
                BandRequest response1 = (BandRequest) response.getData();
                // A code of 1 counts as success. A null payload or any other code leaves the band
                // connected.
                if (response1 == null || response1.getCode() != 1) {
                    //just ignore error
                } else {
                    if (Utility.isNotEmpty((Collection) response1.details)) {
                        FileLogger.logDebug("BLEServices", "sport data upload");
                    }
                    BleDevice data = (BleDevice) requestInfo.getData();
                    // Disconnects only when the uploaded device is flagged needDisconnect and the
                    // shared BleManager still reports a connection.
                    if (data != null && data.needDisconnect) {
                        FileLogger.logDebug("BLEServices", "disconnect vband");
                        BleManager m = BleManager.getInstance();
                        if (m.isConnected()) {
                            m.disconnect();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start with a non-empty queue submits another drain task. A drain only leaves its
        // loop when interrupted, so extra tasks run only if the executor has a free thread.
        if (pendingQueue != null && pendingQueue.isEmpty() == false) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            BleDevice device = pendingQueue.take();
                            if (device == null) {
                                break;
                            }
                            String name = device.deviceName;
                            FileLogger.logDebug("BLEServices", "connect to " + name);
                            // Three exact names go to BleManager, and non-blank names starting
                            // with "SP_" go to the pen helper. Any other device is logged and
                            // dropped.
                            if ("VBand".equals(name) || "VBadge".equals(name) || "FW_ble_card_reader".equals(name)) {
                                if (bleManager != null) {
                                    bleManager.connect(device);
                                }
                            } else if (StringUtils.isNotBlank(name) && name.startsWith("SP_")) {
                                initPenManager();
                                if (penManager != null) {
                                    penManager.connect(device);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // START_STICKY asks the system to recreate the service after it is killed. The queue is
        // rebuilt empty in onCreate, so devices that were pending are not replayed.
        return Service.START_STICKY;
    }

}
