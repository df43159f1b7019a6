/*
 * Lets the user reserve a place. The user picks a place type on another screen (request code 1)
 * and a date in the date picker, and the fragment then loads that date's time slots with request
 * id 11522. Tapping slots selects one slot or a contiguous run of them, and the places common to
 * every selected slot are listed below. Tapping that list opens the place list screen with the
 * selection and this fragment's arguments. A broadcast receiver finishes the activity when the
 * close action arrives, and onDestroy unregisters it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PlaceReserveManager;
import cn.soldalix.groups.logic.transport.data.PlaceListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;

/**
 * 场所预约
 */
@FragmentName("PlaceReserveFragment")
public class PlaceReserveFragment extends BaseResponseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, PickerBase.PickerEventListener {

    private TextView placeTypeText;
    private TextView timeText;
    private TextView availablePlaceText;
    private ListView listView;
    private DatePicker datePicker;
    private Context context;
    private String placeName;
    private String placeType;
    /**
     * Date sent with the slot query. It defaults to today in onViewCreated and changes when the
     * picker is confirmed.
     */
    private String reserveDate;
    private String startTime;
    private String endTime;
    private String timeRange;
    private String groupNumber;
    private Bundle arguments;
    /**
     * Time slots from the last reply. It is null until the first reply, and the adapter is
     * attached only after that, so list callbacks always see a list.
     */
    private ArrayList<PlaceListResp.PlaceData> placeItems;
    private PlaceReserveManager placeService;
    private PlaceTimeAdapter adapter;
    MGReceiver receiver;
    private ProgressBar progressBar;
    /**
     * Tap state for the slot list: 0 means nothing is selected, 1 means only the anchor slot, and
     * 2 means a range starting at the anchor.
     */
    private int selectionState;
    /**
     * Index of the first slot in the current selection.
     */
    private int anchorIndex;
    private final int modeSingle = 1;
    /**
     * Given to the receiver as its id and matched again in its callback.
     */
    private final int closeRequestId = 99;
    /**
     * Places common to all selected slots, computed by showAvailablePlaces and handed to the place
     * list screen.
     */
    private ArrayList<PlaceListResp.Places> selectedPlaces = new ArrayList<>();


    /**
     * Attaches the adapter on the first call, which comes after placeItems is set, then redraws
     * the list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new PlaceTimeAdapter();
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the available-places text from the checked slots in list order. If any checked slot
     * has zero capacity, or none is checked, the text is cleared, and this also blocks the tap on
     * it in onClick. Otherwise the start time comes from the first checked slot and the end time
     * from the last. The places are then intersected across the slots, so slots offering {A, B}
     * and {B, C} leave {B}. Each remaining place name goes on its own line.
     */
    private void showAvailablePlaces() {
        StringBuffer tempPlaceStr = new StringBuffer();
        ArrayList<PlaceListResp.PlaceData> selectedItems = new ArrayList<>();
        for (int i = 0; i < placeItems.size(); i++)
            if (placeItems.get(i).hasChecked) {
                if (placeItems.get(i).getCapacity() == 0) {
                    availablePlaceText.setText("");
                    return;
                }
                selectedItems.add(placeItems.get(i));
            }
        if (selectedItems.size() == 0 || selectedItems.get(0).getCapacity() == 0) {
            availablePlaceText.setText("");
            return;
        }
        startTime = selectedItems.get(0).getStartTime();
        endTime = selectedItems.get(selectedItems.size() - 1).getEndTime();


        // Works on a copy of the first slot's place list, so retainAll below leaves that slot's
        // data intact.
        selectedPlaces = new ArrayList<>(selectedItems.get(0).getPlaces());

        for (int i = 0; i < selectedItems.size(); i++) {

            selectedPlaces.retainAll(selectedItems.get(i).getPlaces());

        }

        for (int i = 0; i < selectedPlaces.size(); i++) {
            tempPlaceStr.append(selectedPlaces.get(i).getPlaceName() + "\n");
        }
        availablePlaceText.setText(tempPlaceStr);

    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place_reservation, null);
    }

    /**
     * On a slot reply, hides the progress bar. A successful reply replaces the slots, resets the
     * tap state to nothing selected and clears the places text, since the old selection no longer
     * matches the list.
     */
    @Override
    protected void handleResponse(Response response) {

        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 11522:
                progressBar.setVisibility(View.GONE);
                PlaceListResp resp = (PlaceListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {

                    placeItems = resp.getPlaceList();
                    selectionState = 0;
                    availablePlaceText.setText("");
                    refreshAdapter();
                } else
                    UIAction.showResponseError(this, getActivity(), response, 0);
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Needs both a place type and a date; if either is missing it shows a toast instead. The
     * manager is created on first use, and the progress bar stays visible until handleResponse
     * hides it.
     */
    private void requestAvailablePlaces() {
        if (StringUtils.isEmpty(placeType) || StringUtils.isEmpty(reserveDate)) {
            showLongToastRes(R.string.select_place_toast);
            return;
        }
        if (placeService == null) {
            placeService = new PlaceReserveManager(getActivity().getApplicationContext());
        }
        placeService.loadPlaceList(placeType, reserveDate, groupNumber, new WeakRefResponseListener(this));
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Hiding the picker on cancel keeps the previously chosen date.
     */
    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    /**
     * A date before today is rejected with a toast and the picker stays open. An accepted date is
     * stored in compact form for the query, shown in Chinese form, and triggers a new slot query.
     */
    @Override
    public void onConfirm() {
        Date selectedDate = datePicker.getDate();
        // Compared against the start of today, so today and later days are accepted.
        if (selectedDate.before(DateTimeUtil.startOfDay(new Date()))) {
            showLongToastRes(R.string.reservation_time_error_toast);
        } else {
            datePicker.hide();
            reserveDate = DateTimeUtil.formatCompactDate(getActivity(), selectedDate);
            timeText.setText(DateTimeUtil.formatChineseDate(selectedDate));
            requestAvailablePlaces();
        }
    }

    /**
     * Registers the receiver under closeRequestId for the close-fragment action; its callback
     * finishes the hosting activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initHandler();
        receiver = new MGReceiver(this, closeRequestId, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int requestId) {
                switch (requestId) {
                    case closeRequestId:
                        getActivity().finish();
                        break;
                }
            }
        }, "cn.soldalix.yjl.ly.action.CLOSE_FRAGMENT");
    }

    /**
     * Results that aren't RESULT_OK or carry no data go to the superclass. Request code 1 returns
     * from the place type picker opened in onClick with the chosen name and type, and the slots
     * are then reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                placeName = data.getStringExtra("name");
                placeType = data.getStringExtra("type");
                placeTypeText.setText(placeName);
                requestAvailablePlaces();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Back closes the fragment, the place row opens the place type picker for request code 1, and
     * the time row shows the date picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                closeSelf();
                break;
            case R.id.item_select_place:
                Intent intent = NormalActivity.createDefaultIntent8(context);
                startActivityForResult(intent, 1);
                break;
            case R.id.item_select_time:
                datePicker.showAfterHidingKeyboard();
                break;
            case R.id.tv_can_use_place:
                // Only opens the place list once showAvailablePlaces has found at least one place;
                // execution falls through to the empty default case.
                if (!StringUtils.isEmpty(availablePlaceText.getText().toString())) {
                    timeRange = timeText.getText().toString() + " " + startTime + "-" + endTime;
                    Intent intent1 = NormalActivity.buildPlaceListIntent(context, selectedPlaces, startTime, endTime, reserveDate, timeRange);
                    // Forwards this fragment's arguments, including group_number, to the place
                    // list screen.
                    intent1.putExtras(arguments);
                    startActivity(intent1);
                }
            default:
        }
    }

    /**
     * Keeps the arguments bundle so it can be forwarded to the place list screen; getArguments
     * must be non-null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();

        groupNumber = arguments.getString("group_number");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        receiver.unregister();
    }

    /**
     * Handles slot taps by tap state. In state 0 the tapped slot becomes the only selection and
     * the anchor. In state 1, tapping the anchor clears it, tapping above it moves the anchor
     * there, and tapping below it checks every slot from the anchor to the tap; for example,
     * anchor 2 then a tap on 5 checks 2 through 5 and enters state 2. In state 2 any tap starts
     * over with that slot as the new anchor. Every tap redraws the list and recomputes the places.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (selectionState) {
            case 0:
                for (int i = 0; i < placeItems.size(); i++) {
                    placeItems.get(i).hasChecked = false;
                }
                placeItems.get(position).hasChecked = true;
                anchorIndex = position;
                selectionState = 1;
                break;
            case 1:
                if (position == anchorIndex) {
                    placeItems.get(position).hasChecked = false;
                    selectionState = 0;

                } else if (position < anchorIndex) {
                    for (int i = 0; i < placeItems.size(); i++) {
                        placeItems.get(i).hasChecked = false;
                    }
                    placeItems.get(position).hasChecked = true;
                    anchorIndex = position;
                    selectionState = 1;
                } else {

                    for (int i = anchorIndex + 1; i <= position; i++) {
                        placeItems.get(i).hasChecked = true;
                    }
                    selectionState = 2;
                }
                break;
            default:

                for (int i = 0; i < placeItems.size(); i++) {
                    placeItems.get(i).hasChecked = false;
                }
                selectionState = 1;
                placeItems.get(position).hasChecked = true;
                anchorIndex = position;
        }
        adapter.notifyDataSetChanged();
        showAvailablePlaces();
    }

    /**
     * Binds the rows, list and picker. The date defaults to today in both the picker and
     * reserveDate, so only a place type is needed before the first query.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, getString(R.string.place_reservation));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        placeTypeText = UIAction.initOptionalItem(view, R.id.item_select_place, R.string.reservation_type, this, false);
        timeText = UIAction.initOptionalItem(view, R.id.item_select_time, R.string.reservation_time, this, false);
        availablePlaceText = (TextView) view.findViewById(R.id.tv_can_use_place);
        availablePlaceText.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        reserveDate = DateTimeUtil.formatCompactDate(getActivity(), new Date());
        timeText.setText(DateTimeUtil.formatChineseDate(new Date()));
    }

    /**
     * List adapter that reads placeItems directly from the fragment.
     */
    class PlaceTimeAdapter extends BaseAdapter {

        public PlaceListResp.PlaceData getPlaceItem(int position) {
            return placeItems.get(position);
        }

        @Override
        public int getCount() {
            return placeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getPlaceItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view and keeps its TextView in the tag. Each row shows start, end and
         * count through reservation_time_place, and checked slots get the reservation_time_choose
         * background.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            TextView text = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_time, parent, false);
                text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(text);
            } else {
                text = (TextView) convertView.getTag();
            }
            PlaceListResp.PlaceData items = getPlaceItem(position);

            text.setText(String.format(getString(R.string.reservation_time_place), items.getStart(), items.getEnd(), items.getCount()));
            if (items.hasChecked) {
                text.setBackgroundColor(getResources().getColor(R.color.reservation_time_choose));
            } else {
                text.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
            }
            return convertView;
        }
    }
}
