/*
 * Wraps one DormInfo under the field info, which is read back through getDormInfo, so the getter's
 * name differs from the field's. DormInfo pairs each id on the bed's path with a display name and
 * adds price and status. Every field has a getter and none has a setter, so only reflection can
 * fill them.
 */
package cn.soldalix.groups.logic.transport.data.vc.dormitory;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * A student's chosen dorm bed for a dorm selection.
 */
public class DormListData extends BaseResp {

    private DormInfo info;

    public DormInfo getDormInfo() {
        return info;
    }

    /**
     * Where the bed is (building, floor, room, dorm, bed), its price, and the selection's status
     * ("1" open, "6" confirmed).
     */
    public static class DormInfo {
        /**
         * All ids are boxed Longs and may be null when absent.
         */
        private Long schoolId;
        private Long buildingId;
        private String buildingName;
        private Long floorId;
        private String floorName;
        private String floorLabel;
        private Long roomId;
        private Long dormId;
        private String dormName;
        private Long bedId;
        private String bedNo;
        /**
         * A boxed Float, so it is null when missing, and unboxing it without a check throws.
         */
        private Float price;
        /**
         * A String, so test it with equals, since == compares references.
         */
        private String status;

        public Long getSchoolId() {
            return schoolId;
        }

        public Long getBuildingId() {
            return buildingId;
        }

        public String getBuildingName() {
            return buildingName;
        }

        public Long getFloorId() {
            return floorId;
        }

        public String getFloorName() {
            return floorName;
        }

        public String getFloorLabel() {
            return floorLabel;
        }

        public Long getRoomId() {
            return roomId;
        }

        public Long getDormId() {
            return dormId;
        }

        public String getDormName() {
            return dormName;
        }

        public Long getBedId() {
            return bedId;
        }

        public String getBedNo() {
            return bedNo;
        }

        public Float getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }
    }
}
