/*
 * Fills each list row with a category's name, using the pref_item layout. Each row's background
 * comes from the base adapter's divider choice for its position, and the padding is kept.
 */
package cn.soldalix.groups.ui.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class CategoryAdapter extends GenericListAdapter<CategoryResp.Category> {

    public CategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        final GroupCheckHolder groupCheckHolder;
        // A new row is inflated and its views are stored in a holder tag only when no recycled
        // view is offered. Recycled rows reuse the stored holder.
        if(convertView ==null) {
            groupCheckHolder = new GroupCheckHolder();
            convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            groupCheckHolder.groupView = convertView.findViewById(R.id.item);
            groupCheckHolder.textView = (TextView) convertView.findViewById(R.id.key);
            convertView.setTag(groupCheckHolder);
        } else {
            groupCheckHolder = (GroupCheckHolder) convertView.getTag();
        }

        CategoryResp.Category item = getItem(position);
        // A null name is shown as an empty string instead of being passed to setText as null.
        groupCheckHolder.textView.setText(StringUtils.nullToEmpty(item.getName()));
        // The background is chosen by position, so the divider drawn under a row depends on where
        // that row sits in the list.
        UIAction.setBackgroundKeepPadding(groupCheckHolder.groupView, getDividerRes(position));
        return convertView;
    }
}
