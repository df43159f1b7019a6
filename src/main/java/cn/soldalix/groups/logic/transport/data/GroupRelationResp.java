/*
 * Extends the user list reply with four lists of group relations and the row and column counts of
 * the seating grid.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The relations (members) of a group with the seat size of its room.
 */
public class GroupRelationResp extends UserListResp {

    /**
     * Each list is null when its field is absent from the reply, and the getters return it without
     * copying.
     */
    private java.util.List<GroupRelationInfo> groups;
    private java.util.List<GroupRelationInfo> parents;
    private java.util.List<GroupRelationInfo> relations;
    private java.util.List<GroupRelationInfo> students;

    public java.util.List<GroupRelationInfo> getGroups() {
        return groups;
    }

    public java.util.List<GroupRelationInfo> getParents() {
        return parents;
    }

    public java.util.List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public java.util.List<GroupRelationInfo> getStudents() {
        return students;
    }
    /**
     * Stays 0 when the reply leaves it out, which gives an empty grid.
     */
    public int maxRow;
    public int maxColumn;
}
