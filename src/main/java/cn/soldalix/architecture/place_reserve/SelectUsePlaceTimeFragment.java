/*
 * Lets the user pick one or more time slots of a work time and returns the chosen period together
 * with those slots. onViewCreated stores mTime as workTimeId and builds a header whose text shows
 * the current period and its idle-place count. onActivityCreated then restores an earlier pick
 * from json, builds queryParams from group, type, date and workTimeId, and asks PlaceTimeLogic to
 * load. Each row click toggles a slot in selectedTimes, keyed by periodId, and re-queries while
 * any slot remains; onResponse keeps the list and selectedPeriod current, and the left button
 * returns selectedPeriod as JSON. Because onActivityCreated reads workTimeId and titleView, it
 * depends on onViewCreated having run first.
 */
package cn.soldalix.architecture.place_reserve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PlaceTimeLogic;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.PlaceReserveResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectUsePlaceTimeFragment")
public class SelectUsePlaceTimeFragment extends BaseListFragment3<PlaceReserveResp.TimeInfo> {

    public static Intent newIntent(Context context, String json , String endDate
    ,String workTimeId,String placeTypeId){

        Intent intent = IntentFactory.create(context, SelectUsePlaceTimeFragment.class);
        IntentExtras.put(intent, SelectUsePlaceTimeFragment.class, json , endDate , workTimeId , placeTypeId);
        return intent;
    }


    /**
     * Cleared to 0 when the last slot is deselected, so a stale count cannot pass the confirm
     * check.
     */
    private int selectedCount;

    /**
     * The period returned to the caller: either the one parsed from json or the first entry of a
     * 10766 response.
     */
    private PlaceReserveResp.TimeInfo selectedPeriod;
    private PlaceTimeLogic presenter;
    /**
     * Shared by the initial load and every update; onItemClick adds timeIds to it, so later
     * requests carry the latest selection.
     */
    private Map<String,String> queryParams;
    private TextView titleView;
    private String workTimeId;

    /**
     * Chosen slots keyed by periodId, so one click adds a slot and the next click removes it.
     * Stays null until it is restored from json or the first click creates it.
     */
    private Map<Integer, PlaceReserveResp.TimeInfo> selectedTimes;

    @SimpleAutowire("text")
    String json;
    @SimpleAutowire("endDate")
    String mDate;
    @SimpleAutowire("time")
    String mTime;
    @SimpleAutowire("placeId")
    String mType;

    @Override
    public void convert(BaseRVHolderWrapper holderWrapper, PlaceReserveResp.TimeInfo item) {
        super.convert(holderWrapper, item);
        holderWrapper.setText(R.id.key, getString(R.string.dom_add_per_fmt,item.start,item.end));
        holderWrapper.setText(R.id.value,getString(R.string.idle_place_fmt,item.count));
        CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout)holderWrapper.getView(R.id.group);
        checkableLinearLayout.setCheckableChild((Checkable) holderWrapper.getView(R.id.checkbox));

        // The checked state comes from selectedTimes rather than from the row, so rows rebound
        // after notifyDataSetChanged show the current selection.
        checkableLinearLayout.setChecked(selectedTimes != null && selectedTimes.containsKey(item.periodId));
    }

    protected boolean isCheckMode() {
        return true;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void onResponse(final Response response) {
        // Both handled ids dismiss the loading dialog; any other id is passed to the base class.
        switch (response.getRequestInfo().getRequestId()){
            case 10765:
                dismissLoading();
                // A 10765 response replaces the whole list of slots.
                List<PlaceReserveResp.TimeInfo> list = ((PlaceReserveResp)response.getData()).datas;
                mAdapter.setNewData(list);
                break;
            case 10766:
                dismissLoading();
                List<PlaceReserveResp.TimeInfo> data = ((PlaceReserveResp)response.getData()).datas;
                // An empty result keeps the previous period and title.
                if(Utility.isEmpty((Collection<?>) data)){
                    return;
                }
                // Only the first period of the result is used.
                selectedPeriod = data.get(0);
                updateTitle();
                break;
            default:
                super.onResponse(response);
        }
    }

    private void updateTitle() {
        // Reads selectedPeriod without a check; both callers assign it just before calling.
        String period = selectedPeriod.period;
        String placeTip = getString(R.string.idle_place_fmt,selectedPeriod.count);
        // The idle-place count drives the confirm check in onLeftButtonClick; 0 blocks submitting.
        selectedCount = selectedPeriod.count;
        titleView.setText(period + " " + placeTip );
    }

    @Override
    protected void onLeftButtonClick(View v, int position) {
        super.onLeftButtonClick(v, position);
        // Refuses when no period is known or the period has no idle place. For example, after
        // every slot is deselected selectedCount is 0 and the hint toast appears.
        if (NumberUtils.unboxInteger(selectedCount) == 0 || selectedPeriod == null) {
            showShortToastRes(R.string.able_to_use_place_hint);
        } else {
            // The chosen slots travel inside the returned period as selectTimes, in the map's
            // iteration order.
            selectedPeriod.selectTimes = new ArrayList<>(selectedTimes.values());
            finishWithJson(GsonHolder.getGson().toJson(selectedPeriod));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(StringUtils.isNotEmpty(json)){
            // Restores an earlier pick; its selectTimes seed selectedTimes so those rows start
            // checked.
            selectedPeriod = GsonHolder.getGson().fromJson(json,PlaceReserveResp.TimeInfo.class);
            if(selectedPeriod != null){
                updateTitle();
                selectedTimes = new HashMap<>();
                List<PlaceReserveResp.TimeInfo> selectTimes = selectedPeriod.selectTimes;
                for(PlaceReserveResp.TimeInfo timeInfo : selectTimes){
                    selectedTimes.put(timeInfo.periodId,timeInfo);
                }
            }
        }
        // queryParams is built after the restore, and workTimeId was already set in onViewCreated.
        queryParams = new HashMap<>();
        queryParams.put("groupId", ClientInfo.getGroupId());
        queryParams.put("type",mType);
        queryParams.put("date",mDate);
        queryParams.put("workTimeId", workTimeId);
        presenter = new PlaceTimeLogic(getAppContext());
        presenter.load(queryParams,getRequestCallback());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        PlaceReserveResp.TimeInfo timeInfo = (PlaceReserveResp.TimeInfo)adapter.getItem(position);

        if(selectedTimes == null){
            selectedTimes = new HashMap<>();

        }
        // Toggles the clicked slot: it is added if absent and removed if present.
        if(!selectedTimes.containsKey(timeInfo.periodId)){
            selectedTimes.put(timeInfo.periodId, timeInfo);
        }else{
            selectedTimes.remove(timeInfo.periodId);
        }

        // The ids are joined in HashMap iteration order. For keys 3 and 7 the builder holds
        // "3_7_", and after the last character is dropped it becomes "3_7", which is sent as
        // timeIds.
        if(!selectedTimes.isEmpty()){
            showLoading(R.string.please_wait);
            // selected period ids joined with "_"
            StringBuilder sb = new StringBuilder();

            for(Integer i : selectedTimes.keySet()){
                sb.append(i).append("_");
            }
            // Removing the trailing underscore needs at least one id, which this branch ensures.
            sb.deleteCharAt(sb.length() - 1);
            queryParams.put("timeIds",sb.toString());
            presenter.update(queryParams,getRequestCallback());
        }else{
            // With nothing selected no request is sent; the header text and count are cleared
            // locally instead.
            titleView.setText("");
            selectedCount = 0;
            mAdapter.notifyDataSetChanged();
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.work_time_type);
        // Stores mTime as workTimeId before onActivityCreated builds the query.
        setTimeRange(mTime);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The header row shows the selected period and its idle count; titleView is kept so
        // updateTitle can write to it.
        View headerView = addHeader(R.layout.list_section_item);
        headerView.setBackgroundResource(R.drawable.bg_pref_item_divider_pressed);
        titleView = (TextView) headerView.findViewById(R.id.section_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.ts_26));
    }

    /** The work time (its id) whose slots are listed; sent with every slot query. */
    private void setTimeRange(String workTimeId) {
        this.workTimeId = workTimeId;
    }
}
