package cn.soldalix.groups.logic.model;

import com.baidu.mapapi.model.LatLng;

/**
 * A message of an official account as its detail screen shows it, with its replies, praises, location and options.
 */
public class MessageInfo {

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

    public static class Option {


}

    public static class PraiseItem {

    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}

    public static class ReplyItem {

    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentData.AudioAttachment> attachments;
    private java.util.List<ReplyItem> children;
    private String content;
    private String id;
    private String msgId;
    private String toUserId;
    private String toUserName;
    private String userId;
    private String userName;

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentData.AudioAttachment> getAttachments() {
        return attachments;
    }

    public java.util.List<ReplyItem> getChildren() {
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

    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentTables.Attachment> attachments;
    private String canReply;
    private String categoryId;
    private String content;
    private long createTime;
    private String extJson;
    private String extType;
    private String fromUserAvatar;
    private String fromUserId;
    private String fromUserName;
    private String groupNumber;
    private String htmlContent;
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentTables.Attachment> images;
    private cn.soldalix.groups.logic.transport.data.MessageJson json;
    private int likeCount;
    private String linkUrl;
    private MessageInfo.Location location;
    private String msgId;
    private String parentId;
    private java.util.ArrayList<MessageInfo.ReplyItem> replyItems;
    private String richContent;
    private int sendStatus;
    private String subtitle;
    private String title;
    private String type;
    private String typeName;
    private String url;
    private String collected;
    private String courseId;
    private String courseName;
    private String ext;
    private String filterId;
    private String filterName;
    private transient CharSequence formattedContent;
    private String groupName;
    private String hiddenComment;
    private String knowledgeId;
    private int localStatus;
    private String mediaJson;
    private String mediaType;
    private String praised;
    private int readed;
    private int replyCount;
    private String reviewCommentIds;
    private int reviewCount;
    private String score;
    private int shared;
    private String status;
    private String targetName;
    private String titleValue;
    private String typeValue;

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentTables.Attachment> getAttachments() {
        return attachments;
    }

    public String getCanReply() {
        return canReply;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExtJson() {
        return extJson;
    }

    public String getExtType() {
        return extType;
    }

    public void setExtType(String extType) {
        this.extType = extType;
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

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentTables.Attachment> getImages() {
        return images;
    }

    public cn.soldalix.groups.logic.transport.data.MessageJson getJson() {
        return json;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public MessageInfo.Location getLocation() {
        return location;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getParentId() {
        return parentId;
    }

    public java.util.ArrayList<MessageInfo.ReplyItem> getReplyItems() {
        return replyItems;
    }

    public String getRichContent() {
        return richContent;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUrl() {
        return url;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFormattedContent(CharSequence formattedContent) {
        this.formattedContent = formattedContent;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHiddenComment(String hiddenComment) {
        this.hiddenComment = hiddenComment;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public void setMediaJson(String mediaJson) {
        this.mediaJson = mediaJson;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setPraised(String praised) {
        this.praised = praised;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReviewCommentIds(String reviewCommentIds) {
        this.reviewCommentIds = reviewCommentIds;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTitleValue(String titleValue) {
        this.titleValue = titleValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
    public void markRead() {
        this.readed = 1;
    }
}
