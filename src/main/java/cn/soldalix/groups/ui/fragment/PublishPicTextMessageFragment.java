/*
 * Lets the user compose a picture-and-text message with an optional start/end time window and, for
 * group types other than "1" and "2", a recipient range. Clicking the members row opens a
 * selection screen whose JSON result is parsed into three GroupInfoData selections (class, group,
 * place). buildMessage turns these into either a private recipient list with a range description
 * or an "all" description. The start and end items share one DateHourPicker, and the pickingStart
 * flag tells onConfirm which of startTime or endTime to check and store. The right title button
 * builds and checks the message, then starts the NormalActivity message screen with request code
 * 2, and a RESULT_OK for that code ends the send via finishSend.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布图文消息
 */
@FragmentName("PublishPicTextMessageFragment")
public class PublishPicTextMessageFragment extends BasePublishFragment implements PickerBase.PickerEventListener {
    private TextView rangeText;
    private TextView startTimeText;
    private TextView endTimeText;

    private DateHourPicker datePicker;
    /**
     * True when the picker was opened from the start item; onClick sets it before showing the
     * picker and onConfirm reads it to decide which time it is editing.
     */
    private boolean pickingStart;

    /**
     * Both stay null until confirmed in onConfirm; endTime can only be picked once startTime
     * exists, because the end item refuses to open the picker without a start.
     */
    private Date startTime;
    private Date endTime;

    /**
     * Each stays null until the selection screen returns, and each is replaced on every result,
     * becoming null when its extra is absent.
     */
    private GroupInfoData groupSelection;
    private GroupInfoData classSelection;
    private GroupInfoData placeSelection;

    /**
     * Adds the number of entries in selection.data to total and returns it, leaving total
     * unchanged for a null selection or empty data; e.g. total 3 with a selection of 2 entries
     * returns 5.
     */
    private int countSelected(GroupInfoData selection, int total) {
        if ((selection != null) && Utility.isNotEmpty(selection.data)) {
            total += selection.data.size();
        }
        return total;
    }

    /**
     * Returns null when the extra is missing, so a result without a key clears any earlier
     * selection for that category.
     */
    private GroupInfoData parseSelection(Intent data, Gson gson, String key) {
        return data.hasExtra(key)
                ? gson.fromJson(data.getStringExtra(key), GroupInfoData.class)
                : null;
    }

    @NonNull
    private List<Praise> buildRangeItems(List<GroupInfo> infos, String userType) {
        List<Praise> praises = CollectionFactory.newArrayList();
        if (Utility.isNotEmpty(infos)) {
            for (GroupInfo info : infos) {
                Praise praise = new Praise();
                praises.add(praise);
                praise.setUserId(info.getId());
                praise.setName(info.getName());
                praise.setType("cc");
                praise.setUserType(userType);
            }
        }
        return praises;
    }

    /**
     * Returns a new array one slot longer than currentFilters, with newFilter in the last slot; a
     * null or empty array yields a one-element array. E.g. 2 existing filters give a 3-element
     * array whose index 2 holds newFilter.
     */
    private static InputFilter[] appendFilter(InputFilter[] currentFilters, InputFilter newFilter) {
        int count = currentFilters != null ? currentFilters.length + 1 : 1;
        InputFilter[] filters = new InputFilter[count];
        if ((currentFilters != null) && (currentFilters.length > 0)) {
            System.arraycopy(currentFilters, 0, filters, 0, currentFilters.length);
        }
        filters[filters.length - 1] = newFilter;
        return filters;
    }

    /**
     * Joins recipient names with "、"; e.g. names A and B become "A、B". A null or empty list
     * returns an empty string.
     */
    private String joinRangeNames(List<Praise> praises) {
        final StringBuilder sb = new StringBuilder();
        if (Utility.isNotEmpty(praises)) {
            for (Praise praise : praises) {
                sb.append(praise.getName()); // 名字
                sb.append("、");
            }
            int count = sb.length();
            if (count > 0) {
                // The last character is always the separator added by the loop, because the loop
                // has run at least once here.
                sb.deleteCharAt(count - 1); // 去掉最后的分隔符
            }
            if (sb.length() == 0) {
                sb.append(""); // 设置默认值
            }
        }
        return sb.toString();
    }

    @Override
    protected void addRecommendCheck(View view) {
    }

    @Override
    protected boolean hasChapterInfo() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_pic_text_message_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_pic_text_message_hint;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_pic_text_message;
    }

    /**
     * Checks the picked date against the other end of the window; on failure a toast is shown and
     * the picker stays open. Equal start and end pass here but are rejected later by buildMessage.
     */
    @Override
    public void onConfirm() {
        Date d = datePicker.getDate();
        if (d == null) {
            return;
        }
        if (pickingStart) {
            // A new start may not be after an already chosen end; e.g. end 10:00 and start 11:00
            // is refused.
            if ((endTime != null) && endTime.before(d)) {
                showLongToastRes(R.string.meeting_start_before_end_toast);
                return;
            }

            // The start is compared with the clock at confirm time, so a start in the past is
            // refused.
            Date now = new Date();
            if (now.after(d)) {
                showLongToastRes(R.string.meeting_start_before_now_toast);
                return;
            }

            datePicker.hide();
            startTime = d;
            startTimeText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), startTime.getTime()));
            endTimeText.setHint(R.string.hint_should);
        } else {
            // before is strict, so an end equal to the start is accepted here.
            if ((startTime != null) && d.before(startTime)) {
                showLongToastRes(R.string.meeting_end_before_start_toast);
                return;
            }
            datePicker.hide();
            endTime = d;
            endTimeText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), endTime.getTime()));
        }
    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the send screen started in onClick; only a RESULT_OK for it
        // finishes the send, and every other case goes to the base class.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 2:
                    finishSend();
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Message buildMessage(boolean validate) {

        // Times are optional, but once a start is set the end is required and must be strictly
        // later than the start.
        if (startTime != null) {
            if (endTime == null) {
                showLongToastRes(R.string.meeting_end_time_toast);
                return null;
            }
            if (startTime.equals(endTime) || endTime.before(startTime)) {
                showLongToastRes(R.string.meeting_end_before_start_toast);
                return null;
            }
        }

        // At least one image must be selected before the base message is built.
        ArrayList<Image> images = getSelectedImages();
        if (images == null || images.isEmpty()) {
            showLongToastRes(R.string.publish_pic_text_empty_tip);
            return null;
        }

        // The base build can return null, in which case no type, range or times are set and null
        // is returned.
        Message msg = super.buildMessage(validate);
        if (msg != null) {
            msg.setMsgType("1");
            // 默认范围
            String type = getGroupType();
            // The range is applied only for group types other than "1" and "2", the same types for
            // which onViewCreated hides the members row.
            if (!("1".equals(type) || "2".equals(type))) {
                // The message goes private when any non-null selection is not select-all; then all
                // three categories' entries are added, in the order place, class, group, even
                // those whose selectAll is true. If all three are null the else branch marks the
                // range as all.
                if (((null != placeSelection) && !placeSelection.selectAll)
                        || ((null != groupSelection) && !groupSelection.selectAll)
                        || ((null != classSelection) && !classSelection.selectAll)) {
                    msg.setIsPrivate("1");
                    List<Praise> praises = CollectionFactory.newArrayList();
                    if (placeSelection != null) {
                        praises.addAll(buildRangeItems(placeSelection.data, "place"));
                    }
                    if (classSelection != null) {
                        praises.addAll(buildRangeItems(classSelection.data, "class"));
                    }
                    if (groupSelection != null) {
                        praises.addAll(buildRangeItems(groupSelection.data, "group"));
                    }
                    msg.setToUsers(praises);
                    String extension = joinRangeNames(praises);
                    DataRecord data = new DataRecord();
                    // The joined recipient names fill the range format string stored in the
                    // message JSON.
                    data.setExtension(getString(R.string.publish_v_screen_rang_fmt,
                            extension));
                    msg.setMsgJson(data.toJson32());
                } else {
                    DataRecord data = new DataRecord();
                    data.setExtension(getString(R.string.publish_v_screen_rang_fmt,
                            getString(R.string.publish_vscreen_rang_all)));
                    msg.setMsgJson(data.toJson32());
                }
            }
            // Start and end entries are added in that order; endTime is non-null here because the
            // check at the top returned earlier otherwise.
            if(null != startTime){
                ArrayList<MsgTime> times =new ArrayList<>();
                MsgTime timeStart = new MsgTime();
                timeStart.setType("start");
                timeStart.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), startTime));
                times.add(timeStart);
                MsgTime timeEnd = new MsgTime();
                timeEnd.setType("end");
                timeEnd.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), endTime));
                times.add(timeEnd);
                msg.setTimes(times);
            }
        }
        return msg;
    }

    @Override
    public void onPageChanged(int page) {
        super.onPageChanged(page);
        // Moving to another page hides the picker through hideDeferred.
        if(datePicker != null){
            datePicker.hideDeferred();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // Validation runs with validate set to true; a null result means a toast was already
            // shown and nothing is sent.
            Message message = buildMessage(true);
            if (message != null) {
                message.setGroupId(getGroupNumber());
                Utility.fillMessageSender(message);
                fillSignature(message);
                Intent intent = NormalActivity.buildMessageIntent(getActivity(), message);
                NormalActivity.disableSwipeBack(intent);
                startActivityForResult(intent, 2);
            }
        } else if (id == R.id.members) {
            // Current selections are passed in so the screen can show them; a category with null
            // or empty data is passed as null. The result comes back through the listener under
            // request code 1.
            startActivityWithCallback(SelectPublishToVscreenFragment.createIntent(getActivity(),
                    groupId,
                    getGroupNumber(),
                    ((null == classSelection) || !Utility.isNotEmpty(classSelection.data)) ? null : Utility.toArrayList(classSelection.data),
                    ((null == groupSelection) || !Utility.isNotEmpty(groupSelection.data)) ? null : Utility.toArrayList(groupSelection.data),
                    ((null == placeSelection) || !Utility.isNotEmpty(placeSelection.data)) ? null : Utility.toArrayList(placeSelection.data)), 1, new BaseResponseFragment.OnResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    final Gson gson = GsonUtil.getGson();
                    classSelection = parseSelection(data, gson, "class_is_open_anonymous");
                    groupSelection = parseSelection(data, gson, "end_class_initiative ");
                    placeSelection = parseSelection(data, gson, "in_class_select_stu_push ");

                    // 统计整个选择的数量
                    int total = 0;
                    total = countSelected(classSelection, total);
                    total = countSelected(groupSelection, total);
                    total = countSelected(placeSelection, total);
                    if (total == 0) {
                        rangeText.setText(R.string.publish_vscreen_rang_all);
                    } else {
                        rangeText.setText(getString(R.string.select_obj_fmt, total));
                    }
                }
            });
        } else if (id == R.id.start_time_item) {
            pickingStart = true;
            // The picker opens at the current start, or at the present moment when none is set.
            if (startTime != null) {
                datePicker.setDate(startTime);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.end_time_item) {
            pickingStart = false;
            // An end cannot be picked before a start; the picker then opens at the current end, or
            // at the start when no end is set yet.
            if (startTime == null) {
                showLongToastRes(R.string.meeting_start_time_toast);
                return;
            }
            Date time = endTime;
            if (endTime == null) {
                time = startTime;
            }
            datePicker.setTitleText(getString(R.string.meeting_end_time));
            datePicker.setDate(time);
            datePicker.showAfterHidingKeyboard();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the image button on the right of the title bar with a text button that triggers
        // onClick.
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        UIAction.setRightButton(view, R.string.next_step, this);

        // Hides the base editor's extra input tools, which leaves only text and pictures.
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);

        // The byte-length filter is appended so any filters already on the content field stay in
        // effect; setMaxWidth(240) then configures the same filter instance already attached.
        Utility.ByteLengthFilter lengthFilter = new Utility.ByteLengthFilter(getActivity());
        getContentEditText().setFilters(appendFilter(getContentEditText().getFilters(), lengthFilter));
        lengthFilter.setMaxWidth(240);

        View v = view.findViewById(R.id.members);
        UIAction.setKeyTextRes(v, R.string.publish_marquee_message_to);
        rangeText = (TextView) v.findViewById(R.id.value);
        rangeText.setText(R.string.publish_vscreen_rang_all);

        v = view.findViewById(R.id.start_time_item);
        UIAction.setKeyTextRes(v, R.string.meeting_start_time);
        UIAction.setValueHintRes(v, R.string.v_screen_time_hint);
        startTimeText = (TextView) v.findViewById(R.id.value);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.end_time_item);
        UIAction.setKeyTextRes(v, R.string.meeting_end_time);
        UIAction.setValueHintRes(v, R.string.v_screen_time_hint);
        endTimeText = (TextView) v.findViewById(R.id.value);
        v.setOnClickListener(this);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);

        // Types "1" and "2" get no members row, so no range can be picked and buildMessage skips
        // the range.
        String type = getGroupType();
        if ("1".equals(type) || "2".equals(type)) {
            view.findViewById(R.id.members).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.members).setOnClickListener(this);
        }
    }
}
