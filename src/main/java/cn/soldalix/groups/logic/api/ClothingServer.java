package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingList;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingListData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 学生着装预定
 */
public interface ClothingServer {
    /**
     * 校服预定列表
     */
    @GET("/business/clothing/management/list")
    Call<ClothingList> getClothingList(@Query("schoolId")String schoolId);

    /**
     * 校服修改
     */
    @POST("/business/clothing/student/modify")
    Call<CommonResp> submitClothig(@Body List<ClothingList.ClothingSubmitItem> clothingPublish, @Query("userId") String userId);


    /**
     * 校服修改
     */
    @POST("/business/clothing/student/modify")
    Call<CommonResp> submitClothig(@Body List<ClothingList.ClothingSubmitItem> clothingPublish);


    /**
     * 校服选择的列表
     */
    @GET("/business/clothing/student/list")
    Call<ClothingListData> getStudentClothingList(@Query("publishId")String publishId, @Query("userId")String userId);


    /**
     * 校服审核
     */
    @POST("/business/clothing/checked/{publishId}")
    Call<CommonResp> confirmClothing(@Path("publishId")String publishId,@Query("teacherId")String teacherId,@Query("studentId")String studentId);
}
