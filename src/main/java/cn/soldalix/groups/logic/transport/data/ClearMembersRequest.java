/*
 * Holds the receivers picked for a publish, grouped as whole groups and as group relations. The
 * two flags are only set here and have no getters, so they leave the object only through
 * serialization.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The receivers chosen for a publish (groups and group members) with the picker's enabled and
 * selected flags; a visual range carries it to show how many were picked.
 */
public class ClearMembersRequest {

    /**
     * Only getters exist for the lists, so they come from deserialization and stay null when
     * absent.
     */
    private List<GroupInfo> groups;
    private List<GroupRelationInfo> groupRelations;
    private boolean enabled;
    private boolean selected;

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public List<GroupRelationInfo> getGroupRelations() {
        return groupRelations;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
