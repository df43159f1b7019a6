package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import cn.soldalix.architecture.crm.AddCrmContactFragment;
import cn.soldalix.architecture.crm.AddCrmProductFragment;
import cn.soldalix.architecture.evaluate.EvaluationTeacherTabFragment;
import cn.soldalix.architecture.evaluate.PublishEvaluateTabFragment;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddMembersFragment;
import cn.soldalix.groups.ui.fragment.AddOptionFragment;
import cn.soldalix.groups.ui.fragment.BaseCategoryFragment;
import cn.soldalix.groups.ui.fragment.ChapterSummaryFragment;
import cn.soldalix.groups.ui.fragment.CourseRecordedClassMessageFragment;
import cn.soldalix.groups.ui.fragment.EditMemberFragment;
import cn.soldalix.groups.ui.fragment.EditTeacherCourseFragment;
import cn.soldalix.groups.ui.fragment.FinishedFragment;
import cn.soldalix.groups.ui.fragment.GroupApplyDetailFragment;
import cn.soldalix.groups.ui.fragment.MyTeacherSpaceTabFragment;
import cn.soldalix.groups.ui.fragment.PersonInfoFragment;
import cn.soldalix.groups.ui.fragment.PraxisDetailFragment;
import cn.soldalix.groups.ui.fragment.PreviewPraxisListFragment;
import cn.soldalix.groups.ui.fragment.PublicClassNewEvaluateFragment;
import cn.soldalix.groups.ui.fragment.PublishClassEvaluateMedalFragment;
import cn.soldalix.groups.ui.fragment.PublishPhotoFragment;
import cn.soldalix.groups.ui.fragment.PublishResourceMessageNewFragment;
import cn.soldalix.groups.ui.fragment.ReadCourseListDetailFragment;
import cn.soldalix.groups.ui.fragment.ReadInfoGradeSettingFragment;
import cn.soldalix.groups.ui.fragment.RemoveGroupMembersFragment;
import cn.soldalix.groups.ui.fragment.SearchInGroupBaseInfoFragment;
import cn.soldalix.groups.ui.fragment.SelectChildEvaluationFragment;
import cn.soldalix.groups.ui.fragment.SelectCommendGroupFragment;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersToAddFragment;
import cn.soldalix.groups.ui.fragment.SelectPraxisTypeFragment;
import cn.soldalix.groups.ui.fragment.SelectStudentBaseCategoryFragment;
import cn.soldalix.groups.ui.fragment.SelectStudentMemberFragment;
import cn.soldalix.groups.ui.fragment.SelectStudentRoleFragment;
import cn.soldalix.groups.ui.fragment.ShowMessageDetailFragment;
import cn.soldalix.groups.ui.fragment.VcClassSelectDetailMessageFragment;
import cn.soldalix.groups.ui.fragment.VcMessageDetailFragment;
import cn.soldalix.groups.ui.publish.MessageTypeSelectFragment;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NormalActivity extends MGBaseFragmentActivity {

    private boolean needsRefresh;

    /**
     * The key "messaeg_from_user_id" is spelled this way on purpose and has to match the reader
     * exactly. Correcting the spelling here alone would break the lookup.
     */
    public static Intent buildCustomMessageIntent(Context context, String msgId, String text,
                                                  String title, String subTitle, String messaeg_from_user_id,
                                                  String name, String number, Class cls, String groupType) {
        return createFragmentIntent(context, cls)
                .putExtra("msg_id", msgId)
                .putExtra("text", text)
                .putExtra("title", title)
                .putExtra("group_number", number)
                .putExtra("sub_title", subTitle)
                .putExtra("messaeg_from_user_id", messaeg_from_user_id)
                .putExtra("group_type", groupType)
                .putExtra("group_name", name);
    }

    public static Intent buildResourceCategoryIntent(Context context, String gNumber, String gType,
                                                     String gName, String subTitle,
                                                     String messageType, String resourceModel,
                                                     String categoryId, String categoryName) {
        Intent intent = createFragmentIntent(context, ChapterSummaryFragment.class);
        putGroupExtras(intent, gNumber, gType, gName, subTitle);

        intent.putExtra("message_type", messageType);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);

        return intent;
    }

    public static Intent buildCourseIntent(Context context, String gNumber, String gType,
                                           String gName, String subTitle, String course_type,
                                           String course_id, String course_number,
                                           String course_name, String message_type) {
        Intent intent = createFragmentIntent(context, ReadCourseListDetailFragment.class);
        putGroupExtras(intent, gNumber, gType, gName, subTitle);
        intent.putExtra("course_type", course_type);
        intent.putExtra("course_id", course_id);
        intent.putExtra("course_number", course_number);
        intent.putExtra("course_name", course_name);
        intent.putExtra("message_type", message_type);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent buildCourseChapterIntent(Context context, String gNumber,
                                                  String gType, String gName, String subTitle,
                                                  String course_type, String course_number,
                                                  String course_name, String chapter_id,
                                                  String chapter_name, String message_type) {
        Intent intent = createFragmentIntent(context, CourseRecordedClassMessageFragment.class);
        intent.putExtra("course_type", course_type);
        intent.putExtra("course_number", course_number);
        intent.putExtra("course_name", course_name);
        intent.putExtra("message_type", message_type);
        intent.putExtra("chapter_id", chapter_id);
        intent.putExtra("chapter_name", chapter_name);
        putGroupExtras(intent, gNumber, gType, gName, subTitle);
        withBackEnabled(intent);
        withSsEnabled(intent);
        return intent;
    }

    public static Intent buildHistoryIntent(Context context, String title, String groupType,
                                         String gradeName,
                                         String messageType, String groupNumber,
                                         String startTime, String endTime,
                                         boolean hasHistory, Class cls) {
        // The target fragment class is chosen by the caller. Any fragment opened this way reads
        // these same history keys.
        Intent intent = createFragmentIntent(context, cls);

        intent.putExtra("title", title);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("group_type", groupType);
        intent.putExtra("has_history", hasHistory);


        return intent;
    }

    public static Intent buildGroupEditIntent(Context context, String gNumber, String gName, String messageType,
                                              String clientId, String clientName, String text, boolean isEdit) {
        Intent intent = createFragmentIntent(context, AddCrmContactFragment.class);
        intent.putExtra("group_number", gNumber);
        intent.putExtra("group_name", gName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("IS_EDIT", isEdit);
        // The optional client fields are only put when non-empty, so on the receiving side a
        // missing key and an empty string mean the same thing. "IS_EDIT" is always written, so it
        // can be read without a default.
        if(!StringUtils.isEmpty(clientId))
            intent.putExtra("clientId", clientId);
        if(!StringUtils.isEmpty(clientName))
            intent.putExtra("clientName", clientName);
        if(!StringUtils.isEmpty(text))
            intent.putExtra("text", text);
        withBackEnabled(intent);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent buildPublishResourceIntent(Context content, String gNumber, String gType, String gName, String subTitle, String messageType, boolean isNew) {
        Intent i = createFragmentIntent(content, PublishResourceMessageNewFragment.class);
        // "new_publish_resource_message" decides whether the resource screen opens as a new
        // publication.
        i.putExtra("message_type", messageType).putExtra("new_publish_resource_message", isNew);
        putGroupExtras(i, gNumber, gType, gName, subTitle);
        withBackEnabled(i);
        withSsEnabled(i);
        return i;
    }

    public static Intent buildTemplateIntent(Context context, String templateId, String parentId, String groupNumber,
                                             String groupName, String messageType, boolean isFromMessageList,
                                             int fromWhere, String groupId, String groupType) {
        Intent intent = createFragmentIntent(context, PublicClassNewEvaluateFragment.class);

        // The template and parent ids are only put when non-null, so the screen can tell that no
        // template was passed by the key being absent.
        if (templateId != null) {
            intent.putExtra("template_id", templateId);
        }
        if (parentId != null) {
            intent.putExtra("parent_id", parentId);
        }

        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("is_from_message_list", isFromMessageList);
        intent.putExtra("from_where", fromWhere);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);

        withBackEnabled(intent);
        withSsEnabled(intent);

        return intent;
    }

    public static Intent buildGroupContentIntent(Context context, String groupId, String groupNumber, String groupType, String groupTitle,
                                                 String msgId, boolean isOverGroupNum, Uri uri, boolean isOpen) {
        Intent intent = createFragmentIntent(context, ShowMessageDetailFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupTitle);
        intent.putExtra("group_type", groupType);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("is_Over_Group_Num", isOverGroupNum);
        // The content Uri is Parcelable, so it is put as is and read back with getParcelableExtra
        // under "content_uri".
        intent.putExtra("content_uri", uri);
        intent.putExtra("group_online", isOpen);
        disableSwipeBack(intent);
        return intent;
    }

    public static Intent buildVcMessageIntent(Context context, String groupNumber,
                                              String gnumber, String msgId,
                                              String parentId, String messageRefId,
                                              boolean fromVcList, String userId,
                                              String contactAvatar, String chapterName, int from_where) {
        Intent intent = createFragmentIntent(context, VcClassSelectDetailMessageFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("course_number", gnumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("parent_id", parentId);
        // "messaeg_ref_id" keeps the same spelling as the other "messaeg_" keys, and readers look
        // it up by that exact string.
        intent.putExtra("messaeg_ref_id", messageRefId);
        intent.putExtra("from_vc_list", fromVcList);
        // The userId argument is stored under "extra_person_name", and readers look it up there.
        intent.putExtra("extra_person_name", userId);
        intent.putExtra("contact_avatar", contactAvatar);
        intent.putExtra("chapter_name", chapterName);
        intent.putExtra("from_where", from_where);
        return intent;
    }

    public static Intent buildTimeFilterIntent(Context context, String title, String gradeName,
                                               String messageType, String groupNumber,
                                               String type, boolean isChat, String dateType,
                                               String startTime, String endTime,
                                               String contactName, String queryType) {
        // The history flag is stored under "has_history" and the date type under "timeType". These
        // key names mix naming styles and must be matched exactly.
        Intent intent = createFragmentIntent(context, EvaluationTeacherTabFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("title", title)
                .putExtra("grade_name", gradeName)
                .putExtra("message_type", messageType)
                .putExtra("start_time", startTime)
                .putExtra("end_time", endTime)
                .putExtra("contact_name", contactName)
                .putExtra("queryType", queryType)
                .putExtra("group_type", type)
                .putExtra("has_history", isChat)
                .putExtra("timeType", dateType);
        return intent;
    }

    public static Intent buildMemberSelectIntent(Context context, String gNumber, String gType, String gName, String subTitle, ArrayList<String> newIds) {
        Intent i = createFragmentIntent(context, AddMembersFragment.class);
        putGroupExtras(i, gNumber, gType, gName, subTitle);
        // "filter_ids" is added only when there is at least one id, so a null list and an empty
        // list both reach the screen as a missing extra.
        if (newIds != null && !newIds.isEmpty()) {
            i.putExtra("filter_ids", newIds);
        }
        return i;
    }

    public static Intent buildPathSelectIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, ArrayList<String> selectPaths, int position, String messageType) {
        Intent i = createFragmentIntent(context, PublishPhotoFragment.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_type", groupType);
        i.putExtra("group_name", groupName);
        i.putExtra("selected_paths", selectPaths);
        i.putExtra("position", position);
        i.putExtra("message_type", messageType);
        return i;
    }

    public static Intent buildGroupRelationIntent(Context context, String groupNumber, String groupName, String groupType, String messageType, ArrayList<GroupRelationInfo> list, String msgId, String text, String status) {
        Intent i = createFragmentIntent(context, PublishClassEvaluateMedalFragment.class);
        // This screen gets no subtitle. null is passed as the fourth group argument.
        putGroupExtras(i, groupNumber, groupType, groupName, null);
        i.putExtra("message_type", messageType);
        if (list != null && !list.isEmpty()) {
            // The relation list travels as one Gson JSON string under "json_string", not as a
            // parcelable list, so the receiving screen must parse it back with a matching Gson
            // type. An empty or null list adds no key at all, so the reader has to allow the extra
            // to be missing.
            i.putExtra("json_string", GsonUtil.getGson().toJson(list));
        }
        i.putExtra("msg_id", msgId);
        i.putExtra("content_text", text);
        i.putExtra("status", status);
        withBackEnabled(i);
        disableSwipeBack(i);
        return i;
    }

    public static Intent buildGroupRelationSelectIntent(Context context, String groupNumber, String groupName, String groupType, String messageType, ArrayList<GroupRelationInfo> list, ArrayList<String> selectedIds) {
        Intent i = createFragmentIntent(context, PublishEvaluateTabFragment.class);
        putGroupExtras(i, groupNumber, groupType, groupName, null);
        i.putExtra("message_type", messageType);
        if (list != null && !list.isEmpty()) {
            // Same JSON encoding as the medal screen: the list is sent as a Gson string, and it is
            // left out entirely when the list is null or empty.
            i.putExtra("json_string", GsonUtil.getGson().toJson(list));
        }
        if (selectedIds != null && !selectedIds.isEmpty()) {
            i.putExtra("selected_ids_in", selectedIds);
        }
        withBackEnabled(i);
        disableSwipeBack(i);
        withSimValue(i, 2);
        return i;
    }

    public static Intent buildGroupOnlineIntent(Context context, String groupNumber, String groupType, String groupName, String subTitle, boolean isOpen) {
        Intent intent = createFragmentIntent(context, SearchInGroupBaseInfoFragment.class);
        putGroupExtras(intent, groupNumber, groupType, groupName, subTitle);
        disableSwipeBack(intent);
        intent.putExtra("group_online", isOpen);
        withSimValue(intent, 18);
        return intent;
    }

    public static Intent buildFinishedIntent(Context context, String groupNumber,
                                             String messageType, String msgId,
                                             String finishCount, boolean isFinished,
                                             Integer count, String title) {
        // The count is put as an Integer object, so putExtra stores it as a Serializable rather
        // than as an int. A null count is stored as a null value. The finish count string goes
        // under the "messaeg_from_user_id" key.
        return createFragmentIntent(context, FinishedFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("messaeg_from_user_id", finishCount)
                .putExtra("finished", isFinished)
                .putExtra("text", count)
                .putExtra("sub_title", title)
                .putExtra("message_type", messageType).putExtra("msg_id", msgId);
    }

    public static Intent buildResourceVersionIntent(Context context, String resourceModel,
                                                    String versionId, String subjectId, String subTitle,
                                                    String[] extraTitles, String[] extraTypes) {
        Intent intent = createFragmentIntent(context, MyTeacherSpaceTabFragment.class);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("version_id", versionId);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("sub_title", subTitle);
        // The titles and types arrays are sent in parallel, so both should have the same length,
        // one type for each tab title.
        intent.putExtra("extra_titles", extraTitles);
        intent.putExtra("extra_types", extraTypes);
        disableSwipeBack(intent);
        return intent;
    }

    public static Intent buildMultiSelectIntent(Context context, String gNumber, String gType, String gName, ArrayList<String> list) {
        Intent i = createFragmentIntent(context, SelectChildEvaluationFragment.class);
        putGroupExtras(i, gNumber, gType, gName, null);
        if (list != null && !list.isEmpty()) {
            i.putExtra("selected_ids_in", list);
        }
        // The child picker always opens in multi-select mode, with default_show 0 and select_type
        // 4. Only the preselected ids vary.
        i.putExtra("default_show", 0);
        i.putExtra("multi_select", true);
        i.putExtra("select_type", 4);
        withSimValue(i, 18);
        return i;
    }

    /**
     * The fragment class is supplied by the caller. The row id goes under the key spelled
     * "exam_roow_id".
     */
    public static Intent buildExamIntent(Context context, String rowId, String type, String title, HashMap<String, String> data, Class cls) {
        Intent intent = createFragmentIntent(context, cls);
        intent.putExtra("exam_roow_id", rowId);
        // The data map is serialized into the intent only when present. The type argument is
        // stored under "group_number".
        if (data != null) {
            intent.putExtra("data", data);
        }

        intent.putExtra("group_number", type);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent buildContactProfileIntent(Context context, String rowId, String type, String title, boolean fromPersonSpace) {
        Intent intent = createFragmentIntent(context, PersonInfoFragment.class);
        intent.putExtra("contact_id", rowId);

        intent.putExtra("title", title);
        intent.putExtra("group_number", type);
        intent.putExtra("from_person_space", fromPersonSpace);

        return intent;
    }

    public static Intent buildCategoryEditIntent(Context context, String rowId, String type,
                                                 String title, boolean add, int resId, String administrator) {
        Intent intent = createFragmentIntent(context, BaseCategoryFragment.class);

        // A single row id is wrapped in a one-element list because the category screen reads its
        // preselection as a list of ids. For example, row id "7" is sent as ["7"]. An empty or
        // null id sends no selection.
        if (!StringUtils.isEmpty(rowId)) {
            ArrayList<String> selectedIds = new ArrayList<String>();
            selectedIds.add(rowId);
            intent.putExtra("selected_ids_in", selectedIds);
        }
        intent.putExtra("category_type", administrator);
        intent.putExtra("is_add_enable", add);
        intent.putExtra("title_resource_id", resId);

        intent.putExtra("category_name", type);
        intent.putExtra("group_number", title);
        return intent;
    }

    public static Intent buildCommendGroupIntent(Context context, String title,
                                         String gNumber, String messageType, boolean isEnable, String subTitle) {
        Intent i = createFragmentIntent(context, SelectCommendGroupFragment.class);

        // The arguments are stored under other keys than their names suggest. title goes to
        // "group_id", messageType to "text" and subTitle to "message_type".
        i.putExtra("group_id", title);
        i.putExtra("group_number", gNumber);
        i.putExtra("text", messageType);
        i.putExtra("message_type", subTitle);
        i.putExtra("isAppManager", isEnable);
        withSimValue(i, 18);
        return i;
    }

    public static Intent buildMultiFilterIntent(Context context, String gNumber, String gType, String gName, boolean isEnable, String subTitle, ArrayList<String> newIds) {
        Intent i = createFragmentIntent(context, RemoveGroupMembersFragment.class);
        putGroupExtras(i, gNumber, gType, gName, subTitle);
        i.putExtra("multi_select", isEnable);
        // Unlike the other builders, "filter_ids" is put even when the list is null or empty, so
        // the reader has to handle a null value under a present key.
        i.putExtra("filter_ids", newIds);
        return i;
    }

    public static Intent buildGroupSelectIntent(Context context, String gNumber, String gType, String gName, boolean multiSelect, ArrayList<String> selectedIds, ArrayList<String> filterIds, String s, String s2) {
        Intent intent = createFragmentIntent(context, SelectStudentMemberFragment.class);
        putGroupExtras(intent, gNumber, gType, gName, null);
        intent.putExtra("multi_select", multiSelect);
        // The selected and filter lists are each left out when null or empty. The target group
        // number and name are always written, even when null.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        if (filterIds != null && !filterIds.isEmpty()) {
            intent.putExtra("filter_ids", filterIds);
        }
        intent.putExtra("to_group_number", s);
        intent.putExtra("to_group_name", s2);

        return intent;
    }

    public static Intent buildAddGroupMembersIntent(Context content, String gNumber, String gName, ArrayList<String> selectedIds, ArrayList<String> filterIds, String groupNumber) {
        Intent i = createFragmentIntent(content, SelectGroupMembersToAddFragment.class);

        i.putExtra("group_number", gNumber);
        i.putExtra("group_name", gName);
        i.putExtra("multi_select", true);
        // Multi-select is always on for this screen. Each id list is only sent when it has
        // entries.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            i.putExtra("selected_ids_in", selectedIds);
        }
        if (filterIds != null && !filterIds.isEmpty()) {
            i.putExtra("filter_ids", filterIds);
        }
        i.putExtra("to_group_number", groupNumber);

        withSimValue(i, 18);
        return i;
    }

    public static Intent buildSemiOpenIntent(Context context, String title,
                                             String rowId, boolean isEnable) {
        Intent i = createFragmentIntent(context, GroupApplyDetailFragment.class);

        i.putExtra("group_number", title);
        i.putExtra("contact_id", rowId);
        i.putExtra("is_semi_open", isEnable);
        return i;
    }

    public static Intent buildCategoryEditWithIdsIntent(Context context, String rowId, String type, boolean add, int resId, String administrator) {
        Intent intent = createFragmentIntent(context, BaseCategoryFragment.class);

        // Like the other category builders, a non-empty row id becomes a one-element
        // "selected_ids_in" list. This one writes no "group_number".
        if (!StringUtils.isEmpty(rowId)) {
            ArrayList<String> selectedIds = new ArrayList<String>();
            selectedIds.add(rowId);
            intent.putExtra("selected_ids_in", selectedIds);
        }
        intent.putExtra("category_type", administrator);
        intent.putExtra("is_add_enable", add);
        intent.putExtra("title_resource_id", resId);

        intent.putExtra("category_name", type);

        return intent;
    }

    public static Intent buildRelationIntent(Context context, String rowId, String type,
                                             boolean add, int resId, String administrator,
                                             String s, String s2, int fragment05, String s3, String archiveId) {
        Intent intent = createFragmentIntent(context, SelectStudentBaseCategoryFragment.class);

        // The one row id is wrapped in a list so this screen can use the same "selected_ids_in"
        // contract as the other category pickers.
        if (!StringUtils.isEmpty(rowId)) {
            ArrayList<String> selectedIds = new ArrayList<String>();
            selectedIds.add(rowId);
            intent.putExtra("selected_ids_in", selectedIds);
        }
        intent.putExtra("category_type", administrator);
        intent.putExtra("is_add_enable", add);
        intent.putExtra("title_resource_id", resId);

        intent.putExtra("category_name", type);
        // The contact id, contact name and relation id come from the s, s2 and s3 arguments. The
        // fragment05 value becomes "base_type".
        intent.putExtra("contact_id", s);
        intent.putExtra("contact_name", s2);
        intent.putExtra("relation_id", s3);
        intent.putExtra("base_type", fragment05);
        intent.putExtra("ArchiveId", archiveId);

        return intent;
    }

    public static Intent buildUserMessageIntent(Context context, String rowId, String type, boolean isEnable,
                                                String subTitle, String messageType, String gName, int fromWhere,
                                                String gId, String gType, String groupType, @Nullable String traces, String pushWay) {
        Intent i = createFragmentIntent(context, VcMessageDetailFragment.class);

        // The extras follow the argument order, not the argument names. For example, rowId goes to
        // "group_number", type goes to "msg_id" and pushWay goes to "message_type". Callers must
        // pass values in that positional order.
        i.putExtra("group_number", rowId);
        i.putExtra("msg_id", type);
        i.putExtra("from_vc_list", isEnable);
        i.putExtra("from_user_name", subTitle);
        i.putExtra("from_user_avatar", messageType);
        i.putExtra("chapter_name", gName);
        i.putExtra("from_where", fromWhere);
        i.putExtra("user_type", traces);
        i.putExtra("message_type", pushWay);
        i.putExtra("group_name", gId);
        i.putExtra("group_id", gType);
        i.putExtra("group_type", groupType);

        withBackEnabled(i);
        return i;
    }

    public static Intent buildSubmitIntent(Context context, String title, String isRead, boolean isEnable, String subTitle, String messageType, String gName, String subTitle2, String gType) {
        Intent i = createFragmentIntent(context, EditMemberFragment.class);
        i.putExtra("msg_id", title);
        i.putExtra("type", isRead);
        i.putExtra("submit_enable", isEnable);
        i.putExtra("title", gType);
        // The group extras are built from the arguments in this order: messageType as the number,
        // subTitle as the type, gName as the name and subTitle2 as the subtitle. The gType
        // argument becomes "title".
        putGroupExtras(i, messageType, subTitle, gName, subTitle2);
        return i;
    }

    public static Intent buildPushGradeSettingIntent(Context context, String groupNumber, ArrayList<String> gradeIds) {
        Intent intent = createFragmentIntent(context, ReadInfoGradeSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        // The grade ids are put as a String ArrayList, which the reader must get back with
        // getStringArrayListExtra under "push_set_grade_id".
        intent.putStringArrayListExtra("push_set_grade_id", gradeIds);
        return intent;
    }

    public static Intent buildSelfIntent(Context context, String rowId, boolean isEnable) {
        Intent intent = createFragmentIntent(context, SelectPraxisTypeFragment.class);

        intent.putExtra("group_number", rowId);
        intent.putExtra("my_self", isEnable);

        return intent;
    }

    public static Intent buildQuestionIntent(Context context, String title, boolean isEnable, int number) {
        Intent i = createFragmentIntent(context, PraxisDetailFragment.class);

        i.putExtra("question_id", title);
        i.putExtra("is_selected", isEnable);
        i.putExtra("position", number);

        return i;
    }

    public static Intent buildCategoryIntentForClass(Context context, String title, boolean isNew, Class cls) {
        // Both extras are chained on the intent returned for the caller's class. That intent is
        // returned directly.
        return createFragmentIntent(context, cls).putExtra("category_name", title)
                .putExtra("is_new", isNew);
    }

    public static Intent buildDeleteListIntent(Context context, String text, boolean isDeleted, String title, int size) {
        Intent intent = createFragmentIntent(context, AddOptionFragment.class);
        // "IS_DELETED" is upper case, unlike the other keys, and the reader has to use the same
        // case.
        intent.putExtra("IS_DELETED", isDeleted);
        intent.putExtra("text", text);
        intent.putExtra("title", title);
        intent.putExtra("size", size);
        return intent;
    }
    public static Intent buildCrmListIntent(Context context, ArrayList<String> item, String groupNumber) {
        // The item list goes under "data" as a String ArrayList, so the reader uses
        // getStringArrayListExtra.
        return createFragmentIntent(context, AddCrmProductFragment.class)
                .putExtra("group_number", groupNumber)
                .putStringArrayListExtra("data", item);
    }
    public static Intent buildChapterSelectIntent(Context context, ArrayList<String> data, String txt_class, String txt_title) {
        Intent intent = createFragmentIntent(context, PreviewPraxisListFragment.class);
        intent.putExtra("selected_ids_in", data);
        //设置章节id
        intent.putExtra("chapter_id", txt_class);
        //设置章节名称
        intent.putExtra("chapter_name", txt_title);
        return intent;
    }

    public static Intent buildMessageTypeSelectIntent(Context context, ArrayList<String> selectedIds, String messageType, String groupNumber, String groupType, String groupName) {
        Intent i = createFragmentIntent(context, MessageTypeSelectFragment.class);

        i.putExtra("message_type", messageType);
        // The preselected ids are optional. The group extras go in without a subtitle.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            i.putExtra("selected_ids_in", selectedIds);
        }
        putGroupExtras(i, groupNumber, groupType, groupName, null);
        return i;
    }

    public static Intent buildContactRelationIntent(Context context, ArrayList<String> selectedIds, String groupNumber, String ids, String s, String relation, String relationId, String selectMode) {
        Intent intent = createFragmentIntent(context, EditTeacherCourseFragment.class);
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        intent.putExtra("title", ids);
        // "select_mode" is always 2 here, whatever the selectMode argument is. That argument is
        // stored under "group_type" instead.
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);

        intent.putExtra("relation_id", s);
        intent.putExtra("contact_id", relation);
        intent.putExtra("type", relationId);
        intent.putExtra("group_type", selectMode);
        return intent;
    }

    public static Intent buildCategorySelectIntent(Context context, ArrayList<String> selectedIds, String administrator, boolean add, int resId, String text) {
        Intent intent = createFragmentIntent(context, BaseCategoryFragment.class);
        // The preselection is optional here. The administrator argument is stored under
        // "group_number" and the text argument under "category_type".
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        intent.putExtra("category_type", text);
        intent.putExtra("is_add_enable", add);
        intent.putExtra("title_resource_id", resId);

        intent.putExtra("group_number", administrator);
        return intent;
    }

    public static Intent buildContactArchiveIntent(Context context, ArrayList<String> selectedIds, boolean add, int resId, String s, String parent, String s2, boolean isSingle, String contactId, String administrator) {
        Intent intent = createFragmentIntent(context, SelectStudentRoleFragment.class);
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        intent.putExtra("category_type", s);
        intent.putExtra("is_add_enable", add);
        intent.putExtra("title_resource_id", resId);

        intent.putExtra("contact_id", parent);
        intent.putExtra("contact_name", s2);
        // The contactId argument is stored under "json", and the administrator argument is stored
        // under "ArchiveId".
        intent.putExtra("json", contactId);
        intent.putExtra("ArchiveId", administrator);
        // "select_mode" is only written for single selection, with the value 2. When isSingle is
        // false the key is missing, so the reader falls back to its own default.
        if (isSingle) {
            intent.putExtra("select_mode", 2);
        }
        return intent;
    }
}
