/*
 * Holds display settings as strings and converts them to and from JSON. The two parsers fail in
 * different ways. parse uses GsonUtil's Gson and returns null after printing any exception.
 * fromJson returns null for blank input and catches only Gson parse errors.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * 显示信息
 */
public class DisplaySettings {
    private String maxValue;
    private String isDisplay;
    private String endTime;
    private String includeSelf;

    public CategoryResp.Category isAnonymousObj;

    /**
     * Any exception, not just malformed JSON, ends here as a printed stack trace and a null
     * result, so callers must check for null.
     */
    public static DisplaySettings parse(String json) {
        try {
            return GsonUtil.getGson().fromJson(json, DisplaySettings.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void setIncludeSelf(String includeSelf) {
        this.includeSelf = includeSelf;
    }

    public String getIsDisplay() {
        return isDisplay;
    }
    public String getMaxValue() {
        return maxValue;
    }

    public void setIsDisplay(String isDisplay) {
        this.isDisplay = isDisplay;
    }

    /**
     * Returns null instead of throwing when serialization fails.
     */
    public String toJson() {
        try {
            return GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    private String personLimit;
    private String categoryValue;
    private String visibleToAll;

    public String getPersonLimit() {
        return personLimit;
    }

    public void setPersonLimit(String personLimit) {
        this.personLimit = personLimit;
    }

    public void setCategoryValue(String categoryValue) {
        this.categoryValue = categoryValue;
    }

    public void setVisibleToAll(String visibleToAll) {
        this.visibleToAll = visibleToAll;
    }
    /**
     * Null or whitespace-only text returns null before any parsing. It uses a new Gson, not
     * GsonUtil's, and exceptions other than JsonParseException still propagate.
     */
    public static DisplaySettings fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, DisplaySettings.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
