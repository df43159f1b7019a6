/*
 * Lists users, each with a name, an avatar and the groups they relate to. GroupUser and
 * GroupRelation are inner classes that expose getters only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 群用户信息
 */
public class GroupUserList extends BaseResp {

    private List<GroupUser> users;

    public List<GroupUser> getUsers() {
        return users;
    }

    /**
     * One user; relations pairs this user with groups, each entry giving a group name and a name
     * within it.
     */
    public class GroupUser{

        private String name;
        private List<GroupRelation> relations;
        private String avatar;

        public String getName() {
            return name;
        }


        public String getAvatar() {
            return avatar;
        }

        public List<GroupRelation> getRelations() {
            return relations;
        }

    }

    /**
     * One link between a user and a group: the group's name and a name tied to it.
     */
    public class GroupRelation {

        private String groupName;
        private String name;

        public String getName() {
            return name;
        }

        public String getGroupName() {
            return groupName;
        }
    }
}
