/*
 * Builds a request body about a user: a single BodyInfo with profile, contact, login and record
 * fields, plus a list of such bodies. setUser, setBody and setBodyInfo all store into the same
 * user field, so the last call wins. The users list has no setter and is filled only by
 * deserialization. BodyInfo mixes fields for several kinds of change, and each caller sets just
 * the ones its change needs, leaving the rest null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ModifyMobileRequest {

    /**
     * The one body that is sent; all three setters write it.
     */
    private BodyInfo user;
    /**
     * Filled only by deserialization, since nothing here sets it.
     */
    private List<BodyInfo> users;

    public void setUser(BodyInfo body) {
        this.user = body;
    }

    /**
     * One user's data. Unset fields stay null, and a caller fills only the ones its change needs.
     */
    public static class BodyInfo {

        private Long id;
        private String avatar;
        private String name;
        private String birthDay;
        private String mobile;
        private String sex;
        /**
         * password and validateCode have setters but no getters, so once set they are sent but
         * never read back here.
         */
        private String password;
        private Integer isStay;
        private String validateCode;
        private String idcard;
        private String status;
        private String national;
        private String studentCode;
        /**
         * Read back through getUserJson and set with setUserJson; it is a plain String and is not
         * parsed here.
         */
        private String userJson;
        private UserState userState;
        /**
         * height and weight are public with no accessors, so callers set them directly; shoeSize
         * has no accessor at all.
         */
        public Integer height;
        public Integer weight;
        private Integer shoeSize;

        public String getUserJson() {
            return userJson;
        }

        public void setUserState(UserState userState) {
            this.userState = userState;
        }

        public void setIsStay(Integer isStay) {
            this.isStay = isStay;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getBirthDay() {
            return birthDay;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getSex() {
            return sex;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public Integer getIsStay() {
            return isStay;
        }

        public void setValidateCode(String validateCode) {
            this.validateCode = validateCode;
        }

        public String getIdcard() {
            return idcard;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNational() {
            return national;
        }

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        public String getStudentCode() {
            return studentCode;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public Long getId() {
            return id;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setNational(String national) {
            this.national = national;
        }

        public void setStudentCode(String studentCode) {
            this.studentCode = studentCode;
        }

        public void setUserJson(String userJson) {
            this.userJson = userJson;
        }

        /** Register body: the user being reset (may be null) and the mode ("1" = password reset). */
        private String userId;
        private String mode;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        /** Kind of change ("1" by every caller), the contact/group it is for and its new values. */
        private String type;
        /**
         * modifyType is a separate field from type, so setting one leaves the other as it was.
         */
        private String modifyType;
        private Long groupId;
        private Long contactId;
        private String registrationNo;
        private String archives;
        /**
         * json and jsonInfo are plain strings set independently of each other; neither is parsed
         * or checked here.
         */
        private String json;
        private String jsonInfo;

        public void setType(String type) {
            this.type = type;
        }

        public void setModifyType(String modifyType) {
            this.modifyType = modifyType;
        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }

        public void setContactId(Long contactId) {
            this.contactId = contactId;
        }

        public void setRegistrationNo(String registrationNo) {
            this.registrationNo = registrationNo;
        }

        public void setArchives(String archives) {
            this.archives = archives;
        }

        public String getArchives() {
            return archives;
        }

        public void setJson(String json) {
            this.json = json;
        }

        public void setJsonInfo(String jsonInfo) {
            this.jsonInfo = jsonInfo;
        }
    }

    /**
     * Has the same effect as setUser and replaces whatever body was stored before.
     */
    public void setBody(cn.soldalix.groups.logic.transport.data.ModifyMobileRequest.BodyInfo body) {
        this.user = body;
    }

    /**
     * A third name for the same store into user.
     */
    public void setBodyInfo(cn.soldalix.groups.logic.transport.data.ModifyMobileRequest.BodyInfo bodyInfo) {
        this.user = bodyInfo;
    }
}
