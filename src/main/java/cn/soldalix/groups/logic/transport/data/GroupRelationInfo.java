/*
 * Models a user related to a group: a member record built from a contact or Praise record, parsed
 * from and written to JSON with Gson, and shown in list and selection views. The static factories
 * copy a few identity fields into a fresh instance, while the parse and serialize helpers move
 * whole objects and lists through GsonHelper's Gson. Identity has two parts: id is the relation
 * id, returned by getRelationId and getRelatedId, while userId is a string that getId and
 * getUserIdNumber turn into a Long. equals and hashCode compare by userId alone. Row, column and
 * selection state sit on the same object so a view can keep its place in it.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.GsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装群相关联的用户
 */
public class GroupRelationInfo extends BaseData implements SelectManagerView.ManagerItem, MultiItemEntity {

    /**
     * Relation id, not the user id: getRelationId and getRelatedId return it, while getId returns
     * the parsed userId.
     */
    public Long id;
    public String groupId;
    /**
     * Kept as a string and parsed on demand by getUserIdNumber, so a non-numeric value makes getId
     * throw NumberFormatException; equality and hashing use this field alone.
     */
    public String userId;
    public String name;
    public String avatar;
    public Integer age;
    public Integer sex;
    public String pinyin;
    public String type;
    public Integer isAudit;
    public String remark;
    public String localRemark;
    public String mobile;
    public String subject;
    public String isGroup;
    public String isHeadteacher;
    public Long categoryId;
    public String extension;
    public List<BandRequest.BindResult> cards;
    public List<MetaData> metaDatas;
    public String userType;
    //开放后台账号
    public Integer openAccount;
    //激活状态
    public UserState userState;
    public String job;
    public String idcard;
    public String commonJson;
    public String userJson;
    /**
     * Nested relations of this same type, which Gson fills recursively from the JSON.
     */
    public List<GroupRelationInfo> userRelations;
    public Integer height;
    public Integer weight;
    public Integer shoeSize;
    public String birthDay;
    public String groupName;
    public List<School> schools;
    public String studentNo;
    public String msgId;
    public Long fromId;
    public Integer isStay;
    public Integer approveOrder;
    public Integer level;
    public String createTime;
    public String modifyTime;
    /**
     * Package-private, unlike its neighbours; read and written through getUserName and
     * setUserName.
     */
    String userName;
    public String parentId;
    /**
     * Nothing in this class writes it, so it holds a value only after JSON parsing fills it;
     * getLogo reads it.
     */
    private String logo;
    /**
     * Boxed so an absent JSON value stays null; getItemType maps that null to 0.
     */
    public Integer itemType;

    public String isNeedLoadMore;
    public String rule;

    //    活码
    public String qrcode;
    public String appType;
    public Integer index;

    /**
     * Non-static inner class, so code creating one directly needs an enclosing GroupRelationInfo;
     * instances are reached through data (getData) and healthData (getHealthData).
     */
    public class HealthData {
        public String sickData;
        public String type;
        public String groupId;
        public String extension;
        public String data;
        public String categoryIds;
        public Long userId;
        public String diagnosisCauseId;
        public String name;
        public Double temperature;// 体温

        public String getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        public String getCategoryIds() {
            return categoryIds;
        }

        public String getExtension() {
            return extension;
        }

    /**
     * These fields and the getters after them are still members of HealthData: its closing brace
     * comes after getTemperature, whatever the indentation suggests.
     */
    private String remark;
    private String status;
    private String statusName;
    private String symptomIds;

    public String getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getSymptomIds() {
        return symptomIds;
    }

    public Double getTemperature() {
        return temperature;
    }
}

    /**
     * Read by getData; healthData further down is a separate field of the same type read by
     * getHealthData, so JSON under either key fills only its own field.
     */
    public HealthData data;

    /**
     * Static and Serializable, so a school entry can be created and passed on without an enclosing
     * relation.
     */
    public static class School implements Serializable {
        public Long id;
        public String name;
        public String extension;
        public String avatar;
        public Long userId;
        public String groupId;
    }

    /**
     * Builds a partial relation from a group member: only name, userId, userType, avatar and type
     * are set, with type taking the member's person id; id stays null, so getRelationId returns
     * null afterwards.
     */
    public static GroupRelationInfo fromContactInfo(ContentQueries.GroupMember info) {
        GroupRelationInfo ri = new GroupRelationInfo();
        ri.setName(info.getName());
        // A null boxed id stays a null reference rather than the text "null", so
        // isIncomplete() can flag it.
        ri.setUserId(info.getUserId() == null ? null : String.valueOf(info.getUserId()));
        ri.setUserType(info.getUserType());
        ri.setAvatar(info.getAvatar());
        ri.setType(info.getPersonId());
        return ri;
    }

    /**
     * Copies id, name, userId, userType, avatar and type from a Praise record; userId follows the
     * same null rule as fromContactInfo, and the record's id becomes the relation id.
     */
    public static GroupRelationInfo fromUserRecord(Praise userRecord) {
        GroupRelationInfo ri = new GroupRelationInfo();
        ri.setId(userRecord.getId());
        ri.setName(userRecord.getName());
        ri.setUserId(userRecord.getUserId() == null ? null : String.valueOf(userRecord.getUserId()));
        ri.setUserType(userRecord.getUserType());
        ri.setAvatar(userRecord.getAvatar());
        ri.setType(userRecord.getType());
        ri.setUserId(userRecord.getUserId() == null ? null : String.valueOf(userRecord.getUserId()));
        ri.setId(userRecord.getId());
        return ri;
    }

    /**
     * True only when both identifiers are missing: a userId that StringUtils.isEmpty reports empty
     * and a null relation id. For example userId null with id 5 is complete, while userId null
     * with id null is incomplete. A null info throws NullPointerException.
     */
    public static boolean isIncomplete(GroupRelationInfo info) {
        return StringUtils.isEmpty(info.getUserId()) && info.getRelationId() == null;
    }

    /**
     * A null list yields "[]" rather than the "null" Gson would write, so readers always get a
     * JSON array; the TypeToken gives Gson the list's element type.
     */
    public static String listToJson(List<GroupRelationInfo> relationInfos) {
        String json;
        if (relationInfos == null) {
            json = "[]";
        } else {
            json = GsonHelper.getGson().toJson(relationInfos, new TypeToken<List<GroupRelationInfo>>() {
            }.getType());
        }
        return json;
    }

    /**
     * Returns null, not an empty list, when Utility.isNotEmpty rejects the input. Otherwise it
     * keeps each non-null userId in order and keeps duplicates, so three entries with one null
     * userId give two ids; the capacity is sized to the input.
     */
    public static ArrayList<String> extractUserIds(List<GroupRelationInfo> contentList) {
        ArrayList<String> list = null;
        if (Utility.isNotEmpty(contentList)) {
            list = new ArrayList<String>(contentList.size());
            for (GroupRelationInfo info : contentList) {
                if (info.userId != null) {
                    list.add(String.valueOf(info.getUserId()));
                }
            }
        }
        return list;
    }

    /**
     * Any exception while parsing is printed and swallowed, so bad JSON gives null and callers
     * must check for it.
     */
    public static GroupRelationInfo parseInfo(String content) {
        GroupRelationInfo t = null;
        try {
            t = GsonHelper.getGson().fromJson(content, GroupRelationInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Same failure rule as parseInfo: a malformed list returns null rather than a partial or empty
     * list.
     */
    public static List<GroupRelationInfo> parseInfoList(String content) {
        List<GroupRelationInfo> infoList = null;
        try {
            infoList = GsonHelper.getGson().fromJson(content, new TypeToken<List<GroupRelationInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoList;
    }

    public Integer getSex() {
        return sex;
    }

    public Integer getIsStay() {
        return isStay;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getJob() {
        return job;
    }

    /**
     * Uses GsonHelper's Gson, whereas toJson further down builds a plain Gson, so the two outputs
     * can differ.
     */
    public String toJsonString() {
        return GsonHelper.getGson().toJson(this);
    }

    public HealthData getData() {
        return data;
    }

    public String getGroupName() {
        return groupName;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getWeight() {
        return weight;
    }

    public Integer getShoeSize() {
        return shoeSize;
    }

    public String getCommonJson() {
        return commonJson;
    }

    public List<GroupRelationInfo> getUserRelations() {
        return userRelations;
    }

    public String getExtension() {
        return extension;
    }

    public String getIsHeadteacher() {
        return isHeadteacher;
    }

    public String getUserJson() {
        return userJson;
    }

    public String getRemark() {
        return remark;
    }

    public String getLogo() {
        return logo;
    }

    //当前行
    private Integer row;
    //当前列
    private Integer column;
    //是否选中
    private Boolean isSelect;
    //是否异常
    private Boolean isUnusual;

    /**
     * Unset row and column read as 0, and the unset flags below read as false, so callers can
     * unbox the results without null checks.
     */
    public Integer getRow() {
        return row == null ? 0 : row;
    }

    public Integer getColumn() {
        return column == null ? 0 : column;
    }

    /**
     * Reads isSelect, which is separate from the selected string that isSelected checks.
     */
    public Boolean getIsSelect() {
        return isSelect == null ? false : isSelect;
    }

    public Boolean getIsUnusual() {
        return isUnusual == null ? false : isUnusual;
    }

    public String getLocalRemark() {
        return localRemark;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setIsSelect(Boolean select) {
        isSelect = select;
    }

    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsNeedLoadMore(String isNeedLoadMore) {
        this.isNeedLoadMore = isNeedLoadMore;
    }

    public void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    /**
     * Delegates to getUserIdNumber, so this id is the user's and not the relation id held in id.
     */
    @Override
    public Long getId() {
        return getUserIdNumber();
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public void setUserRelations(List<GroupRelationInfo> userRelations) {
        this.userRelations = userRelations;
    }

    /**
     * Returns the stored avatar value unchanged; no URL is built here.
     */
    @Override
    public String getAvatarUrl() {
        return avatar;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getOpenAccount() {
        return openAccount;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Two relations are equal when their userIds match, with null treated as "", so two entries
     * with no userId are equal. hashCode uses the same key, so hash-based collections treat
     * equal entries as duplicates.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof lets a GroupUserInfo equal a GroupRelationInfo that has the same userId.
        if (obj instanceof GroupRelationInfo) {
            GroupRelationInfo r = (GroupRelationInfo) obj;
            return StringUtils.nullToEmpty(getUserId()).equals(StringUtils.nullToEmpty(r.getUserId()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return StringUtils.nullToEmpty(getUserId()).hashCode();
    }

    public String getIsNeedLoadMore() {
        return isNeedLoadMore;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null itemType maps to 0, the view type an adapter sees for entries whose setItemType was
     * never called.
     */
    @Override
    public int getItemType() {
        return itemType == null ? 0 : itemType.intValue();
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public UserState getUserState() {
        return userState;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Parses with Long.parseLong: null gives null and "42" gives 42L, but an empty or non-numeric
     * string throws NumberFormatException instead of returning null.
     */
    public Long getUserIdNumber() {
        return userId == null ? null : Long.parseLong(userId);
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Same value as getRelatedId; both return id.
     */
    public Long getRelationId() {
        return id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getType() {
        return type;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getUserType() {
        return userType;
    }

    public void setCommonJson(String commonJson) {
        this.commonJson = commonJson;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getParentId() {
        return parentId;
    }

    public void setIsHeadteacher(String isHeadteacher) {
        this.isHeadteacher = isHeadteacher;
    }

    public List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSubject() {
        return subject;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public Integer getAge() {
        return age;
    }

    private String action;
    private String birthday;
    private Integer cc;
    private String clockStatus;
    private String displayName;
    private String et;
    private String ex;
    private String fcId;
    private String fuId;
    private String fua;
    private String fun;
    private String gName;
    private String gradeId;
    private String groupNumber;
    private String headTeacherFlag;
    private GroupRelationInfo.HealthData healthData;
    private String isP;
    private Integer lc;
    private Integer ls;
    private String memberId;
    private String memberType;
    private String mobileNum;
    private String notifyId;
    private String nuIds;
    private Integer rc;
    private Integer readed;
    private Long refId;
    private String relationType;
    private String relationUserId;
    private Integer revC;
    private Integer shc;
    private String sortKey;
    private String state;
    private String tName;
    private String tags;
    private String targetType;
    private String title;
    private Long ts;
    private String type2;
    private String typeName;
    private String unusual;
    /**
     * A string used as a flag: isSelected checks only that it is non-null.
     */
    private String selected;
    private java.util.List delMembers;
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }
    private java.util.List ignoredMembers;
    private String joinType;
    private String managerFlag;
    private Integer memberCount;
    private String number;

    public String getAction() {
        return action;
    }

    public String getBirthday() {
        return birthday;
    }

    public Integer getCc() {
        return cc;
    }

    public String getClockStatus() {
        return clockStatus;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEt() {
        return et;
    }

    public String getEx() {
        return ex;
    }

    public String getFcId() {
        return fcId;
    }


    public String getFuId() {
        return fuId;
    }

    public String getFua() {
        return fua;
    }

    public String getFun() {
        return fun;
    }

    public String getGName() {
        return gName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getHeadTeacherFlag() {
        return headTeacherFlag;
    }

    public GroupRelationInfo.HealthData getHealthData() {
        return healthData;
    }

    public String getIsP() {
        return isP;
    }

    public Integer getLc() {
        return lc;
    }

    public Integer getLs() {
        return ls;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public String getNuIds() {
        return nuIds;
    }

    public Integer getRc() {
        return rc;
    }

    public Integer getReaded() {
        return readed;
    }

    public Long getRefId() {
        return refId;
    }

    @Override
    public Long getRelatedId() {
        return id;
    }

    public String getRelationType() {
        return relationType;
    }

    public String getRelationUserId() {
        return relationUserId;
    }

    public Integer getRevC() {
        return revC;
    }

    public Integer getShc() {
        return shc;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getState() {
        return state;
    }

    public String getTName() {
        return tName;
    }

    public String getTags() {
        return tags;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTitle() {
        return title;
    }

    public Long getTs() {
        return ts;
    }

    public String getType2() {
        return type2;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUnusual() {
        return unusual;
    }

    /**
     * Any non-null value, including an empty string, reads as selected.
     */
    public boolean isSelected() {
        return selected != null;
    }

    public void setDelMembers(java.util.List delMembers) {
        this.delMembers = delMembers;
    }

    public void setIgnoredMembers(java.util.List ignoredMembers) {
        this.ignoredMembers = ignoredMembers;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public void setManagerFlag(String managerFlag) {
        this.managerFlag = managerFlag;
    }

    public void setMemberCount(Integer memberCount) {
        this.memberCount = memberCount;
    }

    public void setNumber(String number) {
        this.number = number;
    }
    /**
     * Null or whitespace-only input returns null before parsing. It uses a new plain Gson instead
     * of GsonHelper's and catches only JsonParseException, which covers malformed syntax, so other
     * runtime exceptions reach the caller.
     */
    public static GroupRelationInfo fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, GroupRelationInfo.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * Serializes with a plain Gson, so the output can differ from toJsonString's.
     */
    public String toJson() {
        return new com.google.gson.Gson().toJson(this);
    }
    public String value;
    public String tag;

    public String getAvatar() {
        return avatar;
    }
    // OTHER #GsonHelper [[None, 'json = GsonHelper.getGson().toJson(relationInfos, new TypeToken<List<GroupRelationInfo>>() {']]
    // OTHER a [['', 'praise.setName(groupRelationInfo.a());']]
    // OTHER k [['', 'praise.setRefId(groupRelationInfo.k());']]
    // OTHER q [['', 'praise.setUserType(groupRelationInfo.q());']]
    // OTHER c [['', 'praise.setAvatar(groupRelationInfo.c());']]
    // OTHER j [['', 'operation.setUserId(lendUser.j());']]
}
