package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.architecture.crm.SelectCrmClientFragment;
import cn.soldalix.architecture.crm.ClientContactListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ApprovalSummaryFragment;
import cn.soldalix.groups.ui.fragment.GroupTypeFragment;
import cn.soldalix.groups.ui.fragment.CategoryEditFragment;
import cn.soldalix.groups.ui.fragment.EditInterestFragment;
import cn.soldalix.groups.ui.fragment.EditTargetFragment;
import cn.soldalix.groups.ui.fragment.EditVisitContentFragment;
import cn.soldalix.groups.ui.fragment.EvaluateResultTabFragment;
import cn.soldalix.groups.ui.fragment.EvaluateTeacherGroupFragment;
import cn.soldalix.groups.ui.fragment.GoodsReceiveAddressFragment;
import cn.soldalix.groups.ui.fragment.MainCourseTabFragment;
import cn.soldalix.groups.ui.fragment.GroupSelectFragment;
import cn.soldalix.groups.ui.fragment.MyJoinedCourseListFragment;
import cn.soldalix.groups.ui.fragment.MyResourceListFragment;
import cn.soldalix.groups.ui.fragment.PracticeSummaryFragment;
import cn.soldalix.groups.ui.fragment.PraxisAnswerResultFragment;
import cn.soldalix.groups.ui.fragment.ProjectMoneyPredictDetailFragment;
import cn.soldalix.groups.ui.fragment.PublishChildEvaluateFragment;
import cn.soldalix.groups.ui.fragment.PublishDeliveryFragment;
import cn.soldalix.groups.ui.fragment.PublishVShowMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishVcLibMessageFragment;
import cn.soldalix.groups.ui.fragment.SubTitleMsgFragment;
import cn.soldalix.groups.ui.fragment.RecordSettingsFragment;
import cn.soldalix.groups.ui.fragment.SelectChannelContactFragment;
import cn.soldalix.groups.ui.fragment.SelectContractListFragment;
import cn.soldalix.groups.ui.fragment.SelectDiagnoseTypeFragment;
import cn.soldalix.groups.ui.fragment.SelectLanguageFragment;
import cn.soldalix.groups.ui.fragment.SelectLocalContactsGroupFragment;
import cn.soldalix.groups.ui.fragment.SelectMeetingRoomFragment;
import cn.soldalix.groups.ui.fragment.SelectRecordCourseFragment;
import cn.soldalix.groups.ui.fragment.ResourceListFragment;
import cn.soldalix.groups.ui.fragment.ArchiveListFragment;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.ui.fragment.TeacherBaseInfoFragment;
import cn.soldalix.groups.ui.fragment.TeacherDevelopmentBaseFragment;
import cn.soldalix.groups.ui.fragment.PoolSelectFragment;
import cn.soldalix.groups.ui.fragment.PoolFragment;
import cn.soldalix.groups.ui.fragment.AddScoreQuestionFragment;
import cn.soldalix.groups.utils.ListItemActions;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 简单的activity. 除传递 Fragment 类型和默认参数外，还可以设置一些窗口属性
 */
public class NormalActivity extends MGBaseFragmentActivity {

    /**
     * Each factory picks the fragment class and fills the extras that fragment reads. The keys are
     * plain strings shared with the fragments, so renaming a key here needs the same rename on the
     * reading side.
     */
    public static Intent createGroupIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, PublishVcLibMessageFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        withBackEnabled(intent);
        withSsEnabled(intent);
        // This uses the same three window helpers as the double-teacher publish screen with the
        // same argument, so both screens behave alike for back, saved state and input.
        withSimValue(intent, 2);
        return intent;
    }

    /**
     * Unlike the overload above, this one sets no back, saved-state or input option, so the
     * fragment runs with the activity defaults.
     */
    public static Intent createGroupIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String title) {
        Intent intent = createFragmentIntent(context, PracticeSummaryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createMessageIntent(Context context) {
        return createFragmentIntent(context, GroupSelectFragment.class);
    }

    public static Intent createMessageIntent2(Context context, String groupNumber) {
        Intent intent = createFragmentIntent(context, SelectChannelContactFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createMessageIntent(Context context, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, SelectCrmClientFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent createMessageIntent(Context context, String groupNumber, String contactId, String title) {
        Intent intent = createFragmentIntent(context, EvaluateTeacherGroupFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createMessageIntent(Context context, String contactId, String contactName, String json, String archiveId) {
        Intent intent = createFragmentIntent(context, EditInterestFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("json", json);
        intent.putExtra("ArchiveId", archiveId);
        return intent;
    }

    public static Intent createMessageIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, cn.soldalix.architecture.vclib.doubleteacher.PublishDoubleTeacherFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        withBackEnabled(intent);
        withSsEnabled(intent);
        withSimValue(intent, 2);
        return intent;
    }

    public static Intent createMessageIntent(Context context, String msgId, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, EditVisitContentFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createContactIntent(Context context) {
        Intent intent = createFragmentIntent(context, GoodsReceiveAddressFragment.class);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent createContactIntent2(Context context, String msgId) {
        Intent intent = createFragmentIntent(context, ProjectMoneyPredictDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent createContactIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, PraxisAnswerResultFragment.class);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity Context, such as
        // an application context or a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        withSimValue(intent, 18);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent createContactIntent2(Context context, String groupNumber, String groupId, String userId) {
        Intent intent = createFragmentIntent(context, cn.soldalix.architecture.crm.ClientMoreInfoFragment.class);
        // putGroupExtras takes four positional values, and the last may be null. Callers pass
        // different fields in those positions, so the order of arguments is significant per call.
        putGroupExtras(intent, groupNumber, groupId, userId, null);
        return intent;
    }

    public static Intent createContactIntent(Context context, String messageType, String groupNumber, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, cn.soldalix.groups.ui.publish.SelectPriorityFragment.class);
        intent.putExtra("message_type", messageType);
        putGroupExtras(intent, groupNumber, groupId, groupType, null);
        return intent;
    }

    public static Intent createContactIntent(Context context, String contactId, String subTitle, String groupNumber, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, EvaluateResultTabFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("sub_title", subTitle);
        putGroupExtras(intent, groupNumber, groupId, groupType, null);
        disableSwipeBack(intent);
        withSimValue(intent, 2);
        return intent;
    }

    public static Intent createContactIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String contactId, String title) {
        Intent intent = createFragmentIntent(context, PoolFragment.class);
        // group_id and contact_id are only added when they are non-empty. The fragment then sees a
        // missing extra rather than an empty string. The other fields are always put, even when
        // null.
        if (!StringUtils.isEmpty(groupId)) {
            intent.putExtra("group_id", groupId);
        }
        if (!StringUtils.isEmpty(contactId)) {
            intent.putExtra("contact_id", contactId);
        }
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createResourceIntent2(Context context) {
        return createFragmentIntent(context, ResourceListFragment.class);
    }

    public static Intent createResourceIntent(Context context, String groupNumber) {
        Intent intent = createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AddressDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createResourceIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, cn.soldalix.architecture.homework.PublishHomeWorkGradeFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent createResourceIntent(Context context, String groupNumber, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, ClientContactListFragment.class);
        putGroupExtras(intent, groupNumber, groupId, groupType, null);
        return intent;
    }

    public static Intent createResourceIntent(Context context, String groupNumber, String groupId
            , String groupType, String withUser) {
        Intent intent = createFragmentIntent(context, cn.soldalix.groups.ui.publish.SettingExecuterFragment.class);
        // withUser is skipped only when null. An empty string is still passed on, unlike the
        // isEmpty checks elsewhere.
        if (withUser != null) {
            intent.putExtra("withUser", withUser);
        }
        putGroupExtras(intent, groupNumber, groupId, groupType, null);
        return intent;
    }

    public static Intent createResourceIntent(Context context, String groupNumber, String groupId, String groupType, String groupName, String contactAvatar) {
        Intent intent = createFragmentIntent(context, MainCourseTabFragment.class);
        putGroupExtras(intent, groupNumber, groupId, groupType, groupName);
        intent.putExtra("contact_avatar", contactAvatar);
        disableSwipeBack(intent);
        return intent;
    }

    public static Intent createResourceIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String contactId, String title) {
        // This builds the same extras, with the same conditions, as the PoolFragment factory, but
        // opens the selection variant.
        Intent intent = createFragmentIntent(context, PoolSelectFragment.class);
        if (!StringUtils.isEmpty(groupId)) {
            intent.putExtra("group_id", groupId);
        }
        if (!StringUtils.isEmpty(contactId)) {
            intent.putExtra("contact_id", contactId);
        }
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createCategoryIntent(Context context) {
        return createFragmentIntent(context, ArchiveListFragment.class);
    }

    public static Intent createCategoryIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, cn.soldalix.groups.extend.school.ui.fragment.SchoolTextFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createCategoryIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, cn.soldalix.architecture.homework.PublishChildGradeFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        withBackEnabled(intent);
        withSsEnabled(intent);
        withSimValue(intent, 34);
        return intent;
    }

    public static Intent createCategoryIntent(Context context, String groupNumber, String startTime, String endTime) {
        Intent intent = createFragmentIntent(context, SelectMeetingRoomFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        return intent;
    }

    public static Intent createCategoryIntent2(Context context, String groupNumber, String groupName, String messageType, String groupType) {
        Intent intent = createFragmentIntent(context, SelectRecordCourseFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createCategoryIntent(Context context, String groupNumber, String groupId, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, RecordSettingsFragment.class);
        intent.putExtra("message_type", messageType);
        putGroupExtras(intent, groupNumber, groupId, groupName, groupType);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent createCategoryIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String json) {
        Intent intent = createFragmentIntent(context, PublishVShowMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("json", json);
        return intent;
    }

    public static Intent createSchoolIntent(Context context) {
        return createFragmentIntent(context, SelectLanguageFragment.class);
    }

    public static Intent createSchoolIntent(Context context, String params) {
        Intent intent = createFragmentIntent(context, cn.soldalix.groups.ui.fragment.TextEditFragment.class);
        withBackEnabled(intent);
        // An empty or null text leaves "text" unset, so the editor starts blank instead of holding
        // an empty extra.
        if (!StringUtils.isEmpty(params)) {
            intent.putExtra("text", params);
        }
        return intent;
    }

    public static Intent createSchoolIntent(Context context, String groupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, MyJoinedCourseListFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent createSchoolIntent(Context context, String groupNumber, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, cn.soldalix.groups.ui.publish.fragment.SelectLevelFragment.class);
        putGroupExtras(intent, groupNumber, groupId, groupType, null);
        return intent;
    }

    public static Intent createSchoolIntent(Context context, String selectedId, String groupNumber, String categoryName, String messageType) {
        Intent intent = createFragmentIntent(context, cn.soldalix.architecture.homework.SelectHomeworkCategoryFragment.class);
        if (!StringUtils.isEmpty(selectedId)) {
            // A single selected id is wrapped in a one-element list, because the key
            // "selected_ids_in" carries a list. If nothing is selected, the key is left out
            // entirely.
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(selectedId);
            intent.putExtra("selected_ids_in", ids);
        }

        // The category type depends on the message type: "1002" maps to "39" and "1208" maps to
        // "161". Any other message type leaves category_type unset.
        if ("1002".equals(messageType)) {
            intent.putExtra("category_type", "39");
        } else if ("1208".equals(messageType)) {
            intent.putExtra("category_type", "161");
        }

        intent.putExtra("category_name", categoryName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createSchoolIntent(Context context, String resourceModel, String type, String versionId
            , String subjectId, String subTitle) {
        Intent intent = createFragmentIntent(context, MyResourceListFragment.class);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("version_id", versionId);
        intent.putExtra("type", type);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    public static Intent createSchoolIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String text) {
        Intent intent = createFragmentIntent(context, ApprovalSummaryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createCrmIntent(Context context) {
        return createFragmentIntent(context, cn.soldalix.groups.ui.fragment.OverviewFragment.class);
    }

    public static Intent createCrmIntent(Context context, String params) {
        Intent intent = createFragmentIntent(context, cn.soldalix.groups.ui.fragment.TextInputFragment.class);
        withBackEnabled(intent);
        if (!StringUtils.isEmpty(params)) {
            intent.putExtra("text", params);
        }
        return intent;
    }

    public static Intent createCrmIntent(Context context, String groupNumber, String categoryId) {
        Intent intent = createFragmentIntent(context, cn.soldalix.groups.ui.fragment.CategoryListFragment.class);
        intent.putExtra("group_number", groupNumber);
        // category_id is optional. Without it the list opens with no category preselected.
        // withSsEnabled comes last, after all extras are set.
        if (!StringUtils.isEmpty(categoryId)) {
            intent.putExtra("category_id", categoryId);
        }

        withSsEnabled(intent);
        return intent;
    }

    public static Intent createCrmIntent(Context context, String groupNumber, String groupName, String groupType) {
        // putExtra returns the same intent, so the chained calls produce one intent with all three
        // group extras.
        return createFragmentIntent(context, SelectLocalContactsGroupFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    public static Intent createCrmIntent3(Context context, String clientId, String groupNumber, String groupName, String messageType) {
        Intent intent = createFragmentIntent(context, SelectContractListFragment.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        // message_type is written again unconditionally right after the check. The key ends up
        // holding the argument whether it is empty or not.
        if (!StringUtils.isEmpty(messageType)) {
            intent.putExtra("message_type", messageType);
        }
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createCrmIntent(Context context, String groupName, String groupNumber
            , String msgId, String fromUserId, String groupType) {
        Intent intent = createFragmentIntent(context, cn.soldalix.architecture.crm.fragments.ModifyProjectFragment.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("messaeg_from_user_id", fromUserId);
        return intent;
    }

    public static Intent createCrmIntent(Context context, String msgId, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, PublishDeliveryFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createSelectIntent(Context context) {
        return createFragmentIntent(context, TeacherDevelopmentBaseFragment.class);
    }

    public static Intent createSelectIntent(Context context, String fromName) {
        Intent intent = createFragmentIntent(context, AddScoreQuestionFragment.class);
        withBackEnabled(intent);
        if (!StringUtils.isEmpty(fromName)) {
            intent.putExtra("text", fromName);
        }
        return intent;
    }

    public static Intent createSelectIntent(Context context, String categoryId, String categoryName) {
        Intent intent = createFragmentIntent(context, CategoryEditFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    public static Intent createSelectIntent(Context context, String groupNumber, String selectedId, String title) {
        Intent intent = createFragmentIntent(context, SelectDiagnoseTypeFragment.class);
        if (!StringUtils.isEmpty(selectedId)) {
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(selectedId);
            intent.putExtra("selected_ids_in", ids);
        }
        // The category type is fixed at "27" for this selector. The title is reused as
        // category_name.
        intent.putExtra("category_type", "27");
        intent.putExtra("category_name", title);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createSelectIntent(Context context, String groupNumber, String groupName, String spaceId, String fromName) {
        Intent intent = createFragmentIntent(context, cn.soldalix.architecture.crm.SelectCrmGroupFragment.class);
        putGroupExtras(intent, groupNumber, groupName, spaceId, fromName);
        return intent;
    }

    public static Intent createSelectIntent(Context context, String courseName, String spaceId, String fromName, String title, String type) {
        Intent intent = createFragmentIntent(context, cn.soldalix.architecture.crm.plan.PublishProjectPlanFragment.class);
        putGroupExtras(intent, courseName, spaceId, fromName, title);
        intent.putExtra("message_type", type);
        withBackEnabled(intent);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent createSelectIntent(Context context, String spaceId, String groupNumber, String groupId, String from, String title, String messageId) {
        Intent intent = createFragmentIntent(context, cn.soldalix.groups.ui.fragment.AppManagersFragment.class);
        intent.putExtra("app_title", title);
        intent.putExtra("message_type", messageId);
        putGroupExtras(intent, spaceId, groupNumber, groupId, from);
        return intent;
    }

    public static Intent createArchiveIntent(Context context) {
        Intent intent = createFragmentIntent(context, TeacherBaseInfoFragment.class);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent createArchiveIntent(Context context, String groupType) {
        Intent intent = createFragmentIntent(context, GroupTypeFragment.class);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createArchiveIntent(Context context, String contactId, String archiveId) {
        Intent intent = createFragmentIntent(context, EditTargetFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("ArchiveId", archiveId);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent createArchiveIntent(Context context, String groupNumber, String selectedId, String categoryName) {
        Intent intent = createFragmentIntent(context, cn.soldalix.architecture.crm.SelectCrmClientCategoryFragment.class);
        if (!StringUtils.isEmpty(selectedId)) {
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(selectedId);
            intent.putExtra("selected_ids_in", ids);
        }
        // This is the same single-id wrapping as the other selectors, with a fixed category type
        // of "21".
        intent.putExtra("category_type", "21");
        intent.putExtra("category_name", categoryName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createArchiveIntent(Context context, String groupNumber, String groupType, String groupId, String messageType) {
        // Group fields go through putGroupExtras in the order number, id, type. The parameters
        // arrive as number, type, id, so callers must pass them in the declared order.
        Intent intent = createFragmentIntent(context, PublishChildEvaluateFragment.class);
        putGroupExtras(intent, groupNumber, groupId, groupType, null);
        intent.putExtra("message_type", messageType);
        // This factory enables back handling and saved-state restore, so a recreated activity
        // keeps the restored evaluation fragment instead of building a fresh one.
        withSimValue(intent, 18);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent createArchiveIntent(Context context, String groupNumber, String subTitle, String msgId, String title, String userId) {
        Intent intent = createFragmentIntent(context, SubTitleMsgFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("title", title);
        intent.putExtra("userId", userId);
        return intent;
    }

    /**
     * The title and grade name are passed as plain display strings next to the group extras. The
     * fragment receives them unchanged.
     */
    public static Intent createArchiveIntent(Context context, String title, String gradeName, String groupId, String messageType, String groupNumber, String groupType) {
        Intent intent = createFragmentIntent(context, SummaryFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("group_id", groupId);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    private boolean needsRefresh;

    @Override
    protected boolean isLoginExempt() {
        // The login check is skipped only for intents that carry an "info" extra. The extra's
        // value is never read; its presence alone decides.
        return getIntent().hasExtra("info");
    }

    @Override
    public void onBackPressed() {
        // When "na_back" was set and the device is in landscape, the back press is swallowed and
        // the activity stays open. In portrait, or without the flag, back behaves normally.
        if (needsRefresh && UIAction.isLandscape(this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds the screen from intent extras. The order matters: window features first, then
     * super.onCreate, then window flags, the layout and the soft input mode, and only then the
     * fragment named in "na_zz". If anything is missing or fails along the way, the activity
     * either keeps the fragment that is already there or finishes.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        Intent intent = getIntent();

        // window feature 需要在 super.onCreate() 之前请求
        if (intent.hasExtra("na_wf")) {
            // requestWindowFeature throws once content has been set, and super.onCreate may set
            // it. This call must stay above super.onCreate. The value is passed through as given,
            // with 0 as the fallback when the extra holds no int.
            requestWindowFeature(intent.getIntExtra("na_wf", 0));
        }

        // With a non-null icicle, super.onCreate lets the FragmentManager restore fragments from
        // the saved state. The "saved_state" check further down relies on that restore having
        // already run.
        super.onCreate(icicle);

        if (intent.hasExtra("na_waf")) {
            // Window flags are added, never cleared, so the flags set on the intent are OR-ed into
            // the window's defaults.
            getWindow().addFlags(intent.getIntExtra("na_waf", 0));
        }

        setContentView(R.layout.content_frame);
        // This is read after the layout is set and before any early return below. That way
        // onBackPressed sees the right value even when the fragment is restored instead of created
        // fresh.
        needsRefresh = intent.getBooleanExtra("na_back", false);

        if (intent.hasExtra("na_sim")) {
            // The soft input mode is set only when the extra is present. Otherwise the window
            // keeps whatever the manifest or theme gave it.
            getWindow().setSoftInputMode(intent.getIntExtra("na_sim", 0));
        }

        FragmentManager fm = getSupportFragmentManager();
        // When "na_ss" is true and a fragment tagged "saved_state" already exists, the method
        // returns before replace(). A second fragment would otherwise be stacked on top of the
        // restored one. When "na_ss" is false, a new fragment always replaces the content, even
        // after a restore.
        final boolean ss = intent.getBooleanExtra("na_ss", false);
        if (ss && (fm.findFragmentByTag("saved_state") != null)) {
            return;
        }

        // "na_zz" holds the fully qualified fragment class name. A null or unknown name makes
        // Class.forName throw, which lands in the catch below.
        String className =  intent.getStringExtra("na_zz");
        Class z;
        try {
            z = Class.forName(className);
        } catch (Exception e) {
            // Any lookup failure is logged with the offending name and the activity closes. It
            // never shows an empty content frame.
            FileLogger.logError("NormalActivity", String.format("forName(%s) error", className), e);
            finish();
            return;
        }
        // The fragment is built from the resolved class and the whole intent, so every extra put
        // by the factories below is available to it.
        final Fragment fragment = createFragment(z, intent);
        // replace() rather than add() keeps exactly one fragment in content_frame. The commit is
        // asynchronous, so the fragment is not yet attached when onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void onPostResume() {
        // super runs first, so the fragment's own resume has finished before it gets the
        // post-resume callback.
        super.onPostResume();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // Only a fragment implementing ListItemActions is notified. If content_frame is empty, for
        // example after a failed class lookup, nothing happens. The null check is redundant
        // because instanceof is already false for null.
        if (fragment != null && fragment instanceof ListItemActions) {
            ((ListItemActions) fragment).onActivityPostResume();
        }

    }
}
