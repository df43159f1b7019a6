/*
 * Carries a title row that splits the display range checklist into groups, placed in the same list
 * as DisplayRangeItem rows.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A section title of the display range checklist (list type 2).
 */
public class DisplayRangeSection implements MultiItemEntity {
    private String title;

    public DisplayRangeSection(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        // Fixed at 2 so the adapter lays it out apart from items, which report 1.
        return 2;
    }
}
