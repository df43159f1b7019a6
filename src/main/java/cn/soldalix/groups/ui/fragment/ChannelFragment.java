/*
 * Shows the live video channel for one group message. The audio permission result calls
 * refreshLiveState, which checks the message's time range. Outside that range it shows a waiting
 * or ended panel; inside it, it sets up the shared CallEngine, makes the user the broadcaster when
 * they sent the message (or when role is 1 and no message is checked), and joins a channel named
 * by the message id. Engine callbacks are forwarded as numbered messages to a Handler, so view
 * changes run on the thread that built the fragment. A one-second Timer feeds the elapsed-time
 * label through the same Handler. The calls run in order: onCreate reads arguments, onViewCreated
 * binds views, onActivityCreated asks for the permission, and the lifecycle methods pause, resume
 * and leave the channel.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live.CallEngine;
import cn.soldalix.groups.live.LiveListener;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.NamedTimeRange;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@FragmentName("ChannelFragment")
public class ChannelFragment extends BaseResponseFragment implements Handler.Callback,
        View.OnClickListener, LiveListener {


    /**
     * Message id from the arguments; it is both the key for the record lookup and the channel name
     * passed to joinChannel.
     */
    private String msgId;
    private String groupNumber;
    private String groupId;
    private View liveView;
    private FrameLayout controlPanel;
    private ScaleFixedImageView liveIcon;
    private ImageView liveSmallIcon;
    private TextView liveValue;
    private Handler handler = new Handler(this);
    private String channelName;
    /**
     * Set once the engine reports it is ready in onLiveReady; nothing in this class reads it.
     */
    private boolean liveReady;
    private SurfaceView surfaceView;
    private FrameLayout userLocalView;
    /**
     * Record found by the last full run of refreshLiveState; it stays null when checkMsg is false,
     * when that run returned early, or when no record was found. onLiveMessage and releaseLive
     * compare its sender with users to decide who counts as the broadcaster.
     */
    private ContentQueries.BaseRecord currentMessage;
    private Timer timer;
    private TimerTask timerTask;
    private FrameLayout timeView;
    private TextView timeText;
    /**
     * Written on the Timer thread and read in handleMessage; only stopTimer resets it, so calling
     * startTimer again without stopTimer keeps counting from the old value.
     */
    private int elapsedSeconds = 0;
    /**
     * When true, live state comes from the stored message and its sender; when false, the role
     * argument decides instead.
     */
    private boolean checkMsg = true;
    /**
     * When checkMsg is false, 1 makes this user the broadcaster and 2 lets remote stream events
     * through onLiveMessage; the default 0 does neither.
     */
    private int role = 0;
    private boolean liveStarted = false;

    /**
     * Cancels any earlier timer and task first, so only one ticks at a time. Each tick runs on the
     * Timer thread and hands the new count to the Handler as message 4 instead of touching views.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                elapsedSeconds++;
                Message message = handler.obtainMessage();
                message.what = 4;
                message.obj = elapsedSeconds;
                handler.sendMessage(message);
            }
        };
        // The first tick comes after 1000 ms and then one every 1000 ms, so the label reads 00:01
        // one second after the start.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Reset here so the next startTimer begins again at zero.
        elapsedSeconds = 0;
    }

    /**
     * Decides what the live area shows and whether to join the channel. In the message-checked
     * path, any missing record, missing ex text, unparsable time range or unparsable date hides
     * the live view and returns before the engine is touched.
     */
    private void refreshLiveState() {
        ContentQueries.BaseRecord message = null;
        if (checkMsg) {
            message = ContentQueries.BaseRecord
                    .findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());

            // With no record the fragment closes itself; the view is hidden as well, since the
            // close may not take effect at once.
            if (message == null) {
                closeSelf();
                liveView.setVisibility(View.GONE);
                return;
            }
            liveView.setVisibility(View.VISIBLE);
            String ex = message.getEx();
            if (StringUtils.isEmpty(ex)) {
                liveView.setVisibility(View.GONE);
                return;
            }
            NamedTimeRange timeRange = NamedTimeRange.fromJson10(ex);
            if (timeRange == null) {
                liveView.setVisibility(View.GONE);
                return;
            }
            final FragmentActivity activity = getActivity();
            Date beginTime = DateTimeUtil.parseGmtTime(activity, timeRange.getBeginTime());
            Date endTime = DateTimeUtil.parseGmtTime(activity, timeRange.getEndTime());
            if (beginTime == null || endTime == null) {
                liveView.setVisibility(View.GONE);
                return;
            }

            liveIcon.setBackgroundResource(R.drawable.bg_video_item);
            liveIcon.setOnClickListener(new PanelClickListener());
            liveSmallIcon.setOnClickListener(new PanelClickListener());
            Date now = new Date();
            String beginTimeTxt = DateTimeUtil.formatChineseMonthDayWeekTime(activity, beginTime);
            boolean showLiveIcon = true;
            // Picks one of three states from the current time. Example: begin 10:00, end 11:00. At
            // 9:30 it shows the wait icon and the begin time; at 11:30 it shows the ended text; at
            // 10:30 it shows the live title and goes on to start the stream.
            if (now.before(beginTime)) {
                liveSmallIcon.setBackgroundResource(R.drawable.ico_wait);
                liveValue.setText(StringUtils.nullToEmpty(beginTimeTxt));
                showLiveIcon = false;
            } else if (endTime.before(now)) {
                liveSmallIcon.setBackgroundResource(R.drawable.ico_play);
                liveValue.setText(getString(R.string.live_end_fmt, beginTimeTxt));
                showLiveIcon = false;
            } else {
                liveSmallIcon.setBackgroundResource(R.drawable.ico_play);
                liveValue.setText(getLiveTitle());
            }
            // Before the start or after the end, it hides the video and timer, shows the
            // placeholder panel, and never initialises or joins the engine.
            if (!showLiveIcon) {
                userLocalView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                liveView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            liveView.setVisibility(View.VISIBLE);
            liveIcon.setBackgroundResource(R.drawable.bg_video_item);
            liveIcon.setOnClickListener(new PanelClickListener());
            liveSmallIcon.setOnClickListener(new PanelClickListener());
            liveSmallIcon.setBackgroundResource(R.drawable.ico_play);
            liveValue.setText(getLiveTitle());
        }
        // Both paths reach this point only when the stream should be live.
        userLocalView.setVisibility(View.VISIBLE);
        if (initLiveSdk()) {
            boolean start = false;
            // With a record, the sender of the message broadcasts and everyone else watches;
            // without one, role 1 means broadcast.
            if (checkMsg && message != null) {
                start = StringUtils.nullSafeEquals(getUserId2(),
                        message.getFuId());
            } else {
                start = role == 1;
            }


            MGApp mg = (MGApp) getActivity().getApplication();
            final CallEngine dataCache = mg.getDataCache();
            if (dataCache == null) {
                return;
            }
            // Must run before startLiveChannel so the engine joins in the right mode.
            dataCache.setBroadcaster(start, false);
            if (start) {
                // The broadcaster sees their own camera at once, with the timer running; viewers
                // wait for a remote stream in handleMessage case 1.
                attachSurfaceView();
                liveView.setVisibility(View.GONE);
                startTimer();
                timeView.setVisibility(View.VISIBLE);
            }
            liveStarted = start;
            startLiveChannel();
        }
        // Stored even when engine setup failed, so the filters in onLiveMessage still know the
        // sender.
        currentMessage = message;
    }

    /**
     * Returns false with no toast when the application has no engine, and false with a toast when
     * init leaves the engine not ready; refreshLiveState then skips joining.
     */
    private boolean initLiveSdk() {
        MGApp mg = (MGApp) getActivity().getApplication();
        final CallEngine dataCache = mg.getDataCache();
        if (dataCache == null) {
            return false;
        }
        dataCache.init(getActivity().getApplicationContext(), this, "YOUR_LIVE_APP_ID");
        if (!dataCache.isReady()) {
            showLongToastRes(R.string.init_live_fail);
            return false;
        }
        return true;
    }

    private void startLiveChannel() {
        MGApp mg = (MGApp) getActivity().getApplication();
        final CallEngine dataCache = mg.getDataCache();
        if (dataCache == null) {
            return;
        }
        // The channel name is the message id, so all members opening the same message meet in one
        // channel. The user id must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException.
        dataCache.joinChannel("YOUR_LIVE_APP_ID", msgId, "", Integer.parseInt(getUserId2()));
    }

    /**
     * Builds the local preview only once, because surfaceView stays set afterwards. The surface is
     * added to userLocalView at full size and bound with setupLocalVideo after video is enabled.
     */
    private void attachSurfaceView() {
        if (surfaceView == null) {
            MGApp mg = (MGApp) getActivity().getApplication();
            final CallEngine dataCache = mg.getDataCache();
            if (dataCache == null) {
                return;
            }
            SurfaceView surface = dataCache.createSurfaceView(getActivity());
            surfaceView = surface;
            surface.setOnClickListener(new PanelClickListener());
            userLocalView.addView(surface, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            dataCache.enableVideo();
            dataCache.setupLocalVideo(surface);
            surface.setTag(0);

        }
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_activity, container, false);
    }

    @Override
    public void onPageChanged(int i) {

    }

    /**
     * Saves the engine's channel name and marks the engine ready; the reported domain, ip and port
     * are not used.
     */
    @Override
    public void onLiveReady(String domainName, int ip, int port) {
        MGApp mg = (MGApp) getActivity().getApplication();
        final CallEngine dataCache = mg.getDataCache();
        if (dataCache == null) {
            return;
        }
        channelName = dataCache.getChannelName();
        liveReady = true;
    }

    /**
     * true shows the placeholder panel and asks the engine to hide video; false shows the video
     * and timer again. It does nothing when there is no engine.
     */
    @Override
    public void setLiveVisible(boolean visible) {
        final MGApp mg = (MGApp) getActivity().getApplication();
        final CallEngine callEngine = mg.getDataCache();
        if (callEngine == null) {
            return;
        }
        if (visible) {
            userLocalView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            liveView.setVisibility(View.VISIBLE);
        } else {
            userLocalView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            liveView.setVisibility(View.GONE);
        }
        callEngine.setVideoHidden(visible);
    }

    /**
     * The permission request made in onActivityCreated ends here, so each result reruns
     * refreshLiveState.
     */
    @Override
    public void onPermissionsResult(int type, List<String> dataList) {
        super.onPermissionsResult(type, dataList);

        refreshLiveState();
    }

    @Override
    public void onLiveStopped() {

    }

    /**
     * Announces that a stream ended, as Handler message 2. With checkMsg, it passes only for a
     * viewer, and only when the event's user is the message sender; the sender's own client never
     * gets it. Without checkMsg, only role 2 passes.
     */
    @Override
    public void onLiveMessage(int userId, int method) {
        boolean send = true;
        if (checkMsg) {
            if (currentMessage == null) {
                send = false;
            } else {
                boolean isBroadcastUser = StringUtils.nullSafeEquals(currentMessage.getFuId(), getUserId2());
                if (!isBroadcastUser) {
                    //如果不是主播，才发送消息。
                    if (!StringUtils.nullSafeEquals(currentMessage.getFuId(), String.valueOf(userId))) {
                        send = false;
                    }
                } else {
                    send = false;
                }
            }
        } else {
            if (role == 2) {
            } else {
                send = false;
            }
        }
        if (send) {
            Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = userId;
            handler.sendMessage(message);
        }
    }

    /**
     * Uses the same filter as the two-argument overload but posts message 1, which shows the
     * remote user's video. Example: the sender is 42; a viewer gets an event for 42 and attaches
     * that stream, while an event for 7 is dropped.
     */
    @Override
    public void onLiveMessage(int userId, int method, int streamId, int seekPos) {
        boolean send = true;
        if (checkMsg) {
            if (currentMessage == null) {
                send = false;
            } else {
                boolean isBroadcastUser = StringUtils.nullSafeEquals(currentMessage.getFuId(), getUserId2());
                if (!isBroadcastUser) {
                    //如果不是主播，才发送消息。
                    if (!StringUtils.nullSafeEquals(currentMessage.getFuId(), String.valueOf(userId))) {
                        send = false;
                    }
                } else {
                    send = false;
                }
            }
        } else {
            if (role == 2) {
            } else {
                send = false;
            }
        }
        if (send) {
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = userId;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onLiveProgress(int i, int i1, int i2) {

    }

    @Override
    public void onLiveError(String domainName, int errorCode, int dataType) {
    }

    /**
     * Every event is forwarded as message 3 with the method code, with no filter.
     */
    @Override
    public void onLiveEvent(int method, int bufferedTime) {
        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = method;
        handler.sendMessage(message);
    }

    @Override
    public void onLiveLayout(int i, int i1, int i2, int i3) {

    }

    @Override
    public void onLiveRelease() {

    }

    protected String getMsgId() {
        return msgId;
    }

    protected String getGroupNumber() {
        return groupNumber;
    }

    public void setControlPanel(FrameLayout controlPanel) {
        this.controlPanel = controlPanel;
    }


    /**
     * Overridable text shown while the stream is live.
     */
    protected CharSequence getLiveTitle() {
        return getString(R.string.liveing_title);
    }

    /**
     * Only the user who sent the message stops broadcasting; viewers, or a fragment with no stored
     * record, do nothing here.
     */
    public void releaseLive() {
        if (currentMessage != null) {
            //如果是当前发布消息用户，直接停止对话
            if (StringUtils.nullSafeEquals(currentMessage.getFuId(), getUserId2())) {
                MGApp mg = (MGApp) getActivity().getApplication();
                CallEngine dataCache = mg.getDataCache();
                if (dataCache != null) {
                    dataCache.stopBroadcast();
                }
            }
        }
    }

    /**
     * The pause button of the live controls: stops the streams while paused, starts them again
     * after.
     */
    public void setPaused(boolean paused) {
        final MGApp mg = (MGApp) getActivity().getApplication();
        final CallEngine callEngine = mg.getDataCache();
        if (callEngine != null) {
            if (paused) {
                callEngine.pause();
            } else {
                callEngine.resume();
            }
        }
    }

    /**
     * Leaves the channel before going back, so the engine is not still joined after the screen
     * closes.
     */
    public void exitLive() {
        MGApp mg = (MGApp) getActivity().getApplication();
        final CallEngine dataCache = mg.getDataCache();
        if (dataCache != null) {
            dataCache.leaveChannel();
        }
        getActivity().onBackPressed();
    }

    /**
     * Returns false in every case. Messages that arrive after the fragment is detached are
     * dropped, because views and getActivity would no longer be usable.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1: {
                final Integer userId = (Integer) msg.obj;
                // User id 0 is ignored, as is a message that arrives before the views are bound.
                if (userId != null && userId != 0 && userLocalView != null) {
                    // Clears earlier surfaces, including a local preview. surfaceView still holds
                    // the old surface, so attachSurfaceView will not rebuild it.
                    userLocalView.removeAllViews();
                    MGApp mg = (MGApp) getActivity().getApplication();
                    final CallEngine dataCache = mg.getDataCache();
                    if (dataCache != null) {
                        userLocalView.setVisibility(View.VISIBLE);
                        timeView.setVisibility(View.VISIBLE);
                        startTimer();
                        if (liveView != null) {
                            this.liveView.setVisibility(View.GONE);
                        }

                        final SurfaceView surface = dataCache.createSurfaceView(getActivity());
                        surface.setLayoutParams(new ViewGroup.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        surface.setOnClickListener(new PanelClickListener());

                        userLocalView.addView(surface, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                        dataCache.enableVideo();

                        // A negative result means the remote video was not set up; it retries once
                        // after 500 ms with the same surface, only if the fragment is still added.
                        int i = dataCache.setupRemoteVideo(surface, userId);
                        if (i < 0) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    dataCache.setupRemoteVideo(surface, userId);
                                    surface.invalidate();
                                }
                            }, 500);

                        }
                    }
                }
                break;
            }

            // The stream ended: shows a toast, resets the clock and swaps the video area back to
            // the placeholder panel.
            case 2: {
                showLongToastRes(R.string.live_end);
                stopTimer();
                if (userLocalView != null) {
                    userLocalView.removeAllViews();
                    userLocalView.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                }
                if (liveView != null) {
                    this.liveView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 4: {
                // From one hour up it shows h:mm:ss, so 3725 s gives 1:02:05; below that mm:ss, so
                // 125 s gives 02:05.
                if (elapsedSeconds >= 3600) {
                    timeText.setText(String.format("%d:%02d:%02d", elapsedSeconds / 3600,
                            elapsedSeconds % 3600 / 60, (elapsedSeconds % 60)));
                } else {
                    timeText.setText(String.format("%02d:%02d", elapsedSeconds % 3600 / 60, (elapsedSeconds % 60)));
                }
                break;
            }
        }
        return false;
    }

    /**
     * Asks for microphone access with setFinishOnCancel(true); onPermissionsResult then starts the
     * first refreshLiveState.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PermissionHelper.getInstance().setFinishOnCancel(true)
                .requestPermissionsFromFragment(this, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Toggles the control panel for taps on the live icons or the video area; nothing happens when
     * no panel was set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_icon || id == R.id.live_small_icon || id == R.id.user_local_view) {
            if (controlPanel != null) {
                if (controlPanel.getVisibility() == View.VISIBLE) {
                    controlPanel.setVisibility(View.GONE);
                } else {
                    controlPanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Without arguments the defaults stay in place: role 0 and checkMsg true.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            groupNumber = bundle.getString("group_number");
            groupId = bundle.getString("group_id");
            role = bundle.getInt("role", 0);
            checkMsg = bundle.getBoolean("check_msg", true);
        }
    }

    /**
     * Leaves the channel only if the engine is ready. The timer stops only when an engine exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final MGApp mg = (MGApp) getActivity().getApplication();
        final CallEngine callEngine = mg.getDataCache();
        if (callEngine != null) {
            if (callEngine.isReady()) {
                callEngine.leaveChannel();
            }
            stopTimer();
        }
    }

    /**
     * Pauses the engine while the fragment is in the background; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        final MGApp mg = (MGApp) getActivity().getApplication();
        final CallEngine callEngine = mg.getDataCache();
        if (callEngine != null) {
            callEngine.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final MGApp mg = (MGApp) getActivity().getApplication();
        final CallEngine callEngine = mg.getDataCache();
        if (callEngine != null) {
            callEngine.resume();
        }
    }

    /**
     * Binds views here, before onActivityCreated asks for permission, so refreshLiveState always
     * finds them set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liveView = view.findViewById(R.id.live_view);
        liveIcon = (ScaleFixedImageView) view.findViewById(R.id.live_icon);
        liveSmallIcon = (ImageView) view.findViewById(R.id.live_small_icon);
        liveValue = (TextView) view.findViewById(R.id.live_value);
        userLocalView = (FrameLayout) view.findViewById(R.id.user_local_view);
        userLocalView.setOnClickListener(new PanelClickListener());
        timeView = (FrameLayout) view.findViewById(R.id.time_view);
        timeText = (TextView) view.findViewById(R.id.time);
    }

    /**
     * Shared click handler for the icons and the video surfaces. It hides the soft keyboard and
     * then shows or hides the control panel; with no panel set it does nothing.
     */
    private class PanelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (controlPanel != null) {
                KeyboardUtils.hideSoftInput(getActivity(), getView());
                if (controlPanel.getVisibility() == View.VISIBLE) {
                    controlPanel.setVisibility(View.GONE);
                } else {
                    controlPanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
