/*
 * Feeds a member-style grid with evaluation categories. Each cell shows an icon, the name followed
 * by the value, a background that turns red for values starting with a minus sign, and a check
 * mark for selected ids. setData supplies the categories and setSelectedIds supplies the chosen
 * ids as strings. getView reads both each time a cell is bound.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EvaluateGridAdapter extends MemberItemBase {

    private List<CategoryResp.Category> data;
    private String type;
    private ArrayList<String> selectedIds;

    private LayoutInflater inflater;

    private Context context;

    public EvaluateGridAdapter(Context context, String type) {
        inflater = LayoutInflater.from(context);
        this.type = type;
        this.context = context;
    }

    @Override
    public View getView(View convertView,
            LayoutInflater inflater,
            ViewGroup parent, int position) {
        EvaluateGridHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.evaluate_grid_item, parent, false);
            holder = new EvaluateGridHolder();
            convertView.setTag(holder);
            holder.background = convertView.findViewById(R.id.bg);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // The default evaluation icon is set once on inflation, before displayEvaluation is
            // given the category's logo.
            holder.icon.setImageResource(R.drawable.ic_evaluation_def);
        } else {
            holder = (EvaluateGridHolder) convertView.getTag();
        }
        CategoryResp.Category category = getCategory(position);
        if (category != null) {
            String logo = category.getLogo();
            String value = category.getValue();
            // Name and value are joined by one space: for example, name "Tidy" with value "-2"
            // becomes "Tidy -2".
            holder.name.setText(String.format("%s %s", StringUtils.nullToEmpty(category.getName()), StringUtils.nullToEmpty(category.getValue())));
            ImageDisplayUtils.displayEvaluation(holder.icon, logo);

            // A value beginning with "-" gets the red rounded background. An empty value, or any
            // other value, gets the plain rounded one.
            if (!StringUtils.isEmpty(value) && value.startsWith("-")) {
                holder.background.setBackgroundResource(R.drawable.bg_red_radius);
            } else {
                holder.background.setBackgroundResource(R.drawable.bg_radius);
            }

           // Ids are compared as strings, so a numeric id 42 matches the entry "42". A null id or
           // a null selection list leaves the mark hidden.
           if (selectedIds != null && category.getId() != null && selectedIds.contains(String.valueOf(category.getId()))) {
               holder.checkbox.setVisibility(View.VISIBLE);
           } else {
               holder.checkbox.setVisibility(View.GONE);
           }
        } else {
            // A null category clears the text, mark and icon, so a recycled cell shows nothing
            // from its earlier item.
            holder.name.setText("");
            holder.checkbox.setVisibility(View.GONE);
            ImageDisplayUtils.displayEvaluation(holder.icon, "");
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setData(List<CategoryResp.Category> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * Reads straight from the list, so call it only after setData and with a position below
     * getCount.
     */
    public CategoryResp.Category getCategory(int position) {
        return data.get(position);
    }

    class EvaluateGridHolder {
        ImageView icon;
        View background;
        TextView name;
        ImageView checkbox;
    }
}
