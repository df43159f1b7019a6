/*
 * City picker in a chain of region screens. onCreate reads the area, level type and message type
 * from the arguments, plus any selected city saved across recreation. onActivityCreated shows
 * cities from the per-user cache at once, then queries the server with the cache timestamp; a
 * successful 1793 response replaces the list. Depending on the message type, a tap either returns
 * a result straight away or opens the next level with request code 4097. That child's result is
 * passed back with the chosen city added. The pending request is cancelled in onDestroyView.
 */
package cn.soldalix.groups.extend.school.ui.province;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolAreaLogic;
import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.fragment.ListPickerFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * 选择城市页面
 */
@FragmentName("SelectCityFragment")
public class SchoolAreaFragment2 extends ListPickerFragment2 {

    /**
     * Level type passed to the city query and used to build the cache key.
     */
    private String type;
    private String areaId;
    private String areaName;
    private String messageType;

    private Call<RegionResponse>  request;
    private RegionResponse.City selectedCity;
    /**
     * City JSON restored from saved state. It is used when selectedCity itself was lost on
     * recreation.
     */
    private String selectedCityJson;

    @Override
    protected CharSequence getItemLabel(Object o) {
        return getCityLabel((RegionResponse.City) o);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_item_a;
    }

    protected void openCityDetail(RegionResponse.City city) {
        // Opens the next region level with type "3", the city id as a string and the city name as
        // its title. The result comes back to onActivityResult under 4097.
        Intent intent = NormalActivity.buildSchoolAreaIntent(getActivity(), "3", String.valueOf(city.getCityId())
                ,city.getCity());
        startActivityForResult(intent, 4097);


    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached. They are dropped then, so no view
        // or adapter is touched.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1793:
                RegionResponse groupResp = (RegionResponse) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    ArrayList<RegionResponse.City> group  = groupResp.getCitys();
                    // An empty or failed reply leaves the cached cities in place instead of
                    // clearing the list.
                    if (group != null && !group.isEmpty()) {
                        KeyValueAdapter<RegionResponse.City> adapter = getOrCreateAdapter();
                        adapter.setItems(group);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected CharSequence getCityLabel(RegionResponse.City city) {
        return city.getCity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();
        String userId = getUserId2();
        // This local type is the cache key built from user, area and level, and it shadows the
        // field. The field itself, this.type, is still what goes to the query below.
        String type = SchoolAreaLogic.joinCode(userId, areaId, this.type);

        RegionResponse cityRes = null;
        long timestamp = 0;
        if (!StringUtils.isEmpty(type)) {
            cityRes = Utility.loadCacheJson(getActivity(), userId, type, RegionResponse.class);
        }
        ArrayList<RegionResponse.City> citys = null;
        if (cityRes != null) {
            // When there is no cache, or the cache has no timestamp, the query is sent 0.
            timestamp = cityRes.getTimestamp() != null ? cityRes.getTimestamp() : 0;
            citys = cityRes.getCitys();
        }
        KeyValueAdapter<RegionResponse.City> adapter = getOrCreateAdapter();
        // Shows the cached cities at once, before the network reply. The list may be null when
        // nothing was cached.
        adapter.setItems(citys);
        adapter.notifyDataSetChanged();

        SchoolAreaLogic groupManager = new SchoolAreaLogic(getActivity().getApplicationContext());
        request = groupManager.queryCities(userId, areaId, this.type, timestamp, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results fall through to the base class untouched.
        if ((resultCode != Activity.RESULT_OK) || (data == null)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4097:
                // Adds the chosen city to the child screen's result. It prefers the live object
                // and falls back to the JSON saved in onSaveInstanceState.
                data.putExtra("city", selectedCity != null ? selectedCity.toJson() : selectedCityJson);
                setResultAndFinish(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedCityJson = savedInstanceState.getString("selected_city");
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            areaName = bundle.getString("area_name");
            if (bundle.containsKey("area_id")) {
                areaId = bundle.getString("area_id");
            }
            if (bundle.containsKey("message_type")) {
                messageType = bundle.getString("message_type");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the choice across recreation, so a 4097 result that arrives afterwards can still
        // carry the city.
        outState.putString("selected_city", selectedCity != null ? selectedCity.toJson() : selectedCityJson);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Header rows give positions below the header count and are ignored. Taps in a parent that
        // is not a ListView are ignored too.
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount()) < 0) {
            return;
        }
        selectedCity = (RegionResponse.City) parent.getItemAtPosition(position);
        if (selectedCity != null) {
            // Message type "1109" returns an area whose name is the area name followed by the city
            // name, so "A" and "B" give "AB". "1203" returns the city itself, and any other value
            // drills down to the next level.
            if("1109".equals(messageType)){
                RegionResponse.Area area = new RegionResponse.Area();
                area.setArea(areaName+selectedCity.getCity());
                Intent intent = new Intent();
                intent.putExtra("text", area.toJson());
                setResultAndFinish(intent);
            }else if("1203".equals(messageType)){
                Intent intent = new Intent();
                intent.putExtra("text", selectedCity.toJson());
                setResultAndFinish(intent);
            }else {
                openCityDetail(selectedCity);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(areaName));
    }


}
