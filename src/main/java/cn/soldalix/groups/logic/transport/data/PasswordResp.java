/*
 * Holds the password string returned by the server.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The answer to a password request.
 */
public class PasswordResp extends BaseResp {

    private String password;

    public String getPassword() {
        return password;
    }
}
