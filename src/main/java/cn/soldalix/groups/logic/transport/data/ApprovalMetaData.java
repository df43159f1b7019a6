/*
 * Adapts an approver record from MetaData to SelectManagerView.ManagerItem, so the selector uses
 * the user id as the item id and the avatar field as the image.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.view.SelectManagerView;

/**
 * 请假： 审批人对象
 */
public class ApprovalMetaData extends MetaData implements SelectManagerView.ManagerItem {

    /** 头像 */
    private String avatar;


    @Override
    public String getName() {
        return name;
    }

    @Override
    public Long getId() {
        return getUserId();
    }

    @Override
    public String getAvatarUrl() {
        return avatar;
    }

    /**
     * Copies only the name and user id; String.valueOf turns a null user id into the text "null".
     */
    public GroupRelationInfo toGroupRelationInfo() {
        GroupRelationInfo info = new GroupRelationInfo();
        info.setName(getName());
        info.setUserId(String.valueOf(getUserId()));
        return info;
    }

    private String signStatus;
    private String categoryId;

    public String getAvatar() {
        return avatar;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
