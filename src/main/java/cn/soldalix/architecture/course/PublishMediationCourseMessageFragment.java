/*
 * Screen for publishing a course exchange (publishType "1") or substitution (publishType "2")
 * request for a class. On start, it resolves the course table id from the local group record,
 * loads the teacher's periods, selects the first one and loads that week's table. Tapping a cell
 * picks the source lesson. Type "1" then fetches exchange options; type "2" opens a teacher or
 * course picker. The chosen target goes to commitTeacherMediationCourse, and a success on 15878
 * turns on editMode. While editMode or substituteMode is set, going back or changing the week
 * first cancels the pending mediation; in editMode, onLeftButtonClick publishes a message to the
 * chosen approvers.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.MsgExtRecord;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.SeatChangeRequest;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import cn.soldalix.groups.logic.transport.data.TableResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.table.MediationCourseTableViewInfo;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 代课、调换课发布
 */
@FragmentName("PublishMediationCourseMessageFragment")
public class PublishMediationCourseMessageFragment extends TitleBarFragment implements DialogInterface.OnClickListener, MediationCourseTableViewInfo.CellClickListener, BackPressHandler {

    /**
     * Set only by a successful 15878 response and cleared by resetEditState. While it is set, the
     * confirm button is visible and onLeftButtonClick publishes.
     */
    protected boolean editMode = false;
    /**
     * Set by a successful 15874 response. In this mode a cell tap becomes the target of a
     * submission that uses the earlier selectedMember as its source.
     */
    protected boolean substituteMode = false;
    /**
     * 时间选择
     */
    protected TextView titleDateView;
    protected ImageButton confirmButton;
    /**
     * 周数选择
     */
    protected CourseTablePeriodResp.Data selectedPeriod;
    /**
     * 选中的课表格子
     */
    protected TableResp.TableData.TableCell selectedMember;
    /**
     * 代课教师
     */
    protected SubstitutionCourseUserResp.User selectedUser;

    protected MediationCourseTableViewInfo timeTableView;
    protected View emptyView;
    protected View changeButton;
    /**
     * Holds the discard confirmation so onDestroyView can dismiss it if it is still showing.
     */
    protected CustomDialog loadingDialog3;

    protected View approvalPersonView;

    /**
     * 课表ID
     */
    protected String courseTableId;
    /**
     * 设置项信息的id
     */
    protected String settingGroupId;
    protected String groupNumber;
    protected String groupName;

    /**
     * 班级ID
     */
    protected String groupId;

    /**
     * Filled by onPeriodsLoaded. The week picker and change_btn do nothing while it is empty.
     */
    protected ArrayList<CourseTablePeriodResp.Data> periods;
    protected String startTime;
    protected String endTime;

    protected CourseTableManager courseService;

    /**
     * 审批人
     */
    protected List<GroupRelationInfo> selectedMembers;
    /**
     * 审核人
     */
    protected List<GroupRelationInfo> memberList;
    protected TextView approvalValueView;

    /**
     * "1" and "2" choose between the two flows. Any other value sets no title, and cell taps do
     * nothing.
     */
    protected String publishType;
    /**
     * Marks a cancellation started by a week change, so that a 15876 success reopens the period
     * picker instead of closing the screen.
     */
    protected boolean pendingPeriodChange = false;

    /**
     * 调课审核
     */
    protected boolean exchangeControlOn;
    /**
     * 跨学科代课
     */
    private boolean substituteCrossSubject;

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_create_mediation_class_frag;
    }

    /**
     * The extra keys must match those read in onCreate.
     */
    public static Intent buildIntent(Context context, String groupId, String groupNumber, String groupName, String type) {
        Intent localIntent = NormalActivity.createFragmentIntent(context, PublishMediationCourseMessageFragment.class);
        NormalActivity.putFromVc(localIntent, true);
        localIntent.putExtra("group_number", groupNumber);
        localIntent.putExtra("group_id", groupId);
        localIntent.putExtra("group_name", groupName);
        localIntent.putExtra("type", type);
        return localIntent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        publishType = bundle.getString("type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ("1".equals(publishType)) {
            setTitle2(getString(R.string.create_adjust_class));
        } else if ("2".equals(publishType)) {
            setTitle2(getString(R.string.create_replace_class));
        }
        UIAction.setSubTitleText(this, groupName);
        confirmButton = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // Stays hidden until a 15878 success shows it.
        confirmButton.setVisibility(View.GONE);
        titleDateView = (TextView) findContentView(R.id.title_date);
        titleDateView.setOnClickListener(this);
        timeTableView = (MediationCourseTableViewInfo) findContentView(R.id.time_table);
        emptyView = view.findViewById(R.id.empty_view);
        UIAction.setEmptyIcon(emptyView, R.drawable.ico_curriculum);
        UIAction.setEmptyTextRes(emptyView, R.string.empty_time_table_text);
        UIAction.setEmptyTipRes(emptyView, R.string.empty_time_table_tip);
        //  审核人
        approvalPersonView = view.findViewById(R.id.approval_person_view);
        approvalPersonView.setOnClickListener(this);
        ((TextView) approvalPersonView.findViewById(R.id.key)).setText(R.string.crm_audit);
        approvalValueView = (TextView) approvalPersonView.findViewById(R.id.value);
        approvalValueView.setHint(R.string.hint_should);
        changeButton = findContentView(R.id.change_btn);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When this returns null, the rest of setup is skipped and courseService stays unset.
        GroupInfo2 group = GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
        if (group != null) {
            courseTableId = group.getPId();
            // Without a course table id, the screen closes at once.
            if (StringUtils.isEmpty(courseTableId)) {
                closeSelf();
                return;
            }
            Context appContext = getActivity().getApplicationContext();
            showProgress();
            // Must be created before loadSettings, which uses it.
            courseService = new CourseTableManager(appContext);
            loadSettings();
            //  查找课表ID相同的班级，取其设置项
            ArrayList<GroupInfo2> groupInfo2s = GroupInfo2.queryType5List(getActivity(), ProviderUris.Group2.uri, getUserId());
            if (groupInfo2s != null && !groupInfo2s.isEmpty()) {
                // If several groups share the course table id, the last match in the list wins.
                for (GroupInfo2 item : groupInfo2s) {
                    if (StringUtils.isEmpty(item.getPId())) {
                        continue;
                    }
                    if (StringUtils.isSameIgnoreCase(item.getPId(), courseTableId)) {
                        settingGroupId = item.getNumber();
                    }
                }
            }
            // If no group matches, the screen's own class number supplies the settings.
            if (StringUtils.isEmpty(settingGroupId)) {
                settingGroupId = groupNumber;
            }
            //  调课审核控制
            exchangeControlOn = "0".equals(MsgExtRecord.queryObjByMTEx(getActivity(), getUserId(), "m_coursetable_exchange_control", settingGroupId));
            ViewUtil.setVisibleState(approvalPersonView, !exchangeControlOn);
            //  跨学科代课
            substituteCrossSubject = "1".equals(MsgExtRecord.queryObjByMTEx(getActivity(), getUserId(), "m_substitute_cross_subject", settingGroupId));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the fragment's view.
        if (loadingDialog3 != null) {
            if (loadingDialog3.isShowing()) {
                loadingDialog3.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_date) {
            // While a mediation is pending, changing the week needs confirmation. OK sets
            // pendingPeriodChange and cancels the mediation; a 15876 success then reopens the
            // picker.
            if (editMode || substituteMode) {
                MgAlertDialog mgAlertDialog = (MgAlertDialog) UIAction.createMgDialog(getActivity());
                mgAlertDialog.setMessageRes(R.string.dialog_message_exchage_course_clear);
                mgAlertDialog.alignMessage(17);
                mgAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingPeriodChange = true;
                        dialog.dismiss();
                        requestCourseTable();
                    }
                });
                mgAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mgAlertDialog.setCancelable(false);
                mgAlertDialog.setCanceledOnTouchOutside(false);
                mgAlertDialog.show();
            } else {
                if (Utility.isNotEmpty(periods)) {
                    SelectCoursePeriodsFragment.start(this, 1, periods);
                }
            }
        } else if (id == R.id.approval_person_view) {
            // Collects the approvers' user ids without duplicates to pre-select them in the member
            // list; stays null when none have been chosen yet.
            ArrayList<String> selectedUsers = null;
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                selectedUsers = new ArrayList<>();
                for (GroupRelationInfo user : selectedMembers) {
                    String uid = user.getUserId();
                    if (!selectedUsers.contains(uid)) {
                        selectedUsers.add(uid);
                    }
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true,
                    selectedUsers, null);
            GroupMembers.putSelectType(intent, 6);
            //增加是否展示全选
            GroupMembers.putShowSelectAll(intent, true);

            // 需要设置审核人
            startActivityForResult(intent, 16386);
        } else if (id == R.id.change_btn) {
            if (Utility.isNotEmpty(periods)) {
                // periods being non-empty means onPeriodsLoaded has set selectedPeriod.
                // selectedMember is set by the cell tap that makes this button visible.
                SelectStrideWeekCoursePeriodsDateFragment.start(this, 3, periods, groupId, groupNumber, groupName, selectedMember, selectedPeriod.startTime, selectedMember.getGroupId());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data go to the base class unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    // 时间的周数
                    selectedPeriod = (CourseTablePeriodResp.Data) data.getSerializableExtra("select_course_period");
                    if (selectedPeriod != null) {
                        resetEditState();
                        showPeriod(selectedPeriod);
                    }
                }
                break;
                //  //代课老师
                case 2: {
                    // Read only by submitSubstitution's type "2" branch, which sends nothing while
                    // it is null.
                    selectedUser = (SubstitutionCourseUserResp.User) data.getSerializableExtra("select_course_substitution_user");
                    showProgress(R.string.loading_data, true);
                    submitSubstitution(selectedMember);
                }
                break;
                //审核人
                case 16386: {
                    // memberList is replaced even when parsing yields null. In that case the label
                    // keeps its old text, and publishing is blocked whenever approval is required.
                    selectedMembers = GroupRelationInfo.parseInfoList(data.getStringExtra("text"));
                    if (selectedMembers != null) {
                        approvalValueView.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                    }
                    memberList = selectedMembers;
                }
                break;
                //调换
                case 3: {
                    String json = data.getStringExtra("json_string");
                    if (!StringUtils.isEmpty(json)) {
                        // The target cell returned by the exchange week picker is submitted only
                        // when a source cell has already been chosen.
                        TableResp.TableData.TableCell table = TableResp.TableData.TableCell.fromJson(json);
                        if (selectedMember != null && table != null) {
                            submitSubstitution(table);
                        }
                    }
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Every response handled here is assumed to carry a BaseResp; a code of 1 is treated as
        // success.
        BaseResp data = (BaseResp) response.getData();
        switch (requestId) {
            // 获取周课表
            case 15873: {
                dismissProgress();
                if (data != null && data.getCode() == 1) {
                    showCourseTable((TableResp) data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            case 15874: {
                dismissProgress();
                if (data != null && data.getCode() == 1) {
                    // The mode is set before drawing, so the next cell tap submits against the
                    // stored source cell.
                    substituteMode = true;
                    showCourseTable((TableResp) data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            // Both ids are handled the same way: on success the periods are loaded.
            case R.id.time_table_get_course_periods:
            case 15875: {
                dismissProgress();
                if (data != null && data.getCode() == 1) {
                    onPeriodsLoaded((CourseTablePeriodResp) data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            case 15876: {
                dismissProgress();
                if (data != null && data.getCode() == 1) {
                    // A successful cancellation clears both modes. If a week change started it,
                    // the picker reopens and the still-selected period is reloaded; otherwise, as
                    // after the discard dialog, the screen closes.
                    resetEditState();
                    if (pendingPeriodChange) {
                        pendingPeriodChange = false;
                        if (Utility.isNotEmpty(periods)) {
                            SelectCoursePeriodsFragment.start(this, 1, periods);
                        }
                        // The picker's result arrives later as request 1, so this reload uses the
                        // period that was current before the change.
                        showPeriod(selectedPeriod);
                    } else {
                        closeSelf();
                    }

                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            case 1026: {
                dismissProgress();
                if (data != null && data.getCode() == 1) {
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            case 15878: {
                dismissProgress();
                if (data != null && data.getCode() == 1) {
                    // 刷新一遍周课表
                    if (selectedPeriod != null) {
                        showPeriod(selectedPeriod);
                    }
                    // substituteMode is cleared, so later cell taps start a new source selection
                    // instead of submitting.
                    editMode = true;
                    substituteMode = false;
                    //是编辑模式, 开启提交按钮
                    ViewUtil.show(confirmButton);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    protected void loadSettings() {
        showProgress(R.string.loading_data, true);
        courseService.getTeacherMediationCoursePeriods(new WeakRefResponseListener(this));
    }

    private void onPeriodsLoaded(CourseTablePeriodResp response) {
        // The first period becomes current; for example, with [week A, week B], week A is shown.
        // An empty list keeps the previous selection.
        periods = response.datas;
        if (Utility.isNotEmpty(periods)) {
            selectedPeriod = periods.get(0);
            showPeriod(selectedPeriod);
        }
    }

    protected void showPeriod(CourseTablePeriodResp.Data periodInfo) {
        if (periodInfo != null) {
            String text = periodInfo.name;
            // A blank name keeps the previous label text.
            if (StringUtils.isNotBlank(text)) {
                titleDateView.setText(text);
            }
            startTime = periodInfo.startTime;
            endTime = periodInfo.endTime;
            // startTime and endTime are overwritten even when blank, but the table is requested
            // only when both are present.
            if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {
                showProgress(R.string.loading_data, true);
                requestSubstitution(startTime, endTime);
            }
        }
    }

    private void requestSubstitution(String startTime, String endTime) {
        showProgress();
        courseService.getTeacherMediationCourseTable(courseTableId, getUserId(), startTime, endTime, new WeakRefResponseListener(this));
    }

    @Override
    public void onCellClick(TableResp.TableData.TableCell member) {
        // Outside substituteMode, the tapped cell becomes the source lesson.
        if (!substituteMode) {
            //调换, 申请
            selectedMember = member;
            if ("1".equals(publishType)) {
                showProgress(R.string.loading_data, true);
                // Type "1": loads the exchange table for this cell within the current week and
                // shows the change button for picking another week.
                courseService.getTeacherExchangeCourseTable(String.valueOf(member.getId()), startTime, endTime, new WeakRefResponseListener(this));
                changeButton.setVisibility(View.VISIBLE);
            } else if ("2".equals(publishType)) {
                // Type "2": with cross-subject substitution, a course is picked through
                // SelectCourseFragment; otherwise a substitute teacher is picked. Both results
                // return under request code 2.
                if (substituteCrossSubject) {
                    //代课
                    startActivityForResult(SelectCourseFragment.createIntent(getActivity(), groupNumber, String.valueOf(member.getId()),
                            startTime, endTime), 2);
                } else {
                    SelectSubstituteTeacherFragment.start(this, 2, String.valueOf(member.getId()), startTime, endTime, null);
                }
            }
        } else {
            //代课
            showProgress(R.string.loading_data, true);
            // In substituteMode the tapped cell is the target. Without a source cell, nothing is
            // submitted.
            if (selectedMember != null) {
                submitSubstitution(member);
            }

        }
    }

    /**
     * The request goes from the selectedMember cell and current user to either a target cell (type
     * "1") or selectedUser (type "2"). It takes its group id from the target cell and is limited
     * to the current week.
     */
    private void submitSubstitution(TableResp.TableData.TableCell substituteMember) {
        SeatChangeRequest request = new SeatChangeRequest();
        SeatChangeRequest.SeatChangeApply apply = request.new SeatChangeApply();
        apply.setFromCellId(String.valueOf(selectedMember.getId()));
        apply.setGroupId(substituteMember.getGroupId());
        request.setGroupId(groupNumber);
        request.setUserId(getUserId());
        if ("1".equals(publishType)) {
            apply.setToCellId(String.valueOf(substituteMember.getId()));
        } else if ("2".equals(publishType)) {
            // In type "2" with no chosen teacher, it returns before the change button is hidden or
            // anything is sent.
            if (selectedUser == null) {
                return;
            }
            apply.setToUserId(selectedUser.userId);
        }
        changeButton.setVisibility(View.GONE);
        apply.setFromUserId(getUserId());
        apply.setType(publishType);
        apply.setStartDate(startTime);
        apply.setEndDate(endTime);
        request.setApply(apply);
        courseService.commitTeacherMediationCourse(request, new WeakRefResponseListener(this));

    }

    protected void showCourseTable(TableResp tableResp) {
        // Clearing first keeps the previous week's rows from staying under the new ones.
        timeTableView.clearTables();
        List<String> headers = tableResp.getTable().getTitles();
        if (Utility.isEmpty(headers)) {
            timeTableView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            timeTableView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            timeTableView.setCellClickListener(this);

            // Splits the usable width evenly among the columns. Example: a 1080px screen with a
            // 30px margin gives 1080 - 60 - 5 = 1015, and 7 headers give 1015 / 7 = 145px each.
            // The empty check above rules out division by zero.
            int winWidth = KeyboardUtils.getScreenWidth(getContext()) - 2 * getResources().getDimensionPixelOffset(R.dimen.pref_item_key_margin_left) - 5;
            int len = headers.size();
            int itemWidth = winWidth / headers.size();
            int[] headerWidth = new int[len];
            for (int i = 0; i < len; i++) {
                headerWidth[i] = itemWidth;
            }
            timeTableView.setHeaderData(headers.toArray(new String[headers.size()]), headerWidth);

            List<List<TableResp.TableData.TableCell>> datas = tableResp.getTable().getDatas();
            if (!Utility.isEmpty(datas)) {
                for (List<TableResp.TableData.TableCell> cells : datas) {
                    // Each row is appended in order; the cast requires the parsed rows to be
                    // ArrayList instances.
                    timeTableView.setBodyData((ArrayList<TableResp.TableData.TableCell>) cells);
                }
            }
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int resId) {
        //提交调课班级安排
        super.onLeftButtonClick(v, resId);
        if (editMode) {
            // Unless exchangeControlOn is set, at least one approver is required; otherwise a
            // toast is shown and nothing is published.
            if (!exchangeControlOn && Utility.isEmpty(memberList)) {
                ToastUtils.showShortRes(getActivity(), R.string.publish_approval_person_empty);
                return;
            } else {
                Message message = new Message();
                message.setStatus("1");
                String userId = getUserId();
                // The current user id must be numeric for Long.valueOf.
                message.setFromUserId(Long.valueOf(userId));
                Utility.fillMessageMember(getActivity(), message, groupNumber, userId);
                message.setIsPrivate("1");
                message.setFromClientId(MGApp.getClientId(getContext()));
                message.setRefId(MessageManager.newUuid());
                message.setType("1234");
                // The message carries the publish type and the current week's bounds, so the
                // receiver can tell which mediation and which dates it concerns.
                message.setMsgType(publishType);
                message.setGroupId(groupNumber);
                message.setStartDate(startTime);
                message.setEndDate(endTime);
                message.setToUsers(buildMemberPraises());
                MessageManager.getInstance(getAppContext()).publishMessage(message, userId, new WeakRefResponseListener(this));
                return;
            }
        }
    }

    /**
     * Turns each approver into a "to" Praise with status "3". A null memberList, which is possible
     * when exchangeControlOn is set, yields an empty list.
     */
    public List<Praise> buildMemberPraises() {
        List<Praise> praises = new ArrayList<>();
        for (GroupRelationInfo item : memberList != null ? memberList : new ArrayList<GroupRelationInfo>()) {
            Praise praise = new Praise();
            praise.setAvatar(item.getAvatarUrl());
            praise.setStatus("3");
            praise.setUserType(item.getUserType());
            praise.setName(item.getName());
            praise.setUserId(Long.valueOf(item.getUserId()));
            praise.setType("to");
            praises.add(praise);
        }
        return praises;
    }


    /**
     * Cancels the pending mediation for this course table and publish type.
     */
    private void requestCourseTable() {
        showProgress(R.string.loading_data, true);
        courseService.cancelMediationCourse(courseTableId,getUserId(),publishType,new WeakRefResponseListener(this));
    }

    /**
     * Outside editMode and substituteMode no dialog is shown and false is returned, letting the
     * normal back behaviour run. Otherwise the back press is consumed until the dialog is
     * answered.
     */
    private boolean showDiscardDialog() {
        boolean is = false;
        if (editMode || substituteMode) {
            loadingDialog3 = UIAction.createConfirmDialog(getActivity(), this);
            loadingDialog3.show();
            is = true;
        }
        return is;
    }

    @Override
    public boolean onBackPressed() {
        return showDiscardDialog();
    }

    @Override
    protected void onBackClick(View v, int resId) {
        if (!showDiscardDialog()) {
            super.onBackClick(v, resId);
        }
    }

    /**
     * The which argument is not checked, so any dialog button that reports to this listener starts
     * the cancellation.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        showProgress(R.string.loading_data, true);
        requestCourseTable();
    }

    /**
     * 重置编辑状态
     */
    private void resetEditState() {
        // Clears both modes and hides the confirm button. It is called before a new week is shown
        // and after a successful cancellation.
        editMode = false;
        substituteMode = false;
        ViewUtil.hide(confirmButton);
    }
}
