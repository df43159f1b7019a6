/*
 * Publishes a marquee sign text on top of BasePublishFragment, optionally limited to a time window
 * and to chosen places, groups and classes. The members row opens a selection screen, and its
 * callback stores three GroupInfoData ranges and shows their total count. The start and end rows
 * share one DateHourPicker, steered by selectingStart. createMessage checks the sign and the time
 * window, then puts the sign into a DataRecord, turns restricted ranges into private "cc"
 * recipients with a readable range line, and adds start and end MsgTime entries. Group types "1"
 * and "2" hide the members row and skip the range handling.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishMarqueeMessageFragment")
public class PublishMarqueeMessageFragment extends BasePublishFragment implements PickerBase.PickerEventListener {
    private EditText signEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView rangeView;
    private DateHourPicker datePicker;
    private Date startDate;
    private Date endDate;
    private boolean selectingStart;
    /**
     * Page title read from the "title" argument in onCreate and returned by getTitle.
     */
    private String title;
    /**
     * The three ranges from the selection screen; each is null until a result arrives, or when its
     * key was absent from that result.
     */
    private GroupInfoData classRange;
    private GroupInfoData groupRange;
    private GroupInfoData placeRange;

    /**
     * {@inheritDoc}
     * <p/>
     * 确认选择
     */
    @Override
    public void onConfirm() {
        Date selectedDate = datePicker.getDate();
        if (selectedDate == null) {
            return;
        }
        if (selectingStart) {
            if (endDate != null) {
                if (endDate.before(selectedDate)) {
                    showLongToastRes(R.string.meeting_start_before_end_toast);
                    return;
                }
            }

            // Rejects a start that is already in the past.
            if (new Date().after(selectedDate)) {
                showLongToastRes(R.string.meeting_start_before_now_toast);
                return;
            }

            datePicker.hide();
            startDate = selectedDate;
            startTimeView.setText(DateTimeUtil.formatSmartDateTime(getActivity(), startDate.getTime()));
            // Once a start is set, the end row's hint changes to hint_should, replacing the
            // v_screen_time_hint set in onViewCreated.
            endTimeView.setHint(R.string.hint_should);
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
        // The time window is optional and is checked only once a start is chosen. An end strictly
        // after the start is then required, so 09:00 to 09:00 fails.
        if (startDate != null) {
            if (endDate == null) {
                showLongToastRes(R.string.meeting_end_time_toast);
                return null;
            }

            if (startDate.equals(endDate) || endDate.before(startDate)) {
                showLongToastRes(R.string.meeting_end_before_start_toast);
                return null;
            }
        }

        // The sign is trimmed first, so input made only of spaces counts as empty and blocks the
        // message.
        String sign = signEdit.getText().toString().trim();
        if (StringUtils.isEmpty(sign)) {
            showLongToastRes(R.string.publish_marquee_message_err_empty_sign);
            return null;
        }

        Message message = super.createMessage(forSave);
        if (message != null) {
            DataRecord dataRecord = new DataRecord();
            dataRecord.setTitle(sign);
            // For group types other than "1" and "2", this msgJson is replaced below once the
            // record's extension is filled in.
            message.setMsgJson(dataRecord.toJson());
            message.setMsgType("4");

            String type = getGroupType();
            // Range handling applies only outside group types "1" and "2", where the members row
            // is available.
            if (!"1".equals(type)
                    && !"2".equals(type)) {
                // If any one range is restricted, the message becomes private and the data of
                // every non-null range is added as recipients, including ranges whose selectAll is
                // true.
                if ((placeRange != null && !placeRange.selectAll)
                        || (groupRange != null && !groupRange.selectAll)
                        || (classRange != null && !classRange.selectAll)) {
                    message.setIsPrivate("1");
                    List<Praise> recipients = CollectionFactory.newArrayList();
                    if (placeRange != null) {
                        // Recipients are added in place, class, group order, which is also the
                        // order of the names in the range line.
                        recipients.addAll(buildRecipients(placeRange.data, "place"));
                    }
                    if (classRange != null) {
                        recipients.addAll(buildRecipients(classRange.data, "class"));
                    }
                    if (groupRange != null) {
                        recipients.addAll(buildRecipients(groupRange.data, "group"));
                    }
                    message.setToUsers(recipients);

                    // The range line lists recipient names, e.g. two places A and B give "A、B"
                    // inside publish_v_screen_rang_fmt.
                    dataRecord.setExtension(getString(R.string.publish_v_screen_rang_fmt, joinRecipientNames(recipients)));
                    message.setMsgJson(dataRecord.toJson());
                } else {
                    // When no range is chosen or none is restricted, the range line uses the "all"
                    // wording and no recipients are added.
                    dataRecord.setExtension(getString(R.string.publish_v_screen_rang_fmt, getString(R.string.publish_vscreen_rang_all)));
                    message.setMsgJson(dataRecord.toJson());
                }
            }

            // endDate is non-null here, because the check at the top returns early when a start
            // has no end.
            if (startDate != null) {
                ArrayList<MsgTime> times = new ArrayList<>();
                MsgTime time = new MsgTime();
                time.setType("start");
                time.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), startDate));
                times.add(time);

                time = new MsgTime();
                time.setType("end");
                time.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), endDate));
                times.add(time);
                message.setTimes(times);
            }
        }
        return message;
    }

    /**
     * Maps each GroupInfo to a "cc" recipient tagged with memberType; a null or empty list gives
     * an empty list.
     */
    private List<Praise> buildRecipients(List<GroupInfo> list, String memberType) {
        List<Praise> recipients = CollectionFactory.newArrayList();
        if (Utility.isNotEmpty(list)) {
            for (GroupInfo info : list) {
                Praise praise = new Praise();
                recipients.add(praise);
                praise.setUserId(info.getId());
                praise.setName(info.getName());
                praise.setType("cc");
                praise.setUserType(memberType);
            }
        }
        return recipients;
    }

    /**
     * Joins the names with "、" and drops the trailing separator; an empty or null list gives "".
     */
    private String joinRecipientNames(List<Praise> recipients) {
        StringBuilder builder = new StringBuilder();
        if (Utility.isNotEmpty(recipients)) {
            for (Praise r : recipients) {
                builder.append(r.getName()).append("、");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            if (builder.length() == 0) {
                builder.append("");
            }
        }
        return builder.toString();
    }

    @Override
    public void onPageChanged(int page) {
        super.onPageChanged(page);
        if (datePicker != null) {
            datePicker.hideDeferred();
        }
    }

    @Override
    protected String getTitle() {
        return StringUtils.nullToEmpty(title);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_marquee_message;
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
        if (id == R.id.members) {
            // The current selections are passed to the screen as a preselection, with empty ranges
            // sent as null.
            startActivityWithCallback(SelectPublishToVscreenFragment.createIntent(getActivity(),
                    groupId, getGroupNumber(),
                    classRange != null && Utility.isNotEmpty(classRange.data) ? Utility.toArrayList(classRange.data) : null,
                    groupRange != null && Utility.isNotEmpty(groupRange.data) ? Utility.toArrayList(groupRange.data) : null,
                    placeRange != null && Utility.isNotEmpty(placeRange.data) ? Utility.toArrayList(placeRange.data) : null),
                    1, new OnResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // The callback re-reads all three ranges, so a range missing from the result
                    // clears the earlier selection.
                    Gson gson = GsonUtil.getGson();
                    classRange = parseRange(data, gson, "class_is_open_anonymous");
                    groupRange = parseRange(data, gson, "end_class_initiative ");
                    placeRange = parseRange(data, gson, "in_class_select_stu_push ");

                    // Total of selected entries, e.g. 2 classes and 3 places give 5; a total of
                    // zero shows the "all" label.
                    int count = 0;
                    count = countMembers(classRange, count);
                    count = countMembers(groupRange, count);
                    count = countMembers(placeRange, count);
                    if (count == 0) {
                        rangeView.setText(R.string.publish_vscreen_rang_all);
                    } else {
                        rangeView.setText(getString(R.string.select_obj_fmt, count));
                    }
                }
            });

        } else if (id == R.id.start_time_item) {
            selectingStart = true;
            // The picker opens at the chosen start, or at the current time when no start is set.
            if (startDate != null) {
                datePicker.setDate(startDate);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.showAfterHidingKeyboard();

        } else if (id == R.id.end_time_item) {
            selectingStart = false;
            // The end needs a start first; without one, only the toast is shown.
            if (startDate == null) {
                showLongToastRes(R.string.meeting_start_time_toast);
                return;
            }
            Date end = endDate;
            // With no end yet, the picker opens at the start, the earliest end that is allowed.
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

    /**
     * Adds the size of the range's data list to count; a null range or an empty list adds nothing.
     */
    private int countMembers(GroupInfoData data, int count) {
        if (data != null) {
            if (Utility.isNotEmpty(data.data)) {
                count += data.data.size();
            }
        }
        return count;
    }

    /**
     * Returns null when the key is absent; otherwise Gson parses the extra as GroupInfoData.
     */
    private GroupInfoData parseRange(Intent data, Gson gson, String key) {
        return data.hasExtra(key) ? gson.fromJson(data.getStringExtra(key), GroupInfoData.class) : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, which leaves title null; getTitle turns that into "".
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The image, face, at, tag, record, file and apps buttons are hidden for marquee messages.
        view.findViewById(R.id.pick_image).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
        // The sign field sits inside the sign row, so it is looked up in two steps.
        signEdit = (EditText) view.findViewById(R.id.sign).findViewById(R.id.sign_value);

        View members = view.findViewById(R.id.members);
        UIAction.setKeyTextRes(members, R.string.publish_marquee_message_to);
        rangeView = (TextView) members.findViewById(R.id.value);
        // The range starts as "all", matching what createMessage does when no range is chosen.
        rangeView.setText(R.string.publish_vscreen_rang_all);

        View startTime = view.findViewById(R.id.start_time_item);
        UIAction.setKeyTextRes(startTime, R.string.meeting_start_time);
        UIAction.setValueHintRes(startTime, R.string.v_screen_time_hint);
        startTimeView = (TextView) startTime.findViewById(R.id.value);
        startTime.setOnClickListener(this);

        View endTime = view.findViewById(R.id.end_time_item);
        UIAction.setKeyTextRes(endTime, R.string.meeting_end_time);
        UIAction.setValueHintRes(endTime, R.string.v_screen_time_hint);
        endTimeView = (TextView) endTime.findViewById(R.id.value);
        endTime.setOnClickListener(this);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(true);

        String type = getGroupType();
        // Group type "5" hides the footer.
        if ("5".equals(type)) {
            view.findViewById(R.id.footer).setVisibility(View.GONE);
        }

        // Hiding the members row for types "1" and "2" matches createMessage, which ignores ranges
        // for those types.
        if ("1".equals(type) || "2".equals(type)) {
            view.findViewById(R.id.members).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.members).setOnClickListener(this);
        }

        EditText editText = getContentEditText();

        editText.setHint(R.string.publish_marquee_message_hint_content);
        // Caps the body with Utility.ByteLengthFilter at 100, lower than the 300 used for
        // leave-word messages.
        editText.setFilters(new InputFilter[]{new Utility.ByteLengthFilter(getActivity(), 100)});
    }
}
