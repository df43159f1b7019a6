/*
 * Models the reply listing, as a tree of groups, the groups a teacher may view wrong answers in.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The groups a teacher may look at wrong answers in, as a tree of PraxisGroupInfo.
 */
public class PraxisGroupResp extends BaseResp {
    /**
     * Null when the reply leaves it out.
     */
    private List<PraxisGroupInfo> groups;

    public List<PraxisGroupInfo> getGroups() {
        return groups;
    }
}
