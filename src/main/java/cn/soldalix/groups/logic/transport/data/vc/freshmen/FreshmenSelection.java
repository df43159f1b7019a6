/*
 * Holds the picked ids as Longs next to the full FreshmenInfo rows. The setters keep the list
 * references passed in, and nothing checks that the two lists match in length or order.
 */
package cn.soldalix.groups.logic.transport.data.vc.freshmen;

import java.util.List;

/**
 * The freshmen picked on the freshmen list (their ids and rows), returned to the publishing screen
 * as JSON and passed back in to restore the picks.
 */
public class FreshmenSelection {

    /**
     * Long ids, the same type FreshmenInfo.getId returns.
     */
    private List<Long> ids;
    private List<FreshmenListResponse.FreshmenInfo> items;

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public List<FreshmenListResponse.FreshmenInfo> getItems() {
        return items;
    }

    public void setItems(List<FreshmenListResponse.FreshmenInfo> items) {
        this.items = items;
    }
}
