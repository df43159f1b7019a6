package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.SeasonCountResp;
import cn.soldalix.groups.logic.transport.data.ContentResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 坐标墙
 */
public interface CruxServer {

    /**
     * 获取关键事件汇总详情
     */
    @GET("/business/criticalEvents/summary/detail.json")
    Call<ContentResp> getCruxSummary(@QueryMap Map<String, String> params);

    /**
     * 获取关键事件统计数量
     */
    @GET("/business/criticalEvents/summary/count.json")
    Call<SeasonCountResp> getCruxRelation(@Query("groupId") String groupId);

}
