package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CardListResp;
import cn.soldalix.groups.logic.transport.data.SportDetermination;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 体测请求
 */
public interface SportMeasureServer {

	/**
	 * 获取群包含的用户和手环的列表
	 */
	@GET("/terminal/vbracelet/user/list/{group_number}?SchoolBadge=1")
	Call<CardListResp> getCardList(@Path("group_number") String groupId);

	/**
	 * 修改状态
	 */
	@POST(" business/sportdetermination/modify/status")
	Call<SportDetermination> modifyStatus(@Body SportDetermination body);

	/**
	 * 查数据信息
	 */
	@GET("business/sportdetermination/detail/{id}")
	Call<SportDetermination> getDetail(@Path("id") Long id);

	/**
	 * 体测初始化请求
	 */
	@GET("business/sportdetermination/init")
	Call<SportDetermination> init(@Query("boxId") Long boxId, @Query("groupId") String groupId);

	/**
	 * 删除信息
	 */
	@POST("business/sportdetermination/delete")
	Call<SportDetermination> deleteSportMeasure(@Body SportDetermination body);
}
