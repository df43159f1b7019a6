/*
 * Maps a new student's admission reply: the envelope plus one PersonInfo record, which has getters
 * only and is filled by deserialization.
 */
package cn.soldalix.groups.logic.transport.data.vc.admission;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * A new student's admission data (AdmissionServer.getAdmissionUserInfo), shown on the welcome
 * person page.
 */
public class AdmissionUserInfoResp extends BaseResp {

    /**
     * Null when the reply carries no record, so check it before reading its fields.
     */
    private PersonInfo personInfo;

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    /** The student's admission record. */
    public static class PersonInfo {
        /**
         * All nine fields are strings with getters only. number, mobile and idCard stay text, so
         * leading zeros survive.
         */
        private String name;
        private String number;
        private String mobile;
        private String idCard;
        private String department;
        private String professional;
        private String className;
        private String dormitory;
        private String avatar;

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getMobile() {
            return mobile;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getDepartment() {
            return department;
        }

        public String getProfessional() {
            return professional;
        }

        public String getClassName() {
            return className;
        }

        public String getDormitory() {
            return dormitory;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
