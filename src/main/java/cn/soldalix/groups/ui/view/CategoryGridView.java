/*
 * Shows categories in a multi-column grid and lets the user toggle a capped number of them as
 * selected. setCategories pads the list to whole rows and hands it to the private adapter. The
 * adapter receives the shared list of selected IDs, and onItemClick edits that same list and tells
 * the GridListener. The adapter draws padding entries as empty cells and marks a cell checked when
 * its ID, as a string, is in the list. setGridListener, setMaxCount, setSelectCount and
 * setSelectedIds should be called before taps arrive, because the click path reads them.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型
 */
public class CategoryGridView extends ExtendGridView implements AdapterView.OnItemClickListener {
    /**
     * Receives selection events; while it is null, taps in the default click mode are ignored
     * completely.
     */
    private GridListener mGridListener;
    private CategoryAdapter mAdapter;


    /**
     * Selected category IDs as strings. The same list object is shared with the adapter, so
     * changes made here show up after notifyDataSetChanged. It is created lazily on the first tap
     * if it was never set.
     */
    private ArrayList<String> selectedIds;//已选择的

    //选择的数量
    private int selectCount;
    //最大数量
    private int maxCount;

    /**
     * Like the other constructors, this one attaches the adapter through setupAdapter.
     */
    public CategoryGridView(Context context) {
        super(context);
        setupAdapter(getContext());
    }

    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdapter(getContext());
    }

    public CategoryGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupAdapter(getContext());
    }

    public CategoryGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupAdapter(getContext());
    }

    /**
     * The context argument is not used; the adapter comes from getCategoryAdapter, so every
     * constructor shares one lazily built instance.
     */
    private void setupAdapter(Context context) {
        setAdapter(getCategoryAdapter());
    }

    /**
     * Creates the adapter once, so setupAdapter, setCategories and onItemClick all work with the
     * same instance.
     */
    private CategoryAdapter getCategoryAdapter() {
        if (mAdapter == null) {
            mAdapter = new CategoryAdapter(getContext());
        }
        return mAdapter;
    }

    /**
     * 设置数据
     */
    public void setCategories(List<CategoryResp.Category> list, int col) {
        // Installs this view as the click handler, so taps go through the selection logic in
        // onItemClick; the other overload replaces it with the caller's listener.
        setOnItemClickListener(this);
        setNumColumns(col);
        //对数据进行处理,需要补齐行数
        if (list != null && !list.isEmpty()) {
            int count = list.size();
            // Pads the caller's list in place to a multiple of col. Example: 7 items in 3 columns
            // give 7 % 3 = 1 and add = 2, so two blank categories make 9. With 6 items, add equals
            // col and nothing is added. col must be non-zero or the modulo throws.
            int rowCount = count % col;
            int add = col - rowCount;
            if (add != col && add > 0) {
                for (int i = 0; i < add; i++) {
                    list.add(new CategoryResp.Category());
                }
            }
        }
        CategoryAdapter adapter = getCategoryAdapter();
        // The selection is passed before the new items, so the first render already shows the
        // check marks.
        adapter.setSelectedIds2(selectedIds);
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置数据
     */
    public void setCategories(List<CategoryResp.Category> list, int col, AdapterView.OnItemClickListener onItemClickListener) {
        // Pads the same way as the other overload, but does not push selected IDs to the adapter,
        // and clicks go to the given listener instead of onItemClick.
        setNumColumns(col);
        setOnItemClickListener(onItemClickListener);
        //对数据进行处理,需要补齐行数
        if (list != null && !list.isEmpty()) {
            int count = list.size();
            int rowCount = count % col;
            int add = col - rowCount;
            if (add != col && add > 0) {
                for (int i = 0; i < add; i++) {
                    list.add(new CategoryResp.Category());
                }
            }
        }
        CategoryAdapter adapter = getCategoryAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Until a listener is set, taps do nothing, not even toggle the selection.
        if (mGridListener == null) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Padding cells and categories without an ID are ignored.
        if (category != null && category.getId() != null) {
            String categoryId = String.valueOf(category.getId());
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            //如果包含,则移除
            if (selectedIds.contains(categoryId)) {
                // Deselecting is allowed even at the limit, and the listener gets the same
                // callback as for selecting.
                selectedIds.remove(categoryId);
                mGridListener.onCategorySelected(category);
            } else {
                // Adding is blocked once selectCount has reached maxCount. Both start at 0, so
                // until setMaxCount is called every new selection reports onMaxReached.
                if (selectCount >= maxCount) {
                    mGridListener.onMaxReached();
                    return;
                }
                if (selectedIds.contains(categoryId)) {
                    selectedIds.remove(categoryId);
                } else {
                    selectedIds.add(categoryId);
                }
                mGridListener.onCategorySelected(category);
            }
            // Shares the list with the adapter again, which is needed when it was created just
            // above, then redraws so the check mark follows the tap.
            mAdapter.setSelectedIds2(selectedIds);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setGridListener(GridListener gridListener) {
        mGridListener = gridListener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    /**
     * Stores the caller's list by reference; onItemClick then edits that list directly.
     */
    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    private class CategoryAdapter extends GenericListAdapter<CategoryResp.Category> {

        private ArrayList<String> selectedIds;

        public CategoryAdapter(Context context) {
            super(context);
        }

        /**
         * The adapter keeps its own reference, so it sees only the list handed to it;
         * setCategories and onItemClick keep the two in sync.
         */
        private void setSelectedIds2(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder reuse: the child views are looked up once per inflated row and cached in the
            // view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.show_category_item, parent, false);
                holder.itemView = convertView.findViewById(R.id.item);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.checkView = (ImageView) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CategoryResp.Category category = getItem(position);

            //没有扩展信息的是补齐用的空项
            if (StringUtils.isEmpty(category.getExtension())) {
                //需要显示一个占位view
                holder.iconView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.GONE);
            } else {
                // Real items show the icon, name and check view; the check view is then narrowed
                // by selection state below.
                holder.iconView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.checkView.setVisibility(View.VISIBLE);

                ImageDisplayUtils.displayPlain(holder.iconView, category.getLogo());
                holder.nameView.setText(StringUtils.nullToEmpty(category.getName()));

                // IDs are compared as strings, matching how onItemClick stores them.
                if (selectedIds != null && selectedIds.contains(String.valueOf(category.getId()))) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            View itemView;
            ImageView iconView;
            TextView nameView;
            ImageView checkView;
        }
    }

    /**
     * Callbacks fired by onItemClick. onCategorySelected is used for both adding and removing, so
     * the receiver has to work out the new state itself.
     */
    public interface GridListener {
        void onCategorySelected(CategoryResp.Category category);

        void onMaxReached();
    }

}
