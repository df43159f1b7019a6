/*
 * Approval response with public fields. Each item holds an id, a name, a sort and a users list,
 * while persons and approvers list group members directly. GroupUser pairs a groupId with a
 * userId.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 审批
 */
@SuppressWarnings({"unchecked", "unused"})
public class ApprovalList extends BaseResp {

    public String msgId;

    public String msgJson;

    public List<ApprovalItem> items;

    public List<GroupRelationInfo> persons;

    public List<GroupRelationInfo> approvers;

    public static class ApprovalItem {
        public List<GroupRelationInfo> users;
        public Long id;
        public String name;
        public Integer sort;
    }

    public static class GroupUser {
        public String groupId;
        public String userId;
    }

}
