/*
 * Pairs a list of groups with a flag saying whether all of them are selected, and offers two
 * static factories that mirror the two constructors.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表及全选状态
 */

public class GroupInfoData {

    public List<GroupInfo> data;

    public boolean selectAll;

    /**
     * Starts with an empty, non-null list and selectAll false.
     */
    public GroupInfoData() {
        this.data = new ArrayList<GroupInfo>();
    }
    /**
     * Stores the given list by reference, so it may be null or shared with the caller.
     */
    public GroupInfoData(List<GroupInfo> data, boolean selectAll) {
        this.data = data;
        this.selectAll = selectAll;
    }

    public static GroupInfoData newEmpty(){
        GroupInfoData data = new GroupInfoData();
        return data;
    }

    public static GroupInfoData create(List<GroupInfo> data, boolean selectAll) {
        GroupInfoData groupInfoData = new GroupInfoData(data, selectAll);
        return groupInfoData;
    }

    /**
     * Replaces a null list with a new empty one so later list operations do not fail; an existing
     * list is left untouched.
     */
    public void ensureList(GroupInfo info){
        if (this.data == null) {
            this.data = new ArrayList<GroupInfo>();
        }
    }
}
