/*
 * Composes a weekly plan or log entry attached to an existing message. onCreate reads a title, a
 * date string and the parent message id from the arguments, and buildMessage puts all three on the
 * message; when the date parses, the title is replaced by one built from the weekday. Response
 * 1026 ends the send on success code 1, and other responses go to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Calendar;
import java.util.Date;

/**
 * 发布周计划、日志
 */
@FragmentName("PublishPlanLogFragment")
public class PublishPlanLogFragment extends BasePublishFragment {

    private String title;
    private String dateText;
    private String msgId;

    @Override
    protected int getSaveMode() {
        return 2;
    }

    @Override
    protected Message buildMessage(boolean validate) {
        Message msg = super.buildMessage(validate);
        if (msg != null) {
            // Content is required only when validating; an empty content then shows the
            // empty-error toast and returns null.
            if (!validate || !StringUtils.isEmpty(msg.getContent())) {
                msg.setTitle(getTitle());
                msg.setGroupId(getGroupNumber());
                msg.setExtensionType(dateText);
                try {
                    // The parent id must parse as a long; a null or non-numeric msg_id makes the
                    // build return null without a toast.
                    msg.setParentId(Long.parseLong(msgId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }

                Utility.fillMessageSender(msg);
                fillSignature(msg);

                String[] weekDays = getResources().getStringArray(R.array.week_array);
                Date date = DateTimeUtil.parseGmtTime(getActivity(), dateText);
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar.DAY_OF_WEEK: 1 - SUNDAY, 2 - MONDAY ...
                    // 这里输出时从周一开始的
                    int index = calendar.get(Calendar.DAY_OF_WEEK) - 2;
                    if (index >= 0 && index < weekDays.length) {
                        msg.setTitle(getString(R.string.week_log_title_fmt, weekDays[index]));
                    }
                }

                return msg;

            } else {
                showLongToastRes(getEmptyErrorRes());
            }

        }
        return null;
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached, when resources and the activity
        // are no longer available.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1026: {
                dismissProgress();
                MessageListResp rp = (MessageListResp) response.getData();
                // A missing body or a code other than 1 shows the error, records lastRequestTime
                // and skips finishSend.
                if ((rp == null) || rp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    lastRequestTime = System.currentTimeMillis();
                    return;
                }
                finishSend();
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getHintRes() {
        return R.string.week_log_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.week_log_empty_toast;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments carry the keys "title", "data" (the date string) and "msg_id".
        Bundle data = getArguments();
        title = data.getString("title");
        dateText = data.getString("data");
        msgId = data.getString("msg_id");
    }
}
