/*
 * Holds the unread map as one JSON string that callers must parse again.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Unread counts per tab tag, as the JSON text of a string map.
 */
public class TagMapResp extends BaseResp {

    public String map;
}
