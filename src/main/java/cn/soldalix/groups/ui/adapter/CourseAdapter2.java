/*
 * Shows groups as course rows with a cover image and a name. createItemView inflates a row once
 * and keeps its views in a CourseHolder tag. bindHolder then passes the logo to ImageDisplayUtils
 * and sets the name text.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

public class CourseAdapter2 extends GenericListAdapter<GroupListLoader.GroupInfo2> {

    public CourseAdapter2(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent) {
        CourseHolder holder;
        if (view == null) {
            holder = new CourseHolder();
            view = getInflater().inflate(R.layout.college_course_item,
                    parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.icon_wrapper);
            holder.courseName = (TextView) view.findViewById(R.id.course_name);
            holder.courseManager = (TextView) view.findViewById(R.id.course_manager);
            view.setTag(holder);
        } else {
            holder = (CourseHolder) view.getTag();
        }
        GroupListLoader.GroupInfo2 item = getItem(position);
        bindHolder(holder, item, position);
        return view;
    }

    /**
     * Public and separate from view creation, so a caller holding a CourseHolder and its item can
     * rebind the row without going through createItemView.
     */
    public void bindHolder(CourseHolder holder, GroupListLoader.GroupInfo2 item, int position) {
        String logo = item.getLogo();
        ImageDisplayUtils.displayCourseCover(holder.icon, logo);
        holder.courseName.setText(StringUtils.nullToEmpty(item.getName()));
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    public class CourseHolder {
        ImageView icon;
        TextView courseName;
        TextView courseManager;
    }
}
