/*
 * Nickname record linking a user ID to a nickname, together with an operator ID. All three fields
 * are set and read through plain accessors.
 */
package cn.soldalix.groups.logic.transport.data;

public class UserNickname {
    private String nickname;
    private Long userId;
    private Long operatorId;

    public Long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }
}
