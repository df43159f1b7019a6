/*
 * Declares the Retrofit requests for class groups and their members. It reads class lists,
 * graduated classes, teacher classes, campuses, user details and medal summaries through GET paths
 * keyed by school, group or person id. It writes group changes, joins and user info through POST
 * bodies built from UserData relation types. Some endpoints are reused: the relation path accepts
 * two body shapes, and the graduated-class path is called with and without a year query. Every
 * method returns an unexecuted Call that the caller runs.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ItemStatisticsResp;
import cn.soldalix.groups.logic.transport.data.RankingResp;
import cn.soldalix.groups.logic.transport.data.StatisticsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 班级管理
 */
public interface ClassManagerServer {

    /**
     * 查询班级群
     */
    @GET("/base/group/query/team/{group_number}.json")
    Call<GroupResp> getClassGroupList(@Path("group_number") String id);

    /**
     * 班级群组管理
     */
    @POST("/base/group/add.json")
    Call<GroupResp> modifyClass(@Body UserData.RelationList relationList);
    /**
     * Posts to the same relation path as addPersons below, but sends a GroupResp body instead of a
     * UserData.RelationArray. The request the server receives therefore depends only on which body
     * type the caller builds.
     */
    @POST("/base/group/relation.json")
    Call<GroupResp> addGroupLeader(@Body GroupResp data);

    /**
     * 添加成员
     */
    @POST("/base/group/relation.json")
    Call<GroupResp> addPersons(@Body UserData.RelationArray relation);

    /**
     * 加入班级
     */
    @POST("/base/group/apply/join.json")
    Call<GroupResp> joinClass(@Body UserData.RelationList relationList);

    /**
     * 提交用户信息
     */
    @POST("/base/group/user.json")
    Call<GroupResp> modifyUserInfos(@Body UserData.RelationList relationList);

    /**
     * 查询毕业班级列表(用于管理员班级评价)
     */
    @GET("/base/group/graduated/{schoolId}.json")
    Call<GroupResp> getGraduateClassList(@Path("schoolId") String schoolId, @Query("ts") long ts);

    /**
     * 查询某年毕业班级列表(用于管理员班级评价)
     */
    @GET("/base/group/graduated/{schoolId}.json")
    Call<GroupResp> getGraduateClassByYearList(@Path("schoolId") String schoolId, @Query("year") String year, @Query("ts") long ts);

    /**
     * 班级老师班级列表
     */
    @GET("/rest/evaluation/query/teacher/classgroup/{group_number}.json")
    Call<GroupResp> getUserTeacherClassGroup(@Path("group_number") String groupNumber);

    /**
     * 根据班级id获取用户列表 : group_number =　classId
     */
    @GET("/base/group/query/student/{classId}.json")
    Call<GroupResp> queryClassMembersByType(@Path("classId") String groupNumber, @QueryMap Map<String, String> params);

    /**
     * 教师班级列表
     */
    @GET("/rest/evaluation/query/teacher/classgroup/{group_number}/{personId}.json")
    Call<RankingResp> getTeacherClassGroup(@Path("group_number") String group_number, @Path("personId") String personId);

    /**
     * 根据校码获取班级(type = 0）列表
     */
    @GET("/base/group/query/{schoolId}/{type}.json")
    Call<GroupResp> getSchoolClassList(@Path("schoolId") String schoolId, @Path("type") String type);

    /**
     * 根据用户获取用户详情（获取学生详情)
     */
    @GET("/base/group/query/user/{group_number}/{personId}.json")
    Call<GroupResp> queryUserInfo(@Path("group_number") String group_number, @Path("personId") String personId);

    /**
     * 功能: 获取学生评价勋章汇总信息
     * 描述: 获取学生评价勋章汇总信息. 第一勋章墙另接口
     */
    @GET("/business/evaluation/summary/category/{group_number}/{personId}.json")
    Call<ItemStatisticsResp> getMedalCollege(@Path("group_number") String group_number,
                                             @Path("personId") String personId,
                                             @QueryMap Map<String, String> params);

    /**
     * 功能: 获取全班评星情况信息
     * 描述: 获取全班评星情况信息 .
     */
    @GET("/business/evaluation/medal/wall/{groupId}.json")
    Call<StatisticsResponse> getNewMedalCollege(@Path("groupId") String groupId,
                                                @QueryMap Map<String, String> params);


    /**
     * 功能: 根据群id获取群信息（学校信息）
     * 描述: 根据群id获取群信息（学校信息）
     */
    @GET("/base/school/group/{groupId}.json")
    Call<GroupResp> queryGroupBySchoolGroupId(@Path("groupId") String groupId);

    /**
     * 功能:查询校区列表
     * 描述:查询多校区的列表，如果一个学校没有设置校区，则只有主校区信息
     */
    @GET("/base/school/campus/{schoolId}.json")
    Call<GroupResp> queryCampusBySchoolId(@Path("schoolId") String group_number);

    /**
     * 功能: 获取学生头像地址信息
     * 描述: 获取学生头像地址信息
     */
    @GET("/business/homework/student/list/{msgId}.json")
    Call<GroupResp> getHomeWorkStudentList(@Path("msgId") String msgId);

}
