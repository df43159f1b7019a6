package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.AppSummaryResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupList;
import cn.soldalix.groups.logic.transport.data.GroupList2;
import cn.soldalix.groups.logic.transport.data.GroupRelationResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupUserList;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.RelationList;
import cn.soldalix.groups.logic.transport.data.RemindData;
import cn.soldalix.groups.logic.transport.data.ReportData2;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.data.SeatTableData;
import cn.soldalix.groups.logic.transport.data.UserNicknameReq;
import cn.soldalix.groups.logic.transport.data.UserNicknameResp;
import cn.soldalix.groups.logic.transport.data.UserRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserStatisticsResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 群组服务器查询的Service 层
 */
public interface GroupServer {

    /**
     * 人脸的详细信息
     *
     * @param schoolId schoolId
     * @param faceId   faceId
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/business/classroom/person/{schoolId}/{msgId}")
    Call<GroupResp> getPersonInfo(@Path("schoolId") String schoolId, @Path("msgId") String faceId);

    /**
     * 根据学号 /卡号获取用户信息
     *
     * @param groupId groupId
     * @param cardId  cardId
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/card/{groupId}.json")
    Call<GroupResp> getUserIdByCardId(@Path("groupId") String groupId, @Query("cardId") String cardId);
    /**
     * 获取报名详情
     *
     * @param groupId groupId
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/application/query/{groupId}")
    Call<GroupResp> getApplyDetail(@Path("groupId") String groupId);

    /**
     * 根据Id查询群组信息
     *
     * @param groupId 群组的Id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/{groupId}.json")
    Call<GroupResp> findGroupByGroupId(@Path("groupId") String groupId);

    /**
     * 创建群
     */
    @POST("/base/group/add.json")
    Call<GroupResp> addGroup(@Body GroupList group);

    /**
     * 获取用户列表
     *
     * @param groupId 群id
     * @return cn.soldalix.groups.logic.transport.data.GroupRelationResp
     */
    @GET("/base/group/list/user/{groupId}")
    Call<GroupRelationResp> getUserList(@Path("groupId") String groupId
    );

    /**
     * 获取群组用户
     *
     * @param groupId 群组id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/styleUser/{groupId}.json")
    Call<GroupResp> getGroupUserInfos(@Path("groupId") String groupId, @QueryMap Map<String, String> option);

    /**
     * 获取群成员
     *
     * @param group_number 群编号
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/user/{group_number}.json")
    Call<GroupResp> getMembers(@Path("group_number") String group_number, @Query("ts") long ts);

    /**
     * 按用户类型获取群成员
     *
     * @param groupId  群id
     * @param userType 用户类型
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/user/{groupId}.json")
    Call<GroupResp> getUserListByType(@Path("groupId") String groupId, @Query("userType") int userType);

    /**
     * 获取群成员数量
     *
     * @param group_number 群编号
     * @return cn.soldalix.groups.logic.transport.data.UserStatisticsResp
     */
    @GET("/base/group/user/amout/{group_number}.json")
    Call<UserStatisticsResp> getGroupMemberCount(@Path("group_number") String group_number);

    /**
     * 获取未激活成员
     *
     * @param group_number 班群号码
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */

    @GET("/base/group/user/unActive/{group_number}.json")
    Call<GroupResp> getUnActiveMember(@Path("group_number") String group_number);

    /**
     * 获取群组账户列表
     *
     * @param group_number 群编号
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/account/{group_number}.json")
    Call<GroupResp> getGroupAccountList(@Path("group_number") String group_number, @QueryMap Map<String, String> option);

    /**
     * 获取活动成员列表
     *
     * @param group_number 群组id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/rest/activity/query/member/{group_number}.json?clientType=client")
    Call<GroupResp> getActivityMembersList(@Path("group_number") String group_number);

    /**
     * 获取群组管理者
     *
     * @param group_number 群编号
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/admin/{group_number}.json")
    Call<GroupResp> getGroupManagers(@Path("group_number") String group_number, @Query("ts") long ts);

    /**
     * 根据群申请信息，更新群信息
     *
     * @param group cn.soldalix.groups.logic.transport.data.GroupResp
     * @return cn.soldalix.groups.logic.transport.data.BaseResp
     */
    @POST("/base/group/audit/join.json")
    Call<BaseResp> updateGroupApply(@Body GroupResp group);

    /**
     * 获取群申请列表
     *
     * @param group_number 群编号
     * @return cn.soldalix.groups.logic.transport.data.MessageListResp
     */
    @GET("/base/group/query/apply/{group_number}.json")
    Call<MessageListResp> getGroupApplyList(@Path("group_number") String group_number);

    /**
     * 获取群申请详情
     *
     * @param group_number 群编号
     * @param personId     申请人id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/query/apply/detail/{group_number}/{personId}.json")
    Call<GroupResp> getGroupApplyDetail(@Path("group_number") String group_number, @Path("personId") String personId);

    /**
     * 查询监督
     *
     * @param schoolId 学校id
     * @return cn.soldalix.groups.logic.transport.data.ReportData2
     */
    @GET("/business/supervisor/list/user/group/{parentId}.json")
    Call<ReportData2> getSupervisorList(@Path("parentId") String schoolId);

    /**
     * 查询监督
     *
     * @param schoolId schoolId
     * @return cn.soldalix.groups.logic.transport.data.ReportData2
     */
    @GET("/business/supervisor/list/user/item/{parentId}.json")
    Call<ReportData2> getSupervisorListByProject(@Path("parentId") String schoolId);

    /***
     * 按班级查询监督详情
     *
     * @param schoolId 学校id
     * @param groupId  班级id
     * @return cn.soldalix.groups.logic.transport.data.ReportData2
     */
    @GET("/business/supervisor/list/group/result/{parentId}/{groupId}")
    Call<ReportData2> getSupervisorDetail(@Path("parentId") String schoolId, @Path("groupId") String groupId);

    /***
     * 按项目查询监督详情
     *
     * @param schoolId   学校id
     * @param categoryId 项目id
     * @return cn.soldalix.groups.logic.transport.data.ReportData2
     */
    @GET("/business/supervisor/list/item/result/{parentId}/{categoryId}")
    Call<ReportData2> getSupervisorDetailByProject(@Path("parentId") String schoolId, @Path("categoryId") String categoryId);

    /**
     * 获取应用市场列表
     *
     * @param parentId 家校群id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/rest/app/query/org/{parentId}.json?isAll=0")
    Call<GroupResp> getSchoolUncloseAppList(@Path("parentId") String parentId);

    /**
     * 查询当前用户是否为指定应用管理员
     *
     * @param groupId 群id
     * @param options 查询参数
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    /**
     * 查询应用的管理员
     *
     * @param type    应用类型
     * @param options 查询参数
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/app/managers/{type}.json")
    Call<GroupResp> getAppManagers(@Path("type") String type, @QueryMap Map<String, String> options);

    @GET("/base/app/admin/{groupId}/{type}.json")
    Call<GroupResp> getIsAppManager(@Path("groupId") String groupId, @Path("type") String type,
                                    @QueryMap Map<String, String> options);
    /**
     * 查询已毕业的群
     *
     * @param options 查询参数
     * @return cn.soldalix.groups.logic.transport.data.GroupList2
     */
    @GET("/base/group/graduated.json")
    Call<GroupList2> getGraduateList(@QueryMap Map<String, String> options);

    /**
     * 查询是否开启应用
     *
     * @param parentId 家校群id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/app/center/{parentId}.json")
    Call<GroupResp> getSchoolAppList(@Path("parentId") String parentId);

    /**
     * 设置是否开启应用
     *
     * @param parentId 家校群id
     * @param appId    应用id
     * @param isOpen   是否开启
     */
    @POST("/base/app/center/{parentId}/{appId}/{isOpen}.json")
    Call<BaseResp> setSchoolApp(@Path("parentId") String parentId, @Path("appId") String appId, @Path("isOpen") int isOpen);

    /**
     * 发布的群信息
     *
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/business/common/group/list.json")
    Call<GroupResp> queryPublishGroups(@QueryMap Map<String, String> options);

    /**
     * 获取学校所有群组的基本信息
     * @param parentId 父Id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/school/group/all/{parentId}.json")
    Call<GroupResp> getSchoolBasicInfo(@Path("parentId") String parentId, @Query("educationId") String educationId);

    /**
     * 获取学校的信息
     *
     * @param options 查询参数
     * @return cn.soldalix.groups.logic.transport.data.SchoolList
     */
    @GET("/base/school/joined.json")
    Call<SchoolList> getAllSchoolList(@QueryMap Map<String, String> options);

    /**
     * 根据学校id获取学校认证信息
     *
     * @param schoolId 学校id
     * @return cn.soldalix.groups.logic.transport.data.SchoolList
     */
    @GET("/base/school/belong")
    Call<SchoolList> getSchoolBelongInfo(@Query("schoolId") String schoolId);

    /**
     * 获取学校信息
     *
     * @param group_number 群编号
     * @param ts           版本号
     * @return cn.soldalix.groups.logic.transport.data.SchoolList
     */
    @GET("/base/school/{group_number}.json")
    Call<SchoolList> getSchoolInfoByGroupId(@Path("group_number") String group_number, @Query("ts") long ts);

    /**
     * 获取学校信息
     *
     * @param group_number 群编号
     * @return cn.soldalix.groups.logic.transport.data.SchoolList
     */
    @GET("/base/school/{group_number}.json")
    Call<SchoolList> getSchoolInfoByGroupIdParentId(@Path("group_number") String group_number, @QueryMap Map<String, String> options);

    /**
     * 获取班级信息
     *
     * @param group_number 学校id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/school/group/{group_number}.json")
    Call<GroupResp> getSchoolClassByGroupId(@Path("group_number") String group_number, @QueryMap Map<String, String> options);

    /**
     * 查询工单委托人
     *
     * @param groupId 群id
     * @param version 版本号
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/rest/workorder/query/delegater.json")
    Call<GroupResp> getGroupWorks(@Query("groupId") String groupId, @Query("ts") long version);

    /**
     * 获取被评分的群组
     *
     * @param groupId 群id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/business/rating/list/rating/groups/{groupId}")
    Call<GroupResp> getRattingGroups(@Path("groupId") String groupId, @Query("sdate") String appShowDate);

    /**
     * 获取被评分的简单GroupInfo
     *
     * @param groupId 群id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/business/dormitoryrating/list/rating/place/{groupId}")
    Call<GroupResp> getDormRattingGroups(@Path("groupId") String groupId, @Query("sdate") String appShowDate);

    /**
     * 根据群本身的id获取群信息
     *
     * @param groupId 群id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/query/{groupId}.json")
    Call<GroupResp> getGroupInfoByGroupId(@Path("groupId") String groupId);

    /**
     * 获取群应用关系
     *
     * @param groupId 群id
     * @param ts      版本号
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/app/{groupId}.json")
    Call<GroupResp> getGroupAppRelations(@Path("groupId") String groupId, @Query("ts") long ts);

    /**
     * 设置工时
     *
     * @param data cn.soldalix.groups.logic.transport.data.MetaData
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @POST("/rest/workorder/setManHaur.json")
    Call<GroupResp> setManHaur(@Body MetaData data);

    /**
     * 获取用户信息
     *
     * @param group_number 群编号
     * @param userId       用户id
     * @return cn.soldalix.groups.logic.transport.data.GroupUserList
     */
    @GET("/rest/user/detail/{group_number}/{personId}.json")
    Call<GroupUserList> getSchoolPersonInfo(@Path("group_number") String group_number, @Path("personId") String userId);

    /**
     * 获取与某人相同的群
     *
     * @param personId 人Id
     * @return cn.soldalix.groups.logic.transport.data.UserRelationInfo
     */
    @GET("/base/group/same/{personId}.json")
    Call<UserRelationInfo> getCommonRelationsByPersonId(@Path("personId") String personId);

    /**
     * 获取用户的第一个行政班
     *
     * @param personId 人Id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET(" /base/group/first/adminClass/{userId}")
    Call<GroupResp> queryUserRelation(@Path("userId") String personId);

    /**
     * 获取用户所在行政班的学生
     *
     * @param userId   用户id
     * @param schoolId 学校id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/user/query/adminclass/{userId}")
    Call<GroupResp> getSchoolStudentList(@Path("userId") String userId, @Query("schoolId") String schoolId);

    /**
     * 获取学生列表
     *
     * @param group_number 群编号
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/business/evaluation/list/studentList/{groupId}")
    Call<GroupResp> getStudentList(@Path("groupId") String group_number);

    /**
     * 获取选座学生列表
     *
     * @param groupId 群id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/rest/seating/query/student/{groupId}.json ")
    Call<GroupResp> getSelectSeatUserList(@Path("groupId") String groupId);

    /**
     * 设置座位
     *
     * @param data cn.soldalix.groups.logic.transport.data.SeatTableData
     * @return cn.soldalix.groups.logic.transport.data.BaseResp
     */
    @POST("/rest/seating/add.json")
    Call<BaseResp> operationSeat(@Body SeatTableData data);

    /**
     * 获取课堂在线成员
     *
     * @param options 查询参数
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/business/classroom/query/attend/student.json")
    Call<GroupResp> getVCOnlineMembers(@QueryMap Map<String, String> options);

    /**
     * 获取课堂在线成员
     *
     * @param data cn.soldalix.groups.logic.transport.data.Message
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @POST("/rest/vke/query/attend/students")
    Call<GroupResp> getVCOnlineMembers(@Body Message data);

    /**
     * 批量更新元数据
     *
     * @param group 元数据列表
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @POST("/rest/metadata/add.json")
    Call<GroupResp> updateMetaDatas(@Body ArrayList<MetaData> group);

    /**
     * 获取禁止用户聊天列表
     *
     * @param options 查询参数
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/rest/metadata/query.json")
    Call<GroupResp> getForbidImData(@QueryMap Map<String, String> options);

    /**
     * 获取用户备注名
     *
     * @param personId 用户id
     * @return cn.soldalix.groups.logic.transport.data.UserNicknameResp
     */
    @GET("/im/query/nickname/{userId}.json")
    Call<UserNicknameResp> getPersonMemoName(@Path("userId") String personId);

    /**
     * 添加群关系
     *
     * @param error cn.soldalix.groups.logic.transport.data.RelationList
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @POST("/base/group/relation.json")
    Call<GroupResp> joinGroup(@Body RelationList error);

    /**
     * Sends the nickname change as a UserNicknameReq body to the im path and gets back only a
     * BaseResp.
     */
    @POST("/im/modify/nickname.json")
    Call<BaseResp> modifyPersonMemoName(@Body UserNicknameReq data);

    /**
     * 获取校区班级列表
     *
     * @param parentId 学校id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/school/campus/class/{schoolId}")
    Call<GroupResp> getSchoolClassList(@Path("schoolId") String parentId);

    /**
     * 获取学校所有学生群
     *
     * @param parentId 学校id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/aas/listStudentGroup/{schoolId}")
    Call<GroupResp> getAllGroupsBySchoolId(@Path("schoolId") String parentId);

    /**
     * 根据类型，获取群组信息
     *
     * @param schoolId 学校id
     * @param type     类型
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */

    @GET("/base/school/groups")
    Call<GroupResp> getSchoolInfoByType(@Query("schoolId") String schoolId, @Query("type") String type);

    /**
     * 根据类型，获取群组信息
     *
     * @param options 查询参数
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/queryByType")
    Call<GroupResp> getGroupInfoByType(@QueryMap Map<String, String> options);

    /**
     * 获取场所列表
     *
     * @param options 查询参数
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/place/list.json")
    Call<GroupResp> getSchoolGroupList(@QueryMap Map<String, String> options);

    /**
     * 查询未验证的educationId列表
     *
     * @param schoolId schoolId
     * @return cn.soldalix.groups.logic.transport.data.SchoolList
     */
    @GET("/base/school/belong/apply/list")
    Call<SchoolList> getSchoolWaitToAuthList(@Query("schoolId") String schoolId);

    /**
     * 申请educationId
     *
     * @param schoolList schoolList
     * @return cn.soldalix.groups.logic.transport.data.BaseResp
     */
    @POST("/base/school/belong/apply")
    Call<BaseResp> applyBelong(@Body SchoolList schoolList);

    /**
     * 申请认证
     *
     * @param resp resp
     * @return cn.soldalix.groups.logic.transport.data.BaseResp
     */
    @POST("/base/group/apply/certification.json")
    Call<BaseResp> applyAuth(@Body GroupResp resp);

    /**
     * 待认证的群列表
     *
     * @param schoolId schoolId
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/school/group/uncertified/{parentId}.json")
    Call<GroupResp> getWaitAuthList(@Path("parentId") String schoolId);

    /**
     * 审批认证
     *
     * @param schoolList schoolList
     * @return cn.soldalix.groups.logic.transport.data.BaseResp
     */
    @POST("/base/school/belong/approve")
    Call<BaseResp> applyBelongAuth(@Body SchoolList schoolList);

    /**
     * 获取条目中我负责审批的班级数量
     *
     * @param schoolId schoolId
     * @return cn.soldalix.groups.logic.transport.data.AppSummaryResp
     */
    @GET("/report/business/app/count")
    Call<AppSummaryResp> getAppCount(@Query("groupId") String schoolId);

    /**
     * 获取我管理条目的班级概况
     *
     * @param schoolId schoolId
     * @return cn.soldalix.groups.logic.transport.data.AppSummaryResp
     */
    @GET("/report/business/app/summarys")
    Call<AppSummaryResp> getAppsSummarys(@Query("groupId") String schoolId);

    /**
     * 获取提醒设置
     *
     * @param schoolId 学校id
     * @param appType  应用类型
     * @return cn.soldalix.groups.logic.transport.data.RemindData
     */
    @GET("/base/app/remindSets")
    Call<RemindData> getRemindSets(@Query("schoolId") String schoolId, @Query("appType") String appType);

    /**
     * 提交提醒设置
     *
     * @param data cn.soldalix.groups.logic.transport.data.RemindData
     * @return cn.soldalix.groups.logic.transport.data.RemindData
     */
    @POST("/base/app/remindSets/modify")
    Call<RemindData> submitRemindSetting(@Body RemindData data);

    /**
     * 纵向视图查询班级
     */
    @GET("/base/school/treeGroups/")
    Call<GroupResp> getTreeGroup(@Query("schoolId") String schoolId, @Query("rootId") String rootId);

    /**
     * 获取学校的大屏群组
     *
     * @param schoolId 学校id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/rest/vscreen/groups.json")
    Call<GroupResp> getVScreenGroup(@Query("schoolId") String schoolId);

    /**
     * 分数管理中设置管理者
     *
     * @param data data
     * @return GroupResp
     */
    @POST("/base/app/admin.json")
    Call<GroupResp> setAppManager(@Body AppInfos data);

    /**
     * 查询我是分数管理员或分数审批者
     *
     * @param parentId parentId
     * @param type     type
     * @param option   option
     * @return GroupResp
     */
    @GET("/base/app/admin/{schoolId}/{type}.json")
    Call<GroupResp> getAppManager(@Path("schoolId") String parentId, @Path("type") String type,
                                  @QueryMap Map<String, String> option);

    /**
     * 设置群管理者
     *
     * @param data data
     */
    @POST("/base/group/admin.json")
    Call<GroupResp> setSchoolManager(@Body RelationList data);

    /**
     * 班级正面评价
     *
     * @param schoolId 群id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/business/commend/user/{groupId}")
    Call<GroupResp> getCommendStudent(@Path("groupId") String schoolId);

    /**
     * 获取新版教师评语孩子列表
     *
     * @param groupId 根据班级Id获取
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/business/teacherappraisal/list/childs/{msgId}")
    Call<GroupResp> getTeacherAppraisalChildList(@Path("msgId") String groupId);

    /**
     * 查询学校班级
     *
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/rest/schoolduty/rating/school.json")
    Call<GroupResp> getSchoolDutyClassRating();

    /**
     * 获取客户端需要展示的类型
     *
     * @param groupId 群id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/query/app/{groupId}.json")
    Call<GroupResp> getOnlineAppList(@Path("groupId") String groupId);

    /**
     * 获取群列表
     *
     * @param version 版本号
     * @return GroupResp
     */
    @GET("/base/group/v2/query.json")
    Call<GroupResp> getGroupList(@Query("ts") long version);

    /**
     * 获取孩子列表
     *
     * @param group_number 群编号
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/base/group/user/children/{group_number}.json")
    Call<GroupResp> getChildList(@Path("group_number") String group_number, @Query("ts") long ts);

    /**
     * 获取群审批人
     *
     * @param group_number 群编号
     * @param ts           版本号
     * @return GroupResp
     */
    @GET("/base/group/approveUser/{group_number}.json")
    Call<GroupResp> getGroupApprovals(@Path("group_number") String group_number, @Query("ts") long ts);

    /**
     * 审批群和班级
     *
     * @param data data
     */
    @POST("/base/group/approve")
    Call<GroupResp> approveGroupAndClass(@Body GroupResp data);

    /**
     * 班级管理的更多修改
     *
     * @param gropData
     */
    @POST("/base/group/metadata.json")
    Call<GroupResp> addGroupMetaData(@Body GroupResp gropData);

    /**
     * 修改群组应用
     */
    @POST("/base/group/app.json")
    Call<GroupResp> editGroupApp(@Body GroupResp data);

    /**
     * 添加课程群
     */
    @POST("/business/course/add.json")
    Call<GroupResp> addCourseGroup(@Body CourseDetailResp request);

    /**
     * 修改课程开放范围
     */
    @POST("/rest/course/modify/isOpen")
    Call<GroupResp> updataCourseOpenRange(@Body GroupResp data);

    /**
     * 获取班主任和各科老师信息
     *
     * @param groupId 群id
     * @return GroupResp
     */
    @GET("/base/group/query/user/{groupId}/{userId}.json")
    Call<GroupResp> queryUserRelation(@Path("groupId") String groupId, @Path("userId") String userId, @QueryMap HashMap<String, String> options);

    /**
     * 获取岗位人员
     *
     * @param groupId 群id
     * @return cn.soldalix.groups.logic.transport.data.GroupResp
     */
    @GET("/business/handover/getPostsUser.json")
    Call<GroupResp> getIncludingPeopleList(@Query("groupId") String groupId, @Query("categoryId") String categoryId);


    /**
     * 审核半公开群的加入申请
     *
     * @param noticeIds noticeIds
     */
    @POST("/base/group/audit/join/semiOpen")
    Call<GroupResp> approveSemiOpen(@Body GroupResp noticeIds);

    /**
     * 修改群成员排序
     *
     * @param data GroupList
     */
    @POST("/base/group/user/order.json")
    Call<GroupResp> updateGroupSort(@Body GroupList data);


    /**
     * 查询当前班级包括教师,管理员,班主任等在内的所有人员信息列表
     *
     * @param groupId 群id
     * @param type    类型
     * @return GroupResp
     */
    @GET("/base/group/user/{groupId}.json")
    Call<GroupResp> getStyleUserInfos(@Path("groupId") String groupId, @Query("userType") String type);

}
