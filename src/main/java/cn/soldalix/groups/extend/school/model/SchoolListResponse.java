/*
 * Describes a school lookup reply as Gson reads it: a schools list, a single school and a ts value
 * on top of the BaseResp fields. It also defines ClassRef, which holds a class id, a type and a
 * user id as plain get/set strings.
 */
package cn.soldalix.groups.extend.school.model;

import cn.soldalix.groups.logic.transport.data.BaseResp;

import java.util.ArrayList;

public class SchoolListResponse extends BaseResp {

    private ArrayList<SchoolInfo> schools;
    private SchoolInfo school;
    private Long ts;

    public static class ClassRef {

        private String classId;
        private String type;
        private String userId;

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * All its fields are private and have no accessors, so only Gson fills them.
     */
    public static class SchoolInfo {
        private Long areaId;
        private String type;
        private Long id;
        private String name;
        private String openType;
        private String schoolType;
        private String status;
        private String areaName;
    }
}
