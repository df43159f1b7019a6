/*
 * Models group-chat settings read from JSON, chiefly an audit status with its flag, description,
 * time, id, name, type and result text. parse and fromJson both turn a string into the settings,
 * but they use different Gson instances and catch different failures.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

/**
 * 群聊设置实体
 */
public class GroupSettings {

    /**
     * The audit state; null when the input has no audit key.
     */
    private ApplyStatus audit;

    /**
     * Uses the shared Gson from GsonUtil. Any exception is printed and swallowed, and null or
     * empty input also gives null.
     */
    public static GroupSettings parse(String json) {
        GroupSettings settings = null;
        try {
            Gson gson = GsonUtil.getGson();
            settings = gson.fromJson(json, GroupSettings.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    public ApplyStatus getAudit() {
        return audit;
    }

    public static class ApplyStatus {
        private Integer isAudit;
        private String describe;
        private String auditTime;
        private Long auditId;
        private String auditName;

        public Integer getIsAudit() {
            return isAudit;
        }

        public void setIsAudit(Integer isAudit) {
            this.isAudit = isAudit;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getDescribe() {
            return describe;
        }

        /** The kind of audit sent with a review (1: creating a course on application). */
        private Integer type;
        /** The server's wording of the audit result, shown once the application is handled. */
        private String statusText;

        public void setType(Integer type) {
            this.type = type;
        }

        public String getStatusText() {
            return statusText;
        }
    }

    /**
     * Held apart from audit even though it has the same type, and neither getter falls back to the
     * other.
     */
    private GroupSettings.ApplyStatus applyStatus;

    public GroupSettings.ApplyStatus getApplyStatus() {
        return applyStatus;
    }
    /**
     * Null or blank text returns null at once. A default Gson then reads the text, and only
     * JsonParseException is turned into null.
     */
    public static GroupSettings fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, GroupSettings.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
