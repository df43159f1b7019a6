/*
 * Request that records read state for a user's message. msgIds has no setter here, so only msgId,
 * userId and readed can be set through this class.
 */
package cn.soldalix.groups.logic.transport.data;

public class ReadStatusRequest {
    private String userId;
    /**
     * 消息id
     */
    private String msgId;
    private String[] msgIds;
    /**
     * 是否已读
     */
    private String readed;


    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setReaded(String readed) {
        this.readed = readed;
    }
}
