/*
 * Shows the device's audio files from a MediaStore loader in a checkable list and lets the user
 * pick files for the parent chooser tab. onViewCreated finds the list and adds its empty view,
 * onActivityCreated starts the loader and attaches the adapter, and onLoadFinished hands the rows
 * to FileAdapter. A row click toggles the item's key in selectedPaths, tells the
 * FileChooseMainTabFragment listener, and pushes the same list back to the adapter so its check
 * boxes follow. The icon and play buttons instead open the file in another app. For rows of type 1
 * the adapter makes video thumbnails on a background task and keeps them as files in the app's
 * file directory.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@FragmentName("FileChooseMusicFragment")
public class FileChooseMusicFragment extends BaseResponseFragment implements
        LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * A constant, so it can label the switch cases in onCreateLoader here and in subclasses.
     */
    protected final int loaderId = 1;
    private FileAdapter adapter;
    /**
     * Holds item keys, not file paths. The same list object is shared with the adapter, so changes
     * here show on its next redraw.
     */
    private ArrayList<String> selectedPaths;

    private MediaStoreHelper.AudioLoader musicLoader;

    /**
     * Told about each selection change; with no listener set, row clicks do nothing.
     */
    private FileChooseMainTabFragment listener;
    private ListView listView;
    /**
     * When set, rows whose display name lacks "ppt" are refused.
     */
    private boolean pptOnly; // 是否只选择ppt文件

    public static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Returns "*" when there is no usable extension, and otherwise the map's answer for the
     * lower-cased extension. Example: "Song.MP3" gives "mp3" and the map's audio type. "README"
     * has no dot and ".nomedia" has its dot at index 0, so both give "*". An flv file the map does
     * not know gets a fixed fallback type.
     */
    public String getMimeType(String filename) {
        String type = "*";
        if (!StringUtils.isEmpty(filename) && filename.contains(".")) {
            int dotIndex = filename.lastIndexOf('.');
            if (dotIndex >= 1) {
                String fileLastName = filename.substring(dotIndex + 1).toLowerCase();
                if (!"".equals(fileLastName)) {
                    type = mimeTypeMap.getMimeTypeFromExtension(fileLastName);
                    if (StringUtils.isEmpty(type)) {
                        if ("flv".equalsIgnoreCase(fileLastName)) {
                            type = "flv-application/octet-stream";
                        }
                    }
                }
            }
        }
        return type;
    }

    public void bindLoadedFiles(
            Loader<ArrayList<MediaStoreHelper.MediaItem>> loader, ArrayList<MediaStoreHelper.MediaItem> files) {
        FileAdapter adapter = getAdapter();
        adapter.setItems(files);
        // A null list means nothing was picked yet, so the adapter keeps whatever selection it
        // had.
        if (selectedPaths != null) {
            adapter.setSelectedPaths(selectedPaths);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the empty view to the list's parent, filling it, and registers it so the list shows it
     * only while the adapter has no rows. Subclasses change its icon and text through
     * getEmptyIconRes and getEmptyTextRes. Returns early when the list has no parent yet.
     */
    public void setupEmptyView(ListView lv, Context context) {
        if (lv == null) {
            return;
        }

        final ViewGroup viewGroup = (ViewGroup) lv.getParent();
        if (viewGroup == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);

        final View emptyProgress = LayoutInflater.from(context).inflate(R.layout.list_empty_view, lv, false);
        if (emptyProgress != null) {
            UIAction.setEmptyIcon(emptyProgress, getEmptyIconRes());
            UIAction.setEmptyTextRes(emptyProgress, getEmptyTextRes());
            viewGroup.addView(emptyProgress, layoutParams);
            lv.setEmptyView(emptyProgress);
        }
    }

    public void setListener(FileChooseMainTabFragment listener) {
        this.listener = listener;
    }

    /**
     * Also called after each toggle in onItemClick to refresh the check boxes. Before the adapter
     * exists, the list is only stored, and bindLoadedFiles passes it on later.
     */
    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        if (adapter != null) {
            adapter.setSelectedPaths(selectedPaths);
            adapter.notifyDataSetChanged();
        }
    }

    public void setPptOnly(boolean pptOnly) {
        this.pptOnly = pptOnly;
    }

    /**
     * Returns true when a viewer was started, and also when the file is missing, after a toast.
     * Returns false when no app can take the file. The new-task flag allows starting from a
     * non-activity context, and the read flag lets the other app open the file's URI.
     */
    public boolean openFile(Context context, File file) {
        boolean handled = false;
        if (file != null && file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Utility.addFileReadFlag(intent);
            intent.setDataAndType(Utility.getFileUri(file.getPath()), getMimeType(file.getName()));
            PackageManager pm = context.getPackageManager();
            // Resolving first gives a toast instead of a failed start; the catch covers a start
            // that still finds no activity.
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 65536);
            if (resolveInfo == null) {
                showLongToastRes(R.string.file_can_not_open);
            } else {
                try {
                    context.startActivity(intent);
                    handled = true;
                } catch (ActivityNotFoundException e) {
                    showLongToastRes(R.string.file_can_not_open);
                }
            }
        } else {
            showLongToastRes(R.string.file_not_found);
            handled = true;
        }
        return handled;
    }

    protected int getEmptyIconRes() {
        return R.drawable.ico_music;
    }

    protected int getEmptyTextRes() {
        return R.string.empty_music_title;
    }

    protected ListView getListView() {
        return listView;
    }

    public FileAdapter getAdapter() {
        if (adapter == null) {
            adapter = new FileAdapter(getActivity(), this);
        }
        return adapter;
    }

    protected int getLayoutRes() {
        return R.layout.list_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so listView is already set. initLoader reuses a live loader
        // with this id or else calls onCreateLoader.
        getLoaderManager().initLoader(loaderId, null, this);
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.icon_wrapper:
            case R.id.play:
                // The adapter sets the row's item as the default tag on both views. That tag is
                // separate from the keyed path tag used for thumbnails.
                MediaStoreHelper.MediaItem item = (MediaStoreHelper.MediaItem) v.getTag();
                if (item != null) {
                    String filePath = item.getPath();
                    File file = new File(filePath);
                    Context context = getActivity();
                    openFile(context, file);
                }
                break;
        }
    }

    @Override
    public Loader<ArrayList<MediaStoreHelper.MediaItem>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case loaderId:
                // Reused when the loader is created again; onContentChanged makes it load afresh
                // instead of handing back old rows.
                if (musicLoader == null) {
                    musicLoader = new MediaStoreHelper.AudioLoader(getActivity());
                } else {
                    musicLoader.onContentChanged();
                }
                return musicLoader;
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the loader along with the view, so a later view starts a new load through
        // initLoader.
        getLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // A click on a header gives a negative index once the header count is removed, and is
            // ignored.
            int posKey = position - ((ListView) parent).getHeaderViewsCount();
            if (posKey < 0) {
                return;
            }
        }
        if (listener != null) {
            Object obj = parent.getItemAtPosition(position);
            if (obj != null) {
                MediaStoreHelper.MediaItem item = (MediaStoreHelper.MediaItem) obj;
                String path = item.getPath();
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        // Files of 128 MiB (134,217,728 bytes) or more are refused with a toast.
                        if (file.length() >= 128L * 1024 * 1024) {
                            showLongToastRes(R.string.select_file_limit_size);
                        } else {
                            if (pptOnly) {
                                String displayName = item.getDisplayName();
                                // Example: "notes.pptx" passes and "song.mp3" is refused; an empty
                                // display name passes the check.
                                if (!StringUtils.isEmpty(displayName)
                                        && !displayName.contains("ppt") && !displayName.contains("pptx")) {
                                    showLongToastRes(R.string.select_local_ppt_file_tip);
                                    return;
                                }
                            }
                            String key = item.getKey();
                            if (selectedPaths == null) {
                                selectedPaths = new ArrayList<>();
                            }
                            // A second click on a selected row removes its key and tells the
                            // listener to drop the item, so each click toggles.
                            if (selectedPaths.contains(key)) {
                                selectedPaths.remove(key);
                                listener.removeFile(item);
                            } else {
                                selectedPaths.add(key);
                                listener.addFile(item);
                            }
                            setSelectedPaths(selectedPaths);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader delivers an ArrayList of MediaItem, which matches the cast.
        bindLoadedFiles(loader, (ArrayList<MediaStoreHelper.MediaItem>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        listView = (ListView) v.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        setupEmptyView(listView, getActivity());
    }

    /**
     * Draws one row per media item with a check box, a name, a time-and-size line, and either a
     * coloured block with the extension or a video thumbnail. Icon and play clicks go to the given
     * click listener, which is the fragment.
     */
    public class FileAdapter extends GenericListAdapter<MediaStoreHelper.MediaItem> {

        private View.OnClickListener clickListener;
        // 图片显示选项
        DisplayImageOptions imageOptions;
        private ArrayList<String> selectedPaths;
        private Resources resources; // UI资源类
        private int iconWidth; // 显示图片的宽
        private int iconHeight; // 显示图片的高

        public FileAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
            // Every placeholder is the doc colour, and EXACTLY scaling fills the icon size read
            // below.
            imageOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.color.bg_course_doc)
                    .showImageForEmptyUri(R.color.bg_course_doc)
                    .showImageOnFail(R.color.bg_course_doc)
                    .build();
            resources = FileChooseMusicFragment.this.getResources();
            iconWidth = resources.getDimensionPixelOffset(R.dimen.list_icon_large_width);
            iconHeight = resources.getDimensionPixelOffset(R.dimen.list_icon_large_size);
        }

        /**
         * Takes a frame from the video at the given kind, then scales and crops it to width by
         * height, with the recycle option freeing the first bitmap. A video that yields no frame
         * gives null, which doInBackground skips.
         */
        private Bitmap createThumbnail(String path, int width, int height, int kind) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return bitmap;
        }

        /**
         * Thumbnails are stored as files named from the item key, so an item is decoded only while
         * its file is absent.
         */
        private String getThumbFileName(String key) {
            return "video_thumb_" + key;
        }

        public Bitmap loadThumbnail(String videoPath) {
            return createThumbnail(videoPath, iconWidth, iconHeight, MediaStore.Video.Thumbnails.MICRO_KIND);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.choose_file_item, parent, false);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_wrapper);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.play);
                holder.fileType = (TextView) convertView.findViewById(R.id.file_type);
                holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MediaStoreHelper.MediaItem item = getItem(position);
            int type = item.getType();
            String fileName = item.getDisplayName();
            String fileLastName = Utility.getFileExtension(fileName);

            String size = null;
            String time = null;

            // The path goes under a keyed tag so ThumbnailTask can tell whether this recycled view
            // still shows the same item once its bitmap is ready.
            holder.icon.setTag(R.id.tag_file_bitmap, item.getPath());

            if (!StringUtils.isEmpty(item.getSize())) {
                // The size arrives as a string of bytes; for example "2048" is formatted through
                // Utility.formatFileSize.
                size = Utility.formatFileSize(Long.parseLong(item.getSize()));
            }
            if (item.getLastModified() != 0) {
                time = DateTimeUtil.formatDateHourMinute(item.getLastModified());
            }

            holder.fileName.setText(StringUtils.nullToEmpty(fileName));
            // With both time and size, the line shows both through the format string. With only
            // one, it shows that one. With neither, it is cleared so a recycled row shows nothing
            // old.
            if (!StringUtils.isEmpty(time) && StringUtils.isEmpty(size)) {
                holder.time.setText(StringUtils.nullToEmpty(time));
            } else if (StringUtils.isEmpty(time) && !StringUtils.isEmpty(size)) {
                holder.time.setText(size);
            } else if (!StringUtils.isEmpty(time) && !StringUtils.isEmpty(time)) {
                holder.time.setText(FileChooseMusicFragment.this.getString(R.string.file_size_time_fmt, time, size));
            } else {
                holder.time.setText("");
            }

            // Only type 1 items get a picture thumbnail. Every other type gets a colour chosen by
            // extension and the extension in capitals; for example "mp3" gives the doc colour and
            // the label "MP3".
            if (1 != type) { // 其他类型显示带扩展名的色块
                int resourceId;
                if ("doc".equals(fileLastName) || "docx".equals(fileLastName) || "mp3".equals(fileLastName)) {
                    resourceId = R.color.bg_course_doc;
                } else if ("pdf".equals(fileLastName) || "avi".equals(fileLastName) || "ppt".equals(fileLastName)) {
                    resourceId = R.color.bg_course_ppt;
                } else if ("xlsx".equals(fileLastName) || "amr".equals(fileLastName) || "aac".equals(fileLastName)) {
                    resourceId = R.color.bg_course_aac;
                } else if ("jpeg".equals(fileLastName) || "jpg".equals(fileLastName) || "txt".equals(fileLastName)
                        || "png".equals(fileLastName) || "gif".equals(fileLastName)) {
                    resourceId = R.color.bg_course_jpg;
                } else if ("zip".equals(fileLastName) || "apk".equals(fileLastName)
                        || "rar".equals(fileLastName) || "zip".equals(fileLastName)) {
                    resourceId = R.color.bg_course_zip;
                } else {
                    resourceId = R.color.bg_course_other;
                }
                holder.icon.setImageResource(resourceId);
                holder.playIcon.setVisibility(View.GONE);
                holder.fileType.setVisibility(View.VISIBLE);
                holder.fileType.setText((StringUtils.isEmpty(fileLastName)) ? "" : fileLastName.toUpperCase());
            } else { // 类型1显示视频缩略图
                // A thumbnail path already set on the item skips both the file check and the task.
                if (StringUtils.isEmpty(item.getThumbnailPath())) {
                    File thumbFile = new File(MGApp.getFileDir(), getThumbFileName(item.getKey()));
                    //未找到缩略图地址时
                    if (thumbFile.exists()) {
                        item.setThumbnailPath(MGApp.getFileDir() + "/" + getThumbFileName(item.getKey()));
                    } else {
                        // The task runs off the UI thread and later draws into this view only if
                        // the view still shows the same path.
                        new ThumbnailTask(holder.icon, item.getPath(), item.getKey()).execute();
                    }
                }

                // With no thumbnail path yet, the empty-URI option shows the doc colour until the
                // task finishes.
                ImageDisplayUtils.displayWithOptions(holder.icon, item.getThumbnailPath(), imageOptions, null, R.color.bg_course_doc);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.fileType.setVisibility(View.GONE);
            }

            holder.icon.setOnClickListener(clickListener);
            holder.icon.setTag(item);
            holder.playIcon.setOnClickListener(clickListener);
            holder.playIcon.setTag(item);

            // Checked when the item's key is in the shared selection list.
            holder.checkBox.setChecked(selectedPaths != null && selectedPaths.contains(item.getKey()));
            return convertView;
        }

        public void setSelectedPaths(ArrayList<String> selectedPaths) {
            this.selectedPaths = selectedPaths;
        }

        /**
         * Makes one video thumbnail in doInBackground and sends the bitmap to its handler, which
         * checks that the view still wants it, saves it and shows it.
         */
        class ThumbnailTask extends AsyncTask {

            ImageView imageView;
            String videoPath;
            String thumbKey;
            /**
             * Built without an explicit Looper, so it delivers to the thread that constructed the
             * task, which is the thread running createItemView.
             */
            Handler handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // Drops the result once the fragment is detached.
                    if (!FileChooseMusicFragment.this.isAdded()) {
                        return false;
                    }
                    String currentPath = (String) imageView.getTag(R.id.tag_file_bitmap);
                    // The row was recycled for another item, so the bitmap is not shown there.
                    if (!StringUtils.nullSafeEquals(currentPath, videoPath)) {
                        return true;
                    }
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // saveThumbnail recycles the bitmap, so the view is filled from the saved file
                    // rather than from the bitmap.
                    saveThumbnail(bitmap, getThumbFileName(thumbKey));
                    ImageDisplayUtils.displayWithOptions(imageView,
                            MGApp.getFileDir() + "/" + getThumbFileName(thumbKey), imageOptions, null, R.color.bg_course_doc);
                    return true;
                }
            });

            public ThumbnailTask(ImageView imageView, String videoPath, String thumbKey) {
                this.imageView = imageView;
                this.videoPath = videoPath;
                this.thumbKey = thumbKey;
            }

            /**
             * Replaces any older file of the same name, writes the bitmap as PNG, and recycles it
             * in finally whether or not writing worked, so the bitmap must not be used afterwards.
             */
            public void saveThumbnail(Bitmap bitmap, String fileName) {
                File file = new File(MGApp.getFileDir(), fileName);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    bitmap.recycle();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Loads at the adapter's icon size with the micro thumbnail kind; a null bitmap
                // sends no message.
                Bitmap bitmap = loadThumbnail(videoPath);
                if (bitmap != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
                return null;
            }
        }

        class ViewHolder {
            CheckBox checkBox;
            ImageView icon;
            ImageView playIcon;
            TextView fileName;
            TextView fileType;
            TextView time;
        }
    }
}
