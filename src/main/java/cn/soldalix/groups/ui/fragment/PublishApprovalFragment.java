/*
 * Lets the user compose or edit an approval-style message: a category, approvers ("to" members), a
 * second member row (executors for type 1001, cc members otherwise), and a deadline for type 1039.
 * Arguments are read in onCreate, views are bound in onViewCreated, and onActivityCreated then
 * fills the rows, either from the local record of the message being edited or from the last
 * category and member caches in UserSettings. Member and category pickers answer through
 * onActivityResult, and each pick is written back to a cache keyed by user, group, message type
 * and category. ApprovalManager replies fill in default members through handleResponse.
 * buildMessage turns the shared fields into Praise and MsgTime entries, and submitMessage and
 * sendMessageRequest send an update instead of a new message when msgId is set.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Publish screen whose labels, visible rows, limits and cache slots all branch on the message type
 * string from getMessageType. It also receives the date picker's confirm and cancel events.
 */
@FragmentName("PublishApprovalFragment")
public class PublishApprovalFragment extends BasePublishFragment implements PickerBase.PickerEventListener {

    /**
     * Selected category id as text. While it is empty, the member pickers and buildMessage stop
     * with a toast. buildMessage parses it with Long.parseLong. It is also the last key of every
     * member cache, so changing it switches which cached selections apply.
     */
    protected String categoryId;

    /**
     * Category name, written as the message title and shown as the screen title for message types
     * that have no title string of their own.
     */
    protected String categoryName;

    /** The app category (from the "appCategoryId" argument) the subclasses test. */
    protected String appCategoryId;

    /**
     * 选择的类型
     */
    protected TextView typeValue;

    /**
     * 请审核人
     */
    protected View personView;

    /**
     * 选择的抄送人
     */
    protected View relationView;

    /**
     * 选择的抄送人
     */
    private TextView relationKey;

    /**
     * Key label of the category row, set from getCategoryLabel.
     */
    protected TextView typeKey;

    /**
     * Summary of the second member row: one name, a count through publish_notice_members_fmt, or
     * the all-members text.
     */
    protected TextView relationValue;

    /**
     * Summary of the approver row, filled the same way from personMembers, or from relationInfo's
     * name after request 16384.
     */
    protected TextView personValue;

    /**
     * Bound only for message type 1039 in onViewCreated and null otherwise, so every use checks it
     * first.
     */
    private DateHourPicker datePicker;

    /**
     * Deadline label, bound only for type 1039, like datePicker.
     */
    private TextView timeValue;
    /**
     * 抄送人
     */
    protected List<GroupRelationInfo> relationMembers;

    /**
     * 审核人
     */
    protected List<GroupRelationInfo> personMembers;

    /**
     * 是否选择的是全部
     */
    private boolean selectAll = true;

    /**
     * Chosen deadline, stored by onConfirm as the end of the picked day. It is required for type
     * 1039 and sent as an end time whenever it is set.
     */
    private Date deadline;

    /**
     * Id of the message being edited, from the msg_id argument. A non-empty value switches
     * loading, building, submitting and the title to edit mode.
     */
    private String msgId;

    /**
     * Id of the stored end time of an edited message, copied onto the rebuilt MsgTime.
     */
    private String timeId;

    /**
     * All local "to" member records of an edited message, including those with status d.
     * buildMessage uses them to give matching approvers their stored ids.
     */
    private List<ContentQueries.MsgMemberRecord> sourceMembers;

    /**
     * Local record of the edited message; buildMessage copies its status onto the rebuilt message.
     */
    private ContentQueries.BaseRecord localMessage;
    /**
     * Single entry returned by request 16384. buildMessage adds it as the first "to" entry.
     */
    private GroupRelationInfo relationInfo;
    /**
     * from_where argument, default 1. The value 3 makes edit mode read the message from the
     * collect URI, and the value is also passed to updateMessage.
     */
    private int fromWhere;

    /**
     * 刷新请审核人显示(type为to)
     */
    private void refreshPersonSummary() {
        // Reads the "to" cache of the current category. A missing cache changes nothing. A cache
        // without members sets personMembers to that null or empty list but leaves the row text as
        // it was.
        GroupSelection cacheTo = UserSettings.getCachedPerson(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), "to", categoryId);
        if (cacheTo != null) {
            personMembers = cacheTo.getInfos();
            if (personMembers != null && !personMembers.isEmpty()) {
                int size = personMembers.size();
                if (size == 1) {
                    personValue.setText(personMembers.get(0).getName());
                } else {
                    personValue.setText(getString(R.string.publish_notice_members_fmt, size));
                }
            }
        }
    }

    /**
     * 处理成员信息(请审核，抄送人)
     *
     * @param response 数据
     * @param memberType 1请审人,2抄送人
     */
    private void applyResponseMembers(ApprovalResp response, String memberType) {
        // Only the first default entry of the reply is used. A null or empty list, or a null first
        // entry, returns with nothing changed.
        List<ApprovalResp.ApprovalPerson> defaultTreat = response.getTreatDefaults();
        if (defaultTreat == null || defaultTreat.isEmpty() || defaultTreat.get(0) == null) {
            return;
        }
        ApprovalResp.ApprovalPerson person = defaultTreat.get(0);
        List<ApprovalMetaData> metaDataList;
        // Type "1" reads the approver list; any other type reads the executor list.
        if ("1".equals(memberType)) {
            metaDataList = person.getToUsers();
        } else {
            metaDataList = person.getExecutorUsers();
        }
        if (metaDataList == null || metaDataList.isEmpty()) {
            return;
        }
        // Server user ids become text through String.valueOf. Only avatar, user id and name are
        // copied, so refId and user type stay unset on these members.
        List<GroupRelationInfo> groupRelationInfoList = new ArrayList<>();
        for (ApprovalMetaData metaData : metaDataList) {
            GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
            groupRelationInfo.setAvatar(metaData.getAvatar());
            groupRelationInfo.setUserId(String.valueOf(metaData.getUserId()));
            groupRelationInfo.setName(metaData.getName());
            groupRelationInfoList.add(groupRelationInfo);
        }
        if (groupRelationInfoList.isEmpty()) {
            return;
        }
        // Approvers replace personMembers, update the row and are cached in the "to" slot with
        // selectAll false. Example: two default approvers show the count text for 2.
        if ("1".equals(memberType)) {
            personMembers = groupRelationInfoList;
            final int size = personMembers.size();
            if (size == 1) {
                personValue.setText(personMembers.get(0).getName());
            } else {
                personValue.setText(getString(R.string.publish_notice_members_fmt, size));
            }
            //保存请审核人的缓存
            GroupSelection selection = new GroupSelection();
            selection.setSelectAll(false);
            selection.setInfos(personMembers);
            UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), "to", categoryId, selection);
        }

        // Type "2" replaces the second row's members. The cache entry written here holds only the
        // selectAll flag and no member list. For 1001 it goes to the "executor" slot, for other
        // types to the cc slot.
        if ("2".equals(memberType)) {
            relationMembers = groupRelationInfoList;
            if (relationMembers.size() == 1) {
                relationValue.setText(relationMembers.get(0).getName());
            } else {
                relationValue.setText(getString(R.string.publish_notice_members_fmt, relationMembers.size()));
            }
            GroupSelection selection = new GroupSelection();
            selection.setSelectAll(selectAll);
            if ("1001".equals(getMessageType())) {
                UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), "executor", categoryId, selection);
            } else {
                UserSettings.setCcPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), categoryId, selection);
            }
        }
    }

    /**
     * 获取请审核人和抄送人
     *
     * @param type 1请审核人,2抄送人
     */
    private void fetchMembers(String type) {
        // Without a category nothing is fetched, since both the cache key and the request need it.
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }
        // A stored reply with code 1 is applied at once, so the row fills before the network
        // answers.
        String key = ApprovalManager.buildApprovalPersonKey(getUserId2(), groupNumber, categoryId, type);
        ApprovalResp cache = Utility.loadCacheJson(getActivity(), getUserId2(), key, ApprovalResp.class);
        if (cache != null && cache.getCode() == 1) {
            applyResponseMembers(cache, type);
        }
        // initHandler is called before the request starts; handleResponse applies ApprovalResp
        // replies with request id 9730 through applyResponseMembers.
        initHandler();
        // Type 1001 asks for approval persons and the other types ask for work order principals.
        // Both calls take the same arguments, and the type picks approvers or the second row.
        if ("1001".equals(getMessageType())) {
            new ApprovalManager(getActivity().getApplicationContext()).getApprovalPerson(getUserId2(), categoryId, groupNumber, type, true, new WeakRefResponseListener(this));
        } else {
            new ApprovalManager(getActivity().getApplicationContext()).getWorkOrderPrincipalList(getUserId2(), categoryId, groupNumber, type, true, new WeakRefResponseListener(this));
        }
    }

    /**
     * 类型切换
     */
    private void showCachedApprovers() {
        // 请审核人
        final GroupSelection cacheTo = UserSettings.getCachedPerson(getActivity(), getUserId2(),
                getGroupNumber(), getMessageType(), "to", categoryId);
        // With no "to" cache, types 1001 and 1039 request default approvers, and the row text and
        // list are cleared.
        if (cacheTo == null) {
            if ("1001".equals(getMessageType()) || "1039".equals(getMessageType())) {
                fetchMembers("1");
            }
            personValue.setText("");
            personMembers = null;
        } else {
            personMembers = cacheTo.getInfos();
            // A cache without members triggers the default fetch only for 1001; the row is cleared
            // but personMembers keeps that null or empty list.
            if (personMembers == null || personMembers.isEmpty()) {
                if ("1001".equals(getMessageType())) {
                    fetchMembers("1");
                }
                personValue.setText("");
            } else {
                int size = personMembers.size();
                if (size == 1) {
                    personValue.setText(personMembers.get(0).getName());
                } else {
                    personValue.setText(getString(R.string.publish_notice_members_fmt, size));
                }
            }
        }

        // The second row reads the "executor" slot for 1001 and the cc slot otherwise, matching
        // where applyResponseMembers and onActivityResult write.
        final GroupSelection cacheCc;
        if ("1001".equals(getMessageType())) {
            cacheCc = UserSettings.getCachedPerson(getActivity(), getUserId2(),
                    getGroupNumber(), getMessageType(), "executor", categoryId);
        } else {
            cacheCc = UserSettings.getCachedCcPerson(getActivity(), getUserId2(),
                    getGroupNumber(), getMessageType(), categoryId);
        }
        // No cache: the list is dropped, selectAll turns false and the hint names what to pick.
        // Only 1001 fetches default executors.
        if (cacheCc == null) {
            // 执行人或抄送人
            relationMembers = null;
            selectAll = false;
            if ("1039".equals(getMessageType())) {
                relationValue.setHint(R.string.publish_work_members_to_title);
            } else if ("1001".equals(getMessageType()) || "1050".equals(getMessageType()) || "1235".equals(getMessageType())) {
                relationValue.setHint(getString(R.string.hint_optional));
            } else {
                relationValue.setHint(R.string.publish_approval_members_to_title);
            }
            if ("1001".equals(getMessageType())) {
                fetchMembers("2");
            }
        } else {
            // When selectAll is true only the hint changes and relationMembers keeps its earlier
            // value; buildMessage ignores the list in that case.
            selectAll = cacheCc.isSelectAll();
            if (selectAll) {
                relationValue.setHint(R.string.publish_notice_members_all);
            } else {
                relationMembers = cacheCc.getInfos();
                if (relationMembers == null || relationMembers.isEmpty()) {
                    if ("1039".equals(getMessageType())) {
                        relationValue.setText(R.string.publish_work_members_to_title);
                    } else if ("1001".equals(getMessageType()) || "1050".equals(getMessageType()) || "1235".equals(getMessageType())) {
                        relationValue.setText(getString(R.string.hint_optional));
                    } else {
                        relationValue.setText(R.string.publish_approval_members_to_title);
                    }
                    if ("1001".equals(getMessageType())) {
                        fetchMembers("2");
                    }
                } else {
                    if (relationMembers.size() == 1) {
                        relationValue.setText(relationMembers.get(0).getName());
                    } else {
                        relationValue.setText(getString(R.string.publish_notice_members_fmt, relationMembers.size()));
                    }
                }
            }
        }
    }


    @Override
    public void onConfirm() {
        // The picked day is moved to its end before the past check. Today is therefore accepted,
        // while an earlier day shows the toast and keeps the picker open. A null date does
        // nothing.
        Date date = datePicker.getDate();
        if (date != null) {
            date = DateTimeUtil.endOfDay(date);
            if (date.before(new Date())) {
                showLongToastRes(R.string.publish_task_start_before_now_toast);
            } else {
                datePicker.hide();
                deadline = date;
                timeValue.setText(DateTimeUtil.formatDayDate(getActivity(), deadline));
            }
        }
    }

    @Override
    protected Message buildMessage(boolean draft) {
        // Checks run in this order, and each one stops with a toast and null: category, approvers,
        // then the deadline for 1039. Only after all three pass is the base message built.
        if (StringUtils.isEmpty(categoryId)) {
            showShortToast(getString(R.string.please_select_fmt_toast, getCategoryLabel()));
            return null;
        }
        if (isMembersEmpty()) {
            if ("1039".equals(getMessageType())) {
                showLongToastRes(R.string.please_select_work_to);
            } else {
                showLongToastRes(R.string.please_selected_approval_person);
            }
            return null;
        }

        if ("1039".equals(getMessageType()) && deadline == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_task_time));
            return null;
        }

        Message message = super.buildMessage(draft);
        if (message == null) {
            return null;
        }

        // In edit mode the message keeps its id (msgId "42" gives id 42) and, if the local record
        // was found, its stored status.
        if (!StringUtils.isEmpty(msgId)) {
            // 编辑图文时使用
            message.setId(Long.parseLong(msgId));
            if (localMessage != null) {
                message.setStatus(localMessage.getStatus());
            }
        }
        // The category id is set twice, once as extension type text and once as a number.
        message.setExtensionType(categoryId);
        message.setTitle(categoryName);
        message.setCategoryId(Long.parseLong(categoryId));

        // Recipients are appended to any list the base message already holds, so existing entries
        // are kept.
        List<Praise> praises = message.getToUsers();
        if (praises == null) {
            praises = new ArrayList<Praise>();
        }
        Praise p = new Praise();
        // A pick from request 16384 comes first, as a "to" entry with status 1.
        if (relationInfo != null) {
            p.setAvatar(relationInfo.getAvatar());
            p.setName(relationInfo.getName());
            p.setStatus("1");
            p.setRefId(relationInfo.getRefId());
            p.setType("to");
            p.setUserType(relationInfo.getUserType());
            praises.add(p);
            message.setToUsers(praises);
        }

        // Each approver becomes a "to" entry. When editing, a local member record with the same
        // user id supplies its mId as the entry id; if several records match, the last one wins.
        if (personMembers != null && !personMembers.isEmpty()) {
            for (GroupRelationInfo info : personMembers) {
                p = new Praise();
                praises.add(p);
                p.setStatus("1");
                p.setRefId(info.getRefId());
                p.setName(info.getName());
                p.setAvatar(info.getAvatar());
                p.setType("to");
                p.setUserType(info.getUserType());

                if (sourceMembers != null && !sourceMembers.isEmpty()) {
                    for (ContentQueries.MsgMemberRecord record : sourceMembers) {
                        if (StringUtils.nullSafeEquals(record.getUserId(), info.getUserId())) {
                            p.setId(Long.parseLong(record.getMId()));
                        }
                    }
                }
            }
        }
        // 抄送人
        if (!selectAll && relationMembers != null && !relationMembers.isEmpty()) {
            // Second-row members are added as "executor" entries only when not all members were
            // chosen. Their user type comes from the member type field.
            for (GroupRelationInfo info : relationMembers) {
                p = new Praise();
                praises.add(p);
                p.setStatus("1");
                p.setRefId(info.getRefId());
                p.setName(info.getName());
                p.setAvatar(info.getAvatar());
                p.setType("executor");
                p.setUserType(info.getMemberType());
            }
        }

        // The deadline is sent as one "end" time at end of day, formatted as GMT. timeId and msgId
        // are set only when editing.
        if (deadline != null) {
            List<MsgTime> times = new ArrayList<MsgTime>();
            MsgTime msgTime = new MsgTime();
            if (!StringUtils.isEmpty(timeId)) {
                msgTime.setId(Long.parseLong(timeId));
            }
            if (!StringUtils.isEmpty(msgId)) {
                msgTime.setMsgId(Long.parseLong(msgId));
            }
            msgTime.setType("end");
            msgTime.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), DateTimeUtil.endOfDay(deadline)));
            times.add(msgTime);
            message.setTimes(times);
        }

        // Set again so the approver and executor entries reach the message even when the
        // relationInfo branch did not run.
        message.setToUsers(praises);
        return message;
    }

    @Override
    public void onPageChanged(int index) {
        // Paging away hides the date picker in deferred form when it exists.
        super.onPageChanged(index);
        if (datePicker != null) {
            datePicker.hideDeferred();
        }
    }


    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since applying them
        // touches views and getString.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 9730: {
                // Request 9730 carries an ApprovalResp; only code 1 is applied. The query's type
                // ("1" or "2") picks the row. All other request ids go to the base class.
                ApprovalResp resp = (ApprovalResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                ApprovalManager.ApprovalQuery data = (ApprovalManager.ApprovalQuery) request.getData();
                String type = data.getType();
                if (!StringUtils.isEmpty(type)) {
                    applyResponseMembers(resp, type);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getHintRes() {
        // 1039 and 1001 have their own content hints; other types use the base hint.
        if ("1039".equals(getMessageType())) {
            return R.string.work_content_hint;
        } else if ("1001".equals(getMessageType())) {
            return R.string.approval_content_hint;
        }
        return super.getHintRes();
    }

    @Override
    protected boolean hasChapterInfo() {
        // True exactly when msgId is non-empty, that is, in edit mode.
        return !StringUtils.isEmpty(msgId);
    }

    @Override
    protected boolean hasContent() {
        // Counts chosen members, relationInfo and the deadline row on top of the base content
        // checks.
        return (personMembers != null && !personMembers.isEmpty())
                || (relationMembers != null && !relationMembers.isEmpty())
                || timeValue != null || relationInfo != null
                || super.hasContent();
    }

    @Override
    protected String getTitle() {
        // Editing a 1039 message uses the edit title. Otherwise 1001, 1039, 1235 and 1050 have
        // fixed titles, with 1235 and 1050 sharing one, and any other type shows the category
        // name.
        final String title;
        if (!StringUtils.isEmpty(msgId) && "1039".equals(getMessageType())) {
            title = getString(R.string.edit_work_title);
        } else {
            if ("1001".equals(getMessageType())) {
                title = getString(R.string.publish_approval_title);
            } else if ("1039".equals(getMessageType())) {
                title = getString(R.string.publish_work_title);
            } else if ("1235".equals(getMessageType())) {
                title = getString(R.string.publish_teacher_leave_title);
            } else if ("1050".equals(getMessageType())) {
                title = getString(R.string.publish_teacher_leave_title);
            } else {
                title = this.categoryName;
            }
        }
        return title;
    }

    /** Whether the type (title) row at the top is shown. */
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        // 1039 and 1001 have their own empty-content toasts; other types use the base one.
        if ("1039".equals(getMessageType())) {
            return R.string.work_content_empty_toast;
        } else if ("1001".equals(getMessageType())) {
            return R.string.approval_content_empty_toast;
        } else {
            return super.getEmptyErrorRes();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_approval;
    }

    @Override
    public void onCancel2() {
        // Cancel only hides the picker, and any earlier deadline stays.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the rows and the picker are already bound here.
        super.onActivityCreated(savedInstanceState);
        ContentQueries.BaseRecord record = null;
        // Edit mode loads the message from the local store. If no record is found, the code falls
        // through to the new-message path below.
        if (!StringUtils.isEmpty(msgId)) {
            Uri baseUri = MessageManager.getMessagesUri(getGroupNumber());
            // from_where 3 reads from the collect store instead of the group's messages.
            if (fromWhere == 3) {
                baseUri = ProviderUris.MessageCollect.collectSUri;
            }

            record = ContentQueries.BaseRecord.findEntity(getActivity(), baseUri, msgId, getUserId2());
            if (record != null) {
                localMessage = record;
                categoryId = record.getCId();
                categoryName = record.getCName();
                typeValue.setText(StringUtils.nullToEmpty(categoryName));
                List<ContentQueries.MsgMemberRecord> currentMembers = ContentQueries.
                        MsgMemberRecord.queryByMsgAndType(MessageManager.getMemberUri(getGroupNumber()),
                                getActivity(), msgId, getUserId2(), "to");
                // sourceMembers keeps every record, while personMembers skips those with status d.
                if (currentMembers != null) {
                    personMembers = new ArrayList<GroupRelationInfo>();
                    sourceMembers = currentMembers;
                    GroupRelationInfo info;
                    for (ContentQueries.MsgMemberRecord m : currentMembers) {
                        if ("d".equals(m.getStatus())) {
                            continue;
                        }
                        info = new GroupRelationInfo();
                        personMembers.add(info);
                        info.setUserId(m.getUserId());
                        info.setName(m.getName());
                        info.setAvatar(m.getAvatar());
                    }
                }
                if (personMembers != null && !personMembers.isEmpty()) {
                    int size = personMembers.size();
                    if (size == 1) {
                        // A single member shows its name, guarding against a null entry or name;
                        // more members show the count.
                        personValue.setText((personMembers.get(0) == null ? "" :
                                StringUtils.nullToEmpty(personMembers.get(0).getName())));
                    } else {
                        personValue.setText(getString(R.string.publish_notice_members_fmt, size));
                    }
                } else {
                    personValue.setText("");
                }

                getContentEditText().setText(record.getContent());
                // 将光标移动到最后
                getContentEditText().setSelection(getContentEditText().getText().length());

                // For 1039 the end time is restored. Records marked d or with an empty time are
                // skipped, and each one that parses sets timeId, deadline, the picker and the
                // label, so the last valid one remains.
                if ("1039".equals(getMessageType())) {
                    List<ContentQueries.TimeRecord> timeRecords = ContentQueries.TimeRecord.queryList(getActivity(), getUserId2(), msgId);
                    if (timeRecords != null) {
                        for (ContentQueries.TimeRecord record1 : timeRecords) {
                            if ("end".equals(record1.getTime())) {
                                if ("d".equals(record1.getStatus())) {
                                    continue;
                                }
                                String startTime = record1.getTime();
                                if (StringUtils.isEmpty(startTime)) {
                                    continue;
                                }
                                Date date = DateTimeUtil.parseGmtTime(getActivity(), startTime);
                                if (date != null) {
                                    timeId = record1.getTimeId();
                                    deadline = date;
                                    datePicker.setDate(date);
                                    timeValue.setText(DateTimeUtil.formatDayDate(getActivity(), deadline));
                                }
                            }
                        }
                    }
                }
                // Returning here keeps the remembered category below from overwriting the loaded
                // one.
                return;
            }
        }

        // A new message starts with the category last used for this user, group and type. Its
        // cached members are then loaded through showCachedApprovers.
        CategoryResp.Category category = UserSettings.getCategory(getActivity(), getUserId2(),
                getGroupNumber(), getMessageType());
        // When no category is remembered, the argument values from onCreate stay and the rows are
        // not filled from the caches.
        if (category != null) {
            this.categoryId = String.valueOf(category.getId());
            this.categoryName = StringUtils.nullToEmpty(category.getName());
            typeValue.setText(StringUtils.nullToEmpty(categoryName));
            showCachedApprovers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        String text;
        switch (requestCode) {
            // 16384: an entry parsed from text becomes relationInfo, its name fills the approver
            // row, and it is cached through setCacheToPerson. Missing data leaves everything as it
            // is, and the base class is not called.
            case 16384:
                if (data != null) {
                    text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        relationInfo = GroupRelationInfo.parseInfo(text);
                        if (relationInfo != null) {
                            String group = relationInfo.getName();
                            personValue.setText(StringUtils.nullToEmpty(group));

                            UserSettings.setCacheToPerson(getActivity(), getUserId2(), getGroupNumber(),
                                    getMessageType(), categoryId, relationInfo);
                        }
                    }
                }
                return;
            // 16385 is the second-row picker started from onClick. No data or empty text clears
            // the list, restores the type's hint and caches selectAll false without members.
            case 16385:
                if (data == null) {
                    relationMembers = null;
                    if ("1039".equals(getMessageType())) {
                        relationValue.setHint(R.string.publish_work_members_to_title);
                        relationValue.setText("");
                    } else if ("1001".equals(getMessageType()) || "1050".equals(getMessageType()) || "1235".equals(getMessageType())) {
                        relationValue.setHint(getString(R.string.hint_optional));
                        relationValue.setText("");
                    } else {
                        relationValue.setHint(R.string.publish_approval_members_to_title);
                        relationValue.setText("");
                    }
                    selectAll = false;
                    GroupSelection cacheCc = new GroupSelection();
                    cacheCc.setSelectAll(false);
                    if ("1001".equals(getMessageType())) {
                        UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), "executor", categoryId, cacheCc);
                    } else {
                        UserSettings.setCcPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), categoryId, cacheCc);
                    }
                } else {
                    text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        relationMembers = null;
                        if ("1039".equals(getMessageType())) {
                            relationValue.setHint(R.string.publish_work_members_to_title);
                            relationValue.setText("");
                        } else if ("1001".equals(getMessageType()) || "1050".equals(getMessageType()) || "1235".equals(getMessageType())) {
                            relationValue.setHint(getString(R.string.hint_optional));
                            relationValue.setText("");
                        } else {
                            relationValue.setHint(R.string.publish_approval_members_to_title);
                            relationValue.setText("");
                        }
                        selectAll = false;
                        GroupSelection cacheCc = new GroupSelection();
                        cacheCc.setSelectAll(false);
                        if ("1001".equals(getMessageType())) {
                            UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), "executor", categoryId, cacheCc);
                        } else {
                            UserSettings.setCcPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), categoryId, cacheCc);
                        }
                    } else {
                        // Otherwise the select_all flag and the JSON member list are read. A parse
                        // error is logged and treated as an empty list.
                        selectAll = data.getBooleanExtra("select_all", false);

                        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                        }.getType();
                        try {
                            //noinspection unchecked
                            relationMembers = (ArrayList<GroupRelationInfo>) GsonUtil.getGson().fromJson(text, type);
                        } catch (Exception e) {
                            FileLogger.logError("PublishApprovalFragment", "at fromJson error", e);
                            relationMembers = null;
                        }
                        // An empty list resets the row whatever the flag says; all-selected with
                        // members shows the all text; a partial list shows the count. Example:
                        // select_all false with 3 members shows the count 3 and caches those 3,
                        // while select_all true with 10 members shows the all text and caches only
                        // the flag.
                        if (selectAll || relationMembers == null || relationMembers.isEmpty()) {
                            if (relationMembers == null || relationMembers.isEmpty()) {
                                if ("1039".equals(getMessageType())) {
                                    relationValue.setHint(R.string.publish_work_members_to_title);
                                    relationValue.setText("");
                                } else if ("1001".equals(getMessageType()) || "1050".equals(getMessageType()) || "1235".equals(getMessageType())) {
                                    relationValue.setText("");
                                    relationValue.setHint(R.string.hint_optional);
                                } else {
                                    relationValue.setHint(R.string.publish_approval_members_to_title);
                                    relationValue.setText("");
                                }
                                selectAll = false;
                            } else {
                                relationValue.setText(R.string.publish_notice_members_all);
                                selectAll = true;
                            }
                        } else {
                            relationValue.setText(getString(R.string.publish_notice_members_fmt, relationMembers.size()));
                            // Partial picks are cached with their members and the method returns
                            // here. The other cases fall through and cache only the flag below.
                            GroupSelection cacheCc = new GroupSelection();
                            cacheCc.setSelectAll(false);
                            cacheCc.setInfos(relationMembers);
                            if ("1001".equals(getMessageType())) {
                                UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), "executor", categoryId, cacheCc);
                            } else {
                                UserSettings.setCcPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), categoryId, cacheCc);
                                UserSettings.setCcPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), categoryId, cacheCc);
                            }
                            return;
                        }
                        GroupSelection cacheCc = new GroupSelection();
                        cacheCc.setSelectAll(selectAll);
                        if ("1001".equals(getMessageType())) {
                            UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), "executor", categoryId, cacheCc);
                        } else {
                            UserSettings.setCcPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), categoryId, cacheCc);
                        }
                    }
                }
                return;
            // 16386 is the approver picker. No data or empty text clears the row and caches an
            // empty selection. Otherwise the parsed list is cached and summarized.
            case 16386:
                if (data == null) {
                    personValue.setText("");
                    personMembers = null;
                    GroupSelection cacheTo = new GroupSelection();
                    cacheTo.setSelectAll(false);
                    UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(),
                            getMessageType(), "to", categoryId, cacheTo);
                } else {
                    String members = data.getStringExtra("text");
                    if (StringUtils.isEmpty(members)) {
                        personValue.setText("");
                        personMembers = null;
                        GroupSelection cacheTo = new GroupSelection();
                        cacheTo.setSelectAll(false);
                        UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(),
                                getMessageType(), "to", categoryId, cacheTo);
                    } else {
                        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                        }.getType();
                        try {
                            //noinspection unchecked
                            personMembers = (ArrayList<GroupRelationInfo>) GsonUtil.getGson().fromJson(members, type);
                        } catch (Exception e) {
                            FileLogger.logError("PublishApprovalFragment", " fromJson error", e);
                            personMembers = null;
                        }

                        // The cache is written even when parsing failed, and then it stores a null
                        // member list.
                        GroupSelection cacheTo = new GroupSelection();
                        cacheTo.setSelectAll(false);
                        cacheTo.setInfos(personMembers);
                        UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(),
                                getMessageType(), "to", categoryId, cacheTo);

                        if (personMembers == null || personMembers.isEmpty()) {
                            personValue.setText("");
                        } else {
                            int size = personMembers.size();
                            if (size == 1) {
                                personValue.setText(personMembers.get(0).getName());
                            } else {
                                personValue.setText(getString(R.string.publish_notice_members_fmt, size));
                            }
                        }
                    }
                }
                return;
            // 16387 is the category picker. Missing or unreadable data clears only the label;
            // categoryId and the member rows keep their values.
            case 16387:
                if (data == null) {
                    typeValue.setText("");
                    return;
                }

                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    typeValue.setText("");
                    return;
                }

                CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                if (category == null) {
                    typeValue.setText("");
                    return;
                }
                // Picking the current category, or one without an id, changes nothing. For
                // example, id 7 while categoryId is "7" returns here.
                if (category.getId() == null || StringUtils.nullSafeEquals(String.valueOf(category.getId()), categoryId)) {
                    return;
                }
                // A new category is stored and remembered for this user, group and type, then the
                // rows are reloaded from that category's caches.
                categoryId = String.valueOf(category.getId());
                categoryName = category.getName();
                typeValue.setText(StringUtils.nullToEmpty(categoryName));
                UserSettings.setCategory(getActivity(), getUserId2(), getGroupNumber(), getMessageType(), category);
                refreshPersonSummary();
                showCachedCcPersons();
                // showCachedApprovers runs last and rewrites both rows from the new category's caches.
                // It can also start network fetches of default members.
                showCachedApprovers();
                break;
        }
        // Only a changed category and unknown request codes reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 切换审核类型默认抄送人显示
     */
    private void showCachedCcPersons() {
        // Reads only the cc slot. A missing cache, or a partial cache without members, leaves the
        // row text unchanged.
        GroupSelection cacheCc = UserSettings.getCachedCcPerson(getActivity(), getUserId2(),
                getGroupNumber(), getMessageType(), categoryId);
        if (cacheCc != null) {
            selectAll = cacheCc.isSelectAll();
            if (selectAll) {
                relationValue.setText(R.string.publish_notice_members_all);
            } else {
                relationMembers = cacheCc.getInfos();
                if (relationMembers != null && !relationMembers.isEmpty()) {
                    relationValue.setText(getString(R.string.publish_notice_members_fmt, relationMembers.size()));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both member pickers need a category first, since their caches are keyed by it.
        if (id == R.id.approval_person_view) {
            if (StringUtils.isEmpty(categoryId)) {
                showShortToast(getString(R.string.please_select_fmt_toast, getCategoryLabel()));
                return;
            }

            // Members already chosen are passed with duplicate user ids removed, so ids a, b, a
            // give a, b. Null stands for none chosen.
            ArrayList<String> filterUserIds = null;
            if (personMembers != null && !personMembers.isEmpty()) {
                filterUserIds = new ArrayList<String>();
                for (GroupRelationInfo info : personMembers) {
                    String id1 = info.getUserId();
                    if (!filterUserIds.contains(id1)) {
                        filterUserIds.add(id1);
                    }
                }
            }

            Intent intent = GroupMembers.createIntent(getActivity(),
                    getGroupId(), getGroupNumber(), getGroupName(), true, filterUserIds, null);
            // Select type 1 with at most 5 picks, except for 1039, which sets no cap here.
            // Select-all is hidden, and the result arrives as 16386.
            GroupMembers.putSelectType(intent, 1);
            if (!"1039".equals(getMessageType())) {
                GroupMembers.putMaxCount(intent, 5, R.string.publish_approval_person_limit_tip);
            }
            GroupMembers.putShowSelectAll(intent, false);
            startActivityForResult(intent, 16386);
        } else if (id == R.id.approval_relation_item) {
            if (StringUtils.isEmpty(categoryId)) {
                showShortToast(getString(R.string.please_select_fmt_toast, getCategoryLabel()));
                return;
            }

            ArrayList<String> filterUserIds = null;
            if (relationMembers != null && !relationMembers.isEmpty()) {
                filterUserIds = new ArrayList<>();
                for (GroupRelationInfo info : relationMembers) {
                    String id1 = info.getUserId();
                    if (!filterUserIds.contains(id1)) {
                        filterUserIds.add(id1);
                    }
                }
            }

            Intent intent = GroupMembers.createIntent(getActivity(),
                    getGroupId(), getGroupNumber(), getGroupName(), true, filterUserIds, null);

            // Types other than 1001 pass the current selectAll flag. An empty pick is allowed so
            // the row can be cleared.
            if (!"1001".equals(getMessageType())) {
                GroupMembers.putSelectAll(intent, selectAll);
            }
            GroupMembers.putAllowEmpty(intent, true);
            //抄送审核人可以多选
            if ("1001".equals(getMessageType())) {
                // For 1001 the executor pick uses select type 1 capped at 5; other types use
                // select type 2 without a cap.
                GroupMembers.putSelectType(intent, 1);
                GroupMembers.putMaxCount(intent, 5, R.string.publish_approval_executor_limit_tip);
            } else {
                GroupMembers.putSelectType(intent, 2);
            }
            startActivityForResult(intent, 16385);
        } else if (id == R.id.approval_type_view) {
            // The category picker gets the current id and name and answers with 16387.
            startActivityForResult(NormalActivity.createFirstCategoryIntent(getActivity(), categoryId, categoryName,
                    getMessageType(), getGroupId(), getGroupNumber(), getGroupName()), 16387);
        } else if (id == R.id.approval_time_view) {
            // The time row is wired only for 1039, so the picker is null for other types.
            if (datePicker != null) {
                datePicker.setTitleText(getString(R.string.publish_task_time));
                datePicker.showAfterHidingKeyboard();
            }
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so the fragment opens in new-message
        // mode with no category.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        categoryId = bundle.getString("category_id");
        categoryName = bundle.getString("category_name");
        appCategoryId = bundle.getString("appCategoryId");
        // msg_id is read only when present, so msgId stays null for new messages.
        if (bundle.containsKey("msg_id")) {
            msgId = bundle.getString("msg_id");
        }

        // Defaults to 1 when the argument is absent.
        fromWhere = bundle.getInt("from_where", 1);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each row is an included layout with its own key and value views, looked up inside that
        // row.
        View v = view.findViewById(R.id.approval_type_view);
        v.setOnClickListener(this);
        typeKey = (TextView) v.findViewById(R.id.key);
        typeValue = (TextView) v.findViewById(R.id.value);
        typeValue.setHint(R.string.hint_should);
        typeKey.setText(getCategoryLabel());
        // Screens without a type choice (e.g. a teacher's leave) hide the type (title) row.
        if (!isTitleEnabled()) {
            v.setVisibility(View.GONE);
        }

        personView = view.findViewById(R.id.approval_person_view);
        personView.setOnClickListener(this);
        TextView key2 = (TextView) personView.findViewById(R.id.key);
        // The approver row's key uses work_to_title for 1039 and publish_approval_person
        // otherwise.
        if ("1039".equals(getMessageType())) {
            key2.setText(getString(R.string.work_to_title));
        } else {
            key2.setText(R.string.publish_approval_person);
        }
        personValue = (TextView) personView.findViewById(R.id.value);
        personValue.setHint(R.string.hint_should);

        relationView = view.findViewById(R.id.approval_relation_item);
        relationView.setOnClickListener(this);

        relationKey = (TextView) relationView.findViewById(R.id.key);
        relationKey.setText(R.string.approval_cc_title);

        relationValue = (TextView) relationView.findViewById(R.id.value);

        // The second row starts hidden and is shown only for 1001, 1235 and 1050, each with its
        // own key text. Those three types also get the optional hint on the key.
        relationView.setVisibility(View.GONE);
        if ("1001".equals(getMessageType()) || "1050".equals(getMessageType()) || "1235".equals(getMessageType())) {
            relationKey.setHint(R.string.hint_optional);
        } else {
            relationKey.setHint(R.string.hint_should);
        }

        if ("1039".equals(getMessageType())) {
            relationValue.setHint(R.string.publish_work_members_to_title);
        } else if ("1001".equals(getMessageType())) {
            relationView.setVisibility(View.VISIBLE);
            relationKey.setText(R.string.approval_executor_title);
        } else if ("1235".equals(getMessageType()) || "1050".equals(getMessageType())) {
            relationView.setVisibility(View.VISIBLE);
            relationKey.setText(R.string.put_on_record_person_tittle);
        } else {
            relationValue.setHint(R.string.publish_approval_members_to_title);
        }
        relationView.setOnClickListener(this);

        // The time row and picker are set up only for 1039. For other types the row is hidden, and
        // datePicker and timeValue stay null.
        View timeView = view.findViewById(R.id.approval_time_view);
        if (timeView != null) {
            if ("1039".equals(getMessageType())) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setOnClickListener(this);
                TextView key = (TextView) timeView.findViewById(R.id.key);
                key.setText(R.string.publish_task_time);
                datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
                this.datePicker.setPickerEventListener(this);
                datePicker.setSelectFutureEnabled(false);
                datePicker.setHourEnabled(false);
                // The picker is set to whole days and starts at the current date.
                datePicker.setDate(new Date());
                timeValue = (TextView) timeView.findViewById(R.id.value);
                timeValue.setHint(R.string.hint_should);
            } else if (view.findViewById(R.id.approval_time_view) != null) {
                view.findViewById(R.id.approval_time_view).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 接收人
     *
     * @return  true:无，false：有
     */
    protected boolean isMembersEmpty() {
        // Only approvers count here; relationInfo alone does not satisfy the check in
        // buildMessage.
        return personMembers == null || personMembers.isEmpty();
    }

    @Override
    protected void sendMessageRequest() {
        // Edit mode sends pendingMessage as an update to the group's messages URI, passing
        // fromWhere; new messages use the base send.
        if (StringUtils.isEmpty(msgId)) {
            super.sendMessageRequest();
        } else {
            MessageManager.getInstance(getActivity()).updateMessage(
                    pendingMessage, getUserId2(), fromWhere, new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
        }
    }

    @Override
    protected void submitMessage() {
        // New messages use the base submit. Editing builds the message with draft true, then sets
        // group, sender and signature before showing progress.
        if (StringUtils.isEmpty(msgId)) {
            super.submitMessage();
            return;
        }

        // 编辑已有消息
        Message message = buildMessage(true);
        if (message == null) {
            return;
        }
        hideKeyboard();

        message.setGroupId(groupNumber);
        Utility.fillMessageSender(message);
        fillSignature(message);


        List<Media> medias = message.getMedias();

        if (!hasChapterInfo()) {
            return;
        }

        showProgress(R.string.submitting_data, false);

        initHandler();

        // With media, pendingIndex restarts at 0 and uploadAndSend takes over. Without media the
        // update is sent directly through sendMessageRequest.
        if (medias != null && !medias.isEmpty()) {
            this.pendingMessage = message;
            pendingIndex = 0;
            uploadAndSend();
        } else {
            this.pendingMessage = message;
            sendMessageRequest();
        }

    }

    /**
     * Returns the label for the category row by message type. It is also
     * used in the "please select" toasts.
     */
    protected String getCategoryLabel() {
        // 1235 and 1050 share one label, and any other type falls back to the approval label.
        final String categoryLabel;
        if ("1001".equals(getMessageType())) {
            categoryLabel = getString(R.string.approval_type_title);
        } else if ("1039".equals(getMessageType())) {
            categoryLabel = getString(R.string.work_type_title);
        } else if ("1235".equals(getMessageType())) {
            categoryLabel = getString(R.string.teacher_leave_type_title);
        } else if ("1050".equals(getMessageType())) {
            categoryLabel = getString(R.string.teacher_leave_type_title);
        } else {
            categoryLabel = getString(R.string.approval_type_title);
        }
        return categoryLabel;
    }
}
