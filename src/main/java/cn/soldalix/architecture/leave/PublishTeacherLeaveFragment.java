/*
 * Runs a publish form for a leave or meeting request. The user picks the absent person, an
 * approver or lists of approvers and executors, a category, and a start and end; the form turns
 * these into a Message for the PublishApprovalFragment send flow. Times are picked either as free
 * date-times (hourMode) or as class-hour slots from a schedule, read first from a local cache and
 * then from the server. onActivityCreated sets that mode and schoolMode from stored records. The
 * picker calls back onConfirm, which fills the start and end state that validateLeave and
 * buildMessage later read; picks from other screens return through onActivityResult by request
 * code, and server replies through handleResponse by request id. In slot mode submitMessage builds
 * the message itself, and when it carries media uploadAndSend publishes the prepared
 * LeaveMessageData once pendingIndex reaches the media count.
 */
package cn.soldalix.architecture.leave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.approval.SelectDocumentApprovalPerFragment;
import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.model.SickRecord;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ScheduleTimesResp;
import cn.soldalix.groups.logic.transport.data.TeacherLeaveResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishApprovalFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 教师 -- 请假
 */
@FragmentName("PublishTeacherLeaveFragment")
public class PublishTeacherLeaveFragment extends PublishApprovalFragment implements PickerBase.PickerEventListener {
    // 开始 -- (时间)
    private TextView startTimeValue;
    // 结束 -- (时间)
    private TextView endTimeValue;
    // 时间选择器
    private DateHourPicker datePicker;

    // 开始时间
    private Date startDate;
    // 结束时间
    private Date endDate;
    // 是否正在选择开始时间。true：开始时间，false：结束时间
    private boolean pickingStart;

    /**
     * Schedule reply taken from the cache in loadScheduleInfo or from the server reply under
     * request id 1302. While it is null in slot mode, pickStartTime and pickEndTime show a toast
     * and reload instead of opening the picker.
     */
    private ScheduleTimesResp scheduleInfo;

    /**
     * Class-hour slot chosen for the start by applyPickedDate in slot mode. fillLeaveData writes
     * its name and id as the "start" field, and the meeting branch of validateLeave requires it
     * when hourMode is false.
     */
    private ScheduleTimesResp.TimeSlot startSlot;

    /**
     * End counterpart of startSlot, written as the "end" field by fillLeaveData.
     */
    private ScheduleTimesResp.TimeSlot endSlot;

    // true：按时间选择，false：按课时选择
    private boolean hourMode = true;

    /**
     * Slot-mode message built by fillLeaveData. buildMessage returns it for meeting apps, and
     * uploadAndSend publishes it after the media step.
     */
    private LeaveMessageData leaveMessage;

    /**
     * Holds 1 or 2; onActivityCreated sets 2 only for leave apps whose stored role is type two or
     * three. Mode 2 makes loadScheduleInfo always ask the server, makes loadGroupData request the
     * child list, blocks applyGroupMembers, and selects filter 4 instead of 13 in the leave-person
     * picker.
     */
    private Integer schoolMode = 1;
    private CustomDialog dialog;

    /**
     * Number of the group whose schedule and stored settings are read. It is resolved by matching
     * local group records on their PId, falls back to groupNumber, and is then reused by
     * loadScheduleInfo.
     */
    private String scheduleGroupNumber;
    // 选中的审批人列表
    private List<GroupRelationInfo> approvalMembers;
    // 选中的执行人列表
    private List<GroupRelationInfo> executorMembers;

    /**
     * Label for the absent person; validateLeave and hasContent read its text, not leavePerson, to
     * decide whether a person is set.
     */
    private TextView leavePersonValue;
    /**
     * Replaced on every pick; initSickRecord copies its refId, name and type into sickRecord.
     */
    private GroupRelationInfo leavePerson;//添加的请假人
    /**
     * Single approver for leave apps, parsed from the result of request 426. buildLeaveMessage
     * sends it as the only "to" user, and isMembersEmpty treats its absence as missing members
     * when approval is needed.
     */
    private GroupRelationInfo approver;
    /**
     * Category list last returned by the leave-type screen; openLeaveType sends it back to that
     * screen as JSON under "time_desc".
     */
    private List<CategoryResp.Category> selectedCategories;
    /**
     * Record serialized with Gson as the single row of the message table, filled from the leave
     * person, the chosen categories and the remark text.
     */
    private SickRecord sickRecord;
    /**
     * Start slot picked through applyPickedSlot (leave apps in slot mode). buildLeaveMessage
     * writes it as the "start" field, and validateLeave accepts it in place of startDate.
     */
    private ScheduleTimesResp.TimeSlot startClassHour;
    /**
     * End counterpart of startClassHour, written as the "end" field and accepted in place of
     * endDate.
     */
    private ScheduleTimesResp.TimeSlot endClassHour;
    /**
     * Last member list passed to applyGroupMembers, kept so that request 16387 can apply it again
     * after the superclass handles that result.
     */
    private List<GroupRelationInfo> teacherLeavePersons;
    /**
     * Set in onActivityCreated from the stored "m_student_leave_isapprove" flag, where "1" means
     * true. It shows the approver row and makes a missing approver block sending.
     */
    private boolean needApproval;
    /**
     * Built once by ensureParameterEntity from the group id, name and number, then reused for
     * every approver or executor picker.
     */
    private ParameterEntity parameterEntity;

    /**
     * Only delegates to handleTimeModeChanged; onActivityCreated has already read hourMode from
     * stored records.
     */
    private void restoreTimeModeFromStorage() {
        handleTimeModeChanged();
    }

    /**
     * Keeps exactly one picker mode on. hourMode enables hour picking; otherwise class-hour
     * picking is enabled and the schedule is loaded so the picker has slots to show.
     */
    private void handleTimeModeChanged() {
        if (hourMode) {
            datePicker.setHourEnabled(true);
            datePicker.setClassHourEnadle(false);
        } else {
            datePicker.setHourEnabled(false);
            datePicker.setClassHourEnadle(true);
            loadScheduleInfo();
        }
    }

    /**
     * Builds the message sent for leave apps as a fresh LeaveMessageData holding the sick-record
     * table, the start and end times, the picked class hours as typed fields and the single
     * approver. Apart from type and isPrivate, no field of v is copied, and the method never
     * returns null.
     */
    @Nullable
    private LeaveMessageData buildLeaveMessage(Message v, Message.TableData tableData) {
        LeaveMessageData info = new LeaveMessageData();
        info.setTable(tableData);
        List<MsgTime> timeArrayList = new ArrayList<>();
        // Times are rebuilt from startDate and endDate rather than taken from buildMessage, in the
        // same start-then-end order.
        fillTimes(timeArrayList);
        info.setTimes(timeArrayList);
        List<LeaveMessageData.LeaveMessageField> datas = new ArrayList<>();
        // Each picked class hour becomes a field typed "start" or "end" whose value is the slot id
        // as text; a missing one is left out.
        if (startClassHour != null) {
            LeaveMessageData.LeaveMessageField data = new LeaveMessageData.LeaveMessageField();
            data.setName(startClassHour.getName());
            data.setValue(String.valueOf(startClassHour.getId()));
            data.setType("start");
            datas.add(data);
        }
        if (endClassHour != null) {
            LeaveMessageData.LeaveMessageField data = new LeaveMessageData.LeaveMessageField();
            data.setName(endClassHour.getName());
            data.setValue(String.valueOf(endClassHour.getId()));
            data.setType("end");
            datas.add(data);
        }
        info.setDatas(datas);
        // With no approver picked, toUsers stays unset; validateLeave demands one only when
        // needApproval is true and appCategoryId is not "1".
        if (approver != null) {
            LinkedList<Praise> praises = new LinkedList<>();
            Praise praise = new Praise();
            praise.setRefId(approver.getRefId());
            praise.setName(approver.getName());
            praise.setAvatar(approver.getAvatar());
            praise.setType("to");
            praise.setUserType(approver.getUserType());
            praises.add(praise);
            info.setToUsers(praises);
        }
        // The extension becomes "3" here, since this method is reached only for leave apps.
        setApproveType(info);
        info.setType(v.getType());
        if (!StringUtils.isEmpty(v.getIsPrivate())) {
            info.setIsPrivate(v.getIsPrivate());
        }
        return info;
    }

    /**
     * Makes gm the absent person: it sets the label, creates a GroupRelationInfo with gm's user id
     * and name, and seeds sickRecord from it. A category already chosen is copied into the
     * record's data. A null gm leaves everything unchanged.
     */
    private void applyLeavePerson(ContentQueries.GroupMember gm) {
        if (gm != null) {
            leavePersonValue.setText(StringUtils.nullToEmpty(gm.getName()));
            leavePerson = new GroupRelationInfo();
            leavePerson.setUserId(gm.getUserId());
            leavePerson.setName(gm.getName());
            initSickRecord();
            if (categoryName != null) {
                sickRecord.setData(categoryName);
            }
        }
    }

    /**
     * Applies the leave-type result: s is a JSON list of chosen items, and the "category_name"
     * extra holds the parent category as JSON. With no items, only the parent's name, id and
     * status are used. Otherwise, parent P with ordinary items A (id 3) and B (id 7) gives the
     * label "P:A、B" and the id list "3,7", and categoryId ends as the last item's id, 7.
     */
    private void applyCategories(String s, Intent data) {
        List<CategoryResp.Category> categories = Utility.parseJsonList(s, CategoryResp.Category.class);
        String temp = data.getStringExtra("category_name");
        CategoryResp.Category category = GsonUtil.getGson().fromJson(temp, CategoryResp.Category.class);
        selectedCategories = categories;
        // Created here because this result can arrive before any leave person has seeded the
        // record.
        if (sickRecord == null) {
            sickRecord = new SickRecord();
        }
        if (Utility.isEmpty(selectedCategories)) {
            if (category != null) {
                String name = category.getName();
                typeValue.setText(name);
                categoryId = String.valueOf(category.getId());
                categoryName = name;
                sickRecord.setData(name);
                sickRecord.setType(category.getStatus());
            }
        } else {
            sickRecord.setType(category.getStatus());
            StringBuilder sBuilder = new StringBuilder();
            StringBuilder idBuilder = new StringBuilder();
            StringBuilder name = new StringBuilder();
            sBuilder.append(category.getName()).append(":");
            for (CategoryResp.Category category1 : selectedCategories) {
                categoryId = String.valueOf(category1.getId());
                // A status "2" item carries a temperature in its extension, which must parse as a
                // double or Double.parseDouble throws. A status "5" item carries free text, used
                // both in the label and as the remark. Any other item shows its name.
                if ("2".equals(category1.getStatus())) {
                    String result = getString(R.string.temperature_name_fmt, category1.getName(), category1.getExtension());
                    sBuilder.append(result);
                    sickRecord.temperature = Double.parseDouble(category1.getExtension());
                    name.append(result).append("\u3001");
                } else if ("5".equals(category1.getStatus())) {
                    sBuilder.append(StringUtils.nullToEmpty(category1.getExtension()));
                    sickRecord.setRemark(StringUtils.nullToEmpty(category1.getExtension()));
                } else {
                    sBuilder.append(StringUtils.nullToEmpty(category1.getName()));
                }
                // Every item name also goes into name, so a temperature item appears there twice:
                // once formatted and once bare.
                name.append(category1.getName()).append("\u3001");
                sBuilder.append("\u3001");
                idBuilder.append(String.valueOf(category1.getId())).append(",");
            }
            // Each builder ends with one separator after the last item, and deleting the final
            // char removes it; this branch only runs with a non-empty list, so there is always a
            // char to delete.
            sBuilder.deleteCharAt(sBuilder.length() - 1);
            idBuilder.deleteCharAt(idBuilder.length() - 1);
            name.deleteCharAt(name.length() - 1);
            // The diagnosis text is appended after the trailing separator is removed, so it
            // follows the last item directly.
            if (data.hasExtra("diagnosisCauseId")) {
                String diagId = data.getStringExtra("diagnosisCauseId");
                String dignosis = data.getStringExtra("diagnosisCauseText");
                temp = data.getStringExtra("status");
                if (!StringUtils.isEmpty(dignosis)) {
                    sBuilder.append(getString(R.string.leave_diagonse_fmt, StringUtils.nullToEmpty(dignosis)));

                }
                // The id list is stored only together with a diagnosis cause id.
                // diagnosisCauseText is kept only when the "status" extra is "7", while diagnosis
                // always gets the text or an empty string.
                if (!StringUtils.isEmpty(diagId)) {
                    sickRecord.setDiagnosisCauseId(diagId);
                    sickRecord.setCategoryIds(idBuilder.toString());
                }
                if ("7".equals(temp)) {
                    sickRecord.setDiagnosisCauseText(StringUtils.nullToEmpty(dignosis));
                }
                sickRecord.diagnosis = StringUtils.nullToEmpty(dignosis);
            }
            String content = sBuilder.toString();
            sickRecord.setData(content);
            sickRecord.sickData = name.toString();
            typeValue.setText(content);
        }
    }

    /**
     * Handles a confirmed pick in hour mode, and for meeting apps in slot mode. In hour mode a
     * start not before endDate, or an end not after startDate, is rejected with a toast and the
     * picker stays open; slot mode skips both checks. In slot mode the chosen slot is stored, and
     * the date is moved to the slot's start or end time on the picked day.
     */
    private void applyPickedDate(Date picked) {
        if (picked != null) {
            if (pickingStart) {
                if (endDate != null && hourMode && (endDate.before(picked) || picked.equals(endDate))) {
                    showLongToastRes(R.string.meeting_start_before_end_toast);
                } else {
                    datePicker.hide();
                    startDate = picked;
                    if (hourMode) {
                        // Dates in the current year are shown without the year.
                        startTimeValue.setText(DateTimeUtil.isCurrentYear(startDate) ? DateTimeUtil.formatMonthDayTime(getActivity(), startDate.getTime()) : DateTimeUtil.formatDateTime(getActivity(), startDate));
                    } else {
                        startSlot = datePicker.getSelectData();
                        startTimeValue.setText((DateTimeUtil.isCurrentYear(startDate) ? DateTimeUtil.formatMonthDay(startDate) : DateTimeUtil.formatDate(startDate)) + " " + StringUtils.nullToEmpty(startSlot.getName()));
                        // Rebuilds startDate from the picked day plus the slot's start time, so
                        // the hour the picker held is discarded.
                        startDate = DateTimeUtil.parseDateTime(DateTimeUtil.formatDate(startDate) + " " + StringUtils.nullToEmpty(startSlot.getStart()));
                    }
                }
            } else {
                // endDate is assigned only after the check, so a rejected value is not kept while
                // the picker stays open.
                // 1.结束时间不能等于开始时间或早于开始时间
                if (hourMode && startDate != null && (picked.before(startDate) || startDate.equals(picked))) {
                    showLongToastRes(R.string.meeting_end_before_start_toast);
                } else {
                    datePicker.hide();
                    endDate = picked;
                    if (hourMode) {
                        endTimeValue.setText(DateTimeUtil.isCurrentYear(endDate) ? DateTimeUtil.formatMonthDayTime(getActivity(), endDate.getTime()) : DateTimeUtil.formatDateTime(getActivity(), endDate));
                    } else {
                        endSlot = datePicker.getSelectData();
                        endTimeValue.setText((DateTimeUtil.isCurrentYear(endDate) ? DateTimeUtil.formatMonthDay(endDate) : DateTimeUtil.formatDate(endDate)) + " " + StringUtils.nullToEmpty(endSlot.getName()));
                        // The end takes the slot's end time, so one slot picked for both start and
                        // end spans from its start to its end time.
                        endDate = DateTimeUtil.parseDateTime(DateTimeUtil.formatDate(endDate) + " " + StringUtils.nullToEmpty(endSlot.getEnd()));
                    }
                }
            }
        }
    }

    /**
     * Only in slot mode, copies v's category, content, extension type, title, type, media, notify,
     * tagging and recipients into a new leaveMessage with the given times, table and slot fields.
     * It then returns true, so buildMessage returns leaveMessage instead of v. In hour mode
     * nothing is built and the result is false.
     */
    private boolean fillLeaveData(Message v, List<MsgTime> timeArrayList, Message.TableData tableData) {
        boolean result = false;
        if (!hourMode) {
            leaveMessage = new LeaveMessageData();
            leaveMessage.setTable(tableData);
            leaveMessage.setCategoryId(v.getCategoryId());
            leaveMessage.setContent(v.getContent());
            leaveMessage.setExtensionType(v.getExtensionType());
            leaveMessage.setTitle(v.getTitle());
            leaveMessage.setType(v.getType());
            if (!StringUtils.isEmpty(v.getIsPrivate())) {
                leaveMessage.setIsPrivate(v.getIsPrivate());
            }
            if (v.getMedias() != null) {
                leaveMessage.setMedias(v.getMedias());
            }
            if (v.getNotify() != null) {
                leaveMessage.setNotify(v.getNotify());
            }
            if (v.getTagging() != null) {
                leaveMessage.setTagging(v.getTagging());
            }
            if (v.getToUsers() != null) {
                leaveMessage.setToUsers(v.getToUsers());
            }
            // The caller's time list and table object are shared, not copied.
            leaveMessage.setTimes(timeArrayList);
            List<LeaveMessageData.LeaveMessageField> datas = new ArrayList<LeaveMessageData.LeaveMessageField>();
            if (startSlot != null) {
                LeaveMessageData.LeaveMessageField field = new LeaveMessageData.LeaveMessageField();
                field.setName(startSlot.getName());
                field.setValue(String.valueOf(startSlot.getId()));
                field.setType("start");
                datas.add(field);
            }
            if (endSlot != null) {
                LeaveMessageData.LeaveMessageField field = new LeaveMessageData.LeaveMessageField();
                field.setName(endSlot.getName());
                field.setValue(String.valueOf(endSlot.getId()));
                field.setType("end");
                datas.add(field);
            }
            leaveMessage.setDatas(datas);
            setApproveType(leaveMessage);
            result = true;
        }
        return result;
    }

    /**
     * Resolves scheduleGroupNumber if it is still unknown, feeds any cached schedule slots into
     * the picker, then asks the server for fresh slots in school mode 2 or slot mode. When the
     * number is unknown and the reference group's PId is empty, the method returns before touching
     * the cache or the server.
     */
    private void loadScheduleInfo() {
        if (scheduleGroupNumber == null) {
            GroupInfo2 lastSchedule = GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
            String mTime = lastSchedule.getPId();
            if (StringUtils.isEmpty(mTime)) {
                return;
            }
            ArrayList<GroupInfo2> res = GroupInfo2.queryType5List(getActivity(), ProviderUris.Group2.uri, getUserId2());
            if (res != null && !res.isEmpty()) {
                // When several records share the PId, the last one in the list wins.
                for (GroupInfo2 info : res) {
                    if (!StringUtils.isEmpty(info.getPId()) && StringUtils.isSameOrEqual(info.getPId(), mTime)) {
                        scheduleGroupNumber = info.getNumber();
                    }
                }
            }
            if (StringUtils.isEmpty(scheduleGroupNumber)) {
                scheduleGroupNumber = groupNumber;
            }
        }
        // The cache name uses the same "schedule_infos" tag that is passed to requestScheduleInfos
        // below.
        String fileName = CategoryLogic.buildCategoryFileName(getUserId2(), scheduleGroupNumber, "", "schedule_infos", "", "", "", "");
        ScheduleTimesResp info = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, ScheduleTimesResp.class);
        if (info != null) {
            scheduleInfo = info;
            List<ScheduleTimesResp.TimeSlot> slotList = info.getTimes();
            if (slotList != null && !slotList.isEmpty()) {
                if (datePicker != null) {
                    datePicker.setClassHoursList(slotList);
                }
            }
        }
        // In hour mode with school mode 1, only the cache is used.
        if (schoolMode.intValue() == 2 || !hourMode) {
            showProgressDialog();
            CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());
            logic.requestScheduleInfos(getUserId2(), "schedule_infos", scheduleGroupNumber, true, new WeakRefResponseListener(this));
        }
    }

    /**
     * Returns true when the form cannot be sent, with a toast for the first missing item; checking
     * stops at the first failure. Meeting apps need a start and an end (plus their slots in slot
     * mode), with the end after the start. Leave apps need a leave person, an approver when
     * approval is needed outside category "1", a type, a start and an end (date or class hour),
     * and a sickRecord; a missing sickRecord fails without a toast. Any other app category always
     * fails.
     */
    private boolean validateLeave() {
        boolean b = false;
        if (AppConfig.isMeetingApp(appCategoryId)) {
            if (startDate == null || (hourMode == false && startSlot == null)) {
                b = true;
                // 开始时间不能为空
                showLongToastRes(R.string.meeting_start_time_toast);
            } else if (endDate == null || (hourMode == false && endSlot == null)) {
                b = true;
                // 结束时间不能为空
                showLongToastRes(R.string.meeting_end_time_toast);
            } else if (startDate.equals(endDate) || endDate.before(startDate)) {
                b = true;
                showLongToastRes(R.string.meeting_end_before_start_toast);
            }
        } else if (AppConfig.isLeaveApp(appCategoryId)) {
            ContentQueries.ChatInfo.queryType(getActivity(), getUserId2());
            if (StringUtils.isEmpty(leavePersonValue.getText().toString())) {
                b = true;
                // 请假人不能为空
                showLongToastRes(R.string.leave_person_tip);
            }
            else if (!"1".equals(appCategoryId) && StringUtils.isEmpty(personValue.getText().toString())&&needApproval) {
                b = true;
                // 审批人不能为空
                showLongToastRes(R.string.please_selected_approval_person);
            } else if (StringUtils.isEmpty(typeValue.getText().toString())) {
                b = true;
                // 请假类型不能为空
                showLongToastRes(R.string.leave_type_tip);
            } else {
                // For leave apps either a date or a picked class hour is enough for each end; the
                // order of start and end is checked in the pick handlers, not here.
                if (startDate == null && startClassHour == null) {
                    b = true;
                    // 开始时间不能为空
                    showLongToastRes(R.string.meeting_start_time_toast);
                } else if (endDate == null && endClassHour == null) {
                    b = true;
                    // 结束时间不能为空
                    showLongToastRes(R.string.meeting_end_time_toast);
                } else if (sickRecord == null) {
                    // 选择类型不能为空
                    b = true;
                }
            }
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 打开请假类型
     */
    private void openLeaveType() {
        // Category "1" opens the type screen for the group found through this group's PId; other
        // categories use the current group's id, number and name.
        Intent intent = null;
        if ("1".equals(appCategoryId)) {
            String classId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), getGroupNumber());
            GroupInfo2 info2 = ContentQueries.GroupInfo2.findTimeAndType(getActivity(), ProviderUris.Group2.uri, getUserId2(), classId);
            intent = NormalActivity.createLeaveTypeIntent(getActivity(), categoryId, categoryName,
                    this.getMessageType(), info2.getGId(), info2.getNumber(), info2.getName());
        } else {
            intent = NormalActivity.createLeaveTypeIntent(getActivity(), categoryId, categoryName,
                    this.getMessageType(), getGroupId(), getGroupNumber(), getGroupName());
        }
        // Passes the school mode under "text" and the previous selection under "time_desc"; the
        // reply comes back under 16387.
        intent.putExtra("text", schoolMode);
        intent.putExtra("appCategoryId", appCategoryId);
        if (Utility.isNotEmpty(selectedCategories)) {
            // 序列化Json
            intent.putExtra("time_desc", GsonUtil.getGson().toJson(selectedCategories));
        }
        startActivityForResult(intent, 16387);
    }

    private void openApprover() {
        // Leave apps pick a single approver, returned under 426. Other apps pick several approvers
        // through SelectDocumentApprovalPerFragment, returned under 16386.
        if (AppConfig.isLeaveApp(appCategoryId)) {
            // Select type 14 with no preselection; the chosen member returns as JSON under "text".
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.putSelectType(intent, 14);
            startActivityForResult(intent, 426);
        } else {
            // The current approvalMembers go along as JSON, with "select_default" 2, while the
            // executor picker in onClick uses 1.
            ensureParameterEntity();
            Intent intent = SelectDocumentApprovalPerFragment.createIntent(getActivity(), parameterEntity, GroupRelationInfo.listToJson(approvalMembers), SelectDocumentApprovalPerFragment.class);
            intent.putExtra("select_default", 2);
            startActivityForResult(intent, 16386);
        }
    }

    private void ensureParameterEntity() {
        if (parameterEntity == null) {
            parameterEntity = ParameterEntity.builder()
                    .setGroupId(groupId)
                    .setGroupName(groupName)
                    .setGroupNumber(groupNumber)
                    .build();
        }
    }

    private void pickEndTime() {
        pickingStart = false;
        // In slot mode with no schedule yet, the picker is not opened; the user is told and a
        // reload starts, so a later tap can succeed.
        if (hourMode == false && (scheduleInfo == null)) {
            showLongToastRes(R.string.not_get_schedule_info);
            loadScheduleInfo();
        } else {
            // 结束时间
            Date date = endDate;
            if (date == null) {
                // 如果结束时间为空，则以开始时间为准
                date = startDate;
            }

            // This check comes after the fallback, so with no start the end picker never opens.
            if (startDate == null) {
                showLongToastRes(R.string.meeting_start_time_toast);
                return;
            }
            datePicker.setTitleText(getString(R.string.leave_end_time));
            datePicker.setDate(date);
            datePicker.showAfterHidingKeyboard();
        }
    }

    /**
     * Marks the pick as a start for the confirm handlers, and opens the picker at the current time
     * when no start exists.
     */
    private void pickStartTime() {
        pickingStart = true;
        if (hourMode == false && scheduleInfo == null) {
            showLongToastRes(R.string.not_get_schedule_info);
            loadScheduleInfo();
        } else {
            // 开始时间
            Date date = startDate;
            if (date == null) {
                date = new Date();
            }
            datePicker.setTitleText(getString(R.string.leave_start_time));
            datePicker.setDate(date);
            datePicker.showAfterHidingKeyboard();
        }
    }

    /**
     * Confirms a class-hour pick for leave apps. A start must be before endDate when one is set,
     * and the stored start then moves to the slot's start time on the picked day. An end is
     * ignored until a start exists. It is written to endDate and endClassHour before the order
     * check, so a rejected end stays in those fields while the label keeps its old text and the
     * picker stays open.
     */
    private void applyPickedSlot() {
        Date picked = datePicker.getDate();
        if (picked != null) {
            ScheduleTimesResp.TimeSlot slot = datePicker.getSelectData();
            if (slot != null) {
                if (pickingStart) {
                    // This compares the raw picker date, not the slot's start time, with endDate.
                    if (endDate != null && (endDate.before(picked) || picked.equals(endDate))) {
                        showLongToastRes(R.string.meeting_start_before_end_toast);
                    } else {
                        datePicker.hide();
                        startDate = picked;
                        startClassHour = slot;
                        startTimeValue.setText((DateTimeUtil.isCurrentYear(startDate) ? DateTimeUtil.formatMonthDay(startDate) : DateTimeUtil.formatDate(startDate)) + " " + StringUtils.nullToEmpty(startClassHour.getName()));
                        startDate = DateTimeUtil.parseDateTime(DateTimeUtil.formatDate(startDate) + " " + StringUtils.nullToEmpty(startClassHour.getStart()));
                    }
                } else {
                    if (startDate != null) {
                        endDate = picked;
                        endClassHour = slot;
                        // The end becomes the slot's end time on the picked day, and this adjusted
                        // value, not the raw pick, is compared with startDate.
                        endDate = DateTimeUtil.parseDateTime(DateTimeUtil.formatDate(endDate) + " " + StringUtils.nullToEmpty(endClassHour.getEnd()));
                        if (startDate.equals(endDate) || endDate.before(startDate)) {
                            showLongToastRes(R.string.meeting_end_before_start_toast);
                        } else {
                            datePicker.hide();
                            endTimeValue.setText((DateTimeUtil.isCurrentYear(endDate) ? DateTimeUtil.formatMonthDay(endDate) : DateTimeUtil.formatDate(endDate)) + " " + StringUtils.nullToEmpty(endClassHour.getName()));
                        }
                    }
                }
            }
        }
    }


    /**
     * Only for non-leave apps in school mode 1. Splits the list into approvers (type "to") and
     * executors (any other type), replaces both lists even when the new list is empty, and shows
     * their counts. Every entry needs a non-null type.
     */
    private void applyGroupMembers(List<GroupRelationInfo> list) {
        if (schoolMode.intValue() != 2 && !AppConfig.isLeaveApp(appCategoryId)) {
            teacherLeavePersons = list;
            approvalMembers = new LinkedList<GroupRelationInfo>();
            executorMembers = new LinkedList<GroupRelationInfo>();
            if (Utility.isNotEmpty(list)) {
                for (GroupRelationInfo info : list) {
                    if (info.getType().equals("to")) {
                        approvalMembers.add(info);
                        continue;
                    } else {
                        executorMembers.add(info);
                        continue;
                    }
                }
            }
            // Keeps the inherited personMembers in step with approvalMembers, as the result of
            // request 16386 also does.
            personMembers = approvalMembers;
            personValue.setText(getString(R.string.publish_notice_members_fmt, approvalMembers.size()));
            relationValue.setText(getString(R.string.publish_notice_members_fmt, executorMembers.size()));
        }
    }

    /**
     * Hides the executor row for leave apps and prefills the leave person with the current user.
     * Meeting apps always get the prefill; leave apps get it only when the user's role is "4", and
     * the row is then also locked.
     */
    private void initLeavePerson(View view) {
        final View approveItem = view.findViewById(R.id.leave_person_item);
        relationView.setVisibility(AppConfig.isLeaveApp(appCategoryId) ? View.GONE : View.VISIBLE);
        leavePersonValue = UIAction.initOptionalItem(view, R.id.leave_person_item, R.string.leave_person_title, this, false);
        ContentQueries.GroupMember gm = ContentQueries.GroupMember.queryMember(getActivity(), getGroupNumber(), getUserId2(), getUserId2());
        if (AppConfig.isMeetingApp(appCategoryId)) {
            applyLeavePerson(gm);
        } else if (AppConfig.isLeaveApp(appCategoryId) && gm != null && "4".equals(gm.getRole())) {//设置成员的身份
            approveItem.setClickable(false);
            approveItem.findViewById(R.id.arrow).setVisibility(View.GONE);
            applyLeavePerson(gm);
        }
    }

    /**
     * Adds the chosen executors to v's recipients as type "executor" with status "1", keeping any
     * recipients already there. It returns at once if any recipient is already an executor, so a
     * second build does not add them again.
     */
    private void  fillExecutors(Message v) {
        List<Praise> praises = v.getToUsers();
        if (praises == null) {
            // A list created here when getToUsers is null is attached to v once executors are
            // added to it.
            praises = new ArrayList<Praise>();
        }
        // 已有执行人时不再添加
        if (Utility.isNotEmpty(praises)) {
            for (Praise praise : praises) {
                if ("executor".equals(praise.getType())) {
                    return;
                }
            }
        }

        // With no executors chosen, v is left untouched.
        if (Utility.isNotEmpty(executorMembers)) {
            for (GroupRelationInfo info : executorMembers) {
                Praise praise = new Praise();
                praises.add(praise);

                praise.setStatus("1");
                praise.setRefId(info.getRefId());
                praise.setName(info.getName());
                praise.setAvatar(info.getAvatar());
                praise.setType("executor");
            }
            v.setToUsers(praises);
        }
    }

    /**
     * Appends start then end, each only if set, with server-formatted times; an empty list means
     * no time was picked.
     */
    private void fillTimes(List<MsgTime> timeArrayList) {
        if (startDate != null) {
            MsgTime msgTime = new MsgTime();
            msgTime.setType("start");
            msgTime.setSetTime(DateTimeUtil.formatServerTime(getActivity(), startDate));
            timeArrayList.add(msgTime);
        }
        if (endDate != null) {
            MsgTime msgTime = new MsgTime();
            msgTime.setType("end");
            msgTime.setSetTime(DateTimeUtil.formatServerTime(getActivity(), endDate));
            timeArrayList.add(msgTime);
        }
    }
    /**
     * The extension marks the request kind: "2" for meeting apps, "3" for leave apps, and null for
     * any other category.
     */
    private void setApproveType(Message v) {
        String type = null;
        if (AppConfig.isMeetingApp(appCategoryId)) {
            type = "2";
        } else if (AppConfig.isLeaveApp(appCategoryId)) {
            type = "3";
        }
        v.setExtension(type);
    }

    /**
     * Reuses an existing record, so category data already set survives a change of person; only
     * user id, name and type are overwritten. leavePerson must be set before this is called.
     */
    private void initSickRecord() {
        if (sickRecord == null) {
            sickRecord = new SickRecord();
        }
        sickRecord.setUserId(leavePerson.getRefId());
        sickRecord.setName(leavePerson.getName());
        sickRecord.setType(leavePerson.getType());
    }

    /**
     * Shows progress, then asks the server for the child list only in school mode 2.
     */
    protected void loadGroupData() {
        showProgressDialog();
        if (schoolMode.intValue() == 2) {
            GroupManager g = new GroupManager(getActivity().getApplicationContext());
            g.getChildList(getUserId2(), groupNumber, "group_child", true,
                    0L, new WeakRefResponseListener(this));
        }
    }

    /**
     * Picker confirmation: leave apps in slot mode take the class-hour path, and everything else
     * takes the date path.
     */
    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (AppConfig.isLeaveApp(appCategoryId) && !hourMode) {
            applyPickedSlot();
        } else {
            applyPickedDate(date);
        }
    }

    /**
     * Extends the base message and returns null when the base returns null or validateLeave fails.
     * Otherwise it attaches the times and the sick record as JSON. It then returns
     * buildLeaveMessage for leave apps, the slot-mode leaveMessage for meeting apps, or v with its
     * extension set.
     */
    @Override
    protected Message buildMessage(boolean isSave) {
        boolean isEmpty = false;
        Message v = super.buildMessage(isSave);
        if (v != null) {
            isEmpty = validateLeave();
            if (!isEmpty) {
                List<MsgTime> timeArrayList = new ArrayList<MsgTime>();
                fillTimes(timeArrayList);
                v.setTimes(timeArrayList);

                Message.TableData tableData = new Message.TableData();
                List<String> data = new ArrayList<String>(1);

                // The editor text replaces any remark that applyCategories stored for a free-text
                // item.
                String remark = textEditor.getText().toString().trim();
                sickRecord.setRemark(remark);
                // Meeting apps refresh the record's data with the latest categoryName.
                if (AppConfig.isMeetingApp(appCategoryId)) {
                    sickRecord.setData(categoryName);
                }
                data.add(GsonUtil.getGson().toJson(sickRecord));
                tableData.setData(data);
                v.setTable(tableData);
                hideKeyboard();
                // Executors are added to v before fillLeaveData copies v's recipients, so the
                // slot-mode message carries them too.
                if (AppConfig.isMeetingApp(appCategoryId)) {
                    fillExecutors(v);
                    if (fillLeaveData(v, timeArrayList, tableData)) {
                        return leaveMessage;
                    }
                } else if (AppConfig.isLeaveApp(appCategoryId)) {
                    return buildLeaveMessage(v, tableData);
                }
                setApproveType(v);
            }
        }
        return isEmpty ? null : v;
    }


    /**
     * Any page change closes the picker.
     */
    @Override
    public void onPageChanged(int position) {
        super.onPageChanged(position);
        datePicker.hide();
    }

    /**
     * Handles three request ids and passes every other reply to the superclass. 283 sets the first
     * returned relation as the leave person, 1302 stores the schedule and its slots, and 9732
     * applies the member list. A failed reply for any of the three shows an error.
     */
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 283: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> infoList = resp.getGroupRelations();
                    if (!Utility.isEmpty(infoList)) {
                        GroupRelationInfo info = infoList.get(0);
                        if (info != null) {
                            leavePersonValue.setText(StringUtils.nullToEmpty(info.getName()));
                            leavePerson = new GroupRelationInfo();
                            leavePerson.setUserId(info.getUserId());
                            leavePerson.setName(info.getName());
                            initSickRecord();
                            if (categoryName != null) {
                                sickRecord.setData(categoryName);
                            }
                            // This break leaves the switch, so a reply that set a person also goes
                            // on to super.handleResponse; every other path through this case
                            // returns.
                            break;
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                return;
            }
            case 1302: {
                ScheduleTimesResp resp = (ScheduleTimesResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    scheduleInfo = resp;
                    List<ScheduleTimesResp.TimeSlot> slotList = resp.getTimes();
                    if (slotList != null && !slotList.isEmpty()) {
                        if (datePicker != null) {
                            datePicker.setClassHoursList(slotList);
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                return;
            }
            case 9732: {
                TeacherLeaveResp resp = (TeacherLeaveResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    applyGroupMembers(resp.getTeacherLeavePersons());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                return;
            }
            default:
                break;
        }
        super.handleResponse(response);
    }

    @Override
    protected int getHintRes() {
        return R.string.teacher_leave_hint;
    }

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * Any picked time, person or type counts as content, besides what the base class checks.
     */
    @Override
    protected boolean hasContent() {
        return super.hasContent()
                || !StringUtils.isEmpty(startTimeValue.getText().toString())
                || !StringUtils.isEmpty(endTimeValue.getText().toString())
                || !StringUtils.isEmpty(leavePersonValue.getText().toString())
                || !StringUtils.isEmpty(typeValue.getText().toString());
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.teacher_leave_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_teacher_leave;
    }

    /**
     * Cancelling only closes the picker; picked values stay as they were.
     */
    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Sets up the state the pickers depend on: schoolMode from the user's role;
     * scheduleGroupNumber, hourMode and needApproval from stored records; then the picker mode,
     * cached members and the group request. When the reference group's PId is empty, only
     * schoolMode is set and hourMode keeps its default of true.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 分校模式
        String role = ContentQueries.ChatInfo.queryType(getActivity(), getUserId2());
        if (AppConfig.isLeaveApp(appCategoryId)) {
            if (AppConfig.isTypeTwo(role) || AppConfig.isTypeThree(role)) {
                schoolMode = 2;
            } else {
                schoolMode = 1;
            }
        } else {
            schoolMode = 1;
        }
        GroupInfo2 lastSchedule = GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
        String mTime = lastSchedule.getPId();
        if (!StringUtils.isEmpty(mTime)) {
            ArrayList<GroupInfo2> res = GroupInfo2.queryType5List(getActivity(), ProviderUris.Group2.uri, getUserId2());
            if (res != null && !res.isEmpty()) {
                for (GroupInfo2 info : res) {
                    if (!StringUtils.isEmpty(info.getPId()) && StringUtils.isSameOrEqual(info.getPId(), mTime)) {
                        scheduleGroupNumber = info.getNumber();
                    }
                }
            }
            if (StringUtils.isEmpty(scheduleGroupNumber)) {
                scheduleGroupNumber = groupNumber;
            }
            String time = ContentQueries.MsgExtRecord.queryObjByMTEx(getActivity(), getUserId2(), "m_leave_time_type", scheduleGroupNumber);
            // Meeting apps use hour mode unless the stored time type is exactly "1"; every other
            // app uses slot mode and reads whether approval is needed.
            if (AppConfig.isMeetingApp(appCategoryId)) {
                hourMode = StringUtils.isEmpty(time) || !"1".equals(time);
            } else {
                hourMode = false;
                String isTrue = ContentQueries.MsgExtRecord.queryObjByMTEx(getActivity(), getUserId2(), "m_student_leave_isapprove", scheduleGroupNumber);
                needApproval = "1".equals(isTrue);
                personView.setVisibility(needApproval?View.VISIBLE:View.GONE);
            }
            // Must follow the hourMode assignment, since it configures the picker and may start a
            // schedule load.
            restoreTimeModeFromStorage();
            // Cached members from request 9732 are applied first, so counts show before any server
            // reply.
            String key = TeacherRequests.teacherFileKey(9732);
            TeacherLeaveResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), key, TeacherLeaveResp.class);
            if (resp != null) {
                applyGroupMembers(resp.getTeacherLeavePersons());
            }
            loadGroupData();
        }
    }

    /**
     * Ignores results once the fragment is detached. With RESULT_OK and data, each request code
     * updates its own field; with null data the method returns and the superclass never sees the
     * result. Non-OK results go straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case 426:
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // An unparseable result leaves approver null and the label unchanged.
                        approver = GroupRelationInfo.parseInfo(text);
                        if (approver != null) {
                            personValue.setText(StringUtils.nullToEmpty(approver.getName()));
                        }
                    }
                    break;
                case 305:
                    if (data != null) {
                        text = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(text)) {
                            // A parse failure clears both leavePerson and its label. A success
                            // refreshes sickRecord's person fields without touching its category
                            // data.
                            leavePerson = GroupRelationInfo.parseInfo(text);
                            if (leavePerson == null) {
                                leavePersonValue.setText("");
                                break;
                            }
                            initSickRecord();
                            leavePersonValue.setText(StringUtils.nullToEmpty(leavePerson.getName()));
                        }
                    }
                    break;
                case 16387:
                    // Meeting apps let the superclass take the type result, then reapply the kept
                    // member split.
                    if (AppConfig.isMeetingApp(appCategoryId)) {
                        super.onActivityResult(requestCode, resultCode, data);
                        applyGroupMembers(teacherLeavePersons);
                    } else if (AppConfig.isLeaveApp(appCategoryId)) {
                        text = data.getStringExtra("text");
                        applyCategories(text, data);
                    }
                    break;
                case 16386:
                    text = data.getStringExtra("text");
                    // approvalMembers follows personMembers even when parsing gives null.
                    personMembers = GroupRelationInfo.parseInfoList(text);
                    if (personMembers != null) {
                        personValue.setText(getString(R.string.publish_notice_members_fmt, personMembers.size()));
                    }
                    approvalMembers = personMembers;
                    break;
                case 16385:
                    text = data.getStringExtra("text");
                    relationMembers = GroupRelationInfo.parseInfoList(text);
                    if (relationMembers != null) {
                        relationValue.setText(getString(R.string.publish_notice_members_fmt, relationMembers.size()));
                    }
                    executorMembers = relationMembers;
                    break;
                // The other screen published the leave itself, so this screen finishes as after a
                // send and still forwards the result to the superclass.
                case 427:
                    handleScheduleResult(data);
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Routes taps by view id. The title button goes through the one-second throttle, and any other
     * view reaches the superclass.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.start_time_item) {
            pickStartTime();
        } else if (viewId == R.id.title_right_btn) {
            submitWithThrottle();
        } else if (viewId == R.id.end_time_item) {
            pickEndTime();
        } else  if (viewId == R.id.approval_person_view) {
            openApprover();
        } else if (viewId == R.id.approval_relation_item){
            ensureParameterEntity();
            Intent intent = SelectDocumentApprovalPerFragment.createIntent(getActivity(), parameterEntity, GroupRelationInfo.listToJson(executorMembers), SelectDocumentApprovalPerFragment.class);
            intent.putExtra("select_default", 1);
            startActivityForResult(intent, 16385);
        } else if (viewId == R.id.approval_type_view) {
            openLeaveType();
        }  else if (viewId == R.id.leave_person_item) {
            // The current leave person is passed as the only preselected id.
            ArrayList<String> ids = null;
            if (leavePerson != null) {
                ids = new ArrayList<String>();
                ids.add(String.valueOf(leavePerson.getUserId()));
            }
            Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), false, null, ids);
            // Filter 0 for non-leave apps; leave apps use 4 in school mode 2 and 13 otherwise.
            int filterType = 0;
            if (AppConfig.isLeaveApp(appCategoryId)) {
                filterType = schoolMode.intValue() == 2 ? 4 : 13;
            }
            intent.putExtra("title", getString(R.string.leave_person_title));
            GroupMembers.putSelectType(intent, filterType);
            startActivityForResult(intent, 305);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Wires the two time rows and the picker, with future dates allowed. Category "1" hides the
     * approver and executor rows and replaces the image button with a next-step text button.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLeavePerson(view);
        View item = view.findViewById(R.id.start_time_item);
        item.setOnClickListener(this);
        UIAction.setKeyTextRes(item, R.string.start);
        UIAction.setValueHintRes(item, R.string.hint_should);
        startTimeValue = (TextView) item.findViewById(R.id.value);
        item = view.findViewById(R.id.end_time_item);
        item.setOnClickListener(this);
        UIAction.setKeyTextRes(item, R.string.end);
        UIAction.setValueHintRes(item, R.string.hint_should);
        endTimeValue = (TextView) item.findViewById(R.id.value);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        if ("1".equals(appCategoryId)) {
            personView.setVisibility(View.GONE);
            relationView.setVisibility(View.GONE);
            UIAction.setRightButton(view, R.string.next_step, this);
            view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        }
    }

    /**
     * In slot mode with media, once pendingIndex reaches the media count, it publishes
     * leaveMessage directly instead of using the base send. Before that, and in hour mode or with
     * no media, the base class continues.
     */
    @Override
    protected void uploadAndSend() {
        List<Media> medias = pendingMessage.getMedias();
        if (hourMode || medias == null || medias.isEmpty()) {
            super.uploadAndSend();
        } else {
            if (pendingIndex == medias.size()) {
                MessageManager.getInstance(getActivity().getApplicationContext()).publishLeaveMessage(leaveMessage, getUserId2(), isRetryEnabled(), new WeakRefResponseListener(this));
            } else {
                super.uploadAndSend();
            }
        }
    }

    /**
     * The leave was published by the screen that picks the schedule and approvers (request 427,
     * it answers RESULT_OK only after its own publish succeeded), so this screen ends as after
     * its own send.
     */
    private void handleScheduleResult(Intent data) {
        setSubmitting(false);
        dismissProgress();
        onSendSuccess(pendingMessage);
    }

    /** Send from the title bar; a second tap within a second of the last send is ignored. */
    private void submitWithThrottle() {
        // For example, taps at 0 ms and 600 ms send once; a tap at 1200 ms sends again, because it
        // is measured from the last accepted tap.
        long now = System.currentTimeMillis();
        if (now - lastSubmitTime < 1000L) {
            return;
        }
        // Only accepted taps move the reference time.
        lastSubmitTime = now;
        submitMessage();
    }

    /**
     * Only leave apps that need approval treat a missing approver as empty members.
     */
    @Override
    protected boolean isMembersEmpty() {
        return  AppConfig.isLeaveApp(appCategoryId) && approver == null && needApproval;
    }

    /**
     * Category "1" does not send here. It calls prepareDraft, serializes pendingMessage and opens
     * the next screen with the formatted start and end; that screen's result arrives as request
     * 427.
     */
    @Override
    protected void sendMessageRequest() {
        if ("1".equals(appCategoryId)) {
            prepareDraft();
            String temp = GsonUtil.getGson().toJson(pendingMessage);
            startActivityForResult(PublishLeaveAndSelectApprovelFragment.newIntent(getActivity(), DateTimeUtil.formatTime(startDate),
                    DateTimeUtil.formatTime(endDate), groupNumber, groupId, groupName, temp), 427);
        } else {
            super.sendMessageRequest();
        }
    }

    @Override
    protected void submitMessage() {
        // Hour mode uses the base submit. Slot mode builds the message here, stamps group, sender
        // and signature, and takes its own upload path only for a LeaveMessageData with media;
        // otherwise it falls back to the base submit.
        if (hourMode) {
            super.submitMessage();
        } else {
            Message v = buildMessage(true);
            if (v != null) {
                hideKeyboard();
                v.setGroupId(groupNumber);
                Utility.fillMessageSender(v);
                fillSignature(v);
                List<Media> medias = v.getMedias();
                if (v instanceof  LeaveMessageData && medias != null && !medias.isEmpty()) {
                    showProgressDialog();
                    showProgress(R.string.submitting_data, false);
                    pendingMessage = v;
                    // Resetting pendingIndex to 0 makes uploadAndSend start from the first media
                    // item.
                    pendingIndex = 0;
                    uploadAndSend();
                } else {
                    super.submitMessage();
                }
            }
        }
    }

}
