/*
 * Shows the broadcast places passed in as JSON as a checkable list where position 0 acts as a
 * select-all entry, and returns the edited list. onCreate parses the list, onActivityCreated binds
 * it to the adapter through showRangeItems, and onItemClick keeps the header and the place flags
 * consistent. The title's OK button sends the whole list, header included, back as the json extra
 * once at least one entry is checked.
 */
package cn.soldalix.architecture.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PlaceListResp2;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("SelectBroadcastRangeFragment")
public class SelectBroadcastRangeFragment extends PlainListFragment implements SelectableListAdapter.ItemFormatter {

    private String groupNumber;
    /**
     * The list as received, with a select-all header expected at index 0; check flags are edited
     * in place and the whole list is returned.
     */
    private List<PlaceListResp2.Place> rangeItems;
    private SelectableListAdapter<PlaceListResp2.Place> rangeAdapter;

    public static Intent buildIntent(Context context, String groupNumber, String rangeItems) {
        return NormalActivity.createFragmentIntent(context, SelectBroadcastRangeFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("json_string", rangeItems);
    }

    /**
     * Binder callbacks for the adapter: text and check state are read straight from each Place, so
     * flipping isChecked and calling notifyDataSetChanged redraws the rows.
     */
    @Override
    public CharSequence formatText(Object item) {
        return getItemName((PlaceListResp2.Place) item);
    }

    public boolean isItemChecked(PlaceListResp2.Place place) {
        return place.isChecked;
    }

    public CharSequence getItemName(PlaceListResp2.Place place) {
        return place.getName();
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.select_broadcast_range;
    }

    @Override
    public boolean isChecked(Object item) {
        return isItemChecked((PlaceListResp2.Place) item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Nothing is bound when the incoming list was missing, blank or empty.
        if (Utility.isNotEmpty(rangeItems)) {
            showRangeItems();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            String rangeItemsJson = bundle.getString("json_string");
            if (StringUtils.isNotBlank(rangeItemsJson)) {
                rangeItems = Utility.parseJsonList(rangeItemsJson, PlaceListResp2.Place.class);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The OK button returns the list only if some entry, the header included, is checked;
        // otherwise a hint is shown and the screen stays open.
        if (id == R.id.title_right_img_btn) {
            if (Utility.isEmpty(rangeItems)) {
                showShortToast(getString(R.string.select_range_hint));
                return;
            }
            boolean hasChecked = false;
            for (PlaceListResp2.Place place : rangeItems) {
                if (place.isChecked) {
                    hasChecked = true;
                    break;
                }
            }
            if (!hasChecked) {
                showShortToast(getString(R.string.select_range_hint));
                return;
            }
            Intent intent = new Intent();
            // The result goes back under json, which PublishIpBroadcastFragment reads for request
            // code 1.
            intent.putExtra("json", GsonUtil.getGson().toJson(rangeItems));
            setResultAndFinish(intent);
        }
        super.onClick(view);
    }

    /**
     * Creates and attaches the adapter on the first call; later calls only swap in the items and
     * refresh.
     */
    private void showRangeItems() {
        if (!Utility.isEmpty(rangeItems)) {
            if (rangeAdapter == null) {
                rangeAdapter = new SelectableListAdapter<>(getActivity(), R.layout.select_list_item, false);
                rangeAdapter.setBinder(this);
                rangeAdapter.setCheckable(true);
                rangeAdapter.setItems(rangeItems);
                listView.setAdapter(rangeAdapter);
            } else {
                rangeAdapter.setItems(rangeItems);
                rangeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * position is used as the index into rangeItems, and index 0 is the select-all header.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlaceListResp2.Place place = (PlaceListResp2.Place) getListView().getItemAtPosition(position);
        if (place == null || Utility.isEmpty(rangeItems)) {
            return;
        }
        PlaceListResp2.Place first = rangeItems.get(0);
        if (first == null) {
            return;
        }
        boolean curChecked = !place.isChecked;
        // Tapping a place flips it; unchecking any place also clears a checked header, and
        // checking the last unchecked one checks the header. For example, with 4 places all
        // checked, tapping place 2 unchecks it and the header turns to select all; tapping it
        // again rechecks both.
        if (position != 0) {
            rangeItems.get(position).isChecked = curChecked;
            if (!curChecked && first.isChecked) {
                first.isChecked = false;
                first.setName(getString(R.string.select_all));
            }
            boolean allChecked = true;
            for (int i = 1; i < rangeItems.size(); i++) {
                if (!rangeItems.get(i).isChecked) {
                    allChecked = false;
                    break;
                }
            }

            if (allChecked) {
                first.isChecked = true;
                first.setName(getString(R.string.un_select_all));
            }
        } else {
            // Tapping the header sets every entry, header included, to its new state and swaps its
            // label between select all and unselect all.
            first.setName(curChecked ? getString(R.string.un_select_all) : getString(R.string.select_all));
            for (int i = 0; i < rangeItems.size(); i++) {
                rangeItems.get(i).isChecked = curChecked;
            }
        }
        rangeAdapter.notifyDataSetChanged();
    }
}
