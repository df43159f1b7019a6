/*
 * Asks the server for a web page's information, returned as HtmlContent.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.HtmlContent;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

// 网页信息服务
public interface URLInfoServer {
    /**
     * This relative path resolves under the base URL; the page address is encoded as the url query
     * parameter.
     */
    @GET("html.json")
    Call<HtmlContent> pullURLInfo(@Query("url") String url);
}
