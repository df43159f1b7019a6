/*
 * Base of the socket payloads. toJson writes through the shared GsonHolder and uses the object's
 * runtime class, so any fields a subclass adds are written alongside groupId and type.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonHolder;

/**
 * Data sent over the class tools' socket: the group it belongs to, its kind, and its JSON form.
 */
public class BaseTransportData {

    /** The group the data is sent in. */
    public String groupId;

    /** What the data was sent for (empty for a group; TASK, CORRECT, GRADE, LIVE). */
    public String type;

    public String toJson() {
        return GsonHolder.getGson().toJson(this);
    }
}
