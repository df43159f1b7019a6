/*
 * Groups the user-profile types that travel as JSON: UserInfo with its nested MetaData, GroupInfo
 * and UserRelation, then JoinRequest, and two wrappers that each hold a list of UserInfo. Nearly
 * all of them expose only setters, so a caller builds them field by field. Values can be read back
 * only where a getter exists: MetaData.getKey, GroupInfo.getGroupNumber and the JoinRequest
 * getters. UserRelation.userId is public and can be read directly.
 */
package cn.soldalix.groups.extend.school.model;

import java.util.ArrayList;
import java.util.List;

public class UserData {

    /**
     * Profile of one user with their group, relations and metadata entries. The numeric fields
     * age, sex and isStay are boxed, so they stay null when unset.
     */
    public static class UserInfo {
        private Integer age;
        private String userType;
        private String extension;
        private String id;
        private ArrayList<UserRelation> userRelations;
        private Integer sex;
        private String remark;
        private ArrayList<MetaData> metaDatas;
        private String idcard;
        private String userId;
        private String avatar;
        private String name;
        private String job;
        private GroupInfo group;
        private String birthDay;
        private Integer isStay;
        private String groupId;
        private String mobile;
        private String realName;

        /**
         * setGroupInfo and setGroup both write the same group field, so whichever runs last
         * decides the value.
         */
        public void setGroupInfo(GroupInfo group) {
            this.group = group;
        }

        public void setGroup(GroupInfo group) {
            this.group = group;
        }

        public void setSex(Integer sex) {
            this.sex = sex;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * Keeps the caller's list itself, not a copy, so later changes to that list show in this
         * object. setUserRelations works the same way.
         */
        public void setMetaDatas(ArrayList<MetaData> metaDatas) {
            this.metaDatas = metaDatas;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public void setUserRelations(ArrayList<UserRelation> userRelations) {
            this.userRelations = userRelations;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        /**
         * One metadata entry of a user. All its fields are strings, and key is the only one with a
         * getter.
         */
        public static class MetaData {

            private String status;
            private String id;
            private String key;
            private String extension;
            private String metaType;
            private String userId;
            private String obj;

            public String getKey() {
                return key;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setObj(String obj) {
                this.obj = obj;
            }

            public void setMetaType(String metaType) {
                this.metaType = metaType;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setExtension(String extension) {
                this.extension = extension;
            }
        }

        /**
         * The group a user belongs to. schoolId is its only numeric field, while groupId and
         * campusId are kept as strings.
         */
        public static class GroupInfo {


            private String logo;
            private String schoolType;
            private String orgType;
            private String type;
            private Long schoolId;
            private String year;
            private String name;
            private String groupId;
            private String campusId;

            public void setSchoolId(Long schoolId) {
                this.schoolId = schoolId;
            }

            public void setOrgType(String orgType) {
                this.orgType = orgType;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public void setCampusId(String campusId) {
                this.campusId = campusId;
            }

            /**
             * An ordinary field even though it is declared among the setters, and it is the only
             * GroupInfo value with a getter.
             */
            private String groupNumber;

            public void setGroupNumber(String groupNumber) {
                this.groupNumber = groupNumber;
            }

            public String getGroupNumber() {
                return groupNumber;
            }

            public void setSchoolType(String schoolType) {
                this.schoolType = schoolType;
            }

            public void setYear(String year) {
                this.year = year;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * One person related to the user. sex is boxed like UserInfo.sex, and userId is public, so
         * it can be read without a getter.
         */
        public static class UserRelation {

            private String birthDay;
            private String name;
            private String id;
            private Integer sex;
            private String status;
            public String userId;


            public void setSex(Integer sex) {
                this.sex = sex;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setBirthDay(String birthDay) {
                this.birthDay = birthDay;
            }
        }
    }

    /**
     * Request values naming a user, a parent id, a school, a campus and a year. schoolId is a
     * String here while GroupInfo keeps it as a Long, so copying between them needs a conversion:
     * for example, String.valueOf(1001L) gives "1001". Only userId, parentId, schoolId and year
     * have accessors.
     */
    public static class JoinRequest {
        private String userId;
        private String parentId;
        private String year;
        private String name;
        private String schoolId;
        private String campusId;
        private String schoolType;
        private String type;

        public String getYear() {
            return year;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }
    }

    /**
     * RelationArray and RelationList both hold a list of UserInfo under the field name relations.
     * RelationArray requires an ArrayList, while RelationList accepts any List and gives its field
     * package access.
     */
    public static class RelationArray {
        private ArrayList<UserInfo> relations;

        public void setRelations(ArrayList<UserInfo> relations) {
            this.relations = relations;
        }
    }

    public static class RelationList {
        List<UserInfo> relations;

        public void setRelations(List<UserInfo> relations) {
            this.relations = relations;
        }
    }

}
