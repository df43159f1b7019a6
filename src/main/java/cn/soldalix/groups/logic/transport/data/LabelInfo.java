/*
 * Reads a label's type out of JSON text and turns bad input into null instead of an exception.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A label with its name and value, read from JSON.
 */
public class LabelInfo {

    /**
     * The only field parsed; other keys in the JSON are ignored.
     */
    private String type;

    public String getType() {
        return type;
    }
    public static LabelInfo fromJson(String json) {
        // Blank or null text returns null before any parse.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, LabelInfo.class);
        } catch (com.google.gson.JsonParseException e) {
            // Malformed JSON also returns null, so callers only need a null check.
            return null;
        }
    }
}
