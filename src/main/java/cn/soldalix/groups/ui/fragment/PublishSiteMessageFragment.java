/*
 * Composes a site message made of a title, content, one end time and media. Both text fields are
 * limited by byte length, and getMaxImages allows one image. The end time is chosen in a date
 * picker with hours enabled; onConfirm is the only place endDate is set, and it refuses times
 * before now. buildMessage checks the title and end date, lets the base class build the message,
 * then requires content and at least one media item and attaches the end time as one "end"
 * MsgTime. Several base compose tools are hidden in onViewCreated.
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
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishSiteMessageFragment")
public class PublishSiteMessageFragment extends BasePublishFragment
    implements PickerBase.PickerEventListener {

    /**
     * Null until onConfirm accepts a date, and buildMessage refuses to build while it is null.
     */
    private Date endDate;

    private TextView endTimeText;

    private EditText titleEdit;

    private DateHourPicker datePicker;

    @Override
    protected int getTitleRes() {
        return R.string.publish_site_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_site_content_hint;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_site_message;
    }

    @Override
    protected int getMaxImages() {
        return 1;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_site_content_hint;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEdit = (EditText) view.findViewById(R.id.site_title);
        // The title allows 40 and the content 400, both counted by ByteLengthFilter rather than by
        // characters.
        titleEdit.setFilters(new InputFilter[]{new Utility.ByteLengthFilter(getActivity(), 40)});
        getContentEditText().setFilters(new InputFilter[]{new Utility.ByteLengthFilter(getActivity(), 400)});
        View endTimeItem = view.findViewById(R.id.end_time_item);
        endTimeItem.setOnClickListener(this);
        endTimeText = (TextView) endTimeItem.findViewById(R.id.value);
        UIAction.setKeyTextRes(endTimeItem, R.string.meeting_end_time);
        UIAction.setValueHintRes(endTimeItem, R.string.hint_should);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);
        // The picker opens on the current date and time, and the hour field can be chosen.
        datePicker.setDate(new Date());

        // Hides the base layout's mention, emoji, tag, voice, file and visibility-range controls,
        // which this message type does not offer.
        View at = view.findViewById(R.id.at);
        at.setVisibility(View.GONE);

        View face = view.findViewById(R.id.face);
        face.setVisibility(View.GONE);

        View tag = view.findViewById(R.id.tag);
        tag.setVisibility(View.GONE);

        View record = view.findViewById(R.id.record);
        record.setVisibility(View.GONE);

        View file = view.findViewById(R.id.file);
        file.setVisibility(View.GONE);

        View visualRange = view.findViewById(R.id.visual_range);
        visualRange.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.end_time_item) {
            if (datePicker != null) {
                // Opening the picker is routed through showAfterHidingKeyboard so the keyboard
                // does not cover the picker.
                datePicker.showAfterHidingKeyboard();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected Message buildMessage(boolean save) {
        // The title and end date are checked before super.buildMessage runs. Content and media are
        // checked only after, on the message the base class built.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showLongToastRes(R.string.publish_site_title_toast);
            return null;
        }

        if (endDate == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_site_end_date));
            return null;
        }

        Message message = super.buildMessage(save);
        if (message != null) {
            if(StringUtils.isEmpty(message.getContent())){
                showLongToastRes(getEmptyErrorRes());
                return null;
            }
            message.setTitle(title);

            List<MsgTime> times = new ArrayList<>();
            MsgTime time = new MsgTime();
            time.setType("end");
            // The end time is stored as a GMT string from DateTimeUtil, under type "end".
            time.setTime(DateTimeUtil.formatGmtDate(getActivity(), endDate));
            times.add(time);

            message.setTimes(times);
            List<Media> medias = message.getMedias();
            if (medias == null || medias.isEmpty()) {
                showLongToastRes(R.string.publish_site_media_empty);
                return null;
            }
            return message;
        }
        return null;
    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onConfirm() {
        if (datePicker != null) {
            Date date = datePicker.getDate();
            // A date before the current moment shows a toast and leaves the picker open, so
            // endDate keeps its previous value.
            if (date.before(new Date())) {
                showLongToastRes(R.string.site_end_before_now_toast);
                return;
            }
            endDate = date;

            datePicker.hide();
            // The label shows a relative-day form of the time, while the message uses the GMT
            // form.
            endTimeText.setText(DateTimeUtil.formatRelativeDay(getActivity(), date.getTime()));
        }
    }

    @Override
    public void onPageChanged(int position) {
        // The picker is closed whenever the base class reports a page change.
        super.onPageChanged(position);
        if (datePicker != null) {
            datePicker.hide();
        }
    }
}
