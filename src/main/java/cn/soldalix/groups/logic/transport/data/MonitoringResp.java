/*
 * Gson-mapped video monitoring response that carries stream and file addresses, camera groups and
 * attendance timetables. Each CameraGroup holds the CameraChildInfo entries under it.
 * CameraChildInfoSection wraps either a header title or one camera for sectioned lists. Each
 * TimeTable carries PlaceOption, WeekOption and RoleOption lists, whose entries hold a nullable
 * selected flag. A TimeTable can also be turned into JSON and back on its own through toJson3 and
 * fromJson3, which return null instead of throwing.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

import cn.soldalix.groups.utils.GsonHolder;

/**
 * 视频监控 response
 */
public  class MonitoringResp extends CommonResp {

    /**
     * These four are filled only by Gson; of them, only watchUrl has a getter.
     */
    private String flv;
    private String watchUrl;
    private String fileUrl;
    private String fileId;

    /**
     * Gson leaves these lists null when the JSON lacks the key, so callers must check before
     * iterating.
     */
    private List<CameraGroup> datas;
    private List<TimeTable> timeTables;

    public void setTimeTables(List<TimeTable> data) {
        this.timeTables = data;
    }

    public List<TimeTable> getTimeTables() {
        return timeTables;
    }

    public String getWatchUrl() {
        return watchUrl;
    }

    public List<CameraGroup> getDatas() {
        return datas;
    }

    /**
     * One attendance timetable; startTime and endTime stay as the server's strings and are not
     * parsed here.
     */
    public static class TimeTable {

        /**
         * id : 2
         * schoolId : 1234
         * title : 学生考勤
         * status : OPEN
         * places : [{"id":100,"placeId":2,"placeName":"地点1"},{"id":102,"placeId":4,"placeName":"地点3"}]
         * startTime : 2018-09-26 19:00:00
         * endTime : 2018-09-26 20:00:00
         * weeks : [{"id":106,"week":"2","weekName":"周二"},{"id":108,"week":"3","weekName":"周三"},{"id":107,"week":"4","weekName":"周四"},{"id":105,"week":"5","weekName":"周五"},{"id":104,"week":"6","weekName":"周六"},{"id":103,"week":"7","weekName":"周日"},{"id":109,"week":"1","weekName":"周一"}]
         * roles : [{"id":1,"roleName":"教职工1111"},{"id":10,"roleName":"学生"},{"id":11,"roleName":"教职工"},{"id":12,"roleName":"送货人员"},{"id":13,"roleName":"家长"}]
         */

        private Long id;
        private Long schoolId;
        /**
         * groupId is not part of the sample payload above; it is set through setGroupId.
         */
        private Long groupId;
        private String title;
        private String status;
        private String startTime;
        private String endTime;
        private List<PlaceOption> places;
        private List<WeekOption> weeks;
        private List<RoleOption> roles;

        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getTitle() {
            return title;
        }

        public List<WeekOption> getWeeks() {
            return weeks;
        }


        /**
         * Any serialization exception is printed and turned into null, so callers must check the
         * result.
         */
        public String toJson3() {
            try {
                return GsonHolder.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Parse failures are printed and give null, and Gson also returns null for empty input, so
         * callers must check for null.
         */
        public static TimeTable fromJson3(String data) {
            try {
                return GsonHolder.getGson().fromJson(data, TimeTable.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        public String getEndTime() {
            return endTime;
        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }

        public Long getGroupId() {
            return groupId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setWeeks(List<WeekOption> weeks) {
            this.weeks = weeks;
        }

        public List<RoleOption> getRoles() {
            return roles;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public List<PlaceOption> getPlaces() {
            return places;
        }

        public void setPlaces(List<PlaceOption> places) {
            this.places = places;
        }

        public void setRoles(List<RoleOption> roles) {
            this.roles = roles;
        }
    }

    /**
     * A role choice; selected is a Boolean that stays null until set or parsed, so unboxing it
     * without a check throws.
     */
    public static class RoleOption {
        /**
         * id : 1
         * roleName : 教职工1111
         * type: 角色类型
         * selected: 是否选中
         */

        private Long id;
        private String roleName;
        private String type;
        private Boolean selected;



        public String getRoleName() {
            return roleName;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * A weekday choice; week is kept as a string, and id and week have no getters.
     */
    public static class WeekOption {
        /**
         * id : 106
         * week : 2
         * weekName : 周二
         */

        private Long id;
        private String week;
        private String weekName;
        private Boolean selected;

        public void setWeek(String week) {
            this.week = week;
        }

        public String getWeekName() {
            return weekName;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setWeekName(String weekName) {
            this.weekName = weekName;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }


    /**
     * A place choice; id is the entry's own id, and placeId refers to the place itself.
     */
    public static class PlaceOption  {
        /**
         * id : 100
         * placeId : 2
         * placeName : 地点1
         */

        private Long id;
        private Long placeId;
        private String placeName;

        private Boolean selected;

        public void setId(Long id) {
            this.id = id;
        }

        public void setPlaceId(Long placeId) {
            this.placeId = placeId;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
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


        public Boolean getSelected() {
            return selected;
        }
    }


    /**
     * One camera; placeId is parsed but has no getter, and logo may be absent from the payload,
     * leaving it null.
     */
    public static class CameraChildInfo {
        /**
         * id : 2
         * name : 测试用的
         * placeId : 2
         */

        private Long id;
        private String name;
        private Long placeId;
        private String logo;


        public Long getId() {
            return id;
        }


        public String getLogo() {
            return logo;
        }


        public String getName() {
            return name;
        }
    }

    /**
     * A named group of cameras, used to build the sectioned list: the name gives a header and each
     * child gives an item.
     */
    public static class CameraGroup {
        /**
         * name : 设备分组
         * children : [{"id":2,"name":"测试用的","placeId":2}]
         */
        private String name;
        private List<CameraChildInfo> children;

        public List<CameraChildInfo> getChildren() {
            return children;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * 设备截面
     */
    public static class CameraChildInfoSection extends SectionEntity<CameraChildInfo> {

        /**
         * Header row that shows only the given text and holds no camera.
         */
        public CameraChildInfoSection(boolean isHeader, String header) {
            super(isHeader, header);
        }

        /**
         * Item row that holds one camera as its content.
         */
        public CameraChildInfoSection(CameraChildInfo info) {
            super(info);
        }

    }
}
