/*
 * Holds a login answer and reads the account's token, id, user profile, server endpoints, online
 * services and metadata out of a nested AccountData record. Every delegating account getter goes
 * through resolveUserData, which falls back to aasInfo when userData is absent and writes that
 * choice back into userData, so both sources are read the same way. When neither record is
 * present, getTokenId gives an empty string, the other delegating getters give null, and
 * getAccountType needs a record to be present. Third-party profiles, the app skin and the
 * change-password key sit outside that record and are read directly.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * 登录返回
 */
public class LoginResp extends BaseResp {

    // 需要绑定
    public static final int NEED_TO_BINDING = 18;

    // 密码错误
    public static final int PASSWORD_ERROR = 27;

    /**
     * The primary account record; resolveUserData may overwrite it with aasInfo while it is null,
     * so after the first getter call it can point at the same object as aasInfo.
     */
    protected AccountData userData;

    /**
     * Third-party sign-in profiles are public fields with no accessors, so callers read and write
     * them directly; none of the account getters consult them.
     */
    public QqUserInfo qqUserInfo;
    public WeixinUserInfo weixinUserInfo;

    /**
     * Fallback record, read only while userData is null; once userData has been set it is not
     * looked at again.
     */
    protected AccountData aasInfo;

    protected AppSkin appSkin;

    // userData 为空时退回使用 aasInfo
    private AccountData resolveUserData() {
        // Copying aasInfo into userData makes the choice stick: later calls find userData set and
        // return it without another look at aasInfo. If both are null nothing changes and null is
        // returned.
        if (userData == null && aasInfo != null) {
            userData = aasInfo;
        }
        return userData;
    }

    public String getTokenId() {
        // resolveUserData runs twice, once for the test and once for the read; the second call
        // returns the same record because the first has already settled userData. Unlike the other
        // delegating getters, an absent record yields the empty string rather than null.
        return resolveUserData() != null ? resolveUserData().getTokenId() : "";
    }

    /**
     * Reads AccountData.id, or null when neither userData nor aasInfo is present.
     */
    public String getAccountId() {
        return resolveUserData() != null ? resolveUserData().getId() : null;
    }

    public UserInfo getUserInfo() {
        return resolveUserData() != null ? resolveUserData().getUserInfo() : null;
    }

    /**
     * Each server getter returns the whole ServerInfo, with protocol and uri still separate; a
     * null result means either no account record or no such server in it.
     */
    public ServerInfo getChannelServer() {
        return resolveUserData() != null ? resolveUserData().getChannelServer() : null;
    }

    public ServerInfo getFileServer() {
        return resolveUserData() != null ? resolveUserData().getFileServer() : null;
    }

    public ServerInfo getBusinessServer() {
        return resolveUserData() != null ? resolveUserData().getBusinessServer() : null;
    }

    public ServerInfo getPainterServer() {
        return resolveUserData() != null ? resolveUserData().getPainterServer() : null;
    }

    public int getAccountType() {
        // Has no null test, so userData or aasInfo must be present before the call. It returns the
        // primitive accountType, which reads 0 unless something assigned it.
        return resolveUserData().getAccountType();
    }

    public String getAccountStatus() {
        return resolveUserData() != null ? resolveUserData().getAccountStatus() : null;
    }

    /**
     * Returns the record's own list object, so changes a caller makes to it show up in later
     * calls.
     */
    public List<OnLineServer> getOnlineServices() {
        return resolveUserData() != null ? resolveUserData().getOnlineServices() : null;
    }

    public List<MetaData> getMetaDatas() {
        return resolveUserData() != null ? resolveUserData().getMetaDatas() : null;
    }

    /**
     * Read straight from the field with no fallback to aasInfo; null unless appSkin was assigned.
     */
    public AppSkin getAppSkin() {
        return appSkin;
    }

    /**
     * Account payload type shared by userData and aasInfo. It is private, so callers see its
     * values only through the delegating getters of LoginResp.
     */
    private static class AccountData {

        /**
         * 用户信息
         */
        private UserInfo userInfo;

        /**
         * 在线服务信息
         */
        private List<OnLineServer> onlineServices;

        /**
         * 通道服务
         */
        private ServerInfo channelServer;

        /**
         * 文件服务
         */
        private ServerInfo fileServer;

        /**
         * 业务服务器
         */
        private ServerInfo businessServer;

        /**
         * 终端服务
         */
        private ServerInfo terminalServer;

        /**
         * 写字板服务
         */
        private ServerInfo painterServer;

        /**
         * 私有服务
         */
        private ServerInfo privateServer;

        private ServerInfo termianlServer;


        /**
         * 登录令牌
         */
        private String tokenId;

        private String groupId;

        /**
         * 账号 id
         */
        private String id;

        /**
         * 登录账号类型
         */
        private int accountType;

        /**
         * 账号状态
         */
        private String accountStatus;

        private List<MetaData> metaDatas;

        private JsonObject screen;

        private Map<String, JsonElement> vscreenData;

        private VPosInfo vpos;

        public String getTokenId() {
            return tokenId;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public ServerInfo getChannelServer() {
            return channelServer;
        }

        public ServerInfo getFileServer() {
            return fileServer;
        }

        public ServerInfo getBusinessServer() {
            return businessServer;
        }

        public ServerInfo getPainterServer() {
            return painterServer;
        }

        public String getId() {
            return id;
        }

        public int getAccountType() {
            return accountType;
        }

        public String getAccountStatus() {
            return accountStatus;
        }

        public List<OnLineServer> getOnlineServices() {
            return onlineServices;
        }

        public List<MetaData> getMetaDatas() {
            return metaDatas;
        }
    }

    /**
     * 在线服务器
     */
    public static class OnLineServer extends CommonContactInfo {

        /**
         * 创建时间
         */
        private String createTime;

        /**
         * 修改时间
         */
        private String modifyTime;

        private List<MetaData> metaDatas;

        /**
         * 获取创建时间
         */
        public String getCreateTime() {
            return createTime;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public List<MetaData> getMetaDatas() {
            return metaDatas;
        }
    }

    /**
     * One service endpoint, with its protocol and uri kept as separate strings.
     */
    public static class ServerInfo extends BaseData {

        /**
         * 接口协议类型
         */
        private String protocol;

        /**
         * 类型
         */
        private int type;

        /**
         * 地址
         */
        private String uri;

        /**
         * 获取接口协议类型
         */
        public String getProtocol() {
            return protocol;
        }

        /**
         * 获取地址
         */
        public String getUri() {
            return uri;
        }
    }

    /**
     * The signed-in user's profile: the contact fields inherited from CommonContactInfo plus a
     * list of Children entries.
     */
    public static class UserInfo extends CommonContactInfo {

        /**
         * 孩子信息
         */
        private List<Children> children;

        /**
         * 获取孩子信息
         */
        public List<Children> getChildren() {
            return children;
        }
    }

    public static class UserListHolder {
        private List<UserInfo> users;

        public void setUsers(List<UserInfo> users) {
            this.users = users;
        }
    }

    /**
     * A child entry of UserInfo. Its numeric fields are boxed Integer, so null marks a value that
     * was never set, distinct from 0.
     */
    public static class Children extends CommonContactInfo {

        /**
         * 创建时间
         */
        private String createTime;

        /**
         * 修改时间
         */
        private String modifyTime;

        private Integer age;
        private Integer sex;
        private Integer isStay;
        private String idcard;
        private String birthDay;

        /**
         * 获取创建时间
         */
        public String getCreateTime() {
            return createTime;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public Integer getAge() {
            return age;
        }

        public Integer getSex() {
            return sex;
        }

        public Integer getIsStay() {
            return isStay;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getBirthDay() {
            return birthDay;
        }
    }

    public static class WeixinUserInfo {
        public String headimgurl;
        public String city;
        public String province;
        public String unionId;
        public String openId;
        public String nickName;
        public String id;
    }

    public static class QqUserInfo {
        public String openId;
        public String nickname;
        public String figureurl_2;
    }

    /**
     * Colours are held as strings exactly as received; nothing here parses or checks their format.
     */
    public static class AppSkin {
        private String color; // 整体皮肤颜色
        private String pressColor; // 按下皮肤颜色
        private String fontColor; // 文字颜色
        private String tipColor; // tip颜色

        public String getColor() {
            return color;
        }

        public String getPressColor() {
            return pressColor;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getTipColor() {
            return tipColor;
        }
    }

    /**
     * Settings held in AccountData.vpos. Flags such as isFaceDetect are strings, while ids and day
     * counts are boxed, so null marks an absent value.
     */
    public static class VPosInfo {
        private Long id;
        private String code;
        private String name;
        private String floorName;
        private Long schoolId;
        private String type;
        private String createTime;
        private String modifyTime;
        private String canteenName;
        private String isFaceDetect;
        private String extension;
        private String vPosType;
        private String vPosOffLineConsumer;//	是否允许离线消费
        private Integer offLineDay;
        private Integer offLineDayLimit;
        private String modelType;
        private String roadGateId;
        private String isTakeMealModel;//	是否餐食模式
        private String attendanceTakePhoto;//-考勤时是否拍照
        private Long placeId;
        private String status;
    }

    /**
     * Read directly from LoginResp rather than from AccountData, so resolveUserData and its
     * fallback do not affect it.
     */
    private String changePwdKey;

    public String getChangePwdKey() {
        return changePwdKey;
    }
}
