/*
 * Describes a weekly course schedule entry: the group and course it belongs to, grade and week
 * selections as strings, push settings and a list of selectable week options. Values arrive
 * through Gson or the setters and are read back through getters. Some values, such as gradeNames,
 * weekNames, time, isAccept and cycleName, have only getters and so come from parsing.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * @Description 课表
 */

public class CourseWeekSchedule {


    private String groupId;
    private String grades;
    private String gradeNames;
    private String courseId;
    private String week;
    /**
     * A primitive int, so it reads 0 when never set or absent from the JSON, unlike the boxed
     * isAccept, which reads null.
     */
    private int ispush;
    private String type;
    private String time;
    /**
     * Null when the JSON has no such list; callers iterating getWeekSettings must check for that.
     */
    private List<WeekSetting> weekSettings;
    private Long id;

    private Integer isAccept;

    public Integer getIsAccept() {
        return isAccept;
    }

    private String schoolGroupId;

    public void setIspush(int ispush) {
        this.ispush = ispush;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setWeekSettings(List<WeekSetting> weekSettings) {
        this.weekSettings = weekSettings;
    }

    public String getWeekNames() {
        return weekNames;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public List<WeekSetting> getWeekSettings() {
        return weekSettings;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getWeek() {
        return week;
    }

    public void setGrades(String grades) {
        this.grades = grades;
    }

    public String getGradeNames() {
        return gradeNames;
    }

    public String getGrades() {
        return grades;
    }


    public int getIspush() {
        return ispush;
    }

    public String getTime() {
        return time;
    }


    private String weekNames;

    /**
     * A selectable week option with id, name and type; isSelect is the only value with a setter.
     * It is an inner, non-static class, so creating one in code needs an enclosing
     * CourseWeekSchedule instance.
     */
    public class WeekSetting {
        private Integer isSelect;
        private String name;
        private Long id;
        private String type;


        public Integer getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(Integer isSelect) {
            this.isSelect = isSelect;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    private String cycleName;
    /**
     * pushStatus is a primitive defaulting to 0, while schoolPushStatus is boxed and may be null.
     */
    private int pushStatus;
    private String pushTime;
    private Integer schoolPushStatus;
    private String cycleId;
    /**
     * gradeIds sits beside grades and gradeNames; each is stored separately, and none is derived
     * from another here.
     */
    private String gradeIds;
    private String groupNumber;

    public String getCycleName() {
        return cycleName;
    }

    public int getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }

    public String getPushTime() {
        return pushTime;
    }

    public Integer getSchoolPushStatus() {
        return schoolPushStatus;
    }

    public void setCycleId(String cycleId) {
        this.cycleId = cycleId;
    }

    public void setGradeIds(String gradeIds) {
        this.gradeIds = gradeIds;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getCycleId() {
        return cycleId;
    }

    public String getGradeIds() {
        return gradeIds;
    }
}
