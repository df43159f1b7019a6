/*
 * Declares Retrofit endpoints for daily clothing choices. These list a school's published items,
 * submit a student's picks, read the picks already made or the options still open for a publish
 * entry and user, and let a teacher confirm a student's picks. Submissions and confirmations
 * return a CommonResp, and the listing endpoints return ArticleListData.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.dailyarticle.ArticleListData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 当日着装
 */
public interface DailyArticleServer {
    /**
     * 着装列表
     */
    @GET("/business/dailyarticle/management/list")
    Call<ArticleListData> getDailyArticleList(@Query("schoolId")String schoolId);

    /**
     * 着装的提交
     */
    @POST("/business/dailyarticle/student/modify")
    Call<CommonResp> saveDailyArticleInfo(@Body List<ArticleListData.ArticleSubmitItem> list,@Query("userId") String userId);


    /**
     * Posts to the same path as the overload above, but with no userId query parameter, so the
     * request holds only the body list of picks.
     */
    @POST("/business/dailyarticle/student/modify")
    Call<CommonResp> saveDailyArticleInfo(@Body List<ArticleListData.ArticleSubmitItem> list);
    /**
     * 家长获取已选择的当日着装
     */

    @GET("/business/dailyarticle/student/selected/list")
    Call<ArticleListData> getDailyArticleSelectedList(@Query("publishId")String publishId,@Query("userId")String userId);

    /**
     * 可选的当日着装列表
     */

    @GET("/business/dailyarticle/student/optional/list")
    Call<ArticleListData> getOptionalDailyArticleList(@Query("publishId")String publishId, @Query("userId")String userId);


    /**
     * 当日着装审核
     */
    @POST("/business/dailyarticle/checked/{publishId}")
    Call<CommonResp> confirmDailyArticle(@Path("publishId")String publishId, @Query("teacherId")String teacherId,@Query("studentId")String studentId);
}
