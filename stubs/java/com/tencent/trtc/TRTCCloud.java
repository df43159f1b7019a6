// Stand-in for Tencent TRTC SDK's TRTCCloud: there is no real-time video service or camera here;
// entering a room reports an error to the listener, and previews and remote views show nothing.
package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    /** Error code reported when a room is entered: no service to connect to. */
    public static final int ERR_NO_SERVICE = -1;

    private static TRTCCloud instance;
    private TRTCCloudListener listener;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (listener != null) {
            listener.onError(ERR_NO_SERVICE, "no real-time video service", null);
        }
    }

    /**
     * Calls no onExitRoom, unlike the SDK, which reports leaving to the listener.
     */
    public void exitRoom() {
    }

    /**
     * Always false: nothing is sent; the SDK returns true on success.
     */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return false;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void stopLocalPreview() {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setLocalViewRotation(int rotation) {
    }
}
