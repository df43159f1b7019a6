/*
 * Builds a message request body: the message, its sender, group, range, category and chapter, an
 * optional ResourceUser with the resource it concerns, and paging fields such as lastId and
 * direction. Almost everything is set-only, and chapterId and range are the only values read back,
 * so the object is filled and then serialized. The same ids appear both on the request and inside
 * ResourceUser, and no setter copies one into the other, so a caller must fill each place the
 * receiver reads.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessageRequest {

    /**
     * These wrapper types stay null until set, which keeps an unset value apart from a real zero.
     */
    private Long id;
    private String type;
    private String extensionType;
    private String refId;
    private String extension;
    private Long fromUserId;
    private String fromUserName;
    private String fromUserAvatar;
    private String mediaType;
    private String status;
    private Long chapterId;
    private Long userId;
    private String fromClientId;
    private String groupId;
    private String range;
    private Long categoryId;
    /**
     * Optional; null unless setResourceUser is called.
     */
    private ResourceUser resourceUser;

    public Long getChapterId() {
        return chapterId;
    }

    public void setResourceUser(ResourceUser resourceUser) {
        this.resourceUser = resourceUser;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public String getRange() {
        return range;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Ties one user to one resource in a group. It repeats refId, chapterId, categoryId, groupId
     * and fromClientId from the outer request as its own fields.
     */
    public static class ResourceUser {
        private Long resourceId;
        private Long userId;
        private String refId;
        private Long chapterId;
        private String groupId;
        private Long categoryId;
        private String fromClientId;

        public void setResourceId(Long resourceId) {
            this.resourceId = resourceId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setChapterId(Long chapterId) {
            this.chapterId = chapterId;
        }

        public void setFromClientId(String fromClientId) {
            this.fromClientId = fromClientId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        private Long messageId;
        private String groupNumber;
        private String userName;
        private String uuid;

        /**
         * Takes a primitive long, so passing a null Long throws NullPointerException during
         * unboxing; the value is then boxed into the Long field.
         */
        public void setMessageId(long messageId) {
            this.messageId = messageId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }

    private String department;
    private String direction;
    private String groupNumber;
    /**
     * A primitive, so it reads 0 when never set and cannot be told apart from an explicit 0.
     */
    private long lastId;
    private Long msgId;
    private String uuid;

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Writes the userId field declared with the other ids above; no other setter touches it.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
