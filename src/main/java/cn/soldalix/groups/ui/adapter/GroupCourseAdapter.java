/*
 * Renders groups as course rows using the same college_course_item layout, with a cover image from
 * the group's logo URL, the name as the title and the description as the subtitle. A new row
 * caches its views in an IconTextHolder set as the view tag. A recycled row reuses that holder and
 * only rebinds the data.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.view.holder.IconTextHolder;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

public class GroupCourseAdapter extends GenericListAdapter<GroupInfo> {

    public GroupCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        IconTextHolder holder ;
        if (convertView == null) {
            holder = new IconTextHolder();
            convertView = getInflater().inflate(R.layout.college_course_item, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_wrapper);
            holder.titleText = (TextView) convertView.findViewById(R.id.course_name);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.course_manager);
            convertView.setTag(holder);
        } else {
            holder = (IconTextHolder) convertView.getTag();
        }
        GroupInfo info = getItem(position);
        String url = info.getLogo();
        // The cover goes through displayCourseCover, and null name or description become empty
        // text.
        ImageDisplayUtils.displayCourseCover(holder.iconView, url);
        holder.titleText.setText(StringUtils.nullToEmpty(info.getName()));
        holder.subtitleText.setText(StringUtils.nullToEmpty(info.getDescription()));

        return convertView;
    }



}
