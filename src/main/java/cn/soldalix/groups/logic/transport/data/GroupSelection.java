/*
 * Records which groups or group relations are selected and whether all were, and converts that to
 * and from JSON with Gson. Several accessors are aliases: getGroupInfos and getGroupList read one
 * field, while getInfos, getRelationInfos and getRelationList read another, which setInfos and
 * setRelationInfos both write.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * 班级选中关系
 */
public class GroupSelection {
    private List<GroupInfo> groupInfos;
    private List<GroupRelationInfo> infos;
    /**
     * A primitive, so a parsed selection that lacks it reads as false.
     */
    private boolean isSelectAll;

    /**
     * Gives null when the JSON cannot be parsed, printing the stack trace.
     */
    public static GroupSelection parse(String json) {
        GroupSelection info = null;
        try {
            info = GsonUtil.getGson().fromJson(json, GroupSelection.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public void setInfos(List<GroupRelationInfo> infos) {
        this.infos = infos;
    }

    public void setSelectAll(boolean selectAll) {
        isSelectAll = selectAll;
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    public List<GroupRelationInfo> getInfos() {
        return infos;
    }

    public void setGroupInfos(List<GroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }

    public List<GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    /**
     * Gives null if serialization fails, printing the stack trace.
     */
    public String toJson() {
        String json = null;
        try {
            json = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The selected groups and whether all were selected.
     */
    public static GroupSelection create(List<GroupInfo> groupInfos, boolean isSelectAll) {
        // Only groupInfos and isSelectAll are set; the relation list stays null until setInfos or
        // setRelationInfos is called.
        GroupSelection selection = new GroupSelection();
        selection.groupInfos = groupInfos;
        selection.isSelectAll = isSelectAll;
        return selection;
    }

    public List<GroupInfo> getGroupList() {
        return groupInfos;
    }

    public List<GroupRelationInfo> getRelationInfos() {
        return infos;
    }

    public void setRelationInfos(List<GroupRelationInfo> relationInfos) {
        this.infos = relationInfos;
    }

    public List<GroupRelationInfo> getRelationList() {
        return infos;
    }
}
