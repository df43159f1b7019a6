/*
 * Carries one page of subscription results: the subscribed groups, the relations and app relations
 * tied to them, and a users list of relation records, alongside whatever BaseResp adds. The page
 * number is boxed, so it is null when the response omits it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SubscriberResp extends BaseResp {
    private Integer page;

    private List<GroupInfo> subscribes;

    private List<GroupRelationInfo> relations;

    private List<GroupAppRelationInfo> appRelations;

    public Integer getPage() {
        return page;
    }

    public List<GroupInfo> getSubscribes() {
        return subscribes;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public List<GroupAppRelationInfo> getAppRelations() {
        return appRelations;
    }

    /**
     * A GroupInfo that also records a userId string.
     */
    public static class SubscriberInfo extends GroupInfo {
        String userId;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    private java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> users;

    public java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo> getUsers() {
        return users;
    }
}
