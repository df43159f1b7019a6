/*
 * Reads the JSON of a recorded-class message into one object that its detail screen queries
 * through getters. Parsing uses the app's shared Gson from GsonHolder. Every field is optional and
 * stays null when its key is absent. The evaluation's scored items arrive as a list of name and
 * score pairs.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonHolder;

/**
 * A recorded-class message as its detail screen reads it: the video ("8": a recording at
 * videoUrl) or live stream (streamUrl), the class it covers, its scores and its remark.
 */
public class VideoMessage {
    private String type;
    private String videoUrl;
    private String streamUrl;
    private String courseName;
    private String students;
    private String startTime;
    private String endTime;
    /**
     * Kept as text, not a number, so it is shown as sent.
     */
    private String examScore;
    private String content;
    private List<ScoreItem> categories;

    /** Null when the text is no message. */
    public static VideoMessage fromJson(String json) {
        // Catching every Exception, not only Gson's, makes any failure yield null. Gson itself
        // also returns null for null or empty input, so callers check for null in all these cases.
        try {
            return GsonHolder.getGson().fromJson(json, VideoMessage.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getStudents() {
        return students;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExamScore() {
        return examScore;
    }

    public String getContent() {
        return content;
    }

    public List<ScoreItem> getCategories() {
        return categories;
    }

    /** One scored item of the evaluation template. */
    public static class ScoreItem {
        private String name;
        /**
         * Integer, so an item without a score gives null, and unboxing it throws.
         */
        private Integer score;

        public String getName() {
            return name;
        }

        public Integer getScore() {
            return score;
        }
    }
}
