/*
 * Publishes a weekly plan. The user picks a week with a DayWeekMonthPicker, the range is confirmed
 * by a server query, and submitMessage sends a message titled with that week and carrying start
 * and end times. onConfirm sends queryWeekPlan. The 1047 response stores the requested range as
 * timeInfo only on success and clears it on failure. submitMessage refuses to continue until
 * timeInfo is set. A message without media is published directly, and a successful 1026 response
 * finishes the screen with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.TitledDateRange;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.picker.DayWeekMonthPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布周计划
 */
@FragmentName("PublishWeekPlanFragment")
public class PublishWeekPlanFragment extends BasePublishFragment implements PickerBase.PickerEventListener {

    private DayWeekMonthPicker timePicker;
    private TextView weekView;
    /**
     * Null until a week-plan query succeeds, and reset to null when one fails. submitMessage
     * requires it.
     */
    private TitledDateRange timeInfo;
    /**
     * Looked up once in onCreate. Its name appears in the title, the missing-week prompt and the
     * message title.
     */
    private ContentQueries.AppRecord planInfo;

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.please_week_plan;
    }

    @Override
    protected int getHintRes() {
        return R.string.week_plan;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_week_plan;
    }

    @Override
    protected String getTitle() {
        // Uses the app-specific title only when the record exists and has a non-empty name.
        return planInfo != null && !StringUtils.isEmpty(planInfo.getName())
                ? getString(R.string.publish_week_plan_title_fmt, planInfo.getName())
                : getString(R.string.publish_week_plan_title);
    }

    @Override
    protected void submitMessage() {
        // msgId holds the app record's name, or "" when there is no record. It picks between the
        // plain and the app-specific strings below.
        String msgId = "";
        if (planInfo != null) {
            msgId = planInfo.getName();
        }
        // The week is checked before buildMessage, so a missing week is reported before any
        // content validation.
        if (timeInfo == null) {
            if (StringUtils.isEmpty(msgId)) {
                showLongToastRes(R.string.please_select_plan_time);
            } else {
                showShortToast(getString(R.string.please_select_plan_time_fmt, msgId));
            }
            return;
        }

        Message msg = buildMessage(true);
        if (msg == null) {
            return;
        }

        if (StringUtils.isEmpty(msg.getContent())) {
            showLongToastRes(getEmptyErrorRes());
            return;
        }

        hideKeyboard();

        // The message title embeds the week title, with the app name added in front when one is
        // known.
        if (StringUtils.isEmpty(msgId)) {
            msg.setTitle(getString(R.string.week_plan_title_fmt, timeInfo.getTitle()));
        } else {
            msg.setTitle(getString(R.string.week_plan_title_app_fmt, msgId, timeInfo.getTitle()));
        }
        // Every submission gets a new ref id, so a resubmission does not reuse an earlier one.
        msg.setRefId(MessageManager.newUuid());
        msg.setGroupId(getGroupNumber());

        Utility.fillMessageSender(msg);
        fillSignature(msg);


        // Two MsgTime entries, "start" then "end", carry the chosen range's bounds formatted with
        // formatGmtDate.
        List<MsgTime> timeList = new ArrayList<>();
        MsgTime msgTime = new MsgTime();
        msgTime.setType("start");
        msgTime.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), timeInfo.getStartDate()));
        timeList.add(msgTime);
        msgTime = new MsgTime();
        msgTime.setType("end");
        msgTime.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), timeInfo.getEndDate()));
        timeList.add(msgTime);
        msg.setTimes(timeList);

        hideSoftInput();
        showProgress(R.string.submitting_data, false);

        List<Media> medias = msg.getMedias();
        // Without media the message is published at once. Otherwise it is stored as pendingMessage
        // from index 0 and uploadAndSend is called.
        if (medias == null || medias.isEmpty()) {
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    publishMessage(msg, getUserId(),
                            new WeakRefResponseListener(this));
        } else {
            pendingMessage = msg;
            pendingIndex = 0;
            uploadAndSend();
        }
    }

    @Override
    public void onPageChanged(int state) {
        super.onPageChanged(state);
        // A page change hides the picker so it does not stay open over another page.
        timePicker.hideDeferred();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            // Publish result. A failure records lastRequestTime and keeps the form open. Success
            // ends the screen with an empty result Intent.
            case 1026:
                hideProgress();
                MessageListResp resp = (MessageListResp)response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    lastRequestTime = System.currentTimeMillis();
                } else {
                    setResultAndFinish(new Intent());
                }
                break;
            case 1047: {
                    BaseResp resp1 = (BaseResp) response.getData();
                    if (resp1 != null && resp1.getCode() == 1) {
                        // The range is the one attached to the request in onConfirm. Only a range
                        // the server accepted becomes timeInfo.
                        TitledDateRange range = (TitledDateRange) r.getData();
                        if (range != null) {
                            this.timeInfo = range;
                            weekView.setText(StringUtils.nullToEmpty(timeInfo.getTitle()));
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        timeInfo = null;
                    }
                }
                break;
                default:
                    super.handleResponse(response);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.week_item) {
            if (timePicker != null) {
                timePicker.showAfterHidingKeyboard();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planInfo = ContentQueries.AppRecord.findByUserAndType(getActivity(), getUserId(), getAppType());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The picker starts on the current week, from startOfWeek to endOfWeek of today, and stays
        // hidden until the week item is clicked.
        timePicker = (DayWeekMonthPicker) view.findViewById(R.id.date_picker);
        timePicker.init();
        timePicker.setPickerEventListener(this);
        timePicker.setTypes(new int[]{1});
        timePicker.setDate(new Date());
        TitledDateRange range = new TitledDateRange();
        range.setStartDate(DateTimeUtil.startOfWeek(new Date()));
        range.setEndDate(DateTimeUtil.endOfWeek(new Date()));
        range.setType(1);
        timePicker.setTimeInfo(range);
        timePicker.hide();

        // The week row's value view is kept in weekView, which the 1047 handler fills with the
        // confirmed week title.
        View v = view.findViewById(R.id.week_item);
        v.setOnClickListener(this);
        UIAction.setKeyTextRes(v, R.string.week);
        weekView = (TextView) v.findViewById(R.id.value);
        UIAction.setValueHintRes(v, R.string.hint_should);
    }

    @Override
    public void onConfirm() {
        if (timePicker != null) {
            timePicker.hide();
            TitledDateRange range = timePicker.getTimeInfo();
             if (range != null) {
                hideSoftInput();
                 MessageManager.getInstance(getActivity().getApplicationContext())
                         .queryWeekPlan(getGroupNumber(), getUserId(), range, new WeakRefResponseListener(this));
            }

        }
    }

    @Override
    public void onCancel2() {
        if (timePicker != null) {
            timePicker.hide();
        }
    }

}
