package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBedResp;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBuildingData;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormFloorData;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormListData;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormitoryListResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 住宿生两创模块
 */
public interface DormitoryServer {

    /**
     * 学生选宿舍详情
     */
    @GET("/business/selectdorm/student/detail")
    Call<DormListData> getDormitoryUserDetail(@Query("publishId") String publishId,@Query("studentId") String studentId);

    /**
     * 学校楼栋获取
     */
    @GET("/business/selectdorm/publish/floors")
    Call<DormBuildingData> getDormitoryFloorInfos(@Query("publishId") String publishId);

    /**
     * 学校楼栋对应宿舍列表获取
     */
    @GET("/business/selectdorm/floor/dorms")
    Call<DormFloorData> getDorms(@Query("publishId") String publishId,@Query("floorId") String floorId);

    /**
     *床位信息获取
     */
    @GET("/base/dorm/beds")
    Call<DormBedResp> getBeds(@Query("dormId") String dormId);

    /**
     * 床位信息保存
     */
    @POST("/business/selectdorm/bed/save")
    Call<CommonResp> saveBedInfo(@Body DormBedResp dormBedResp);

    /**
     * 宿舍管理
     */
    @GET("/base/dorm/school/list")
    Call<DormitoryListResp> getDormitoryList(@Query("schoolId") String schoolId);

    /**
     * 宿舍管理-宿舍详情
     */
    @GET("/base/dorm/introducation")
    Call<DormBedResp> getDormitoryInfo(@Query("schoolId") String schoolId,@Query("publishId") String publishId );


    /**
     * 宿舍住宿人修改
     */
    @POST("/business/selectdorm/student/detail/save")
    Call<DormListData> saveDormitoryUserInfo(@Body DormListData.DormInfo dormInfo);


    /**
     * 宿舍楼栋的审核
     */
    @GET("/business/selectdorm/checked/{publishId}")
    Call<CommonResp> dormitoryChecked(@Path("publishId")String publishId);
}
