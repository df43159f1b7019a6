/*
 * Renders each category as a course-style row: an icon loaded from the category's logo URL, its
 * name, and its extension text underneath. A newly inflated row looks up its three child views
 * once, keeps them in a CategoryHolder and stores that holder as the view tag. A recycled row
 * reads the holder back, so only the data binding runs again.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

public class CategoryCourseAdapter extends GenericListAdapter<CategoryResp.Category> {

    public CategoryCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder ;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // child views are looked up here, once per row.
        if (convertView == null) {
            holder = new CategoryHolder();
            convertView = getInflater().inflate(R.layout.college_course_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_wrapper);
            holder.nameView = (TextView) convertView.findViewById(R.id.course_name);
            holder.managerView = (TextView) convertView.findViewById(R.id.course_manager);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        CategoryResp.Category info = getItem(position);
        String url = info.getLogo();
        // Name and extension pass through nullToEmpty before setText, so a missing field shows as
        // empty text.
        holder.nameView.setText(StringUtils.nullToEmpty(info.getName()));
        ImageDisplayUtils.displayColumn(holder.icon, url);
        holder.managerView.setText(StringUtils.nullToEmpty(info.getExtension()));

        return convertView;
    }



    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    class CategoryHolder {
        ImageView icon;
        TextView nameView;
        TextView managerView;
    }


}
