/*
 * Searches tagged content by posting a GroupPageQuery and parsing the reply as TopicResp.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.TopicResp;
import cn.soldalix.groups.logic.transport.data.GroupPageQuery;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TopicServer {
    // 搜索相关信息
    @POST("/rest/tagging/query.json")
    Call<TopicResp> searchTopic(@Body GroupPageQuery q);
}
