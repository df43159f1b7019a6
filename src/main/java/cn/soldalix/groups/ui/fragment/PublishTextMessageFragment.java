/*
 * Lets a user compose a text message for a group, with an optional start/end time window, a
 * visibility range and, for most group types, a choice of screen targets (places, classes,
 * groups). Group details arrive as fragment arguments in onCreate, onViewCreated wires the rows
 * and picker, and onActivityCreated restores the saved visibility range. The date picker reports
 * back through onConfirm, the visibility picker through onActivityResult with request code 206,
 * and the target picker through a callback that stores three GroupInfoData selections.
 * buildMessage reads all this state to validate and assemble a Message, which is used both for the
 * preview (request code 2) and for saving and publishing on submit.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.ViewStateListener;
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

@FragmentName("PublishTextMessageFragment")
public class PublishTextMessageFragment extends TitleBarFragment
        implements ViewStateListener, PickerBase.PickerEventListener {

    private EditText mContentEdit;
    private TextView mVisualRangeDesc;
    private ImageView mVisualRangeIcon;
    private TextView mStartTimeText;
    private TextView mEndTimeText;
    private DateHourPicker mDatePicker;

    private String mGroupId;
    private String mGroupNumber;
    private String mGroupType;
    private String mGroupName;
    private String mMessageType;

    /**
     * Last range accepted by updateVisualRange; it stays null until one is applied, and
     * buildMessage reads it for privacy and recipients.
     */
    private SelectableItem mVisualRange;
    /**
     * Optional time window; when mStartTime is set, buildMessage requires mEndTime to be strictly
     * after it.
     */
    private Date mStartTime;
    private Date mEndTime;
    /**
     * True while the date picker edits the start time and false for the end time; onConfirm
     * branches on it.
     */
    private boolean mSelectingStart;

    private TextView mRangeText;

    private View mVisualRangeItem;
    /**
     * Set once a submit has saved the message locally, so later taps on submit do nothing.
     */
    private boolean mIsSubmitting;

    /**
     * Latest selections from the target picker; each is null until the picker returns, or when its
     * result lacks the matching extra. buildMessage turns them into recipients.
     */
    private GroupInfoData mPlaceData;
    private GroupInfoData mGroupData;
    private GroupInfoData mClassData;
    /**
     * Adds the number of entries in data.data to the running total and leaves the total unchanged
     * for null or empty data. The picker callback chains it over the class, group and place
     * selections, so 3 classes, no groups and 2 places give 5.
     */
    private int countMembers(GroupInfoData data, int accumulator) {
        int result = accumulator;
        if (data != null && Utility.isNotEmpty(data.data)) {
            result += data.data.size();
        }
        return result;
    }

    /**
     * Reads one selection from the target picker result by parsing the extra named key as
     * GroupInfoData JSON; a missing extra yields null. The key must match the extra name exactly,
     * including any trailing space.
     */
    private GroupInfoData parseSelection(Intent data, Gson gson, String key) {
        return data.hasExtra(key)
                ? gson.fromJson(data.getStringExtra(key), GroupInfoData.class) : null;
    }

    /**
     * Joins recipient names with the separator 、 and drops the single trailing separator, so names
     * A and B give "A、B"; a null or empty list gives an empty string.
     */
    private String joinNames(List<Praise> praise) {
        StringBuilder sb = new StringBuilder();
        if (Utility.isNotEmpty(praise)) {
            for (Praise p : praise) {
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

    @NonNull
    private List<Praise> buildRecipients(List<GroupInfo> selectedGroups, String type) {
        List<Praise> recipients = CollectionFactory.newArrayList();
        if (Utility.isNotEmpty(selectedGroups)) {
            for (GroupInfo g : selectedGroups) {
                Praise p = new Praise();
                recipients.add(p);
                p.setId(g.getId());
                p.setName(g.getName());
                p.setType("cc");
                p.setTargetType(type);
            }
        }
        return recipients;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReady() {
        if (mDatePicker != null) {
            mDatePicker.hideDeferred();
        }
        return false;
    }

    /**
     * Returns a new array with the existing filters first and filter last, so two existing filters
     * give three slots; a null array gives a one-element array. The input array itself is not
     * modified.
     */
    private static InputFilter[] appendFilter(InputFilter[] filters, InputFilter filter) {
        int n = (filters == null ? 1 : filters.length + 1);
        InputFilter[] newFilters = new InputFilter[n];
        if (filters != null && filters.length > 0) {
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
        }
        newFilters[newFilters.length - 1] = filter;
        return newFilters;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLayoutChanged(boolean show, int keyboardHeight, int landscapePaddingBottom, int portraitPaddingBottom, int standardHeight) {

    }

    @Override
    public void onConfirm() {
        Date date = mDatePicker.getDate();
        if (date == null) {
            return;
        }

        // A start time must not be after an existing end time and must not lie in the past.
        if (mSelectingStart) {
            if (mEndTime != null && mEndTime.before(date)) {
                showLongToastRes(R.string.meeting_start_before_end_toast);
                return;
            } else if (new Date().after(date)) {
                showLongToastRes(R.string.meeting_start_before_now_toast);
                return;
            }

            mDatePicker.hide();
            mStartTime = date;
            mStartTimeText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), mStartTime.getTime()));
            // Once a start exists, the end row shows a hint that an end is needed, matching the
            // rule buildMessage enforces.
            mEndTimeText.setHint(R.string.hint_should);
        } else {
            // An end equal to the start passes this check; buildMessage rejects that case when the
            // message is built.
            if (mStartTime != null && date.before(mStartTime)) {
                showLongToastRes(R.string.meeting_end_before_start_toast);
                return;
            }

            mDatePicker.hide();
            mEndTime = date;
            mEndTimeText.setText(DateTimeUtil.formatSmartDateTime(getActivity(), mEndTime.getTime()));
        }
    }

    @Override
    public void onCancel2() {
        if (mDatePicker != null) {
            mDatePicker.hide();
        }
    }

    @Override
    public boolean isSelectable(int day) {
        return false;
    }

    @Override
    public void onPageChanged(int position) {
        // Changing the picker page hides the picker after a delay.
        if (mDatePicker != null) {
            mDatePicker.hideDeferred();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_text_message;
    }

    protected int getTitleResId() {
        return R.string.publish_text_message_title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mVisualRangeItem is set in onViewCreated, so the saved range is loaded only once the
        // view exists. The range is keyed by user, group number and message type.
        super.onActivityCreated(savedInstanceState);

        if (mVisualRangeItem != null) {
            SelectableItem item = UserSettings.getVisualRang(getActivity(), getUserId(), mGroupNumber, mMessageType);
            if (item == null) {
                // For these two message types, a missing saved range defaults to private, and that
                // default is written back so later opens find it.
                if ("1001".equals(mMessageType)
                        || "1235".equals(mMessageType)) {
                    item = new SelectableItem();
                    item.setKey("visual_private");
                    item.setName(getString(R.string.message_visual_private));
                    UserSettings.setVisualRang(getActivity(), getUserId(), mGroupNumber, mMessageType, item);
                }
            }
            // A null item here shows the public label and icon.
            updateVisualRange(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK goes to the parent without local handling.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the visibility picker started from the visual_range row. Its text extra
            // holds the chosen SelectableItem as JSON, and an empty extra leaves the range
            // unchanged.
            case 206: { // 可见范围
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        SelectableItem item = SelectableItem.fromJson(text);
                        updateVisualRange(item);
                    }
                }
                break;
            }
            // Result of the preview opened by the title's right button; its data is handed back to
            // this screen's caller.
            case 2:
                setResultAndFinish(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Shows a SelectableItem in the visibility row and, for a non-null item, stores it in
     * mVisualRange. Public and private keys get fixed text and icons, and any other key is
     * described from its GroupSelection.
     */
    private void updateVisualRange(SelectableItem item) {
        // A null item only resets the row to public; mVisualRange is not touched.
        if (item == null) {
            mVisualRangeDesc.setText(getString(R.string.message_visual_public));
            mVisualRangeIcon.setImageResource(R.drawable.bg_message_open);
        } else {
            String key = item.getKey();
            if ("visual_public".equals(key)) {
                mVisualRangeDesc.setText(item.getName());
                mVisualRangeIcon.setImageResource(R.drawable.bg_message_open);
            } else if ("visual_private".equals(key)) {
                mVisualRangeDesc.setText(getString(R.string.message_visual_private_tip));
                mVisualRangeIcon.setImageResource(R.drawable.bg_message_private);
            } else {
                GroupSelection gs = item.getGroupSelection();
                // A missing or empty selection returns early, so neither the row nor mVisualRange
                // changes.
                if (gs == null) {
                    return;
                }

                // For group types 5 and 9, the selection is a list of groups and the row shows
                // their count.
                if ("5".equals(mGroupType)
                        || "9".equals(mGroupType)) {
                    List<GroupInfo> group = gs.getGroupList();
                    if (group == null || group.isEmpty()) {
                        return;
                    }
                    mVisualRangeDesc.setText(getString(R.string.group_count_fmt, group.size()));
                } else {
                    List<GroupRelationInfo> selectList = gs.getRelationList();
                    if (selectList == null || selectList.isEmpty()) {
                        return;
                    }

                    int selectClassCount = 0;

                    // Relations with a non-empty group id count as classes, and the rest count as
                    // members only when at least one class is present. For 5 relations with 2
                    // group ids, the row shows 2 classes and 3 members; with no group ids, it
                    // shows 5 entries.
                    for (GroupRelationInfo info : selectList) {
                        if (!StringUtils.isEmpty(info.getGroupId())) {
                            selectClassCount ++;
                        }
                    }

                    int selectMemCount = 0;
                    if (selectClassCount > 0) {
                        selectMemCount = selectList.size() - selectClassCount;
                    }

                    if (selectMemCount > 0 && selectClassCount > 0) {
                        mVisualRangeDesc.setText(getString(R.string.group_and_mem_info_count_fmt, selectClassCount, selectMemCount));
                    } else if (selectMemCount == 0 && selectClassCount > 0) {
                        mVisualRangeDesc.setText(getString(R.string.group_oney_info_count_fmt, selectClassCount));
                    } else if (selectClassCount == 0) {
                        mVisualRangeDesc.setText(getString(R.string.group_info_count_fmt, selectList.size()));
                    }
                }

                // Only the partial-publish key gets the see icon; every other key on this path
                // gets the see_no icon.
                if ("private_part_publish".equals(item.getKey())) {
                    mVisualRangeIcon.setImageResource(R.drawable.bg_message_see);
                } else {
                    mVisualRangeIcon.setImageResource(R.drawable.bg_message_see_no);
                }
            }
            mVisualRange = item;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Locking on the fragment together with mIsSubmitting lets only one submit get past
            // local saving. The flag is set only after saveLocalMessage returns non-null, so a
            // failed save leaves submit available.
            synchronized (this) {
                if (!mIsSubmitting) {
                    Message content = buildMessage();
                    if (content != null) {
                        MessageManager mm = MessageManager.getInstance(getActivity().getApplicationContext());
                        String userId = getUserId();
                        if (mm.saveLocalMessage(content, userId) != null) {
                            mIsSubmitting = true;
                            content.setMsgId((String) null);
                            content.setLocalId((String) null);
                            mm.publishMessage(content, userId, null);
                            // The screen finishes right after publishMessage is called, with no
                            // result data.
                            setResultAndFinish(null);
                        }
                    }
                }
            }
        } else if (id == R.id.start_time_item) {
            // The picker opens on the current start time or, if there is none, on the current
            // moment.
            mSelectingStart = true;
            if (mStartTime != null) {
                mDatePicker.setDate(mStartTime);
            } else {
                mDatePicker.setDate(new Date());
            }
            mDatePicker.showAfterHidingKeyboard();
        } else if (id == R.id.end_time_item) {
            mSelectingStart = false;
            // An end time can only be picked after a start time. The picker opens on the current
            // end, or on the start when no end exists yet.
            if (mStartTime == null) {
                showLongToastRes(R.string.meeting_start_time_toast);
            } else {
                Date time = mEndTime;
                if (mEndTime == null) {
                    time = mStartTime;
                }
                mDatePicker.setTitleText(getString(R.string.meeting_end_time));
                mDatePicker.setDate(time);

                mDatePicker.showAfterHidingKeyboard();
            }
        } else if (id == R.id.visual_range) {
            // The result comes back to onActivityResult with request code 206.
            startActivityForResult(NormalActivity.createGroupMessageTypeIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType), 206);
        } else if (id == R.id.members) {
            // The current selections are passed to the target picker so it can show them; each one
            // is null when empty.
            ArrayList<GroupInfo> classInfos = null;
            if (mClassData != null && Utility.isNotEmpty(mClassData.data)) {
                classInfos = Utility.toArrayList(mClassData.data);
            }

            ArrayList<GroupInfo> groupInfos = null;
            if (mGroupData != null && Utility.isNotEmpty(mGroupData.data)) {
                groupInfos = Utility.toArrayList(mGroupData.data);
            }

            ArrayList<GroupInfo> placeInfos = null;
            if (mPlaceData != null && Utility.isNotEmpty(mPlaceData.data)) {
                placeInfos = Utility.toArrayList(mPlaceData.data);
            }

            Intent intent = SelectPublishToVscreenFragment.createIntent(getActivity(), mMessageType, mGroupNumber, classInfos, groupInfos, placeInfos);

            // The picker's answer arrives through this listener rather than onActivityResult. It
            // replaces all three selections, then shows either the all-targets text for a total of
            // 0 or the total count of selected entries.
            startActivityWithCallback(intent, 1, new BaseResponseFragment.OnResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    final Gson gson = GsonUtil.getGson();

                    String classValue = "class_is_open_anonymous";
                    mClassData = parseSelection(data, gson, classValue);

                    String groupValue = "end_class_initiative ";
                    mGroupData = parseSelection(data, gson, groupValue);

                    String placeValue = "in_class_select_stu_push ";
                    mPlaceData = parseSelection(data, gson, placeValue);

                    int classNumber = 0;
                    if (mClassData != null) {
                        classNumber = countMembers(mClassData, classNumber);
                    }

                    int groupNumber = classNumber;
                    if (mGroupData != null) {
                        groupNumber = countMembers(mGroupData, groupNumber);
                    }

                    int placeNumber = groupNumber;
                    if (mPlaceData != null) {
                        placeNumber = countMembers(mPlaceData, placeNumber);
                    }

                    if (placeNumber == 0) {
                        mRangeText.setText(R.string.publish_vscreen_rang_all);
                    } else {
                        mRangeText.setText(getString(R.string.select_obj_fmt, placeNumber));
                    }
                }
            });
        } else if (id == R.id.title_right_btn) {
            // Preview builds and validates the same message as submit and opens its detail view
            // with request code 2; onActivityResult handles the result.
            Message content = buildMessage();
            if (content != null) {
                Intent intent = NormalActivity.openMessageDetail(getActivity(), content);
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; these five values identify the group and
        // message type for every later step.
        Bundle bundle = getArguments();
        mGroupId = bundle.getString("group_id");
        mGroupNumber = bundle.getString("group_number");
        mGroupType = bundle.getString("group_type");
        mGroupName = bundle.getString("group_name");
        mMessageType = bundle.getString("message_type");

    }

    /**
     * Builds the message from the screen's state, or shows a toast and returns null when the time
     * window or content is invalid. Privacy and recipients come first from the screen-target
     * selections and then from the visibility range, which has the last word.
     */
    protected Message buildMessage() {
        if (mStartTime != null) {
            // 开始时间存在，则结束时间必须存在
            if (mEndTime == null) {
                showLongToastRes(R.string.meeting_end_time_toast);
                return null;
            }
            // Equal start and end, or an end before the start, is rejected: 10:00 to 10:00 fails,
            // while 10:00 to 11:00 passes.
            if (mStartTime.equals(mEndTime) ||
                    mEndTime.before(mStartTime)) {
                showLongToastRes(R.string.meeting_end_before_start_toast);
                return null;
            }
        }

        String content = mContentEdit.getText().toString();
        // Empty text is checked after the time checks, so a bad time window is reported first.
        if (StringUtils.isEmpty(content)) {
            showLongToastRes(R.string.publish_text_message_hint);
            return null;
        }

        Message msg = new Message();
        msg.setType(mMessageType);
        // the text template ("2"), as the picture-and-text screen puts "1"
        msg.setMsgType("2");
        msg.setGroupNumber(mGroupNumber);
        Utility.fillMessageMember(getActivity(), msg, mGroupNumber, getUserId());
        msg.setSource("2");

        Utility.fillMessageSender(msg);
        msg.setContent(content);

        String groupType = mGroupType;
        // Screen targets apply only to group types other than 1 and 2, which are the types where
        // the members row is shown.
        if (!"1".equals(groupType) && !"2".equals(groupType)) {
            // If any selection exists and is not select-all, the message becomes private and lists
            // recipients in place, class, group order. With no selections, or only select-all
            // ones, the description says all targets.
            if (mPlaceData != null && !mPlaceData.selectAll ||
                    mGroupData != null && !mGroupData.selectAll ||
                    mClassData != null && !mClassData.selectAll) {
                msg.setPrivacy("1");
                List<Praise> recipients =  CollectionFactory.newArrayList();

                if (mPlaceData != null) {
                    recipients.addAll(buildRecipients(mPlaceData.data, "place"));
                }

                if (mClassData != null) {
                    recipients.addAll(buildRecipients(mClassData.data, "class"));
                }

                if (mGroupData != null) {
                    recipients.addAll(buildRecipients(mGroupData.data, "group"));
                }

                msg.setPraiseList(recipients);
                String nameConcat = joinNames(recipients);

                DataRecord dr = new DataRecord();
                // The description embeds the joined recipient names and is stored in the message
                // JSON.
                dr.setDesc(getString(R.string.publish_v_screen_rang_fmt, nameConcat));
                msg.setMsgJson(dr.toJson());
            } else {
                DataRecord dr = new DataRecord();
                dr.setDesc(getString(R.string.publish_v_screen_rang_fmt, getString(R.string.publish_vscreen_rang_all)));
                msg.setMsgJson(dr.toJson());
            }
        }

        // A non-public range sets privacy to 1, and for partial publish it replaces the recipient
        // list. A null or public range sets privacy to null, which clears any 1 set above.
        if (mVisualRange != null && !"visual_public".equals(mVisualRange.getKey())) {
            msg.setPrivacy("1");
            if ("private_part_publish".equals(mVisualRange.getKey())) {
                ArrayList<Praise> praise = new ArrayList<Praise>();
                GroupSelection gs = mVisualRange.getGroupSelection();
                if (gs != null) {
                    if ("5".equals(mGroupType) || "9".equals(mGroupType)) {
                        List<GroupInfo> list = gs.getGroupList();
                        if (list != null && !list.isEmpty()) {
                            for (GroupInfo p : list) {
                                Praise praise1 = new Praise();
                                praise.add(praise1);
                                // Long.parseLong throws NumberFormatException if the group id is
                                // not a decimal number.
                                praise1.setId(Long.parseLong(p.getGroupId()));
                                praise1.setName(p.getName());
                                praise1.setType("cc");
                                // A GroupInfo of type 2 becomes a class target, and any other type
                                // becomes a group target.
                                praise1.setTargetType("2".equals(p.getType()) ? "class" : "group");
                            }
                        }
                    } else {
                        List<GroupRelationInfo> list = gs.getRelationList();
                        if (list != null && !list.isEmpty()) {
                            for (GroupRelationInfo p : list) {
                                Praise praise1 = new Praise();
                                praise.add(praise1);
                                praise1.setId(p.getUserIdNumber());
                                praise1.setName(p.getName());
                                praise1.setAvatar(p.getAvatar());
                                praise1.setType("cc");
                                praise1.setTargetType(p.getTargetType());
                            }
                        }
                    }

                    msg.setPraiseList(praise);
                }
            }
        } else {
            msg.setPrivacy(null);
        }

        // mEndTime is non-null here, because the checks at the top return null otherwise. Both
        // ends are sent in GMT format as start and end entries.
        if (mStartTime != null) {
            ArrayList<MsgTime> timeList = new ArrayList<MsgTime>();
            MsgTime startMsgTime = new MsgTime();
            startMsgTime.setType("start");
            startMsgTime.setTime(DateTimeUtil.formatGmtDate(getActivity(), mStartTime));
            timeList.add(startMsgTime);

            MsgTime endMsgTime = new MsgTime();
            endMsgTime.setType("end");
            endMsgTime.setTime(DateTimeUtil.formatGmtDate(getActivity(), mEndTime));
            timeList.add(endMsgTime);

            msg.setTimes(timeList);
        }
        return msg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Hides the composer extras this screen does not use, binds the rows and the picker, and
        // shows the visibility and members rows only for the group types that use them.
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.pick_image).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);

        mVisualRangeDesc = (TextView) view.findViewById(R.id.visual_range_desc);
        mVisualRangeIcon = (ImageView) view.findViewById(R.id.visual_rang_ico);

        mVisualRangeItem = view.findViewById(R.id.visual_range);
        mVisualRangeItem.setOnClickListener(this);

        // Group types 5 and 9 hide the visibility row, but the view reference is still kept, so
        // onActivityCreated still loads the saved range.
        if (!"5".equals(mGroupType)
                && !"9".equals(mGroupType)) {
            mVisualRangeItem.setVisibility(View.VISIBLE);
        } else {
            mVisualRangeItem.setVisibility(View.GONE);
        }

        final int titleResId = getTitleResId();
        UIAction.setFragmentTitleRes(this, titleResId);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.next_step, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mGroupName));

        mContentEdit = (EditText) view.findViewById(R.id.text);
        mContentEdit.setHint(R.string.publish_text_message_hint);
        // The byte-length filter is appended to any filters the EditText already has; its limit of
        // 100 is set on the same object after it is attached.
        Utility.ByteLengthFilter lengthFilter = new Utility.ByteLengthFilter(getActivity());
        mContentEdit.setFilters(appendFilter(mContentEdit.getFilters(), lengthFilter));
        lengthFilter.setMaxWidth(100);

        View rangeItem = view.findViewById(R.id.members);
        UIAction.setKeyTextRes(rangeItem, R.string.publish_marquee_message_to);
        mRangeText = (TextView) rangeItem.findViewById(R.id.value);
        // The members row starts with the all-targets text, matching a total of 0 in the picker
        // callback.
        mRangeText.setText(R.string.publish_vscreen_rang_all);

        View startTimeItem = view.findViewById(R.id.start_time_item);
        UIAction.setKeyTextRes(startTimeItem, R.string.meeting_start_time);
        UIAction.setValueHintRes(startTimeItem, R.string.v_screen_time_hint);
        mStartTimeText = (TextView) startTimeItem.findViewById(R.id.value);
        startTimeItem.setOnClickListener(this);

        View endTimeItem = view.findViewById(R.id.end_time_item);
        UIAction.setKeyTextRes(endTimeItem, R.string.meeting_end_time);
        UIAction.setValueHintRes(endTimeItem, R.string.v_screen_time_hint);
        mEndTimeText = (TextView) endTimeItem.findViewById(R.id.value);
        endTimeItem.setOnClickListener(this);

        mDatePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        mDatePicker.setPickerEventListener(this);

        String type = mGroupType;


        if ("5".equals(type)) {
            view.findViewById(R.id.footer).setVisibility(View.GONE);
        }

        // The members row is clickable only for group types other than 1 and 2, the same types for
        // which buildMessage builds screen targets.
        if (!"1".equals(type) && !"2".equals(type)) {
            View members = view.findViewById(R.id.members);
            members.setOnClickListener(this);
        } else {
            view.findViewById(R.id.members).setVisibility(View.GONE);
        }

        // This layout measures keyboard show and hide and reports them to onLayoutChanged.
        DetectKeyboardRelativeLayout window = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        window.setCallback(this);
        window.setDetectOnMeasure(true);
    }
}
