/*
 * Carries course-related data in one response: lists of grades, courses, article references and
 * selectable items, plus one relation, one Praxis and a name/value pair. The nested types are
 * small holders. GradeItem and SelectableItem let a caller change their isSelect value after
 * construction.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 课程信息响应
 */
@SuppressWarnings("unused")
public class CourseResp extends BaseResp {

    /**
     * Non-static inner class, so each instance is tied to an enclosing CourseResp. The counts and
     * isPush are stored but have no getters here.
     */
    public class CourseInfo {
        private Long id;
        private String logo;
        private String name;
        private String sendText;
        private String frequencyText;
        private Integer isPush;


        private Integer articleCount;
        private Integer pushArticleCount;
        private String pushCountText;






        public Long getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getPushCountText() {
            return pushCountText;
        }

        public String getSendText() {
            return sendText;
        }
    }
    /**
     * Non-static like CourseInfo; exposes only id and title.
     */
    public class ArticleRef {
        private Long id;
        private String title;

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }




    /**
     * Stores the reference as given, so later setter calls on that RelationInfo also change what
     * this response holds. The class has no getter for it.
     */
    public void setRelation(RelationInfo relation) {
        this.relation = relation;
    }

    /**
     * Write-only from this class: every field has a setter and none has a getter.
     */
    public static class RelationInfo {
        private String status;
        private String week;
        private String groupId;
        private Long courseId;


        public void setStatus(String status) {
            this.status = status;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setCourseId(Long courseId) {
            this.courseId = courseId;
        }
    }

    public static class SelectableItem {
        private String name;
        private Long id;
        private Integer isSelect;
        private String type;
        /**
         * isSelect is a boxed Integer, so it stays null until a value is given.
         */
        public void setIsSelect(Integer isSelect) {
            this.isSelect = isSelect;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getIsSelect() {
            return isSelect;
        }

        public String getType() {
            return type;
        }
    }


    /**
     * A grade choice with name, value and year as strings. Its isSelect, like SelectableItem's, is
     * a boxed Integer and may be null.
     */
    public static class GradeItem {
        private Integer isSelect;
        private String name;
        private String value;
        private String year;


        public Integer getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(Integer isSelect) {
            this.isSelect = isSelect;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private  String name;
    private  String value;
    private  List<GradeItem> grades;
    private  List<CourseInfo> courses;
    private  List<ArticleRef> articles;
    private  RelationInfo relation;
    private  Praxis praxis;
    private  List<SelectableItem> datas;


    public List<GradeItem> getGrades() {
        return grades;
    }
    public List<SelectableItem> getDatas() {
        return datas;
    }

    public List<CourseInfo> getCourses() {
        return courses;
    }

    public List<ArticleRef> getArticles() {
        return articles;
    }

    public String getName() {
        return name;
    }


    public String getValue() {
        return value;
    }


    public Praxis getPraxis() {
        return praxis;
    }

}
