package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClassroomResp;
import cn.soldalix.groups.logic.transport.data.FileListResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 扫描作业和听说接口集合
 */
public interface VcServer {

	/**
	 * 获取听说作业成员列表
	 *
	 * @param group_number 班级id
	 * @return
	 */
	@GET("/base/group/account/{group_number}.json")
	Call<GroupResp> getVcMembers(@Path("group_number") String group_number);

	/**
	 * 获取听说作业列表
	 *
	 * @param message 请求
	 * @return
	 */
	@POST("/rest/vke/query.json")
	Call<MessageListResp> getVcMessageList(@Body Message message);

	/**
	 * 获取听说作业的批改群组注册信息
	 *
	 * @param teamId 对应msgId
	 * @return
	 */
	@GET("/rest/vke/query/{parentId}.json")
	Call<MessageListResp> getVcChildMessageList(@Path("parentId") String parentId, @QueryMap Map<String, String> teamId);

	/**
	 * 获取听说作业
	 *
	 * @param metaType 类型'cn.soldalix.poc.vc.attn'表示签到设置
	 * @param userId 操作id
	 * @return
	 */
	@GET("/business/classroom/metaData/query")
	Call<CategoryResp> getSettings(@Query("metaType") String metaType, @Query("userId") String userId);

	/**
	 * 设置听说作业
	 *
	 * @param body    设置body
	 * @return
	 */
	@POST("/business/homework/settings/add")
	Call<CategoryResp> editSettings(@Body CategoryResp body);

	/**
	 * 转换听说作业图片
	 *
	 * @param teamId 对应msgId
	 * @return
	 */
	@GET("/business/classroom/query/convert/picture.json")
	Call<FileListResp> getVcPictureList(@Query("fileIds") String teamId);


	/**
	 * 设置参会成员信息
	 *
	 * @param classroomResp
	 * @return
	 */
	@POST("/business/classroom/team/set")
	Call<BaseResp> setTeamInfo(@Body ClassroomResp classroomResp);

}
