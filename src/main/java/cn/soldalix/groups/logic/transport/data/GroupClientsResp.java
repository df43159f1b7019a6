/*
 * Extends the group reply with clients, contacts, persons, activity ratios, reach figures, paging
 * data and metadata. Its getGroups override lets a reply that lists clients be read through the
 * same call as one that lists groups.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupClientsResp extends GroupResp {
    private List<GroupInfo> clients;//客户
    private List<Contact> contacts;//联系人
    public List<GroupRelationInfo> persons;
    private ActivityRatio activityRatio;//用户活跃情况

    /**
     * Uses clients whenever that list is non-null, even when empty, and falls back to the parent's
     * groups only when clients is null; for "clients":[] it returns an empty list and ignores any
     * groups.
     */
    @Override
    public List<GroupInfo> getGroups() {
        List<GroupInfo> infos = clients != null ? clients : super.getGroups();
        return infos;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * Declared as an inner class, so code outside needs an enclosing GroupClientsResp to create
     * one; activation has no getter but is still filled by Gson.
     */
    public class ActivityRatio{
        private String activation;
        private String allActive;
        private String lastWeekActive;

        public String getLastWeekActive() {
            return lastWeekActive;
        }

        public String getAllActive() {
            return allActive;
        }
    }

    /**
     * Client reach figures, kept as the server sends them.
     */
    public static class ReachInfo {
        private String lastWeekActiveReach;
        private String addUpActiveReach;

        public String getLastWeekActiveReach() {
            return lastWeekActiveReach;
        }

        public String getAddUpActiveReach() {
            return addUpActiveReach;
        }
    }

    public ActivityRatio getActivityRatio() {
        return activityRatio;
    }

    /**
     * Paging state: a load-more flag and a page number, both boxed and null when the reply omits
     * them.
     */
    private Integer loadMoreFlag;
    private java.util.List<MetaData> metaData;
    private Integer pageNumber;
    private ReachInfo reachInfo;

    public Integer getLoadMoreFlag() {
        return loadMoreFlag;
    }

    public java.util.List<MetaData> getMetaData() {
        return metaData;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public ReachInfo getReachInfo() {
        return reachInfo;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
