/*
 * Response listing the user's group relations, each naming the relation, the group by id and name,
 * and the user id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("unused")
public class UserRelationInfo extends BaseResp {

    private List<GroupRelation> relations;

    public List<GroupRelation> getRelations() {
        return relations;
    }

    /**
     * Non-static inner class with getters only; userId is boxed and stays null when absent.
     */
    public class GroupRelation {
        private String name;
        private String groupId;
        private String groupName;
        private Long userId;

        public Long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }
    }
}
