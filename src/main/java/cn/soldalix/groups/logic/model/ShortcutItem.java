/*
 * Read-only shortcut entry carrying a name, an internal target, an action, and extra JSON data and
 * params. No setters exist, so its values must be filled in from outside.
 */
package cn.soldalix.groups.logic.model;

import com.google.gson.JsonElement;

/**
 * 组织应用快捷入口
 */
public class ShortcutItem {
    private String name;

    /**
     * 内部跳转地址
     */
    private String internalUrl;

    /**
     * 额外跳转参数
     */
    private JsonElement data;

    /**
     * 是否可删除
     */
    private boolean closeAble = true;

    public String getName() {
        return name;
    }

    public String getInternalUrl() {
        return internalUrl;
    }

    public JsonElement getData() {
        return data;
    }

    /**
     * Returns true unless something overwrites the default set on the field.
     */
    public boolean isCloseAble() {
        return closeAble;
    }

    private String action;
    private JsonElement params;

    public String getAction() {
        return action;
    }

    public JsonElement getParams() {
        return params;
    }
}
