/*
 * Multi-select list of week ranges for a duty schedule. onCreate restores an earlier selection
 * from a DateList JSON argument. onActivityCreated fills the adapter with eight week ranges, and
 * the adapter asks isChecked and formatText for each row. Item clicks toggle the selection, and
 * the OK button returns the selected ranges as DateList JSON. Selection is keyed by range title,
 * so a restored range matches a generated row only when the titles are equal.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DateList;
import cn.soldalix.groups.logic.transport.data.TitledDateRange;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 值日时间选择页面
 */
@FragmentName("DutyDayTimeSelectFragment")
public class DutyDayTimeSelectFragment extends PlainListFragment implements SelectableListAdapter.ItemFormatter {
    /**
     * Created lazily because onViewCreated and onActivityCreated both need it. This fragment is
     * registered as the formatter that supplies row text and checked state.
     */
    @NonNull
    private SelectableListAdapter<TitledDateRange> getSelectableListAdapter() {
        if (adapter == null) {

            adapter = new SelectableListAdapter<>(getActivity(), R.layout.select_list_item, false);
            adapter.setBinder(this);
            adapter.setCheckable(true);
        }

        return adapter;
    }

    @Override
    public CharSequence formatText(Object item) {
        return formatItemText((TitledDateRange) item);
    }

    /**
     * Matches by title against selectedKeys; with no restored or clicked selection the list is
     * null and every row is unchecked.
     */
    public boolean isSelectedItem(TitledDateRange item) {
        final ArrayList<String> selectedIds = selectedKeys;
        return selectedIds != null && selectedIds.contains(item.getTitle());
    }

    public CharSequence formatItemText(TitledDateRange item) {
        return StringUtils.nullToEmpty(item.getTitle());
    }

    @Override
    public boolean isChecked(Object item) {
        return isSelectedItem((TitledDateRange) item);
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.duty_time_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<TitledDateRange> titledDateRangeList = new ArrayList<>();
        Date now = new Date();
        // Week offsets 0 through 7 are passed to DateTimeUtil.weekRange, each relative to the same
        // now, so the eight rows are computed from one moment.
        for (int week = 0; week < 8; week++) {
            final TitledDateRange range = DateTimeUtil.weekRange(getActivity(), now, week, false);
            titledDateRangeList.add(range);
        }
        SelectableListAdapter<TitledDateRange> adapter = getSelectableListAdapter();
        adapter.setItems(titledDateRangeList);

        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            final HashMap<String, TitledDateRange> selectedItemIdMap = this.selectedMap;
            // With nothing selected the user gets a toast and the screen stays open.
            if (selectedItemIdMap == null || selectedItemIdMap.isEmpty())
                showLongToastRes(R.string.duty_time_select_toast);
            else {
                // Values come out in HashMap iteration order, not in the order they were clicked
                // or listed.
                Iterator<Map.Entry<String, TitledDateRange>> i = selectedItemIdMap.entrySet().iterator();
                List<TitledDateRange> list = new ArrayList<>();
                while (i.hasNext()) {
                    list.add(i.next().getValue());
                }
                DateList dateList = new DateList();
                dateList.setDates(list);
                // The JSON goes under "text", the same key onCreate reads, so a caller can pass it
                // back in to reopen the screen with this selection checked.
                String responseText = dateList.toJson();
                Intent intent = new Intent();
                intent.putExtra("text", responseText);
                setResultAndFinish(intent);
            }
        } else {
            super.onClick(v);
        }

    }

    /**
     * selectedKeys and selectedMap are kept in step: every add or remove in onCreate and
     * onItemClick touches both. The list answers isChecked, and the map supplies the values
     * returned.
     */
    private SelectableListAdapter<TitledDateRange> adapter;
    private HashMap<String, TitledDateRange> selectedMap;
    private ArrayList<String> selectedKeys;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is assumed non-null here; the selection is restored only from a non-empty
        // "text" value that parses.
        if (bundle.containsKey("text")) {
            String date = bundle.getString("text");
            if (!StringUtils.isEmpty(date)) {
                DateList dateList = DateList.parse(date);
                if (dateList != null) {
                    List<TitledDateRange> selectedDate = dateList.getDates();
                    // selectedMap is created whenever a DateList parses, but selectedKeys only
                    // when it holds at least one date.
                    if (selectedMap == null) {
                        selectedMap = new HashMap<>();
                    }
                    if (selectedDate != null && !selectedDate.isEmpty()) {
                        selectedKeys = new ArrayList<>();
                        String key;
                        for (TitledDateRange item : selectedDate) {
                            key = item.getTitle();
                            selectedKeys.add(key);
                            selectedMap.put(key, item);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        listView.setAdapter(getSelectableListAdapter());
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions inside the header rows have no date item, so they are ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        final TitledDateRange item = (TitledDateRange) parent.getItemAtPosition(position);
        if (item != null) {

            if (selectedKeys == null) {
                selectedKeys = new ArrayList<>();
            }
            if (selectedMap == null) {
                selectedMap = new HashMap<>();
            }
            String key = item.getTitle();
            // Each click toggles the title. For example, a first click on a week adds it to both
            // collections, and a second click removes it from both before the list redraws.
            if (selectedKeys.contains(key)) {
                selectedKeys.remove(key);
                selectedMap.remove(key);
            } else {
                selectedKeys.add(key);
                selectedMap.put(key, item);
            }
            getSelectableListAdapter().notifyDataSetChanged();
        }
    }
}
