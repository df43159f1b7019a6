package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import cn.soldalix.architecture.crm.ClientMessageListFragment;
import cn.soldalix.architecture.crm.CrmChannelInfoFragment;
import cn.soldalix.architecture.evaluate.PublishEvaluateTeacherFragment;
import cn.soldalix.architecture.homework.HomeworkOneKeyScoreFragment;
import cn.soldalix.architecture.homework.HomeworkScoreNewFragment;
import cn.soldalix.architecture.homework.HomeworkUnCommitFragment;
import cn.soldalix.architecture.message.MessageDetailFragment;
import cn.soldalix.architecture.recitation.MessageReplyFragment;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddGroupSearchResultFragment;
import cn.soldalix.groups.ui.fragment.ApprovalPersonFragment;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.fragment.CategoryWeekListFragment;
import cn.soldalix.groups.ui.fragment.ClassGroupMemberFragment;
import cn.soldalix.groups.ui.fragment.ClassItemRatingFragment;
import cn.soldalix.groups.ui.fragment.ContactSelectFragment;
import cn.soldalix.groups.ui.fragment.CourseCardMessageFragment;
import cn.soldalix.groups.ui.fragment.CourseCatalogFragment;
import cn.soldalix.groups.ui.fragment.CourseCategorySummaryFragment;
import cn.soldalix.groups.ui.fragment.CourseCollegeCatalogFragment;
import cn.soldalix.groups.ui.fragment.CustomInnerSummaryFragment;
import cn.soldalix.groups.ui.fragment.DefaultListFragment;
import cn.soldalix.groups.ui.fragment.DictationAnswerFragment;
import cn.soldalix.groups.ui.fragment.DutyDayTimeSelectFragment;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.ui.fragment.EmptyFragment;
import cn.soldalix.groups.ui.fragment.EvaluateConvertFragment;
import cn.soldalix.groups.ui.fragment.ExamGradeEditFragment;
import cn.soldalix.groups.ui.fragment.GraduateListFragment;
import cn.soldalix.groups.ui.fragment.GroupApplyListFragment;
import cn.soldalix.groups.ui.fragment.GroupNoticeFragment;
import cn.soldalix.groups.ui.fragment.GroupUnActiveMemberFragment;
import cn.soldalix.groups.ui.fragment.ListSimpleFragment;
import cn.soldalix.groups.ui.fragment.MessageVisualRangeFragment;
import cn.soldalix.groups.ui.fragment.ModelEssayMessageDetailFragment;
import cn.soldalix.groups.ui.fragment.MyCourseListNewFragment;
import cn.soldalix.groups.ui.fragment.MyExerciseCategoryFragment;
import cn.soldalix.groups.ui.fragment.MyVcResourceMessageListFragment;
import cn.soldalix.groups.ui.fragment.PracticeMessageListFragment;
import cn.soldalix.groups.ui.fragment.PraxisSortFragment;
import cn.soldalix.groups.ui.fragment.PublishApprovalFragment;
import cn.soldalix.groups.ui.fragment.PublishCruxSummaryFragment;
import cn.soldalix.groups.ui.fragment.PublishNoticeBoardFragment;
import cn.soldalix.groups.ui.fragment.ReadInfoCycleSettingFragment;
import cn.soldalix.groups.ui.fragment.ReadInfoListFragment;
import cn.soldalix.groups.ui.fragment.SchoolDutyTableFragment;
import cn.soldalix.groups.ui.fragment.SearchAddressFragment;
import cn.soldalix.groups.ui.fragment.SearchFragment;
import cn.soldalix.groups.ui.fragment.SearchNoticeBoardFragment;
import cn.soldalix.groups.ui.fragment.SearchPlaceReserveFragment;
import cn.soldalix.groups.ui.fragment.SearchPrincipalMailBoxFragment;
import cn.soldalix.groups.ui.fragment.SearchSubscriberFragment;
import cn.soldalix.groups.ui.fragment.SelectAllFragment;
import cn.soldalix.groups.ui.fragment.SelectChapterFragment;
import cn.soldalix.groups.ui.fragment.SiteShareMessageListFragment;
import cn.soldalix.groups.ui.fragment.SmsUnableFragment;
import cn.soldalix.groups.ui.fragment.SummaryExpandHistoryFragment;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.ui.fragment.TeacherEvaluateResultFragment;
import cn.soldalix.groups.ui.fragment.TextInputFragment;
import cn.soldalix.groups.ui.fragment.UsageSummaryFragment;
import cn.soldalix.groups.ui.publish.PublishResearchWorkFragment;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class NormalActivity extends MGBaseFragmentActivity {

    /**
     * This is declared but not read or written by any method in this class.
     */
    private boolean needsRefresh;

    /**
     * 创建联系人列表界面Intent
     *
     * @param context 上下文
     * @param preSelectedIds 预选的id
     * @param categoryName 栏目名
     * @param categoryType 栏目类型
     * @param contactId 联系人id
     * @param contactName 联系人名字
     * @param selectType 选择类型
     * @return Intent
     */
    public static Intent createContactSelectIntent(Context context, String preSelectedIds, String categoryName,
                                                   String categoryType, String contactId,
                                                   String contactName, int selectType) {
        Intent intent = createFragmentIntent(context, ContactSelectFragment.class);
        // A blank or null preSelectedIds adds no "selected_ids_in" extra at all, so the receiver
        // sees a missing key rather than an empty list. A non-empty value is wrapped whole as the
        // single element of a one-item list; it is not split, so "a,b" arrives as one entry "a,b".
        if (!StringUtils.isEmpty(preSelectedIds)) {
            ArrayList<String> preselectedList = new ArrayList<>();
            preselectedList.add(preSelectedIds);
            // This is stored as an ArrayList of strings, so the reader has to fetch it as a string
            // list, not as one string.
            intent.putExtra("selected_ids_in", preselectedList);
        }
        intent.putExtra("category_type", categoryType);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("select_type", selectType);
        return intent;
    }

    public static Intent createCategoryEditIntent(Context context, String groupId, String groupNumber, String messageType, String categoryName, String msgId, String msgName) {
        Intent intent = createFragmentIntent(context, CourseCategorySummaryFragment.class);
        // putGroupExtras receives messageType in the group-name position and categoryName in the
        // group-type position.
        putGroupExtras(intent, groupId, groupNumber, messageType, categoryName);
        intent.putExtra("category_id", msgId);
        // This "category_name" comes from msgName. putGroupExtras does not write this key here, so
        // this value is the one the receiver reads.
        intent.putExtra("category_name", msgName);
        return intent;
    }

    public static Intent createPracticeGroupIntent(Context context, String groupId, String groupNumber, String groupName, String groupType,
                                                   String practiceId, String practiceName, String messageType) {
        Intent intent = createFragmentIntent(context, MyExerciseCategoryFragment.class);
        intent.putExtra("practice_id", practiceId);
        intent.putExtra("practice_name", practiceName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createChapterPracticeIntent(Context context, String chapterId, String chapterName,
                                                       String groupId, String groupNumber, String groupName,
                                                       String groupType, String messageType, String practiceId) {
        Intent intent = createFragmentIntent(context, PracticeMessageListFragment.class);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_name", chapterName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("practice_id", practiceId);
        return intent;
    }

    public static Intent createGradeReportIntent(Context context, String title, String userId, String gradeName, String messageType,
                                                 String groupNumber, String startTime, String endTime, String queryType, String categoryId) {
        Intent intent = createFragmentIntent(context, CustomInnerSummaryFragment.class);
        intent.putExtra("title", title);
        // The keys here mix two styles, camelCase ("userId", "queryType", "categoryId") and
        // snake_case. The receiver reads them under these exact spellings.
        intent.putExtra("userId", userId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("queryType", queryType);
        intent.putExtra("categoryId", categoryId);
        return intent;
    }

    /**
     * 创建课程资源列表的Intent
     *
     * @param context 上下文
     * @param groupId 关联的班级 id
     * @param groupNumber 关联的班级 group number
     * @param groupName 关联的班级 name
     * @param groupType 关联的班级 type
     * @param targetType 消息类型
     * @param rightFrom 课程类型
     * @param fromName 课程编号
     * @param toName 课程名字
     * @param courseName 栏目id
     * @param cataLogName 栏目名字
     * @return 课程资源列表的Intent
     */
    public static Intent createCourseCategoryIntent(Context context,String groupId,String groupNumber,String groupName,String groupType,
                                             String targetType,String rightFrom, String fromName,String toName,String courseName,String cataLogName) {
        Intent intent = createFragmentIntent(context, MyVcResourceMessageListFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", targetType);
        // These three course fields come from arguments named rightFrom, fromName and toName, in
        // that order. Their position, not their names, decides the keys.
        intent.putExtra("course_type", rightFrom);
        intent.putExtra("course_number", fromName);
        intent.putExtra("course_name", toName);
        // courseName fills "category_id" and cataLogName fills "category_name".
        intent.putExtra("category_id",courseName);
        intent.putExtra("category_name",cataLogName);
        return intent;
    }

    public static Intent createSummaryReportIntent(Context context, String groupName, String messageType, String messageExtensionString, String titledString, String result, boolean b) {
        Intent intent = createFragmentIntent(context, SummaryFragment.class);
        // The values are mapped by position: the first string is "title", then "grade_name",
        // "message_type" and "group_number", followed by the JSON payload.
        intent.putExtra("title", groupName);
        intent.putExtra("grade_name", messageType);
        intent.putExtra("message_type", messageExtensionString);
        intent.putExtra("group_number", titledString);
        intent.putExtra("json_string", result);
        // The boolean marks the screen as a sub report. It is stored under "is_sub_report" as
        // given.
        intent.putExtra("is_sub_report", b);
        return intent;
    }

    /**
     * 创建带群组关系的Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupName 群名字
     * @param groupNumber 群number
     * @param messageType 消息类型
     * @param dataList 群组关系，序列化为json传入
     * @param groupInfos 额外的群组，序列化为json传入
     * @return 带群组关系的Intent
     */
    public static Intent createGroupRelationIntent(Context context, String groupId, String groupName, String groupNumber, String messageType, ArrayList<GroupRelationInfo> dataList, ArrayList<GroupRelationInfo> groupInfos) {
        Intent intent = createFragmentIntent(context, PublishEvaluateTeacherFragment.class);
        // The group type is passed as null, so "group_type" is not filled from any argument of
        // this method.
        putGroupExtras(intent, groupId, groupNumber, groupName, null);
        intent.putExtra("message_type", messageType);
        // The relation list is sent only when it is non-null and has at least one element,
        // serialized to JSON with the shared Gson instance. An empty list and null both leave
        // "json_string" absent, so the receiver cannot tell them apart.
        if (dataList != null && !dataList.isEmpty()) {
            intent.putExtra("json_string",
                    GsonUtil.getGson().toJson(dataList));
        }
        // This follows the same rule as above. "extra_groups" is written only for a non-empty
        // list, so zero extra groups means the key is missing.
        if (groupInfos != null && !groupInfos.isEmpty()) {
            intent.putExtra("extra_groups",
                    GsonUtil.getGson().toJson(groupInfos));
        }
        withBackEnabled(intent);
        // disableSwipeBack runs after withBackEnabled, so the screen keeps back enabled while the
        // swipe gesture is turned off.
        disableSwipeBack(intent);//禁掉手动返回
        // The value 2 is passed through to withSimValue unchanged.
        withSimValue(intent, 2);

        return intent;
    }

    public static Intent createGradeSubReportIntent(Context context, String title, String messageType, String groupName, String jsonString, boolean b) {
        Intent intent = createFragmentIntent(context, UsageSummaryFragment.class);
        intent.putExtra("title", title);
        // messageType is stored as "grade_name" and groupName as "group_number". Keep the caller's
        // argument order in step with this mapping.
        intent.putExtra("grade_name", messageType);
        intent.putExtra("group_number", groupName);
        intent.putExtra("json_string", jsonString);
        intent.putExtra("is_sub_report", b);
        return intent;
    }

    /**
     * 创建可以输入文本的Intent
     *
     * @param context 上下文
     * @param text 默认的文本内容
     * @param isAddEnable 是否可以增加
     * @return 可以输入文本的Intent
     */
    public static Intent createTextAddIntent(Context context, String text, boolean isAddEnable) {
        Intent intent = createFragmentIntent(context, PraxisSortFragment.class);
        intent.putExtra("text", text);
        intent.putExtra("is_add_enable", isAddEnable);
        return intent;
    }

    /**
     * This applies two settings in order. The wf value 1 goes through withWfValue, then "na_waf"
     * is set to 1152 through putWafFlag. The same intent object is returned so calls can be
     * chained.
     */
    public static Intent applyDefaultFlags(Intent intent) {
        withWfValue(intent, 1);
        putWafFlag(intent, 1152);
        return intent;
    }

    /**
     * This stores the int as given under "na_waf". A later call replaces the earlier value,
     * because Intent extras hold one value per key.
     */
    public static Intent putWafFlag(Intent intent, int waf) {
        return intent.putExtra("na_waf", waf);
    }

    /**
     * This sets or replaces "group_type" on an existing intent and returns nothing.
     */
    public static void putGroupType(Intent intent, String groupType) {
        intent.putExtra("group_type", groupType);
    }

    /**
     * 创建Home Intent
     *
     * @param context 上下文
     * @return Home Intent
     */
    public static Intent createHomeIntent(Context context) {
        return createFragmentIntent(context, GraduateListFragment.class);
    }

    /**
     * 创建栏目选项类型Intent
     *
     * @param context 上下文
     * @param options 栏目选项类型
     * @return 栏目选项类型Intent
     */
    public static Intent createOptionsIntentD(Context context, SearchFragment.SearchParams options) {
        // options must not be null, because toJson() is called on it directly. The whole parameter
        // object travels as one JSON string under "options".
        return createFragmentIntent(context, SearchNoticeBoardFragment.class).putExtra("options", options.toJson());
    }

    /**
     * 获取显示文本的Intent
     *
     * @param context 上下文
     * @param text 要显示文本
     * @return 显示文本的Intent
     */
    public static Intent createTextIntentD(Context context, String text) {
        Intent intent = createFragmentIntent(context, TextInputFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    /**
     * 创建带title的Intent
     *
     * @param context 上下文
     * @param groupId 栏目id
     * @param categoryId 标题
     * @return 带title的Intent
     */
    public static Intent createCategoryTitleIntent2(Context context, String groupId, String categoryId) {
        Intent intent = createFragmentIntent(context, CourseCatalogFragment.class);
        // The first argument is written under "category_id" and the second under "title". Callers
        // must respect that positional order rather than the parameter names.
        intent.putExtra("category_id", groupId);
        intent.putExtra("title", categoryId);
        return intent;
    }

    /**
     * 创建群公告的Intent
     *
     * @param context 上下文
     * @param groupNumber 群组number
     * @param groupId 群组id
     * @param groupName 群组名字
     * @return 群公告的Intent
     */
    public static Intent createGroupNoticeIntent(Context context, String groupNumber, String groupId, String groupName) {
        Intent intent = createFragmentIntent(context, GroupNoticeFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, null);
        return intent;
    }

    /**
     * 创建评分的Intent
     *
     * @param context 上下文
     * @param title 标题
     * @param key 群id
     * @param second 群number
     * @param text 评分类型
     * @return 评分的Intent
     */
    public static Intent createRatingIntent(Context context, String title, String key, String second, String text) {
        Intent intent = createFragmentIntent(context, ClassItemRatingFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("group_id", key);
        intent.putExtra("group_number", second);
        intent.putExtra("ratingType", text);
        return intent;
    }

    /**
     * 创建群组消息类型Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupNumber 群number
     * @param groupName 群组名字
     * @param groupType 群类型
     * @param messageType 消息类型
     * @return 群组消息类型Intent
     */
    public static Intent createGroupMessageTypeIntent(Context context, String groupId, String groupNumber,
                                                      String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, MessageVisualRangeFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * 创建带副标题的跳转
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupNumber 群number
     * @param groupType 群类型
     * @param groupName 群组名字
     * @param title 标题
     * @param subTitle 副标题
     * @return 自定义Intent
     */
    public static Intent createTitledReportIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String title, String subTitle) {
        Intent intent = createFragmentIntent(context, CourseCardMessageFragment.class);
        // The sim value is set before the group extras. The two write to unrelated settings, so
        // the order only matters if they share a key.
        withSimValue(intent, 18);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("title", title);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    /***
     * 创建搜索结果intent
     *
     * @param context 上下文
     * @param keyword 搜索关键字
     * @param gradeName 年级名字
     * @param courseName 课程名字
     * @param versionName 版本名字
     * @param gradeId 年级id
     * @param courseId 课程id
     * @param versionId 版本id
     * @return 搜索结果intent
     */
    public static Intent createSearchTagIntent(Context context, String keyword, String gradeName, String courseName, String versionName, String gradeId, String courseId, String versionId) {
        Intent intent = createFragmentIntent(context, AddGroupSearchResultFragment.class);
        intent.putExtra("search_keyword", keyword);
        intent.putExtra("search_tag_gradename", gradeName);
        intent.putExtra("search_tag_coursename", courseName);
        intent.putExtra("search_tag_versionname", versionName);
        intent.putExtra("search_tag_grade_id", gradeId);
        intent.putExtra("search_tag_course_id", courseId);
        intent.putExtra("search_tag_versionname_id", versionId);
        return intent;
    }

    /**
     * 创建群类别的Intent
     *
     * @param context     上下文
     * @param groupId     群id
     * @param groupNumber 群number
     * @param groupName   群名字
     * @param groupType   群类型
     * @param categoryId  类别的id
     * @param subTitle    副标题
     * @param type        类型
     * @param messageType 消息类型
     * @return 群类别的Intent
     */
    public static Intent createGroupCategoryIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String categoryId, String subTitle, String type, String messageType) {
        Intent intent = createFragmentIntent(context, ApprovalPersonFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("type", type);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createMessageDetailIntent(Context context, String groupId, String groupNumber,
                                               String groupType, String groupName, String msgId, String messageType,
                                                   String fromUserId,String text,String userId) {
        Intent intent = createFragmentIntent(context, MessageReplyFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        // The key is spelled "messaeg_from_user_id" and must match the reader's key character for
        // character. Changing the spelling on only one side loses the value.
        intent.putExtra("messaeg_from_user_id", fromUserId);
        intent.putExtra("text",text);
        intent.putExtra("userId",userId);
        withBackEnabled(intent);
        return intent;
    }

    /**
     * 创建学生推屏的Intent
     *
     * @param context 上下文
     * @param key 键
     * @param value 值
     * @param groupType 群类型
     * @param to 改到
     * @param isStudentPushScreen 是否学生推屏
     * @return 学生推屏的Intent
     */
    public static Intent createStudentPushIntent(Context context, String key, String value,
                                                 String groupType, String to,
                                                 boolean isStudentPushScreen) {
        // The key, value, group type and target all go through createBaseIntent. This method only
        // adds the "is_student_push_screen" boolean on top.
        Intent intent = createBaseIntent(context, key, value, groupType, to);
        intent.putExtra("is_student_push_screen", isStudentPushScreen);
        return intent;
    }

    public static Intent createExamGradeIntent(Context context, String text, boolean addNewGrade) {
        Intent intent = createFragmentIntent(context, ExamGradeEditFragment.class);
        intent.putExtra("text", text);
        intent.putExtra("exam_add_new_grade", addNewGrade);
        withBackEnabled(intent);
        // Back and ss are both enabled for this editor, alongside the text and the new-grade flag.
        withSsEnabled(intent);
        return intent;
    }

    /**
     * 禁止返回手势
     *
     * @param intent intent
     * @return intent
     */
    public static Intent disableSwipeBack(Intent intent) {
        // This always writes true and returns the same intent, so it can be chained. There is no
        // variant here that re-enables swipe.
        return intent.putExtra("disable_swipe_back", true);
    }

    /**
     * This writes "text" and returns the same intent. A second call replaces the earlier text.
     */
    public static Intent putTextExtra(Intent intent, String text) {
        intent.putExtra("text", text);
        return intent;
    }

    /**
     * 创建简单列表的Intent
     *
     * @param context 上下文
     * @return 简单列表的Intent
     */
    public static Intent createListIntent(Context context) {
        return createFragmentIntent(context, ListSimpleFragment.class);
    }

    /**
     * 创建栏目选项类型Intent
     *
     * @param context 上下文
     * @param options 栏目选项类型
     * @return 栏目选项类型Intent
     */
    public static Intent createOptionsIntentE(Context context, SearchFragment.SearchParams options) {
        // This has the same contract as the other options builders: a non-null SearchParams,
        // serialized once to JSON under "options".
        return createFragmentIntent(context, SearchPlaceReserveFragment.class).putExtra("options", options.toJson());
    }

    /**
     * 创建显示文本的Intent
     *
     * @param context 上下文
     * @param text 要显示文本
     * @return 显示文本的Intent
     */
    public static Intent createTextDisplayIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, ReadInfoCycleSettingFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    /**
     * 创建带title的Intent
     *
     * @param context 上下文
     * @param categoryId 栏目id
     * @param title 栏目标题
     * @return 带title的Intent
     */
    public static Intent createCategoryNameIntent(Context context, String categoryId, String title) {
        Intent intent = createFragmentIntent(context, CourseCollegeCatalogFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * 创建带栏目的Intent
     *
     * @param context 上下文
     * @param categoryId 栏目id
     * @param categoryName 栏目名称
     * @param num 群number
     * @return 带栏目的Intent
     */
    public static Intent createCategoryGroupIntent(Context context, String categoryId, String categoryName, String num) {
        Intent intent = createFragmentIntent(context, ReadInfoListFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("group_number", num);
        return intent;
    }

    /**
     * 创建可以输入文本的Intent
     *
     * @param context 上下文
     * @param text 要修改文本
     * @param msgId 消息id
     * @param groupNumber 群number
     * @param groupName 群名字
     * @return 可以输入文本的Intent
     */
    public static Intent createMsgTextIntent(Context context, String text,String msgId, String groupNumber, String groupName) {
        // Each putExtra returns the same intent, so this chain builds one intent carrying text,
        // group number, group name and message id.
        return createFragmentIntent(context, PublishNoticeBoardFragment.class).
                putExtra("text", text).
                putExtra("group_number", groupNumber).
                putExtra("group_name", groupName).
                putExtra("msg_id", msgId);
    }

    /**
     * 创建带副标题的跳转
     *
     * @param context 上下文
     * @param studentId 学生id
     * @param subTitle 副标题
     * @param groupId 群id
     * @param groupNumber 群number
     * @param groupName 群组名字
     * @return 自定义Intent
     */
    public static Intent createContactSubTitleIntent(Context context, String studentId, String subTitle, String groupId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, TeacherEvaluateResultFragment.class);
        intent.putExtra("contact_id", studentId);
        intent.putExtra("sub_title", subTitle);
        putGroupExtras(intent, groupId, groupNumber, groupName, null);
        return intent;
    }

    /**
     * 创建第一个栏目
     *
     * @param context 上下文
     * @param preSelectedId 预选的id
     * @param categoryName 栏目名字
     * @param messageType 消息类型
     * @param groupId 群id
     * @param groupNumber 群number
     * @param groupName 群名字
     * @return 第一个栏目的Intent
     */
    public static Intent createFirstCategoryIntent(Context context, String preSelectedId, String categoryName,
                                                   String messageType, String groupId,
                                                   String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, BaseListFragment2.class);
        // This follows the same rule as the contact selector. An empty or null id leaves
        // "selected_ids_in" unset, and a non-empty id becomes the only element of a one-item list.
        if (!StringUtils.isEmpty(preSelectedId)) {
            ArrayList<String> preselectedList = new ArrayList<>();
            preselectedList.add(preSelectedId);
            intent.putExtra("selected_ids_in", preselectedList);
        }
        intent.putExtra("category_name", categoryName);
        // "is_first" is always false here, whatever the method name suggests, and no parameter can
        // change it.
        intent.putExtra("is_first", false);
        intent.putExtra("message_type", messageType);
        putGroupExtras(intent, groupId, groupNumber, groupName, null);
        return intent;
    }

    /**
     * 创建联系人列表界面Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupNumber 群组number
     * @param groupName 群组名字
     * @param groupType 群类型
     * @param contactId 联系人id
     * @param contactName 联系人名字
     * @param season 学期
     * @return  联系人列表界面Intent
     */
    public static Intent createGroupContactIntent(Context context, String groupId,
                                                  String groupNumber, String groupName,
                                                  String groupType, String contactId, String contactName, String season) {
        Intent intent = createFragmentIntent(context, PublishCruxSummaryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("season", season);
        return intent;
    }

    /**
     *
     * @param context 上下文
     * @param groupId 群组id
     * @param groupNumber 群组number
     * @param groupName 群组名字
     * @param groupType 群组类型
     * @param messageType 消息类型
     * @param type 类型
     * @param extensionJson 扩展json
     * @param msgId 消息id
     * @return 扩展Intent
     */
    public static Intent createExtensionIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String type, String extensionJson, String msgId) {
        Intent intent = createFragmentIntent(context, DictationAnswerFragment.class);
        intent.putExtra("message_type", messageType);
        intent.putExtra("type", type);
        intent.putExtra("extension_json", extensionJson);
        intent.putExtra("msg_id", msgId);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        withBackEnabled(intent);
        return intent;
    }

    /**
     * 创建全选的Intent
     *
     * @param context 上下文
     * @param groupType 群number
     * @param selectAll 全选
     * @return 全选的Intent
     */
    public static Intent createSelectAllIntent(Context context, String groupType, boolean selectAll) {
        // The groupType argument is written under "group_number".
        return createFragmentIntent(context, SelectAllFragment.class).putExtra("group_number", groupType).
                putExtra("select_all", selectAll);
    }

    /**
     * 创建默认列表的Intent
     *
     * @param context 上下文
     * @return 默认列表的Intent
     */
    public static Intent createDefaultListIntent(Context context) {
        return createFragmentIntent(context, DefaultListFragment.class);
    }

    /**
     * 创建栏目选项类型Intent
     *
     * @param context 上下文
     * @param options 栏目选项类型
     * @return 栏目选项类型Intent
     */
    public static Intent createOptionsIntentF(Context context, SearchFragment.SearchParams options) {
        // options is serialized with toJson() under "options". A null argument fails before the
        // intent is returned.
        return createFragmentIntent(context, SearchPrincipalMailBoxFragment.class).putExtra("options", options.toJson());
    }

    /**
     * 创建显示文本的Intent
     *
     * @param context 上下文
     * @param text 要显示文本
     * @return 显示文本的Intent
     */
    public static Intent createGroupNumberIntent3(Context context, String text) {
        Intent intent = createFragmentIntent(context, DutyDayTimeSelectFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    /**
     * 创建消息编号的Intent
     *
     * @param context 上下文
     * @param msgId 消息id
     * @param groupNumber 群组number
     * @return 消息编号的Intent
     */
    public static Intent createMsgNumberIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, HomeworkUnCommitFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * 创建群组类型Intent
     *
     * @param context 上下文
     * @param groupNumber 群number
     * @param groupName 群组名字
     * @param groupType 群组类型
     * @return 群组类型Intent
     */
    public static Intent createGroupTypeIntent(Context context, String groupNumber,
                                               String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, GroupUnActiveMemberFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /**
     * 创建群组申请列表界面Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupNumber 群group number
     * @param groupName 群组名字
     * @param groupType 群组类型
     * @return 群组申请列表界面
     */
    public static Intent createBoardIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, GroupApplyListFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /**
     * 创建群成员列表界面Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupName 群组名字
     * @param groupNumber 群组number
     * @param parentId 上级id
     * @param subTitle 副标题
     * @return 群成员列表界面Intent
     */
    public static Intent createParentSubIntent(Context context, String groupId, String groupName, String groupNumber, String parentId, String subTitle) {
        Intent intent = createFragmentIntent(context, ClassGroupMemberFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, null);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    /**
     * 创建带title的Intent
     *
     * @param context 上下文
     * @param title 标题
     * @param groupId 群id
     * @param groupNumber 群number
     * @param groupName 群名字
     * @param groupType 群类型
     * @param messageType 消息类型
     * @return 带title的Intent
     */
    public static Intent createTitledMessageIntent(Context context, String title,
                                                   String groupId, String groupNumber, String groupName,
                                                   String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, SelectChapterFragment.class);
        intent.putExtra("title", title);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * 创建消息的Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupNumber 群number
     * @param groupName 群名字
     * @param groupType 群类型
     * @param messageType 消息类型
     * @param jsonString json数据，为空时不传
     * @param messageId 消息id，为空时不传
     * @return 消息的Intent
     */
    public static Intent createMessageJsonIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String jsonString, String messageId) {
        Intent intent = createFragmentIntent(context, MessageDetailFragment.class);
        intent.putExtra("message_type", messageType);
        // isNotBlank keeps empty and whitespace-only JSON out of the intent, so "json_string" is
        // either real content or absent.
        if (StringUtils.isNotBlank(jsonString)) {
            intent.putExtra("json_string", jsonString);
        }
        // The message id is written only when it is not blank. Note this method uses the key
        // "message_id", while most other builders here use "msg_id".
        if (StringUtils.isNotBlank(messageId)) {
            intent.putExtra("message_id", messageId);
        }
        // Group extras are added after the message fields. A key written by putGroupExtras would
        // replace an earlier value with the same key.
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent createResourceIntent(Context context) {
        Intent intent = createFragmentIntent(context, SearchSubscriberFragment.class);
        // The value 34 is passed through to withSimValue unchanged. This builder adds no other
        // extras.
        withSimValue(intent, 34);
        return intent;
    }

    /**
     * 创建栏目选项类型Intent
     *
     * @param context 上下文
     * @param options 栏目选项类型
     * @return 栏目选项类型Intent
     */
    public static Intent createOptionsIntentG(Context context, SearchFragment.SearchParams options) {
        // The SearchParams are serialized to a JSON string here rather than passed as an object.
        // The receiver must parse "options" back.
        Intent intent = createFragmentIntent(context, SiteShareMessageListFragment.class);
        intent.putExtra("options", options.toJson());
        return intent;
    }

    public static Intent createTitleIntentG(Context context, String title) {
        Intent intent = createFragmentIntent(context, SmsUnableFragment.class);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createMsgNumberIntentG(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, HomeworkOneKeyScoreFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createMsgFromUserIntent(Context context, String groupId, String msgId, String fromUserId) {
        Intent intent = createFragmentIntent(context, HomeworkScoreNewFragment.class);
        // The first id argument is written under "msg_id" and the second under "group_number".
        // Callers must pass them in that positional order.
        intent.putExtra("msg_id", groupId);
        intent.putExtra("group_number", msgId);
        // This uses the same "messaeg_from_user_id" key as the reply screen. Keep the spelling
        // identical wherever it is read.
        intent.putExtra("messaeg_from_user_id", fromUserId);
        return intent;
    }

    /**
     * 获取群组的Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param numble 群number
     * @param name 群名字
     * @param groupType 群类型
     * @return 群组的Intent
     */
    public static Intent createGroupIntent(Context context, String groupId, String numble, String name, String groupType) {
        Intent intent = createFragmentIntent(context, ClientMessageListFragment.class);
        putGroupExtras(intent, groupId, numble, name, groupType);
        return intent;
    }

    /**
     * 获取消息报告的Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupNumber 群number
     * @param groupType 群组类型
     * @param groupName 群名字
     * @param msgId 消息id
     * @return 消息报告的Intent
     */
    public static Intent createMsgReportIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, CrmChannelInfoFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /**
     * 获取发布审批的Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupNumber 群number
     * @param groupName 群名字
     * @param messageType 消息类型
     * @param categoryId 类别id
     * @param categoryName 类别名字
     * @return 发布审批的Intent
     */
    public static Intent createCategoryJumpIntent(Context context, String groupId, String groupNumber, String groupName, String messageType, String categoryId, String categoryName) {
        Intent intent = createFragmentIntent(context, PublishApprovalFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, null);
        intent.putExtra("message_type", messageType);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        withBackEnabled(intent);
        // This screen enables both back and ss after the group and category extras.
        withSsEnabled(intent);
        return intent;
    }

    /**
     * 创建资源委托Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupName 群组名字
     * @param groupNumber 群组编号
     * @param groupType 群类型
     * @param style 样式
     * @param messageType 消息类型
     * @param keyState 关键字状态
     * @return 资源委托Intent
     */
    public static Intent createResourceDelegateIntent(Context context, String groupId, String groupName, String groupNumber, String groupType, String style, String messageType, String keyState) {
        // This delegates to buildTemplateIntent with a fixed false flag and 0. Only the group
        // fields, style, message type and key state vary between calls.
        return buildTemplateIntent(context, groupId, groupName, groupNumber, groupType, style, false, 0, messageType, keyState);
    }

    /**
     * 获取空列表的Intent
     *
     * @param context 上下文
     * @return 空列表的Intent
     */
    public static Intent createEmptyIntent(Context context) {
        return createFragmentIntent(context, EmptyFragment.class);
    }

    /**
     * 创建栏目选项类型Intent
     *
     * @param context 上下文
     * @param options 栏目选项类型
     * @return 栏目选项类型Intent
     */
    public static Intent createOptionsIntentH(Context context, SearchFragment.SearchParams options) {
        // Back is enabled after the options are attached. A null options argument throws before
        // that step runs.
        Intent intent = createFragmentIntent(context, ModelEssayMessageDetailFragment.class).putExtra("options", options.toJson());
        withBackEnabled(intent);
        return intent;
    }

    public static Intent createTitleIntentH(Context context, String title) {
        return createFragmentIntent(context, SearchAddressFragment.class).putExtra("title", title);
    }

    public static Intent createCategoryIntentH(Context context, String groupId, String categoryId) {
        Intent intent = createFragmentIntent(context, CategoryWeekListFragment.class);
        // The groupId argument is stored as "category_id" and categoryId as "title". The position
        // of each argument decides its key.
        intent.putExtra("category_id", groupId);
        intent.putExtra("title", categoryId);
        return intent;
    }

    public static Intent createAreaIntent(Context context, String groupId, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, SchoolDutyTableFragment.class);
        // The argument named groupId fills "group_number", and groupType fills "area_id".
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("area_id", groupType);
        return intent;
    }

    /**
     * 创建联系人列表界面Intent
     *
     * @param context 上下文
     * @param conId 联系人id
     * @param subTitle 副标题
     * @param remark 群id
     * @param status 群number
     * @return Intent
     */
    public static Intent createContactGroupIntent(Context context, String conId, String subTitle, String remark, String status) {
        Intent intent = createFragmentIntent(context, EvaluateConvertFragment.class);
        intent.putExtra("contact_id", conId);
        intent.putExtra("sub_title", subTitle);
        // remark is stored as "group_id" and status as "group_number".
        intent.putExtra("group_id", remark);
        intent.putExtra("group_number", status);
        return intent;
    }

    public static Intent createMsgAbilityIntent(Context context, String msgId, String messageType, String groupId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, PublishResearchWorkFragment.class);
        intent.putExtra("msg_id", msgId);
        // workAction is always 2 for this builder. The message id, type and group extras supply
        // the rest.
        intent.putExtra("workAction", 2);
        intent.putExtra("message_type", messageType);
        putGroupExtras(intent, groupId, groupNumber,groupName, null);
        return intent;
    }

    /**
     * 创建资源模型Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupNumber 群number
     * @param groupName 群名字
     * @param groupType 群类型
     * @param resourceModel 资源模型
     * @param messageType 消息类型
     * @return 资源模型Intent
     */
    public static Intent createResourceModelIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String resourceModel, String messageType) {
        Intent intent = createFragmentIntent(context, MyCourseListNewFragment.class);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("message_type", messageType);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        withBackEnabled(intent);
        // This screen enables both back and ss, in the same order as the other builders that use
        // both.
        withSsEnabled(intent);
        return intent;
    }

    /**
     * 创建定时群组Intent
     *
     * @param context 上下文
     * @param title 标题
     * @param groupType 群组类型
     * @param content 群组名字
     * @param groupName 消息类型
     * @param messageType 群组number
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 定时群组Intent
     */
    public static Intent createTimedGroupIntent(Context context, String title, String groupType, String content, String groupName, String messageType, String startTime, String endTime) {
        Intent intent = createFragmentIntent(context, SummaryExpandHistoryFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("group_type", groupType);
        // These keys follow argument position: content fills "group_name", groupName fills
        // "message_type", and messageType fills "group_number".
        intent.putExtra("group_name", content);
        intent.putExtra("message_type", groupName);
        intent.putExtra("group_number", messageType);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        // back and ss are enabled last, after every data extra is written.
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    /**
     * 创建可以输入文本的Intent
     *
     * @param context 上下文
     * @return 可以输入文本的Intent
     */
    public static Intent createFlagIntent(Context context) {
        Intent intent = createFragmentIntent(context, EditSingleTextFragment.class);
        // The value 36 goes to withSimValue. No text is preset, so the edit screen starts with
        // whatever it defaults to.
        withSimValue(intent, 36);
        return intent;
    }
}
