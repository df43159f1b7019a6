/*
 * Declares the callbacks a live-session component reports through: a Context to work with, errors,
 * closing, text messages, request results, replies, and state changes that carry a user payload.
 */
package cn.soldalix.groups.trtc_live.listener;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.UserSigResp;

public interface LiveEventListener {
    Context getContext();
    void onError(String message);
    void onClose();
    void onMessage(String message);
    void onResult(ModifyMobileRequest.BodyInfo resp);
    void onReply(Reply resp);
    void onStateChanged(int state, UserSigResp.UserIdPayload resp);
}
