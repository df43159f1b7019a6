/*
 * Wraps a list of GroupInfo values, set through its only accessor.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 *  send 群发范围
 *
 */
@SuppressWarnings("unused")
public class GroupList {

    private List<GroupInfo> groups;

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

}
