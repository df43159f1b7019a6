/*
 * Holds the open flag of a door check reply on top of the common reply fields.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Reply of a terminal's door permission check: whether the scanning user may open its door.
 */
public class DoorStatusData extends CommonResp {
    public boolean open;
}
