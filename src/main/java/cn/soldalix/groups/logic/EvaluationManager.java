/*
 * Loads the children to be appraised for one evaluation message. It bypasses enqueueCall and
 * builds the Request itself so it can attach a Params holding the message id, title and type. The
 * listener gets that Params back together with the GroupResp, so the screen can open the
 * evaluation without keeping the MessageItem.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.GrowRecordServer;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Requests of an evaluation message (type 1196): the children the user is to evaluate.
 */
public class EvaluationManager extends ServiceRequestBase {

    /**
     * What the evaluation screen needs once the relations are back: the message, its title and
     * type.
     */
    public static class Params {
        /**
         * Params is filled only by its constructor and has no setters, so its values stay as
         * built.
         */
        private String msgId;
        private String title;
        private String type;

        public Params(String msgId, String title, String type) {
            this.msgId = msgId;
            this.title = title;
            this.type = type;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    private final GrowRecordServer growRecordServer;

    public EvaluationManager(Context context) {
        super(context);
        growRecordServer = createServer(GrowRecordServer.class);
    }

    /**
     * Loads the children of the evaluation message {@code msgId}. The reply comes as request 9996
     * with a {@link Params} of the message as the request data and a {@link GroupResp} whose
     * relations are the children.
     */
    public void queryRelations(String msgId, MessageItem message, Response.ResponseListener listener) {
        Request request = new Request(9996);
        // message must not be null: its title and type are read here, before any call is created.
        request.setData(new Params(msgId, message.getTitle(), message.getType()));
        Call<GroupResp> call = growRecordServer.getAppraisalChilds(msgId);
        // This manager and the caller's listener are both handed to httpEngine.
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }
}
