/*
 * Common reply envelope that response classes extend, holding a status code, a message read
 * through getMessage and an md5ForVScreen value.
 */
package cn.soldalix.groups.logic.transport.data;

public class BaseResp implements MessageResult {
    public static final int OK = 1;
    public static final int TOKEN_ERROR = 17;
    private Integer code;
    private String msg;

    private String md5ForVScreen;

    /**
     * A reply with no code gives 0, so it equals neither OK nor TOKEN_ERROR.
     */
    public int getCode() {
        return code == null ? 0 : code;
    }

    public String getMd5ForVScreen() {
        return md5ForVScreen;
    }

    public String getMessage() {
        return msg;
    }

    public void setMd5ForVScreen(String md5ForVScreen) {
        this.md5ForVScreen = md5ForVScreen;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
