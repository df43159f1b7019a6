/*
 * Lets the user compose a notice with a required title, an optional recipient subset and an
 * optional start/end time pair, and builds the outgoing message from that state. The time rows are
 * shown or hidden from a screen count, first from a cached value in onActivityCreated and then
 * from the network reply routed through handleResponse. The time picker is shared by both time
 * rows: onClick records which one is being edited in pickingStart, and onConfirm checks and stores
 * the picked date. The members picked in another screen come back through onActivityResult and are
 * turned into recipient entries by buildMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VScreenService;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupScreenList;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布通知
 * 
 */
@FragmentName("PublishNoticeFragment")
public class PublishNoticeFragment extends BaseFragment implements PickerBase.PickerEventListener {

    /**
     * Notice title; null until onViewCreated runs, which is why buildMessage and submit check it
     * first.
     */
    private EditText titleEdit;
    private TextView membersText;
    /**
     * Members chosen in the member picker, parsed from its JSON result; null whenever the notice
     * goes to everyone.
     */
    private List<GroupRelationInfo> members;

    private TextView startTimeText;
    private TextView endTimeText;

    private DateHourPicker datePicker;

    /**
     * True while the shared picker edits the start time, false for the end time; set in onClick
     * and read in onConfirm.
     */
    private boolean pickingStart;
    private Date startTime;
    private Date endTime;

    private View startTimeLayout;
    private View endTimeLayout;

    /**
     * True means all members receive the notice; onActivityResult forces it back to true whenever
     * no usable member list came back, so a false value always comes with a non-empty members
     * list.
     */
    private boolean selectAll = true;

    /**
     * Changes visibility only on a result whose code is 1; a null or failed result leaves the rows
     * as they are. A count of 0 or null hides both rows, so buildMessage then drops any picked
     * times.
     */
    private void updateTimeVisibility(GroupScreenList result) {
        if (result != null && result.getCode() == 1) {
            Integer count = result.getCount();
            boolean visible = count != null && count > 0;
            startTimeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            endTimeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getSaveMode() {
        return 2;
    }

    @Override
    public void onConfirm() {
        // A null date from the picker is ignored and the picker stays open.
        Date date = datePicker.getDate();
        if (date != null) {
            // A start is rejected if it falls after an existing end or before the current moment;
            // only an accepted date closes the picker and is shown.
            if (pickingStart) {
                if (endTime != null && endTime.before(date)) {
                    showLongToastRes(R.string.meeting_start_before_end_toast);
                } else if (date.before(new Date())) {
                    showLongToastRes(R.string.meeting_start_before_now_toast);
                } else {
                    datePicker.hide();
                    startTime = date;
                    startTimeText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), startTime.getTime()));
                }
            } else {
                // An end is accepted only if no start is set or it is strictly later than the
                // start. For example, with a start at 10:00, an end of 10:00 is rejected because
                // the times are equal, and 09:00 is rejected by the before check.
                if (startTime == null || (!date.before(startTime) && date.getTime() != startTime.getTime())) {
                    datePicker.hide();
                    endTime = date;
                    endTimeText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), endTime.getTime()));
                } else {
                    showLongToastRes(R.string.meeting_end_before_start_toast);
                }
            }
        }
    }

    @Override
    protected cn.soldalix.groups.logic.transport.data.Message buildMessage(boolean checkEmptyText) {
        // Returns null before the view exists so the base class gets no message.
        if (titleEdit == null) {
            return null;
        }

        String title = titleEdit.getText().toString().trim();
        if (checkEmptyText && StringUtils.isEmpty(title)) {
            showLongToastRes(R.string.publish_notice_err_empty_title);
            return null;
        }
        // Times must be given as a pair: a start without an end, or an end without a start, blocks
        // the message with a toast.
        if (startTime != null && endTime == null) {
            showLongToastRes(R.string.meeting_end_time_toast);
            return null;
        }
        if (endTime != null && startTime == null) {
            showLongToastRes(R.string.meeting_start_time_toast);
            return null;
        }

        // The base class builds the shared part of the message and may reject it; its null result
        // is passed on.
        cn.soldalix.groups.logic.transport.data.Message message = super.buildMessage(checkEmptyText);
        if (message == null) {
            return null;
        }
        message.setTitle(title);

        // For a chosen subset, each member becomes one recipient entry tagged "cc", and the
        // message is marked as addressed to specific members with "1".
        if (!selectAll) {
            List<cn.soldalix.groups.logic.transport.data.Praise> praises = new ArrayList<cn.soldalix.groups.logic.transport.data.Praise>();
            cn.soldalix.groups.logic.transport.data.Praise praise;
            for (GroupRelationInfo info : members) {
                praise = new cn.soldalix.groups.logic.transport.data.Praise();
                praises.add(praise);
                praise.setId(info.getId());
                praise.setName(info.getName());
                praise.setAvatar(info.getAvatar());
                praise.setType("cc");
                praise.setUserType(info.getUserType());
            }
            message.setPraises(praises);
            message.setIsSpecified("1");
        }

        // A time is sent only while its row is visible, so times picked before the rows were
        // hidden are left out. The start entry creates the list; the end entry is appended to it
        // or creates its own list when there is no start.
        if (startTime != null && startTimeLayout.getVisibility() == View.VISIBLE) {
            List<MsgTime> msgTimes = new ArrayList<MsgTime>();
            message.setMsgTimes(msgTimes);
            MsgTime msgTime = new MsgTime();
            msgTime.setType("start");
            msgTime.setTime(DateTimeUtil.formatGmtDate(getActivity(), startTime));
            msgTimes.add(msgTime);
        }
        if (endTime != null && endTimeLayout.getVisibility() == View.VISIBLE) {
            List<MsgTime> msgTimes = message.getMsgTimes();
            if (msgTimes == null) {
                msgTimes = new ArrayList<MsgTime>();
                message.setMsgTimes(msgTimes);
            }
            message.setMsgTimes(msgTimes);
            MsgTime msgTime = new MsgTime();
            msgTime.setType("end");
            msgTime.setTime(DateTimeUtil.formatGmtDate(getActivity(), endTime));
            msgTimes.add(msgTime);
        }
        return message;
    }

    @Override
    public void onPageChanged(int page) {
        super.onPageChanged(page);
        // Hides the picker when the page changes so it does not stay open over another page.
        datePicker.hideDeferred();
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // screen count request
            case 5634: {
                GroupScreenList result = (GroupScreenList) response.getData();
                updateTimeVisibility(result);
                break;
            }
            default:
                // Every other request falls through to the base class.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onMessageBuilt(@NonNull Message message) {
        // A missing title clears the field to empty text.
        String text = message.getTitle();
        titleEdit.setText(StringUtils.nullToEmpty(text));
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_notice_title;
    }

    @Override
    protected void restoreMessage(Message message) {
        super.restoreMessage(message);
        // Unlike onMessageBuilt, a null title leaves whatever text the field already holds.
        String text = message.getTitle();
        if (text != null) {
            titleEdit.setText(text);
        }
    }

    @Override
    protected int getHintRes() {
        return R.string.notic_hint;
    }

    @Override
    protected void submit(int saveModel) {
        if (titleEdit == null) {
            return;
        }

        // The title is required here whatever checkEmptyText is in buildMessage, so a blank title
        // never reaches the base submit.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showLongToastRes(R.string.publish_notice_err_empty_title);
            return;
        }

        super.submit(saveModel);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_notice;
    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The cached count is applied first so the time rows take their last known visibility at
        // once, before the fresh count arrives through handleResponse.
        GroupScreenList cachedList = Utility.loadCacheJson(getActivity(), getUserId2(),
                VScreenService.vscreenCountKey(groupNumber), GroupScreenList.class);
        updateTimeVisibility(cachedList);
        VScreenService screenService = new VScreenService(getActivity().getApplicationContext());
        // The listener holds this fragment weakly, so a reply that arrives after the fragment is
        // gone does not keep it alive.
        screenService.getScreenCountBySchoolGroup(groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored once the fragment is no longer attached.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // Request code 1 is the member picker started from onClick.
                    case 1: {
                        // No data or an empty "text" extra resets the choice to all members.
                        if (data == null) {
                            members = null;
                            membersText.setText(R.string.publish_notice_members_all);
                            selectAll = true;
                            return;
                        }
                        String text = data.getStringExtra("text");
                        if (StringUtils.isEmpty(text)) {
                            members = null;
                            membersText.setText(R.string.publish_notice_members_all);
                            selectAll = true;
                            return;
                        }
                        selectAll = data.getBooleanExtra("select_all", false);
                        Type type =  new TypeToken<ArrayList<GroupRelationInfo>>() {
                        }.getType();
                        try {
                            // A parse failure is logged and treated as no selection, which falls
                            // through to all members below.
                            members = GsonUtil.getGson().fromJson(text, type);
                        } catch (Exception e) {
                            String s = "at fromJson error";
                            FileLogger.logError("PublishNoticeFragment", s, e);
                            members = null;
                        }
                        // The "select_all" flag, a failed parse or an empty list all collapse to
                        // all members; otherwise the row shows the number of chosen members.
                        if (selectAll || members == null || members.isEmpty()) {
                            membersText.setText(R.string.publish_notice_members_all);
                            selectAll = true;
                            break;
                        }
                        membersText.setText(getString(R.string.publish_notice_members_fmt, members.size()));
                        break;
                    }
                    default: {
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            ArrayList<String> list = null;
            // Passes the current choice as unique user IDs so the picker can preselect them; with
            // no members the list stays null.
            if (members != null && !members.isEmpty()) {
                list = new ArrayList<String>();
                for (GroupRelationInfo info : members) {
                    String userId = info.getUserId();
                    if (!list.contains(userId)) {
                        list.add(userId);
                    }
                }
            }
            Intent searchIntent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(),
                    getGroupName(), true, list, null);
            GroupMembers.putSelectType(searchIntent, 6);
            GroupMembers.putSelectAll(searchIntent, selectAll);
            startActivityForResult(searchIntent, 1);
        } else if (id == R.id.start_time) {
            pickingStart = true;
            Date date = startTime;
            if (date == null) {
                // The start picker opens at the stored start time, or at the current moment when
                // none is set.
                date = new Date();
            }
            datePicker.setTitleText(getString(R.string.publish_school_notice_start_time));
            datePicker.setDate(date);
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.end_time) {
            pickingStart = false;
            Date date = endTime;
            // With no end set, the end picker opens at the start time.
            if (endTime == null) {
                date = startTime;
            }
            datePicker.setTitleText(getString(R.string.publish_school_notice_end_time));
            datePicker.setDate(date);
            datePicker.showAfterHidingKeyboard();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.content);
        initContentLayout(layout, 1);

        View inputLine = view.findViewById(R.id.input_line);
        UIAction.setBackgroundKeepPadding(inputLine, R.drawable.bg_input_line_divider);

        titleEdit = (EditText) view.findViewById(R.id.notice_title);
        titleEdit.setHint(R.string.questionnaire_title);

        View item = view.findViewById(R.id.notice_obj);
        membersText = (TextView) item.findViewById(R.id.value);
        TextView key = (TextView) item.findViewById(R.id.key);
        key.setText(R.string.publish_notice_members);
        membersText.setText(R.string.publish_notice_members_all);
        item.setOnClickListener(this);
        // The members row is hidden, so its click handling and member selection are not reachable
        // from this row.
        item.setVisibility(View.GONE);

        startTimeText = UIAction.initValueItemWithHint(view, R.id.start_time, R.string.publish_school_notice_start_time,
                this, R.string.v_screen_time_hint);
        endTimeText = UIAction.initValueItemWithHint(view, R.id.end_time, R.string.publish_school_notice_end_time,
                this, R.string.v_screen_time_hint);

        // The whole row views are kept because updateTimeVisibility hides the row, not just the
        // value text.
        startTimeLayout = UIAction.getTaggedView(startTimeText, R.id.item);
        endTimeLayout = UIAction.getTaggedView(endTimeText, R.id.item);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Enables hour selection so times carry an hour, not only a date.
        datePicker.setHourEnabled(true);
    }
}
