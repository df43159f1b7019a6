/*
 * Carries a list of AppManager records, each tying a user, school and group to a type and status.
 * Both classes offer setters and no getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AppInfos extends BaseData {

    private List<AppManager> appManagers;

    public void setAppManagers(List<AppManager> appManagers) {
        this.appManagers = appManagers;
    }

    /**
     * Static nested, so it can be created without an AppInfos instance.
     */
    public static class AppManager {

        /** 主键ID */
        private Long id;

        /** 学校ID */
        private String schoolId;

        /** 群组ID */
        private String groupId;

        /** 状态 */
        private String status;

        /** 类型 */
        private String type;

        /** 用户ID */
        private String userId;

        public void setId(Long id) {
            this.id = id;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

}
