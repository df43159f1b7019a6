package cn.soldalix.groups.ui.view;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.widget.AdapterView;

/**
 * 选择事件监听，主要用于当返回一个复杂类型的事件
 */
public class SelectionListener implements AdapterView.OnItemClickListener {

	public static class Item {
		private int index;
		public int getIndex() {
			return index;
		}
	}

	public interface Callback {
		/**
		 * 当选中条目的回调
		 * @param selectionListener 对应的SelectionListener
		 * @param item 被选中的Item
		 * @param context 可能需要的上下文
		 */
		void onItemSelected(SelectionListener selectionListener, Item item, Object context);
	}

	private Object tag;

	private Callback callback;

	private SparseArrayCompat<Item> cache;

	/**
	 * Clearing an unused cache does nothing.
	 */
	public void clearCache() {
		if (cache != null) {
			cache.clear();
		}
	}

	/** Drops the cached items, the callback and the tag, so the listener holds nothing. */
	public void release() {
		clearCache();
		callback = null;
		tag = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (callback != null) {
			// The adapter is expected to hold Item objects at each position; the stored tag is
			// passed on as the context argument.
			callback.onItemSelected(this, (Item) parent.getItemAtPosition(position), tag);
		}
	}

}
