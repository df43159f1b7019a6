/*
 * Loads the meeting rooms for a group's time window and lets the user pick one. onCreate reads the
 * group number and the start and end times. onActivityCreated looks up the group's schedule id,
 * converts the times and requests the rooms. The response with id 4096 is reordered by showRooms
 * into status "1" rooms, then an empty divider entry, then status "2" rooms. MeetingRoomAdapter
 * draws each entry whose id is null as a section divider. Clicking a status "1" room returns it as
 * JSON under "text"; a status "2" room opens another screen for it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MeetingManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.RoomListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "SelectMeetingRoomFragment")
public class SelectMeetingRoomFragment extends PlainListFragment {

    private String groupNumber;
    /**
     * These start as the argument strings and are overwritten in onActivityCreated with their
     * compact-minute form, which is what the request sends.
     */
    private String startTime;
    private String endTime;
    private String scheduleId;
    private MeetingRoomAdapter roomAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RoomListResp.AddressRequest request = new RoomListResp.AddressRequest();
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(
                getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
        // A group that is not found leaves the schedule id null, and null is what gets sent.
        scheduleId = null;
        if (groupInfo != null) {
            scheduleId = groupInfo.getPId();
        }
        // Each time is parsed as GMT and reformatted to minute precision before being sent.
        startTime = DateTimeUtil.formatCompactMinute(DateTimeUtil.parseGmtTime(getActivity(), startTime));
        endTime = DateTimeUtil.formatCompactMinute(DateTimeUtil.parseGmtTime(getActivity(), endTime));
        // The handler must exist before loadMeetingRooms is called, so that the response can reach
        // handleResponse.
        initHandler();
        new MeetingManager(getActivity().getApplicationContext()).loadMeetingRooms(scheduleId, startTime, endTime, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // The arguments are required; without them this throws.
        groupNumber = b.getString("group_number");
        startTime = b.getString("start_time");
        endTime = b.getString("end_time");
    }

    @Override
    protected int getTitleResId() {
        return R.string.meeting_select_room_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.meeting_select_room_title);
        listView.setAdapter(getRoomAdapter());
    }

    /**
     * Created once on first use and then reused, so showRooms updates the same adapter that
     * onViewCreated attached.
     */
    private MeetingRoomAdapter getRoomAdapter() {
        if (roomAdapter == null) {
            roomAdapter = new MeetingRoomAdapter(getActivity());
        }
        return roomAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            final ListView listView = (ListView) parent;
            final int headerViewsCount = listView.getHeaderViewsCount();
            // Positions that fall on header rows are ignored.
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        RoomListResp.RoomInfo room = (RoomListResp.RoomInfo) parent.getItemAtPosition(position);
        if (room == null) {
            return;
        }
        // Only status "1" and status "2" rooms react; the divider entry has no status and so falls
        // through both branches.
        if ("1".equals(room.getStatus())) {
            String json = room.toJson();
            Intent intent = new Intent();
            intent.putExtra("text", json);
            setResultAndFinish(intent);
        } else if ("2".equals(room.getStatus())) {
            String title = room.getName();
            Intent intent = NormalActivity.
                    createCategoryIntentH(getActivity(), String.valueOf(room.getId()), title);
            startActivity(intent);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 4096:
                RoomListResp resp = (RoomListResp) response.getData();
                // On failure an error is shown and the list keeps its previous rows.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<RoomListResp.RoomInfo> data = resp.getRooms();
                showRooms(data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Rooms with a status other than "1" or "2" are dropped. For example, A:"1", B:"2", C:"1",
     * D:"3" becomes A, C, divider, B. A null or empty input yields an empty list, which clears the
     * display.
     */
    private void showRooms(List<RoomListResp.RoomInfo> data) {
        List<RoomListResp.RoomInfo> useList = new ArrayList<RoomListResp.RoomInfo>();
        if (data != null && !data.isEmpty()) {
            List<RoomListResp.RoomInfo> lockList = new ArrayList<RoomListResp.RoomInfo>();
            for (RoomListResp.RoomInfo info : data) {
                String status = info.getStatus();
                if ("1".equals(status)) {
                    useList.add(info);
                } else if ("2".equals(status)) {
                    lockList.add(info);
                }
            }
            if (!lockList.isEmpty()) {
                // an empty entry becomes the section divider before the locked rooms
                RoomListResp.RoomInfo lockInfo = new RoomListResp.RoomInfo();
                useList.add(lockInfo);
                useList.addAll(lockList);
            }
        }
        MeetingRoomAdapter adapter = getRoomAdapter();
        adapter.setItems(useList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Decides between divider rows and room rows by whether the entry's id is set, then reuses
     * views per type.
     */
    private class MeetingRoomAdapter extends SectionedListAdapter {
        private Context context;
        private LayoutInflater inflater;


        public MeetingRoomAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        private LayoutInflater getInflater() {
            return inflater;
        }

        @Override
        public int getItemViewType(int position) {
            // The divider entry from showRooms has a null id and so gets type 0; rooms from the
            // server are expected to carry an id and get type 1.
            RoomListResp.RoomInfo room = (RoomListResp.RoomInfo) getItem(position);
            if (room != null && room.getId() != null) {
                return 1;
            }
            return 0;
        }

        private void bindItem(Context context, int position, ItemViewHolder vh) {
            RoomListResp.RoomInfo room = (RoomListResp.RoomInfo) getItem(position);
            String status = room.getStatus();
            vh.keyText.setText(StringUtils.nullToEmpty(room.getName()));
            // A status "1" room shows no value and no arrow; a status "2" room shows the lock text
            // and an arrow that leads on to its screen.
            if ("1".equals(status)) {
                vh.valueText.setText("");
                vh.arrowIcon.setVisibility(View.GONE);
            } else if ("2".equals(status)) {
                vh.valueText.setText(context.getString(R.string.meeting_lock_title));
                vh.arrowIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
            // Type 0 divider rows are inflated and never bound. Type 1 rows keep their holder in
            // the view tag, so a recycled view is only rebound.
            switch (viewType) {
                case 0:
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.list_section_divider_item, parent, false);
                    }
                    break;
                case 1:
                    ItemViewHolder vh;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
                        vh = new ItemViewHolder();
                        vh.bindViews(convertView);
                        // The warning colour is set only once at inflation, because the holder and
                        // its views are reused from then on.
                        vh.valueText.setTextColor(context.getResources().getColor(R.color.text_warn));
                        convertView.setTag(vh);
                    } else {
                        vh = (ItemViewHolder) convertView.getTag();
                    }
                    bindItem(context, position, vh);
                    break;
            }
            return convertView;
        }
    }
}
