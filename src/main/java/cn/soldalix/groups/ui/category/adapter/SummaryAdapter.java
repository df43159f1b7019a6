/*
 * Shows report items as a sectioned list. An item whose type is exactly "section" becomes a header
 * row, and every other item becomes a name/value row. getItemViewType sorts items into these two
 * types, and getViewTypeCount says there are two. This lets the list hand back only recycled views
 * of the matching layout, so each tag cast fits its holder.
 */
package cn.soldalix.groups.ui.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportPage.ReportTable.ReportItem;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class SummaryAdapter extends GenericListAdapter<ReportItem> {

    private Context context;
    public SummaryAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        // The type is found before any view is bound, so a recycled convertView always comes from
        // a row of the same type, and its tag can be cast safely.
        int type = getItemViewType(position);
        ReportItem t = getItem(position);
        if (type == 0) {
            SectionHeaderHolder holder;
            if (convertView == null) {
                holder = new SectionHeaderHolder();
                convertView = getInflater().inflate(R.layout.list_section_item, parent, false);
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SectionHeaderHolder) convertView.getTag();
            }
            // Header rows get their title cleared on each bind. The item's own fields are not read
            // for header rows.
            holder.sectionTitleText.setText("");
        } else if (type == 1) {
            SectionItemViewHolder holder;
            if (convertView == null) {
                holder = new SectionItemViewHolder();
                convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
                holder.itemView = convertView.findViewById(R.id.item);
                holder.keyView = (TextView) convertView.findViewById(R.id.key);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (SectionItemViewHolder) convertView.getTag();
            }
            holder.keyView.setText(StringUtils.nullToEmpty(t.getName()));
            holder.valueView.setText(StringUtils.nullToEmpty(t.getValue()));
            // Only value rows get the divider background. Header rows keep the background from
            // their own layout.
            UIAction.setBackgroundKeepPadding(holder.itemView, getDividerRes(position));
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        ReportItem item = getItem(position);
        int result;
        String type = item.getType();
        // The match is exact and case-sensitive, so "Section" or a null type is treated as a value
        // row.
        if (!StringUtils.isEmpty(type) && type.equals("section")) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two results of getItemViewType. The list keeps one pool of recycled views
        // for each type number.
        return 2;
    }

    public class SectionItemViewHolder {
        public TextView keyView;
        public TextView valueView;
        public View itemView;
    }
}
