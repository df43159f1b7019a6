package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 *  成员发送
 *
 */
@SuppressWarnings("unused")
public class RelationList {
    /**
     * Wraps a list of GroupRelationInfo members, filled through its single setter.
     */
    private List<GroupRelationInfo> relations;

    public void setRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }
}
