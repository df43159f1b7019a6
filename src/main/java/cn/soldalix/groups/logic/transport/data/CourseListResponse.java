/*
 * Carries a list response whose datas stay untyped, plus one course record tc with its ids, names,
 * time range, path and cover, all as plain strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CourseListResponse extends BaseResp {

    /**
     * Typed as Object, so the caller decides how to read each element.
     */
    public List<Object> datas;

    public CourseRecord tc;

    public static class CourseRecord {
        public String id;
        public String courseId;
        public String recordingId;
        public String schoolId;
        public String groupId;
        public String groupName;
        public String fromUserId;
        public String fromUserName;
        public String msgId;
        public String teacherId;
        public String teacherName;
        public String templateId;
        public String path;
        public String startTime;
        public String endTime;
        public String cover;
        public String courseName;
    }
}
