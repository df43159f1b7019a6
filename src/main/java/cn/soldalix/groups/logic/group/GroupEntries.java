package cn.soldalix.groups.logic.group;

/**
 * Entries of the user's group list. An Entry is one group with its id and its top flag
 * (Constants.EnableFlag values), which GroupManager.addGroupFromEntry toggles on the server.
 */
public class GroupEntries {

    public static class Entry {
        private String groupId;
        private int isTop;

        public Entry(String groupId, int isTop) {
            this.groupId = groupId;
            this.isTop = isTop;
        }

        public String getGroupId() {
            return groupId;
        }

        public int getIsTop() {
            return isTop;
        }
    }
}
