/*
 * Models a list of groups, each with its id, name, parent id and type, read from a reply.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A list of groups.
 */
public class GroupListResp extends BaseResp {

    /**
     * Only the name can change after parsing; every other field is read-only.
     */
    public static class GroupItem {

    private String groupId;
    private String name;
    private String parentId;
    private String type;

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getType() {
        return type;
    }
}

    private java.util.List<GroupListResp.GroupItem> groups;

    /**
     * Null when the reply omits the groups field.
     */
    public java.util.List<GroupListResp.GroupItem> getGroups() {
        return groups;
    }
}
