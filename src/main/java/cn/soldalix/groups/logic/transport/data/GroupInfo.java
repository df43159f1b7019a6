/*
 * Model for a group as the server describes it, with many optional fields bound from JSON, plus
 * conversions to and from Praise recipient entries. As a list row it serves SectionAdapter2
 * through getKey, getValue and getViewType, and a multi-item adapter through getItemType, which
 * depends on children. fromJson4 parses through GsonUtil and logs failures. fromJson and
 * fromJsonString use a plain Gson and return null for blank or unparsable text, and toJson10 and
 * toJson mirror that split. Boxed Integer and Long fields read null when absent, while int fields
 * read 0.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.adapter.SectionAdapter2;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组信息
 */
public class GroupInfo extends GroupBaseInfo implements SectionAdapter2.SectionItem,
        com.chad.library.adapter.base.entity.MultiItemEntity {

    /**
     * Log tag used when fromJson4 reports a parse failure to FileLogger.
     */
    private static final String TAG = "GroupInfo";

    /**
     * 所属学校(老师获取班级)
     */
    private String schoolName;

    /**
     * 群简介
     */
    private String description;

    /**
     * 群创建时间
     */
    private String createTime;

    /**
     * 群修改时间
     */
    private String modifyTime;

    /**
     * 群logo信息
     */
    private String logo;

    /**
     * 群组总人数
     */
    private Integer count;

    /**
     * 群groupId
     */
    private String schoolGroupId;

    /**
     * 群rgcId
     */
    private String rgcId;

    /**
     * 群类型
     */
    private String type;

    /**
     * 校区名称
     */
    private String campus;

    /**
     * 年份
     */
    private String year;

    /**
     * 活动标题
     */
    private String title;

    /**
     * 活动时间
     */
    private String time;

    /**
     * 是否订阅
     */
    private Integer isSubscribe;

    /**
     * 扩展字段
     */
    private String extension;

    /**
     * 类似微信的标识号(数字 + 字母)
     */
    private String identify;

    /**
     * Boxed flag with only a getter here, so it is null unless bound from JSON; check for null
     * before unboxing.
     */
    private Integer isOpen;

    /**
     * 分群组视图
     */
    private String viewType;
    /**
     * Each of these is* flags is a boxed Integer with both a getter and a setter, and each is null
     * until set, so unbox only after a null check.
     */
    private Integer isTop;
    private Integer isChat;
    private Integer isNew;
    private Integer isReview;
    private Integer isInvite;
    private Integer isAddressList;
    private Integer isAudit;
    private Integer isModifyNickname;
    private Integer isStudentNew;
    /** 学年id */
    private Long nId;
    /** 班级类型1 BS 2 EM 3 ML */
    private String orgType;
    /** 年级id **/
    private Long gId;
    /** 班级id **/
    private Long cId;
    /** 父ID */
    private Long parentId;
    /** 排序ID */
    private Integer sort;
    // 选修班
    /** 是否选修班 */
    private Integer isElectiveClass;

    /** 是否审核(em 入群审核) */
    private AuditInfo audit;

    /**
     * 二维码分享
     */
    private String qrcode;
    /**
     * 机构类型：0 表示群组
     */
    private String gradeType;

    /**
     * Nested groups, returned by getGroups; this is a separate field from children, and only
     * children decides getItemType.
     */
    private List<GroupInfo> groups;
    /**
     * 用于boss 合同联系人
     */
    public Integer contractNum;
    /**
     * 用于boss 招生管理
     */
    public Integer projectNum;
    /**
     * 子集群数量
     */
    public Integer childCount;
    /**
     * EM CRM 项目使用
     */
    public Long cid;
    /**
     * 是否支持退群
     */
    public Integer isWithdraw;
    /**
     * 是否在群组中
     */
    public String isGroupUser;
    /**
     * 学生是否在群共享应用中
     */
    public Integer isShowApp;

    /**
     * Public and separate from the inherited name; getGroupName reads this field, not the one
     * getName reads.
     */
    public String groupName;

    /**
     * Public with no accessor, so it is read and written directly.
     */
    public String remark;

    /**
     * ML注册邀请使用字段
     */
    private String campusId;

    /**
     * Boxed with only a getter here, so null unless bound from JSON.
     */
    private Integer isOver;

    /**
     * 父部门ID
     */
    public Long rootId;

    /**
     * 父部门类型
     */
    public Integer rootType;

    /**
     * 新建一个群组, 把给定 entity 的数据写入该群组后返回
     */
    public static GroupInfo fromImGroup(Praise entity) {
        // Copies only the id, the name, the group id and, for class entries, the type; every other
        // field keeps its default.
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setId(entity.getUserId());
        groupInfo.setName(entity.getName());
        // User type "class" maps back to type "2"; any other value, including null, leaves the
        // type unset. The constant comes first so a null user type does not throw.
        if ("class".equals(entity.getUserType())) {
            groupInfo.setType("2");
        }
        groupInfo.setGroupId(entity.getGroupId());
        return groupInfo;
    }

    /**
     * Copies the group into a new Praise; fromImGroup maps the entry back, so change the two
     * together.
     */
    public static Praise toImGroup(GroupInfo groupInfo) {
        Praise entity = new Praise();
        entity.setUserId(groupInfo.getId());
        entity.setName(groupInfo.getName());
        // Every group becomes a Praise of type "cc"; only the user type tells classes apart.
        entity.setType("cc");
        // Example: type "2" gives "class", which fromImGroup turns back into "2". Type "5" or null
        // gives "group", which fromImGroup leaves as a null type, so such a round trip does not
        // keep the type.
        entity.setUserType("2".equals(groupInfo.getType()) ? "class" : "group");
        entity.setGroupId(groupInfo.getGroupId());
        return entity;
    }

    /**
     * Converts each group in order into a new list. When Utility.isNotEmpty rejects the input, the
     * list comes back empty, so the result is never null.
     */
    public static List<Praise> toImGroups(List<GroupInfo> groupInfos) {
        List<Praise> entities = new ArrayList<Praise>();
        if (Utility.isNotEmpty(groupInfos)) {
            for (GroupInfo g : groupInfos) {
                entities.add(toImGroup(g));
            }
        }

        return entities;
    }

    /**
     * Parses with GsonUtil's Gson and returns null on failure, after logging through FileLogger
     * under TAG.
     */
    public static GroupInfo fromJson4(String json) {
        GroupInfo groupInfo;
        try {
            groupInfo = GsonUtil.getGson().fromJson(json, GroupInfo.class);
        } catch (Exception e) {
            // Any exception ends here, not only parse errors, so a null result can stand for other
            // failures too.
            FileLogger.logError(TAG, "fromJson error", e);
            groupInfo = null;
        }
        return groupInfo;
    }

    public String getExtension() {
        return extension;
    }

    public String getIdentify() {
        return identify;
    }

    public String getOrgType() {
        return orgType;
    }

    public Integer getIsOpen() {
        return isOpen;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getViewType() {
        return viewType;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public String getGradeType() {
        return gradeType;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public Integer getIsChat() {
        return isChat;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public Integer getIsReview() {
        return isReview;
    }

    public Integer getIsInvite() {
        return isInvite;
    }

    public Integer getIsAddressList() {
        return isAddressList;
    }

    public Integer getIsAudit() {
        return isAudit;
    }

    public Integer getIsModifyNickname() {
        return isModifyNickname;
    }

    public Long getNId() {
        return nId;
    }

    public Long getGId() {
        return gId;
    }

    public Long getCId() {
        return cId;
    }

    public Integer getIsElectiveClass() {
        return isElectiveClass;
    }

    public AuditInfo getAudit() {
        return audit;
    }

    /**
     * SectionAdapter2 key is the group name, which may be null.
     */
    @Override
    public CharSequence getKey(Object extend) {
        return getName();
    }

    /**
     * Serializes with GsonUtil's Gson without catching errors; the CrmClientInfoResp.ClientInfo
     * override instead returns null on failure.
     */
    public String toJson10() {
        String json;
        json = GsonUtil.getGson().toJson(this);
        return json;
    }

    public void setAudit(AuditInfo audit) {
        this.audit = audit;
    }

    public void setIsStudentNew(Integer isStudentNew) {
        this.isStudentNew = isStudentNew;
    }

    /**
     * Always an empty value; only the key carries text for this item.
     */
    @Override
    public CharSequence getValue(Object extend) {
        return "";
    }

    public void setIsSubscribe(Integer isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Always view type 0 for SectionAdapter2, whatever extend is.
     */
    @Override
    public int getViewType(Object extend) {
        return 0;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public void setIsChat(Integer isChat) {
        this.isChat = isChat;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public void setIsReview(Integer isReview) {
        this.isReview = isReview;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getIsStudentNew() {
        return isStudentNew;
    }

    public void setIsInvite(Integer isInvite) {
        this.isInvite = isInvite;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSchoolGroupId() {
        return schoolGroupId;
    }

    public void setIsAddressList(Integer isAddressList) {
        this.isAddressList = isAddressList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRgcId() {
        return rgcId;
    }

    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Integer getIsOver() {
        return isOver;
    }

    public void setIsModifyNickname(Integer isModifyNickname) {
        this.isModifyNickname = isModifyNickname;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getLogo() {
        return logo;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * pinyin has no setter in this class, so it is null unless bound from JSON.
     */
    public String getPinyin() {
        return pinyin;
    }

    public void setCampusId(String campusId) {
        this.campusId = campusId;
    }

    // 群拼音
    private String pinyin;

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getDescription() {
        return description;
    }

    public Integer getCount() {
        return count;
    }

    public String getCampus() {
        return campus;
    }

    public String getYear() {
        return year;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public Integer getIsSubscribe() {
        return isSubscribe;
    }

    public Integer getSort() {
        return sort;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * Audit details with package-private fields; only describe and isAudit have setters. isAudit
     * is a primitive int, so it reads 0 when absent, never null.
     */
    public static class AuditInfo {
        String auditId;
        String auditName;
        String auditTime;
        String describe;
        int isAudit;

        public String getAuditName() {
            return auditName;
        }

        public int getIsAudit() {
            return isAudit;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public void setIsAudit(int isAudit) {
            this.isAudit = isAudit;
        }

        public String getDescribe() {
            return describe;
        }
    }

    /**
     * Fields from here on have accessors below. The Integer and Long ones are null when unset,
     * while selectedState, addressOn, chatOn, invite, nickNameOn, review and studentNew default to
     * 0.
     */
    private String alias;
    /**
     * Separate from audit. getAuditInfo and getAudit read different fields, so setting one does
     * not change the other.
     */
    private cn.soldalix.groups.logic.transport.data.GroupInfo.AuditInfo auditInfo;
    private Integer auditPermission;
    private String authStatus;
    private String avatar;
    private String campusName;
    private String category;
    /**
     * Null or empty makes this group a plain row in getItemType; any element makes it a section
     * title.
     */
    private java.util.List<GroupInfo> children;
    private String classInfo;
    private String columnPermission;
    private Integer commentPermission;
    private String eduDate;
    private String eduYear;
    private Integer exitPermission;
    private String fromViewId;
    private String gradeName;
    private String groupType;
    private Integer joinPermission;
    private String memberId;
    private Integer namePermission;
    private Integer newPermission;
    private String nodeType;
    private String number;
    private Long parentGroupId;
    private String parentName;
    private String parentNumber;
    /** Null when the server sends no count. */
    private Integer personCount;
    private String qrCodeUrl;
    private Long schoolId;
    /**
     * Primitive int, so a group that was never selected reads 0.
     */
    private int selectedState;
    private Long titleId;
    private Integer visitPermission;
    /**
     * These int switches, like displayName and flag, have only setters in this class.
     */
    private int addressOn;
    private int chatOn;
    private String displayName;
    private String flag;
    private int invite;
    private int nickNameOn;
    private int review;
    private int studentNew;

    public String getAlias() {
        return alias;
    }

    public cn.soldalix.groups.logic.transport.data.GroupInfo.AuditInfo getAuditInfo() {
        return auditInfo;
    }

    public void setAuditInfo(cn.soldalix.groups.logic.transport.data.GroupInfo.AuditInfo auditInfo) {
        this.auditInfo = auditInfo;
    }

    public Integer getAuditPermission() {
        return auditPermission;
    }

    public void setAuditPermission(Integer auditPermission) {
        this.auditPermission = auditPermission;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCampusName() {
        return campusName;
    }

    public String getCategory() {
        return category;
    }

    /** As a list row: a group with sub groups is a section title (0), any other a checkable row (1). */
    @Override
    public int getItemType() {
        // Example: children null gives 1, an empty list gives 1, and a list holding one group
        // gives 0.
        return children == null || children.isEmpty() ? 1 : 0;
    }

    /** Raw, so that a kind of group (PraxisGroupInfo) can hand out its children as its own kind. */
    @SuppressWarnings("rawtypes")
    public java.util.List getChildren() {
        return children;
    }

    public String getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(String classInfo) {
        this.classInfo = classInfo;
    }

    public String getColumnPermission() {
        return columnPermission;
    }

    public void setColumnPermission(String columnPermission) {
        this.columnPermission = columnPermission;
    }

    public Integer getCommentPermission() {
        return commentPermission;
    }

    public void setCommentPermission(Integer commentPermission) {
        this.commentPermission = commentPermission;
    }

    public String getEduDate() {
        return eduDate;
    }

    public String getEduYear() {
        return eduYear;
    }

    public Integer getExitPermission() {
        return exitPermission;
    }

    public void setExitPermission(Integer exitPermission) {
        this.exitPermission = exitPermission;
    }

    public String getFromViewId() {
        return fromViewId;
    }

    public String getGradeName() {
        return gradeName;
    }

    /**
     * Returns the public groupName field, which can differ from what getName returns.
     */
    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public Integer getJoinPermission() {
        return joinPermission;
    }

    public void setJoinPermission(Integer joinPermission) {
        this.joinPermission = joinPermission;
    }

    public String getMemberId() {
        return memberId;
    }

    public Integer getNamePermission() {
        return namePermission;
    }

    public void setNamePermission(Integer namePermission) {
        this.namePermission = namePermission;
    }

    public Integer getNewPermission() {
        return newPermission;
    }

    public void setNewPermission(Integer newPermission) {
        this.newPermission = newPermission;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public Integer getPersonCount() {
        return personCount;
    }

    public void setPersonCount(Integer personCount) {
        this.personCount = personCount;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public int getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }

    public Long getTitleId() {
        return titleId;
    }

    public Integer getVisitPermission() {
        return visitPermission;
    }

    public void setVisitPermission(Integer visitPermission) {
        this.visitPermission = visitPermission;
    }

    public void setAddressOn(int addressOn) {
        this.addressOn = addressOn;
    }

    public void setChatOn(int chatOn) {
        this.chatOn = chatOn;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setInvite(int invite) {
        this.invite = invite;
    }

    public void setNickNameOn(int nickNameOn) {
        this.nickNameOn = nickNameOn;
    }

    public void setReview(int review) {
        this.review = review;
    }

    /**
     * Parses text into the Integer sort: "3" gives 3 and null gives null. Text that
     * Integer.valueOf cannot parse, such as "3a" or " 3", throws NumberFormatException.
     */
    public void setSort(String sort) {
        this.sort = sort == null ? null : Integer.valueOf(sort);
    }

    /**
     * A bare null argument is ambiguous between the two setSort overloads and does not compile;
     * cast it to String or Integer.
     */
    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setStudentNew(int studentNew) {
        this.studentNew = studentNew;
    }
    /**
     * The group a message recipient entry names: its id, name, type and avatar.
     */
    public static GroupInfo fromPraise(Praise praise) {
        // Unlike fromImGroup, copies the user type as is, without mapping "class" to "2". It also
        // adds the avatar and leaves the group id unset.
        GroupInfo info = new GroupInfo();
        info.setId(praise.getUserId());
        info.setName(praise.getName());
        info.setType(praise.getUserType());
        info.setAvatar(praise.getAvatar());
        return info;
    }
    /**
     * Returns null for null or blank text and for JSON that Gson rejects with JsonParseException;
     * other exceptions still propagate. Parsing uses a new plain Gson rather than GsonUtil's.
     */
    public static GroupInfo fromJsonString(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, GroupInfo.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * Serializes with a new plain Gson, not GsonUtil's as toJson10 does, so the two methods can
     * produce different output for the same group.
     */
    public String toJson() {
        return new com.google.gson.Gson().toJson(this);
    }
    /**
     * Behaves the same as fromJsonString: null for null, blank or unparsable text, through a new
     * plain Gson.
     */
    public static GroupInfo fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, GroupInfo.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    // OTHER f [['', 'return StringUtils.isEmpty(groupInfo.f()) ? 0 : (groupInfo.rootType == null ? 2 : 3);']]
    // OTHER m [['', 'String iconUrl = groupInfo.m();']]
    // OTHER q [['', 'classHolder.valueText.setText(String.valueOf(groupInfo.q()));']]
    // OTHER k [['', 'UIAction.loadGroupCover(parent.getContext(), classHolder.extraIcon, groupInfo.k(), iconUrl);']]

    // OTHER f [['', 'return StringUtils.isEmpty(groupInfo.f()) ? 0 : (groupInfo.rootType == null ? 2 : 3);']]
    // OTHER m [['', 'String iconUrl = groupInfo.m();']]
    // OTHER q [['', 'classHolder.valueText.setText(String.valueOf(groupInfo.q()));']]
    // OTHER k [['', 'UIAction.loadGroupCover(parent.getContext(), classHolder.extraIcon, groupInfo.k(), iconUrl);']]
}
