/*
 * Models a course reading-list reply and the push settings that go with it, read from and written
 * to JSON with Gson. Each CourseItem is a section with its own sub-items. The section getters
 * (getSectionTitle, getPushCount, getValue, isLastInSection, getSubItems) are views over the same
 * fields as the plain getters, so both sets of names always agree. parse and fromJson both build a
 * whole reply from a string, but they use different Gson instances and catch different failures.
 * Several schedule and setting fields sit side by side with no link between them, so callers must
 * read and write the one they mean.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class CourseReadingResp extends BaseResp {
    /**
     * The sections in order; null when the input has no datas key.
     */
    private List<CourseItem> datas;
    private CourseWeekSchedule coursePush;

    public CourseWeekSchedule getCoursePush() {
        return coursePush;
    }

    public void setCoursePush(CourseWeekSchedule coursePush) {
        this.coursePush = coursePush;
    }

    /**
     * One section of the reading list, also used for child rows that setChild marks, so one type
     * carries both section and row data.
     */
    public static class CourseItem {
        private int count;
        private List<CourseSubItem> datas;
        private boolean isLast;
        private String name;
        private Integer id;
        private String title;
        private String hasExtension;
        private String isCreateRead;
        private long categoryId;
        private long parentId;
        private String extension;
        /**
         * A field with no accessor, so only serialization reads or writes it.
         */
        private String extensionCout;
        private String type;

        public void setId(Integer id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIsLast(boolean isLast) {
            this.isLast = isLast;
        }

        /**
         * The same flag as isLastInSection and setLast, so setting it through any of these names
         * changes what all of them return.
         */
        public boolean getIsLast() {
            return isLast;
        }

        public Integer getId() {
            return id;
        }

        public void setHasExtension(String hasExtension) {
            this.hasExtension = hasExtension;
        }

        public String getTitle() {
            return title;
        }

        public void setIsCreateRead(String isCreateRead) {
            this.isCreateRead = isCreateRead;
        }

        public String getHasExtension() {
            return hasExtension;
        }

        public String getIsCreateRead() {
            return isCreateRead;
        }

        public String getExtension() {
            return extension;
        }

        public String getName() {
            return name;
        }

        public List<CourseSubItem> getDatas() {
            return datas;
        }

        // The section and child rows of the reading list (ReadSectionAdapter).

        /** Set on the rows made from sub-items ("true"). */
        private String child;

        /**
         * The section heading is the name field, so setName changes it.
         */
        public String getSectionTitle() {
            return name;
        }

        /** The number of items pushed in the section, as text. */
        public String getPushCount() {
            // Built with String.valueOf on a primitive int, so a missing count gives "0" and the
            // result is never null; a count of 12 gives "12".
            return String.valueOf(count);
        }

        /**
         * Returns the extension field, the same value getExtension returns.
         */
        public String getValue() {
            return extension;
        }

        public boolean isLastInSection() {
            return isLast;
        }

        public void setLast(boolean last) {
            this.isLast = last;
        }

        /**
         * The very list getDatas returns, not a copy, so changes to it show through both getters.
         */
        public List<CourseSubItem> getSubItems() {
            return datas;
        }

        /**
         * Stores the number as text because the type field is a String: 3 becomes "3", and null
         * stays null rather than becoming "null".
         */
        public void setType(Integer type) {
            this.type = type == null ? null : String.valueOf(type);
        }

        public void setChild(String child) {
            this.child = child;
        }

        public String getChild() {
            return child;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * A sub-item inside a section. Its id is a primitive long, so a missing id reads as 0,
         * while type stays null when absent.
         */
        public static class CourseSubItem {
            private int count;
            private long id;
            private String title;
            private String extension;
            private Integer type;

            public long getId() {
                return id;
            }

            /** The sub-item's kind (a CourseItem type). */
            public Integer getType() {
                return type;
            }

            /** The sub-item's name, which is its title. */
            public String getName() {
                return title;
            }

            public String getTitle() {
                return title;
            }

            public String getExtension() {
                return extension;
            }
        }
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public List<CourseItem> getDatas() {
        return datas;
    }

    public void setClassSetting(PushSettingRequest classSetting) {
        this.classSetting = classSetting;
    }

    private PushSettingRequest classSetting;
    private String appType;
    private CourseRelation relation;

    /**
     * Reads a reply with the shared Gson from GsonUtil. Any exception is printed and swallowed, so
     * the caller gets null for malformed input; Gson also gives null for null or empty input, so
     * callers must check the result.
     */
    public static CourseReadingResp parse(String json) {
        CourseReadingResp response = null;
        try {
            Gson gson = GsonUtil.getGson();
            response = gson.fromJson(json, CourseReadingResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Writes the whole reply, nested sections and settings included, with the same shared Gson
     * that parse uses, so the two round-trip under one configuration.
     */
    public String toJson() {
        Gson gson = GsonUtil.getGson();
        return gson.toJson(this);
    }

    /**
     * A push setting for a group and course. It has only setters and goes out as part of the
     * reply's JSON.
     */
    public static class PushSettingRequest {
        private Integer isAccept;
        private String groupId;
        private String courseId;
        private String schoolGroupId;
        private String groupNumber;

        public void setIsAccept(Integer isAccept) {
            this.isAccept = isAccept;
        }

        /** Whether the group accepts the pushed course (1) or not (0): the isAccept flag. */
        public void setStatus(Integer status) {
            // Writes isAccept, the same field setIsAccept writes, so whichever of the two is
            // called last decides the value.
            this.isAccept = status;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setSchoolGroupId(String schoolGroupId) {
            this.schoolGroupId = schoolGroupId;
        }
    }


    /**
     * Relation data with no accessors; its values exist only to pass through serialization. ispush
     * is a primitive, so it reads 0 when absent.
     */
    public static class CourseRelation {
        private Long id;
        private Integer isAccept;
        private int ispush;
        private String groupId;
        private String type;
        private String courseId;
        private String week;
        private String weekNames;
        private String time;
        private String gradeNames;
        private String grades;
        private List<Object> weekSettings;

    }

    /**
     * Further list, schedule and setting fields held beside datas, coursePush and classSetting.
     * None is copied into another, so getCourseList and getDatas can differ.
     */
    private java.util.List<cn.soldalix.groups.logic.transport.data.CourseReadingResp.CourseItem> courseList;
    private cn.soldalix.groups.logic.transport.data.CourseWeekSchedule courseSchedule;
    private String pushCycleText;
    private cn.soldalix.groups.logic.transport.data.CourseWeekSchedule pushSetting;
    private String messageType;
    private cn.soldalix.groups.logic.transport.data.CourseReadingResp.PushSettingRequest schoolPushSetting;
    private cn.soldalix.groups.logic.transport.data.CourseWeekSchedule weekSchedule;

    public java.util.List<cn.soldalix.groups.logic.transport.data.CourseReadingResp.CourseItem> getCourseList() {
        return courseList;
    }

    public cn.soldalix.groups.logic.transport.data.CourseWeekSchedule getCourseSchedule() {
        return courseSchedule;
    }

    public void setCourseSchedule(cn.soldalix.groups.logic.transport.data.CourseWeekSchedule courseSchedule) {
        this.courseSchedule = courseSchedule;
    }

    public String getPushCycleText() {
        return pushCycleText;
    }

    public cn.soldalix.groups.logic.transport.data.CourseWeekSchedule getPushSetting() {
        return pushSetting;
    }

    public void setPushSetting(cn.soldalix.groups.logic.transport.data.CourseWeekSchedule pushSetting) {
        this.pushSetting = pushSetting;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSchoolPushSetting(cn.soldalix.groups.logic.transport.data.CourseReadingResp.PushSettingRequest schoolPushSetting) {
        this.schoolPushSetting = schoolPushSetting;
    }

    public void setWeekSchedule(cn.soldalix.groups.logic.transport.data.CourseWeekSchedule weekSchedule) {
        this.weekSchedule = weekSchedule;
    }
    /**
     * Returns null at once for null or blank text, so "   " gives null without parsing. It builds
     * a default Gson instead of the GsonUtil one, so whatever GsonUtil configures does not apply
     * here. It catches only JsonParseException, so other runtime exceptions reach the caller.
     */
    public static CourseReadingResp fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, CourseReadingResp.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
