/*
 * Turns a group node into a tree row whose type and level are worked out from the node type on
 * every call, so heads and plain nodes sit in one expandable list.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A node of a school's group tree as a row: heads (node type "3") and type "4" nodes are top-level
 * rows (item type 1), the nodes under a head are its sub items (item type 0).
 */
public class GroupInfoItem extends AbstractExpandableItem<GroupInfoItem> implements MultiItemEntity {
    public static final int TYPE_NODE = 0;
    public static final int TYPE_HEAD = 1;

    /**
     * Final, so the row always shows the same GroupInfo, though that object's node type may still
     * change.
     */
    public final GroupInfo mGroupInfo;

    public GroupInfoItem(GroupInfo groupInfo) {
        this.mGroupInfo = groupInfo;
    }

    /** Read at every bind, so a node relabelled "3" after it was built shows as a head. */
    @Override
    public int getItemType() {
        // A null group or a null node type gives TYPE_NODE instead of failing.
        String type = mGroupInfo != null ? mGroupInfo.getNodeType() : null;
        return "3".equals(type) || "4".equals(type) ? TYPE_HEAD : TYPE_NODE;
    }

    /** Heads are level 0, their nodes level 1. */
    @Override
    public int getLevel() {
        // For example node type "4" gives TYPE_HEAD and so level 0, while type "2" gives TYPE_NODE
        // and level 1.
        return getItemType() == TYPE_HEAD ? 0 : 1;
    }
}
