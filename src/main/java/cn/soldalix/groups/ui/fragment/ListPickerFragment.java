/*
 * Provides a base screen that lists items of type T with a back button and an optional title;
 * subclasses supply the row formatting and the title. Subclasses pass data to showItems: the first
 * call creates the adapter through createAdapter, and later calls swap the items and refresh it.
 * Item clicks reach onItemClick, which does nothing here so that subclasses can override it.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

public abstract class ListPickerFragment<T> extends BaseResponseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_list_view, container, false);
	}

	/**
	 * listView must already be set, so this is valid only after onViewCreated. The empty view is
	 * attached only when update is true and the list is null or empty, and only once, so a call
	 * with update false and no items leaves no empty view.
	 */
	protected void showItems(List<T> list, boolean update) {
		SelectableListAdapter adapter = (SelectableListAdapter) listView.getAdapter();
		if (adapter == null) {
			adapter = createAdapter();

			adapter.setItems(list);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
		}

		if (update && (list == null || list.isEmpty()) && listView.getEmptyView() == null) {
			View root = getView();
			if (root != null) {
				View emptyView = root.findViewById(R.id.empty_view);
				listView.setEmptyView(emptyView);
			}
		}
	}

	protected abstract CharSequence getTitle();


	/**
	 * Uses the select_list_item layout and the subclass formatter. Within this class it is reached
	 * only from showItems, when the list has no adapter yet.
	 */
	protected SelectableListAdapter<T> createAdapter() {
		SelectableListAdapter<T> adapter
				= new SelectableListAdapter<T>(getActivity(), R.layout.select_list_item, false);
		// The item formatter decides how each row is rendered.
		adapter.setBinder(getItemFormatter());
		return adapter;
	}

	protected abstract SelectableListAdapter.ItemFormatter<T> getItemFormatter();

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		}
	}

	protected ListView getListView() {
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

		// listView is assigned here, so showItems and getListView depend on onViewCreated having
		// run.
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		CharSequence title = getTitle();
		if (title != null) {
			UIAction.setFragmentTitle(this, title);
		}
	}
}
