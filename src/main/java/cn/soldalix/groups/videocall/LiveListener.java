/*
 * Receives call events relayed by the engine wrapper: joins, rejoins, first frames, users going
 * offline, connection loss and errors. setRemoteStreamsMuted is not an engine event; DataCacheImpl
 * calls it from its mute methods when delegation is on.
 */
package cn.soldalix.groups.videocall;

public interface LiveListener {

    void onUserJoined(int uid, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void setRemoteStreamsMuted(boolean mute);

    void onConnectionLost();

    void onRejoinChannelSuccess(String channel, int uid, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onConnectionInterrupted();

    void onError(int err);

    void onUserOffline(int uid, int reason);

    void onFirstLocalVideoFrame(int width, int height, int elapsed);
}
