/*
 * Carries a bed list and a dorm introduction in one direction, and a bed save in the other.
 * Reading code takes beds and body through their getters, while the setters fill the chosen
 * location from school down to bed, plus teacher and status, for sending. The location fields have
 * no getters, so nothing here reads them back. DormBed and DormitoryInfoBody have getters and no
 * setters, so only reflection can fill their fields. Lists and objects come back as held, and are
 * null when absent.
 */
package cn.soldalix.groups.logic.transport.data.vc.dormitory;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * The beds of a dorm and the dorm introduction; sent back with the chosen bed's ids and status
 * when a bed is saved.
 */
public class DormBedResp extends BaseResp {

    /**
     * Returned by reference with no copy, so changes made through getBeds affect this response.
     */
    private List<DormBed> beds;
    private DormitoryInfoBody body;

    /**
     * Each id is a boxed Long, so any id left unset stays null rather than 0.
     */
    private Long schoolId;
    private Long publishId;
    private Long buildingId;
    private Long floorId;
    private Long roomId;
    private Long dormId;
    private Long bedId;
    private Long teacherId;
    private String status;

    public List<DormBed> getBeds() {
        return beds;
    }

    public DormitoryInfoBody getBody() {
        return body;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public void setPublishId(Long publishId) {
        this.publishId = publishId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public void setFloorId(Long floorId) {
        this.floorId = floorId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public void setDormId(Long dormId) {
        this.dormId = dormId;
    }

    public void setBedId(Long bedId) {
        this.bedId = bedId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * One bed: its number, price and description, and who sleeps there (no person id while
     * free).
     */
    public static class DormBed {
        private Long id;
        private String bedNo;
        /**
         * Boxed, so a missing price is null, and unboxing it without a check throws.
         */
        private Float price;
        private String description;
        private Long personId;
        private String personName;

        public Long getId() {
            return id;
        }

        public String getBedNo() {
            return bedNo;
        }

        public Float getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }

        public Long getPersonId() {
            return personId;
        }

        public String getPersonName() {
            return personName;
        }
    }

    /**
     * The dorm introduction: which dormitory it describes and its HTML content.
     */
    public static class DormitoryInfoBody {
        /**
         * A String, unlike the Long ids elsewhere in this response, so compare it as text.
         */
        private String dormitoryId;
        private String content;

        public String getDormitoryId() {
            return dormitoryId;
        }

        public String getContent() {
            return content;
        }
    }
}
