/*
 * Models a reply about course resources: lists of course items and outlines, whether the user is a
 * teacher, whether an item exists, a flag, and a CourseRequest slot for the request itself.
 * CourseItem can turn itself to and from JSON with the shared Gson from GsonUtil. The request can
 * be stored in three separate fields (courseUser, courseRequest and request), and each setter
 * fills only its own, so a caller must use the one the receiver reads.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class ResourceCourseResp extends BaseResp {
    public Integer getIsTeacher() {
        return isTeacher;
    }

    /**
     * An Integer, so an absent value is null rather than 0.
     */
    private Integer isTeacher;

    public List<CourseItem> getCourses() {
        return courses;
    }

    public void setCourseUser(CourseRequest courseUser) {
        this.courseUser = courseUser;
    }

    public Integer getIsExists() {
        return isExists;
    }

    public List<CourseItem> getOutlines() {
        return outlines;
    }

    private CourseRequest courseUser;
    private Integer isExists;
    private List<CourseItem> courses;
    private List<CourseItem> outlines;

    /**
     * One course. All its fields are wrapper types and stay null when absent.
     */
    public static class CourseItem {

        private Long id;
        private String name;
        private String type;
        private String logo;
        private Integer count;
        private Long userId;
        private String userName;
        private String userType;
        private Long subjectId;
        private Long gradeId;
        /** The address of the course's content (its slides for type 28). */
        private String url;

        public String getUrl() {
            return url;
        }

        /**
         * Any exception is printed and swallowed, so malformed text yields null, as does null or
         * empty text.
         */
        public static CourseItem parse(String json) {
            CourseItem item = null;
            try {
                Gson gson = GsonUtil.getGson();
                item = gson.fromJson(json, CourseItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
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

        /** The course's cover picture (its logo). */
        public String getCover() {
            return logo;
        }

        public String getLogo() {
            return logo;
        }

        public Integer getCount() {
            return count;
        }

        /**
         * Returns null if serialization throws, after printing the trace, so callers must check
         * the result.
         */
        public String toJson() {
            String json = null;
            try {
                Gson gson = GsonUtil.getGson();
                json = gson.toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        /** Reads back what toJson wrote. */
        public static CourseItem fromJson(String json) {
            // Has no catch, so malformed text throws to the caller instead of yielding null as it
            // does in parse.
            return GsonUtil.getGson().fromJson(json, CourseItem.class);
        }
    }

    /**
     * The ids a course is requested by. It is set-only and sent whole, so any id left unset stays
     * null.
     */
    public static class CourseRequest {
        private Long courseId;
        private Long outlineId;
        private Long userId;
        private Long gradeId;
        private Long subjectId;
        private Long versionId;

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setCourseId(Long courseId) {
            this.courseId = courseId;
        }

        public void setOutlineId(Long outlineId) {
            this.outlineId = outlineId;
        }

        public void setGradeId(Long gradeId) {
            this.gradeId = gradeId;
        }

        public void setSubjectId(Long subjectId) {
            this.subjectId = subjectId;
        }

        public void setVersionId(Long versionId) {
            this.versionId = versionId;
        }

        /** The category and group the course is asked for. */
        private Long categoryId;
        private Long groupId;

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * Separate from courses and isExists; getItems returns its own list.
     */
    private Integer flag;
    private java.util.List<ResourceCourseResp.CourseItem> items;
    private cn.soldalix.groups.logic.transport.data.ResourceCourseResp.CourseRequest courseRequest;
    private cn.soldalix.groups.logic.transport.data.ResourceCourseResp.CourseRequest request;

    public Integer getFlag() {
        return flag;
    }

    public java.util.List<ResourceCourseResp.CourseItem> getItems() {
        return items;
    }

    public void setCourseRequest(cn.soldalix.groups.logic.transport.data.ResourceCourseResp.CourseRequest courseRequest) {
        this.courseRequest = courseRequest;
    }

    public void setRequest(cn.soldalix.groups.logic.transport.data.ResourceCourseResp.CourseRequest request) {
        this.request = request;
    }
}
