/*
 * Shows a list of provinces to pick from. The list is filled first from a per-user JSON cache and
 * then from a network query, and a tap opens a second-level screen for the chosen province. The
 * query starts in onActivityCreated with the cached timestamp, its reply comes back through
 * handleResponse, and onDestroy cancels the call. The tapped province is kept in fields and in the
 * saved state as an id, a name and JSON. When the child screen returns RESULT_OK for request 4096,
 * those values are added to its result intent and this screen finishes with it.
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
import cn.soldalix.groups.extend.school.model.RegionResponse.Province;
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

@FragmentName("SelectProvinceFragment")
public class SchoolAreaFragment extends ListPickerFragment2
{
    private String areaName; // 选择的地区名称
    /**
     * Read from the "type" argument; it is used in the cache key and passed to the query.
     */
    private String type;
    /**
     * Set only when the arguments contain area_id; otherwise it is null when the cache key is
     * built.
     */
    private String areaId; // 选择的地区ID
    private String provinceId;
    private String provinceName;
    /**
     * Not saved as an object, so after recreation it is null and selectedJson is used in its
     * place.
     */
    private Province selectedItem;
    private String selectedJson; // JSON of selectedItem kept across recreation

    /**
     * Kept so that onDestroy can cancel a query that has not finished.
     */
    private Call<RegionResponse> request;

    /** The list's adapter, shared with the picker. */
    private cn.soldalix.groups.ui.adapter.KeyValueAdapter<Province> listAdapter;

    /**
     * Copied from the arguments and passed on to the child screen only when it is non-empty.
     */
    private String messageType;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.pref_item_a;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On a fresh start these stay null; after recreation they hold the values from
        // onSaveInstanceState, so onActivityResult can still report the province.
        if (savedInstanceState != null) {
            provinceId = savedInstanceState.getString("provice_id");
            provinceName = savedInstanceState.getString("provice_name");
            selectedJson = savedInstanceState.getString("provice");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("provice_id", provinceId);
        outState.putString("provice_name", provinceName);
        // Prefers the live selection; falling back to selectedJson keeps the JSON across repeated
        // recreations, since selectedItem itself is not restored.
        outState.putString("provice", selectedItem != null ? selectedItem.toJson() : selectedJson);
    }

    @SuppressWarnings("unchecked")
    private void initList()
    {
        listAdapter = getOrCreateAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initList();
        // The user id serves both as the cache name and as the first part of the cache key; areaId
        // and type were already read in onViewCreated, which runs before this method.
        String schoolProvinceCache = getUserId();
        String cacheKey = SchoolAreaLogic.joinCode(schoolProvinceCache, areaId, type);
        RegionResponse pm = null;
        if (!StringUtils.isEmpty(cacheKey)) {
            pm = Utility.loadCacheJson(getActivity(), schoolProvinceCache, cacheKey, RegionResponse.class);
        }
        // With no cache, or a cache without a stored timestamp, the query is sent with 0; the
        // cached list, which may be null, is shown while the query runs.
        long timestamp = 0L;
        ArrayList<Province> list = null;
        if (pm != null) {
            timestamp = pm.getTimestamp() == null ? 0 : pm.getTimestamp();
            list = pm.getProvinces();
        }
        KeyValueAdapter<Province> adapter = getOrCreateAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        request = new SchoolAreaLogic(getActivity().getApplicationContext()).queryProvinces(schoolProvinceCache, type, timestamp, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response)
    {
        // Replies can arrive after the fragment has been detached, and they are dropped then.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Only a reply with code 1 and a non-empty province list replaces the items; otherwise
            // the list loaded from the cache stays on screen.
            case 1792: {
                RegionResponse regionResponse = (RegionResponse) response.getData();
                if (regionResponse != null && regionResponse.getCode() == 1) {
                    ArrayList<Province> provinces = regionResponse.getProvinces();
                    if (provinces != null && !provinces.isEmpty()) {
                        listAdapter.setItems(provinces);
                        listAdapter.notifyDataSetChanged();
                    }
                }

            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected CharSequence getItemLabel(Object item)
    {
        return itemText((Province) item);
    }

    protected CharSequence itemText(Province province)
    {
        return province.getProvince();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions below the header count are header rows: with one header, a tap at position
            // 0 gives -1 and is ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        Province province = (Province) parent.getItemAtPosition(position);
        if (province != null) {
            openProvince(province);
        }
    }

    protected void openProvince(Province province) {
        // These fields must be set before the child screen starts, because onActivityResult reads
        // them back to build the result.
        selectedItem = province;
        provinceId = String.valueOf(province.getProvinceId());
        provinceName = province.getProvince();
        Intent i = NormalActivity.buildSchoolAreaIntent(getActivity(), "2", provinceId, provinceName);
        if (!StringUtils.isEmpty(messageType)) {
            i.putExtra("message_type", messageType);
        }
        startActivityForResult(i, 4096);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other request code, a cancelled result or missing data goes to the superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 4096: {
                    // The province id, name and JSON are added to the child's own result intent,
                    // which is then handed back to this screen's caller.
                    data.putExtra("provice_id", provinceId);
                    data.putExtra("provice_name", provinceName);
                    // selectedItem is set in openProvince before code 4096 is started; after
                    // recreation its JSON is taken from the saved state instead.
                    data.putExtra("provice", selectedItem != null ? selectedItem.toJson() : selectedJson);
                    setResultAndFinish(data);
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The arguments must be present here, because getArguments() is dereferenced without a
        // check.
        type = args.getString("type");
        areaName = args.getString("area_name");//地区名称
        if (args.containsKey("area_id")) {
            areaId = args.getString("area_id");//地区ID
        }
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(areaName));
    }
}
