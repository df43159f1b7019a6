/*
 * Reads a group id out of JSON text and turns bad input into null instead of an exception.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A reference to a group, read from JSON.
 */
public class GroupRef {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }
    public static GroupRef fromJson(String json) {
        // Null, empty or blank text returns null at once, with no parse attempt.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            // A new Gson is made on each call, so nothing is shared between parses.
            return new com.google.gson.Gson().fromJson(json, GroupRef.class);
        } catch (com.google.gson.JsonParseException e) {
            // Malformed JSON returns null, so callers only need a null check.
            return null;
        }
    }
}
