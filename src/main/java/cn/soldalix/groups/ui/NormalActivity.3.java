package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import cn.soldalix.architecture.crm.ClientContactInfoEditFragment;
import cn.soldalix.architecture.crm.contract.ContractMessageListFragment;
import cn.soldalix.architecture.crm.contract.ContractModifyRecordsFragment;
import cn.soldalix.architecture.crm.fragments.SelectCrmProjectFragment;
import cn.soldalix.architecture.homework.AddHomeWorkScoreManageFragment;
import cn.soldalix.architecture.homework.HomeWorkSelectChildFragment;
import cn.soldalix.architecture.homework.ReciteMessageFragment;
import cn.soldalix.architecture.appraisal.QuestionOptionFragment;
import cn.soldalix.groups.extend.school.ui.fragment.BaseSchoolFragment2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddApprovalItemFragment;
import cn.soldalix.groups.ui.fragment.AddEvaluateStageFragment;
import cn.soldalix.groups.ui.fragment.AuditClassInfoFragment;
import cn.soldalix.groups.ui.fragment.ChooseApprovalItemFragment;
import cn.soldalix.groups.ui.fragment.ClassRecorderFragment;
import cn.soldalix.groups.ui.fragment.ClassSendWordFragment;
import cn.soldalix.groups.ui.fragment.ClientActivityManagerFragment;
import cn.soldalix.groups.ui.fragment.CourseInfoFragment;
import cn.soldalix.groups.ui.fragment.DeployProcessFragment;
import cn.soldalix.groups.ui.fragment.EditBigTextFragment;
import cn.soldalix.groups.ui.fragment.EditGroupInfoFieldFragment;
import cn.soldalix.groups.ui.fragment.GroupEvaluateRemarkListFragment;
import cn.soldalix.groups.ui.fragment.ImportFromLocalContactsFragment;
import cn.soldalix.groups.ui.fragment.PersonSpaceFragment;
import cn.soldalix.groups.ui.fragment.PublishMarqueeMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishPicTextMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishReserveMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishTextMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishVideoMessageFragment;
import cn.soldalix.groups.ui.fragment.QRCodeDetailFragment;
import cn.soldalix.groups.ui.fragment.ContentFragment;
import cn.soldalix.groups.ui.fragment.QuestionnaireEssayResultFragment;
import cn.soldalix.groups.ui.fragment.ReadTaskDetailFragment;
import cn.soldalix.groups.ui.fragment.RecordSettingsFragment;
import cn.soldalix.groups.ui.fragment.ReviseFragment;
import cn.soldalix.groups.ui.fragment.SchoolPersonInfoFragment;
import cn.soldalix.groups.ui.fragment.SearchExpenditureFragment;
import cn.soldalix.groups.ui.fragment.SearchGroupInfoFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.SelectChannelFragment;
import cn.soldalix.groups.ui.fragment.SelectCommendTemplateFragment;
import cn.soldalix.groups.ui.fragment.SelectSubjectFragment;
import cn.soldalix.groups.ui.fragment.SelectTeacherBaseInfoFragment;
import cn.soldalix.groups.ui.fragment.UserInfoFragment;
import cn.soldalix.groups.ui.fragment.SignInHistoryFragment;
import cn.soldalix.groups.ui.fragment.TeacherDevTableFragment;
import cn.soldalix.groups.ui.fragment.TestingArrangeFragment;
import cn.soldalix.groups.ui.fragment.ScreenInspectionFragment;
import cn.soldalix.groups.ui.fragment.VScreenTextMessageSelectTemplateFragment;
import cn.soldalix.groups.ui.fragment.MsgContentFragment;
import cn.soldalix.groups.ui.fragment.ParentMessageFragment;
import cn.soldalix.groups.ui.fragment.WaitSchoolInfoFragment;
import cn.soldalix.groups.ui.fragment.WatchVRClassFragment;
import cn.soldalix.groups.ui.view.PublishEvaluateContentFragment;
import cn.soldalix.groups.utils.NormalActivityIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * Builds the Intents that open this activity with a given fragment and its arguments. Each factory
 * picks the fragment class and writes the extra keys that fragment reads, so a key string changed
 * here must be changed in the reading fragment too.
 */
public class NormalActivity extends MGBaseFragmentActivity {
    private boolean needsRefresh;

    public static Intent openCourseInfoUpdate(Context context, int type, String groupId, String groupNumber, boolean updateCourseInfo) {
        Intent intent = createFragmentIntent(context, EditGroupInfoFieldFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        intent.putExtra("group_number", groupNumber);
        // The key is read back by exact string match, trailing space included. Keep it character
        // for character in step with the fragment that reads it.
        intent.putExtra("update_course_info ", updateCourseInfo);
        return intent;
    }

    public static Intent openImageBrowse(Context context, Bundle bundle, ArrayList<String> arrayList) {
        // Image paths are added only when a list is given. On null the extra is absent rather than
        // stored as null, so the reader sees its default.
        Intent intent = createFragmentIntentWithArgs(context, RecordSettingsFragment.class, bundle);
        if (arrayList != null) {
            intent.putExtra("image_paths", arrayList);
        }
        return intent;
    }

    public static Intent openImageLandscape(Context context, Bundle bundle, ArrayList<String> arrayList, boolean isFullscreen) {
        Intent intent = createFragmentIntentWithArgs(context, ClassRecorderFragment.class, bundle);
        if (arrayList != null) {
            intent.putExtra("image_paths", arrayList);
        }
        // The landscape flag is written even when false, unlike the optional image paths above.
        intent.putExtra("landscape", isFullscreen);
        withBackEnabled(intent);
        // The numeric flag values passed to putWafFlag here and in the other factories are kept as
        // they stand. They must match whatever the receiving side tests for.
        putWafFlag(intent, 1024);
        return intent;
    }

    /**
     * A null category is stored as a null "text" extra. The key is present but empty, which
     * differs from openSchoolGroupInfo, where the key is left out.
     */
    public static Intent openCategoryDetail(Context context, CategoryResp.Category category) {
        return createFragmentIntent(context, ChooseApprovalItemFragment.class)
                .putExtra("na_sim", 34)
                .putExtra("text", category != null ? category.toJson() : null);
    }

    public static Intent openCategoryGroup(Context context, CategoryResp.Category category, String groupId) {
        return createFragmentIntent(context, AddApprovalItemFragment.class)
                .putExtra("group_id", groupId)
                .putExtra("text", category == null ? null : category.toJson());
    }

    public static Intent openSchoolGroupInfo(Context context, GroupInfo groupInfo) {
        Intent intent = createFragmentIntent(context, BaseSchoolFragment2.class);
        // With a null groupInfo the "text" extra is omitted entirely, so readers must handle a
        // missing key.
        if (groupInfo != null) {
            intent.putExtra("text", groupInfo.toJson10());
        }
        return intent;
    }

    public static Intent openGroupParent(Context context, GroupInfo groupInfo, String parentGroupNumber) {
        Intent intent = createFragmentIntent(context, AuditClassInfoFragment.class);
        if (groupInfo != null) {
            intent.putExtra("text", groupInfo.toJson10());
        }
        intent.putExtra("parent_group_number", parentGroupNumber);
        return intent;
    }

    public static Intent openMessageDetail(Context context, Message message) {
        Intent intent = createFragmentIntent(context, VScreenTextMessageSelectTemplateFragment.class);
        // message must be non-null. toJsonString() is called on it unguarded, and a null throws
        // NullPointerException here, before any Intent is returned.
        intent.putExtra("json_string", message.toJsonString());
        return intent;
    }

    public static Intent openMessageGroup(Context context, Message message, String str2, String str3, String str4) {
        Intent intent = createFragmentIntent(context, SelectCommendTemplateFragment.class);
        intent.putExtra("json_string", message.toJsonString());
        intent.putExtra("group_name", str2);
        intent.putExtra("group_number", str3);
        intent.putExtra("group_type", str4);
        return intent;
    }

    public static Intent openMessageSpeak(Context context, Message message, String groupNumber, String groupType,
                                          String messageType, String groupName) {
        Intent intent = createFragmentIntent(context, HomeWorkSelectChildFragment.class);
        intent.putExtra("json_string", message.toJsonString());
        putGroupExtras(intent, groupNumber, groupType, messageType, groupName);
        return intent;
    }

    public static Intent openUserInfo(Context context, UserBaseInfoResp.UserStateInfo userStateInfo) {
        Intent intent = createFragmentIntent(context, UserInfoFragment.class);
        if (userStateInfo != null) {
            // A null userStateInfo leaves "json_string" absent instead of throwing.
            intent.putExtra("json_string", userStateInfo.toJson12());
        }
        return intent;
    }

    public static Intent openOptions(Context context, SearchMessageFragment.SearchParams searchParams) {
        // searchParams must be non-null, because toJson() is called on it directly.
        // FLAG_ACTIVITY_CLEAR_TOP means that if the target activity already runs in the task, the
        // activities above it are finished and it is reused instead of stacked again.
        return createFragmentIntent(context, ReciteMessageFragment.class)
                .putExtra("options", searchParams.toJson())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent openOptionsTo(Context context, SearchMessageFragment.SearchParams searchParams, Class clazz) {
        // clazz is a raw Class here, so any class compiles. It is expected to be a Fragment
        // subclass, as createFragmentIntent requires. searchParams must be non-null.
        return createFragmentIntent(context, clazz).putExtra("options", searchParams.toJson());
    }


    public static Intent openOptionsMessage(Context context, SearchMessageFragment.SearchParams searchParams, String text, String msgId) {
        Intent intent = createFragmentIntent(context, ReadTaskDetailFragment.class);
        intent.putExtra("options", searchParams.toJson());
        intent.putExtra("text", text);
        intent.putExtra("msg_id", msgId);
        // Same clear-top behaviour as openOptions, so this screen does not pile up on repeated
        // opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent openOptionsContact(Context context, SearchMessageFragment.SearchParams searchParams, boolean isNew, String contactId,
                                            int type, String msgId) {
        // The Options, Contact and Message variants all serialize searchParams the same way under
        // "options". A null searchParams throws before anything is put.
        return createFragmentIntent(context, SearchExpenditureFragment.class)
                .putExtra("options", searchParams.toJson())
                .putExtra("is_new", isNew)
                .putExtra("contact_id", contactId)
                .putExtra("type", type)
                .putExtra("msg_id", msgId);
    }

    /**
     * Every factory below starts from this or the Args variant. It passes a null Bundle, so the
     * fragment gets only the extras added afterwards.
     */
    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> clazz) {
        return NormalActivityIntents.createIntent(context, clazz, null);
    }

    /**
     * The Bundle is handed through as the starting arguments. Extras put on the returned Intent
     * afterwards come on top of it.
     */
    public static Intent createFragmentIntentWithArgs(Context context, Class<? extends Fragment> clazz, Bundle bundle) {
        return NormalActivityIntents.createIntent(context, clazz, bundle);
    }

    public static Intent openQuestionOption(Context context, Long questionId, Long optionId, String msgId, String fromUserId, String groupNumber) {
        // optionId and questionId are boxed Longs. putExtra picks the Serializable overload for
        // them, so null is stored without unboxing and does not throw. A reader using getLongExtra
        // then gets its default.
        return createFragmentIntent(context, QuestionOptionFragment.class)
                .putExtra("option_id", optionId)
                .putExtra("msg_id", msgId)
                .putExtra("messaeg_from_user_id", fromUserId)
                .putExtra("question_id", questionId)
                .putExtra("group_number", groupNumber);
    }

    public static Intent openGroupNumber(Context context, String groupNumber) {
        Intent intent = createFragmentIntent(context, ClientActivityManagerFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent openTypeGroup(Context context, String groupNumber, int type) {
        Intent intent = createFragmentIntent(context, SelectChannelFragment.class);
        intent.putExtra("type", type);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent openCategoryType(Context context, String categoryType, int title, Long id) {
        Intent intent = createFragmentIntent(context, SelectTeacherBaseInfoFragment.class);
        intent.putExtra("category_type", categoryType);
        intent.putExtra("title_resource_id", title);
        // id is a boxed Long stored as Serializable, so a null id is allowed and passes through.
        intent.putExtra("id", id);
        return intent;
    }

    public static Intent openQuestionPosition(Context context, String qId, int position, String msgId, String str1) {
        Intent intent = createFragmentIntent(context, QuestionnaireEssayResultFragment.class);
        intent.putExtra("question_id", qId);
        intent.putExtra("position", position);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text", str1);
        return intent;
    }

    public static Intent openVideoScreen(Context context, String msgId, long vId, String groupNumber) {
        // role 2 and check_msg false are fixed for this entry point. vscreen_id is a primitive
        // long, so it is always present.
        Intent intent = createFragmentIntent(context, ScreenInspectionFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("vscreen_id", vId)
                .putExtra("role", 2)
                .putExtra("check_msg", false);
        // landscape is forced true here. The back, value and flag helpers run after the extras are
        // put, in the same order as openMsgLocation.
        intent.putExtra("landscape", true);
        withBackEnabled(intent);
        withWfValue(intent, 1);
        putWafFlag(intent, 1152);
        return intent;
    }

    public static Intent openShare(Context context, String groupNumber, Uri uri) {
        // This passes a null shareType, so the "share_type" extra is never set from this entry
        // point.
        return openShareType(context, groupNumber, uri, null);
    }

    public static Intent openShareType(Context context, String groupNumber, Uri uri, String shareType) {
        Intent intent = createFragmentIntent(context, QRCodeDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("content_uri", uri);
        // A blank or null share type is left out rather than stored, so the reader falls back to
        // its own default.
        if (StringUtils.isNotBlank(shareType)) {
            intent.putExtra("share_type", shareType);
        }
        return intent;
    }

    public static Intent openHomeworkScore(Context context, String groupNumber, CategoryResp.Category category) {
        Intent intent = createFragmentIntent(context, AddHomeWorkScoreManageFragment.class);
        // The flag is true exactly when category is null. In that case "json" is not written, so a
        // reader seeing the flag false can rely on "json" being present.
        intent.putExtra("is_add_new_home_work_score", category == null);
        intent.putExtra("group_number", groupNumber);
        if (category != null) {
            intent.putExtra("json", category.toJson());
        }
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent openMoney(Context context, String msgId, Double money) {
        return createFragmentIntent(context, ReviseFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("money", money);
    }

    public static Intent openGrade(Context context, String categoryType, Long gradeId) {
        return createFragmentIntent(context, ContractModifyRecordsFragment.class)
                .putExtra("category_type", categoryType)
                .putExtra("grade_id", gradeId);
    }


    public static Intent openTextTitle(Context context, String text, String title) {
        return createFragmentIntent(context, TestingArrangeFragment.class)
                .putExtra("text", text)
                .putExtra("title", title);
    }

    public static Intent openTextWithMaxLength(Context context, String text, String title, int maxLength) {
        // The base Intent comes from createSchoolIntent with the text already applied. Only title
        // and max length are added here.
        Intent intent = createSchoolIntent(context, text);
        intent.putExtra("title", title);
        intent.putExtra("max_length", maxLength);
        return intent;
    }

    public static Intent openTextMessage(Context activity, String msgId, String categoryId, int roleType, String title) {
        Intent intent = createFragmentIntent(activity, CourseInfoFragment.class);
        // The sim value is set before the extras, the same as in openMsgContent. openContent and
        // openTypedMessage set it last.
        withSimValue(intent, 18);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("type", roleType);
        return intent;
    }

    public static Intent openFilteredTextMessage(Context context, String groupNumber, String text, int roleType, String title, boolean isFilterEmpty) {
        // buildUserTypeIntent supplies the shared extras. Only the filter flag is added on top.
        Intent intent = buildUserTypeIntent(context, groupNumber, text, roleType, title);
        intent.putExtra("is_filter_empty", isFilterEmpty);
        return intent;
    }

    public static Intent openContactTime(Context context, String msgId, String contactName, long triggerTime) {
        return createFragmentIntent(context, SignInHistoryFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("contact_name", contactName)
                .putExtra("time", triggerTime);
    }

    public static Intent openMsgLocation(Context context, String groupNumber, String msgId, Uri uri) {
        Intent intent = createFragmentIntent(context, WatchVRClassFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId);
        intent.putExtra("content_uri", uri);
        withBackEnabled(intent);
        withWfValue(intent, 1);
        putWafFlag(intent, 1024);
        return intent;
    }

    public static Intent openGroupWithType(Context context, String groupType, String groupNumber, Class clazz) {
        return createFragmentIntent(context, clazz)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType);
    }

    public static Intent openGroupTextSelect(Context context, String groupId, String groupType, String groupName) {
        Intent intent = createFragmentIntent(context, ClassSendWordFragment.class);
        // Arguments go to putGroupExtras in the order groupId, groupType, groupName, null. That
        // helper assigns them by position, not by name.
        putGroupExtras(intent, groupId, groupType, groupName, null);
        return intent;
    }

    public static Intent openCrmRelation(Context context, String groupNumber, String relationId, String metaDataId, int type) {
        Intent intent = createFragmentIntent(context, ClientContactInfoEditFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("relation_id", relationId)
                .putExtra("meta_data_id", metaDataId)
                .putExtra("type", type);
        withSimValue(intent, 4);
        return intent;
    }

    public static Intent openSelectType(Context context, String groupNumber, String messageType, String groupType, int selectType, SchoolList.SchoolInfo schoolInfo) {
        Intent intent = createFragmentIntent(context, SearchGroupInfoFragment.class);
        // The arguments are positional, as listed. schoolInfo must be non-null because toJson45()
        // is called on it unguarded.
        putGroupExtras(intent, groupNumber, messageType, groupType, null);
        intent.putExtra("select_type", selectType);
        intent.putExtra("text", schoolInfo.toJson45());
        return intent;
    }

    public static Intent openSelectParent(Context context, String groupNumber, String messageType, String groupType, int selectType, SchoolList.SchoolInfo schoolInfo, String parentGroupNumber) {
        Intent intent = createFragmentIntent(context, WaitSchoolInfoFragment.class);
        putGroupExtras(intent, groupNumber, messageType, groupType, null);
        intent.putExtra("select_type", selectType);
        // schoolInfo is required here as in openSelectType. parentGroupNumber may be null and is
        // stored as-is.
        intent.putExtra("text", schoolInfo.toJson45());
        intent.putExtra("parent_group_number", parentGroupNumber);
        return intent;
    }

    public static Intent openHint(Context context, String title, String hint, String text, int toast, boolean detail) {
        return createFragmentIntent(context, EditBigTextFragment.class)
                .putExtra("hint", hint)
                .putExtra("detail", detail)
                .putExtra("toast", toast)
                .putExtra("text", text)
                .putExtra("title", title);
    }

    public static Intent openTimeRange(Context activity, String groupId, String endTime, String startTime, int selectType, boolean history, Long paramsId) {
        // groupId is accepted but not put on the Intent. paramsId is a boxed Long, so null is
        // stored as a Serializable.
        return createFragmentIntent(activity, TeacherDevTableFragment.class)
                .putExtra("start_time", startTime)
                .putExtra("select_type", selectType)
                .putExtra("history", history)
                .putExtra("paramsId", paramsId)
                .putExtra("end_time", endTime);
    }

    public static Intent openPlace(Context activity, String startTime, String endTime, String selectDate, long placeId, String placeName, String showTime) {
        Intent intent = createFragmentIntent(activity, PublishReserveMessageFragment.class);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("select_date", selectDate);
        // placeId is a primitive long and is always present. The time strings are stored exactly
        // as given, with no parsing here.
        intent.putExtra("place_id", placeId);
        intent.putExtra("place_name", placeName);
        intent.putExtra("show_time", showTime);
        return intent;
    }

    public static Intent openContent(Context context, String groupId, String groupNumber, String groupName, Uri uri, String msgId, int fromIndex) {
        Intent intent = createFragmentIntent(context, ContentFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("content_uri", uri);
        intent.putExtra("msg_id", msgId);
        // fromIndex is always written. The back and sim helpers run after all extras.
        intent.putExtra("from_index", fromIndex);
        withBackEnabled(intent);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent openTypedClass(Context context, String text, String groupNumber, String categoryType, Class clazz) {
        return createFragmentIntent(context, clazz)
                .putExtra("text", text)
                .putExtra("category_type", categoryType)
                .putExtra("group_number", groupNumber);
    }

    public static Intent openClientSelect(Context context, String clientId, String groupName, String groupNumber, Integer selectType) {
        Intent intent = createFragmentIntent(context, SelectCrmProjectFragment.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        // selectType is a boxed Integer stored through the Serializable overload, so null is kept.
        // getIntExtra on the reader side would return its default in that case.
        intent.putExtra("select_type", selectType);
        return intent;
    }

    public static Intent openSubject(Context context, String groupNumber, String categoryType, String subjectId, String subjectName) {
        Intent intent = createFragmentIntent(context, SelectSubjectFragment.class);
        // putGroupNumber writes the group number. The remaining extras are put directly.
        putGroupNumber(intent, groupNumber);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("category_type", categoryType);
        intent.putExtra("subject_name", subjectName);
        return intent;
    }


    public static Intent openSubjectUnit2(Context context, String groupNumber, String msgId, String groupType, String title, int type, Uri uri) {
        Intent intent = createFragmentIntent(context, PublishEvaluateContentFragment.class);
        // The argument order follows putGroupExtras' positional parameters. The "msg_id" put next
        // is written after the helper runs, so its value is the one the fragment sees for that
        // key.
        putGroupExtras(intent, groupNumber, msgId, groupType, null);
        intent.putExtra("msg_id", title);
        intent.putExtra("from_where", type);
        intent.putExtra("content_uri", uri);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent openTemplateSubmission(Context context, String groupNumber, String messageType, String groupType,
                                                String groupName, int type, String templateId, String anonymousFlag, String title,
                                                String groupId, String parentId, String categoryId, String speakTeacherId) {
        // type 7 is fixed on the params for template submission. parentId, categoryId and title
        // are set on the params before serialization, so later changes to those fields would not
        // reach the Intent.
        SearchMessageFragment.SearchParams searchParams = new SearchMessageFragment.SearchParams(groupNumber, messageType, groupType, groupName, groupId);
        searchParams.setType(7);
        searchParams.setParentId(parentId);
        searchParams.setCategoryId(categoryId);
        searchParams.setTitle(title);
        Intent intent = createOptionsIntentI(context, searchParams);

        intent.putExtra("template_id", templateId);
        // parent_id is carried both inside the serialized params and as its own extra, and readers
        // may use either.
        intent.putExtra("parent_id", parentId);
        intent.putExtra("class_speak_teacher_id", speakTeacherId);
        // The anonymous flag is written only when the value equals "1", ignoring case. Any other
        // value, including null, leaves the key absent, and the reader's default applies.
        if (StringUtils.isSameIgnoreCase(anonymousFlag, "1")) {
            intent.putExtra("class_is_open_anonymous", true);
        }
        // Utility.prepare runs only for type 3. It runs after the Intent is fully built, and its
        // result is not used here.
        if (type == 3) {
            Utility.prepare(context);
        }
        return intent;
    }


    public static Intent openGroupMetaSelect(Context context, String groupNumber, String text, String groupId, String groupName, int roleType, String title, boolean isSelectType) {
        // buildUserTypeIntent sets the common extras. The group id, group name and select flag are
        // added on top.
        Intent intent = buildUserTypeIntent(context, groupNumber, text, roleType, title);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("is_select_type", isSelectType);
        return intent;
    }

    public static Intent openLocalContactsGroup(Context context, String groupNumber, String groupName, String groupType, String title, long localContactsGroupId) {
        return createFragmentIntent(context, ImportFromLocalContactsFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("title", title)
                .putExtra("local_contacts_group_id", localContactsGroupId);
    }

    public static Intent openContactMessage(Context context, String msgId, String groupNumber, String groupName,
                                            String contactId, Uri uri, String text) {
        Intent intent = createFragmentIntent(context, DeployProcessFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text", text);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("content_uri", uri);
        intent.putExtra("contact_id", contactId);
        return intent;
    }


    public static Intent openNamedClass(Context context, String groupNumber, String messageType, String groupType, String groupName, Class clazz) {
        // The target fragment's class name is passed as a string extra, not as the fragment class.
        // clazz must be non-null, since getName() is called on it.
        Intent intent = createCrmIntent(context, groupNumber, messageType, groupType, groupName);
        intent.putExtra("na_zz", clazz.getName());
        return intent;
    }

    public static Intent openContactDetail(Context context, String groupNumber, String groupId, String contactId, String contactAvatar, String contactName) {
        Intent intent = createFragmentIntent(context, SchoolPersonInfoFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_avatar", contactAvatar);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    public static Intent openRating(Context context, String groupNumber, String groupName, String categoryId, String categoryName, String parentGroupNumber, int ratingBy) {
        Intent intent = createFragmentIntent(context, GroupEvaluateRemarkListFragment.class);
        intent.putExtra("rating_by", ratingBy);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("parent_group_number", parentGroupNumber);
        return intent;
    }

    public static Intent openMsgContent(Context context, String msgId, String groupNumber, String messageType, String groupType, String groupName, Uri uri) {
        Intent intent = createFragmentIntent(context, MsgContentFragment.class);
        withSimValue(intent, 18);
        intent.putExtra("msg_id", msgId);
        // putGroupExtras is called after msg_id and before content_uri. Any key it shares with
        // these extras would be overwritten according to this order.
        putGroupExtras(intent, groupNumber, messageType, groupType, groupName);
        intent.putExtra("content_uri", uri);
        return intent;
    }

    public static Intent openParentMessage(Context context, String groupNumber, String messageType, String groupName, String groupType, String msgId, String parentId, Uri uri) {
        Intent intent = createFragmentIntent(context, ParentMessageFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("parent_id", parentId)
                .putExtra("content_uri", uri);
        // The group extras are applied after the message extras, so the helper's values win on any
        // shared key.
        putGroupExtras(intent, groupNumber, messageType, groupType, groupName);
        return intent;
    }

    public static Intent openCrmCategory(Context context, String groupNumber, String messageType, String groupId, String groupName, String categoryId, String categoryName) {
        Intent intent = createFragmentIntent(context, ContractMessageListFragment.class);
        // The arguments are passed positionally. groupId occupies the slot that the other callers
        // fill with a group type.
        putGroupExtras(intent, groupNumber, messageType, groupId, groupName);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    public static Intent openClassExtras(Context context, String relationId, String groupNumber, String contactId, String text, String type, String groupType, Class clazz) {
        // clazz is a raw Class and is used directly as the fragment to open. Here "type" is stored
        // as a String, unlike the int "type" used by other factories.
        Intent intent = createFragmentIntent(context, clazz);
        intent.putExtra("relation_id", relationId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("text", text);
        intent.putExtra("type", type);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent openPersonSpace(Context context, String contactId, String messageType, String groupNumber, String groupType, String title, String contactAvatar, String groupName) {
        Intent intent = createFragmentIntent(context, PersonSpaceFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("title", title);
        putGroupExtras(intent, groupNumber, messageType, groupType, groupName);
        intent.putExtra("contact_avatar", contactAvatar);
        return intent;
    }

    public static Intent openMetaDataSelect(Context context, String groupNumber, String contactId, String contactName, String messageType, String metaDataKey, String subjectName, String msgId, int selectType) {
        Intent intent = createFragmentIntent(context, AddEvaluateStageFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("metaDataKey", metaDataKey);
        intent.putExtra("subject_name", subjectName);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("select_type", selectType);
        return intent;
    }

    public static Intent openClassWithMessage(Context context, String groupNumber, String groupId, String messageType, String groupName, String fromUserId, String msgId, String text, Class clazz) {
        // putExtra returns the same Intent, so the chained calls all write into one object. The
        // key spelling must stay as the reading fragment expects.
        return createFragmentIntent(context, clazz)
                .putExtra("msg_id", msgId)
                .putExtra("text", text)
                .putExtra("messaeg_from_user_id", fromUserId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_id", groupId)
                .putExtra("message_type", messageType);
    }

    public static Intent openTypedMessage(Context context, String type, String contactId, String msgId, String userId,
                                          String groupId, String messageType, long categoryId, String title) {
        Intent intent;
        // "1" picture/text, "3" video, "4" marquee, anything else plain text
        if ("1".equals(type)) {
            intent = createFragmentIntent(context, PublishPicTextMessageFragment.class);
        } else if ("3".equals(type)) {
            intent = createFragmentIntent(context, PublishVideoMessageFragment.class);
        } else if ("4".equals(type)) {
            intent = createFragmentIntent(context, PublishMarqueeMessageFragment.class);
        } else {
            intent = createFragmentIntent(context, PublishTextMessageFragment.class);
        }
        // The arguments are positional for putGroupExtras. It receives contactId, msgId, userId
        // and groupId in the slots its parameters define, whatever their names.
        putGroupExtras(intent, contactId, msgId, userId, groupId);
        intent.putExtra("type", type);
        intent.putExtra("message_type", messageType);
        // categoryId is a primitive long and is always present. Back, ss and sim helpers are
        // applied last, after all extras.
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        withBackEnabled(intent);
        withSsEnabled(intent);
        withSimValue(intent, 18);
        return intent;
    }

}
