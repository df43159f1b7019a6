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
}
