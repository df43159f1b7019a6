package cn.soldalix.groups.a;

/**
 * Events of a one-to-one (or group) video call, as the call engine (MGApp.getDataCache()) reports
 * them to the call screen (VideoChatFragment). Calls may come on the engine's own thread.
 */
public interface LiveListener {

    /** The engine reported an error code. */
    void onErrorCode(int code);

    /** The first video frame of the peer uid arrived, at w x h. */
    void onPeerVideoReady(int uid, int w, int h);

    /** The peer uid joined the channel; elapsed: ms since joining. */
    void onPeerJoined(int uid, int elapsed);

    /** The peer's audio/video state changed (1 = muted/disabled). */
    void onPeerStateChanged(int muted, int disabled, int vDisabled, int elapsed);

    /** The peer left the channel for reason. */
    void onPeerLeft(int reason, int elapsed);

    /** This user joined channel as uid. */
    void onChannelJoined(String channel, int uid, int elapsed);

    /** The local microphone was muted (true) or unmuted. */
    void onAudioMuteChanged(boolean muted);

    /** Statistics of the local video stream. */
    void onVideoStatsUpdated(int width, int height, int bitrate, int frameRate);

    /** The channel was joined again after a lost connection. */
    void onChannelRejoined(String channel, int uid, int elapsed);

    /** This user left the channel. */
    void onChannelLeft();

    /** The connection to the call server was lost. */
    void onConnectionLost();
}
