/*
 * Runs the screen for a one-to-one audio or video call described by a call message passed in the
 * fragment arguments. onCreate parses the message; onActivityCreated validates it, registers a
 * broadcast receiver, loads the peer's name and avatar and requests microphone and camera
 * permission. A grant leads to showCallStatus. On that path the side that sent the message
 * (groupCall) joins at once and rings, while the other side waits for the answer button. Four
 * delayed handler messages drive the call timer, ringtone polling, the busy hint and the timeout.
 * hangUp, peer status broadcasts and the timeout all end in closeSelf, and onDestroyView then
 * leaves the channel and releases the engine, ringtone and receiver.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live.CallEngine;
import cn.soldalix.groups.a.LiveListener;
import cn.soldalix.groups.logic.MessageDispatcher;
import cn.soldalix.groups.logic.IMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.LiveInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.ProgressUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.agora.rtc.RtcEngine;

import java.util.List;

@FragmentName(value = "VideoChatFragment")
public class VideoChatFragment extends BaseResponseFragment
        implements Handler.Callback, View.OnClickListener,
        LiveListener, BackPressHandler {

    /**
     * Live id taken from the call message's LiveInfo. The receiver compares incoming broadcasts
     * against it, so only status messages for this call can close the screen.
     */
    private String peerKey;

    private TextView usernameView;
    private ImageView avatarView;
    private View imagesView;
    private FrameLayout userImageContainer;
    private FrameLayout myImageContainer;
    private TextView statusView;
    private ImageView answerButton;
    private MessageReceiver receiver;

    private Handler handler;

    private DisplayImageOptions displayOptions;

    private SurfaceView localView;
    private SurfaceView remoteView;

    /**
     * Set only by tapping answer. hangUp uses it to choose the status code, and timeout message 4
     * uses it to decide whether the receiving side just closes.
     */
    private boolean answeredLocally;
    /**
     * Becomes true once, in the first onPeerJoined; later joins are ignored, and the busy hint and
     * hangUp branches depend on it.
     */
    private boolean connected;
    /**
     * True when the current user is the sender of the call message, as decided in loadPeerInfo;
     * that side joins the channel immediately instead of showing an answer button.
     */
    private boolean groupCall;
    /**
     * Set when the fragment is recreated from saved state; such an instance binds no views, parses
     * no message and closes itself in onActivityCreated.
     */
    private boolean restored;
    /**
     * Null until loadPeerInfo succeeds; afterwards used as the remote video uid and as the
     * recipient of every status message.
     */
    private Long peerId;
    private TextView timeView;

    /**
     * Tracks which surface currently renders which uid, flipped on each tap of the local
     * container.
     */
    private boolean viewsSwapped;
    private MediaPlayer ringPlayer;
    /**
     * Call message from the arguments; its extension and msgJson are copied into every outgoing
     * status message, so it must be non-null before sendStatus runs.
     */
    private Message message;
    /**
     * True when the message extension is "LIVE", ignoring case; when false no render views are
     * created and the layout stays in avatar mode.
     */
    private boolean videoCall;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_chat, container, false);
    }

    @Override
    protected boolean isNotInMainHost() {
        return false;
    }

    /**
     * Profile value passed to CallEngine.join in startEngine; subclasses can override it.
     */
    protected int getVideoProfile() {
        return 55;
    }

    /**
     * Called only after the render views are added; for audio calls it just hides the time label
     * and keeps the avatar visible.
     */
    protected void showVideoLayout() {
        timeView.setVisibility(View.GONE);
        if (videoCall) {
            if (imagesView != null) {
                imagesView.setVisibility(View.VISIBLE);
            }
            myImageContainer.setVisibility(View.VISIBLE);
            userImageContainer.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            if (isNameVisible()) {
                usernameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hook read by showVideoLayout: while it returns true the name label is hidden once video
     * appears.
     */
    protected boolean isNameVisible() {
        return true;
    }


    @Override
    public void onClick(View v) {
        // The answer path stops the ringtone, joins with false as the audio flag (the sending side
        // passes true), attaches both surfaces, sends the answer and only then switches the
        // layout.
        int viewId = v.getId();
        if (viewId == R.id.answer) {
            answerButton.setVisibility(View.GONE);
            answeredLocally = true;
            stopMusic();
            startEngine(false);
            showLocalView();
            showRemoteView();
            sendAnswer();
            showVideoLayout();
        } else if (viewId == R.id.hangup) {
            hangUp();
        } else if (viewId == R.id.my_image_container) {
            // Swapping needs both surfaces, so it does nothing in audio calls. With viewsSwapped
            // false, the first tap puts the user's own uid on remoteView and the peer's on
            // localView; the next tap restores them. Integer.parseInt throws if the user id is not
            // numeric.
            if (localView != null && remoteView != null) {
                CallEngine dataCache = ((MGApp) getActivity().getApplication()).getDataCache();
                if (dataCache != null) {
                    if (!viewsSwapped) {
                        dataCache.setVideoUid(remoteView, Integer.parseInt(getUserId2()));
                        dataCache.setVideoUid(localView, peerId.intValue());
                    } else {
                        dataCache.setVideoUid(localView, Integer.parseInt(getUserId2()));
                        dataCache.setVideoUid(remoteView, peerId.intValue());
                    }
                    viewsSwapped = !viewsSwapped;
                }
            }
        }
    }

    /**
     * Status choice: the sending side before the peer joins sends "2", the receiving side before
     * answering sends "3", and any other case sends "4". For example, a receiver who taps hangup
     * without answering sends "3".
     */
    private void hangUp() {
        if (groupCall && !connected) {
            sendStatus("2");
        } else if (!groupCall && !answeredLocally) {
            sendStatus("3");
        } else {
            sendStatus("4");//over;
        }
        // Leaving here ends the call at once; onDestroyView leaves again and also destroys the
        // engine, so this order keeps the peer informed before the screen goes away.
        CallEngine dataCache = ((MGApp) getActivity().getApplication()).getDataCache();
        if (dataCache != null) {
            dataCache.leaveChannel();
        }
        stopMusic();
        closeSelf();
    }

    /**
     * Builds a type "1009" message addressed to peerId with a fresh ref id, carrying over the
     * original extension and msgJson so the peer's receiver can match it by live id. A send
     * failure shows a toast and the caller still closes.
     */
    private void sendStatus(String status) {
        Message message = new Message();
        Utility.fillMessageSender(message);
        message.setType("1009");
        message.setUserId(peerId);
        message.setRefId(MessageManager.newUuid());
        message.setStatus(status);
        message.setExtension(this.message.getExtension());
        message.setMsgJson(this.message.getMsgJson());

        if ("4".equals(status)) {//over;
            // The stored offset is the uptime when the peer joined, so content is the call length
            // in milliseconds: joined at 100000, hung up at 160000, content "60000".
            long offset = SystemClock.uptimeMillis() - MGApp.getServerTimeOffset();
            long time = offset;
            message.setContent(String.valueOf(time));
        } else {
            message.setContent("");
        }
        try {
            ProgressUtils.sendMessage(0, null, null, null, getUserId2(), message.toJsonString(), false);
        } catch (Exception e) {
            showLongToastRes(R.string.action_failed);
        }
    }

    /**
     * Returns true when the message cannot describe a call (no msgJson, unparsable, empty live id
     * or no sender id); in that case it has already called closeSelf and the caller must stop. It
     * also sets videoCall as a side effect.
     */
    private boolean checkCallInfo() {
        videoCall = "LIVE".equalsIgnoreCase(message.getExtension());
        LiveInfo info = null;
        String msgJson = message.getMsgJson();
        if (!StringUtils.isEmpty(msgJson)) {
            info = LiveInfo.parseLiveInfo(msgJson);
        }
        if (info == null) {
            closeSelf();
            return true;
        }

        peerKey = info.getLiveId();
        if (StringUtils.isEmpty(peerKey) || info.getLiveFromUserId() == null) {
            closeSelf();
            return true;
        }
        return false;
    }

    /**
     * Returns true when it has closed the screen. If the current user sent the message, the peer
     * is the addressee: the name comes from the person-name query, with the attachment's name as
     * fallback. Otherwise sender id, name and avatar come straight from the message.
     */
    private boolean loadPeerInfo() {
        Long userId;
        String username;
        String avatar = null;
        String userId2 = getUserId2();
        if (StringUtils.nullSafeEquals(String.valueOf(this.message.getFromUserId()), userId2)) {
            userId = this.message.getUserId();
            username = ContentQueries.PersonNameQuery.queryPersonName(getActivity(), String.valueOf(userId), getUserId2());
            ContentQueries.Attachment attachment = ContentQueries.Attachment.findByWuUser(getActivity(), String.valueOf(userId), getUserId2());
            if (attachment != null) {
                if (username == null) {
                    username = attachment.getWuName();
                }
                avatar = attachment.getWuAvatar();
            }
            groupCall = true;
        } else {
            userId = this.message.getFromUserId();
            username = this.message.getFromUserName();
            avatar = this.message.getFromUserAvatar();
        }
        // A true result from Notice.updateContent closes the screen before peerId is set, so
        // nothing after this may run in that case.
        if (ContentQueries.Notice.updateContent(getActivity(),
                ProviderUris.InstantMessage.uri, String.valueOf(userId), this.peerKey, getUserId2())) {
            closeSelf();
            return true;
        }
        peerId = userId;

        if (username != null) {
            usernameView.setText(username);
        }

        // A non-empty avatar is loaded from its resolved server URL, cached in memory and on disk
        // and drawn as a circle, with the default avatar for loading, empty or failed images.
        if (!StringUtils.isEmpty(avatar)) {
            displayOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_avatar_def)
                    .showImageForEmptyUri(R.drawable.ic_avatar_def)
                    .showImageOnFail(R.drawable.ic_avatar_def)
                    .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                    .build();
            ImageDisplayUtils.displayImage(avatarView, ServerUrls.resolveFileUrl(avatar), displayOptions
                    , R.drawable.ic_avatar_def, null);
        } else {
            avatarView.setImageResource(R.drawable.ic_avatar_def);
        }
        return false;
    }

    /**
     * Runs only after both permissions are granted. The sending side connects, rings and arms the
     * 30-second busy hint. The receiving side shows the answer button and starts ringing after one
     * second only if it has not answered and its video is not showing. Both sides arm the
     * 90-second timeout.
     */
    private void showCallStatus() {
        if (groupCall) {
            statusView.setText(R.string.video_chat_connecting);
            startEngine(true);
            sendAnswer();
            playMusic();
            handler.sendEmptyMessageDelayed(3, 30 * 1000);//30秒未接通提示忙
        } else {
            answerButton.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && !answeredLocally && myImageContainer.getVisibility() != View.VISIBLE) {
                        playMusic();
                    }
                }
            }, 1000);
        }
        handler.sendEmptyMessageDelayed(4, 90 * 1000);//90秒后超时处理

        if (videoCall) {
            timeView.setText(R.string.im_footer_panel_video_chat);
        } else {
            timeView.setText(R.string.im_footer_panel_audio_chat);
        }
    }

    /**
     * Releases any earlier player first so only one ringtone plays. prepare is synchronous, and
     * the ringtone loops until stopMusic. Any exception is logged and the call continues silently.
     */
    private void playMusic() {
        if (ringPlayer != null) {
            ringPlayer.reset();
            ringPlayer.release();
        }
        ringPlayer = new MediaPlayer();
        try {
            Context context = getActivity();
            // Builds an android.resource URI inside the app's own package.
            ringPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/2131165210"));
            ringPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ringPlayer.setLooping(true);
            ringPlayer.prepare();
            ringPlayer.start();
            handler.sendEmptyMessageDelayed(2, 500);//0.5秒后检测摄像头，消除播放声音
        } catch (Exception e) {
            FileLogger.logError("VideoChatFragment", "playMusic error", e);
        }
    }

    /**
     * Cancels the pending ringtone poll as well as the player, and can be called repeatedly. The
     * handler check covers closes that happen before onActivityCreated creates it.
     */
    private void stopMusic() {
        if (handler != null) {
            handler.removeMessages(2);
        }
        if (ringPlayer != null) {
            ringPlayer.reset();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Only for video calls. The surface comes from the engine and fills the container, and
     * setupLocalVideo binds it to the user's own numeric uid.
     */
    private void showLocalView() {
        if (videoCall) {
            CallEngine dataCache = ((MGApp) getActivity().getApplication()).getDataCache();
            if (dataCache != null) {
                localView = dataCache.createRenderView(getActivity());
                myImageContainer.addView(localView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dataCache.setupLocalVideo(localView, 3, Integer.parseInt(getUserId2()));
            }
        }
    }

    /**
     * Binds the new surface to peerId, so loadPeerInfo must have succeeded first.
     */
    private void showRemoteView() {
        if (videoCall) {
            CallEngine dataCache = ((MGApp) getActivity().getApplication()).getDataCache();
            if (dataCache != null) {
                remoteView = dataCache.createRenderView(getActivity());
                userImageContainer.addView(remoteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dataCache.setupRemoteVideo(remoteView, 3, peerId.intValue());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }


    /**
     * A restored instance skips parsing, so message stays null; onActivityCreated closes it before
     * anything reads the field.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restored = true;
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                String messageStr = arguments.getString("json_string");
                if (!StringUtils.isEmpty(messageStr)) {
                    message = Message.fromJsonString(messageStr);
                }
            }
        }
    }

    /**
     * Setup order matters: the handler and receiver exist before loadPeerInfo. The permission
     * request finishes the screen if cancelled, and its results arrive in onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (restored) {
            closeSelf();//恢复的实例直接关闭
        } else {
            if (message == null) {//参数异常
                closeSelf();
            } else if (checkCallInfo()) {//参数异常
                return;
            } else {
                handler = new Handler(this);
                receiver = new MessageReceiver();
                IMManager.registerVideoChatReceiver(getActivity(), receiver);

                if (!loadPeerInfo()) {
                    PermissionHelper.getInstance()
                            .setFinishOnCancel(true)
                            .requestPermissionsFromFragment(this,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA);
                }
            }
        }
    }

    /**
     * In the fragment lifecycle this runs before onActivityCreated, so the views are bound by the
     * time loadPeerInfo writes the name and avatar.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!restored) {
            usernameView = (TextView) view.findViewById(R.id.username);
            avatarView = (ImageView) view.findViewById(R.id.user_avatar);
            imagesView = view.findViewById(R.id.images);
            userImageContainer = (FrameLayout) view.findViewById(R.id.user_image_container);
            myImageContainer = (FrameLayout) view.findViewById(R.id.my_image_container);
            myImageContainer.setOnClickListener(this);
            statusView = (TextView) view.findViewById(R.id.status);
            answerButton = (ImageView) view.findViewById(R.id.answer);
            answerButton.setOnClickListener(this);
            view.findViewById(R.id.hangup).setOnClickListener(this);
            timeView = (TextView) view.findViewById(R.id.time);
        }
    }

    /**
     * Clears every pending timer and posted runnable so none fires on a dead view, unregisters the
     * receiver, leaves the channel and destroys RtcEngine, stops the ringtone and re-enables the
     * keyguard.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (receiver != null) {
            IMManager.unregisterVideoChatReceiver(getActivity(), receiver);
            receiver = null;
        }

        CallEngine dataCache = ((MGApp) getActivity().getApplication()).getDataCache();
        if (dataCache != null) {
            dataCache.leaveChannel();
            RtcEngine.destroy();
        }
        stopMusic();
        MessageDispatcher.reenableKeyguard();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the display awake while the screen is started; onStop clears the flag.
        if (!restored) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Messages arriving after detach are left unhandled.
        if (!isAdded()) {
            return false;
        }
        boolean ret = false;
        switch (msg.what) {
            // Reschedules itself every second, then shows the elapsed seconds since the peer
            // joined, split by 60. For example, 125000 ms gives sum 125 and text "02:05".
            case 1: {
                ret = true;
                handler.sendEmptyMessageDelayed(1, 1000);

                long offset = MGApp.getServerTimeOffset();
                long messageTime = SystemClock.uptimeMillis() - offset;
                long time = messageTime;
                int sum = (int) (time / 1000);
                int hour = sum / 60;
                int min = sum % 60;

                setStatusText(String.format("%02d:%02d", hour, min));
                break;
            }
            case 2: {//判断摄像头显示
                ret = true;
                // Polls every 500 ms until the user's own video container is visible, then stops
                // the ringtone.
                if (myImageContainer.getVisibility() == View.VISIBLE) {
                    stopMusic();
                } else {
                    handler.sendEmptyMessageDelayed(2, 500);
                }
                break;
            }
            case 3: {//收不到接听状态，提示忙
                ret = true;
                // onPeerJoined removes this message on the sending side, so it only fires if
                // nobody joined within 30 seconds.
                if (!connected) {
                    statusView.setText(R.string.video_chat_busy);
                }
                break;
            }
            case 4: {//超时强制处理 (主叫未接通则挂断，被叫未接听则退出)
                ret = true;
                // After 90 seconds the sending side hangs up if still unconnected, sending status
                // "2", while an unanswered receiving side closes without sending anything.
                if (groupCall) {
                    if (!connected) {
                        hangUp();
                    }
                } else if (!answeredLocally) {
                    closeSelf();
                }
                break;
            }
        }
        return ret;
    }

    protected void setStatusText(String text) {
        statusView.setText(text);
    }

    /**
     * Initialises the engine with this fragment as listener before joining; the flag is true for
     * the sending side and false when answering.
     */
    private void startEngine(boolean unmuteAudioOutput) {
        CallEngine dataCache = ((MGApp) getActivity().getApplication()).getDataCache();
        if (dataCache != null) {
            dataCache.init(getActivity(),
                    this,
                    "YOUR_AGORA_APP_ID");
            dataCache.join(videoCall, unmuteAudioOutput, getVideoProfile(), false);
        }
    }

    /**
     * Passes the call message id as a string and the user's own numeric uid to answerCall.
     */
    private void sendAnswer() {
        CallEngine dataCache = ((MGApp) getActivity().getApplication()).getDataCache();
        if (dataCache != null) {
            dataCache.answerCall("YOUR_AGORA_APP_ID", String.valueOf(message.getId())
                    , "", Integer.parseInt(getUserId2()));
        }
    }

    @Override
    public void onErrorCode(int code) {

    }

    @Override
    public void onPeerVideoReady(int uid, int w, int h) {

    }

    @Override
    public void onPeerJoined(int uid, int elapsed) {
        // Only the first join counts. The current uptime is stored as the server time offset,
        // which the timer and the "4" status later subtract.
        if (!connected) {
            connected = true;
            MGApp.setServerTimeOffset(SystemClock.uptimeMillis());
            // The sending side has not shown video yet, so it cancels the busy hint and timeout,
            // then attaches the views and unmutes local audio. UI work is posted to the handler,
            // which runs on the thread that created it in onActivityCreated.
            if (groupCall) {
                handler.removeMessages(3);
                handler.removeMessages(4);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        stopMusic();
                        showLocalView();
                        showRemoteView();
                        showVideoLayout();

                        CallEngine dataCache = ((MGApp) getActivity().getApplication()).getDataCache();
                        if (dataCache != null) {
                            dataCache.muteLocalAudio(false);
                        }

                        statusView.setText("00:00");
                    }
                });

                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        statusView.setText("00:00");
                    }
                });
                handler.sendEmptyMessageDelayed(1, 1000);
            }

        }
    }

    @Override
    public void onPeerStateChanged(int muted, int disabled, int vDisabled, int elapsed) {

    }

    @Override
    public void onPeerLeft(int reason, int elapsed) {

    }

    @Override
    public void onChannelJoined(String channel, int uid, int elapsed) {

    }

    @Override
    public void onAudioMuteChanged(boolean muted) {

    }

    @Override
    public void onVideoStatsUpdated(int width, int height, int bitrate, int frameRate) {

    }

    @Override
    public void onChannelRejoined(String channel, int uid, int elapsed) {

    }

    @Override
    public void onChannelLeft() {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Refusing either permission ends the call through hangUp, so the peer still receives a
        // status.
        super.onPermissionsDenied(requestCode, perms);
        hangUp();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        showCallStatus();
    }

    /**
     * Handles another call intent arriving while this screen is active. Unless that message came
     * from the current user, it replies to the sender with status "5". The current call is not
     * changed, and send errors are ignored.
     */
    public void handleCallIntent(Intent intent) {
        String messageStr = intent.getStringExtra("json_string");
        if (StringUtils.isEmpty(messageStr)) {
            return;
        }
        Message message = Message.fromJsonString(messageStr);
        if (message == null) {
            return;
        }
        Long userId = message.getFromUserId();
        if (userId != null && !StringUtils.nullSafeEquals(getUserId2(), String.valueOf(userId))) {
            Message data = new Message();
            Utility.fillMessageSender(data);
            data.setType("1009");
            data.setUserId(userId);
            data.setRefId(MessageManager.newUuid());
            data.setStatus("5");
            data.setExtension(message.getExtension());
            data.setMsgJson(message.getMsgJson());
            data.setContent("");
            try {
                ProgressUtils.sendMessage(0, null, null, null, getUserId2(), data.toJsonString(), false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView. It closes the screen when
     * the peer reports status "2", "3" or "4" for this same call, posting the close to the
     * handler.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (isAdded()) {
                String messageStr = intent.getStringExtra("message");
                if (!StringUtils.isEmpty(messageStr)) {
                    Message message = Message.fromJsonString(messageStr);
                    if (message != null) {
                        LiveInfo info = null;
                        String msgJson = message.getMsgJson();
                        if (!StringUtils.isEmpty(msgJson)) {
                            info = LiveInfo.parseLiveInfo(msgJson);
                        }
                        // Broadcasts without parsable LiveInfo, or carrying a different live id,
                        // belong to another call and are ignored.
                        if (info == null || !StringUtils.nullSafeEquals(info.getLiveId(), peerKey)) {
                            return;
                        }
                        String status = message.getStatus();
                        if ("3".equals(status)
                                || "4".equals(status)
                                || "2".equals(status)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        closeSelf();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
