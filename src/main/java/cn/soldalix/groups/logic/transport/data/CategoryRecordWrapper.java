/*
 * Wraps one CategoryRecord that ties a user and a message to a category with a description, all
 * kept as public strings.
 */
package cn.soldalix.groups.logic.transport.data;

public class CategoryRecordWrapper {
    public static class CategoryRecord {
        public String userId;
        public String msgId;
        public String description;
        public String categoryId;
    }

    public CategoryRecord record;
}
