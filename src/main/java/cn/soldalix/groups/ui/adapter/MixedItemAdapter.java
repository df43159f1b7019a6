/*
 * Lists course resource items through three row layouts: a section heading, a key and value
 * preference row with a count, and a course row with a cover image, name and count.
 * getItemViewType picks the layout for each position, and createItemView inflates and binds it,
 * keeping each layout's holder in the view tag. isEnabled makes heading rows unclickable.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class MixedItemAdapter extends GenericListAdapter<ResourceCourseResp.CourseItem> {

    public MixedItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent) {
        // A recycled view is cast to the holder of the branch chosen here, so each view type has
        // to keep to one layout.
        switch (getItemViewType(position)) {
        case 0: {
            SectionHeaderHolder holder;
            if (view == null) {
                view = getInflater().inflate(R.layout.list_section_item, parent, false);
                holder = new SectionHeaderHolder();
                holder.bindViews(view);
                view.setTag(holder);
            } else {
                holder = (SectionHeaderHolder) view.getTag();
            }
            final ResourceCourseResp.CourseItem item = getItem(position);
            holder.sectionTitleText.setText(StringUtils.nullToEmpty(item.getName()));
            break;
        }
        case 1: {
            ItemViewHolder holder;
            if (view == null) {
                holder = new ItemViewHolder();
                view = getInflater().inflate(R.layout.pref_item_a, parent, false);
                holder.bindViews(view);
                // Preference rows get full width and a height from the
                // bg_pref_item_min_height_divider dimension, plus the card link background. Both
                // are set once, on inflation.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelOffset(R.dimen.bg_pref_item_min_height_divider));
                holder.itemView.setLayoutParams(params);
                UIAction.setBackgroundKeepPadding(holder.itemView, R.drawable.bg_card_link_item);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            final ResourceCourseResp.CourseItem item = getItem(position);
            holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));
            holder.arrowIcon.setVisibility(View.VISIBLE);
            // A null count clears the value text, so a reused row does not keep an earlier number.
            if (item.getCount() != null) {
                holder.valueText.setText(String.valueOf(item.getCount()));
            } else {
                holder.valueText.setText("");
            }
            break;
        }
        case 2: {
            ListItemHolder holder;
            if (view == null) {
                view = getInflater().inflate(R.layout.course_list_item, parent, false);
                holder = new ListItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon_wrapper);
                holder.key = (TextView) view.findViewById(R.id.key);
                holder.value = (TextView) view.findViewById(R.id.value);
                holder.arrow = (ImageView) view.findViewById(R.id.arrow);
                view.setTag(holder);
            } else {
                holder = (ListItemHolder) view.getTag();
            }
            final ResourceCourseResp.CourseItem item = getItem(position);
            holder.key.setText(StringUtils.nullToEmpty(item.getName()));

            // As in the preference row, a missing count leaves the value empty.
            if (item.getCount() != null) {
                holder.value.setText(String.valueOf(item.getCount()));
            } else {
                holder.value.setText("");
            }

            ImageDisplayUtils.displayExerciseCover(holder.icon, item.getCover());
            break;
        }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item, null or not, is given type 2, so each row uses the course layout and
        // isEnabled returns true for every position.
        ResourceCourseResp.CourseItem item = getItem(position);
        if (item == null) {
            return 2;
        }
        return 2;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 0;
    }

    /**
     * Cached views of a course row. The arrow is looked up, but its visibility stays as the layout
     * sets it.
     */
    class ListItemHolder {
        ImageView icon;
        TextView key;
        TextView value;
        ImageView arrow;
    }
}
