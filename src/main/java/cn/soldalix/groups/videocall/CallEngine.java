/*
 * Defines the operations of a real-time audio and video call engine: init takes a context, a
 * LiveListener for events and an app id, after which a caller joins a channel, binds SurfaceViews
 * for local and remote video, and controls muting, speaker, video profile and camera. The int
 * results are status codes; the Agora-backed DataCacheImpl returns -1 from them when init has
 * produced no engine.
 */
package cn.soldalix.groups.videocall;

import android.content.Context;
import android.view.SurfaceView;

public interface CallEngine {

    int setupRemoteVideo(SurfaceView view, int uid);

    int setupLocalVideo(SurfaceView view, int profile, int uid);

    int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid);

    SurfaceView createRendererView(Context context);

    void setupPreview(SurfaceView view);

    void setSpeakerAndVideoMuted(boolean mute);

    void setLocalMediaEnabled(boolean enabled, boolean enabled2);

    void configureVideoCall(boolean isVideo, boolean disableAudio, int profile, boolean swapWidthAndHeight);

    boolean isEngineReady();

    boolean init(Context context, LiveListener listener, String appId);

    int leaveChannel();

    int setupOverlayVideo(SurfaceView view, int uid);

    int setupRemoteVideoAt(SurfaceView view, int uid, int renderMode);

    void muteLocalAudio(boolean mute);

    void muteRemoteStreams();

    void unmuteRemoteStreams();

    void enableVideo();

    String getCallId();

    void switchCamera();
}
