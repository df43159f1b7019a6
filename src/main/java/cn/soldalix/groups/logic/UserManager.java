/*
 * Sends the account-related HTTP calls (verification codes, logins, account binding, registration,
 * profile and token lookups) through the inherited httpEngine. Each call carries a Request with a
 * numeric id and, often, a payload object, and passes this manager as well as the caller's
 * listener. onResponse switches on that id to store results: login answers become one
 * content-provider batch and are copied into the UserInfo singleton, profile answers go to a file
 * cache, and registration answers update local rows. The lastCounter field is shared between the
 * login calls and onResponse, so that only the most recently started login is saved. The static
 * helpers restoreLoginInfo, clearLoginInfo and logout later read back or reset what a login
 * stored.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.config.AppConfig;
import cn.soldalix.groups.logic.api.UserServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.content.TextCodec;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.ResetPwdReq;
import cn.soldalix.groups.logic.transport.data.UserInfoResp;
import cn.soldalix.groups.logic.transport.data.UserProfile;
import cn.soldalix.groups.logic.transport.data.ValidateReq;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Base64Utils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 注册/登录
 */
public class UserManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Counter of the login whose answer may be saved: loginWithToken and loginWithAccount set it
     * to the caller's counter, and bindWechat and bindQQAccount set it to 0. onResponse compares
     * it with the counter kept in the request's LoginData, so an answer from an older login that
     * arrives after a newer one has started is ignored. loginWithWechatCode and loginWithQQ send
     * counter 0 without touching this field, so their answers pass only while it is still 0.
     */
    protected long lastCounter;
    @Keep
    public class LoginData {
        private String accountName;
        private String password;
        private String cardId;
        private long counter;

        public String getAccountName() {
            return accountName;
        }

        public String getCardId() {
            return cardId;
        }

        public long getCounter() {
            return counter;
        }

        public String getPassword() {
            return password;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setCounter(long counter) {
            this.counter = counter;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * Payload of the verification-code and account-check requests (ids 0 and 9); onResponse has no
     * case for these ids, so the payload goes no further than the Request.
     */
    @Keep
    public class GetVerifyCodeData {
        private String mobileNum;
        private int counter;

        public String getMobileNum() {
            return mobileNum;
        }

        public int getCounter() {
            return counter;
        }

        public void setMobileNum(String mobileNum) {
            this.mobileNum = mobileNum;
        }

        public void setCounter(int counter) {
            this.counter = counter;
        }
    }

    /**
     * Serves both as a request body (forgetPassword, checkStudentNo) and as the kept payload of
     * requests 3 and 14. It extends BaseResp, so it also carries that class's fields, and the
     * validate and relation fields nest further objects of the same type.
     */
    @Keep
    public static class CheckVerifyCodeData extends BaseResp {
        private String mobileNum;
        private String verifyCode;

        public String newPwd;

        public String mobile;

        public String vcode;

        public Long userId;

        public String groupId;

        public GroupResp groupMap;

        public String userName;

        public String name;

        public String studentNo;

        public String extension;

        public CheckVerifyCodeData validate;

        public CheckVerifyCodeData relation;

        public String getMobileNum() {
            return mobileNum;
        }

        public String getVerifyCode() {
            return verifyCode;
        }

        public void setMobileNum(String mobileNum) {
            this.mobileNum = mobileNum;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }
    }

    /**
     * Payload of the password-related requests with id 1 (resetPasswordWithCode and register); it
     * keeps the number, code and password next to the Request.
     */
    @Keep
    public class ModifyUserData {
        private String mobileNum;
        private String verifyCode;
        private String password;

        public String getMobileNum() {
            return mobileNum;
        }

        public String getPassword() {
            return password;
        }

        public void setMobileNum(String mobileNum) {
            this.mobileNum = mobileNum;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }
    }

    /**
     * Body of addStudentParent; as in CheckVerifyCodeData, the validate and relation fields nest
     * objects of the same type.
     */
    @Keep
    public static class StudentAddParentEntity {
        public String userId;
        public String name;
        public String mobile;
        public String vcode;
        public StudentAddParentEntity validate;
        public StudentAddParentEntity relation;
    }

    /**
     * httpEngine and getContext, used by every request method below, come from ServiceRequestBase.
     */
    public UserManager(Context context) {
        super(context);
    }

    /**
     * 请求获取验证码接口
     *
     * @param mobile    手机号码
     * @param counter   计数
     * @param listener  接口回调
     */
    public void requestVerifyCode(String mobile, int counter, Response.ResponseListener listener) {
        // The mobile number goes into the call itself; the payload with the counter stays on the
        // Request under id 0, for which onResponse has no case.
        GetVerifyCodeData data = new GetVerifyCodeData();
        data.setMobileNum(mobile);
        data.setCounter(counter);
        Request request = new Request();
        request.setRequestId(0);
        request.setData(data);
        httpEngine.enqueue(createUserServerForRoute().getVerifyCode(mobile), getContext(), request, this, listener);
    }

    /**
     * 重置密码接口
     *
     * @param mobile    手机号码
     * @param vCode     验证码
     * @param pwd       新密码
     * @param userId    用户ID
     * @param listener  接口回调
     */
    public void resetPasswordWithCode(String mobile, String vCode, String pwd, String userId, Response.ResponseListener listener) {
        // Two objects are built: ModifyUserData stays with the Request as its id-1 payload, while
        // the ModifyMobileRequest body is what the register endpoint receives.
        ModifyUserData data = new ModifyUserData();
        data.setMobileNum(mobile);
        data.setVerifyCode(vCode);
        data.setPassword(pwd);

        Request request = new Request();
        request.setRequestId(1);
        request.setData(data);

        // The body is attached with setBody and its mode is set to "1"; register at the end of
        // this class attaches its body with setUser instead and sets no mode.
        ModifyMobileRequest m = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo body = new ModifyMobileRequest.BodyInfo();
        body.setUserId(userId);
        body.setMobile(mobile);
        body.setPassword(pwd);
        body.setMode("1");
        body.setValidateCode(vCode);
        m.setBody(body);

        httpEngine.enqueue(createUserServerForRoute().register(m), getContext(), request, this, listener);
    }

    /**
     * 重置登录密码
     *
     * @param resetPwdReq 密码修改传参
     * @param listener 接口回调
     */
    public void resetPassword(ResetPwdReq resetPwdReq, Response.ResponseListener listener) {
        // Id 31 with no payload; onResponse has no case for it, so the result is left to the
        // listener and the base class.
        enqueueCall(createUserServerForRoute().resetPwd(resetPwdReq), 31, null, listener);
    }

    /**
     * 校验验证码接口
     *
     * @param mobileNum 手机号码
     * @param verifyCode 验证码
     */
    public void requestCheckVerifyCode(String mobileNum, String verifyCode, Response.ResponseListener listener) {

        // Same code and number as in the call, kept under id 3 so the listener can read them from
        // the Request.
        CheckVerifyCodeData data = new CheckVerifyCodeData();
        data.setMobileNum(mobileNum);
        data.setVerifyCode(verifyCode);

        Request request = new Request();
        request.setRequestId(3);
        request.setData(data);
        httpEngine.enqueue(createUserServerForRoute().checkVerifyCode(mobileNum, verifyCode), getContext(), request, this, listener);
    }

    public void forgetPassword(CheckVerifyCodeData data, Response.ResponseListener listener) {
        // Goes to the user base URL (createUserServerAlt) rather than the route base URL, with id
        // 4 and no payload.
        enqueueCall(createUserServerAlt().forgetPwd(data), 4, null, listener);
    }

    /** Checks the current user's password (request 45, answered by a CommonResp). */
    public void verifyPassword(String userId, String password, Response.ResponseListener listener)
            throws UnsupportedEncodingException {
        // ValidateInfo is an inner class of ValidateReq, so it is created through the ValidateReq
        // instance. Only the password is set; userId is passed to enqueueCall as the payload and
        // not put into the body.
        ValidateReq data = new ValidateReq();
        ValidateReq.ValidateInfo vi = data.new ValidateInfo();
        vi.setPwd(password);
        data.setValidate(vi);
        enqueueCall(createUserServerForRoute().verifyPwd(data), 45, userId, listener);
    }

    /** Loads the portal address of the user (request 369, answered by a GroupResp whose url is set). */
    public void requestPortalUrl(String userId, Response.ResponseListener listener) {
        enqueueCall(createUserServerForRoute().getPortalUrl(userId), 369, userId, listener);
    }

    /** Loads the mini program the user's app opens (request 46, answered by a MiniProgramResp). */
    public void requestMiniProgram(String userId, Response.ResponseListener listener) {
        enqueueCall(createUserServerForRoute().getMiniProgram(userId), 46, userId, listener);
    }

    /**
     * 修改密码接口
     *
     * @param mobileNum 手机号码
     */
    public void changePassword(String mobileNum, String oldPassword, String newPassword, String accountName, Response.ResponseListener listener) {

        // Id 5 with no payload; the call is built with token headers for accountName
        // (createUserServerForAccount), unlike the other password calls.
        Request request = new Request();
        request.setRequestId(5);

        // The same ValidateInfo carries the mobile number, the old password and the new one.
        ValidateReq data = new ValidateReq();
        ValidateReq.ValidateInfo vi = data.new ValidateInfo();
        vi.setMobile(mobileNum);
        vi.setPwd(oldPassword);
        vi.setNewPwd(newPassword);
        data.setValidate(vi);

        httpEngine.enqueue(createUserServerForAccount(accountName).changePwd(data), getContext(), request, this, listener);
    }

    /**
     * 通过token登录
     *
     * @param accountName    账号
     * @param password       密码
     * @param counter        计数
     * @param listener       接口回调
     */
    public void loginWithToken(String accountName, String password, long counter, Response.ResponseListener listener) {
        // The counter is recorded before the call is enqueued, so that its own answer passes the
        // counter check in onResponse.
        this.lastCounter = counter;

        // No account name is set, so onResponse falls back to the mobile number in the response's
        // user info when it saves this login.
        LoginData data = new LoginData();
        data.setCounter(counter);
        Request request = new Request();
        request.setRequestId(2);
        request.setData(data);
        // The name and password go into the headers through createUserServerForSession instead of
        // into a signature.
        httpEngine.enqueue(createUserServerForSession(accountName, password).loginToken(), getContext(), request, this, listener);
    }

    /**
     * 账号密码登录
     *
     * @param accountName    账号
     * @param password       密码
     * @param counter        计数
     * @param listener       接口回调
     */
    public void loginWithAccount(String accountName, String password, long counter, Response.ResponseListener listener) {
        // Recorded before enqueueing; any earlier login still in flight will now fail the counter
        // check.
        this.lastCounter = counter;

        FileLogger.logDebug("UserManager", String.format("login(%s),%d", accountName, counter));

        LoginData data = new LoginData();
        data.setAccountName(accountName);
        data.setPassword(password);
        data.setCounter(counter);
        Request request = new Request();
        request.setRequestId(2);
        request.setData(data);

        // The same date string is signed below and passed to MGApp.buildRequestHeaders, so the
        // signed text and the header value agree.
        final String date = new Date().toGMTString();
        String authorization = null;
        // If signing throws, the error is only logged and the request is still sent with a null
        // authorization.
        try {
            // The password is passed twice: it is part of the signed text and it is also the HMAC
            // key (identityCode).
            authorization = generateAuthorization(accountName, password, date, password);
        } catch (Exception e) {
            FileLogger.logError("UserManager", "Generate authorization error.", e);
        }
        httpEngine.enqueue(buildUserServer(date, authorization, null, null, null).login(), getContext(), request, this, listener);
    }

    /**
     * 生成 HmacSHA1 签名的授权信息
     */
    public static String generateAuthorization(String accountName, String password, String date, String identityCode)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Returns "encodedAccountName:signature". The signature is the HMAC-SHA1 of the UTF-8 text
        // password + "\n" + date, keyed with the UTF-8 bytes of identityCode, and the 20-byte
        // digest is encoded by Base64Utils. Example: account "a b" becomes "a%20b" through
        // Uri.encode, so the result starts with "a%20b:". A null identityCode throws
        // NullPointerException at getBytes; the callers catch it as a plain Exception.
        SecretKeySpec secretKey = new SecretKeySpec(identityCode.getBytes("UTF-8"), "HmacSHA1");
        Mac hMac = Mac.getInstance("HmacSHA1");
        hMac.init(secretKey);
        final byte[] bytes = hMac.doFinal((password + "\n" + date).getBytes("UTF-8"));
        return String.format("%s:%s", Uri.encode(accountName), new String(Base64Utils.encodeBase64(bytes)));
    }

    /**
     * Builds a UserServer on the route base URL whose headers come from the date, authorization
     * and optional third-party ids; any of these may be null. Returns null when there is no
     * httpEngine.
     */
    private UserServer buildUserServer(String date, String authorization, String openId, String openKey, String appId) {
        return httpEngine == null ? null : httpEngine.createHttpServer(
                ServerUrls.getBaseUrl(), MGApp.buildRequestHeaders(getContext(), date, authorization, openId, openKey, appId), UserServer.class);
    }

    /**
     * 通过微信认证码登录
     *
     * @param code      认证码
     * @param listener  接口回调
     */
    public void loginWithWechatCode(String code, Response.ResponseListener listener) {
        // Counter 0 and id 22; the code and the app id go in the call on the user base URL. This
        // shares the login branch of onResponse.
        LoginData data = new LoginData();
        data.setCounter(0);
        enqueueCall(createUserServerAlt().loginWithCode(code, "YOUR_WECHAT_APP_ID"), 22, data, listener);
    }

    /**
     * 通过QQ认证码登录
     *
     * @param openId      认证码
     * @param openKey  认证码
     * @param listener  接口回调
     */
    public void loginWithQQ(String openId, String openKey, Response.ResponseListener listener) {
        // Here the third-party ids go into the headers through buildUserServer, with no date or
        // signature; id 26 with counter 0.
        LoginData data = new LoginData();
        data.setCounter(0);
        enqueueCall(buildUserServer(null, null, openId, openKey, "YOUR_QQ_APP_ID").loginWithQQCode(), 26, data, listener);

    }

    /**
     * 绑定微信账号
     *
     * @param openId      认证码
     * @param listener  接口回调
     */
    public void bindWechat(String userName, String password, String openId, Response.ResponseListener listener) {
        // Resetting lastCounter to 0, together with payload counter 0, makes this request's answer
        // pass the counter check in onResponse (id 23).
        this.lastCounter = 0;

        LoginData data = new LoginData();
        data.setAccountName(userName);
        data.setPassword(password);
        data.setCounter(lastCounter);
        Request request = new Request();
        request.setRequestId(23);
        request.setData(data);

        // Signed exactly like loginWithAccount; the only addition is openId in the headers.
        final String date = new Date().toGMTString();
        String authorization = null;
        try {
            authorization = generateAuthorization(userName, password, date, password);
        } catch (Exception e) {
            FileLogger.logError("UserManager", "Generate authorization error.", e);
        }
        httpEngine.enqueue(buildUserServer(date, authorization, openId, null, null).bindwx(), getContext(), request, this, listener);
    }

    /**
     * 绑定QQ
     *
     * @param userName    用户名
     * @param password  密码
     * @param openId    openId
     * @param openKey   openKey
     * @param listener  接口回调
     */
    public void bindQQAccount(String userName, String password, String openId, String openKey, Response.ResponseListener listener) {
        // Same pattern as bindWechat, but with id 27 and both openId and openKey plus the app id
        // in the headers.
        this.lastCounter = 0;

        LoginData data = new LoginData();
        data.setAccountName(userName);
        data.setPassword(password);
        data.setCounter(lastCounter);
        Request request = new Request();
        request.setRequestId(27);
        request.setData(data);

        final String date = new Date().toGMTString();
        String authorization = null;
        try {
            authorization = generateAuthorization(userName, password, date, password);
        } catch (Exception e) {
            FileLogger.logError("UserManager", "Generate authorization error.", e);
        }
        httpEngine.enqueue(buildUserServer(date, authorization, openId, openKey, "YOUR_QQ_APP_ID").bindQQ(), getContext(), request, this, listener);
    }

    /**
     * 解绑微信账号
     *
     * @param userId      用户id
     * @param listener  接口回调
     */
    public void unbindWechat(String userId, Response.ResponseListener listener) {
        // Id 25 with no payload; onResponse has no case for it.
        enqueueCall(createUserServerAlt().unbindWxAccount(userId), 25, null, listener);
    }
    /**
     * 解绑QQ
     *
     * @param userId      用户id
     * @param listener  接口回调
     */
    public void unbindQQ(String userId, Response.ResponseListener listener) {
        // Id 28 with no payload; onResponse has no case for it.
        enqueueCall(createUserServerAlt().unbindQQAccount(userId), 28, null, listener);
    }

    /**
     * 请求微信信息
     *
     * @param listener  接口回调
     */
    public void getWxInfo(Response.ResponseListener listener) {
        // The payload is a cache key built from the id "24" with no further parts.
        enqueueCall(createUserServerAlt().wxInfo(), 24, buildCacheKey(String.valueOf(24), new String[0]), listener);
    }
    /**
     * 绑定微信
     *
     * @param userId  用户id
     * @param listener  接口回调
     */
    public void bindWechatWithToken(String userId, Response.ResponseListener listener) {
        // Id 30 for the token variant of the other binding below, and id 29 here; both go to the
        // route base URL with no payload.
        enqueueCall(createUserServerForRoute().bindWXWithToken(userId, "YOUR_WECHAT_APP_ID"), 29, null, listener);
    }

    /**
     * 绑定QQ
     *
     * @param userId  用户id
     * @param listener  接口回调
     */
    public void bindQQByToken(String userId, String accessToken, Response.ResponseListener listener) {
        enqueueCall(createUserServerForRoute().bindQQWithToken(userId, "YOUR_QQ_APP_ID", accessToken), 30, null, listener);
    }

    /**
     * 修改手机号接口
     *
     * @param phoneNumber   手机号
     */
    public void modifyMobile(String phoneNumber, String userId, Response.ResponseListener listener) {
        // Id 7 with no payload; onResponse has no case for it.
        Request request = new Request();
        request.setRequestId(7);

        // Long.parseLong throws NumberFormatException for a null or non-numeric userId, before
        // anything is enqueued.
        LoginResp.UserInfo userInfo = new LoginResp.UserInfo();
        userInfo.setId(Long.parseLong(userId));
        userInfo.setMobile(phoneNumber);

        // The server takes a list of users, so the single update is wrapped in a one-element list
        // inside the holder.
        List<LoginResp.UserInfo> list = new ArrayList<>();
        list.add(userInfo);

        LoginResp.UserListHolder holder = new LoginResp.UserListHolder();
        holder.setUsers(list);

        httpEngine.enqueue(createUserServerAlt().modifyUserMobile(holder), getContext(), request, this, listener);
    }

    /**
     * 以指定请求号提交注册信息
     *
     * @param userProfile 用户信息
     */
    public void sendRegisterRequest(int requestId, ModifyMobileRequest mobileRequest, UserProfile userProfile, Response.ResponseListener listener) {
        // The caller picks the id. Because the payload is the UserProfile, id 6 makes onResponse
        // save the profile and id 8 makes it delete the child rows for that profile's user id.
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userProfile);
        httpEngine.enqueue(createUserServerForRoute().register(mobileRequest), getContext(), request, this, listener);
    }

    /**
     * 注册接口
     *
     * @param userProfile 用户信息
     */
    public void registerUserWithData(ModifyMobileRequest mobileRequest, UserProfile userProfile, Response.ResponseListener listener) {
        // Id 6: on success onResponse writes the non-empty name, avatar and mobile of userProfile
        // into the local tables.
        Request request = new Request();
        request.setRequestId(6);
        request.setData(userProfile);
        httpEngine.enqueue(createUserServerForRoute().register(mobileRequest), getContext(), request, this, listener);
    }

    /**
     * 修改用户信息接口
     */
    public void updateUserRegistration(ModifyMobileRequest mobileRequest, String groupId, Response.ResponseListener listener) {

        // Id 10 broadcasts the MODIFY_INFO action on success; the groupId payload is not read by
        // that case. This variant posts to the user base URL.
        Request request = new Request();
        request.setRequestId(10);
        request.setData(groupId);
        httpEngine.enqueue(createUserServerAlt().register(mobileRequest), getContext(), request, this, listener);

    }

    /**
     * Updates the user's state or archive extension (request 10, as updateUserRegistration: on
     * success onResponse broadcasts the MODIFY_INFO action).
     */
    public void updateUserState(cn.soldalix.groups.logic.transport.data.UserStateRequest stateRequest, String userId,
                                Response.ResponseListener listener) {
        // As in updateUserRegistration, the userId payload is not read by case 10.
        Request request = new Request();
        request.setRequestId(10);
        request.setData(userId);
        httpEngine.enqueue(createUserServerAlt().updateUserState(stateRequest), getContext(), request, this, listener);
    }

    /**
     * 检测账户是否存在
     *
     * @param mobileNum   手机号
     */
    public void checkAccount2(String mobileNum, int counter, Response.ResponseListener listener) {
        // Id 9, with the number and counter kept as payload; the number also goes into the call.
        Request request = new Request();
        GetVerifyCodeData data = new GetVerifyCodeData();
        data.setMobileNum(mobileNum);
        data.setCounter(counter);
        request.setData(data);
        request.setRequestId(9);
        httpEngine.enqueue(createUserServerForRoute().checkAccount(mobileNum), getContext(), request, this, listener);
    }

    /**
     * 检测账户是否存在v2
     *
     * @param mobileNum  手机号
     * @param time      时间戳
     * @param token     标识码
     */
    public void checkPhoneAccount(String mobileNum, long time, String token, Response.ResponseListener listener) {
        // Also id 9, but with no payload. The call takes the token before the time, unlike this
        // method's parameter order.
        enqueueCall(createUserServerAlt().checkAccountByPhone(mobileNum, token, time), 9, null, listener);
    }

    /**
     * 验证图片验证码v2
     *
     * @param mobileNum  手机号
     * @param vCode     验证码
     * @param time      时间戳
     */
    public void checkPicVerifyCode2(String mobileNum, String vCode, long time, Response.ResponseListener listener) {

        // Id 14 on the user base URL; the number and code are kept as payload beside the call.
        CheckVerifyCodeData data = new CheckVerifyCodeData();
        data.setMobileNum(mobileNum);
        data.setVerifyCode(vCode);

        Request request = new Request();
        request.setRequestId(14);
        request.setData(data);
        httpEngine.enqueue(createUserServerAlt().checkPicVerifyCode(mobileNum, vCode, time), getContext(), request, this, listener);
    }

    /**
     * 根据学生学号检测学生
     *
     * @param entity  学生信息
     * @param listener  接口回调
     */
    public void checkStudentNo(CheckVerifyCodeData entity, Response.ResponseListener listener) {
        // Id 18; the entity itself is the request body, and no payload is kept.
        enqueueCall(createUserServerAlt().checkUserInfoByStuNo(entity), 18, null, listener);
    }

    /**
     * 学生添加新用户
     *
     * @param entity  学生信息
     * @param listener  接口回调
     */
    public void addStudentParent(StudentAddParentEntity entity, Response.ResponseListener listener) {
        // Id 15 with no payload. loadStudentHasParent uses the same id, and onResponse handles
        // neither.
        Request request = new Request();
        request.setRequestId(15);
        httpEngine.enqueue(createUserServerAlt().studentAddParent(entity), getContext(), request, this, listener);
    }

    /**
     * 根据学生Id检测学生是否有家长
     *
     * @param stuId  学生id
     * @param listener  接口回调
     */
    public void loadStudentHasParent(String stuId, Response.ResponseListener listener) {
        // Shares id 15 with addStudentParent; only the call itself differs.
        Request request = new Request();
        request.setRequestId(15);
        httpEngine.enqueue(createUserServerAlt().getStudentHasParent(stuId), getContext(), request, this, listener);
    }

    /**
     * 获取家长及孩子信息
     *
     * @param userId  用户id
     * @param listener  接口回调
     */
    public void loadParentAndChilds(String userId, Response.ResponseListener listener) {
        // Id 16; the payload is a cache key built from userId with the parts userId and "16".
        Request request = new Request();
        request.setRequestId(16);
        request.setData(buildCacheKey(userId, new String[]{userId, String.valueOf(16)}));
        httpEngine.enqueue(createUserServerAlt().getParentAndChilds(userId), getContext(), request, this, listener);
    }

    /**
     * 获取硬件相关应用入口集合
     *
     * @param latestVersion 用于生成缓存键
     * @param listener      接口回调
     */
    public void loadAppEntrance(String latestVersion, Response.ResponseListener listener) {
        // Id 19; the cache key is built from latestVersion with the request id as its part.
        enqueueCall(createUserServerAlt().getHardwardAppEntrance(), 19, buildCacheKey(latestVersion, new String[]{String.valueOf(19)}), listener);
    }

    /**
     * 查询部门和班组列表
     *
     * @param userId    用户id
     * @param listener  接口回调
     */
    public void loadDepartmentAndTeams(String userId, Response.ResponseListener listener) {
        // Id 21 with no payload; onResponse has no case for it.
        Request request = new Request();
        request.setRequestId(21);
        httpEngine.enqueue(createUserServerAlt().getDepartmentAndTeams(userId), getContext(), request, this, listener);
    }

    /**
     * 获取用户数据
     *
     * @param userId 用户id
     * @param listener      接口回调
     */
    public void loadUserData(String userId, Response.ResponseListener listener) {
        // Id 20 with no payload; onResponse has no case for it.
        enqueueCall(createUserServerAlt().getUserData(userId), 20, null, listener);
    }

    /**
     * 获取个人信息接口
     *
     * @param userId 用户id
     * @param listener      接口回调
     */
    public void loadMyselfInfo(String userId, Response.ResponseListener listener) {
        // getMyselfInfo takes no user id, so userId only feeds the cache key kept as the id-11
        // payload.
        Request request = new Request();
        request.setRequestId(11);
        request.setData(buildCacheKey(userId, new String[]{String.valueOf(11)}));
        httpEngine.enqueue(createUserServerAlt().getMyselfInfo(), getContext(), request, this, listener);
    }



    /**
     * 获取用户信息，archiveId 不为空时作为 archivesId 参数提交
     *
     * @param userId        用户id
     * @param listener      接口回调
     * @param contactId     联系人id
     * @param archiveId     档案id
     */
    public void loadUserInfo(String userId, String contactId, String archiveId, Response.ResponseListener listener) {
        // Id 12: on success onResponse reads userId, contactId and archiveId back from the payload
        // to name the cache file.
        Request request = new Request();
        request.setRequestId(12);

        UserRequestInfo info = new UserRequestInfo();
        info.setUserId(userId);
        info.setContactId(contactId);
        info.setArchiveId(archiveId);
        request.setData(info);
        // The query map is empty unless archiveId is non-empty; the option is sent under the key
        // "archivesId".
        Map<String, String> options = new HashMap<>();
        if (!StringUtils.isEmpty(archiveId)) {
            options.put("archivesId", archiveId);
        }
        httpEngine.enqueue(createUserServerAlt().getUserInfo(contactId, options), getContext(), request, this, listener);
    }

    /**
     * Payload of request 12, holding the three ids that getUserInfoFileName combines into the
     * cache file name.
     */
    @Keep
    public class UserRequestInfo{
        private String userId;

        private String contactId;

        private String archiveId;

        public String getArchiveId() {
            return archiveId;
        }

        public String getContactId() {
            return contactId;
        }

        public String getUserId() {
            return userId;
        }

        public void setArchiveId(String archiveId) {
            this.archiveId = archiveId;
        }

        public void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * The base class handles the response first, then the request id chosen by the sending method
     * selects the local storing step. Ids without a case here get no extra handling.
     */
    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            // Every login-type id shares one path: the answer is stored only when code is 1,
            // accountStatus is "1" and the request's counter still equals lastCounter.
            // businessCode is set to 1 only after the provider batch succeeds; otherwise it is
            // left unchanged.
            case 27:
            case 26:
            case 22:
            case 23:
            case 2: {
                LoginResp result = (LoginResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    if ("1".equals(result.getAccountStatus())) { // 成功
                        // The cast expects a LoginData payload; a null payload would throw
                        // NullPointerException at getCounter.
                        LoginData reqData = (LoginData) request.getData();
                        if (reqData.getCounter() == this.lastCounter) {
                            String accountName = reqData.getAccountName();
                            // Token logins and third-party logins carry no account name, so the
                            // mobile number from the response's user info is used. If that is also
                            // missing, the name stays null or empty.
                            if (StringUtils.isEmpty(accountName)) {
                                LoginResp.UserInfo userInfo = result.getUserInfo();
                                if (userInfo != null) {
                                    accountName = userInfo.getMobile();
                                }
                            }

                            FileLogger.logDebug("UserManager", String.format("saveLoginInfo(%s),%d", accountName, reqData.getCounter()));
                            // Order matters: the provider batch runs first, and only when it fully
                            // succeeds are the preference and the in-memory UserInfo updated. A
                            // failed save therefore leaves the previous session in memory.
                            if (saveLoginInfo2(result, accountName)) { // 保存登录信息成功
                                // 保存最后登录的账号信息到配置文件
                                AppPreferences.setLastLoginAccountName(getContext(), accountName);
                                updateUserInfo(result, accountName);
                                response.setBusinessCode(1);
                            }
                        }
                    }
                }
                break;
            }
            // Id 42 (refreshToken): a non-empty token is cached under the current user's id and
            // the name returned by getUserName; an empty one is ignored.
            case 42: {
                cn.soldalix.groups.logic.transport.data.TokenInfo tokenInfo =
                        (cn.soldalix.groups.logic.transport.data.TokenInfo) response.getData();
                if (tokenInfo != null && !StringUtils.isEmpty(tokenInfo.getToken())) {
                    String uId = UserInfo.getInstance().getUserId();
                    Utility.saveContentToCache(getContext(), uId, getUserName(uId), tokenInfo);
                }
                break;
            }
            // Id 12: a successful answer is cached under a key from getUserInfoFileName. Example:
            // user "7", contact "9" and no archive id give "user_info_file_7_9".
            case 12: {
                UserInfoResp result = (UserInfoResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    UserRequestInfo info = (UserRequestInfo)request.getData();

                    String uId = info.getUserId();
                    String key = getUserInfoFileName(uId, info.getContactId(), info.getArchiveId());

                    Utility.saveContentToCache(getContext(), uId, key, result);

                }
                break;
            }
            // Id 10: on success only a local broadcast is sent; the response itself is not stored.
            case 10: {
                BaseResp result = (BaseResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.MODIFY_INFO");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
            }

            // Id 6: the registered UserProfile kept as payload is written to the local tables.
            case 6: {
                BaseResp result = (BaseResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    // 保存用户信息
                    UserProfile userProfile = (UserProfile) request.getData();
                    if (userProfile != null) {
                        saveUserProfile(getContext(), userProfile);
                    }
                }
            }
            // This break sits outside the braces but still ends case 6.
            break;

            // Id 8: child rows are deleted by matching chId with the profile's user id, so the
            // profile passed here stands for the child.
            case 8: {
                BaseResp result = (BaseResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    // 删除孩子信息
                    UserProfile userProfile = (UserProfile) request.getData();
                    if (userProfile != null) {
                        deleteChildren(getContext(), userProfile);
                    }
                }
            }
            break;
        }
    }

    /**
     * 保存登录信息
     */
    private synchronized boolean saveLoginInfo2(LoginResp result, String accountName) {
        // Runs every row change of a login as one provider batch and reports whether it fully
        // succeeded. It is synchronized, so two saves on this manager cannot interleave. Null
        // results, a result count that differs from the operation count, a failed result or any
        // exception all return false. The operations are built outside the try block, so an
        // exception there reaches onResponse.
        FileLogger.logInfo("UserManager", "saveLoginInfo");
        SystemClock.uptimeMillis();
        Context context = getContext();

        // This one ContentValues is reused by every operation built in buildLoginOperations.
        ContentValues c = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        buildLoginOperations(context, operations, result, accountName, c);

        try {
            // The authority string must be the one the provider registers; all rows in the batch
            // go to it.
            ContentProviderResult[] results = context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
            if (results == null || results.length != operations.size() || !MGProvider.isBatchSuccessful(results)) {
                FileLogger.logWarnText("UserManager", "saveLoginInfo failed.");
                return false;
            }
        } catch (Exception e) {
            FileLogger.logError("UserManager", "saveLoginInfo error.", e);
            return false;
        } finally {
            // Clearing in finally runs on every path, including the early returns.
            operations.clear();
        }

        return true;
    }

    /**
     * Appends the operations in a fixed order. First every Label row is reset, then the Label rows
     * with this account name or user id are deleted, then a fresh Label row is inserted. After
     * that come a delete and insert of the user's User2 row, of its ChatList child rows and of its
     * OnServer rows, and finally the meta-data operations. Because each delete comes before its
     * insert, the rows just written are never removed by the same batch.
     */
    private void buildLoginOperations(Context context, ArrayList<ContentProviderOperation> operations,
                                      LoginResp info, String accountName, ContentValues c) {
        // getUserInfo must be non-null; the next line dereferences it.
        LoginResp.UserInfo userInfo = info.getUserInfo();

        String userId = String.valueOf(userInfo.getId());
        LoginResp.ServerInfo si = info.getChannelServer();
        String amsg = null;
        if (si != null) {
            amsg = combineKeys(si.getProtocol(), si.getUri());
        }
        LoginResp.ServerInfo gs = info.getFileServer();
        String fs = null;
        if (gs != null) {
            fs = combineKeys(gs.getProtocol(), gs.getUri());
        }
        LoginResp.ServerInfo acs = info.getBusinessServer();
        String bs = null;
        if (acs != null) {
            bs = combineKeys(acs.getProtocol(), acs.getUri());
        }
        LoginResp.ServerInfo ps = info.getPainterServer();
        String ns = null;
        if (ps != null) {
            ns = combineKeys(ps.getProtocol(), ps.getUri());
        }

        // saveLoginInfo2 always passes a ContentValues, so here it is only cleared; the null
        // branch serves other callers.
        if (c == null) {
            c = new ContentValues();
        } else {
            c.clear();
        }

        // 2. 清除账号信息
        resetLoginValues(c);
        // This replaces the autoLogin 1 from resetLoginValues with 0. The update has no selection,
        // so it affects every Label row and leaves only the row inserted below marked for
        // auto-login.
        c.put("autoLogin", 0);
        operations.add(ContentProviderOperation.newUpdate(ProviderUris.Label.uri).withValues(c).build());
        operations.add(ContentProviderOperation.newDelete(ProviderUris.Label.uri).withSelection("accountName=?", new String[]{accountName}).build());

        // 3. 清除此用户的账号信息
        operations.add(ContentProviderOperation.newDelete(ProviderUris.Label.uri).withSelection("userId=?", new String[]{userId}).build());

        // 4. 添加此账号信息
        ContentQueries.LoginAccount account = new ContentQueries.LoginAccount();
        account.setAccountName(accountName);
        // The password is stored empty; the token is stored in its TextCodec-encoded form and
        // decoded again by getUserStorageKey in restoreLoginInfo.
        account.setPassword("");
        account.setToken(getAccountStorageKey(context, info.getTokenId()));
        account.setAutoLogin(2);
        account.setLastLoginTime(System.currentTimeMillis());
        account.setUserId(userId);
        account.setCsv(amsg);
        account.setFsv(fs);
        account.setBsv(bs);
        account.setSId(info.getAccountId());
        account.setPasv(ns);

        // When the response has no skin, the four colour columns are written as null.
        LoginResp.AppSkin appSkin = info.getAppSkin();
        if (appSkin != null) {
            account.setColor(appSkin.getColor());
            account.setFColor(appSkin.getFontColor());
            account.setPColor(appSkin.getPressColor());
            account.setTColor(appSkin.getTipColor());
        } else {
            account.setColor(null);
            account.setFColor(null);
            account.setPColor(null);
            account.setTColor(null);
        }

        // Cleared before each fill so that columns from the previous record do not end up in this
        // insert.
        c.clear();
        account.fillValues(c);
        operations.add(ContentProviderOperation.newInsert(ProviderUris.Label.uri).withValues(c).build());

        operations.add(ContentProviderOperation.newDelete(ProviderUris.User2.uri).withSelection("userId=?",
                new String[]{userId}).build());

        ContentQueries.ChatInfo ii = new ContentQueries.ChatInfo();
        fillUserRecord(ii, userInfo, info);
        // Stamps the User2 row with the time of this login.
        ii.setLlTime(System.currentTimeMillis());

        c.clear();
        ii.fillValues(c);
        operations.add(ContentProviderOperation.newInsert(ProviderUris.User2.uri).withValues(c).build());


        // 6. 删除孩子表
        operations.add(ContentProviderOperation.newDelete(ProviderUris.ChatList.uri).withSelection("userId=?",
                new String[]{userId}).build());

        // Each child becomes one ChatList row tagged with the parent's userId; with no children,
        // the delete above simply leaves none.
        List<LoginResp.Children> children = userInfo.getChildren();
        if (children != null && !children.isEmpty()) {
            for (LoginResp.Children cc : children) {
                ContentQueries.ChatContact ci = new ContentQueries.ChatContact();
                ci.setUserId(userId);
                c.clear();
                fillChildRecord(ci, cc);
                ci.fillValues(c);
                operations.add(ContentProviderOperation.newInsert(ProviderUris.ChatList.uri).withValues(c).build());
            }
        }

        // 8. 删除所有在线服务
        operations.add(ContentProviderOperation.newDelete(ProviderUris.OnServer.uri).withSelection("userId=?",
                new String[]{userId}).build());

        // The top-level metas are only written when there is at least one online service, since
        // the whole block depends on that list.
        List<LoginResp.OnLineServer> onLineServices = info.getOnlineServices();
        if (onLineServices != null && !onLineServices.isEmpty()) {
            List<MetaData> metas = info.getMetaDatas(); //获取同步数据集合
            for (LoginResp.OnLineServer g : onLineServices) {
                ContentQueries.GroupMember2 gi = new ContentQueries.GroupMember2();
                gi.setUserId(userId);
                c.clear();
                fillServerRecord(gi, g);
                gi.fillValues(c);
                operations.add(ContentProviderOperation.newInsert(ProviderUris.OnServer.uri).withValues(c).build());

                // Each service's own meta data is added to the same list, so a single
                // buildMetaOperations call covers all of them.
                if (g.getMetaDatas() != null && !g.getMetaDatas().isEmpty()) {
                    if (metas == null) {
                        metas = new ArrayList<MetaData>();
                    }
                    metas.addAll(g.getMetaDatas());
                }
            }

            if (metas != null && !metas.isEmpty()) {
                GroupManager.buildMetaOperations(context, operations, userId, metas, c, true, 2, null);
            }
        }
    }

    /**
     * Copies the response user into a User2 record. The email is written both to email and to
     * type, and restoreLoginInfo reads the email back from type.
     */
    private static void fillUserRecord(ContentQueries.ChatInfo ii, LoginResp.UserInfo u, LoginResp info) {
        ii.setName(u.getName());
        ii.setMobile(u.getMobile());
        ii.setPhone(u.getPhone());
        ii.setEmail(u.getEmail());
        ii.setAvatar(u.getAvatar());
        ii.setStatus(u.getStatus());
        ii.setUserId(String.valueOf(u.getId()));
        ii.setAccountType(info.getAccountType());
        ii.setQq(u.getQq());
        ii.setSId(info.getAccountId());
        ii.setType(u.getEmail());
    }

    /**
     * Copies one child into a ChatList record. Status takes the child's type value, and a missing
     * age, sex or isStay is stored as -888 instead of leaving the column unset.
     */
    private static void fillChildRecord(ContentQueries.ChatContact ci, LoginResp.Children cc) {
        ci.setChId(String.valueOf(cc.getId()));
        ci.setName(cc.getName());
        ci.setAvatar(cc.getAvatar());
        ci.setMobile(cc.getMobile());
        ci.setType(cc.getType());
        ci.setCTime(cc.getCreateTime());
        ci.setLTime(cc.getModifyTime());
        ci.setStatus(cc.getType());
        ci.setBirthday(cc.getBirthDay());
        if(cc.getAge() != null){
            ci.setAge(cc.getAge());
        }else{
            ci.setAge(-888);
        }
        if(cc.getSex() != null){
            ci.setSex(cc.getSex());
        }else{
            ci.setSex(-888);
        }
        if(cc.getIsStay() != null){
            ci.setIsStay(cc.getIsStay());
        }else{
            ci.setIsStay(-888);
        }
        ci.setIdCard(cc.getIdcard());

    }

    /**
     * Copies one online service into an OnServer record; as with children, status takes the type
     * value.
     */
    private static void fillServerRecord(ContentQueries.GroupMember2 gi, LoginResp.OnLineServer g) {
        gi.setOId(String.valueOf(g.getId()));
        gi.setName(g.getName());
        gi.setType(g.getType());
        gi.setStatus(g.getType());
        gi.setCTime(g.getCreateTime());
        gi.setLTime(g.getModifyTime());
        gi.setMobile(g.getMobile());
    }

    private static final String NOTIFY_COUNT_KEY_PREFIX = "notify_count_";

    /**
     * Example: index "3" gives "notify_count_3".
     */
    public static String getNotifyCountKey(String notifyIndex) {
        return NOTIFY_COUNT_KEY_PREFIX + notifyIndex;
    }

    /**
     * Builds the cache name that onResponse case 12 writes under, so readers must pass the same
     * three ids. Example: ("7", "9", "5") gives "user_info_file_7_9_5", and an empty archive id
     * drops the last part.
     */
    public static String getUserInfoFileName(String userId, String contactId, String archivesId) {
        return StringUtils.isEmpty(archivesId) ? String.format("%s_%s_%s", "user_info_file", userId, contactId) : String.format("%s_%s_%s_%s", "user_info_file", userId, contactId,archivesId);
    }

    /**
     * Reads the stored "m_sign_map_area" value for the user. Example: "350" returns 350, while a
     * missing or non-numeric value such as "abc" keeps the default of 200.
     */
    public static int getSignMapArea(Context context, String userId) {
        int defaultArea = 200;
        String value = ContentQueries.MsgExtRecord.queryObjByMT(context, userId, "m_sign_map_area");
        if (!StringUtils.isEmpty(value)) {
            try {
                defaultArea = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defaultArea;
    }

    /**
     * The key names the cache entry, and its prefixed form from getNotifyCountKey is the second
     * argument. Returns 0 when nothing is cached.
     */
    public static int getUserIntValue(Context context, String key) {
        Integer value = Utility.loadCacheJson(context, key, getNotifyCountKey(key), Integer.class);
        return value == null ? 0 : value;
    }

    /**
     * Fills the values that sign an account out: password and token null and autoLogin 1.
     * buildLoginOperations then replaces autoLogin with 0.
     */
    private static void resetLoginValues(ContentValues c) {
        c.put("password", (String) null);
        c.put("token", (String) null);
        c.put("autoLogin", 1);

    }

    /**
     * Deletes the ChatList rows whose chId is the profile's user id. An empty id does nothing, and
     * failures are only logged, never reported to the caller.
     */
    private void deleteChildren(Context context, UserProfile userProfile) {
        String userId = userProfile.getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newDelete(ProviderUris.ChatList.uri).withSelection("chId=?",
                new String[]{userId}).build());

        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
            if (results == null || results.length != operations.size() || !MGProvider.isBatchSuccessful(results)) {
                FileLogger.logWarnText("UserManager", "saveChildrenChange failed.");
            }
        } catch (Exception e) {
            FileLogger.logError("UserManager", "saveChildrenChange error.", e);
        } finally {
            operations.clear();
        }
    }

    public static String buildUrl(String protocol, String uri) {
        if ("socket".equalsIgnoreCase(protocol)) {
            return String.format("tcp://%s", uri);
        }
        return String.format("%s://%s", StringUtils.isEmpty(protocol) ? "http" : protocol.toLowerCase(), uri);
    }

    /**
     * Server on the route base URL with the common headers; null when there is no httpEngine.
     */
    private UserServer createUserServerForRoute() {
        return httpEngine == null ? null : httpEngine.createHttpServer(
                ServerUrls.getBaseUrl(), MGApp.buildCommonHeaders(getContext()), UserServer.class);
    }

    /**
     * Copies a saved login into the UserInfo singleton, using the same field mapping that
     * restoreLoginInfo rebuilds from the stored rows. alias holds the raw token id, and intro
     * holds the display name while name holds the account name. getUserInfo must be non-null.
     */
    private void updateUserInfo(LoginResp resp, String accountName) {
        UserInfo userInfo = UserInfo.getInstance();
        LoginResp.UserInfo info = resp.getUserInfo();

        userInfo.setUserId(String.valueOf(info.getId()));
        userInfo.setIntro(info.getName());
        userInfo.setName(accountName);
        userInfo.setAlias(resp.getTokenId());
        userInfo.setRole(String.valueOf(resp.getAccountType()));
        userInfo.setDepartment(MGApp.getClientId(getContext()));

        // With skins disabled, or no skin in the response, the earlier colour values stay as they
        // were.
        if (AppConfig.isAppSkinEnabled()) {
            LoginResp.AppSkin appSkin = resp.getAppSkin();
            if (appSkin != null) {
                userInfo.setThemeColor(appSkin.getColor());
                userInfo.setRegion(appSkin.getPressColor());
                userInfo.setTimezone(appSkin.getFontColor());
                userInfo.setLanguage(appSkin.getTipColor());
            }
        }

        // A missing server leaves the earlier URL in place instead of clearing it.
        LoginResp.ServerInfo si = resp.getChannelServer();
        if (si != null) {
            userInfo.setAvatar(buildUrl(si.getProtocol(), si.getUri()));
        }
        LoginResp.ServerInfo gs = resp.getFileServer();
        if (gs != null) {
            userInfo.setAvatarUrl(buildUrl(gs.getProtocol(), gs.getUri()));
        }
        LoginResp.ServerInfo acs = resp.getBusinessServer();
        if (acs != null) {

            // Only the business server goes through buildServerUrl, which can force plain http.
            userInfo.setSchool(buildServerUrl(acs.getProtocol(), acs.getUri()));
        }
        LoginResp.ServerInfo ps = resp.getPainterServer();
        if (ps != null) {
            userInfo.setSignature(buildUrl(ps.getProtocol(), ps.getUri()));
        }

        LoginResp.UserInfo userInfo1 = resp.getUserInfo();
        userInfo.setTitle(userInfo1.getAvatar());
        userInfo.setEmail(userInfo1.getEmail());
    }

    private static String buildServerUrl(String protocol, String uri) {
        return AppConfig.isForceHttpBusiness() ?
                String.format("%s://%s", "http", uri) : buildUrl(protocol, uri);
    }

    /**
     * Queues one User2 update for each non-empty name, avatar or mobile. A new mobile also renames
     * the Label row's account name and the saved last-login name, because logins are stored under
     * it. An empty userId does nothing.
     */
    private void saveUserProfile(Context context, UserProfile userProfile) {
        String userId = userProfile.getUserId();
        String mobile = userProfile.getMobile();
        String name = userProfile.getName();
        String avatar = userProfile.getAvatar();
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String[] ids = new String[]{userId};
        if (!StringUtils.isEmpty(name)) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            operations.add(ContentProviderOperation.newUpdate(ProviderUris.User2.uri)
                    .withValues(values)
                    .withSelection("userId=?", ids)
                    .build());
        }
        if (!StringUtils.isEmpty(avatar)) {
            ContentValues values = new ContentValues();
            values.put("avatar", avatar);
            operations.add(ContentProviderOperation.newUpdate(ProviderUris.User2.uri)
                    .withValues(values)
                    .withSelection("userId=?", ids)
                    .build());
        }
        if (!StringUtils.isEmpty(mobile)) {
            ContentValues values = new ContentValues();
            values.put("mobile", mobile);
            operations.add(ContentProviderOperation.newUpdate(ProviderUris.User2.uri)
                    .withValues(values)
                    .withSelection("userId=?", ids)
                    .build());

            ContentValues values1 = new ContentValues();
            values1.put("accountName", mobile);
            operations.add(ContentProviderOperation.newUpdate(ProviderUris.Label.uri)
                    .withValues(values1)
                    .withSelection("userId=?", ids)
                    .build());

            // The preference is written before the batch runs, so it changes even if the batch
            // then fails.
            AppPreferences.setLastLoginAccountName(context, mobile);
        }

        // When every field is empty, no batch is applied.
        if (!operations.isEmpty()) {
            try {
                ContentProviderResult[] results = context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
                if (results == null || results.length != operations.size() || !MGProvider.isBatchSuccessful(results)) {
                    FileLogger.logWarnText("UserManager", "saveUserInfo failed.");
                }
            } catch (Exception e) {
                FileLogger.logError("UserManager", "saveUserInfo error.", e);
            } finally {
                operations.clear();
            }
        }
    }

    /**
     * Same as createUserServerForRoute but on the user base URL.
     */
    private UserServer createUserServerAlt() {
        return httpEngine == null ? null : httpEngine.createHttpServer(
                ServerUrls.getUserBaseUrl(), MGApp.buildCommonHeaders(getContext()), UserServer.class);
    }

    /**
     * Headers come from MGApp.buildTokenHeaders for accountName; used only by changePassword.
     */
    private UserServer createUserServerForAccount(String accountName) {
        return httpEngine == null ? null : httpEngine.createHttpServer(ServerUrls.getBaseUrl(),
                MGApp.buildTokenHeaders(getContext(),accountName), UserServer.class);
    }

    /**
     * Headers come from the account name and password; used only by loginWithToken.
     */
    private UserServer createUserServerForSession(String accountName, String password) {
        return httpEngine == null ? null : httpEngine.createHttpServer(ServerUrls.getBaseUrl(),
                MGApp.buildAccountHeaders(getContext(), accountName, password), UserServer.class);
    }

    /**
     * Rebuilds the UserInfo singleton from the auto-login Label row and its User2 row. It returns
     * false, leaving the singleton unchanged, when there is no such account, it has no user id, or
     * there is no User2 row.
     */
    public static boolean restoreLoginInfo(Context context) {
        ContentQueries.LoginAccount account = ContentQueries.LoginAccount.queryAutoLoginAccount(context);
        if (account == null || account.getUserId() == null) {
            return false;
        }

        ContentQueries.ChatInfo userInfo = ContentQueries.ChatInfo.queryByUserId(context, account.getUserId());
        if (userInfo == null) {
            return false;
        }

        UserInfo userInfo2 = UserInfo.getInstance();
        userInfo2.setUserId(account.getUserId());
        userInfo2.setName(account.getAccountName());
        userInfo2.setDepartment(MGApp.getClientId(context));
        // The stored token is decoded back to the form that updateUserInfo put into alias.
        userInfo2.setAlias(getUserStorageKey(context, account.getToken()));

        String x = account.getCsv();
        if (!StringUtils.isEmpty(x)) {
            // Splits the value written by combineKeys back into protocol and uri.
            String[] s = splitKey(x);
            userInfo2.setAvatar(buildUrl(s[0], s[1]));
        }

        x = account.getFsv();
        if (!StringUtils.isEmpty(x)) {
            String[] s = splitKey(x);
            userInfo2.setAvatarUrl(buildUrl(s[0], s[1]));
        }

        x = account.getBsv();
        if (!StringUtils.isEmpty(x)) {
            String[] s = splitKey(x);
            userInfo2.setSchool(buildServerUrl(s[0], s[1]));
        }

        x = account.getPasv();
        if (!StringUtils.isEmpty(x)) {
            String[] s = splitKey(x);
            userInfo2.setSignature(buildUrl(s[0], s[1]));
        }

        userInfo2.setTitle(userInfo.getAvatar());
        // The email comes back from the type column, where fillUserRecord also wrote it.
        userInfo2.setEmail(userInfo.getType());
        userInfo2.setIntro(userInfo.getName());

        // The same mapping as updateUserInfo: font colour goes to timezone and press colour to
        // region.
        if (AppConfig.isAppSkinEnabled()) {
            userInfo2.setThemeColor(account.getColor());
            userInfo2.setTimezone(account.getFColor());
            userInfo2.setRegion(account.getPColor());
            userInfo2.setLanguage(account.getTColor());
        }
        return true;
    }

    /**
     * Encodes the token for storage; getUserStorageKey reverses it.
     */
    public static String getAccountStorageKey(Context context, String key) {
        return TextCodec.encode(key);
    }

    public static String getUserStorageKey(Context context, String key) {
        return TextCodec.decode(key);
    }

    /**
     * Signs the user out in the tables without deleting rows: the Label row loses password and
     * token and gets autoLogin 1, and the User2 row gets the logout time. Returns false on any
     * batch failure.
     */
    public static boolean clearLoginInfo(Context context, String userId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentValues c = new ContentValues();

        // 1. 更新账号登录信息
        resetLoginValues(c);
        operations.add(ContentProviderOperation.newUpdate(ProviderUris.Label.uri).withValues(c).withSelection("userId=?",
                new String[]{userId}).build());

        c = new ContentValues(1);
        c.put("loTime", System.currentTimeMillis());
        operations.add(ContentProviderOperation.newUpdate(ProviderUris.User2.uri).withValues(c).withSelection("userId=?",
                new String[]{userId}).build());
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
            if (results == null || results.length != operations.size() || !MGProvider.isBatchSuccessful(results)) {
                FileLogger.logWarnText("UserManager", "clearLoginInfo failed.");
                return false;
            }
        } catch (Exception e) {
            FileLogger.logError("UserManager", "clearLoginInfo error.", e);
            return false;
        } finally {
            operations.clear();
        }
        return true;
    }

    /**
     * 清除缓存的登录信息
     */
    public static void clearCachedUserInfo() {
        // Clears the session URLs, names and colours in memory; userId, intro, title and email are
        // left as they were.
        FileLogger.logDebug("UserManager", "clearCacheLoginInfo");
        UserInfo userInfo2 = UserInfo.getInstance();
        userInfo2.setName(null);
        userInfo2.setAlias(null);
        userInfo2.setSchool(null);
        userInfo2.setAvatarUrl(null);
        userInfo2.setAvatar(null);
        userInfo2.setSignature(null);
        userInfo2.setThemeColor(null);
        userInfo2.setRegion(null);
        userInfo2.setTimezone(null);
        userInfo2.setLanguage(null);
    }

    /**
     * 合并键值
     */
    public static String combineKeys(String s1, String s2) {
        //  1(SOH)
        return s1 + (char) 0x01 + s2;
    }

    /**
     * The inverse of combineKeys, splitting on the 0x01 character.
     */
    public static String[] splitKey(String s) {
        return s.split(String.valueOf((char) 0x01));
    }

    /**
     * The user id is read first and the memory cleared before the tables are updated. When no user
     * is signed in, only memory is cleared.
     */
    public static void logout(Context context) {
        String userId = UserInfo.getInstance().getUserId();
        clearCachedUserInfo();
        if (userId != null) {
            clearLoginInfo(context, userId);
        }
    }

    /**
     * The name under which the account userId keeps its cached session data (the token info):
     * the signed-in user's name, or null for any other id.
     */
    public static String getUserName(String userId) {
        // Example: for the signed-in id this returns UserInfo's name; for any other id, or null,
        // it returns null.
        UserInfo info = UserInfo.getInstance();
        if (userId != null && userId.equals(info.getUserId())) {
            return info.getName();
        }
        return null;
    }

    /**
     * Fetches the current token of the signed-in account (request 42, answered by a TokenInfo);
     * onResponse stores the answer where the token refresh job reads it.
     */
    public void refreshToken(String token) {
        // No caller listener; the token is passed as the payload under id 42, whose case in
        // onResponse stores the answer.
        enqueueCall(createUserServerAlt().getTokenInfo(), 42, token, null);
    }

    /**
     * Registers a new account with its mobile number, the SMS code, a password and the user's name
     * (request 1, answered by a BaseResp).
     */
    public void register(String mobile, String verifyCode, String password, String userName,
                         Response.ResponseListener listener) {
        // The body is attached with setUser, unlike resetPasswordWithCode, which uses setBody.
        ModifyMobileRequest mobileRequest = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo body = new ModifyMobileRequest.BodyInfo();
        body.setMobile(mobile);
        body.setValidateCode(verifyCode);
        body.setPassword(password);
        body.setName(userName);
        mobileRequest.setUser(body);
        // The caller logs in with the mobile number and password carried here once registered.
        ModifyUserData data = new ModifyUserData();
        data.setMobileNum(mobile);
        data.setVerifyCode(verifyCode);
        data.setPassword(password);
        Request request = new Request();
        request.setRequestId(1);
        request.setData(data);
        httpEngine.enqueue(createUserServerForRoute().register(mobileRequest), getContext(), request, this, listener);
    }

    /** Binds the push client id of this device to the account (request 43, answered by a BaseResp). */
    public void bindClientId(String accountId, String clientId, Response.ResponseListener listener) {
        // The client id is kept as the payload under id 43; onResponse has no case for it.
        enqueueCall(createUserServerAlt().bindPushClient(accountId, clientId), 43, clientId, listener);
    }

    /** Unbinds the push client id of this device from the account (request 44, answered by a BaseResp). */
    public void unbindClientId(String accountId, String clientId, Response.ResponseListener listener) {
        // Same as bindClientId but under id 44.
        enqueueCall(createUserServerAlt().unbindPushClient(accountId, clientId), 44, clientId, listener);
    }

    /** Loads the signed-in account's token (request 40, answered by a TokenInfo). */
    public void loadUserInfo(Response.ResponseListener listener) {
        // Id 40 is not handled in onResponse, so this answer is not cached there, unlike the id-42
        // request that hits the same endpoint.
        enqueueCall(createUserServerAlt().getTokenInfo(), 40, null, listener);
    }

    /**
     * Asks the server to refresh the user's data (answered by a CommonResp under requestId);
     * empty values are left out.
     */
    public void requestUserData(String mobile, String avatar, long timestamp, boolean full, String userId,
                                String userName, int requestId, Response.ResponseListener listener) {
        // Mobile, avatar and name are sent only when non-empty, and ts only when positive. full
        // and userId are always put, even when userId is null.
        Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        if (!StringUtils.isEmpty(avatar)) {
            params.put("avatar", avatar);
        }
        if (timestamp > 0) {
            params.put("ts", timestamp);
        }
        params.put("full", full);
        params.put("userId", userId);
        if (!StringUtils.isEmpty(userName)) {
            params.put("name", userName);
        }
        enqueueCall(createUserServerAlt().refreshUserData(params), requestId, userId, listener);
    }
}
