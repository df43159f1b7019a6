/*
 * Declares one Retrofit GET that lists prizes, passing the school, group and user ids as query
 * parameters; Retrofit leaves out any that is null.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.PrizeResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PrizeServer {

	/**
	 * 中奖列表
	 * @param schoolId
	 * @param groupId
	 * @param userId
	 */
	@GET("/business/prize/list")
	Call<PrizeResp> getPrizeList(@Query("schoolId") String schoolId,
				@Query("groupId") String groupId,
				@Query("userId") String userId);

}
