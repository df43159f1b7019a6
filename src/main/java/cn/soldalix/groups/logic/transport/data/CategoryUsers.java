/*
 * Pairs a category id with a member list. categoryName has no accessor, so only reflection such as
 * Gson reads or writes it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("unused")
public class CategoryUsers {

    private List<GroupRelationInfo> users;
    private Long categoryId;
    private String categoryName;

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setUsers(List<GroupRelationInfo> users) {
        this.users = users;
    }

}
