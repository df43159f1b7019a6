package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 评论
 *
 */
public class Reply extends BaseData {

    /**
     * Ids and counts are boxed Longs and Integers, so null marks a value that was never set,
     * distinct from zero.
     */
    private Long id;
    public String categoryId;
    private Long  userId;
    private Long fromUserId;
    private String userName;
    private String title;
    private String fromUserName;
    private String avatar;
    private String fromUserAvatar;
    private String content;
    private String type;
    /**
     * Holds the id of whatever this reply refers to, as a string.
     */
    private String refId;//引用
    private String groupId;
    private String createTime;
    private String modifyTime;
    private String fromClientId;
    private String extension;
    private List<Media> medias;
    /**
     * parentId links this reply to another reply. It stays null unless set.
     */
    private Long parentId;
    /**
     * Notify holds user ids as strings, while userId and fromUserId are Longs.
     */
    private List<String> notify;
    private Integer praiseCount;
    private Integer isPraise;

    /**
     * Unlike the parse methods in QuestionInfo, nothing here catches a failure, so it reaches the
     * caller.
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
     * Serializes every field, including nulls as the Gson instance handles them. Unlike the toJson
     * methods in QuestionInfo, failures are not caught.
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

    /**
     * Returned as stored; a null isPraise is not converted to 0.
     */
    public Integer getIsPraise() {
        return isPraise;
    }

    public String getType() {
        return type;
    }
}
