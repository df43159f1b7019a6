/*
 * Plays a panoramic class either as recorded video through PanoPlayerView or live through
 * PanoLiveView, chosen once in onActivityCreated from the stored class record. For the owner of a
 * live class, a footer bar starts or stops the class by updating the message status and, once
 * started, shows an elapsed time driven by a one-second handler tick. In live mode enter and leave
 * statuses are reported to the server, and a status-change broadcast for this msgId shows a dialog
 * that closes the screen. Player callbacks enable the VR switch, gyro control and, for recorded
 * video, a lazily inflated seek bar; onDestroyView releases the players, receiver and dialogs.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.pano.player.PanoLiveView;
import com.pano.player.PanoPlayerView;
import com.pano.player.OnPanoPlayListener;
import com.pano.player.OnPlayStateChangedListener;
import com.pano.player.PanoPlayerUtils;
import com.player.panoplayer.PanoPlayListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PluginVideoListener;
import com.player.panoplayer.plugin.VideoTexturePlugin;
import com.player.util.ViewMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("WatchVRClassFragment")
public class WatchVRClassFragment extends BaseResponseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BackPressHandler, OnPanoPlayListener {

    /**
     * Decided once in onActivityCreated: true for recorded playback, false for live; only live
     * mode reports enter and leave statuses.
     */
    private boolean isVodMode;
    private boolean isClassStarted;
    /**
     * Lets the first onStart skip sendEnterStatus, because onActivityCreated has already sent it;
     * later starts, such as returning from another screen, send it again.
     */
    private boolean isFirstStart = true;
    private boolean isVrMode;
    /**
     * Class start in epoch milliseconds, or 0 when unknown; the elapsed-time display and its
     * one-second tick run only when it is above 0.
     */
    private long startTime;
    private Uri contentUri;
    private String groupNumber;
    private String msgId;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView playOrPauseButton;
    private ImageView switchVrButton;
    private ImageView redPoint;
    private TextView timeText;
    private ImageView startOrStopButton;
    private ImageView usersButton;
    private CustomDialog confirmDialog;
    private CustomDialog stopDialog;
    /**
     * Stored record for msgId; its JSON is parsed into classInfo, and either being missing closes
     * the screen.
     */
    private ContentQueries.BaseRecord classRecord;
    private DataRecord classInfo;
    private ClassStatusReceiver statusReceiver;
    /**
     * Taken from the player view in PlayStateListener.onStateInit and set to null by
     * resetPlayerUi, so every use checks for null first.
     */
    private VideoTexturePlugin plugin;
    /**
     * Built in onActivityCreated with MessageCallback: message 0 updates the current-time text
     * from arg1 and message 1 is the elapsed-time tick.
     */
    private Handler handler;
    private boolean isGyroSupported;
    /**
     * Last status from PlayStateListener.onStatusChanged; the play/pause click chooses its action
     * from it.
     */
    private PanoPlayer.PanoVideoPluginStatus playerStatus;

    /**
     * The stubs are found in onViewCreated and each is inflated at most once later, since a
     * ViewStub can only be inflated once; initSeekBar guards its stub with a null check on
     * seekBar.
     */
    private ViewStub liveStub;
    private PanoLiveView liveView;
    private ViewStub playerStub;
    private PanoPlayerView playerView;
    private ViewStub seekBarStub;
    private ViewStub footerBarStub;

    /**
     * Rounds to whole seconds, then splits into hours, minutes and seconds, dropping the hour part
     * when it is zero. Example: 3,725,400 ms rounds to 3,725 s, giving h=1, 125 s left, m=2, s=5
     * and "1:02:05"; 65,000 ms gives "01:05".
     */
    private static String formatTime(long time, boolean isTotalTime) {
        int totalSeconds = Math.round(((float) time) / (float) 1000);
        int h = totalSeconds / 60 / 60;
        int s = totalSeconds - h * 60 * 60;
        int m = s / 60;
        s -= m * 60;

        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        } else {
            return String.format("%02d:%02d", m, s);
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.watch_vr_class, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        if (isAdded()) {
            Request request = response.getRequestInfo();
            switch (request.getRequestId()) {
                // Every response first goes to the base class. For this request id the request
                // carries a MessageManager.MessageDetail, and the status of its message, not of
                // the reply, picks the branch: "3" starts the class view, anything else reports
                // leaving and closes.
                case 1027: {
                    dismissProgress();
                    MessageListResp resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        MessageManager.MessageDetail detail = (MessageManager.MessageDetail) request.getData();
                        Message message = detail.getMessage();
                        String status = message.getStatus();
                        if ("3".equals(status)) {
                            List<Message> messages = resp.getMessages();
                            // Only the first returned message is read; a null or empty list, empty
                            // JSON, unparsable record or unparsable time leaves startTime as it
                            // was, so onClassStarted may hide the timer.
                            Message m = messages == null || messages.isEmpty() ? null : messages.get(0);
                            if (m != null) {
                                String json = m.getMsgJson();
                                if (!StringUtils.isEmpty(json)) {
                                    DataRecord dataRecord = DataRecord.parse(json);
                                    if (dataRecord != null) {
                                        String st = dataRecord.getStartTime();
                                        if (!StringUtils.isEmpty(st)) {
                                            Date sTime = DateTimeUtil.parseGmtTime(getActivity(), st);
                                            if (sTime != null) {
                                                startTime = sTime.getTime();
                                            }
                                        }
                                    }
                                }
                            }
                            // onClassStarted sets the footer bar's icon and visibility, so it
                            // relies on the views assigned by inflateFooterBar.
                            onClassStarted();
                        } else {
                            sendLeaveStatus();
                            closeSelf();
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onLoaded() {
        // Player callbacks may arrive after the fragment is detached; then nothing is touched.
        if (!isAdded()) {
            return;
        }

        // Gyro control is turned on only when hasGyroscope found a sensor, for whichever of the
        // two views exists.
        if (isGyroSupported) {
            if (liveView != null) {
                liveView.setGyroEnable(true);
            }
            if (playerView != null) {
                playerView.setGyroEnable(true);
            }
        }
        // Posted to the button's queue, with isAdded checked again, because the fragment can be
        // detached before the runnable runs.
        switchVrButton.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    switchVrButton.setVisibility(View.VISIBLE);
                }
            }
        });
        if (isVodMode) {
            // In recorded mode the seek bar is inflated lazily once loading completes, then
            // enabled with the current time at zero.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (initSeekBar()) {
                            seekBar.setEnabled(true);
                            currentTimeText.setText(formatTime(0, true));
                            totalTimeText.setText(formatTime(plugin.getCurrentPosition(), false));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onError(PanoPlayer.PanoPlayerErrorCode errorCode) {
        FileLogger.logWarnText("WatchVRClassFragment", "onError(" + errorCode + ")");
        // An error releases the plugin and returns any seek-bar controls to zero via
        // resetPlayerUi.
        resetPlayerUi();
    }

    @Override
    public void onLoading() {
        FileLogger.logInfo("WatchVRClassFragment", "onLoading()");
    }

    @Override
    public boolean confirmExit() {
        // Reports leaving before the back press is handled; sendLeaveStatus does nothing in
        // recorded mode.
        sendLeaveStatus();
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set-up runs in a fixed order: find the record and parse its JSON, closing if either is
        // missing; register the status receiver; create the handler before onClassStarted can
        // schedule on it; choose the mode; then inflate and start the matching player and report
        // entering.
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        classRecord = ContentQueries.BaseRecord.findEntity(getActivity(), contentUri, msgId, userId);
        if (classRecord == null) {
            closeSelf();
            return;
        }

        String json = classRecord.getMJson();
        if (!StringUtils.isEmpty(json)) {
            classInfo = DataRecord.parse(json);
        }
        if (classInfo == null) {
            closeSelf();
            return;
        }
        statusReceiver = new ClassStatusReceiver();
        getActivity().registerReceiver(statusReceiver, new IntentFilter("cn.soldalix.yjl.ly.action.VR_CLASS_STATUS_CHANGE"));
        boolean vodMode = true;
        handler = new Handler(new MessageCallback());
        // Owner check: the record's FuId must equal the current user id, compared null-safely.
        boolean isMyVRClass = StringUtils.nullSafeEquals(classRecord.getFuId(), userId);
        // Only type "2" records whose status is not "6" are played live; all others fall through
        // with vodMode still true.
        if ("2".equals(classInfo.getType())) {
            // 可能为直播模式
            String status = classRecord.getStatus();
            if (!"6".equals(status)) {
                // 非已结束
                if (isMyVRClass) {
                    // The owner gets the start/stop footer; if it cannot be inflated the screen
                    // closes before the mode is recorded.
                    if (!inflateFooterBar()) {
                        closeSelf();
                        return;
                    }
                    vodMode = false;
                    // Before the class is running the button shows the resume icon, and a tap
                    // sends status "3" through sendStartStopMessage.
                    if (!"3".equals(status)) {
                        // 课程未开始开课
                        startOrStopButton.setImageResource(R.drawable.ic_watch_vr_class_resume);
                    } else {
                        // 课程已开启
                        String st = classInfo.getStartTime();
                        if (!StringUtils.isEmpty(st)) {
                            Date sTime = DateTimeUtil.parseGmtTime(getActivity(), st);
                            if (sTime != null) {
                                startTime = sTime.getTime();
                            }
                        }
                        onClassStarted();
                    }
                } else {
                    // 直播模式
                    vodMode = false;
                }
            }
        }
        isVodMode = vodMode;

        UIAction.setLandscapeOrientation(getActivity());
        // Read before any player loads, so onLoaded sees the result.
        isGyroSupported = hasGyroscope();

        // Only one stub is inflated: the player view for recorded playback or the live view for
        // live mode, so one of playerView and liveView stays null.
        if (isVodMode) {
            playerView = (PanoPlayerView) playerStub.inflate();
            playerView.setOnPanoPlayListener(this);
            playerView.setOnPlayStateChangedListener(new PlayStateListener());
            playerView.play("http://media.school-app.example/web/2017/03/15/sample/2017-03-15_14-26-07.mp4");
        } else {
            liveView = (PanoLiveView) liveStub.inflate();
            liveView.setOnPanoPlayListener(this);
            liveView.setOnPlayStateChangedListener(new SimplePlayStateListener());
            startLivePlayer();
        }
        // Called after isVodMode is set, so the enter status is sent only in live mode.
        sendEnterStatus();
    }

    @Override
    public void onClick(View v) {
        // Only the back button falls through to onBackPressed; every other branch returns first,
        // and unknown ids do nothing.
        int id = v.getId();
        if (id != R.id.back) {
            if (id == R.id.start_or_stop) {
                // Stopping a running class asks for confirmation; starting one is sent at once.
                if (isClassStarted) {
                    confirmDialog = UIAction.createMgDialog(getActivity());
                    confirmDialog.setMessageStringRes(R.string.vr_class_stop_confirm);
                    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendStartStopMessage();
                        }
                    });
                    confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    confirmDialog.show();
                } else {
                    sendStartStopMessage();
                }
                return;
            } else if (id == R.id.users) {
                startActivity(NormalActivity.getVRClassUsersIntent(getActivity(), msgId));
                return;
            } else if (id == R.id.play_or_pause) {
                if (plugin != null) {
                    // The action follows the last reported playerStatus: playing or buffer-empty
                    // calls start2 and shows the play icon, pause or finish calls pause and shows
                    // the pause icon, and any other status does nothing.
                    if (playerStatus == PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PLAYING || playerStatus == PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_BUFFER_EMPTY) {
                        plugin.start2();
                        playOrPauseButton.setImageResource(R.drawable.ic_video_player_play);
                    } else if (playerStatus == PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PAUSE || playerStatus == PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_FINISH) {
                        plugin.pause();
                        playOrPauseButton.setImageResource(R.drawable.ic_video_player_pause);
                    }
                }
                return;
            } else if (id == R.id.switch_vr) {
                toggleVrMode();
                return;
            } else {
                return;
            }
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments these stay null; sendStatusUpdate and sendStartStopMessage then stop
        // at their msgId parse.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            msgId = bundle.getString("msg_id");
            contentUri = bundle.getParcelable("content_uri");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver and releases whichever player exists, nulling each so a second
        // call does nothing, and dismisses any open dialog so neither outlives the view.
        super.onDestroyView();
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        if (playerView != null) {
            playerView.release();
            playerView = null;
        }
        if (liveView != null) {
            liveView.release();
            liveView = null;
        }
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        if (stopDialog != null) {
            if (stopDialog.isShowing()) {
                stopDialog.dismiss();
            }
            stopDialog = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays on between onStart and onStop, where the flag is cleared.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFirstStart) {
            isFirstStart = false;
        } else {
            sendEnterStatus();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is applied only when the user lifts the finger, passing the seek bar's
        // progress to plugin.setVolume.
        if (plugin != null) {
            plugin.setVolume(seekBar.getProgress());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only looks up views; the stubs are inflated later, in onActivityCreated and onLoaded,
        // once the mode is known.
        view.findViewById(R.id.back).setOnClickListener(this);
        switchVrButton = (ImageView) view.findViewById(R.id.switch_vr);
        switchVrButton.setOnClickListener(this);
        playerStub = (ViewStub) view.findViewById(R.id.player_stub);
        liveStub = (ViewStub) view.findViewById(R.id.live_stub);
        footerBarStub = (ViewStub) view.findViewById(R.id.footer_bar_stub);
        seekBarStub = (ViewStub) view.findViewById(R.id.seek_bar_stub);
    }

    /**
     * Sends a one-item list with this message id, the current user id and the given status,
     * without a response listener. A msgId that is not a number makes it return silently; the user
     * id must be numeric or Long.parseLong throws.
     */
    private void sendStatusUpdate(String status) {
        long messageId;
        try {
            messageId = Long.parseLong(msgId);
        } catch (Exception e) {
            return;
        }
        String userId = getCurrentUserId();
        if (userId != null) {
            ArrayList<Praise> data = new ArrayList<Praise>(1);
            Praise praise = new Praise();
            praise.setMsgId(messageId);
            praise.setUserId(Long.parseLong(userId));
            praise.setStatus(status);
            data.add(praise);
            initHandler();
            MessageManager.getInstance(getActivity().getApplicationContext()).sendVRClassOnlineUsers(data, null);
        }
    }

    private void sendEnterStatus() {
        // Enter is reported as "1" and leave, below, as "d"; both do nothing in recorded mode.
        if (!isVodMode) {
            sendStatusUpdate("1");
        }
    }

    private void sendLeaveStatus() {
        if (!isVodMode) {
            sendStatusUpdate("d");
        }
    }

    private void startLivePlayer() {
        // Wires the player taken from the live view's private panoPlayer field back to the view as
        // play listener and video config, then starts the live address; any failure, such as the
        // field missing or a cast failing, is only logged and playback does not start.
        try {
            // the live view keeps its player private, so it is reached by reflection
            Field field = PanoLiveView.class.getDeclaredField("panoPlayer");
            field.setAccessible(true);
            PanoPlayer player = (PanoPlayer) field.get(liveView);
            player.setPanoListener((PanoPlayListener) liveView);
            player.setConfig((PluginVideoListener) liveView);
            PanoPlayerUtils.playVideo(player, "http://live.school-app.example/live/app.m3u8?auth_key=YOUR_AUTH_KEY");
        } catch (Exception e) {
            FileLogger.logError("WatchVRClassFragment", "doLive error", e);
        }
    }

    private void onClassStarted() {
        // Marks the class as running so the next start/stop tap asks to confirm and sends "6", and
        // shows the stop icon and the users button.
        isClassStarted = true;
        startOrStopButton.setImageResource(R.drawable.ic_class_recorder_stop);

        usersButton.setVisibility(View.VISIBLE);

        // The recording dot and elapsed time appear only when a start time is known; the first
        // tick is queued one second later and MessageCallback re-queues it each second.
        if (startTime > 0) {
            redPoint.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            updateElapsedTime();
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            redPoint.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }
    }

    private void updateElapsedTime() {
        // Elapsed time is counted from startTime in whole seconds and clamped at 0 when the device
        // clock is behind it. Example: 125 s gives "02:05"; hours are not split off, so 3,725 s
        // gives "62:05".
        int elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (elapsedSeconds < 0) {
            elapsedSeconds = 0;
        }
        int minutes = elapsedSeconds / 60;
        int seconds = (elapsedSeconds % 60);
        timeText.setText(String.format("%02d:%02d", minutes, seconds));
    }

    private boolean hasGyroscope() {
        // Support means the sensor manager lists at least one gyroscope; a missing manager or
        // empty list gives false.
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        boolean gyroscopeSupport = false;
        if (sensorManager != null) {
            List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
            gyroscopeSupport = list != null && !list.isEmpty();
        }
        return gyroscopeSupport;
    }

    private boolean inflateFooterBar() {
        // Assigns the footer views and makes this fragment their click listener; returns false
        // only if inflation yields no view.
        View view = footerBarStub.inflate();
        if (view == null) {
            return false;
        }

        redPoint = (ImageView) view.findViewById(R.id.red_point);
        timeText = (TextView) view.findViewById(R.id.time);
        startOrStopButton = (ImageView) view.findViewById(R.id.start_or_stop);
        startOrStopButton.setOnClickListener(this);
        usersButton = (ImageView) view.findViewById(R.id.users);
        usersButton.setOnClickListener(this);
        return true;
    }

    private synchronized boolean initSeekBar() {
        // After the first successful call seekBar is set, so later calls return true without
        // inflating again.
        if (seekBar != null) {
            return true;
        }

        View view = seekBarStub.inflate();
        if (view == null) {
            return false;
        }

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeText = (TextView) view.findViewById(R.id.current);
        totalTimeText = (TextView) view.findViewById(R.id.total);
        View fullScreenButton = view.findViewById(R.id.fullscreen);
        // The full-screen button from the shared layout is hidden here.
        fullScreenButton.setVisibility(View.GONE);

        playOrPauseButton = (ImageView) view.findViewById(R.id.play_or_pause);
        playOrPauseButton.setOnClickListener(this);
        playOrPauseButton.setImageResource(R.drawable.ic_video_player_pause);
        return true;
    }

    private synchronized void toggleVrMode() {
        // Switches between the default and VR view modes on whichever player view exists, updates
        // the button icon, then flips the flag.
        if (isVrMode) {
            if (playerView != null) {
                playerView.setViewMode(ViewMode.VIEWMODE_DEF);
            }
            if (liveView != null) {
                liveView.changeViewModel(ViewMode.VIEWMODE_DEF);
            }
            switchVrButton.setImageResource(R.drawable.ic_watch_vr_class_switch_vr_normal);
        } else {
            if (playerView != null) {
                playerView.setViewMode(ViewMode.VIEWMODE_VR);
            }
            if (liveView != null) {
                liveView.changeViewModel(ViewMode.VIEWMODE_VR);
            }
            switchVrButton.setImageResource(R.drawable.ic_watch_vr_class_switch_vr_selected);
        }
        isVrMode = !isVrMode;
    }

    private void sendStartStopMessage() {
        // Builds a status update for this class message: "3" when the class is not running, "6"
        // when it is, with a non-cancelable progress dialog. A msgId that is not a number returns
        // before any progress is shown; isClassStarted is not changed here.
        Message report = new Message();
        report.setGroupNumber(classRecord.getGNo());
        try {
            report.setId(Long.parseLong(msgId));
        } catch (Exception e) {
            return;
        }
        report.setType(classRecord.getType());
        if (!isClassStarted) {
            ((BaseData) report).setStatus("3");
            showProgress(R.string.vr_class_starting, false);
        } else {
            ((BaseData) report).setStatus("6");
            showProgress(R.string.vr_class_stoping, false);
        }
        Utility.fillMessageSender(report);
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(report, getCurrentUserId(), 4, new WeakRefResponseListener(this), null);
    }

    private void resetPlayerUi() {
        // Releases the plugin and resets play icon, seek bar and both time texts to zero; each
        // view is checked because the seek-bar views exist only after initSeekBar.
        if (plugin != null) {
            plugin.reset();
            plugin.release();
            plugin = null;
        }
        if (playOrPauseButton != null) {
            playOrPauseButton.setImageResource(R.drawable.ic_video_player_play);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setEnabled(false);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(0, true));
        }
        if (totalTimeText != null) {
            totalTimeText.setText(formatTime(0, false));
        }
    }

    private class MessageCallback implements Handler.Callback {
        private MessageCallback() {
        }

        @Override
        public boolean handleMessage(android.os.Message msg) {
            // A detached fragment handles nothing, and message 1 is then not re-queued, which ends
            // the tick chain.
            if (isAdded()) {
                switch (msg.what) {
                    case 0:
                        currentTimeText.setText(formatTime(msg.arg1, true));
                        return true;
                    case 1:
                        // Re-queued before updating, so the tick keeps firing every second while
                        // the fragment is added.
                        handler.sendEmptyMessageDelayed(1, 1000);
                        updateElapsedTime();
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
    }

    private class PlayStateListener implements OnPlayStateChangedListener {
        @Override
        public void onStateInit() {
            FileLogger.logInfo("WatchVRClassFragment", "onStateInit()");
            // The plugin used for play, pause, volume and reset is only available once the player
            // reports init.
            plugin = playerView.getPlugin();
        }

        @Override
        public void onProgressChanged(int position, int bufferPosition, int totalTime) {
            // Position and buffer are clamped to the total, e.g. position 130,000 with total
            // 120,000 gives progress 120,000; the current-time text is updated through handler
            // message 0 with that clamped value as arg1.
            if (seekBar != null) {
                seekBar.setMax(totalTime);
                seekBar.setProgress(Math.min(position, totalTime));
                seekBar.setSecondaryProgress(Math.min(bufferPosition, totalTime));
            }
            if (currentTimeText != null) {
                handler.obtainMessage(0, Math.min(position, totalTime), 0).sendToTarget();
            }
        }

        @Override
        public void onPlayError(PanoPlayer.PanoPlayerErrorStatus panoPlayerErrorStatus, String error) {
            FileLogger.logWarnText("WatchVRClassFragment", "onPlayError(" + panoPlayerErrorStatus + "," + error + ")");
            resetPlayerUi();
        }

        @Override
        public void onStatusChanged(PanoPlayer.PanoVideoPluginStatus panoVideoPluginStatus) {
            // Stored for the play/pause click; on finish the icon goes back to play.
            playerStatus = panoVideoPluginStatus;
            switch (panoVideoPluginStatus) {
                case VIDEO_STATUS_FINISH:
                    playOrPauseButton.setImageResource(R.drawable.ic_video_player_play);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onPlayComplete() {
            FileLogger.logInfo("WatchVRClassFragment", "onPlayComplete()");
        }
    }

    private class ClassStatusReceiver extends BroadcastReceiver {
        private ClassStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast whose msg_id extra matches this class is handled.
            if (StringUtils.nullSafeEquals(intent.getStringExtra("msg_id"), msgId)) {
                if (isAdded()) {
                    // The dialog is built on the handler's thread and isAdded is checked again
                    // because the runnable runs later; it cannot be cancelled, and OK reports
                    // leaving and closes the screen.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                stopDialog = UIAction.createMgDialog(getActivity());
                                stopDialog.setMessageStringRes(R.string.vr_class_already_stop);
                                UIAction.configureNonCancelable(stopDialog);
                                stopDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendLeaveStatus();
                                        closeSelf();
                                    }
                                });
                                stopDialog.show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Live-mode listener: only errors act, by resetting the player UI; progress and status changes
     * are ignored.
     */
    private class SimplePlayStateListener implements OnPlayStateChangedListener {

        @Override
        public void onStateInit() {
            FileLogger.logInfo("WatchVRClassFragment", "onStateInit()");
        }

        @Override
        public void onProgressChanged(int position, int bufferPosition, int totalTime) {

        }

        @Override
        public void onPlayError(PanoPlayer.PanoPlayerErrorStatus panoPlayerErrorStatus, String error) {
            FileLogger.logWarnText("WatchVRClassFragment", "onPlayError(" + panoPlayerErrorStatus + "," + error + ")");
            resetPlayerUi();
        }

        @Override
        public void onStatusChanged(PanoPlayer.PanoVideoPluginStatus panoVideoPluginStatus) {

        }

        @Override
        public void onPlayComplete() {
            FileLogger.logInfo("WatchVRClassFragment", "onPlayComplete()");
        }
    }

}
