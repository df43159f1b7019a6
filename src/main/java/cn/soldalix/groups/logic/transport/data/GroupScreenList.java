/*
 * Response with a count and a list of group screens, each linking a screen id to a group along
 * with its type, serial number and call id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

@SuppressWarnings("unused")
public class GroupScreenList extends BaseResp {
    /**
     * Boxed, so getCount returns null when the response has no count.
     */
    private Integer count;
    private List<GroupScreen> groupScreens;

    public List<GroupScreen> getGroupScreens() {
        return groupScreens;
    }

    public void setGroupScreens(List<GroupScreen> groupScreens) {
        this.groupScreens = groupScreens;
    }

    public Integer getCount() {
        return count;
    }

    public class GroupScreen {
        private Long id;
        private Long screenId;
        private String groupId;
        private String type;
        private String serialNumber;
        private String callId;
        private String groupName;

        public Long getScreenId() {
            return screenId;
        }

        public void setScreenId(Long screenId) {
            this.screenId = screenId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }

        public String getGroupName() {
            return groupName;
        }

    /**
     * Despite the indentation, these two fields and their getters belong to GroupScreen, whose
     * body closes just after getName.
     */
    private String groupNumber;
    private String name;

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getName() {
        return name;
    }
}

    /**
     * Belongs to the outer response and is a second list of the same element type, separate from
     * groupScreens.
     */
    private java.util.List<GroupScreenList.GroupScreen> screens;

    public java.util.List<GroupScreenList.GroupScreen> getScreens() {
        return screens;
    }
}
