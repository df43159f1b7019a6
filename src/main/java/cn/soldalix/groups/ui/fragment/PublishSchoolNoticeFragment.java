/*
 * Builds a notice with a title, a comment switch, a receiver range made of place, class and group
 * selections, and an optional start and end time picked with a DateHourPicker. The time rows are
 * shown only when a GroupScreenList reports a count above zero. That list is read first from cache
 * in onActivityCreated and then from a response handled in handleResponse. buildMessage checks the
 * title and that start and end are set together, then attaches receivers as "cc" Praise entries, a
 * range text in a DataRecord JSON and GMT-formatted times for visible rows. onMessageBuilt
 * reverses this to refill the form from an existing message, and onUploadComplete rewrites the
 * content with image tags before sending.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.VScreenService;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoData;
import cn.soldalix.groups.logic.transport.data.GroupScreenList;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.BorderedImageSpan;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;


import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

@FragmentName("PublishSchoolNoticeFragment")
public class PublishSchoolNoticeFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener, PickerBase.PickerEventListener {
    private EditText titleEdit;
    private CheckBox commentCheckBox;
    private boolean commentOn = true;
    private TextView rangeView;
    private TextView startTimeView;
    private TextView endTimeView;
    private DateHourPicker datePicker;
    /**
     * True while the picker edits the start time and false for the end time; set in onClick and
     * read in onConfirm.
     */
    private boolean startSelected;

    private View startTimeItem;
    private View endTimeItem;

    /**
     * Both null means no time range; buildMessage rejects a message where only one of the two is
     * set.
     */
    private Date startTime;
    private Date endTime;
    /**
     * A null selection adds no receivers; the range counts as all only when each of the three is
     * null or has selectAll set.
     */
    private GroupInfoData placeSelection;
    private GroupInfoData groupSelection;
    private GroupInfoData classSelection;

    @Override
    protected int getTitleRes() {
        return R.string.publish_school_notice_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_school_notice_hint;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_school_notice_empty;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_school_notice;
    }

    @Override
    protected Message buildMessage(boolean addToDb) {
        Message message = null;

        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showLongToastRes(R.string.publish_school_notice_err_empty_title);
            return message;
        }

        if (startTime != null && endTime == null) {
            showLongToastRes(R.string.meeting_end_time_toast);
            return message;
        }

        if (endTime != null && startTime == null) {
            showLongToastRes(R.string.meeting_start_time_toast);
            return message;
        }

        message = super.buildMessage(addToDb);

        if (message != null) {
            message.setTitle(title);
            message.setIsComment(commentOn ? "1" : "0");
            // If any selection is limited, every non-null selection adds its entries, including
            // one marked selectAll, in place, class, group order. Otherwise no receivers are set
            // and the range text names all.
            if ((placeSelection != null && !placeSelection.selectAll)
                    || (groupSelection != null && !groupSelection.selectAll)
                    || (classSelection != null && !classSelection.selectAll)) {
                List<Praise> praiseList = CollectionFactory.newArrayList();
                if (placeSelection != null) {
                    praiseList.addAll(buildReceivers(placeSelection.data, "place"));
                }
                if (classSelection != null) {
                    praiseList.addAll(buildReceivers(classSelection.data, "class"));
                }
                if (groupSelection != null) {
                    praiseList.addAll(buildReceivers(groupSelection.data, "group"));
                }
                message.setToUsers(praiseList);
                // Example: receivers named A and B give the range text "A、B" inside the range
                // format string.
                String rangeText = joinReceiverNames(praiseList);
                DataRecord dr = new DataRecord();
                dr.setRangeText(getString(R.string.publish_v_screen_rang_fmt, rangeText));
                message.setMsgJson(dr.toJson());
            } else {
                DataRecord dr = new DataRecord();
                dr.setRangeText(getString(R.string.publish_v_screen_rang_fmt,
                        getString(R.string.publish_vscreen_rang_all)));
                message.setMsgJson(dr.toJson());
            }

            // Times are sent only for rows currently shown, so picked times are dropped when
            // updateTimeVisibility has hidden the rows; a start entry always comes first.
            if (startTime != null && startTimeItem.getVisibility() == View.VISIBLE) {
                List<MsgTime> msgTimes = new ArrayList<>();
                message.setTimes(msgTimes);
                MsgTime msgTime = new MsgTime();
                msgTime.setType("start");
                msgTime.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), startTime));
                msgTimes.add(msgTime);
            }
            if (endTime != null && endTimeItem.getVisibility() == View.VISIBLE) {
                // The list may already hold the start entry; the end entry is appended after it.
                List<MsgTime> msgTimes = message.getTimes();
                if (msgTimes == null) {
                    msgTimes = new ArrayList<>();
                    message.setTimes(msgTimes);
                }
                message.setTimes(msgTimes);
                MsgTime msgTime = new MsgTime();
                msgTime.setType("end");
                msgTime.setSetTime(DateTimeUtil.formatGmtDate(getActivity(), endTime));
                msgTimes.add(msgTime);
            }
        }

        return message;
    }

    @NonNull
    private List<Praise> buildReceivers(List<GroupInfo> groupInfos, String type) {
        List<Praise> praiseList = CollectionFactory.newArrayList();

        if (Utility.isNotEmpty(groupInfos)) {
            for (GroupInfo info : groupInfos) {
                Praise praise = new Praise();
                praiseList.add(praise);
                praise.setUserId(info.getId());
                praise.setName(info.getName());
                praise.setType("cc");
                praise.setUserType(type);
            }
        }
        return praiseList;
    }

    /**
     * Joins names with "、" and then removes the trailing separator; a null or empty list yields an
     * empty string.
     */
    private String joinReceiverNames(List<Praise> praiseList) {
        StringBuilder sb = new StringBuilder();
        if (Utility.isNotEmpty(praiseList)) {
            for(Praise p : praiseList) {
                sb.append(p.getName());
                sb.append("、");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            if (sb.length() == 0) {
                sb.append("");
            }
        }
        return sb.toString();
    }

    @Override
    public void onPageChanged(int pageNo) {
        super.onPageChanged(pageNo);
        datePicker.hideDeferred();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored, since handling them
        // touches views.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Request id 5634 carries a GroupScreenList that decides the time rows' visibility; every
        // other id goes to the base class.
        switch (requestId) {
            case 5634: {
                updateTimeVisibility((GroupScreenList) response.getData());
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    private void updateTimeVisibility(GroupScreenList response) {
        // Only a reply with code 1 changes anything: a count that is null or 0 hides both time
        // rows, and a count such as 3 shows them.
        if (response != null && response.getCode() == 1) {
            Integer count = response.getCount();
            boolean show = count != null && count > 0;

            startTimeItem.setVisibility(show ? View.VISIBLE : View.GONE);
            endTimeItem.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onMessageBuilt(@NonNull Message message) {
        String title = message.getTitle();
        titleEdit.setText(StringUtils.nullToEmpty(title));
        // Unlike onActivityCreated, comments stay on here only when the flag is exactly "1".
        commentOn = "1".equals(message.getIsComment());
        commentCheckBox.setChecked(commentOn);
        List<Praise> toUsers = message.getToUsers();
        // New empty selections replace earlier ones, so receivers from a previous message never
        // mix in.
        placeSelection = new GroupInfoData();
        groupSelection = new GroupInfoData();
        classSelection = new GroupInfoData();

        if (Utility.isNotEmpty(toUsers)) {
            // With the trampoline scheduler the items are handled on the calling thread before
            // subscribe returns, so the selections are complete before the count below.
            Observable.fromIterable(toUsers)
                    .observeOn(Schedulers.trampoline())
                    .subscribe(new Consumer<Praise>() {
                        @Override
                        public void accept(Praise praise) {
                            GroupInfoData selection;
                            // "place" and "class" go to their own selections; any other user type
                            // falls into the group selection.
                            switch (praise.getUserType()) {
                                case "place": {
                                    selection = placeSelection;
                                    break;
                                }
                                case "class": {
                                    selection = classSelection;
                                    break;
                                }
                                default: {
                                    selection = groupSelection;
                                    break;
                                }
                            }
                            selection.ensureList(GroupInfo.fromPraise(praise));
                        }
                    });
        }

        // Sums the entries of all three selections, e.g. 2 classes, 1 group and no places give 3;
        // a total of zero shows the all label.
        int count = countMembers(classSelection, 0);
        count = countMembers(groupSelection, count);
        count = countMembers(placeSelection, count);

        if (count == 0) {
            rangeView.setText(R.string.publish_vscreen_rang_all);
        } else {
            rangeView.setText(getString(R.string.select_obj_fmt, count));
        }

        List<MsgTime> times = message.getTimes();
        if (Utility.isNotEmpty(times)) {
            for (MsgTime time : times) {
                // Only "start" and "end" entries are read; other types are skipped.
                switch (time.getType()) {
                    case "start": {
                        startTime = DateTimeUtil.parseGmtTime(getActivity(), time.getSetTime());
                        startTimeView.setText(DateTimeUtil.formatSmartDateTime(getActivity(), startTime.getTime()));
                    }
                    break;
                    case "end": {
                        endTime = DateTimeUtil.parseGmtTime(getActivity(), time.getSetTime());
                        endTimeView.setText(DateTimeUtil.formatSmartDateTime(getActivity(), endTime.getTime()));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Adds the size of the selection's list to the running total; a null selection or an empty
     * list adds nothing.
     */
    private int countMembers(GroupInfoData data, int count) {
        if (data != null && Utility.isNotEmpty(data.data)) {
            count += data.data.size();
        }
        return count;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String groupNumber = getGroupNumber();
        String userId = getUserId();
        ContentQueries.BaseRecord baseRecord = ContentQueries.BaseRecord.findByFuId(getActivity(),
                MessageManager.getMessagesUri(groupNumber), getMessageType(), userId);
        if (baseRecord != null) {
            // Any stored value other than "0" keeps comments on; the checkbox is changed only when
            // a record exists.
            commentOn = !"0".equals(baseRecord.getIsc());
            commentCheckBox.setChecked(commentOn);
        }
        initHandler();
        // The cached count sets the rows' visibility right away, before the request below is sent.
        GroupScreenList screenList = Utility.loadCacheJson(getActivity(), userId, VScreenService.vscreenCountKey(groupNumber), GroupScreenList.class);
        updateTimeVisibility(screenList);
        new VScreenService(getActivity().getApplicationContext())
                .getScreenCountBySchoolGroup(groupNumber, userId, new WeakRefResponseListener(this));

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        commentOn = isChecked;
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        if (startSelected) {
            // A start is refused when an end is already set and lies before it, or when it lies in
            // the past. Example: with the end at 10:00, a start of 11:00 shows the
            // start-before-end toast.
            if (endTime == null || !endTime.before(date)) {
                if (date.before(new Date())) {
                    showLongToastRes(R.string.meeting_start_before_now_toast);
                    return;
                }
                datePicker.hide();
                startTime = date;
                startTimeView.setText(DateTimeUtil.formatSmartDateTime(getActivity(), startTime.getTime()));
            } else {
                showLongToastRes(R.string.meeting_start_before_end_toast);
            }
        } else {
            // An end is accepted when no start is set or when it is strictly later than the start;
            // an end equal to the start is refused.
            if (startTime == null || startTime.before(date) && date.getTime() != startTime.getTime()) {
                datePicker.hide();
                endTime = date;
                endTimeView.setText(DateTimeUtil.formatSmartDateTime(getActivity(), endTime.getTime()));
            } else {
                showLongToastRes(R.string.meeting_end_before_start_toast);
            }
        }
    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onUploadComplete(Message message, int count) {
        pendingMessage = message;
        List<Media> mediaList = pendingMessage.getMedias();
        String content = pendingMessage.getContent();
        // Rebuild the content from the text before "{" plus one entry per media
        if (Utility.isNotEmpty(mediaList) &&  StringUtils.isNotBlank(content)) {
            // Example: "hi {img}" has "{" at index 3, so the text becomes "hi", dropping the
            // character just before the brace; a brace at index 0 or 1 leaves the text empty.
            int textEnd = content.indexOf("{");
            String text = "";
            if (textEnd > 1) {
                text = content.substring(0, textEnd - 1);
            }

            StringUtils.Builder sbu = StringUtils.newBuilder();
            sbu.append(text);
            for(Media media : mediaList) {
                sbu.append(BorderedImageSpan.formatImageTag(media.getPath()));
            }
            pendingMessage.setContent(sbu.build());
        }
        pendingIndex = count;

        sendMessageRequest();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.range) {
            // Each selection is passed as a list, or as null when it is missing or empty.
            startActivityWithCallback(SelectPublishToVscreenFragment.createIntent(getActivity(), groupId,
                            getGroupNumber(),
                            classSelection != null && Utility.isNotEmpty(classSelection.data) ? Utility.toArrayList(classSelection.data) : null,
                            groupSelection != null && Utility.isNotEmpty(groupSelection.data) ? Utility.toArrayList(groupSelection.data) : null,
                            placeSelection != null && Utility.isNotEmpty(placeSelection.data) ? Utility.toArrayList(placeSelection.data) : null
                    ), 1,
                    new BaseResponseFragment.OnResultListener() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // A key absent from the result makes that selection null, so every
                            // result replaces all three selections and recomputes the label.
                            Gson gson = GsonUtil.getGson();
                            classSelection = parseSelection(data, gson, "class_is_open_anonymous");
                            groupSelection = parseSelection(data, gson, "end_class_initiative ");
                            placeSelection = parseSelection(data, gson, "in_class_select_stu_push ");
                            int count = countMembers(classSelection, 0);
                            count = countMembers(groupSelection, count);
                            count = countMembers(placeSelection, count);

                            if (count == 0) {
                                rangeView.setText(R.string.publish_vscreen_rang_all);
                            } else {
                                rangeView.setText(getString(R.string.select_obj_fmt, count));
                            }

                        }
                    });
        } else if (id == R.id.start_time) {
            startSelected = true;
            // The picker opens at the current start time, or at the current moment when none is
            // set.
            Date date = startTime == null ? new Date() : startTime;
            datePicker.setTitleText(getString(R.string.publish_school_notice_start_time));
            datePicker.setDate(date);
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.end_time) {
            startSelected = false;
            // With no end set yet, the picker opens at the start time, which may itself be null.
            Date date = endTime == null ? startTime : endTime;
            datePicker.setTitleText(getString(R.string.publish_school_notice_end_time));
            datePicker.setDate(date);
            datePicker.showAfterHidingKeyboard();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Returns null when the key is absent; otherwise Gson builds the selection from the JSON
     * string extra.
     */
    private GroupInfoData parseSelection(Intent data, Gson gson, String key) {
        GroupInfoData selection = null;
        if (data.hasExtra(key)) {
            selection = gson.fromJson(data.getStringExtra(key), GroupInfoData.class);
        }
        return selection;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);

        View rangeItem = view.findViewById(R.id.range);
        rangeItem.setOnClickListener(this);
        titleEdit = (EditText) view.findViewById(R.id.title);
        titleEdit.setHint(R.string.publish_school_notice_hint_title);

        UIAction.setKeyTextRes(rangeItem, R.string.publish_school_notice_members);
        rangeView = (TextView) rangeItem.findViewById(R.id.value);
        // Default label; onMessageBuilt and the range picker result replace it with the all label
        // or a count.
        rangeView.setText(R.string.all);

        commentCheckBox = (CheckBox) view.findViewById(R.id.chk_is_comment_on);
        commentCheckBox.setChecked(commentOn);
        commentCheckBox.setOnCheckedChangeListener(this);


        startTimeView = UIAction.initValueItemWithHint(view, R.id.start_time,
                R.string.publish_school_notice_start_time, this, R.string.v_screen_time_hint);
        endTimeView = UIAction.initValueItemWithHint(view, R.id.end_time,
                R.string.publish_school_notice_end_time, this, R.string.v_screen_time_hint);

        // The rows are found from their value views so that updateTimeVisibility can hide each
        // whole row.
        startTimeItem = UIAction.getTaggedView(startTimeView, R.id.item);
        endTimeItem = UIAction.getTaggedView(endTimeView, R.id.item);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);

        initContentLayout((LinearLayout) view.findViewById(R.id.content), 1);
    }
}
