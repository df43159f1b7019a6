/*
 * Wraps the Agora RtcEngine behind the CallEngine interface and, as that engine's own event
 * handler, relays connection, user and first-frame events to a LiveListener. init creates the
 * engine with this object as handler and must run first: until it yields an engine, each control
 * method does nothing, and the setup and join methods return -1 (leaveChannel returns 0, getCallId
 * null). The listener is held weakly, so events go nowhere once it is collected. Audio quality
 * reports also feed a counter that steps the video profile down after repeated high audio delay.
 */
package cn.soldalix.groups.videocall.agora;

import android.content.Context;
import android.view.SurfaceView;

import cn.soldalix.groups.videocall.CallEngine;
import cn.soldalix.groups.videocall.LiveListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class DataCacheImpl extends IRtcEngineEventHandler implements CallEngine {
    /**
     * Weak so that the handler does not keep the listener alive; the caller must hold its own
     * strong reference, or forwarded events are dropped without notice.
     */
    private WeakReference<LiveListener> listenerRef;
    /**
     * Null until init succeeds; each control method checks it before use.
     */
    private RtcEngine engine;
    /**
     * When true, muteRemoteStreams and unmuteRemoteStreams hand the request to the listener's
     * setRemoteStreamsMuted instead of muting the engine's remote streams; as a plain boolean
     * field it starts as false.
     */
    private boolean delegateToListener;
    /**
     * Counts audio-quality reports with a delay of 3000 or more; it is created and zeroed in init
     * and reset after each profile step-down in onAudioQuality.
     */
    private AtomicInteger qualityCounter;

    /**
     * Yields null both before init and after the listener has been garbage collected, so every
     * forwarding callback null-checks the result.
     */
    private LiveListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    public int setupRemoteVideo(SurfaceView view, int uid) {
        int setupRemoteVideo;
        if (this.engine != null) {
            // Video is enabled first so the remote view can render even when configureVideoCall
            // skipped enableVideo for a non-video call; the canvas uses the fixed render mode 1
            // and the given remote uid.
            this.engine.enableVideo();
            setupRemoteVideo = this.engine.setupRemoteVideo(new VideoCanvas(view, 1, uid));
        } else {
            setupRemoteVideo = -1;
        }
        return setupRemoteVideo;
    }

    @Override
    public int setupLocalVideo(SurfaceView view, int profile, int uid) {
        int setupLocalVideo;
        if (this.engine != null) {
            this.engine.enableVideo();
            // Android draws a media-overlay SurfaceView above ordinary SurfaceViews in the same
            // window, so the local view is not hidden behind another video surface.
            view.setZOrderMediaOverlay(true);
            // Here profile is passed as the VideoCanvas render-mode argument, not as a video
            // profile.
            setupLocalVideo = this.engine.setupLocalVideo(new VideoCanvas(view, profile, uid));
        } else {
            setupLocalVideo = -1;
        }
        return setupLocalVideo;
    }

    @Override
    public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
        // Passes the Agora return code through unchanged; the outcome of the join arrives later
        // through onJoinChannelSuccess.
        return this.engine != null ? this.engine.joinChannel(channelKey, channelName, optionalInfo, optionalUid) : -1;
    }

    @Override
    public SurfaceView createRendererView(Context context) {
        // A static factory, so it works before init and without an engine; the view is created
        // from the application context, not from the given one.
        return RtcEngine.CreateRendererView(context.getApplicationContext());
    }

    @Override
    public void setupPreview(SurfaceView view) {
        if (this.engine != null) {
            // Binds the preview with the VideoCanvas defaults and, unlike setupLocalVideo, does
            // not enable video first.
            this.engine.setupLocalVideo(new VideoCanvas(view));
        }
    }

    @Override
    public void setSpeakerAndVideoMuted(boolean mute) {
        if (engine != null) {
            // One flag drives both: true turns the speakerphone on and stops sending local video;
            // false turns the speakerphone off and resumes local video.
            engine.setEnableSpeakerphone(mute);
            engine.muteLocalVideoStream(mute);
        }
    }

    @Override
    public void setLocalMediaEnabled(boolean enabled, boolean enabled2) {
        if (this.engine != null) {
            // enabled2 is passed straight through as the swap-width-and-height flag of
            // setVideoProfile.
            if (enabled) {
                this.engine.enableVideo();
                this.engine.setVideoProfile(64, enabled2);
                this.engine.muteLocalVideoStream(false);
                this.engine.muteLocalAudioStream(false);
                return;
            }
            // Disabling still calls enableVideo; local media is switched off by muting the
            // outgoing video and audio streams rather than by turning the video module off.
            this.engine.enableVideo();
            this.engine.muteLocalVideoStream(true);
            this.engine.muteLocalAudioStream(true);
        }
    }

    @Override
    public void configureVideoCall(boolean isVideo, boolean disableAudio, int profile, boolean swapWidthAndHeight) {
        // Always true, so remote video ends up muted exactly when isVideo is false.
        boolean muteVideo = true;
        if (engine != null) {
            if (isVideo) {
                // Only video calls enable the video module here; the profile below is set either
                // way.
                engine.enableVideo();
            }
            engine.setEnableSpeakerphone(true);
            engine.setVideoProfile(profile, swapWidthAndHeight);
            // Remote audio is always unmuted below, whatever disableAudio is.
            engine.muteLocalAudioStream(disableAudio);
            engine.muteLocalVideoStream(!isVideo);
            engine.muteAllRemoteAudioStreams(false);
            // Example: isVideo false and disableAudio false give speaker on, local audio sent,
            // local video muted, all remote audio heard and all remote video muted.
            engine.muteAllRemoteVideoStreams(isVideo ? false : muteVideo);
        }
    }

    @Override
    public boolean isEngineReady() {
        return this.engine != null;
    }

    @Override
    public boolean init(Context context, LiveListener listener, String appId) {
        boolean z = false;
        // Replaces any earlier listener; only a weak reference to the new one is kept.
        this.listenerRef = new WeakReference<>(listener);
        try {
            // Passing this object as handler is what routes every engine event into the overrides
            // below.
            this.engine = RtcEngine.create(context, appId, this);
        } catch (Exception e) {
            // A failure to create the engine is only printed; the caller learns of it from the
            // false return value.
            e.printStackTrace();
        }
        // The audio-delay counter starts again from zero on every init.
        this.qualityCounter = new AtomicInteger();
        this.qualityCounter.set(0);
        if (this.engine != null) {
            z = true;
        }
        return z;
    }

    @Override
    public int leaveChannel() {
        // Returns 0 when there is no engine, instead of the -1 that the setup and join methods
        // return.
        return this.engine != null ? this.engine.leaveChannel() : 0;
    }

    @Override
    public int setupOverlayVideo(SurfaceView view, int uid) {
        // Despite taking a uid, this binds the local stream, with render mode 3, and does not call
        // enableVideo first.
        return this.engine != null ? this.engine.setupLocalVideo(new VideoCanvas(view, 3, uid)) : -1;
    }

    @Override
    public int setupRemoteVideoAt(SurfaceView view, int uid, int renderMode) {
        int setupRemoteVideo;
        if (this.engine != null) {
            this.engine.enableVideo();
            // Same as setupRemoteVideo, except that the caller chooses the render mode instead of
            // the fixed 1.
            setupRemoteVideo = this.engine.setupRemoteVideo(new VideoCanvas(view, renderMode, uid));
        } else {
            setupRemoteVideo = -1;
        }
        return setupRemoteVideo;
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        if (this.engine != null) {
            this.engine.muteLocalAudioStream(mute);
        }
    }

    @Override
    public void muteRemoteStreams() {
        if (engine != null) {
            // With delegation on, the engine is left untouched and the listener decides how to
            // mute; if the listener has been collected, nothing is muted at all.
            if (delegateToListener) {
                LiveListener listener = getListener();
                if (listener != null) {
                    listener.setRemoteStreamsMuted(true);
                }
            } else {
                engine.muteAllRemoteVideoStreams(true);
                engine.muteAllRemoteAudioStreams(true);
            }
        }
    }

    @Override
    public void unmuteRemoteStreams() {
        if (engine != null) {
            // Mirrors muteRemoteStreams with the same delegation rule, passing false to the
            // listener or unmuting all remote video and audio.
            if (delegateToListener) {
                LiveListener listener = getListener();
                if (listener != null) {
                    listener.setRemoteStreamsMuted(false);
                }
            } else {
                engine.muteAllRemoteVideoStreams(false);
                engine.muteAllRemoteAudioStreams(false);
            }
        }
    }

    @Override
    public void enableVideo() {
        if (engine != null) {
            engine.enableVideo();
        }
    }

    @Override
    public String getCallId() {
        // Null, not an empty string, when no engine exists.
        return engine != null ? engine.getCallId() : null;
    }

    @Override
    public void switchCamera() {
        if (engine != null) {
            engine.switchCamera();
        }
    }

    @Override
    public void onApiCallExecuted(int error, String api, String result) {
        // Overrides like this one only call the base handler and forward nothing, so these events
        // never reach the LiveListener.
        super.onApiCallExecuted(error, api, result);
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        super.onAudioQuality(uid, quality, delay, lost);
        // The counter is created in init together with the engine, so this check also keeps it
        // from being used before init.
        if (engine != null) {
            // After repeated high audio delay, lower the video profile by quality level
            if (delay >= 3000) {
                // The counter only grows here; reports with a low delay do not reset it, so the
                // high-delay reports need not be consecutive.
                qualityCounter.set(qualityCounter.get() + 1);
            }
            // A delay of exactly 3000 counts toward the total but cannot trigger the step-down,
            // which needs a delay above 3000 and more than five counted reports. Example: six
            // reports with delay 3200 and quality 2 push the counter to 6, so the sixth resets it
            // to 0 and sets profile 55.
            if (delay > 3000 && qualityCounter.get() > 5) {
                qualityCounter.set(0);
                // A quality outside 1 to 4 still resets the counter but leaves the profile
                // unchanged.
                switch (quality) {
                    case 1:
                        engine.setVideoProfile(60, false);
                        break;
                    case 2:
                        engine.setVideoProfile(55, false);
                        break;
                    case 3:
                        engine.setVideoProfile(40, false);
                        break;
                    case 4:
                        engine.setVideoProfile(30, false);
                        break;
                }
            }
        }
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        super.onAudioVolumeIndication(speakers, totalVolume);
    }

    @Override
    public void onCameraReady() {
        super.onCameraReady();
    }

    @Override
    public void onConnectionInterrupted() {
        super.onConnectionInterrupted();
        // Each forwarding callback runs the base handler first and then passes the event on only
        // if the listener is still reachable.
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onConnectionInterrupted();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onConnectionLost();
        }
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onError(err);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        super.onFirstLocalVideoFrame(width, height, elapsed);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onFirstLocalVideoFrame(width, height, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        // Leaving the channel is not forwarded; LiveListener has no matching method.
        super.onLeaveChannel(stats);
    }

    @Override
    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
        super.onLocalVideoStat(sentBitrate, sentFrameRate);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onRejoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
        super.onRemoteVideoStat(uid, delay, receivedBitrate, receivedFrameRate);
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        super.onRtcStats(stats);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        // Remote mute changes are not forwarded; the listener's setRemoteStreamsMuted is called
        // only from the mute methods when delegation is on.
        super.onUserMuteAudio(uid, muted);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        super.onUserMuteVideo(uid, muted);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        LiveListener listener = getListener();
        if (listener != null) {
            listener.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onVideoStopped() {
        super.onVideoStopped();
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
    }
}
