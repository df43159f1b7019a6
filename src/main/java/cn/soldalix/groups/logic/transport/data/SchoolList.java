/*
 * Carries either a single school or a list of schools, with a response timestamp. Each SchoolInfo
 * describes one school: ids, region names, campus, type, open type, logo and its group id.
 * SchoolInfo can be parsed from and written to JSON through the GsonUtil Gson instance. Both
 * conversions catch exceptions and return null instead of throwing.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 学校列表
 */
public class SchoolList extends BaseResp{

    /**
     * Response timestamp, boxed so that an absent value stays null.
     */
    private Long ts;

    public Long getTs() {
        return ts;
    }

    /**
     * school and schools are filled on their own; a caller reads the one the response uses, and
     * both are also public.
     */
    public SchoolInfo school;
    public List<SchoolInfo> schools;

    public SchoolInfo getSchool() {
        return school;
    }

    public List<SchoolInfo> getSchools() {
        return schools;
    }

    public static class SchoolInfo {

        /**
         * Public parentId, id and identify can be read and set without accessors; the rest are
         * private with getters only.
         */
        public Long parentId;
        public Long id;
        public String identify;
        private Long provinceId;
        private Long cityId;
        private Long areaId;
        private String status;
        private String name;
        private String createTime;
        private String modifyTime;
        private String provinceName;
        private String cityName;
        private String areaName;
        private String address;
        /**
         * Campus id and name; getCampusName and getSubName both return campusName.
         */
        private String campusId;
        private String campusName;
        private String schoolType;// 学校类型
        private String schoolTypeName;
        private String areaFullName;
        private String fullName;

        private String avatar; // 学校logo
        /**
         * Group id of the school; getGroupId and getNumber return this same value.
         */
        private String groupId;// 学校的gid
        private String openType; // 开放类型
        private String openTypeName;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFullName() {
            return fullName;
        }

        public String getSchoolType() {
            return schoolType;
        }

        public String getSchoolTypeName() {
            return schoolTypeName;
        }

        public String getAreaFullName() {
            return areaFullName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getCampusId() {
            return campusId;
        }

        /** The school's group number (its gid). */
        public String getNumber() {
            return groupId;
        }

        /** The second part of the school's name: its campus. */
        public String getSubName() {
            return campusName;
        }

        public String getCampusName() {
            return campusName;
        }

        /**
         * Builds a SchoolInfo from a JSON string. Malformed JSON is caught and printed, and the
         * method returns null; Gson also returns null for null or empty input.
         */
        public static SchoolInfo parse(String data) {
            SchoolInfo info = null;
            try {
                info = GsonUtil.getGson().fromJson(data, SchoolInfo.class);
            } catch (Exception e) {
               e.printStackTrace();
            }
            return info;
        }

        /**
         * Writes this school as JSON; on failure the stack trace is printed and null is returned.
         */
        public String toJson() {
            String result = null;
            try {
                result = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
              e.printStackTrace();
            }
            return result;
        }
    }

}
