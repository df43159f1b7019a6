/*
 * Carries one message for a detail screen as a flat set of fields plus nested Choice, Location,
 * Praise and ReplyItem types, with no parent class. It holds values only: setters and getters copy
 * fields without checks, except Location, which turns coordinates into text. Identity and sender
 * fields have both getters and setters, and many display fields have only setters. categoryData,
 * replies and the JSON strings have only getters, so they get their values from outside this
 * class. labelJson and messageJson stay raw JSON text.
 */
package cn.soldalix.groups.logic.model;

import com.baidu.mapapi.model.LatLng;

/**
 * A message as its detail screen shows it (sign-in, choices, replies and praises).
 */
public class MessageModel {

    public static class Choice {


}

    /**
     * Same shape as MessageInfo.Location: coordinates are stored twice, as strings and as a LatLng
     * that no method here assigns, so the two forms are not kept in step.
     */
    public static class Location {

    private String address;
    private LatLng latLng;
    private String latitude;
    private String longitude;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * String.valueOf turns a double such as 121.47 into "121.47". The setter takes a double but
     * the getter gives a String, so a round trip needs Double.parseDouble.
     */
    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

    /**
     * A member who praised the message.
     */
    public static class Praise {
        /**
         * userId and userName have no setters, so this class never assigns them; both stay null
         * unless filled by other means.
         */
        private String userId;
        private String userName;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }

    /**
     * Like MessageInfo.ReplyItem except that children is a String, not a list of ReplyItem.
     */
    public static class ReplyItem {

    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> attachments;
    /**
     * Held as plain text, so nested replies are not objects here; code wanting a reply tree has to
     * turn this string into items itself.
     */
    private String children;
    private String content;
    private String id;
    private String msgId;
    private String toUserId;
    private String toUserName;
    private String userId;
    private String userName;

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getAttachments() {
        return attachments;
    }

    public String getChildren() {
        return children;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}

    private String businessId;
    private cn.soldalix.groups.logic.transport.data.CategoryData categoryData;
    private String classId;
    private String contentType;
    /**
     * A long, while endTime is a String, so comparing the two times needs a conversion first.
     */
    private long createTime;
    private String extra;
    private String fromUserAvatar;
    private String fromUserId;
    private String fromUserName;
    private String labelJson;
    private String messageJson;
    private String msgId;
    /**
     * Only a getter exists, so the list comes from outside this class; it is null, not empty,
     * while nothing has filled it.
     */
    private java.util.ArrayList<MessageModel.ReplyItem> replies;
    /**
     * An int with only a getter here, so it reads 0 until set from outside this class.
     */
    private int sendState;
    private String statisticsId;
    private String subAppId;
    private String topState;
    private String type;
    private String bh;
    private String categoryId;
    private String categoryName;
    private String content;
    private String endTime;
    private String fcId;
    private String groupName;
    private String groupNumber;
    private String isP;
    /**
     * isTop is an int while topState is a String. No method links them, so each must be written on
     * its own.
     */
    private int isTop;
    private int iss;
    private int likeCount;
    private int likeState;
    private String mJson;
    private String mType;
    private String rcm;
    private String re;
    /**
     * The int read flag written by setReaded; it is 0 until set and has no getter in this class.
     */
    private int readed;
    /**
     * replyCount, reviewCount and likeCount are set directly and never derived from replies, so
     * replyCount may differ from the size of that list.
     */
    private int replyCount;
    private int reviewCount;
    private String score;
    private String smName;
    private String status;
    private String targetName;
    private String title;

    public String getBusinessId() {
        return businessId;
    }

    public cn.soldalix.groups.logic.transport.data.CategoryData getCategoryData() {
        return categoryData;
    }

    public String getClassId() {
        return classId;
    }

    public String getContentType() {
        return contentType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getLabelJson() {
        return labelJson;
    }

    public String getMessageJson() {
        return messageJson;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public java.util.ArrayList<MessageModel.ReplyItem> getReplies() {
        return replies;
    }

    public int getSendState() {
        return sendState;
    }

    public String getStatisticsId() {
        return statisticsId;
    }

    public String getSubAppId() {
        return subAppId;
    }

    public String getTopState() {
        return topState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFcId(String fcId) {
        this.fcId = fcId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setIsP(String isP) {
        this.isP = isP;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setIss(int iss) {
        this.iss = iss;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public void setMJson(String mJson) {
        this.mJson = mJson;
    }

    public void setMType(String mType) {
        this.mType = mType;
    }

    public void setRcm(String rcm) {
        this.rcm = rcm;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSmName(String smName) {
        this.smName = smName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
