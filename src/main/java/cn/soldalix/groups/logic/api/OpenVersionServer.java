/*
 * Declares one parameterless endpoint that fetches the public group list as a GroupResp.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupResp;

import retrofit2.Call;
import retrofit2.http.GET;

public interface OpenVersionServer {

    @GET("/base/group/public.json")
    Call<GroupResp> getGroupList();

}
