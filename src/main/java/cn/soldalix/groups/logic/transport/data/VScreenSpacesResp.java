/*
 * Maps a school's screen-space reply into groups, each pairing one Category with the Screen
 * objects under it. Category is Serializable and has setters for most fields, while Screen and
 * ScreenCategoryGroup have getters only and are filled only by deserialization. The entry point is
 * categoryGroups: walk it, then walk each group's screens.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The screen spaces of a school: screens grouped by category.
 */
public class VScreenSpacesResp extends BaseResp {

    /**
     * A screen category of a school (passed between screens as an extra).
     */
    public static class Category implements java.io.Serializable {
        /**
         * Category ids are Long but Screen.categoryId is a String, so matching a screen to its
         * category needs a conversion, for example String.valueOf(category.getId()).
         */
        private Long id;
        private String name;
        /**
         * logo has only a getter and status only a setter, so a Category built in code cannot set
         * its logo, and its status cannot be read back here.
         */
        private String logo;
        private String groupId;
        private Long schoolId;
        private String status;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Read-only view of one screen. serialNumber and extension stay exactly as sent, and id and
     * placeId are Long, so missing values are null.
     */
    public static class Screen {

    private String categoryId;
    private String categoryName;
    private String extension;
    private Long id;
    private Long placeId;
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

    public Long getId() {
        return id;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}

    /**
     * Pairs one category with its screens. Either part may be null if the reply leaves it out.
     */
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

    /**
     * Null when the reply has no groups.
     */
    private java.util.List<VScreenSpacesResp.ScreenCategoryGroup> categoryGroups;

    public java.util.List<VScreenSpacesResp.ScreenCategoryGroup> getCategoryGroups() {
        return categoryGroups;
    }
}
