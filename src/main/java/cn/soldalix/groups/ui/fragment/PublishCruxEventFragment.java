/*
 * Publishes a key-event message about one group member with an end date. The member is chosen in
 * the GroupMembers screen under request code 306. The date is chosen in an inline DateHourPicker
 * with hours turned off, and it starts at the current date. buildMessage requires both, moves the
 * typed content, the member's user id and the end-of-day date into ChatMessage JSON, then replaces
 * the visible content with a mention of the member and notifies them. getMessageType always
 * returns the fixed type "1190".
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;

/**
 * 描述：发布重要事件
 */
@FragmentName("PublishCruxEventFragment")
public class PublishCruxEventFragment extends BasePublishFragment implements PickerBase.PickerEventListener {

    private TextView personView;
    /**
     * Set only from a parsed member result. Its user id is parsed as a long in buildMessage.
     */
    private GroupRelationInfo selectedPerson;

    private TextView endTimeView;
    /**
     * Set to the current time in onViewCreated and replaced only when the picker confirms a date,
     * so it is never null after view creation.
     */
    private Date endDate;

    private DateHourPicker datePicker;

    @Override
    public void onConfirm() {
        // A null date leaves the picker open and keeps the previous date.
        Date d = datePicker.getDate();
        if (d!= null) {
            endDate = d;
            datePicker.hide();
            endTimeView.setText(DateTimeUtil.formatDayDate(getActivity(), endDate));
        }
    }

    @Override
    protected Message buildMessage(boolean isSave) {
        // The member and the date are checked before the base class runs its own content checks.
        if (selectedPerson == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crux_person_title));
            return null;

        }
        if (endDate == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crux_date_title));
            return null;

        }
        Message m = super.buildMessage(isSave);
        if (m == null) {
            return null;
        }
        ChatMessage cm = new ChatMessage();
        // The typed content goes into the JSON together with the member's id.
        cm.setUserId(Long.parseLong(selectedPerson.getUserId()));
        cm.setContent(m.getContent());
        // The chosen day is moved to its end before formatting, so the event lasts through that
        // whole day.
        cm.setSdate(DateTimeUtil.formatGmtDate(getActivity(), DateTimeUtil.endOfDay(endDate)));
        m.setMsgJson(cm.toJson());
        // The visible content becomes a mention of the member, and that member's id is the only
        // entry in the notify list.
        m.setContent(AtMentionSpans.buildMentionMarkup(selectedPerson.getName(), selectedPerson.getUserId(), true));
        ArrayList<String> l = new ArrayList<String>();
        l.add(selectedPerson.getUserId());
        m.setNotify(l);
        return m;
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_crux_event_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.crux_content_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        // endDate is set in onViewCreated and never cleared, so after that point this always
        // returns true.
        return selectedPerson != null || endDate != null || super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.crux_content_empty_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_crux_event;
    }

    @Override
    public void onCancel2() {
        // Hides the picker only when it is showing.
        if (datePicker.isShowing()) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Matches the request code that onClick uses for the member screen.
            case 306: {
                if (data == null) {
                    break;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    // An empty result returns without changing the selection. Null data and
                    // unparseable text also leave the current person as it is.
                    return;
                }
                GroupRelationInfo gri = GroupRelationInfo.parseInfo(text);
                if (gri == null) {
                    break;
                }
                selectedPerson = gri;
                personView.setText(StringUtils.nullToEmpty(selectedPerson.getName()));
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.person_item) {
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.putSelectType(intent, 13);
            GroupMembers.putDefaultShow(intent, 0);
            GroupMembers.putTitle(intent, getString(R.string.crux_person_title));
            startActivityForResult(intent, 306);
        } else if (id == R.id.end_time_item) {
            // Hiding the keyboard first avoids the keyboard covering the inline picker.
            datePicker.showAfterHidingKeyboard();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected String getMessageType() {
        return "1190";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View options = view.findViewById(R.id.options);
        // The options area of the base layout is hidden on this screen.
        options.setVisibility(View.GONE);

        View item = view.findViewById(R.id.person_item);
        item.setOnClickListener(this);

        UIAction.setKeyTextRes(item, R.string.crux_person_title);
        personView = (TextView) item.findViewById(R.id.value);
        UIAction.setValueHintRes(item, R.string.hint_should);

        item = view.findViewById(R.id.end_time_item);
        item.setOnClickListener(this);
        UIAction.setKeyTextRes(item, R.string.crux_date_title);
        endTimeView = (TextView) item.findViewById(R.id.value);
        UIAction.setValueHintRes(item, R.string.hint_should);

        // The date is preset to today, so the end date is filled before the user touches it.
        endDate = new Date();
        endTimeView.setText(DateTimeUtil.formatDayDate(getActivity(), endDate));

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // Only whole days can be picked, and future dates are allowed.
        datePicker.setHourEnabled(false);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectCommingDate(false);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setDate(endDate);
    }
}
