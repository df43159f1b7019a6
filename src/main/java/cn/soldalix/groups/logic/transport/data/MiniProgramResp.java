/*
 * Models the reply naming the mini program a user's app opens.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The mini program a user's app opens: its user name (userName) and page (path).
 */
public class MiniProgramResp extends BaseResp {
    /**
     * Null when the reply has no data field.
     */
    public MiniProgram data;

    public static class MiniProgram {
        public String userName;
        public String path;
    }
}
