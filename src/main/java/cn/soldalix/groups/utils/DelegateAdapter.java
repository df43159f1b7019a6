/*
 * Wraps another Adapter and forwards every data and view query to it, so a subclass can override
 * some methods and let the rest pass through. Change events from the wrapped adapter reach this
 * adapter's own observers through one inner observer. That inner observer is attached to the
 * wrapped adapter only while at least one outer observer is registered.
 */
package cn.soldalix.groups.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class DelegateAdapter<T extends Adapter> extends BaseAdapter {

	private T adapter;

	/**
	 * Number of outer observers currently registered with this adapter; it decides when the inner
	 * observer is attached to or detached from the wrapped adapter.
	 */
	private int observerCount;

	/**
	 * Re-emits the wrapped adapter's change and invalidation events as events of this adapter.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			DelegateAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			DelegateAdapter.this.notifyDataSetInvalidated();
		}
	};

	public DelegateAdapter(T adapter){
		this.adapter = adapter;
	}

	protected T getAdapter(){
		return adapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}


	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {
		super.registerDataSetObserver(dataSetObserver);
		// The inner observer is registered once, when the first outer observer arrives, and is
		// removed when the last outer observer leaves, so the two calls must stay paired.
		if (observerCount++ == 0) {
			adapter.registerDataSetObserver(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
		super.unregisterDataSetObserver(dataSetObserver);
		// Decrements before comparing. After two registers and two unregisters the count goes 2,
		// 1, 0, and the inner observer is detached only on the second unregister.
		if (--observerCount == 0) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
