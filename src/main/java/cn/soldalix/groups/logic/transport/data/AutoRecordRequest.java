/*
 * Collects the details of an evaluation of a recorded lesson through setters, and turns them into
 * JSON with the shared Gson from GsonHolder. The class has no getters, so it is filled and then
 * serialized, nothing more. Reference fields that are never set stay null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonHolder;

/**
 * The extension of an evaluation of a recorded lesson: the lesson (from the push-stream notice),
 * the template used, the comment and the score of every template item.
 */
public class AutoRecordRequest {
    private String requestType;
    private String courseName;
    private String scheduleId;
    private String teacherId;
    private String classId;
    private String students;
    private String startTime;
    private String endTime;
    /**
     * A boxed Long, so an unset template stays null instead of 0.
     */
    private Long templateId;
    private String examScore;
    private String mediaUrl;
    private String content;
    /**
     * Each template item with its score, carried as a Category; the list is written in the order
     * it was given.
     */
    private List<CategoryResp.Category> categories;

    public String toJson() {
        // The output depends on how GsonHolder configures its Gson, for example whether null
        // fields are written.
        return GsonHolder.getGson().toJson(this);
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setStudents(String students) {
        this.students = students;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public void setExamScore(String examScore) {
        this.examScore = examScore;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCategories(List<CategoryResp.Category> categories) {
        this.categories = categories;
    }
}
