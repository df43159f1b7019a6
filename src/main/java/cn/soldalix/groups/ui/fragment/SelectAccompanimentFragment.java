/*
 * Lets the user pick an accompaniment audio entry for a group and returns it as JSON.
 * onActivityCreated first shows a cached list, read under a key built from the user, groupNumber
 * and the cache name, and then requests fresh data; onLoadMore asks for further pages using
 * pageCursor. Every successful reply goes through appendMedia, which merges rows, updates
 * pageCursor and hasMore, and sets the empty view and load-more state. Tapping a row returns the
 * media JSON under "text" via setResultAndFinish, while tapping a row's value link opens it with
 * the text-input intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MediaListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择伴奏
 */

@FragmentName("SelectAccompanimentFragment")
public class SelectAccompanimentFragment extends BaseResponseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {

	private View emptyView;
	private String groupNumber;
	private String messageType;
	private CategoryLogic mediaService;
	private MGSwipeRefreshListView listView;
	private MediaAdapter adapter;
	private List<Media> mediaList;
	/**
	 * Next-page flag from the last network reply; null or DISABLED turns load-more off, and cache
	 * loads leave it unchanged.
	 */
	private Integer hasMore;
	/**
	 * Current page reported by the last network reply, or 0 if absent; onLoadMore sends it as the
	 * cursor.
	 */
	private Integer pageCursor;

	/**
	 * fromCache marks the cached copy read at start-up: it adds rows but never clears the list or
	 * overwrites the paging fields.
	 */
	private void appendMedia(MediaListResp r, boolean fromCache) {
		List<Media> list = r.getMedias();
		if (list != null && !list.isEmpty()) {
			if (mediaList == null) {
				mediaList = new ArrayList<Media>();
			}
			// A network reply reporting current page 2 replaces the list instead of appending,
			// which drops rows shown from the cache; replies with other pages append.
			if (!fromCache && r.getCurrentPage() != null && r.getCurrentPage() == 2) {
				mediaList.clear();
			}
			mediaList.addAll(list);
		}
	 	// The empty view follows the merged list, so an empty reply after cached rows keeps them
	 	// visible.
	 	if (mediaList == null || mediaList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		listView.finishRefresh();
		if (!fromCache) {
			pageCursor = r.getCurrentPage() == null ? 0 : r.getCurrentPage();
			hasMore = r.getHasNextPage();
		}
		// While hasMore is still null, as after a cache-only load, load-more is disabled and
		// hidden.
		if (hasMore == null || hasMore.equals(Constants.EnableFlag.DISABLED)) {
			listView.setCanLoadMore(false);
			listView.setNoMore(null);
			listView.setLoadMoreVisible(false);
		} else {
			listView.setCanLoadMore(true);
		}

		MediaAdapter adapter = getAdapter();
		adapter.setItems(mediaList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends a null cursor, the category name and true, where onLoadMore sends pageCursor, an empty
	 * category and false.
	 */
	private void loadMedia(String category) {
		initHandler();
		getService().requestAccompanimentMusic(getUserId(), groupNumber, null, true, category, new WeakRefResponseListener(this));
	}

	private CategoryLogic getService() {
		if (mediaService == null) {
			mediaService = new CategoryLogic(getActivity().getApplicationContext());
		}
		return mediaService;
	}

	private MediaAdapter getAdapter() {
		if (adapter == null) {
			adapter = new MediaAdapter(getActivity());
		}
		return adapter;
	}

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_pull_list_view, container, false);
	}

	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}

		Request request = response.getRequestInfo();
		switch (request.getRequestId()) {
			case 1309:
				dismissProgress();
				MediaListResp r = (MediaListResp) response.getData();
				// On failure the list and paging state stay as they were, and the empty view
				// appears only when no rows, not even cached ones, are shown.
				if (r == null || r.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
					listView.finishRefresh();
					if (mediaList == null || mediaList.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					}
					return;
				}
				appendMedia(r, false);
				break;

			default:
				// Other request ids go to the base class unchanged.
				super.handleResponse(response);
				break;
		}

	}
	@Override
	public void onRefresh(MGSwipeRefreshListView ptrListView) {
	}

	@Override
	public void onLoadMore(MGSwipeRefreshListView ptrListView) {
		initHandler();
		// initHandler runs before each request, as it does in loadMedia.
		getService().requestAccompanimentMusic(getUserId(), groupNumber, pageCursor, false, "", new WeakRefResponseListener(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The key is built from the user, groupNumber and the cache name, with every other part
		// empty; a cache stored under a different key is not found.
		String key = CategoryLogic.buildCategoryFileName(getUserId(),
				groupNumber, "", "accompaniment_audio_cache",
				"", "","", "");
		MediaListResp r = Utility.loadCacheJson(getActivity(), getUserId(), key, MediaListResp.class);
		if (r != null) {
			appendMedia(r, true);
		}

		// Fresh data is requested even when the cache loaded, and its reply is merged through
		// appendMedia.
		loadMedia("accompaniment_audio_cache");
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		}else if(id == R.id.value){
			Media media = (Media)v.getTag();
			if(media != null) {
				String json = media.toJsonString();
				if( !StringUtils.isEmpty(json)){
					Intent intent = NormalActivity.buildTextInputIntent(getActivity(), json);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments must be set before onCreate runs; group_number feeds both the cache key and
		// every request.
		groupNumber = bundle.getString("group_number");
		messageType = bundle.getString("message_type");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent instanceof ListView) {
			ListView listView = (ListView) parent;
			// With no header views, realPosition equals position and nothing is skipped.
			int realPosition = position - listView.getHeaderViewsCount();
			if (realPosition < 0) {
				return;
			}
		}
		Media item = (Media) parent.getItemAtPosition(position);
		if (null != item) {
			String json = item.toJsonString();
			if( !StringUtils.isEmpty(json)){
				// The result carries only the JSON under "text"; an item whose JSON is empty is
				// ignored.
				Intent data = new Intent();
				data.putExtra("text", json);
				setResultAndFinish(data);
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setFragmentTitleRes(this, R.string.select_accompaniment_music_title);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

		emptyView = view.findViewById(R.id.empty_view);
		listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setCanRefresh(false);
		listView.setAdapter(getAdapter());
	}

	public class MediaAdapter extends GenericListAdapter<Media> {

		public MediaAdapter(Context context) {
			super(context);
		}

		private int getDividerDrawable(boolean all) {
			return all ? R.drawable.bg_pref_item_divider :
					R.drawable.bg_pref_item_divider_none;
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.pref_template_item, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.valueView = (TextView) convertView.findViewById(R.id.value);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Media item = getItem(position);

			holder.arrowView.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.titleView.setSingleLine(false);
			String fileName = item.getFileName();
			// The title is set only when the item has a file name, and it is shown without its
			// extension.
			if(!StringUtils.isEmpty(fileName)){
				holder.titleView.setText(StringUtils.nullToEmpty(Utility.stripFileExtension(fileName)));
			}

			String fileId = item.getFileId();
			// The listen text appears only when the item has a file id. The tag lets onClick find
			// the item, and the fragment itself handles the click.
			holder.valueView.setText(StringUtils.isEmpty(fileId) ? "" : getString(R.string.listen_background_music));
			holder.valueView.setTextColor(getActivity().getResources().getColor(R.color.link_text));
			holder.valueView.setOnClickListener(SelectAccompanimentFragment.this);
			holder.valueView.setTag(item);

			// The last row gets the background without a divider, and every other row gets the
			// divider one.
			if (position == getCount() - 1) {
				convertView.setBackgroundResource(getDividerDrawable(false));
			} else {
				convertView.setBackgroundResource(getDividerDrawable(true));
			}

			return convertView;
		}

		public class ViewHolder {
			TextView titleView;
			TextView contentView;
			TextView valueView;
			ImageView arrowView;
		}

	}
}
