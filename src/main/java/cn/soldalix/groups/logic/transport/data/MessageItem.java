/*
 * One message entry as read from JSON. Core fields are public; detail fields are private and read
 * through getters. Several getters turn raw values into ints or longs with a default of 0:
 * createTime and status are parsed from strings, while markState and topState are unboxed. getType
 * goes the other way and turns the Integer type into text. A few setters let callers fill or
 * adjust an item, and TaskTime is a separate holder for a requested period and its reason.
 */
package cn.soldalix.groups.logic.transport.data;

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

    /**
     * Kept as raw text; getStatus parses it to an int.
     */
    public String status;

    /**
     * Stored as an Integer but handed out as text by getType, so 7 becomes "7".
     */
    public Integer type;

    public String appType;

    /**
     * Kept as raw text; getCreateTime parses it to a long.
     */
    public String createTime;

    /**
     * 信息详情
     */
    public Message message;

    /**
     * Declared as ArrayList, not List, so the getter's return type binds callers to ArrayList.
     */
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> attachments;
    private String autoSendState;
    private String avatar;
    private String categoryId;
    private String categoryName;
    private String content;
    private String description;
    private cn.soldalix.groups.logic.transport.data.DesignationMember designation;
    private String extension;
    private String extra;
    private cn.soldalix.groups.logic.transport.data.ItemInfo itemInfo;
    private Integer markState;
    private String msgId;
    private String publicState;
    private String recommendStatus;
    private String relatedId;
    private String sourceMsgId;
    private String sourceType;
    private String subType;
    private String text;
    private String title;
    private Integer topState;
    private String url;
    private String userName;
    private String userType;
    /**
     * A separate key from recommendStatus. This field can only be set and recommendStatus can only
     * be read, so setting one never changes the other.
     */
    private String recommendState;

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getAttachments() {
        return attachments;
    }

    public String getAutoSendState() {
        return autoSendState;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns 0 both for null and for any text Long.parseLong rejects, so 0 also means "unknown".
     * For example, "12345" gives 12345, while "1.5" and "abc" give 0.
     */
    public long getCreateTime() {
        try {
            return createTime == null ? 0L : Long.parseLong(createTime);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getDescription() {
        return description;
    }

    public cn.soldalix.groups.logic.transport.data.DesignationMember getDesignation() {
        return designation;
    }

    public String getExtension() {
        return extension;
    }

    public String getExtra() {
        return extra;
    }

    public cn.soldalix.groups.logic.transport.data.ItemInfo getItemInfo() {
        return itemInfo;
    }

    /**
     * Unboxes with 0 for a missing value, so callers cannot tell an absent markState from an
     * explicit 0.
     */
    public int getMarkState() {
        return markState != null ? markState : 0;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPublicState() {
        return publicState;
    }

    public String getRecommendStatus() {
        return recommendStatus;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public String getSourceMsgId() {
        return sourceMsgId;
    }

    public String getSourceType() {
        return sourceType;
    }

    /**
     * Same rule as getCreateTime, using Integer.parseInt, which does not trim: " 1" with a leading
     * space gives 0, as do "1.0" and null.
     */
    public int getStatus() {
        try {
            return status == null ? 0 : Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getSubType() {
        return subType;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Missing topState reads as 0, the same as an explicit 0.
     */
    public int getTopState() {
        return topState != null ? topState : 0;
    }

    /**
     * The type as the screens compare it ("1002", "1196" ...); null when absent.
     */
    public String getType() {
        return type != null ? String.valueOf(type) : null;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setRecommendState(String recommendState) {
        this.recommendState = recommendState;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    /**
     * A requested task time that the approver agrees to or rejects: the period and the reason
     * given for it.
     */
    public static class TaskTime {
        /**
         * All three values are kept as the strings given. Nothing here parses them or checks that
         * the start comes before the end.
         */
        private String startTime;
        private String endTime;
        private String reason;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
