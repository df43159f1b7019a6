/*
 * Holds a publication's rules as plain fields with getters and setters, so it can be filled,
 * turned into JSON and read back. Every flag is a String, not a boolean, so a missing flag is null
 * rather than false.
 */
package cn.soldalix.groups.logic.transport.data.vc.dormitory;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;

import java.util.List;

/**
 * The rules of a dormitory selection publication, carried as JSON: its end time, whether students
 * may change their pick and see the dormitory's details, whether and how the stay is confirmed
 * (completed, completeMode) and who approves it.
 */
public class DormitoryRoleInfo {

    /**
     * Kept as text, and nothing here parses or checks the time.
     */
    private String endTime;
    /**
     * Compare these flags with equals on the text they carry, since == compares references.
     */
    private String allowEdit;
    private String showDormInfo;
    private String completed;
    private String completeMode;
    /**
     * The getter and setter pass the list reference through without copying.
     */
    private List<GroupRelationInfo> approvers;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(String allowEdit) {
        this.allowEdit = allowEdit;
    }

    public String getShowDormInfo() {
        return showDormInfo;
    }

    public void setShowDormInfo(String showDormInfo) {
        this.showDormInfo = showDormInfo;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getCompleteMode() {
        return completeMode;
    }

    public void setCompleteMode(String completeMode) {
        this.completeMode = completeMode;
    }

    public List<GroupRelationInfo> getApprovers() {
        return approvers;
    }

    public void setApprovers(List<GroupRelationInfo> approvers) {
        this.approvers = approvers;
    }
}
