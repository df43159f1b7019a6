/*
 * Carries the device configuration returned by the server: a list of styles, a list of categories
 * each holding its devices, and one style with its related devices. VIot forms a tree, since each
 * device can hold child devices in viots. The request body class reuses VIot and extends
 * VIotStyle, so the same shapes go out in requests and come back in responses.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class VIotsResp extends BaseResp {

    /**
     * Both lists start as null and stay null when the response omits them, so their getters may
     * return null.
     */
    private List<VIotStyle> viotStyles = null;
    private List<VIotCategory> categorys = null;
    /**
     * Typed as the request body's style, which adds a relations list of devices on top of the base
     * style fields.
     */
    private VIotRequestBody.VIotStyle viotStyle;

    public List<VIotCategory> getCategorys() {
        return categorys;
    }

    public List<VIotStyle> getViotStyles() {
        return viotStyles;
    }

    public VIotRequestBody.VIotStyle getViotStyle() {
        return viotStyle;
    }

    /**
     * Static and Serializable so VIotRequestBody.VIotStyle can extend it and instances can be
     * written with Java serialization.
     */
    public static class VIotStyle implements Serializable {
        private Long id;
        private String styleName;
        private String isopen;
        private String status;
        private Long schoolId;
        private String createTime;
        private String modifyTime;
        /**
         * Public and not private, defaulting to false; it has no accessor pair and is read and
         * written directly.
         */
        public boolean isAddItem;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getStyleName() {
            return styleName;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }

        public String getIsopen() {
            return isopen;
        }

        public void setIsopen(String isopen) {
            this.isopen = isopen;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }
    }

    /**
     * Non-static inner class with getters only. id, name, type and its device list are readable,
     * while parentId, sort, status and extension have no accessors here.
     */
    public class VIotCategory {
        private Long id;
        private String name;
        private String type;
        private Long parentId;
        private Long sort;
        private String status;
        private String extension;
        private List<VIot> viots;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public List<VIot> getViots() {
            return viots;
        }
    }

    /**
     * A device node: isParent is a string flag, and viots holds its children, so a full walk of a
     * category's devices must descend through viots.
     */
    public static class VIot implements Serializable {
        private Long id;
        private String name;
        private String ipAddress;
        private String serialNumber;
        private Long categoryId;
        private String categoryName;
        private String extension;
        private Long schoolId;
        private Long placeId;
        private String status;
        private String isopen;
        private String categoryType;
        private String isParent;

        @Expose
        public List<VIot> viots;

        public Long getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public String getExtension() {
            return extension;
        }

        public Long getId() {
            return id;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public String getIsParent() {
            return isParent;
        }

        public String getIsopen() {
            return isopen;
        }

        public String getName() {
            return name;
        }

        public Long getPlaceId() {
            return placeId;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Setters mirror the getters above with no validation, so any value, including null, is
         * stored as given.
         */
        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public void setIsParent(String isParent) {
            this.isParent = isParent;
        }

        public void setIsopen(String isopen) {
            this.isopen = isopen;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlaceId(Long placeId) {
            this.placeId = placeId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
