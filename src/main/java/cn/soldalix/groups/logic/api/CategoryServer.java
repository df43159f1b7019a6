/*
 * Declares the Retrofit endpoints for categories and for many related business lookups and
 * settings: approval forms, course outlines, evaluations, activity settings, institution info and
 * weekly reviews. Each method only describes a request and returns an unexecuted Call, which the
 * caller must execute or enqueue. Retrofit resolves paths that start with "/" against the host of
 * the base URL. It resolves the one path without a leading slash, the schedule timetable, against
 * the base URL's own path. The @Url methods instead take a whole address. Several methods share a
 * path and differ only in their parameters; for example, four variants hit
 * /base/category/query.json with type plus groupId, type plus ts, or a free query map. Retrofit
 * leaves out @Query values that are null, so optional parameters such as parentId can be passed as
 * null.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.CategoryTreeResp;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupUserResp;
import cn.soldalix.groups.logic.transport.data.AppraisalReport;
import cn.soldalix.groups.logic.transport.data.GradeSettings;
import cn.soldalix.groups.logic.transport.data.ScheduleTimesResp;
import cn.soldalix.groups.logic.transport.data.MediaListResp;
import cn.soldalix.groups.logic.transport.data.PagedResponse;
import cn.soldalix.groups.logic.transport.data.ListResponse;
import cn.soldalix.groups.logic.transport.data.PositionList;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.CategoryHolder;
import cn.soldalix.groups.logic.transport.data.ExamInfoResp;
import cn.soldalix.groups.logic.transport.data.MetaDataReq;
import cn.soldalix.groups.logic.transport.data.CategoryDataResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 分类
 */
public interface CategoryServer {

    /**
     * 获取 审批
     */
    @GET("/business/approve/list/from.json")
    Call<CategoryResp> getApprovalForm(@Query("groupId") String groupId);

    /**
     * 添加审批表单
     */
    @POST("/business/approve/add/from")
    Call<CategoryResp> addApprovalForm(@Query("groupId") String groupId, @Body CategoryResp data);

    /**
     * 添加审批人
     */
    @POST("/business/approve/add/from/person")
    Call<CategoryResp> addApprovalPerson(@Query("groupId") String groupId, @Body CategoryResp data);

    /**
     * 获取表扬分类模板
     */
    @GET("/business/commend/list/category/{groupId}.json")
    Call<CategoryResp> getCommendTemplate(@Path("groupId") String groupId);

    /**
     * 获取资源的分类列表(mark by add default param groupId -- GroupNumber)
     */
    @GET("/base/category/query.json")
    Call<CategoryResp> getCategoryList(@Query("type") String type, @Query("groupId") String groupId);

    /**
     * 获取资源的分类列表
     *
     * @return 返回0表示没有更新
     */
    @GET("/base/category/query.json")
    Call<CategoryResp> getCategoryList(@Query("type") String type, @Query("ts") long ts);

    /**
     * 获取资源的分类列表
     *
     * @return 返回0表示没有更新
     */
    @GET("/base/category/query.json")
    Call<CategoryResp> getCategoryNewList(@Query("type") String type, @Query("ts") long ts);

    /**
     * 获取资源的分类列表
     *
     * @return 返回0表示没有更新
     */
    @GET("/base/category/query.json")
    Call<CategoryResp> getCategoryNewList(@QueryMap Map<String, String> params);

    /**
     * 获取群发消息的分类
     */
    @GET("/rest/category/query/{type}.json")
    Call<CategoryResp> getCategoryList(@Path("type") String type, @QueryMap Map<String, String> params);

    /**
     * 获取分类
     **/
    @GET("/base/category/queryByType.json")
    Call<CategoryResp> getCategroyByType(@Query("type") String type);

    /**
     * 获取家校互动布置作业类别
     */
    @GET("/rest/category/query/child/{parentId}.json")
    Call<CategoryResp> getHomeWorkSoreDetialInfos(@Path("parentId") String parentId);

    /**
     * 按父分类获取子分类列表
     */
    @GET("/rest/category/query/child/{parentId}.json")
    Call<CategoryResp> getCategoryListByParentId(@Path("parentId") String parentId, @QueryMap Map<String, String> params);

    /**
     * 获取家校互动布置作业类别
     */
    @GET("/rest/category/query/{type}.json")
    Call<CategoryResp> getHomeWorkSoreInfos(@Path("type") String type, @QueryMap Map<String, String> params);

    /**
     * 获取作息时间表
     */
    @GET("business/timetable/time/schedule/{groupId}.json")
    Call<ScheduleTimesResp> getScheduleInfos(@Path("groupId") String groupId);

    /**
     * 用户业务模块分类在业务标识基础上的特殊分类
     * 查询分类 表示新版本的作业分类
     */
    @GET("/business/praxis/query/apptype/category/question")
    Call<CategoryResp> getPraxisCategoryLists(@QueryMap Map<String, String> params);

    /**
     * 批量查询分类(表示批量查的群发消息列表)
     */
    @GET("/rest/category/query/{type}.json")
    Call<CategoryResp> getCategoryByMessageType(@Path("type") String type, @QueryMap Map<String, String> params);

    /**
     * 功能: 通过课程版本来获取课程资源单元
     * 描述: 查询资源库中某个版本下的单元分类列表
     */
    @GET("/business/course/query/chapter/{versionId}.json")
    Call<CategoryResp> getChapterList(@Path("versionId") String versionId, @QueryMap Map<String, String> params);

    /**
     * 获得群中角色列表
     *
     * @param categoryType role 角色列表, position 岗位列表
     */
    @GET("/base/group/user/position")
    Call<CategoryResp> getPositionCategory(@Query("groupId") String groupId, @Query("categoryType") String categoryType);

    /**
     * 获取本校的岗位列表
     */
    @GET("/base/school/positions")
    Call<PositionList> getSchoolPostions(@Query("schoolId") String schoolId);

    /**
     * 查询测验安排（教师端）
     */
    @GET("/business/reexam/detail/{msgId}.json")
    Call<CategoryResp> getTestingArrageDetail(@Path("msgId") String msgId, @Query("ts") long ts);

    /**
     * 查询测验安排（家长端）
     */
    @GET("/business/reexam/query/detail/{msgId}.json")
    Call<ExamInfoResp> getTestingArrageTypeTwo(@Path("msgId") String msgId, @Query("ts") long ts);

    /**
     * 功能: 获取来源分类列表
     * 描述: 获取来源分类列表
     */
    @GET("/base/category/query/{group_number}/{categoryType}")
    Call<CategoryResp> getJobList(@Path("group_number") String groupNumber,
                                  @Path("categoryType") String categoryType);

    /**
     * 查询评星标准和累计次数
     */
    @GET("/business/rating/list/method/{groupId}")
    Call<CategoryResp> getRattingMetaData(@Path("groupId") String schoolid);

    /**
     * 功能: 获取历史测试成绩单
     * 描述: 获取历史测试成绩单
     */
    @GET("/business/entranceexam/setting/query/grades.json")
    Call<GradeSettings> queryExamGradeSetting(@QueryMap Map<String, String> params);

    /**
     * 获取伴奏音乐
     */
    @GET("/business/recite/query/audio/list.json")
    Call<MediaListResp> queryAccompanimentMusic(@QueryMap Map<String, String> params);

    /**
     * 功能: 设置成绩（教师端）
     * 描述: 设置年级成绩
     */
    @POST("/business/entranceexam/setting/add.json")
    Call<GradeSettings> addExamGradeSetting(@Body GradeSettings data);

    /**
     * 功能: 获取历史测试成绩单详情
     * 描述: 获取历史测试成绩单详情
     */
    @GET("/business/entranceexam/setting/query/detail.json")
    Call<GradeSettings> queryExamGradeSettingDetial(@QueryMap Map<String, String> params);

    /**
     * 功能: 获取学校色彩班级勋章
     */
    @GET("/business/colorrating/user/medals/{schoolId}")
    Call<CategoryResp> getClassMedals(@Path("schoolId") String schoolId);

    /**
     * 获取评价类别及评语(区别于F3教师评价)
     */
    @GET("/business/subjectevaluation/list/item/{groupId}")
    Call<CategoryResp> getSubjectevaluationList(@Path("groupId") String groupId,
                                                @Query("remark") String remark);

    /**
     * 学生列表
     */
    @GET("/business/subjectevaluation/list/student/{group_number}")
    Call<AppraisalReport> getSubjectEvaluationStudentList(@Path("group_number") String groupId);

    /**
     * 学生评价详情
     */
    @GET("/business/subjectevaluation/detail.json")
    Call<AppraisalReport> getSubjectEvaluationDetail(@Query("msgId") String msgId);

    /**
     * 教师审阅
     */
    @GET("/business/teacherevaluation/list/category/{group_number}")
    Call<CategoryResp> getTeacherReviewList(@Path("group_number") String groupId,
                                            @Query("isSend") String isSend);

    /**
     * 获取新版消息提醒分类列表
     */
    @GET("/business/portal/category/second/all/{group_number}.json")
    Call<CategoryResp> getSchoolColumnCategory(@Path("group_number") String groupNumber, @Query("ts") long ts);

    /**
     * 获取我的学校栏目分类列表
     */
    @GET("/business/portal/category/second/me/{group_number}.json")
    Call<CategoryResp> getSchoolMyColumnCategory(@Path("group_number") String groupNumber);

    /**
     * 获取课程版本列表
     */
    @GET("/business/course/query/version/{versionId}.json")
    Call<CategoryResp> getVersionCategoryList(@Path("versionId") String versionId, @QueryMap Map<String, String> params);

    /**
     * 获取课程版本列表
     */
    @GET("/rest/subject/query/unit/{versionId}.json")
    Call<CategoryResp> getCategoryListByVersionId(@Path("versionId") String versionId, @Query("ts") long ts);

    /**
     * (新版)获取课程版本列表
     */
    @GET("/rest/subjectmerge/query/version/{group_number}/{versionId}.json")
    Call<CategoryResp> getCategorySummary(@Path("group_number") String groupNumber, @Path("versionId") String versionId);

    /**
     * (新版)获取课程版本列表
     */
    @GET("/rest/subjectmerge/query/outline/{group_number}.json")
    Call<CategoryResp> getVersionSummary(@Path("group_number") String versionId);

    /**
     * Posts the whole CourseDetailResp as the JSON body to change a course outline category, and
     * returns the server's GroupResp. The delete call below takes the same body type on a sibling
     * path, so one built object can feed either request. The Retrofit converter configured
     * elsewhere decides how the body is serialized.
     */
    @POST("/business/course/update/outline.json")
    Call<GroupResp> updateCourseCatagpry(@Body CourseDetailResp resp);

    /**
     * 删除课程大纲分类
     */
    @POST("/business/course/delete/outline.json")
    Call<GroupResp> deleteCourseCatagpry(@Body CourseDetailResp resp);

    /**
     * 学校签到报表二次筛选接口
     */
    @GET("/rest/handover/listCampusPosts.json")
    Call<CategoryResp> getHandOverPostType(@Query("schoolId") String schoolId, @Query("userId") String userId,
                                           @Query("groupId") String groupId);

    /**
     * 支持同类型分类的新增
     */
    @POST("/base/category/add.json")
    Call<CategoryResp> editCategory(@Body CategoryResp data);

    /**
     * 获取默认执行人
     */
    @GET("/business/worksheet/query/responsible")
    Call<GroupUserResp> getDefaultExecuters(@QueryMap Map<String, String> param);

    /**
     * 设置默认执行人
     */
    @POST("/business/worksheet/setting/responsible")
    Call<GroupUserResp> setDefaultExecuter(@Body CategoryHolder category);

    /**
     * 获取小程序分类列表
     */
    @GET("/business/worksheet/setting/appcategory/list")
    Call<CategoryResp> getAppcategoryList(@QueryMap Map<String, String> params);

    /**
     * 获取教室场地列表
     */
    @GET("/business/classroom/place/list")
    Call<CategoryResp> getClassroomPlaceList(@QueryMap Map<String, String> params);

    /**
     * 设置教室场地
     * */
    @POST("/business/classroom/place/set")
    Call<CategoryResp> setClassroomPlace(@Body CategoryDataResp classroomPlace);

    /**
     * 查询新版班级的评价勋章
     */
    @GET("/business/evaluation/ratingMedal/sendList/{groupId}.json")
    Call<CategoryTreeResp> getNewClassEvaluateMedal(@Path("groupId") String groupId);

    /**
     * 功能: 获取主知识节点列表
     * 描述: 查询资源库中某个版本下的知识点列表
     */
    @GET("/rest/category/query/knowledge/{group_number}/{subjectId}.json")
    Call<CategoryResp> getCategoryQueryKnowledge(@Path("group_number") String group_number,
                                                 @Path("subjectId") String subjectId,
                                                 @Query("type") String type);

    /**
     * 功能: 查询大纲分类列表
     */
    @GET("/rest/category/query/outline/{group_number}.json")
    Call<CategoryResp> getCategoryQueryOutline(@Path("group_number") String group_number,@QueryMap Map<String, String> params);

    /**
     * 功能: 获取单元分类列表
     */
    @GET("/rest/category/query/unit/{group_number}/{subjectId}.json")
    Call<CategoryResp> getCategoryQueryUnit(@Path("group_number") String group_number,
                                            @Path("subjectId") String subjectId,
                                            @Query("type") String type);

    /**
     * 功能: 查询CRM产品分类列表
     */
    @GET("/business/crm/list/product/manage/{groupId}.json")
    Call<ContractDetail> getCRMCategoryList(@Path("groupId") String groupId);

    /**
     * 功能 查询评教分类
     * 描述: 查询用户对应的评价分类类别列表
     */
    @GET("/business/evaluation/list/category/user/{groupId}.json")
    Call<CategoryResp> getEvaluationCategroy(@Path("groupId") String groupId);

    /**
     * 功能: 症状体征分类列表
     * 描述: 查询症状体征设置列表
     */
    @GET("/business/workAttendance/list/disease/settings/{schoolId}")
    Call<CategoryResp> getSymptomTemp(@Path("schoolId") String schoolId);
    
    /**
     * 功能: 查询指定组织id内的考场资料列表
     * 描述: 根据组织查询考场列表
     */
    @GET("/rest/reexam/list/{categoryId}.json")
    Call<ReportData> getExamRoomDetail(@Path("categoryId") String categoryId, @Query("ts") long ts);

    /**
     * 获取活动参与结果汇总
     */
    @GET("/business/activity/participant/summaryV2")
    Call<CategoryResp> getActiivtyResultList(@Query("msgId") String msgId);

    /**
     * 获取活动基础信息设置列表
     */
    @GET("/business/activity/setting/baseInfo/list")
    Call<CategoryResp> getBaseInfo(@Query("schoolId") String schoolId);

    /**
     * 设置活动基础信息
     */
    @POST("/business/activity/setting/baseInfo")
    Call<CategoryResp> setBaseInfo(@Body MetaDataReq baseInfo);

    /**
     * 分页获取活动参与人列表
     */
    @GET("/business/activity/participant/list")
    Call<PagedResponse> getParticipantList(@Query("msgId") String msgId, @Query("type") String type,
                                                 @Query("currentPage") int currentPage, @Query("name") String name);

    /**
     * 获取活动参与汇总
     */
    @GET("/business/activity/participant/summary")
    Call<ListResponse> getParticipantSummary(@Query("msgId") String msgId);


    /** A category list at a full address (built by Utility.getCategoryListUrl). */
    @retrofit2.http.GET
    Call<CategoryResp> getCategoriesByUrl(@retrofit2.http.Url String url);

    /** 机构信息: the projects of a school (schoolId). */
    @GET("/business/institution/project/list")
    Call<cn.soldalix.groups.logic.transport.data.InsituInfo> getInsituProjects(@QueryMap Map<String, String> params);

    /** 机构信息: the fields of a project with the school's answers (projectId, schoolId). */
    @GET("/business/institution/item/list")
    Call<cn.soldalix.groups.logic.transport.data.InsituInfo> getInsituItems(@QueryMap Map<String, String> params);

    /** 机构信息: saves the school's answers. */
    @POST("/business/institution/result/submit")
    Call<cn.soldalix.groups.logic.transport.data.InsituInfo> submitInsituResults(@Body cn.soldalix.groups.logic.transport.data.InsituInfo info);

    /** 机构信息: adds or renames a project of a school. */
    @POST("/business/institution/project/edit")
    Call<cn.soldalix.groups.logic.transport.data.InsituInfo> submitInsituProject(@Query("schoolId") String schoolId,
                                                                                @Body cn.soldalix.groups.logic.transport.data.InsituInfo info);

    /** 机构信息: adds or edits a field of a project. */
    @POST("/business/institution/item/edit")
    Call<cn.soldalix.groups.logic.transport.data.InsituInfo> submitInsituItem(@Body cn.soldalix.groups.logic.transport.data.InsituInfo info);

    /** The book categories, at the address the caller built. */
    @GET
    Call<cn.soldalix.groups.logic.transport.data.CategoryData> getBookCategories(@retrofit2.http.Url String url);

    /** How many research records the user has per category (below parentId when given). */
    @GET("/business/research/category/count.json")
    Call<CategoryResp> getResearchCounts(@Query("userId") String userId, @Query("parentId") String parentId);

    /** A student's weekly review, by its message or by school and period. */
    @GET("/business/weekly/review/profile")
    Call<cn.soldalix.groups.logic.transport.data.WeeklyReviewResp> getWeeklyReview(@Query("userId") Long userId,
            @Query("msgId") String msgId, @Query("schoolId") String schoolId, @Query("startDate") String startDate,
            @Query("endDate") String endDate);

    /** The students' reviews of a weekly review message, or of a school's period. */
    @GET("/business/weekly/review/list")
    Call<cn.soldalix.groups.logic.transport.data.WeeklyReviewResp> getWeeklyReviewList(@Query("msgId") String msgId,
            @Query("schoolId") String schoolId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    /** Saves one student's review of a weekly review message. */
    @POST("/business/weekly/review/save")
    Call<cn.soldalix.groups.logic.transport.data.CommonResp> saveWeeklyReview(@Query("userId") Long userId,
            @Query("msgId") String msgId, @Body cn.soldalix.groups.logic.transport.data.WeeklyReviewResp.Profile profile);
}
