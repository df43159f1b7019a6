/*
 * Holds two lists that are set and read as plain references. Nothing here checks that they are the
 * same length, so code pairing ids[i] with names[i] must keep them in step.
 */
package cn.soldalix.groups.logic.transport.data.vc.dormitory;

import java.util.List;

/**
 * The dormitories picked as selectable for a publication (ids and names side by side), returned
 * as JSON and passed back in to restore the picks.
 */
public class DormitorySelection {

    private List<String> ids;
    private List<String> names;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }
}
