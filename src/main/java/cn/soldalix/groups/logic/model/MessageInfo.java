/*
 * Holds one message's detail view on top of the fields inherited from Message2. Nested Location,
 * PraiseItem and ReplyItem types carry the place, the praising members and a tree of replies,
 * while plain String fields carry flags, links and raw JSON text such as extJson and mediaJson.
 * The class only stores values and does no parsing or checking. markRead is the one method with
 * behaviour, and it writes through the inherited setReaded, so the read state lives in the
 * superclass rather than in a field declared here.
 */
package cn.soldalix.groups.logic.model;

import com.baidu.mapapi.model.LatLng;

/**
 * A message of an official account as its detail screen shows it, with its replies, praises, location and options.
 */
public class MessageInfo extends Message2 {

    /**
     * Place attached to the message. The coordinates are kept twice, as text in latitude and
     * longitude and as a LatLng, and nothing here keeps the two in step.
     */
    public static class Location {

    private String address;
    /**
     * No method in this class assigns latLng, so getLatLng returns null unless the field is filled
     * by other means.
     */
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
     * Stores the coordinate as text by String.valueOf, so 31.23 becomes "31.23". getLatitude hands
     * back that string, not a number, so a caller needing a double must parse it again.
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

    public static class Option {


}

    /**
     * None of the fields has a setter, so only the two-argument constructor gives them values; the
     * no-argument one leaves both null.
     */
    public static class PraiseItem {

    private String userId;
    private String userName;

    public PraiseItem() {
    }

    public PraiseItem(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}

    /**
     * children holds further ReplyItem objects, so replies nest into a tree whose top level is the
     * replyItems list of the message.
     */
    public static class ReplyItem {

    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> attachments;
    private java.util.List<ReplyItem> children;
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

    private String canReply;
    private String extJson;
    private String extType;
    private cn.soldalix.groups.logic.transport.data.MessageJson json;
    private String linkUrl;
    private MessageInfo.Location location;
    /**
     * Top level of the reply tree; nested replies sit in each item's children, so counting every
     * reply means walking that tree rather than taking this list's size.
     */
    private java.util.ArrayList<MessageInfo.ReplyItem> replyItems;
    private String richContent;
    private String subtitle;
    private String typeName;
    private String url;
    private String collected;
    private String courseName;
    private String ext;
    private String filterId;
    private String filterName;
    /**
     * Marked transient, so if this object is serialized the field is left out and comes back null;
     * it must then be set again through setFormattedContent.
     */
    private transient CharSequence formattedContent;
    private String hiddenComment;
    private String knowledgeId;
    private String mediaJson;
    private String mediaType;
    private String praised;
    private String reviewCommentIds;
    /**
     * An int while the other flags here are Strings, so it reads 0 rather than null when never
     * set.
     */
    private int shared;
    private String titleValue;
    private String typeValue;


    public String getCanReply() {
        return canReply;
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











    public cn.soldalix.groups.logic.transport.data.MessageJson getJson() {
        return json;
    }



    public String getLinkUrl() {
        return linkUrl;
    }

    public MessageInfo.Location getLocation() {
        return location;
    }




    public java.util.ArrayList<MessageInfo.ReplyItem> getReplyItems() {
        return replyItems;
    }

    public String getRichContent() {
        return richContent;
    }


    public String getSubtitle() {
        return subtitle;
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


    public void setHiddenComment(String hiddenComment) {
        this.hiddenComment = hiddenComment;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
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


    public void setReviewCommentIds(String reviewCommentIds) {
        this.reviewCommentIds = reviewCommentIds;
    }



    public void setShared(int shared) {
        this.shared = shared;
    }



    public void setTitleValue(String titleValue) {
        this.titleValue = titleValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
    /**
     * Sets the inherited read flag to 1 through setReaded from the superclass chain; no field
     * declared in this class changes.
     */
    public void markRead() {
        setReaded(1);
    }
}
