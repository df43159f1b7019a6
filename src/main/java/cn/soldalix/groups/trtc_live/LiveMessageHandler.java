/*
 * Routes incoming live-room messages by command id. Replies are parsed, saved as video meeting
 * records for the current user and passed to the listener. Action messages with action 0 or 1 are
 * parsed into a user-id payload and reported as state changes. The listener supplies the Android
 * context used for storage as well as every callback.
 */
package cn.soldalix.groups.trtc_live;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.UserSigResp;
import cn.soldalix.groups.trtc_live.listener.LiveEventListener;

import java.util.ArrayList;

public class LiveMessageHandler {

    private LiveEventListener listener;

    public LiveMessageHandler(LiveEventListener listener){
        this.listener = listener;
    }

    private void handleReplyJson(String json) {
        // A null result from fromJson reaches deliverReply, which ignores it, so an unparsable
        // reply is dropped.
        Reply reply = Reply.fromJson(json);
        deliverReply(reply);
    }

    private void handleActionMessage(String json) {
        UserSigResp.ImMessage imMessage = UserSigResp.ImMessage.parse(json);
        if (imMessage == null) return;

        // Actions 0 and 1 share one path that passes the action value through. Every other action
        // is ignored.
        switch (imMessage.action) {
            case 0:
            case 1:
                UserSigResp.UserIdPayload payload = UserSigResp.UserIdPayload.parse(imMessage.msgJson);
                listener.onStateChanged(imMessage.action, payload);
                break;
        }
    }

    public void onReady() {

    }

    // command id 1 carries a reply, 2 an action signal
    public void dispatch(int id, String data) {
        // Ids other than 1 and 2 are ignored.
        switch (id) {
            case 1:
                handleReplyJson(data);
                break;
            case 2:
                handleActionMessage(data);
                break;
        }
    }

    public void deliverReply(Reply reply) {
        // Null replies are skipped entirely: nothing is stored and the listener is not called.
        if (reply != null) {
            ArrayList<Reply> list = new ArrayList<Reply>(1);
            list.add(reply);

            // Storage happens before the listener callback. The one-element list adapts a single
            // reply to the batch saveReplies call.
            MessageManager.saveReplies(listener.getContext(), list,
                    UserInfo.getInstance().getUserId(),
                    ProviderUris.Record.videoMeetingRecordUri,
                    false);
            listener.onReply(reply);
        }
    }
}
