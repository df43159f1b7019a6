package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 背诵
 */
public interface ReciteServer {

	/**
	 * 背诵设置
	 */
	@GET("/business/homework/settings")
	Call<CategoryResp> getReciteSetting(@Query("groupId")String groupId,
							   @Query("isMeta")String isMeta,
							   @Query("appType") String appType);

	/**
	 * 设置背诵设置的网络请求
	 *
	 * @param body 设置信息实体
	 * @return 返回网络请求
	 */
	@POST("/business/homework/settings/add")
	Call<CategoryResp> editReciteSettings(@Body CategoryResp body);

}
