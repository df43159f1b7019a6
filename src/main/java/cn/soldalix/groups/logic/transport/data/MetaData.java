/*
 * Holds one metadata entry: a key and its obj value together with a type, owner, ids and an
 * extension, plus further fields that other callers fill. Entries are built from local
 * ContentQueries.MsgExtRecord rows by fromMsgExtRecord or fromRecord, or parsed from JSON by
 * fromJsonString, and written back with toJsonString. Most setters on the core fields return this,
 * so their calls can be chained.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

public class MetaData extends BaseData {

    /**
     * 用户id
     */
    private Long userId;

    /**
     * id
     */
    private Long id;

    /**
     * key
     */
    private String key;

    /**
     * obj
     */
    private String obj;

    /**
     * 类型
     */
    private String metaType;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 修改时间
     */
    private String modifyTime;

    /**
     * Public and nestable, so an entry can carry its own list of child entries.
     */
    public ArrayList<MetaData> metaDatas;

    /**
     * 扩展字段
     */
    private String extension;

    private Long groupId;

    /**
     * Copies obj, extension, key, type and status, and parses mId and userId from text. A
     * non-blank value that is not a number, such as "x1", throws NumberFormatException out of this
     * method.
     */
    public static MetaData fromMsgExtRecord(ContentQueries.MsgExtRecord msgExtRecord) {
        MetaData md = new MetaData();
        md.setObj(msgExtRecord.getObj());
        md.setExtension(msgExtRecord.ex);
        md.setKey(msgExtRecord.key);
        // A blank or null mId leaves id null instead of reaching Long.valueOf; "15" gives 15L.
        if (StringUtils.isNotBlank(msgExtRecord.mId)) {
            md.setId(Long.valueOf(msgExtRecord.mId));
        }
        md.setMetaType(msgExtRecord.mT);
        md.setStatus(msgExtRecord.status);

        String userIdStr = msgExtRecord.getUserId();
        if (StringUtils.isNotBlank(userIdStr)) {
            md.setUserId(Long.valueOf(userIdStr));
        }
        return md;
    }

    public static MetaData fromJsonString(String s) {
        MetaData v = null;
        // Every exception is swallowed without logging, so a null result is the only sign of bad
        // input.
        try {
            v = GsonUtil.getGson().fromJson(s, MetaData.class);
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Returns this, so new MetaData().setId(1L).setKey("k") builds an entry in one expression.
     * setValue and the later void setters cannot be chained.
     */
    public MetaData setId(Long id) {
        this.id = id;
        return this;
    }

    public MetaData setMetaDatas(ArrayList<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
        return this;
    }

    public MetaData setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public MetaData setKey(String key) {
        this.key = key;
        return this;
    }

    public MetaData setObj(String obj) {
        this.obj = obj;
        return this;
    }

    public MetaData setMetaType(String metaType) {
        this.metaType = metaType;
        return this;
    }

    public Long getUserId() {
        return userId;
    }

    public MetaData setExtension(String extension) {
        this.extension = extension;
        return this;
    }


    public String getKey() {
        return key;
    }

    public String getObj() {
        return obj;
    }

    public String getMetaType() {
        return metaType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * @return json 字符串
     */
    public String toJsonString() {
        return GsonUtil.getGson().toJson(this);
    }

    public Long getId() {
        return id;
    }

    private String extra;
    private String msgId;
    private String parentId;
    private String refId;
    /**
     * type is a separate field from metaType, so setMetaType does not change what getType returns.
     */
    protected String type;
    private String value;
    private String valueId;
    private String groupNumber;
    private String year;

    public String getExtra() {
        return extra;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRefId() {
        return refId;
    }

    /** The item's id (setId); the entry form's "other" row is -1. */
    public Long getRelatedId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueId() {
        return valueId;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setYear(String year) {
        this.year = year;
    }
    /**
     * A setting kept locally as a message extension record: its key and value.
     */
    public static MetaData fromRecord(cn.soldalix.groups.logic.content.ContentQueries.MsgExtRecord record) {
        // Copies only key and obj, reading the record's fields directly; fromMsgExtRecord instead
        // goes through getObj and also copies type, ids and status. Every other field stays null
        // here.
        MetaData data = new MetaData();
        data.key = record.key;
        data.obj = record.obj;
        return data;
    }

    protected String name;

    public void setName(String name) {
        this.name = name;
    }
    // OTHER g [['', 'if (metaData != null && "0".equals(metaData.g())) {']]

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
