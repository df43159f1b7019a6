/*
 * Maps a command to and from JSON in one flat object: a type string, the ids and text the command
 * refers to, and optional nested parameter objects. fromJson and fromJson9 build an instance from
 * a JSON string, and toJson writes one back. Gson reads and writes fields through reflection, not
 * getters, so a field here with no getter still carries data in and out. The public string
 * constants name the command values that callers compare against.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

public class CommandData {
    /**
     * Boxed, so JSON without an id leaves it null; getId returns it unchanged, and a caller that
     * unboxes it must check for null first.
     */
    private Long id;

    private String schoolId;

    /**
     * Command names held as literal strings. The value, not the constant's name, is what has to
     * match the data: TYPE_MEETING_RADAR_REMARK, for one, holds "evaluate_chart_title".
     */
    public static final String LOGIN = "login";
    public static final String TYPE_LIST = "list";
    public static final String TYPE_CUSTOM = "custom";
    public static final String TYPE_PARENT_ID = "parentId";

    public static final String TYPE_MODIFY_USER_IMAGE = "modifyUserImage";
    public static final String TYPE_MODIFY_GROUP_IMAGE = "modifyGroupImage";
    public static final String TYPE_MODIFY_GROUP_LOGO = "modifyGroupLogo";
    // 查询消息
    public static final String TYPE_QUERY_MESSAGE = "queryMessage";
    // 查询消息通过 msgId
    public static final String TYPE_QUERY_MESSAGE_BY_ID = "queryMessageById";

    public static final String TYPE_VBRACELET = "vbracelet";

    public static final String TYPE_V_SHOW = "vshow";
    // 重置密码
    public static final String RESET_PASSWORD = "resetPassword";

    public static final String TYPE_ACTIVITY_ENROLL = "activityEnroll";
    public static final String TYPE_CANCEL_ENROLL = "cancelEnroll";
    public static final String TYPE_ACTIVITY_ENROLL_AUDIT = "activityEnrollAudit";

    /**
     * These values are snake_case, unlike the camelCase ones above, so a new constant must copy
     * the exact spelling it will be compared with rather than follow a naming pattern.
     */
    public static final String TYPE_HOMEWORK_SUMMARY = "homework_summary";
    public static final String ATTANDANCE_CHART_TITLE = "attandance_chart_title";

    public static final String TYPE_ASSESS_SUMMARY = "assess_summary";
    public static final String TYPE_MEETING_RADAR_REMARK = "evaluate_chart_title";


    //学生成长档案命令
    public static final String TYPE_STUDENT_GROW_RECORD = "studentGrowRecord";
    public static final String TYPE_GROW_SHOW = "growShow";
    //学生成长档案命令end

    public static final String TYPE_BACK = "back";
    /**
     * The only all-capitals value among these constants.
     */
    public static final String TYPE_POSTIL = "POSTIL";

    //考核命令

    public static final String TYPE_EVALUATE = "evaluate";
    public static final String TYPE_COMMEND = "commend";
    public static final String TYPE_GRADE = "grade";
    public static final String TYPE_SCREEN = "screen";
    public static final String TYPE_EXIT = "exit";

    public static final String TYPE_PAY = "pay";
    public static final String TYPE_TITLE = "title";
    public static final String TYPE_ALBUM = "album";


    public static final String TYPE_OVERALL = "overall";

    public static final String TYPE_WORKORDER_SUMMARY = "workorder_summary";

    public static final String TYPE_CRM = "crm_summary";


    public static final String TYPE_BASIC_CLASS = "basicClass";
    public static final String TYPE_BASIC_GRADUATING_CLASS = "basicGraduatingclass";
    public static final String TYPE_BASIC_DEPARTMENT = "basicDepartment";

    private String fileId;
    private String content;
    private String appType;
    private String extension;
    private String type;
    private String status;
    private String title;
    private String userId;
    private String userName;
    private String time;
    private String url;
    private String subTitle;
    private String msgJson;
    private String categoryId;
    private String endTime;
    private String startTime;
    private GroupInfo group;
    /**
     * A nested object read from the school key. Only its parentId can be read, through
     * getSchool().getParentId(), and school is null when the key is absent.
     */
    private CommandSchool school;
    private String msgId;
    private String parentId;
    private String archivesId;
    private String role;
    private String groupId;
    /**
     * Public, so callers read its fields directly; null when the JSON has no params object.
     */
    public CommandParams params;

    /**
     * Uses the same CommandParams shape as params but is filled from its own student key, so the
     * two blocks never share values.
     */
    public CommandParams student;
    /**
     * The command's value as the page sends it (a title, a login code, an order id). Boxed Double
     * and Integer keep an absent key as null instead of 0, so callers must null-check before
     * unboxing.
     */
    public String value;

    /**
     * calorie, kilometre and step come from their own keys and are never copied into value.
     * setValue(Double) is the only path here by which a number becomes value.
     */
    public Double calorie;

    public Double kilometre;

    public Integer step;

    /**
     * Parses with the shared Gson from GsonUtil. Any exception is printed and swallowed, so a null
     * result can mean input that failed to parse, and callers must check for null before use.
     */
    public static CommandData fromJson(String json) {
        CommandData data = null;
        try {
            data = GsonUtil.getGson().fromJson(json, CommandData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Serialises the nested params, student, school and graduate objects along with the flat
     * fields. If Gson throws, the trace is printed and null is returned, not an empty string.
     */
    public String toJson() {
        String data = null;
        try {
            data = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getExtension() {
        return extension;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTime() {
        return time;
    }

    public String getAppType() {
        return appType;
    }

    public String getUrl() {
        return url;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMsgJson() {
        return msgJson;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getEndTime() {
        return endTime;
    }

    public GroupInfo getGroup() {
        return group;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing CommandData. Its groupId
     * is filled by Gson but has no accessor; only parentId is exposed.
     */
    public class CommandSchool {
        private String groupId;
        private String parentId;

        public String getParentId() {
            return parentId;
        }
    }

    public CommandSchool getSchool() {
        return school;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getRole() {
        return role;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Static, so it can be built without a CommandData. Every field is a String or a boxed Long,
     * so any key missing from the JSON stays null rather than 0.
     */
    public static class CommandParams {
        public String type;
        public String extensionType;
        public String extension;
        public String categoryId;
        public String openAccount;

        public String schoolId;
        public String studentNo;
        public String fromUserId;

        public String appType;

        public String startDate;
        public String endDate;

        public Long id;
        public String groupId;
        public String userId;

        public String timeType;
        public String msgId;
    }

    /**
     * These fields are mapped from the same JSON object as the fields above, each by its own name.
     */
    private String action;
    private String category;
    private String classId;
    private String className;
    /**
     * The nested graduate object, whose only field is a String id, unlike the Long id of
     * CommandData itself.
     */
    private CommandData.GraduateParams graduate;
    private String messageId;
    private String messageType;
    private String number;
    private String shareUrl;
    /**
     * Can be set through setErrorCode, but nothing in this class reads it back; it leaves the
     * object only by serialisation.
     */
    private String errorCode;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public CommandData.GraduateParams getGraduate() {
        return graduate;
    }

    public Long getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Turns the number into text with String.valueOf: 3.5 becomes "3.5", 2.0 becomes "2.0" rather
     * than "2", and null stays null instead of becoming "null".
     */
    public void setValue(Double value) {
        this.value = value == null ? null : String.valueOf(value);
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    /**
     * Unlike fromJson, rejects null and blank input before parsing: "   " trims to length 0 and
     * returns null. It catches only JsonParseException, returning null silently. It parses with a
     * fresh default Gson, so any settings on the GsonUtil instance do not apply here.
     */
    public static CommandData fromJson9(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, CommandData.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }

    /**
     * The class a "graduate class" command is about.
     */
    public static class GraduateParams {
        private String id;

        public String getId() {
            return id;
        }
    }
}
