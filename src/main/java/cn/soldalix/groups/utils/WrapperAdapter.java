/*
 * Forwards every adapter query to an inner Adapter, and passes the inner adapter's change
 * notifications on to the wrapper's own observers. A list bound to the wrapper therefore refreshes
 * when the inner data changes.
 */
package cn.soldalix.groups.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * An adapter that hands every call on to the adapter it wraps; subclasses add rows around it.
 * A change the wrapped adapter reports is reported by the wrapper too.
 */
public class WrapperAdapter extends BaseAdapter {
    /**
     * Fixed at construction. A null adapter fails at once, when the observer is registered.
     */
    private final Adapter wrapped;

    public WrapperAdapter(Adapter wrapped) {
        this.wrapped = wrapped;
        // Registered once, in the constructor. Without it, a list showing the wrapper would not
        // hear of changes in the wrapped data.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                WrapperAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                WrapperAdapter.this.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Every forwarding method reads the adapter through this method, so a subclass that overrides
     * it changes the target of all of them.
     */
    protected Adapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public int getCount() {
        return getWrappedAdapter().getCount();
    }

    @Override
    public Object getItem(int position) {
        // Positions are passed on unchanged, so a subclass that adds rows must shift them before
        // calling this.
        return getWrappedAdapter().getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return getWrappedAdapter().getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return getWrappedAdapter().hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return getWrappedAdapter().getItemViewType(position);
    }

    /**
     * The list sizes its view recycling from this count. The wrapper reports only the inner
     * adapter's count, so extra row types need their own override.
     */
    @Override
    public int getViewTypeCount() {
        return getWrappedAdapter().getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getWrappedAdapter().getView(position, convertView, parent);
    }
}
