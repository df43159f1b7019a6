package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.CourseReadingResp;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.data.MaterialDetail;
import cn.soldalix.groups.logic.transport.data.TemplatePage;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 课程社区(去除base_url)
 */
public interface CourseServer {

	/**
	 * 功能: 获取绑定校园所的课程社区列表
	 * 描述: 查询学校所绑定的课程社区
	 */
	@GET("/business/course/query/push/{groupId}.json")
	Call<GroupResp> getSchoolBindCourses(@Path("groupId") String groupId, @QueryMap Map<String, String> params);

	/**
	 * 功能: 获取推送的所有课程班(绑定的课程班 ＋ 自主加入的)
	 * 描述: 查询用户所关联的所有课程班的最新学习信息列表
	 */
	@GET("/business/course/query/pushlist/{groupId}.json")
	Call<GroupResp> getAllCourseLists(@Path("groupId") String groupId, @QueryMap Map<String, String> parames);

	/**
	 * 功能: 查询用户的课程班信息列表
	 */
	@GET("/business/course/query/myself")
	Call<GroupResp> getMyCourseList(@QueryMap Map<String, String> parames);

	/**
	 * 功能: 查询学校推送课程班的范围
	 */
	@GET("/business/course/query/subscribe/range.json")
	Call<CategoryResp> getCourseSubscriberRang(@QueryMap Map<String, String> params);

	/**
	 * 功能: 提交新建课程申请
	 */
	@POST("/business/course/approve.json")
	Call<CourseDetailResp> approveCourseCreate(@Body CourseDetailResp resp);

	/**
	 * 功能: 查询课程创建申请详情
	 */
	@GET("/business/course/query/application/{courseId}.json")
	Call<CourseDetailResp> getCourseCreateApplyDetail(@Path("courseId") String courseId);

	/**
	 * 功能: 删除未审批的课程
	 * 描述: 删除未审批的课程
	 */
	@POST("/business/course/delete/application/{courseId}.json")
	Call<GroupResp> deleteCourseNotApply(@Path("courseId") String courseId);

	/**
	 * 功能: 查询未推送的课程
	 */
	@GET("/business/course/query/unpush/{groupId}.json")
	Call<GroupResp> getClassUnpushCoursesLists(@Path("groupId") String groupId, @QueryMap Map<String, String> parames);

	/**
	 * 功能: 查询学校课程阅读推送设置
	 */
	@GET("/business/course/query/push/setting.json")
	Call<CourseReadingResp> getSchoolCourseReadingPushData(@QueryMap Map<String, String> params);

	/**
	 * 功能: 上报学校绑定课程
	 * 描述: 对课程社区课程班绑定对应课程版本
	 */
	@POST("/business/course/add/push.json")
	Call<CourseDetailResp> schoolBindCourse(@Body CourseDetailResp resp);

	/**
	 * 功能: 班级加入学校推送课程班
	 * 描述: 班级加入学校推送课程班，接收学校推送消息
	 */
	@POST("/business/course/setting/schoolPush/isAccept")
	Call<CourseReadingResp> setClassIsAcceptSchoolReadPush(@Body CourseReadingResp resp);

	/**
	 * 功能: 设置学校阅读课程推送
	 */
	@POST("/business/course/setting/push")
	Call<CourseReadingResp> setSchoolReadCoursePushWeek(@Body CourseReadingResp resp);

	/**
	 * 获取课程标签
	 * 获取某个课程社区预配置的课程标签
	 */
	@GET("/business/course/query/tag/{group_number}.json")
	Call<CategoryResp> getCourseTagInfos(@Path("group_number") String groupNumber);

	/**
	 * 功能: 查询课程班目录
	 * 描述: 查询课程班目录
	 */
	@GET("/business/course/query/chapter/{group_number}.json")
	Call<CategoryResp> getCourseGroupCataLog(@Path("group_number") String groupNumber,@QueryMap Map<String, String> params);

	/**
	 * 功能: 获取满足创建条件的课程列表
	 * 描述: 获取满足创建条件的课程列表
	 */
	@POST("/rest/subject/query.json")
	Call<CourseDetailResp> getCourseList(@Body ArrayList<CourseDetailResp.CourseExtension> list);

	/**
	 * 功能: 收藏课程
	 */
	@POST("/rest/subject/collect.json")
	Call<CourseDetailResp> collectCourse(@Body ArrayList<CourseDetailResp.HomeworkData> list);

	/**
	 * 功能: 提交对已加入课程的评分
	 * 描述: 提交对已加入课程的评分
	 */
	@POST("/rest/subject/score.json")
	Call<CourseDetailResp> scoreCourse(@Body ArrayList<CourseDetailResp.HomeworkData> list);

	/**
	 * 功能: 提交标记查看
	 * 描述: 提交标记查看
	 */
	@POST("/rest/subject/look.json")
	Call<CourseDetailResp> lookCourse(@Body ArrayList<CourseDetailResp.HomeworkData> list);

	/**
	 * 功能: 查询课程社区目录
	 * 描述: 查询课程社区目录
	 */
	@GET("/rest/course/query/catelog/{group_number}.json")
	Call<CategoryResp> getCourseCataLog(@Path("group_number") String project_guid);

	/**
	 * 功能: 提交课程回复
	 */
	@POST("/rest/reply/add/course.json")
	Call<ReplyListResp> reply(@Body ArrayList<Reply> list);

	/**
	 * 功能: 查询课程回复列表
	 */
	@GET("/rest/reply/list/subject/{courseId}.json")
	Call<ReplyListResp> queryReply(@Path("courseId") String courseId, @Query("ts") long ts);

	/**
	 * 功能: 创建自主课程
	 */

	@POST("/rest/course/build/myself.json")
	Call<GroupResp> addMyCourse(@Body ResourceCourseResp resourceCourseResp);

	/**
	 * 功能: 获取本校课程大纲列表
	 */

	@GET("/rest/course/query/selfschool/outline.json")
	Call<ResourceCourseResp> getSchoolOutline();

	/**
	 * 功能: 查询当前用户的角色
	 * 描述: 查询当前用户的角色 为创建自主课程提供信息
	 */

	@GET("/rest/course/query/user/role.json")
	Call<ResourceCourseResp> getMyCourseRole();

	/**
	 * 功能: 查询模板列表
	 * 描述: 查询模板列表
	 */

	@GET("/business/course/query/template/list/{groupId}.json")
	Call<TemplatePage> queryTemplateLists(@Path("groupId") String groupId, @QueryMap Map<String, String> params);

	/**
	 * 功能: 查询模板详情
	 * 描述: 查询模板详情
	 */

	@GET("/business/course/query/template/{templateId}.json")
	Call<MaterialDetail> queryTemplateDetial(@Path("templateId") String templateId);

	/**
	 * 功能: 查询评价详情
	 * 描述: 查询评价详情
	 */

	@GET("/business/course/query/rating/{msgId}.json")
	Call<MaterialDetail> queryEvaluateDetail(@Path("msgId") String studentId);

	/**
	 * 功能: 查询推荐课程
	 */

	@GET("/business/course/query/discovery.json")
	Call<GroupResp> getRecommendCourses(@QueryMap Map<String, String> params);

	/**
	 * 功能: 课程班搜索
	 * 描述: 搜索课程班(家长端课程社区搜索)
	 */
	@GET("/base/group/query/keyword.json")
	Call<GroupResp> getSearchCourseResults(@QueryMap Map<String, String> params);

	/**
	 * 功能: 搜索绑定校园所的课程社区
	 * 描述: 搜索学校所绑定的课程社区
	 */
	@GET("/business/course/query/keyword")
	Call<GroupResp> getSchoolSearchCourseResults(@QueryMap Map<String, String> params);

	/**
	 * 功能: 判断课程版本是否导入过
	 * 描述: 判断课程版本是否导入过
	 */
	@GET("/rest/subject/query/course.json")
	Call<CourseDetailResp> getSubjectCourseList();

	/**
	 * 功能: 加入课程
	 */
	@POST("/rest/subject/manager/user.json")
	Call<GroupResp> joinCourse(@Body ArrayList<CourseDetailResp.CourseStatus> list);

	/**
	 * 功能: 获取课程阅读数据
	 */
	@GET("/business/reading/query/{courseId}.json")
	Call<CourseReadingResp> getCourseReadingData(@Path("courseId") String course, @QueryMap Map<String, String> params);
}
