/*
 * District picker, the level after the city picker. It loads districts for the area id from the
 * per-user cache and shows them, then queries the server with the cached timestamp. A successful
 * 1794 response with a non-empty list replaces them. A tap returns the chosen district at once and
 * finishes the screen. The pending request is cancelled in onDestroyView.
 */
package cn.soldalix.groups.extend.school.ui.province;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.extend.school.logic.SchoolAreaLogic;
import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.fragment.ListPickerFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * 选择区县页面
 */
@FragmentName("SelectAreaFragment")
public class SchoolAreaFragment3 extends ListPickerFragment2 {

    private String type;
    private String areaId;
    private String areaName;

    private Call<RegionResponse>  request;
    private RegionResponse.Area selectedArea;

    @Override
    protected CharSequence getItemLabel(Object o) {
        return getAreaLabel((RegionResponse.Area) o);
    }


    /**
     * Puts two JSON forms into the result, and the order of steps matters. "area" is serialized
     * before any change, so it holds the district name as given. Then areaName takes that name and
     * the displayed name gets the parent area name as a prefix: parent "A" and district "B" give
     * "B" in "area" and "AB" in "text". Moving the first putExtra below the changes would put the
     * prefixed name in both extras.
     */
    protected void selectArea(RegionResponse.Area area) {

        Intent intent = new Intent();
        intent.putExtra("area", area.toJson());
        area.areaName = area.getArea();
        area.setArea(areaName+area.getArea());
        intent.putExtra("text", area.toJson());
        setResultAndFinish(intent);


    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after detachment are dropped, so no adapter is touched.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1794:
                RegionResponse groupResp = (RegionResponse) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    ArrayList<RegionResponse.Area> group  = groupResp.getAreas();
                    // An empty or failed reply keeps the cached districts on screen.
                    if (group != null && !group.isEmpty()) {
                        KeyValueAdapter<RegionResponse.Area> adapter = getOrCreateAdapter();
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

    protected CharSequence getAreaLabel(RegionResponse.Area area) {
        return area.getArea();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();
        String userId = getUserId2();
        // Local cache key built from user, area and level. It shadows the type field, and the
        // field is still what the query receives.
        String type = SchoolAreaLogic.joinCode(userId, areaId, this.type);

        RegionResponse areaRes = null;
        long timestamp = 0;
        if (!StringUtils.isEmpty(type)) {
            areaRes = Utility.loadCacheJson(getActivity(), userId, type, RegionResponse.class);
        }
        ArrayList<RegionResponse.Area> areas = null;
        if (areaRes != null) {
            // When there is no cache or no stored timestamp, the query is sent 0.
            timestamp = areaRes.getTimestamp() != null ? areaRes.getTimestamp() : 0;
            areas = areaRes.getAreas();
        }
        KeyValueAdapter<RegionResponse.Area> adapter = getOrCreateAdapter();
        adapter.setItems(areas);
        // The list may be null here when nothing was cached; the server reply fills it later.
        adapter.notifyDataSetChanged();

        SchoolAreaLogic groupManager = new SchoolAreaLogic(getActivity().getApplicationContext());
        request = groupManager.queryAreas(userId, areaId, this.type, timestamp, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be set. area_id is optional and stays null when absent.
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        areaName = bundle.getString("area_name");
        if (bundle.containsKey("area_id")) {
            areaId = bundle.getString("area_id");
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
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps on header rows, or in a parent that is not a ListView, are ignored.
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount()) < 0) {
            return;
        }
        selectedArea = (RegionResponse.Area) parent.getItemAtPosition(position);
        if (selectedArea != null) {
            selectArea(selectedArea);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(areaName));
    }


}
