/*
 * Wraps one user profile, UserInfo2, and converts it to and from JSON with Gson. UserInfo2 holds
 * contact details, an introduction, level and agent data, a position, place names and ids, region
 * and company figures, a contact list, and a channel remark and client count. Some fields are
 * public and read directly while others go through accessors; Gson reads and writes the fields
 * themselves, so both kinds travel in the JSON, including phone and district, which have no
 * accessor. The getters at the end of UserInfo2 are aliases that read the same fields as other
 * getters under other names.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

public class UserResp {
    @SuppressWarnings("unused")
    public static class UserInfo2{
        private String name;						//name
        private String mobile;						//mobile
        /**
         * phone has no getter or setter, so only Gson reads or writes it.
         */
        private String phone;
        private String email;
        private String weixin;
        private String address;
        private String introduce;
        private String website;
        private Integer resourceNum;				//资源数量
        private String levelName;
        private Long agentId;
        private Address position;
        /**
         * Place names and their ids are all Strings, so the ids are never parsed to numbers here.
         */
        public String province;
        public String provinceId;
        public String city;
        public String cityId;
        public String area;
        public String areaId;
        public String region;				//大区
        public String majorProduct;			//主营产品
        public String companySize;			//公司规模
        public String salesAmount;			//年销售额
        /**
         * Boxed Integers that stay null when the reply omits them, so unboxing them without a
         * check throws NullPointerException.
         */
        public Integer sourceType;			// 注册来源
        public Integer coopProgress;		// 合作进展
        public Integer weChatGroupJoined;	// 是否已加微信群

        private String district;					//区域
        private Long levelId;                       //客户级别
        private List<Contact> contacts;

        public String getName() {
            return name;
        }

        public void setResourceNum(Integer resourceNum) {
            this.resourceNum = resourceNum;
        }

        public void setLevelId(Long levelId) {
            this.levelId = levelId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setContacts(List<Contact> contacts) {
            this.contacts = contacts;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getWeixin() {
            return weixin;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public String getWebsite() {
            return website;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public Integer getResourceNum() {
            return resourceNum;
        }

        public List<Contact> getContacts() {
            return contacts;
        }

        public Long getAgentId() {
            return agentId;
        }

        public Address getPosition() {
            return position;
        }

        public Long getLevelId() {
            return levelId;
        }

        public String getLevelName() {
            return levelName;
        }

        /** A channel's remark. */
        private String remark;
        /** How many clients a channel has brought. */
        private Integer clientCount;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public Integer getClientCount() {
            return clientCount;
        }

        public void setClientCount(Integer clientCount) {
            this.clientCount = clientCount;
        }

        /** The WeChat account ({@link #getWeixin}). */
        public String getWechat() {
            return weixin;
        }

        /** The level id ({@link #getLevelId}); its text is {@link #getLevelName}. */
        public Long getLevel() {
            return levelId;
        }

        /** A channel's address ({@link #getPosition}). */
        public Address getChannelAddress() {
            return position;
        }

        /** A channel's id: the agent it stands for ({@link #getAgentId}). */
        public Long getChannelId() {
            return agentId;
        }
    }

    /**
     * The single profile, null when the reply lacks it.
     */
    private UserInfo2 user;

    /**
     * Gives null when the JSON cannot be parsed, printing the stack trace.
     */
    public static UserResp parse(String json) {
        UserResp info = null;
        try {
            info = GsonUtil.getGson().fromJson(json, UserResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public UserInfo2 getUser() {
        return user;
    }

    public void setUser(UserInfo2 user) {
        this.user = user;
    }

    /**
     * Gives null if serialization fails, printing the stack trace.
     */
    public String toJson() {
        String json = null;
        try {
            json = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
