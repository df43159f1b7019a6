/*
 * Reads a data channel announcement out of a multicast message through GsonUtil. A receiver calls
 * parse on each message, skips the nulls and connects to ip and port. The relations list, when
 * present, limits the channel to the users named in it.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * A data channel announced on the local network (a JSON multicast message): the address to
 * connect to, the app type it serves and, when it serves only some users, their relations.
 */
public class ConnectionInfo {

    private String ip;
    /**
     * A primitive int, so an announcement without a port reads as 0.
     */
    private int port;
    private String type;
    /**
     * Null when the announcement carries no relations.
     */
    private List<RelationItem> relations;

    /** The announcement in this message, or null when it is not one. */
    public static ConnectionInfo parse(String json) {
        // Bad JSON throws a RuntimeException from Gson, which becomes null here, so callers treat
        // null as "not an announcement".
        try {
            return GsonUtil.getGson().fromJson(json, ConnectionInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getType() {
        return type;
    }

    public List<RelationItem> getRelations() {
        return relations;
    }

    /** A user the channel serves. */
    public static class RelationItem {
        private Long userId;

        public Long getUserId() {
            return userId;
        }
    }
}
