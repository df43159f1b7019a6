/*
 * Holds a locker-box response: a flat list of boxes, a count summary, and a list of categories
 * that each group their own boxes. Box mixes public fields with private fields that have getter
 * and setter pairs. The public fields cover network settings, bluetooth, type, the online flag and
 * version. The outer class declares only a setter for the flat box list. The category list is a
 * separate public field, so the two lists are kept side by side with nothing here linking them.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

public class VLockerBoxsResp extends BaseResp {
    /**
     * Starts as null, so code that reads it before setBoxs assigns a list must handle null.
     */
    private List<Box> boxs = null;

    /**
     * Count summary for the boxes; its values are held as strings inside BoxSummary, not as
     * numbers.
     */
    private BoxSummary sumData;

    /**
     * Every field is a String or Long, and both types are Serializable, so a whole Box can pass
     * through Java serialization.
     */
    public static class Box implements Serializable {
        public String bluetooth;
        public String boxType;
        /**
         * Counts are boxed Long, so an absent value stays null rather than 0; unboxing a null one
         * in arithmetic throws NullPointerException.
         */
        private Long ableCount;
        private Long allotCount;
        private String allotNum;
        private String boxcode;
        private Long createor;
        private Long id;
        private Long maxNum;
        private Long minNum;
        private Long modifyId;
        private String normal;
        private Long placeId;
        public String placeName;
        private Long schoolId;
        private String status;
        private Long totalCount;
        private String modifyTime;
        private String createTime;
        private String name;
        public String typeName;
        public String uuid;
        public String version;

        /**
         * Network settings are public strings that are read and written directly, with no accessor
         * and no format check.
         */
        public String gateway;
        public String netmask;
        public String dns1;
        public String dns2;
        public String isAutoIp;
        public String ipAddress;
        public String macAddress;

        /**
         * The online state is text, not a boolean, so callers must compare string values.
         */
        public String isOnline;

        public Long getAbleCount() {
            return ableCount;
        }

        public Long getAllotCount() {
            return allotCount;
        }

        public String getAllotNum() {
            return allotNum;
        }

        public String getBoxcode() {
            return boxcode;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Long getCreateor() {
            return createor;
        }

        public Long getId() {
            return id;
        }

        public Long getMaxNum() {
            return maxNum;
        }

        public Long getMinNum() {
            return minNum;
        }

        public Long getModifyId() {
            return modifyId;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public String getName() {
            return name;
        }

        public String getNormal() {
            return normal;
        }

        public Long getPlaceId() {
            return placeId;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public String getStatus() {
            return status;
        }

        public Long getTotalCount() {
            return totalCount;
        }

        public void setAbleCount(Long ableCount) {
            this.ableCount = ableCount;
        }

        public void setAllotCount(Long allotCount) {
            this.allotCount = allotCount;
        }

        public void setAllotNum(String allotNum) {
            this.allotNum = allotNum;
        }

        public void setBoxcode(String boxcode) {
            this.boxcode = boxcode;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setCreateor(Long createor) {
            this.createor = createor;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setMaxNum(Long maxNum) {
            this.maxNum = maxNum;
        }

        public void setMinNum(Long minNum) {
            this.minNum = minNum;
        }

        public void setModifyId(Long modifyId) {
            this.modifyId = modifyId;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNormal(String normal) {
            this.normal = normal;
        }

        public void setPlaceId(Long placeId) {
            this.placeId = placeId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTotalCount(Long totalCount) {
            this.totalCount = totalCount;
        }
    }

    /**
     * Groups boxes under one category id, name and value, using the same Box type as the flat boxs
     * list.
     */
    public static class StorageBoxCategory {
        public Long id;
        public String name;
        public String value;
        public List<Box> storageBoxes;
    }

    /**
     * A non-static inner class, so every instance belongs to an enclosing VLockerBoxsResp; both
     * counts are private strings with no accessor in this class.
     */
    public class BoxSummary {

        private String ablecount;
        private String totalcount;
    }

    public void setBoxs(List<Box> boxs) {
        this.boxs = boxs;
    }

    /**
     * Filled independently of boxs; a box may appear in a category here without being in the flat
     * list, or the reverse.
     */
    public List<StorageBoxCategory> storageBoxCategories;
}
