/*
 * Declares Retrofit endpoints for the duty rota: the campus list for a school, a campus duty
 * table, a group's duties for a week selected by an int reference, and modifying one DutyData. It
 * also queries or adds the students responsible, through ScheduleDays. Each method only builds a
 * Call, and nothing is sent until the caller executes or enqueues it.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.DutyDataList;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ScheduleDays;
import cn.soldalix.groups.logic.transport.data.TimetableResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 值日服务器的Service层
 */
public interface DutyServer {

    /**
     * 获取校区列表
     *
     * @param schoolId 学校Id
     * @return 结果
     */
    @GET("/base/school/campus/{schoolId}.json")
    Call<GroupResp> getDutyCampusList(@Path("schoolId") String schoolId);

    /**
     * 修改值日信息
     */
    @POST("/business/duty/modify.json")
    Call<DutyDataList> modifyDuty(@Body DutyDataList.DutyData data);

    /**
     * 根据校区获取值日表
     *
     * @param campusId 校区ID
     */
    @GET("/rest/schoolduty/table/{campusId}.json")
    Call<TimetableResp> getDutyTable(@Path("campusId") String campusId);

    /**
     * 按周获取值日信息
     *
     * @param groupId   班级ID
     * @param reference reference
     */
    @GET("/business/duty/week.json")
    Call<DutyDataList> getDutiesByWeek(@Query("groupId") String groupId, @Query("reference") int reference);

    /**
     * 查询负责人查询
     *
     * @param groupId 组id
     * @return 负责人信息
     */
    @GET("/business/duty/days/query")
    Call<ScheduleDays> queryDutyStudents(@Query("groupId") String groupId);

    /**
     * 增加负责人查询
     */
    @POST("/business/duty/days/add")
    Call<ScheduleDays> addDutyStudents(@Body ScheduleDays scheduleDays);

    /**
     * This uses the same groupId query parameter as the responsible-student query but returns
     * MetaData. A null groupId makes Retrofit omit the parameter.
     */
    @GET("/business/duty/metaData/query")
    Call<MetaData> queryMetaData(@Query("groupId") String groupId);

}
