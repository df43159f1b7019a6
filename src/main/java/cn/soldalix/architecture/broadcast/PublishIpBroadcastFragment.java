/*
 * Lets the user publish an IP broadcast: an audio message together with the places it plays in, a
 * start time and a play count. onActivityCreated requests the place list, handleResponse fills
 * rangeItems with a default selection, and SelectBroadcastRangeFragment can replace both through
 * onActivityResult. onClick, onConfirm and buildMessage share three dates: a non-null
 * scheduledDate means play now, otherwise selectedDate is the chosen future time. buildMessage
 * checks the inputs and turns them into a type 1228 message whose msgJson carries start time,
 * count and places.
 */
package cn.soldalix.architecture.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PanoramaManager;
import cn.soldalix.groups.logic.PlaceReserveManager;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PlaceListResp2;
import cn.soldalix.groups.logic.transport.data.TimeRangeInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateMinutePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishIpBroadcastFragment")
public class PublishIpBroadcastFragment extends BasePublishFragment implements PickerBase.PickerEventListener, OptionsDialog.OnItemSelectListener {

    public static Intent buildIntent(Context context, String groupId, String groupType, String groupNumber, String parentGroupNumber) {
        return NormalActivity.createFragmentIntent(context, PublishIpBroadcastFragment.class)
                .putExtra("group_id", groupId)
                .putExtra("group_type", groupType)
                .putExtra("group_number", groupNumber)
                .putExtra("parent_group_number", parentGroupNumber);
    }
    /**
     * Read from the arguments in onCreate; groupNumber is sent with the panorama request and finds
     * the group's own place in handleResponse, and a blank parentGroupNumber disables both the
     * place-list request and the range picker.
     */
    private String groupNumber;
    private String parentGroupNumber;
    private OptionsDialog countPopup;
    private TextView rangeText;
    private TextView countText;
    private TextView timeText;
    private DateMinutePicker datePicker;
    private String[] playTimeOptions;
    private Context appContext;
    private View rangeView;
    /**
     * The date the picker was opened with; while it is non-null the broadcast plays now, and
     * onConfirm clears it once a different, future time is confirmed.
     */
    private Date scheduledDate;
    /**
     * Every place from the server or from the range picker, possibly preceded by a select-all
     * header whose id is 0; selectedRangeItems holds only the real places that are chosen.
     */
    private List<PlaceListResp2.Place> rangeItems;
    private List<PlaceListResp2.Place> selectedRangeItems;
    /**
     * The confirmed play time; buildMessage uses it only when scheduledDate is null, and sets it
     * to now if nothing was ever picked.
     */
    private Date selectedDate;
    /**
     * scheduledDate as it was before the picker was last opened, restored in onConfirm when a past
     * time is rejected.
     */
    private Date previousScheduledDate;

    /**
     * Option id chosen in the count dialog, from 1 up to the number of entries in playTimeOptions;
     * the default 2 shows the second entry.
     */
    @IntRange
    private int playCount = 2;

    public PublishIpBroadcastFragment() {
        playTimeOptions = AppResources.getStringArray(R.array.select_play_times);
    }

    /**
     * Builds the dialog once and reuses it. Item ids are 1-based positions, so picking the third
     * entry sets playCount to 3 in onItemSelected.
     */
    private void showPlayCountPicker() {
        if (countPopup == null) {
            countPopup = new OptionsDialog(getActivity());
            for (int i = 0; i < playTimeOptions.length; i++) {
                countPopup.addItem(i + 1, playTimeOptions[i]);
            }
            countPopup.setItemListener(this);
        }
        if (!countPopup.isShowing()) {
            countPopup.show();
        }
    }

    @Override
    public void onCancel2() {
        if (datePicker != null)
            datePicker.hide();
    }

    /**
     * Compares the picked date with the one the picker was opened at. An unchanged date keeps
     * scheduledDate and the play-now label; a later date clears scheduledDate and shows the
     * formatted time, shorter within the current year. A past date is rejected and both dates roll
     * back: if 10:30 tomorrow was confirmed before and the user now picks yesterday, selectedDate
     * returns to 10:30 and scheduledDate to null, so label and start time stay at 10:30.
     */
    @Override
    public void onConfirm() {
        datePicker.hide();
        Date previousSelectedDate = selectedDate;
        selectedDate = datePicker.getDate();
        // If either date is null, selectedDate keeps the picker's value and the label is left as
        // it was.
        if (selectedDate != null && scheduledDate != null) {
            if (selectedDate.equals(scheduledDate)) {
                timeText.setText(R.string.play_broadcast_right_now);
            } else {
                Date now = new Date();
                if (selectedDate.before(now)) {
                    showLongToastRes(R.string.select_time_error_hint);
                    selectedDate = previousSelectedDate;
                    scheduledDate = previousScheduledDate;
                } else {
                    scheduledDate = null;
                    timeText.setText(DateTimeUtil.isCurrentYear(selectedDate) ?
                            DateTimeUtil.formatSmartDateTime(getActivity(), selectedDate.getTime())
                                    : DateTimeUtil.formatDateTime(getActivity(), selectedDate)
                    );
                }
            }
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        playCount = item.getId();
        countText.setText(item.getText());
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected int getHintRes() {
        return R.string.reply_footer_panel_hint_text;
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    public void onPageChanged(int page) {
        super.onPageChanged(page);
        datePicker.hideDeferred();
    }

    /**
     * Beyond the base content, any non-blank range, time or count label counts; onViewCreated
     * fills the time and count labels with defaults, so once the view exists this returns true.
     */
    @Override
    protected boolean hasContent() {
        return super.hasContent()
                || StringUtils.isNotBlank(rangeText.getText().toString())
                || StringUtils.isNotBlank(timeText.getText().toString())
                || StringUtils.isNotBlank(countText.getText().toString())
                ;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.reply_footer_panel_hint_text;
    }

    @Override
    protected void addRecommendCheck(View v) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_ip_broadcast_frag;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, getString(R.string.new_ip_broadcast_title));
        // Simulates a tap on the base class's recordView as soon as the screen is built.
        recordView.performClick();
        rangeView = view.findViewById(R.id.item_play_range);
        rangeText = UIAction.initOptionalItem(view, R.id.item_play_range, R.string.select_broadcast_range, this,false);
        timeText = UIAction.initOptionalItem(view, R.id.item_play_time, R.string.select_play_time, this,false);
        timeText.setText(R.string.play_broadcast_right_now);
        countText = UIAction.initOptionalItem(view, R.id.item_play_count, R.string.select_play_count, this,false);
        datePicker = (DateMinutePicker) view.findViewById(R.id.picker);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        datePicker.setTitleText(getString(R.string.select_play_time));
        // Needs playTimeOptions to hold at least playCount entries; with the default 2 this shows
        // index 1.
        countText.setText(playTimeOptions[playCount - 1]);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideKeyboard();
        appContext = getActivity().getApplicationContext();
        initHandler();
        new PanoramaManager(appContext).fetchPanoramaMomentFileId(groupNumber, new WeakRefResponseListener(this));
        // The place list is only requested under a parent group; without it no places can be
        // selected and buildMessage refuses to publish.
        if (StringUtils.isNotBlank(parentGroupNumber)){
            new PlaceReserveManager(appContext).loadVBoxPlaces(parentGroupNumber, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 10760: {
                    // The place-list response; every other request id goes to the base class.
                    PlaceListResp2 resp = (PlaceListResp2) response.getData();
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        break;
                    }
                    rangeItems = resp.getPlaces();
                    if (Utility.isNotEmpty(rangeItems)) {
                        if (StringUtils.isNotBlank(groupType) && "2".equals(groupType)){
                            // Preselect the place that belongs to this group and lock the range
                            boolean selected = false;
                            for (PlaceListResp2.Place place : rangeItems) {
                                if (groupNumber != null && groupNumber.equals(place.getGroupId())){
                                    selectedRangeItems = new ArrayList<>();
                                    selectedRangeItems.add(place);
                                    rangeView.setEnabled(false);
                                    rangeText.setText(StringUtils.nullToEmpty(place.getName()));
                                    selected = true;
                                    break;
                                }
                            }
                            // When no place's groupId equals groupNumber the loop ends without a
                            // selection and an unchecked select-all header is prepended; the
                            // matched case adds no header.
                            if (!selected){
                                rangeItems.add(0, new PlaceListResp2.Place(0,  getString(R.string.select_all)));
                                break;
                            }

                        } else {
                            // Every other group type starts with all places selected. The copy
                            // shares the Place objects, so setting isChecked here also marks them
                            // in rangeItems, and the checked header is added afterwards so it
                            // stays out of the selection.
                            selectedRangeItems = new ArrayList<>(rangeItems);
                            for (PlaceListResp2.Place place : selectedRangeItems) {
                                place.isChecked = true;
                            }
                            rangeText.setText(getString(R.string.select_whole_school));
                            rangeItems.add(0, new PlaceListResp2.Place(0, getString(R.string.un_select_all), true));
                            break;
                        }
                    } else{
                        rangeText.setText(getString(R.string.select_place_count_is_empty_hint));
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Checks run in order: places, count, base message, then an audio attachment; each failure
     * shows a toast and returns null. selectedDate defaults to now when no time was confirmed.
     */
    @Override
    protected Message buildMessage(boolean isDraft) {
        if (Utility.isEmpty(selectedRangeItems)){
            showShortToast(getString(R.string.select_range_hint));
            return null;
        }
        if (selectedDate == null){
            selectedDate = new Date();
        }
        if (playCount < 1){
            showShortToast(getString(R.string.select_count_hint));
            return null;
        }
        Message m = super.buildMessage(true);
        if (m == null){
            return null;
        }
        if (Utility.isEmpty(m.getMedias())){
            showShortToast(getString(R.string.input_audio_hint));
            return null;
        }
        boolean hasAudio = false;
        // Only a media whose type is audio satisfies the check; other attachments alone are
        // rejected.
        for (Media media : m.getMedias()){
            if ("audio".equals(media.getType())){
                hasAudio = true;
                break;
            }
        }

        if (!hasAudio){
            showShortToast(getString(R.string.input_audio_hint));
            return null;
        }
        // 开始时间
        String startTime = DateTimeUtil.formatGmtDate(getActivity(), scheduledDate != null ? new Date() : selectedDate);
        m.setType("1228");
        m.setGroupId(groupId);
        List<MsgTime> times = new ArrayList<>();
        MsgTime msgTime = new MsgTime();
        msgTime.setType("start");
        msgTime.setSetTime(startTime);
        times.add(msgTime);
        m.setTimes(times);
        // The JSON stored in msgJson carries the start time, play count and the selected places,
        // without the header.
        TimeRangeInfo timeRangeInfo = new TimeRangeInfo(startTime, playCount, selectedRangeItems);
        // All places count as selected when every real place is selected; a header entry with id 0,
        // if present, is not counted. For example, 5 items including the header and 4 selected
        // gives msgType "1".
        if (selectedRangeItems != null && rangeItems != null && !rangeItems.isEmpty()
                && selectedRangeItems.size() == rangeItems.size() - (rangeItems.get(0).getId() == 0 ? 1 : 0)){
            // 为全选
            m.setMsgType("1");
        }
        ((BaseData) m).setStatus("1");
        m.setIsTop(0);
        m.setMsgJson(GsonUtil.getGson().toJson(timeRangeInfo));

        return m;
    }



    /**
     * Request code 1 is the range picker started from onClick. Its json replaces rangeItems with
     * the edited list, header included, and rebuilds the selection from the checked real places.
     * With 5 entries and 4 checked the label reads whole school; with 2 checked it shows the count
     * 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    case 1: {
                        String json = data.getStringExtra("json");
                        if (!StringUtils.isEmpty(json)) {
                            rangeItems = Utility.parseJsonList(json, PlaceListResp2.Place.class);
                            if (!Utility.isEmpty(rangeItems)) {
                                selectedRangeItems = new ArrayList<>();
                                for (PlaceListResp2.Place place : rangeItems) {
                                    if (place.getId() != 0 && place.isChecked) {
                                        selectedRangeItems.add(place);
                                    }
                                }
                                // Size minus one assumes the returned list starts with the header.
                                if (selectedRangeItems.size() == rangeItems.size() - 1) {
                                    rangeText.setText(getString(R.string.select_whole_school));
                                } else {
                                    rangeText.setText(getString(R.string.select_place_count_hint,selectedRangeItems.size()));
                                }
                            }
                        }
                    }
                    break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } else {
                // Cancelled results and results without data are passed to the base class.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Any tap first closes an open date picker.
        if (datePicker != null && datePicker.isShown()) {
            datePicker.hide();
        }
        int id = view.getId();
        // Only under a parent group is the picker opened; the current list, header and check flags
        // included, is handed over as JSON, or null when there is none.
        if (id == R.id.item_play_range) {
            // 选择广播范围
            if (StringUtils.isNotBlank(parentGroupNumber)){
                String json = null;
                if (Utility.isNotEmpty(rangeItems)) {
                    json = GsonUtil.getGson().toJson(rangeItems);
                }
                startActivityForResult(SelectBroadcastRangeFragment.buildIntent(getActivity(), parentGroupNumber, json), 1);
            }
        }else if (id == R.id.item_play_time){
            // 选择播放时间
            hideKeyboard();
            // Remembers the old scheduledDate for rollback in onConfirm, then opens the picker at
            // now and stores the picker's own reading of that date, which onConfirm compares
            // against to detect an unchanged choice.
            previousScheduledDate = scheduledDate;
            scheduledDate = new Date();
            datePicker.setDate(scheduledDate);
            datePicker.showAfterHidingKeyboard();
            scheduledDate = datePicker.getDate();
        } else if (id == R.id.item_play_count) {
            // 广播次数
            showPlayCountPicker();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Of the buildIntent extras, only these two are read here.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            parentGroupNumber = bundle.getString("parent_group_number");
        }
    }
}
