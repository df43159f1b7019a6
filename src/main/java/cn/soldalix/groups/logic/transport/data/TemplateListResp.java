/*
 * Serves several message requests with one reply class. It carries a page of messages or a single
 * one with paging counts, plus the members a search found and the message templates of a type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A page of template (notice) messages, or a single one, with the paging counts the lists read.
 */
public class TemplateListResp extends CommonResp {
    private List<Message> messages;
    private Message message;
    /**
     * hasMore, newCount and remainCount are Integer, so they are null when absent; unbox them only
     * after a null check.
     */
    private Integer hasMore;
    private Integer newCount;
    private Integer remainCount;
    /** The members a search of everything found (request 1085). */
    public List<GroupRelationInfo> relations;
    /** Whether a search of everything found more members than it lists (above 0) or more messages. */
    public Integer hasMoreUser;
    public Integer hasMoreMsg;
    /** The message templates of a type (request 1079). */
    public List<Template> templates;

    public List<Message> getMessages() {
        return messages;
    }

    /** The single message (getMessage is the server's text, as in every reply). */
    public Message getMessage2() {
        return message;
    }

    public Integer getHasMore() {
        return hasMore;
    }

    public Integer getNewCount() {
        return newCount;
    }

    public Integer getRemainCount() {
        return remainCount;
    }
}
