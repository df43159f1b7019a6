/*
 * Serves as one wide record shape shared by many kinds of item: it holds dozens of optional
 * fields, nested location, signature, school-relation, course and recording data, and converts
 * itself to and from JSON. parse and toJson go through the shared Gson from GsonUtil, while
 * fromJson and toJson32 build a new default Gson on each call. Every field is an object type, so
 * an absent JSON key leaves it null rather than zero. A few getters are aliases that return
 * another field, and getReciteType chooses between the list form and the single-string form of the
 * recite type.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class DataRecord {

    private Position position;

    public MapLocation mapLocation;

    private Long id;

    public String schoolId;

    private String type;

    private String title;

    private String name;

    public String path;

    private String city;

    public String userId;

    private String subTitle;

    /**
     * Single category, held apart from the categorys list; this class does not keep the two in
     * step.
     */
    private CategoryResp.Category category;

    public List<CategoryResp.Category> categorys;

    private Long categoryId;

    private Long prizeId;

    private String description;

    private Media media;

    private String status;

    private String openDate;

    /**
     * Boxed, so it is null when absent; unboxing it without a null check throws
     * NullPointerException.
     */
    private Integer isAbleAnswer;

    /**
     * Getter only and boxed, so within this class it comes from JSON parsing and may be null.
     */
    private Integer isAuditor;

    private Double applyAmount;

    private String notifyTime;

    private String background;

    private String backgroundColor;

    /**
     * Also returned by getBackgroundUrl, so both getters always give the same value.
     */
    private String backgroundImg;

    /**
     * Also returned by getTextColor.
     */
    private String fontColor;

    /**
     * Kept as a string and also returned by getTextSize.
     */
    private String fontSize;

    /**
     * Also returned by getTextGravity; boxed, so null when absent.
     */
    private Integer textAlign;

    private List<GroupInfo> clients;

    private String logo;

    private String scale;

    private String attendanceType;

    private String attendanceTypeName;

    private String content;

    private List<QuestionInfo.QuestionItem> questions;

    private Integer range;

    private Integer score;

    public String templateId;

    private String templateName;

    /**
     * Each entry is a category whose value feeds getReciteType; only the first entry is ever read
     * there.
     */
    private List<CategoryResp.Category> reciteTypes;

    /**
     * 朗读类型 - 旧版
     */
    private String reciteType;

    private String userName;

    private String count;

    private String guest;

    private List<String> keyWords;

    /**
     * Getter only, returned as the stored list, so changes by a caller show up in this record.
     */
    private List<String> medal;

    private String classType;

    private String className;

    private String classId;

    private String classTypeName;

    private String subjectId;

    private String subjectName;

    private String schoolName;

    private String groupId;

    private String groupType;

    private String groupName;

    private String groupNumber;

    /**
     * Public and also reachable through its getter and setter; both paths touch the same field.
     */
    public String isChallengerMode;

    private String periodValue;// 有效期间值

    private String periodType;// 有效期类型

    private String period;

    private String address;

    private String hardWords;

    public List<CriticalMissionList.CriticalMissionPerson> criticalMissionPersons;

    public Signature signature;

    /**
     * Returns null when s is not valid JSON for this shape, and Gson also yields null for null or
     * empty s; every exception is swallowed, so callers must null-check and cannot tell these
     * cases apart.
     */
    public static DataRecord parse(String s) {
        DataRecord r = null;
        try {
            r = GsonUtil.getGson().fromJson(s, DataRecord.class);
        } catch (Exception ignored) {
        }
        return r;
    }

    /**
     * Setter only here; its value is read back only through JSON output such as toJson.
     */
    private String policy;
    private String expirationTime;

    /**
     * Getter only, so within this class it is filled only from JSON parsing.
     */
    private Long articleId;

    public List<CategoryResp.Category> meetingItem;

    /**
     * Public and also exposed by getStartTime, so writes through the field show up in the getter.
     */
    public String startTime;
    public String endTime;


    private String isPublic;

    public List<CategoryResp.Category> punchCategorys;

    /**
     * 打卡类型
     */
    private String punchClockType;

    private String isAnonymous;

    /**
     * Both dates are setter only; they travel only through JSON output.
     */
    private String wipedStartDate;
    private String wipedEndDate;
    private String author;

    private Integer isAppraiseable; // 是否可以评价
    /**
     * Setter only, boxed, so it stays null unless a caller sets it or the JSON carries it.
     */
    private Integer parentAppraise;

    private String theme; // 主题

    public String effectiveRange; // 有效范围

    /**
     * Small group reference that round-trips through the shared Gson; unlike DataRecord.parse,
     * Signature.parse lets a parse failure propagate as an exception instead of returning null.
     */
    public static class Signature {
        public Long id;
        public String groupId;
        public String groupType;
        public String groupName;
        public Long parentId;

        public static Signature parse(String s) {
            return GsonUtil.getGson().fromJson(s, Signature.class);
        }

        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }
    }

    /**
     * No-argument constructor leaving every field null; Gson uses it when building a record from
     * JSON.
     */
    public DataRecord() {

    }

    /**
     * Returns the stored list itself, not a copy, so callers that change it change this record.
     */
    public List<GroupInfo> getClients() {
        return clients;
    }

    public void setClients(List<GroupInfo> clients) {
        this.clients = clients;
    }

    public Integer getIsAuditor() {
        return isAuditor;
    }

    public String getIsChallengerMode() {
        return isChallengerMode;
    }

    public void setIsChallengerMode(String isChallengerMode) {
        this.isChallengerMode = isChallengerMode;
    }

    public Integer getIsAbleAnswer() {
        return isAbleAnswer;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPunchClockType(String punchClockType) {
        this.punchClockType = punchClockType;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(List<String> keyWords) {
        this.keyWords = keyWords;
    }

    public List<String> getMedal() {
        return medal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Long getArticleId() {
        return articleId;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public Integer getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Integer textAlign) {
        this.textAlign = textAlign;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(String isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public void setWipedStartDate(String wipedStartDate) {
        this.wipedStartDate = wipedStartDate;
    }

    public void setWipedEndDate(String wipedEndDate) {
        this.wipedEndDate = wipedEndDate;
    }

    /**
     * Links a school to a client; the ids are boxed Longs and stay null when absent.
     */
    public static class SchoolClientRelation {
        public String peSchoolName;
        public String peSchoolType;
        public String peSchoolGroupId;
        public Long clientId;
        public Long peSchoolId;
        public Long areaId;
    }

    public SchoolClientRelation schoolClientRelation;

    // 课程信息
    public String courseId;
    public String teacherId;
    public String teacherName;
    public String courseName;
    public String cover;
    /**
     * Boxed Longs, so a record without size or duration keeps null instead of 0.
     */
    public Long size;
    public Long duration;

    // 录制视频信息对象
    public String recordingId;
    /**
     * Public fields with no accessors; they are set and read directly or through JSON.
     */
    public String pushUrl;
    public String watchUrl;

    public String fromUserId;
    public String fromUserName;
    public String localFileId;
    public String month;
    public Integer checkTime;
    public Long clientId;
    public String clientName;
    public Long contractId;
    public String contractName;
    public String allowNonuser;
    public String allowShare;


    public ClientAddressChange exchange;

    public PurchaseInfo purchase;

    /**
     * Setter only; toJson is the only way this class reads it back.
     */
    public void setApplyAmount(Double applyAmount) {
        this.applyAmount = applyAmount;
    }

    public void setPrizeId(Long prizeId) {
        this.prizeId = prizeId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public CategoryResp.Category getCategory() {
        return category;
    }

    public void setCategory(CategoryResp.Category category) {
        this.category = category;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public List<QuestionInfo.QuestionItem> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionInfo.QuestionItem> questions) {
        this.questions = questions;
    }

    public void setRange(Integer range) {
        this.range = range;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public Double getApplyAmount() {
        return applyAmount;
    }

    public String getBackground() {
        return background;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public void setAttendanceTypeName(String attendanceTypeName) {
        this.attendanceTypeName = attendanceTypeName;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // reciteTypes takes precedence over reciteType
    public String getReciteType() {
        // For reciteTypes with values "2" then "3", returns "2" and ignores reciteType; for an
        // empty list Utility.isNotEmpty fails and reciteType is returned, which may itself be
        // null.
        return Utility.isNotEmpty(reciteTypes) ? reciteTypes.get(0).getValue() : reciteType;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getClassName() {
        return className;
    }

    public String getClassId() {
        return classId;
    }

    public String getCount() {
        return count;
    }

    public String getHardWords() {
        return hardWords;
    }

    public void setParentAppraise(Integer parentAppraise) {
        this.parentAppraise = parentAppraise;
    }

    public Integer getIsAppraiseable() {
        return isAppraiseable;
    }

    public String getTheme() {
        return theme;
    }

    /**
     * Serializes through the shared Gson, which reads private fields by reflection, so setter-only
     * fields such as prizeId and policy still appear in the output.
     */
    public String toJson() {
        return GsonUtil.getGson().toJson(this);
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Declared after its accessors; field position does not affect Java or Gson.
     */
    private String extension;

    public String getExtensionType() {
        return extensionType;
    }// 扩展类型

    private String extensionType;

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getClassTypeName() {
        return classTypeName;
    }

    public void setClassTypeName(String classTypeName) {
        this.classTypeName = classTypeName;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setSchoolClass(String schoolClass) {
        this.schoolClass = schoolClass;
    }

    public String getSchoolClass() {
        return schoolClass;
    }

    /**
     * No accessor in this class; its value moves only through JSON conversion.
     */
    private String mobile;

    private String idCard;

    private String schoolClass;

    public void setBackground(String background) {
        this.background = background;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Getter only, so within this class it is filled only from JSON parsing.
     */
    public String getCampusName() {
        return campusName;
    }

    private String campusName;

    private String actionType;

    private String actionTypeName;

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionTypeName(String actionTypeName) {
        this.actionTypeName = actionTypeName;
    }

    /**
     * Map location: a coordinate point plus title and address text.
     */
    public static class MapLocation {
        public MapPoint point;
        public String title;
        public String address;
    }

    /**
     * Coordinate pair with boxed doubles, so a missing lng or lat stays null.
     */
    public static class MapPoint {
        public Double lng;
        public Double lat;

        public MapPoint() {
        }

        /**
         * Takes longitude first, then latitude; passing latitude first would store each value in
         * the other field.
         */
        public MapPoint(Double lng, Double lat) {
            this.lng = lng;
            this.lat = lat;
        }
    }

    /**
     * Fields in this block are either getter only or setter only; none has both.
     */
    private String bookName;
    private String isSignature;
    private String needReply;
    private String paperId;
    private String senderId;
    private String words;
    private String belong;
    private String scaledTextSize;
    private java.util.List<String> tags;
    private String timeType;
    private String timeValue;

    /** The template's background image (backgroundImg). */
    public String getBackgroundUrl() {
        return backgroundImg;
    }

    public String getBookName() {
        return bookName;
    }

    public String getIsSignature() {
        return isSignature;
    }

    public String getNeedReply() {
        return needReply;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getSenderId() {
        return senderId;
    }

    /** The template's text colour (fontColor). */
    public String getTextColor() {
        return fontColor;
    }

    /** The template's text alignment (textAlign). */
    public Integer getTextGravity() {
        return textAlign;
    }

    /** The template's text size (fontSize). */
    public String getTextSize() {
        return fontSize;
    }

    public String getWords() {
        return words;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public void setScaledTextSize(String scaledTextSize) {
        this.scaledTextSize = scaledTextSize;
    }

    public void setTags(java.util.List<String> tags) {
        this.tags = tags;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }
    /**
     * Uses a new default Gson rather than GsonUtil's shared one, so the output follows Gson
     * defaults even if the shared instance is configured otherwise.
     */
    public String toJson32() {
        return new com.google.gson.Gson().toJson(this);
    }
    /**
     * Unlike parse, rejects null and blank input up front and catches only JsonParseException,
     * which covers malformed JSON; other runtime exceptions still reach the caller.
     */
    public static DataRecord fromJson(String json) {
        // trim strips leading and trailing spaces, so "   " has length 0 here and yields null
        // without parsing.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, DataRecord.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }

    /**
     * Getter-only fields filled from JSON; desc and rangeText below are setter only.
     */
    private String checkType;
    private String modelType;
    private String statusName;
    private String desc;
    private String rangeText;

    public String getCheckType() {
        return checkType;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getModelType() {
        return modelType;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRangeText(String rangeText) {
        this.rangeText = rangeText;
    }
}
