package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class ReplyResp extends BaseResp {

    private Integer loadFlag;
    private String nextCursor;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Reply> replies;

    public Integer getLoadFlag() {
        return loadFlag;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.Reply> getReplies() {
        return replies;
    }
}
