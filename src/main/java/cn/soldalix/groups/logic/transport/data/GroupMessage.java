/*
 * One group message as parsed from JSON, exposed mostly through getters. Two static factories
 * build it from a parsed JSON tree: fromJson goes through the shared Gson from GsonUtil, and
 * fromJson18 goes through a fresh default Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import com.google.gson.JsonElement;

/**
 * 一条消息的格式
 */
public class GroupMessage {
    public String msgType;
    public String fromUserId;
    /**
     * 消息创建时间
     */
    public String createTime;
    public String type;
    private Long id;
    private String title;
    private String extension;
    private String groupId;
    private String internalAction;
    private String status;
    private String startTime;
    private String expireTime;
    private String content;
    private String modifyTime;


    /**
     * Any exception during parsing is swallowed and null is returned, so a malformed message and a
     * failed parse look the same to the caller.
     */
    public static GroupMessage fromJson(JsonElement json) {
        GroupMessage obj = null;
        try {
            obj = GsonUtil.getGson().fromJson(json, GroupMessage.class);
        } catch (Exception e) {
        }
        return obj;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtension() {
        return extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getInternalAction() {
        return internalAction;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getStatus() {
        return status;
    }


    /**
     * Returns null for a null argument; unlike fromJson, parse errors are not caught and reach the
     * caller, and the GsonUtil configuration is not used.
     */
    public static GroupMessage fromJson18(com.google.gson.JsonObject json) {
        return json == null ? null : new com.google.gson.Gson().fromJson(json, GroupMessage.class);
    }
}
