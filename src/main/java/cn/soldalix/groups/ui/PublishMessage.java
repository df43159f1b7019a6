/*
 * Chooses and hosts the publishing screen for a group message. Callers build the launching intent
 * with buildIntent or buildIntentWithType and can add extras through the static setters.
 * createFragment then reads the "message_type" extra, walks a chain of string comparisons and
 * picks one fragment class, sometimes first adding or rewriting extras on that same intent.
 * onCreate runs this dispatch only when no fragment tagged "saved_state" is attached yet, so a
 * recreated activity keeps its restored fragment. Because createFragment writes into the intent it
 * is given, the activity's own intent carries those changes afterwards.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.architecture.approval.PublishContractFragment;
import cn.soldalix.architecture.approval.PublishDocumentFragment;
import cn.soldalix.architecture.classmedal.ClassMedalSelectGroupFragment;
import cn.soldalix.architecture.crm.AddCrmContactFragment;
import cn.soldalix.architecture.crm.approval.PublishWorkOrderFragment;
import cn.soldalix.architecture.crm.contract.PublishCrmContractFragment;
import cn.soldalix.architecture.crm.delivery.ObjectListFragment;
import cn.soldalix.architecture.crm.delivery.PublishSendGoodsFragment;
import cn.soldalix.architecture.crm.fragments.PublishProjectFragment;
import cn.soldalix.architecture.dormitory.DormitorySchoolListFragment;
import cn.soldalix.architecture.dormrating.PublishDormRatingRemarkFragment;
import cn.soldalix.architecture.evaluate.EvaluateSelectUsersFragment;
import cn.soldalix.architecture.homework.HomeWorkTypeFragment;
import cn.soldalix.architecture.homework.PublishHomeworkFragment;
import cn.soldalix.architecture.leave.PublishTeacherLeaveFragment;
import cn.soldalix.architecture.meeting.PublishMeetingFragment;
import cn.soldalix.architecture.meeting.PublishMeetingNoteFragment;
import cn.soldalix.architecture.publish_to_vscreen.PublishSalutatoryFragment;
import cn.soldalix.architecture.sch_affairs_eval.SchoolAffairsEvaluationFragment;
import cn.soldalix.architecture.todo.PublishTodoListFragment;
import cn.soldalix.architecture.video_meeting.PublishVideoMeetingFragment;
import cn.soldalix.architecture.visitor.PublishVisitorFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.BaseContentListFragment;
import cn.soldalix.groups.ui.fragment.BookListFragment;
import cn.soldalix.groups.ui.fragment.ClassRatingMainFragment;
import cn.soldalix.groups.ui.fragment.IotConsoleFragment;
import cn.soldalix.groups.ui.fragment.MySubscriberExerciseFragment;
import cn.soldalix.groups.ui.fragment.PlaceReserveFragment;
import cn.soldalix.groups.ui.fragment.PublishAfterSchoolFragment;
import cn.soldalix.groups.ui.fragment.PublishAgencyOrFamilyFragment;
import cn.soldalix.groups.ui.fragment.PublishAnswerFragment;
import cn.soldalix.groups.ui.fragment.PublishBackPayFragment;
import cn.soldalix.groups.ui.fragment.PublishChildEvaluateFragment;
import cn.soldalix.groups.ui.fragment.PublishClassWorkMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishCompetitionFragment;
import cn.soldalix.groups.ui.fragment.PublishCruxEventFragment;
import cn.soldalix.groups.ui.fragment.PublishDeliveryFragment;
import cn.soldalix.groups.ui.fragment.PublishDeployProcessFragment;
import cn.soldalix.groups.ui.fragment.PublishDynamicFragment;
import cn.soldalix.groups.ui.fragment.PublishEnterFragment;
import cn.soldalix.groups.ui.fragment.PublishEventFragment;
import cn.soldalix.groups.ui.fragment.PublishExampleFragment;
import cn.soldalix.groups.ui.fragment.PublishGroupWorkChildMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishHandOverFragment;
import cn.soldalix.groups.ui.fragment.PublishHygieneFragment;
import cn.soldalix.groups.ui.fragment.PublishKindergartenFragment;
import cn.soldalix.groups.ui.fragment.PublishLeaveNewFragment;
import cn.soldalix.groups.ui.fragment.PublishLeaveWordFragment;
import cn.soldalix.groups.ui.fragment.PublishLiveFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishNoticeBoardFragment;
import cn.soldalix.groups.ui.fragment.PublishNoticeFragment;
import cn.soldalix.groups.ui.fragment.PublishPaperQuestionnaireFragment;
import cn.soldalix.groups.ui.fragment.PublishPlanLogFragment;
import cn.soldalix.groups.ui.fragment.PublishPreHomeworkFragment;
import cn.soldalix.groups.ui.fragment.PublishProInformationFragment;
import cn.soldalix.groups.ui.fragment.PublishPsychologicalFragment;
import cn.soldalix.groups.ui.fragment.PublishQuestionnaireFragment;
import cn.soldalix.groups.ui.fragment.PublishReciteMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishRecordedClassFragment;
import cn.soldalix.groups.ui.fragment.PublishSchoolDllFragment;
import cn.soldalix.groups.ui.fragment.PublishServerFragment;
import cn.soldalix.groups.ui.fragment.PublishSignMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishSiteMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishStyleFragment;
import cn.soldalix.groups.ui.fragment.PublishSummaryFragment;
import cn.soldalix.groups.ui.fragment.PublishTaskFragment;
import cn.soldalix.groups.ui.fragment.PublishTeachBookFragment;
import cn.soldalix.groups.ui.fragment.PublishType1050Fragment;
import cn.soldalix.groups.ui.fragment.PublishType1107Fragment;
import cn.soldalix.groups.ui.fragment.PublishType1169Fragment;
import cn.soldalix.groups.ui.fragment.PublishType1170Fragment;
import cn.soldalix.groups.ui.fragment.PublishType1176Fragment;
import cn.soldalix.groups.ui.fragment.PublishType1194Fragment;
import cn.soldalix.groups.ui.fragment.PublishVrClassFragment;
import cn.soldalix.groups.ui.fragment.SelectChapterFragment;
import cn.soldalix.groups.ui.fragment.SelectShowCategoryFragment;
import cn.soldalix.groups.ui.fragment.SelectVScreenTypeFragment;
import cn.soldalix.groups.ui.fragment.TimeFragment;
import cn.soldalix.groups.ui.publish.PublishResearchWorkFragment;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * Single host activity for every publish flow; its layout holds one container, R.id.content_frame,
 * and the fragment placed there decides what is published.
 */
public class PublishMessage extends MGBaseFragmentActivity {

    /**
     * 构建Intent对象
     */
    public static Intent buildIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        // Sets the four group extras; none is checked here, so null arguments are stored and read
        // back as null. The 1005 evaluation branch of createFragment re-reads all four to build
        // its own intent.
        return new Intent(context, PublishMessage.class)
            .putExtra("group_id", groupId)
            .putExtra("group_number", groupNumber)
            .putExtra("group_name", groupName)
            .putExtra("group_type", groupType);
    }

    /**
     * Adds "message_type", the only key createFragment dispatches on. Without it every literal
     * comparison fails, and the choice rests on Utility.isSpecialServiceCode and then the default
     * branch.
     */
    public static Intent buildIntentWithType(Context context, String groupId, String groupNumber, String groupName, String groupType,String type) {
        Intent intent = buildIntent(context, groupId, groupNumber, groupName, groupType);
                intent.putExtra("message_type",type);
        return intent;
    }

    /**
     * The setters below only add extras to an intent that already exists and return nothing. Call
     * them before the intent is started; each one overwrites any earlier value under the same key.
     */
    public static void setText(Intent intent, String text) {
        intent.putExtra("text", text);
    }

    /**
     * Writes the chapter id, the chapter name and the "vc_lib_create_home_work" flag in one call,
     * so the three stay paired.
     */
    public static void setChapterInfo(Intent intent, String chapterId, String chapterName, boolean createHomework) {
        intent.putExtra("vc_lib_create_home_work", createHomework);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_name", chapterName);
    }
    /**
     * The paths are stored as a String[] extra; a null array is stored as null.
     */
    public static void setImages(Intent intent, String[] path) {
        intent.putExtra("images", path);
    }
    /**
     * For message type 1292, createFragment overwrites this value with the
     * R.string.screen_information_title text.
     */
    public static void setTitle(Intent intent,String title){
        intent.putExtra("title", title);
    }
    public static void setData(Intent intent,String data){
        intent.putExtra("data", data);
    }

    /**
     * Private, and called only by the 1007 branch of createFragment. It returns the same intent
     * object for chaining, but that branch ignores the result.
     */
    private static Intent setSimSlot(Intent intent, int simSlot){
        return intent.putExtra("na_sim", simSlot);
    }

    /**
     * The 1047 branch of createFragment rewrites "msg_id" only when this key is present.
     */
    public static void setMsgId(Intent intent,String msgId){
        intent.putExtra("msg_id", msgId);
    }

    /**
     * Maps the "message_type" extra to a fragment class. Branches are tested top to bottom and the
     * first match wins, so a code listed earlier is never routed by a later test such as
     * Utility.isSpecialServiceCode. Several branches write extras into the given intent before the
     * fragment is built, so the fragment sees the adjusted values. The "IOT" branch instantiates
     * IotConsoleFragment directly and passes no intent to it. Example: "1128" fails the "1002"
     * test, matches the second branch, and yields PublishPreHomeworkFragment.
     */
    public static BaseResponseFragment createFragment(Intent intent, Context context) {
        BaseResponseFragment fragment;
        String messageType = intent.getStringExtra("message_type");
        if ("1002".equals(messageType)) {
            // Re-putting values read from this same intent leaves them unchanged, with two
            // effects: "group_type" passes through StringUtils.nullToEmpty, and
            // "chapter_info_text" becomes a present key, holding null when it was absent.
            intent.putExtra("message_type", messageType);
            intent.putExtra("group_type", StringUtils.nullToEmpty(intent.getStringExtra("group_type")));
            intent.putExtra("chapter_info_text",intent.getStringExtra("chapter_info_text"));
            fragment = createFragment(PublishHomeworkFragment.class, intent);
        } else if("1004".equals(messageType)||"1128".equals(messageType)){
            fragment = createFragment(PublishPreHomeworkFragment.class, intent);
        } else if ("1006".equals(messageType)) {
            fragment = createFragment(PublishNoticeFragment.class, intent);
        } else if ("1005".equals(messageType)) {
            // Type 1005 branches again on "contact_type". Only the exact string "3" selects
            // PublishChildEvaluateFragment; null or any other value goes to the user-selection
            // screen.
            String contactTye = intent.getStringExtra("contact_type");
            if ("3".equals(contactTye)) {
                fragment = createFragment(PublishChildEvaluateFragment.class, intent);
            } else {
                // This path hands the fragment a fresh intent from
                // EvaluateSelectUsersFragment.newIntent, built from only the group number, id,
                // type and name, passed in that order. Other extras on the original intent,
                // "message_type" included, are not passed to it.
                fragment = createFragment(EvaluateSelectUsersFragment.class,
                        EvaluateSelectUsersFragment.newIntent(context,
                                intent.getStringExtra("group_number"),
                                intent.getStringExtra("group_id"),
                                intent.getStringExtra("group_type"),
                                intent.getStringExtra("group_name")));
            }
        } else if ("1039".equals(messageType)) {
            fragment = createFragment(PublishWorkOrderFragment.class, intent);
        } else if ("1001".equals(messageType)) {
            fragment = createFragment(PublishDocumentFragment.class, intent);
        } else if ("1007".equals(messageType)) {
            // Sets "na_sim" to 32 through setSimSlot before PublishAnswerFragment is built,
            // replacing any value the caller put under that key.
            setSimSlot(intent, 32);
            fragment = createFragment(PublishAnswerFragment.class, intent);
        } else if ("1016".equals(messageType)) {
            fragment = createFragment(PublishSiteMessageFragment.class, intent);
        } else if ("1020".equals(messageType)) {
            fragment = createFragment(PublishEnterFragment.class, intent);
        } else if ("1011".equals(messageType)){
            fragment = createFragment(PublishSchoolDllFragment.class, intent);
        } else if ("1033".equals(messageType)) {
            fragment = createFragment(PublishSignMessageFragment.class, intent);
        } else if ("1034".equals(messageType)) {
            fragment = createFragment(PublishHygieneFragment.class, intent);
        } else if ("1035".equals(messageType)){
            fragment = createFragment(PublishPlanLogFragment.class, intent);
        } else if ("1036".equals(messageType)){
            fragment = createFragment(PublishSummaryFragment.class, intent);
        } else if ("1037".equals(messageType)){
            fragment = createFragment(PublishKindergartenFragment.class, intent);
        } else if ("1040".equals(messageType)){
            fragment = createFragment(PublishMeetingFragment.class, intent);
            // 视频会议
        } else if ("1293".equals(messageType)) {
            fragment = createFragment(PublishVideoMeetingFragment.class, intent);
        } else if ("1041".equals(messageType)){
            fragment = createFragment(PublishMeetingNoteFragment.class, intent);
        } else if ("1047".equals(messageType)){
            // Type 1047 normalizes extras for PublishExampleFragment. "from_vc" is always written,
            // defaulting to false when missing. "is_edit_class", "position" and "msg_id" are
            // rewritten only if present, so absent keys stay absent.
            intent.putExtra("from_vc", intent.getBooleanExtra("from_vc", false));
            if(intent.hasExtra("is_edit_class")){
                intent.putExtra("is_edit_class",intent.getBooleanExtra("is_edit_class",false));
            }
            if(intent.hasExtra("position")){
                // getIntExtra returns -1 when "position" holds a value that is not an int, so such
                // a value is replaced by -1; an int is written back unchanged.
                intent.putExtra("position",intent.getIntExtra("position",-1));
            }

            if(intent.hasExtra("msg_id")){
                intent.putExtra("msg_id",intent.getStringExtra("msg_id"));
            }

            fragment = createFragment(PublishExampleFragment.class, intent);
        } else if("1030".equals(messageType)
                ||"1052".equals(messageType)
                ||"1053".equals(messageType)
                ||"1054".equals(messageType)
                ||"1156".equals(messageType)
                ||"1043".equals(messageType)
                ||"1151".equals(messageType)
                ||"1012".equals(messageType)
                ||"1029".equals(messageType)) {
            // All nine codes in this branch share BaseContentListFragment, which receives the
            // original code in "message_type". "group_type" passes through
            // StringUtils.nullToEmpty, as in the 1002 branch.
            intent.putExtra("chapter_info_text",intent.getStringExtra("chapter_info_text"));
            intent.putExtra("group_type", StringUtils.nullToEmpty(intent.getStringExtra("group_type")));
            intent.putExtra("message_type",messageType);
            fragment = createFragment(BaseContentListFragment.class, intent);
        } else if ("1048".equals(messageType)) {
            fragment = createFragment(PublishAgencyOrFamilyFragment.class, intent);
        } else if ("1289".equals(messageType)) {
            fragment = createFragment(PublishTodoListFragment.class, intent);
        } else if ("1051".equals(messageType)) {
            fragment = createFragment(SelectVScreenTypeFragment.class, intent);
        } else if ("1292".equals(messageType)) {
            // Type 1292 reuses the 1051 screen, but first overwrites "title" with the
            // R.string.screen_information_title text, replacing anything set through setTitle.
            intent.putExtra("title", context.getString(R.string.screen_information_title));
            fragment = createFragment(SelectVScreenTypeFragment.class, intent);
        } else if ("1049".equals(messageType)) {
            fragment = createFragment(ClassRatingMainFragment.class, intent);
        } else if ("1021".equals(messageType)) {
            fragment = createFragment(PublishLiveFragment.class, intent);
        } else if ("1059".equals(messageType)) {
            fragment = createFragment(PublishReciteMessageFragment.class, intent);
        } else if ("1061".equals(messageType)){
            fragment = createFragment(HomeWorkTypeFragment.class, intent);
        } else if ("1066".equals(messageType)) {
            fragment = createFragment(PublishLeaveNewFragment.class, intent);
        } else if ("1050".equals(messageType)) {
            fragment = createFragment(PublishType1050Fragment.class, intent);
        } else if("1235".equals(messageType)){
            fragment=createFragment(PublishTeacherLeaveFragment.class,intent);
        } else if("106501".equals(messageType)) {
            fragment = createFragment(PublishCrmContractFragment.class, intent);
        } else if ("1072".equals(messageType)) {
            fragment = createFragment(SelectChapterFragment.class, intent);
        } else if("1074".equals(messageType)){
            fragment = createFragment(PublishRecordedClassFragment.class, intent);
        } else if ("1077".equals(messageType)){
            fragment = createFragment(PublishVrClassFragment.class, intent);
        } else if ("1080".equals(messageType)){
            fragment = createFragment(AddCrmContactFragment.class, intent);
        } else if ("1081".equals(messageType)) {
            fragment = createFragment(PublishBackPayFragment.class, intent);
        } else if ("1084".equals(messageType)||"1083".equals(messageType)) {
            // Both 1083 and 1084 reach PublishTeachBookFragment, each with its own code still in
            // "message_type".
            fragment = createFragment(PublishTeachBookFragment.class, intent);
        } else if ("108501".equals(messageType)) {
            fragment = createFragment(PublishProjectFragment.class, intent);
        } else if ("1089".equals(messageType)) {
            fragment = createFragment(BookListFragment.class, intent);
        } else if ("1095".equals(messageType)) {
            fragment = createFragment(PublishDeployProcessFragment.class,intent);
        } else if("1042".equals(messageType)) {
            fragment = createFragment(PublishQuestionnaireFragment.class, intent);
        } else if("1098".equals(messageType)){
            fragment = createFragment(PublishPaperQuestionnaireFragment.class,intent);
        } else if ("1099".equals(messageType)){
            fragment = createFragment(PublishDynamicFragment.class,intent);
        } else if ("1104".equals(messageType)){
            fragment = createFragment(PublishSendGoodsFragment.class, intent);
        } else if ("1105".equals(messageType)) {
            fragment = createFragment(ObjectListFragment.class, intent);
        } else if("1106".equals(messageType)) {
            fragment = createFragment(MySubscriberExerciseFragment.class,intent);
        } else if ("1107".equals(messageType)||"128301".equals(messageType)) {
            fragment = createFragment(PublishType1107Fragment.class, intent);
        } else if ("1111".equals(messageType)) {
            fragment = createFragment(TimeFragment.class,intent);
        } else if ("1117".equals(messageType)) {
            fragment = createFragment(PublishProInformationFragment.class, intent);
        } else if ("1118".equals(messageType)) {
            fragment = createFragment(PublishCompetitionFragment.class, intent);
        } else if ("1119".equals(messageType)) {
            fragment = createFragment(PublishServerFragment.class, intent);
        } else if (Utility.isSpecialServiceCode(messageType)) {
            intent.putExtra("category_type","78");
            fragment = createFragment(SelectShowCategoryFragment.class, intent);
        } else if ("1126".equals(messageType)) {
            fragment =createFragment(PublishDeliveryFragment.class,intent);
        } else if ("1129".equals(messageType)){
            fragment = createFragment(PublishTaskFragment.class,intent);
        } else if ("1143".equals(messageType)||"114301".equals(messageType)){
            // "1143" and "114301" share PublishAfterSchoolFragment, with the code left as given.
            fragment  = createFragment(PublishAfterSchoolFragment.class,intent);
        } else if ("1148".equals(messageType)){
            fragment = createFragment(PublishHandOverFragment.class,intent);
        } else if ("1152".equals(messageType)){
            // SubjectMeasureFragment needs no import because it lives in this package;
            // PublishSujectMesurementActivity hosts the same fragment for NFC input.
            fragment = createFragment(SubjectMeasureFragment.class, intent);
        } else if("1165".equals(messageType)){
            fragment = createFragment(PublishEventFragment.class, intent);
        } else if ("1158".equals(messageType)) {
            fragment = createFragment(PublishLeaveWordFragment.class, intent);
        } else if ("1160".equals(messageType) || "1162".equals(messageType)) {
            // "1160" and "1162" share PublishStyleFragment, with the code left as given.
            fragment = createFragment(PublishStyleFragment.class, intent);
        } else if ("1173".equals(messageType)) {
            fragment = createFragment(PublishPsychologicalFragment.class, intent);
        } else if ("1170".equals(messageType)) {
            fragment = createFragment(PublishType1170Fragment.class, intent);
        } else if ("1169".equals(messageType)) {
            fragment = createFragment(PublishType1169Fragment.class, intent);
        } else if ("1176".equals(messageType)) {
            fragment = createFragment(PublishType1176Fragment.class, intent);
        } else if ("1194".equals(messageType)) {
            fragment = createFragment(PublishType1194Fragment.class, intent);
        } else if ("1203".equals(messageType)) {
            fragment = createFragment(PublishResearchWorkFragment.class, intent);
        } else if("1184".equals(messageType)){
            fragment = createFragment(PublishNoticeBoardFragment.class,intent);
        }else if("1212".equals(messageType)){
            fragment = createFragment(PlaceReserveFragment.class, intent);
        }else if("114401".equals(messageType)){
            fragment = createFragment(ClassMedalSelectGroupFragment.class, intent);
        } else if("1248".equals(messageType)) {
            fragment = createFragment(PublishContractFragment.class, intent);
        } else if ("1142".equals(messageType)) {
            fragment = createFragment(PublishVisitorFragment.class, intent);
        } else if ("1276".equals(messageType)) {
            fragment = createFragment(PublishSalutatoryFragment.class, intent);
        } else if ("1283".equals(messageType)) {
            fragment = createFragment(SchoolAffairsEvaluationFragment.class, intent);
        } else if ("128501".equals(messageType)) {
            fragment = createFragment(PublishDormRatingRemarkFragment.class, intent);
        } else if ("1284".equals(messageType)) {
            fragment = createFragment(DormitorySchoolListFragment.class, intent);
        }else if("1237".equals(messageType) ){
            String group_type = intent.getStringExtra("group_type");
            // Type 1237 rewrites "message_type" to "123701" before either fragment is created, so
            // both fragments, and any later reader of this intent, see "123701". Only a
            // "group_type" of exactly "1" selects PublishGroupWorkChildMessageFragment; null or
            // any other value selects PublishClassWorkMessageFragment.
            intent.putExtra("message_type","123701");
            if("1".equals(group_type)){
                fragment = createFragment(PublishGroupWorkChildMessageFragment.class,intent);
            }else{
                fragment = createFragment(PublishClassWorkMessageFragment.class,intent);
            }
        }else if("1189".equals(messageType)) {
            fragment = createFragment(PublishCruxEventFragment.class, intent);
        } else if ("IOT".equals(messageType)) {
            //智能硬件物联网
            fragment = new IotConsoleFragment();
        }
        else {
            // Fallback for every code not matched above. "chapter_info_text" is re-put so the key
            // is present, holding null when it was absent.
            intent.putExtra("chapter_info_text",intent.getStringExtra("chapter_info_text"));
            fragment = createFragment(PublishMessageFragment.class, intent);
        }

        return fragment;
    }

    /**
     * Back presses are dropped while UIAction.isLandscape reports landscape; in portrait the
     * default handling runs.
     */
    @Override
    public void onBackPressed() {
        if (!UIAction.isLandscape(this)) {
            super.onBackPressed();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIAction.setStatusBarColor(getWindow(), 0);
		super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change or a process restore, the fragment manager re-attaches the
		// fragment under the tag "saved_state". It is found here, so createFragment is not rerun.
		// Without this check a second fragment would be stacked on the restored one in
		// R.id.content_frame.
		Fragment fragment = fm.findFragmentByTag("saved_state");
		if (fragment == null) {
			fragment = createFragment(getIntent(), this);
			// The tag used here must match the lookup above for the restore check to find this
			// fragment.
			fm.beginTransaction().add(R.id.content_frame, fragment, "saved_state").commit();
		}
		// Logs the class actually shown, whether newly created or restored, which tells which
		// branch of createFragment was taken.
		FileLogger.logDebug("NewFragmentUtil", "newFragment clz: " + fragment.getClass());
	}

}
