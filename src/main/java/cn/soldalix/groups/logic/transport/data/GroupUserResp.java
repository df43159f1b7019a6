/*
 * A response extending BaseResp that carries a group's users as GroupRelationInfo entries.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupUserResp extends BaseResp {

    private List<GroupRelationInfo> users;

    public List<GroupRelationInfo> getUsers() {
        return users;
    }
}
