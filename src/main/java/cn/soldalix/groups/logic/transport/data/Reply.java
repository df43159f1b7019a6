/*
 * Represents a comment or reply with its author, target user, text, media, mentions, likes and
 * timestamps, decoded from and encoded to JSON. parse decodes through the shared GsonUtil instance
 * and lets exceptions escape. fromJson returns null for null or blank input and for a
 * JsonParseException, and decodes with a newly built default Gson. Several similar values sit in
 * separate fields that share no data, such as medias and mediaList, notify and notifyUserIds,
 * messageId and msgId, and isPraise and likeStatus, so code must read the same field it writes.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 评论
 *
 */
public class Reply extends BaseData {

    private Long id;
    public String categoryId;
    /**
     * userId and fromUserId are Longs here, while replyToUserId is text, so ids need converting
     * when moved between them.
     */
    private Long  userId;
    private Long fromUserId;
    private String userName;
    private String title;
    private String fromUserName;
    private String avatar;
    private String fromUserAvatar;
    private String content;
    private String type;
    private String refId;//引用
    private String groupId;
    private String createTime;
    private String modifyTime;
    private String fromClientId;
    private String extension;
    /**
     * medias has its own setter and getter; mediaList below is a separate ArrayList with separate
     * accessors.
     */
    private List<Media> medias;
    private Long parentId;
    private List<String> notify;
    private Integer praiseCount;
    /**
     * Separate from likeStatus below; setting one leaves the other unchanged.
     */
    private Integer isPraise;

    /**
     * No try: malformed JSON throws to the caller, unlike fromJson.
     */
    public static Reply parse(String line) {
        return GsonUtil.getGson().fromJson(line, Reply.class);
    }

    public Long getId() {
        return id;
    }

    public void setPraiseCount(Integer praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setNotify(List<String> notify) {
        this.notify = notify;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIsPraise(Integer isPraise) {
        this.isPraise = isPraise;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getFromClientId() {
        return fromClientId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRefId() {
        return refId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getExtension() {
        return extension;
    }

    public List<String> getNotify() {
        return notify;
    }

    /**
     * Encodes with the shared GsonUtil instance, the same one parse decodes with.
     */
    public String toJson() {
        return GsonUtil.getGson().toJson(this);
    }

    public List<Media> getMedias() {
        return medias;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public Integer getIsPraise() {
        return isPraise;
    }

    public String getType() {
        return type;
    }

    /**
     * In this class, private fields that have only a setter are read by nothing but JSON encoding,
     * and those that have only a getter get their values only from JSON decoding.
     */
    private String avatarUrl;
    private String json;
    private Integer likeCount;
    private Integer likeStatus;
    private java.util.ArrayList<cn.soldalix.groups.logic.transport.data.Media> mediaList;
    private String remark;
    private String replyToName;
    private String replyToUserId;
    private Long replyUserId;
    private String senderName;
    private Long toUserId;
    private java.util.ArrayList<String> atList;
    private java.util.ArrayList<String> atUserIds;
    private java.util.ArrayList<String> atUsers;
    private String cTime;
    private String clientId;
    private String fromType;
    private String groupNumber;
    private String intro;
    private String mTime;
    private Long messageId;
    private Long msgId;
    private java.util.List<String> notifyUserIds;
    private String prefix;
    private String replyUserName;
    private String toUserName;
    private String userIntro;
    private String userTitle;
    private String uuid;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getJson() {
        return json;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public Integer getLikeStatus() {
        return likeStatus;
    }

    /** Whether the user liked the reply (EnableFlag.ENABLED when so); same as getLikeStatus. */
    public Integer getLikeFlag() {
        return likeStatus;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.transport.data.Media> getMediaList() {
        return mediaList;
    }

    public void setMediaList(java.util.ArrayList<cn.soldalix.groups.logic.transport.data.Media> mediaList) {
        this.mediaList = mediaList;
    }

    public String getRemark() {
        return remark;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public String getReplyToUserId() {
        return replyToUserId;
    }

    public Long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(Long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getSenderName() {
        return senderName;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public void setAtList(java.util.ArrayList<String> atList) {
        this.atList = atList;
    }

    public void setAtUserIds(java.util.ArrayList<String> atUserIds) {
        this.atUserIds = atUserIds;
    }

    public void setAtUsers(java.util.ArrayList<String> atUsers) {
        this.atUsers = atUsers;
    }

    /**
     * setCTime and setMTime write cTime and mTime, which are distinct from createTime and
     * modifyTime.
     */
    public void setCTime(String cTime) {
        this.cTime = cTime;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMTime(String mTime) {
        this.mTime = mTime;
    }

    /**
     * setMessageId and setMsgId fill two separate fields, and getMsgId reads msgId only.
     */
    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setNotifyUserIds(java.util.List<String> notifyUserIds) {
        this.notifyUserIds = notifyUserIds;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserIntro(String userIntro) {
        this.userIntro = userIntro;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    /**
     * Null or whitespace-only text returns null before any parsing; for example "  " trims to
     * length 0. A JsonParseException, which also covers Gson's syntax errors, gives null, while
     * other runtime exceptions still propagate. A new default Gson is built on every call, so no
     * settings of the GsonUtil instance apply here.
     */
    public static Reply fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, Reply.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * ts and isQuery are public and have no accessors; isQuery is held as text, not as a boolean.
     */
    public Long ts;
    public String isQuery;

    private String clientInfo;

    public Long getMsgId() {
        return msgId;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    private String replyAvatar;

    public String getReplyAvatar() {
        return replyAvatar;
    }

    public void setReplyAvatar(String replyAvatar) {
        this.replyAvatar = replyAvatar;
    }

    public String getUuid() {
        return uuid;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    private String replyMsgId;

    public String getReplyMsgId() {
        return replyMsgId;
    }

    public void setReplyMsgId(String replyMsgId) {
        this.replyMsgId = replyMsgId;
    }

    /**
     * Takes a primitive long and stores its decimal text, e.g. 42 becomes "42", so
     * getReplyToUserId returns a String; a null id cannot be passed.
     */
    public void setReplyToUserId(long replyToUserId) {
        this.replyToUserId = String.valueOf(replyToUserId);
    }
}
