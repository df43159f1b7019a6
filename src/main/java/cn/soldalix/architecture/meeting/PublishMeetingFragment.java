/*
 * Backs the screen that creates a group meeting message or shows a loaded one. onViewCreated binds
 * the attendee, start, end, address and settings rows to onClick. onClick opens the shared date
 * picker or a child screen, and onConfirm and onActivityResult write the chosen values into
 * fields. buildMessage checks those fields and packs them into a Message: one DeliveryInfo for
 * times and place, one Praise per attendee and, when scan sign-in is on, a DataRecord JSON of
 * meeting items. For a loaded message, onMessageBuilt fills the same fields back; for a new one,
 * onActivityCreated seeds the meeting items from user settings or requests them, and
 * handleResponse receives that list and the send result.
 */
package cn.soldalix.architecture.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.DeliveryInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.RoomListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 发布会议
 */
@FragmentName("PublishMeetingFragment")
public class PublishMeetingFragment extends BasePublishAndEditMessageFragment implements PickerBase.PickerEventListener {

    private DateHourPicker datePicker;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView memberText;
    private TextView addressText;
    private TextView personText;
    private EditText titleEdit;
    /**
     * Set by onClick just before the shared date picker is shown: true sends the next onConfirm to
     * startDate, false sends it to endDate.
     */
    private boolean pickingStart;

    private Date startDate;
    private Date endDate;
    /**
     * Attendees picked on the member screen (code 307) or rebuilt from a loaded message. With end
     * true, buildMessage requires this list to be non-empty and turns each entry into a Praise.
     */
    private List<GroupRelationInfo> selectedMembers;
    /**
     * Recipient list of the loaded message. buildMessage removes each entry it matches to a
     * selected member, so a later call sees fewer entries.
     */
    private List<Praise> existingMembers;
    /**
     * Written only by the 306 result and read by hasContent; buildMessage does not send it.
     */
    private List<GroupRelationInfo> selectedPersons;
    /**
     * Room chosen on the screen opened with code 305, or rebuilt from the stored recipient row;
     * buildMessage sends its name and id.
     */
    private RoomListResp.RoomInfo address;
    /**
     * Both select-all flags are passed back to the member screen on the next open, and they are
     * reset to true whenever a result carries no list.
     */
    private boolean selectAllPersons = true;
    private boolean selectAllMembers = true;
    /**
     * When true, buildMessage requires meeting items, attaches the DataRecord JSON and sets the
     * message type.
     */
    private boolean scanSign = false;
    private TextView settingText;
    /**
     * Location, range and the outside-sign flag come only from the settings result (308) and are
     * written into the DataRecord.
     */
    private Location location;
    private String effectiveRange;
    private String outsidePersonSign = "0";//是否允许组外人签到

    /**
     * Builds the launch intent for this fragment inside NormalActivity. message_id is put only for
     * a non-blank msgId, so a blank id leaves the extra absent instead of empty.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String groupType,
                                      String msgId) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishMeetingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        if (StringUtils.isNotBlank(msgId)) {
            intent.putExtra("message_id", msgId);
        }
        return intent;
    }

    //超过七天确认
    private void showEndTimeConfirm(final Date datetime) {
        CustomDialog dialog = UIAction.createMgDialog(getActivity());
        dialog.setMessageStringRes(R.string.meeting_start_end_pass_week);
        dialog.alignMessage(17);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.meeting_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing.
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.meeting_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePicker.hide();
                endDate = datetime;
                endTimeText.setText(DateTimeUtil.formatSmartDateTimeShort(getActivity(), endDate.getTime()));
            }
        });
        dialog.show();
    }

    @Override
    public void onConfirm() {// 处理日期信息
        Date d = datePicker.getDate();
        if (d == null) {
            return;
        }
        if (pickingStart) {
            // The start must not come after an existing end. An equal start and end pass here, but
            // buildMessage rejects them later.
            if (endDate != null && endDate.before(d)) {
                showLongToastRes(R.string.meeting_start_before_end_toast);
                return;
            }
            // The check uses the clock at confirm time, so a start that was valid when the picker
            // opened can fail if the minute passes.
            if (d.before(new Date())) {
                showLongToastRes(R.string.meeting_start_before_now_toast);
                return;
            }
            datePicker.hide();
            startDate = d;
            startTimeText.setText(DateTimeUtil.formatSmartDateTimeShort(getActivity(), startDate.getTime()));
        } else {
            // onClick opens the end picker only after a start is set. An end equal to the start is
            // accepted here.
            if (startDate != null && d.before(startDate)) {
                showLongToastRes(R.string.meeting_end_before_start_toast);
                return;
            }
            /**
             * 日程超过七天限制
             */
            if (DateTimeUtil.daysBetweenDates(getActivity(), DateTimeUtil.formatGmtDate(getActivity(), startDate),
                    DateTimeUtil.formatGmtDate(getActivity(), d)) > 7) {
                showEndTimeConfirm(d);
            } else {
                datePicker.hide();
                endDate = d;
                endTimeText.setText(DateTimeUtil.formatSmartDateTimeShort(getActivity(), endDate.getTime()));
            }
        }
    }

    /**
     * 提交数据
     *
     * @param end 是否校验必填项
     * @return 消息实体
     */
    @Override
    protected Message buildMessage(boolean end) {
        String title = titleEdit.getText().toString();
        if (end && StringUtils.isEmpty(title)) {
            showLongToastRes(R.string.meeting_name_empty_toast);
        } else if (end && (selectedMembers == null || selectedMembers.isEmpty())) {// 参会人员
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_member));
        } else if (end && startDate == null) {
            showLongToastRes(R.string.meeting_start_time_toast);
        } else if (end && endDate == null) {
            showLongToastRes(R.string.meeting_end_time_toast);
        } else if (end && (startDate.equals(endDate) || endDate.before(startDate))) {
            showLongToastRes(R.string.meeting_end_before_start_toast);
        } else if (end && address == null) {// 地点
            showLongToastRes(R.string.meeting_address_empty_toast);
        } else if (end && scanSign && Utility.isEmpty((Collection) this.categories)) {// 会议事项
            showLongToastRes(R.string.meeting_message_empty_toast);
        } else {
            Message message = super.buildMessage(end);
            if (message != null) {
                DeliveryInfo deliveryInfo = new DeliveryInfo();
                // These null checks matter because end may be false, which leaves times, address
                // or attendees unset.
                if (startDate != null) {
                    deliveryInfo.setStartTime(DateTimeUtil.formatGmtDate(getActivity(), startDate));
                }
                if (endDate != null) {
                    deliveryInfo.setEndTime(DateTimeUtil.formatGmtDate(getActivity(), endDate));
                }
                if (address != null) {
                    deliveryInfo.setAddress(address.getName());// 地点
                    deliveryInfo.setAddressId(address.getId());
                }
                // Each selected member becomes one Praise with type enroll and status 1. When a
                // loaded recipient has the same user id, that recipient's id goes into extension
                // and the recipient is removed, so it pairs with at most one member. For example,
                // two selected members with the same id take two matching old entries if there are
                // two; otherwise the second gets no extension.
                List<Praise> selectUsers = new ArrayList<>();
                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    for (GroupRelationInfo info : selectedMembers) {
                        Praise user = new Praise();
                        selectUsers.add(user);
                        if (Utility.isNotEmpty((Collection<?>) existingMembers)) {
                            int size = existingMembers.size();
                            for (int i = 0; i < size; i++) {
                                Praise praise = existingMembers.get(i);
                                if (praise.getUserId().equals(info.getUserIdNumber())) {
                                    user.setExtension(String.valueOf(praise.getId()));
                                    existingMembers.remove(i);
                                    break;
                                }
                            }
                        }
                        user.setType("enroll");
                        user.setStatus("1");
                        user.setRefId(info.getUserIdNumber());
                        user.setName(info.getName());
                        user.setAvatar(info.getAvatarUrl());
                        user.setUserType(info.getUserType());
                    }

                }
                // Only name and extension are copied from each item, so other category fields are
                // not sent. Range is added only if it is not blank, and the map point is built
                // longitude first, then latitude.
                if (scanSign && Utility.isNotEmpty((Collection) categories)) {
                    List<CategoryResp.Category> newCategories = new ArrayList<>(categories.size());
                    for (CategoryResp.Category category : categories) {
                        CategoryResp.Category nc = new CategoryResp.Category();
                        nc.setName(category.getName());
                        nc.setExtension(category.getExtension());
                        newCategories.add(nc);
                    }
                    DataRecord dataRecord = new DataRecord();
                    dataRecord.meetingItem = newCategories;
                    if (StringUtils.isNotBlank(effectiveRange)) {
                        dataRecord.effectiveRange = effectiveRange;
                    }
                    dataRecord.allowNonuser = outsidePersonSign;
                    if (location != null) {
                        dataRecord.mapLocation = new DataRecord.MapLocation();
                        dataRecord.mapLocation.point = new DataRecord.MapPoint(location.getLongitude(), location.getLatitude());
                        dataRecord.mapLocation.address = location.getAddress();
                        dataRecord.mapLocation.title = location.getName();
                    }
                    message.setMsgJson(dataRecord.toJson32());
                }
                // Exactly one DeliveryInfo goes into the address-date list, even when it holds no
                // times or address.
                message.setToUsers(selectUsers);
                List<DeliveryInfo> dateList = new ArrayList<>();
                dateList.add(deliveryInfo);
                message.setAddressDates(dateList);
                message.setTitle(title);
                message.setIsPrivate(String.valueOf(Constants.EnableFlag.ENABLED));
                message.setGroupId(getGroupId());
                // The sender is filled before completeMessage runs, and the message type is set
                // only after it, when scanSign is true.
                Utility.fillMessageSender(message);
                completeMessage(message);
                if (scanSign) {
                    message.setMsgType(String.valueOf(Constants.EnableFlag.ENABLED));
                }
                message.version = "1";// msg version
                return message;
            }
        }
        return null;
    }

    @Override
    public void onPageChanged(int page) {
        super.onPageChanged(page);
        datePicker.hideDeferred();
    }

    /**
     * Meeting items shown to the settings screen and sent by buildMessage. They come from user
     * settings, the category response, the loaded message JSON or the 308 result, and stay null
     * until one of those runs.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Holds the last list from a successful category response, or an empty list when that response
     * had none.
     */
    private List<CategoryResp.Category> mCategories;

    /**
     * categories is replaced with a new list before the code check, so a null response or a code
     * other than 1 leaves it empty, not null.
     */
    public void onCategoriesLoaded(CategoryResp response) {
        categories = new ArrayList<>();
        if (response != null && response.getCode() == 1) {
            mCategories = response.getCategorys();
            if (Utility.isEmpty((Collection<?>) mCategories)) {
                mCategories = new ArrayList<>();
            }
            categories.addAll(mCategories);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1280:// 会议事项分类
                onCategoriesLoaded((CategoryResp) response.getData());
                break;
            case 1026: {// 发送
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                // After a failed send, the error is shown and lastRequestTime is set to now. On
                // code 1, an empty Intent is passed to setResultAndFinish.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    lastRequestTime = System.currentTimeMillis();
                } else {
                    setResultAndFinish(new Intent());
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onMessageBuilt(@NonNull Message m) {
        String title = m.getTitle();
        titleEdit.setText(StringUtils.nullToEmpty(title));
        String content = m.getContent();
        textEditor.setText(StringUtils.nullToEmpty(content));
        // buildMessage later matches selected members against this list and removes entries from
        // it.
        existingMembers = m.getToUsers();
        selectedMembers = new ArrayList<GroupRelationInfo>(existingMembers.size());
        for (Praise praise : existingMembers) {
            GroupRelationInfo info = GroupRelationInfo.fromUserRecord(praise);
            selectedMembers.add(info);
        }
        memberText.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
        ArrayList<ContentQueries.Recipient> recipients = ContentQueries.Recipient.findRecipients(getActivity(), getUserId(), getMessageId());
        if (Utility.isNotEmpty(recipients)) {
            // Only the first recipient row is read; when there are no rows, the address and both
            // times stay unset.
            ContentQueries.Recipient recipient = recipients.get(0);
            address = new RoomListResp.RoomInfo();
            address.setName(recipient.getAddress());
            address.setId(Long.valueOf(recipient.getAId()));
            addressText.setText(address.getName());

            startDate = DateTimeUtil.parseGmtTime(null, StringUtils.nullToEmpty(recipient.getStartTime()));
            // A start or end string that does not parse leaves that time unset.
            if (startDate != null) {
                startTimeText.setText(DateTimeUtil.formatSmartDateTimeShort(getActivity(), startDate.getTime()));
            }
            endDate = DateTimeUtil.parseGmtTime(null, StringUtils.nullToEmpty(recipient.getEndTime()));
            if (endDate != null) {
                endTimeText.setText(DateTimeUtil.formatSmartDateTimeShort(getActivity(), endDate.getTime()));
            }
        }
        // scanSign becomes true only for a message type of exactly "1".
        scanSign = "1".equals(m.getMsgType());
        String msgJson = m.getMsgJson();
        if (StringUtils.isNotBlank(msgJson)) {
            // Only the items from the saved JSON are restored into the form; the location and
            // range are not.
            DataRecord record = DataRecord.parse(msgJson);
            if (record != null && record.meetingItem != null) {
                categories = new ArrayList<>(record.meetingItem);
            }
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.meeting_new_title;
    }

    /**
     * Updates the flag and the settings row label together. onViewCreated calls it with false, so
     * the label starts in the disabled state.
     */
    public void setScanSign(boolean scanSign) {
        this.scanSign = scanSign;
        settingText.setText(this.scanSign ? R.string.start_up : R.string.publish_homework_send_time_disabled);
    }

    @Override
    protected int getHintRes() {
        return R.string.meeting_content_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        // A filled title, either time, an address or a person selection counts as content before
        // the base check runs; attendees and meeting items are not checked here.
        return !StringUtils.isEmpty(titleEdit.getText().toString()) || startDate != null || endDate != null || address != null || selectedPersons != null || super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.meeting_content_empty_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_meeting;
    }

    @Override
    public void onCancel2() {
        // The null check is needed because datePicker is assigned only in onViewCreated.
        if (null != datePicker) {
            datePicker.hide();
        }
    }

    @Override
    protected int getMaxImages() {
        return 8;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isEditingMessage()) {
            String key = getUserId();
            String data = UserSettings.getMeetingMessageDatas(getActivity(), key);
            if (StringUtils.isNotBlank(data)) {
                List<CategoryResp.Category> cats = Utility.parseJsonList(data,
                        CategoryResp.Category.class);
                categories = new ArrayList<>();
                if (cats != null) {
                    categories.addAll(cats);
                }
            }
            // A saved string that parses to nothing leaves categories empty, so this branch also
            // sends the request.
            if (Utility.isEmpty((Collection<?>) categories)) {
                initHandler();
                CategoryLogic logic = new CategoryLogic(getActivity());
                logic.requestCategoryNewListByVersion(getUserId(), 0L, "193", true, new WeakRefResponseListener(PublishMeetingFragment.this));
            }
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
            case 305:// 地点
                // If there is no data, the address is cleared. If the text extra is empty, the
                // previous address is kept and shown again. If fromJson returns null, the label is
                // cleared and address becomes null.
                if (data == null) {
                    addressText.setText("");
                    address = null;
                    return;
                }
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    address = RoomListResp.RoomInfo.fromJson(text);
                }
                if (address == null) {
                    addressText.setText("");
                    return;
                }
                addressText.setText(address.getName());
                break;
            case 306:
                if (data == null) {
                    selectedPersons = null;
                    personText.setText("");
                    selectAllPersons = true;
                    return;
                }
                String json2 = data.getStringExtra("text");
                if (StringUtils.isEmpty(json2)) {
                    selectedPersons = null;
                    personText.setText("");
                    selectAllPersons = true;
                    return;
                }

                // A list that fails to parse is logged and then handled like an empty pick.
                selectAllPersons = data.getBooleanExtra("select_all", false);
                Type type2 = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();
                try {
                    selectedPersons = GsonUtil.getGson().fromJson(json2, type2);
                } catch (Exception e) {
                    FileLogger.logError("PublishMeetingFragment", "at fromJson error", e);
                    selectedPersons = null;
                }

                if (selectedPersons == null || selectedPersons.isEmpty()) {
                    personText.setText("");
                } else {
                    // Inside this branch the list is not empty, so only the select_all extra
                    // decides between the all label and the count.
                    if (selectAllPersons || selectedPersons == null || selectedPersons.isEmpty()) {
                        personText.setText(R.string.publish_notice_members_all);
                        selectAllPersons = true;
                    } else {
                        personText.setText(getString(R.string.publish_notice_members_fmt, selectedPersons.size()));
                    }
                }
                break;
            case 307:// 参会人员
                if (data == null) {
                    selectedMembers = null;
                    memberText.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                    return;
                }
                String json1 = data.getStringExtra("text");
                if (StringUtils.isEmpty(json1)) {
                    selectedMembers = null;
                    memberText.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                    return;
                }

                // select_all true, or an empty or unparsable list, shows the all label and sets
                // selectAllMembers to true while selectedMembers may be null; buildMessage with
                // end true then rejects the form. With 3 members and select_all false, the label
                // shows the count 3.
                selectAllMembers = data.getBooleanExtra("select_all", false);
                Type type1 = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();
                try {
                    selectedMembers = GsonUtil.getGson().fromJson(json1, type1);
                } catch (Exception e) {
                    FileLogger.logError("PublishMeetingFragment", "at fromJson error", e);
                    selectedMembers = null;
                }

                if (selectAllMembers || selectedMembers == null || selectedMembers.isEmpty()) {
                    memberText.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                } else {
                    memberText.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                }
                break;
            case 308:// 会议设置
                // Items are replaced only when the json extra is not blank. Location, range, the
                // outside-sign flag and scanSign are overwritten from the extras whenever data is
                // present, so a missing extra sets them to null or false.
                if (data != null) {
                    String json = data.getStringExtra("json");
                    if (StringUtils.isNotBlank(json)) {
                        List<CategoryResp.Category> cs = Utility.parseJsonList(json, CategoryResp.Category.class);
                        if (cs == null) {
                            cs = new ArrayList<>();
                        }
                        categories = cs;
                    }
                    location = data.getParcelableExtra("DATA_METTING_LOCATION");
                    effectiveRange = data.getStringExtra("DATA_EFFECTIVE_RANGE");
                    outsidePersonSign = data.getStringExtra("DATA_SUPPORT_OUTSIDE_PERSON_SIGN");// 是否允许组外人签到
                    setScanSign(data.getBooleanExtra("DATA_SCAN_SIGN", false));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_time_item) {
            // The pickers and selectors open only when isEditingMessage() is false. Its result
            // therefore decides whether these fields can be edited.
            if (!isEditingMessage()) {
                pickingStart = true;
                // The start picker opens at the current start, or at now when no start is set.
                Date start = startDate == null ? new Date() : startDate;
                datePicker.setTitleText(getString(R.string.meeting_start_time));
                datePicker.setDate(start);
                datePicker.showAfterHidingKeyboard();
            }
        } else if (id == R.id.end_time_item) {
            if (!isEditingMessage()) {
                pickingStart = false;
                // The end picker needs a start and opens at the current end, or at the start when
                // no end is set.
                if (startDate == null) {
                    showLongToastRes(R.string.meeting_start_time_toast);
                    return;
                }
                Date end = endDate == null ? startDate : endDate;
                datePicker.setTitleText(getString(R.string.meeting_end_time));
                datePicker.setDate(end);
                datePicker.showAfterHidingKeyboard();
            }
        } else if (id == R.id.address_time_item) {
            if (!isEditingMessage()) {
                // Both times must be set and in order, because they are sent GMT-formatted to the
                // screen opened with code 305.
                if (startDate == null) {
                    showLongToastRes(R.string.meeting_start_time_toast);
                    return;
                }
                if (endDate == null) {
                    showLongToastRes(R.string.meeting_end_time_toast);
                    return;
                }
                if (endDate.before(startDate)) {
                    showLongToastRes(R.string.meeting_end_before_start_toast);
                    return;
                }
                startActivityForResult(NormalActivity.createCategoryIntent(getActivity(), getGroupId(),
                        DateTimeUtil.formatGmtDate(getActivity(), startDate), DateTimeUtil.formatGmtDate(getActivity(), endDate)), 305);
            }
        } else if (id == R.id.person_item) {
            if (!isEditingMessage()) {
                // Selected user ids are deduplicated before they are passed on; ids stays null
                // when nothing is selected.
                ArrayList<String> ids = null;
                if (selectedPersons != null && !selectedPersons.isEmpty()) {
                    ids = new ArrayList<>();
                    for (GroupRelationInfo info : selectedPersons) {
                        String userId = info.getUserId();
                        if (!ids.contains(userId)) {
                            ids.add(userId);
                        }
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), getGroupNumber(), getGroupId(), getGroupName(), true, ids, null);
                GroupMembers.putSelectAll(intent, selectAllPersons);
                startActivityForResult(intent, 306);
            }
        } else if (id == R.id.member_item) {// 参会人员
            if (!isEditingMessage()) {
                ArrayList<String> ids = null;
                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    ids = new ArrayList<>();
                    for (GroupRelationInfo info : selectedMembers) {
                        String userId = info.getUserId();
                        if (!ids.contains(userId)) {
                            ids.add(userId);
                        }
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), groupNumber,
                        groupId, groupName, true, ids,
                        null);
                GroupMembers.putSelectType(intent, 6);
                GroupMembers.putSelectAll(intent, selectAllMembers);
                GroupMembers.putTitle(intent, getString(R.string.meeting_member));
                startActivityForResult(intent, 307);
            }
        } else if (id == R.id.meeting_setting) {// 会议事项
            // The settings row opens without the editing check. Location, range, the scan flag and
            // the outside flag are sent on every open.
            Intent intent = SelectMeetingMessageFragment.createIntent(getActivity());
            if (isEditingMessage()) {
                // Current items are sent to the settings screen only when isEditingMessage() is true.
                intent.putExtra("json", GsonUtil.getGson().toJson(categories));
            }
            intent.putExtra("DATA_METTING_LOCATION", (Parcelable) location);
            intent.putExtra("DATA_EFFECTIVE_RANGE", effectiveRange);
            intent.putExtra("DATA_SCAN_SIGN", scanSign);
            intent.putExtra("DATA_SUPPORT_OUTSIDE_PERSON_SIGN", outsidePersonSign);
            startActivityForResult(intent, 308);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Each row is bound to this click handler, and its value TextView is kept for later
        // updates; the person row is hidden as soon as it is created.
        super.onViewCreated(view, savedInstanceState);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);
        titleEdit = (EditText) view.findViewById(R.id.meeting_title);
        titleEdit.setHint(R.string.meeting_name);
        LinearLayout topbar = (LinearLayout) view.findViewById(R.id.content);
        initContentLayout(topbar, 1);

        View v = view.findViewById(R.id.member_item);
        v.setOnClickListener(this);
        UIAction.setKeyTextRes(v, R.string.meeting_member);
        memberText = (TextView) v.findViewById(R.id.value);
        UIAction.setValueHintRes(v, R.string.hint_should);

        v = view.findViewById(R.id.start_time_item);
        v.setOnClickListener(this);
        UIAction.setKeyTextRes(v, R.string.meeting_start_time);
        startTimeText = (TextView) v.findViewById(R.id.value);
        UIAction.setValueHintRes(v, R.string.hint_should);

        v = view.findViewById(R.id.end_time_item);
        v.setOnClickListener(this);
        UIAction.setKeyTextRes(v, R.string.meeting_end_time);
        endTimeText = (TextView) v.findViewById(R.id.value);
        UIAction.setValueHintRes(v, R.string.hint_should);

        v = view.findViewById(R.id.address_time_item);
        v.setOnClickListener(this);
        UIAction.setKeyTextRes(v, R.string.meeting_address);
        addressText = (TextView) v.findViewById(R.id.value);
        UIAction.setValueHintRes(v, R.string.hint_should);

        v = view.findViewById(R.id.person_item);
        v.setOnClickListener(this);
        v.setVisibility(View.GONE);
        UIAction.setKeyTextRes(v, R.string.meeting_person_title);
        personText = (TextView) v.findViewById(R.id.value);
        personText.setText(R.string.publish_notice_members_all);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);

        // setScanSign writes to settingText, so it must run after settingText is assigned.
        settingText = UIAction.initOptionalItem(view, R.id.meeting_setting, R.string.meeting_setting, this, false);
        setScanSign(false);
    }
}
