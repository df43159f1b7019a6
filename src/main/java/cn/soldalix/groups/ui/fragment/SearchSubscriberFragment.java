/*
 * Searches subscription accounts by keyword and lists the results page by page, with the search
 * bar moved into the list as a non-selectable header, and lets the user act on each result's
 * subscription flag. Search-bar callbacks and load-more all go through loadSubscribers, which
 * increments requestSeq and records lastKeyword. handleResponse then uses requestSeq to ignore
 * outdated search replies, merges each page into groups and advances pageNumber. The add button on
 * each row stores its GroupInfo in selectedGroup before any request, so the later reply can flip
 * that entry's flag. Row taps open the group screen, and a non-empty OK result from it is passed
 * to setResultAndFinish.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.SubscriberManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅号搜索
 */
@FragmentName("SearchSubscriberFragment")
public class SearchSubscriberFragment extends BaseResponseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener,
		SearchBar.SearchListener, OptionsDialog.OnItemSelectListener {

	private MGSwipeRefreshListView refreshList;
	private EditText searchText;
	private String lastKeyword;
	/**
	 * Next page to request: reset to 1 for a new keyword, and set to the returned page plus one
	 * after a page with rows. For example, once page 1 fills it becomes 2, and onLoadMore then
	 * asks for page 2 of lastKeyword.
	 */
	private int pageNumber = 1;
	/**
	 * Incremented before every search request; handleResponse compares it with a value read from
	 * the request params, so only a reply matching the latest counter is applied.
	 */
	private int requestSeq = 0;
	private SubscriberAdapter adapter;
	/**
	 * Results accumulated across pages; stays null until the first non-empty page, and is cleared
	 * in place rather than replaced when a page-1 reply arrives.
	 */
	private List<GroupInfo> groups;
	private View emptyView;
	private SubscriberManager subscriberService;
	private OptionsDialog dialog;
	/**
	 * Row whose add button was tapped last; handleResponse flips its subscription flag when the
	 * non-search request succeeds.
	 */
	private GroupInfo selectedGroup;

	private void setEmptyViewVisibility(int visibility) {
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
		}
	}

	/**
	 * The pre-incremented requestSeq is passed with the request, and handleResponse accepts a
	 * search reply only while the value it reads back through the params' getPageSize equals the
	 * counter at that time.
	 */
	private void loadSubscribers(String keyword, int seq) {
		getService().searchSubscribers(keyword, seq, ++requestSeq, new WeakRefResponseListener(this));
		lastKeyword = keyword;
	}

	/**
	 * Builds the dialog once, with item ids 0 and 1, and reuses it afterwards; a tap while it is
	 * already showing does nothing.
	 */
	private void showOperationDialog() {
		if (dialog == null || !dialog.isShowing()) {
			if (dialog == null) {
				dialog = new OptionsDialog(getActivity());
				dialog.setItemListener(this);
				dialog.addResItem(0, R.string.subscriber_cancel);
				dialog.addResItem(1, R.string.cancel);
			}
			dialog.show();
		}
	}

	private SubscriberAdapter getAdapter() {
		if (adapter == null) {
			adapter = new SubscriberAdapter(getActivity(), this);
		}
		return adapter;
	}

	private SubscriberManager getService() {
		if (subscriberService == null) {
			subscriberService = new SubscriberManager(getActivity());
		}
		return subscriberService;
	}

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_subscriber, container, false);
	}

	@Override
	protected void handleResponse(Response response) {
		// Replies can arrive after the fragment is detached, and touching views or getActivity()
		// then would fail, so such replies are dropped.
		if (!isAdded()) {
			return;
		}

		super.handleResponse(response);

		Request request = response.getRequestInfo();
		int requestId = request.getRequestId();
		switch (requestId) {
			case 3586:
				SubscriberResp r = (SubscriberResp) response.getData();
				SubscriberManager.SubscriberSearchParams p = (SubscriberManager.SubscriberSearchParams) request.getData();
				int s = p.getPageSize();
				// A value that differs from requestSeq causes the reply to be ignored, leaving the
				// refresh indicator untouched. For example, after two quick searches the counter
				// is 2, so a reply whose params report 1 is discarded.
				if (requestSeq != s) {
					return;
				}
				refreshList.finishRefresh();

				// Code 1 is the only success value accepted; anything else shows the error and
				// leaves the list unchanged.
				if (r == null || r.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
					return;
				}
				lastKeyword = p.getKeyword();
				int pn = p.getPage();

				// A page-1 reply starts a new result set, so rows from the previous keyword are
				// removed before the new ones are added.
				if (pn == 1) {
					if (groups != null) {
						groups.clear();
					}
				}

				List<GroupInfo> list = r.getSubscribes();
				// An empty page 1 turns load-more off, while an empty later page keeps load-more
				// on and sets the no-more state. The empty view is shown in either case.
				if (list == null || list.isEmpty()) {
					if (pn == 1) {
						refreshList.setCanLoadMore(false);
					} else {
						refreshList.setCanLoadMore(true);
						refreshList.setNoMore(null);
					}
					setEmptyViewVisibility(View.VISIBLE);
				} else {
					if (groups == null) {
						groups = new ArrayList<GroupInfo>();
					}
					groups.addAll(list);
					// Derived from the page in the request params, so a page-3 reply with rows
					// sets pageNumber to 4.
					pageNumber = pn + 1;
					refreshList.setCanLoadMore(true);
					// A missing page field or a short page of fewer than 20 rows also sets the
					// no-more state.
					if (r.getPage() == null || list.size() < 20) {
						refreshList.setCanLoadMore(true);
						refreshList.setNoMore(null);
					}
					setEmptyViewVisibility(View.GONE);
				}
				SubscriberAdapter groupAdapter = getAdapter();
				groupAdapter.setItems(groups);
				groupAdapter.notifyDataSetChanged();
				break;
			case 3585:
				dismissProgress();
				SubscriberResp subscriberResp = (SubscriberResp) response.getData();
				if (subscriberResp == null || subscriberResp.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
					return;
				}
				// Nothing is updated if no row was selected or no list has been loaded.
				if (selectedGroup == null || groups == null || groups.isEmpty()) {
					return;
				}
				// A null flag counts as not subscribed, so success sets it to ENABLED; otherwise
				// the flag toggles between ENABLED and DISABLED.
				if(selectedGroup.getIsSubscribe() == null){
					selectedGroup.setIsSubscribe(Constants.EnableFlag.ENABLED);
				}else{
					int isSubscribe = selectedGroup.getIsSubscribe();
					if(Constants.EnableFlag.ENABLED.intValue() == isSubscribe){
						selectedGroup.setIsSubscribe(Constants.EnableFlag.DISABLED);
					}else{
						selectedGroup.setIsSubscribe(Constants.EnableFlag.ENABLED);
					}
				}

				String sg = selectedGroup.getGroupId();
				for (GroupInfo g : groups) {
					if (StringUtils.isSameOrEqual(g.getGroupId(), sg)) {
						g = selectedGroup;
						break;
					}
				}

				// Rebinding the adapter makes the row icon reflect the new flag.
				SubscriberAdapter adapter = getAdapter();
				adapter.setItems(groups);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}

	@Override
	public void onRefresh(MGSwipeRefreshListView ptrListView) {

	}

	@Override
	public void onLoadMore(MGSwipeRefreshListView ptrListView) {
		// Continues lastKeyword at pageNumber. onRefresh is empty because pull-to-refresh is
		// turned off in onViewCreated.
		loadSubscribers(lastKeyword, pageNumber);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initHandler();
		// The first load uses an empty keyword at page 1, the starting value of pageNumber.
		loadSubscribers("", pageNumber);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		if (Activity.RESULT_OK == resultCode && data != null) {
			switch (requestCode) {
				// 28672 is the request code used in onItemClick, so only that screen's OK result
				// with data is forwarded. Other codes and cancelled results go to the parent
				// class.
				case 28672:
					setResultAndFinish(data);
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.add) {
			// The tag is set on every bind in SubscriberAdapter, so it holds the GroupInfo of the
			// tapped row.
			GroupInfo groupInfo = (GroupInfo) v.getTag();
			selectedGroup = groupInfo;
			if (selectedGroup != null) {
				// A row already flagged ENABLED gets the options dialog instead of a direct
				// request. A null or other flag sends addSubscriber with the flag "1" and shows
				// progress.
				if(selectedGroup.getIsSubscribe() != null){
					int isSubscribe = selectedGroup.getIsSubscribe();
					if(Constants.EnableFlag.ENABLED.intValue() == isSubscribe) {
						showOperationDialog();
						return;
					}
				}
				initHandler();
				SubscriberManager manager = new SubscriberManager(getActivity().getApplicationContext());
				manager.addSubscriber(selectedGroup.getGroupId(), getUserId(), "1", new WeakRefResponseListener(SearchSubscriberFragment.this));
				showProgress(R.string.group_info_add, true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent instanceof ListView) {
			ListView listView = (ListView) parent;
			// The search bar is header 0, so a tap on it yields a negative realPosition and is
			// ignored; getItemAtPosition still takes the raw position.
			int realPosition = position - listView.getHeaderViewsCount();
			if (realPosition < 0) {
				return;
			}
		}
		GroupInfo item = (GroupInfo) parent.getItemAtPosition(position);
		if (null != item) {
			Intent intent = NormalActivity.createGroupIdIntent(getActivity(), String.valueOf(item.getId()), item.getGroupId());
			intent.putExtra("text", item.toJson());
			startActivityForResult(intent, 28672);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		UIAction.setFragmentTitleRes(this, R.string.search_subscriber_title);
		SearchBar sb = (SearchBar) view.findViewById(R.id.search_bar);
		sb.setOnSearchListener(this);

		View root = view.findViewById(R.id.search_bar_layout);
		// The search bar layout is detached from its inflated parent because a view that already
		// has a parent cannot be added as a list header. It also needs AbsListView params, here
		// MATCH_PARENT width and WRAP_CONTENT height.
		ViewGroup p = (ViewGroup) root.getParent();
		p.removeView(root);
		root.setLayoutParams(new AbsListView.LayoutParams(-1, -2));

		refreshList = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
		// The header is added before setAdapter below. Load-more starts off and is switched on by
		// a reply that has rows.
		refreshList.getRefreshableView().addHeaderView(root, null, false);
		refreshList.setCanRefresh(false);
		refreshList.setCanLoadMore(false);
		refreshList.setOnItemClickListener(this);
		refreshList.setOnRefreshListener(this);

		searchText = (EditText) view.findViewById(R.id.text);
		searchText.setHint(R.string.search_subscriber_hint);

		refreshList.setAdapter(getAdapter());
		emptyView = view.findViewById(R.id.empty_view);
		setEmptyViewVisibility(View.VISIBLE);
	}

	@Override
	public void onSearchCleared(SearchBar searchBar) {
		pageNumber = 1;
		loadSubscribers("", pageNumber);
	}

	@Override
	public void onSearchTextChanged(SearchBar searchBar, String keyword) {
		// A non-empty keyword equal to lastKeyword is skipped so the same search is not repeated;
		// an empty keyword always reloads from page 1.
		if (!StringUtils.isEmpty(keyword) && keyword.equals(lastKeyword)) {
			return;
		}
		pageNumber = 1;
		lastKeyword = keyword;
		loadSubscribers(keyword, pageNumber);
	}

	@Override
	public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
		if (this.dialog == dialog) {
			switch (item.getId()) {
				case 0:
					if (selectedGroup != null) {
						initHandler();
						SubscriberManager manager = new SubscriberManager(getActivity().getApplicationContext());
						// Item 0 sends the same addSubscriber call as onClick but with the flag
						// "d"; item 1 falls to the default branch and does nothing here.
						manager.addSubscriber(selectedGroup.getGroupId(), getUserId(), "d",  new WeakRefResponseListener(this));
						showProgress(R.string.group_info_exiting, false);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Binds each GroupInfo to a row showing its logo, name and description, plus an add button
	 * whose icon and tag follow the item's subscription flag.
	 */
	public static class SubscriberAdapter extends GenericListAdapter<GroupInfo> {

		private View.OnClickListener clickListener;

		public SubscriberAdapter(Context app, View.OnClickListener listener) {
			super(app);
			clickListener = listener;
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.subscriber_list_item, parent, false);
				holder.bindViews(convertView);
				// The click listener is attached only when a row view is created; recycled rows
				// keep it, and only the tag changes on each bind.
				if (clickListener != null) {
					holder.addButton.setOnClickListener(clickListener);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GroupInfo item = getItem(position);

			ImageDisplayUtils.displaySubscriber(holder.iconView, item.getLogo());

			holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));

			holder.contentView.setText(StringUtils.nullToEmpty(item.getDescription()));

			holder.addButton.setTag(item);
			// A null flag is shown the same way as a non-ENABLED one, with the add icon.
			if(item.getIsSubscribe() != null) {
				int isSubscribe = item.getIsSubscribe();
				if(Constants.EnableFlag.ENABLED.intValue() == isSubscribe) {
					holder.addButton.setImageResource(R.drawable.ic_yes);
				}else {
					holder.addButton.setImageResource(R.drawable.ic_subscriber_add);
				}
			}else {
				holder.addButton.setImageResource(R.drawable.ic_subscriber_add);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iconView;
			TextView titleView;
			TextView contentView;
			ImageView addButton;

			public void bindViews(View view) {
				iconView = (ImageView) view.findViewById(R.id.icon);
				titleView = (TextView) view.findViewById(R.id.title);
				contentView = (TextView) view.findViewById(R.id.content);
				addButton = (ImageView) view.findViewById(R.id.add);
			}
		}
	}
}
