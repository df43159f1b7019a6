/*
 * Runs one TRTC live room session and relays its events to a weakly held host. init binds the
 * shared TRTCCloud to this listener and requests a user signature. The response to that request
 * (id 69634) supplies the signature and app id that enterRoom uses to join the room with fixed
 * encoder settings. When members enter, their profiles are fetched (id 12) and cached in
 * roomInfos, and each is removed on exit. Chat text travels as custom command 1 carrying Reply
 * JSON. LiveMessageHandler stores and forwards both sent and received replies.
 */
package cn.soldalix.groups.trtc_live;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VideoMeetingRequester;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.UserInfoResp;
import cn.soldalix.groups.logic.transport.data.UserSigResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.trtc_live.listener.LiveEventListener;
import cn.soldalix.groups.utils.DateTimeUtil;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrtcLiveManagerImpl extends TRTCCloudListener implements Response.ResponseListener , TrtcLiveManager {

    private TRTCCloud trtcCloud;

    private TRTCCloudDef.TRTCParams roomParams;

    /**
     * init stores scene and roomId, and enterRoom reads them later, after the signature response
     * arrives.
     */
    private int scene;

    private int roomId;

    private final VideoMeetingRequester requestSender;

    /**
     * Callbacks read the host through getHost and skip it once it has been collected.
     */
    private WeakReference<LiveEventListener> hostRef;

    public String userId;

    /**
     * Member profiles keyed by numeric user id. Responses with request id 12 fill it, and
     * onUserExit removes entries.
     */
    public Map<Long, ModifyMobileRequest.BodyInfo> roomInfos;

    private final LiveMessageHandler messageHandler;

    private final String roomType;

    public TrtcLiveManagerImpl(LiveEventListener eventLis,String roomType) {
        hostRef = new WeakReference<>(eventLis);
        roomInfos = new HashMap<>();
        requestSender = new VideoMeetingRequester(eventLis.getContext().getApplicationContext());
        messageHandler = new LiveMessageHandler(eventLis);
        userId = UserInfo.getInstance().getUserId();
        this.roomType = roomType;
    }

    private Context getContext() {
        LiveEventListener weakRef = hostRef.get();
        // Returns null once the host is gone. init and sendMessage pass that value straight on.
        return weakRef != null ? weakRef.getContext() : null;
    }

    private LiveEventListener getHost() {
        return hostRef.get();
    }

    @Override
    public ModifyMobileRequest.BodyInfo getRoomInfo(String userId) {
        // Long.valueOf throws NumberFormatException for a non-numeric id. The lookup returns null
        // for a user whose profile has not arrived yet or who has left.
        return roomInfos.get(Long.valueOf(userId));
    }

    @Override
    public void destroy() {
        // The null check lets destroy run before init or run twice. The shared instance is
        // destroyed even if this manager never obtained it.
        if (null != trtcCloud) {
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
            trtcCloud = null;
        }
        messageHandler.onReady();
        TRTCCloud.destroySharedInstance();
    }

    @Override
    public void init(int roomId, int scene) {
        // init must precede the view and send methods, because they dereference trtcCloud. Joining
        // the room is deferred until the signature response succeeds.
        trtcCloud = TRTCCloud.sharedInstance(getContext());
        trtcCloud.setListener(this);
        this.scene = scene;
        this.roomId = roomId;
        // The weak wrapper drops the response if this manager has been collected before it
        // arrives.
        requestSender.requestTrtcToken(roomType, new WeakRefResponseListener(this));
    }

    @Override
    public void sendCustomCmd(int cmdId, String message) {
        try {
            // Java guarantees UTF-8 support, so this catch is not expected to run.
            byte[] messageBytes = message.getBytes("UTF-8");
            // The true and false flags ask TRTC for reliable but unordered delivery.
            trtcCloud.sendCustomCmdMsg(cmdId, messageBytes, true, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T extends View> void stopLocalView(final T localView) {
        ((TXCloudVideoView)localView).setUserId(null);
        trtcCloud.stopLocalPreview();
    }

    @Override
    public <T extends View> void startLocalView(T view, int fillMode) {
        TXCloudVideoView localView = (TXCloudVideoView)view;
        localView.setUserId(userId);
        trtcCloud.setLocalViewFillMode(fillMode);
        // The camera mode (the true argument) is chosen here rather than passed in by the caller.
        trtcCloud.startLocalPreview(true, localView);
    }

    @Override
    public void startRemoteView(View view, String userId) {
        TXCloudVideoView remoteView = (TXCloudVideoView)view;
        remoteView.setUserId(userId);
        trtcCloud.setRemoteViewFillMode(userId, 0);
        trtcCloud.startRemoteView(userId, remoteView);
    }

    public void enterRoom(String userSig, int appId) {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolutionMode = 0;
        encParam.videoResolution = 112;
        // Fixed encoder settings: 15 frames per second at a bitrate of 600 kbps.
        encParam.videoFps = 15;
        encParam.videoBitrate = 600;
        trtcCloud.setVideoEncoderParam(encParam);
        trtcCloud.setLocalViewRotation(1);

        roomParams = new TRTCCloudDef.TRTCParams();
        // The user id is read from UserInfo at entry time, not taken from the userId field
        // captured in the constructor.
        roomParams.userId = UserInfo.getInstance().getUserId();
        roomParams.sdkAppId = appId;
        roomParams.roomId = roomId;
        roomParams.userSig = userSig;
        trtcCloud.enterRoom(roomParams, scene);
    }

    @Override
    public void sendMessage(String message, String messageId) {
        UserInfo userInfo = UserInfo.getInstance();
        Reply r = new Reply();
        r.setContent(message);
        // Long.valueOf on the user id and on messageId throws NumberFormatException for
        // non-numeric input, before anything is sent.
        r.setUserId(Long.valueOf(userInfo.getUserId()));
        r.setUserName(userInfo.getName());
        r.setCreateTime(DateTimeUtil.formatDateTime(getContext(), new Date()));
        r.setMessageId(Long.valueOf(messageId));
        r.setClientId(MGApp.getClientId(getContext()));

        final String replyJson = r.toJson();

        // A null message still builds a reply and delivers it locally, but nothing is sent to the
        // room.
        if (message != null) {
            sendCustomCmd(1, replyJson);
        }
        // The sender's own reply goes through the same storage and callback path as replies
        // received from the room.
        messageHandler.deliverReply(r);
    }

    @Override
    public void onEnterRoom(long result) {
        super.onEnterRoom(result);
        LiveEventListener listener = getHost();
        if (listener!=null) listener.onClose();
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        super.onError(errCode, errMsg, extraInfo);
    }

    @Override
    public void onExitRoom(int reason) {
        super.onExitRoom(reason);
    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        super.onRecvCustomCmdMsg(userId, cmdID, seq, message);
        // Command 1 is handled here instead of through dispatch, so the sender id reported by TRTC
        // overwrites any user id in the JSON. Other ids go to dispatch, which handles 2 and
        // ignores the rest.
        if (cmdID == 1) {
            Reply reply = Reply.fromJson(new String(message));
            if (reply != null) {
                reply.setUserId(Long.valueOf(userId));
            }
            messageHandler.deliverReply(reply);
        } else {
            messageHandler.dispatch(cmdID, new String(message));
        }
    }


    @Override
    public void onResponse(Response response) {
        // A null response, null data or a code other than 1 ends handling silently. The cast
        // assumes every payload is a BaseResp.
        if (response == null) return;
        Request request = response.getRequestInfo();
        Object oBj = response.getData();
        if (oBj == null) return;
        BaseResp baseResp = (BaseResp) oBj;
        if (baseResp.getCode() != 1) return;
        // The request id set when the request was sent decides which response subtype the payload
        // is cast to.
        switch (request.getRequestId()) {
            // TRTC user signature
            case 69634: {
                UserSigResp userSigResp = (UserSigResp) baseResp;
                UserSigResp.UserSig userSig = userSigResp.userSig;
                if (userSig != null) enterRoom(userSig.userSig, userSig.appId);
                break;
            }
            // user info of a room member
            case 12: {
                UserInfoResp userResp = (UserInfoResp) baseResp;
                ModifyMobileRequest.BodyInfo bodyInfo = userResp.getUser();
                // Stored under the profile's own id. getRoomInfo and onUserExit look entries up by
                // the TRTC user id, so the two ids must match for lookups and removals to work.
                roomInfos.put(bodyInfo.getId(), bodyInfo);
                if (getHost() != null) getHost().onResult(bodyInfo);
                break;
            }
        }
    }

    @Override
    public void onUserEnter(String userId) {
        super.onUserEnter(userId);
        LiveEventListener listener = getHost();
        if (listener != null) listener.onMessage(userId);
        // Each entering user triggers one profile request, and any cached entry is replaced when
        // the response arrives.
        requestSender.requestUserInfo(userId, new WeakRefResponseListener(this));
    }

    @Override
    public void onUserExit(String userId, int reason) {
        super.onUserExit(userId, reason);
        // Removing a user whose profile never arrived does nothing.
        roomInfos.remove(Long.valueOf(userId));
        if (getHost() != null) {
            getHost().onError(userId);
        }
    }
}
