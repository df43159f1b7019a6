/*
 * Reads a recommendation's id and status from JSON text.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A recommendation attached to a message.
 */
public class RecommendInfo {

    private String id;
    private String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
    /**
     * Unlike RecitationInfo.parse, this returns null for blank or malformed text, and Gson also
     * returns null for the literal "null", so callers must check.
     */
    public static RecommendInfo parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, RecommendInfo.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
