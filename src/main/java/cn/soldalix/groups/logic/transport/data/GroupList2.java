/*
 * Response of groups sorted under custom categories: a list of GroupCategory, each holding its
 * name and its own list of GroupItem.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * <p/>
 * 根据自定义群分类的班级列表数据
 */
public class GroupList2 extends BaseResp {

    public static class GroupItem {
        private String groupId;
        private String name;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Has getters only. Its groups list holds GroupItem entries, while the outer groups list holds
     * GroupCategory entries, so the same name means a different element type at each level.
     */
    public class GroupCategory {

        private String name;

        public String getName() {
            return name;
        }

        private List<GroupItem> groups;

        public List<GroupItem> getGroups() {
            return groups;
        }
    }

    private List<GroupCategory> groups;

    public List<GroupCategory> getGroups() {
        return groups;
    }
}
