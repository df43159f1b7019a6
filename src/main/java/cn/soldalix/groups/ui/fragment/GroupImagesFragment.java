/*
 * Shows a group's images in a pull-to-refresh grid with month headers, and lets members open them
 * in a viewer or pick new ones to publish. Pull-down requests the first page and pull-up requests
 * the next page through MessageManager. handleResponse appends the results to images, rebuilds the
 * header-interleaved items list with insertDateHeaders and passes it to showImages. The adapter's
 * view types and onItemClick's index mapping both depend on items mixing Media and Calendar
 * entries.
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
import android.widget.AdapterView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.MediaPage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 群图片
 *
 */
@FragmentName("GroupImagesFragment")
public class GroupImagesFragment extends BaseResponseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

	private String groupId;
	private String groupNumber;
	private String groupName;
	private String groupType;

	private PullToRefreshGridView gridView;
	private ImageGridAdapter adapter;
	private MessageManager groupApi;

	/**
	 * Kept so that onDestroyView can cancel the last page request still in flight.
	 */
	private Call<MediaPage> loadCall;

	/**
	 * Paging cursor from the last response. onPullUpToRefresh only requests more when lastId is
	 * positive and lastFlag equals EnableFlag.ENABLED.
	 */
	private Integer lastFlag;
	private Integer lastId;

	/**
	 * images holds only the Media received across pages; items is the display list built from a
	 * copy of it with Calendar headers added, and is what the adapter and onItemClick read.
	 */
	private ArrayList<Media> images;
	private ArrayList items;

	private View emptyView;

	@Override
	@Nullable
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_images, container, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResponse(Response response) {
		// A response can arrive after the fragment is detached, when its views and activity must
		// not be touched.
		if (!isAdded()) {
			return;
		}

		Request r = response.getRequestInfo();
		int requestId = r.getRequestId();
		switch (requestId) {
			case 1025: {
				MediaPage page = (MediaPage) response.getData();
				// A missing page or a code other than 1 shows an error and leaves the list and
				// paging cursor unchanged.
				if (page == null || page.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
					return;
				}

				MessageManager.GroupImageQuery query = (MessageManager.GroupImageQuery) r.getData();
				List<Media> result = page.getMedias();

				// A query index of zero or less marks a first-page load, since pull-down passes
				// null, so earlier pages are dropped before appending.
				if (query.getIndex() <= 0 && images != null) {
					images.clear();
				}

				ArrayList items = this.items;

				if (result != null && !result.isEmpty()) {
					if (images == null) {
						images = new ArrayList<Media>();
					}
					images.addAll(result);

					// insertDateHeaders adds headers to the list it gets and removes nulls from
					// it, so it gets a copy and images stays free of headers.
					ArrayList<Media> copyImages = new ArrayList<Media>();
					copyImages.addAll(images);
					items = insertDateHeaders(getActivity(), copyImages, true);
				}

				// The old display list is emptied when a new one replaces it, or when a first-page
				// load returns nothing. In that second case items is still the same object, so the
				// grid ends up empty and the empty view shows.
				if ((query.getIndex() <= 0 ||
						(result != null && !result.isEmpty())) &&
						this.items != null) {
					this.items.clear();
				}
				this.items = items;

				showImages(items);

				lastId = (page.getCurrentPage() == null ? 0 : page.getCurrentPage());
				lastFlag = page.getHasNextPage();
				if (gridView.isRefreshing()) {
					gridView.onRefreshComplete();
				}

				// Pull-up is offered only when at least one image is loaded.
				if (images == null || images.isEmpty()) {
					if (gridView.getMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
						gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					if (gridView.getMode() != PullToRefreshBase.Mode.BOTH) {
						gridView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			}
			break;
			default:
				super.handleResponse(response);
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		loadCall = groupApi.queryGroupImages(groupId,
				groupNumber, (Integer) null, new WeakRefResponseListener(this));
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With no further page, the indicator is stopped here because no request will complete it.
		if (lastId > 0 && lastFlag != null && lastFlag.equals(Constants.EnableFlag.ENABLED)) {
			loadCall = groupApi.queryGroupImages(groupId, groupNumber, lastId, new WeakRefResponseListener(this));
		} else if (gridView.isRefreshing()) {
			gridView.onRefreshComplete();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initHandler();
		groupApi = MessageManager.getInstance(getActivity().getApplicationContext());

		onPullDownToRefresh(gridView);
		gridView.setRefreshing();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}

		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
			// Request code 0 is the SelectImages launch from onClick. A camera capture path, used
			// only if the file exists, or a non-empty array of picked paths opens PublishMessage
			// for this group with those images.
			case 0:
				if (data != null) {
					if (data.hasExtra("capture_path")) {
						String capturePath = data.getStringExtra("capture_path");
						if (!StringUtils.isEmpty(capturePath) && new File(capturePath).exists()) {
							Intent intent = PublishMessage.buildIntent(getActivity(),
									groupId,
									groupNumber,
									groupName,
									groupType);
							PublishMessage.setImages(intent, new String[]{capturePath});
							startActivity(intent);
						}

					} else if (data.hasExtra("selected_paths")) {
						String[] paths = data.getStringArrayExtra("selected_paths");
						if (paths != null && paths.length > 0) {
							Intent intent = PublishMessage.buildIntent(getActivity(),
									groupId,
									groupNumber,
									groupName,
									groupType);
							PublishMessage.setImages(intent, paths);
							startActivity(intent);
						}
					}
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.add || id == R.id.title_right_img_btn) {
			// No preselected paths, camera enabled; the result returns to onActivityResult under
			// request code 0.
			Intent intent = SelectImages.createIntentWithPaths(getActivity(), null);
			SelectImages.putCaptureEnabled(intent, true);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			groupId = args.getString("group_id");
			groupNumber = args.getString("group_number");
			groupName = args.getString("group_name");
			groupType = args.getString("group_type");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (images != null) {
			images.clear();
		}
		if (items != null) {
			items.clear();
		}
		if (loadCall != null) {
			loadCall.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (items == null || items.isEmpty()) {
			return;
		}

		// Collects only the Media entries for the viewer and turns the tapped position, which also
		// counts headers, into an index in that list. For items [header, A, B, header, C], tapping
		// position 4 opens C at index 2.
		try {
			ArrayList<ViewImage> images = new ArrayList<ViewImage>();
			int i = 0;
			int index = 0;
			for (Object obj : items) {
				i++;
				if (obj instanceof Media) {
					Media media = (Media) obj;
					ViewImage viewImage = new ViewImage();
					viewImage.setRemoteUri(media.getFileId());
					images.add(viewImage);
					if ((i - 1) == position) {
						index = images.size() - 1;
					}
				}
			}

			Intent intent = ViewImages.createImageListIntent(getActivity(), images, index);
			ViewImages.putSaveEnabled(intent, true);
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		UIAction.setFragmentTitleRes(this, R.string.group_images_title);

		if (groupName != null) {
			UIAction.setSubTitleText(this, groupName);
		}

		gridView = (PullToRefreshGridView) view.findViewById(R.id.grid);
		gridView.setOnRefreshListener(this);
		gridView.setShowIndicator(false);
		gridView.setPullToRefreshOverScrollEnabled(false);
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gridView.setOnItemClickListener(this);
		// The adapter outlives a destroyed view, so it is reattached to the new grid; on first
		// creation showImages creates it.
		if (adapter != null) {
			gridView.setAdapter(adapter);
		}

		// Only group types "1" and "2" get both add buttons; for other types the add view is
		// hidden.
		if ("1".equals(groupType) || "2".equals(groupType)) {
			view.findViewById(R.id.add).setOnClickListener(this);
			UIAction.setRightImageButton(view, R.drawable.ic_add, this);
		} else {
			view.findViewById(R.id.add).setVisibility(View.GONE);
		}

		emptyView = view.findViewById(R.id.empty_view);
		if (emptyView != null) {
			UIAction.setEmptyIcon(emptyView, R.drawable.ico_pic);
			UIAction.setEmptyTextRes(emptyView, R.string.empty_image_text);
		}
	}

	/**
	 * The empty view shows when the list is null or empty.
	 */
	private void showImages(ArrayList list) {
		if (adapter == null) {
			adapter = new ImageGridAdapter(getActivity());
			adapter.setItems(list);
			gridView.setAdapter(adapter);
		} else {
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
		}

		if (emptyView != null) {
			if (list == null || list.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A Media entry renders as a square-scaled thumbnail and a Calendar entry as a year and month
	 * header. The two view types keep recycled views matched to their holders, and isEnabled makes
	 * headers not clickable.
	 */
	private class ImageGridAdapter extends GenericListAdapter {

		public ImageGridAdapter(Context context) {
			super(context);
		}

		@Override
		public View createItemView(int pos, View v, ViewGroup parent) {
			View view = v;
			ImageViewHolder holder;
			switch (getItemViewType(pos)) {
				case 0:
					if (view == null) {
						view = getInflater().inflate(R.layout.group_images_grid_image_item,
								parent, false);
						holder = new ImageViewHolder();
						view.setTag(holder);
						holder.imageView = (AdapterOptimizedImageView) view.findViewById(R.id.image);
						holder.imageView.setHeightScale(1.0f);
					} else {
						holder = (ImageViewHolder) view.getTag();
					}
					Media e = (Media) getItem(pos);
					if (e == null) {
						break;
					}

					String fileId = e.getFileId();
					// Clears the recycled view so it does not keep another row's thumbnail.
					if (fileId == null) {
						holder.imageView.clearImage();
						break;
					}

					holder.imageView.setImageUri(ServerUrls.toThumbUrl(fileId));

					break;

				case 1:
					DateViewHolder dateHolder;
					if (view == null) {
						view = getInflater().inflate(R.layout.group_images_grid_date_item,
								parent, false);
						dateHolder = new DateViewHolder();
						view.setTag(dateHolder);
						dateHolder.yearView = (TextView) view.findViewById(R.id.year);
						dateHolder.monthView = (TextView) view.findViewById(R.id.month);
					} else {
						dateHolder = (DateViewHolder) view.getTag();
					}
					Calendar cal = (Calendar) getItem(pos);
					if (cal != null) {
						dateHolder.yearView.setText(String.valueOf(cal.get(Calendar.YEAR)));
						// Calendar.MONTH is zero-based, hence the +1.
						dateHolder.monthView.setText(GroupImagesFragment.this.getString(R.string.date_fmt_mm,
								Integer.valueOf(cal.get(Calendar.MONTH) + 1)));
					}
					break;

				default:
					break;
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Object o = getItem(position);
			return o instanceof Calendar ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == 0;
		}

		class ImageViewHolder {
			AdapterOptimizedImageView imageView;
		}

		class DateViewHolder {
			TextView yearView;
			TextView monthView;
		}
	}

	/**
	 * Inserts a Calendar header before the first Media of each month key, taken as the first seven
	 * characters of the create time, and drops null entries. Header positions are computed in the
	 * final list's indexes and inserted in ascending order, so each one lands in place.
	 * sourceOrder also puts a header before the first group.
	 */
	private ArrayList insertDateHeaders(Context context, ArrayList list, boolean sourceOrder) {
		if (list == null || list.isEmpty()) {
			return list;
		}
		// 在每个月份的第一张图片前插入日期头
		Iterator it = list.iterator();
		int pos = -1;
		String prevDate = null;
		LinkedHashMap<Integer, Calendar> dateHeaderPos = null;
		while (it.hasNext()) {
			Media media = (Media) it.next();
			if (media == null) {
				it.remove();
				continue;
			}

			// pos is the entry's index in the final list, and it is bumped again after each
			// header. For A and B sharing a key, then C with a new key: header 0, A 1, B 2, header
			// 3, C 4.
			pos++;
			String date = media.getCreateTime();
			if (date == null || date.length() < 1) {
				continue;
			}

			String currentDate = date.substring(0, Math.min(7, date.length()));
			String insertDate = null;
			int insertPos = -1;

			if (prevDate == null && sourceOrder) {
				insertDate = currentDate;
				insertPos = pos;
			} else if (prevDate != null && !prevDate.equals(currentDate)) {
				insertDate = currentDate;
				insertPos = pos;
			}

			// prevDate is updated before parsing, so if the date does not parse, that month gets
			// no header at all.
			prevDate = currentDate;
			if (insertPos >= 0 && insertDate != null) {
				Date instance = DateTimeUtil.parseGmtTime(context, date);
				if (instance == null) { // 日期有错误
					continue;
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(instance);
				if (dateHeaderPos == null) {
					dateHeaderPos = new LinkedHashMap<Integer, Calendar>();
				}
				dateHeaderPos.put(pos++, cal);
			}
		}

		if (dateHeaderPos != null && !dateHeaderPos.isEmpty()) {
			for (Map.Entry<Integer, Calendar> e : dateHeaderPos.entrySet()) {
				Integer pos2 = e.getKey();
				Calendar cal = e.getValue();
				list.add(pos2, cal);
			}
			dateHeaderPos.clear();
		}

		return list;
	}
}
