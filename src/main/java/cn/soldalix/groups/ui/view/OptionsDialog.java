/*
 * Shows a list of text options in a platform Dialog that is built lazily on the first show and
 * reused afterwards, with its adapter refreshed from the current items on each show. Items are
 * added through the add methods or setItems. A tap reports the item to the OnItemSelectListener
 * and then hides the dialog, which in turn fires the OnDismissCallback through onDismiss.
 * OptionItem objects can be recycled: recycleItems moves the current items into a pool, and the
 * add methods take from that pool before creating new ones.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;

import java.util.ArrayList;

/**
 * 显示一个List的Dialog
 */
public class OptionsDialog  implements DialogInterface.OnDismissListener,
		AdapterView.OnItemClickListener {

	private Context context;

	private CharSequence title;

	private TextView titleView;
	
	private ImageView titleDivider;
	
	private boolean showTitle;

	private Dialog dialog;

	private ListView listView;

	private OptionsAdapter adapter;
	
	private ArrayList<OptionItem> items;

	private ArrayList<OptionItem> recycledItems;
	
	private OnItemSelectListener itemListener;

	private OnDismissCallback dismissCallback;

	/**
	 * 创建OptionsDialog
	 * 
	 * @param context
	 *            对应的上下文
	 * @return 返回OptionsDialog
	 */
	public static OptionsDialog create(Context context) {
		return new OptionsDialog(context);
	}

	public static OptionItem obtainItem(OptionsDialog dialog, int id, String text) {
		return obtainItemWithData(dialog, id, text, null);
	}

	public static OptionItem obtainItemWithData(OptionsDialog dialog, int id, String text, Object data) {
		// With a dialog, the item comes from its recycle pool, otherwise it is a fresh one; it is
		// not added to the dialog's list.
		OptionItem item = (dialog != null ? dialog.takeRecycled() : new OptionItem());
		item.setId(id);
		item.setText(text);
		item.setData(data);
		return item;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            对应的上下问
	 */
	private boolean cancelable = true;

	public OptionsDialog(Context context) {
		this.context = context;
	}

	public int getCount() {
		return (items != null ? items.size() : 0);
	}
	
	public OptionsDialog addResItem(int id, int textId) {
		return addItemWithData(id, context.getString(textId), null);
	}

	public OptionsDialog addResItemWithData(int id, int textId, Object obj) {
		return addItemWithData(id, context.getString(textId), obj);
	}

	public OptionsDialog addItem(int id, CharSequence text) {
		return addItemWithData(id, text, null);
	}

	public OptionsDialog addItemWithData(int id, CharSequence text, Object obj) {
		// Reuses a pooled item when one exists, so every field is overwritten here, including data
		// set to null by the plain variants.
		OptionItem item = takeRecycled();
		item.setId(id);
		item.setText(text);
		item.setData(obj);
		if (items == null) {
			items = new ArrayList<OptionItem>();
		}
		items.add(item);
		return this;
	}

	/** Whether the dialog closes on back or a tap outside; applied when it shows. */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		// Applied at once to an existing dialog; otherwise stored and applied when show first
		// builds it.
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	public OptionsDialog setDismissListener(OnDismissCallback l) {
		dismissCallback = l;
		return this;
	}
	
	public OptionsDialog setItemListener(OnItemSelectListener l) {
		itemListener = l;
		return this;
	}

	/**
	 * 设置标题
	 * 
	 * @param titleId
	 *            表示标题的资源ID
	 */
	public void setTitleRes(int titleId) {
		title = context.getString(titleId);
	}

	/**
	 * 设置标题
	 *
	 * @param title
	 *            表示标题的文本
	 */
	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setItems(ArrayList<OptionItem> items) {
		// The list is used by reference, so later add calls append to the caller's list.
		this.items = items;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	/**
	 * 显示dialog，如果dialog已存在，更新数据
	 */
	public void show() {
		// With no items nothing is built or shown, and a dialog already showing is left as it is.
		if (items == null || items.isEmpty()) {
			return;
		}

		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog);
			dialog.setCancelable(cancelable);
			View view = LayoutInflater.from(context).inflate(R.layout.options_dialog, null);
			titleView = (TextView) view.findViewById(R.id.title);
			titleDivider = (ImageView) view.findViewById(R.id.title_divider);
			listView = (ListView) view.findViewById(R.id.list);
			listView.setOnItemClickListener(this);
			final Resources res = context.getResources();
			// The width is clamped to the screen: for example, a 400 px dimension on a 360 px wide
			// screen gives 360 px.
			final int screenWidth = res.getDisplayMetrics().widthPixels;
			int defaultWidth = res.getDimensionPixelSize(R.dimen.options_dialog_width);
			if (defaultWidth > screenWidth) {
				defaultWidth = screenWidth;
			}
			dialog.setContentView(view, new ViewGroup.LayoutParams(
					defaultWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			// Closing the dialog by an item tap, hide, or back or outside touch when cancelable
			// reaches onDismiss and so the dismiss callback.
			dialog.setOnDismissListener(this);
		}

		// The title shows only when setShowTitle(true) was called and the title is non-empty; the
		// check runs on every show, so changes apply to a dialog already on screen.
		if (title != null && title.length() > 0 && showTitle) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			titleDivider.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
			titleDivider.setVisibility(View.GONE);
		}

		// The adapter is made once; later shows hand it the current list and notify it, so an open
		// dialog redraws.
		if (adapter == null) {
			adapter = new OptionsAdapter(context);
			adapter.setItems(items);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}

		// Scrolling back to the first row happens only when the dialog is about to appear, so
		// refreshing an open dialog keeps its scroll position.
		if (!dialog.isShowing()) {
			listView.setSelection(0);
			dialog.show();
		}
	}

	/**
	 * 隐藏dialog
	 */
	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void clear() {
		// Empties both lists, so items cleared here are not kept for reuse.
		hide();
		if (items != null) {
			items.clear();
		}
		if (recycledItems != null) {
			recycledItems.clear();
		}
	}

	/**
	 * 判断dialog是否正在显示
	 */
	public boolean isShowing() {
		return (dialog != null && dialog.isShowing());
	}

	public OptionItem takeRecycled() {
		OptionItem item = null;

		if (recycledItems != null && !recycledItems.isEmpty()) {
			// Takes from the front of the pool; an empty or absent pool yields a new item.
			item = recycledItems.remove(0);
		}
		return (item != null ? item : new OptionItem());
	}

	public void recycleItems() {
		if (items == null || items.isEmpty()) {
			return;
		}

		if (recycledItems == null) {
			recycledItems = new ArrayList<OptionItem>();
		}
		// The same objects move to the pool and the item list becomes empty, so the caller must
		// not keep using the recycled items.
		recycledItems.addAll(items);
		items.clear();
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (dismissCallback != null) {
			dismissCallback.onDismissed(OptionsDialog.this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (itemListener != null) {
			// The position indexes items directly, which relies on the adapter showing that same
			// list in order. The listener runs before hide, so it sees the dialog still showing.
			itemListener.onItemSelected(OptionsDialog.this, items.get(pos));
		}
		hide();
	}

	public static class OptionItem {
		private int id;
		private CharSequence text;
		private Object data;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setText(CharSequence text) {
			this.text = text;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public CharSequence getText() {
			return text;
		}

		/** The value the item stands for (its data). */
		public Object getValue() {
			return data;
		}

		public Object getData() {
			return data;
		}
	}

	public interface OnDismissCallback {

		/**
		 * 当dialog被dismiss的回调
		 * @param dialog 被dismiss的OptionsDialog
		 */
		void onDismissed(OptionsDialog dialog);
	}
	
	public interface OnItemSelectListener {
		/**
		 * 当选中一个OptionsDialog的item后的回调
		 * @param dialog 选中OptionItem对应的OptionsDialog
		 * @param item 被选中的OptionItem
		 */
		void onItemSelected(OptionsDialog dialog, OptionItem item);
	}

	public class OptionsAdapter extends GenericListAdapter<OptionItem> {

		public OptionsAdapter(Context context) {
			super(context);
		}

		@Override
		public View createItemView(int position, View view, ViewGroup parent) {
			// Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
			// only when a row is first inflated.
			ViewHolder holder;
			if (view == null) {
				view = getInflater().inflate(R.layout.options_dialog_list_item,
						parent, false);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.label = (TextView) view.findViewById(R.id.text);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			OptionItem item = getItem(position);
			holder.label.setText(item.getText());
			return view;
		}

		class ViewHolder {
			public TextView label;
		}
	}
}
