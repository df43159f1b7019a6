/*
 * Carries one tickable entry of a display range checklist; the list adapter reads getItemType to
 * pick its row layout, and the tick is the only state that changes after construction.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An item of a display range group (list type 1): its id, title and whether it is ticked.
 */
public class DisplayRangeItem implements MultiItemEntity {
    private String id;
    private String title;
    /**
     * Starts false for every new item; only setChecked changes it, while id and title stay as
     * given to the constructor.
     */
    private boolean checked;

    public DisplayRangeItem(String id, String title) {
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
        // Must differ from DisplayRangeSection's type 2 so one mixed list can tell entries from
        // titles.
        return 1;
    }
}
