/*
 * Holds a screen category's settings: the screen apps, the default weekday periods, one
 * VscreenSets schedule block and a school template. SchoolScreenApp and DefaultPeriod implement
 * Comparable, so their lists can be sorted by pos and by dayIndex, both through
 * Utility.compareInts. SchoolScreenApp equality and hashing rest on id alone, so ordering and
 * identity use different fields. Every nested type is Serializable, and TimeSet is nested inside
 * SchoolScreenApp. The outer getters return the stored lists and objects themselves.
 */
package cn.soldalix.groups.logic.transport.data;

import android.support.annotation.NonNull;

import cn.soldalix.groups.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VScreenCategorySetsResp extends BaseResp {

    /**
     * Null until set; getSchoolScreenApps returns this same ArrayList, so sorting or editing the
     * returned list changes this response.
     */
    private ArrayList<SchoolScreenApp> schoolScreenApps = null;

    /**
     * Starts null and only a getter is declared, so callers must handle a null list.
     */
    private ArrayList<DefaultPeriod> defaultPeriods = null;

    private VscreenSets vscreenSets;

    private SchoolTemplet schoolTemplet;

    private String description;

    public ArrayList<SchoolScreenApp> getSchoolScreenApps() {
        return schoolScreenApps;
    }

    public void setSchoolTemplet(SchoolTemplet schoolTemplet) {
        this.schoolTemplet = schoolTemplet;
    }

    public void setVscreenSets(VscreenSets vscreenSets) {
        this.vscreenSets = vscreenSets;
    }

    public void setSchoolScreenApps(ArrayList<SchoolScreenApp> schoolScreenApps) {
        this.schoolScreenApps = schoolScreenApps;
    }

    public ArrayList<DefaultPeriod> getDefaultPeriods() {
        return defaultPeriods;
    }

    public VscreenSets getVscreenSets() {
        return vscreenSets;
    }

    public SchoolTemplet getSchoolTemplet() {
        return schoolTemplet;
    }

    /**
     * Schedule and toggle settings for the category. Times, day sets and on/off flags are all kept
     * as strings, and nothing here parses or checks their format.
     */
    public static class VscreenSets implements Serializable{
        /**
         * The id is an Integer while categoryId is a Long, so the two can't be compared or
         * assigned to each other directly.
         */
        private Integer id;
        private Long categoryId;
        private String startTime;
        private String endTime;
        /**
         * Day sets here are single strings, whereas TimeSet.days is a List<Integer>, so moving
         * between the two needs explicit parsing.
         */
        private String powerOffDays;
        private String voiceBroadcast;
        private String attendanceTakePhoto;
        private String closeInClass;
        private String brightStartTime;
        private String brightEndTime;
        private String brightDays;
        private String allDayClose;
        private String faceDetectState;

        private String type;
        private String groupId;

        private String modifyTime;
        private String createTime;


        public String getAllDayClose() {
            return allDayClose;
        }

        public String getAttendanceTakePhoto() {
            return attendanceTakePhoto;
        }

        public String getBrightDays() {
            return brightDays;
        }

        public String getBrightEndTime() {
            return brightEndTime;
        }

        public String getBrightStartTime() {
            return brightStartTime;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public String getCloseInClass() {
            return closeInClass;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getFaceDetectState() {
            return faceDetectState;
        }

        public String getGroupId() {
            return groupId;
        }

        public Integer getId() {
            return id;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public String getPowerOffDays() {
            return powerOffDays;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getType() {
            return type;
        }

        public String getVoiceBroadcast() {
            return voiceBroadcast;
        }

        public void setAllDayClose(String allDayClose) {
            this.allDayClose = allDayClose;
        }

        public void setAttendanceTakePhoto(String attendanceTakePhoto) {
            this.attendanceTakePhoto = attendanceTakePhoto;
        }

        public void setBrightDays(String brightDays) {
            this.brightDays = brightDays;
        }

        public void setBrightEndTime(String brightEndTime) {
            this.brightEndTime = brightEndTime;
        }

        public void setBrightStartTime(String brightStartTime) {
            this.brightStartTime = brightStartTime;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setCloseInClass(String closeInClass) {
            this.closeInClass = closeInClass;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setFaceDetectState(String faceDetectState) {
            this.faceDetectState = faceDetectState;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setPowerOffDays(String powerOffDays) {
            this.powerOffDays = powerOffDays;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVoiceBroadcast(String voiceBroadcast) {
            this.voiceBroadcast = voiceBroadcast;
        }
    }

    /**
     * Links a template, a background and a style, each by id, to one school and category.
     */
    public static class SchoolTemplet implements Serializable {
        private Long id;
        private Long templetId;
        private Long schoolId;
        private Long categoryId;
        private String type;
        private String description;
        private Long backgroundId;
        private Long styleId;

        private String createTime;
        private String modifyTime;

        public Long getBackgroundId() {
            return backgroundId;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDescription() {
            return description;
        }

        public Long getId() {
            return id;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public Long getStyleId() {
            return styleId;
        }

        public Long getTempletId() {
            return templetId;
        }

        public String getType() {
            return type;
        }

        public void setBackgroundId(Long backgroundId) {
            this.backgroundId = backgroundId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setStyleId(Long styleId) {
            this.styleId = styleId;
        }

        public void setTempletId(Long templetId) {
            this.templetId = templetId;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Sorting uses pos alone, while equals and hashCode use id alone. Two apps with the same pos
     * therefore tie when sorted but stay unequal, and a sorted set such as TreeSet would keep only
     * one of them.
     */
    public static class SchoolScreenApp implements Serializable, Comparable<SchoolScreenApp> {
        private Long id;
        private Long schoolId;
        private String appName;
        private String appType;
        private Integer categoryId;
        private String status;
        private Integer pos;
        private Integer sort;
        private String nickname;
        private String metroSize;
        private String rotate;
        private String priority;
        private String isDrag;
        private Integer frame;
        /**
         * The getter for this field is getTimeSet while the setter is setTimeset, so tools that
         * pair accessors by name treat them as different properties.
         */
        private TimeSet timeset;
        @Override
        public int compareTo(@NonNull SchoolScreenApp other) {
            // pos is a boxed Integer handed straight to Utility.compareInts; sort, priority and
            // the other fields take no part in the order.
            return Utility.compareInts(pos, other.pos);
        }

        public String getAppName() {
            return appName;
        }

        public String getAppType() {
            return appType;
        }

        public Integer getCategoryId() {
            return categoryId;
        }

        public Integer getFrame() {
            return frame;
        }

        public Long getId() {
            return id;
        }

        public String getIsDrag() {
            return isDrag;
        }

        public String getMetroSize() {
            return metroSize;
        }

        public String getNickname() {
            return nickname;
        }

        public Integer getPos() {
            return pos;
        }

        public String getPriority() {
            return priority;
        }

        public String getRotate() {
            return rotate;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public Integer getSort() {
            return sort;
        }

        public String getStatus() {
            return status;
        }

        public TimeSet getTimeSet() {
            return timeset;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public void setCategoryId(Integer categoryId) {
            this.categoryId = categoryId;
        }

        public void setFrame(Integer frame) {
            this.frame = frame;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setIsDrag(String isDrag) {
            this.isDrag = isDrag;
        }

        public void setMetroSize(String metroSize) {
            this.metroSize = metroSize;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPos(Integer pos) {
            this.pos = pos;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        public void setRotate(String rotate) {
            this.rotate = rotate;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setSort(Integer sort) {
            this.sort = sort;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTimeset(TimeSet timeset) {
            this.timeset = timeset;
        }

        @Override
        public int hashCode() {
            // Hashes on id only and uses 0 for a null id, in line with equals. Changing id after
            // an app is put in a HashSet or HashMap leaves it in the wrong bucket.
            return id != null ? id.hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Compares exact classes rather than using instanceof, so an instance of a subclass
            // never equals a plain SchoolScreenApp.
            if (o == null || getClass() != o.getClass()) return false;

            SchoolScreenApp that = (SchoolScreenApp) o;

            // Example: two apps with id 7 are equal even if their names and pos differ. Two apps
            // whose ids are both null are also equal.
            return id != null ? id.equals(that.id) : that.id == null;

        }

        /**
         * Holds an app's time window and the days it applies to. Its ids and type are strings,
         * unlike the Long and Integer ids of the enclosing app.
         */
        public static class TimeSet implements Serializable{
            private String schoolId;

            private String categoryId;

            private String type;

            private String startTime;

            private String endTime;

            /**
             * getDays returns this list itself, so changes made through the getter are seen by
             * every holder of this TimeSet.
             */
            private List<Integer> days;

            private String id;

            private String status;

            private String appType;

            public String getAppType() {
                return appType;
            }

            public String getCategoryId() {
                return categoryId;
            }

            public List<Integer> getDays() {
                return days;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getId() {
                return id;
            }

            public String getSchoolId() {
                return schoolId;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getStatus() {
                return status;
            }

            public String getType() {
                return type;
            }

            public void setAppType(String appType) {
                this.appType = appType;
            }

            public void setCategoryId(String categoryId) {
                this.categoryId = categoryId;
            }

            public void setDays(List<Integer> days) {
                this.days = days;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setSchoolId(String schoolId) {
                this.schoolId = schoolId;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }


    /**
     * Day entries ordered by dayIndex. equals is not overridden, so two separate objects with the
     * same dayIndex tie in sorting but are never equal.
     */
    public static class DefaultPeriod implements Serializable, Comparable<DefaultPeriod>{
        @Override
        public int compareTo(@NonNull DefaultPeriod defaultPeriod) {
            // The order depends only on dayIndex; dayName and the check state play no part.
            return Utility.compareInts(dayIndex, defaultPeriod.dayIndex);
        }

        private Integer dayIndex;
        private String dayName;

        /**
         * A primitive boolean, so it defaults to false, and it is read through isCheck and written
         * through setCheck.
         */
        private boolean isCheck;

        public Integer getDayIndex() {
            return dayIndex;
        }

        public String getDayName() {
            return dayName;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public void setDayIndex(Integer dayIndex) {
            this.dayIndex = dayIndex;
        }

        public void setDayName(String dayName) {
            this.dayName = dayName;
        }
    }
}
