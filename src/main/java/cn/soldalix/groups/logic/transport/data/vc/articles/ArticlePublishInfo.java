/*
 * Holds a welcome-season publication as JSON, covering both the publisher's settings and a
 * student's copy. Three fields each have two accessor pairs over one shared field: completeMode
 * with getCompletedMode, receivers with getMembers, and ids with getSelectedIds. A write through
 * either name is seen through the other. The copy-only fields id, publishId, orderNo, modifiable
 * and reserved have getters only, so they are set only by parsing.
 */
package cn.soldalix.groups.logic.transport.data.vc.articles;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;

/**
 * The JSON a welcome-season publication carries (articles to reserve, school uniforms): what the
 * publisher set (end time, place, whether picks may be edited, completion mode and flag, who
 * receives it, the items picked) and what a student's copy adds (publication id, order number,
 * whether it may still be modified, whether it is reserved). Flags are the strings of
 * Constants.FindInterfaceFlags.
 */
public class ArticlePublishInfo {

    private Long id;
    private Long publishId;
    private Long orderNo;
    private String endTime;
    private String address;
    /**
     * Flags are held as strings, so compare them with equals, not ==. A null flag matches no
     * value.
     */
    private String allowEdit;
    private String completed;
    private String completeMode;
    private String modifiable;
    private String reserved;
    private List<GroupRelationInfo> receivers;
    /**
     * Null until set or parsed; no empty list is created here.
     */
    private List<Long> ids;

    public Long getId() {
        return id;
    }

    public Long getPublishId() {
        return publishId;
    }

    public Long getOrderNo() {
        return orderNo;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(String allowEdit) {
        this.allowEdit = allowEdit;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    /** "1": completed by reservation; otherwise online. */
    public String getCompleteMode() {
        return completeMode;
    }

    public void setCompleteMode(String completeMode) {
        this.completeMode = completeMode;
    }

    /**
     * Alias of getCompleteMode over the same field. With field-based JSON mapping, only the key
     * completeMode exists.
     */
    public String getCompletedMode() {
        return completeMode;
    }

    public void setCompletedMode(String completedMode) {
        this.completeMode = completedMode;
    }

    public String getModifiable() {
        return modifiable;
    }

    public String getReserved() {
        return reserved;
    }

    public List<GroupRelationInfo> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<GroupRelationInfo> receivers) {
        this.receivers = receivers;
    }

    /**
     * The same list as getReceivers, so replacing it here replaces the receivers.
     */
    public List<GroupRelationInfo> getMembers() {
        return receivers;
    }

    public void setMembers(List<GroupRelationInfo> members) {
        this.receivers = members;
    }

    /** Ids of the items picked. */
    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    /**
     * The same list as getIds, returned without copying, so changes to it change this object.
     */
    public List<Long> getSelectedIds() {
        return ids;
    }

    public void setSelectedIds(List<Long> selectedIds) {
        this.ids = selectedIds;
    }
}
