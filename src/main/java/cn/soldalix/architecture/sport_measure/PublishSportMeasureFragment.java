/*
 * Runs a live sport-measurement session screen: it loads a measurement task from the server, polls
 * it for progress, and collects step and heart-rate readings from nearby wristbands over Bluetooth
 * LE. Scan results from onLeScan are queued to a private HandlerThread, decoded there and stored
 * per band in details and detailMap; the same thread uploads a copy of that list every
 * intervalSeconds. A string state kept in measureState and the start button's tag ("1" to "4")
 * decides whether readings are recorded, whether the upload loop and the elapsed-time counter run,
 * and what the start and back buttons do. onActivityCreated must create the scan thread before the
 * first requests, because the permission and failure callbacks post to mScanHandler.
 */
package cn.soldalix.architecture.sport_measure;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SportMeasureManager;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CardListResp;
import cn.soldalix.groups.logic.transport.data.SportDetermination;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.common.CourseTypeUtils;
import cn.soldalix.groups.utils.lang.Optional;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import com.soldalix.SimpleAutowire;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@FragmentName("PublishSportMeasureFragment")
@SuppressLint("NewApi")
public class PublishSportMeasureFragment extends SimpleListFragment<SportDetermination.SportDeterminationUser> implements BluetoothAdapter.LeScanCallback, BackPressHandler {

    /**
     * Task id passed to initSportMeasure when the screen opens.
     */
    @SimpleAutowire("id")
    protected Long mBoxID;

    protected SportMeasureManager measureLogic;
    protected TextView keyTextView;
    protected TextView personReadyTextView;
    protected SportDetermination.SportDeterminationTask measureDetail;
    protected Disposable timerDisposable;
    protected Disposable countdownDisposable;
    @SimpleAutowire("group_id")
    private String mGroupId;
    private TextView timeTextView;
    private Button startButton;
    private boolean finished;
    private boolean scanning = false;
    private Handler mScanHandler;
    private HandlerThread mScanHandlerThread;
    private Handler.Callback callback;
    private List<CardListResp.CardUser> mBandMembers;
    /**
     * Starts at "4", and scan results are stored only in states "1" and "2", so no readings are
     * recorded until the server reports one of those states.
     */
    private String measureState = "4";

    /**
     * details and detailMap hold the same SportData objects: the list keeps the upload order, and
     * the map finds a band's entry by its member MAC address so each band has one entry.
     */
    private List<BandRequest.SportData> details = new ArrayList<>();
    private Map<String, BandRequest.SportData> detailMap = new HashMap<>();
    /**
     * Delay before message 5 stops and restarts the BLE scan, counted from the start in message 3.
     */
    public static final long resetIntervalMillis = TimeUnit.MINUTES.toMillis(5);
    private CustomDialog actionDialog;
    /**
     * Seconds between polls and uploads; replaced only by a server query interval of 3 or more.
     */
    private Long intervalSeconds = 5L;


    /**
     * Hex-encodes the scan record and returns the 18 hex characters that start
     * 14 characters after the first "ff" marker.
     */
    public static String extractPayload(byte[] array) {
        // A null or empty record returns null, while a record without the marker or too short
        // returns "", and the message-1 handler treats both as zero steps.
        String result;
        if (array != null && array.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (byte b : array) {
                // Rebuilds the unsigned byte value 0 to 255, so negative bytes give two hex digits
                // instead of a sign-extended int string.
                String s = Integer.toHexString(b & 0xf | (b >> 4 & 0xf) << 4);
                int len = s.length();
                if (len < 2) {
                    builder.append(0);
                }
                builder.append(s);
            }
            int length = builder.length();
            if (length == 0) {
                return "";
            }
            // The marker is searched in the hex text, so its index counts characters, not bytes.
            // Example: "ff" at index 10 means the payload is characters 24 to 41, and at least 42
            // characters are needed.
            int index = builder.indexOf("ff");
            if (index == -1) {
                return "";
            }
            index += 14;
            if (length < index + 18) {
                return "";
            } else {
                result = builder.substring(index, index + 18);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Starts the hosting activity for this fragment and passes the box id and group id as extras.
     */
    public static void launch(Context context, Long boxId, String groupId) {
        Intent localIntent = createActivityIntent(context, PublishSportMeasureFragment.class);
        localIntent.putExtra("id", boxId);
        localIntent.putExtra("group_id", groupId);
        context.startActivity(localIntent);
    }

    /**
     * Handles the loaded task: it updates the header, applies its status, reloads the task at
     * once, again after 3 seconds, and then every intervalSeconds - 1 seconds. A null task or a
     * task without a query interval is filtered out, so nothing in the subscriber runs for it.
     */
    private void onDetailLoaded(SportDetermination response) {
        measureDetail = response.getDetermination();
        addDisposable(Observable.just(Optional.ofNullable(measureDetail))
                .filter(new Predicate<Optional<SportDetermination.SportDeterminationTask>>() {
                    @Override
                    public boolean test(Optional<SportDetermination.SportDeterminationTask> it) {
                        return it.isPresent();
                    }
                })
                .filter(new Predicate<Optional<SportDetermination.SportDeterminationTask>>() {
                    @Override
                    public boolean test(Optional<SportDetermination.SportDeterminationTask> it) {
                        // Tasks without a query interval are dropped here, so no polling starts
                        // for them at all.
                        return it.get().getQueryInterval() != null;
                    }
                })
                .map(new Function<Optional<SportDetermination.SportDeterminationTask>, SportDetermination.SportDeterminationTask>() {
                    @Override
                    public SportDetermination.SportDeterminationTask apply(Optional<SportDetermination.SportDeterminationTask> it) {
                        return it.get();
                    }
                }).subscribe(new Consumer<SportDetermination.SportDeterminationTask>() {
                    @Override
                    public void accept(final SportDetermination.SportDeterminationTask detail) {
                        keyTextView.setText(StringUtils.nullToEmpty(detail.getTerminalName()));
                        personReadyTextView.setText(AppResources.getFormattedString(R.string.sport_measure_person_ready_fmt, detail.getReadyCount()));
                        String status = detail.getStatus();
                        setMeasureState(status);
                        loadBox(detail.getId());
                        // Cancels an earlier polling loop so that a second detail response does
                        // not start two loops in parallel.
                        if (countdownDisposable != null) {
                            countdownDisposable.dispose();
                        }
                        Disposable disposable = Observable.timer(3L, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .compose(PublishSportMeasureFragment.this.bindUntilEvent(RxFragmentLifeCycle.DESTROY_VIEW))
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long l) {
                                        loadBox(detail.getId());
                                    }
                                });
                        addDisposable(disposable);
                        Long queryInterval = detail.getQueryInterval();
                        // Example: a query interval of 10 gives polls every 9 s and uploads every
                        // 10 s; an interval of 2 keeps the current value (5 at first), giving
                        // polls every 4 s.
                        if (queryInterval >= 3L) {
                            intervalSeconds = queryInterval;
                        }
                        // Observable.interval waits one full period before its first tick; the
                        // immediate and 3-second loads above cover the time before it. The loop
                        // stops at DESTROY_VIEW.
                        countdownDisposable = Observable.interval(intervalSeconds - 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).compose(PublishSportMeasureFragment.this.bindUntilEvent(RxFragmentLifeCycle.DESTROY_VIEW))
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long l) {
                                        loadBox(detail.getId());
                                    }
                                });
                        addDisposable(countdownDisposable);
                    }
                }));
    }

    /**
     * Applies a server status to the UI and the scan thread. A null status is ignored. Unknown
     * values are stored but change nothing else.
     */
    private void setMeasureState(String state) {
        if (state != null) {
            measureState = state;
            startButton.setTag(state);
            switch (state) {
                // Idle: the timer display is reset and an upload is queued 100 ms later, which
                // then reschedules itself.
                case "1":
                    startButton.setText(R.string.sport_measure_start);
                    timeTextView.setText(DateTimeUtil.formatMinuteSecond(0L));
                    if (mScanHandler != null) {
                        mScanHandler.sendEmptyMessageDelayed(2, 100);
                    }
                    break;
                case "2":
                    startButton.setText(R.string.sport_measure_end);
                    // Stops any earlier counter before starting a new one, so only one counter
                    // writes to timeTextView.
                    cancelTimer();
                    // Ticks every millisecond. Each tick count is written to the time view's tag,
                    // and onClick later sends it as the duration when moving to state "3".
                    timerDisposable = Observable.interval(1, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .compose(PublishSportMeasureFragment.this.bindUntilEvent(RxFragmentLifeCycle.DESTROY_VIEW))
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    timeTextView.setTag(aLong);
                                    timeTextView.setText(DateTimeUtil.formatMinuteSecond(aLong));
                                }
                            });
                    addDisposable(timerDisposable);
                    // Queues an upload only if none is pending, so repeated "2" statuses from
                    // polling do not start more upload loops.
                    if (mScanHandler != null && !mScanHandler.hasMessages(2)) {
                        mScanHandler.sendEmptyMessageDelayed(2, 100);
                    }
                    break;
                case "3":
                    // Ended: the counter stops, the pending upload is removed, which breaks the
                    // self-rescheduling loop, and the collected readings are dropped.
                    startButton.setText(R.string.sport_measure_reset);
                    cancelTimer();
                    if (mScanHandler != null && mScanHandler.hasMessages(2)) {
                        mScanHandler.removeMessages(2);
                    }
                    details.clear();
                    detailMap.clear();
                    break;
                case "4":
                    break;
            }
        }
    }

    /**
     * Messages: 1 band scan result, 2 periodic upload, 3 start scan,
     * 4 stop scan, 5 restart scan.
     */
    private void createCallback() {
        // Runs on mScanHandlerThread, so scanning, decoding and upload scheduling stay off the
        // main thread.
        callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Once the fragment is detached, any queued message is consumed and does nothing.
                if (!isAdded()) {
                    return true;
                }
                switch (msg.what) {
                    // Restarts the scan once. This case queues no further message 5, so only the
                    // first restart after message 3 comes from here.
                    case 5:
                        BleManager manager = BleManager.getInstance();
                        manager.stopScan(PublishSportMeasureFragment.this);
                        scanning = false;
                        try {
                            // Sleeps on the scan thread, so any scan results and uploads queued
                            // behind this message wait about one second.
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                        }
                        manager.startScan(PublishSportMeasureFragment.this);
                        scanning = true;
                        break;
                    case 4:
                        BleManager.getInstance().stopScan(PublishSportMeasureFragment.this);
                        scanning = false;
                        break;
                    case 3:
                        BleManager.getInstance().startScan(PublishSportMeasureFragment.this);
                        scanning = true;
                        // Schedules the scan restart resetIntervalMillis (5 minutes) after this
                        // start.
                        mScanHandler.sendEmptyMessageDelayed(5, resetIntervalMillis);
                        break;
                    case 2:
                        // Uploads only when readings exist, but the reschedule below runs either
                        // way, so the loop continues through periods with no data.
                        if (Utility.isNotEmpty(details)) {
                            BandRequest br = new BandRequest();
                            br.groupId = mGroupId;
                            // Sends a snapshot copy, so entries added by later scan results do not
                            // change the request being sent.
                            br.details = new ArrayList<>(details);
                            if (isAdded()) {
                                new HardwareRequest(getAppContext()).uploadSportData(br, null, new WeakRefResponseListener(PublishSportMeasureFragment.this));
                            }
                        }
                        if (mScanHandler != null) {
                            mScanHandler.sendEmptyMessageDelayed(2, intervalSeconds * 1000);
                        }
                        break;
                    case 1:
                        // The array is built in onLeScan as name, address and raw scan record, in
                        // that order.
                        Object[] args = (Object[]) msg.obj;
                        String deviceName = (String) args[0];
                        String address = (String) args[1];
                        String data = extractPayload((byte[]) args[2]);
                        int step = 0, heartRate = 0;
                        if (data != null && data.length() > 8) {
                            // step count is stored little-endian
                            String stepStr = data.substring(4, 8);
                            StringBuilder builder = new StringBuilder();
                            builder.append(stepStr, 2, 4);
                            builder.append(stepStr, 0, 2);
                            String stepHex = builder.toString();
                            // Example: stepStr "3412" becomes "1234", which is parsed as 0x1234 =
                            // 4660 steps.
                            step = Integer.parseInt(stepHex, 16);

                            if (data.length() > 10) {
                                // Characters 8 and 9 hold the heart rate in hex. Example: "4b" is
                                // 75. Values of 0 or 1 become 0.
                                heartRate = Integer.parseInt(data.substring(8, 10), 16);
                                if (heartRate <= 1) {
                                    heartRate = 0;
                                }
                            }
                        }
                        FileLogger.logDebug("TAG_BLE", String.format("%s(%s) step(%s) heartRate(%s)",
                                deviceName, address, step, heartRate));
                        // Matches the scanning device to a band member by case-insensitive MAC
                        // address. Bands with no member in mBandMembers are only logged.
                        if (Utility.isNotEmpty(mBandMembers)) {
                            for (CardListResp.CardUser user : mBandMembers) {
                                if (user == null || StringUtils.isEmpty(user.getMacAddress())) {
                                    continue;
                                }
                                String macAddress = user.getMacAddress();
                                if (macAddress.equalsIgnoreCase(address)) {
                                    BandRequest.SportData detail;
                                    switch (measureState) {
                                        case "1":
                                        case "2":
                                            detail = detailMap.get(macAddress);
                                            // The first reading from a band creates its entry in
                                            // both the list and the map, keyed by the member's
                                            // stored MAC string.
                                            if (detail == null) {
                                                detail = new BandRequest.SportData();
                                                detail.userId = user.getUserId();
                                                details.add(detail);
                                                detailMap.put(macAddress, detail);
                                            }
                                            detail.step = step;
                                            // A zero heart rate leaves the previous value in
                                            // place, while the step count is overwritten on every
                                            // reading.
                                            if (heartRate > 1) {
                                                detail.heartRate = String.valueOf(heartRate);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Stops only the elapsed-time counter. The polling loop and the upload messages keep running.
     */
    private void cancelTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    private void checkBluetoothPermission() {
        // Asks for location permission when the check returns true. onPermissionsGranted then
        // starts the scan.
        if (PermissionHelper.checkAndRequestLocation(getActivity(), this, false)) {
            PermissionHelper.requestLocationPermissions(getActivity(), this, false);
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);

        // Publishes only after a task id is loaded and the state is "3" (ended). In any other
        // state it only shows a hint.
        if (measureDetail != null && measureDetail.getId() != null) {
            Object tag = startButton.getTag();
            if (tag == null) {
                return;
            }
            String state = (String) tag;
            if (!CourseTypeUtils.isEqual(state, "3")) {
                ToastUtils.showShortRes(getContext(), R.string.sport_measure_publish_not_tips);
            } else {
                showProgressCancelable(R.string.loading_data);
                cn.soldalix.groups.logic.transport.data.Message message = new cn.soldalix.groups.logic.transport.data.Message();
                // Sends a message of type "125201" whose content is the task id, published for the
                // current user.
                message.setType("125201");
                message.setUuid(MessageManager.newUuid());
                message.setContent(String.valueOf(measureDetail.getId()));
                message.setFromClientId(MGApp.getClientId(getContext()));
                message.setGroupId(measureDetail.getGroupId());
                message.setUserId(Long.valueOf(getUserId2()));

                MessageManager.getInstance(getAppContext()).publishMessage(message, getUserId2(), new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    protected void handleResponse(final Response response) {
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        final BaseResp data = (BaseResp) response.getData();
        switch (requestId) {
            case 1026: {
                // Setting finished stops onDestroyView from sending the delete request, because
                // the activity is finishing with a result.
                finished = true;
                dismissProgress();
                setResultAndFinish(new Intent());
                return;
            }
            // Initial task load: the progress dialog opened in onActivityCreated is closed here,
            // and polling begins in onDetailLoaded.
            case 20481: {
                dismissProgress();
                SportDetermination response1 = (SportDetermination) data;
                onDetailLoaded(response1);
                return;
            }
            case 20482: {
                SportDetermination response2 = (SportDetermination) data;
                // Replaces measureDetail on each poll, so bindItem and the click handlers read the
                // latest task. A null task clears the list.
                measureDetail = response2.getDetermination();
                if (measureDetail != null) {
                    personReadyTextView.setText(AppResources.getFormattedString(R.string.sport_measure_person_ready_fmt, measureDetail.getReadyCount()));
                    keyTextView.setText(StringUtils.nullToEmpty(measureDetail.getTerminalName()));
                }
                adapter.setNewData(measureDetail != null ? measureDetail.getDeterminationUsers() : null);
                return;
            }
            // Status change result: the new status is applied and the rows are rebound, because
            // bindItem depends on the task status.
            case 20483: {
                SportDetermination.SportDeterminationTask task = ((SportDetermination) data).getDetermination();
                if (task != null) {
                    setMeasureState(task.getStatus());
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // Consumed here so the base class does not handle it.
            case 20484:
                break;
            case 20737: {
                CardListResp info = (CardListResp) data;
                // Band members whose MAC addresses the scan handler matches against. Until this
                // arrives, scan results are only logged.
                mBandMembers = info.getCards();
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void handleFailure(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 20482:
                break;
            case 20481:
                showResponseError(response);
                closeSelf();
                return;
            case 20737: {
                if (mScanHandler != null) {
                    // retry loading the band list
                    mScanHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (measureLogic != null) {
                                measureLogic.requestCardList(mGroupId, new WeakRefResponseListener(PublishSportMeasureFragment.this));
                            }
                        }
                    }, 3000L);
                }
                break;
            }
            default:
                super.handleFailure(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SportDetermination.SportDeterminationUser item) {
        super.bindItem(holder, item);
        ImageView headView = (ImageView) holder.getView(R.id.userAvatarImageview);
        ImageLoader.loadObjectImage(getActivity(), item.getAvatar(), headView);
        holder.setText(R.id.userNameTextView, item.getName());
        boolean ready = "1".equals(item.getStatus());
        boolean measuring = measureDetail != null && !"1".equals(measureDetail.getStatus());
        boolean contentShow = ready && measuring;
        holder.setVisible(R.id.contentView, contentShow);
        holder.setVisible(R.id.statusTextView, !contentShow);
        if (contentShow) {
            holder.setText(R.id.distancetTextView,
                    AppResources.getFormattedString(R.string.sport_measure_distancet, item.getStep(), item.getKilometre()));
            holder.setText(R.id.heartRateTextView,
                    AppResources.getFormattedString(R.string.sport_measure_heart_rate, item.getHeartRate()));
        } else {
            if (ready) {
                holder.setText(R.id.statusTextView, R.string.sport_measure_person_ready);
            } else if (measureDetail != null && "4".equals(measureDetail.getStatus())) {
                holder.setText(R.id.statusTextView, R.string.sport_measure_person_un_measure);
            } else {
                holder.setText(R.id.statusTextView, R.string.sport_measure_person_un_ready);
            }
        }
    }

    /**
     * Requests the task detail again; the reply comes back through handleResponse.
     */
    protected void loadBox(Long boxId) {
        measureLogic.requestDetail(boxId, new WeakRefResponseListener(this));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        BleManager manager = BleManager.getInstance();
        // Turns the Bluetooth adapter on and allows more time (2 s instead of 1 s) before scanning
        // when it was still off.
        manager.enableAdapter();
        if (mScanHandler != null) {
            mScanHandler.sendEmptyMessageDelayed(3, manager.isAdapterEnabled() ? 1000 : 2000);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_sport_measure;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        ToastUtils.showShortRes(getActivity(), R.string.ble_toast);
    }

    /**
     * When this returns false, onActivityCreated and onViewCreated skip the scan thread, the
     * header views and the initial requests.
     */
    protected boolean isScanEnabled() {
        return true;
    }

    /**
     * When this returns false, onDestroyView sends no delete request for the task.
     */
    protected boolean isLeaveNotifyEnabled() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (startButton == null) {
            return false;
        }
        Object o = startButton.getTag();
        return o != null && !CourseTypeUtils.isEqual((String) o, "1");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isScanEnabled()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The scan thread and handler must exist before permission callbacks and failure
            // retries post to mScanHandler.
            mScanHandlerThread = new HandlerThread("mScanHandlerThread");
            mScanHandlerThread.start();
            createCallback();
            mScanHandler = new Handler(mScanHandlerThread.getLooper(), callback);
            checkBluetoothPermission();
        }
        measureLogic = new SportMeasureManager(getAppContext());
        initHandler();
        // Closed by the initial-load response, or by the base class on failure.
        showProgressCancelable(R.string.loading_data);
        if (isScanEnabled()) {
            measureLogic.requestCardList(mGroupId, new WeakRefResponseListener(this));
            measureLogic.initSportMeasure(mBoxID, mGroupId, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returned from the location settings screen: permission is requested again only if
            // location is now on.
            case 1111:
                if (PermissionHelper.isLocationEnabled(getActivity())) {
                    PermissionHelper.requestLocationPermissions(getActivity(), this, false);
                } else {
                    ToastUtils.showShortRes(getActivity(), R.string.ble_toast);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Asks the server to move the task to the next state: "1" to "2" to "3" and back to "1".
        // The UI changes only when the status response arrives.
        if (id == R.id.start_btn) {
            Object tag = startButton.getTag();
            if (tag == null || measureDetail == null || measureDetail.getId() == null) {
                return;
            }
            String state = (String) tag;
            // Any other state, such as "4", is sent back unchanged.
            switch (state) {
                case "1":
                    state = "2";
                    break;
                case "2":
                    state = "3";
                    break;
                case "3":
                    state = "1";
                    break;
            }
            SportDetermination determination = new SportDetermination();
            SportDetermination.SportDeterminationTask task = determination.new SportDeterminationTask();
            task.setId(measureDetail.getId());
            task.setStatus(state);
            if ("3".equals(state)) {
                // The duration is the counter value that state "2" last wrote to the time view's
                // tag.
                task.setDuration((Long) timeTextView.getTag());
            }
            determination.setDetermination(task);
            measureLogic.updateStatus(determination, new WeakRefResponseListener(this));
        } else if (id == R.id.title_left_img_btn && onBackPressed()) {
            // The dialog is created once and reused, so repeated taps do not stack dialogs.
            if (actionDialog == null) {
                actionDialog = UIAction.createSettingsDialog(getActivity(), this);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (measureDetail != null && !finished && isLeaveNotifyEnabled()) {
            SportDetermination determination = new SportDetermination();
            SportDetermination.SportDeterminationTask task = determination.new SportDeterminationTask();
            task.setId(measureDetail.getId());
            determination.setDetermination(task);
            measureLogic.deleteSportMeasure(determination, new WeakRefResponseListener(this));
        }
        ViewUtil.dismissDialog(actionDialog);
        if (isScanEnabled()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            BleManager manager = BleManager.getInstance();
            if (manager != null) {
                manager.stopScan(PublishSportMeasureFragment.this);
            }
            if (mScanHandlerThread != null) {
                mScanHandlerThread.quit();
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String deviceName = device.getName();
        if ("VBand".equalsIgnoreCase(deviceName) && mScanHandler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = new Object[]{deviceName, device.getAddress(), scanRecord};
            mScanHandler.sendMessageDelayed(message, 30);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isScanEnabled()) {
            setTitleRes(R.string.sport_measure_title);
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_create_sport_measure, recyclerView, false);
            keyTextView = (TextView) headerView.findViewById(R.id.item).findViewById(R.id.key);
            timeTextView = (TextView) headerView.findViewById(R.id.timeTextView);
            // The tag starts at 0 so a duration can be read before the counter's first tick.
            timeTextView.setTag(0);
            timeTextView.setText(DateTimeUtil.formatMinuteSecond(0L));
            startButton = (Button) headerView.findViewById(R.id.start_btn);
            startButton.setOnClickListener(this);
            personReadyTextView = (TextView) headerView.findViewById(R.id.section_title);
            adapter.addHeaderView(headerView);
        }
    }

}
