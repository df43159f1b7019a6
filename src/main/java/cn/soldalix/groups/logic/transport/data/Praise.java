/*
 * One like or relation record exchanged with the server. It records who (user, ref ID, name,
 * avatar, user type), on what (message and group), and adds a status, timestamps, counts and extra
 * member and recipient fields. Static factories build unsaved records from GroupRelationInfo
 * entries, copying name, user ID number, user type and avatar and stamping a caller-given type.
 * The list helpers either append one record to a caller's list or map a whole list. refId is
 * stored as text and can be set from either a String or a Long.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class Praise {

    @SuppressWarnings("unused")
    private static final String TAG = "Praise";

    private Long id;
    private Long msgId;// 被喜欢的消息的ID
    private String groupId;
    private Long userId;
    private String refId;
    private String status;
    private String name;
    private String avatar;
    private String createTime;
    private String lastModifyTime;
    private String remark;
    private String userType;
    private String type;

    private Integer isPraise;
    private Integer isForward;
    private String extension;
    private Integer count;
    private Float value;
    public String userName;
    public Integer sort;
    public Praise() {
    }

    /**
     * The result has only name, ref ID, user type, avatar and type set; id, msgId, groupId and all
     * other fields stay null for the caller to fill.
     */
    public static Praise fromRelationInfo(GroupRelationInfo info, String type) {
        Praise praise = new Praise();
        praise.setName(info.getName());
        praise.setRefId(info.getUserIdNumber());
        praise.setUserType(info.getUserType());
        praise.setAvatar(info.getAvatarUrl());
        praise.setType(type);
        return praise;
    }

    /**
     * Appends the new record to the given list and also returns it, so the caller can set further
     * fields on the same object the list holds.
     */
    public static Praise addRelationInfo(GroupRelationInfo info, String type, List<Praise> list) {
        Praise praise = Praise.fromRelationInfo(info, type);
        list.add(praise);
        return praise;
    }

    /**
     * The result is sized to the input and keeps its order, with one record per relation info. An
     * empty list gives an empty result, and a null list fails with a NullPointerException on
     * size().
     */
    public static List<Praise> fromRelationInfos(List<GroupRelationInfo> relationInfos, String type) {
        List<Praise> praises = new ArrayList<Praise>(relationInfos.size());
        for (GroupRelationInfo info : relationInfos) {
            praises.add(fromRelationInfo(info, type));
        }
        return praises;
    }
    public String getExtension() {
        return extension;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public void setIsPraise(Integer isPraise) {
        this.isPraise = isPraise;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRefId() {
        return refId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    /**
     * Stores the number as decimal text, so 42L becomes "42". A null Long clears the field;
     * without the check, String.valueOf would store the text "null".
     */
    public void setRefId(Long refId) {
        this.refId = refId == null ? null : String.valueOf(refId);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setName(String name) {this.name = name;}

    public Long getMsgId() {
        return msgId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getUserId() {
        return userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setUserType(String userType) {this.userType = userType;}

    public String getAvatar() {
        return avatar;
    }

    public Integer getIsPraise() {
        return isPraise;
    }

    public Integer getIsForward() {
        return isForward;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getType() {
        return type;
    }

    public String getUserType() {return userType;}

    public Integer getCount() {
        return count;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Float getValue() {
        return value;
    }

    /**
     * These member and recipient fields have setters but no getters in this class.
     */
    private String memberType;
    private String mobile;
    private String recipientType;
    private Long relationId;
    private String role;
    private String targetType;

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRecipientType(String recipientType) {
        this.recipientType = recipientType;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Writes lastModifyTime, which has no setter under its own name.
     */
    public void setModifyTime(String modifyTime) {
        this.lastModifyTime = modifyTime;
    }
}
