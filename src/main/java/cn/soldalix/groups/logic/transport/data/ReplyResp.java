/*
 * Holds one page of a message's replies together with its load flag and the cursor of the next
 * page.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The replies of a message, one page at a time.
 */
public class ReplyResp extends BaseResp {

    private Integer loadFlag;
    /**
     * Integer, so it is null when absent; check it before unboxing.
     */
    private Integer nextCursor;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Reply> replies;

    public Integer getLoadFlag() {
        return loadFlag;
    }

    public Integer getNextCursor() {
        return nextCursor;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.Reply> getReplies() {
        return replies;
    }
}
