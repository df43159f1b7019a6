/*
 * Models the JSON block of an official account message: a category and link read through getters,
 * and a public signature naming the group.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The JSON block of an official-account message: its category, link and signing group.
 */
public class MessageJson {

    /**
     * The group that signs a message: its id, number, name, type and parent group.
     */
    public static class Signature {
        /**
         * The record's own numeric id, apart from the groupId string.
         */
        public Long id;
        public String groupId;
        public String groupName;
        public String groupType;
        /**
         * Numeric like id, while groupId is a string.
         */
        public Long parentId;
    }

    private cn.soldalix.groups.logic.transport.data.CategoryResp.Category category;
    private String url;

    public cn.soldalix.groups.logic.transport.data.CategoryResp.Category getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Public, unlike category and url, so callers may read or replace it directly.
     */
    public Signature signature;
}
