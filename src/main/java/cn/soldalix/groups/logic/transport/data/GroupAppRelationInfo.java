/*
 * Describes an app as attached to a group: ids, type, logos for normal, pressed and card display,
 * display mode, sort order, flags and a public count. Most fields have only getters. id,
 * displayMode, appId and sort also have setters.
 */
package cn.soldalix.groups.logic.transport.data;

public class GroupAppRelationInfo extends BaseData {
    private Long id;

    private String type;

    private String logo;

    private String name;

    private String createTime;

    private String modifyTime;

    /**
     * Boxed Integer, so null when unset; unbox only after a null check.
     */
    private Integer displayMode;

    private Integer sort;

    private Long appId;

    /**
     * hideClient and recommend are Strings while isAdmin is an Integer, so compare each against
     * its own type.
     */
    private String hideClient;

    private String recommend;

    private String pressLogo;

    private String cardShowLogo;

    private String cardShowPressLogo;

    private String groupId;

    private Integer isAdmin;

    /**
     * Public field, read and written directly rather than through accessors.
     */
    public Integer count;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setDisplayMode(Integer mode) {
        this.displayMode = mode;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Integer getDisplayMode() {
        return displayMode;
    }

    public Integer getSort() {
        return sort;
    }

    /** The id of the app this relation is of. */
    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getHideClient() {
        return hideClient;
    }

    public String getPressLogo() {
        return pressLogo;
    }

    public String getCardShowLogo() {
        return cardShowLogo;
    }

    public String getCardShowPressLogo() {
        return cardShowPressLogo;
    }

    public String getRecommend() {
        return recommend;
    }

    public Integer getIsAdmin() {
        return isAdmin;
    }
}
