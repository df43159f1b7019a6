/*
 * Lets the user pick reading-push weeks from a schedule passed in as JSON, then returns the choice
 * to the caller. onCreate keeps the raw "text" argument. onActivityCreated parses it into week
 * settings that become both the adapter's items and the weekSettings field, so the list and the
 * confirm handler share the same objects. Taps change each item's isSelect flag in place and then
 * redraw the list. Type "2" entries are drawn as section headers, and a type "1" entry is a group
 * choice that excludes the single weeks. The confirm button turns the enabled entries into an id
 * string, display names and re-serialized JSON.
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
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.CourseReadingResp;
import cn.soldalix.groups.logic.transport.data.CourseWeekSchedule;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读推送,阅读类型(课程表周数)
 */
@FragmentName("ReadInfoCycleSettingFragment")
public class ReadInfoCycleSettingFragment extends PlainListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * One shared instance, created lazily by getAdapter, used by bindSettings, onItemClick and
     * onViewCreated.
     */
    private ReadInfoCycleAdapter adapter;

    /**
     * The same list the adapter shows; it stays null when the text is missing or yields no
     * settings, and while null the confirm button does nothing.
     */
    private List<CourseWeekSchedule.WeekSetting> weekSettings;

    /**
     * Raw JSON from the "text" argument; it stays null when the key is absent, and then
     * onActivityCreated closes the screen.
     */
    private String settingText;

    /**
     * Hands the list to the adapter and keeps the same reference, so flag changes made through
     * weekSettings appear on the next notifyDataSetChanged.
     */
    private void bindSettings(List<CourseWeekSchedule.WeekSetting> data) {
        ReadInfoCycleAdapter adapter = getAdapter();
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        weekSettings = data;
    }

    private ReadInfoCycleAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ReadInfoCycleAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Flips one entry and then clears every type "1" entry, so picking a single week drops the
     * group choice. A null flag counts as unselected and becomes ENABLED, and the loop changes
     * only type "1" entries.
     */
    protected void toggleWeek(CourseWeekSchedule.WeekSetting weekSetting) {
        if (weekSetting.getIsSelect() != null && Constants.EnableFlag.ENABLED == weekSetting.getIsSelect()) {
            weekSetting.setIsSelect(Constants.EnableFlag.DISABLED);
        } else {
            weekSetting.setIsSelect(Constants.EnableFlag.ENABLED);
        }
        for (CourseWeekSchedule.WeekSetting w : weekSettings) {
            String type = w.getType();
            if (!"2".equals(type)) {
                if ("1".equals(type)) {
                    w.setIsSelect(Constants.EnableFlag.DISABLED);
                }
            }
        }
    }

    /**
     * Enables every type "1" entry and disables every other entry except type "2" headers,
     * including entries whose type is null. For example, a header, a type "1" entry and two
     * enabled weeks end as header unchanged, group ENABLED and both weeks DISABLED.
     */
    protected void applyGroupSelection() {
        for (CourseWeekSchedule.WeekSetting w : weekSettings) {
            String type = w.getType();
            if (!"2".equals(type)) {
                if ("1".equals(type)) {
                    w.setIsSelect(Constants.EnableFlag.ENABLED);
                } else {
                    w.setIsSelect(Constants.EnableFlag.DISABLED);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without text there is nothing to edit, so the screen closes; the early returns below
        // instead leave an empty list open.
        if (StringUtils.isEmpty(settingText)) {
            closeSelf();
        } else {
            // A failed parse or a missing schedule returns quietly and leaves weekSettings null,
            // so confirming does nothing.
            CourseReadingResp courseReadingResp = CourseReadingResp.fromJson(settingText);
            if (courseReadingResp == null) {
                return;
            }
            CourseWeekSchedule courseWeekSchedule = courseReadingResp.getCourseSchedule();
            if (courseWeekSchedule == null) {
                return;
            }
            List<CourseWeekSchedule.WeekSetting> weekSettings = courseWeekSchedule.getWeekSettings();
            if (weekSettings == null || weekSettings.isEmpty()) {
                return;
            }
            bindSettings(weekSettings);
        }
    }

    @Override
    public void onClick(View v) {
        // The right image button set up in onViewCreated is the confirm action; any other click
        // goes to the superclass.
        if (v.getId() == R.id.title_right_img_btn) {
            if (weekSettings == null) {
                return;
            }
            if (weekSettings.isEmpty()) {
                return;
            }
            List<String> passParam = new ArrayList<>();
            StringBuilder resultName = new StringBuilder();
            for (CourseWeekSchedule.WeekSetting w : weekSettings) {
                // Only ENABLED entries with an id count; an entry without an id is skipped
                // entirely, so its name is not added either.
                if (w.getIsSelect() != null && Constants.EnableFlag.ENABLED == w.getIsSelect()) {

                    if (w.getId() == null) {
                        continue;
                    }
                    passParam.add(String.valueOf(w.getId()));

                    String name = w.getName();
                    if (!StringUtils.isEmpty(name)) {
                        resultName.append(name);
                        // Each name is followed by the punctuation string, and the trailing copy
                        // is trimmed below.
                        resultName.append(getString(R.string.punctuation_format_string));
                    }

                }
            }
            StringBuilder sb = new StringBuilder();
            // Joins ids with commas: ids 4 and 9 give "4,9" once the trailing comma is deleted,
            // and with nothing selected the extra is an empty string.
            if (!passParam.isEmpty()) {
                for (String week : passParam) {
                    sb.append(week).append(",");
                }
                if (!StringUtils.isEmpty(sb.toString())) {
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                }
            }

            Intent intent = new Intent();
            intent.putExtra("push_set_week_id", sb.toString());
            // Trimming removes exactly one character, so it drops the last separator when the
            // punctuation string is a single character; no name extra is added when no names were
            // collected.
            if (!StringUtils.isEmpty(resultName.toString())) {
                if (resultName.length() > 0) {
                    resultName.deleteCharAt(resultName.length() - 1);
                    intent.putExtra("push_set_week_name ", resultName.toString());
                }
            }
            // The whole settings list goes back as JSON under "text", the key onCreate reads, so
            // reopening the screen with it restores the current flags.
            CourseReadingResp courseReadingResp = new CourseReadingResp();
            CourseWeekSchedule courseSchedule = new CourseWeekSchedule();
            courseSchedule.setWeekSettings(weekSettings);
            courseReadingResp.setCourseSchedule(courseSchedule);

            intent.putExtra("text", courseReadingResp.toJson());
            setResultAndFinish(intent);
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null here; without a "text" key settingText stays null.
        if (args.containsKey("text")) {
            settingText = args.getString("text");
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on list header views are ignored. The item is still fetched by the raw position,
        // which a ListView resolves through its header-aware adapter.
        if (parent instanceof ListView) {
            int realPosition = position - ((ListView) parent).getHeaderViewsCount();
            if (realPosition < 0) {
                return;
            }
        }

        CourseWeekSchedule.WeekSetting item = (CourseWeekSchedule.WeekSetting) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // Type "1" uses the group rule and everything else the single toggle. Either path can
        // change several entries, so the whole list is redrawn.
        if ("1".equals(item.getType())) {
            applyGroupSelection();
        } else {
            toggleWeek(item);
        }

        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The check image on the right calls back into onClick as the confirm action.
        UIAction.setFragmentTitleRes(this, R.string.seclect_read_seeting_period);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        listView.setOnItemClickListener(this);

        ListAdapter adapter = getAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Draws two kinds of row, picked by getItemViewType: headers for type "2" entries and
     * checkable rows for all others.
     */
    private class ReadInfoCycleAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public ReadInfoCycleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int sectionPosition) {
            Object holder;
            // Case 0 builds a header row and case 1 a checkable row, the two values
            // getItemViewType returns; a recycled view reuses the holder kept in its tag.
            switch (sectionPosition) {
                case 0: {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        SectionHeaderHolder headerHolder = new SectionHeaderHolder();
                        headerHolder.bindViews(convertView);
                        holder = headerHolder;
                        convertView.setTag(holder);
                    } else {
                        holder = convertView.getTag();
                    }

                    CourseWeekSchedule.WeekSetting weekSetting = (CourseWeekSchedule.WeekSetting) getItem(position);

                    ((SectionHeaderHolder) holder).sectionTitleText.setText(StringUtils.nullToEmpty(weekSetting.getName()));
                }
                break;
                case 1: {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.select_list_item, parent, false);
                        GroupCheckHolder groupHolder = new GroupCheckHolder();
                        groupHolder.groupView = convertView.findViewById(R.id.group);
                        groupHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                        groupHolder.textView = (TextView) convertView.findViewById(R.id.text);
                        ((CheckableItemViews.CheckableLayout) groupHolder.groupView).setCheckableChild(groupHolder.checkBox);
                        holder = groupHolder;
                        convertView.setTag(holder);
                    } else {
                        holder = convertView.getTag();
                    }
                    CourseWeekSchedule.WeekSetting s = (CourseWeekSchedule.WeekSetting) getItem(position);
                    // A null item leaves the view as it is and returns it unchanged.
                    if (s == null) {
                        break;
                    }
                    // The checkbox is set from the model flag on every bind, so a recycled row
                    // never keeps a stale check.
                    if (s.getIsSelect() != null && s.getIsSelect() == Constants.EnableFlag.ENABLED) {
                        ((GroupCheckHolder) holder).checkBox.setChecked(true);
                    } else {
                        ((GroupCheckHolder) holder).checkBox.setChecked(false);
                    }
                    ((GroupCheckHolder) holder).textView.setText(StringUtils.nullToEmpty(s.getName()));
                }
                break;
                default:
                    break;
            }
            return convertView;
        }


        @Override
        public int getItemViewType(int position) {
            CourseWeekSchedule.WeekSetting weekSetting = (CourseWeekSchedule.WeekSetting) getItem(position);
            if ("2".equals(weekSetting.getType())) {
                return 0;
            } else {
                return 1;
            }

        }
    }

}
