/*
 * Holds a single place returned by the server, wrapped in a Place record with its ids, name,
 * status, type, floor name, group id and creation and modification times. Each Place field has a
 * plain getter and setter with no checks, so any value, including null, may be stored.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;

public class VIotPlaceResp extends BaseResp {

    private Place place;


    /**
     * Non-static inner class, so every Place instance belongs to an enclosing VIotPlaceResp.
     */
    public class Place implements Serializable {

        /**
         * Numeric ids are boxed Longs and stay null when absent, while groupId is a string.
         */
        private Long id;
        /**
         * Times are kept as raw strings; no parsing or format checking happens here.
         */
        private String createTime;
        private String modifyTime;
        private String name;
        private Long schoolId;
        private Long categoryId;
        private Long cid;
        private String status;
        /**
         * type and status are free text; nothing here limits them to a fixed set.
         */
        private String type;
        private String floorName;
        private String groupId;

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

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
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

        public Long getCid() {
            return cid;
        }

        public void setCid(Long cid) {
            this.cid = cid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFloorName() {
            return floorName;
        }

        public void setFloorName(String floorName) {
            this.floorName = floorName;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }


}
