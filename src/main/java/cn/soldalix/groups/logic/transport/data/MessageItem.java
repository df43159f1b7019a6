package cn.soldalix.groups.logic.transport.data;

/**
 * Message entry used by MessageListResp templates; all fields are public and null when absent.
 */
public class MessageItem {
    public String id;

    /**
     * 用户id
     */
    public String userId;

    /**
     * 群组id
     */
    public String groupId;

    public String status;

    /**
     * Boxed Integer; absent means null.
     */
    public Integer type;

    public String appType;

    public String createTime;

    /**
     * 信息详情
     */
    public Message message;
}
