package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.SchoolOptionData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * A school's switchable options under one parent (the yearbook settings screen).
 */
public interface SchoolOptionServer {

    /**
     * The options under a parent, each with its isSelect state.
     */
    @GET("/business/school/option/list/{parentId}")
    Call<SchoolOptionData> getSchoolOptions(@Path("parentId") String parentId);

    /**
     * Saves changed options: each config carries optionId, status ("1" on, "d" off) and schoolId.
     */
    @POST("/business/school/option/modify")
    Call<SchoolOptionData> modifySchoolOptions(@Body SchoolOptionData data);
}
