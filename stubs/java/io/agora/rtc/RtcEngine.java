// Stand-in for Agora RTC SDK's RtcEngine: there is no real-time engine here, so create() fails
// (as the SDK does when its native engine can't load) and callers go on without video calls.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public abstract class RtcEngine {

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        throw new Exception("no real-time engine");
    }

    public static synchronized void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int enableVideo();

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int leaveChannel();

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int muteAllRemoteVideoStreams(boolean muted);

    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public abstract String getCallId();

    public abstract int switchCamera();
}
