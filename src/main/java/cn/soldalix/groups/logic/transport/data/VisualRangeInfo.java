/*
 * Reads the visual range picker's JSON into a type, a description and, for a partial range, a
 * ClearMembersRequest naming the picked groups and members. The object has only getters, so it is
 * read-only after parsing, which uses the app's shared Gson from GsonUtil.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * Who may see a message being published, as the visual range picker returns it: its type
 * ("visual_public", "visual_private" or a partial range), a description and, for a partial range,
 * the groups and members picked.
 */
public class VisualRangeInfo {
    private String type;
    private String desc;
    private ClearMembersRequest request;

    /** The range read from the picker's JSON, or null when it does not parse. */
    public static VisualRangeInfo parse(String json) {
        try {
            // Any exception becomes null, so malformed text, null and an empty string all give
            // null. The request field also stays null whenever the JSON has no request key.
            return GsonUtil.getGson().fromJson(json, VisualRangeInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public ClearMembersRequest getRequest() {
        return request;
    }
}
