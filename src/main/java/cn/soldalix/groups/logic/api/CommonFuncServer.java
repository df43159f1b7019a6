/*
 * Declares four GET checks for app startup: version update, patch sync, welcome cover for a person
 * id, and rating prompt. Each returns an unexecuted Call.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.CoverListResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 通用功能
 */
public interface CommonFuncServer {

    /**
     * 版本升级
     */
    @GET("/base/version/check.json")
    Call<CheckVersionUpdateResp> checkVersionUpdate();

    /**
     * 补丁更新
     */
    @GET("/base/version/check/patch.json")
    Call<CheckVersionUpdateResp> checkPatchSync();

    /**
     * 欢迎界面
     */
    @GET("/rest/cover/check.json")
    Call<CoverListResp> checkWelcomeCover(@Query("id") long persionId);

    /**
     * Takes no parameters, unlike the cover check, and reads the result only as a generic
     * BaseResp.
     */
    @GET("/rest/version/comment.json")
    Call<BaseResp> checkRating();

}
