/*
 * Lets the user browse external storage as an expandable list and pick files of one kind (video,
 * document or audio, chosen by fileType) for a FileSelectListener. Once the view exists, a cached
 * list from TimeLockStore is shown at once, and a delayed handler message starts SdCardLoadTask,
 * which rescans the storage root, saves the result back to the store and replaces the adapter
 * data. Tapping a folder row either toggles its expansion or posts a delayed message that starts
 * FolderLoadTask or SubFileLoadTask. These tasks list one level in the background and expand the
 * row on the UI thread. Tapping a file row toggles its id in selectedPaths and notifies the
 * listener, while tapping its icon opens the file in another app; FileAdapter draws the rows and
 * builds video thumbnails lazily, caching them as PNG files.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TimeLockStore;
import cn.soldalix.groups.logic.files.FileItems;
import cn.soldalix.groups.logic.transport.data.FileListData;
import cn.soldalix.groups.logic.transport.data.FolderItem;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.TaskExecutor;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the Handler.Callback for its own handler: message 1 loads a top-level folder, 2
 * rescans the storage root and 3 loads a nested folder.
 */
@FragmentName("FileChooseDocumentNewFragment")
public class FileChooseDocumentNewFragment extends BaseFragment2 implements
        BaseQuickAdapter.OnItemClickListener, Handler.Callback  {

    /**
     * Created in onViewCreated; onActivityCreated and every load task assume it is already set.
     */
    private FileAdapter adapter;
    /**
     * Process-wide singleton used by getMimeType to map a lowercase extension to a MIME type.
     */
    public static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
    /**
     * Receives select and unselect callbacks from onItemClick; while it is null, taps on file rows
     * are ignored.
     */
    private FileSelectListener selectionListener;
    /**
     * When filtering files, 1 means video, 2 document and 0 audio; it must be set before the
     * fragment loads, since every scan and the empty view read it.
     */
    private int fileType;
    /**
     * When true, a file can be selected only if its name contains "ppt" or the name is empty.
     */
    private boolean pptOnly;
    /**
     * Holds file ids (absolute path with every slash removed), not paths; it is created on the
     * first selection and shared with the adapter through updateSelection.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Created in onActivityCreated on the main thread; onDestroy assumes it exists.
     */
    private Handler handler;

    private RecyclerView recyclerView;
    /**
     * Row position and entity of the last tapped folder row; a top-level tap sets folderItem and
     * clears selectedItem, and a nested tap does the reverse.
     */
    private int position;
    private FolderItem folderItem;

    private FileItems.FileItem selectedItem;
    /**
     * Latest task of each kind; a new request cancels the previous one through
     * Utility.cancelIfRunning, and onDestroy cancels whatever remains.
     */
    private SdCardLoadTask sdCardTask;
    private FolderLoadTask folderTask;
    private SubFileLoadTask subFileTask;

    @Override
    protected int getLayoutResId() {
        return R.layout.recycler_view_no_title;
    }

    /**
     * Any fileType other than 1 or 2 falls through to the music icon, matching getEmptyTitleRes.
     */
    private int getEmptyIconRes() {
        if (1 == fileType) {
            return R.drawable.ico_vedio;
        } else if (2 == fileType) {
            return R.drawable.ico_documet;
        } else {
            return R.drawable.ico_music;
        }
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    protected int getEmptyTitleRes() {
        if (1 == fileType) {
            return R.string.empty_video_title;
        } else if (2 == fileType) {
            return R.string.empty_file_title;
        } else {
            return R.string.empty_music_title;
        }
    }

    protected int getFileType() {
        return fileType;
    }

    /**
     * Does nothing before onViewCreated has created the adapter.
     */
    public void initEmptyView() {
        if (null != adapter) {
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }
    /**
     * Requires initEmptyView to have run first, because it reads views from the adapter's empty
     * view; onViewCreated calls the two in that order.
     */
    protected void bindEmptyView()  {
        View empty = adapter.getEmptyView();
        ImageView i = (ImageView) empty.findViewById(R.id.empty_icon);
        i.setImageResource(getEmptyIconRes());
        TextView t = (TextView) empty.findViewById(R.id.empty_text);
        t.setText(getEmptyTitleRes());
        ViewUtil.show(empty.findViewById(R.id.empty_view));
    }

    /**
     * Runs on the main thread for messages posted by onActivityCreated and onItemClick; msg.obj
     * carries the row entity and arg1 its adapter position, so the task can expand that row later.
     * Returning false lets the Handler's own handleMessage run too, which does nothing for a plain
     * Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:// load folder contents

                showLoading(R.string.loading_data);
                // A folder load requested while another is pending cancels the earlier task before
                // the new one starts.
                if (folderTask != null) {
                    Utility.cancelIfRunning(folderTask);
                    folderTask = null;
                }
                // Children are attached to the FolderItem itself, so the task gets both the folder
                // and its wrapped FileItem, whose path is the one listed.
                folderTask = new FolderLoadTask();
                FolderItem folder = (FolderItem) msg.obj;
                folderTask.setItem(folder.fileItem);
                folderTask.folder = folder;
                folderTask.pos = msg.arg1;
                TaskExecutor.execute(folderTask);

                break;
            case 2: // load sd card
                // No loading view is shown here; onActivityCreated shows one only when no cached
                // list exists.
                if (sdCardTask != null) {
                    Utility.cancelIfRunning(sdCardTask);
                    sdCardTask = null;
                }
                sdCardTask = new SdCardLoadTask();
                TaskExecutor.execute(sdCardTask);

                break;
            case 3: // sub folder
                showLoading(R.string.loading_data);
                if (subFileTask != null) {
                    Utility.cancelIfRunning(subFileTask);
                    subFileTask = null;
                }
                // Nested folders are plain FileItems, so their children are added to the item
                // passed in msg.obj.
                subFileTask = new SubFileLoadTask();
                FileItems.FileItem subitem = (FileItems.FileItem) msg.obj;
                subFileTask.setItem(subitem);
                subFileTask.pos = msg.arg1;
                TaskExecutor.execute(subFileTask);
                break;
        }

        return false;
    }

    /**
     * Lists one level of a top-level folder on a worker thread and adds the results as children of
     * folder; item must be folder.fileItem and pos its adapter position. Sub-folders are added
     * first, then files that pass collectFiles' type filter, each one level deeper than item. The
     * listing and the UI update happen only when item's path exists.
     */
    private class FolderLoadTask extends AsyncTask<Object, Void, Object> {

        private FileItems.FileItem item;
        private FolderItem folder;
        private int pos;

        public void setItem(FileItems.FileItem item) {
            this.item = item;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            FileItems.FileItem f = item;

            String name = f.getPath();

            File file = new File(name);

            if (file.exists()) {
                List<File> fileList = new ArrayList<File>();
                List<File> folderList = new ArrayList<File>();
                collectFiles(file, fileList, folderList);

                if (!folderList.isEmpty()) {
                    for (File file1 : folderList) {

                        FileItems.FileItem fileItem = new FileItems.FileItem();

                        fileItem.setPath(file1.getAbsolutePath());
                        // The id is the absolute path without slashes, e.g. /sdcard/Movies/a.mp4
                        // gives sdcardMoviesa.mp4; it is the selection key and part of the video
                        // thumbnail file name.
                        fileItem.setId(file1.getAbsolutePath().replaceAll("/", ""));
                        fileItem.setName(file1.getName());
                        fileItem.setSize(String.valueOf(file1.length()));
                        fileItem.setDirectory(true);
                        fileItem.setFileType(getFileType());
                        // Level drives indentation in FileAdapter, at two spaces per level.
                        fileItem.setLevel(f.getLevel() + 1);
                        fileItem.setModifiedTime(file1.lastModified());

                        folder.addSubItem(fileItem);
                    }
                }
                if (!fileList.isEmpty()) {
                    for (File file1 : fileList) {

                        FileItems.FileItem fileItem = new FileItems.FileItem();

                        fileItem.setPath(file1.getAbsolutePath());
                        fileItem.setId(file1.getAbsolutePath().replaceAll("/", ""));
                        fileItem.setName(file1.getName());
                        fileItem.setSize(String.valueOf(file1.length()));
                        fileItem.setDirectory(false);
                        fileItem.setFileType(getFileType());
                        fileItem.setLevel(f.getLevel() + 1);
                        fileItem.setModifiedTime(file1.lastModified());

                        folder.addSubItem(fileItem);
                    }
                }

                // Adapter changes must run on the main thread; the row is expanded only when at
                // least one child was added, and the loading view is hidden either way.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utility.isNotEmpty(folder.getSubItems())) {
                            adapter.expand(pos, true);
                        }
                        hideLoading();
                    }
                });

            }
            return null;
        }

    }

    /**
     * Splits the direct entries of folder into sub-folders and files without recursing. Every
     * sub-folder is kept, but a file is kept only if it matches fileType: document names for 2,
     * video names for 1, audio names for 0, and none for any other value. listFiles returns null
     * for an unreadable folder or a non-directory, which is handled like an empty folder.
     */
    private void collectFiles(File folder, List<File> fileList, List<File> folderList) {
        File[] files = folder.listFiles();

        if (files != null && files.length > 0) {

            for (File file : files) {
                if (file.isDirectory()) {
                    folderList.add(file);

                } else {
                    String fileName = file.getName();
                    if (2 == getFileType()) {
                        if (Utility.isDocumentFile(fileName)) {
                            fileList.add(file);
                        }
                    } else if (1 == getFileType()) {
                        if (Utility.isVideoFile(fileName)) {
                            fileList.add(file);
                        }

                    } else if ((getFileType() == 0) && Utility.isAudioFile(fileName)) {
                        fileList.add(file);
                    }
                }
            }
        }
    }

    public void setPptOnly(boolean pptOnly) {
        this.pptOnly = pptOnly;
    }

    /**
     * Runs after onViewCreated, so the adapter exists. A cached list for this user and fileType is
     * shown immediately; without one, the loading view stays until the scan finishes. The rescan
     * (message 2) is posted 200 ms later in both cases, so fresh results replace the cache.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FileListData data = TimeLockStore.loadFileList(
                this.getActivity(),
                MGApp.getUserId(getActivity()),
                getFileType());

        if (data != null) {
            adapter.setNewData(data.getFolders());
        } else {
            showLoading(R.string.loading_data);
        }
        handler = new Handler(this);
        handler.sendEmptyMessageDelayed(2, 200);
    }

    /**
     * Handles taps on a file row's icon and play button, which FileAdapter wires to this listener
     * and tags with their FileItem through the default view tag; the thumbnail path uses a
     * separate tag key.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.icon_wrapper:
            case R.id.play:
                FileItems.FileItem item = (FileItems.FileItem)v.getTag();

                if (item == null) {
                    return;
                }
                String path = item.getPath();

                File file = new File(path);

                openFile(getActivity(), file);
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    /**
     * Removes all posted load messages and cancels the running tasks, so no new load starts after
     * the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        if (subFileTask != null) {
            Utility.cancelIfRunning(subFileTask);
        }
        if (folderTask != null) {
            Utility.cancelIfRunning(folderTask);
        }
        if (sdCardTask != null) {
            Utility.cancelIfRunning(sdCardTask);
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    /**
     * Same listing as FolderLoadTask, but for a nested folder: children are added to item itself,
     * since nested folders are FileItems rather than FolderItems, and pos is the row to expand.
     */
    private class SubFileLoadTask extends AsyncTask<Object, Object, Object> {

        private FileItems.FileItem item;
        private int pos;

        public void setItem(FileItems.FileItem item) {
            this.item = item;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            FileItems.FileItem f = item;
            String name = f.getPath();

            File file = new File(name);

            if (file.exists()) {
                List<File> fileList = new ArrayList<File>();
                List<File> folderList = new ArrayList<File>();
                collectFiles(file, fileList, folderList);

                if (!folderList.isEmpty()) {
                    for (File file1 : folderList) {

                        FileItems.FileItem fileItem = new FileItems.FileItem();

                        fileItem.setPath(file1.getAbsolutePath());
                        fileItem.setId(file1.getAbsolutePath().replaceAll("/", ""));
                        fileItem.setName(file1.getName());
                        fileItem.setSize(String.valueOf(file1.length()));
                        fileItem.setDirectory(true);
                        fileItem.setFileType(getFileType());
                        fileItem.setLevel(f.getLevel() + 1);
                        fileItem.setModifiedTime(file1.lastModified());

                        f.addSubItem(fileItem);
                    }
                }
                if (!fileList.isEmpty()) {
                    for (File file1 : fileList) {

                        FileItems.FileItem fileItem = new FileItems.FileItem();

                        fileItem.setPath(file1.getAbsolutePath());
                        fileItem.setId(file1.getAbsolutePath().replaceAll("/", ""));
                        fileItem.setName(file1.getName());
                        fileItem.setSize(String.valueOf(file1.length()));
                        fileItem.setDirectory(false);
                        fileItem.setFileType(getFileType());
                        fileItem.setLevel(f.getLevel() + 1);
                        fileItem.setModifiedTime(file1.lastModified());

                        f.addSubItem(fileItem);
                    }
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utility.isNotEmpty(item.getSubItems())) {
                            adapter.expand(pos, true);
                        }
                        hideLoading();
                    }
                });

            }
            return null;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Dispatches on the row's item type: 0 is a file, 1 a top-level FolderItem and 2 a nested
        // folder FileItem.
        int type = adapter.getItemViewType(position);
        Object entity = adapter.getItem(position);

        switch (type) {
            case 0:

                FileItems.FileItem f = (FileItems.FileItem) entity;
                if (selectionListener == null) {
                    return;
                }
                if (f == null) {
                    break;
                }
                String fileName = f.getPath();
                if (StringUtils.isEmpty(fileName)) {
                    return;
                }
                File file = new File(fileName);
                if (!file.exists()) {
                    return;
                }
                // Files of 268435456 bytes (256 MiB) or more cannot be selected; a 300 MiB file
                // shows the size-limit toast and stays unselected.
                if (file.length() >= 268435456L) {
                    showShortToastRes(R.string.select_file_limit_size);
                    return;
                }

                // Checks the display name, not the path: "talk.pptx" passes, "notes.docx" shows
                // the tip and returns, and an empty name is let through.
                if (pptOnly) {
                    String suffix = f.getName();
                    if (!StringUtils.isEmpty(suffix) && !(suffix.contains("ppt") || suffix.contains("pptx"))) {
                        showShortToastRes(R.string.select_local_ppt_file_tip);
                        return;
                    }
                }

                // Tapping a file toggles it: its id is removed if present and added otherwise, and
                // the listener gets the matching callback before the adapter redraws the check
                // boxes.
                String key = f.getId();
                if (selectedPaths == null) {
                    selectedPaths = new ArrayList<String>();
                }

                if (selectedPaths.contains(key)) {
                    selectedPaths.remove(key);
                    selectionListener.onFileUnselected(f);
                } else {
                    selectedPaths.add(key);
                    selectionListener.onFileSelected(f);
                }
                updateSelection(selectedPaths);
                break;
            case 1:

                // Expanded folders collapse, and folders with children already loaded expand
                // without reloading. An empty folder posts message 1 after 200 ms with its
                // position in arg1; a folder whose listing found nothing stays empty, so each
                // later tap lists it again.
                this.position = position;
                folderItem = (FolderItem) entity;
                selectedItem = null;

                List<FileItems.FileItem> subList = folderItem.getSubItems();

                if (folderItem.isExpanded()) {
                    adapter.collapse(position, true);
                } else if (subList != null && !subList.isEmpty()) {
                    adapter.expand(position, true);
                } else {
                    FileItems.FileItem item = folderItem.fileItem;
                    showLoading(R.string.loading_data);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = folderItem;
                    message.arg1 = position;
                    handler.sendMessageDelayed(message, 200);

                }
                break;
            case 2:

                // Same toggle for a nested folder, using message 3; the loading view is shown when
                // that message is handled rather than here.
                this.position = position;
                selectedItem = (FileItems.FileItem) entity;
                folderItem = null;

                List<FileItems.FileItem> sublist = selectedItem.getSubItems();

                if (selectedItem.isExpanded()) {
                    adapter.collapse(position, true);
                } else if (sublist != null && !sublist.isEmpty()) {
                    adapter.expand(position, true);
                } else {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = selectedItem;
                    message.arg1 = position;
                    handler.sendMessageDelayed(message, 200);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Builds the list and its adapter before onActivityCreated fills them; the fragment is
        // both the row click listener and the icon and play button click listener.
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FileAdapter(null);
        adapter.setClickListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        initEmptyView();
        bindEmptyView();
    }

    /**
     * Adopts the given list itself as the selection and passes it to the adapter, redrawing every
     * row so the check boxes match; a caller can pass in a list to preset the selection.
     */
    public void updateSelection(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        if (adapter != null) {
            adapter.setSelectedPaths(this.selectedPaths);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns "*" when there is no usable extension: an empty name, no dot, a dot only at the
     * start (".nomedia" gives index 0) or a trailing dot ("clip." gives an empty extension).
     * Otherwise the extension is lowercased and looked up, so "Clip.MP4" looks up "mp4"; an
     * unknown extension yields null, except flv, which gets its own fallback type.
     */
    public String getMimeType(String fileName) {
        if (StringUtils.isEmpty(fileName) || !fileName.contains(".")) {
            return "*";
        } else {
            int index = fileName.lastIndexOf('.');
            if (index < 1) {
                return "*";
            }
            String extension = fileName.substring(index + 1).toLowerCase();
            if ("".equals(extension)) {
                return "*";
            }
            String mime = mimeTypeMap.getMimeTypeFromExtension(extension);
            if (StringUtils.isEmpty(mime)) {
                if ("flv".equalsIgnoreCase(extension)) {
                    mime = "flv-application/octet-stream";
                }
            }
            return mime;
        }
    }

    public void setSelectionListener(FileSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }
    /**
     * Asks another app to view the file through ACTION_VIEW, using the URI from Utility and the
     * type from getMimeType. A null or missing file shows a toast and returns true; false means no
     * activity resolved or starting it threw. NEW_TASK lets ctx be any Context, not only an
     * Activity.
     */
    public boolean openFile(Context ctx, File file) {

        if (file == null || !file.exists()) {
            showShortToastRes(R.string.file_not_found);
            return true;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Utility.addFileReadFlag(intent);
        intent.setDataAndType(Utility.getFileUri(file.getPath()), getMimeType(file.getName()));
        PackageManager pm = ctx.getPackageManager();
        // The catch below still covers a start that fails after this check has passed.
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            showShortToastRes(R.string.file_can_not_open);
            return false;
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            showShortToastRes(R.string.file_can_not_open);
            return false;
        }
    }

    /**
     * Draws three row types: 1 (top-level FolderItem) and 2 (nested folder FileItem) share one
     * layout with a name and an arrow, while 0 (file) has a check box, icon, play button, type
     * label, name and time. Selection state is read from selectedPaths, which holds file ids.
     */
    public class FileAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {
        private View.OnClickListener clickListener;
        private ArrayList<String> selectedPaths;
        /**
         * Image loader options for video thumbnails: cached in memory, scaled exactly, showing the
         * document colour while loading, on failure and for an empty URI.
         */
        com.nostra13.universalimageloader.core.DisplayImageOptions options;
        private Resources resources;
        /**
         * Thumbnail target size in pixels, read once from dimension resources when the adapter is
         * built.
         */
        private int thumbWidth;
        private int thumbHeight;

        public FileAdapter(List<T> data) {
            super(data);
            addItemType(1, R.layout.pref_item_a);
            addItemType(2, R.layout.pref_item_a);
            addItemType(0, R.layout.choose_file_item);

            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageDisplayUtils.DisplayOptionsBuilder.newOptions();
            builder.resetViewBeforeLoading(true);
            builder.cacheInMemory(true);
            builder.considerExifParams(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.showImageOnFail(R.color.bg_course_doc);
            builder.showImageOnLoading(R.color.bg_course_doc);
            builder.showImageForEmptyUri(R.color.bg_course_doc);
            options = builder.build();
            resources = getResources();
            thumbWidth = resources.getDimensionPixelOffset(R.dimen.list_icon_large_width);
            thumbHeight = resources.getDimensionPixelOffset(R.dimen.list_icon_large_size);
        }

        /**
         * Cached thumbnails are named after the file id, e.g. video_thumb_sdcardMoviesa.mp4,
         * inside MGApp.getThumbnailDir().
         */
        private String getVideoThumbName(String fileName) {
            return "video_thumb_" + fileName;
        }

        public void setSelectedPaths(ArrayList<String> selectedPaths) {
            this.selectedPaths = selectedPaths;
        }

        public void setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
        }
        /**
         * Called on a worker thread from ThumbnailLoadTask; it may return null when no frame can
         * be read.
         */
        public Bitmap getThumbnail(String path) {
            return createThumbnail(path, thumbWidth, thumbHeight, MediaStore.Images.Thumbnails.MICRO_KIND);
        }

        private Bitmap createThumbnail(String videoPath, int targetWidth,
                                       int targetHeight, int kind) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            // OPTIONS_RECYCLE_INPUT recycles the full frame once it has been cropped and scaled,
            // so only the returned bitmap survives.
            return ThumbnailUtils.extractThumbnail(bitmap, targetWidth, targetHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            switch (item.getItemType()) {
                case 0:

                    FileItems.FileItem fileItem = (FileItems.FileItem) item;
                    CheckBox check = helper.getView(R.id.checkbox);
                    ImageView icon = helper.getView(R.id.icon_wrapper);
                    ImageView play = helper.getView(R.id.play);
                    TextView fileType = helper.getView(R.id.file_type);
                    TextView fileName = helper.getView(R.id.file_name);
                    TextView fileTime = helper.getView(R.id.time);

                    // This is the fileType copied onto the item at scan time, so all file rows of
                    // one fragment take the same branch below.
                    int type = fileItem.getFileType();
                    String name = fileItem.getName();
                    String suffix = Utility.getFileExtension(name);

                    // The path under tag_file_bitmap lets a finished ThumbnailLoadTask check that
                    // this recycled ImageView still shows the same file.
                    icon.setTag(R.id.tag_file_bitmap, fileItem.getPath());

                    String sizeString = null;
                    String timeString = null;

                    if (!StringUtils.isEmpty(fileItem.getSize())) {
                        // Size was stored as the decimal string of the byte count, so parseLong
                        // recovers it.
                        sizeString = Utility.formatFileSize(Long.parseLong(fileItem.getSize()));
                    }
                    if (fileItem.getModifiedTime() != 0) {
                        timeString = DateUtils.formatDate(fileItem.getModifiedTime());
                    }
                    fileName.setText(StringUtils.nullToEmpty(name));
                    // Shows time and size through file_size_time_fmt when both exist, only the one
                    // present when just one exists, and nothing otherwise.
                    if (!StringUtils.isEmpty(timeString) && StringUtils.isEmpty(sizeString)) {
                        fileTime.setText(StringUtils.nullToEmpty(timeString));
                    } else if (StringUtils.isEmpty(timeString) && !StringUtils.isEmpty(sizeString)) {
                        fileTime.setText(sizeString);
                    } else if (!StringUtils.isEmpty(timeString) && !StringUtils.isEmpty(timeString)) {
                        fileTime.setText(getString(R.string.file_size_time_fmt, timeString, sizeString));
                    } else {
                        fileTime.setText("");
                    }

                    int resId;
                    if (1 == type) {
                        // Video thumbnails are resolved once per item: a PNG already in the
                        // thumbnail directory is reused and stored on the item; otherwise a
                        // background task creates it, and until then the empty thumbnail shows the
                        // placeholder colour.
                        if (StringUtils.isEmpty(fileItem.getThumbnail())) {
                            boolean exists = new File(MGApp.getThumbnailDir(), getVideoThumbName(fileItem.getId())).exists();
                            if (exists) {
                                fileItem.setThumbnail(MGApp.getThumbnailDir() + "/" + getVideoThumbName(fileItem.getId()));
                            } else {
                                new ThumbnailLoadTask(icon, fileItem.getPath(), fileItem.getId()).execute();
                            }
                        }
                        ImageDisplayUtils.displayImage(icon, fileItem.getThumbnail(), options, R.color.bg_course_doc, null);
                        play.setVisibility(View.VISIBLE);
                        fileType.setVisibility(View.GONE);
                    } else {
                        // Non-video rows get a background colour chosen by extension (e.g. "ppt"
                        // gives bg_course_ppt, anything unlisted bg_course_other) and the
                        // extension in capitals as a label.
                        if ("doc".equals(suffix) || "docx".equals(suffix) || "mp3".equals(suffix)) {
                            resId = R.color.bg_course_doc;
                        } else if ("pdf".equals(suffix) || "avi".equals(suffix) || "ppt".equals(suffix)) {
                            resId = R.color.bg_course_ppt;
                        } else if ("xlsx".equals(suffix) || "amr".equals(suffix) || "aac".equals(suffix)) {
                            resId = R.color.bg_course_aac;
                        } else if ("jpeg".equals(suffix) || "jpg".equals(suffix) || "txt".equals(suffix)
                                || "png".equals(suffix) || "gif".equals(suffix)) {
                            resId = R.color.bg_course_jpg;
                        } else if ("zip".equals(suffix) || "apk".equals(suffix) || "rar".equals(suffix) || "zip".equals(suffix)) {
                            resId = R.color.bg_course_zip;
                        } else {
                            resId = R.color.bg_course_other;
                        }
                        icon.setImageResource(resId);
                        play.setVisibility(View.GONE);
                        fileType.setVisibility(View.VISIBLE);
                        fileType.setText(StringUtils.isEmpty(suffix) ? "" : suffix.toUpperCase());
                    }

                    // Both the icon and the play button carry the FileItem as their default tag,
                    // which onClick reads to open the file.
                    icon.setOnClickListener(clickListener);
                    icon.setTag(fileItem);
                    play.setOnClickListener(clickListener);
                    play.setTag(fileItem);
                    // The check box reflects whether the item's id is in selectedPaths; selection
                    // itself changes only through onItemClick.
                    check.setChecked(null != selectedPaths && selectedPaths.contains(fileItem.getId()));
                    break;
                case 1:

                    FolderItem folderItem = (FolderItem) item;
                    helper.setText(R.id.key, folderItem.fileItem.getName());
                    // A collapsed folder shows ic_up_arrow and an expanded one ic_bottom_arrow.
                    helper.setImageResource(R.id.arrow, !folderItem.isExpanded() ? R.drawable.ic_up_arrow : R.drawable.ic_bottom_arrow);

                    break;
                case 2:

                    FileItems.FileItem item2 = (FileItems.FileItem) item;
                    StringBuilder sb = new StringBuilder();
                    // Indents by two spaces per level, so a level-2 folder gets four spaces before
                    // the marker and its name.
                    for (int i = 0; i < item2.getLevel(); i++) {
                        sb.append("  ");
                    }
                    sb.append("\u2514").append(StringUtils.nullToEmpty(item2.getName()));
                    helper.setText(R.id.key, sb.toString());
                    helper.setImageResource(R.id.arrow, !item2.isExpanded() ? R.drawable.ic_up_arrow : R.drawable.ic_bottom_arrow);

                    break;
            }
        }

         /**
          * Builds one video thumbnail off the main thread and hands it back through handler, which
          * is created when convert constructs the task and so runs on the main thread. There the
          * bitmap is written as a PNG named after the file id and then displayed from that file,
          * so later binds find it on disk.
          */
         class ThumbnailLoadTask extends AsyncTask<Object, Object, Object> {
            ImageView imageView;
            String path;
            String fileName;
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Once the fragment is detached nothing is done, and returning false leaves
                    // the message unhandled.
                    if (!isAdded()) {
                        return false;
                    }
                    // the view may have been recycled for another file meanwhile
                    if (StringUtils.nullSafeEquals((String)imageView.getTag(R.id.tag_file_bitmap), path)) {
                        Bitmap bitmap = (Bitmap)msg.obj;
                        saveBitmap(bitmap, getVideoThumbName(fileName));
                        ImageDisplayUtils.displayImage(imageView, MGApp.getThumbnailDir() + "/" + getVideoThumbName(fileName), options, R.color.bg_course_doc, null);
                    }
                    return true;
                }
            });

            public ThumbnailLoadTask(ImageView imageView, String path, String fileName) {
                this.imageView = imageView;
                this.path = path;
                this.fileName = fileName;
            }

            /**
             * Replaces any existing file of that name in the thumbnail directory. The bitmap is
             * recycled in every case, even when writing fails, so it must not be used after this
             * call; PNG is lossless, so the quality argument of 90 has no effect.
             */
            public void saveBitmap(Bitmap bitmap, String fileName) {

                FileOutputStream fos = null;
                File file = new File(MGApp.getThumbnailDir(), fileName);
                if (file.exists()) {
                    file.delete();
                }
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
                Bitmap bitmap = getThumbnail(path);
                // A null thumbnail sends no message, so the row keeps its placeholder colour.
                if (bitmap == null) {
                    return null;
                }
                Message msg = handler.obtainMessage();
                msg.obj = bitmap;
                handler.sendMessage(msg);
                return null;
            }
        }
    }
    /**
     * Loads the folders and matching files in the SD card root.
     */
    public class SdCardLoadTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] params) {
            // Only a mounted external storage is scanned; otherwise the loading view is hidden, a
            // toast is shown and false is returned.
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                File sdFile = Environment.getExternalStorageDirectory();
                File[] files = sdFile.listFiles();
                if (files != null && files.length > 0) {

                    final List<FolderItem> folderList = new ArrayList<FolderItem>();
                    List<File> fileList = new ArrayList<File>();

                    // Each root directory becomes a collapsed FolderItem of item type 1 with no
                    // children yet, and its contents are listed only when tapped. Root files are
                    // filtered by fileType with the same rules as collectFiles.
                    for (File file : files) {
                        if (file.isDirectory()) {

                            // Top-level folder entries get no id, size or fileType, unlike the
                            // items built by the folder tasks.
                            FileItems.FileItem f = new FileItems.FileItem();
                            f.setDirectory(true);
                            f.setName(file.getName());
                            f.setPath(file.getAbsolutePath());
                            f.setModifiedTime(file.lastModified());
                            FolderItem folder = new FolderItem(f);
                            folder.itemtype = 1;

                            folderList.add(folder);
                        } else {
                            String fileName = file.getName();
                            if (2 == getFileType()) {
                                if (Utility.isDocumentFile(fileName)) {
                                    fileList.add(file);
                                }
                            } else if (1 == getFileType()) {
                                if (Utility.isVideoFile(fileName)) {
                                    fileList.add(file);
                                }

                            } else if ((getFileType() == 0) && Utility.isAudioFile(fileName)) {
                                fileList.add(file);
                            }
                        }
                    }

                    // files lying directly in the root are grouped under a pseudo folder at the top
                    if (!fileList.isEmpty()) {

                        FileItems.FileItem f = new FileItems.FileItem();
                        f.setDirectory(true);
                        f.setName(getString(R.string.file_sdcard));
                        FolderItem folder = new FolderItem(f);
                        folder.itemtype = 1;
                        // Inserted at index 0 so root files come before every real folder. It is
                        // added only with at least one child, so tapping it expands or collapses
                        // it and never starts FolderLoadTask, which could not list it because it
                        // has no path.
                        folderList.add(0, folder);

                        for (File file : fileList) {

                            FileItems.FileItem item = new FileItems.FileItem();
                            item.setPath(file.getAbsolutePath());
                            item.setName(file.getName());
                            item.setSize(String.valueOf(file.length()));
                            item.setDirectory(false);
                            item.setId(file.getAbsolutePath().replaceAll("/", ""));
                            item.setFileType(getFileType());
                            item.setModifiedTime(file.lastModified());
                            item.setLevel(f.getLevel() + 1);

                            folder.addSubItem(item);
                        }
                    }

                    // The new list is saved for this user and fileType before it is shown, so the
                    // next opening displays it at once from TimeLockStore.
                    FileListData data = new FileListData();
                    data.setFolders(folderList);
                    final Activity activity = getActivity();
                    // A detached fragment has no activity, so the result is dropped without being
                    // saved or shown.
                    if (activity == null) {
                        return null;
                    }
                    TimeLockStore.saveFileList(
                            activity,
                            MGApp.getUserId(activity),
                            getFileType(),
                            data);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Replaces the cached list shown by onActivityCreated, including any
                            // folders the user expanded in the meantime.
                            adapter.setNewData(folderList);
                        }
                    });

                } else {
                    // An empty or unreadable root only hides the loading view and leaves the
                    // adapter as it was, so the cached list or the empty view stays.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    return false;
                }

            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showShortToast("\u6ca1\u6709Sd\u5361");
                    }
                });
                return false;
            }
            return null;
        }
    }
}
