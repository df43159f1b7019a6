/*
 * Request that wraps mobile, verification code, password and new password fields inside one
 * validate object.
 */
package cn.soldalix.groups.logic.transport.data;

public class ValidateReq {
    private ValidateInfo validate;

    public void setValidate(ValidateInfo validate) {
        this.validate = validate;
    }

    /**
     * An inner class, so it is created through a ValidateReq instance, as req.new ValidateInfo();
     * vcode has no setter here.
     */
    public class ValidateInfo {
        private String mobile;
        private String vcode;
        private String pwd;
        private String newPwd;

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public void setNewPwd(String newPwd) {
            this.newPwd = newPwd;
        }
    }
}
