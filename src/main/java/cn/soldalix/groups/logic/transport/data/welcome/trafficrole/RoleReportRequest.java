/*
 * Pairs the reporting members with one RoleReportInfo. Both have getters and setters, so the
 * object can be built, turned into JSON and read back. The members list is passed through by
 * reference.
 */
package cn.soldalix.groups.logic.transport.data.welcome.trafficrole;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;

import java.util.List;

/**
 * The rules of an arrival traffic report publication, carried as JSON: who reports (members) and
 * the report's settings (info).
 */
public class RoleReportRequest {

    private List<GroupRelationInfo> members;
    private RoleReportInfo info;

    public List<GroupRelationInfo> getMembers() {
        return members;
    }

    public void setMembers(List<GroupRelationInfo> members) {
        this.members = members;
    }

    public RoleReportInfo getInfo() {
        return info;
    }

    public void setInfo(RoleReportInfo info) {
        this.info = info;
    }

    /**
     * Whether students may change a sent report, whether arrival is confirmed and how (completed,
     * completedMode), who reports (type) and when reporting closes.
     */
    public static class RoleReportInfo {
        /**
         * Primitive booleans, unlike the String flags of DormitoryRoleInfo, so an absent flag
         * reads as false.
         */
        private boolean allowEdit;
        private boolean completed;
        /**
         * A primitive int that is 0 when unset; no values are defined here.
         */
        private int type;
        /**
         * Spelled completedMode here but completeMode in DormitoryRoleInfo, so code handling both
         * can't share one field name.
         */
        private String completedMode;
        /**
         * Kept as text, and nothing here parses or checks it.
         */
        private String endTime;

        public boolean isAllowEdit() {
            return allowEdit;
        }

        public void setAllowEdit(boolean allowEdit) {
            this.allowEdit = allowEdit;
        }

        public boolean isCompleted() {
            return completed;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCompletedMode() {
            return completedMode;
        }

        public void setCompletedMode(String completedMode) {
            this.completedMode = completedMode;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
