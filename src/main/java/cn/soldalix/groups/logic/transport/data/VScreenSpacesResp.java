package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class VScreenSpacesResp extends BaseResp {

    public static class Category {

    private String groupId;
    private String id;
    private String logo;
    private String name;
    private Long schoolId;
    private String score;
    private String status;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

    public static class Screen {

    private String categoryId;
    private String categoryName;
    private String extension;
    private String id;
    private String placeId;
    private String placeName;
    private String serialNumber;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getExtension() {
        return extension;
    }

    public String getId() {
        return id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}

    public static class ScreenCategoryGroup {

    private cn.soldalix.groups.logic.transport.data.VScreenSpacesResp.Category category;
    private java.util.List<cn.soldalix.groups.logic.transport.data.VScreenSpacesResp.Screen> screens;

    public cn.soldalix.groups.logic.transport.data.VScreenSpacesResp.Category getCategory() {
        return category;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.VScreenSpacesResp.Screen> getScreens() {
        return screens;
    }
}

    private java.util.List<VScreenSpacesResp.ScreenCategoryGroup> categoryGroups;

    public java.util.List<VScreenSpacesResp.ScreenCategoryGroup> getCategoryGroups() {
        return categoryGroups;
    }
}
