/*
 * Fills each list row with a group's name, using the pref_item layout. Views are cached in a
 * holder tag on the row, and each row's background comes from the base adapter's divider choice
 * for its position, with the padding kept.
 */
package cn.soldalix.groups.ui.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class GroupInfoAdapter extends GenericListAdapter<GroupInfo> {

    public GroupInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        final GroupCheckHolder groupCheckHolder;
        // A row is inflated only when the list gives no recycled view. Otherwise its holder is
        // read back from the tag, which skips repeated findViewById lookups.
        if(convertView ==null) {
            groupCheckHolder = new GroupCheckHolder();
            convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            groupCheckHolder.groupView = convertView.findViewById(R.id.item);
            groupCheckHolder.textView = (TextView) convertView.findViewById(R.id.key);

            convertView.setTag(groupCheckHolder);
        } else {
            groupCheckHolder = (GroupCheckHolder) convertView.getTag();
        }

        GroupInfo item = getItem(position);
        // The group's name goes through nullToEmpty, so a null name shows as blank.
        groupCheckHolder.textView.setText(StringUtils.nullToEmpty(item.getName()));

        UIAction.setBackgroundKeepPadding(groupCheckHolder.groupView, getDividerRes(position));
        return convertView;
    }
}
