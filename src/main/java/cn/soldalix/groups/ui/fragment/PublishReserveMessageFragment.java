/*
 * Publishes a place reservation as a message of type "121201". The arguments supply the date,
 * start and end time, place id and name, and display time, which onCreate reads. buildMessage
 * extends the base message with a ScheduleEvent, serialised into msgJson, whose description copies
 * the message content. When response 1026 returns code 1, the fragment broadcasts a close action
 * and finishes its activity; any other response goes to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ScheduleEvent;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 *  发布预订
 *
 */
@FragmentName("PublishReserveMessage")
public class PublishReserveMessageFragment extends BasePublishFragment {

    private String startTime;
    private String endTime;
    private String selectDate;
    private long placeId;
    private String placeName;
    private String showTime;
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from a container are not applied.
        View view = inflater.inflate(R.layout.publish_reservation_message, null);
        return view;
    }

    @Override
    protected Message buildMessage(boolean isDraft) {
        // The base message already holds the typed content, which becomes the event description
        // below.
        Message message = super.buildMessage(isDraft);
        message.setType("121201");

        ScheduleEvent scheduleEvent = new ScheduleEvent();
        scheduleEvent.setDate(selectDate);
        scheduleEvent.setStart(startTime);
        scheduleEvent.setEnd(endTime);
        // The place id is sent as text. onCreate reads it with getLong, so a missing "place_id"
        // argument becomes "0".
        scheduleEvent.setPlaceId(String.valueOf(placeId));
        scheduleEvent.setPlaceName(placeName);
        scheduleEvent.setDescription(message.getContent());

        message.setMsgJson(scheduleEvent.toJson());
        return message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The place row shows the place name as its text, while the time row below shows showTime
        // only as a hint.
        UIAction.initOptionalItem(view, R.id.item_select_place, R.string.reservation_place, this, false).setText(placeName);

        UIAction.initOptionalItem(view, R.id.item_select_time, R.string.reservation_time, this, false).setHint(showTime);

        // Visibility-range and tag controls from the base layout are hidden because they are not
        // used here.
        visualRangeView.setVisibility(View.GONE);
        visualRangeIcon.setVisibility(View.GONE);
        visualRangeDesc.setVisibility(View.GONE);
        tagButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads every value straight from the arguments, so this fragment expects to be created
        // with an arguments bundle.
        Bundle bundle = getArguments();
        startTime = bundle.getString("start_time");
        endTime = bundle.getString("end_time");
        selectDate = bundle.getString("select_date");
        placeId = bundle.getLong("place_id");
        placeName = bundle.getString("place_name");
        showTime = bundle.getString("show_time");
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1026: {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                // Only code 1 counts as success: the close broadcast goes out and the host
                // activity finishes. Any other code shows the response error.
                if (resp != null && resp.getCode() == 1) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.CLOSE_FRAGMENT"));
                    getActivity().finish();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.place_reservation;
    }

    @Override
    protected int getHintRes() {
        return R.string.reservation_desc;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.reservation_desc_none_toast;
    }
}
