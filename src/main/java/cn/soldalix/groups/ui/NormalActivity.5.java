package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.architecture.crm.CrmContactInfoFragment;
import cn.soldalix.architecture.evaluate.PublishEvaluateTabFragment;
import cn.soldalix.architecture.homework.ReciteMessageFragment;
import cn.soldalix.architecture.scancode.ScanVScreenBindingFragment;
import cn.soldalix.groups.logic.model.Approval;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PlaceListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AllCourseListsFragment;
import cn.soldalix.groups.ui.fragment.ClassCategoryRatingFragment;
import cn.soldalix.groups.ui.fragment.ClassRatingFragment;
import cn.soldalix.groups.ui.fragment.ClassReadCourseListFragment;
import cn.soldalix.groups.ui.fragment.CollegeCourseInfoFragment;
import cn.soldalix.groups.ui.fragment.CollegeCourseListFragment;
import cn.soldalix.groups.ui.fragment.CommendPersonsFragment;
import cn.soldalix.groups.ui.fragment.ComprehensivePraxisMessageFragment;
import cn.soldalix.groups.ui.fragment.ContactChildrenInfoFragment;
import cn.soldalix.groups.ui.fragment.CourseGroupCategoryFragment;
import cn.soldalix.groups.ui.fragment.DictationContentMessageFragment;
import cn.soldalix.groups.ui.fragment.EditGroupApplyFragment;
import cn.soldalix.groups.ui.fragment.EditIdCardFragment;
import cn.soldalix.groups.ui.fragment.ExchangeRecordFragment;
import cn.soldalix.groups.ui.fragment.GraduateListFragment;
import cn.soldalix.groups.ui.fragment.GroupManagerDragFragment;
import cn.soldalix.groups.ui.fragment.GroupMessageTextFragment;
import cn.soldalix.groups.ui.fragment.GroupSwitchFragment;
import cn.soldalix.groups.ui.fragment.GroupSwitchFragment2;
import cn.soldalix.groups.ui.fragment.LendGoodsInputFragment;
import cn.soldalix.groups.ui.fragment.MessageContentFragment;
import cn.soldalix.groups.ui.fragment.MyResourceCourseListFragment;
import cn.soldalix.groups.ui.fragment.OptionFragment;
import cn.soldalix.groups.ui.fragment.PainterOnlineListFragment;
import cn.soldalix.groups.ui.fragment.PatrolItemResultFragment;
import cn.soldalix.groups.ui.fragment.PersonMemoInfoFragment;
import cn.soldalix.groups.ui.fragment.PraxisOptionFragment;
import cn.soldalix.groups.ui.fragment.PreviewImagesFragment;
import cn.soldalix.groups.ui.fragment.PublishExampleFragment;
import cn.soldalix.groups.ui.fragment.PublishReadTaskFragment;
import cn.soldalix.groups.ui.fragment.ReadTaskProcessFragment;
import cn.soldalix.groups.ui.fragment.ResourceCourseSummaryFragment;
import cn.soldalix.groups.ui.fragment.SearchBelongGroupInfoFragment;
import cn.soldalix.groups.ui.fragment.SearchGroupAuthFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.SelectGroupAppManagerMembersFragment;
import cn.soldalix.groups.ui.fragment.SelectOtherGroupMembersFragment;
import cn.soldalix.groups.ui.fragment.SelectPatrolClassFragment;
import cn.soldalix.groups.ui.fragment.SelectPatrolGroupFragment;
import cn.soldalix.groups.ui.fragment.SelectPlaceFragment;
import cn.soldalix.groups.ui.fragment.SelectSignPositionFragment;
import cn.soldalix.groups.ui.fragment.SelectVScreenCategoryFragment;
import cn.soldalix.groups.ui.fragment.SupervisorEvaluationFragment;
import cn.soldalix.groups.ui.fragment.TabSummaryFragment;
import cn.soldalix.groups.ui.fragment.TeacherEncourageFragment;
import cn.soldalix.groups.ui.fragment.VScreenMessagePreviewFragment;
import cn.soldalix.groups.ui.module.options.OptionsResultFragment;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen host that launches one fragment per intent. The static builders each pick the fragment
 * class and write the extras that fragment reads. Keys are plain strings, so a key renamed here
 * must be renamed in the reading fragment too.
 */
public class NormalActivity extends MGBaseFragmentActivity {

    private boolean flag;

    /**
     * Builds the image-preview picker. The paths list is turned into a String array, so a null
     * list throws NullPointerException. An empty list gives a zero-length array.
     */
    public static Intent createMultiPathPickerIntent(Context context, ArrayList<String> in, boolean isOriginalChecked,
                                                     boolean isShowOriginal, int imageMaxCount) {
        Intent intent = createFragmentIntent(context, PreviewImagesFragment.class);
        intent.putExtra("selected_paths", in.toArray(new String[in.size()]));
        intent.putExtra("select_original", isOriginalChecked);
        intent.putExtra("original_enable", isShowOriginal);
        intent.putExtra("max_count", imageMaxCount);
        // Swipe-back is disabled so a stray swipe cannot leave the preview while images are being
        // picked.
        disableSwipeBack(intent);
        return intent;
    }

    /**
     * Shares CommendPersonsFragment with buildDataListIntent. "data_type" tells the fragment which
     * element type the JSON holds: 0 for Praise here, 1 for Approval there. Keep the two numbers
     * distinct.
     */
    public static Intent buildContactJsonIntent(Context context, List<Praise> praiseList, String groupNumber) {
        Intent intent = NormalActivity.createFragmentIntent(context, CommendPersonsFragment.class);
        intent.putExtra("data_type", 0);
        // The list is sent as one Gson JSON string, not as parcelables. A null list serialises as
        // the JSON text "null".
        intent.putExtra("json_string", GsonUtil.getGson().toJson(praiseList));
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent buildSubmitIntent(Context context, boolean isSubmit) {
        Intent intent = createFragmentIntent(context, EditIdCardFragment.class);
        intent.putExtra("is_submit", isSubmit);
        withSsEnabled(intent);
        return intent;
    }

    /**
     * Marks the intent with "na_back" set to true and returns the same intent, so it can be
     * chained.
     */
    public static Intent withBackEnabled(Intent intent) {
        return intent.putExtra("na_back", true);
    }

    /**
     * Stores an int under "na_sim". Builders here pass 2, 18, 20 and 32; the last write to the key
     * wins.
     */
    public static Intent withSimValue(Intent intent, int value) {
        return intent.putExtra("na_sim", value);
    }

    /**
     * "group_id" and "group_number" are always written, even when null. Name and type are only
     * added when non-null, so a reader may find those keys missing.
     */
    public static Intent putGroupExtras(Intent intent, String groupId, String groupNumber, String groupName, String groupType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        if (groupName != null) {
            intent.putExtra("group_name", groupName);
        }
        if (groupType != null) {
            intent.putExtra("group_type", groupType);
        }
        return intent;
    }

    /**
     * Only the true value of "praxis_fold" is written. A reader must default the missing key to
     * false. Empty or null chapter id and name are also left out.
     */
    public static Intent putChapterExtras(Intent intent, boolean expended, String chapterId, String chapter) {
        if (expended) {
            intent.putExtra("praxis_fold", expended);
        }
        if (!StringUtils.isEmpty(chapterId)) {
            intent.putExtra("chapter_id", chapterId);
        }
        if (!StringUtils.isEmpty(chapter)) {
            intent.putExtra("chapter_name", chapter);
        }
        return intent;
    }

    /**
     * All four school extras are written unconditionally, nulls included.
     */
    public static Intent putSchoolExtras(Intent intent, boolean isSchoolAddCourse, String schoolId, String schoolNumber, String messageType) {
        intent.putExtra("is_school_add_course", isSchoolAddCourse);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("school_number", schoolNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * Returns nothing, unlike the other put helpers, so it cannot be chained.
     */
    public static void putParentId(Intent intent, String pId) {
        intent.putExtra("parent_id", pId);
    }

    public static void putFromVc(Intent intent, boolean value) {
        intent.putExtra("from_vc", value);
    }

    /**
     * Reads the flag from the fragment arguments. A fragment with no arguments counts as not
     * disabled.
     */
    public static boolean isSwipeBackDisabled(Fragment fragment) {
        Bundle args = fragment.getArguments();
        return args != null && args.getBoolean("disable_swipe_back", false);
    }

    public static Intent buildScanCodeIntent(Context context, String clientId, String text) {
        Intent intent = createFragmentIntent(context, ScanVScreenBindingFragment.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("text", text);
        return intent;
    }

    /**
     * Uses putGroupExtras with a null type, so "group_type" is never set here.
     */
    public static Intent buildGroupInfoIntent(Context context, String id, String groupNumber, String name) {
        Intent intent = createFragmentIntent(context, GroupSwitchFragment2.class);
        putGroupExtras(intent, id, groupNumber, name, null);
        return intent;
    }

    /**
     * "group_name" is written directly rather than through putGroupExtras, so it is stored even
     * when null.
     */
    public static Intent buildExtensionIntent(Context context, String name, String extensionJson) {
        Intent intent = NormalActivity.createFragmentIntent(context, DictationContentMessageFragment.class);
        intent.putExtra("group_name", name);
        intent.putExtra("extension_json", extensionJson);
        return withBackEnabled(intent);
    }

    public static Intent buildSchoolListIntent(Context context, String clientId, String schoolIds, String status) {
        Intent intent = createFragmentIntent(context, SelectVScreenCategoryFragment.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("schoolIds", schoolIds);
        intent.putExtra("status", status);
        return intent;
    }

    public static Intent buildSchoolJsonIntent(Context context, String schoolId, String jsonResponse) {
        Intent intent = createFragmentIntent(context, SelectPatrolClassFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("json_string", jsonResponse);
        return intent;
    }

    public static Intent buildMsgJsonIntent(Context context, String groupNumber, String jsonResponse, String category) {
        Intent intent = createFragmentIntent(context, PatrolItemResultFragment.class);
        intent.putExtra("json_string", jsonResponse);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msgJson_text", category);
        return intent;
    }

    public static Intent buildGroupJsonIntent(Context context, String groupId, String json) {
        Intent intent = createFragmentIntent(context, SelectPatrolGroupFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("json_string", json);
        return intent;
    }

    public static Intent buildDefaultIntent(Context context) {
        return createFragmentIntent(context, OptionFragment.class);
    }

    /**
     * The message is carried as its JSON form. A null message throws NullPointerException on
     * toJson.
     */
    public static Intent buildMessageIntent(Context context, Message message) {
        Intent intent = NormalActivity.createFragmentIntent(context, VScreenMessagePreviewFragment.class);
        intent.putExtra("json_string", message.toJson());
        return intent;
    }

    /**
     * The search parameters travel as JSON under "options". ReadTaskProcessFragment and
     * OptionsResultFragment read the same key.
     */
    public static Intent buildReciteOptionsIntent(Context context, SearchMessageFragment.SearchParams params) {
        return NormalActivity.createFragmentIntent(context, ReciteMessageFragment.class)
                .putExtra("options", params.toJson());
    }

    public static Intent buildOptionsContactIntent(Context context, SearchMessageFragment.SearchParams params, String contactId, String contactName) {
        Intent intent = createFragmentIntent(context, ReadTaskProcessFragment.class);
        intent.putExtra("options", params.toJson());
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    public static Intent buildParentIntent(Context context, String parentId) {
        Intent intent = NormalActivity.createFragmentIntent(context, GraduateListFragment.class);
        intent.putExtra("parent_id", parentId);
        return intent;
    }

    /**
     * The key is spelled "extention" and must match the reading fragment exactly.
     */
    public static Intent buildMsgExtIntent(Context context, String msgId, int type, String groupNumber, String extension) {
        Intent intent = NormalActivity.createFragmentIntent(context, MessageExtensionFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("extention", extension);
        intent.putExtra("type", type);
        return intent;
    }

    public static Intent buildMessageTypeIntent(Context context, String groupNumber, String msgType) {
        Intent intent = NormalActivity.createFragmentIntent(context, ClassReadCourseListFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", msgType);
        return intent;
    }

    /**
     * Always sets "na_sim" to 32 directly, not through withSimValue.
     */
    public static Intent buildUserTypeIntent(Context context, String userName, String groupNumber, int type, String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, LendGoodsInputFragment.class);
        intent.putExtra("user_name", userName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("type", type);
        intent.putExtra("message_type", messageType);
        intent.putExtra("na_sim", 32);
        return intent;
    }

    /**
     * The Uri is stored as a Parcelable extra under "content_uri".
     */
    public static Intent buildContentUriIntent(Context context, String msgId, String groupNumber, Uri uri) {
        return createFragmentIntent(context, MessageContentFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("content_uri", uri);
    }

    public static Intent buildContactGroupIntent(Context context, String contactId, String groupId, String groupNumber) {
        Intent intent = createFragmentIntent(context, ExchangeRecordFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    /**
     * The group name is passed through putGroupExtras, so a null name leaves "group_name" absent.
     * "na_sim" is 20.
     */
    public static Intent buildSelectTypeIntent(Context context, String groupId, String groupNumber, String groupName, int selectType) {
        Intent data = NormalActivity.createFragmentIntent(context, SearchGroupAuthFragment.class);
        putGroupExtras(data, groupId, groupNumber, groupName, null);
        data.putExtra("select_type", selectType);
        withSimValue(data, 20);
        return data;
    }

    /**
     * The school info is sent as JSON under "text". A null value throws NullPointerException on
     * toJson.
     */
    public static Intent buildSelectTextIntent(Context context, String groupId, String groupNumber, String groupName, int selectType, SchoolList.SchoolInfo value) {
        Intent data = createFragmentIntent(context, SearchBelongGroupInfoFragment.class);
        putGroupExtras(data, groupId, groupNumber, groupName, null);
        data.putExtra("select_type", selectType);
        data.putExtra("text", value.toJson());
        return data;
    }

    /**
     * The Integer text is passed to putExtra with no Integer overload, so it is unboxed and stored
     * as an int extra. A null text throws NullPointerException here rather than storing a null
     * extra.
     */
    public static Intent buildTextIntent(Context context, String groupNumber, String messageType, String msgId, Integer text) {
        return createFragmentIntent(context, GroupMessageTextFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("text", text)
                .putExtra("message_type", messageType)
                .putExtra("msg_id", msgId);
    }

    public static Intent buildGroupExtrasIntent(Context context, String groupId, String groupNumber
            , String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, GroupSwitchFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /**
     * Back is enabled on the returned intent. "parent_id" is written even when null.
     */
    public static Intent buildCategoryIntent(Context context, String categoryId, String categoryName, String groupNumber, String ratingType, String parentId) {
        Intent intent = NormalActivity.createFragmentIntent(context, ClassCategoryRatingFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("parent_id", parentId);
        return withBackEnabled(intent);
    }

    /**
     * Group fields are written directly, so null name or type still create their keys.
     * putGroupExtras would leave those keys out.
     */
    public static Intent buildGroupTypeIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, int type) {
        Intent intent = createFragmentIntent(context, SupervisorEvaluationFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("type", type);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * Enables back and "na_ss", then sets "na_sim" to 18.
     */
    public static Intent buildShareIntent(Context context, String title, String msgId, String subTitle,
                                          String groupNumber, String contactId, Uri uri) {
        Intent intent = NormalActivity.createFragmentIntent(context, TeacherEncourageFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("content_uri", uri);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return withSimValue(intent, 18);
    }

    public static Intent buildResourceIntent(Context context, String resourceModel, String type, String versionId, String subjectId, String subTitle, String messageType) {
        Intent intent = createFragmentIntent(context, MyResourceCourseListFragment.class);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("version_id", versionId);
        intent.putExtra("type", type);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * The target fragment class is passed in, so any fragment reading these keys can reuse this
     * builder.
     */
    public static Intent buildClassQueryIntent(Context context, String groupNumber, String startTime, String endTime,
                                               String messageType, String timeType, String queryType, Class<?> cls) {
        return createFragmentIntent(context, cls)
                .putExtra("group_number", groupNumber)
                .putExtra("message_type", messageType)
                .putExtra("start_time", startTime)
                .putExtra("end_time", endTime)
                .putExtra("queryType", queryType)
                .putExtra("timeType", timeType);
    }

    /**
     * All group fields are written directly, nulls included.
     */
    public static Intent buildBookIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String bookId, String messageType, String text) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishReadTaskFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("book_id", bookId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent buildCrmIntent(Context context, String groupNumber, String groupName, String contactId, String text, String msgId
            , String contactName, String time, String messageType) {
        Intent intent = createFragmentIntent(context, CrmContactInfoFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("text", text);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("time", time);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildCourseIntent2(Context context, String id, String name, String groupNumber,
                                            String description, String courseId, String courseName,
                                            String courseCover, String userName, String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishExampleFragment.class);
        putGroupExtras(intent, id, name, groupNumber, description);
        intent.putExtra("course_type", courseId);
        intent.putExtra("course_number", courseName);
        intent.putExtra("course_name", courseCover);
        intent.putExtra("message_type", userName);
        intent.putExtra("resource_model", messageType);

        withBackEnabled(intent);
        return withSsEnabled(intent);
    }

    /**
     * putGroupExtras runs after the course and chapter extras, and its keys do not overlap with
     * them, so the order does not matter.
     */
    public static Intent buildChapterCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String courseType, String courseNumber, String courseName, String chapterId, String chapterName, String messageType) {
        Intent intent = createFragmentIntent(context, ComprehensivePraxisMessageFragment.class);
        intent.putExtra("course_type", courseType);
        intent.putExtra("course_number", courseNumber);
        intent.putExtra("course_name", courseName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_name", chapterName);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    /**
     * "has_history" is always written, so a reader never needs a default for it.
     */
    public static Intent buildGradeIntent(Context context, String title, String gradeName, String messageType,
                                          String groupNumber, String startTime, String endTime, boolean hasHistory) {
        Intent intent = createFragmentIntent(context, TabSummaryFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("has_history", hasHistory);
        return intent;
    }

    /**
     * Both the back and "na_ss" flags are set on the returned intent.
     */
    public static Intent buildPushIntent(Context context, String name, String groupNumber
            , String description, String groupName, String messageType, boolean isFromPush) {
        Intent intent = createFragmentIntent(context, AllCourseListsFragment.class);
        intent.putExtra("isFromPush", isFromPush);
        intent.putExtra("message_type", messageType);
        putGroupExtras(intent, name, groupNumber, description, groupName);
        return withSsEnabled(withBackEnabled(intent));
    }

    /**
     * Both lists are stored as Gson JSON strings. A null or empty list adds no key at all, so the
     * fragment must treat a missing "json_string" or "extra_groups" as "nothing selected". It
     * cannot expect an empty array.
     */
    public static Intent buildGroupRelationIntent(Context context, String groupId, String groupName
            , String groupNumber, String messageType, ArrayList<GroupRelationInfo> in
            , ArrayList<GroupRelationInfo> groups) {
        Intent intent = createFragmentIntent(context, PublishEvaluateTabFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, null);
        intent.putExtra("message_type", messageType);
        // This skips serialising an empty list, so "json_string" is either absent or holds a
        // non-empty JSON array.
        if (in != null && !in.isEmpty()) {
            intent.putExtra("json_string", GsonUtil.getGson().toJson(in));
        }
        if (groups != null && !groups.isEmpty()) {
            intent.putExtra("extra_groups", GsonUtil.getGson().toJson(groups));
        }
        withBackEnabled(intent);
        // Swipe-back is turned off for this screen. isSwipeBackDisabled later reads the same flag
        // from the fragment arguments.
        disableSwipeBack(intent);
        // The "na_sim" value is written last, so it wins over any value a helper might have set
        // earlier.
        withSimValue(intent, 2);
        return intent;
    }

    /**
     * "show_course_cover" is always present; the group fields are written even when null.
     */
    public static Intent buildCourseCoverIntent(Context context, String groupId, String groupNumber
            , String groupName, String groupAvatar, boolean showCourseCover) {
        Intent intent = NormalActivity.createFragmentIntent(context, CourseGroupCategoryFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_avatar", groupAvatar);
        intent.putExtra("show_course_cover", showCourseCover);
        return intent;
    }

    public static Intent buildAnswerIntent(Context context, String groupNumber, String msgId, String role, boolean allowAnswer) {
        Intent intent = NormalActivity.createFragmentIntent(context, PainterOnlineListFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("role", role);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("allow_answer", allowAnswer);
        return intent;
    }

    /**
     * "na_sim" is 18, the same value used by the share, member-select and category-message
     * builders.
     */
    public static Intent buildManagerIntent(Context context, String groupId, String groupNumber, String groupType,
                                            boolean isAppManager, String messageType) {
        Intent intent = createFragmentIntent(context, SelectGroupAppManagerMembersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("isAppManager", isAppManager);
        return withSimValue(intent, 18);
    }

    /**
     * "selected_ids_in" and "filter_ids" are only written when the lists are non-empty. A reader
     * sees a missing key for both null and empty input.
     */
    public static Intent buildMultiSelectIntent(Context context, String id, String name, String groupNumber
            , boolean isMultiSelect, ArrayList<String> ids, ArrayList<String> noSelectedIds, String toId, String toName) {
        Intent intent = createFragmentIntent(context, SelectOtherGroupMembersFragment.class);
        putGroupExtras(intent, id, name, groupNumber, null);
        intent.putExtra("multi_select", isMultiSelect);
        // The ArrayList is stored as a String ArrayList extra. A caller that changes the list
        // after this call should not expect the stored extra to stay in step once the intent has
        // been parcelled.
        if (ids != null && !ids.isEmpty()) {
            intent.putExtra("selected_ids_in", ids);
        }

        if (noSelectedIds != null && !noSelectedIds.isEmpty()) {
            intent.putExtra("filter_ids", noSelectedIds);
        }
        intent.putExtra("to_group_number", toId);
        intent.putExtra("to_group_name", toName);
        return withSimValue(intent, 18);
    }

    public static Intent buildSemiOpenIntent2(Context context, String groupNumber, String contactId, boolean isSemiOpen) {
        return createFragmentIntent(context, EditGroupApplyFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("contact_id", contactId)
                .putExtra("is_semi_open", isSemiOpen);
    }

    /**
     * The boolean "modify_children_info" is always written.
     */
    public static Intent buildModifyChildrenIntent(Context context, String contactId, boolean isModifyChildrenInfo) {
        Intent intent = createFragmentIntent(context, ContactChildrenInfoFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("modify_children_info", isModifyChildrenInfo);
        return intent;
    }

    /**
     * The places list is stored as a Serializable or Parcelable list extra, depending on its
     * element type.
     */
    public static Intent buildPlaceListIntent(Context context, ArrayList<PlaceListResp.Places> placeList, String startTime,
                                              String endTime, String selectDate, String showTime) {
        Intent intent = createFragmentIntent(context, SelectPlaceFragment.class);
        intent.putExtra("place_list", placeList);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("select_date", selectDate);
        intent.putExtra("show_time", showTime);
        return intent;
    }

    /**
     * Same fragment and keys as buildContactJsonIntent, but "data_type" 1 marks the JSON as an
     * Approval list.
     */
    public static Intent buildDataListIntent(Context context, List<Approval> list, String groupNumber) {
        Intent intent = NormalActivity.createFragmentIntent(context, CommendPersonsFragment.class);
        intent.putExtra("data_type", 1);
        intent.putExtra("json_string", GsonUtil.getGson().toJson(list));
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Marks the intent with "na_ss" set to true and returns the same intent for chaining.
     */
    public static Intent withSsEnabled(Intent intent) {
        return intent.putExtra("na_ss", true);
    }

    /**
     * Stores an int under "na_wf" and returns the intent for chaining.
     */
    public static Intent withWfValue(Intent intent, int value) {
        return intent.putExtra("na_wf", value);
    }

    /**
     * Mirrors putGroupExtras under "parent_" keys. Id and number are always written; name and type
     * are only added when non-null.
     */
    public static Intent putParentGroupExtras(Intent intent, String parentId, String groupNumber, String groupName, String groupType) {
        intent.putExtra("parent_id", parentId);
        intent.putExtra("parent_group_number", groupNumber);
        if (groupName != null) {
            intent.putExtra("parent_group_name", groupName);
        }
        if (groupType != null) {
            intent.putExtra("parent_group_type", groupType);
        }
        return intent;
    }

    public static void putGroupNumber(Intent intent, String classGroupNumber) {
        intent.putExtra("group_number", classGroupNumber);
    }

    public static Intent buildBandIntent(Context context) {
        return NormalActivity.createFragmentIntent(context, GroupManagerDragFragment.class);
    }

    /**
     * Shares the "options" JSON key with the recite and read-task builders.
     */
    public static Intent buildOptionsIntent(Context context, SearchMessageFragment.SearchParams params) {
        Intent intent = createFragmentIntent(context, OptionsResultFragment.class);
        intent.putExtra("options", params.toJson());
        return intent;
    }

    public static Intent buildPersonMemoIntent(Context context, String personId) {
        return createFragmentIntent(context, PersonMemoInfoFragment.class).putExtra("person_id", personId);
    }

    public static Intent buildTitledTypeIntent(Context context, String messageType, int type, String groupNumber, String title) {
        Intent intent = createFragmentIntent(context, SelectSignPositionFragment.class);
        intent.putExtra("message_type", messageType);
        intent.putExtra("type", type);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent buildCategoryTitleIntent(Context context, String title, String categoryId) {
        Intent intent = NormalActivity.createFragmentIntent(context, CollegeCourseListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("category_id", categoryId);
        return intent;
    }

    /**
     * "na_sim" is set before the other extras, and none of them touch that key.
     */
    public static Intent buildCategoryMsgIntent(Context context, String msgId, String categoryId, String title) {
        Intent intent = NormalActivity.createFragmentIntent(context, CollegeCourseInfoFragment.class);
        withSimValue(intent, 18);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /**
     * "position" is an int, while "type" here is a String. Readers must use the matching getter
     * for each.
     */
    public static Intent buildPraxisOptionIntent(Context context, String praxisId, String optionId, String type, int position) {
        Intent intent = createFragmentIntent(context, PraxisOptionFragment.class);
        intent.putExtra("praxis_id", praxisId);
        intent.putExtra("option_id", optionId);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        return intent;
    }

    /**
     * "parent_group_number" is written directly, not through putParentGroupExtras, so "parent_id"
     * is not set.
     */
    public static Intent createRatingIntent(Context context, String groupNumber, String groupName, String ratingType, String parentGroupNumber) {
        Intent intent = NormalActivity.createFragmentIntent(context, ClassRatingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("parent_group_number", parentGroupNumber);
        return withBackEnabled(intent);
    }

    /**
     * Name and type go through putGroupExtras and are dropped when null. "message_type" is always
     * written.
     */
    public static Intent buildMessageExtrasIntent(Context context, String groupId, String groupNumber
            , String groupName, String groupType, String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, ResourceCourseSummaryFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

}
