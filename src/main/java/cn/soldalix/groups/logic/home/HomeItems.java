package cn.soldalix.groups.logic.home;

/**
 * Items of the home screens. ChangeInfo is one group entry whose home page needs refreshing; the
 * OEM main screen also receives it as JSON (the "json" extra).
 */
public class HomeItems {

    public static class ChangeInfo {
        private String groupId;
        private String groupNumber;
        private String groupName;
        private String groupType;
        private String category;
        private String parentId;

        public String getGroupId() {
            return groupId;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getGroupType() {
            return groupType;
        }

        public String getCategory() {
            return category;
        }

        public String getParentId() {
            return parentId;
        }
    }
}
