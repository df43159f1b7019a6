/*
 * Holds a generic item list for a list view and hands row creation to the subclass's
 * createItemView with no further processing. setItems, removeItem and replaceItem each call
 * notifyDataSetChanged themselves, so the list redraws right after the change.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.groups.R;

import java.util.List;

public abstract class GenericListAdapter<T> extends BaseAdapter {

    private LayoutInflater inflater;

    protected Context context;

    private List<T> items;

    public GenericListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Requires a list set through setItems that covers the position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    protected int getDividerRes(int position) {
        return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider;
    }

    public abstract View createItemView(int position, View convertView, ViewGroup parent);

    /**
     * Created on first use from the context passed to the constructor, then reused.
     */
    protected LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    protected Context getContext2() {
        return context;
    }

    /**
     * Edits the held list in place, so it must be a mutable list, and any other reference to that
     * list sees the change too.
     */
    public void removeItem(int position){
        if (isValidPosition(position)) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public boolean isValidPosition(int position) {
        return items != null && items.size() >= (position - 1);
    }

    /**
     * Returns the held list itself, as getItemList does, not a copy.
     */
    public List<T> getItems() {
        return items;
    }

    public void replaceItem(T item, int position) {
        if (isValidPosition(position)) {
            items.set(position, item);
            notifyDataSetChanged();
        }
    }
    public List<T> getItemList() {
        return items;
    }
}
