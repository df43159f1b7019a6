/*
 * Holds a person's display data plus a selection flag. The two transform factories build one from
 * a contact record or an answer item, copying name, type and avatar and placing the source id in
 * either the numeric id or the string userId.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;

public class User implements Serializable {
    private String userId;
    private String type;
    private String name;
    private String avatar;
    private String extension;
    /**
     * Starts false and is never set by either transform, so freshly built users are unselected
     * until setSelect is called.
     */
    private boolean isSelect;
    private Integer teamType;
    private Long id;

    /**
     * With useId true the id goes into the Long id field and userId stays null. With useId false a
     * contact id of 42 becomes the string "42" in userId and id stays null. Extension and teamType
     * are left null either way.
     */
    public static User transform(Contacts.ContactRecord contact, boolean useId) {
        User user = new User();
        user.setName(contact.getName());
        user.setType(contact.getType());
        user.setAvatar(contact.userAvatar);

        if (useId) {
            user.setId(contact.getId());
        } else {
            user.setUserId(String.valueOf(contact.getId()));
        }

        return user;
    }

    /** A member of a praxis answer list, with its id placed as in transform(ContactRecord, boolean). */
    public static User transform(AnswerStat.AnswerItem item, boolean useId) {
        User user = new User();
        user.setName(item.userName);
        user.setType(item.getUserType());
        user.setAvatar(item.userAvatar);

        if (useId) {
            user.setId(item.getUserId());
        } else {
            user.setUserId(String.valueOf(item.getUserId()));
        }

        return user;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExtension() {
        return extension;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getTeamType() {
        return teamType;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTeamType(Integer teamType) {
        this.teamType = teamType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
