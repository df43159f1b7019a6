/*
 * Carries the server's reply about auto-recorded lessons and the pieces of a recording that travel
 * as JSON text. The reply's two lists hold PushStreamBody entries, and the reply also names the
 * task and stream a new recording goes to. Each entry, its media and its publish target convert to
 * and from JSON through the shared GsonHolder instance, so the same Gson settings apply whether a
 * body is read from a reply, kept as text or sent on. AutoRecordPublishData is filled through its
 * setters and turned into text with toJson; PushStreamBody can be read back from text it wrote
 * itself.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonHolder;

/**
 * Auto-recorded lessons: the recordings of a group or a time range, each group's recording
 * settings, and the task and stream a new recording publishes to.
 */
public class AutoRecordResp extends BaseResp {

    /**
     * Recordings listed by the reply; there is no setter, so this list only ever comes from
     * deserialization.
     */
    private List<PushStreamBody> records;
    /**
     * Recording settings per group; unlike records it has a setter, so a caller can replace the
     * list after the reply is read.
     */
    private List<PushStreamBody> bodyList;
    /**
     * Task and stream of a new recording; streamId is a boxed Long, so a reply without it leaves
     * null rather than 0.
     */
    private String taskId;
    private Long streamId;

    public List<PushStreamBody> getRecords() {
        return records;
    }

    public List<PushStreamBody> getBodyList() {
        return bodyList;
    }

    public void setBodyList(List<PushStreamBody> bodyList) {
        this.bodyList = bodyList;
    }

    public String getTaskId() {
        return taskId;
    }

    public Long getStreamId() {
        return streamId;
    }

    /**
     * One recording (or a group's recording setting): when it runs, the lesson, class, place and
     * teacher it belongs to, the students, the recorded media and the message it was sent in.
     * Status 1 means on, 0 off.
     */
    public static class PushStreamBody {
        private String id;
        private String title;
        private String name;
        private Integer count;
        /**
         * A boxed Integer, so an absent status is null and is not the same as 0; unboxing it
         * without a null check throws.
         */
        private Integer status;
        private String groupKey;
        /**
         * Start and end are kept twice, as text and as timestamps, each with its own setter, so
         * setting one form never updates the other.
         */
        private String startTime;
        private String endTime;
        private Long startTimestamp;
        private Long endTimestamp;
        private String categoryName;
        private String placeName;
        private String teacherId;
        private String teacherName;
        private String classId;
        private String courseName;
        private String scheduleId;
        private String requestType;
        private String students;
        private String examScore;
        /**
         * Media kept as raw JSON text, not as a parsed object; it must be parsed separately before
         * use.
         */
        private String mediaJson;
        private String recordData;
        private String messageType;
        private String msgId;
        private String sendId;
        private String cmid;

        /**
         * Fields missing from the text stay null (or at their Java default), since Gson fills only
         * the keys it finds.
         */
        public static PushStreamBody fromJson(String json) {
            return GsonHolder.getGson().fromJson(json, PushStreamBody.class);
        }

        /**
         * Writes through the same Gson as fromJson, so text written here reads back into an equal
         * set of fields.
         */
        public String toJson() {
            return GsonHolder.getGson().toJson(this);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public Integer getCount() {
            return count;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public Long getStartTimestamp() {
            return startTimestamp;
        }

        public void setStartTimestamp(Long startTimestamp) {
            this.startTimestamp = startTimestamp;
        }

        public Long getEndTimestamp() {
            return endTimestamp;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getPlaceName() {
            return placeName;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getClassId() {
            return classId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public String getRequestType() {
            return requestType;
        }

        public String getStudents() {
            return students;
        }

        public String getExamScore() {
            return examScore;
        }

        public String getMediaJson() {
            return mediaJson;
        }

        public String getRecordData() {
            return recordData;
        }

        public void setRecordData(String recordData) {
            this.recordData = recordData;
        }

        /**
         * There is no getter; the message type leaves this object only through toJson.
         */
        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getSendId() {
            return sendId;
        }

        public String getCmid() {
            return cmid;
        }
    }

    /**
     * A recording's media: its type, and the live, file and media addresses to play it from.
     */
    public static class MediaInfo {
        private String type;
        private String playUrl;
        private String fileUrl;
        private String mediaUrl;

        /**
         * Only getters follow, so a MediaInfo is read-only once Gson has built it.
         */
        public static MediaInfo fromJson(String json) {
            return GsonHolder.getGson().fromJson(json, MediaInfo.class);
        }

        public String getType() {
            return type;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }
    }

    /**
     * Where a recording is published: its task and stream, and its state ("0" not started).
     */
    public static class AutoRecordPublishData {
        private String taskId;
        private Long streamId;
        private String state;

        /**
         * Reads a publish target; toJson below writes one with the same Gson, so the two
         * round-trip.
         */
        public static AutoRecordPublishData fromJson(String json) {
            return GsonHolder.getGson().fromJson(json, AutoRecordPublishData.class);
        }

        public String toJson() {
            return GsonHolder.getGson().toJson(this);
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setStreamId(Long streamId) {
            this.streamId = streamId;
        }

        /**
         * State is held as text, so callers compare it with a string such as "0", not with a
         * number.
         */
        public void setState(String state) {
            this.state = state;
        }
    }
}
