package cn.soldalix.groups.ui;

import cn.soldalix.groups.ui.base.SetRemindFragment;
import cn.soldalix.architecture.aienglish.article.ArticleDetailFragment;
import cn.soldalix.architecture.assessment.AssessmentResultFragment;
import cn.soldalix.architecture.comm.PositionInfoFragment;
import cn.soldalix.architecture.crm.SelectCrmClientCategoryFieldFragment;
import cn.soldalix.architecture.crm.plan.ProjectPlanDetailFragment;
import cn.soldalix.architecture.dictation.DictationDetailFragment;
import cn.soldalix.architecture.dormitory.DormitoryDetailFragment;
import cn.soldalix.architecture.form.FormDetailFragment;
import cn.soldalix.architecture.homework.HomeWorkTypeFragment;
import cn.soldalix.architecture.homework.PublishHomeWorkGradeFragment;
import cn.soldalix.architecture.leave.LeaveSettingFragment;
import cn.soldalix.architecture.reports.AttendanceDetailReportsFragment;
import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.architecture.vclib.SelectTemplateListFragment;
import cn.soldalix.oem.SelectTreeGroupSchoolIdFragment;
import cn.soldalix.groups.extend.school.ui.province.SelectIdentityFragment;
import cn.soldalix.groups.ui.fragment.CreateGroupFragment2;
import cn.soldalix.groups.ui.fragment.GoodsOrderFragment;
import cn.soldalix.groups.ui.fragment.PublishSchoolDllFragment;
import cn.soldalix.groups.ui.fragment.SelectGreetingCardFragment;
import cn.soldalix.groups.ui.fragment.VideoChatFragment;
import cn.soldalix.groups.ui.fragment.VideoPlayerFragment;
import cn.soldalix.groups.ui.publish.SettingExecuterFragment;
import cn.soldalix.groups.ui.userselect.fragment2.SelectSeatUserListFragment;
import cn.soldalix.hardware.pen.AIPracticeFragment;
import core.app.feature.schedule.ScheduleSettingFragment;
import cn.soldalix.architecture.approval2.TeacherLeaveApproveListFragment;
import cn.soldalix.groups.ui.publish.WorkMessageListFragment;
import cn.soldalix.architecture.appraisal.TeacherAppraisalAnalyzeFragment;
import cn.soldalix.architecture.homework.ImgTextHomeworkMessageDetailFragment;
import cn.soldalix.architecture.publish_to_vscreen.SelectGroupFragment;
import cn.soldalix.groups.ui.fragment.AppSettingEmptyHintFragment;
import cn.soldalix.groups.ui.fragment.PraxisFillAnswerDetailFragment;
import cn.soldalix.groups.ui.fragment.ResourceMainTabFragment;
import cn.soldalix.groups.ui.fragment.ResourceChapterFragment;
import cn.soldalix.groups.ui.fragment.SelectNoticeGroupFragment;
import cn.soldalix.groups.ui.publish.AppCategorySelectFragment;
import cn.soldalix.groups.ui.publish.ChangeExecuterFragment;
import cn.soldalix.hardware.band.ConnectNFCBandFragment;
import cn.soldalix.hardware.band.InputBaseInfoFragment;
import cn.soldalix.architecture.course.CourseSettingFragment;
import cn.soldalix.architecture.course.SelectCourseFragment;
import cn.soldalix.architecture.crm.EditClientInfoFieldFragment;
import cn.soldalix.architecture.crm.delivery.PublishReturnGoodsFragment;
import cn.soldalix.architecture.crm.delivery.PublishScrapOrEnterGoodsFragment;
import cn.soldalix.architecture.crm.delivery.PublishSendGoodsFragment;
import cn.soldalix.architecture.crm.fragments.PublishProjectFragment;
import cn.soldalix.architecture.crm.purchase.ComponentEditFragment;
import cn.soldalix.architecture.dormrating.RatingBaseFragment;
import cn.soldalix.architecture.evaluate.EvaluateStudentMedalFragment;
import cn.soldalix.architecture.homework.PublishChildGradeFragment;
import cn.soldalix.architecture.homework.PublishHomeworkFragment;
import cn.soldalix.architecture.importanttask.ImportantTaskDetailFromUserFragment;
import cn.soldalix.architecture.leave.LeaveTypeSettingFragment;
import cn.soldalix.architecture.recitation.SubmitRecitationFragment;
import cn.soldalix.architecture.reports.ReportStatsFragment;
import cn.soldalix.architecture.setting.AppOperateDetailFragment;
import cn.soldalix.architecture.setting.SettingEntryFragment;
import cn.soldalix.architecture.sport_measure.SportMeasureDetailsFragment;
import cn.soldalix.architecture.user_base_info.ConsumptionRecordFragment;
import cn.soldalix.architecture.vclib.VcLibSettingFragment;
import cn.soldalix.architecture.welcome.ReportTableDetailFragment;
import cn.soldalix.groups.ui.base.BaseSettingFragment;
import cn.soldalix.groups.ui.fragment.AddCourseFragment;
import cn.soldalix.groups.ui.fragment.AddEssayQuestionFragment;
import cn.soldalix.groups.ui.fragment.AddStaticsQuestionFragment;
import cn.soldalix.groups.ui.fragment.AppManagersFragment;
import cn.soldalix.groups.ui.fragment.CreateGroupByTypeFragment;
import cn.soldalix.groups.ui.fragment.GroupMembersFragment;
import cn.soldalix.groups.ui.fragment.InClassFragment;
import cn.soldalix.groups.ui.fragment.IotConsoleFragment;
import cn.soldalix.groups.ui.fragment.PublishAgencyOrFamilyFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.fragment.ReadMemberFragment;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.fragment.SelectAutoTimeFragment;
import cn.soldalix.groups.ui.fragment.SelectCategoryFragment;
import cn.soldalix.groups.ui.fragment.SelectEvaluateStudentFragment;
import cn.soldalix.groups.ui.fragment.StudentAssessmentFragment;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.hardware.terminal.vcard.VCardFragment;
import cn.soldalix.hardware.terminal.vcard.VCardRechargeFragment;
import cn.soldalix.hardware.terminal.vscreen.PersonStatusSortFragment;
import core.app.feature.curriculum.StatisticsSettingFragment;
import android.content.Context;
import android.content.Intent;
import cn.soldalix.groups.ui.fragment.AddClientFragment;
import cn.soldalix.architecture.crm.ClientContactInfoFragment;
import cn.soldalix.architecture.crm.ClientListFragment;
import cn.soldalix.architecture.crm.SelectCrmClientListFragment;
import cn.soldalix.architecture.crm.contract.PublishCrmContractFragment;
import cn.soldalix.architecture.crm.fragments.CrmProjectDetailFragment;
import cn.soldalix.architecture.scancode.ScanConfirmSignFragment;
import cn.soldalix.architecture.scancode.ScanLoginFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PublishGroupWorkChildMessageFragment;
import cn.soldalix.groups.ui.fragment.AddCourseColumnFragment;
import cn.soldalix.groups.ui.fragment.ApprovalManagerFragment;
import cn.soldalix.groups.ui.fragment.ApprovalPersonManagerFragment;
import cn.soldalix.groups.ui.fragment.CourseDiscoveryFragment;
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
import cn.soldalix.architecture.crm.ConfirmSoldFragment;
import cn.soldalix.architecture.crm.CrmSummaryListFragment;
import cn.soldalix.architecture.crm.delivery.ConfirmDeliveryFragment;
import cn.soldalix.architecture.scancode.ScanIsBnBookInfoFragment;
import cn.soldalix.architecture.scancode.ScanIsBnFragment;
import cn.soldalix.architecture.scancode.ScanResultFragment;
import cn.soldalix.architecture.scancode.ScanTagCodeFragment;
import cn.soldalix.architecture.scancode.ScanTagCodeTipFragment;
import cn.soldalix.architecture.appraisal.UserMsgFragment;
import cn.soldalix.groups.extend.school.ui.province.SchoolAreaFragment;
import cn.soldalix.groups.extend.school.ui.province.SchoolAreaFragment2;
import cn.soldalix.groups.extend.school.ui.province.SchoolAreaFragment3;
import cn.soldalix.groups.extend.school.ui.province.SchoolTitleFragment;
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
import java.util.ArrayList;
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
import cn.soldalix.groups.extend.school.ui.province.BaseSchoolFragment2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.content.ContentQueries;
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
import cn.soldalix.groups.utils.Utility;
import android.support.annotation.Nullable;
import cn.soldalix.architecture.crm.AddCrmContactFragment;
import cn.soldalix.architecture.crm.AddCrmProductFragment;
import cn.soldalix.architecture.evaluate.EvaluationTeacherTabFragment;
import cn.soldalix.architecture.evaluate.PublishEvaluateTabFragment;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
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
import cn.soldalix.groups.ui.publish.MessageTypeSelectFragment;
import cn.soldalix.groups.utils.GsonUtil;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import cn.soldalix.architecture.crm.CrmContactInfoFragment;
import cn.soldalix.architecture.scancode.ScanVScreenBindingFragment;
import cn.soldalix.groups.logic.model.Message2.Approval;
import cn.soldalix.groups.logic.transport.data.PlaceListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.fragment.AllCourseListsFragment;
import cn.soldalix.groups.ui.fragment.ClassCategoryRatingFragment;
import cn.soldalix.groups.ui.fragment.ClassRatingFragment;
import cn.soldalix.groups.ui.fragment.ClassReadCourseListFragment;
import cn.soldalix.groups.ui.fragment.CollegeCourseInfoFragment;
import cn.soldalix.groups.ui.fragment.CollegeCourseListFragment;
import cn.soldalix.groups.ui.fragment.CommendPersonsFragment;
import cn.soldalix.groups.ui.fragment.ComprehensivePraxisMessageFragment;
import cn.soldalix.groups.ui.fragment.DictationContentMessageFragment;
import cn.soldalix.groups.ui.fragment.EditGroupApplyFragment;
import cn.soldalix.groups.ui.fragment.EditIdCardFragment;
import cn.soldalix.groups.ui.fragment.ExchangeRecordFragment;
import cn.soldalix.groups.ui.fragment.GraduateListFragment;
import cn.soldalix.groups.ui.fragment.GroupManagerDragFragment;
import cn.soldalix.groups.ui.fragment.GroupSwitchFragment;
import cn.soldalix.groups.ui.fragment.GroupSwitchFragment2;
import cn.soldalix.groups.ui.fragment.LendGoodsInputFragment;
import cn.soldalix.groups.ui.fragment.MyResourceCourseListFragment;
import cn.soldalix.groups.ui.fragment.PainterOnlineListFragment;
import cn.soldalix.groups.ui.fragment.PatrolItemResultFragment;
import cn.soldalix.groups.ui.fragment.PersonMemoInfoFragment;
import cn.soldalix.groups.ui.fragment.PreviewImagesFragment;
import cn.soldalix.groups.ui.fragment.PublishExampleFragment;
import cn.soldalix.groups.ui.fragment.PublishReadTaskFragment;
import cn.soldalix.groups.ui.fragment.ReadTaskProcessFragment;
import cn.soldalix.groups.ui.fragment.ResourceCourseSummaryFragment;
import cn.soldalix.groups.ui.fragment.SearchBelongGroupInfoFragment;
import cn.soldalix.groups.ui.fragment.SearchGroupAuthFragment;
import cn.soldalix.groups.ui.fragment.SelectGroupAppManagerMembersFragment;
import cn.soldalix.groups.ui.fragment.SelectOtherGroupMembersFragment;
import cn.soldalix.groups.ui.fragment.SelectPatrolClassFragment;
import cn.soldalix.groups.ui.fragment.SelectPatrolGroupFragment;
import cn.soldalix.groups.ui.fragment.SelectSignPositionFragment;
import cn.soldalix.groups.ui.fragment.SelectVScreenCategoryFragment;
import cn.soldalix.groups.ui.fragment.SupervisorEvaluationFragment;
import cn.soldalix.groups.ui.fragment.TabSummaryFragment;
import cn.soldalix.groups.ui.fragment.TeacherEncourageFragment;
import cn.soldalix.groups.ui.fragment.VScreenMessagePreviewFragment;
import java.util.List;
import cn.soldalix.architecture.crm.ClientMessageListFragment;
import cn.soldalix.architecture.crm.CrmChannelInfoFragment;
import cn.soldalix.architecture.evaluate.PublishEvaluateTeacherFragment;
import cn.soldalix.architecture.homework.HomeworkOneKeyScoreFragment;
import cn.soldalix.architecture.homework.HomeworkScoreNewFragment;
import cn.soldalix.architecture.homework.HomeworkUnCommitFragment;
import cn.soldalix.groups.ui.fragment.AddGroupSearchResultFragment;
import cn.soldalix.groups.ui.fragment.ApprovalPersonFragment;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.fragment.ClassGroupMemberFragment;
import cn.soldalix.groups.ui.fragment.ClassItemRatingFragment;
import cn.soldalix.groups.ui.fragment.ContactSelectFragment;
import cn.soldalix.groups.ui.fragment.CourseCardMessageFragment;
import cn.soldalix.groups.ui.fragment.CourseCatalogFragment;
import cn.soldalix.groups.ui.fragment.CourseCategorySummaryFragment;
import cn.soldalix.groups.ui.fragment.CourseCollegeCatalogFragment;
import cn.soldalix.groups.ui.fragment.CustomInnerSummaryFragment;
import cn.soldalix.groups.ui.fragment.DictationAnswerFragment;
import cn.soldalix.groups.ui.fragment.DutyDayTimeSelectFragment;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.ui.fragment.EvaluateConvertFragment;
import cn.soldalix.groups.ui.fragment.ExamGradeEditFragment;
import cn.soldalix.groups.ui.fragment.GroupApplyListFragment;
import cn.soldalix.groups.ui.fragment.GroupUnActiveMemberFragment;
import cn.soldalix.groups.ui.fragment.ListSimpleFragment;
import cn.soldalix.groups.ui.fragment.MessageVisualRangeFragment;
import cn.soldalix.groups.ui.fragment.ModelEssayMessageDetailFragment;
import cn.soldalix.groups.ui.fragment.MyCourseListNewFragment;
import cn.soldalix.groups.ui.fragment.MyExerciseCategoryFragment;
import cn.soldalix.groups.ui.fragment.MyVcResourceMessageListFragment;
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
import cn.soldalix.groups.ui.publish.PublishResearchWorkFragment;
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
import cn.soldalix.groups.logic.transport.data.ReportPage;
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
import cn.soldalix.groups.ui.fragment.OnlineUsersFragment;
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
import cn.soldalix.groups.ui.fragment.SelectAgainAnswerFragment;
import cn.soldalix.groups.ui.fragment.SelectChapterCategoryFragment;
import cn.soldalix.groups.ui.fragment.SelectMyCourseListFragment;
import cn.soldalix.groups.ui.fragment.SelectPublishMessageGroupFragment;
import cn.soldalix.groups.ui.fragment.SelectSignTypeFragment;
import cn.soldalix.groups.ui.fragment.SelectTopicFragment;
import cn.soldalix.groups.ui.fragment.ShopListFragment;
import cn.soldalix.groups.ui.fragment.StudentUnitSummaryFragment;
import cn.soldalix.groups.ui.fragment.TakeReciteMessageFragment;
import cn.soldalix.groups.ui.fragment.TopicListFragment;
import cn.soldalix.groups.ui.fragment.VScreenListFragment;
import android.support.v4.app.FragmentManager;
import cn.soldalix.architecture.crm.SelectCrmClientFragment;
import cn.soldalix.architecture.crm.ClientContactListFragment;
import cn.soldalix.groups.ui.fragment.ApprovalSummaryFragment;
import cn.soldalix.groups.ui.fragment.EditInterestFragment;
import cn.soldalix.groups.ui.fragment.EditTargetFragment;
import cn.soldalix.groups.ui.fragment.EditVisitContentFragment;
import cn.soldalix.groups.ui.fragment.EvaluateResultTabFragment;
import cn.soldalix.groups.ui.fragment.EvaluateTeacherGroupFragment;
import cn.soldalix.groups.ui.fragment.GoodsReceiveAddressFragment;
import cn.soldalix.groups.ui.fragment.MyJoinedCourseListFragment;
import cn.soldalix.groups.ui.fragment.MyResourceListFragment;
import cn.soldalix.groups.ui.fragment.PracticeSummaryFragment;
import cn.soldalix.groups.ui.fragment.ProjectMoneyPredictDetailFragment;
import cn.soldalix.groups.ui.fragment.PublishChildEvaluateFragment;
import cn.soldalix.groups.ui.fragment.PublishDeliveryFragment;
import cn.soldalix.groups.ui.fragment.PublishVShowMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishVcLibMessageFragment;
import cn.soldalix.groups.ui.fragment.SelectChannelContactFragment;
import cn.soldalix.groups.ui.fragment.SelectContractListFragment;
import cn.soldalix.groups.ui.fragment.SelectDiagnoseTypeFragment;
import cn.soldalix.groups.ui.fragment.SelectLanguageFragment;
import cn.soldalix.groups.ui.fragment.SelectLocalContactsGroupFragment;
import cn.soldalix.groups.ui.fragment.SelectMeetingRoomFragment;
import cn.soldalix.groups.ui.fragment.SelectRecordCourseFragment;
import cn.soldalix.groups.ui.fragment.TeacherBaseInfoFragment;
import cn.soldalix.groups.ui.fragment.TeacherDevelopmentBaseFragment;
import cn.soldalix.groups.ui.fragment.PoolFragment;
import cn.soldalix.groups.ui.fragment.AddScoreQuestionFragment;
import cn.soldalix.groups.utils.ListItemActions;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.FileLogger;

// Hosts fragments; the static methods build the intents that open each screen.
/**
 * Builds the Intents that open this activity with a given fragment and its arguments. Each factory
 * picks the fragment class and writes the extra keys that fragment reads, so a key string changed
 * here must be changed in the reading fragment too.
 
 * Screen host that launches one fragment per intent. The static builders each pick the fragment
 * class and write the extras that fragment reads. Keys are plain strings, so a key renamed here
 * must be renamed in the reading fragment too.
 
 * 普通的Activity
 
 * 简单的activity. 除传递 Fragment 类型和默认参数外，还可以设置一些窗口属性
 */
public class NormalActivity extends MGBaseFragmentActivity {

    /**
     * Set from the "na_back" extra when the activity starts.
     */
    private boolean needsRefresh;

    /** The media of one person in a group (the person's space). */
    public static Intent buildResourceCategoryIntent(Context context, String contactId, String groupNumber, String groupId,
                                                     String groupName, String contactAvatar, String title, String groupType) {
        Intent intent = createFragmentIntent(context, PersonSpaceFragment.class);
        intent.putExtra("contact_id", contactId);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("contact_avatar", contactAvatar);
        intent.putExtra("title", title);
        return intent;
    }

    /** A child's space in the group ({@link #buildResourceCategoryIntent}), titled with the child's name. */
    public static Intent createChildInfoIntent(Context context, String groupId, String groupNumber, String groupName,
                                               String groupType, String childUserId, String childName) {
        return buildResourceCategoryIntent(context, childUserId, groupNumber, groupId, groupName, null, childName, groupType);
    }

    /** The earlier summaries of one report item over a time span. */
    public static Intent createHistoryIntent(Context context, String title, String groupType, String gradeName, String messageType,
                                             String groupNumber, String startTime, String endTime) {
        Intent intent = createFragmentIntent(context, SummaryExpandHistoryFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("group_type", groupType);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        return intent;
    }

    /**
     * A sub report of one summary item, shown by the given SummaryFragment screen over the item's
     * period (start_time .. end_time); has_history tells the screen to list the earlier reports.
     */
    public static Intent createSubReportIntent(Context context, String title, String groupType, String gradeName,
                                               String messageType, String groupNumber, String startTime, String endTime,
                                               boolean hasHistory, Class<? extends Fragment> screen) {
        Intent intent = createFragmentIntent(context, screen);
        intent.putExtra("title", title);
        intent.putExtra("group_type", groupType);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("has_history", hasHistory);
        intent.putExtra("is_sub_report", true);
        return intent;
    }

    /** The settings of an app in a group. */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType,
                                   String messageType, boolean editable) {
        Intent intent = createFragmentIntent(context, BaseSettingFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("editable", editable);
        return intent;
    }

    /** The remind setting of an app in a group. */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType,
                                   String title, String appType) {
        Intent intent = createFragmentIntent(context, SetRemindFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("title", title);
        intent.putExtra("app_type", appType);
        return intent;
    }

    public static Intent buildTemplateIntent(Context context, String templateId, String groupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, PublicClassNewEvaluateFragment.class);
        intent.putExtra("template_id", templateId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** Opens the given screen for one group by its id and name. */
    public static Intent createIntent(Context context, String groupId, String groupName, Class<? extends Fragment> clazz) {
        Intent intent = createFragmentIntent(context, clazz);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /** The teacher info editor of one kind; text is the entry to edit, null for a new one. */
    public static Intent buildSelectTypeIntent(Context context, int selectType, String text) {
        Intent intent = createFragmentIntent(context, TeacherInfoFragment.class);
        intent.putExtra("select_type", selectType);
        intent.putExtra("text", text);
        return intent;
    }

    /** The courses of one category. */
    public static Intent createCourseCategoryIntent(Context context, String title, String categoryId) {
        Intent intent = createFragmentIntent(context, CollegeCourseListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("category_id", categoryId);
        return intent;
    }

    /** The messages of an app in a group. */
    public static Intent createAppIntent(Context context, String appName, String groupName, String groupId, String messageType,
                                         String groupNumber, String groupType) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("app_name", appName);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /** The evaluation publisher for a group, with the preselected members and extra groups. */
    public static Intent a(Context context, String groupId, String groupName, String groupNumber, String messageType,
                           ArrayList<String> selectedIds, ArrayList<String> extraGroups) {
        Intent intent = createFragmentIntent(context, PublishEvaluateTabFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        intent.putExtra("selected_ids_in", selectedIds);
        intent.putExtra("extra_groups", extraGroups);
        return intent;
    }

    public static Intent createPraxisIntent(Context context, String groupNumber, String msgId, String messageType,
                                            String taskId, String bookId, String bookName) {
        Intent intent = createFragmentIntent(context, PraxisAnswerFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("task_id", taskId);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        return intent;
    }

    /** The application of one user to a group. */
    public static Intent createGroupMessageIntent(Context context, String groupNumber, String contactId) {
        Intent intent = createFragmentIntent(context, GroupApplyDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    public static Intent createStatisticsIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType) {
        Intent intent = createFragmentIntent(context, StatisticsSettingFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Confirms a login scanned from a code: the login key and the target it signs in. */
    public static Intent createScanLoginIntent(Context context, String targetId, String key) {
        Intent intent = createFragmentIntent(context, ScanLoginFragment.class);
        intent.putExtra("text", key);
        intent.putExtra("target_id", targetId);
        return intent;
    }

    /** Binds a scanned screen device to a place. */
    public static Intent buildScanVScreenBindIntent(Context context, String deviceName, String deviceId, String bindState) {
        Intent intent = createFragmentIntent(context, ScreenBindPlaceFragment.class);
        intent.putExtra("title", deviceName);
        intent.putExtra("clientId", deviceId);
        intent.putExtra("status", bindState);
        return intent;
    }
    public static Intent buildSearchIntent(Context context, SearchMessageFragment.SearchOptions options) {
        Intent intent = createFragmentIntent(context, SearchMessageFragment.class);
        intent.putExtra("options", options.toJson());
        return intent;
    }

    public static Intent createExamGradeSettingIntent(Context context, String groupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, ExamGradeSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createSchoolPushSettingIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, ReadInfoSettingFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createPushSettingIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType, String messageType, boolean isReadHomeWorkPushSet) {
        Intent intent = createFragmentIntent(context, ReadInfoSettingFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("is_read_home_work_push_set", isReadHomeWorkPushSet);
        return intent;
    }

    public static Intent createPrincipalIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, SearchPrincipalMailBoxFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createAppManagerIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType, String title, String messageType) {
        Intent intent = createFragmentIntent(context, SelectGroupAppManagerMembersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("title", title);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createTypeSearchIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent createApproveRecordIntent(Context context, String messageId) {
        Intent intent = createFragmentIntent(context, ReportTableDetailFragment.class);
        intent.putExtra("message_id", messageId);
        return intent;
    }

    public static Intent createTaskListIntent(Context context, SearchMessageFragment.SearchOptions options) {
        Intent intent = createFragmentIntent(context, ReadTaskProcessFragment.class);
        intent.putExtra("options", options.toJson());
        return intent;
    }

    public static Intent createAssessHistoryIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent createSummaryIntent(Context context, String groupNumber, String title, String messageType, String gradeName, String jsonString, boolean isSubReport) {
        Intent intent = createFragmentIntent(context, SummaryFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("message_type", messageType);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("json_string", jsonString);
        intent.putExtra("is_sub_report", isSubReport);
        return intent;
    }

    public static Intent createModelEssayDetailIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent createRecitationDetailIntent(Context context, SearchMessageFragment.SearchOptions options) {
        Intent intent = createFragmentIntent(context, RecitationMessageDetailFragment.class);
        intent.putExtra("options", options.toJson());
        return intent;
    }

    public static Intent createGroupIntent2(Context context) {
        Intent intent = createFragmentIntent(context, CreateGroupFragment2.class);
        return intent;
    }

    public static Intent getSelectAreaIntent(Context context, String typeValue, String areaId, String areaName) {
        Intent intent = createFragmentIntent(context, SchoolAreaFragment.class);
        intent.putExtra("type", typeValue);
        intent.putExtra("area_id", areaId);
        intent.putExtra("area_name", areaName);
        return intent;
    }

    public static Intent createSelectRegionIntent(Context context, String typeValue, String areaId, String areaName) {
        return getSelectAreaIntent(context, typeValue, areaId, areaName);
    }

    public static Intent createClientCategoryIntent(Context context, String submitGroupNumber, String selectedCategoryId, String selectedCategoryName) {
        Intent intent = createFragmentIntent(context, SelectCrmClientCategoryFieldFragment.class);
        intent.putExtra("submit_group_number", submitGroupNumber);
        intent.putExtra("selected_category_id", selectedCategoryId);
        intent.putExtra("selected_category_name", selectedCategoryName);
        return intent;
    }

    public static Intent createEditCustomFieldIntent(Context context, String groupNumber, String categoryId) {
        return createGroupCategoryIntent(context, groupNumber, categoryId);
    }

    public static Intent createContactAddIntent(Context context, String groupNumber) {
        Intent intent = createFragmentIntent(context, AddCrmContactFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("IS_EDIT", true);
        intent.putExtra("submit_enable", true);
        // The contact belongs to the client whose contact list (the calling screen) opens this one.
        Intent list = ((android.app.Activity) context).getIntent();
        intent.putExtra("clientId", list.getStringExtra("group_id"));
        intent.putExtra("clientName", list.getStringExtra("group_name"));
        return intent;
    }

    public static Intent buildPlaceSelectIntent(Context context, String title) {
        Intent intent = createFragmentIntent(context, SelectPlaceFragment.class);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent buildScanGroupIntent(Context context, String text, String groupId, String groupNumber, String groupName, String messageType) {
        Intent intent = createFragmentIntent(context, ScanIsBnBookInfoFragment.class);
        intent.putExtra("text", text);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildScanTextGroupIntent(Context context, String text, String groupId, String groupNumber, String groupName, String messageType) {
        return buildScanGroupIntent(context, text, groupId, groupNumber, groupName, messageType);
    }

    public static Intent buildScanResultIntent(Context context, String text, String groupId, String groupNumber, String groupName, String messageType) {
        Intent intent = createFragmentIntent(context, ScanResultFragment.class);
        intent.putExtra("text", text);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createAnswerIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, DictationAnswerFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent createGradeIntent(Context context, String msgId, String groupNumber, String title) {
        Intent intent = createFragmentIntent(context, PublishHomeWorkGradeFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createRecitationIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, SubmitRecitationFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent scanIntent(Context context) {
        Intent intent = createFragmentIntent(context, QrCodeScanFragment.class);
        return intent;
    }

    public static Intent buildGroupFullIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createGroupMessageIntent3(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent buildMessageSelectIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, MessageTypeSelectFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildChapterPickIntent(Context context, String groupNumber, String groupName, String groupId, String messageType, String versionId, String gradeId) {
        Intent intent = createFragmentIntent(context, SelectChapterFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("version_id", versionId);
        intent.putExtra("grade_id", gradeId);
        return intent;
    }

    public static Intent buildPraxisDetailIntent(Context context, String questionId, String groupNumber, String text) {
        Intent intent = createFragmentIntent(context, PraxisDetailFragment.class);
        intent.putExtra("question_id", questionId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createSelectGroupIntent(Context context, String groupNumber, boolean multiSelect) {
        Intent intent = createFragmentIntent(context, SelectGroupFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("multi_select", multiSelect);
        return intent;
    }

    public static Intent createGroupMemberIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, boolean groupOnline) {
        Intent intent = createFragmentIntent(context, ClassGroupMemberFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_online", groupOnline);
        return intent;
    }

    public static Intent createSchoolSummaryIntent(Context context, String groupId, String groupNumber, String groupType, String title) {
        Intent intent = createFragmentIntent(context, SummaryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createGroupSummaryIntent(Context context, String groupId, String groupNumber, String title, String groupType) {
        Intent intent = createFragmentIntent(context, SummaryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createAlbumIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, GroupImagesFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createGroupProfileIntent(Context context, String groupId, String groupNumber, String groupType) {
        Intent intent = createFragmentIntent(context, GroupInfoFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createSchoolProfileIntent(Context context, String groupId, String groupName) {
        return buildSchoolInfoIntent(context, groupId, groupName);
    }

    public static Intent createOrganizationProfileIntent(Context context, String groupId, String groupNumber) {
        Intent intent = createFragmentIntent(context, GroupInfoFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent newSignInIntent(Context context, String groupNumber, String msgId, String messageType) {
        Intent intent = createFragmentIntent(context, SignInHistoryFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent newSignInResultIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, SignInHistoryFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent newSignInStatusIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, SignInHistoryFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent newReplyDetailIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, ShowMessageDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent newSurveyResultIntent(Context context, String groupNumber, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, QuestionnaireEssayResultFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent newSearchDetailIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent newHomeworkIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, HomeworkSubmitFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent newQuestionResultIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, QuestionnaireEssayResultFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent newQuestionIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, QuestionOptionFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent newWrongQuestionIntent(Context context, String groupNumber, String groupName, String msgId, String title, String messaegFromUserId) {
        Intent intent = createFragmentIntent(context, QuestionOptionFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("title", title);
        intent.putExtra("messaeg_from_user_id", messaegFromUserId);
        return intent;
    }

    public static Intent newPassCardIntent(Context context, String groupNumber, String msgId, Uri contentUri) {
        Intent intent = createFragmentIntent(context, PracticePassFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("content_uri", contentUri);
        return intent;
    }

    public static Intent newAttendanceStatisticsIntent(Context context, String groupNumber, String groupName, String messaegFromUserId, String extensionJson, String msgId, String parentId, String time, String messageType) {
        Intent intent = createFragmentIntent(context, AttendanceDetailReportsFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("messaeg_from_user_id", messaegFromUserId);
        intent.putExtra("extension_json", extensionJson);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("time", time);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent newYearStatisticsIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, StatisticsSettingFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent newLeaveTypeIntent(Context context, String groupNumber, String groupName, String msgId) {
        return buildContractDetailIntent(context, groupNumber, groupName, msgId);
    }

    public static Intent newCameraVideoIntent(Context context, String fileId) {
        Intent intent = createFragmentIntent(context, VideoPlayerFragment.class);
        intent.putExtra("file_id", fileId);
        return intent;
    }

    public static Intent newLostCardIntent(Context context, String msgId, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, VCardRechargeFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent newWorkScheduleIntent(Context context, String msgId, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, ScheduleSettingFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent newWorkDetailIntent(Context context, String msgId, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, ShowMessageDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent newCommuterIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, CommonTableFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent newAnswerQuestionIntent(Context context, String groupNumber, String groupName, String msgId, String typeValue) {
        Intent intent = createFragmentIntent(context, QuestionOptionFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("type", typeValue);
        return intent;
    }

    public static Intent newAttendanceReportIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, AttendanceDetailReportsFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent newFormDetailIntent(Context context, String groupId, String groupNumber, String groupName, String msgId, int typeValue, Uri contentUri) {
        Intent intent = createFragmentIntent(context, FormDetailFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("type", typeValue);
        intent.putExtra("content_uri", contentUri);
        return intent;
    }

    public static Intent newOrderIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, GoodsOrderFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent newGroupNoticeIntent(Context context, String groupNumber, String groupId, String groupName, String messageType, String title, String text, String msgId, int selectType) {
        Intent intent = createFragmentIntent(context, SelectNoticeGroupFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("select_type", selectType);
        return intent;
    }

    public static Intent newDormitoryIntent(Context context, String text, int actionType, String groupNumber, String placeId) {
        Intent intent = createFragmentIntent(context, DormitoryDetailFragment.class);
        intent.putExtra("text", text);
        intent.putExtra("action_type", actionType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("placeId", placeId);
        return intent;
    }

    /** A teacher appraisal (1178): the teachers its user (userId) appraises. */
    public static Intent newOnlineQuizIntent(Context context, String msgId, String userId, String text, String groupNumber) {
        Intent intent = createFragmentIntent(context, UserMsgFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("userId", userId);
        intent.putExtra("text", text);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent newOnlineQuizResultIntent(Context context, String msgId, String contactId) {
        Intent intent = createFragmentIntent(context, DictationOnlineAnswerResultFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    public static Intent newModelEssayIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent newCompanyIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, GroupInfoFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent newEditableDetailIntent(Context context, String groupName, String groupNumber, String msgId, String messaegFromUserId, String subTitle) {
        Intent intent = createFragmentIntent(context, ProjectPlanDetailFragment.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("messaeg_from_user_id", messaegFromUserId);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    public static Intent newGreetingIntent(Context context, String msgId, String groupNumber, String groupName, String contactName, String categoryType) {
        Intent intent = createFragmentIntent(context, SelectGreetingCardFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("category_type", categoryType);
        return intent;
    }

    public static Intent newScopeIntent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
        Intent intent = createFragmentIntent(context, MessageVisualRangeFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent newPaperDetailIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent createIdentityIntent(Context context, String typeValue) {
        Intent intent = createFragmentIntent(context, SelectIdentityFragment.class);
        intent.putExtra("type", typeValue);
        return intent;
    }

    public static Intent newGroupSelectIntent(Context context, String messageType) {
        Intent intent = createFragmentIntent(context, SelectGroupFragment.class);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent getClientDetailIntent(Context context, String groupId, String groupNumber, String groupName, String parentGroupNumber) {
        Intent intent = createFragmentIntent(context, ClientInfoFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("parent_group_number", parentGroupNumber);
        return intent;
    }

    public static Intent getProjectDetailIntent(Context context, String groupNumber, String msgId) {
        return createGroupMessageIdIntent(context, groupNumber, msgId);
    }

    public static Intent createSelectIdentityIntent(Context context, String typeValue) {
        return createIdentityIntent(context, typeValue);
    }

    public static Intent graduateClassYearIntent(Context context, String groupNumber, String year, String title) {
        Intent intent = createFragmentIntent(context, SchoolGraduateClassYearFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("year", year);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent buildPraxisIntent(Context context, String questionId, String typeValue) {
        Intent intent = createFragmentIntent(context, PraxisDetailFragment.class);
        intent.putExtra("question_id", questionId);
        intent.putExtra("type", typeValue);
        return intent;
    }

    public static Intent buildMsgGroupNameIntent(Context context, String msgId, String groupNumber, String groupName, String messageType) {
        Intent intent = createFragmentIntent(context, DictationOnlineAnswerResultFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createShopIntent(Context context) {
        Intent intent = createFragmentIntent(context, ShopListFragment.class);
        return intent;
    }

    public static Intent createMistakeAnswerIntent(Context context) {
        Intent intent = createFragmentIntent(context, PraxisMistakeAnswerListFragment.class);
        return intent;
    }

    public static Intent createShopCartIntent(Context context) {
        return createShopIntent(context);
    }

    public static Intent createReadPraxisIntent(Context context, String groupNumber, String msgId, String messageType, String taskId, String bookId, String bookName) {
        return createPraxisIntent(context, groupNumber, msgId, messageType, taskId, bookId, bookName);
    }

    public static Intent createCampusIntent(Context context) {
        Intent intent = createFragmentIntent(context, SchoolCampusFragment.class);
        return intent;
    }

    public static Intent buildMessageResultIntent(Context context, String groupNumber, String msgId, String text) {
        Intent intent = createFragmentIntent(context, AssessmentResultFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent getVisitObjectSelectIntent(Context context, String groupNumber, String groupName, String title) {
        Intent intent = createFragmentIntent(context, SelectVisitObjectTabFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent getClientContactSelectIntent(Context context, String contactId) {
        Intent intent = createFragmentIntent(context, ContactSelectFragment.class);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    public static Intent getAgentContactSelectIntent(Context context, String contactId) {
        return getClientContactSelectIntent(context, contactId);
    }

    public static Intent getSignRecordSelectIntent(Context context, String messageType, int typeValue, String groupNumber, String title) {
        Intent intent = createFragmentIntent(context, SelectSignPositionFragment.class);
        intent.putExtra("message_type", messageType);
        intent.putExtra("type", typeValue);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createDutyTimeIntent(Context context, String text) {
        return createGroupNumberIntent3(context, text);
    }

    public static Intent createGroupSettingsIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, GroupSwitchFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createGroupManagersIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, GroupManagersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createUnitScoreIntent(Context context, String categoryId, String title, String extraUrl) {
        return buildCollegeCourseScoreIntent(context, categoryId, title, extraUrl);
    }

    public static Intent openTimeTableEdit(Context context, String contactId, String text) {
        Intent intent = createFragmentIntent(context, TimeFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createPersonInfoIntent(Context context, String contactId, String groupNumber, String title, boolean fromPersonSpace) {
        Intent intent = createFragmentIntent(context, PersonInfoFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("from_person_space", fromPersonSpace);
        return intent;
    }

    public static Intent createPositionIntent(Context context, String relationId, String groupId, String contactId, String text, String typeValue, String categoryType) {
        Intent intent = createFragmentIntent(context, PositionInfoFragment.class);
        intent.putExtra("relation_id", relationId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("text", text);
        intent.putExtra("type", typeValue);
        intent.putExtra("category_type", categoryType);
        return intent;
    }

    public static Intent createTeacherCourseIntent(Context context, ArrayList<String> selectedIdsIn, String groupNumber, String title, String relationId, String contactId, String typeValue, String groupType) {
        Intent intent = createFragmentIntent(context, EditTeacherCourseFragment.class);
        intent.putExtra("selected_ids_in", selectedIdsIn);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("relation_id", relationId);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("type", typeValue);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent openCourseScore(Context context, String categoryId, String title, String extraUrl) {
        return buildCollegeCourseScoreIntent(context, categoryId, title, extraUrl);
    }

    public static Intent openPermissionEdit(Context context, String contactId, String title, String text, String typeValue) {
        Intent intent = createFragmentIntent(context, EditMemberFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("type", typeValue);
        return intent;
    }

    public static Intent createPushScreenIntent(Context context, String pushId, String text, String fileId, String extensionJson, String role) {
        Intent intent = createFragmentIntent(context, PushVcScreenFragment.class);
        intent.putExtra("painter_info", pushId);
        intent.putExtra("text", text);
        intent.putExtra("file_id", fileId);
        intent.putExtra("extension_json", extensionJson);
        intent.putExtra("role", role);
        return intent;
    }

    public static Intent newVcLibAppSettingItemIntent(Context context, String groupId, String groupNumber, String groupName, String json) {
        Intent intent = createFragmentIntent(context, VcLibSettingFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("json", json);
        return intent;
    }

    public static Intent createHistoryListIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent createVitalityIndicesIntent(Context context, String title, String groupName, String groupId, String messageType, String groupNumber, String groupType) {
        Intent intent = createFragmentIntent(context, AppOperateDetailFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createSubjectGroupInfoIntent(Context context, String groupId, String groupNumber, String groupType) {
        return createGroupProfileIntent(context, groupId, groupNumber, groupType);
    }

    public static Intent createType16GroupInfoIntent(Context context, String groupId, String groupNumber) {
        return createOrganizationProfileIntent(context, groupId, groupNumber);
    }

    public static Intent createSchoolInfoIntent(Context context, String groupId, String groupName) {
        return buildSchoolInfoIntent(context, groupId, groupName);
    }

    public static Intent createSubscriberInfoIntent(Context context, String groupId, String groupNumber) {
        return createGroupIdIntent(context, groupId, groupNumber);
    }

    public static Intent createCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, CourseInfoDetailFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createAppCenterIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, SchoolAppCenterFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createApp1011Intent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
        Intent intent = createFragmentIntent(context, PublishSchoolDllFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent createApp1056Intent(Context context, String appName, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("app_name", appName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent createTypeListIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent createApp1062Intent(Context context, String groupId, String groupNumber, String groupName, String appName) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("app_name", appName);
        return intent;
    }

    public static Intent createApp1165Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createApp1173Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createApp1001SearchIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createAppSearchIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createApp1078Intent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createApp1106Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String appName) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("app_name", appName);
        return intent;
    }

    public static Intent createApp1123Intent(Context context, String appName, String groupName, String groupId, String messageType, String groupNumber, String groupType) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("app_name", appName);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createApp1203Intent(Context context, String appName, String groupName, String groupId, String messageType, String groupNumber, String groupType) {
        return createApp1123Intent(context, appName, groupName, groupId, messageType, groupNumber, groupType);
    }

    public static Intent createSubscriberListIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return createGroupTypeIntent(context, groupId, groupNumber, groupName, groupType);
    }

    public static Intent newGraduateClassIntent(Context context, String parentGroupNumber) {
        return createParentGroupIntent(context, parentGroupNumber);
    }

    public static Intent buildScoreRecordIntent(Context context, String contactId, String groupId, String groupNumber) {
        Intent intent = createFragmentIntent(context, ExchangeRecordFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createPracticeCategoryIntent(Context context, String categoryId, String categoryName, String groupId, String groupNumber, String groupName, String groupType, String messageType, String practiceId) {
        Intent intent = createFragmentIntent(context, MyExerciseCategoryFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("practice_id", practiceId);
        return intent;
    }

    public static Intent newSelectContactIntent(Context context, String groupNumber, String contactType) {
        return buildSelectStyleUserInfoIntent(context, groupNumber, contactType);
    }

    public static Intent getPushCycleIntent(Context context, String text) {
        return createTextDisplayIntent(context, text);
    }

    public static Intent getCourseSectionIntent(Context context, String courseId, String messageType, String courseNumber, String courseName) {
        Intent intent = createFragmentIntent(context, ReadCourseListDetailFragment.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("course_number", courseNumber);
        intent.putExtra("course_name", courseName);
        return intent;
    }

    public static Intent getCourseReadDetailIntent(Context context, String categoryId, String groupNumber, String title) {
        Intent intent = createFragmentIntent(context, ReadInfoDetailFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createEditTextIntent(Context context) {
        Intent intent = createFragmentIntent(context, EditBigTextFragment.class);
        return intent;
    }

    public static Intent createWorkTimeTypeIntent(Context context, String groupNumber) {
        Intent intent = createFragmentIntent(context, HomeWorkTypeFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createReadResultIntent(Context context, String taskId, String groupNumber) {
        Intent intent = createFragmentIntent(context, ReadTaskCompletedFragment.class);
        intent.putExtra("task_id", taskId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createCourseScoreIntent(Context context, String categoryId, String title, String extraUrl) {
        Intent intent = createFragmentIntent(context, MergeCourseScoreFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("extra_url", extraUrl);
        return intent;
    }

    public static Intent selectCrmClient(Context context, String groupNumber, String groupName) {
        return createMessageIntent(context, groupNumber, groupName);
    }

    public static Intent selectCrmContract(Context context, String clientId, String groupNumber, String groupName, String messageType) {
        Intent intent = createFragmentIntent(context, SelectContractListFragment.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent selectInvoiceType(Context context, String groupNumber, String categoryId, String categoryName) {
        Intent intent = createFragmentIntent(context, SelectInvoiceTypeFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    public static Intent selectInvoiceAddress(Context context, String text) {
        Intent intent = createFragmentIntent(context, SelectInvoiceAddressFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createShoppingCartIntent(Context context) {
        return createShopIntent(context);
    }

    public static Intent createVPoolIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String contactId, String title) {
        Intent intent = createFragmentIntent(context, PoolFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent buildChapterIntent(Context context, String versionId, String versionName, String practiceId) {
        Intent intent = createFragmentIntent(context, ExerciseCategoryFragment.class);
        intent.putExtra("version_id", versionId);
        intent.putExtra("version_name", versionName);
        intent.putExtra("practice_id", practiceId);
        return intent;
    }

    public static Intent createSubjectsIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, SubjectSelectFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createSeatIntent(Context context, String text, String subTitle) {
        Intent intent = createFragmentIntent(context, SelectSeatUserListFragment.class);
        intent.putExtra("text", text);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    public static Intent createReadCourseIntent(Context context, String groupNumber, String messageType) {
        return buildAddReadCourseIntent(context, groupNumber, messageType);
    }

    public static Intent createCourseIntent(Context context, String courseId, String courseName, String groupNumber) {
        Intent intent = createFragmentIntent(context, ReadCourseListDetailFragment.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("course_name", courseName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent newCategoryEditIntent(Context context, String groupNumber, String categoryId, String typeValue) {
        Intent intent = createFragmentIntent(context, EditCategoryFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("type", typeValue);
        return intent;
    }

    public static Intent createGroupSortIntent(Context context) {
        Intent intent = createFragmentIntent(context, GroupManagerDragFragment.class);
        return intent;
    }

    public static Intent createGreetingCardIntent(Context context, String msgId, String contactName, String categoryType) {
        Intent intent = createFragmentIntent(context, SelectGreetingCardFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("category_type", categoryType);
        return intent;
    }

    public static Intent createReadCategoryIntent(Context context, String categoryId, String categoryName, String groupNumber) {
        return createCategoryGroupIntent(context, categoryId, categoryName, groupNumber);
    }

    public static Intent createArticleIntent(Context context, String msgId, String groupNumber, String title) {
        Intent intent = createFragmentIntent(context, ArticleDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createTemplateListIntent(Context context, String text, String groupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, SelectTemplateListFragment.class);
        intent.putExtra("text", text);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildGroupIdIntentForGoods(Context context, String msgId, String text) {
        Intent intent = createFragmentIntent(context, SelectTreeGroupSchoolIdFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createCampusIntent(Context context, String schoolId, String title) {
        Intent intent = createFragmentIntent(context, SchoolCampusFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createHomePageIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return newCompanyIntent(context, groupId, groupNumber, groupName, groupType);
    }

    /** The group's info screen (GroupInfoFragment) by id and number only. */
    public static Intent createGroupInfoIntent(Context context, String groupId, String groupNumber) {
        return createOrganizationProfileIntent(context, groupId, groupNumber);
    }

    public static Intent getQuestionnaireResultIntent(Context context, String groupNumber, String groupName, String msgId) {
        return newSurveyResultIntent(context, groupNumber, groupName, msgId);
    }

    public static Intent getVRClassUsersIntent(Context context, String msgId) {
        return buildOnlineUsersIntent(context, msgId);
    }

    public static Intent createPracticePassIntent(Context context, String msgId) {
        return createMessageIdIntent(context, msgId);
    }

    public static Intent createPracticeDetailIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, AIPracticeFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createPraxisDetailIntent(Context context, String questionId, String groupNumber) {
        Intent intent = createFragmentIntent(context, PraxisDetailFragment.class);
        intent.putExtra("question_id", questionId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createMemberDetailIntent(Context context, String contactId, String groupNumber, String title, boolean fromPersonSpace) {
        return createPersonInfoIntent(context, contactId, groupNumber, title, fromPersonSpace);
    }

    public static Intent buildGroupNameTypeIntent(Context context, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, GroupTypeNameFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildGroupIdIntent(Context context, String groupNumber, String groupId, String messageType) {
        Intent intent = createFragmentIntent(context, SelectTreeGroupSchoolIdFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildCourseCatalogIntent(Context context, String groupNumber, String groupName, String categoryId, String messageType, String title, String parentId) {
        Intent intent = createFragmentIntent(context, CourseCatalogFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("title", title);
        intent.putExtra("parent_id", parentId);
        return intent;
    }

    public static Intent getReadingAssignmentIntent(Context context, String msgId, String groupNumber, String subTitle) {
        Intent intent = createFragmentIntent(context, ReadMemberFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    /**
     * A dictation (1208) of a recorded class: its message (text, as JSON) is shown as it is, under
     * the options of its group and id.
     */
    public static Intent getDictationIntent(Context context, String title, String text) {
        Intent intent = createFragmentIntent(context, DictationDetailFragment.class);
        cn.soldalix.groups.logic.model.Message2 message = cn.soldalix.groups.logic.model.Message2.parse(text);
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions();
        if (message != null) {
            options.setGroupId(message.getGroupNumber());
            options.setMsgId(message.getMsgId());
        }
        options.setMessageType("1208");
        options.setTitle(title);
        intent.putExtra("options", options.serialize());
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("from_vc", true);
        return intent;
    }

    public static Intent newAreaIntent(Context context, String typeValue, String areaId, String areaName) {
        return getSelectAreaIntent(context, typeValue, areaId, areaName);
    }

    public static Intent createGroupResourceIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, ResourceMainTabFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent getWorkMessageListIntent(Context context, SearchMessageFragment.SearchOptions options) {
        Intent intent = createFragmentIntent(context, WorkMessageListFragment.class);
        intent.putExtra("options", options.toJson());
        return intent;
    }

    public static Intent getAppManagerIntent(Context context, String groupId, String groupNumber, String gradeName, String groupType, String title, String messageType) {
        return createAppManagerIntent(context, groupId, groupNumber, gradeName, groupType, title, messageType);
    }

    public static Intent getSettingExecuterIntent(Context context, String groupId, String groupNumber, String gradeName, String messageType) {
        Intent intent = createFragmentIntent(context, SettingExecuterFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createChoiceQuestionIntent(Context context, String typeValue, String text) {
        Intent intent = createFragmentIntent(context, AddQuestionFragment.class);
        intent.putExtra("type", typeValue);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createJudgmentQuestionIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, AddQuestionFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createScoreQuestionIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, AddScoreQuestionFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createTimeQuestionIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, AddStaticsQuestionFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createUserIntent(Context context, String contactId, String groupNumber, String title, boolean fromPersonSpace) {
        return createPersonInfoIntent(context, contactId, groupNumber, title, fromPersonSpace);
    }

    public static Intent newGroupAboutIntent(Context context, String groupId, String groupName) {
        Intent intent = createFragmentIntent(context, GroupInfoFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent newAppAboutIntent(Context context, String groupId, String groupNumber) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }


    /** Opens the given app setting screen for one group. */
    public static Intent createAppSettingIntent(Context context, String groupType, String groupNumber, Class<? extends Fragment> settingClass) {
        Intent intent = createFragmentIntent(context, settingClass);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** The window resizes for the keyboard. */
    public static Intent setAdjustResize(Intent intent) {
        return withSimValue(intent, android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** The setup of an editing screen: back refreshes the opener, the keyboard resizes the window and starts hidden. */
    public static Intent configureIntent(Intent intent) {
        withBackEnabled(intent);
        return withSimValue(intent, 18);
    }

    /** The window setup of an editing screen: the keyboard resizes the window and starts hidden. */
    public static Intent applyWindowFlags(Intent intent) {
        return withSimValue(intent, 18);
    }

    public static Intent newLeaveApprovalIntent(Context context, String title, String msgId, String contactName,
                                                String groupNumber, String contactId, Uri contentUri) {
        Intent intent = createFragmentIntent(context, TeacherLeaveApproveListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("content_uri", contentUri);
        return intent;
    }

    public static Intent setSignEnabled(Intent intent, boolean signEnabled) {
        return intent.putExtra("sign_enabled", signEnabled);
    }

    public static Intent setSignState(Intent intent, String signState) {
        return intent.putExtra("sign_state", signState);
    }

    public static Intent newVoiceCallIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, VideoChatFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent newHousekeepingIntent(Context context, String groupId, String groupNumber) {
        return newAppAboutIntent(context, groupId, groupNumber);
    }

    /** Opens the given plan detail screen. */
    public static Intent newPlanDetailIntent(Context context, String groupNumber, String groupId, String messageType,
                                             String groupName, String fromUserId, String msgId, String text,
                                             Class<? extends Fragment> detailClass) {
        Intent intent = createFragmentIntent(context, detailClass);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("messaeg_from_user_id", fromUserId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text", text);
        return intent;
    }

    /** Opens the given plan approval screen. */
    public static Intent newPlanApproveIntent(Context context, String msgId, String text, String subTitle, String parentId,
                                              String fromUserId, String groupName, String groupNumber,
                                              Class<? extends Fragment> detailClass, String groupType) {
        Intent intent = createFragmentIntent(context, detailClass);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text", text);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("messaeg_from_user_id", fromUserId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent buildSrGroupIntent(Context context, String clientId, String schoolId, String selectedIds, String status) {
        Intent intent = createFragmentIntent(context, SelectTreeGroupSchoolIdFragment.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("text", selectedIds);
        intent.putExtra("type", status);
        return intent;
    }

    /** Opens the given member editor for one relation of a group. */
    public static Intent createMemberEditIntent(Context context, String relationId, String groupNumber, String contactId,
                                                String text, String type, String groupType,
                                                Class<? extends Fragment> editorClass) {
        Intent intent = createFragmentIntent(context, editorClass);
        intent.putExtra("relation_id", relationId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("text", text);
        intent.putExtra("type", type);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /** Opens the given detail screen for a query over a date range. */
    public static Intent buildDetailIntent(Context context, String title, String type, String query, String dateRange,
                                           String groupId, String msgId, String userId, boolean isNew,
                                           Class<? extends Fragment> detailClass) {
        Intent intent = createFragmentIntent(context, detailClass);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("json_string", query);
        intent.putExtra("time", dateRange);
        intent.putExtra("group_id", groupId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("userId", userId);
        intent.putExtra("is_new", isNew);
        return intent;
    }

    public static Intent createViewPushScreenIntent(Context context, String pushId, String persons, String fileId,
                                                    String role, boolean isVcCreator) {
        Intent intent = createFragmentIntent(context, PushVcScreenFragment.class);
        intent.putExtra("painter_info", pushId);
        intent.putExtra("text", persons);
        intent.putExtra("file_id", fileId);
        intent.putExtra("role", role);
        intent.putExtra("is_vc_creater", isVcCreator);
        return intent;
    }

    /**
     * A screen about one message of a group: msg_id, group_number and title, plus each entry of
     * extras as a string extra (extras and title may be null).
     */
    public static Intent newFragmentIntent(Context context, String msgId, String groupNumber, String title,
                                           java.util.HashMap<String, String> extras, Class<? extends Fragment> clazz) {
        Intent intent = createFragmentIntent(context, clazz);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        if (extras != null) {
            for (java.util.Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }

    /** Opens the given summary screen for one group and time span. */
    public static Intent openSummaryItem(Context context, String title, String groupType, String groupName, String messageType,
                                         String groupId, String startTime, String endTime, boolean hasHistory,
                                         Class<? extends Fragment> summaryClass) {
        Intent intent = createFragmentIntent(context, summaryClass);
        intent.putExtra("title", title);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_id", groupId);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("has_history", hasHistory);
        return intent;
    }


    /** Opens the given screen for one group (id, number, type and name). */
    public static Intent createFragmentIntent(Context context, String groupId, String groupNumber, String groupType,
                                              String groupName, Class<? extends Fragment> clazz) {
        Intent intent = createFragmentIntent(context, clazz);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /** A message of a group, opened by its id. */
    public static Intent createMessageDetailIntent(Context context, String msgId, String groupNumber) {
        return newReplyDetailIntent(context, msgId, groupNumber);
    }

    /** Opens a group (its message list) by its id and number. */
    public static Intent createGroupIntent(Context context, String groupId, String groupNumber) {
        Intent intent = createFragmentIntent(context, GroupMessageListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /** The @ picker limited to the members of one message. */
    public static Intent createAtMemberIntent(Context context, String groupId, String groupName, String groupNumber,
                                              String groupType, String msgId) {
        Intent intent = createFragmentIntent(context, SelectMessagePrivateMembersFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /** The public class template screen, with the search options as JSON under "options". */
    public static Intent createOptionsIntentI(Context context, SearchMessageFragment.SearchOptions options) {
        return buildPublicClassDetailIntent(context, options);
    }

    /**
     * The push-screen page: the painter info, the JSON list of persons, the file id and the
     * extension JSON, in the order the page reads them.
     */
    public static Intent createBaseIntent(Context context, String painterInfo, String persons, String fileId, String extensionJson) {
        Intent intent = createFragmentIntent(context, PushVcScreenFragment.class);
        intent.putExtra("painter_info", painterInfo);
        intent.putExtra("text", persons);
        intent.putExtra("file_id", fileId);
        intent.putExtra("extension_json", extensionJson);
        return intent;
    }

    /** The course screen of a group (its course categories). */
    public static Intent buildCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, CourseGroupCategoryFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    /**
     * The chapters of one resource category (ResourceChapterFragment). Resource model "1" lists
     * the child categories of the category as a subject (subject_id); any other model lists the
     * categories of it as a version (version_id).
     */
    public static Intent buildCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType,
                                           String messageType, String resourceModel, String categoryId, String categoryName) {
        Intent intent = createFragmentIntent(context, ResourceChapterFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("type", messageType);
        intent.putExtra("resource_model", resourceModel);
        if ("1".equals(resourceModel)) {
            intent.putExtra("subject_id", categoryId);
        } else {
            intent.putExtra("version_id", categoryId);
        }
        intent.putExtra("title", categoryName);
        return intent;
    }

    /** {@link #buildCourseCoverIntent(Context, String, String, String, String, boolean)} with the group type. */
    public static Intent buildCourseCoverIntent(Context context, String groupId, String groupNumber, String groupName,
                                                String groupAvatar, String groupType, boolean showCourseCover) {
        Intent intent = buildCourseCoverIntent(context, groupId, groupNumber, groupName, groupAvatar, showCourseCover);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent newUserCardIntent(Context context, String contactId, String groupNumber, String title, String contactSource) {
        Intent intent = createFragmentIntent(context, PersonSpaceFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("contact_source", contactSource);
        return intent;
    }

    public static Intent getEvaluateIntent(Context context, String groupNumber, String msgId, String title, Integer messageType) {
        Intent intent = createFragmentIntent(context, SelfEvaluateDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("title", title);
        // The screen reads the message type as a string.
        intent.putExtra("message_type", messageType == null ? null : String.valueOf(messageType));
        return intent;
    }

    public static Intent createChannelIntent(Context context, String groupId, String groupNumber, String groupName, String parentGroupNumber) {
        Intent intent = createFragmentIntent(context, CrmChannelInfoFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("parent_group_number", parentGroupNumber);
        return intent;
    }

    /** Opens the given member editor screen for one member of a group. */
    public static Intent createEditMemberIntent(Context context, String contactId, String groupNumber, String contactName,
                                                String text, String contactAvatar, String groupType,
                                                Class<? extends Fragment> editorClass) {
        Intent intent = createFragmentIntent(context, editorClass);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("text", text);
        intent.putExtra("contact_avatar", contactAvatar);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createEvaluateDetailIntent(Context context, String contactId, String contactName, String groupNumber) {
        return createContactIntent(context, contactId, contactName, groupNumber);
    }

    public static Intent createMessageListIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    /** The message list of a VC session. */
    public static Intent createVcMessageListIntent(Context context, SearchMessageFragment.SearchOptions options) {
        Intent intent = createMessageListIntent(context, options);
        putFromVc(intent, true);
        return intent;
    }

    public static Intent createBookCommentIntent(Context context, String bookId, String bookName, String groupId,
                                                 String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, BookCommentListFragment.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        return intent;
    }

    public static Intent createManagersIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return createGroupManagersIntent(context, groupId, groupNumber, groupName, groupType);
    }

    public static Intent newClientActivityIntent(Context context, String groupId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, ClientActivityManagerFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent newClientManagersIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return createGroupManagersIntent(context, groupId, groupNumber, groupName, groupType);
    }

    public static Intent createCrmClientIntent(Context context, String groupId, String groupNumber, String groupName, String parentGroupNumber) {
        return getClientDetailIntent(context, groupId, groupNumber, groupName, parentGroupNumber);
    }

    public static Intent createCrmChannelIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, CrmChannelInfoFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent createCrmProjectIntent(Context context, String groupNumber, String msgId) {
        return createGroupMessageIdIntent(context, groupNumber, msgId);
    }

    public static Intent openCrmClientList(Context context, String groupNumber, String groupName) {
        return createMessageIntent(context, groupNumber, groupName);
    }

    public static Intent openRelativeContractList(Context context, String clientId) {
        Intent intent = createFragmentIntent(context, SelectContractListFragment.class);
        intent.putExtra("clientId", clientId);
        return intent;
    }

    public static Intent buildTextPayloadIntent(Context context, String text) {
        return createTextIntentD(context, text);
    }

    public static Intent createClientSelectIntent(Context context, String groupNumber, String groupName) {
        return createMessageIntent(context, groupNumber, groupName);
    }

    public static Intent createContractSelectIntent(Context context, String clientId, String groupNumber, String groupName, String messageType) {
        return selectCrmContract(context, clientId, groupNumber, groupName, messageType);
    }

    public static Intent createRegionSelectIntent(Context context, String typeValue, String areaId, String areaName) {
        return getSelectAreaIntent(context, typeValue, areaId, areaName);
    }

    /** A member's detail (PersonInfoFragment) in the group, under the title given. */
    public static Intent createUserDetailIntent(Context context, String userId, String title, String groupNumber) {
        return createPersonInfoIntent(context, userId, groupNumber, title, false);
    }

    public static Intent buildCategoryPickIntent(Context context, String groupId, String groupName, String categoryId, String messageType, String title, String jsonString) {
        Intent intent = createFragmentIntent(context, SelectCategoryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("title", title);
        intent.putExtra("json_string", jsonString);
        return intent;
    }

    public static Intent buildVisualRangeIntent(Context context, String groupId, String groupNumber, String groupName, String text, String messageType) {
        Intent intent = createFragmentIntent(context, MessageVisualRangeFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("text", text);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createLeaveTypeIntent(Context context, String categoryId, String categoryName, String messageType, String groupId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, LeaveTypeSettingFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent buildAgentEditIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, PublishAgencyOrFamilyFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent buildClientEditIntent(Context context, String groupId, String parentGroupNumber, String groupName, String groupNumber) {
        Intent intent = createFragmentIntent(context, EditClientInfoFieldFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent buildProjectEditIntent(Context context, String groupName, String groupNumber, String msgId, String messaegFromUserId, String groupType) {
        Intent intent = createFragmentIntent(context, PublishProjectFragment.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("messaeg_from_user_id", messaegFromUserId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent buildWorksheetEditIntent(Context context, String msgId, String messageType, String groupId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, ComponentEditFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent buildAssessHistoryIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent buildReportTableIntent(Context context, String title, String groupName, String queryType, String groupNumber, String messageId, boolean isNew) {
        Intent intent = createFragmentIntent(context, ReportTableDetailFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("group_name", groupName);
        intent.putExtra("queryType", queryType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_id", messageId);
        intent.putExtra("is_new", isNew);
        return intent;
    }

    public static Intent buildSearchResultIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent buildWorksheetListIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return getWorkMessageListIntent(context, options);
    }

    public static Intent buildEssayDetailIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent createMessageReceiptIntent(Context context, String groupNumber, String msgId, String typeValue) {
        Intent intent = createFragmentIntent(context, ReadMemberFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("type", typeValue);
        return intent;
    }

    public static Intent createTextViewIntent(Context context, String text) {
        return createTextIntentD(context, text);
    }

    public static Intent createMessageViewIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, ViewMessageFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createJoinGroupIntent(Context context, String groupNumber, String text, String contactId) {
        Intent intent = createFragmentIntent(context, GroupApplyDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("text", text);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    public static Intent createIotIntent(Context context, String typeValue) {
        Intent intent = createFragmentIntent(context, IotConsoleFragment.class);
        intent.putExtra("type", typeValue);
        return intent;
    }

    public static Intent createScanFileIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, ScanResultFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createSendMobileIntent(Context context) {
        Intent intent = createFragmentIntent(context, ModifyMobileFragment.class);
        return intent;
    }

    public static Intent buildMemberVcIntent(Context context, String groupNumber, String groupId) {
        Intent intent = createFragmentIntent(context, VcLibSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    /**
     * The push-screen page of a class's pushed message (pushMid, the class's canvas: the painter
     * info's classId and msgId) showing one member's screen (userId, named as the group's member
     * rows name it); the page closes without either.
     */
    public static Intent buildPushVcIntent(Context context, String groupId, String userId, String pushMid) {
        Map<String, String> painter = new HashMap<String, String>();
        painter.put("classId", pushMid);
        painter.put("msgId", pushMid);
        painter.put("groupId", groupId);
        WhiteboardMessage.Person person = new WhiteboardMessage.Person();
        person.setUserId(Long.valueOf(Long.parseLong(userId)));
        person.setName(ContentQueries.GroupMember.queryName(context, groupId, userId, userId));
        return createPushScreenIntent(context, GsonUtil.getGson().toJson(painter),
                GsonUtil.getGson().toJson(Collections.singletonList(person)), null, null, "0");
    }

    public static Intent buildVcIntent(Context context, String groupNumber, String groupId) {
        return buildMemberVcIntent(context, groupNumber, groupId);
    }

    public static Intent newScanResultIntent(Context context, String text) {
        return createScanFileIntent(context, text);
    }

    public static Intent newGroupDetailIntent(Context context, String groupNumber, String groupInfoString, String relationInfoString) {
        Intent intent = createFragmentIntent(context, GroupInfoFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_info_string", groupInfoString);
        intent.putExtra("relation_info_string", relationInfoString);
        return intent;
    }

    public static Intent newGroupMessageIntent(Context context, String groupNumber, String msgId, String messageType) {
        Intent intent = createFragmentIntent(context, ShowMessageDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent newMessageDetailIntent(Context context, String msgId, String groupNumber) {
        return newReplyDetailIntent(context, msgId, groupNumber);
    }

    public static Intent newExtensionIntent(Context context, String text) {
        return createScanFileIntent(context, text);
    }

    public static Intent newMessageManageIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, SearchMessageFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent newCreateCourseIntent(Context context) {
        Intent intent = createFragmentIntent(context, CourseSettingFragment.class);
        return intent;
    }

    public static Intent newCreateGroupIntent(Context context, String groupType) {
        Intent intent = createFragmentIntent(context, CreateGroupByTypeFragment.class);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent newGroupCardIntent(Context context, String groupId, String groupNumber, String text, String data) {
        Intent intent = createFragmentIntent(context, VCardFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("text", text);
        intent.putExtra("data", data);
        return intent;
    }

    public static Intent editSingleTextIntent(Context context) {
        Intent intent = createFragmentIntent(context, EditSingleTextFragment.class);
        return intent;
    }

    public static Intent createCategoryDetailIntent(Context context, String groupId, String groupNumber, String groupName, String messageType, String categoryId, String categoryName) {
        Intent intent = createFragmentIntent(context, CategoryMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    public static Intent getReportIntent(Context context, String msgId, String queryType) {
        return buildComplaintIntent(context, msgId, queryType);
    }

    public static Intent getForwardIntent(Context context, String msgId, String groupNumber, Uri contentUri) {
        Intent intent = createFragmentIntent(context, SelectForwardUrlFragment.class);
        // the forward screen sends what it gets under extra_url: here, the message
        intent.putExtra("extra_url", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("content_uri", contentUri);
        return intent;
    }

    public static Intent getRecommendToSchoolIntent(Context context, String msgId, String schoolId) {
        Intent intent = createFragmentIntent(context, RecommendToSchoolFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    public static Intent getAgainAnswerIntent(Context context, String groupId, String groupName, String groupNumber, String groupType, String msgId, String messageType) {
        Intent intent = createFragmentIntent(context, SelectAgainAnswerFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent getEditHomeworkIntent(Context context, String jsonString, String msgId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, PublishHomeworkFragment.class);
        intent.putExtra("json_string", jsonString);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent getEditCardIntent(Context context, String msgId, String messageType, String groupId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, VCardFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent getEditActivityIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String json, String msgId) {
        Intent intent = createFragmentIntent(context, ComponentEditFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("json", json);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent getCourseMoveIntent(Context context, String groupNumber, String groupName, String id, String messageType, String startDate, String endDate) {
        Intent intent = createFragmentIntent(context, SelectCourseFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("id", id);
        intent.putExtra("message_type", messageType);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        return intent;
    }

    public static Intent getAnswerDetailIntent(Context context, String groupId, String groupNumber, String groupType, String groupName, String praxisId) {
        Intent intent = createFragmentIntent(context, PraxisAnswerDetailFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("praxis_id", praxisId);
        return intent;
    }

    public static Intent getApplyDetailIntent(Context context, String groupNumber, String contactId, String typeValue) {
        return buildCrmMsgIntent(context, groupNumber, contactId, typeValue);
    }

    public static Intent getReadDetailIntent(Context context, String groupNumber, String msgId, String userId) {
        Intent intent = createFragmentIntent(context, ReadTaskDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("userId", userId);
        return intent;
    }

    public static Intent getCardAdjustIntent(Context context, String text, String groupNumber, String groupId) {
        Intent intent = createFragmentIntent(context, VCardRechargeFragment.class);
        intent.putExtra("text", text);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    public static Intent getTopicIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String topicId, String text) {
        Intent intent = createFragmentIntent(context, TopicListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent getMessageIntent(Context context, String msgId, String groupNumber) {
        return newReplyDetailIntent(context, msgId, groupNumber);
    }

    public static Intent getCategoryIntent(Context context, String groupNumber, String categoryId, String typeValue) {
        return newCategoryEditIntent(context, groupNumber, categoryId, typeValue);
    }

    public static Intent getGroupMembersIntent(Context context, String groupId, String groupNumber, String groupName, String parentGroupNumber) {
        Intent intent = createFragmentIntent(context, GroupMembersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("parent_group_number", parentGroupNumber);
        return intent;
    }

    public static Intent bookItemIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String text, String messageType) {
        Intent intent = createFragmentIntent(context, BookDetailFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("text", text);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent buildRatingIntent(Context context, String classGroupNumber, String className, String ratingType, String groupNumber) {
        Intent intent = createFragmentIntent(context, ClassRatingFragment.class);
        intent.putExtra("group_number", classGroupNumber);
        intent.putExtra("group_name", className);
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("parent_group_number", groupNumber);
        return intent;
    }

    public static Intent courseColumnIntent(Context context, String groupId, String groupNumber, String text, String title, boolean courseSectionEdit) {
        Intent intent = createFragmentIntent(context, AddCourseColumnFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("text", text);
        intent.putExtra("title", title);
        intent.putExtra("course_section_edit", courseSectionEdit);
        return intent;
    }

    public static Intent courseSectionIntent(Context context) {
        return createDefaultIntent4(context);
    }

    public static Intent editTextIntent(Context context, String title, String text) {
        Intent intent = createFragmentIntent(context, EditBigTextFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createScoreIntent(Context context, String groupNumber, String title, String extraUrl) {
        Intent intent = createFragmentIntent(context, ScoreFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("extra_url", extraUrl);
        return intent;
    }

    public static Intent createGroupTypeDetailIntent(Context context, String groupId, String groupNumber, String groupType) {
        Intent intent = createFragmentIntent(context, GroupTypeNameFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createGroupDetailIntent(Context context, String groupId, String groupNumber) {
        return createOrganizationProfileIntent(context, groupId, groupNumber);
    }

    public static Intent createGroupTypeMessageIntent(Context context, String groupId, String groupNumber, String groupType) {
        Intent intent = createFragmentIntent(context, GroupMessageListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createGroupTaskIntent(Context context, String groupId, String groupNumber) {
        Intent intent = createFragmentIntent(context, ImportantTaskDetailFromUserFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createGroupCourseIntent(Context context, String groupId, String groupName) {
        Intent intent = createFragmentIntent(context, CourseGroupCategoryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent newStudentImageIntent(Context context, String msgId, String userId, String text) {
        Intent intent = createFragmentIntent(context, StudentAssessmentFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("userId", userId);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent newGroupInfoIntent(Context context, String groupId, String groupNumber, String groupName, String text) {
        Intent intent = createFragmentIntent(context, GroupInfoFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createCourseSpaceIntent(Context context, String contactId, String contactName, String groupId, String groupName) {
        Intent intent = createFragmentIntent(context, CourseInfoDetailFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent createCourseSelectIntent(Context context, String groupNumber, String groupName, String contactId, String contactType) {
        Intent intent = createFragmentIntent(context, SelectMyCourseListFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_type", contactType);
        return intent;
    }

    public static Intent createJoinCourseIntent(Context context) {
        Intent intent = createFragmentIntent(context, MyJoinedCourseListFragment.class);
        return intent;
    }

    public static Intent createTaskPraxisResultIntent(Context context, String msgId, String groupNumber, String taskId, String bookId, String bookName) {
        Intent intent = createFragmentIntent(context, PraxisAnswerResultFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("task_id", taskId);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        return intent;
    }

    public static Intent createPraxisResultIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, PraxisAnswerResultFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createPraxisImageIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, PreviewImagesFragment.class);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createPraxisCorrectIntent(Context context, String praxisId, String questionId, String typeValue, String text) {
        Intent intent = createFragmentIntent(context, PraxisCorrectListFragment.class);
        intent.putExtra("praxis_id", praxisId);
        intent.putExtra("question_id", questionId);
        intent.putExtra("type", typeValue);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createPraxisAnswerIntent(Context context, String groupNumber, String msgId, String messageType) {
        Intent intent = createFragmentIntent(context, PraxisAnswerFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createDoPraxisIntent(Context context, String groupNumber, String msgId, String messageType, String taskId, String bookId, String bookName) {
        return createPraxisIntent(context, groupNumber, msgId, messageType, taskId, bookId, bookName);
    }

    public static Intent createPraxisRankIntent(Context context, String groupNumber, String msgId, String text) {
        Intent intent = createFragmentIntent(context, PraxisRankFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text", text);
        return intent;
    }

    public static Intent createPraxisResultIntent(Context context, String msgId) {
        Intent intent = createFragmentIntent(context, PraxisAnswerResultFragment.class);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent createCategoryFilterIntent(Context context) {
        Intent intent = createFragmentIntent(context, MyExerciseCategoryFragment.class);
        return intent;
    }

    public static Intent createPraxisIntent(Context context) {
        Intent intent = createFragmentIntent(context, ExerciseListFragment.class);
        return intent;
    }

    public static Intent createCrmContractIntent(Context context, String groupId, String groupNumber, String groupName, String msgId) {
        Intent intent = createFragmentIntent(context, PublishCrmContractFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent createClientListIntent(Context context, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, SelectCrmClientListFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent createProjectListIntent(Context context, String clientId, String groupName, String groupNumber, Integer selectType) {
        return openClientSelect(context, clientId, groupName, groupNumber, selectType);
    }

    public static Intent createSendIntent(Context context, String groupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, PublishSendGoodsFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent selectPost(Context context, String groupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, SelectHandOverPostTypeFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createChapterSelectIntent(Context context, String groupNumber, String groupName, String groupId, String messageType, String versionId, String gradeId) {
        return buildChapterPickIntent(context, groupNumber, groupName, groupId, messageType, versionId, gradeId);
    }

    public static Intent createCategorySelectIntent(Context context, String groupNumber, String groupName, String categoryType, String groupType) {
        Intent intent = createFragmentIntent(context, SelectCategoryFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("category_type", categoryType);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createSelectCategoryIntent(Context context, String groupNumber) {
        Intent intent = createFragmentIntent(context, SelectCategoryFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent buildContactTypeIntent(Context context, String groupNumber, String contactType) {
        return buildSelectStyleUserInfoIntent(context, groupNumber, contactType);
    }

    public static Intent createEditNameIntent(Context context, String groupId) {
        return buildEditUserNameIntent(context, groupId);
    }

    public static Intent createEditRegistrationIntent(Context context, String contactId) {
        Intent intent = createFragmentIntent(context, EditRegistrationFragment.class);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    public static Intent createEditIdCardIntent(Context context, String contactId) {
        Intent intent = createFragmentIntent(context, EditIdCardFragment.class);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    public static Intent createHobbyIntent(Context context, String contactId, String contactName, String json, String archiveId) {
        return createMessageIntent(context, contactId, contactName, json, archiveId);
    }

    public static Intent createEditTargetIntent(Context context, String contactId, String archiveId) {
        Intent intent = createFragmentIntent(context, EditTargetFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("ArchiveId", archiveId);
        return intent;
    }

    public static Intent createPostIntent(Context context, ArrayList<String> selectedIdsIn, boolean isAddEnable, int titleResourceId, String categoryType, String contactId, String contactName, boolean multiSelect, String jsonString, String archiveId) {
        Intent intent = createFragmentIntent(context, BaseCategoryFragment.class);
        intent.putExtra("selected_ids_in", selectedIdsIn);
        intent.putExtra("is_add_enable", isAddEnable);
        intent.putExtra("title_resource_id", titleResourceId);
        intent.putExtra("category_type", categoryType);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("multi_select", multiSelect);
        intent.putExtra("json_string", jsonString);
        intent.putExtra("ArchiveId", archiveId);
        return intent;
    }

    public static Intent createAutoPushIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, SelectAutoTimeFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createCourseSettingIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String text, String parentId, String parentGroupName, String parentGroupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, CourseSettingFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("text", text);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("parent_group_name", parentGroupName);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createSearchIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent createAppManageIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createGroupMessageIntent4(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createApprovalIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, ApprovalSummaryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createVShowPersonIntent(Context context, String messageType, String categoryId, String subTitle) {
        Intent intent = createFragmentIntent(context, VShowRankFragment.class);
        intent.putExtra("message_type", messageType);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    public static Intent createVShowPoolIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String categoryId, String subTitle) {
        Intent intent = createFragmentIntent(context, PoolFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    public static Intent createCruxSummaryIntent(Context context, String groupId, String groupNumber, String title, String groupType) {
        return createGroupSummaryIntent(context, groupId, groupNumber, title, groupType);
    }

    public static Intent createEssayIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, PublishModelEssayMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createTestRecordIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, TestingArrangeFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createTeacherSummaryIntent(Context context, String groupId, String groupNumber, String title, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, SummaryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createGroupActivityIntent(Context context, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, ClientActivityManagerFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createMicroClassroomIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, CourseRecordedClassMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createVoiceIntent(Context context, String groupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createTitleIntent(Context context, String title) {
        Intent intent = createFragmentIntent(context, SchoolTitleFragment.class);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createAppListIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createHistoryIntent(Context context, String groupId, String groupNumber, String groupType, String groupName) {
        Intent intent = createFragmentIntent(context, SummaryExpandHistoryFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent createClassRecordIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, ClassRecorderFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createTypedListIntent(Context context, String groupNumber, String categoryId, String messageType, String title) {
        Intent intent = createFragmentIntent(context, CategoryMessageFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createDeportmentIntent(Context context, String time, String groupNumber) {
        Intent intent = createFragmentIntent(context, SignInHistoryFragment.class);
        intent.putExtra("time", time);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createLiveCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, SelectRecordCourseFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createNewspaperIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, PublishNoticeBoardFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createOnlineIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, OnlineUsersFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createEvaluationIntent(Context context, String groupId, String groupName, String groupNumber, String groupType) {
        Intent intent = createFragmentIntent(context, SupervisorEvaluationFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createResourceSelectIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String typeValue, String messageType) {
        Intent intent = createFragmentIntent(context, BaseListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("type", typeValue);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createClassRecorderIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createClassRecordIntent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createVcLibIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, PublishVcLibMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent getJoinIntent(Context context) {
        return createJoinCourseIntent(context);
    }

    public static Intent getAddCourseIntent(Context context) {
        Intent intent = createFragmentIntent(context, AddCourseFragment.class);
        return intent;
    }

    public static Intent buildListIntent(Context context) {
        Intent intent = createFragmentIntent(context, ListSimpleFragment.class);
        return intent;
    }

    public static Intent buildLanguageIntent(Context context) {
        Intent intent = createFragmentIntent(context, SelectLanguageFragment.class);
        return intent;
    }

    public static Intent createContactCategoryIntent(Context context, String contactId, String title, String categoryId, String categoryName) {
        Intent intent = createFragmentIntent(context, StudentUnitSummaryFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("title", title);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    public static Intent createVScreenIntent(Context context, String groupNumber, String groupId, String groupName) {
        Intent intent = createFragmentIntent(context, VScreenListFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent createReturnIntent(Context context, String contactId, String text, String messageType, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, PublishReturnGoodsFragment.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("text", text);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent createStatisticsIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String msgId) {
        Intent intent = createFragmentIntent(context, StatisticsSettingFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static Intent createAppMessagesIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String appName) {
        return createApp1106Intent(context, groupId, groupNumber, groupName, groupType, messageType, appName);
    }

    public static Intent createClassIntent(Context context, String groupId, String groupNumber, String groupName, String parentId, String groupType) {
        Intent intent = createFragmentIntent(context, ClassGroupMemberFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createReportIntent(Context context, String msgId, String queryType) {
        return getReportIntent(context, msgId, queryType);
    }

    public static Intent createForwardIntent(Context context, String msgId, String groupNumber, Uri contentUri) {
        Intent intent = createFragmentIntent(context, SelectForwardUrlFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("content_uri", contentUri);
        return intent;
    }

    public static Intent createTaskStatusIntent(Context context, String groupNumber, String msgId, String messageType) {
        return buildCrmMsgIntent(context, groupNumber, msgId, messageType);
    }

    public static Intent createMemberIntent(Context context, String msgId, String groupNumber) {
        Intent intent = createFragmentIntent(context, EditMemberFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createUserProfileIntent(Context context, String groupNumber, String groupId, String contactId, String avatar, String contactName) {
        Intent intent = createFragmentIntent(context, PersonSpaceFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("avatar", avatar);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    public static Intent courseMessageIntent(Context context, long groupId, String groupNumber, String groupType, String groupName, String msgId, boolean groupOnline, Uri contentUri, boolean forceReload) {
        Intent intent = createFragmentIntent(context, CourseCardMessageFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_online", groupOnline);
        intent.putExtra("content_uri", contentUri);
        intent.putExtra("force_reload", forceReload);
        return intent;
    }

    public static Intent forwardIntent(Context context, String extraUrl, String groupNumber, String messageType, String title) {
        Intent intent = createFragmentIntent(context, SelectForwardUrlFragment.class);
        intent.putExtra("extra_url", extraUrl);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent yearSelectIntent(Context context, String groupNumber, String contactId) {
        Intent intent = createFragmentIntent(context, SelectYearBookFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("contact_id", contactId);
        return intent;
    }

    public static Intent groupInfoIntent(Context context, String groupId, String groupName) {
        return newGroupAboutIntent(context, groupId, groupName);
    }

    public static Intent physicalTestIntent(Context context, String gradeId, String gradeName, String groupId, String groupNumber) {
        Intent intent = createFragmentIntent(context, SportMeasureDetailsFragment.class);
        intent.putExtra("grade_id", gradeId);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent groupDetailIntent(Context context, String groupNumber) {
        Intent intent = createFragmentIntent(context, GroupApplyDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent graduateClassIntent(Context context, String year, String groupNumber, String title) {
        Intent intent = createFragmentIntent(context, SchoolGraduateClassYearFragment.class);
        intent.putExtra("year", year);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent evaluateIntent(Context context, String messaegFromUserId, String messaegFromUserName, String groupNumber) {
        Intent intent = createFragmentIntent(context, EvaluateStudentMedalFragment.class);
        intent.putExtra("messaeg_from_user_id", messaegFromUserId);
        intent.putExtra("messaeg_from_user_name", messaegFromUserName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent growRecordIntent(Context context, String userId, String userName, String groupId, String groupName) {
        Intent intent = createFragmentIntent(context, ConsumptionRecordFragment.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent gradeIntent(Context context, String userId, String userName, String groupNumber) {
        Intent intent = createFragmentIntent(context, PublishChildGradeFragment.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent growShowIntent(Context context, long groupId, String groupNumber, String groupName, String groupType, String userId, String userName) {
        Intent intent = createFragmentIntent(context, ShowSubscriberFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        return intent;
    }

    public static Intent searchIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent createAddGroupIntent(Context context) {
        Intent intent = createFragmentIntent(context, AddGroupEntryNewFragment.class);
        return intent;
    }

    public static Intent buildCourseSectionIntent(Context context) {
        return createDefaultIntent4(context);
    }

    public static Intent buildCourseTagIntent(Context context) {
        Intent intent = createFragmentIntent(context, CourseGroupCategoryFragment.class);
        return intent;
    }

    public static Intent createWarehouseIntent(Context context, String groupId, String groupNumber, String groupName, String messageType) {
        Intent intent = createFragmentIntent(context, PublishScrapOrEnterGoodsFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createSelectCourseIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = createFragmentIntent(context, SelectMyCourseListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createTypeIntent(Context context, String messageType) {
        Intent intent = createFragmentIntent(context, PublishMessageFragment.class);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createGroupDetailIntent(Context context, String groupNumber, String groupName, String groupId) {
        Intent intent = createFragmentIntent(context, GroupInfoFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    public static Intent createEvaluateStudentIntent(Context context, String groupId, String groupName, String groupNumber, String messageType) {
        Intent intent = createFragmentIntent(context, SelectEvaluateStudentFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createApp1073Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createVcLibIntent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    /** Creating in class: the new resource publish screen of the app's type (1072). */
    public static Intent createInClassIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, boolean isNew) {
        return buildPublishResourceIntent(context, groupId, groupNumber, groupName, groupType, messageType, isNew);
    }

    public static Intent createSelectChapterIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String typeValue, String messageType) {
        Intent intent = createFragmentIntent(context, SelectChapterFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("type", typeValue);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createManagerIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, ApprovalManagerFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createApp1122Intent(Context context, String groupId, String groupNumber, String groupType, String groupName, String messageType) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    public static Intent createApp1181Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createApp1208Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createApp1192Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createApp1269Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createApp1075Intent(Context context, String groupNumber, String messageType) {
        return createVoiceIntent(context, groupNumber, messageType);
    }

    public static Intent createMonthReportIntent(Context context, String time, String groupNumber) {
        Intent intent = createFragmentIntent(context, ReportStatsFragment.class);
        intent.putExtra("time", time);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createApp1125Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createApp1120Intent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createApp1135Intent(Context context, String groupNumber, String categoryId, String messageType, String title) {
        return createTypedListIntent(context, groupNumber, categoryId, messageType, title);
    }

    public static Intent createTypeOneIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createGroupMessageIntent3(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createOtherTypeIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createGroupPublishIntent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent createAppEntryIntent(Context context, String msgId, String messageType, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, SettingEntryFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createApp5000Intent(Context context, String groupId, String groupName) {
        Intent intent = createFragmentIntent(context, AppFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static Intent buildAppCenterIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return createAppCenterIntent(context, groupId, groupNumber, groupName, groupType);
    }

    public static Intent buildManageAppIntent(Context context, String appTitle, String groupNumber, String userId) {
        Intent intent = createFragmentIntent(context, AppManagersFragment.class);
        intent.putExtra("app_title", appTitle);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("userId", userId);
        return intent;
    }

    public static Intent buildSearchOptionsIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent buildAppDetailIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, AppOperateDetailFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent buildAppHomeIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent buildAppMessageIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return createApp1165Intent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    public static Intent buildRouteIntent(Context context, String groupId, String groupNumber, String groupName, String groupAvatar, String title) {
        Intent intent = createFragmentIntent(context, GroupMessageListFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_avatar", groupAvatar);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent newSettingIntent(Context context, String title, String ownerId, String mode, boolean showCheckBox) {
        Intent intent = createFragmentIntent(context, BaseSettingFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("mode", mode);
        intent.putExtra("show_check_box", showCheckBox);
        return intent;
    }

    public static Intent newGroupDetailIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String groupInfoString) {
        Intent intent = createFragmentIntent(context, GroupInfoFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_info_string", groupInfoString);
        return intent;
    }

    public static Intent newProfileIntent(Context context) {
        Intent intent = createFragmentIntent(context, PersonInfoFragment.class);
        return intent;
    }

    public static Intent newGroupInfoIntent(Context context, String groupNumber, String groupName, String groupType) {
        Intent intent = createFragmentIntent(context, GroupInfoFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent newSearchResultIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return buildSearchIntent(context, options);
    }

    public static Intent setUserType(Intent intent, String userType) {
        return intent.putExtra("user_type", userType);
    }

    public static Intent setMessageType(Intent intent, String messageType) {
        return intent.putExtra("message_type", messageType);
    }

    public static Intent putShowParent(Intent intent, boolean showParent) {
        return intent.putExtra("show_parent", showParent);
    }

    /** The message is opened by its sender. */
    public static Intent setFromSender(Intent intent, boolean fromSender) {
        return intent.putExtra("from_sender", fromSender);
    }

    public static Intent setParentId(Intent intent, String parentId) {
        return intent.putExtra("parent_id", parentId);
    }

    /**
     * Opens the given summary page fragment (a tab pager) for one group and time span.
     */
    public static Intent buildTabPagerIntent(Context context, String groupId, String startTime, String endTime,
                                             String messageType, String title, String gradeName,
                                             Class<? extends Fragment> pageClass) {
        Intent intent = createFragmentIntent(context, pageClass);
        intent.putExtra("group_number", groupId);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("message_type", messageType);
        intent.putExtra("title", title);
        intent.putExtra("grade_name", gradeName);
        return intent;
    }

    public static Intent getRecitationIntent(Context context, String groupId, String groupNumber, String groupType,
                                             String groupName, String msgId, String messageType, String fromUserId,
                                             String text, String userId) {
        Intent intent = createFragmentIntent(context, SubmitRecitationFragment.class);
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        intent.putExtra("messaeg_from_user_id", fromUserId);
        intent.putExtra("text", text);
        intent.putExtra("userId", userId);
        return intent;
    }

    /** The essay question editor of the questionnaire; text is the question to edit, if any. */
    public static Intent w(Context context, String text) {
        Intent intent = createFragmentIntent(context, AddEssayQuestionFragment.class);
        withBackEnabled(intent);
        if (!StringUtils.isEmpty(text)) {
            intent.putExtra("text", text);
        }
        return intent;
    }

    /** The statistics question editor of the questionnaire; text is the question to edit, if any. */
    public static Intent x(Context context, String text) {
        Intent intent = createFragmentIntent(context, AddStaticsQuestionFragment.class);
        withBackEnabled(intent);
        if (!StringUtils.isEmpty(text)) {
            intent.putExtra("text", text);
        }
        return intent;
    }

    /** The category picker of one category type for a group (a picked category comes back as category_id/category_name). */
    public static Intent buildTextIntent(Context context, String categoryType, String groupId, String groupNumber, String groupName) {
        Intent intent = createFragmentIntent(context, BaseCategoryFragment.class);
        intent.putExtra("category_type", categoryType);
        putGroupExtras(intent, groupId, groupNumber, groupName, null);
        return intent;
    }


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
        Intent intent = createFragmentIntent(context, PublishTextMessageFragment.class);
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
        Intent intent = createFragmentIntent(context, AddGroupEntryNewFragment.class);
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
        Intent intent = createFragmentIntent(context, CollegeCourseListFragment.class);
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
        Intent intent = createFragmentIntent(context, SelectPublishMessageGroupFragment.class);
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
        return createFragmentIntent(context, TeacherAppraisalAnalyzeFragment.class).putExtra("extension_json", extension)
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
        Intent intent = createFragmentIntent(context, SelectNoticeGroupFragment.class);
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

    /** {@link #buildGroupTypeIntent} (the album) for callers holding the group's row id as a long. */
    public static Intent albumIntent(Context context, long groupId, String groupNumber, String groupName, String groupType, String messageType) {
        return buildGroupTypeIntent(context, String.valueOf(groupId), groupNumber, groupName, groupType, messageType);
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
        Intent intent = createFragmentIntent(content, GroupMembersFragment.class);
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
        Intent i = createFragmentIntent(context, AppFragment.class);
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
        return createFragmentIntent(context, ConnectNFCBandFragment.class);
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
        Intent intent = createFragmentIntent(context, ChangeExecuterFragment.class);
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
        Intent intent = createFragmentIntent(context, InputBaseInfoFragment.class);
        if (userStateInfo != null) {
            // A null userStateInfo leaves "json_string" absent instead of throwing.
            intent.putExtra("json_string", userStateInfo.toJson());
        }
        return intent;
    }

    public static Intent openOptions(Context context, SearchMessageFragment.SearchOptions searchParams) {
        // searchParams must be non-null, because toJson() is called on it directly.
        // FLAG_ACTIVITY_CLEAR_TOP means that if the target activity already runs in the task, the
        // activities above it are finished and it is reused instead of stacked again.
        return createFragmentIntent(context, ReciteMessageFragment.class)
                .putExtra("options", searchParams.toJson())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent openOptionsTo(Context context, SearchMessageFragment.SearchOptions searchParams, Class clazz) {
        // clazz is a raw Class here, so any class compiles. It is expected to be a Fragment
        // subclass, as createFragmentIntent requires. searchParams must be non-null.
        return createFragmentIntent(context, clazz).putExtra("options", searchParams.toJson());
    }


    public static Intent openOptionsMessage(Context context, SearchMessageFragment.SearchOptions searchParams, String text, String msgId) {
        Intent intent = createFragmentIntent(context, ReadTaskDetailFragment.class);
        intent.putExtra("options", searchParams.toJson());
        intent.putExtra("text", text);
        intent.putExtra("msg_id", msgId);
        // Same clear-top behaviour as openOptions, so this screen does not pile up on repeated
        // opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent openOptionsContact(Context context, SearchMessageFragment.SearchOptions searchParams, boolean isNew, String contactId,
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
        // The arguments are positional, as listed. schoolInfo must be non-null because toJson()
        // is called on it unguarded.
        putGroupExtras(intent, groupNumber, messageType, groupType, null);
        intent.putExtra("select_type", selectType);
        intent.putExtra("text", schoolInfo.toJson());
        return intent;
    }

    public static Intent openSelectParent(Context context, String groupNumber, String messageType, String groupType, int selectType, SchoolList.SchoolInfo schoolInfo, String parentGroupNumber) {
        Intent intent = createFragmentIntent(context, WaitSchoolInfoFragment.class);
        putGroupExtras(intent, groupNumber, messageType, groupType, null);
        intent.putExtra("select_type", selectType);
        // schoolInfo is required here as in openSelectType. parentGroupNumber may be null and is
        // stored as-is.
        intent.putExtra("text", schoolInfo.toJson());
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
        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupNumber, messageType, groupType, groupName, groupId);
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
            Utility.notifySearchMessageChanged(context);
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

    /**
     * The summary evaluation (1192) of a public class: the template evaluation form, whose
     * submission is posted under the class message {@code parentId}. The list passes its group
     * number as groupId, its group name as classId and its group id as schoolId.
     */
    public static Intent createSummaryEvaluationIntent(Context context, String templateId, String parentId, String groupId,
                                                       String classId, String speakTeacherId, String schoolId, String groupType) {
        return buildTemplateIntent(context, templateId, parentId, groupId, classId, "1192", false, 0, schoolId, groupType)
                .putExtra("class_speak_teacher_id", speakTeacherId);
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

    public static Intent createCategoryIntent(Context context, String rowId, String type,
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
        Intent i = createFragmentIntent(context, VcClassSelectDetailMessageFragment.class);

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
        return createFragmentIntent(context, AddOptionFragment.class);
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
    public static Intent buildReciteOptionsIntent(Context context, SearchMessageFragment.SearchOptions params) {
        return NormalActivity.createFragmentIntent(context, ReciteMessageFragment.class)
                .putExtra("options", params.toJson());
    }

    public static Intent buildOptionsContactIntent(Context context, SearchMessageFragment.SearchOptions params, String contactId, String contactName) {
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
        Intent intent = NormalActivity.createFragmentIntent(context, SubjectMeasureFragment.class);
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
        return createFragmentIntent(context, ShowMessageDetailFragment.class)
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
        return createFragmentIntent(context, ImgTextHomeworkMessageDetailFragment.class)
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
                                               String messageType, String timeType, String queryType, Class<? extends Fragment> cls) {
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
        Intent intent = createFragmentIntent(context, PersonInfoFragment.class);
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

    public static Intent buildGroupManagerDragIntent(Context context) {
        return NormalActivity.createFragmentIntent(context, GroupManagerDragFragment.class);
    }

    /**
     * Shares the "options" JSON key with the recite and read-task builders.
     */
    public static Intent buildOptionsIntent(Context context, SearchMessageFragment.SearchOptions params) {
        Intent intent = createFragmentIntent(context, SearchMessageFragment.class);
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
        Intent intent = createFragmentIntent(context, PraxisFillAnswerDetailFragment.class);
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
    public static Intent createClassRatingIntent(Context context, String groupNumber, String groupName, String ratingType, String parentGroupNumber) {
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
    public static Intent createOptionsIntentD(Context context, SearchMessageFragment.SearchOptions options) {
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
        Intent intent = createFragmentIntent(context, GroupMessageListFragment.class);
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
        Intent intent = createFragmentIntent(context, SubmitRecitationFragment.class);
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
    public static Intent createOptionsIntentE(Context context, SearchMessageFragment.SearchOptions options) {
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
        return createFragmentIntent(context, ListSimpleFragment.class);
    }

    /**
     * 创建栏目选项类型Intent
     *
     * @param context 上下文
     * @param options 栏目选项类型
     * @return 栏目选项类型Intent
     */
    public static Intent createOptionsIntentF(Context context, SearchMessageFragment.SearchOptions options) {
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
        Intent intent = createFragmentIntent(context, HomeWorkSelectChildFragment.class);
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
    public static Intent createOptionsIntentG(Context context, SearchMessageFragment.SearchOptions options) {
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
        return createFragmentIntent(context, AppSettingEmptyHintFragment.class);
    }

    /**
     * 创建栏目选项类型Intent
     *
     * @param context 上下文
     * @param options 栏目选项类型
     * @return 栏目选项类型Intent
     */
    public static Intent createOptionsIntentH(Context context, SearchMessageFragment.SearchOptions options) {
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
        Intent intent = createFragmentIntent(context, CollegeCourseListFragment.class);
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

	/**
	 * options must be non-null, because getOptions is called on it without a check.
	 */
	public static Intent buildPublicClassDetailIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return createFragmentIntent(context, PublicClassDetailMessageFragment.class).putExtra("options", options.toJson());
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

    /** The application of one user to a group (not a semi-open one), for the group's managers. */
    public static Intent createAuditIntent(Context context, String groupNumber, String contactId) {
        return buildSemiOpenIntent(context, groupNumber, contactId, false);
    }

    public static Intent buildAuditIntent(Context context, String groupNumber, String contactId) {
        return buildSemiOpenIntent(context, groupNumber, contactId, false);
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
		putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
		return intent;
	}

	/**
	 * withUser and hasStudent are added only when non-null. hasStudent is stored under the key
	 * hasChildren, not under its own name.
	 */
	public static Intent buildPublishSelectIntent(Context context, String groupId, String groupNumber,
												  String groupType, String withUser, String hasStudent) {
		Intent intent = createFragmentIntent(context, AppCategorySelectFragment.class);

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
				.putExtra("options", options.toJson());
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
		putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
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
		ReportPage.ReportTable.ReportItem.ReportItemParams params = new ReportPage.ReportTable.ReportItem.ReportItemParams();
		params.setUserId(options.getUserId());
		params.setUserName(options.getUserName());
		params.setStartDate(options.getStartDate());
		params.setEndDate(options.getEndDate());
		params.setType(options.getType());

		// The date range, user and type from the search options are packed into one JSON string by
		// toJson49. They reach the report container as a single argument, not as separate extras.
		// The last argument is always an empty string.
		return CommonReportsContainerFragment.buildIntent(context, options.getGroupId(), options.getGroupNumber(),
				params.toJson(), context.getString(R.string.evaluate),
				options.getMsgId(), options.getGroupName(), options.getMessageType(), "");
	}

	public static Intent buildSchoolTypeIntent(Context context, String type) {
		Intent intent = createFragmentIntent(context, SchoolAreaFragment.class);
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
		putGroupExtras(intent, groupId, groupNumber, groupName, groupType);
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
		// groupName is passed before groupType here, the reverse of this method's parameter order.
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
        return createFragmentIntent(context, SelectGroupFragment.class);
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
        return createFragmentIntent(context, MyResourceListFragment.class);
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
        Intent intent = createFragmentIntent(context, ResourceMainTabFragment.class);
        putGroupExtras(intent, groupNumber, groupId, groupType, groupName);
        intent.putExtra("contact_avatar", contactAvatar);
        disableSwipeBack(intent);
        return intent;
    }

    public static Intent createResourceIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String contactId, String title) {
        // This builds the same extras, with the same conditions, as the PoolFragment factory, but
        // opens the selection variant.
        Intent intent = createFragmentIntent(context, PoolFragment.class);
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
        return createFragmentIntent(context, ListSimpleFragment.class);
    }

    public static Intent createCategoryIntent(Context context, String text) {
        Intent intent = createFragmentIntent(context, TextInputFragment.class);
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
        Intent intent = createFragmentIntent(context, TextInputFragment.class);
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
        Intent intent = createFragmentIntent(context, LearnLevelFragment.class);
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
        return createFragmentIntent(context, CrmSummaryListFragment.class);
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
        Intent intent = createFragmentIntent(context, SelectCategoryFragment.class);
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
        Intent intent = createFragmentIntent(context, EditCategoryFragment.class);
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
        Intent intent = createFragmentIntent(context, SelectCrmClientFragment.class);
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
        Intent intent = createFragmentIntent(context, GroupTypeNameFragment.class);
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
        // restored one. After a restore the restored content fragment is kept as well.
        final boolean ss = intent.getBooleanExtra("na_ss", false);
        if (ss && (fm.findFragmentByTag("saved_state") != null)) {
            return;
        }
        if (icicle != null && fm.findFragmentById(R.id.content_frame) != null) {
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
