/*
 * Models the list of cloud print items a school offers, each read-only after parsing.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The cloud print items a school offers.
 */
public class PrinterListResp extends BaseResp {

    /**
     * Null when the reply leaves it out.
     */
    private List<PrintItem> items;

    public List<PrintItem> getItems() {
        return items;
    }

    /**
     * One printable item: its title and description for the list, and the info and text content
     * it prints.
     */
    public static class PrintItem {
        private String title;
        private String description;
        /**
         * info and content are what is printed, while title and description only label the list
         * row.
         */
        private String info;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getInfo() {
            return info;
        }

        public String getContent() {
            return content;
        }
    }
}
