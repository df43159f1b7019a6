/*
 * Grid of sub-category buttons in which one category is shown as selected. showGoodsTypes hides
 * the grid for an empty list or loads a lazily created adapter with the list and the starting
 * selection. The adapter tags each button with its category and routes button clicks back to
 * onClick. onClick marks the tapped category as selected, redraws the grid and tells the
 * OnGoodsTypeSelectListener. Grid and adapter thus share one selected category that lives in the
 * adapter.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.util.List;

/**
 * 展示商品分类的网格
 */
public class GoodsTypeGridView extends ExtendGridView implements View.OnClickListener {

    private GoodsTypeAdapter gridAdapter;
    private OnGoodsTypeSelectListener listener;

    public GoodsTypeGridView(Context context) {
        super(context);
    }

    public GoodsTypeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsTypeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GoodsTypeGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The same adapter is reused across calls, so a selection made by a click persists until
     * showGoodsTypes sets a new one.
     */
    private GoodsTypeAdapter getGridAdapter() {
        if (gridAdapter == null) {
            gridAdapter = new GoodsTypeAdapter(getContext());
        }
        return gridAdapter;
    }

    /**
     * Marks the grid as inside a scroll container on every call. An empty or null list hides it.
     * A non-empty list makes it visible again.
     */
    public void showGoodsTypes(List<ShoppingCartData.GoodsSubCategory> list, ShoppingCartData.GoodsSubCategory type) {

        setInScrollContainer(true);
        if (list == null || list.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            GoodsTypeAdapter adapter = getGridAdapter();
            // Set before the items are replaced; notifyDataSetChanged then redraws with the new
            // list and selection.
            setAdapter(adapter);
            adapter.setClickListener(this);
            adapter.setSelectedType(type);
            // The list is kept by reference, not copied here.
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the item button count, and a category without an id is ignored, so it can
        // never become selected.
        int id = view.getId();
        if (id == R.id.btn) {
            ShoppingCartData.GoodsSubCategory tag = (ShoppingCartData.GoodsSubCategory) view.getTag();
            if (tag != null && tag.getId() != null) {
                GoodsTypeAdapter adapter = getGridAdapter();
                adapter.setSelectedType(tag);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onGoodsTypeSelected(tag);
                }
            }
        }
    }

    /**
     * Draws one button per category and styles it by comparing the category's id with the selected
     * one.
     */
    private class GoodsTypeAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<ShoppingCartData.GoodsSubCategory> items;
        private ShoppingCartData.GoodsSubCategory selectedType;

        private OnClickListener clickListener;

        public GoodsTypeAdapter(Context context) {
            this.context = context;
            this.inflater  = LayoutInflater.from(this.context);
        }

        public void setClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setSelectedType(ShoppingCartData.GoodsSubCategory selectedType) {
            this.selectedType = selectedType;
        }

        public void setItems(List<ShoppingCartData.GoodsSubCategory> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null while no items are set; getCount is 0 then, so getView is not reached.
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled item views are reused as they are, and every property set below is
            // overwritten on each bind.
            if (view == null) {
                view = inflater.inflate(R.layout.goods_type_item, parent, false);
            }
            Button button = (Button) view.findViewById(R.id.btn);
            ShoppingCartData.GoodsSubCategory type = (ShoppingCartData.GoodsSubCategory) getItem(position);
            // A null name shows as empty text.
            button.setText(StringUtils.nullToEmpty(type.getName()));
            // Selection is by id, not identity. A selection with no id matches no cell.
            boolean selected = selectedType != null && selectedType.getId() != null
                    && selectedType.getId().equals(type.getId());
            if (selected) {
                button.setBackgroundResource(R.drawable.ico_goods_type_press);
                button.setTextColor(getResources().getColor(R.color.white));
            } else {
                button.setBackgroundResource(R.drawable.bg_goods_type);
                button.setTextColor(getResources().getColor(R.color.goods_type_color));
            }
            button.setSelected(selected);
            // onClick reads this tag back to learn which category was tapped.
            button.setTag(type);

            if (clickListener != null) {
                // Only set when a listener exists, so a recycled button keeps whatever listener it
                // already had.
                button.setOnClickListener(clickListener);
            }

            return view;
        }
    }

    /**
     * The listener is called only after a click has changed the selection, not from
     * showGoodsTypes.
     */
    public void setListener(OnGoodsTypeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnGoodsTypeSelectListener {
        void onGoodsTypeSelected(ShoppingCartData.GoodsSubCategory category);
    }
}
