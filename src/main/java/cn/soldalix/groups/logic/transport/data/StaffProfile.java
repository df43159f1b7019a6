/*
 * Staff profile data carried as JSON: a user list, one user with basic-info name/value rows and
 * curriculum vitae entries, and lists for positional titles, political outlooks and
 * marital/fertility states. parse and toJson use the shared Gson from GsonUtil; parse returns null
 * and toJson returns "" when Gson throws. StaffMember adds profile fields over its base body and
 * has renamed accessors that forward to base getters. toMemberJson and toJson51 instead serialize
 * the whole object with a fresh default Gson. That output includes the members, profiles and
 * typeMembers lists, which are filled only through setters.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 员工档案
 */
public class StaffProfile extends BaseResp {

    private List<StaffMember> users;
    /**
     * A nested profile of the same type, so a response can wrap its payload one level down; read
     * through getItem.
     */
    private StaffProfile item;
    private List<StaffMember> positionalTitles;
    private List<StaffMember> politicalOutlooks;
    private List<StaffMember> maritalFertilitys;
    /**
     * Boxed, so it is null when absent; callers must null-check before unboxing.
     */
    private Integer isEdit;

    // 用户详情
    private StaffMember user;
    private List<CurriculumVitae> curriculumVitaes;
    // 基本信息
    private List<NameValue> basicInfo;

    /**
     * Prints the stack trace and returns null on malformed input; callers must null-check the
     * result.
     */
    public static StaffProfile parse(String body) {
        StaffProfile resp = null;
        try {
            resp = GsonUtil.getGson().fromJson(body, StaffProfile.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    public List<StaffMember> getPositionalTitles() {
        return positionalTitles;
    }

    public void setPositionalTitles(List<StaffMember> positionalTitles) {
        this.positionalTitles = positionalTitles;
    }

    public Integer getIsEdit() {
        return isEdit;
    }

    public void setCurriculumVitaes(List<CurriculumVitae> curriculumVitaes) {
        this.curriculumVitaes = curriculumVitaes;
    }

    public List<NameValue> getBasicInfo() {
        return basicInfo;
    }

    public void setPoliticalOutlooks(List<StaffMember> politicalOutlooks) {
        this.politicalOutlooks = politicalOutlooks;
    }

    public List<StaffMember> getUsers() {
        return users;
    }

    public void setMaritalFertilitys(List<StaffMember> maritalFertilitys) {
        this.maritalFertilitys = maritalFertilitys;
    }

    public List<CurriculumVitae> getCurriculumVitaes() {
        return curriculumVitaes;
    }

    public void setUsers(List<StaffMember> users) {
        this.users = users;
    }

    public List<StaffMember> getPoliticalOutlooks() {
        return politicalOutlooks;
    }

    public List<StaffMember> getMaritalFertilitys() {
        return maritalFertilitys;
    }

    public StaffProfile getItem() {
        return item;
    }


    /**
     * Staff record built on the mobile-change body type, adding job, title, political, marital and
     * grant-date fields, plus itemId, appointTime and action for edits.
     */
    public static class StaffMember extends ModifyMobileRequest.BodyInfo {

        private Long categoryId;
        private String job;
        /**
         * Written through setPositionalTitlesJson and read through getPositionalTitles; both act
         * on this one string.
         */
        private String positionalTitles;
        private String politicalOutlook;
        private String maritalFertility;
        private String grantDate;
        private String pinyin;

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public String getJob() {
            return job;
        }


        public String getPositionalTitles() {
            return positionalTitles;
        }

        public String getPoliticalOutlook() {
            return politicalOutlook;
        }

        public String getMaritalFertility() {
            return maritalFertility;
        }

        public void setGrantDate(String grantDate) {
            this.grantDate = grantDate;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public String getGrantDate() {
            return grantDate;
        }

        private Long itemId;
        /**
         * Read back through getProfileJson; this type has no getContent.
         */
        private String content;
        private String appointTime;
        private String action;

        /** The birthday (birthDay of the body). */
        public String getBirthday() {
            return getBirthDay();
        }

        public void setBirthday(String birthday) {
            setBirthDay(birthday);
        }

        /**
         * Only renames an inherited getter; serialized JSON is unaffected, since Gson writes
         * fields rather than getters.
         */
        public String getNation() {
            return getNational();
        }

        public String getIdCard() {
            return getIdcard();
        }

        public String getArchive() {
            return getArchives();
        }

        /** The id of a dictionary entry (a political outlook or a marital/fertility state). */
        public Long getItemId() {
            return itemId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /** The member's own profile JSON (set with setContent), which StaffProfile.parse reads. */
        public String getProfileJson() {
            return content;
        }

        public String getAppointTime() {
            return appointTime;
        }

        public void setAppointTime(String appointTime) {
            this.appointTime = appointTime;
        }

        /** "d" marks the record for deletion when it is sent. */
        public void setAction(String action) {
            this.action = action;
        }

        public void setPositionalTitlesJson(String positionalTitles) {
            this.positionalTitles = positionalTitles;
        }

        /**
         * Returns "" instead of null when Gson throws, so an empty string signals failure, unlike
         * Appraisal.toJson, which returns null.
         */
        public String toJson() {
            String result = "";
            try {
                result = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 基本信息
     */
    public static class NameValue {
        private String name;
        private String value;
        private String type;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * 履历
     */
    public static class CurriculumVitae {

        private String schoolName;
        private String endTime;
        private String workUnit;
        private String startTime;
        private String major;
        private String degreeCategoryName;
        private Long id;
        private String job;
        /**
         * The only public field of this class, so it can be assigned directly as well as through
         * setStatus.
         */
        public String status;
        private String type;
        private Long degreeCategoryId;
        private Long userId;
        private String remark;
        private String content;

        /**
         * Same failure handling as StaffProfile.parse: the stack trace is printed and null is
         * returned.
         */
        public static CurriculumVitae parse(String body) {
            CurriculumVitae resp = null;
            try {
                resp = GsonUtil.getGson().fromJson(body, CurriculumVitae.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }

        public Long getId() {
            return id;
        }


        public void setId(Long id) {
            this.id = id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getContent() {
            return content;
        }

        public void setDegreeCategoryId(Long degreeCategoryId) {
            this.degreeCategoryId = degreeCategoryId;
        }

        public void setWorkUnit(String workUnit) {
            this.workUnit = workUnit;
        }

        public String getWorkUnit() {
            return workUnit;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setJob(String job) {
            this.job = job;
        }


        public String getJob() {
            return job;
        }

        public void setDegreeCategoryName(String degreeCategoryName) {
            this.degreeCategoryName = degreeCategoryName;
        }

        public Long getDegreeCategoryId() {
            return degreeCategoryId;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getDegreeCategoryName() {
            return degreeCategoryName;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setMajor(String major) {
            this.major = major;
        }

        public String getRemark() {
            return remark;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Stays null until setAction is called.
         */
        private String action;

        /** "d" marks the record for deletion when it is sent. */
        public void setAction(String action) {
            this.action = action;
        }

        public String getMajor() {
            return major;
        }

        public String getType() {
            return type;
        }

        /**
         * Goes through GsonUtil like StaffProfile.toJson and also returns "" on failure.
         */
        public String toJson() {
            String result = "";
            try {
                result = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Serializes the whole profile through GsonUtil, including the nested item, every list set so
     * far and members, profiles and typeMembers; returns "" on failure.
     */
    public String toJson() {
        String result = "";
        try {
            result = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With no getters, these lists are read only when the object is serialized by toJson,
     * toMemberJson or toJson51.
     */
    private java.util.ArrayList<cn.soldalix.groups.logic.transport.data.StaffProfile.StaffMember> members;
    private java.util.ArrayList<cn.soldalix.groups.logic.transport.data.StaffProfile.StaffMember> profiles;
    private java.util.ArrayList<cn.soldalix.groups.logic.transport.data.StaffProfile.StaffMember> typeMembers;

    public void setMembers(java.util.ArrayList<cn.soldalix.groups.logic.transport.data.StaffProfile.StaffMember> members) {
        this.members = members;
    }

    public void setProfiles(java.util.ArrayList<cn.soldalix.groups.logic.transport.data.StaffProfile.StaffMember> profiles) {
        this.profiles = profiles;
    }

    public void setTypeMembers(java.util.ArrayList<cn.soldalix.groups.logic.transport.data.StaffProfile.StaffMember> typeMembers) {
        this.typeMembers = typeMembers;
    }
    /**
     * Uses a fresh default Gson, so GsonUtil's settings do not apply, null fields are omitted and
     * exceptions are not caught.
     */
    public String toMemberJson() {
        return new com.google.gson.Gson().toJson(this);
    }
    /**
     * Produces the same output as toMemberJson; the two differ only in name.
     */
    public String toJson51() {
        return new com.google.gson.Gson().toJson(this);
    }
}
