/*
 * Holds one staff contact's details: id, name, mobile and phone numbers, email, avatar, further
 * contact fields and a type for the address-book cell.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 常用联系人(在职员工)
 */
public class CommonContactInfo extends BaseData {

    /** id */
    private Long id;

    /** 手机号码 */
    private String mobile;

    /** 姓名 */
    private String name;

    /** 电话号码 */
    private String phone;

    /** 电子邮箱 */
    private String email;

    /** 头像 */
    private String avatar;

    /** qq */
    private String qq;

    /** 通讯录cell的类型 */
    private String type;

    /**
     * 获取 Id
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置 Id
     */
    public void setId(long id) {
        // Takes a primitive long, so any number can be set but the id cannot be cleared back to
        // null; getId can still return null when no id was ever set.
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getQq() {
        return qq;
    }

    public String getType() {
        return type;
    }
}
