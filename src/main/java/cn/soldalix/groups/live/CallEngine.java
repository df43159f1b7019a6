package cn.soldalix.groups.live;

import android.content.Context;
import android.view.SurfaceView;

/**
 * A live video channel (MGApp.getDataCache()): one user broadcasts, the others watch. Every call
 * but init is ignored (or returns a negative result) until init has created the engine; callers
 * check isReady.
 */
public interface CallEngine {

    /** Connection lost; the engine tries to reconnect. */
    int EVENT_CONNECTION_LOST = 1;
    /** Connection interrupted. */
    int EVENT_CONNECTION_INTERRUPTED = 2;
    /** Joined the channel again after a loss. */
    int EVENT_REJOINED = 3;

    /** Creates the engine for appId; events go to listener. */
    boolean init(Context context, LiveListener listener, String appId);

    boolean isReady();

    /** broadcaster: this user sends audio and (unless audioOnly) video; otherwise only watches. */
    void setBroadcaster(boolean broadcaster, boolean audioOnly);

    int joinChannel(String channelKey, String channelName, String optionalInfo, int uid);

    int leaveChannel();

    SurfaceView createSurfaceView(Context context);

    void enableVideo();

    /** Shows the local camera in view. */
    int setupLocalVideo(SurfaceView view);

    /** Shows remote user uid's video in view; negative when it can't be bound (yet). */
    int setupRemoteVideo(SurfaceView view, int uid);

    /** The channel the engine joined, null before. */
    String getChannelName();

    /** true stops the video (sent or received), false resumes it. */
    void setVideoHidden(boolean hidden);

    /** The broadcaster stops sending and leaves the channel. */
    void stopBroadcast();

    /** The broadcaster's camera turns from front to back, or back. */
    void switchCamera();

    /** The screen went to the background: the streams stop until resume. */
    void pause();

    void resume();

    // One-to-one calls (VideoChatFragment).

    /** Creates the engine for appId; the call's events go to listener. */
    boolean init(Context context, cn.soldalix.groups.a.LiveListener listener, String appId);

    /**
     * Prepares the call before answerCall joins it: a video call (or audio only), with the speaker
     * on or off, at the given video profile.
     */
    void join(boolean videoCall, boolean unmuteAudioOutput, int profile, boolean swapWidthAndHeight);

    /** Joins the call's channel (the call message's id) as uid. */
    int answerCall(String channelKey, String channelName, String optionalInfo, int uid);

    SurfaceView createRenderView(Context context);

    int setupLocalVideo(SurfaceView view, int renderMode, int uid);

    int setupRemoteVideo(SurfaceView view, int renderMode, int uid);

    /** Shows uid's video (the local one when uid is this user's) in view, e.g. after two views swap. */
    void setVideoUid(SurfaceView view, int uid);

    void muteLocalAudio(boolean mute);
}
