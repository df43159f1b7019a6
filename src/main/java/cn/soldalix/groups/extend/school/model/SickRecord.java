/*
 * Carries one sick or leave record for a group member, built by Gson from the record's JSON and
 * written back by toJson through the shared GsonUtil instance. Most fields go through get/set
 * pairs. The fields sickData, leavePerson, diagnosis, groupId, placeId and temperature are public
 * and are read or written directly. statusText and leaveTitle are transient values that are set
 * after loading, for display.
 */
package cn.soldalix.groups.extend.school.model;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.GsonUtil;

public class SickRecord {
    private String diagnosisCauseId;
    private String name;
    private String periodType;
    private String remark;
    public String sickData;
    private String type;
    private String categoryIds;
    private String data;
    private String diagnosisCauseText;
    private String fmtValue;
    private String extension;
    private String status;
    private Long userId;
    private String avatar;
    /**
     * A nested GroupRelationInfo object. Gson fills it from a JSON object rather than from a
     * string, and it stays null when the record has none.
     */
    public GroupRelationInfo leavePerson;
    private String periodValue;
    private String createTime;
    private String modifyTime;
    public String diagnosis;
    public String groupId;
    /**
     * placeId and temperature are boxed so that they stay null when the JSON leaves them out, and
     * callers must check for null before unboxing to int or double.
     */
    public Integer placeId;
    public Double temperature;
    private String groupName;
    /** The status as shown in the attendance list; display only, not sent. */
    private transient String statusText;
    /** The title of the leave row; display only, not sent. */
    private transient String leaveTitle;

    public String getAvatar() {
        return avatar;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getUserId() {
        return userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setFmtValue(String fmtValue) {
        this.fmtValue = fmtValue;
    }

    public String getFmtValue() {
        return fmtValue;
    }

    public void setDiagnosisCauseId(String diagnosisCauseId) {
        this.diagnosisCauseId = diagnosisCauseId;
    }

    /**
     * Serializes the record's fields with the shared Gson. Values assigned straight to the public
     * fields, such as temperature or diagnosis, are written just like those set through setters.
     */
    public String toJson() {
        return GsonUtil.getGson().toJson(this);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /** What the attendance list shows for this row: its status text. */
    public String getDisplayName() {
        return statusText;
    }

    public void setLeaveTitle(String leaveTitle) {
        this.leaveTitle = leaveTitle;
    }

    public String getRemark() {
        return remark;
    }

    /** The selected symptom/category ids, comma separated. */
    public String getSelectedIds() {
        // getSelectedIds and getCategoryIds read the same field, so both see any change made with
        // setCategoryIds.
        return categoryIds;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDiagnosisCauseText(String diagnosisCauseText) {
        this.diagnosisCauseText = diagnosisCauseText;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }
}
