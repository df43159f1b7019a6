package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class GroupRelationResp extends BaseResp {

    private String groups;
    private String parents;
    private String relations;
    private String students;

    public String getGroups() {
        return groups;
    }

    public String getParents() {
        return parents;
    }

    public String getRelations() {
        return relations;
    }

    public String getStudents() {
        return students;
    }
    // OTHER #maxRow [[None, 'seatFragment.setSeatSize(resp.maxRow, resp.maxColumn);']]
    // OTHER #maxColumn [[None, 'seatFragment.setSeatSize(resp.maxRow, resp.maxColumn);']]
}
