/*
 * Builds a fragment screen for composing and publishing a leave request inside a group. The user
 * picks the person on leave, an approver, a leave category (which may open a symptom picker) and
 * start and end class hours on a date picker. Once the activity exists, it loads cached leave
 * categories and schedule class hours, then asks for fresh copies; handleResponse swaps in what
 * comes back. Picks from other screens return through onActivityResult, and the category dialog
 * and date picker report through onItemSelected and onConfirm; all of them write shared fields
 * such as leavePerson, approver, leaveData, startTime and endTime. submitMessage checks those
 * fields in order, packs them into a LeaveMessageData and publishes it, and a successful publish
 * response closes the screen with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.model.SickRecord;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ScheduleTimesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.SelectSymptom;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 新的请假发布界面
 */
@FragmentName("PublishLeaveNewFragment")
public class PublishLeaveNewFragment extends BasePublishFragment
        implements PickerBase.PickerEventListener, OptionsDialog.OnItemSelectListener{
    /**
     * Row that opens the member picker for the person on leave; its click listener is set only for
     * some group types, and it is locked when the current member qualifies in onActivityCreated.
     */
    private View leavePersonItem;
    /**
     * Shows the leave person's name; submitMessage treats empty text here as "no person chosen".
     */
    private TextView leavePersonView;
    // 请假人
    private GroupRelationInfo leavePerson;

    // 审批人
    private TextView approverView;
    /**
     * Parsed from the member picker result (request code 426); submitMessage adds it as the single
     * receiver when it is set.
     */
    private GroupRelationInfo approver;
    /**
     * Passed through Utility.collectUserIds as the preselected ids when the approver picker opens.
     */
    private ArrayList<GroupRelationInfo> approvers;

    /**
     * Holds the category name or the composed symptom summary; submitMessage treats empty text as
     * "no leave type chosen".
     */
    private TextView leaveTypeView;

    // 开始结束时间的View
    private TextView startTimeView;
    /**
     * Text is written only after an end is accepted in onConfirm, or after the long-leave dialog
     * is confirmed.
     */
    private TextView endTimeView;

    // 日期选择控件
    private DateHourPicker datePicker;

    // 请假的开始课时
    private ScheduleTimesResp.TimeSlot startClassHour;
    // 请假的结束课时
    private ScheduleTimesResp.TimeSlot endClassHour;
    /**
     * After onConfirm this holds the chosen day at the start time of the chosen slot, not the bare
     * date from the picker.
     */
    private Date startTime;
    /**
     * After onConfirm this holds the chosen day at the end time of the chosen slot; it is set
     * before the long-leave dialog appears.
     */
    private Date endTime;
    // 是否在选择开始时间
    private boolean pickingStartTime;

    /**
     * Category last picked in the options dialog; the 306 result branch reads its name, and the
     * picker leaves it out of the list it shows.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * Created lazily on the first category pick and filled step by step (type, data, category ids,
     * remark, diagnosis, user, extension); submitMessage sends it as JSON and does nothing if it
     * is still null.
     */
    private SickRecord leaveData;

    // 请假类别的分类类型
    private static final String CATEGORY_TYPE_LEAVE = "25";

    /**
     * One confirmation dialog, created on first use and reused; onDestroyView dismisses it and
     * drops the reference.
     */
    private CustomDialog loadingDialog10;
    // 类别选择对话框
    private OptionsDialog categoryPicker;
    /**
     * Leave categories from the cache or the latest non-empty response; showCategoryPicker does
     * nothing while this is null or empty.
     */
    private ArrayList<CategoryResp.Category> categories;

    /**
     * Last symptom list parsed from the 306 result; it is reused to preselect symptoms,
     * temperature and remark the next time a category that opens the symptom screen is picked.
     */
    private ArrayList<CategoryResp.Category> symptomCategories;

    // 课程表信息
    private ScheduleTimesResp scheduleInfo;

    /**
     * Layout inflated by the base publish fragment for this screen.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.publish_leave;
    }

    /**
     * Title resource the base fragment shows for the leave screen.
     */
    @Override
    protected int getTitleRes() {
        return R.string.leave_title;
    }

    /**
     * Hint for the free-text content box, which submitMessage later moves into leaveData's
     * extension.
     */
    @Override
    protected int getHintRes() {
        return R.string.leave_content_hint;
    }

    /**
     * Content is optional here because the form fields carry the request; empty content is simply
     * not copied in submitMessage.
     */
    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    /**
     * Wires each form row to this fragment's onClick, labels the rows, and sets up the shared date
     * picker to work in class hours instead of clock hours.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 请假人
        leavePersonItem = view.findViewById(R.id.leave_person_item);
        // When getGroupType() is "5" the row gets no click listener and its arrow is hidden; for
        // every other type it opens the member picker.
        if(!"5".equals(getGroupType()))
            leavePersonItem.setOnClickListener(this);

        else
            leavePersonItem.findViewById(R.id.arrow).setVisibility(View.GONE);
        UIAction.setKeyTextRes(leavePersonItem, R.string.leave_person_title);
        leavePersonView = (TextView) leavePersonItem.findViewById(R.id.value);

        // 选择的请假类型项
        View item = view.findViewById(R.id.leave_type_item);
        item.setOnClickListener(this);
        UIAction.setKeyTextRes(item, R.string.leave_type_title);
        leaveTypeView = (TextView) item.findViewById(R.id.value);
        leaveTypeView.setSingleLine(true);
        // Category text uses the warning colour, so the chosen leave type stands out.
        leaveTypeView.setTextColor(getResources().getColor(R.color.text_warn));

        // 开始时间
        View startTimeItem = view.findViewById(R.id.start_time_item);
        startTimeItem.setOnClickListener(this);
        UIAction.setKeyTextRes(startTimeItem, R.string.leave_start_time);
        startTimeView = (TextView) startTimeItem.findViewById(R.id.value);

        // 结束时间
        View endTimeItem = view.findViewById(R.id.end_time_item);
        endTimeItem.setOnClickListener(this);
        UIAction.setKeyTextRes(endTimeItem, R.string.leave_end_time);
        endTimeView = (TextView) endTimeItem.findViewById(R.id.value);

        // 初始化日期选择控件
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // Future days must be selectable, since leave is usually requested ahead of time.
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        // Hour selection is turned off and class-hour selection on, so getSelectData returns a
        // TimeSlot instead of a clock hour.
        datePicker.setHourEnabled(false);
        datePicker.setClassHourEnadle(true);

        // 审批人
        View approvePersonView = view.findViewById(R.id.approveor_item);
        approvePersonView.setOnClickListener(this);
        TextView approveKey = (TextView) approvePersonView.findViewById(R.id.key);
        approveKey.setText(R.string.publish_approval_person);
        approverView = (TextView) approvePersonView.findViewById(R.id.value);
    }

    /**
     * Starts data loading once the activity exists: cached categories first, then network
     * refreshes for categories and the schedule. It also locks the leave person to the current
     * member when that member's user type is "4".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String uid = getUserId2();

        // 读缓存
        String categoryCacheName = CategoryLogic.buildCategoryFileName(uid, null, null, CATEGORY_TYPE_LEAVE, null, null, null, null);
        // Cache lookup uses the same file name builder as the request, keyed by user and the leave
        // category type.
        CategoryResp categoryResp =  Utility.loadCacheJson(getActivity(), getUserId2(), categoryCacheName, CategoryResp.class);

        // With no cache, or a cache without a timestamp, 0 is sent as the timestamp to the
        // category request.
        long cacheTs = 0;
        if (categoryResp != null) {
            if (categoryResp.getTs() != null) {
                cacheTs = categoryResp.getTs();
            }
            categories = categoryResp.getCategorys();
        }

        // Called before the requests so their responses reach handleResponse through the
        // weak-reference listener.
        initHandler();

        // 拉接口
        CategoryLogic categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
        categoryLogic.requestCategoryList(uid, cacheTs, CATEGORY_TYPE_LEAVE, new WeakRefResponseListener(this));

        // 拉课表数据
        loadSchedule();

        ContentQueries.GroupMember groupMember = ContentQueries.GroupMember.queryMember(getActivity(), getGroupNumber(), uid, uid);
        // A member with user type "4" can only file leave for themselves: the row stops responding
        // to clicks, loses its arrow and is filled from the member record.
        if(groupMember != null && "4".equals(groupMember.getUserType())) {
            leavePersonItem.setClickable(false);
            leavePersonItem.findViewById(R.id.arrow).setVisibility(View.GONE);
            leavePersonView.setText(StringUtils.nullToEmpty(groupMember.getName()));
            leavePerson = new GroupRelationInfo();
            leavePerson.setUserId(groupMember.getPersonId());
            leavePerson.setName(groupMember.getName());
        }
    }

    /**
     * Reports unsaved input when a person or leave type is shown, either time is set, or the base
     * fragment holds content; the approver is not counted.
     */
    @Override
    protected boolean hasContent() {
        if (!StringUtils.isEmpty(leavePersonView.getText().toString().trim())
                || !StringUtils.isEmpty(leaveTypeView.getText().toString().trim())
                || startTime != null || endTime != null || super.hasContent()) {
            return true;
        }
        return false;
    }

    /**
     * Handles the three picker results by request code: 305 for the leave person, 426 for the
     * approver and 306 for symptoms. Other codes go to the base fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can come back after the fragment is detached, and touching its views then would
        // fail.
        if (!isAdded())
            return;
        if (resultCode != Activity.RESULT_OK) {
            // If the symptom screen is left without OK, the category choice is cleared, so
            // submitMessage's leave-type check stops submission until a category is picked again.
            if (306 == requestCode) {
                selectedCategory = null;
                leaveTypeView.setText("");
            }

            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 305:
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // A result that parses to null clears the shown name, but leavePerson then
                        // stays null.
                        leavePerson = GroupRelationInfo.parseInfo(text);
                        if (leavePerson != null) {
                            leavePersonView.setText(StringUtils.nullToEmpty(leavePerson.getName()));
                        } else {
                            leavePersonView.setText("");
                        }
                    }
                }
                break;
            case 426:
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // A result that parses to null leaves the earlier approver and its text as
                        // they were.
                        approver = GroupRelationInfo.parseInfo(text);
                        if (approver != null) {
                            approverView.setText(StringUtils.nullToEmpty(approver.getName()));
                        }
                    }
                }
                break;
            case 306:
                // selectedCategory must still be set, since its name heads the composed text;
                // leaveData was created by the same pick that launched this screen.
                if (data != null && selectedCategory != null) {
                    String text = data.getStringExtra("text");
                    ArrayList<CategoryResp.Category> symptomCategories;
                    if (!StringUtils.isEmpty(text)) {
                        try {
                            // The symptom screen returns its selection as a JSON array of
                            // categories; malformed JSON is treated like an empty selection.
                            symptomCategories = GsonUtil.getGson().fromJson(text, new TypeToken<ArrayList<CategoryResp.Category>>() {
                            }.getType());
                        } catch (Exception e) {
                            symptomCategories = null;
                            e.printStackTrace();
                        }
                    } else {
                        symptomCategories = null;
                    }

                    this.symptomCategories = symptomCategories;
                    // With no symptoms chosen, the view text is cleared but leaveData keeps the
                    // bare category name and no category ids.
                    if (symptomCategories == null || symptomCategories.isEmpty()) {
                        leaveTypeView.setText("");
                        leaveData.setData(StringUtils.nullToEmpty(selectedCategory.getName()));
                        leaveData.setCategoryIds("");
                        break;
                    }

                    // Builds a summary "name：item、item" and a comma-joined id list. For example,
                    // category "Sick" with symptoms A (id 3) and B (id 7) gives "Sick：A、B" and
                    // "3,7".
                    StringBuilder sb = new StringBuilder();
                    StringBuilder categoryIds = new StringBuilder();
                    sb.append(StringUtils.nullToEmpty(selectedCategory.getName())).append("：");
                    for (CategoryResp.Category c : symptomCategories) {
                        // Status "2" entries go through the temperature_name_fmt format with their
                        // name and extension; status "5" entries add their extension text and also
                        // become leaveData's remark.
                        if ("2".equals(c.getStatus())) {
                            sb.append(getString(R.string.temperature_name_fmt, c.getName(), c.getExtension()));
                        } else if ("5".equals(c.getStatus())) {
                            sb.append(StringUtils.nullToEmpty(c.getExtension()));
                            leaveData.setRemark(StringUtils.nullToEmpty(c.getExtension()));
                        } else {
                            sb.append(StringUtils.nullToEmpty(c.getName()));
                        }
                        sb.append("、");

                        categoryIds.append(String.valueOf(c.getId())).append(",");
                    }
                    // Drops the trailing "、" and ",". This is safe because the list was checked as
                    // non-empty above, so each builder has at least one separator.
                    sb.deleteCharAt(sb.length() - 1);
                    categoryIds.deleteCharAt(categoryIds.length() - 1);
                    // Diagnosis extras are optional. Their text is added to the summary, the id is
                    // stored when present, and the text is stored in leaveData only when the
                    // status extra is "7".
                    if (data.hasExtra("diagnosisCauseId")) {
                        String diagnosisCauseId = data.getStringExtra("diagnosisCauseId");
                        String diagnosisTxt = data.getStringExtra("diagnosisCauseText");
                        String diagnosisStatus = data.getStringExtra("status");
                        if (!StringUtils.isEmpty(diagnosisTxt)) {
                            sb.append(getString(R.string.leave_diagonse_fmt, StringUtils.nullToEmpty(diagnosisTxt)));
                        }
                        if (!StringUtils.isEmpty(diagnosisCauseId)) {
                            leaveData.setDiagnosisCauseId(diagnosisCauseId);
                        }
                        if ("7".equals(diagnosisStatus)) {
                            leaveData.setDiagnosisCauseText(StringUtils.nullToEmpty(diagnosisTxt));
                        }
                    }

                    leaveData.setData(sb.toString());
                    leaveData.setCategoryIds(categoryIds.toString());
                    leaveTypeView.setText(leaveData.getData());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Dispatches taps on the form rows; taps on other views go to the base fragment.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.start_time_item) {
            // Set before any checks, so onConfirm knows which field the shared picker is filling.
            pickingStartTime = true;
            // Without schedule class hours the picker has no slots to offer, so it warns and tries
            // to load the schedule again.
            if (scheduleInfo == null) {
                showLongToastRes(R.string.not_get_schedule_info);
                loadSchedule();
            } else {
                Date startDate = startTime;
                if (startDate == null) {
                    startDate = new Date();
                }
                datePicker.setTitleText(getString(R.string.leave_start_time));
                datePicker.setDate(startDate);
                datePicker.showAfterHidingKeyboard();
            }
        } else if (id == R.id.end_time_item) {
            pickingStartTime = false;
            // An end can only be picked after a start, since the end picker starts on the start
            // day and onConfirm compares against startTime.
            if (startTime == null && startClassHour == null) {
                showLongToastRes(R.string.meeting_start_time_toast);
            } else if (scheduleInfo == null) {
                showLongToastRes(R.string.not_get_schedule_info);
                loadSchedule();
            } else {
                Date endDate = endTime;
                // With no end yet, the picker opens on the start day; selectLastClassHour then
                // preselects the last slot.
                if (endTime == null) {
                    Calendar endTimeCalendar = Calendar.getInstance();
                    endTimeCalendar.setTime(startTime);
                    endDate = endTimeCalendar.getTime();
                }
                datePicker.setTitleText(getString(R.string.leave_end_time));
                datePicker.setDate(endDate);
                datePicker.selectLastClassHour();
                datePicker.showAfterHidingKeyboard();
            }
        } else if (id == R.id.leave_person_item) {
            // The current leave person, if any, is passed so the member picker shows them as
            // already selected.
            ArrayList<String> selectedUserIds = null;
            if (leavePerson != null) {
                selectedUserIds = new ArrayList<>();
                selectedUserIds.add(String.valueOf(leavePerson.getUserId()));
            }
            Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(),
                    getGroupNumber(), getGroupName(), false, null, selectedUserIds);
            // Selection type 4 and request code 305 pair this picker with the 305 branch of
            // onActivityResult.
            GroupMembers.putSelectType(intent, 4);
            startActivityForResult(intent, 305);
            datePicker.hide();
        } else if (id == R.id.leave_type_item) {
            // The picker is hidden first, so it does not stay open behind the category dialog.
            datePicker.hide();
            showCategoryPicker();
        }else if(id==R.id.approveor_item){
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, Utility.collectUserIds(approvers), null);
            // Selection type 14 with request code 426 routes the chosen member to the approver
            // branch of onActivityResult.
            GroupMembers.putSelectType(intent, 14);
            startActivityForResult(intent, 426);
        } else {
            super.onClick(view);
        }
    }

    /**
     * 读取缓存的课表信息，并请求最新的课表信息
     */
    private void loadSchedule() {
        // Loading happens only when this lookup yields a non-empty id. Otherwise nothing is read
        // or requested, and scheduleInfo stays as it was.
        String cTime = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2()).getPId();
        if (!StringUtils.isEmpty(cTime)) {
            ArrayList<ContentQueries.GroupInfo2> scheduleInfoLsList = ContentQueries.GroupInfo2.queryType5List(getActivity(), ProviderUris.Group2.uri, getUserId2());
            String cScheduleTime = null;
            if (scheduleInfoLsList != null && !scheduleInfoLsList.isEmpty()) {
                // Scans for an entry whose id matches cTime, ignoring case, and keeps its number;
                // when several match, the last one wins.
                for (ContentQueries.GroupInfo2 scheduleInfoLs : scheduleInfoLsList) {
                    cScheduleTime = !StringUtils.isEmpty(scheduleInfoLs.getPId()) && StringUtils.isSameIgnoreCase(scheduleInfoLs.getPId(), cTime) ? scheduleInfoLs.getNumber() : cScheduleTime;
                }
            }

            // With no matching entry, the group number itself is used as the schedule key.
            if (StringUtils.isEmpty(cScheduleTime)) {
                cScheduleTime = groupNumber;
            }
            String fileName = CategoryLogic.buildCategoryFileName(
                    getUserId2(), cScheduleTime, "", "schedule_infos", "", "", "", "");
            // Cached class hours are shown at once, so the pickers work before the network reply
            // arrives.
            ScheduleTimesResp scheduleTimesResp = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, ScheduleTimesResp.class);
            if (scheduleTimesResp != null) {
                scheduleInfo = scheduleTimesResp;
                showClassHours(scheduleTimesResp);
            }

            CategoryLogic categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
            // Fresh schedule data comes back to handleResponse, which replaces scheduleInfo and
            // the picker's class hours.
            categoryLogic.requestScheduleInfos(getUserId2(), "schedule_infos", cScheduleTime, true, new WeakRefResponseListener(this));
        }
    }

    /**
     * 请假时间超过一周时弹出确认对话框
     */
    private void showLongLeaveDialog() {
        // Does nothing while the dialog is already showing, so repeated confirms do not stack
        // dialogs.
        if (loadingDialog10 == null || !loadingDialog10.isShowing()) {
            if (loadingDialog10 == null) {
                loadingDialog10 = UIAction.createMgDialog(getActivity());
                loadingDialog10.setMessageStringRes(R.string.leave_time_more_than_a_week);
                loadingDialog10.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.meeting_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (endTimeView != null) {
                            // endTime and endClassHour were already set by onConfirm before this
                            // dialog opened; this button only writes the end text and closes the
                            // picker.
                            String endTimeStr = (DateTimeUtil.isCurrentYear(endTime) ? DateTimeUtil.formatMonthDay(endTime) : DateTimeUtil.formatDateOnly(endTime)) +
                                    " " + StringUtils.nullToEmpty(endClassHour.getName());

                            endTimeView.setText(endTimeStr);
                        }

                        if (datePicker != null) {
                            datePicker.hide();
                        }
                    }
                });
                // Cancel only closes the dialog; the end view keeps its earlier text and the
                // picker stays open.
                loadingDialog10.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.meeting_cancel), null);
            }
            loadingDialog10.show();
        }
    }

    /**
     * 显示请假的类别
     */
    private void showCategoryPicker() {
        // Nothing is shown when no categories have loaded yet, and no message tells the user why.
        final ArrayList<CategoryResp.Category> categoryList = categories;
        if (categoryList != null && !categoryList.isEmpty()) {
            if (categoryPicker == null) {
                categoryPicker = new OptionsDialog(getActivity());
                categoryPicker.setItemListener(this);
            }

            final ArrayList<OptionsDialog.OptionItem> optionItems = new ArrayList<OptionsDialog.OptionItem>();
            // The selected category is left out by id, so picking again always switches to a
            // different one.
            for (CategoryResp.Category category : categoryList) {
                if (selectedCategory != null && category.getId().equals(selectedCategory.getId())) {
                    continue;
                }
                OptionsDialog.OptionItem item = OptionsDialog.obtainItemWithData(categoryPicker, 0, category.getName(), category);
                optionItems.add(item);
            }
            // The trailing item with id 100 acts as cancel; onItemSelected ignores that id.
            optionItems.add(OptionsDialog.obtainItem(categoryPicker, 100, getString(R.string.cancel)));
            // Items from the last showing are recycled before the new list is set, since the
            // dialog is reused.
            categoryPicker.recycleItems();
            categoryPicker.setItems(optionItems);
            categoryPicker.show();
        }

    }

    /**
     * Handles a pick from the category dialog. Every real pick records the category and its type
     * in leaveData; what happens next depends on the category's status.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == categoryPicker) {
            switch (item.getId()) {
                case 100:
                    break;
                default: {
                    final CategoryResp.Category c = (CategoryResp.Category) item.getData();
                    // Only the cancel item lacks data, and it is already handled by id 100.
                    if (c == null) {
                        return;
                    }
                    selectedCategory = c;
                    if (leaveData == null) {
                        leaveData = new SickRecord();
                    }
                    leaveData.setType(c.getType());
                    // Status "2" opens the symptom screen with request code 306. Earlier symptoms
                    // supply the preselected ids, a temperature overriding the resource default,
                    // and a remark.
                    if ("2".equals(c.getStatus())) {
                        String defaultTemperature = getString(R.string.default_temperature);

                        ArrayList<String> s = null;
                        String remark = "";
                        if (symptomCategories != null && !symptomCategories.isEmpty()) {
                            s = new ArrayList<>();

                            for (CategoryResp.Category c1 : symptomCategories) {
                                if (c1.getId() != null) {
                                    s.add(String.valueOf(c1.getId()));
                                    if ("2".equals(c1.getStatus())) {
                                        defaultTemperature = c1.getExtension();
                                    }

                                    if ("5".equals(c1.getStatus())) {
                                        remark  = c1.getExtension();
                                    }

                                }
                            }
                        }
                        Intent intent = SelectSymptom.createIntent(getActivity(), s, getGroupNumber(), getString(R.string.symptom_title));
                        SelectSymptom.putAttendance(intent, true);
                        SelectSymptom.putData(intent, defaultTemperature);
                        SelectSymptom.putRemark(intent, remark);
                        SelectSymptom.putExtraLeave(intent,true);
                        startActivityForResult(intent, 306);
                    } else {
                        // Status "3" needs no further input: the category name becomes both the
                        // shown text and leaveData's data. For other statuses, the shown text is
                        // left as it was.
                        if ("3".equals(c.getStatus())) {
                            leaveTypeView.setText(StringUtils.nullToEmpty(c.getName()));
                            leaveData.setData(StringUtils.nullToEmpty(c.getName()));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called when the picker confirms a day and class hour; it checks the choice against the other
     * bound and commits it to the field that pickingStartTime names.
     */
    @Override
    public void onConfirm() {
        if (datePicker != null) {
            Date selectedDate = datePicker.getDate();
            if (selectedDate != null) {
                ScheduleTimesResp.TimeSlot timeSlot = datePicker.getSelectData();
                // A confirm with no slot chosen is ignored and the picker stays open.
                if (timeSlot != null) {
                    if (pickingStartTime) {
                        // A start (the date at the slot's start time) equal to or after the chosen
                        // end is rejected and the picker stays open; with no end set yet, any start
                        // is accepted.
                        Date start = DateTimeUtil.parseDateHourMinute(DateTimeUtil.formatDateOnly(selectedDate)
                                + " " + StringUtils.nullToEmpty(timeSlot.getStart()));
                        if (endTime != null && (endTime.before(start) || start.equals(endTime))) {
                            showLongToastRes(R.string.meeting_start_before_end_toast);
                        } else {
                            datePicker.hide();
                            // startTime is set to the bare date here only so the label can be
                            // formatted, then it is replaced by the same day at the slot's start
                            // time; a slot starting at 08:00 gives that day at 08:00.
                            startTime = selectedDate;
                            startClassHour = timeSlot;
                            startTimeView.setText((DateTimeUtil.isCurrentYear(startTime)
                                    ? DateTimeUtil.formatMonthDay(startTime) : DateTimeUtil.formatDateOnly(startTime))
                                    + " " + StringUtils.nullToEmpty(startClassHour.getName()));
                            startTime = DateTimeUtil.parseDateHourMinute(DateTimeUtil.formatDateOnly(startTime)
                                    + " " + StringUtils.nullToEmpty(startClassHour.getStart()));
                        }
                    } else {
                        if (startTime != null) {
                            // The end is compared using the slot's end time, so a single slot on
                            // the start day (start 08:00, end 08:45) is a valid range.
                            Date end = DateTimeUtil.parseDateHourMinute(DateTimeUtil.formatDateOnly(selectedDate) + " " + StringUtils.nullToEmpty(timeSlot.getEnd()));
                            // An end equal to or before the start is rejected, and the end chosen
                            // before stays.
                            if (startTime.equals(end) || end.before(startTime)) {
                                showLongToastRes(R.string.meeting_end_before_start_toast);
                            } else {
                                endTime = end;
                                endClassHour = timeSlot;
                                // Ranges longer than a week need confirmation: the picker stays
                                // open and the end text waits for the dialog's continue button.
                                if (DateTimeUtil.isOverAWeekApart(startTime, endTime)) {
                                    showLongLeaveDialog();
                                } else {
                                    datePicker.hide();
                                    endTimeView.setText((DateTimeUtil.isCurrentYear(endTime)
                                            ? DateTimeUtil.formatMonthDay(endTime) : DateTimeUtil.formatDateOnly(endTime))
                                            + " " + StringUtils.nullToEmpty(endClassHour.getName()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancelling the picker only hides it; start and end values chosen earlier are kept.
     */
    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * The reused dialog belongs to the old view's activity, so it is dismissed and dropped, and a
     * new one is built next time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog10 != null) {
            if (loadingDialog10.isShowing()) {
                loadingDialog10.dismiss();
            }
            loadingDialog10 = null;
        }
    }

    /**
     * Checks the form in the order person, approver, type, start, end, showing the first missing
     * item as a toast. It then builds and publishes the leave message.
     */
    @Override
    protected void submitMessage() {
        if (StringUtils.isEmpty(leavePersonView.getText().toString())) {
            showLongToastRes(R.string.leave_person_tip);
            return;
        }
        if (StringUtils.isEmpty(approverView.getText().toString())) {
            showLongToastRes(R.string.please_selected_approval_person);
            return;
        }
        if (StringUtils.isEmpty(leaveTypeView.getText().toString())) {
            showLongToastRes(R.string.leave_type_tip);
            return;
        }
        // Each time check passes if either the date or the class hour is set.
        if (startTime == null && startClassHour == null) {
            showLongToastRes(R.string.meeting_start_time_toast);
            return;
        }
        if (endTime == null && endClassHour == null) {
            showLongToastRes(R.string.meeting_end_time_toast);
            return;
        }

        // With no category ever picked, leaveData is null and submission silently does nothing.
        if (leaveData != null) {
            leaveData.setUserId(leavePerson.getUserIdNumber());
            leaveData.setName(StringUtils.nullToEmpty(leavePerson.getName()));

            // buildMessage(true) comes from the base fragment; a null result stops submission.
            Message message = buildMessage(true);
            if (message != null) {
                hideKeyboard();

                // The free-text content is moved into the leave record's extension and removed
                // from the message body.
                if(!StringUtils.isEmpty(message.getContent())) {
                    leaveData.setExtension(message.getContent());
                    message.setContent(null);
                }

                LeaveMessageData data = new LeaveMessageData();

                // The leave record travels as a single JSON string in the table data.
                Message.TableData tableData = new Message.TableData();
                List<String> datas = new ArrayList<String>();
                datas.add(leaveData.toJson());
                tableData.setData(datas);
                data.setTable(tableData);
                data.setGroupNumber(getGroupNumber());
                data.setUuid(MessageManager.newUuid());
                fillSignature(data);
                Utility.fillMessageSender(data);
                data.setMessageType(getMessageType());
                List<MsgTime> msgTime = new ArrayList<MsgTime>();
                // Start and end go as GMT-formatted times tagged "start" and "end".
                if (startTime != null) {
                    MsgTime msgTime1 = new MsgTime();
                    msgTime1.setType("start");
                    msgTime1.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), startTime));
                    msgTime.add(msgTime1);
                }
                if (endTime != null) {
                    MsgTime msgTime1 = new MsgTime();
                    msgTime1.setType("end");
                    msgTime1.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), endTime));
                    msgTime.add(msgTime1);
                }
                data.setMsgTimes(msgTime);

                // Class hours go separately as fields tagged "start" and "end", with the slot name
                // and its section index as the value.
                List<LeaveMessageData.LeaveMessageField> datas2 = new ArrayList<LeaveMessageData.LeaveMessageField>();
                if (startClassHour != null) {
                    LeaveMessageData.LeaveMessageField startPart = new LeaveMessageData.LeaveMessageField();
                    startPart.setName(startClassHour.getName());
                    startPart.setValue(String.valueOf(startClassHour.getSectionIndex()));
                    startPart.setType("start");
                    datas2.add(startPart);
                }
                if (endClassHour != null) {
                    LeaveMessageData.LeaveMessageField endPart = new LeaveMessageData.LeaveMessageField();
                    endPart.setName(endClassHour.getName());
                    endPart.setValue(String.valueOf(endClassHour.getSectionIndex()));
                    endPart.setType("end");
                    datas2.add(endPart);
                }
                data.setDatas(datas2);

                // The approver is sent as the only receiver, a Praise entry of type "to"; with no
                // approver the receivers are not set.
                if(approver != null){
                    LinkedList<Praise> approverInfo = new LinkedList<>();
                    Praise praise = new Praise();
                    praise.setUserId(approver.getUserIdNumber());
                    praise.setName(approver.getName());
                    praise.setAvatar(approver.getAvatarUrl());
                    praise.setType("to");
                    praise.setUserType(approver.getUserType());
                    approverInfo.add(praise);
                    data.setReceivers(approverInfo);
                }

                // The handler is set up again before publishing so the reply reaches
                // handleResponse; the progress dialog cannot be cancelled.
                initHandler();
                showProgress(R.string.submitting_data, false);
                MessageManager.getInstance(getActivity().getApplicationContext()).publishLeaveMessage(data, getUserId2(), true, new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Passes class hours to the picker only when the schedule has at least one slot, so an empty
     * reply keeps the slots already shown.
     */
    private void showClassHours(ScheduleTimesResp scheduleTimesResp) {
        List<ScheduleTimesResp.TimeSlot> classHoursList = scheduleTimesResp.getTimes();
        if (classHoursList != null && !classHoursList.isEmpty() && datePicker != null) {
            datePicker.setClassHoursList(classHoursList);
        }
    }

    /**
     * The picker is hidden after a deferral when the page changes, so it does not stay over
     * another page.
     */
    @Override
    public void onPageChanged(int page) {
        super.onPageChanged(page);
        datePicker.hideDeferred();
    }

    /**
     * 处理应答数据
     */
    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; those are dropped.
        if (!isAdded())
            return;

        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            // A successful category reply replaces the list only when it is non-empty, so an empty
            // reply keeps the cached categories.
            case 1280:
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categories = resp.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        this.categories = categories;
                    }
                }
                break;
            case 1302:
                ScheduleTimesResp scheduleTimesResp = (ScheduleTimesResp) response.getData();
                // A successful schedule reply makes the pickers usable; a failed one shows the
                // response error and leaves scheduleInfo as it was.
                if (scheduleTimesResp != null && scheduleTimesResp.getCode() == 1) {
                    scheduleInfo = scheduleTimesResp;
                    showClassHours(scheduleTimesResp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 1026:
                MessageListResp publishMsgResp = (MessageListResp) response.getData();
                // A successful publish closes the screen with an empty OK result. On failure the
                // error is shown and lastSubmitTime is stamped with the current time.
                if (publishMsgResp != null && publishMsgResp.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    lastSubmitTime = System.currentTimeMillis();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
}
