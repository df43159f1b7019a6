/*
 * Holds one message recipient's group, name, status, type, user id and avatar, each filled through
 * its own setter.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A recipient of a message.
 */
public class Recipient {

    private String groupId;
    private String name;
    private String status;
    private String type;
    private Long userId;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * avatar sits after the setters but is an ordinary field; no getter reads any of these fields
     * here.
     */
    private String avatar;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
