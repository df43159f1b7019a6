/*
 * Holds grade settings for a group: the group id, grade, grade id, group number, and two lists of
 * GradeSetting named settings and grades. Each GradeSetting carries a level, a total, a section
 * score, grade strings and an extension. It also holds ScoreRange children, each with a value,
 * floor and ceiling, and SubjectSetting entries, each with a name and an isSelect value. The outer
 * fields are set through setters, while GradeSetting and ScoreRange can also parse from JSON and
 * serialize to it through GsonUtil.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 *  学科信息
 *
 */
@SuppressWarnings("unused")
public class GradeSettings extends BaseResp {

    private String groupId;

    private String grade;

    /**
     * settings and grades are independent lists of the same type, and filling one leaves the other
     * untouched.
     */
    private List<GradeSetting> settings;

    public List<GradeSetting> getSettings() {
        return settings;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setSettings(List<GradeSetting> settings) {
        this.settings = settings;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @SuppressWarnings("unused")
    public static class GradeSetting {
        private String level;

        /**
         * total is a boxed Long and sectionScore a boxed Integer, so both read null when absent.
         * Unbox them only after a null check.
         */
        private Long total;

        private List<ScoreRange> childs;

        private List<SubjectSetting> subjects;

        private Integer sectionScore;

        private String grade;

        private String gradeName;

        private String extension;

        /** The setting's display title, as the server names it. */
        private String title;

        /**
         * Swallows any parse failure and returns null without logging, so a malformed response
         * cannot be told apart from null input.
         */
        public static GradeSetting parse(String response) {
            GradeSetting d = null;
            try {
                d = GsonUtil.getGson().fromJson(response, GradeSetting.class);
            } catch (Exception e) {
                // Do nothing
            }
            return d;
        }

        public Integer getSectionScore() {
            return sectionScore;
        }

        public void setSectionScore(Integer sectionScore) {
            this.sectionScore = sectionScore;
        }

        public void setTotal(Long total) {
            this.total = total;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setChilds(List<ScoreRange> childs) {
            this.childs = childs;
        }

        public String getExtension() {
            return extension;
        }

        public void setSubjects(List<SubjectSetting> subjects) {
            this.subjects = subjects;
        }

        public String getGrade() {
            return grade;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getTitle() {
            return title;
        }

        public Long getTotal() {
            return total;
        }

        public List<ScoreRange> getChilds() {
            return childs;
        }

        public List<SubjectSetting> getSubjects() {
            return subjects;
        }

        public static class SubjectSetting {
            private String name;

            /**
             * isSelect is a boxed Integer, so compare it with equals or after intValue. The ==
             * operator on two Integer objects compares references, which fails outside the cached
             * range of -128 to 127.
             */
            private Integer isSelect;

            public Integer getIsSelect() {
                return isSelect;
            }

            public void setIsSelect(Integer isSelect) {
                this.isSelect = isSelect;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

        }

        /**
         * ScoreRange stores a value string with boxed floor and ceiling bounds, each null when the
         * JSON omits it.
         */
        public static class ScoreRange {

            private String value;

            private Integer ceiling;

            private Integer floor;

            /**
             * Follows the same silent null-on-failure rule as GradeSetting.parse.
             */
            public static ScoreRange parse(String response) {
                ScoreRange d = null;
                try {
                    d = GsonUtil.getGson().fromJson(response, ScoreRange.class);
                } catch (Exception e) {
                    // Do nothing
                }
                return d;
            }

            public Integer getCeiling() {
                return ceiling;
            }

            public void setCeiling(Integer ceiling) {
                this.ceiling = ceiling;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public Integer getFloor() {
                return floor;
            }

            public void setFloor(Integer floor) {
                this.floor = floor;
            }

            public String getValue() {
                return value;
            }

            /**
             * Unlike the parsers, this prints the stack trace on failure before returning null.
             */
            public String toJson() {
                String json = null;
                try {
                    json = GsonUtil.getGson().toJson(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }

        }

        /**
         * Serializes the whole setting, including its childs ranges and subjects, through
         * GsonUtil. On failure it prints the stack trace and returns null.
         */
        public String toJson() {
            String json = null;
            try {
                json = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

    }

    private java.util.List<cn.soldalix.groups.logic.transport.data.GradeSettings.GradeSetting> grades;
    private String gradeId;
    private String groupNumber;

    public java.util.List<cn.soldalix.groups.logic.transport.data.GradeSettings.GradeSetting> getGrades() {
        return grades;
    }

    public void setGrades(java.util.List<cn.soldalix.groups.logic.transport.data.GradeSettings.GradeSetting> grades) {
        this.grades = grades;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }
}
