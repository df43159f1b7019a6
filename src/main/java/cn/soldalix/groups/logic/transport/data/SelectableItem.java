/*
 * Holds a pickable entry with its key, name, tag, click and selected flags and two GroupSelection
 * fields. It moves between screens as JSON text through toJson and through fromJson or parse.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * An item a user can pick in a visibility or range selection, passed between screens as JSON.
 */
public class SelectableItem {

    private cn.soldalix.groups.logic.transport.data.GroupSelection groupSelection;
    /**
     * Same type as groupSelection but a separate field; only this one has a setter, and toJson
     * writes both.
     */
    private cn.soldalix.groups.logic.transport.data.GroupSelection info;
    private String key;
    private String name;
    private String tag;
    /**
     * click and selected are separate flags, and both go into the JSON, so a round trip keeps the
     * checked state.
     */
    private boolean click;
    private boolean selected;

    public cn.soldalix.groups.logic.transport.data.GroupSelection getGroupSelection() {
        return groupSelection;
    }

    public cn.soldalix.groups.logic.transport.data.GroupSelection getInfo() {
        return info;
    }

    public void setInfo(cn.soldalix.groups.logic.transport.data.GroupSelection info) {
        this.info = info;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    /**
     * Blank text gives null before Gson runs, malformed text gives null through the caught
     * JsonParseException, and the literal "null" gives null from Gson itself.
     */
    public static SelectableItem fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, SelectableItem.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * Behaves exactly like fromJson, so either name returns the same result for the same text.
     */
    public static SelectableItem parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, SelectableItem.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    public String toJson() {
        return new com.google.gson.Gson().toJson(this);
    }

    public void setName(String name) {
        this.name = name;
    }
}
