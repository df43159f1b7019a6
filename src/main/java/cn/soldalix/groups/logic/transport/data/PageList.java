/*
 * Lists written pen pages as message, page and writer triples for one update request.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The pen pages a user has written on for a message, sent to the server to mark them updated.
 */
public class PageList {

    /**
     * Public and null until filled, so callers create the list before adding pages.
     */
    public List<PageInfo> pages;

    /**
     * One written page: the message, the page and the writer.
     */
    public static class PageInfo {
        public String msgId;
        public String pageId;
        public String userId;
    }
}
