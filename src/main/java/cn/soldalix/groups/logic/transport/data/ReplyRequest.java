/*
 * Wraps one reply so that it is sent as the request body's reply field.
 */
package cn.soldalix.groups.logic.transport.data;

public class ReplyRequest {
    private Reply reply;

    public void setReply(Reply reply) {
        this.reply = reply;
    }
}
