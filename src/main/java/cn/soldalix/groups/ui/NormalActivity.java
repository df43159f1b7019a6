package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import cn.soldalix.architecture.appraisal.TeacherAppraisalStatisticsDetailFragment;
import cn.soldalix.architecture.crm.AddClientFragment;
import cn.soldalix.architecture.crm.ClientContactInfoFragment;
import cn.soldalix.architecture.crm.ClientGroupFragment;
import cn.soldalix.architecture.crm.ClientListFragment;
import cn.soldalix.architecture.crm.SelectCrmClientListFragment;
import cn.soldalix.architecture.crm.contract.PublishCrmContractFragment;
import cn.soldalix.architecture.crm.fragments.CrmProjectDetailFragment;
import cn.soldalix.architecture.scancode.ScanConfirmSignFragment;
import cn.soldalix.architecture.scancode.ScanLoginFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PublishGroupWorkChildMessageFragment;
import cn.soldalix.groups.ui.fragment.AddCourseColumnFragment;
import cn.soldalix.groups.ui.fragment.AddGroupFragment;
import cn.soldalix.groups.ui.fragment.ApprovalManagerFragment;
import cn.soldalix.groups.ui.fragment.ApprovalPersonManagerFragment;
import cn.soldalix.groups.ui.fragment.CourseDiscoveryFragment;
import cn.soldalix.groups.ui.fragment.DiscoveryCategoryFragment;
import cn.soldalix.groups.ui.fragment.EditCategoryFragment;
import cn.soldalix.groups.ui.fragment.EditCustomFieldFragment;
import cn.soldalix.groups.ui.fragment.EvaluationApproveListFragment;
import cn.soldalix.groups.ui.fragment.ExamResultSummaryFragment;
import cn.soldalix.groups.ui.fragment.ExerciseCategoryFragment;
import cn.soldalix.groups.ui.fragment.ExerciseListFragment;
import cn.soldalix.groups.ui.fragment.GroupInfoFragment;
import cn.soldalix.groups.ui.fragment.GroupManagersFragment;
import cn.soldalix.groups.ui.fragment.MedalCollegeFragment;
import cn.soldalix.groups.ui.fragment.ModifyMobileFragment;
import cn.soldalix.groups.ui.fragment.OfflineGroupInfoFragment;
import cn.soldalix.groups.ui.fragment.PracticePassFragment;
import cn.soldalix.groups.ui.fragment.PraxisAnswerDetailFragment;
import cn.soldalix.groups.ui.fragment.PraxisAnswerFragment;
import cn.soldalix.groups.ui.fragment.PraxisCorrectListFragment;
import cn.soldalix.groups.ui.fragment.PraxisRankFragment;
import cn.soldalix.groups.ui.fragment.PraxisSortResultFragment;
import cn.soldalix.groups.ui.fragment.PraxisTeacherFragment;
import cn.soldalix.groups.ui.fragment.PublishClassWorkMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishGroupMessageFragment;
import cn.soldalix.groups.ui.fragment.AddGroupSearchNewFragment;
import cn.soldalix.groups.ui.fragment.PublishInvoiceFragment;
import cn.soldalix.groups.ui.fragment.PublishOperationFragment;
import cn.soldalix.groups.ui.fragment.PublishSiteShareMessageFragment;
import cn.soldalix.groups.ui.fragment.ReadTaskCompletedFragment;
import cn.soldalix.groups.ui.fragment.ReadTaskRankListFragment;
import cn.soldalix.groups.ui.fragment.RecommendToSchoolFragment;
import cn.soldalix.groups.ui.fragment.SchoolGraduateClassFragment;
import cn.soldalix.groups.ui.fragment.SearchPracticeMessageListFragment;
import cn.soldalix.groups.ui.fragment.SelectColumnFragment;
import cn.soldalix.groups.ui.fragment.SelectGroupMessageFragment;
import cn.soldalix.groups.ui.fragment.SelectExpenditureCategoryFragment;
import cn.soldalix.groups.ui.fragment.SelectForwardUrlFragment;
import cn.soldalix.groups.ui.fragment.SelectHandOverPostTypeFragment;
import cn.soldalix.groups.ui.fragment.SelectInvoiceAddressFragment;
import cn.soldalix.groups.ui.fragment.SelectMessagePrivateMembersFragment;
import cn.soldalix.groups.ui.fragment.SelectPeriodFragment;
import cn.soldalix.groups.ui.fragment.SelectPlaceFragment;
import cn.soldalix.groups.ui.fragment.SelectShowCategoryFragment;
import cn.soldalix.groups.ui.fragment.ShopGroupPurchaseFragment;
import cn.soldalix.groups.ui.fragment.SingleStudentPraxisDetailFragment;
import cn.soldalix.groups.ui.fragment.SubscriberDetailFragment;
import cn.soldalix.groups.ui.fragment.TeacherDevSearchCommendFragment;
import cn.soldalix.groups.ui.fragment.TeacherDevelopmentResumeBaseFragment;
import cn.soldalix.groups.ui.fragment.EvaluationResultFragment;
import cn.soldalix.groups.ui.fragment.SubjectSelectFragment;
import cn.soldalix.groups.ui.fragment.UsageSummaryFragment;
import cn.soldalix.groups.ui.fragment.UsageSummaryInnerFragment;
import cn.soldalix.groups.ui.fragment.AddQuestionFragment;
import cn.soldalix.groups.ui.fragment.ShowSubscriberFragment;
import cn.soldalix.groups.ui.fragment.CategoryMessageFragment;
import cn.soldalix.groups.ui.fragment.ViewGreetingCardListFragment;
import cn.soldalix.groups.ui.publish.WorkTotalDataFragment;
import cn.soldalix.groups.utils.StringUtils;

// Hosts fragments; the static methods build the intents that open each screen.
public class NormalActivity extends MGBaseFragmentActivity {

    /**
     * This field is declared here, but no shown method reads or writes it.
     */
    private boolean needsRefresh;

    /**
     * 默认的 Intent
     *
     * @param context 父环境
     * @return Intent
     */
    public static Intent createDefaultIntent(Context context) {
        // This opens TeacherDevelopmentResumeBaseFragment with back enabled. The other
        // createDefaultIntentN builders open different screens.
        Intent intent = createFragmentIntent(context, TeacherDevelopmentResumeBaseFragment.class);
        withBackEnabled(intent);
        return intent;
    }

    /**
     * 创建消息查询的Intent
     *
     * @param msgId 消息id
     */
    public static Intent createMessageIntent(Context context, String msgId) {
        return createFragmentIntent(context, ShopGroupPurchaseFragment.class).putExtra("msg_id", msgId);
    }


    public static Intent createTwoFieldIntent(Context context, String schoolCode, String groupNumber) {
        // The final argument is always false for this builder.
        return buildSemiOpenIntent2(context, schoolCode, groupNumber, false);
    }

    /**
     * 拜年卡
     * @return intent
     */
    public static Intent createMessageContactIntent(Context context, String groupNumber, String msgId, String attachmentId) {
        // The first argument is stored under "msg_id" and the second under "contact_name", so
        // callers must pass them in that order whatever they are named here.
        Intent intent = createFragmentIntent(context, ViewGreetingCardListFragment.class).putExtra("msg_id", groupNumber)
            .putExtra("contact_name", msgId);
        // A null attachmentId leaves out both "view_type" and "attachment_id", so the screen opens
        // in its default mode. Any non-null value, even an empty string, switches "view_type" to
        // 1.
        if (attachmentId != null) {
            intent.putExtra("view_type", 1);
            intent.putExtra("attachment_id", attachmentId);
        }
        return intent;
    }

    public static Intent createCrmIntent(Context context, String groupNumber, String contactId, String contactName,
                                         String contractId) {
        Intent intent = createFragmentIntent(context, PublishCrmContractFragment.class);
        // The last two arguments go in as contractId and then contactName, which is the reverse of
        // the order used in the other putGroupExtras calls. Keep this order when editing.
        putGroupExtras(intent, groupNumber, contactId, contractId, contactName);

        withBackEnabled(intent);
        withSsEnabled(intent);
        // The message type is fixed for this screen and is not taken from the caller. Changing
        // this literal changes what the contract screen is opened for.
        intent.putExtra("message_type", "106501");
        withSimValue(intent, 18);
        return intent;
    }

    /**
     * 获取发票页面的Intent
     *
     * @param messageType 获取类型
     * @return
     */
    public static Intent createMessageTypeIntent(Context context, String groupNumber, String contactId, String contactName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, PublishInvoiceFragment.class);
        // Here groupType takes the fourth slot of putGroupExtras, the slot that other builders
        // fill with a message type or contract id.
        putGroupExtras(intent, groupNumber, contactId, contactName, groupType);
        intent.putExtra("message_type", messageType);
        withBackEnabled(intent);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent createGroupInfoIntent(Context context, String groupNumber, String title
            , String groupId, String type, String groupType, String jsonString) {
        // The arguments do not map to keys of the same name. groupNumber goes to "title", title to
        // "grade_name", groupType to "group_number" and jsonString to "group_type". Callers must
        // follow this mapping.
        Intent intent = createFragmentIntent(context, WorkTotalDataFragment.class);
        intent.putExtra("title", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("grade_name", title);
        intent.putExtra("message_type", type);
        intent.putExtra("group_number", groupType);
        intent.putExtra("group_type", jsonString);
        return intent;
    }

    public static Intent createDefaultIntent2(Context context) {
        Intent intent = createFragmentIntent(context, TeacherDevSearchCommendFragment.class);
        return intent;
    }

    public static Intent createTextIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, SelectInvoiceAddressFragment.class);
        // An empty or null text is not passed at all.
        if (!StringUtils.isEmpty(text)) {
            intent.putExtra("text", text);
        }
        return intent;
    }

    public static Intent createGroupCategoryIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, EditCustomFieldFragment.class);
        // msgId is stored as "group_number" and groupNumber as "category_id".
        intent.putExtra("group_number", msgId);
        intent.putExtra("category_id", groupNumber);
        return intent;
    }

    public static Intent createGroupCategoryTypeIntent(Context context, String msgId,
           String groupNumber, String intentActionPathUpload) {
        Intent intent = createFragmentIntent(context, EditCategoryFragment.class);
        // Null or empty ids are left out, so the fragment sees a missing extra rather than an
        // empty string. "type" is always written, even when it is null.
        if (!StringUtils.isEmpty(msgId)) {
            intent.putExtra("group_number", msgId);
        }

        if (!StringUtils.isEmpty(groupNumber)) {
            intent.putExtra("category_id", groupNumber);
        }
        intent.putExtra("type", intentActionPathUpload);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent createPraxisQuestionIntent(Context context, String text, String msgId, String groupNumber, String messageId) {
        Intent intent = createFragmentIntent(context, PraxisCorrectListFragment.class);
        // The mapping is text to "praxis_id", msgId to "question_id", messageId to "text" and
        // groupNumber to "type".
        intent.putExtra("praxis_id", text);
        intent.putExtra("question_id", msgId);
        intent.putExtra("text", messageId);
        intent.putExtra("type", groupNumber);
        withSimValue(intent, 34);
        return intent;
    }

    public static Intent createVersionPracticeIntent(Context context, String userId, String text, String message, String messageType, String groupNumber) {
        Intent intent = createFragmentIntent(context, ExerciseCategoryFragment.class);
        // Each argument is written in order under the next key, so argument order decides the
        // meaning: userId, text, message, messageType, then groupNumber.
        intent.putExtra("version_id", userId);
        intent.putExtra("version_name", text);
        intent.putExtra("group_number", message);
        intent.putExtra("practice_id", messageType);
        intent.putExtra("text", groupNumber);
        return intent;
    }
    public static Intent createGradeGroupIntent(Context context, String groupNumber, String userId, String name, String messageType, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, UsageSummaryFragment.class);
        // name goes to "group_id", userId to "grade_name" and groupId to "group_number".
        // createGradeGroupIntent2 uses the same mapping for a different fragment.
        intent.putExtra("title", groupNumber);
        intent.putExtra("group_id", name);
        intent.putExtra("grade_name", userId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createDefaultIntent3(Context context) {
        Intent intent = createFragmentIntent(context, CourseDiscoveryFragment.class);
        return intent;
    }

    public static Intent createMessageIdIntent(Context context, String groupNumber) {
        Intent intent = createFragmentIntent(context, PracticePassFragment.class);
        intent.putExtra("msg_id", groupNumber);
        return intent;
    }

    public static Intent createMessageGroupIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, PraxisTeacherFragment.class);
        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a Context that is not an
        // Activity, such as an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent createPraxisOptionIntent(Context context, String msgId, String groupNumber, String contactId) {
        Intent intent = createFragmentIntent(context, PraxisAnswerDetailFragment.class);
        // msgId is stored as "praxis_id", groupNumber as "option_id" and contactId as
        // "group_number".
        intent.putExtra("praxis_id", msgId);
        intent.putExtra("option_id", groupNumber);
        intent.putExtra("group_number", contactId);
        return intent;
    }

    public static Intent createMessageContactIntent(Context context, String groupNumber, String contactId, String contactName, String messageType) {
        Intent intent = createFragmentIntent(context, SelectColumnFragment.class);
        // messageType fills the third slot and contactName the fourth. The other overload with the
        // same name is a different screen that takes other arguments.
        putGroupExtras(intent, groupNumber, contactId, messageType, contactName);
        return intent;
    }

    public static Intent createGroupMessageIntent(Context context, String name, String msgId, String userId, String groupNumber, String intentActionShowNormalGroup) {
        Intent intent = createFragmentIntent(context, SearchPracticeMessageListFragment.class);
        // name goes to "msg_id", msgId to "group_id", userId to "group_number" and groupNumber to
        // "group_name".
        intent.putExtra("msg_id", name);
        intent.putExtra("group_id", msgId);
        intent.putExtra("group_number", userId);
        intent.putExtra("group_type", intentActionShowNormalGroup);
        intent.putExtra("group_name", groupNumber);
        return intent;
    }

    public static Intent createGradeGroupIntent2(Context context, String groupNumber, String userId, String name, String messageType, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, ExamResultSummaryFragment.class);
        intent.putExtra("title", groupNumber);
        intent.putExtra("group_id", name);
        intent.putExtra("grade_name", userId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createDefaultIntent4(Context context) {
        Intent intent = createFragmentIntent(context, AddCourseColumnFragment.class);
        return intent;
    }

    public static Intent createGroupNumberIntent(Context context, String groupNumber) {
        Intent intent = createFragmentIntent(context, SelectExpenditureCategoryFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createGroupTitleIntent(Context context, String name, String msgId) {
        Intent intent = createFragmentIntent(context, ModifyMobileFragment.class);
        // name is shown under "title". The id is stored as "group_id".
        intent.putExtra("group_id", msgId);
        intent.putExtra("title", name);
        return intent;
    }

    public static Intent createMessageTextIntent(Context context, String groupNumber, String msgId, String text) {
        Intent intent = createFragmentIntent(context, PraxisRankFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text", text);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent createMessageContactIntent2(Context context, String groupNumber, String contactId, String contactName, String messageType) {
        Intent intent = createFragmentIntent(context, GroupManagersFragment.class);
        // Unlike createMessageContactIntent, contactName comes before messageType here.
        putGroupExtras(intent, groupNumber, contactId, contactName, messageType);
        return intent;
    }

    public static Intent createGroupMessageIntent2(Context context, String msgId, String userId, String groupNumber, String intentActionShowSimpleUser, String name) {
        Intent intent = createFragmentIntent(context, PublishGroupMessageFragment.class);
        // This five-argument layout is repeated in several builders: the second argument goes to
        // "group_number", the third to "group_name", the fourth to "group_type" and the fifth to
        // "message_type".
        intent.putExtra("group_id", msgId);
        intent.putExtra("group_number", userId);
        intent.putExtra("group_name", groupNumber);
        intent.putExtra("group_type", intentActionShowSimpleUser);
        intent.putExtra("message_type", name);
        return intent;
    }

    public static Intent createScheduleIntent(Context context, String groupNumber, String msgId, String memberId,
                                              String contactId, String text, String schoolId) {
        Intent intent = createFragmentIntent(context, UsageSummaryInnerFragment.class);
        // msgId goes to "group_type", contactId to "group_number", text to "start_time" and
        // schoolId to "end_time".
        intent.putExtra("title", groupNumber);
        intent.putExtra("grade_name", memberId);
        intent.putExtra("group_number", contactId);
        intent.putExtra("start_time", text);
        intent.putExtra("end_time", schoolId);
        intent.putExtra("group_type", msgId);
        return intent;
    }

    public static Intent createDefaultIntent5(Context context) {
        Intent intent = createFragmentIntent(context, AddGroupFragment.class);
        withSimValue(intent, 18);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent createTextIntent2(Context context, String name) {
        Intent intent = createFragmentIntent(context, PraxisSortResultFragment.class);
        intent.putExtra("text", name);
        return intent;
    }

    public static Intent createCategoryTitleIntent(Context context, String groupNumber, String text) {
        Intent intent = createFragmentIntent(context, DiscoveryCategoryFragment.class);
        intent.putExtra("category_id", groupNumber);
        intent.putExtra("title", text);
        // Swipe-back is turned off for this screen only.
        disableSwipeBack(intent);
        return intent;
    }

    public static Intent createMessageContactIntent2(Context context, String groupNumber, String contactId, String contactName) {
        Intent intent = createFragmentIntent(context, SingleStudentPraxisDetailFragment.class);
        // groupNumber identifies the message and contactName becomes the subtitle.
        intent.putExtra("msg_id", groupNumber);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("sub_title", contactName);
        withSimValue(intent, 18);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent createCrmIntent2(Context context, String msgId, String contactId, String contactName, String contractId) {
        Intent intent = createFragmentIntent(context, AddClientFragment.class);
        // The same four strings are passed to putGroupExtras in their declared order.
        putGroupExtras(intent, msgId, contactId, contactName, contractId);
        withBackEnabled(intent);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent createGroupPublishIntent(Context context, String schoolCode, String userId, String groupNumber, String intentActionShowSimpleUser, String name) {
        Intent intent = createFragmentIntent(context, PublishGroupWorkChildMessageFragment.class);
        intent.putExtra("group_id", schoolCode);
        intent.putExtra("group_number", userId);
        intent.putExtra("group_name", groupNumber);
        intent.putExtra("group_type", intentActionShowSimpleUser);
        intent.putExtra("message_type", name);
        return intent;
    }

    public static Intent createGroupParentIntent(Context context, String msgId, String groupNumber,
                                                 String schoolName, String userId, String groupType, String intentActionShowSimpleUser) {
        Intent intent = createFragmentIntent(context, PublishSiteShareMessageFragment.class);
        intent.putExtra("group_id", msgId);
        intent.putExtra("group_number", groupNumber);
        // userId goes to "group_type", schoolName to "group_name" and groupType to "parent_id".
        intent.putExtra("group_type", userId);
        intent.putExtra("group_name", schoolName);
        intent.putExtra("parent_id", groupType);
        intent.putExtra("message_type", intentActionShowSimpleUser);
        return intent;
    }

    public static Intent createDefaultIntent6(Context context) {
        Intent intent = createFragmentIntent(context, AddGroupSearchNewFragment.class);
        return intent;
    }

    public static Intent createJsonIntent(Context context, String jsonInfo) {
        Intent intent = createFragmentIntent(context, OfflineGroupInfoFragment.class);
        intent.putExtra("json", jsonInfo);
        return intent;
    }

    public static Intent createGroupSelectIntent(Context context, String messageType, String userId) {
        Intent intent = createFragmentIntent(context, RecommendToSchoolFragment.class);
        // userId goes to "group_number" and messageType to "msg_id". "select" is always true, so
        // this screen always opens in selection mode.
        intent.putExtra("group_number", userId);
        intent.putExtra("msg_id", messageType);
        intent.putExtra("select", true);
        return intent;
    }

    public static Intent createMessageTypeIntent(Context context, String name, String messageType, String groupNumber) {
        Intent intent = createFragmentIntent(context, PraxisAnswerFragment.class);
        // The new-task flag allows a start from a non-Activity context. name is stored as
        // "group_number", messageType as "msg_id" and groupNumber as "message_type".
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("group_number", name);
        intent.putExtra("msg_id", messageType);
        intent.putExtra("message_type", groupNumber);
        withSimValue(intent, 34);
        return intent;
    }


    public static Intent createAppIntent(Context context, String schoolCode, String userId, String groupNumber, String appName) {
        Intent intent = createFragmentIntent(context, ClientListFragment.class);
        // The fourth slot is passed as null, and the app name travels in its own extra.
        putGroupExtras(intent, schoolCode, userId, groupNumber, null);
        intent.putExtra("app_name", appName);
        return intent;
    }

    public static Intent createGroupMessageIntent3(Context context, String msgId, String userId, String groupNumber, String intentActionShowSimpleUser, String name) {
        Intent intent = createFragmentIntent(context, PublishClassWorkMessageFragment.class);
        intent.putExtra("group_id", msgId);
        intent.putExtra("group_number", userId);
        intent.putExtra("group_name", groupNumber);
        intent.putExtra("group_type", intentActionShowSimpleUser);
        intent.putExtra("message_type", name);
        return intent;
    }

    public static Intent createDefaultIntent7(Context context) {
        Intent intent = createFragmentIntent(context, ScanLoginFragment.class);
        return intent;
    }

    public static Intent createFileIntent(Context context, String contactName) {
        Intent intent = createFragmentIntent(context, ScanConfirmSignFragment.class);
        intent.putExtra("file_id", contactName);
        return intent;
    }

    public static Intent createGroupNumberIntent(Context context, String contactId, String contactName) {
        // contactId is the group id and contactName is the group number.
        return createFragmentIntent(context, GroupInfoFragment.class).putExtra("group_id", contactId).putExtra("group_number", contactName);
    }

    public static Intent createChapterIntent(Context context, String msgId, String groupNumber, String name) {
        Intent intent = createFragmentIntent(context, CategoryMessageFragment.class);
        // groupNumber holds the chapter name and name holds the type.
        intent.putExtra("chapter_id", msgId);
        intent.putExtra("chapter_name", groupNumber);
        intent.putExtra("type", name);
        return intent;
    }

    public static Intent createBookTaskIntent(Context context, String bookName, String bookNumber, String taskName, String taskId) {
        Intent intent = createFragmentIntent(context, ReadTaskCompletedFragment.class);
        // bookName goes to "book_id", bookNumber to "book_name", taskName to "task_id" and taskId
        // to "group_number".
        intent.putExtra("book_id", bookName);
        intent.putExtra("book_name", bookNumber);
        intent.putExtra("task_id", taskName);
        intent.putExtra("group_number", taskId);
        return intent;
    }

    public static Intent createGroupMessageIntent4(Context context, String msgId, String userId, String groupNumber, String intentActionShowSimpleUser, String name) {
        Intent intent = createFragmentIntent(context, ApprovalManagerFragment.class);
        intent.putExtra("group_id", msgId);
        intent.putExtra("group_number", userId);
        intent.putExtra("group_name", groupNumber);
        intent.putExtra("group_type", intentActionShowSimpleUser);
        intent.putExtra("message_type", name);
        return intent;
    }

    public static Intent createDefaultIntent8(Context context) {
        Intent intent = createFragmentIntent(context, SelectPlaceFragment.class);
        return intent;
    }

    public static Intent createParentGroupIntent(Context context, String schoolName) {
        Intent intent = createFragmentIntent(context, SchoolGraduateClassFragment.class);
        intent.putExtra("parent_group_number", schoolName);
        return intent;
    }

    public static Intent createGroupMessageIdIntent(Context context, String userId, String groupNumber) {
        Intent intent = createFragmentIntent(context, CrmProjectDetailFragment.class);
        // userId is the group number and groupNumber is the message id.
        intent.putExtra("group_number", userId);
        intent.putExtra("msg_id", groupNumber);
        return intent;
    }

    public static Intent createRelationIntent(Context context, String groupNumber, String contactId, String userId) {
        // contactId is the relation id and userId is stored as "json_string".
        return createFragmentIntent(context, ClientContactInfoFragment.class).putExtra("group_number", groupNumber)
            .putExtra("relation_id", contactId).putExtra("json_string", userId);
    }

    public static Intent createGroupInfoIntent(Context context, String msgId, String userId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, ExerciseListFragment.class);
        intent.putExtra("group_id", msgId);
        intent.putExtra("group_number", userId);
        intent.putExtra("group_name", groupNumber);
        intent.putExtra("group_type", groupName);
        return intent;
    }

    public static Intent createGroupMessageIntent5(Context context, String msgId, String groupId, String userId, String name, String type) {
        Intent intent = createFragmentIntent(context, ApprovalPersonManagerFragment.class);
        intent.putExtra("group_id", msgId);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", userId);
        intent.putExtra("group_type", name);
        intent.putExtra("message_type", type);
        return intent;
    }

    public static Intent createTextIntent3(Context context, String subject) {
        Intent intent = createFragmentIntent(context, SubjectSelectFragment.class);
        intent.putExtra("text", subject);
        return intent;
    }

    public static Intent createGroupMessageTypeIntent(Context context, String msgId, String contactName) {
        Intent intent = createFragmentIntent(context, SelectHandOverPostTypeFragment.class);
        intent.putExtra("group_number", msgId);
        intent.putExtra("message_type", contactName);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent createGroupSearchIntent(Context context, String contactId, String info, String msgId) {
        // "from_search" set to true tells this GroupInfoFragment intent apart from the one built
        // by createGroupNumberIntent. msgId carries the relation info string.
        return createFragmentIntent(context, GroupInfoFragment.class).putExtra("group_id", contactId).putExtra("from_search", true)
            .putExtra("group_info_string", info).putExtra("relation_info_string", msgId);
    }

    public static Intent createUrlIntent(Context context, String url, String groupNumber, String contactName, String msgId) {
        // msgId becomes "title" and contactName becomes "message_type".
        return createFragmentIntent(context, SelectForwardUrlFragment.class).putExtra("extra_url", url).putExtra("group_number", groupNumber).putExtra("title", msgId)
            .putExtra("message_type", contactName);
    }

    public static Intent createGroupNameIntent(Context context, String groupNumber, String groupId, String schoolId, String groupName, String messageType) {
        Intent intent = createFragmentIntent(context, SelectGroupMessageFragment.class);
        // groupNumber goes to "group_id", groupId to "group_number" and schoolId to "group_type".
        intent.putExtra("group_id", groupNumber);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", schoolId);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createTextIntent4(Context context, String text) {
        Intent intent = createFragmentIntent(context, EvaluationResultFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createGroupIdIntent(Context context, String contactId, String groupId) {
        Intent intent = createFragmentIntent(context, SubscriberDetailFragment.class);
        intent.putExtra("group_id", contactId);
        intent.putExtra("group_number", groupId);
        return intent;
    }

    public static Intent createContactIntent(Context context, String contactId, String contactName, String commentId) {
        Intent intent = createFragmentIntent(context, MedalCollegeFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        // commentId is stored as the group number.
        intent.putExtra("group_number", commentId);
        return intent;
    }

    public static Intent createExtensionIntent(Context context, String msgId, String contactId, String extension, String extensionType) {
        // The user id key is camel-case "userId", unlike the snake-case keys used elsewhere.
        // extensionType is stored as "group_number".
        return createFragmentIntent(context, TeacherAppraisalStatisticsDetailFragment.class).putExtra("extension_json", extension)
            .putExtra("msg_id", msgId).putExtra("userId", contactId).putExtra("group_number", extensionType);
    }

    public static Intent createMultiSelectIntent(Context context, String schoolCode, String contactId, String contactName,
                                                 String type, String commentId) {
        Intent intent = createFragmentIntent(context, SelectMessagePrivateMembersFragment.class);
        // contactName fills the second slot and contactId the third.
        putGroupExtras(intent, schoolCode, contactName, contactId, type);
        intent.putExtra("msg_id", commentId);
        // The screen always starts with "default_show" 0 and multi-select on.
        intent.putExtra("default_show", 0);
        intent.putExtra("multi_select", true);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }
    public static Intent createGroupNumberIntent2(Context context, String schoolCode) {
        Intent intent = createFragmentIntent(context, SelectPeriodFragment.class);
        intent.putExtra("group_number", schoolCode);
        return intent;
    }

    public static Intent createMessageGroupIntent2(Context context, String contactId, String userId) {
        Intent intent = createFragmentIntent(context, ReadTaskRankListFragment.class);
        intent.putExtra("msg_id", contactId);
        intent.putExtra("group_number", userId);
        return intent;
    }

    public static Intent createGroupNameIntent(Context context, String groupId, String memberName, String messageType) {
        Intent intent = createFragmentIntent(context, ClientGroupFragment.class);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", memberName);
        intent.putExtra("message_type", messageType);
        withBackEnabled(intent);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent createCategoryIntent(Context context, String groupId, String states, String messageType, String title) {
        Intent intent = createFragmentIntent(context, SelectShowCategoryFragment.class);
        intent.putExtra("group_number", groupId);
        // states is written as "message_type" only when it is non-empty. Otherwise the extra is
        // absent.
        if (!StringUtils.isEmpty(states)) {
            intent.putExtra("message_type", states);
        }
        intent.putExtra("category_type", messageType);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createGroupMessageIntent6(Context context, String msgId, String lastHostId, String currentHostId,
                                                   String name, String messageType) {
        Intent intent = createFragmentIntent(context, PublishOperationFragment.class);
        intent.putExtra("group_id", msgId);
        // lastHostId goes to "group_number" and currentHostId to "group_name".
        intent.putExtra("group_number", lastHostId);
        intent.putExtra("group_name", currentHostId);
        intent.putExtra("group_type", name);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createContactIntent(Context context, String contactId) {
        return createFragmentIntent(context, EvaluationApproveListFragment.class).putExtra("contact_id", contactId);
    }

    public static Intent createTypeTextIntent(Context context, String type, String name) {
        Intent intent = createFragmentIntent(context, AddQuestionFragment.class);
        withBackEnabled(intent);
        // This screen uses 32, while the praxis screens use 34 and most others use 18.
        withSimValue(intent, 32);
        intent.putExtra("type", type);
        // An empty or null name leaves out "text", so the screen opens with no initial text.
        if (!StringUtils.isEmpty(name)) {
            intent.putExtra("text", name);
        }
        return intent;
    }

    public static Intent createSimpleIntent(Context context, String msgId, String groupId, String userId) {
        Intent intent = createFragmentIntent(context, SelectCrmClientListFragment.class);
        // The fourth slot is always null here.
        putGroupExtras(intent, msgId, groupId, userId, null);
        return intent;
    }

    public static Intent createGroupTypeIntent(Context context, String schoolId, String msgId, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, ShowSubscriberFragment.class);
        // schoolId is stored as "group_id", msgId as "group_number" and groupId as "group_name".
        intent.putExtra("group_id", schoolId);
        intent.putExtra("group_number", msgId);
        intent.putExtra("group_name", groupId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

}
