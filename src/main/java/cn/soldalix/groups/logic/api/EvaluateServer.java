/*
 * Declares Retrofit endpoints for encouragement rankings and prizes: summaries per person or class
 * group, paged prize and exchange-record lists, and posting a prize exchange.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.PrizeListResult;
import cn.soldalix.groups.logic.transport.data.PrizeRecordResult;
import cn.soldalix.groups.logic.transport.data.PrizeRecordWrapper;
import cn.soldalix.groups.logic.transport.data.RankingResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EvaluateServer {

    /**
     * The class-group summary differs from this endpoint only by the extra classgroup path
     * segment.
     */
    @GET("/rest/evaluation/summary/{group_number}.json")
    Call<RankingResp> getEncourageSummaryList(@Path("group_number") String group_number);

    @GET("/rest/evaluation/summary/classgroup/{group_number}.json")
    Call<RankingResp> getGroupEncourageSummaryList(@Path("group_number") String group_number);

    /**
     * currentPage is an Integer query parameter; passing null omits it from the request.
     */
    @GET("/business/prize/list/{group_number}/{userId}")
    Call<PrizeListResult> getPrizeList(@Path("group_number") String group_number, @Path("userId") String userId,
                                       @Query("currentPage") Integer currentPage);

    @GET("/business/prize/exchange/records/{groupId}/{userId}")
    Call<PrizeRecordResult> getExchangeRecords(@Path("groupId") String groupId, @Path("userId") String userId,
                                               @Query("currentPage") Integer currentPage);
    /**
     * This returns only a BaseResp, so updated prize or record lists must be fetched again through
     * the list endpoints.
     */
    @POST("/business/prize/exchange.json")
    Call<BaseResp> optimizeExchangePrize(@Body PrizeRecordWrapper prizeRecordWrapper);
}
