/*
 * Makes a top-level row of an expandable checklist. The adapter asks for the item type and the
 * level, and both are fixed at 0 for every group. Its DisplayRangeItem children come through the
 * expandable base class, and the tick is held here.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A group of the display range checklist (list type 0): its id, title, whether it is ticked and
 * the items below it.
 */
public class DisplayRangeGroup extends AbstractExpandableItem<DisplayRangeItem> implements MultiItemEntity {
    private String id;
    private String title;
    /**
     * false until setChecked is called; a new group starts unticked.
     */
    private boolean checked;

    public DisplayRangeGroup(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        // A fixed 0, so every group uses the same row layout.
        return 0;
    }

    @Override
    public int getLevel() {
        // Level 0 marks it as top level, so the adapter expands it and shows its items below.
        return 0;
    }
}
