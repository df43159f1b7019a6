/*
 * Presents a single list in one of two modes, chosen in onCreate. With no "place_list" argument,
 * it fetches reservation categories from the server and returns the tapped one's name and type.
 * Otherwise it lists the given places and opens the tapped place's screen with the passed time
 * range and group details. Both modes fill placeNames, the list the adapter draws, and a tap is
 * mapped back to its category or place by comparing names. onCreate sets reserveMode before
 * onViewCreated picks the title and onActivityCreated picks the data source; onViewCreated also
 * finds listView and emptyView, which the later steps use.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PlaceReserveManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp2;
import cn.soldalix.groups.logic.transport.data.PlaceListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 场馆选择列表
 */
@FragmentName("SelectPlaceFragment")
public class SelectPlaceFragment extends BaseResponseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Categories from the last successful response; used only in reserve mode.
     */
    private List<CategoryResp2.Category> reserveTypes;
    private View emptyView;
    /**
     * Kept so onItemClick can copy the group values on to the next screen.
     */
    private Bundle arguments;
    /**
     * Set in onActivityCreated; the adapter inflates rows with it and openPlace receives it.
     */
    private Context context;
    private PlaceAdapter adapter;
    private String placeName;
    private String placeType;
    private boolean reserveMode;
    /**
     * Labels the adapter shows, one per category or place in the same order; onItemClick also uses
     * the names to find the tapped entry.
     */
    private ArrayList<String> placeNames = new ArrayList<>();
    /**
     * Places passed in by the caller; null means reserve mode.
     */
    private ArrayList<PlaceListResp.Places> places;
    private String startTime;
    private String endTime;
    private String selectDate;
    private String showTime;
    /**
     * Created on the first retry tap of the empty view and reused on later taps.
     */
    private PlaceReserveManager placeRequest;

    /**
     * The adapter reads placeNames directly, so it is built once and only reattached to the list.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new PlaceAdapter();
        }
        listView.setAdapter(adapter);
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_place, null);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 11521: {
                CategoryResp2 resp = (CategoryResp2) response.getData();
                // A missing body or a code other than 1 shows the error and leaves the empty view
                // visible, so the user can tap it to retry.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                reserveTypes = resp.getCategorys();
                // A null category list keeps the empty view shown and sets no adapter.
                if (reserveTypes != null) {
                    emptyView.setVisibility(View.GONE);
                    for (int i = 0; i < reserveTypes.size(); i++) {
                        placeNames.add(reserveTypes.get(i).getName());
                    }
                    setupAdapter();
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // In reserve mode the empty view stays visible until categories arrive.
        if (reserveMode) {
            emptyView.setVisibility(View.VISIBLE);
            //加载预约类型
            initHandler();
            PlaceReserveManager placeRequest = new PlaceReserveManager(getActivity().getApplicationContext());
            placeRequest.loadPlaceTypes(new WeakRefResponseListener(this));
        } else {
            //使用传入的场馆列表
            for (int i = 0; i < places.size(); i++) {
                placeNames.add(places.get(i).getPlaceName());
            }
            setupAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_left_img_btn == id) {
            closeSelf();
        } else if (R.id.empty_view == id) {
            if (placeRequest == null) {
                placeRequest = new PlaceReserveManager(getActivity().getApplicationContext());
            }
            placeRequest.loadPlaceTypes(new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        places = (ArrayList<PlaceListResp.Places>) arguments.getSerializable("place_list");
        // The presence of "place_list" decides the mode; the time strings are read only in place
        // mode, where they are passed on to the place screen.
        if (places == null) {
            reserveMode = true;
        } else {
            reserveMode = false;
            startTime = arguments.getString("start_time");
            endTime = arguments.getString("end_time");
            selectDate = arguments.getString("select_date");
            showTime = arguments.getString("show_time");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (reserveMode) {
            UIAction.setFragmentTitle(this, getString(R.string.title_reserve_type));
        } else {
            UIAction.setFragmentTitle(this, getString(R.string.title_select_place));
            // Place mode shows the passed show_time text as the subtitle.
            UIAction.setSubTitleText(this, showTime);
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into placeNames.
        placeName = placeNames.get(position);
        if (reserveMode) {
            // The loop has no break, so when two categories share a name the last one's value
            // becomes placeType; with no match placeType keeps its previous value, which is null
            // on the first tap.
            for (int i = 0; i < reserveTypes.size(); i++) {
                if (placeName.equals(reserveTypes.get(i).getName())) {
                    placeType = reserveTypes.get(i).getValue();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("name", placeName);
            intent.putExtra("type", placeType);
            setResultAndFinish(intent);
        } else {
            // The first place whose name matches wins; if none matches, placeId stays 0.
            long placeId = 0;
            for (int i = 0; i < places.size(); i++) {
                if (placeName.equals(places.get(i).getPlaceName())) {
                    placeId = places.get(i).getPlaceId();
                    break;
                }
            }
            // Group arguments are copied on unchanged (null where the caller did not pass them),
            // and the hosting activity is finished after the new one starts.
            Intent intent = NormalActivity.openPlace(context,
                    startTime, endTime, selectDate, placeId, placeName, showTime);
            intent.putExtra("group_id", arguments.getString("group_id"));
            intent.putExtra("group_number", arguments.getString("group_number"));
            intent.putExtra("group_name", arguments.getString("group_name"));
            intent.putExtra("group_type", arguments.getString("group_type"));
            intent.putExtra("message_type", arguments.getString("message_type"));
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * 场馆列表适配器
     */
    class PlaceAdapter extends BaseAdapter {

        public String getPlaceName2(int position) {
            return placeNames.get(position);
        }

        @Override
        public int getCount() {
            return placeNames.size();
        }

        @Override
        public Object getItem(int position) {
            return getPlaceName2(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's key TextView is kept as the view tag so recycled rows skip findViewById;
            // the value view is hidden because only names are shown.
            TextView textView;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pref_item, parent, false);
                textView = (TextView) convertView.findViewById(R.id.key);
                convertView.findViewById(R.id.value).setVisibility(View.GONE);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(getPlaceName2(position));
            return convertView;
        }
    }

}
