/*
 * Extends the map screen with a list of nearby places and an optional keyword search, and returns
 * the place the user taps. locateOrShow builds a location helper that also reports places to this
 * fragment; for a given position it searches within a radius read from the user's settings.
 * onPoiResult appends each page to poiList and, for a keyword search, pans the map to the first
 * hit. Typing a keyword replaces the list with suggestion results in the current city, and
 * clearing it resets paging and reloads nearby places. Load-more asks for the next page only in
 * nearby mode.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.location.LocationCallbacks;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

@FragmentName("BaseSearchLocationFragment")
public class SearchLocationFragment extends LocationFragment implements AdapterView.OnItemClickListener,
		LocationCallbacks.PoiSearchListener, MGSwipeRefreshListView.OnRefreshListener, SearchBar.SearchListener {

	/**
	 * Read from extra_support_search in onCreate; false hides the search bar.
	 */
	private boolean supportSearch;

	private MGSwipeRefreshListView listView;

	private View searchBarLayout;
	private SearchBar searchBar;
	private SuggestionSearch suggestionSearch;

	/**
	 * Holds every row shown in the list. It is created on the first non-empty result and cleared
	 * rather than replaced on a new search.
	 */
	private List<PoiInfo> poiList;
	private PoiAdapter adapter;
	/**
	 * Current search text. A non-empty value means keyword mode, in which load-more does nothing
	 * and onPoiResult centres on the first hit.
	 */
	private String keyword;
	/**
	 * Pages are counted from 0 for the first nearby search; searching resets this to 1 and
	 * clearing resets it to 0.
	 */
	private int page = 0;
	/**
	 * Starts at 200 and is replaced in locateOrShow by UserManager.getSignMapArea before searches
	 * use it.
	 */
	private int radius = 200;

	/**
	 * Limits suggestions to the city the locator last reported, or passes an empty city when it
	 * has none. locator must already exist.
	 */
	private boolean searchSuggestions(String keyword) {
		return suggestionSearch.requestSuggestion(new SuggestionSearchOption()
				.keyword(keyword).city(StringUtils.nullToEmpty(locator.city)));
	}

	private PoiAdapter getAdapter() {
		if (adapter == null) {
			adapter = new PoiAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	public void onPoiResult(int status, List<PoiInfo> pois) {
		// Any result first ends the loading footer; an empty page turns paging off and stops here.
		listView.finishRefresh();
		if (pois == null || pois.isEmpty()) {
			listView.setCanLoadMore(false);
			listView.setLoadMore(null);
			return;
		}
		// Fewer than 20 hits is taken as the last page. For example, 20 hits keep load-more on,
		// while 13 turn it off and remove the footer.
		if (pois.size() < 20) {
			listView.setCanLoadMore(false);
			listView.setLoadMore(null);
		} else {
			listView.setCanLoadMore(true);
		}
		// Only the first page of a keyword search moves the map.
		if (StringUtils.isNotBlank(keyword) && page == 1 && Utility.isNotEmpty(pois)) {
			//处理搜索
			Position position = new Position();
			PoiInfo info = pois.get(0);
			position.setLatitude(String.valueOf(info.location.latitude));
			position.setLongitude(String.valueOf(info.location.longitude));
			position.setAddress(info.name);
			showPosition(position);
		}
		if (poiList == null) {
			poiList = new ArrayList<>();
		}
		// Pages are appended, so a load-more result extends the existing rows.
		poiList.addAll(pois);
		PoiAdapter adapter = getAdapter();
		adapter.setItems(poiList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh(MGSwipeRefreshListView view) {

	}

	@Override
	public void onSearchCleared(SearchBar searchBar) {
		// Clearing returns to nearby mode at page 0, the page that locateOrShow first requests.
		page = 0;
		boolean wasSearching = !StringUtils.isEmpty(keyword);
		keyword = null;
		// Clearing reloads the first page of nearby results, but only if a list or a keyword search
		// was shown before.
		if (wasSearching || (poiList != null && !poiList.isEmpty())) {
			if (poiList != null) {
				poiList.clear();
			}
			adapter.setItems(poiList);
			Position position = getPosition();
			// Without usable coordinates the list is left empty and no search is made.
			if (position == null || StringUtils.isEmpty(position.getLatitude()) ||
					StringUtils.isEmpty(position.getLongitude())) {
				return;
			}
			double bdLatitude = Double.parseDouble(position.getLatitude());
			double bdLongitude = Double.parseDouble(position.getLongitude());
			locator.searchPoi(radius, bdLatitude, bdLongitude, page);
		}
	}

	@Override
	public void onSearchTextChanged(SearchBar searchBar, String tmpKeyword) {
		// Empty text is handled exactly like clearing the search bar.
		if (StringUtils.isEmpty(tmpKeyword)) {
			onSearchCleared(searchBar);
		} else {
			// Keyword mode sets page to 1, which onPoiResult uses to recognise the first page of a
			// search.
			page = 1;
			if (poiList != null) {
				poiList.clear();
			}
			adapter.setItems(poiList);

			// The suggestion client and its listener are created once and reused for every
			// keyword.
			if (suggestionSearch == null) {
				suggestionSearch = SuggestionSearch.newInstance();
				suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
					@Override
					public void onGetSuggestionResult(SuggestionResult res) {
						if (res == null) {
							return;
						}
						List<SuggestionResult.SuggestionInfo> pois = res.getAllSuggestions();
						listView.finishRefresh();
						// Suggestions arrive as a single batch, so load-more is switched off each
						// time.
						listView.setCanLoadMore(false);
						listView.setLoadMore(null);
						if (Utility.isNotEmpty(pois)) {
							//处理搜索
							Position position = new Position();
							SuggestionResult.SuggestionInfo info = pois.get(0);
							// A suggestion without a point does not move the map but is still
							// listed, with a null location that onItemClick rejects.
							if (info.pt != null) {
								position.setLatitude(String.valueOf(info.pt.latitude));
								position.setLongitude(String.valueOf(info.pt.longitude));
								position.setAddress(info.key);
								showPosition(position);
							}
							if (poiList == null) {
								poiList = new ArrayList<>();
							}
							// Each suggestion is copied into a PoiInfo so nearby places and
							// suggestions share one adapter; the suggestion key becomes the name.
							for (SuggestionResult.SuggestionInfo poi : pois) {
								PoiInfo baiduPoiInfo = new PoiInfo();
								baiduPoiInfo.address = poi.address;
								baiduPoiInfo.name = poi.key;
								baiduPoiInfo.location = poi.pt;
								poiList.add(baiduPoiInfo);
							}
							PoiAdapter adapter = getAdapter();
							adapter.setItems(poiList);
							adapter.notifyDataSetChanged();
						} else {
							PoiAdapter adapter = getAdapter();
							// With no suggestions the adapter gets a new empty list; poiList was
							// already cleared before the request.
							adapter.setItems(new ArrayList<>());
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
			// keyword is set before the request, so the listener and onLoadMore already see
			// keyword mode.
			keyword = tmpKeyword;
			searchSuggestions(tmpKeyword);
		}
	}

	@Override
	protected void locateOrShow(boolean needLocate, Position position) {
		// Replaces the base behaviour: each call builds a new helper, with this fragment as both
		// location and place listener, and loads the radius before prepare. With a given position,
		// the map and the first page of nearby places are shown at once; otherwise only locating
		// is started here.
		locator = new LocationHelper(getActivity(), false, true, this, this);
		radius = UserManager.getSignMapArea(getActivity(), getCurrentUserId());
		locator.setSearchRadius(radius);
		locator.prepare();
		if (needLocate || position == null) {
			locator.startLocation();
		} else {
			showPosition(position);
			double bdLatitude = Double.parseDouble(position.getLatitude());
			double bdLongitude = Double.parseDouble(position.getLongitude());
			locator.searchPoi(radius, bdLatitude, bdLongitude, page);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.search_location_base;
	}

	@Override
	public void onLoadMore(MGSwipeRefreshListView view) {
		// Paging applies only to nearby results that already have rows.
		if (poiList == null || poiList.isEmpty() || !StringUtils.isEmpty(keyword)) {
			return;
		}
		Position position = getPosition();
		if (position == null || StringUtils.isEmpty(position.getLatitude()) ||
				StringUtils.isEmpty(position.getLongitude())) {
			return;
		}
		double bdLatitude = Double.parseDouble(position.getLatitude());
		double bdLongitude = Double.parseDouble(position.getLongitude());
		// page is advanced before the request; for example, after the first page at 0 the next
		// call asks for page 1.
		page++;
		locator.searchPoi(radius, bdLatitude, bdLongitude, page);
	}

	protected void hideKeyboard() {
		KeyboardUtils.hideSoftInput(getActivity(), getView());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Relocate shows the loading view, locates again and hides the keyboard; all other clicks
		// go to the base handler.
		if (id == R.id.relocation) {
			startLocate();
			hideKeyboard();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is used without a null check, so this screen must be opened with arguments.
		supportSearch = getArguments().getBoolean("extra_support_search", false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent instanceof ListView) {
			int headerCount = ((ListView) parent).getHeaderViewsCount();
			// Taps on list header rows are ignored.
			if (position - headerCount < 0) {
				return;
			}
		}
		PoiInfo info = (PoiInfo) parent.getItemAtPosition(position);
		if (info == null) {
			return;
		}
		LatLng location = info.location;
		// A row with no location, such as a suggestion without a point, cannot be returned.
		if (location == null) {
			showLongToastRes(R.string.current_location_is_error_info);
			return;
		}
		hideKeyboard();

		Intent intent = new Intent();
		// Coordinates are returned as doubles; the place name goes under address and its street
		// address under name.
		intent.putExtra("longitude", location.longitude);
		intent.putExtra("latitude", location.latitude);
		intent.putExtra("address", info.name);
		intent.putExtra("name", info.address);
		setResultAndFinish(intent);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		searchBarLayout = view.findViewById(R.id.search_bar_layout);
		searchBar = (SearchBar) view.findViewById(R.id.search_bar);
		searchBar.setOnSearchListener(this);
		searchBarLayout.setVisibility(supportSearch ? View.VISIBLE : View.GONE);

		listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
		view.findViewById(R.id.relocation).setOnClickListener(this);
		// Pull-to-refresh stays off, and load-more stays off until onPoiResult receives a full
		// page.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		listView.setCallPullUpWhileScrollTo(10);
		listView.setLoadingMoreText(getString(R.string.location_loading_more_tip));
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		ListView refreshableView = listView.getRefreshableView();
		// Binds the adapter from getAdapter, which may already have been created by a callback.
		refreshableView.setAdapter(getAdapter());
	}

	/**
	 * Each row shows the place name as its title and the address below it, with null values shown
	 * as empty text.
	 */
	public class PoiAdapter extends GenericListAdapter<PoiInfo> {

		public PoiAdapter(Context context) {
			super(context);
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the view tag instead of looking up their
			// text views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.position_info_list_item, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PoiInfo info = getItem(position);

			holder.titleView.setText(StringUtils.nullToEmpty(info.name));
			holder.contentView.setText(StringUtils.nullToEmpty(info.address));

			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView contentView;
		}
	}

}
