/*
 * Shows up to nine child categories of one category in a grid, each cell with an icon, a name and
 * a signed value, and lets the user open a single child or the whole list. setData takes the
 * parent category, picks the column count and feeds its children to a private adapter; the grid
 * itself is looked up once in onFinishInflate. getCount caps the adapter at nine cells, and the
 * ninth cell (position 8) can turn into a "more" cell. onItemClick reads the adapter and the
 * cached category JSON that setData resets. setData therefore has to run after inflation, and
 * clicks only make sense once setData has supplied data.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.encourage.EncourageListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.view.ShowEncourageGridView;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * Needs to be inflated from a layout that contains R.id.grid_mutli_encourage, because the grid is
 * only found in onFinishInflate.
 */
public class MultipleEncourageView extends LinearLayout implements AdapterView.OnItemClickListener {

    private ShowEncourageGridView gridView;
    private EncourageAdapter adapter;
    private CategoryResp.Category category;
    private Context context;
    private String categoryJson;

    public MultipleEncourageView(Context context) {
        super(context);
    }

    public MultipleEncourageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleEncourageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultipleEncourageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The context is cached here because onItemClick uses it to start activities and show
        // dialogs.
        context = getContext();
        gridView = (ShowEncourageGridView) findViewById(R.id.grid_mutli_encourage);
        // When the layout has no grid with that id, no listener is attached and the grid field
        // stays null.
        if (gridView != null) {
            gridView.setInScrollContainer(true);
            gridView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked child is looked up before the branch, but only the non-last-cell path uses
        // it.
        CategoryResp.Category category = adapter.getCategory(position);
        // Position 8 is the ninth and last cell, since getCount never returns more than 9.
        // Clicking it always opens the full list for the parent category, whatever child sits
        // there and whether or not it is drawn as a "more" cell.
        if (position == 8) {
            // The JSON is built once and cached. Each setData call clears it, so it always matches
            // the current category.
            if (StringUtils.isEmpty(categoryJson)) {
                categoryJson = this.category.toJson();
            }
            context.startActivity(EncourageListFragment.newIntent(context, categoryJson));
            return;
        }
        // Any other cell shows the detail dialog for the clicked child category.
        MessageCardEventUtil.showCategoryDialog(category, context);
    }

    /**
     * Replaces the parent category and refreshes the grid from its child list.
     */
    public void setData(CategoryResp.Category category) {
        this.category = category;
        this.categoryJson = null;
        // A null category or an empty child list returns before the adapter is touched, so the
        // grid keeps showing the previous children.
        if (this.category == null) {
            return;
        }
        List<CategoryResp.Category> categories = this.category.getDatas();
        if (Utility.isEmpty(categories)) {
            return;
        }
        // The first call with data creates the adapter and attaches it to the grid. Later calls
        // reuse it and only swap the list and column count.
        if (this.adapter == null) {
            this.adapter = new EncourageAdapter(getContext());
            // Exactly four children give two columns (a 2x2 block). Any other count gives three,
            // e.g. 5 children fill one row of 3 and one of 2.
            this.gridView.setNumColumns(categories.size() != 4 ? 3 : 2);
            this.adapter.setCategories(categories);
            this.gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            this.gridView.setNumColumns(categories.size() != 4 ? 3 : 2);
            this.adapter.setCategories(categories);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns the child list into grid cells of two kinds: normal item cells and one optional "more"
     * cell.
     */
    private class EncourageAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<CategoryResp.Category> categories;

        public EncourageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public CategoryResp.Category getCategory(int position) {
            // Returns null when the list is null or empty. Otherwise the position must be within
            // the list, since it is passed straight to List.get.
            return (categories == null || categories.isEmpty()) ? null : categories.get(position);
        }

        public void setCategories(List<CategoryResp.Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            int count = (categories == null || categories.isEmpty()) ? 0 : categories.size();
            // Caps the grid at nine cells. With 12 children, 9 cells are shown and the rest are
            // reached through the ninth cell.
            return Math.min(count, 9);
        }

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so the id passed to onItemClick tells nothing about the
            // cell.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the "more" cell. It only applies to position 8 when there are more than
            // nine children; with exactly nine, the ninth cell is drawn as a normal item.
            return position == 8 && categories != null && categories.size() > 9 ? 1 : super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = null;
            switch (type) {
                default: {
                    view = convertView;
                    if (view == null) {
                        // The holder is stored as the view's tag so that recycled views can skip
                        // finding their child views again.
                        view = inflater.inflate(R.layout.encourage_image, parent, false);
                        view.setTag(new EncourageViewHolder(view));
                    }
                    EncourageViewHolder viewHolder = (EncourageViewHolder) view.getTag();

                    CategoryResp.Category category = getCategory(position);
                    if (category != null) {
                        ImageView image = (ImageView) viewHolder.getView(R.id.icon_encourage);
                        ImageLoader.loadEvaluationImage(context, category.getLogo(), image);
                        viewHolder.setText(R.id.parent_name, StringUtils.nullToEmpty(category.getName()));
                        TextView showValue = (TextView) viewHolder.getView(R.id.show_value);
                        String value = category.getValue();
                        // Values longer than one character are shown without their last character,
                        // e.g. "+5a" is displayed as "+5". One-character or null values are shown
                        // as they are, or as an empty string.
                        if (value != null && value.length() > 1) {
                            showValue.setText(value.substring(0, value.length() - 1));
                        } else {
                            showValue.setText(StringUtils.nullToEmpty(value));
                        }
                        View bgImage = viewHolder.getView(R.id.bg_value);
                        // A value starting with "+" gets the link colour and the "up" background.
                        // Anything else, including empty or null, gets the warning colour and the
                        // "down" background.
                        if (!StringUtils.isEmpty(value) && value.startsWith("+")) {
                            int color = MultipleEncourageView.this.getContext().getResources().getColor(R.color.link_text);
                            UserInfo userInfo = UserInfo.getInstance();
                            // A non-empty theme colour on the current user replaces the default
                            // link colour with the user's own link text colour.
                            if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                                color = userInfo.getLinkTextColor(MultipleEncourageView.this.getContext());
                            }
                            showValue.setTextColor(color);
                            UIAction.setBackgroundKeepPadding(bgImage, R.drawable.bg_encourage_up_item_square);
                        } else {
                            showValue.setTextColor(MultipleEncourageView.this.getResources().getColor(R.color.text_warn));
                            UIAction.setBackgroundKeepPadding(bgImage, R.drawable.bg_encourage_down_item_square);
                        }
                    }
                    break;
                }
                case 1: {
                    view = convertView;
                    if (view == null) {
                        view = inflater.inflate(R.layout.images_grid_more_item, parent, false);
                        // This tag is separate from the holder tag used by normal cells and marks
                        // the view as a "more" cell.
                        view.setTag(R.id.tag_item_view_type, Integer.valueOf(1));
                    }
                    TextView text = (TextView) view.findViewById(R.id.text);
                    // Shows how many children lie beyond the first eight, e.g. 12 children give 12
                    // - 8 = 4.
                    text.setText(context.getString(R.string.more_count_fmt, categories.size() - 8));
                    break;
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        private class EncourageViewHolder extends BaseRVHolderWrapper {
            public EncourageViewHolder(View convertView) {
                super(convertView);
            }
        }
    }
}
