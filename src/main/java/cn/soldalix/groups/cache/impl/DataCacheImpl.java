/*
 * Adapts the Agora RtcEngine to CallEngine for two kinds of callers: the live broadcast screen,
 * reached through one init overload's LiveListener, and the one-to-one call screen, reached
 * through the other overload's listener. Each init stores its listener weakly and clears the other
 * one, then creates the engine once; later inits reuse it. SDK callbacks arrive on this object,
 * update the shared channelName, localUid and local frame size, and are then passed on to
 * whichever listener is still reachable. The broadcaster, audioOnly, videoHidden and paused flags
 * are combined in applyVideoState, so setBroadcaster or join should run before pause, resume or
 * setVideoHidden for the muting to match the role.
 */
package cn.soldalix.groups.cache.impl;

import android.content.Context;
import android.view.SurfaceView;

import cn.soldalix.groups.live.CallEngine;
import cn.soldalix.groups.live.LiveListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.WeakReference;

/**
 * The live engine on the Agora RTC SDK: wraps RtcEngine and is its event handler, passing the
 * channel's events on to the LiveListener. When the engine can't be created, init returns
 * false and every other call does nothing.
 */
public class DataCacheImpl extends IRtcEngineEventHandler implements CallEngine {

    /** Agora's render mode that fills the view, cropping the video. */
    private static final int RENDER_MODE_HIDDEN = 1;

    /**
     * The broadcast screen's listener, held weakly so the engine does not keep that screen alive;
     * it is null while the call listener is in use, and broadcast callbacks are then skipped.
     */
    private WeakReference<LiveListener> listenerRef;
    /** The call screen's listener (one-to-one calls); the latest init decides which one is set. */
    private WeakReference<cn.soldalix.groups.a.LiveListener> callListenerRef;
    /** This user's uid in the channel, 0 before joining. */
    private int localUid;
    /** The render mode of the views bound through setupLocalVideo/setupRemoteVideo. */
    private int renderMode = RENDER_MODE_HIDDEN;
    /**
     * Size of the first local frame, saved by onFirstLocalVideoFrame and reported with each
     * onLocalVideoStat; both stay 0 until that frame arrives.
     */
    private int localWidth;
    private int localHeight;
    /**
     * Created at most once by createEngine and set back to null only by release; most methods
     * check it, so a failed create turns them into no-ops or a -1 result.
     */
    private RtcEngine engine;
    /**
     * Whether this user sends audio and video: set by setBroadcaster, cleared by join and
     * stopBroadcast, and read by pause, resume and applyVideoState to choose between muting local
     * or remote streams.
     */
    private boolean broadcaster;
    /**
     * Keeps a broadcaster's local video muted even while not paused or hidden.
     */
    private boolean audioOnly;
    /**
     * Either this flag or paused alone is enough to stop video in applyVideoState; for example,
     * paused false with hidden true still mutes.
     */
    private boolean videoHidden;
    private boolean paused;
    /**
     * Set on a successful joinChannel and again from onJoinChannelSuccess, cleared by
     * onLeaveChannel and release; onError passes it on, so it can be null there.
     */
    private String channelName;

    private LiveListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    private cn.soldalix.groups.a.LiveListener getCallListener() {
        return callListenerRef != null ? callListenerRef.get() : null;
    }

    @Override
    public boolean init(Context context, LiveListener listener, String appId) {
        listenerRef = new WeakReference<LiveListener>(listener);
        // Clearing the other listener makes the two modes exclusive, so each event reaches only
        // one of the screens.
        callListenerRef = null;
        return createEngine(context, appId);
    }

    @Override
    public boolean init(Context context, cn.soldalix.groups.a.LiveListener listener, String appId) {
        callListenerRef = new WeakReference<cn.soldalix.groups.a.LiveListener>(listener);
        listenerRef = null;
        return createEngine(context, appId);
    }

    /**
     * Returns true when an engine exists, whether it was just created or left by an earlier init;
     * a second call's context and appId are then ignored. A throwing RtcEngine.create is printed
     * and leaves engine null, so init returns false.
     */
    private boolean createEngine(Context context, String appId) {
        if (engine == null) {
            try {
                engine = RtcEngine.create(context, appId, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return engine != null;
    }

    @Override
    public boolean isReady() {
        return engine != null;
    }

    @Override
    public void setBroadcaster(boolean broadcaster, boolean audioOnly) {
        this.broadcaster = broadcaster;
        this.audioOnly = audioOnly;
        if (engine != null) {
            // Speakerphone is forced on for broadcasts, whereas join takes it from its caller.
            engine.setEnableSpeakerphone(true);
            // Only a broadcaster that sends video turns on the engine's video module here.
            if (broadcaster && !audioOnly) {
                engine.enableVideo();
            }
            // Worked cases: a viewer mutes both local streams; a broadcaster with audioOnly true
            // sends audio but not video; a broadcaster with video sends both. Remote streams are
            // unmuted in every case.
            engine.muteLocalAudioStream(!broadcaster);
            engine.muteLocalVideoStream(!broadcaster || audioOnly);
            engine.muteAllRemoteAudioStreams(false);
            engine.muteAllRemoteVideoStreams(false);
        }
    }

    @Override
    public int joinChannel(String channelKey, String channelName, String optionalInfo, int uid) {
        if (engine == null) {
            return -1;
        }
        // The SDK returns 0 or more on success and a negative code on failure; only success
        // records the channel name.
        int result = engine.joinChannel(channelKey, channelName, optionalInfo, uid);
        if (result >= 0) {
            this.channelName = channelName;
        }
        return result;
    }

    @Override
    public int leaveChannel() {
        // Without an engine this returns 0, the same as a successful leave.
        return engine != null ? engine.leaveChannel() : 0;
    }

    @Override
    public SurfaceView createSurfaceView(Context context) {
        // The renderer view is created against the application context, not the caller's activity.
        return RtcEngine.CreateRendererView(context.getApplicationContext());
    }

    @Override
    public void enableVideo() {
        if (engine != null) {
            engine.enableVideo();
        }
    }

    @Override
    public int setupLocalVideo(SurfaceView view) {
        if (engine == null) {
            return -1;
        }
        // The local picture stays on top where it overlaps a remote one.
        view.setZOrderMediaOverlay(true);
        // Canvas uid 0 stands for the local user. This overload always uses RENDER_MODE_HIDDEN and
        // leaves the renderMode field untouched, unlike the three-argument overload.
        return engine.setupLocalVideo(new VideoCanvas(view, RENDER_MODE_HIDDEN, 0));
    }

    @Override
    public int setupRemoteVideo(SurfaceView view, int uid) {
        if (engine == null) {
            return -1;
        }
        // The result comes straight from the SDK and is negative when binding fails.
        return engine.setupRemoteVideo(new VideoCanvas(view, RENDER_MODE_HIDDEN, uid));
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public void setVideoHidden(boolean hidden) {
        // The flag is stored even without an engine, so it still counts in later pause, resume or
        // setVideoHidden calls.
        videoHidden = hidden;
        applyVideoState();
    }

    @Override
    public void stopBroadcast() {
        // Does nothing for a viewer or without an engine. The broadcaster flag is cleared before
        // leaving, so a later pause or resume works on remote streams instead of local ones.
        if (engine != null && broadcaster) {
            engine.muteLocalVideoStream(true);
            engine.muteLocalAudioStream(true);
            broadcaster = false;
            engine.leaveChannel();
        }
    }

    @Override
    public void switchCamera() {
        if (engine != null) {
            engine.switchCamera();
        }
    }

    @Override
    public void pause() {
        // Set before the engine check so that a later applyVideoState still sees it.
        paused = true;
        if (engine != null) {
            // Remote audio is always muted here, but local audio only when this user sends it, so
            // a viewer's already muted local audio is left alone.
            engine.muteAllRemoteAudioStreams(true);
            if (broadcaster) {
                engine.muteLocalAudioStream(true);
            }
            applyVideoState();
        }
    }

    @Override
    public void resume() {
        paused = false;
        if (engine != null) {
            engine.muteAllRemoteAudioStreams(false);
            if (broadcaster) {
                engine.muteLocalAudioStream(false);
            }
            applyVideoState();
        }
    }

    /** Video flows only while not paused and not hidden; the broadcaster's own only with video. */
    private void applyVideoState() {
        if (engine == null) {
            return;
        }
        // Example: a broadcaster with video who is not paused but hidden gets
        // muteLocalVideoStream(true), and a viewer in the same state gets
        // muteAllRemoteVideoStreams(true). Neither branch touches the other direction.
        boolean stopped = paused || videoHidden;
        if (broadcaster) {
            engine.muteLocalVideoStream(stopped || audioOnly);
        } else {
            engine.muteAllRemoteVideoStreams(stopped);
        }
    }

    @Override
    public void join(boolean videoCall, boolean unmuteAudioOutput, int profile, boolean swapWidthAndHeight) {
        // A call never counts as a broadcast, so a later pause or resume mutes remote video and
        // leaves local audio and video as they are.
        broadcaster = false;
        if (engine != null) {
            if (videoCall) {
                engine.enableVideo();
            }
            engine.setEnableSpeakerphone(unmuteAudioOutput);
            // Profile and swap flag go to the SDK as given, even for an audio call.
            engine.setVideoProfile(profile, swapWidthAndHeight);
            engine.muteLocalAudioStream(false);
            // For an audio call both local and remote video stay muted; audio flows both ways in
            // either case.
            engine.muteLocalVideoStream(!videoCall);
            engine.muteAllRemoteAudioStreams(false);
            engine.muteAllRemoteVideoStreams(!videoCall);
        }
    }

    @Override
    public int answerCall(String channelKey, String channelName, String optionalInfo, int uid) {
        // Stored before joining so setVideoUid can recognise the local view; onJoinChannelSuccess
        // later replaces it with the uid the SDK reports.
        localUid = uid;
        return joinChannel(channelKey, channelName, optionalInfo, uid);
    }

    @Override
    public SurfaceView createRenderView(Context context) {
        return createSurfaceView(context);
    }

    @Override
    public int setupLocalVideo(SurfaceView view, int renderMode, int uid) {
        if (engine == null) {
            return -1;
        }
        // Remembered for setVideoUid, which rebinds views with the mode last used by either
        // three-argument setup.
        this.renderMode = renderMode;
        view.setZOrderMediaOverlay(true);
        return engine.setupLocalVideo(new VideoCanvas(view, renderMode, uid));
    }

    @Override
    public int setupRemoteVideo(SurfaceView view, int renderMode, int uid) {
        if (engine == null) {
            return -1;
        }
        this.renderMode = renderMode;
        return engine.setupRemoteVideo(new VideoCanvas(view, renderMode, uid));
    }

    @Override
    public void setVideoUid(SurfaceView view, int uid) {
        if (engine == null) {
            return;
        }
        // Example: with localUid 42, setVideoUid(view, 42) binds the camera preview (canvas uid 0)
        // and setVideoUid(view, 7) shows peer 7 in that view.
        if (uid == localUid) {
            engine.setupLocalVideo(new VideoCanvas(view, renderMode, 0));
        } else {
            engine.setupRemoteVideo(new VideoCanvas(view, renderMode, uid));
        }
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        // The call listener hears of the change only when an engine applied it.
        if (engine != null) {
            engine.muteLocalAudioStream(mute);
            cn.soldalix.groups.a.LiveListener callListener = getCallListener();
            if (callListener != null) {
                callListener.onAudioMuteChanged(mute);
            }
        }
    }

    /** Leaves the channel and destroys the engine; the listener hears onLiveRelease. */
    public void release() {
        // RtcEngine.destroy is static and frees the SDK's engine, so the field is nulled and the
        // next init creates a fresh one.
        if (engine != null) {
            engine.leaveChannel();
            RtcEngine.destroy();
            engine = null;
        }
        // The name is cleared and the listener told even when no engine existed.
        channelName = null;
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveRelease();
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        // The SDK's channel and uid overwrite what joinChannel and answerCall stored.
        channelName = channel;
        localUid = uid;
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveReady(channel, uid, elapsed);
        }
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            callListener.onChannelJoined(channel, uid, elapsed);
        }
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveEvent(EVENT_REJOINED, elapsed);
        }
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            callListener.onChannelRejoined(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            callListener.onPeerJoined(uid, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        // A remote stream is there: the screen attaches it to a view.
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveMessage(uid, 0, uid, elapsed);
        }
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            callListener.onPeerVideoReady(uid, width, height);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        super.onFirstLocalVideoFrame(width, height, elapsed);
        // Kept for onLocalVideoStat, whose callback carries no size; the broadcast layout gets uid
        // 0 for the local picture.
        localWidth = width;
        localHeight = height;
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveLayout(0, width, height, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveLayout(uid, width, height, elapsed);
        }
    }

    @Override
    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
        super.onLocalVideoStat(sentBitrate, sentFrameRate);
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            // Only the call listener receives the sending statistics.
            callListener.onVideoStatsUpdated(localWidth, localHeight, sentBitrate, sentFrameRate);
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        super.onUserMuteAudio(uid, muted);
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            // Audio mute goes in the first slot of onPeerStateChanged as 1 or 0; onUserMuteVideo
            // uses the third slot, and the other slots are 0.
            callListener.onPeerStateChanged(muted ? 1 : 0, 0, 0, 0);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        super.onUserMuteVideo(uid, muted);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.setLiveVisible(muted);
        }
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            callListener.onPeerStateChanged(0, 0, muted ? 1 : 0, 0);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        // The remote user's stream ended.
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveMessage(uid, reason);
        }
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            callListener.onPeerLeft(reason, 0);
        }
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        super.onLeaveChannel(stats);
        // Leaving resets the name, so getChannelName reports null afterwards.
        channelName = null;
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveStopped();
        }
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            callListener.onChannelLeft();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveEvent(EVENT_CONNECTION_LOST, 0);
        }
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            callListener.onConnectionLost();
        }
    }

    /**
     * Both connection events reach the broadcast listener as CallEngine event codes, but only a
     * lost connection is passed to the call listener.
     */
    @Override
    public void onConnectionInterrupted() {
        super.onConnectionInterrupted();
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onLiveEvent(EVENT_CONNECTION_INTERRUPTED, 0);
        }
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        LiveListener listener = getListener();
        if (listener != null) {
            // The error carries the current channel name, null outside a channel, and always 0 as
            // its third argument.
            listener.onLiveError(channelName, err, 0);
        }
        cn.soldalix.groups.a.LiveListener callListener = getCallListener();
        if (callListener != null) {
            callListener.onErrorCode(err);
        }
    }
}
