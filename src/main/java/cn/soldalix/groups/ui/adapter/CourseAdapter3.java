/*
 * Fills list rows for group entries, each showing a cover image, the group name and its
 * description. createItemView inflates the row layout only for a new row view and keeps its child
 * views in a CourseViewHolder stored as the view's tag, so a recycled row only rebinds data. Items
 * come from the GenericListAdapter base, filled through setItems or setGroups.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

public class CourseAdapter3 extends GenericListAdapter<GroupInfo> {

    public CourseAdapter3(Context context) {
        super(context);
    }

    /**
     * Caches the three child views of one row so a recycled row skips findViewById; it lives in
     * the row view's tag.
     */
    class CourseViewHolder {
        ImageView icon;
        TextView courseName;
        TextView courseManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder = null;
        if (convertView == null) {
            holder = new CourseViewHolder();
            convertView = getInflater().inflate(R.layout.college_course_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_wrapper);
            holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            holder.courseManager = (TextView) convertView.findViewById(R.id.course_manager);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }

        GroupInfo item = getItem(position);
        String logo = item.getLogo();
        ImageDisplayUtils.displayCourseCover(holder.icon, logo);

        // A null name or description becomes empty text, so a recycled row never keeps the
        // previous group's text.
        holder.courseName.setText(StringUtils.nullToEmpty(item.getName()));
        holder.courseManager.setText(StringUtils.nullToEmpty(item.getDescription()));
        return convertView;

    }

    /** The courses (groups) to list; same as setItems. */
    public void setGroups(java.util.List<GroupInfo> groups) {
        setItems(groups);
    }
}
