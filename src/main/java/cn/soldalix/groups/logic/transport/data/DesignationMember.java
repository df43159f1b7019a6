/*
 * Reads a message's designation settings from JSON text. parse returns null for blank or malformed
 * text, so a caller can treat null as "no settings".
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The designation settings of a message: its groups, link and whether it may be shared.
 */
public class DesignationMember {

    private java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> groups;
    private String url;

    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupInfo> getGroups() {
        return groups;
    }

    public String getUrl() {
        return url;
    }
    public static DesignationMember parse(String json) {
        // Blank input such as "   " returns null before Gson runs.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            // Uses a new default Gson, not a shared holder; JsonParseException, which covers bad
            // syntax, becomes null.
            return new com.google.gson.Gson().fromJson(json, DesignationMember.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * Kept as text, not a boolean, so callers compare it as a string.
     */
    public String allowShare;
}
