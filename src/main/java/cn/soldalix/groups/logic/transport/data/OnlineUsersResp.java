/*
 * Models a class's online users reply with the online and total counts.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The users online in a class.
 */
public class OnlineUsersResp extends BaseResp {

    public static class OnlineUser {

    private String avatar;
    private String name;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }
}

    /**
     * Both counts are strings as received, so callers parse them before doing arithmetic.
     */
    private String onlineCount;
    /**
     * Null when the reply leaves it out; each entry gives only an avatar and a name.
     */
    private java.util.List<OnlineUsersResp.OnlineUser> toUsers;
    private String totalCount;

    public String getOnlineCount() {
        return onlineCount;
    }

    public java.util.List<OnlineUsersResp.OnlineUser> getToUsers() {
        return toUsers;
    }

    public String getTotalCount() {
        return totalCount;
    }
}
