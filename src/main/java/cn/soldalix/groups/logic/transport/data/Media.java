package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * 资源文件信息
 */
public class Media extends BaseData {
    /**
     * 主键
     */
    private Long id;

    /**
     * 文件 id
     */
    private String fileId;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件大小
     */
    private String size;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 修改时间
     */
    private String modifyTime;

    /**
     * 所属消息 id
     */
    private Long msgId;

    /**
     * 附件备注
     */
    private String remark;

    /**
     * 扩展字段
     */
    private String extension;

    /**
     * 描述
     */
    private String description;

    /**
     * 本地文件大小
     */
    private String _localFileSize;

    /**
     * 时长
     */
    private Long duration;

    /**
     * 附件类型
     */
    private String type;

    /**
     * 观看时间
     */
    private Long watchTime;

    /**
     * Duration has a setter but msgId, createTime and modifyTime do not; those come only from
     * deserialisation.
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String value) {
        this.fileId = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String value) {
        this.size = value;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Long getMsgId() {
        return msgId;
    }

    public String getExtension() {
        return extension;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Long getDuration() {
        return duration;
    }

    public void setWatchTime(Long watchTime) {
        this.watchTime = watchTime;
    }

    public Long getWatchTime() {
        return watchTime;
    }

    /**
     * The leading underscore in the field name is the serialised key, so Gson writes it as
     * "_localFileSize" alongside the server fields.
     */
    public void setLocalFileSize(String localFileSize) {
        this._localFileSize = localFileSize;
    }

    public String getLocalFileSize() {
        return this._localFileSize;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Returns null instead of throwing when serialisation fails; callers must handle a null
     * result.
     */
    public String toJsonString() {
        String result = null;
        try {
            result = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
