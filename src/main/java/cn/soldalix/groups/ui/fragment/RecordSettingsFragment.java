/*
 * Lets the user build an ordered page list for a recording, shown in a two-column grid whose last
 * entry is always an "add" placeholder. Pages arrive as local image paths, or as server file ids
 * obtained from a picture-list request after a resource-library PPT is chosen or local PPT files
 * are uploaded one by one. Upload and list responses come back through handleResponse, which
 * updates the shared imagePaths list and the adapter. On "done", remote pages missing from the
 * image loader's disk cache are downloaded on an executor that posts message 1 when its queue
 * drains, and handleMessage then opens the viewer with full URLs and the chosen orientation.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.loader.MediaStoreHelper.MediaItem;
import cn.soldalix.groups.logic.loader.MediaStoreHelper.MediaItemList;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp.CourseItem;
import cn.soldalix.groups.logic.transport.data.FileListResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ItemTouchCallback;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@FragmentName(value = "RecordSettingsFragment")
public class RecordSettingsFragment extends BaseResponseFragment implements
		DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, Handler.Callback,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, OptionsDialog.OnItemSelectListener, BackPressHandler {
	/**
	 * Keys and values are both the local file path; an entry is removed once its upload succeeds,
	 * so an empty map means the upload chain is done.
	 */
	private HashMap<String, String> uploadMap;//将要上传的ppt list
	/**
	 * Maps each uploaded local path to the remote file id returned by the upload response.
	 */
	private HashMap<String, String> uploadedPathMap;//已经上传的ppt
	private RecyclerView gridView;
	private TextView orderTip;
	private CheckBox orientationCheckBox;
	private TextView orientationText;
	/**
	 * Holds local paths, full URLs or bare server file ids (strings with no '/'); once
	 * onActivityCreated has run, the placeholder defaultImagePath is kept as the last entry.
	 */
	private ArrayList<String> imagePaths;
	private GridAdapter gridAdapter;
	private String chapterInfoText;
	private String messageType;//消息类型
	/**
	 * Path part of the android.resource URI for the add icon; it contains '/' and does not start
	 * with "http", so it is never resolved or downloaded.
	 */
	private String defaultImagePath;
	private CustomDialog confirmDialog;
	/**
	 * Pages from the last local PPT selection; their order sets the order of ids in the
	 * picture-list query.
	 */
	private ArrayList<MediaItem> pptPages;
	/**
	 * Resource-source fields filled by applyPptInfo and passed to the resource chooser intent.
	 */
	private String sourceType;
	private String sourceIdA;
	private String sourceIdB;
	private String sourceUrl;
	private String groupType;
	private String groupName;
	private String groupNumber;
	private String groupId;
	private OptionsDialog addMenuDialog;

	private Handler handler;
	private ProgressDialog progressDialog;
	private ThreadPoolExecutor downloadExecutor;
	/**
	 * Set while a download batch is running so a second tap on "done" is ignored; cleared by
	 * onCancel and onDismiss.
	 */
	private boolean downloading;
	private class GridItemViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public AdapterOptimizedImageView imageView;
		public ImageView maskView;
		public ImageView deleteView;
		private TextView pageNumberText;
		public ImageView addView;

		/**
		 * Constructor
		 *
		 * @param itemView the root view
		 */
		public GridItemViewHolder(View itemView) {
			super(itemView);
			rootView = itemView.findViewById(R.id.image_root_view);
			imageView = (AdapterOptimizedImageView) itemView.findViewById(R.id.image);
			imageView.setHeightScale(1.0f);
			maskView = (ImageView) itemView.findViewById(R.id.mask);
			deleteView = (ImageView) itemView.findViewById(R.id.delete);
			pageNumberText = (TextView) itemView.findViewById(R.id.page_number);
			addView = (ImageView) itemView.findViewById(R.id.add);
		}
	}

	/**
	 * Binds imagePaths to the grid and handles drag reordering through ItemTouchCallback; it
	 * shares the same list instance as the fragment.
	 */
	private class GridAdapter extends RecyclerView.Adapter implements ItemTouchCallback.DragListener {

		private LayoutInflater inflater;
		private Context context;
		private View.OnClickListener itemClickListener;
		private ArrayList<String> imagePaths;

		/**
		 * Constructor
		 *
		 * @param context The current context.
		 */
		public GridAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * The delete button and image root are tagged with the item view so onClick can look up
		 * the adapter position; the add button needs no tag. The resource argument is not used.
		 */
		public GridItemViewHolder createItemView(ViewGroup parent, int resource) {
			View view = inflater.inflate(R.layout.record_settings_grid_item, parent, false);
			View deleteView = view.findViewById(R.id.delete);
			deleteView.setTag(view);
			deleteView.setOnClickListener(itemClickListener);
			deleteView = view.findViewById(R.id.add);
			deleteView.setOnClickListener(itemClickListener);
			deleteView = view.findViewById(R.id.image_root_view);
			deleteView.setTag(view);
			deleteView.setOnClickListener(itemClickListener);
			return new GridItemViewHolder(view);
		}

		/**
		 * Rebinds every item after a drag ends so the "P n" page labels match the new order.
		 */
		@Override
		public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			notifyDataSetChanged();
		}

		@Override
		public void onDragMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,RecyclerView.ViewHolder target, int fromPos, int toPos) {
			// 末尾的添加按钮始终保持在最后
			if (viewHolder.getAdapterPosition() == imagePaths.size() - 1) {
				toPos = imagePaths.size() - 1;
			} else if (viewHolder.getAdapterPosition() != imagePaths.size() - 1
					&& toPos == imagePaths.size() - 1) {
				toPos = fromPos;
			}
			Collections.swap(imagePaths, fromPos, toPos);
			notifyItemMoved(fromPos, toPos);
		}

		public void setItemClickListener(View.OnClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
		}

		/**
		 * Bare ids (no '/') are shown through their thumbnail URL; local paths and URLs are used
		 * as they are.
		 */
		public void bindItemView(GridItemViewHolder holder, int position) {
			String path = imagePaths.get(position);
			if (!StringUtils.isEmpty(path)) {
				if (path.indexOf('/') < 0) {
					path = ServerUrls.toThumbUrl(path);
				}
			}
			holder.imageView.setImageUri(path);
			if (imagePaths == null || imagePaths.isEmpty()) {
				return;
			}
			// The root view is hidden for the placeholder: when the list holds only it, or at the
			// last position. Other items get a 1-based label, e.g. position 0 shows "P1".
			if (imagePaths.size() == 1) {
				holder.rootView.setVisibility(View.GONE);
			} else if (imagePaths.size() > 1 && position == imagePaths.size() - 1) {
				holder.rootView.setVisibility(View.GONE);
			} else {
				holder.rootView.setVisibility(View.VISIBLE);
				String text = String.valueOf("P" + (position + 1));
				holder.pageNumberText.setText(StringUtils.nullToEmpty(text));
			}
		}

		public void setImagePaths(ArrayList<String> imagePaths) {
			this.imagePaths = imagePaths;
		}

        @Override
        public int getItemCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItemView((GridItemViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemView(parent, viewType);
		}
	}

	/**
	 * Adds the same spacing on all four sides of every grid item.
	 */
	private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;
		private Paint dividerPaint;
		/**
		 * The public constructor
		 */
		public GridSpacingDecoration() {
			spacing = getResources().getDimensionPixelSize(R.dimen.record_settings_grid_vertical_spacing);
			dividerPaint = new Paint();
			dividerPaint.setColor(getResources().getColor(R.color.record_settings_grid_divider));
			dividerPaint.setStrokeWidth(1.f);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.set(spacing, spacing, spacing, spacing);
		}
	}

	/**
	 * Tracks running tasks with beforeExecute and afterExecute and posts message 1 once the queue
	 * is empty and no task is active. With the unbounded queue used here the pool stays at its
	 * single core thread, so tasks run one after another.
	 */
	private class ImageDownloadExecutor extends ThreadPoolExecutor {
		private BlockingQueue<Runnable> queue;
		private int activeCount;

		public ImageDownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> queue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue);
			this.queue = queue;
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			// afterExecute runs even when the task throws, so the count still drops and the
			// completion message can still be sent.
			activeCount--;
			if (queue.size() < 1 && activeCount < 1 && handler != null) {
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
			activeCount++;
		}
	}

	/**
	 * Loads one image synchronously so the image loader stores it in its disk cache; the bitmap
	 * itself is discarded.
	 */
	private class DownloadImageRunnable implements Runnable {

		private DisplayImageOptions options;
		private ImageSize imageSize;
		private String url;

		public DownloadImageRunnable(DisplayImageOptions options, ImageSize imageSize, String url) {
			this.options = options;
			this.imageSize = imageSize;
			this.url = url;
		}

		@Override
		public void run() {
			// Without mounted external storage nothing is fetched; handleMessage later reports the
			// image as missing.
			if (!FileUtil.isExternalStorageMounted()) {
				return;
			}
			ImageLoader imageLoader = ImageDisplayUtils.getImageLoader();
			imageLoader.loadImageSync(url, imageSize, options);
			File cacheFile = DiskCacheUtils.findInCache(url, imageLoader.getDiskCache());
			// If the first load left no non-empty cache file, the load is tried exactly once more.
			if (cacheFile == null || !cacheFile.exists() || cacheFile.length() < 1) {
				imageLoader.loadImageSync(url, imageSize, options);
			}
		}

		@Override
		public String toString() {
			return "DownloadImageRunnable: " + url;
		}
	}

	/**
	 * Course type "28" selects source type "1" and stores the id in sourceIdB; any other type
	 * selects "2" and stores it in sourceIdA. A null id becomes "", the url is copied in both
	 * cases, and a null item changes nothing.
	 */
	private void applyPptInfo(CourseItem item) {
		if (item != null) {
			if ("28".equals(item.getType())) {
				sourceType = "1";
				String idB = item.getId() == null ? "" : String.valueOf(item.getId());
				sourceIdB = idB;
				sourceUrl = item.getUrl();
			} else {
				sourceType = "2";
				String id = item.getId() == null ? "" : String.valueOf(item.getId());
				sourceIdA = id;
				sourceUrl = item.getUrl();
			}
		}
	}

	@Override
	@Nullable
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.record_settings, container, false);
	}

	@Override
	protected void handleResponse(Response response) {
		super.handleResponse(response);
		if (isAdded()) {
			Request request = response.getRequestInfo();
			int requestId = request.getRequestId();
			switch (requestId) {
				// On success the local path moves from uploadMap to uploadedPathMap and
				// uploadPendingImages runs again, uploading the next file or, when none are left,
				// asking for the picture list.
				case 768: {
					FileResp resp = (FileResp) response.getData();
					if (resp != null && resp.getCode() == 1) {
						FileResp.FileInfo info = resp.getFile();
						if (info != null && !StringUtils.isEmpty(info.getId())) {
							String remoteFilePath = info.getId();
							FileManager.UploadParams params = (FileManager.UploadParams) request.getData();
							String filePath = params.getFilePath();//获取本地文件路径
							//移除正在上传的文件，并将对应的远程路径存入已上传的map中
							if (uploadMap.containsKey(filePath)) {
								uploadMap.remove(filePath);
							}
							if (uploadedPathMap == null) {
								uploadedPathMap = new HashMap<String, String>();
							}
							uploadedPathMap.put(filePath, remoteFilePath);
							uploadPendingImages();//循环进行PPT上传
						} else {
							showLongToastRes(R.string.action_failed);
							dismissProgress();
						}
					} else {
						// On failure the chain stops; files still in uploadMap are not retried.
						showLongToastRes(R.string.action_failed);
						dismissProgress();
						UIAction.showResponseError(this, getActivity(), response, 0);
					}
					break;
				}
				// Each marked file carries a JSON array of file details in its mark; a mark that
				// fails to parse is logged and skipped, and the others are still used.
				case 7430: {
					dismissProgress();
					FileListResp resp = (FileListResp) response.getData();
					if (resp != null && resp.getCode() == 1) {
						List<FileListResp.MarkedFile> files = resp.getFiles();
						if (files != null && !files.isEmpty()) {
							Type type = new TypeToken<ArrayList<FileListResp.FileDetail>>() {}.getType();
							for (FileListResp.MarkedFile markedFile : files) {
								String mark = markedFile.getMark();
								if (StringUtils.isEmpty(mark)) {
									continue;
								}
								List<FileListResp.FileDetail> fileDetails;
								try {
									fileDetails = GsonUtil.getGson().fromJson(mark, type);
								} catch (Exception e) {
									FileLogger.logError("RecordSettingsFragment", "mark fromJson error", e);
									continue;
								}
								if (fileDetails == null || fileDetails.isEmpty()) {
									continue;
								}
								for (FileListResp.FileDetail detail : fileDetails) {
									if (detail == null) {
										continue;
									}
									String img = detail.getId();
									if (StringUtils.isEmpty(img)) {
										continue;
									}
									if (imagePaths == null) {
										imagePaths = new ArrayList<String>();
									}
									// Picture ids already in the list are not added twice.
									if (!imagePaths.contains(img)) {
										imagePaths.add(img);
									}
								}
							}
							//判断集合中有默认图片，先删掉，再添加加号图标到队列末尾
							if (imagePaths.contains(defaultImagePath)) {
								imagePaths.remove(defaultImagePath);
							}
							// The placeholder is appended after the new ids, so the list is never
							// empty here and the order tip is shown.
							imagePaths.add(defaultImagePath);
							gridAdapter.setImagePaths(imagePaths);
							gridAdapter.notifyDataSetChanged();
							//判断图片队列是否为空，是否展示排序提醒
							orderTip.setVisibility(imagePaths == null || imagePaths.isEmpty() ? View.GONE : View.VISIBLE);

						}
					} else {
						UIAction.showResponseError(this, getActivity(), response, 0);
					}
					break;
				}
				default:
					super.handleResponse(response);
					break;
			}
		}
	}

	/**
	 * Must be called with a non-empty map: the first uploadPendingImages call then uploads instead
	 * of querying with an uploadedPathMap that does not exist yet.
	 */
	private void setUploadMap(HashMap<String, String> map) {
		uploadMap = map;
		//调用PPT上传
		uploadPendingImages();
	}

	/**
	 * Drives the upload chain one file at a time; each upload response re-enters this method
	 * through handleResponse.
	 */
	private void uploadPendingImages() {
		if (uploadMap == null || uploadMap.isEmpty()) {
			//没有PPT 则查询接口
			StringBuilder sb = new StringBuilder();
			for (MediaItem item : pptPages) {
				String path = item.getPath();
				// Pages whose file vanished or whose upload never succeeded are left out of the
				// query.
				if (new File(path).exists() && uploadedPathMap.containsKey(path)) {//仅处理现存文件
					sb.append(uploadedPathMap.get(path)).append(",");
				}
			}
			if (sb.length() > 0) {
				// Drops the trailing comma, e.g. ids "a" and "b" give "a,b"; the response arrives
				// as request 7430.
				sb.deleteCharAt(sb.length() - 1);
				initHandler();
				showProgress(R.string.loading_data, true);
				new VcManager(getActivity().getApplicationContext()).loadVcPictureList(getUserId(), sb.toString(), new WeakRefResponseListener(this));
			}
		} else {
			//取map里的第一条数据
			String pendingPath = uploadMap.entrySet().iterator().next().getValue();
			initHandler();
			showProgress(R.string.view_group_image_avatar_uploading, false);
			FileManager.getInstance(getActivity()).uploadFileWithProgress(pendingPath, null, null, null, new WeakRefResponseListener(this));
		}
	}

	/**
	 * Opens the resource library in PPT selection mode using the source fields set by
	 * applyPptInfo; the result returns as request code 5.
	 */
	private void openPptChooser() {
		Intent intent = ResourceMainTab.createIntent(getActivity(), sourceType, "1072", groupType);
		intent.putExtra("group_name", groupName);
		ResourceMainTab.putGroupNumber(intent, groupNumber);
		ResourceMainTab.putVersionInfo(intent, sourceIdA, sourceIdB, sourceUrl);
		ResourceMainTab.putSelected(intent, true);
		ResourceMainTab.putMediaType(intent, "ppt");
		CourseResourceLibMessageFragment.setAddPptMode(true);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
		if (addMenuDialog == dialog) {
			int id = item.getId();
			if (id == 0) {
				startActivityForResult(SelectImages.createIntent(getActivity()).putExtra("group_type", groupType)
						.putExtra("message_type", messageType), 4);
			} else if (id == 1) {
				Intent intent;
				// Group type "23" opens the resource tab with full group info; other groups open
				// the group resource screen, both set to PPT selection.
				if ("23".equals(groupType)) {
					intent = ResourceMainTab.createIntent(getActivity(), sourceType, "1072", groupType);
					ResourceMainTab.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, "1072");
					ResourceMainTab.putSelected(intent, true);
				} else {
					intent = NormalActivity.createGroupResourceIntent(getActivity(), groupId, groupNumber, groupName, groupType, "1072");
				}
				ResourceMainTab.putSelectPpt(intent, true);
				ResourceMainTab.putMediaType(intent, "ppt");
				CourseResourceLibMessageFragment.setAddPptMode(true);
				startActivityForResult(intent, 5);
			} else if (id == 2) {
				Intent intent = FileChooseMainTab.createIntent(getActivity(), getString(R.string.selcet_local_ppt_file),"");
				intent.putExtra("is_selcet_ppt", true);
				FileChooseMainTab.putSingle(intent, true);
				startActivityForResult(intent, 7);
			}
		}
	}

	/**
	 * Downloads every remote page not yet in the disk cache, then finishes via handleMessage; if
	 * nothing needs downloading it finishes at once.
	 */
	protected synchronized void submitImages() {
		//当用户点击完成得时候，遍历控件图片队列，如果当前队列中的图片不存在于本地缓存的话，则添加进下载列表中，继续下载
		if (imagePaths == null || imagePaths.isEmpty() || imagePaths.size() == 1) {
			showLongToastRes(R.string.record_settings_err_empty_list);
			return;
		}
		if (!Utility.checkSdcardAvailable(getActivity())
				|| downloading) {
			return;
		}
		// Set only after the storage check passes, so a failed check leaves "done" usable.
		downloading = true;
		boolean newDownload = false;
		LinkedBlockingQueue<Runnable> blockingQueue = null;
		ImageDownloadExecutor executor = null;
		ImageSize imageSize = null;
		DisplayImageOptions options = null;
		for (String s : imagePaths) {
			if (StringUtils.isEmpty(s)) {
				continue;
			}
			// Bare ids are resolved to full file URLs; local paths and the placeholder do not
			// start with "http" and are skipped.
			String url = (s.indexOf('/') < 0 ? ServerUrls.resolveFileUrl(s) : s);
			if (!url.startsWith("http")) {
				continue;
			}
			File cacheFile = DiskCacheUtils.findInCache(url, ImageDisplayUtils.getImageLoader().getDiskCache());
			if (cacheFile != null && cacheFile.exists() && cacheFile.length() >= 1) {
				continue;
			}
			newDownload = true;
			if (handler == null) {
				handler = new Handler(this);
			}
			if (blockingQueue == null) {
				blockingQueue = new LinkedBlockingQueue<Runnable>();
			}
			// The executor, queue, options and size are built lazily, so none exist when every
			// image is already cached.
			if (executor == null) {
				executor = new ImageDownloadExecutor(1, 5, 1L,
						TimeUnit.SECONDS, blockingQueue);
			}
			downloadExecutor = executor;
			if (options == null) {
				options = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
						.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
						.considerExifParams(true).build();
			}
			// The long screen side is used as width and the short side as height, e.g. 1080x1920
			// gives ImageSize(1920, 1080), a landscape target.
			if (imageSize == null) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				imageSize = new ImageSize(Math.max(width, height),
						Math.min(width, height));
			}
			downloadExecutor.execute(new DownloadImageRunnable(options,
					imageSize, url));
		}

		// The progress dialog reports cancel and dismiss to this fragment, and both shut the
		// executor down.
		if (newDownload) {
			progressDialog = UIAction.newProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.record_settings_downloading_images));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(this);
			progressDialog.setOnDismissListener(this);
			progressDialog.show();
		} else {
			finishWithImages();
		}
	}

	/**
	 * Drops the placeholder, turns bare ids into full URLs and hands the ordered list and the
	 * orientation checkbox state to the viewer, finishing this screen.
	 */
	private void finishWithImages() {
		if (imagePaths == null || imagePaths.isEmpty()) {
			return;
		}
		// The placeholder is removed only when real pages exist; a lone placeholder stays.
		if (null != imagePaths && !imagePaths.isEmpty() && imagePaths.size() > 1) {
			if (!StringUtils.isEmpty(defaultImagePath)) {//用户所有排序做完后，直接删除掉placeholder的那个空位
				imagePaths.remove(defaultImagePath);
			}
		}
		ArrayList<String> paths = new ArrayList<String>(imagePaths.size());
		for (String s : imagePaths) {
			if (!StringUtils.isEmpty(s) && s.indexOf('/') < 0) {
				paths.add(ServerUrls.resolveFileUrl(s));
			} else {
				paths.add(s);
			}
		}
		Intent intent = NormalActivity.openImageLandscape(getActivity(), getArguments(), paths, orientationCheckBox.isChecked());
		intent.putExtra("chapter_info_text", chapterInfoText);
		startActivityAndFinish(intent);
	}

	/**
	 * 判断是否有内容，给出提醒
	 *
	 * @return 如果有内容, 返回 true. 没有内容(错误) 返回 false
	 */
	private boolean hasImages() {
		// True only when the list holds more than the placeholder.
		return !((imagePaths == null || imagePaths.isEmpty() || imagePaths.size() == 1));
	}

	/**
	 * Appends new paths without duplicates, then removes and re-adds the placeholder so it stays
	 * last.
	 */
	private void addImagePaths(String[] paths) {
		if (imagePaths == null) {
			imagePaths = new ArrayList<String>();
		}
		for (String s : paths) {
			if (!imagePaths.contains(s)) {
				imagePaths.add(s);
			}
		}
		imagePaths.remove(defaultImagePath);
		imagePaths.add(defaultImagePath);
		gridAdapter.setImagePaths(imagePaths);
		gridAdapter.notifyDataSetChanged();
		orderTip.setVisibility(imagePaths == null || imagePaths.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void setOrientationLabel(boolean checked) {
		orientationText.setText(checked ? R.string.record_settings_orientation_landscape :
				R.string.record_settings_orientation_portrait);
	}

	@Override
	public boolean onBackPressed() {
		//检查内容
		boolean hasS = hasImages();
		if (hasS) {
			confirmDialog = UIAction.createExitDialog(getActivity(), this);
			confirmDialog.show();
			return true;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources resources = getResources();
		//生成默认placeholder图片
		defaultImagePath = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
				"://" + resources.getResourcePackageName(R.drawable.ic_add_record)
				+ '/' + resources.getResourceTypeName(R.drawable.ic_add_record)
				+ '/' + resources.getResourceEntryName(R.drawable.ic_add_record)).getPath();
		if (imagePaths == null) {
			imagePaths = new ArrayList<String>();
		}
		//添加默认placeholder至队列尾部
		if (!StringUtils.isEmpty(defaultImagePath)) {
			// Appended even when imagePaths came from the arguments, so the placeholder ends up
			// after any given pages.
			imagePaths.add(defaultImagePath);
		}
		gridAdapter = new GridAdapter(getActivity());
		gridAdapter.setItemClickListener(this);
		gridAdapter.setImagePaths(imagePaths);
		gridView.setAdapter(gridAdapter);
		//初始化时：默认横屏
		orientationCheckBox.setChecked(true);
		setOrientationLabel(true);
		orientationCheckBox.setOnCheckedChangeListener(this);
		// Attaches drag support; moves arrive in GridAdapter.onDragMove and drag end in
		// onClearView.
		ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallback(gridAdapter));
		touchHelper.attachToRecyclerView(gridView);
		// Cached course info for this user and group preselects the PPT source before any chooser
		// opens.
		CourseItem courseItem = UserSettings.getCachedResourceCourseInfo(getActivity(), getUserId(), groupNumber);
		applyPptInfo(courseItem);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				//拍照或选择图片
				case 4: {
					if (data != null) {
						// A captured photo is added only if its file exists; otherwise a
						// selected_paths array is added as given.
						if (data.hasExtra("capture_path")) {
							String filePath = data.getStringExtra("capture_path");
							if (!StringUtils.isEmpty(filePath)) {
								if (new File(filePath).exists())
									addImagePaths(new String[]{filePath});
							}
						} else if (data.hasExtra("selected_paths")) {//选择的图片
							String[] paths = data.getStringArrayExtra("selected_paths");
							if (paths != null && paths.length > 0) {
								addImagePaths(paths);
							}
						}
					}
					break;
				}
				//选择查看PPT
				case 5: {
					if (data != null) {
						String text = data.getStringExtra("text");
						if (!StringUtils.isEmpty(text)) {
							Message2 message = Message2.parse(text);
							if (message != null) {
								ArrayList<AttachmentRecord> attachments = message.getAttachments();
								if (attachments != null && !attachments.isEmpty()) {
									StringBuilder sb = new StringBuilder();
									for (AttachmentRecord record : attachments) {
										String status = record.getEx();
										String path = record.getRUri();
										// Only ppt/pptx attachments count; the value read by
										// getRUri is used as the file id sent to the picture list
										// request.
										if (("ppt".equals(status) || "pptx".equals(status)) && !StringUtils.isEmpty(path)) {
											 sb.append(path).append(",");
										}
									}
									if (sb.length() > 0) {
										sb.deleteCharAt(sb.length() - 1);
										showProgress(R.string.loading_data, true);
										initHandler();
										new VcManager(getActivity().getApplicationContext()).loadVcPictureList(getUserId(), sb.toString(), new WeakRefResponseListener(this));
									}
								}
							}
						}
					}
					break;
				}
				//选择课程后打开PPT资源选择
				case 6: {
					if (data != null) {
						String contentText = data.getStringExtra("text");
						if (!StringUtils.isEmpty(contentText)) {
							//将移动端bean类与服务器端返回json数据匹配
							CourseItem item = CourseItem.fromJson(contentText);
							applyPptInfo(item);
							if (item != null) {
								openPptChooser();
							}
						}
					}
					break;
				}
				//选择本地PPT=》获取图片
				case 7: {
					if (data != null) {
						String contentText = data.getStringExtra("text");
						if (!StringUtils.isEmpty(contentText)) {
							//将移动端bean类与服务器端返回json数据匹配
							MediaItemList items = MediaItemList.parse(contentText);
							if (items != null) {
								// Kept for uploadPendingImages, which later walks these pages to
								// build the picture-list query.
								pptPages = items.getItems();
								HashMap<String, String> map = new HashMap<String, String>();
								for (MediaItem pptPage : pptPages) {
									String path = pptPage.getPath();
									// Missing files are skipped and a path repeated in the
									// selection is uploaded only once.
									if (new File(path).exists() && !map.containsKey(path)) {
										map.put(path, path);
									}
								}
								//将ppt上传map传至方法中
								if (!map.isEmpty()) {
									setUploadMap(map);
								}
							}
						}
					}
					break;
				}
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (downloadExecutor != null) {
			downloadExecutor.shutdownNow();
			downloadExecutor = null;
		}
		downloading = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setOrientationLabel(isChecked);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			if (hasImages()) {
				//有内容时：弹出退出确认
				confirmDialog = UIAction.createExitDialog(getActivity(), this);
				confirmDialog.show();
			} else {//空闲时：退出
				getActivity().onBackPressed();
			}
		} else if (id == R.id.title_right_btn) {
			//完成：下载缺失的图片后跳转至NormalActivity
			submitImages();
		} else if (id == R.id.delete) {
			// The tag is the item root set in createItemView; its layout position is the index
			// into imagePaths.
			View itemView = (View) v.getTag();
			int pos = gridView.getChildLayoutPosition(itemView);
			if (pos >= 0 && pos < gridAdapter.getItemCount()) {
				imagePaths.remove(pos);
				gridAdapter.setImagePaths(imagePaths);
				gridAdapter.notifyDataSetChanged();
			}
			orderTip.setVisibility(imagePaths == null || imagePaths.isEmpty() ? View.GONE : View.VISIBLE);
		} else if (id == R.id.add) {
			// The menu dialog is built once and reused; item ids here must match the branches in
			// onItemSelected.
			if (addMenuDialog == null) {
				addMenuDialog = new OptionsDialog(getActivity());
				addMenuDialog.setItemListener(this);
				addMenuDialog.addResItem(0, R.string.add_resource_pic_title_short);
				addMenuDialog.addResItem(1, R.string.add_ppt_file);
				addMenuDialog.addResItem(2, R.string.add_local_ppt_file);
				addMenuDialog.addResItem(3, R.string.cancel);
			}
			if (!addMenuDialog.isShowing()) {
				addMenuDialog.show();
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			imagePaths = args.getStringArrayList("image_paths");
			groupId = args.getString("group_id");
			groupNumber = args.getString("group_number");
			groupName = args.getString("group_name");
			groupType = args.getString("group_type");
			messageType = args.getString("message_type");
			if (args.containsKey("chapter_info_text")) {
				chapterInfoText = args.getString("chapter_info_text");
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (imagePaths != null) {
			imagePaths.clear();
		}
		if (downloadExecutor != null) {
			downloadExecutor.shutdownNow();
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		if (uploadedPathMap != null) {
			uploadedPathMap.clear();
			uploadedPathMap = null;
		}
		if (uploadMap != null) {
			uploadMap.clear();
			uploadMap = null;
		}
		if (confirmDialog!=null){
			if (confirmDialog.isShowing()){
				confirmDialog.dismiss();
			}
			confirmDialog = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (downloadExecutor != null) {
			downloadExecutor.shutdownNow();
			downloadExecutor = null;
		}
		downloading = false;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIAction.setFragmentTitleRes(this, R.string.record_settings_title);
		if (!StringUtils.isEmpty(groupName)) {
			UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
		}
		//顶部左侧返回按钮
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		//顶部右侧按钮
		UIAction.setRightButton(view, R.string.class_recorder_act_start, this);
		orientationCheckBox = (CheckBox) view.findViewById(R.id.orientation);
		orientationText = (TextView) view.findViewById(R.id.orientation_text);
		gridView = (RecyclerView) view.findViewById(R.id.grid);
		gridView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		gridView.addItemDecoration(new GridSpacingDecoration());
		orderTip = (TextView) view.findViewById(R.id.order_tip);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (!isAdded())
			return false;
		switch (msg.what) {
			case 1: {
				// Dismissing here fires onDismiss, which shuts down the executor and resets
				// downloading before the cache check runs.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (imagePaths == null || imagePaths.isEmpty()) {
					return true;
				}
				for (String s : imagePaths) {
					if (StringUtils.isEmpty(s)) {
						continue;
					}
					String url = s.indexOf('/') < 0 ? ServerUrls.resolveFileUrl(s) : s;
					if (!url.startsWith("http")) {
						continue;
					}

					File cacheFile = DiskCacheUtils.findInCache(url, ImageDisplayUtils.getImageLoader().getDiskCache());
					if (cacheFile == null || !cacheFile.exists() || cacheFile.length() < 1) {
						showShortToastRes(R.string.record_settings_images_download_incomplete);
						return true;
					}
				}
				finishWithImages();
				return true;
			}
		}
		return false;
	}
}
