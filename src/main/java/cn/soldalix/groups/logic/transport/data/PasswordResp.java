package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class PasswordResp extends BaseResp {

    private String password;

    public String getPassword() {
        return password;
    }
}
