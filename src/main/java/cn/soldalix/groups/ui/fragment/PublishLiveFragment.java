/*
 * Publishes a live session with a name, a start time and an end time, plus the shared text body
 * from BasePublishFragment. The start and end rows both open one DateHourPicker. selectingStart
 * records which row opened it, so onConfirm checks the picked date and stores it in the matching
 * field. createMessage packs the name and times into a NamedTimeRange JSON extension, and
 * restoreMessage reads that JSON back into the form, so both must keep the same format.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.NamedTimeRange;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;

/**
 * 发布直播
 */
@FragmentName("PublishLiveFragment")
public class PublishLiveFragment extends BasePublishFragment implements PickerBase.PickerEventListener {

    private EditText titleEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private DateHourPicker datePicker;
    private Date startDate;
    private Date endDate;
    /**
     * Set by onClick before the picker is shown; onConfirm relies on it to know which date is
     * being chosen.
     */
    private boolean selectingStart;

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    protected int getSaveMode() {
        return 2;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * 确认选择
     */
    @Override
    public void onConfirm() {
        // Confirm does nothing if the picker yields no date, and the picker then stays open.
        Date selectedDate = datePicker.getDate();
        if (selectedDate == null) {
            return;
        }
        if (selectingStart) {
            // A start later than an existing end is rejected, e.g. end 14:00 with a picked start
            // of 15:00. Equal times pass here but are refused by createMessage when saving.
            if (endDate != null) {
                if (endDate.before(selectedDate)) {
                    showLongToastRes(R.string.meeting_start_before_end_toast);
                    return;
                }
            }

            // Start times earlier than the current moment are refused; end times are checked only
            // against the start, never against now.
            if (selectedDate.before(new Date())) {
                showLongToastRes(R.string.meeting_start_before_now_toast);
                return;
            }

            // The picker is hidden only on success, so after an error toast the user can adjust
            // the same picker.
            datePicker.hide();
            startDate = selectedDate;
            startTimeView.setText(DateTimeUtil.formatSmartDateTime(getActivity(), startDate.getTime()));
        } else {
            if (startDate != null) {
                if (selectedDate.before(startDate)) {
                    showLongToastRes(R.string.meeting_end_before_start_toast);
                    return;
                }
            }
            datePicker.hide();
            endDate = selectedDate;
            endTimeView.setText(DateTimeUtil.formatSmartDateTime(getActivity(), endDate.getTime()));
        }
    }

    @Override
    protected Message createMessage(boolean forSave) {
        String title = titleEdit.getText().toString();
        // Completeness checks run only when forSave is true; otherwise a message may be built with
        // an empty title or missing times.
        if (forSave) {
            if (StringUtils.isEmpty(title)) {
                showLongToastRes(R.string.live_name_empty_toast);
                return null;
            }

            if (startDate == null) {
                showLongToastRes(R.string.meeting_start_time_toast);
                return null;
            }

            if (endDate == null) {
                showLongToastRes(R.string.meeting_end_time_toast);
                return null;
            }

            // The end must be strictly after the start, so 10:00 to 10:00 is rejected.
            if (startDate.equals(endDate) || endDate.before(startDate)) {
                showLongToastRes(R.string.meeting_end_before_start_toast);
                return null;
            }
        }

        Message message = super.createMessage(forSave);
        if (message != null) {
            NamedTimeRange namedTimeRange = new NamedTimeRange();
            namedTimeRange.setName(title);
            // Each time is written only when set, so a message built without forSave may carry a
            // range with one bound or none.
            if (startDate != null) {
                namedTimeRange.setBeginTime(DateTimeUtil.formatGmtDate(getActivity(), startDate));
            }

            if (endDate != null) {
                namedTimeRange.setEndTime(DateTimeUtil.formatGmtDate(getActivity(), endDate));
            }

            // The extension string is where the name and both times are carried in the message.
            message.setExtension(namedTimeRange.toJson());
        }
        return message;
    }

    @Override
    public void onPageChanged(int page) {
        super.onPageChanged(page);
        // Hides the picker after a page switch, deferred rather than at once.
        datePicker.hideDeferred();
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_live_title;
    }

    @Override
    protected void restoreMessage(Message message) {
        super.restoreMessage(message);
        String json = message.getExtension();
        // A message with no extension, or with JSON that NamedTimeRange cannot parse, keeps only
        // what the base class restored.
        if (StringUtils.isEmpty(json)) {
            return;
        }

        NamedTimeRange namedTimeRange = NamedTimeRange.fromJson(json);
        if (namedTimeRange == null) {
            return;
        }

        String title = namedTimeRange.getName();
        if (title != null) {
            titleEdit.setText(title);
        }

        // Each bound is restored on its own; a missing or unparsable time leaves the current field
        // unchanged.
        Date s = DateTimeUtil.parseGmtTime(getActivity(), namedTimeRange.getBeginTime());
        Date e = DateTimeUtil.parseGmtTime(getActivity(), namedTimeRange.getEndTime());
        if (s != null) {
            startDate = s;
            startTimeView.setText(DateTimeUtil.formatSmartDateTime(getActivity(), startDate.getTime()));
        }

        if (e != null) {
            endDate = e;
            endTimeView.setText(DateTimeUtil.formatSmartDateTime(getActivity(), endDate.getTime()));
        }
    }

    @Override
    protected int getHintRes() {
        return R.string.live_content_hint;
    }

    @Override
    protected boolean hasContent() {
        // Any filled field counts as content, including a chosen time with an empty title.
        return !StringUtils.isEmpty(titleEdit.getText().toString())
                || startDate != null || endDate != null || super.hasContent();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_live;
    }

    @Override
    public void onCancel2() {
        // 关闭日期选择器
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_time_item) {
            selectingStart = true;
            // The picker opens at the existing start, or at the current time when no start is
            // chosen yet.
            Date start = startDate;
            if (start == null) {
                start = new Date();
            }
            datePicker.setTitleText(getString(R.string.meeting_start_time));
            datePicker.setDate(start);
            datePicker.showAfterHidingKeyboard();

        } else if (id == R.id.end_time_item) {
            selectingStart = false;
            // An end cannot be picked before a start, so the toast asks for the start first.
            if (startDate == null) {
                showLongToastRes(R.string.meeting_start_time_toast);
                return;
            }
            Date end = endDate;
            // With no end yet, the picker opens at the start time, which the end must not precede.
            if (endDate == null) {
                end = startDate;
            }
            datePicker.setTitleText(getString(R.string.meeting_end_time));
            datePicker.setDate(end);
            datePicker.showAfterHidingKeyboard();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);
        titleEdit = (EditText) view.findViewById(R.id.live_title);
        titleEdit.setHint(R.string.live_name_hint);

        View startTime = view.findViewById(R.id.start_time_item);
        startTime.setOnClickListener(this);
        UIAction.setKeyTextRes(startTime, R.string.meeting_start_time);
        startTimeView = (TextView) startTime.findViewById(R.id.value);
        UIAction.setValueHintRes(startTime, R.string.hint_should);

        View endTime = view.findViewById(R.id.end_time_item);
        endTime.setOnClickListener(this);
        endTimeView = (TextView) endTime.findViewById(R.id.value);
        UIAction.setKeyTextRes(endTime, R.string.meeting_end_time);
        UIAction.setValueHintRes(endTime, R.string.hint_should);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Allows choosing the hour as well as the date.
        datePicker.setHourEnabled(true);

        // The image, record, file and apps buttons are hidden for this message kind.
        view.findViewById(R.id.pick_image).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
    }
}
