/*
 * Declares the account endpoints as Retrofit service methods. They cover login by password, token,
 * WeChat or QQ; verification-code and picture-code checks; registration and user data; password
 * change, reset and recovery; linking and unlinking third-party accounts; parent links; and push
 * client binding. Several methods, such as login, loginToken and getMyselfInfo, take no arguments,
 * so anything that identifies the caller is not part of these declarations. Each method returns a
 * Call that does nothing until it is executed or enqueued, and a Call can run only once unless
 * cloned. checkPicVerifyCode and checkAccountByPhone take ts as a primitive long, so it is always
 * sent.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.ResetPwdReq;
import cn.soldalix.groups.logic.transport.data.UserInfoResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ValidateReq;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Some endpoints are shared by two methods with different types. register and updateUserState both
 * post to /base/user/add.json, with different bodies and different reply types. getUserInfo and
 * getUserData both read /base/user/{userId}.json, but only getUserInfo adds query options, and
 * they parse the reply as different classes. bindWXWithToken's path has no leading slash, so it
 * resolves under the base URL's path rather than the host root. bindPushClient and
 * unbindPushClient send their ids as query parameters on a POST that has no body.
 */
public interface UserServer {
    /**
     * 用户登录
     */
    @GET("/base/aas/auth.json")
    Call<LoginResp> login();

    /**
     * Posts the nested LoginResp.UserListHolder as the body to a /rest path, while most other
     * calls here use /base paths; only a BaseResp status comes back.
     */
    @POST("/rest/user/modify/mobile.json")
    Call<BaseResp> modifyUserMobile(@Body LoginResp.UserListHolder temp);

    /**
     * TOKEN自动登录
     */
    @GET("/base/aas/auth/token")
    Call<LoginResp> loginToken();

    /**
     * 获取用户信息
     */
    @GET("/base/user/{userId}.json")
    Call<UserInfoResp> getUserInfo(@Path("userId") String userId, @QueryMap Map<String, String> options);

    /**
     * 注册
     */
    @POST("/base/user/add.json")
    Call<BaseResp> register(@Body ModifyMobileRequest userInfo);

    /** A user's state or archive extension, through the same user update path. */
    @POST("/base/user/add.json")
    Call<cn.soldalix.groups.logic.transport.data.CommonResp> updateUserState(@Body cn.soldalix.groups.logic.transport.data.UserStateRequest request);


    /**
     * 获取验证码
     * @param mobileNum 手机号码
     */
    @GET("/base/aas/vcode/{mobileNum}.json")
    Call<BaseResp> getVerifyCode(@Path("mobileNum") String mobileNum);

    /**
     * 根据手机号获取自己和子孩子的信息列表
     */
    @GET("/terminal/vbracelet/query/detail/{userId}")
    Call<UserBaseInfoResp> getParentAndChilds(@Path("userId") String userId);

    /**
     * 获取用户自己的信息
     */
    @GET("/base/user/myself.json")
    Call<UserBaseInfoResp> getMyselfInfo();

    /**
     * 根据用户id获取用户基本信息（年级班级，头像）
     */
    @GET("/base/user/{userId}.json")
    Call<UserBaseInfoResp> getUserData(@Path("userId") String userId);

    /**
     * 绑定QQ账户
     */
    @GET("/base/aas/wx/mobileQq/bindQqByToken")
    Call<LoginResp> bindQQWithToken(@Query("AccessToken") String accessToken, @Query("appId") String appId, @Query("openId") String openId);

    /**
     * 绑定微信账号
     */
    @GET("base/aas/wx/bind/wxByCode")
    Call<LoginResp> bindWXWithToken(@Query("code") String code, @Query("appId") String appId);

    /**
     * 微信账号授权绑定
     */
    @GET("/base/aas/wx/account/auth")
    Call<LoginResp> bindwx();

    /**
     * 解绑QQ账号
     */
    @GET("/base/aas/wx/mobileQq/unBindQqUser/{openId}")
    Call<BaseResp> unbindQQAccount(@Path("openId") String openId);

    /**
     * 解绑微信账号
     */
    @GET("/base/aas/wx/unBind/wxByCode/{unionId}")
    Call<BaseResp> unbindWxAccount(@Path("unionId") String unionId);

    /**
     * 检查验证码是否正确
     */
    @GET("/base/aas/vcode/check/{mobileNum}/{verifyCode}.json")
    Call<UserManager.CheckVerifyCodeData> checkVerifyCode(@Path("mobileNum") String mobileNum, @Path("verifyCode") String verifyCode);

    /**
     * 重置密码接口
     */
    @POST("/base/aas/group/resetPwd")
    Call<BaseResp> resetPwd(@Body ResetPwdReq resetPwdReq);

    /**
     * 修改密码接口
     */
    @POST("/base/aas/changePwd.json")
    Call<BaseResp> changePwd(@Body ValidateReq validateReq);

    /**
     * 校验当前用户密码
     */
    @POST("/base/aas/verifyPwd.json")
    Call<cn.soldalix.groups.logic.transport.data.CommonResp> verifyPwd(@Body ValidateReq validateReq);

    /**
     * 获取门户地址
     */
    @GET("/base/aas/portal/url.json")
    Call<GroupResp> getPortalUrl(@Query("userId") String userId);

    /**
     * 获取小程序 (the mini program and page the home panel's app 1302 opens)
     */
    @GET("/base/aas/wx/miniProgram.json")
    Call<cn.soldalix.groups.logic.transport.data.MiniProgramResp> getMiniProgram(@Query("userId") String userId);


    /**
     * 判断用户是否存在
     * @param mobileNum 手机号码
     */
    @GET("/base/aas/check/account/{mobileNum}.json")
    Call<BaseResp> checkAccount(@Path("mobileNum") String mobileNum);

    /**
     * 查询绑定信息
     */
    @GET("/base/aas/wx/mobileQq/bindQqUser")
    Call<LoginResp> bindQQ();

    /**
     * 微信登录
     */
    @GET("/base/aas/wx/mobileApp/login")
    Call<LoginResp> loginWithCode(@Query("code") String code, @Query("appId") String appId);


    /**
     * QQ登录
     */
    @GET("/base/aas/wx/mobileQq/login")
    Call<LoginResp> loginWithQQCode();

    /**
     * 询问微信绑定绑定信息
     */
    @GET("/base/aas/wx/get/wxInfo")
    Call<LoginResp> wxInfo();


    // 判读学生是否有家长
    @GET("/base/user/query/parent/{userId}")
    Call<BaseResp> getStudentHasParent(@Path("userId") String userId);


    // 学生端新增家长接口
    @POST("/base/group/parent/add")
    Call<BaseResp> studentAddParent(@Body UserManager.StudentAddParentEntity studentAddParentEntity);


    /**
     * 获取部门以及学校列表
     */
    @GET("/base/group/list/departmentAndTeams")
    Call<GroupResp> getDepartmentAndTeams(@Query("schoolId") String schoolindexId);

    // 获取用户终端信息
    @GET("/base/user/terminals")
    Call<Object> getTerminalsInfo();

    //  通过学校工号查找用户id
    @POST("/base/aas/checkUserInfoByStuNo")
    Call<BaseResp> checkUserInfoByStuNo(@Body UserManager.CheckVerifyCodeData checkVerifyCodeData);


    // 根据手机号获取填入的验证码是否正确
    @GET("/base/aas/verifycode/{mobileNum}/{picVerifyCode}")
    Call<UserManager.CheckVerifyCodeData> checkPicVerifyCode(@Path("mobileNum") String mobileNum, @Path("picVerifyCode") String picVerifyCode, @Query("ts") long ts);


    // 验证手机号是否存在
    @GET("/base/aas/checkAccount/{account}")
    Call<UserManager.CheckVerifyCodeData> checkAccountByPhone(@Path("account") String account, @Query("vcode") String vcode, @Query("ts") long ts);


    // 通过手机号重置密码
    @POST("/base/aas/forgetPwd")
    Call<BaseResp> forgetPwd(@Body UserManager.CheckVerifyCodeData checkVerifyCodeData);



    // 查询用户的硬件应用列表
    @GET("/base/user/entrance/apps")
    Call<UserBaseInfoResp> getHardwardAppEntrance();

    /** The signed-in account's current token. */
    @GET("/base/user/token/info")
    Call<cn.soldalix.groups.logic.transport.data.TokenInfo> getTokenInfo();

    /** Refreshes the user's data on the server (name, mobile, avatar ...). */
    @POST("/base/user/refresh")
    Call<cn.soldalix.groups.logic.transport.data.CommonResp> refreshUserData(@Body Map<String, Object> params);
    /** Binds the push SDK's client id of this device to the account, so pushes reach it. */
    @POST("/base/push/client/bind")
    Call<BaseResp> bindPushClient(@Query("userId") String userId, @Query("clientId") String clientId);

    /** Unbinds the push SDK's client id of this device from the account. */
    @POST("/base/push/client/unbind")
    Call<BaseResp> unbindPushClient(@Query("userId") String userId, @Query("clientId") String clientId);
}
