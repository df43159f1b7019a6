/*
 * Shows the places of one time slot and hands the picked one back to the caller. The slot arrives
 * as TimeInfo JSON in mTimeJson, and onActivityCreated parses it and gives its places list to the
 * adapter. convert draws each row with the place name on the left and a fixed idle-place label on
 * the right. A row click serialises that PlaceItem with the shared Gson and finishes with it.
 */
package cn.soldalix.architecture.place_reserve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PlaceReserveResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("SelectTargetPlaceFragment")
public class SelectTargetPlaceFragment extends BaseListFragment3<PlaceReserveResp.PlaceItem> {


    /**
     * Builds the launch intent; the JSON is stored through IntentExtras under this fragment's
     * class.
     */
    public static Intent newIntent(Context context, String json){
        Intent intent = IntentFactory.create(context, SelectTargetPlaceFragment.class);
        IntentExtras.put(intent, SelectTargetPlaceFragment.class, json);
        return intent;
    }

    @SimpleAutowire("time")
    String mTimeJson;

    @Override
    public void convert(BaseRVHolderWrapper holderWrapper, PlaceReserveResp.PlaceItem item) {
        super.convert(holderWrapper, item);
        holderWrapper.setText(R.id.key, item.placeName);
        ((TextView) holderWrapper.getView(R.id.value)).setGravity(Gravity.RIGHT);
        // Every row shows the same idle label; no per-place status is read here.
        holderWrapper.setText(R.id.value, R.string.idle_place);

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_select_place);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no slot JSON there is nothing to list, so the method returns before parsing.
        if(StringUtils.isEmpty(mTimeJson)){
            return;
        }

        PlaceReserveResp.TimeInfo timeInfo = GsonHolder.getGson().fromJson(mTimeJson,PlaceReserveResp.TimeInfo.class);
        // Gson can yield null, for example for the JSON literal null, so this guards before places
        // is read.
        if(timeInfo == null){
            return;
        }
        List<PlaceReserveResp.PlaceItem> places = timeInfo.places;
        mAdapter.setNewData(places);

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // BaseQuickAdapter's getItem returns null for a position outside its data, which the check
        // below guards.
        PlaceReserveResp.PlaceItem placeItem = (PlaceReserveResp.PlaceItem) adapter.getItem(position);
        if(placeItem != null){
            selectItem(placeItem);
        }
    }

    /** Returns the picked place to the caller as JSON. */
    private void selectItem(PlaceReserveResp.PlaceItem item) {
        finishWithJson(GsonHolder.getGson().toJson(item));
    }
}
