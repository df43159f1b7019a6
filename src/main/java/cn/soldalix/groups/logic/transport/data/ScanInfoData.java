/*
 * Holds the fields of one scanned code payload, which fromJson reads through the app's shared
 * Gson. The type field carries one of the string codes below and tells callers which flow the scan
 * belongs to. The other fields are filled or left null depending on which keys the JSON holds, and
 * a few setters let callers fill in or override values after parsing.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;

import cn.soldalix.groups.utils.GsonUtil;

public class ScanInfoData implements Serializable {

    /**
     * Type codes are strings, not ints, so compare them with equals: a payload whose type is "3"
     * matches TYPE_SCAN_REVIEW.
     */
    public static final String TYPE_PRAXIS = "1";

    public static final String TYPE_SIGN = "2";

    public static final String TYPE_SCAN_REVIEW = "3";

    public static final String TYPE_MEETING_SIGN = "4";

    public static final String TYPE_SCAN_ATTENDANCE = "5";

    public static final String TYPE_SCAN_LOGIN = "6";

    public static final String TYPE_BIND_VSCREEN = "7";

    public static final String TYPE_MANAGER_PASSWORD = "8";

    public static final String TYPE_GET_TERMINAL_INFO = "9";

    private String type;

    private String groupId;

    private String clientId;

    /**
     * Boxed Long, so it stays null when the parsed JSON has no msgId key.
     */
    private Long msgId;

    private String userId;

    private String mobile;

    private String mac;

    private String terminal;

    private String url;

    private String uuid;

    private String appType;

    private String random;

    private String fileId;

    /**
     * Returns null instead of throwing when Gson cannot parse the text, after printing the stack
     * trace, so the caller must check for null before reading any field.
     */
    public static ScanInfoData fromJson(String json) {
        ScanInfoData data = null;
        try {
            data = GsonUtil.getGson().fromJson(json, ScanInfoData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getClientId() {
        return clientId;
    }

    public Long getMsgId() {
        return msgId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMac() {
        return mac;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAppType() {
        return appType;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getFileId() {
        return fileId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * terminalType has a getter only, while the other four have setters only.
     */
    private String terminalType;
    private String name;
    private String publishId;
    private String studentId;
    private String teacherId;

    public String getTerminalType() {
        return terminalType;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
    /**
     * Public fields with no accessors, read and written directly by name.
     */
    public String signTime;
    public String scanType;
}
