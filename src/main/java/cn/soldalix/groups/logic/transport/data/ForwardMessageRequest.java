/*
 * Request body wrapping the one ForwardMessage to forward; it stays null until setMessage is
 * called.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 转发消息请求报文
 */
public class ForwardMessageRequest {
    private ForwardMessage message;

    public ForwardMessageRequest() {
    }

    public void setMessage(ForwardMessage message) {
        this.message = message;
    }
}
