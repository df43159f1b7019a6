/*
 * Shows the rating places of one group as a list grouped by floor, and opens the rating screen for
 * a tapped place. onActivityCreated shows progress and asks for the places. For request 69634,
 * handleResponse builds the adapter once, regroups the places through showPlaces, and records the
 * rating method and the auth flag from the same response. onItemClick later reads rankMethod,
 * extensionJson, ratingNumber and hasAuth to build the next intent. In data mode 2 a local
 * broadcast receiver reloads the list when the save action arrives, and onDestroyView unregisters
 * it.
 */
package cn.soldalix.architecture.dormrating;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName(value = "DormRatingSelectPlaceFragemnt")
public class DormRatingSelectPlaceFragment extends PlainListFragment
        implements Handler.Callback {
    public String groupId;
    public String groupNumber;   //班级graoupNumber
    public PlaceAdapter adapter;
    /**
     * Read from the "data" argument, with 2 as the default. Mode 1 hides the title right button
     * and forwards time and hasAuth to the place screen. Mode 2 registers the reload receiver.
     */
    public Integer dataMode;
    public String extensionJson;
    /**
     * Compact date string from the "time" argument. When it is empty, the subtitle falls back to
     * today.
     */
    public String time;
    /**
     * Set from each successful places response, but forwarded only in data mode 1.
     */
    public Boolean hasAuth;
    /**
     * Extension of a "star" rating method, forwarded only when rankMethod is exactly "star".
     */
    public String ratingNumber;
    /**
     * Stays "rank" until rating-method metadata arrives. After that it becomes "self:<key>",
     * "point:<key>:<extension>", or the method object as received, such as "star".
     */
    public String rankMethod = "rank";//default
    /**
     * Built once in onActivityCreated, but registered, and later unregistered, only in data mode
     * 2.
     */
    public UIAction.CommonReceiver receiver;

    /**
     * Puts the two ids under the same keys that onCreate reads back from its arguments.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber) {
        Intent intent = NormalActivity.createFragmentIntent(context, DormRatingSelectPlaceFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Only metadata of type m_dormitory_rating_method changes state. For "self" the extension is
     * also kept as extensionJson. A "point" method with key "5" and a null extension yields
     * "point:5:".
     */
    private void parseMethodMeta(MetaData methodMeta) {
        if (methodMeta != null && "m_dormitory_rating_method".equals(methodMeta.getMetaType())) {
            //记录评分方法
            rankMethod = methodMeta.getObj();
            if ("self".equals(rankMethod)) {
                extensionJson = methodMeta.getExtension();
                rankMethod = String.format("%s:%s", rankMethod, methodMeta.getKey());
            } else if ("point".equals(rankMethod)) {
                String perTimesValue = methodMeta.getKey();
                rankMethod = String.format("%s:%s:%s", rankMethod,
                        StringUtils.nullToEmpty(perTimesValue),
                        StringUtils.nullToEmpty(methodMeta.getExtension()));
            } else if ("star".equals(rankMethod)) {
                ratingNumber = methodMeta.getExtension();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected void handleResponse(Response response) {
        // A response that arrives after the fragment left its activity is dropped, because
        // building the adapter needs getActivity(). The base handler is skipped too.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // A data code of 1 counts as success. Any other code leaves the list and the rating
            // method unchanged.
            case 69634: {
                hideProgress();
                DormRatingData data = (DormRatingData) response.getData();
                if (data != null && 1 == data.getCode()) {
                    if (data.places != null) {
                        // The adapter is created lazily on the first successful response carrying
                        // places. showPlaces depends on it being non-null.
                        if (adapter == null) {
                            adapter = new PlaceAdapter(getActivity());
                            listView.setAdapter(adapter);
                        }
                        showPlaces(data.places);
                    }
                    // The method metadata is parsed even when the response has no place list.
                    parseMethodMeta(data.methodMetaData);
                    hasAuth = data.hasAuth;
                }
                break;
            }
        }
        // Unlike the early return above, every attached response reaches the base handler here,
        // including handled ones.
        super.handleResponse(response);
    }

    /**
     * Places with an empty floorName are listed first, without a header. Each floor becomes a
     * synthetic section Place (isSection=true) followed by its places. Floor order follows HashMap
     * iteration, so it is not stable. If no place has a floor name, the raw list is shown
     * unchanged, including places without floors.
     */
    private void showPlaces(List<DormRatingData.Place> items) {
        Map<String, List<DormRatingData.Place>> map = new HashMap<String, List<DormRatingData.Place>>();
        List<DormRatingData.Place> noFloorItems = new ArrayList<DormRatingData.Place>();
        if (Utility.isNotEmpty(items)) {
            for (DormRatingData.Place place : items) {
                String floorName = place.floorName;
                if (StringUtils.isEmpty(floorName)) {
                    noFloorItems.add(place);
                    continue;
                }
                // A missing floor gets a new list. The containsKey check always passes at this
                // point, because null lists are never stored. Example: A(floor "1F"), B(no floor),
                // C("1F") gives map {"1F": [A, C]} and noFloorItems [B], and the final list is [B,
                // header "1F", A, C].
                List<DormRatingData.Place> list = map.get(floorName);
                if (list == null) {
                    list = new ArrayList<DormRatingData.Place>();
                    if (!map.containsKey(floorName)) {
                        map.put(floorName, list);
                    }
                }
                list.add(place);
            }
        }
        if (Utility.isMapNotEmpty(map)) {
            Set<Map.Entry<String, List<DormRatingData.Place>>> set = map.entrySet();
            items = new ArrayList<DormRatingData.Place>();
            items.addAll(noFloorItems);
            for (Map.Entry<String, List<DormRatingData.Place>> entry : set) {
                String name = entry.getKey();
                List<DormRatingData.Place> list = entry.getValue();
                DormRatingData.Place place = new DormRatingData.Place();
                place.name = name;
                place.isSection = true;
                items.add(place);
                items.addAll(list);
            }
        }
        // The adapter cannot be null here, because handleResponse creates it before calling this
        // method.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Places marked isSection render as header rows (view type 0). All other places render as
     * key/value rows (view type 1).
     */
    public class PlaceAdapter extends SectionedListAdapter {
        private LayoutInflater inflater;

        public PlaceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        protected int getDividerRes(int position, boolean isLastInSection) {
            // The last row of the whole list never gets a divider, whatever its place in its
            // section.
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getDividerRes(position, isLastInSection);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
            DormRatingData.Place place = (DormRatingData.Place) getItem(position);
            switch (viewType) {
                case 0: {
                    SectionHeaderHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHeaderHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHeaderHolder) convertView.getTag();
                    }
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(place.name));
                    break;
                }
                case 1: {
                    ItemViewHolder vh;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        vh = new ItemViewHolder();
                        vh.keyText = (TextView) convertView.findViewById(R.id.key);
                        vh.valueText = (TextView) convertView.findViewById(R.id.value);
                        convertView.setTag(vh);
                    } else {
                        vh = (ItemViewHolder) convertView.getTag();
                    }
                    // A place named "101" with floorNum "3" shows as "101(3)". A blank floorNum
                    // adds nothing.
                    StringBuilder builder = new StringBuilder(StringUtils.nullToEmpty(place.name));
                    if (StringUtils.isNotBlank(place.floorNum)) {
                        builder.append("(").append(place.floorNum).append(")");
                    }
                    vh.keyText.setText(builder.toString());
                    vh.valueText.setText(StringUtils.nullToEmpty(place.description));
                    break;
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            DormRatingData.Place place = (DormRatingData.Place) getItem(position);
            // A null isSection counts as a normal row.
            return place.isSection != null && place.isSection ? 0 : 1;
        }

    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.new_dorm_rating_title;
    }

    /**
     * Sends the places query for groupNumber. Progress is shown by onActivityCreated, but not on
     * reloads from handleMessage, while handleResponse hides it either way.
     */
    protected void loadPlaces() {
        DormRatingManager manager = new DormRatingManager(getAppContext());
        manager.getRatingPlaces(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 1 matches the value given to the receiver in onActivityCreated. The reload runs
        // only while the fragment is attached.
        switch (msg.what) {
            case 1: //保存成功
                if (isAdded()) {
                    loadPlaces();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress();
        //发送请求得到数据
        loadPlaces();
        // The null check stops a recreated view from building a second receiver. In mode 2,
        // onDestroyView clears the field after unregistering.
        if (receiver == null) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            if (dataMode == 2) {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A view with id item and the title right button both open the project list for the same
        // group.
        if (id == R.id.item || id == R.id.title_right_btn) {
            startActivity(DormRatingSelectProjectFragment.newIntent(getActivity(), groupNumber));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        dataMode = args.getInt("data", 2);
        time = args.getString("time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same mode test as registration, so only a registered receiver is unregistered.
        if (receiver != null && dataMode == 2) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions that fall on list header views are ignored before the adapter item is
            // read.
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerCount < 0) return;
        }
        DormRatingData.Place place = (DormRatingData.Place) parent.getItemAtPosition(position);
        // Floor section rows are also Place objects (isSection true); tapping one is ignored.
        if (place == null || Boolean.TRUE.equals(place.isSection)) return;
        //进入每个区域
        Intent intent = DormRatingPlaceFragment.createIntent(getActivity(), place.groupId, place.name, rankMethod, groupNumber, place.id);
        // Mode 1 forwards its time and the hasAuth flag, which travels under the key "book_name".
        if (dataMode == 1) {
            intent.putExtra("data", 1);
            intent.putExtra("time", time);
            intent.putExtra("book_name", hasAuth);
        }
        // Star methods pass ratingNumber. Self methods are matched by prefix, because rankMethod
        // has become "self:<key>", and they pass the extension JSON.
        if ("star".equals(rankMethod)) {
            intent.putExtra("ratingNumber", ratingNumber);
        } else if (rankMethod.startsWith("self")) {
            intent.putExtra("extension_json", extensionJson);
        }
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode-1 page gets no right button. Every other mode gets the project-list button.
        if (dataMode != 1) {     //查看算进入点看的
            UIAction.setRightButton(view, R.string.vs_select_evaluate_mode_category_btn_title, this);
        }
        // The subtitle shows the day given by the time argument, or today when none was given.
        UIAction.setSubTitleText(this, DateTimeUtil.formatDayDate(getActivity(),
                StringUtils.isEmpty(time) ? new Date() : DateTimeUtil.parseCompactDate(time)));
    }
}
