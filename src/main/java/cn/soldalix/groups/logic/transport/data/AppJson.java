/*
 * Reads an app entry's parent id from JSON with Gson; text that is null, blank or malformed gives
 * null instead of an exception.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * An app entry read from JSON.
 */
public class AppJson {

    private String parentId;

    public String getParentId() {
        return parentId;
    }
    public static AppJson fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, AppJson.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
