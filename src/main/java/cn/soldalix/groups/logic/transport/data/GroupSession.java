/*
 * Keeps the currently open group's details in one process-wide instance, created through the
 * holder class on the first getInstance call. update overwrites all nine stored values at once.
 * The static getters read them back from that instance, so they return null or false until update
 * has run. The recommend flag is kept apart and changed only by setCommend.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 群组对话
 * 
 * 保存当前群和群组的相关信息
 *
 */
public class GroupSession {

    private String parentId;

    private String groupNumber;

    private String groupType;

    private String groupName;

    private String groupId;

    /**
     * orgType, viewType and logo are stored by update but have no getters here.
     */
    private String orgType;
    private String viewType;
    private String logo;
    private boolean isManager;
    private boolean isCommend;


    public static String getGroupId() {
        return GroupSession.getInstance().groupId;
    }

    public static String getGroupNumber() {
        return GroupSession.getInstance().groupNumber;
    }

    public static String getGroupName() {
        return GroupSession.getInstance().groupName;
    }

    public static String getGroupType() {
        return getInstance().groupType;
    }

    public static String getParentId() {
        return getInstance().parentId;
    }

    /**
     * 是否是此群的管理员
     */
    public static boolean isManager() {
        return getInstance().isManager;
    }

    /**
     * 更新群对话
     */
    public void update(String parentId, String groupNumber, String groupType, String groupName, String groupId, String orgType,
                       String viewType, String logo, boolean isManager) {
        this.parentId = parentId;
        this.groupNumber = groupNumber;
        this.groupType = groupType;
        this.groupName = groupName;
        this.groupId = groupId;
        this.orgType = orgType;
        this.viewType = viewType;
        this.logo = logo;
        this.isManager = isManager;
    }

    public void setCommend(boolean commend) {
        this.isCommend = commend;
    }

    public boolean isCommend() {
        return isCommend;
    }

    // 实例保持器
    private static class InstanceHolder {
        /**
         * The JVM initialises this holder, and with it the instance, only when getInstance first
         * refers to it.
         */
        private static final GroupSession sInstance = new GroupSession();
    }

    public static GroupSession getInstance() {
        return InstanceHolder.sInstance;
    }
}
