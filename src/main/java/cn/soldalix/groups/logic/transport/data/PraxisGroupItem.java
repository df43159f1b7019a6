/*
 * Wraps a praxis group as a row of an expandable tree whose layout type and nesting level are the
 * same number, set by the caller.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the wrong-answer range tree: the group it shows, its level as the list type (0 top,
 * 1 second, 2 third) and the rows below it.
 */
public class PraxisGroupItem extends AbstractExpandableItem<PraxisGroupItem> implements MultiItemEntity {
    public PraxisGroupInfo groupInfo;
    /**
     * 0 until setItemType is called, so an unset row shows as top level.
     */
    private int itemType;

    public PraxisGroupItem(PraxisGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Must be called before the row is bound, since both type and level read this value.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int getLevel() {
        // Level equals type, so a row set to 2 is both drawn as third level and nested two deep.
        return itemType;
    }

    /** The text a pick returns: the group's name, or its title when it has no name. */
    public String getText() {
        // groupInfo must be set; a null or empty name falls back to the title, so name "" with
        // title "Grade 1" gives "Grade 1".
        String name = groupInfo.getName();
        return name == null || name.length() == 0 ? groupInfo.getTitle() : name;
    }
}
