/*
 * Declares Retrofit endpoints for the wiped pool summary and the approval-authority check.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.PoolList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ExpenditureServer {

    /**
     * Each map entry becomes one query parameter, and Retrofit rejects null values.
     */
    @GET("/business/wiped/user/pool.json")
    Call<PoolList> getExpenditureSummary(@QueryMap Map<String, String> options);

    @GET("/business/wiped/approveAuth.json")
    Call<PoolList> getIsApprolAuth(@QueryMap Map<String, String> options);

}
