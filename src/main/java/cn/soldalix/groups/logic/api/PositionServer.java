/*
 * Declares one endpoint that fetches visit data for a group, filtered by crmAppType, as a
 * ResourceListResp; null arguments are left out of the query.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ResourceListResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PositionServer {

    @GET("/business/crm/visit/datas.json")
    Call<ResourceListResp> getPositionList(@Query("crmAppType") String crmAppType,
                                           @Query("groupId") String groupId);

}
