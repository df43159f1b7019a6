package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ConsumeCategoriesResp;
import cn.soldalix.groups.logic.transport.data.ConsumeSetsResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.data.VLockerAllotBoxsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.data.VRoadGateResp;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.data.VisualResp;
import cn.soldalix.groups.logic.transport.data.CardData;
import cn.soldalix.groups.logic.transport.data.GroupListResp;
import cn.soldalix.groups.logic.transport.data.CardsResp;
import cn.soldalix.groups.logic.transport.data.CardHolder;
import cn.soldalix.groups.logic.transport.data.RoadGateResp;
import cn.soldalix.groups.logic.transport.data.CategoryListResp;
import cn.soldalix.groups.logic.transport.data.ModeListReq;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.PosBoxResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 终端接口
 */
public interface TerminalServer {

    /**
     * 添加场所
     */
    @POST("/base/place/modify")
    Call<PlacesResp> modifyPlace(@Body PlacesResp placesResp);

    /**
     * 获取场所列表
     */
    @GET("/base/place/list")
    Call<PlacesResp> getPlaceList(@Query("schoolId") String schoolId, @Query("type") String type);

    /**
     * 获取虚拟POS机列表
     */
    @GET("/terminal/vpos/{schoolId}")
    Call<PosBoxResp> getVPosList(@Path("schoolId") String schoolId);

    /**
     * 添加虚拟POS机
     */
    @POST("/terminal/vpos/bind")
    Call<TerminalResp> addPos(@Body TerminalResp terminalResp);

    /**
     * 更新虚拟POS机
     */
    @POST("/terminal/vpos/modify")
    Call<TerminalResp> modifyPos(@Body TerminalResp terminalResp);

    /**
     * 解绑虚拟POS机
     */
    @POST("/terminal/vpos/unbind/")
    Call<BaseResp> deletePos(@Body TerminalResp terminalResp);

    /**
     * 获取虚拟盒子列表
     */
    @GET("/terminal/vbox/list/{schoolId}")
    Call<PosBoxResp> getVBoxList(@Path("schoolId") String schoolId);

    /**
     * 添加虚拟盒子
     */
    @POST("/terminal/vbox/add")
    Call<TerminalResp> addBox(@Body TerminalResp terminalResp);

    /**
     * 更新虚拟盒子
     */
    @POST("/terminal/vbox/modify")
    Call<TerminalResp> modifyBox(@Body TerminalResp terminalResp);

    /**
     * 删除虚拟盒子
     */
    @POST("/terminal/vbox/delete/")
    Call<BaseResp> deleteBox(@Body TerminalResp terminalResp);

    /**
     * 默认学校新增微名片接口
     **/
    @POST("business/vcard/bind")
    Call<VCardsResp> addCard(@Body CardHolder cardHolder);

    /**
     * 删除学校新增微名片接口
     **/
    @POST("business/vcard/delCard")
    Call<BaseResp> delCard(@Body CardHolder cardHolder);

    /**
     * 微名片互转接口
     **/
    @POST("business/vcard/transfer")
    Call<BaseResp> transferVCard(@Body CardHolder cardHolder);

    /**
     * 微名片充值接口
     **/
    @POST("business/vcard/recharge")
    Call<CardsResp> rechargeVCard(@Body CardHolder cardHolder);

    /**
     * 微名片挂失接口
     **/
    @POST("business/vcard/lockCard")
    Call<CardsResp> lockVCard(@Body CardHolder cardHolder);

    /**
     * 批量导入或者建立微名片接口
     **/
    @GET("business/vcard/school/class/{groupId}")
    Call<GroupListResp> getVCards(@Path("groupId") String groupId);

    /**
     * 微名片列表
     **/
    @GET("business/vcard/detail/group/{groupId}")
    Call<VCardsResp> getVCardsDetail(@Path("groupId") String groupId);

    /**
     * 删除卡号
     **/
    @POST("business/vcard/delCard")
    Call<BaseResp> delCard(@Body CardData cardData);

    /**
     * 园管家柜机添加
     **/
    @POST("business/storage/bind/device")
    Call<VLockerBoxsResp> addVLocker(@Body VLockerBoxsResp vLockerBoxsResp);

    /**
     * 更改园管家柜机状态
     **/
    @POST("/business/storage/modify/device")
    Call<VLockerBoxsResp> modifyVLocker(@Body VLockerBoxsResp vLockerBoxsResp);

    /**
     * 获取柜机列表
     **/
    @GET("/business/storage/query/{schoolId}")
    Call<VLockerBoxsResp> queryVLocker(@Path("schoolId") String schoolId);

    /**
     * 获取柜机列表
     **/
    @GET("business/storage/query/box/{schoolId}")
    Call<VLockerBoxsResp> getVLockerListByBox(@Path("schoolId") String schoolId, @Query("currentPage") int currentPage);

    /**
     * 班级名管家柜机列表
     **/
    @GET("business/storage/query/isopen/{schoolId}")
    Call<VLockerAllotBoxsResp> getVLockerIsOpen(@Path("schoolId") String schoolId);

    /**
     * 班级名管家柜机列表
     **/
    @GET("business/storage/query/class/allot/{schoolId}")
    Call<VLockerAllotBoxsResp> getVLockerListByClass(@Path("schoolId") String schoolId, @Query("currentPage") int currentPage);

    /**
     * 班级名管家柜机详情
     **/
    @GET("business/storage/query/class/allot/{id}")
    Call<VLockerAllotBoxsResp> getVLockerDetail(@Path("id") String id);

    /**
     * 用户名管家柜机列表
     **/
    @GET("business/storage/query/user/allot/{groupId}")
    Call<VLockerBoxAllotsResp> getVLockerUserAllot(@Path("groupId") String groupId, @Query("currentPage") int currentPage);

    /**
     * 用户名管家柜机详情
     **/
    @GET("business/storage/query/box/allot/{id}")
    Call<VLockerBoxAllotsResp> getVLockerBoxAllot(@Path("id") Long id);

    /**
     * 班级名管家柜机分配
     **/
    @POST("business/storage/allot/user")
    Call<VLockerBoxAllotsResp> allotVLockerToUser(@Body VLockerBoxAllotsResp vLockerBoxsResp);


    //卡空置
    @POST("/business/storage/depositBoxSetNull")
    Call<VLockerBoxsResp> setVLockerEmpty(@Body VLockerBoxAllotsResp vLockerBoxsResp);

    //卡解绑
    @POST("/business/storage/equipmentTypeAllot")
    Call<VLockerBoxAllotsResp> setEquipmentType(@Body VLockerBoxAllotsResp vLockerBoxsResp);


    /**
     * 添加评分卡
     */
    @POST("business/vcard/addRatingCard")
    Call<VCardsResp> addRatingCard(@Body CardHolder cardHolder);


    /**
     * 查询班级通用设置
     */
    @GET("business/consume/settings/list")
    Call<ConsumeCategoriesResp> getConsumeSettings(@Query("schoolId") String schoolId);


    /**
     * 修改消费设置
     */
    @POST("business/consume/settings/modify/v2")
    Call<ConsumeSetsResp> modifyConsumeSettings(@Body ConsumeSetsResp settings);

    //根节点modeList
    @GET("terminal/vscreen/mode/list")
    Call<ModeListReq> getVSModeList(@Query("schoolId") String schoolId, @Query("categoryId") String categoryId);

    //终端模式修改保存
    @POST("terminal/vscreen/mode/save")
    Call<ModeListReq> saveVSMode(@Body ModeListReq modeList);

    //Banner 个数查询
    @GET("rest/vscreen/app/bannerCount")
    Call<Object> getVScreenBannerCount(@Query("screenId") String screenId);

    //Colors 分类
    @GET("business/vscreen/categories")
    Call<CategoryListResp> getVScreenCategories(@Query("schoolIds") String schoolIds);

    //部分app的显示样式和App列表等终端设置查询接口
    @GET("terminal/vscreen/category/sets")
    Call<VScreenCategorySetsResp> getVScreenCategorySets(@Query("schoolId") Long schoolId, @Query("categoryId") Long categoryId);

    //显示更改部分app的显示样式和App列表等终端设置接口
    @POST("terminal/vscreen/category/sets/modify")
    Call<VScreenCategorySetsResp> modifyVScreenCategorySets(@Body VScreenCategorySetsResp categorySetsList);

    //园管家, 直播分类app等修改
    @POST("terminal/vscreen/category/app/modify")
    Call<VScreenCategorySetsResp> modifyVScreenApp(@Body VScreenCategorySetsResp categorySetsList);

    //空间类型查询接口
    @GET("terminal/vscreen/spaces")
    Call<VScreenSpacesResp> getVScreenSpaces(@Query("schoolId") String schoolId);

    //模版类和模版表的表头查询接口(temple 表头, list 模版列表)
    @GET("terminal/vscreen/templet/sets")
    Call<CategoryListResp> getVScreenTempleSets(@Query("schoolId") Long schoolId, @Query("categoryId") Long categoryId, @Query("type") String type);

    //模版更改修改保存
    @POST("terminal/vscreen/templet/sets/modify")
    Call<VScreenCategorySetsResp> modifyVScreenTempleSets(@Body VScreenCategorySetsResp categorySetsList);

    //类型列表查询
    @GET("rest/vscreen/type/list")
    Call<CategoryListResp> getVScreenTypeList(@Query("schoolId") String schoolId);

    //类型列表更改保存
    @POST("rest/vscreen/type/modify")
    Call<CategoryListResp> modifyVScreenType(@Body CategoryListResp categoryList);

    //可视化信息查询
    @GET("terminal/vscreen/group/getVisualize")
    Call<VisualResp> getVisualize(@Query("groupId") String groupId);

    //可视化信息保存
    @POST("terminal/vscreen/group/visualize")
    Call<VisualResp> saveVisualize(@Body VisualResp visualize);

    /**
     * 获取答题卡列表
     */
    @GET("terminal/answercard/list/{groupId}")
    Call<VCardsResp> getAnswerCardList(@Path("groupId") String groupId);

    /**
     * 绑定答题卡
     */
    @POST("terminal/answercard/bind")
    Call<BaseResp> bindAnswerCard(@Body CardData cardData);


    // 查询虚拟pad
    @GET("/terminal/vpad/{schoolId}")
    Call<VPadSpaceResp> getVPadList(@Path("schoolId") String schoolId);

    // 添加虚拟pad
    @POST("/terminal/vpad/add")
    Call<BaseResp> bindVpad(@Body VPadSpaceResp vPadSpaceResp);

    //获取终端桌面配置信息
    @GET("/terminal/vpad/desktop/config/{schoolId}")
    Call<VPadSpaceResp> getDesktopConfig(@Path("schoolId") String schoolId);

    //保存桌面配置信息
    @POST("/terminal/vpad/desktop/config")
    Call<BaseResp> saveDesktopConfig(@Body VPadSpaceResp vPadSpaceResp);

    //获取虚拟pad上网白名单
    @GET("/terminal/vpad/url/{schoolId}")
    Call<VPadSpaceResp> getVPadInternetWhiteList(@Path("schoolId") String schoolId, @Query("status") String state);

    // 编辑开启关闭上网白名单接口
    @POST("/terminal/vpad/url")
    Call<BaseResp> editVpadInternetWhiteUrl(@Body VPadSpaceResp vPadSpaceResp);

    // 查询虚拟闸机
    @GET("/terminal/vroadgate/{schoolId}")
    Call<VRoadGateResp> getVRoadGateList(@Path("schoolId") String schoolId);

    // 绑定虚拟闸机
    @POST("/terminal/vroadgate/bind")
    Call<RoadGateResp> bindVRoadGate(@Body RoadGateResp roadGateData);

    // 编辑虚拟闸机
    @POST("/terminal/vroadgate/modify")
    Call<RoadGateResp> modifyBindVRoadGate(@Body RoadGateResp roadGateData);

    // 删除虚拟闸机
    @GET("/terminal/vroadgate/delete/{id}")
    Call<BaseResp> delVRoadGate(@Path("id") String id);

    // 解绑虚拟闸机
    @POST("/terminal/vroadgate/unbind")
    Call<BaseResp> unBindVRoadGate(@Body RoadGateResp roadGateData);

    // 发布命令到虚拟屏
    @GET("terminal/vscreen/publish/{id}")
    Call<BaseResp> publishCmdToVScreen(@Path("id") String id, @Query("actionType") String actionType);

    // 发布命令到虚拟pos机
    @GET("terminal/vpos/publish/{id}")
    Call<BaseResp> publishCmdToVPos(@Path("id") String id, @Query("actionType") String actionType);

    // 发布命令到虚拟盒子
    @GET("terminal/vbox/publish/{id}")
    Call<BaseResp> publishCmdToVBox(@Path("id") String id, @Query("actionType") String actionType);


    /**
     * 编辑虚拟屏名称
     */
    @POST("terminal/vscreen/bind")
    Call<TerminalResp> editVScreen(@Body TerminalResp terminalResp);
}
