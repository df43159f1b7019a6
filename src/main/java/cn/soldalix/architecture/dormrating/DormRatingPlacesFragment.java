/*
 * Shows a group's rating places as a list split into floor sections, and returns the tapped place
 * to the caller as the activity result. The group number comes from the argument that newIntent
 * writes and drives the request in loadPlaces. handleResponse creates the adapter on the first
 * good reply, then showPlaces regroups the places and passes them to PlaceAdapter. Section headers
 * are Place objects with isSection set, which PlaceAdapter draws with a header layout.
 * handleMessage reloads the list when the fragment's Handler gets code 1.
 */
package cn.soldalix.architecture.dormrating;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName("DormRatingPlacesFragment")
public class DormRatingPlacesFragment extends PlainListFragment implements Handler.Callback {

    /**
     * Created lazily on the first successful place reply and reused on reloads. showPlaces uses it
     * without a null check, so it must exist before showPlaces runs.
     */
    public PlaceAdapter placeAdapter;

    /**
     * Group whose places are requested. onCreate reads it from the "group_number" argument, and it
     * is passed on when the project selection screen opens.
     */
    public String groupNumber;

    /**
     * Built once in onActivityCreated with this fragment's Handler and message code 1, the code
     * that handleMessage turns into a reload.
     */
    public UIAction.CommonReceiver receiver;

    @Override
    protected int getPreferredTitleRes() {
        return R.string.select_dorm_title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * The "group_number" extra uses the key that onCreate reads back from the arguments.
     */
    public static final Intent newIntent(Context context, String groupNumber) {
        Intent intent = NormalActivity.createFragmentIntent(context, DormRatingPlacesFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    protected void loadPlaces() {
        // A new manager is made on each call. The reply comes back through a listener that wraps
        // this fragment and is processed in handleResponse.
        new DormRatingManager(getAppContext()).getRatingPlaces(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; a null bundle would throw on the next line.
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is set up before the first request is sent.
        initHandler();
        loadPlaces();
        // The null check keeps one receiver for the life of this fragment instance, even if
        // onActivityCreated runs again.
        if (receiver == null) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            IntentFilter messageBroadcast = new IntentFilter();
            messageBroadcast.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, so the views and adapter
        // are not touched without an activity.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // The progress indicator is dismissed whatever the outcome. Places are shown only when
            // the result is not null, its code is 1 and its places list is not null.
            case 69634:
                dismissProgress();
                DormRatingData dormRatingData = (DormRatingData) response.getData();
                if ((dormRatingData != null)&& (dormRatingData.getCode() == 1 && (null != dormRatingData.places))){
                    // The adapter is created and attached once; later replies keep it and only
                    // change its items.
                    if (placeAdapter == null) {
                        placeAdapter = new PlaceAdapter(getActivity());
                        listView.setAdapter(placeAdapter);
                    }
                    showPlaces(dormRatingData.places);
                }
                break;
        }
        // Every reply, the place reply included, also goes to the base handler after the local
        // handling.
        super.handleResponse(response);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The row view and the title's right button both open the project selection screen for
            // the same group.
            case R.id.item:
            case R.id.title_right_btn:
                startActivity(DormRatingSelectProjectFragment.newIntent(getActivity(), groupNumber));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subtitle shows today's date, formatted once when the view is created.
        UIAction.setSubTitleText(this, DateTimeUtil.formatDayDate(getActivity(), new Date()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions that fall inside the list's header views have no place, so they are ignored.
        if ((parent instanceof ListView) && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        // Section rows are also Place objects (isSection true); tapping a floor header is ignored.
        DormRatingData.Place place = (DormRatingData.Place) parent.getItemAtPosition(position);
        // Only a real place ends the screen: it is put under "data" in the result intent, and
        // setResultAndFinish closes the screen.
        if (place != null && !Boolean.TRUE.equals(place.isSection)) {
            Intent intent = new Intent();
            intent.putExtra("data", place);
            setResultAndFinish(intent);
        }
        return;
    }

    /**
     * Flattens the places into one row list: places with no floor first, then, for each floor, a
     * header named after the floor followed by that floor's places. Example: A (no floor), B and C
     * on "1F", D on "2F" give [A, header 1F, B, C, header 2F, D]. The order of the floor groups
     * follows HashMap iteration, not input order. If no place has a floor, the original list is
     * set unchanged, with no headers, even when it is null or empty.
     */
    @SuppressWarnings("unchecked")
    private void showPlaces(List<DormRatingData.Place> places) {
        Map<String, List<DormRatingData.Place>> floorItems = new HashMap<String, List<DormRatingData.Place>>();
        List<DormRatingData.Place> noFloorItems = new ArrayList<DormRatingData.Place>();
        if(Utility.isNotEmpty(places)) {
            for(DormRatingData.Place data : places) {
                String floorName = data.floorName;
                // Places with no floor name are kept apart and listed before the floor sections,
                // without a header.
                if(StringUtils.isEmpty(floorName)) {
                    noFloorItems.add(data);
                    continue;
                }
                // The places of one floor are collected in input order under the floor name.
                List<DormRatingData.Place> tmpItems = floorItems.get(floorName);
                if(tmpItems == null) {
                    tmpItems = new ArrayList<DormRatingData.Place>();
                    if(!floorItems.containsKey(floorName)) {
                        floorItems.put(floorName, tmpItems);
                    }
                }

                tmpItems.add(data);
            }
        }

        if(Utility.isMapNotEmpty(floorItems)) {
            Set<Map.Entry<String, List<DormRatingData.Place>>> entrySet = floorItems.entrySet();
            // The list is rebuilt on each call, so a reload replaces the rows instead of adding to
            // them.
            List<DormRatingData.Place> allData = new ArrayList<DormRatingData.Place>();
            allData.addAll(noFloorItems);
            for (Map.Entry<String, List<DormRatingData.Place>> entry : entrySet) {
                String section = entry.getKey();
                List<DormRatingData.Place> sectionData = entry.getValue();
                // Header row: only name and isSection are set.
                DormRatingData.Place sectionDataVO = new DormRatingData.Place();
                sectionDataVO.name = section;
                sectionDataVO.isSection = true;
                allData.add(sectionDataVO);
                allData.addAll(sectionData);
            }
            placeAdapter.setItems(allData);
        }else {
            placeAdapter.setItems(places);
        }
        // Needed after setItems so the ListView redraws with the new rows.
        placeAdapter.notifyDataSetChanged();
    }

    /**
     * Draws two row types chosen by getItemViewType: floor headers (isSection true) and place
     * rows.
     */
    @SuppressWarnings("unused")
    public class PlaceAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;


        public PlaceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        protected int getDividerRes(int section, boolean beforeSection) {
            // A section argument equal to getCount() - 1 gets the empty divider drawable; other
            // values use the base rule.
            if (section == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getDividerRes(section, beforeSection);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {
            DormRatingData.Place place = (DormRatingData.Place) getItem(position);

            // Type 0 is a header and type 1 is a place. The ListView only recycles a view into a
            // row of the same type, so the tag cast on a reused view matches its holder.
            switch (type) {
                case 0:
                    SectionHeaderHolder headerHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        headerHolder = new SectionHeaderHolder();
                        headerHolder.bindViews(convertView);
                        convertView.setTag(headerHolder);
                    } else {
                        headerHolder = (SectionHeaderHolder) convertView.getTag();
                    }
                    headerHolder.sectionTitleText.setText(StringUtils.nullToEmpty(place.name));
                    break;
                case 1:
                    ItemViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        viewHolder = new ItemViewHolder();
                        viewHolder.keyText = (TextView) convertView.findViewById(R.id.key);
                        viewHolder.valueText = (TextView) convertView.findViewById(R.id.value);
                        View view2 = convertView.findViewById(R.id.arrow);
                        // The arrow is hidden once, when the row is first inflated; recycled views
                        // stay hidden.
                        view2.setVisibility(View.GONE);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ItemViewHolder) convertView.getTag();
                    }
                    // The label is the name, with the floor number in brackets when it is not
                    // blank. Name "Room 101" with floorNum "3" gives "Room 101(3)"; a null name
                    // becomes an empty string.
                    StringBuilder stringBuilder = new StringBuilder(StringUtils.nullToEmpty(place.name));
                    if (StringUtils.isNotBlank(place.floorNum)) {
                        stringBuilder.append("(").append(place.floorNum).append(")");
                    }
                    viewHolder.keyText.setText(stringBuilder.toString());
                    viewHolder.valueText.setText(StringUtils.nullToEmpty(place.description));
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            DormRatingData.Place place = (DormRatingData.Place) getItem(position);
            // A null isSection counts as a normal place row.
            return place.isSection != null && place.isSection ? 0 : 1;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {

        // Code 1 is the code the receiver was built with. The reload is skipped once the fragment
        // is detached, and returning false leaves the message unconsumed.
        switch (msg.what) {
            case 1:
                if (isAdded()) {
                    loadPlaces();
                }
                break;
        }
        return false;
    }
}
