/*
 * Turns the JSON content of a recitation message into its chosen recitation types, its type and
 * its media through parse.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The content of a recitation message: its recitation type (or the types chosen for it) and the
 * recorded media.
 */
public class RecitationInfo {

    public List<CategoryResp.Category> reciteTypes;

    private String type;

    private Media media;

    /**
     * Always returns an object: empty or broken content gives an empty info.
     */
    public static RecitationInfo parse(String json) {
        RecitationInfo info = null;
        if (json != null && json.trim().length() > 0) {
            try {
                info = new Gson().fromJson(json, RecitationInfo.class);
            } catch (JsonParseException e) {
                info = null;
            }
        }
        // Gson returns null for the literal "null", and a JsonSyntaxException is a
        // JsonParseException, so blank, "null" and "{broken" all end in a new RecitationInfo whose
        // fields are null.
        return info != null ? info : new RecitationInfo();
    }

    public String getType() {
        return type;
    }

    public Media getMedia() {
        return media;
    }
}
