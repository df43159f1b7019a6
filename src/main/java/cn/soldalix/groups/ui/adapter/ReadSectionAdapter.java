/*
 * Shows a course reading list in which items without an id act as section heads and the rest as
 * key/value rows. getItemViewType maps each item to type 0 or 1, and createItemView inflates and
 * binds the matching layout, reusing the holder stored in the view tag. Content rows pick their
 * background by whether the item is the last in its section.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseReadingResp;
import cn.soldalix.groups.utils.StringUtils;

public class ReadSectionAdapter extends SectionedListAdapter {

    private LayoutInflater inflater;

    public ReadSectionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
        CourseReadingResp.CourseItem item = (CourseReadingResp.CourseItem) getItem(position);
        switch (viewType) {
            case 0: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_read_section_item, parent, false);
                    SectionHolder sectionHolder = new SectionHolder();
                    sectionHolder.titleView = (TextView) convertView.findViewById(R.id.section_title);
                    sectionHolder.countView = (TextView) convertView.findViewById(R.id.push_count);
                    convertView.setTag(sectionHolder);
                }
                // Read back after the optional inflate, so a fresh row and a recycled one are
                // bound the same way.
                SectionHolder sectionHolder = (SectionHolder) convertView.getTag();
                sectionHolder.titleView.setText(StringUtils.nullToEmpty(item.getSectionTitle()));
                sectionHolder.countView.setText(StringUtils.nullToEmpty(item.getPushCount()));
            }
            break;

            case 1: {
                final PrefItemHolder holder;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                    holder = new PrefItemHolder();
                    holder.keyView = (TextView) convertView.findViewById(R.id.key);
                    holder.valueView = (TextView) convertView.findViewById(R.id.value);
                    convertView.setTag(holder);

                } else {
                    holder = (PrefItemHolder) convertView.getTag();
                }

                // Single-line is reapplied on every bind, so each key stays on one line on
                // recycled views too.
                holder.keyView.setSingleLine(true);
                holder.keyView.setText(StringUtils.nullToEmpty(item.getTitle()));
                holder.valueView.setText(StringUtils.nullToEmpty(item.getValue()));
                // getDividerRes gets false for an item that ends its section and true for the
                // others.
                convertView.setBackgroundResource(item.isLastInSection() ? getDividerRes(position, false) : getDividerRes(position, true));
            }
            break;
        }
        return convertView;

    }

    @Override
    protected boolean isHeaderType(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        CourseReadingResp.CourseItem item = (CourseReadingResp.CourseItem) getItem(position);
        // 没有 id 的条目作为分组头
        if (item.getId() == null) {
            // Example: a head item with a null id returns 0 and is drawn with the section layout.
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }

    class PrefItemHolder {
        TextView keyView;
        TextView valueView;
    }

    class SectionHolder {
        TextView titleView;
        TextView countView;
    }


    /** Replaces the rows (section heads are the items without an id); same as setItems. */
    public void setData(java.util.List<CourseReadingResp.CourseItem> items) {
        setItems(items);
    }
}
