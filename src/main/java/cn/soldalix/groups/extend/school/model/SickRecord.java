package cn.soldalix.groups.extend.school.model;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.GsonUtil;

/**
 * Record serialized with Gson through toJson, so field names are the JSON keys; renaming a field
 * changes the payload.
 */
public class SickRecord {
    private String diagnosisCauseId;
    private String name;
    private String periodType;
    private String remark;
    /**
     * Public fields are written directly by callers and have no accessors; they are still
     * serialized by toJson.
     */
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
    public GroupRelationInfo leavePerson;
    private String periodValue;
    private String createTime;
    private String modifyTime;
    public String diagnosis;
    public String groupId;
    /**
     * Boxed types let these be left null so Gson omits them from the output rather than writing
     * zero.
     */
    public Integer placeId;
    public Double temperature;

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
     * Serializes every non-transient field, including those set only through public access.
     */
    public String toJson() {
        return GsonUtil.getGson().toJson(this);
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
