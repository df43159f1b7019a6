/*
 * Lists places grouped under names: each VIotPlaceGroup carries a group name and its places, and
 * each VIotPlace holds ids, names, a count and an open flag.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

public class VIotPlacesResp extends BaseResp {

    /**
     * Explicitly null until filled, so getVIotPlaces returns null, not an empty list, when the
     * response has no such key.
     */
    private List<VIotPlaceGroup> vIotPlaces = null;

    public List<VIotPlaceGroup> getVIotPlaces() {
        return vIotPlaces;
    }

    public class VIotPlaceGroup {
        private String name;
        private List<VIotPlace> placeList;

        public String getName() {
            return name;
        }

        public List<VIotPlace> getPlaceList() {
            return placeList;
        }
    }

    /**
     * Static and Serializable, so a place can be created on its own and written with Java
     * serialization, unlike the inner group class.
     */
    public static class VIotPlace implements Serializable {

        private Long id;
        private String name;
        private Long schoolId;
        private String groupId;
        private Long cid;
        private String cname;
        /**
         * isHaveOpen is a string flag and count a boxed Long, so both need null checks before use.
         */
        private String isHaveOpen;
        private Long count;

        public Long getCount() {
            return count;
        }

        public String getIsHaveOpen() {
            return isHaveOpen;
        }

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

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public Long getCid() {
            return cid;
        }

        public void setCid(Long cid) {
            this.cid = cid;
        }

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public void setIsHaveOpen(String isHaveOpen) {
            this.isHaveOpen = isHaveOpen;
        }

        public void setCount(Long count) {
            this.count = count;
        }
    }
}
