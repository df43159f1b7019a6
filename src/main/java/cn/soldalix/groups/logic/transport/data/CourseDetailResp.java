/*
 * Serves as a broad course response that Gson fills from JSON. It carries course subjects with
 * their media and counters, single and listed CourseInfo records, groups, user subscriptions and a
 * page number. HomeworkData, CourseGroupRelation, CourseStatus and MediaWatchRecord have only
 * setters, so they are built in code and written out rather than read. parse and toJson share the
 * GsonUtil Gson, print any exception and return null on failure. CourseInfo has its own parse for
 * a single course object.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * @Description 课程相关
 */

public class CourseDetailResp extends BaseResp {
    /**
     * Null when the JSON lacks this list, because Gson leaves absent fields at their defaults.
     */
    private List<CourseSubject> subjects;

    public List<CourseSubject> getSubjects() {
        return subjects;
    }

    /**
     * One posted item in a course. It holds author, group, status, name, body text and attached
     * media, plus view, collect, review, reply and score values and the grade, subject, version
     * and course ids. It has getters only, so its values come from parsing.
     */
    public static class CourseSubject {
        private Long id;

        private String type;

        private Long fromUserId;

        private String fromUserName;


        /**
         * Held as a String here, while CourseInfo.groupId is a Long, so the two need converting
         * before they are compared.
         */
        private String groupId;
        private String status;

        private String name;

        private String content;

        private List<Media> medias;
        /**
         * Counters are boxed Integers and stay null when the server omits them; unboxing a getter
         * result in arithmetic then throws NullPointerException.
         */
        private Integer reviewCount;
        private Integer replyCount;

        private Integer lookCount;
        private Integer isLook;

        private Integer collectCount;
        private Integer isCollect;

        private Integer isScore;
        private Integer score;

        public List<Media> getMedias() {
            return medias;
        }

        /**
         * Timestamps stay as the server's strings; no date parsing happens in this class.
         */
        private String createTime;
        private String modifyTime;

        public String getType() {
            return type;
        }

        public Long getId() {
            return id;
        }

        public Long getFromUserId() {
            return fromUserId;
        }

        public String getContent() {
            return content;
        }

        public String getStatus() {
            return status;
        }

        public String getCreateTime() {
            return createTime;
        }


        public String getModifyTime() {
            return modifyTime;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public String getName() {
            return name;
        }

        public Integer getLookCount() {
            return lookCount;
        }

        public Integer getCollectCount() {
            return collectCount;
        }

        public Integer getReviewCount() {
            return reviewCount;
        }

        public Integer getReplyCount() {
            return replyCount;
        }

        public String getSchoolName() {
            return schoolName;
        }

        private String schoolName;

        public Long getGradeId() {
            return gradeId;
        }

        public Long getSubjectId() {
            return subjectId;
        }

        public Long getVersionId() {
            return versionId;
        }

        /**
         * The grade, subject and version ids are Longs here, matching CourseInfo's fields of the
         * same names.
         */
        private Long gradeId;

        private Long subjectId;

        private Long versionId;

        private Long courseId;

        public Long getCourseId() {
            return courseId;
        }

        public Integer getIsCollect() {
            return isCollect;
        }

        public Integer getScore() {
            return score;
        }

        public Integer getIsScore() {
            return isScore;
        }

        public Integer getIsLook() {
            return isLook;
        }

    }


    /**
     * The single course of the response, set by Gson or by setCourse; it is independent of the
     * courseInfo field declared further down.
     */
    private CourseInfo course;


    /**
     * Describes one course. It holds ids linking it to a parent, category, campus, group, grade,
     * subject and version, display text and logo, an audit status, nested categories, and
     * teaching, tag and visibility details. It can be parsed on its own or as part of the
     * response.
     */
    public static class CourseInfo {
        public String getGradeName() {
            return gradeName;
        }

        private String gradeName;

        /**
         * Typed as GroupSettings.ApplyStatus, which is the same type that setAudit and getAudit
         * use under its short name.
         */
        private cn.soldalix.groups.logic.transport.data.GroupSettings.ApplyStatus audit;


        private Long parentId;

        private String categoryId;

        private String campusId;

        private Long id;

        private String action;

        private String name;

        private String description;

        private String type;

        private String address;

        private Long subjectId;

        private Long versionId;

        private Long gradeId;

        private String extension;

        private String createTime;

        private String modifyTime;

        private Long groupId;

        private String schoolName;
        /**
         * A boxed Long, so it reads null when absent rather than 0.
         */
        private Long isOpen;
        private String logo;
        private String status;
        private String viewType;

        public String getSubjectName() {
            return subjectName;
        }

        private String subjectName;

        public String getVersionName() {
            return versionName;
        }

        private String versionName;

        public String getSessionTime() {
            return sessionTime;
        }

        private String sessionTime;

        private String courseType;

        /**
         * The nested category list reuses CategoryResp.Category, so its JSON shape follows that
         * class.
         */
        private List<CategoryResp.Category> categorys;

        public void setAudit(GroupSettings.ApplyStatus audit) {
            this.audit = audit;
        }

        public void setParentId(Long parentId) {
            this.parentId = parentId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategorys(List<CategoryResp.Category> categorys) {
            this.categorys = categorys;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setGradeId(Long gradeId) {
            this.gradeId = gradeId;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSubjectId(Long subjectId) {
            this.subjectId = subjectId;
        }

        public void setSessionTime(String sessionTime) {
            this.sessionTime = sessionTime;
        }

        public GroupSettings.ApplyStatus getAudit() {
            return audit;
        }

        public void setVersionId(Long versionId) {
            this.versionId = versionId;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCourseType() {
            return courseType;
        }

        public void setIsOpen(Long isOpen) {
            this.isOpen = isOpen;
        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public Long getId() {
            return id;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getName() {
            return name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Long getGroupId() {
            return groupId;
        }

        public String getDescription() {
            return description;
        }

        public String getLogo() {
            return logo;
        }

        public List<CategoryResp.Category> getCategorys() {
            return categorys;
        }

        public Long getIsOpen() {
            return isOpen;
        }

        /**
         * Parses a single course object, not a whole response. Null input gives null; malformed
         * JSON or any other exception is printed and also gives null.
         */
        public static CourseInfo parse(String data) {
            CourseInfo result = null;
            try {
                Gson gson = GsonUtil.getGson();
                result = gson.fromJson(data, CourseInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /** The group (number) of the course. */
        private String groupNumber;
        /** Class attribute / permission text. */
        private String attribute;
        /**
         * Three free tag slots, exposed through getters only.
         */
        private String tag1;
        private String tag2;
        private String tag3;
        /** Who sees the class notices: 0 nobody outside, 1 public, 2 within the school. */
        private Long openRange;
        /** Apply category of the course: "1" national, "2" school. */
        private String category;
        /**
         * Teaching time and place are plain strings with both getter and setter, and no format is
         * checked.
         */
        private String teachingTime;
        private String teachingPlace;

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public String getAttribute() {
            return attribute;
        }

        public String getTag1() {
            return tag1;
        }

        public String getTag2() {
            return tag2;
        }

        public String getTag3() {
            return tag3;
        }

        public Long getOpenRange() {
            return openRange;
        }

        public void setOpenRange(Long openRange) {
            this.openRange = openRange;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getTeachingTime() {
            return teachingTime;
        }

        public void setTeachingTime(String teachingTime) {
            this.teachingTime = teachingTime;
        }

        public String getTeachingPlace() {
            return teachingPlace;
        }

        public void setTeachingPlace(String teachingPlace) {
            this.teachingPlace = teachingPlace;
        }
    }

    public CourseInfo getCourse() {
        return course;
    }

    public void setCourse(CourseInfo course) {
        this.course = course;
    }

    /**
     * Has no getter; the list leaves this object only through toJson.
     */
    private List<HomeworkData> homeworkDatas;


    /**
     * Per-user state for a homework message: the score is kept as text and the collect and look
     * flags as Integers. scoreType has no setter, so it stays null unless Gson fills it.
     */
    public static class HomeworkData {
        private String id;
        private Integer type;
        private String score;
        private String scoreType;
        private Integer isCollect;

        private String msgId;
        private String userId;

        private Integer isLook;

        public void setIsCollect(Integer isCollect) {
            this.isCollect = isCollect;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setIsLook(Integer isLook) {
            this.isLook = isLook;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setId(String id) {
            this.id = id;
        }
    }


    public void setHomeworkDatas(List<HomeworkData> homeworkDatas) {
        this.homeworkDatas = homeworkDatas;
    }

    /**
     * appType has only this setter, so it is carried out only through serialisation.
     */
    public void setAppType(String appType) {
        this.appType = appType;
    }

    private String appType;

    /**
     * Request parameters for a course listing: course id, page, author id, type and extension
     * type. Getters exist for all but extensionType.
     */
    public static class CourseExtension {

        public void setCourseId(Long courseId) {
            this.courseId = courseId;
        }

        private Long courseId;


        private Integer page;

        public void setType(int type) {
            this.type = type;
        }

        public void setPage(Integer page) {
            this.page = page;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        private String fromUserId;

        public int getType() {
            return type;
        }

        /**
         * A primitive int, so it defaults to 0 when never set, unlike the boxed page, which
         * defaults to null.
         */
        private int type;

        public String getFromUserId() {
            return fromUserId;
        }

        public Integer getPage() {
            return page;
        }


        public void setExtensionType(String extensionType) {
            this.extensionType = extensionType;
        }

        private String extensionType;

        public Long getCourseId() {
            return courseId;
        }

    }

    /**
     * Links a course to a group through ids and numbers, all held as strings. concernGroupId has
     * no setter, so only Gson can fill it.
     */
    public static class CourseGroupRelation {
        private String courseGroupId;

        public void setConcernId(String concernId) {
            this.concernId = concernId;
        }

        private String concernId;

        private String concernGroupId;


        private String courseId;

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        private String groupId;

        public void setCourseGroupId(String courseGroupId) {
            this.courseGroupId = courseGroupId;
        }

        private String groupNumber;
        private String schoolId;
        private String schoolNumber;

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setSchoolNumber(String schoolNumber) {
            this.schoolNumber = schoolNumber;
        }
    }


    /**
     * The list form of courses, beside the single course field; getCourses returns null when the
     * JSON has no list.
     */
    private List<CourseInfo> courses;

    public List<GroupInfo> getGroups() {
        return groups;
    }

    /**
     * Groups reuse GroupInfo and are read only through getGroups.
     */
    private List<GroupInfo> groups;

    public void setCourseGroupRelations(List<CourseGroupRelation> courseGroupRelations) {
        this.courseGroupRelations = courseGroupRelations;
    }

    /**
     * Written only through setCourseGroupRelations; the relations field further down holds a
     * separate list of the same type.
     */
    private List<CourseGroupRelation> courseGroupRelations;

    public List<UserSubscribe> getUserSubscribes() {
        return userSubscribes;
    }

    private List<UserSubscribe> userSubscribes;


    public void setUserSubscribes(List<UserSubscribe> userSubscribes) {
        this.userSubscribes = userSubscribes;
    }

    public static class UserSubscribe {

        private Long subscribeId;
        private String type;
        private String name;


        public Long getSubscribeId() {
            return subscribeId;
        }

        public void setSubscribeId(Long subscribeId) {
            this.subscribeId = subscribeId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Has neither getter nor setter, so it is reached only when Gson reads or writes the whole
     * object.
     */
    private Integer isSubscribe;

    public List<CourseInfo> getCourses() {
        return courses;
    }

    /**
     * Deserialises a whole response with the shared Gson. A null argument and a parse failure both
     * return null, so callers cannot tell them apart.
     */
    public static CourseDetailResp parse(String data) {
        CourseDetailResp result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.fromJson(data, CourseDetailResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Integer getPage() {
        return page;
    }

    private Integer page;

    /**
     * Payload for a course status change. Its versionId is a String, unlike the Long versionId
     * fields elsewhere in this file.
     */
    public static class CourseStatus {
        private Long id;
        private Long userId;
        private String status;
        private String versionId;

        public void setId(Long id) {
            this.id = id;
        }


        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * 转成json字符串
     *
     * @return json 字符串
     */
    public String toJson() {
        // Stays null if the shared Gson throws while serialising; the stack trace is printed and
        // nothing is rethrown.
        String result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Records how long a user watched one media item. All fields are written through setters only,
     * and watchTime is a Long whose unit is not fixed here.
     */
    public static class MediaWatchRecord {
        public void setType(String type) {
            this.type = type;
        }

        private String type;

        public void setMediaId(Long mediaId) {
            this.mediaId = mediaId;
        }

        public void setWatchTime(Long watchTime) {
            this.watchTime = watchTime;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        private Long mediaId;
        private Long watchTime;
        private Long userId;
    }

    /**
     * A second CourseInfo slot beside course; the two are independent, so setting one leaves the
     * other unchanged.
     */
    private CourseInfo courseInfo;
    private String messageType;
    /**
     * Holds the same CourseGroupRelation type as courseGroupRelations but is written by its own
     * setter, so the response can carry two independent relation lists.
     */
    private java.util.List<cn.soldalix.groups.logic.transport.data.CourseDetailResp.CourseGroupRelation> relations;

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setRelations(java.util.List<cn.soldalix.groups.logic.transport.data.CourseDetailResp.CourseGroupRelation> relations) {
        this.relations = relations;
    }
}
