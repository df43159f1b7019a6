/*
 * Carries box allotment records: general, storage equipment and storage deposit allots as lists,
 * single equipment and deposit allots, and the box they relate to. Every field is public and some
 * also have accessors, so reads and writes may go either way with the same effect.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

public class VLockerBoxAllotsResp extends BaseResp {

    /**
     * These lists start null and remain null when the response omits them; setAllots stores the
     * given list reference as is.
     */
    public List<Allot> allots = null;
    public List<Allot> storageEquipmentAllots = null;
    public List<Allot> storageDepositAllots = null;
    public Allot storageEquipmentAllot;
    public Allot storageDepositAllot;
    public VLockerBoxsResp.Box box;


    public VLockerBoxsResp.Box getBox() {
        return box;
    }

    public void setAllots(List<Allot> allots) {
        this.allots = allots;
    }

    public List<Allot> getAllots() {
        return allots;
    }

    /**
     * Static and Serializable, so one Allot can be built on its own and written with Java
     * serialization.
     */
    public static class Allot implements Serializable {
        /**
         * Public fields with plain getter and setter pairs that add no logic, so field access and
         * accessor calls are interchangeable.
         */
        public Long id;
        public String groupId;
        public Long boxnum;
        /**
         * userId is a Long here, while createor is an Integer, so the two cannot be compared
         * without conversion.
         */
        public Long userId;
        public String cardId;
        /**
         * boxStatus, createor, readonly, categoryId, name and value have no accessors and are
         * reached only as public fields.
         */
        public String boxStatus;
        public String createTime;
        public Integer createor;
        public String sex;
        public String status;
        public String boxcode;
        public String boxname;
        public String cname;
        public String gname;
        public String uname;
        public Long schoolId;
        /**
         * readonly is a Boolean while success is a String, so success must be compared as text.
         */
        public Boolean readonly;
        public String success;
        public Long categoryId;
        /**
         * height is a boxed Long and, like every numeric field here, null when not set.
         */
        public Long height;
        public String name;
        public String value;
        /**
         * Boxed Boolean, so unboxing it in a condition such as if (allot.getActive()) throws a
         * NullPointerException when it is null.
         */
        public Boolean active;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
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

        public String getBoxcode() {
            return boxcode;
        }

        public void setBoxcode(String boxcode) {
            this.boxcode = boxcode;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public String getSuccess() {
            return success;
        }

        public void setSuccess(String success) {
            this.success = success;
        }

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public Long getBoxnum() {
            return boxnum;
        }

        public void setBoxnum(Long boxnum) {
            this.boxnum = boxnum;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getBoxname() {
            return boxname;
        }

        public void setBoxname(String boxname) {
            this.boxname = boxname;
        }

        public Long getHeight() {
            return height;
        }

        public void setHeight(Long height) {
            this.height = height;
        }

        public String getGname() {
            return gname;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }

        public Boolean getActive() {
            return active;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }
    }

}
