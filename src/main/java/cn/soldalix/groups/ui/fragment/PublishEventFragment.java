/*
 * Lets the user compose an event post with a title, a start day from an embedded date picker, body
 * text and attached media, on top of the shared publish screen in BasePublishFragment.
 * onViewCreated finds the views and configures the picker. A click on the start-time row opens the
 * picker, and its confirm callback stores the chosen day in mSelectedDate and shows it formatted.
 * buildMessage checks the title, the date, the content and that there is at least one photo. It
 * then adds the title and a single "start" MsgTime to the message the base class built.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName(value = "PublishEventFragment")
public class PublishEventFragment extends BasePublishFragment implements PickerBase.PickerEventListener {

    private EditText mEventTitle;
    private TextView mStartTimeView;
    private DateHourPicker mDatePicker;
    /**
     * Stays null until the user confirms in the picker, even though the picker is preset to today,
     * so buildMessage refuses to publish until a day has actually been confirmed.
     */
    private Date mSelectedDate;

    /**
     * The picker has to be hidden before its date is read and written into both mSelectedDate and
     * the start-time label, so the label always matches the stored date.
     */
    @Override
    public void onConfirm() {
        if (mDatePicker != null) {
            mDatePicker.hide();
            mSelectedDate = mDatePicker.getDate();
            mStartTimeView.setText(DateTimeUtil.formatDayDate(getActivity(), mSelectedDate));
        }
    }

    @Override
    public void onCancel2() {
        if (mDatePicker != null) {
            mDatePicker.hideDeferred();
        }
    }

    /**
     * Hides the picker with a delay whenever the page changes, so it does not stay open over
     * another page.
     */
    @Override
    public void onPageChanged(int position) {
        super.onPageChanged(position);
        if (mDatePicker != null) {
            mDatePicker.hideDeferred();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_event_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_event_content_hint;
    }

    @Override
    protected int getMaxImages() {
         // Only one image can be attached, and buildMessage also requires that at least one
         // attachment is a photo.
         return 1;
    }

    @Override
    protected boolean hasContent() {
        // The title is trimmed, so a title of only spaces does not count as content; a confirmed
        // date alone is enough to count.
        return !StringUtils.isEmpty(mEventTitle.getText().toString().trim())
                || mSelectedDate != null
                || super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_event_content_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_event;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time_item: {
                // Opens the picker only if it is not already showing; every other click goes to
                // the base class.
                if (mDatePicker != null && !mDatePicker.isShown()) {
                    mDatePicker.showAfterHidingKeyboard();
                }
            }
            break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected Message buildMessage(boolean at) {
        // The title and date are checked before super.buildMessage runs, so the base class's own
        // checks happen only after these pass. Each failure shows a toast and returns null.
        String eventTitle = mEventTitle.getText().toString().trim();
        if (StringUtils.isEmpty(eventTitle)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_event_title));
            return null;
        }

        if (mSelectedDate == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_event_date));
            return null;
        }

        Message message = super.buildMessage(at);
        if (message == null) {
            return null;
        }

        if (StringUtils.isEmpty(message.getContent())) {
            showLongToastRes(getEmptyErrorRes());
            return null;
        }

        List<Media> medias = message.getMedias();
        if (medias == null || medias.isEmpty()) {
            showLongToastRes(R.string.publish_medias_empty_toast);
            return null;
        }
        // at least one attached media must be a photo
        boolean inValid = true;
        for (Media media : medias) {
            if ("photo".equals(media.getType())) {
                inValid = false;
                break;
            }
        }
        if (inValid) {
            showLongToastRes(R.string.publish_medias_empty_toast);
            return null;
        }

        message.setTitle(eventTitle);
        List<MsgTime> msgTimes = new ArrayList<>();
        MsgTime msgTime = new MsgTime();
        msgTime.setType("start");
        // The start time is stored as a GMT-formatted string, so the picker's local day is
        // converted before sending.
        msgTime.setTime(DateTimeUtil.formatGmtDate(getActivity(), mSelectedDate));
        msgTimes.add(msgTime);
        message.setMsgTimes(msgTimes);

        return message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEventTitle = (EditText) view.findViewById(R.id.event_title);
        // setFilters replaces any filters already set on the content field with a single filter,
        // which caps the text at 400 according to ByteLengthFilter.
        getContentEditText().setFilters(new InputFilter[]{new Utility.ByteLengthFilter(getActivity(), 400)});

        view.findViewById(R.id.start_time_item).setOnClickListener(this);
        mStartTimeView = (TextView) view.findViewById(R.id.start_time_value);
        mDatePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        mDatePicker.setPickerEventListener(this);
        // Hours are turned off so only a day is picked, and future days are allowed; the starting
        // value of today only sets what the picker shows.
        mDatePicker.setHourEnabled(false);
        mDatePicker.setSelectCommingDate(false);
        mDatePicker.setSelectFutureEnabled(true);
        mDatePicker.setDate(new Date());

        // Hides the base layout's buttons that this screen does not use.
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
    }

    @Override
    protected boolean isEditingExisting() {
        return false;
    }

    @Override
    protected String getMessageType() {
        return "1157";
    }
}
