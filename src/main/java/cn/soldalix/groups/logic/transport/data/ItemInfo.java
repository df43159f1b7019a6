/*
 * Holds an item's status string to send back when it changes.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * An item carried by a message, sent back to the server when its status changes ("d" marks it
 * done).
 */
public class ItemInfo {

    public String status;
}
