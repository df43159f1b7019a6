/*
 * Builds a complaint about a message as a request body: the message and its type, who sent it, the
 * complaint type and reason, and a reference id. Only setters exist, so callers fill it and hand
 * it on to be serialized by field name.
 */
package cn.soldalix.groups.logic.transport.data;

public class ComplainRequest {
    private String complainReason;
    private String complainType;
    private String fromUserId;
    private String msgId;
    private String msgType;
    private String refId;


    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setComplainType(String complainType) {
        this.complainType = complainType;
    }

    public void setComplainReason(String complainReason) {
        this.complainReason = complainReason;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    /**
     * These fields are set apart from complainReason, complainType and fromUserId. No setter fills
     * both sets, so a caller must set the names the receiving side reads.
     */
    private String reason;
    private String status;
    private String type;
    private String userId;
    private String uuid;

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
