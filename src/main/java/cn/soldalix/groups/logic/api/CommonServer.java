/*
 * Holds request endpoints shared across features, here the weather lookup.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.WeatherResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 通用请求命令字
 */
public interface CommonServer {
    /**
     * The area is sent only as a query string.
     */
    @GET("/commons/weather/detail")
    Call<WeatherResp> queryWeatherByArea(@Query("area") String area);

}
