package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import cn.soldalix.architecture.crm.ClientContactInfoFragment;
import cn.soldalix.architecture.crm.ClientInfoFragment;
import cn.soldalix.architecture.crm.ClientInfoFragment2;
import cn.soldalix.architecture.crm.ConfirmBackPayFragment;
import cn.soldalix.architecture.crm.SelectCrmContactListFragment;
import cn.soldalix.architecture.crm.contract.ContractDetailFragment;
import cn.soldalix.architecture.homework.HomeworkSubmitFragment;
import cn.soldalix.architecture.homework.SelectHomeworkCategoryFragment;
import cn.soldalix.architecture.leave.PublishTeacherLeaveFragment;
import cn.soldalix.architecture.recitation.RecitationMessageDetailFragment;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.architecture.scan.QrCodeScanFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.fragment.SchoolTypeFragment;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddGroupEntryNewFragment;
import cn.soldalix.groups.ui.fragment.AddReadCourseListFragment;
import cn.soldalix.groups.ui.fragment.AddResourceCourseFragment;
import cn.soldalix.groups.ui.fragment.AppFragment;
import cn.soldalix.groups.ui.fragment.BookCommentListFragment;
import cn.soldalix.groups.ui.fragment.BookDetailFragment;
import cn.soldalix.groups.ui.fragment.ChoiceFragment;
import cn.soldalix.groups.ui.fragment.ClassRatingMainFragment;
import cn.soldalix.groups.ui.fragment.CollegeCourseScoreFragment;
import cn.soldalix.groups.ui.fragment.ComplaintFragment;
import cn.soldalix.groups.ui.fragment.CourseCreateApplyDetailFragment;
import cn.soldalix.groups.ui.fragment.CourseInfoDetailFragment;
import cn.soldalix.groups.ui.fragment.CourseVersionSummaryFragment;
import cn.soldalix.groups.ui.fragment.EditGroupJobFragment;
import cn.soldalix.groups.ui.fragment.EditIdCardFragment;
import cn.soldalix.groups.ui.fragment.EditPersonMobileFragment;
import cn.soldalix.groups.ui.fragment.EditRegistrationFragment;
import cn.soldalix.groups.ui.fragment.EditUserNameFragment;
import cn.soldalix.groups.ui.fragment.EvaluateResultFragment2;
import cn.soldalix.groups.ui.fragment.GroupImagesFragment;
import cn.soldalix.groups.ui.fragment.GroupMessageListFragment;
import cn.soldalix.groups.ui.fragment.IMSessionListFragment;
import cn.soldalix.groups.ui.fragment.LearnLevelFragment;
import cn.soldalix.groups.ui.fragment.ListFragment;
import cn.soldalix.groups.ui.fragment.MergeCourseScoreFragment;
import cn.soldalix.groups.ui.fragment.MyCourseListNewFragment;
import cn.soldalix.groups.ui.fragment.OnlineUsersFragment;
import cn.soldalix.groups.ui.fragment.PraxisAnswerFragment;
import cn.soldalix.groups.ui.fragment.PraxisAnswerListFragment;
import cn.soldalix.groups.ui.fragment.PraxisAnswerResultFragment;
import cn.soldalix.groups.ui.fragment.PraxisMistakeAnswerFragment;
import cn.soldalix.groups.ui.fragment.PraxisMistakeAnswerListFragment;
import cn.soldalix.groups.ui.fragment.PraxisMistakeAnswerResultFragment;
import cn.soldalix.groups.ui.fragment.PublicClassDetailMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishBookCommentFragment;
import cn.soldalix.groups.ui.fragment.ReadInfoDetailFragment;
import cn.soldalix.groups.ui.fragment.ReadInfoSettingFragment;
import cn.soldalix.groups.ui.fragment.ReciteMessageDetailFragment;
import cn.soldalix.groups.ui.fragment.RoleFragment;
import cn.soldalix.groups.ui.fragment.SchoolCampusFragment;
import cn.soldalix.groups.ui.fragment.SchoolCourseListFragment;
import cn.soldalix.groups.ui.fragment.SchoolInfoFragment;
import cn.soldalix.groups.ui.fragment.ScoreFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.SelectAgainAnswerFragment;
import cn.soldalix.groups.ui.fragment.SelectChapterCategoryFragment;
import cn.soldalix.groups.ui.fragment.SelectColumnFragment;
import cn.soldalix.groups.ui.fragment.SelectMyCourseListFragment;
import cn.soldalix.groups.ui.fragment.SelectPublishMessageGroupFragment;
import cn.soldalix.groups.ui.fragment.SelectSignTypeFragment;
import cn.soldalix.groups.ui.fragment.SelectTopicFragment;
import cn.soldalix.groups.ui.fragment.ShopListFragment;
import cn.soldalix.groups.ui.fragment.StudentUnitSummaryFragment;
import cn.soldalix.groups.ui.fragment.TakeReciteMessageFragment;
import cn.soldalix.groups.ui.fragment.TopicListFragment;
import cn.soldalix.groups.ui.fragment.VScreenListFragment;
import cn.soldalix.groups.ui.publish.select.PublishSelectFragment;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 普通的Activity
 */
public class NormalActivity extends MGBaseFragmentActivity {

	/**
	 * This field is never read or written within this class.
	 */
	private boolean needsRefresh;

	/**
	 * options must be non-null, because getOptions is called on it without a check.
	 */
	public static Intent buildPublicClassDetailIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return createFragmentIntent(context, PublicClassDetailMessageFragment.class).putExtra("options", options.getOptions());
    }

	public static Intent buildSelectPublishGroupIntent(Context context, String type) {
        return createFragmentIntent(context, SelectPublishMessageGroupFragment.class).putExtra("message_type", type);
    }

	/**
	 * Delegates with the last argument fixed to false.
	 */
	public static Intent createSemiOpenIntent(Context context, String userId, String userName) {
    	return buildSemiOpenIntent(context, userId, userName, false);
    }

	public static Intent buildCategoryDetailIntent(Context context, String categoryId,
												   String categoryName, String groupNumber) {
		Intent intent = createFragmentIntent(context, ReadInfoSettingFragment.class);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("category_name", categoryName);
		intent.putExtra("group_number", groupNumber);
		return intent;
	}

	public static Intent buildGroupImagesIntent(Context context, String groupId,
												String groupNumber, String groupType,
												String groupName) {
		Intent intent = createFragmentIntent(context, GroupImagesFragment.class);
		putGroupExtras(intent, groupId, groupNumber, groupType, groupName);
		return intent;
	}

	/**
	 * withUser and hasStudent are added only when non-null. hasStudent is stored under the key
	 * hasChildren, not under its own name.
	 */
	public static Intent buildPublishSelectIntent(Context context, String groupId, String groupNumber,
												  String groupType, String withUser, String hasStudent) {
		Intent intent = createFragmentIntent(context, PublishSelectFragment.class);

		if (withUser != null) {
			intent.putExtra("withUser", withUser);
		}

		if (hasStudent != null) {
			intent.putExtra("hasChildren", hasStudent);
		}

		// The group name slot is null, so no name is supplied for this screen.
		putGroupExtras(intent, groupId, groupNumber, groupType, null);

		return intent;
	}

	/**
	 * The first four parameters are not passed to putGroupExtras in their listed order:
	 * parentGroupId and groupId fill its first two slots and groupType the third. Callers must
	 * keep this argument order, because every value is a plain String and the compiler cannot
	 * catch a swap.
	 */
	public static Intent buildTeacherLeaveIntent(Context context, String parentGroupId, String groupId, String groupType, String type,
													   String categoryId, String categoryName) {
		Intent intent = createFragmentIntent(context, PublishTeacherLeaveFragment.class);
		putGroupExtras(intent, parentGroupId, groupId, groupType, null);
		intent.putExtra("message_type", type);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("category_name", categoryName);
		withBackEnabled(intent);
		withSsEnabled(intent);
		return intent;
	}

	public static Intent buildScoreIntent(Context context) {
		Intent intent = createFragmentIntent(context, ScoreFragment.class);
		withSimValue(intent, 18);
		return intent;
	}

	/**
	 * options must be non-null. getOptions is dereferenced before withBackEnabled runs.
	 */
	public static Intent buildRecitationDetailIntent(Context context, SearchMessageFragment.SearchOptions options) {
		Intent intent = createFragmentIntent(context, RecitationMessageDetailFragment.class)
				.putExtra("options", options.getOptions());
		withBackEnabled(intent);
		return intent;
	}

	/**
	 * The id is sent under the text key, and only when non-empty. A null or empty id produces an
	 * intent with no extra.
	 */
	public static Intent buildPraxisMistakeResultIntent(Context context, String id) {
		Intent intent = createFragmentIntent(context, PraxisMistakeAnswerResultFragment.class);
		if (!StringUtils.isEmpty(id)) {
			intent.putExtra("text", id);
		}
		return intent;
	}

	/**
	 * subjectName is accepted but never put into the intent. Only applyId is sent, under
	 * course_number.
	 */
	public static Intent buildCourseCreateApplyIntent(Context context, String applyId, String subjectName) {
		Intent intent = createFragmentIntent(context, CourseCreateApplyDetailFragment.class);
		withSimValue(intent, 18);
		intent.putExtra("course_number", applyId);
		return intent;
	}

	/**
	 * reportType is stored under group_number.
	 */
	public static Intent buildLearnLevelIntent(Context context, String contactId, String contactName, String reportType) {
		Intent intent = createFragmentIntent(context, LearnLevelFragment.class);
		intent.putExtra("contact_id", contactId);
		intent.putExtra("contact_name", contactName);
		intent.putExtra("group_number", reportType);
		return intent;
	}

	public static Intent buildTopicListIntent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
		Intent intent = createFragmentIntent(context, TopicListFragment.class);
		putGroupExtras(intent, groupId, groupNumber, groupType, groupName);
		return intent;
	}

	public static Intent buildHomeworkSubmitIntent(Context context, String groupId,
											  	   String groupNumber, String addresseeType,
											  	   String addressees, String messageId) {
		Intent intent = createFragmentIntent(context, HomeworkSubmitFragment.class);
		// addressees goes in putGroupExtras' third slot and addresseeType in its fourth, the
		// reverse of their order in this method's parameters.
		putGroupExtras(intent, groupId, groupNumber, addressees, addresseeType);
		withBackEnabled(intent);
		intent.putExtra("msg_id", messageId);
		return intent;
	}

	/**
	 * Each value goes under a key that differs from its parameter name: groupId under
	 * group_number, groupNumber under contact_id, name under text and key under type. The
	 * receiving fragment reads them by key, so a rename here has to match it.
	 */
	public static Intent buildEditGroupJobIntent(Context context,String businessId, String groupId, String groupNumber,
												 String name, String key , String groupType) {
		Intent intent = createFragmentIntent(context, EditGroupJobFragment.class);
		intent.putExtra("relation_id", businessId);
		intent.putExtra("group_number", groupId);
		intent.putExtra("contact_id", groupNumber);
		intent.putExtra("text", name);
		intent.putExtra("type", key);
		intent.putExtra("group_type", groupType);
		return intent;
	}

	public static Intent buildPraxisMistakeListIntent(Context context) {
		return createFragmentIntent(context, PraxisMistakeAnswerListFragment.class);
	}

	public static Intent buildEvaluateReportIntent(Context context, SearchMessageFragment.SearchOptions options) {
		// Only these five fields are copied from the options. Any other field of SearchOptions,
		// such as the message id or group, is passed to buildIntent directly below instead of
		// through params.
		ReportPage.ReportData.ReportItem.ReportItemParams params = new ReportPage.ReportData.ReportItem.ReportItemParams();
		params.setUserId(options.getUserId());
		params.setUserName(options.getUserName());
		params.setStartDate(options.getStartDate());
		params.setEndDate(options.getEndDate());
		params.setType(options.getType());

		// The date range, user and type from the search options are packed into one JSON string by
		// toJson49. They reach the report container as a single argument, not as separate extras.
		// The last argument is always an empty string.
		return CommonReportsContainerFragment.buildIntent(context, options.getGroupId(), options.getGroupNumber(),
				params.toJson49(), context.getString(R.string.evaluate),
				options.getMsgId(), options.getGroupName(), options.getMessageType(), "");
	}

	public static Intent buildSchoolTypeIntent(Context context, String type) {
		Intent intent = createFragmentIntent(context, SchoolTypeFragment.class);
		intent.putExtra("type", type);
		return intent;
	}

	/**
	 * lockedGroupId and deptTitle reuse the group id and group name keys.
	 */
	public static Intent buildSchoolInfoIntent(Context context, String lockedGroupId, String deptTitle) {
		Intent intent = createFragmentIntent(context, SchoolInfoFragment.class);
		intent.putExtra("group_id", lockedGroupId);
		intent.putExtra("group_name", deptTitle);
		return intent;
	}

	/**
	 * id is stored as group_number and style as group_name.
	 */
	public static Intent buildVScreenListIntent(Context context, String title, String id, String style) {
		return createFragmentIntent(context, VScreenListFragment.class)
				.putExtra("title", title)
				.putExtra("group_number", id)
				.putExtra("group_name", style);
    }

	/**
	 * ArchiveId is written only for a non-empty value. contact_id, contact_name and role are
	 * always written, even when null.
	 */
	public static Intent buildRoleIntent(Context context, String contactId, String contactName, String archiveId, String role) {
		Intent intent = createFragmentIntent(context, RoleFragment.class);
		intent.putExtra("contact_id", contactId);
		intent.putExtra("contact_name", contactName);
		if (!StringUtils.isEmpty(archiveId)) {
			intent.putExtra("ArchiveId", archiveId);
		}
		intent.putExtra("role", role);
		return intent;
	}

	public static Intent buildReciteMessageDetailIntent(Context context, String parentGroupId,
														String groupId, String parentGroupName,
														String groupName, String messageId) {
		Intent intent = createFragmentIntent(context, ReciteMessageDetailFragment.class);
		// groupName goes in the third putGroupExtras slot and parentGroupName in the fourth, the
		// reverse of this method's parameter order.
		putGroupExtras(intent, parentGroupId, groupId, groupName, parentGroupName);
		withBackEnabled(intent);
		intent.putExtra("msg_id", messageId);
		return intent;
	}

	public static Intent buildPraxisAnswerIntent(Context context, String groupNumber, String msgId,
												  String type, String taskId, String videoId, String videoName) {
		Intent intent = createFragmentIntent(context, PraxisAnswerFragment.class);
		// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, for example an
		// application or service context. Without it, startActivity throws from such a context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("group_number", groupNumber);
		intent.putExtra("msg_id", msgId);
		intent.putExtra("task_id", taskId);
		// videoId and videoName are carried under the book_id and book_name keys.
		intent.putExtra("book_id", videoId);
		intent.putExtra("book_name", videoName);
		intent.putExtra("message_type", type);
		withSimValue(intent, 34);
		return intent;
	}

	public static Intent buildListFragmentIntent(Context context) {
		return createFragmentIntent(context, ListFragment.class);
	}

	public static Intent buildEditIdCardIntent(Context context, String userId) {
		Intent intent = createFragmentIntent(context, EditIdCardFragment.class);
		intent.putExtra("contact_id", userId);
		withSsEnabled(intent);
		return intent;
	}


	/**
	 * selfClientId is sent under the group_id key.
	 */
	public static Intent buildClientInfoIntent(Context context, String selfClientId, String groupNumber) {
		return createFragmentIntent(context, ClientInfoFragment2.class)
				.putExtra("group_id", selfClientId)
				.putExtra("group_number", groupNumber);
	}

	/**
	 * categoryName is sent as the screen title, not under category_name.
	 */
	public static Intent buildReadInfoDetailIntent(Context context, String categoryId, String groupNumber, String categoryName) {
		Intent intent = createFragmentIntent(context, ReadInfoDetailFragment.class);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("group_number", groupNumber);
		intent.putExtra("title", categoryName);
		withBackEnabled(intent);
		return intent;
	}

	/**
	 * The final modifiers on studentId and categoryId have no effect here, because no inner class
	 * captures them.
	 */
	public static Intent buildStudentUnitSummaryIntent(Context context, final String studentId,
													   String studentName, final String categoryId, String categoryName) {
		Intent intent = createFragmentIntent(context, StudentUnitSummaryFragment.class);
		intent.putExtra("contact_id", studentId);
		intent.putExtra("contact_name", studentName);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("category_name", categoryName);
		return intent;
	}

	/**
	 * studentName is sent as sub_title. The group name slot receives parentGroupName, and the
	 * fourth slot is null.
	 */
	public static Intent buildEvaluateResultIntent(Context context, String studentId, String studentName,
											  	   String parentGroupId, String groupId, String parentGroupName) {
		Intent intent = createFragmentIntent(context, EvaluateResultFragment2.class);
		intent.putExtra("contact_id", studentId);
		intent.putExtra("sub_title", studentName);
		putGroupExtras(intent, parentGroupId, groupId, parentGroupName, null);
		withSimValue(intent, 18);
		return intent;
	}

	/**
	 * className is stored under group_type, title under text and actionUrl under message_type.
	 */
	public static Intent buildBookDetailIntent(Context context, String id, String number,
			String groupName, String className, String title, String actionUrl) {
		Intent intent = createFragmentIntent(context, BookDetailFragment.class);
		intent.putExtra("group_id", id);
		intent.putExtra("group_number", number);
		intent.putExtra("group_type", className);
		intent.putExtra("group_name", groupName);
		intent.putExtra("text", title);
		intent.putExtra("message_type", actionUrl);
		return intent;
	}

	public static Intent buildPraxisMistakeAnswerIntent(Context context) {
		return createFragmentIntent(context, PraxisMistakeAnswerFragment.class);
	}

	public static Intent buildEditRegistrationIntent(Context context, String userId) {
		Intent intent = createFragmentIntent(context, EditRegistrationFragment.class);
		intent.putExtra("contact_id", userId);
		withSsEnabled(intent);
		return intent;
	}

	/**
	 * parentGroupId is stored as group_id and groupId as group_number.
	 */
	public static Intent buildClassRatingIntent(Context context, String parentGroupId, String groupId) {
		Intent intent = createFragmentIntent(context, ClassRatingMainFragment.class);
		intent.putExtra("group_id", parentGroupId);
		intent.putExtra("group_number", groupId);
		return intent;
	}

	/**
	 * groupId is stored under group_number, contractId under group_name and contractName under
	 * msg_id.
	 */
	public static Intent buildContractDetailIntent(Context context, String groupId, String contractId, String contractName) {
		Intent intent = createFragmentIntent(context, ContractDetailFragment.class);
		intent.putExtra("group_number", groupId);
		intent.putExtra("group_name", contractId);
		intent.putExtra("msg_id", contractName);
		return intent;
	}

	/**
	 * The four strings go in order under contact_id, contact_name, chapter_id and chapter_name,
	 * whatever their parameter names suggest.
	 */
	public static Intent buildPraxisAnswerListIntent(Context context, String reportType, String groupNumber,
													  String groupName, String type) {
		Intent intent = createFragmentIntent(context, PraxisAnswerListFragment.class);
		intent.putExtra("contact_id", reportType);
		intent.putExtra("contact_name", groupNumber);
		intent.putExtra("chapter_id", groupName);
		intent.putExtra("chapter_name", type);
		return intent;
	}

	/**
	 * A single non-empty objectId is wrapped in a one-element list under selected_ids_in. When it
	 * is null or empty, the key is left out entirely rather than sent as an empty list.
	 */
	public static Intent buildSelectHomeworkCategoryIntent(Context context, String objectId,
													   String groupId, String title,
													   String type, String groupName) {
		Intent intent = createFragmentIntent(context, SelectHomeworkCategoryFragment.class);
		if (!StringUtils.isEmpty(objectId)) {
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(objectId);
			intent.putExtra("selected_ids_in", ids);
		}
		intent.putExtra("category_type", type);
		intent.putExtra("category_name", title);
		intent.putExtra("group_number", groupId);
		intent.putExtra("message_type", groupName);
		return intent;
	}

	/**
	 * title is stored as book_id and actionUrl as book_name. The group fields keep their usual
	 * keys, except that className is stored under group_type.
	 */
	public static Intent buildBookCommentListIntent(Context context, String id, String number,
			String groupName, String className, String title, String actionUrl) {
		Intent intent = createFragmentIntent(context, BookCommentListFragment.class);
		intent.putExtra("book_id", title);
		intent.putExtra("book_name", actionUrl);
		intent.putExtra("group_id", id);
		intent.putExtra("group_number", number);
		intent.putExtra("group_type", className);
		intent.putExtra("group_name", groupName);
		return intent;
	}

	public static Intent buildSessionListIntent(Context context) {
		return createFragmentIntent(context, IMSessionListFragment.class);
	}

	/**
	 * The user id is carried under group_id.
	 */
	public static Intent buildEditUserNameIntent(Context context, String userId) {
		Intent intent = createFragmentIntent(context, EditUserNameFragment.class);
		intent.putExtra("group_id", userId);
		return intent;
	}

	public static Intent buildEditPersonMobileIntent(Context context, String id, String mobile) {
		Intent intent = createFragmentIntent(context, EditPersonMobileFragment.class);
		withSimValue(intent, 36);
		intent.putExtra("contact_id", id);
		intent.putExtra("text", mobile);
		return intent;
	}

	/**
	 * resultUrl travels under extra_url.
	 */
	public static Intent buildCollegeCourseScoreIntent(Context context, String id, String title, String resultUrl) {
		Intent intent = createFragmentIntent(context, CollegeCourseScoreFragment.class);
		intent.putExtra("category_id", id);
		intent.putExtra("title", title);
		intent.putExtra("extra_url", resultUrl);
		return intent;
	}

	public static Intent buildGroupMessageListIntent(Context context, String groupId, String groupNumber,
													 String groupType, String groupName) {
		Intent intent = createFragmentIntent(context, GroupMessageListFragment.class);
		putGroupExtras(intent, groupId, groupNumber, groupType, groupName);
		return intent;
	}

	/**
	 * type is stored under task_id, videoName under book_id and name under book_name.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
	 */
	public static Intent buildPraxisAnswerResultIntent(Context context, String messageId, String parentGroupId,
		  								String type, String videoName, String name) {
		Intent intent = createFragmentIntent(context, PraxisAnswerResultFragment.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("msg_id", messageId);
		intent.putExtra("group_number", parentGroupId);
		intent.putExtra("book_id", videoName);
		intent.putExtra("book_name", name);
		intent.putExtra("task_id", type);
		withSimValue(intent, 18);
		return intent;
	}

	/**
	 * The message type is fixed at "1091" for every intent built here. title is stored under
	 * group_type and className under group_name.
	 */
	public static Intent buildPublishBookCommentIntent(Context context, String id, String number,
						String classId, String aboutName, String className, String title) {
		Intent intent = createFragmentIntent(context, PublishBookCommentFragment.class);
		intent.putExtra("book_id", id);
		intent.putExtra("book_name", number);
		intent.putExtra("group_id", classId);
		intent.putExtra("group_number", aboutName);
		intent.putExtra("group_type", title);
		intent.putExtra("group_name", className);
		intent.putExtra("message_type", "1091");
		return intent;
	}

	public static Intent buildQrCodeScanIntent(Context context) {
		return createFragmentIntent(context, QrCodeScanFragment.class);
	}

	/**
	 * select is always true for this builder.
	 */
	public static Intent buildSelectColumnIntent(Context context, String groupNumber) {
		Intent intent = createFragmentIntent(context, SelectColumnFragment.class);
		intent.putExtra("group_number", groupNumber);
		intent.putExtra("select", true);
		return intent;
	}

	/**
	 * id is stored as msg_id and messageId as type. The category type is fixed at "complaintype".
	 */
	public static Intent buildComplaintIntent(Context context, String id, String messageId) {
		Intent intent = createFragmentIntent(context, ComplaintFragment.class);
		intent.putExtra("category_type", "complaintype");
		intent.putExtra("msg_id", id);
		intent.putExtra("type", messageId);
		return intent;
	}

	/**
	 * publisher is stored under message_type and id under group_number.
	 */
	public static Intent buildConfirmBackPayIntent(Context context, String  messageId, String id, String publisher) {
		Intent intent = createFragmentIntent(context, ConfirmBackPayFragment.class);
		intent.putExtra("msg_id", messageId);
		intent.putExtra("message_type", publisher);
		intent.putExtra("group_number", id);
		return intent;
	}

	public static Intent buildChoiceIntent(Context context, String parentGroupId, String groupId,
										   String groupType, String groupName) {
		Intent intent = createFragmentIntent(context, ChoiceFragment.class);
		withSimValue(intent, 18);
		// groupName is passed before groupType here, the reverse of this method's parameter order
		// and of the order used by buildGroupImagesIntent.
		putGroupExtras(intent, parentGroupId, groupId, groupName, groupType);
		return intent;
	}

	public static Intent buildMyCourseListIntent(Context context, String parentGroupId, String groupId,
												 String groupType, String groupName, String msgType) {
		Intent intent = createFragmentIntent(context, MyCourseListNewFragment.class);
		intent.putExtra("message_type", msgType);
		putGroupExtras(intent, parentGroupId, groupId, groupType, groupName);
		withBackEnabled(intent);
		withSsEnabled(intent);
		return intent;
	}

	/**
	 * appType is stored under app_name and json under group_type.
	 */
	public static Intent buildAppIntent(Context context, String category, String appType,
										String groupId, String groupNumber, String groupName, String json) {
		Intent intent = createFragmentIntent(context, AppFragment.class);
		intent.putExtra("message_type", category);
		intent.putExtra("app_name", appType);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_number", groupNumber);
		intent.putExtra("group_name", groupName);
		intent.putExtra("group_type", json);
		return intent;
	}

	public static Intent buildAddGroupEntryIntent(Context context) {
		return createFragmentIntent(context, AddGroupEntryNewFragment.class);
	}

	/**
	 * groupId is sent under msg_id.
	 */
	public static Intent buildOnlineUsersIntent(Context context, String groupId) {
		Intent intent = createFragmentIntent(context, OnlineUsersFragment.class);
		intent.putExtra("msg_id", groupId);
		return intent;
	}

	/**
	 * groupId is sent under message_type.
	 */
	public static Intent buildAddReadCourseIntent(Context context, String groupNumber, String groupId) {
		Intent intent = createFragmentIntent(context, AddReadCourseListFragment.class);
		intent.putExtra("group_number", groupNumber);
		intent.putExtra("message_type", groupId);
		return intent;
	}

	/**
	 * The third putGroupExtras slot is null, so no group type is sent.
	 */
	public static Intent buildCourseInfoDetailIntent(Context context, String groupId,
													 String groupNumber, String groupName) {
		Intent intent = createFragmentIntent(context, CourseInfoDetailFragment.class);
		withSimValue(intent, 18);
		putGroupExtras(intent, groupId, groupNumber, null, groupName);
		return intent;
	}

	public static Intent buildCourseVersionSummaryIntent(Context context, String lockedGroupId,
														 String lockedGroupNumber,
														 String lockedGroupType,
														 String lockedGroupName) {
		Intent intent = createFragmentIntent(context, CourseVersionSummaryFragment.class);
		putGroupExtras(intent, lockedGroupId, lockedGroupNumber,
				lockedGroupType, lockedGroupName);
		return intent;
	}


	public static Intent buildSelectMyCourseIntent(Context context, String parentGroupId, String groupId,
												 String groupType, String groupName, String msgType) {
		Intent intent = createFragmentIntent(context, SelectMyCourseListFragment.class);
		intent.putExtra("message_type", msgType);
		putGroupExtras(intent, parentGroupId, groupId, groupType, groupName);
		withBackEnabled(intent);
		withSsEnabled(intent);
		return intent;
	}

	/**
	 * Positional mapping: reportType goes to group_number, title to group_name, groupNumber to
	 * resource_model and groupName to message_type. version_id and subject_id are added only for
	 * non-empty values, so the fragment has to treat their absence as not set.
	 */
	public static Intent buildSelectChapterCategoryIntent(Context context, String reportType, String title,
														  String groupNumber, String groupName, String type,
														  String lockedCatalogId) {
		Intent intent = createFragmentIntent(context, SelectChapterCategoryFragment.class);
		intent.putExtra("group_number", reportType);
		intent.putExtra("group_name", title);
		intent.putExtra("resource_model", groupNumber);
		intent.putExtra("message_type", groupName);
		if (!StringUtils.isEmpty(type)) {
			intent.putExtra("version_id", type);
		}
		if(!StringUtils.isEmpty(lockedCatalogId) ){
		    intent.putExtra("subject_id",lockedCatalogId);
		}
		return intent;
	}

	public static Intent buildSchoolCampusIntent(Context context) {
		return createFragmentIntent(context, SchoolCampusFragment.class);
	}

	public static Intent buildClientContactInfoIntent(Context context, String groupNumber) {
   	 	return createFragmentIntent(context, ClientContactInfoFragment.class)
                   .putExtra("group_number", groupNumber);
	}

	/**
	 * name is stored as praxis_title and title as question_title.
	 */
	public static Intent buildTakeReciteMessageIntent(Context context, String name, String title) {
		Intent intent = createFragmentIntent(context, TakeReciteMessageFragment.class);
		intent.putExtra("praxis_title", name);
		intent.putExtra("question_title", title);
		return intent;
	}

	/**
	 * groupId goes to category_id and number to title.
	 */
	public static Intent buildMergeCourseScoreIntent(Context context, String parentGroupId, String groupId, String number) {
		Intent intent = createFragmentIntent(context, MergeCourseScoreFragment.class);
		withSimValue(intent, 18);
		intent.putExtra("category_id", groupId);
		intent.putExtra("group_id", parentGroupId);
		intent.putExtra("title", number);
		return intent;
	}

	/**
	 * groupId is stored as contact_id and subjectId as contact_type.
	 */
	public static Intent buildAddResourceCourseIntent(Context context, String groupNumber,String groupName,String groupId,String subjectId) {
		Intent intent = createFragmentIntent(context, AddResourceCourseFragment.class);
		withSimValue(intent, 2);
		intent.putExtra("group_number", groupNumber);
		intent.putExtra("group_name",groupName);
		intent.putExtra("contact_id",groupId);
		intent.putExtra("contact_type",subjectId);
		return intent;
	}

	public static Intent buildSchoolCourseListIntent(Context context, String parentGroupId, String groupId,
													 String groupType, String groupName, String msgType) {
		Intent intent = createFragmentIntent(context, SchoolCourseListFragment.class);
		intent.putExtra("message_type", msgType);
		putGroupExtras(intent, parentGroupId, groupId, groupType, groupName);
		withBackEnabled(intent);
		withSsEnabled(intent);
		return intent;
	}


	public static Intent buildSelectAgainAnswerIntent(Context context, String parentGroupId, String groupId,
													 String groupType, String groupName, String messageId, String type) {
		Intent intent = createFragmentIntent(context, SelectAgainAnswerFragment.class);
		// groupType goes in the second putGroupExtras slot and groupId in the third, so the two
		// values reach the fragment in the reverse of their parameter order.
		putGroupExtras(intent, parentGroupId, groupType, groupId, groupName);
		intent.putExtra("msg_id", messageId);
		// The fragment opens with index 0 shown and allows several answers to be chosen.
		intent.putExtra("default_show", 0);
		intent.putExtra("multi_select", true);
		intent.putExtra("message_type", type);
		// Only message type "1129" adds select_type 6. For any other type, the extra is absent.
		if("1129".equals(type)){
			intent.putExtra("select_type",6);
		}
		withBackEnabled(intent);
		withSsEnabled(intent);
		return intent;
	}

	public static Intent buildShopListIntent(Context context) {
		return createFragmentIntent(context, ShopListFragment.class);
	}

	public static Intent buildSelectCrmContactIntent(Context context, String groupNumber) {
   	 	Intent intent = createFragmentIntent(context, SelectCrmContactListFragment.class);
		intent.putExtra("group_number", groupNumber);
		return intent;
	}

	/**
	 * groupNumber goes under group_id and msgId under group_number.
	 */
	public static Intent buildSelectTopicIntent(Context context, String groupNumber, String msgId) {
		Intent intent = createFragmentIntent(context,SelectTopicFragment.class);
		intent.putExtra("group_id", groupNumber);
		intent.putExtra("group_number", msgId);
		withSimValue(intent, 34);
		return intent;
	}

	/**
	 * This builder wraps one id in a list like buildSelectHomeworkCategoryIntent does, but fixes
	 * the category type to "14".
	 */
	public static Intent buildSelectSignTypeIntent(Context context, String groupTimeAxis, String objectId,
													   String title) {
		Intent intent = createFragmentIntent(context, SelectSignTypeFragment.class);
		if (!StringUtils.isEmpty(objectId)) {
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(objectId);
			intent.putExtra("selected_ids_in", ids);
		}
		intent.putExtra("category_type", "14");
		intent.putExtra("category_name", title);
		intent.putExtra("group_number", groupTimeAxis);
		return intent;
	}

	public static Intent buildClientDetailIntent(Context context, String selfClientId,
												 String groupId, String groupNumber,
												 String groupKey) {
		Intent intent = createFragmentIntent(context, ClientInfoFragment.class)
				.putExtra("parent_group_number", groupKey);
		// putGroupExtras takes selfClientId, groupId and groupNumber in its first three slots,
		// which moves each value one position from its parameter name. groupKey is carried
		// separately under parent_group_number.
		putGroupExtras(intent, selfClientId, groupId, groupNumber, null);
		return intent;
	}
}
