/*
 * Holds contact records read from JSON. id, name and type are private with getters only, while
 * userAvatar is a public field.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Contacts as the address book keeps them.
 */
public class Contacts {

    /**
     * One contact: id, name, type and avatar.
     */
    public static class ContactRecord {

        /**
         * A boxed Long, null when a record has no id.
         */
        private Long id;

        private String name;

        private String type;

        public String userAvatar;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
