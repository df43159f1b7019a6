/*
 * Drives a RecyclerView ranking list whose rows are either a header holding a horizontal
 * RecyclerView or a clickable rank item. The RankBinder decides the type of each position and
 * fills both kinds of holder, while the adapter only creates views and routes clicks. Each item
 * view gets the adapter itself as its click listener. Binding stores the holder and position on
 * the view so onClick can hand both to the ItemClickListener.
 */
package cn.soldalix.groups.ui.adapter;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.List;

/**
 * RecyclerView 排行榜列表 Adapter，类型 0 为头部，其余为排行项
 */
public class RankRecyclerAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener {

    private ItemClickListener itemClickListener;

    private RankBinder binder;

    /**
     * Public and read directly; setItems does not notify, so callers must refresh the list
     * themselves after replacing it.
     */
    public List<T> items;

    public void setBinder(RankBinder binder) {
        this.binder = binder;
    }

    public void setItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a binder the base adapter's default type 0 is returned, so every row is then
        // created as a header.
        return binder != null ? binder.getItemType(position) : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 0 is bound as a header; any other type is cast to ItemHolder, matching what
        // onCreateViewHolder built for it.
        final int type = getItemViewType(position);
        switch (type) {
            case 0:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                if (binder != null) {
                    binder.bindHeader(headerHolder, position);
                }
                break;

            default:
                ItemHolder itemHolder = (ItemHolder) holder;
                // Two tag slots are used: the holder under the icon_arrow id and the position as
                // the default tag. onClick reads both, so the position is the one from the most
                // recent bind.
                holder.itemView.setTag(R.id.icon_arrow, itemHolder);
                holder.itemView.setTag(position);
                if (binder != null) {
                    binder.bindItem(itemHolder, position);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The view passed here is an item root from onCreateViewHolder, so both tags are
            // present once it has been bound.
            ItemHolder itemHolder = (ItemHolder) v.getTag(R.id.icon_arrow);
            itemClickListener.onItemClick(itemHolder, (Integer) v.getTag());
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView keyView;
        public TextView numberView;
        public TextView valueView;
        public ImageView iconView;

        public ItemHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.number);
            keyView = (TextView) itemView.findViewById(R.id.key);
            valueView = (TextView) itemView.findViewById(R.id.value);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;
        public RecyclerView listView;

        public HeaderHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.switch_root_view);
            titleView = (TextView) itemView.findViewById(R.id.title);
            listView = (RecyclerView) itemView.findViewById(R.id.switch_list);
            listView.setHorizontalScrollBarEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            // 0 is the horizontal orientation, matching the disabled horizontal scroll bar.
            layoutManager.setOrientation(0);
            if (Build.VERSION.SDK_INT >= 9) {
                listView.setLayoutManager(layoutManager);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder s = null;
        switch (viewType) {
            case 0:
                View header = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.rank_header_item, parent, false);
                s = new HeaderHolder(header);
                break;

            default:
                View item = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.rank_item, parent, false);
                // Only item rows get the click listener; header rows are not clickable through
                // this adapter.
                item.setOnClickListener(this);
                s = new ItemHolder(item);
                break;
        }
        return s;
    }

    public interface RankBinder {
        void bindItem(ItemHolder holder, int position);

        void bindHeader(HeaderHolder holder, int position);

        int getItemType(int position);
    }

    public interface ItemClickListener {
        void onItemClick(ItemHolder holder, int position);
    }
}
