/*
 * Carries one chat message as a response object: sender id, name and avatar, title, content, and
 * an extension string with its type. It also holds status, group id, timestamps as a string and as
 * a number, and a messages list of further ChatMessage2 objects, so one instance can also hold a
 * batch. Some fields are public, and the rest sit behind plain getters and setters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ChatMessage2 extends BaseResp {

    public String status;

    public String groupId;

    /**
     * Numeric id, kept apart from the string msgId below.
     */
    public Long id;
    public Long ts;
    public String type;
    public String msgType;
    /**
     * Nested messages of the same type, so a message can carry a list of child messages.
     */
    public List<ChatMessage2> messages;
    public String createTime;
    /**
     * Creation time as a number, held next to the createTime string.
     */
    public Long createTimeLong;
    private String msgId;//消息id
    private String parentId; // 父节点id
    private String fromUserId;//发件人用户id
    private String fromUserName;
    private String fromUserAvatar;
    private String title; // 标题
    private String content; // 内容

    // 扩展信息
    private String extension;

    private String extensionType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    /**
     * Unboxes createTimeLong into a primitive, so createTimeLong must be set before this is
     * called; a null value throws NullPointerException.
     */
    public long getCreateTimeLong() {
        return createTimeLong;
    }

    /**
     * Writes msgId, not the public Long id field; despite the parameter name, the two stay
     * independent.
     */
    public void setMsgId(String id) {
        this.msgId = id;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserId() {
        return this.fromUserId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public String getExtensionType() {
        return extensionType;
    }

}
