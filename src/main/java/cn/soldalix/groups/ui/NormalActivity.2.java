package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import cn.soldalix.architecture.crm.ConfirmSoldFragment;
import cn.soldalix.architecture.crm.CrmSummaryListFragment;
import cn.soldalix.architecture.crm.delivery.ConfirmDeliveryFragment;
import cn.soldalix.architecture.scancode.ScanIsBnBookInfoFragment;
import cn.soldalix.architecture.scancode.ScanIsBnFragment;
import cn.soldalix.architecture.scancode.ScanResultFragment;
import cn.soldalix.architecture.scancode.ScanTagCodeFragment;
import cn.soldalix.architecture.scancode.ScanTagCodeTipFragment;
import cn.soldalix.architecture.appraisal.UserMsgFragment;
import cn.soldalix.groups.extend.school.ui.fragment.SchoolAreaFragment;
import cn.soldalix.groups.extend.school.ui.fragment.SchoolAreaFragment2;
import cn.soldalix.groups.extend.school.ui.fragment.SchoolAreaFragment3;
import cn.soldalix.groups.extend.school.ui.fragment.SchoolTitleFragment;
import cn.soldalix.groups.ui.app.category.AppCategoryFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddWorkExperienceFragment;
import cn.soldalix.groups.ui.fragment.AlmsBookDetailFragment;
import cn.soldalix.groups.ui.fragment.ClassRatingSelectCategoryFragment;
import cn.soldalix.groups.ui.fragment.ClassRatingSelectClassFragment;
import cn.soldalix.groups.ui.fragment.CourseGroupCategoryFragment;
import cn.soldalix.groups.ui.fragment.CreateReferenceAnswerFragment;
import cn.soldalix.groups.ui.fragment.GroupTypeNameFragment;
import cn.soldalix.groups.ui.fragment.DictationOnlineAnswerResultFragment;
import cn.soldalix.groups.ui.fragment.EditGroupInfoFieldFragment;
import cn.soldalix.groups.ui.fragment.EventMessageListFragment;
import cn.soldalix.groups.ui.fragment.ExamGradeSettingDetailFragment;
import cn.soldalix.groups.ui.fragment.ExamGradeSettingFragment;
import cn.soldalix.groups.ui.fragment.InClassAttendanceMessageFragment;
import cn.soldalix.groups.ui.fragment.JoinQuestionFragment;
import cn.soldalix.groups.ui.fragment.PhotoMessageListFragment;
import cn.soldalix.groups.ui.fragment.PracticeMessageListFragment;
import cn.soldalix.groups.ui.fragment.PraxisAnswerMembersFragment;
import cn.soldalix.groups.ui.fragment.PreListenAccompanimentFragment;
import cn.soldalix.groups.ui.fragment.ProjectMoneyPredictFragment;
import cn.soldalix.groups.ui.fragment.PublishDictationFragment;
import cn.soldalix.groups.ui.fragment.TimeFragment;
import cn.soldalix.groups.ui.fragment.PublishModelEssayMessageFragment;
import cn.soldalix.groups.ui.fragment.PushSetModelEssayDetailFragment;
import cn.soldalix.groups.ui.fragment.PushVcScreenFragment;
import cn.soldalix.groups.ui.fragment.SubTitleMsgFragment;
import cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment;
import cn.soldalix.groups.ui.fragment.SchoolBelongListFragment;
import cn.soldalix.groups.ui.fragment.AddModelEssayKeyWordFragment;
import cn.soldalix.groups.ui.fragment.SchoolGraduateClassYearFragment;
import cn.soldalix.groups.ui.fragment.SelectAccompanimentFragment;
import cn.soldalix.groups.ui.fragment.SelectGoodsTypeFragment;
import cn.soldalix.groups.ui.fragment.GroupMsgFragment;
import cn.soldalix.groups.ui.fragment.SelectInvoiceTypeFragment;
import cn.soldalix.groups.ui.fragment.SelectLeaveWorldPersonFragment;
import cn.soldalix.groups.ui.fragment.GroupNumberFragment;
import cn.soldalix.groups.ui.fragment.SelectStyleUserInfoFragment;
import cn.soldalix.groups.ui.fragment.SelectTeacherInfoFragment;
import cn.soldalix.groups.ui.fragment.SelectYearBookFragment;
import cn.soldalix.groups.ui.fragment.SelfEvaluateDetailFragment;
import cn.soldalix.groups.ui.fragment.ShopDetailFragment;
import cn.soldalix.groups.ui.fragment.AddPayTypeFragment;
import cn.soldalix.groups.ui.fragment.SupervisorEvaluationInputFragment;
import cn.soldalix.groups.ui.fragment.TaskTimeInfoInputFragment;
import cn.soldalix.groups.ui.fragment.TemplateDetailFragment;
import cn.soldalix.groups.ui.fragment.SelectTemplateFragment;
import cn.soldalix.groups.ui.fragment.TestingArrangeFragment2;
import cn.soldalix.groups.ui.fragment.TestingArrangeSubjectFragment;
import cn.soldalix.groups.ui.fragment.GroupOnlyFragment;
import cn.soldalix.groups.ui.fragment.ScreenBindPlaceFragment;
import cn.soldalix.groups.ui.fragment.VShowRankFragment;
import cn.soldalix.groups.ui.fragment.IpAddressEditFragment;
import cn.soldalix.groups.ui.fragment.TeacherEducationBgFragment;
import cn.soldalix.groups.ui.fragment.TeacherInfoFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.hardware.band.BandFragment;

import java.util.ArrayList;

public class NormalActivity extends MGBaseFragmentActivity {

    /**
     * This flag is declared here and is not read anywhere in this class.
     */
    private boolean needsRefresh;

    public static Intent buildGroupChatIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent i = createFragmentIntent(context, EventMessageListFragment.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name", groupName);
        i.putExtra("group_type", groupType);
        i.putExtra("message_type", messageType);
        return i;
    }

    public static Intent buildScanTextIntent(Context context, String text) {
        Intent i = createFragmentIntent(context, ScanResultFragment.class);
        i.putExtra("text", text);
        return i;
    }

    public static Intent buildShopTextIntent(Context context, String shopId, String text) {
        Intent i = createFragmentIntent(context, ShopDetailFragment.class);
        i.putExtra("shop_id", shopId);
        i.putExtra("text", text);
        return i;
    }

    public static Intent buildGroupTitleIntent(Context context, String groupNum, String text, String title) {
        Intent intent = createFragmentIntent(context, ProjectMoneyPredictFragment.class);
        intent.putExtra("group_number", groupNum);
        // "text" is omitted when it is null or empty, so the target sees no text extra rather than
        // an empty one.
        if (!StringUtils.isEmpty(text)) {
            intent.putExtra("text", text);
        }
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent buildGroupAvatarIntent(Context context, String groupNum, String groupId, String groupName, String url) {
        Intent intent = createFragmentIntent(context, CourseGroupCategoryFragment.class);
        // The "group_number" extra receives the third argument and "group_id" receives the second,
        // so callers must pass values in that order for the keys to carry what they expect.
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_id", groupNum);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_avatar", url);
        return intent;
    }

    public static Intent buildGroupTypeIntent(Context context,
                                              String groupId,
                                              String groupNumber,
                                              String groupName,
                                              String groupType,
                                              String messageType) {
        Intent intent = createFragmentIntent(context, PhotoMessageListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildTextInputIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, PreListenAccompanimentFragment.class);
        intent.putExtra("text", text);
        // Back handling is enabled on this intent only. The other plain text builders leave it
        // off.
        withBackEnabled(intent);
        return intent;
    }

    public static Intent buildShopDetailIntent(Context context, String shopId, String text) {
        Intent intent = createFragmentIntent(context, SelectGoodsTypeFragment.class);
        intent.putExtra("shop_id", shopId);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent buildSubTitleMsgIntent(Context context, String id, String text, String title) {
        Intent intent = createFragmentIntent(context, SubTitleMsgFragment.class);
        // The first argument goes to "group_number", the second to "sub_title" and the third to
        // "msg_id".
        intent.putExtra("group_number", id);
        intent.putExtra("sub_title", text);
        intent.putExtra("msg_id", title);
        return intent;
    }

    public static Intent buildGroupNumberTypeIntent(Context context,
                                              String groupId,
                                              String groupNumber,
                                              String groupType,
                                              String groupName) {
        Intent intent = createFragmentIntent(context, SchoolAppCenterFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent buildPainterInfoIntent(Context context, String orderId,
                                          String payType,
                                          String coupon,
                                          String addrId,
                                          String addr) {
        Intent intent = createFragmentIntent(context, PushVcScreenFragment.class);
        // The five arguments are stored under the keys painter_info, text, file_id, extension_json
        // and role, in the order they are passed. The target reads them by these keys, not by the
        // parameter names.
        intent.putExtra("painter_info", orderId);
        intent.putExtra("text", payType);
        intent.putExtra("file_id", coupon);
        intent.putExtra("extension_json", addrId);
        intent.putExtra("role", addr);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent buildGroupNameIntent(Context context, String groupInfo) {
        Intent intent = createFragmentIntent(context, CreateReferenceAnswerFragment.class);
        intent.putExtra("group_name", groupInfo);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent buildTimeIntent(Context context, String title, String text) {
        Intent intent = createFragmentIntent(context, TimeFragment.class);
        // The third argument goes under "group_number" and the second under "time". putExtra
        // returns the same intent, which is why the calls can be chained.
        intent.putExtra("group_number", text).putExtra("time", title);
        return intent;
    }

    public static Intent buildTitleGroupIntent(Context content, String title, String text, String groupName) {
        // The arguments are stored in order as "group_number", "group_name" and "title".
        // Swipe-back is turned off for this screen only.
        Intent intent = createFragmentIntent(content, GroupTitleFragment.class);
        intent.putExtra("group_number", title);
        intent.putExtra("group_name", text);
        intent.putExtra("title", groupName);
        disableSwipeBack(intent);
        return intent;
    }

    public static Intent buildMsgGroupIntent(Context context, String id, String text, String messageType,String messageId) {
        Intent intent = createFragmentIntent(context, JoinQuestionFragment.class);
        intent.putExtra("group_number", id);
        intent.putExtra("group_name", text);
        // The fourth argument is stored as "msg_id" and the fifth as "message_type".
        intent.putExtra("msg_id", messageType);
        intent.putExtra("message_type", messageId);
        return intent;
    }

    public static Intent buildMessageTypeIntent(Context context,
                                                String messageId,
                                                String messageType,
                                                String messageName,
                                                String messageParentId,
                                                String groupType) {
        Intent intent = createFragmentIntent(context, PublishModelEssayMessageFragment.class);
        // The last argument is stored as "message_type". The first four arguments go through
        // putGroupExtras in the order given.
        intent.putExtra("message_type", groupType);
        putGroupExtras(intent, messageId, messageType, messageName, messageParentId);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent buildTextExtraIntent(Context context, String text) {
        return createFragmentIntent(context, TestingArrangeSubjectFragment.class).putExtra("text", text);
    }

    public static Intent buildUserMsgIntent(Context context, String messageType, String content) {
        return createFragmentIntent(context, UserMsgFragment.class)
                .putExtra("msg_id", messageType).putExtra("userId", content);
    }

    public static Intent buildCrmMsgIntent(Context context, String groupNumber, String messageId, String messageType) {
        Intent intent = createFragmentIntent(context, ConfirmDeliveryFragment.class);
        // "msg_id" takes the second argument and "group_number" the first, so it differs from the
        // parameter order.
        intent.putExtra("msg_id", messageId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildCrmGroupIntent(Context context,
                                             String groupId,
                                             String groupNumber,
                                             String groupName,
                                             String groupType) {
        Intent intent = createFragmentIntent(context, CrmSummaryListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent buildCrmFullIntent(Context context,
                                               String parentId,
                                               String appCategoryId,
                                               String groupId,
                                               String groupType,
                                               String publishClass) {
        // This delegates with the last two arguments as null, so those fields of the message JSON
        // intent are left unset.
        return createMessageJsonIntent(context, parentId, appCategoryId, groupId, groupType, publishClass, null, null);
    }

    public static Intent buildPersonTextIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, AlmsBookDetailFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent buildParentGroupIntent(Context context, String groupId, String groupNumber) {
        Intent intent = createFragmentIntent(context, ClassRatingSelectClassFragment.class);
        // The first argument is stored as "parent_group_number" and the second as "sub_title".
        intent.putExtra("parent_group_number", groupId);
        intent.putExtra("sub_title", groupNumber);
        return intent;
    }

    public static Intent buildMsgNumberIntent(Context context, String groupNumber, String messageId, String messageType) {
        Intent intent = createFragmentIntent(context, ConfirmSoldFragment.class);
        // This writes the same three extras in the same mapping as buildCrmMsgIntent, but opens
        // the confirm-sold screen.
        intent.putExtra("msg_id", messageId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildGroupTypeNameIntent(Context context, String groupId, String groupType, String groupNumber, String groupName) {
        // The extras are keyed by name, so the order of the putExtra calls does not matter. Only
        // the argument mapping does.
        Intent intent = createFragmentIntent(context, SelectLeaveWorldPersonFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent buildExtraPersonIntent(Context context, String parentId, String appCategoryId, String groupId, String content, String publishClass) {
        Intent intent = createFragmentIntent(context, SelfEvaluateDetailFragment.class);
        // "msg_id" is added only when the first argument is non-null. An empty string still gets
        // stored.
        if (parentId != null) {
            intent.putExtra("msg_id", parentId);
        }
        // The remaining arguments map in order to group_number, group_name, extra_person_name and
        // message_type.
        intent.putExtra("group_number", appCategoryId);
        intent.putExtra("group_name", groupId);
        intent.putExtra("extra_person_name", content);
        intent.putExtra("message_type", publishClass);
        withBackEnabled(intent);
        // Both back handling and the Ss flag are enabled here, as in the exam grade and template
        // screens.
        withSsEnabled(intent);
        return intent;
    }

    public static Intent buildGroupNumberIntent(Context context, String publishClass) {
        Intent intent = createFragmentIntent(context, GroupNumberFragment.class);
        intent.putExtra("group_number", publishClass);
        return intent;
    }

    public static Intent buildParentGroupCategoryIntent(Context context, String title, String text) {
        Intent intent = createFragmentIntent(context, ClassRatingSelectCategoryFragment.class);
        intent.putExtra("parent_group_number", title);
        intent.putExtra("sub_title", text);
        return intent;
    }

    public static Intent buildSelectInvoiceTypeIntent(Context context, String addr, String groupId, String title) {
        Intent intent = createFragmentIntent(context, SelectInvoiceTypeFragment.class);
        // A non-empty id is wrapped in a one-element list under "selected_ids_in", so the screen
        // receives it as a preselection. For example, "g1" becomes ["g1"]. If the id is null or
        // empty, no list is attached at all.
        if (!StringUtils.isEmpty(groupId)) {
            ArrayList<String> selectIds = new ArrayList<String>();
            selectIds.add(groupId);
            intent.putExtra("selected_ids_in", selectIds);
        }
        // The category type is always the fixed string "68", whatever the caller passes in.
        intent.putExtra("category_type", "68");
        intent.putExtra("category_name", title);
        intent.putExtra("group_number", addr);
        return intent;
    }

    public static Intent buildPainterTextIntent(Context context, String parentId, String appCategoryId, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context,PushVcScreenFragment.class);
        // This builds the same screen as buildPainterInfoIntent, but without a "file_id" extra.
        // The four arguments map in order to painter_info, text, extension_json and role.
        intent.putExtra("painter_info",parentId);
        intent.putExtra("text", appCategoryId);
        intent.putExtra("extension_json", groupId);
        intent.putExtra("role", groupType);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent buildPublishDictationIntent(Context context, String title, String parentId, String content, String summary, String publishClass) {
        Intent intent = createFragmentIntent(context, PublishDictationFragment.class);
        intent.putExtra("message_type", publishClass);
        // "message_type" is taken from the last argument. The first four arguments are passed on
        // to putGroupExtras in order.
        putGroupExtras(intent, title, parentId, content, summary);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent buildAddPayTypeIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, AddPayTypeFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent buildPraxisAnswerMembersIntent(Context context, String summary, String publishId) {
        Intent intent = createFragmentIntent(context, PraxisAnswerMembersFragment.class);
        // The first argument is stored as "praxis_id" and the second as "type".
        intent.putExtra("praxis_id", summary);
        intent.putExtra("type",publishId);
        return intent;
    }

    public static Intent buildPracticeMessageListIntent(Context context, String parentId, String appCategoryId, String groupId) {
        Intent intent = createFragmentIntent(context, PracticeMessageListFragment.class);
        // The three arguments map in order to chapter_id, chapter_name and practice_id.
        intent.putExtra("chapter_id", parentId);
        intent.putExtra("chapter_name", appCategoryId);
        intent.putExtra("practice_id", groupId);
        return intent;
    }

    public static Intent buildModelEssayKeyWordIntent(Context context, String parentId, String appCategoryId, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, AddModelEssayKeyWordFragment.class);
        // The four arguments map in order to group_number, group_name, group_type and
        // message_type.
        intent.putExtra("group_number", parentId);
        intent.putExtra("group_name", appCategoryId);
        intent.putExtra("group_type", groupId);
        intent.putExtra("message_type", groupType);
        return intent;
    }

    public static Intent buildInClassAttendanceIntent(Context context, String groupId, String publishClass, String url, String title, String summary) {
        Intent intent = createFragmentIntent(context, InClassAttendanceMessageFragment.class);
        // The five arguments map in order to group_id, group_number, group_name, group_type and
        // message_type.
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", publishClass);
        intent.putExtra("group_name", url);
        intent.putExtra("group_type", title);
        intent.putExtra("message_type", summary);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent buildGroupOnlyIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, GroupOnlyFragment.class);
        intent.putExtra("group_number", text);
        return intent;
    }

    public static Intent buildTaskTimeInfoIntent(Context context, String id, String text) {
        Intent intent = createFragmentIntent(context, TaskTimeInfoInputFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("group_number", text);
        // The sim value is always 18 for this screen.
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent buildVShowRankIntent(Context context, String title, String id, String text) {
        Intent intent = createFragmentIntent(context, VShowRankFragment.class);
        intent.putExtra("message_type", title);
        // "category_id" is attached only when the id is non-empty. "message_type" and "sub_title"
        // are always attached, even when null.
        if (!StringUtils.isEmpty(id)) {
            intent.putExtra("category_id", id);
        }
        intent.putExtra("sub_title", text);
        return intent;
    }

    public static Intent buildModelEssayDetailIntent(Context context, String parentId, String appCategoryId, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, PushSetModelEssayDetailFragment.class);
        // The four arguments map in order to msg_id, message_type, group_number and group_name.
        intent.putExtra("msg_id", parentId);
        intent.putExtra("message_type", appCategoryId);
        intent.putExtra("group_number", groupId);
        intent.putExtra("group_name", groupType);
        return intent;
    }

    public static Intent buildScanIsBnBookInfoIntent(Context context, String text, String publishId, String id, String groupType, String publishClass) {
        Intent intent = createFragmentIntent(context, ScanIsBnBookInfoFragment.class);
        // The extras are written in a different order from the parameter list. Arguments three to
        // five become group_number, group_name and message_type, the first becomes "text" and the
        // second "group_id".
        intent.putExtra("group_number", id);
        intent.putExtra("group_name", groupType);
        intent.putExtra("message_type", publishClass);
        intent.putExtra("text", text);
        intent.putExtra("group_id", publishId);
        return intent;
    }

    public static Intent buildSelectStyleUserInfoIntent(Context context, String groupId, String userType) {
        Intent intent = createFragmentIntent(context, SelectStyleUserInfoFragment.class);
        intent.putExtra("group_number", groupId);
        intent.putExtra("contact_type", userType);
        return intent;
    }

    public static Intent buildGraduateClassYearIntent(Context context, String txt, String title, String text) {
        Intent intent = createFragmentIntent(context, SchoolGraduateClassYearFragment.class);
        // The three arguments map in order to group_number, year and title.
        intent.putExtra("group_number", txt);
        intent.putExtra("year", title);
        intent.putExtra("title", text);
        return intent;
    }

    public static Intent buildGroupTypeNameFragmentIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, GroupTypeNameFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent buildScanTagCodeIntent(Context context, String publishId, String id, String text, String sendId, String publishClass) {
        Intent intent = createFragmentIntent(context, ScanTagCodeFragment.class);
        // "scan_result" is always true here. This sets the screen apart from the tip screen, which
        // otherwise receives the same extras.
        intent.putExtra("scan_result", true);
        intent.putExtra("text", publishId);
        intent.putExtra("group_id", id);
        intent.putExtra("group_number", text);
        intent.putExtra("group_name", sendId);
        intent.putExtra("message_type", publishClass);
        return intent;
    }

    public static Intent buildTestingArrangeIntent(Context context, String parentId, String appCategoryId) {
        Intent intent = createFragmentIntent(context, TestingArrangeFragment2.class);
        intent.putExtra("msg_id", parentId);
        intent.putExtra("group_number", appCategoryId);
        return intent;
    }

    public static Intent buildSchoolBelongListIntent(Context context, String text, String title, String name) {
        Intent intent = createFragmentIntent(context, SchoolBelongListFragment.class);
        // The three arguments map in order to group_id, group_number and group_name.
        intent.putExtra("group_id", text);
        intent.putExtra("group_number", title);
        intent.putExtra("group_name", name);
        return intent;
    }

    public static Intent buildExamGradeSettingDetailIntent(Context context, String name, String text, String title, String pointList) {
        Intent intent = createFragmentIntent(context, ExamGradeSettingDetailFragment.class);
        intent.putExtra("grade_name", name);
        // The first argument is stored as "grade_name", the second as "grade_id", the third as
        // "group_number" and the fourth as "message_type".
        intent.putExtra("grade_id", text);
        intent.putExtra("group_number", title);
        intent.putExtra("message_type", pointList);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent buildScanTagCodeTipIntent(Context context, String publishId, String id, String text, String sendId, String publishClass) {
        // This carries the same extra keys as buildScanTagCodeIntent but no "scan_result" flag.
        Intent intent = createFragmentIntent(context, ScanTagCodeTipFragment.class);
        intent.putExtra("text", publishId);
        intent.putExtra("group_id", id);
        intent.putExtra("group_number", text);
        intent.putExtra("group_name", sendId);
        intent.putExtra("message_type", publishClass);
        return intent;
    }

    public static Intent buildSelectYearBookIntent(Context context, String groupId, String instructor) {
        Intent i = createFragmentIntent(context, SelectYearBookFragment.class);
        // Each extra is added only when its value is non-empty, so a caller can omit either one.
        if (!StringUtils.isEmpty(groupId)) {
            i.putExtra("group_number", groupId);
        }
        if (!StringUtils.isEmpty(instructor)) {
            i.putExtra("contact_id", instructor);
        }
        return i;
    }

    public static Intent buildSchoolAreaIntent(Context context, String startTime, String endTime, String title) {
        Intent i;
        // the type decides which area screen is opened
        if ("1".equals(startTime)) {
            i = createFragmentIntent(context, SchoolAreaFragment.class);
        } else if ("2".equals(startTime)) {
            i = createFragmentIntent(context, SchoolAreaFragment2.class);
        } else {
            i = createFragmentIntent(context, SchoolAreaFragment3.class);
        }
        // The "area_id" extra is left out when the area id is null or empty, so the target cannot
        // tell an empty id from a missing one.
        if (!StringUtils.isEmpty(endTime)) {
            i.putExtra("area_id", endTime);
        }
        i.putExtra("area_name", title);
        i.putExtra("type", startTime);
        return i;
    }

    public static Intent buildIpAddressEditIntent(Context context,  String parentId, String appCategoryId, String groupId, String groupType) {
        Intent i = createFragmentIntent(context, IpAddressEditFragment.class);
        // "text" is set only when the fourth argument is non-empty. The first three go to
        // putGroupExtras, with null for the fourth slot.
        if (!StringUtils.isEmpty(groupType)) {
            i.putExtra("text", groupType);
        }
        putGroupExtras(i, parentId, appCategoryId, groupId, null);
        return i;
    }

    public static Intent buildSchoolTitleIntent(Context context, String groupId, String text) {
        Intent i = createFragmentIntent(context, SchoolTitleFragment.class);
        i.putExtra("group_id", groupId);
        i.putExtra("title", text);
        return i;
    }

    public static Intent buildSelectTemplateIntent(Context context,  String groupId, String appCategoryId, String groupType) {
        Intent i = createFragmentIntent(context, SelectTemplateFragment.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", appCategoryId);
        // The third argument is stored as "message_type", and back handling is enabled.
        i.putExtra("message_type", groupType);
        withBackEnabled(i);
        return i;
    }

    public static Intent buildScreenBindPlaceIntent(Context context, String publishId, String id, String name, String sendId) {
        Intent intent = createFragmentIntent(context, ScreenBindPlaceFragment.class);
        // The "category_id" extra takes the third argument and "status" takes the fourth.
        intent.putExtra("clientId", publishId);
        intent.putExtra("school_id", id);
        intent.putExtra("status", sendId);
        intent.putExtra("category_id", name);
        return intent;
    }

    public static Intent buildExamGradeSettingIntent(Context context, String name, String publishClass) {
        Intent i = createFragmentIntent(context, ExamGradeSettingFragment.class);
        // The first argument is stored as "group_number" and the second as "message_type". Back
        // handling and the Ss flag are both enabled.
        i.putExtra("group_number", name);
        i.putExtra("message_type", publishClass);
        withBackEnabled(i);
        withSsEnabled(i);
        return i;
    }

    public static Intent buildTemplateDetailIntent(Context context, String templateId, String groupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, TemplateDetailFragment.class);
        // "template_id" is omitted only for null. An empty id is still passed on.
        if (templateId != null) {
            intent.putExtra("template_id", templateId);
        }
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent buildDictationAnswerResultIntent(Context context, String parentId, String appCategoryId, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, DictationOnlineAnswerResultFragment.class);
        intent.putExtra("msg_id", parentId);
        intent.putExtra("group_number", appCategoryId);
        intent.putExtra("group_name", groupId);
        intent.putExtra("message_type", groupType);
        withBackEnabled(intent);
        return intent;
    }

    public static Intent buildGroupMsgIntent(Context context, String groupId, String text) {
        Intent i = createFragmentIntent(context, GroupMsgFragment.class);
        i.putExtra("group_number", groupId);
        i.putExtra("message_type", text);
        return i;
    }

    public static Intent buildSelectAccompanimentIntent(Context context, String groupId, String instructor, String text) {
        Intent i = createFragmentIntent(context, SelectAccompanimentFragment.class);
        i.putExtra("group_number", groupId);
        // The second argument is stored as "group_id" and the third as "message_type".
        i.putExtra("group_id", instructor);
        i.putExtra("message_type", text);
        return i;
    }

    public static Intent buildScanIsBnIntent(Context context, String publishId, String id, String name, String sendId) {
        Intent intent = createFragmentIntent(context, ScanIsBnFragment.class);
        // "scan_result" is always true. The four arguments map in order to group_id, group_number,
        // group_name and message_type.
        intent.putExtra("scan_result", true);
        intent.putExtra("group_id", publishId);
        intent.putExtra("group_number", id);
        intent.putExtra("group_name", name);
        intent.putExtra("message_type", sendId);
        return intent;
    }

    public static Intent buildBandIntent(Context context) {
        return createFragmentIntent(context, BandFragment.class);
    }

    public static Intent buildSelectTeacherInfoIntent(Context context, int type) {
        // The type is passed as an int extra, so the reader has to use getIntExtra.
        return createFragmentIntent(context, SelectTeacherInfoFragment.class).putExtra("type", type);
    }

    public static Intent buildTeacherInfoIntent(Context context, int selectType, String text) {
        // the select type decides which teacher info screen is opened
        Class fragmentClass = null;
        // Select type 1 opens the teacher info screen, 7 the education background screen and 8 the
        // add work experience screen.
        if (selectType == 1) {
            fragmentClass = TeacherInfoFragment.class;
        } else if (selectType == 7) {
            fragmentClass = TeacherEducationBgFragment.class;
        } else if (selectType == 8) {
            fragmentClass = AddWorkExperienceFragment.class;
        }
        // Only select types 1, 7 and 8 are mapped to a screen here. The type and the text are
        // attached as extras whichever class was chosen.
        return createFragmentIntent(context, fragmentClass).putExtra("select_type", selectType).putExtra("text", text);
    }

    public static Intent buildEditGroupInfoFieldIntent(Context context, int type, String groupId, String groupNumber) {
        // Here "type" is an int extra, while the group id and number are strings.
        return createFragmentIntent(context, EditGroupInfoFieldFragment.class).putExtra("type", type).putExtra("group_id", groupId).putExtra("group_number", groupNumber);
    }

    public static Intent buildAppCategoryIntent(Context context, int actionType, String appCategoryId, String groupId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, AppCategoryFragment.class);
        // The group extras go through putGroupExtras with null for the fourth slot.
        // "appCategoryId" is added only when it is non-null.
        putGroupExtras(intent, groupId, groupNumber, groupName, null);
        intent.putExtra("action_type", actionType);
        if (appCategoryId != null) {
            intent.putExtra("appCategoryId", appCategoryId);
        }
        withBackEnabled(intent);
        return intent;
    }

    public static Intent buildSupervisorEvaluationIntent(Context context, int type, String title, String subTitle, String groupId,
            String parentId, String categoryId, String groupNumber, String messageType, String msgId, int maxValue) {
        // "type" and "max_value" are int extras and every other value is a string. The parameter
        // named parentId goes under "parent_id" and categoryId under "category_id".
        return createFragmentIntent(context, SupervisorEvaluationInputFragment.class).putExtra("title", title).putExtra("type", type)
                .putExtra("group_number", groupNumber).putExtra("msg_id", msgId).putExtra("max_value", maxValue)
                .putExtra("message_type", messageType).putExtra("category_id", categoryId).putExtra("parent_id", parentId)
                .putExtra("group_id", groupId).putExtra("sub_title", subTitle);
    }

}
