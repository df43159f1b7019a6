/*
 * Holds a message's payload as read-only data. Every field is private and exposed only through
 * getters, so values are fixed when the object is filled from JSON, and no method here changes
 * them. The nested LikeInfo and Location types and the shared ContentItem and SignatureData types
 * give the structured parts. The fields named payload and ending in Json keep raw text.
 */
package cn.soldalix.groups.logic.model;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.SignatureData;

/**
 * A message's payload as the message cards and the scan-code screens read it from JSON: what
 * kind of message it is (type, messageType, viewType), where it belongs (message, publish and
 * group ids, school), its text and JSON parts, a QR code, a location, a signature, and its read, like and
 * reply counts. isSending is true while a local message is still being sent.
 */
public class ScanPayload {

    /**
     * msgId and messageId are kept apart, and neither getter falls back to the other, so a payload
     * may carry either, both or neither.
     */
    private String msgId;
    private String messageId;
    private String publishId;
    private String type;
    private String messageType;
    /**
     * A primitive int beside the String type and messageType, so it is 0 rather than null when
     * never set.
     */
    private int viewType;
    private String groupId;
    private String groupNumber;
    private String schoolName;
    private String headTeacherName;
    private String studentName;
    private String studentNames;
    private String title;
    private String text;
    private String content;
    private String remark;
    private String payload;
    private String jsonData;
    private String contentJson;
    private String infoJson;
    private String extraJson;
    private String extraData;
    private String qrcodeUuid;
    private String qrcodeUrl;
    /**
     * createTime and date are two independent long values, each 0 when never set, and no method
     * prefers one over the other.
     */
    private long createTime;
    private long date;
    private boolean latestOnly;
    /**
     * A boolean field starts false, so a payload that never sets it reads as not sending.
     */
    private boolean sending;
    private int readCount;
    private int likeCount;
    /**
     * The counts are stored values, not computed from likes, so likeCount and the size of likes
     * can differ.
     */
    private int replyCount;
    /**
     * Null rather than empty when nothing fills it, since no code here creates a list.
     */
    private List<LikeInfo> likes;
    /** The parts of the message's content (images, files ...), each with its type and address. */
    private List<cn.soldalix.groups.logic.content.ChatContentStore.ContentItem> contentItems;
    private Location location;
    private SignatureData signatureData;

    public String getMsgId() {
        return msgId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPublishId() {
        return publishId;
    }

    public String getType() {
        return type;
    }

    public String getMessageType() {
        return messageType;
    }

    public int getViewType() {
        return viewType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getHeadTeacherName() {
        return headTeacherName;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentNames() {
        return studentNames;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getPayload() {
        return payload;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getContentJson() {
        return contentJson;
    }

    public String getInfoJson() {
        return infoJson;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getQrcodeUuid() {
        return qrcodeUuid;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDate() {
        return date;
    }

    public boolean isLatestOnly() {
        return latestOnly;
    }

    public boolean isSending() {
        return sending;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public List<cn.soldalix.groups.logic.content.ChatContentStore.ContentItem> getContentItems() {
        return contentItems;
    }

    public List<LikeInfo> getLikes() {
        return likes;
    }

    public Location getLocation() {
        return location;
    }

    public SignatureData getSignatureData() {
        return signatureData;
    }

    /**
     * Who liked the message.
     */
    public static class LikeInfo {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Where the message was sent from.
     */
    public static class Location {
        /**
         * Coordinates are doubles here, unlike the String coordinates of MessageInfo.Location and
         * MessageModel.Location, so values passed between them need converting.
         */
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
