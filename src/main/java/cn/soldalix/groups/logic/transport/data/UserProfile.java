/*
 * Holds a profile's five strings behind plain accessors; nothing is checked or derived, so any
 * field may be null.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A user's profile as the profile screens show it.
 */
public class UserProfile {

    private String avatar;
    private String mobile;
    private String name;
    private String userId;
    /**
     * Kept apart from userId. It has only a setter, so a value stored here cannot be read back
     * through this class.
     */
    private String id;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setId(String id) {
        this.id = id;
    }
}
