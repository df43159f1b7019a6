package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.AttributeResp;
import cn.soldalix.groups.logic.transport.data.ResourceResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 网校课程社区(去除base_url)
 */
public interface CourseCollegeServer {

	/**
	 * 功能: 查询学校所绑定的网校
	 * 描述: 查询学校所绑定的网校
	 */
	@POST("/rest/universitysubject/query.json")
	Call<ResourceResp> getCollegeCourseList(@Body ResourceResp.ResourceRequest resourceRequest);

	/**
	 * 功能: 通过课程班群组id获取绑定网校列表
	 * 描述: 查询学校某个课程社区下的网校版本列表
	 */
	@GET("/rest/universitysubject/query/{groupId}.json")
	Call<ResourceResp> getCourseCollegeList(@Path("groupId") String schoolId, @Query("ts") long ts);

	/**
	 * (new)查询学校某个版本下课程的学期单元资源树
	 */
	@GET("/rest/subjectmerge/query/unit/{courseId}.json")
	Call<CategoryResp> getsubjectmergeList(@Path("courseId") String courseId, @Query("ts") long ts);

	/**
	 * (new)查询学校某个版本下课程的学期单元资源树
	 */
	@GET("/rest/universitysubject/query/unit/{courseId}.json")
	Call<CategoryResp> getCourseCollegeUnitList(@Path("courseId") String courseId, @Query("ts") long ts);

	/**
	 * 功能: 获取课程综合评价分数分类列表
	 */
	@GET("/rest/subjectmerge/query/user/score/{courseId}.json")
	Call<AttributeResp> getCourseCollegeScoreList(@Path("courseId") String courseId, @Query("ts") long ts);

	/**
	 * 功能: 获取网校课程综合评价分数分类列表
	 */
	@GET("/rest/universitysubject/query/user/score/{courseId}.json")
	Call<AttributeResp> getMergeCourseCollegeScoreList(@Path("courseId") String courseId, @Query("ts") long ts);


	/**
	 * 功能: 提交网校课程问卷调查
	 * 描述: 提交网校课程问卷调查
	 */
	@POST("/rest/universitysubject/submit/questionnaire.json")
	Call<ResourceResp> submitQuestion(@Body QuestionInfo questionInfo);

	/**
	 * 功能: 更新媒体播放时间
	 * 描述: 更新媒体播放时间
	 */
	@POST("/rest/subjectmerge/modify/watchtime.json")
	Call<BaseResp> updateMediaWatcher(@Body ArrayList<CourseDetailResp.MediaWatchRecord> list);
}
