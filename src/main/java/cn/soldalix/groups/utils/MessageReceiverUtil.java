/*
 * Appends group members to a message's receiver list. Each receiver is built through
 * Praise.addRelationInfo with the role "to", and an optional callback may then adjust it.
 * addReceivers is the same call with no callback.
 */
package cn.soldalix.groups.utils;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds picked members to a message as receivers ("to" users), one Praise per member, appended
 * to the message's existing receiver list.
 */
public final class MessageReceiverUtil {

    /** Lets a caller adjust each receiver (type, sort, user type) as it is added. */
    public interface ReceiverCallback {
        void onReceiverAdded(Praise receiver, GroupRelationInfo relation);
    }

    private MessageReceiverUtil() {
    }

    public static void addReceivers(Message message, List<GroupRelationInfo> relations) {
        addReceiversWithCallback(message, relations, null);
    }

    public static void addReceiversWithCallback(Message message, List<GroupRelationInfo> relations,
                                                ReceiverCallback callback) {
        // A null or empty member list returns early, so a message with no receivers is never given
        // an empty list.
        if (message == null || relations == null || relations.isEmpty()) {
            return;
        }
        List<Praise> toUsers = message.getToUsers();
        if (toUsers == null) {
            // The new list is sized to the member count, and the list that setToUsers returns is
            // the one the loop fills.
            toUsers = message.setToUsers(new ArrayList<Praise>(relations.size()));
        }
        for (GroupRelationInfo relation : relations) {
            // Null entries are skipped without a callback; the rest are processed in list order.
            if (relation == null) {
                continue;
            }
            Praise receiver = Praise.addRelationInfo(relation, "to", toUsers);
            if (callback != null) {
                callback.onReceiverAdded(receiver, relation);
            }
        }
    }
}
