/*
 * Models a page of replies to a message, with the paging data read from JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ReplyListResp extends BaseResp {
    private Message message;
    private List<Reply> replys;
    /**
     * Kept apart from replys; getReplys and getReplies each return only their own list.
     */
    public List<Reply> replies;
    public Integer count;

    public List<Reply> getReplys() {
        return replys;
    }

    public Message getMessageEntity() {
        return message;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    /**
     * Two separate paging pairs, hasNextPage with currentPage and hasMore with pageNo, and nothing
     * links them.
     */
    private Integer hasNextPage;
    private Integer currentPage;

    private Integer hasMore;
    private Integer pageNo;

    public Integer getHasMore() {
        return hasMore;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public List<Reply> getReplies() {
        return replies;
    }
}
