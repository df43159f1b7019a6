/*
 * Each list is fetched on its own: provinces take no code, while cities and areas take the
 * parent's code in the path.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.extend.school.model.RegionResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The region lists (provinces, the cities of a province, the areas of a city) a school's address
 * is picked from; lastTime asks only for what changed since the list was cached.
 */
public interface AreaServer {

    /**
     * lastTime is a boxed Long; when it is null, Retrofit leaves ts out of the URL.
     */
    @GET("/commons/area/province/list.json")
    Call<RegionResponse> getProvinceList(@Query("ts") Long lastTime);

    @GET("/commons/area/city/{code}/list.json")
    Call<RegionResponse> getCityList(@Path("code") String code, @Query("ts") Long lastTime);

    @GET("/commons/area/area/{code}/list.json")
    Call<RegionResponse> getAreaList(@Path("code") String code, @Query("ts") Long lastTime);
}
