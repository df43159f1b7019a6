/*
 * Holds the picker's result as four plain fields with getters and setters, so it can be filled,
 * turned into JSON and read back to restore the picks.
 */
package cn.soldalix.groups.logic.transport.data.welcome.admission;

import cn.soldalix.groups.logic.transport.data.GroupInfo;

import java.util.List;

/**
 * Who an admission notice goes to, as the person picker returns it (JSON): the picked member ids,
 * the groups picked whole, the picked members and how many persons they make.
 */
public class AdmissionNoticeSelection {

    /**
     * The setters keep the list references passed in, without copying.
     */
    private List<String> selectedIds;
    private List<String> selectedGroupNames;
    private List<GroupInfo> selectedPersons;
    /**
     * Stored as given, and nothing here derives it from the lists, so whoever sets the lists must
     * set the count too.
     */
    private int totalCount;

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<String> getSelectedGroupNames() {
        return selectedGroupNames;
    }

    public void setSelectedGroupNames(List<String> selectedGroupNames) {
        this.selectedGroupNames = selectedGroupNames;
    }

    public List<GroupInfo> getSelectedPersons() {
        return selectedPersons;
    }

    public void setSelectedPersons(List<GroupInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
