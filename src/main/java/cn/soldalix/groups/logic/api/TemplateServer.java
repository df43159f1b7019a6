/*
 * Two reads: a group's templates, filtered by map entries, and one template fetched by its id.
 */
package cn.soldalix.groups.logic.api;

import java.util.Map;

import cn.soldalix.groups.logic.transport.data.TemplateDetailResp;
import cn.soldalix.groups.logic.transport.data.TemplateList;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Retrofit endpoints of the evaluation templates that a recorded lesson is scored with: the
 * templates of a group or school, and one template with its scored sections.
 */
public interface TemplateServer {

    /**
     * groupId fills the path before .json; a null key or value in the map makes Retrofit throw
     * while it builds the request.
     */
    @GET("/business/course/query/template/list/{groupId}.json")
    Call<TemplateList> queryTemplateList(@Path("groupId") String groupId, @QueryMap Map<String, String> params);

    @GET("/business/course/query/template/{templateId}.json")
    Call<TemplateDetailResp> queryTemplateDetail(@Path("templateId") String templateId);
}
