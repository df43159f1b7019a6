/*
 * Declares homework endpoints: score and read lists, students who have not submitted, a reminder
 * to them, and per-group homework settings. Query maps and a raw JSON object carry most
 * parameters, so the caller chooses their keys.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ScoreReport;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface HomeWorkServer {
    @GET("/business/homework/query/scorelist.json")
    Call<ScoreReport> getHomeWorkScores(@QueryMap Map<String, String> params);

    @GET("/rest/readed/query/{msgId}.json")
    Call<ScoreReport> getReadMembersByMsgIdReadType(@Path("msgId") String msgId, @QueryMap Map<String, String> params);

    /*未提交作业学生列表*/
    @GET("/business/homework/uncommitted/{msgId}.json")
    Call<ScoreReport> getUnCommitStudents(@Path("msgId") String msgId);

    /**
     * The caller builds the whole JSON payload; no parameter names are fixed here.
     */
    @POST("/business/homework/uncommitted/tip.json")
    Call<BaseResp> notifyUnCommitStudentsByIm(@Body JsonObject params);

    @GET("/business/homework/settings")
    Call<CategoryResp> getHomeWorkSetting(@Query("groupId") String groupId
            , @Query("isMeta") String isMeta, @Query("appType") String appType);

    /**
     * Settings are sent as a CategoryResp, the same type getHomeWorkSetting returns.
     */
    @POST("/business/homework/settings/add")
    Call<CategoryResp> editHomeWorkSettings(@Body CategoryResp settings);
}
