/*
 * Describes one file attached to a message: server ids, name, size, timing, local cache path and
 * display fields, kept as plain fields behind getters and setters. Sizes and times are kept as
 * strings, while durations and times watched are boxed Long, so null marks an absent value. Two
 * serializers exist: toJsonString uses the shared GsonUtil instance and turns any failure into
 * null, while toJson builds a fresh default Gson and lets errors propagate.
 */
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
     * Kept apart from id and fileId; getMediaId and setMediaId are its accessors.
     */
    private String mediaId;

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
     * Stores the value as given, null included; the String overload parses text into the same
     * field. A call with a bare null matches both overloads and fails to compile, so cast the null
     * to pick one.
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /** The duration from its text form (milliseconds); text that is no number clears it. */
    public void setDuration(String duration) {
        // The text is trimmed before parsing, so " 1500 " gives 1500L. "1.5" or "" makes
        // Long.valueOf throw NumberFormatException, and the catch then leaves the field null.
        try {
            // A null argument is tested first, so trim is never called on it and the field becomes
            // null without an exception.
            this.duration = duration == null ? null : Long.valueOf(duration.trim());
        } catch (NumberFormatException e) {
            this.duration = null;
        }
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
     * Writes _localFileSize, a separate field from size, so a local size never replaces the value
     * set by setSize or setFileSize.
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

    public String toJsonString() {
        String result = null;
        try {
            // Uses the shared GsonUtil instance. Any exception it throws is printed and turned
            // into a null result, so callers must expect null.
            result = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Fields from here on describe how the media is shown and where it lives; several of them
     * expose only a getter.
     */
    private String content;
    private String fromUserAvatar;
    private String fromUserId;
    private String fromUserName;
    private String localPath;
    private String mediaType;
    private String name;
    private String operation;
    private String path;
    /**
     * A primitive, so it reads false until something assigns it.
     */
    private boolean remoteUri;
    private String subType;
    private String text;
    private String thumbnail;
    private String mimeType;
    private String uri;
    private String url;
    private Long watchDuration;
    private Long audioTimes;
    private String flag;
    private String title;
    private Long videoTimes;

    public String getContent() {
        return content;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperation() {
        return operation;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getRemoteUri() {
        return remoteUri;
    }

    public String getSubType() {
        return subType;
    }

    public String getText() {
        return text;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getWatchDuration() {
        return watchDuration;
    }

    public void setAudioTimes(Long audioTimes) {
        this.audioTimes = audioTimes;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoTimes(Long videoTimes) {
        this.videoTimes = videoTimes;
    }
    public String toJson() {
        // Builds a new default Gson on each call, so whatever the GsonUtil instance is set up with
        // does not apply here, and the output can differ from toJsonString. Errors are not caught.
        return new com.google.gson.Gson().toJson(this);
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** The id of the library resource the media is taken from. */
    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The file's size: the size field. */
    public void setFileSize(String fileSize) {
        // Writes the same field as setSize, so whichever of the two runs last wins.
        this.size = fileSize;
    }
}
