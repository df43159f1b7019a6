/*
 * Lets the user pick images from the device's media store, grouped by album, and optionally take a
 * new photo. The flow is: a storage permission request, then loader 0 queries the images in the
 * background, then the album list and image grid are filled. Taps on the grid add or remove paths
 * in the shared selectedPaths list, capped at maxCount. In normal mode the confirm button returns
 * the paths to the caller. In edit mode (isEditClass) each image is uploaded in turn, and a parent
 * message with one child per image is submitted once the upload queue is empty.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.ResultLoader;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.utils.AnimationEndAdapter;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImagePathUtil;
import cn.soldalix.groups.utils.ImageUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 选择图片列表
 */
@FragmentName("SelectImagesFragment")
public class SelectImagesFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener, BackPressHandler {
    protected Button okButton;
    private TextView categoryName;
    private ListView categoryList;
    private View mask;
    private GridView imageGrid;
    /**
     * Bucket id of the album shown in the grid; 0 stands for the synthetic all-images album built
     * in onLoadFinished.
     */
    private long currentBucketId = 0;
    /**
     * Both collections are the ones held by the latest ImageLoadResult, not copies, so clearing
     * that result also empties them.
     */
    private ArrayList<String> allImages;
    private HashMap<Long, ArrayList<String>> imagesByBucket;

    private AlbumAdapter albumAdapter;
    private ImageGridAdapter gridAdapter;
    private Album allImagesAlbum;

    /**
     * Stays null until the caller passes a non-empty selection or the user picks something, so
     * every reader checks for null first. The grid adapter holds this same list and reads it to
     * draw check marks.
     */
    private ArrayList<String> selectedPaths;
    private boolean captureEnabled;
    private Intent captureIntent;

    private String groupType;
    private String messageType;


    /**
     * Upper bound on the selection; the max_count argument replaces this default in onCreate, and
     * the confirm button shows it as the limit.
     */
    private int maxCount = 18;

    private boolean selectOriginal = false;
    /**
     * Passed to the preview picker, which returns the user's choice in selectOriginal.
     */
    private boolean originalEnable = false;

    /**
     * Makes sure the album list jumps to its first row only the first time it is opened.
     */
    private boolean categoryInitialized;

    // 表示相册的类
    private static class Album {
        /**
         * bucketId is 0 for the all-images entry and otherwise the media store bucket id, which
         * keys imagesByBucket.
         */
        private long bucketId;
        private String bucketName;

        public long getBucketId() {
            return bucketId;
        }

        public void setBucketId(long bucketId) {
            this.bucketId = bucketId;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public String getBucketName() {
            return bucketName;
        }
    }

    /**
     * Fills the category list with album names, reusing recycled rows through a holder stored in
     * the view tag.
     */
    private class AlbumAdapter extends GenericListAdapter<Album> {

        public AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder, so findViewById runs only when a row is
            // inflated; a null bucket name shows as an empty label.
            AlbumViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
                holder = new AlbumViewHolder();
                convertView.setTag(holder);
                holder.nameView = (TextView) convertView.findViewById(R.id.key);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            Album item = getItem(position);
            holder.nameView.setText(StringUtils.nullToEmpty(item.getBucketName()));
            return convertView;
        }

        class AlbumViewHolder {
            TextView nameView;
        }
    }

    /**
     * Grid adapter with two view types. When showCapture is true, position 0 is the camera cell
     * and image i sits at position i + 1. The paths come from the fragment's album lists, and
     * selectedPaths decides which cells are checked.
     */
    private class ImageGridAdapter extends BaseAdapter {
        private final String TAG = "ImageGridAdapter";

        private LayoutInflater inflater;
        private ArrayList<String> images;
        private boolean showCapture;
        /**
         * Holds the fragment's own selection list, so it must be set again whenever the fragment
         * replaces that list with a new object.
         */
        private ArrayList<String> selectedPaths;

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        public void setShowCapture(boolean value) {
            this.showCapture = value;
        }

        public boolean isShowCapture() {
            return showCapture;
        }

        public void setSelectedPaths(ArrayList<String> selectedPaths) {
            this.selectedPaths = selectedPaths;
        }

        @Override
        public int getCount() {
            // For example, 5 images with the camera cell give 6 cells; a null image list still
            // gives 1 cell when the camera cell is on.
            return (images != null ? images.size() : 0) + (showCapture ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Takes an image index, not a grid position; callers subtract the camera cell first,
            // as getView and onItemClick do.
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the camera cell and type 0 an image; getViewTypeCount returns 2 so
            // recycled views are only handed back for the same type.
            return (showCapture && position == 0) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path;
            View view = convertView;
            ImageViewHolder viewHolder;
            // The camera cell needs no holder or binding because it shows a fixed layout.
            switch (getItemViewType(position)) {
                case 1:
                    if (view == null) {
                        view = inflater.inflate(R.layout.select_images_grid_capture_item, parent, false);
                    }
                    break;
                case 0:
                default:
                    if (view == null) {
                        view = inflater.inflate(R.layout.select_images_grid_item, parent, false);
                        viewHolder = new ImageViewHolder();
                        view.setTag(viewHolder);
                        viewHolder.thumbnail = (AdapterOptimizedImageView) view.findViewById(R.id.image);
                        viewHolder.thumbnail.setHeightScale(1);
                        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        // The checkbox does not take touches itself, so the tap reaches the grid
                        // item listener, which toggles it by hand in onItemClick.
                        viewHolder.checkBox.setClickable(false);
                    } else {
                        viewHolder = (ImageViewHolder) view.getTag();
                    }
                    // Converts the grid position to an image index: with the camera cell, position
                    // 3 shows image 2.
                    path = (String) getItem(position - (showCapture ? 1 : 0));
                    viewHolder.thumbnail.setImageUri(path);
                    boolean checked = selectedPaths != null
                            && selectedPaths.contains(path);
                    if (checked) {
                        viewHolder.checkBox.setChecked(true);
                    } else {
                        viewHolder.checkBox.setChecked(false);
                    }
                    break;
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns, or recycled views could be handed
            // back for the wrong type.
            return 2;
        }

        class ImageViewHolder {
            public AdapterOptimizedImageView thumbnail;
            public CheckBox checkBox;
        }
    }

    /**
     * Background loader that reads every image path from the media store and groups it into
     * albums. The result is a single ImageLoadResult holding the album list, a bucket-id-to-paths
     * map and the full path list.
     */
    private static class ImageLoader extends ResultLoader {
        private static final String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };

        public ImageLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            // Reloads when the content changed or nothing has been loaded yet; otherwise the held
            // result is kept.
            if (takeContentChanged() || result == null) {
                forceLoad();
            }
        }

        @Override
        public ImageLoadResult loadInBackground() {
            return queryImages();
        }

        public ImageLoadResult queryImages() {
            Cursor cursor = null;
            SystemClock.uptimeMillis();
            ImageLoadResult result = new ImageLoadResult();
            try {
                // Only the path, bucket id and bucket name columns are read, in that order, so
                // index 0, 1 and 2 below refer to them. Newest images come first.
                cursor = getContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                // A null or empty cursor leaves every field of the result null, and onLoadFinished
                // and the grid both accept nulls.
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Album> albums = new ArrayList<Album>();
                    HashMap<Long, ArrayList<String>> imagesMap = new HashMap<Long, ArrayList<String>>();
                    ArrayList<String> allImages = new ArrayList<String>();
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        File file = new File(path);
                        // Rows whose file no longer exists on disk are skipped, so they appear
                        // neither in an album nor in the full list.
                        if (!file.exists()) {
                            continue;
                        }
                        long albumId = cursor.getLong(1);
                        // The first row seen for a bucket creates both its path list and its Album
                        // entry. Because rows are sorted newest first, albums are ordered by their
                        // newest image. The name of that first row is used for the whole bucket.
                        ArrayList<String> albumImages = imagesMap.get(albumId);
                        if (albumImages == null) {
                            albumImages = new ArrayList<String>();
                            imagesMap.put(albumId, albumImages);

                            Album album = new Album();
                            album.setBucketId(albumId);
                            album.setBucketName(cursor.getString(2));
                            albums.add(album);
                        }
                        albumImages.add(path);
                        allImages.add(path);
                    }
                    result.setAlbums(albums);
                    result.setImagesByBucket(imagesMap);
                    result.setAllPaths(allImages);
                }
                // The finally block closes the cursor whether the loop ends normally or by an
                // exception.
                return result;
            } finally {
                ContentQueries.closeQuietly(cursor);
            }
        }

        @Override
        protected void releaseResult(Object data) {
            // Releasing a result empties its collections in place, which also empties any list the
            // fragment still points to.
            releaseResources((ImageLoadResult) data);
        }

        protected void releaseResources(ImageLoadResult data) {
            data.clear();
        }

        public static class ImageLoadResult {
            private ArrayList<Album> albums;
            private HashMap<Long, ArrayList<String>> imagesByBucket;
            private ArrayList<String> allPaths;

            /**
             * Each inner path list is cleared before the map itself, so a reference to one
             * bucket's list held elsewhere is emptied too.
             */
            public void clear() {
                if (albums != null) {
                    albums.clear();
                }
                if (imagesByBucket != null && !imagesByBucket.isEmpty()) {
                    for (ArrayList<String> paths : imagesByBucket.values()) {
                        paths.clear();
                    }
                    imagesByBucket.clear();
                }
                if (allPaths != null) {
                    allPaths.clear();
                }
            }

            public void setAlbums(ArrayList<Album> albums) {
                this.albums = albums;
            }

            public void setImagesByBucket(HashMap<Long, ArrayList<String>> imagesByBucket) {
                this.imagesByBucket = imagesByBucket;
            }

            public ArrayList<Album> getAlbums() {
                return albums;
            }

            public void setAllPaths(ArrayList<String> allPaths) {
                this.allPaths = allPaths;
            }

            public HashMap<Long, ArrayList<String>> getImagesByBucket() {
                return imagesByBucket;
            }

            public ArrayList<String> getAllPaths() {
                return allPaths;
            }
        }
    }

    /**
     * Creates the adapter on the first call and sets it on the grid; later calls reuse it and only
     * refresh. The camera cell flag and the selection are set again each time because both can
     * change between calls.
     */
    private void updateGrid(boolean captureEnable, ArrayList<String> images) {
        if (gridAdapter == null) {
            gridAdapter = new ImageGridAdapter(getActivity());
            gridAdapter.setImages(images);
            gridAdapter.setSelectedPaths(selectedPaths);
            gridAdapter.setShowCapture(captureEnable);
            imageGrid.setAdapter(gridAdapter);
        } else {
            gridAdapter.setImages(images);
            gridAdapter.setShowCapture(captureEnable);
            gridAdapter.setSelectedPaths(selectedPaths);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the album list when a tap starts and ends on empty space in the list. pointToPosition
     * returns a negative value when no row is under the point.
     */
    private class CategoryTouchListener implements View.OnTouchListener {
        private int downPosition;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPosition = categoryList.pointToPosition((int) event.getX(), (int) event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    int pos = categoryList.pointToPosition((int) event.getX(), (int) event.getY());
                    if (pos < 0 && downPosition < 0) {
                        hideCategoryList();
                    }
                    break;
            }
            // Returning false lets the list handle the touch as usual, so row clicks still reach
            // onItemClick.
            return false;
        }
    }

    private void showCategoryList() {
        // Both views must be visible before animating, since hideCategoryList leaves them GONE.
        mask.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.VISIBLE);
        ObjectAnimator maskAlpha = ObjectAnimator.ofFloat(mask, "alpha", 0, 1);
        // The list slides up by its own measured height into place while the mask fades in, both
        // over 200 ms.
        ObjectAnimator listTranslation = ObjectAnimator.ofFloat(categoryList, "translationY",
                categoryList.getMeasuredHeight(), 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(maskAlpha, listTranslation);
        animatorSet.setDuration(200);
        animatorSet.start();
    }

     private void hideCategoryList() {
        ObjectAnimator maskAlpha = ObjectAnimator.ofFloat(mask, "alpha", 1, 0);
        ObjectAnimator listTranslation = ObjectAnimator.ofFloat(categoryList, "translationY",
                0, categoryList.getMeasuredHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(maskAlpha, listTranslation);
        animatorSet.setDuration(200);
        // Views are set GONE only after the slide-out ends, so the animation stays visible;
        // onBackPressed and the open toggle read this visibility.
        animatorSet.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mask.clearAnimation();
                mask.setVisibility(View.GONE);
                categoryList.clearAnimation();
                categoryList.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_images, container, false);
    }

    protected void setMaxCount(int count) {
        maxCount = count;
    }

    @Override
    protected boolean isNotInMainHost() {
        // Coming in with from_vc forces false; otherwise the base class decides.
        return fromVc ? false : super.isNotInMainHost();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            closeSelf();
        } else if (id == R.id.title_right_btn) {
            // An empty or null selection does nothing. With extraLimit the selection must reach
            // maxCount first: with maxCount 9, eight picks do nothing and the ninth allows
            // submitting.
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                if (extraLimit) {
                    if (selectedPaths.size() >= maxCount) {
                        submitSelection(selectedPaths);
                    }
                } else {
                    submitSelection(selectedPaths);
                }
            }
        } else if (id == R.id.switch_category) {
            if (categoryList.getVisibility() != View.VISIBLE) {
                // INVISIBLE keeps the list in the layout so it gets measured, and the posted
                // Runnable then reads its measured height for the slide-in distance.
                categoryList.setVisibility(View.INVISIBLE);
                // Similar to onGlobalLayout().
                categoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        showCategoryList();
                    }
                });
                // The first row is selected only on the first open, so later opens keep the list
                // where the user left it.
                if (!categoryInitialized) {
                    categoryInitialized = true;
                    categoryList.setSelection(0);
                }
            } else {
                hideCategoryList();
            }
        } else if (id == R.id.mask) {
            hideCategoryList();
        } else if (id == R.id.preview) {
            // 预览已选的图片
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                // Opens the preview picker with request code 1; its answer comes back in
                // onActivityResult case 1.
                startActivityForResult(NormalActivity.createMultiPathPickerIntent(
                        getActivity(), selectedPaths, selectOriginal, originalEnable, maxCount), 1);
            }
        }
    }

    /**
     * Sort index for the first child message in edit mode; null means no sort index is set.
     */
    private Integer position;
    private boolean isEditClass;
    private String groupNumber;
    private String msgId;
    private boolean fromVc;
    private Message submitMessage;
    /**
     * 待上传的图片
     */
    private ArrayList<String> pendingUploadPaths;
    /**
     * Children built by submitSelection; each photo media carries its local path in the extension
     * field until it is swapped for an uploaded file id.
     */
    private List<Message> messages;
    /**
     * Maps a local image path to the file id returned by its upload; submitSelectedImages uses it
     * to replace paths in the children.
     */
    private HashMap<String, String> compressedPaths;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupType = bundle.getString("group_type");
            messageType = bundle.getString("message_type");
            // The list is created only for a non-empty array, so an empty one leaves selectedPaths
            // null.
            if (bundle.containsKey("selected_paths")) {
                String[] selected = bundle.getStringArray("selected_paths");
                if (selected != null && selected.length > 0) {
                    selectedPaths = new ArrayList<String>();
                    selectedPaths.addAll(Arrays.asList(selected));
                }
            }
            captureEnabled = bundle.getBoolean("capture_enabled", false);
            // The defaults here apply when a key is missing, so max_count falls back to 18 like
            // the field itself.
            maxCount = bundle.getInt("max_count", 18);
            originalEnable = bundle.getBoolean("original_enable", false);
            extraLimit = bundle.getBoolean("extra_limit", false);
            fromVc = bundle.getBoolean("from_vc", false);

            if (bundle.containsKey("is_edit_class")) {
                isEditClass = bundle.getBoolean("is_edit_class");
            }
            if (bundle.containsKey("group_number")) {
                groupNumber = bundle.getString("group_number");
            }
            if (bundle.containsKey("msg_id")) {
                msgId = bundle.getString("msg_id");
            }
            if (bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
        }
    }


    /**
     * When true, the confirm button only submits once the selection reaches maxCount.
     */
    private boolean extraLimit = false;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title
        UIAction.setFragmentTitleRes(this, R.string.select_images_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        okButton = UIAction.setRightButton(view, R.string.ok, this);

        // Category List
        view.findViewById(R.id.switch_category).setOnClickListener(this);
        categoryName = (TextView) view.findViewById(R.id.category_name);
        categoryList = (ListView) view.findViewById(R.id.category_list);
        categoryList.setOnItemClickListener(this);
        // The touch listener only watches for taps on empty space; row taps are handled by the
        // item click listener set just above.
        categoryList.setOnTouchListener(new CategoryTouchListener());

        // Preview
        view.findViewById(R.id.preview).setOnClickListener(this);
        // Footer
        view.findViewById(R.id.footer).setClickable(true);

        mask = view.findViewById(R.id.mask);
        mask.setOnClickListener(this);

        // Image Grid
        imageGrid = (GridView) view.findViewById(R.id.grid);
        imageGrid.setOnItemClickListener(this);

        // Edit mode depends on msgId to name the message being updated, so without it the fragment
        // closes right away.
        if (isEditClass) {
            if (StringUtils.isEmpty(msgId)) {
                closeSelf();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only after this permission is granted, in onPermissionsGranted. Refusing
        // the request finishes the screen because finish on cancel is set.
        PermissionHelper.getInstance().setFinishOnCancel(true).requestPermissionsFromFragment(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> permission) {
        super.onPermissionsGranted(requestCode, permission);
        // Only the first granted permission is checked. The storage permission starts the loader;
        // any other, such as the camera permission asked from the camera cell, starts the camera.
        String permi = permission.get(0);
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permi)) {
            if (captureEnabled) { // 首先显示摄像头图标
                // An adapter with only the camera cell is set first, so the grid shows it before
                // the images arrive; updateGrid then reuses this adapter.
                gridAdapter = new ImageGridAdapter(getActivity());
                gridAdapter.setShowCapture(captureEnabled);
                imageGrid.setAdapter(gridAdapter);
            }
            // initLoader reuses a running loader with id 0, so a second grant does not start a
            // second query.
            getLoaderManager().initLoader(0, null, this);
            updateConfirmButton();
        } else {
            captureImage();
        }
    }

    protected void updateConfirmButton() {
        // With no selection the button reads plain OK; with 3 of 18 picked it gets a text
        // formatted with 3 and 18.
        okButton.setText(selectedPaths == null || selectedPaths.isEmpty() ? getString(R.string.ok)
                : getString(R.string.ok_with_limited_count, selectedPaths.size(), maxCount));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return new ImageLoader(getActivity());
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0: {
                // The all-images entry is built once and reused, so it keeps the same object
                // across reloads.
                if (allImagesAlbum == null) {
                    allImagesAlbum = new Album();
                    allImagesAlbum.setBucketId(0);
                    allImagesAlbum.setBucketName(getString(R.string.select_images_all_images));
                }
                ImageLoader.ImageLoadResult imageLoadResult = (ImageLoader.ImageLoadResult) data;
                ArrayList<Album> albums = imageLoadResult.getAlbums();
                ArrayList<Album> albumsFinal = new ArrayList<Album>();
                // The all-images entry always comes first, at row 0, which is why the first open
                // of the list selects row 0.
                albumsFinal.add(allImagesAlbum);
                if (albums != null) {
                    albumsFinal.addAll(albums);
                }

                if (albumAdapter == null) {
                    albumAdapter = new AlbumAdapter(getActivity());
                    albumAdapter.setItems(albumsFinal);
                    categoryList.setAdapter(albumAdapter);
                } else {
                    albumAdapter.setItems(albumsFinal);
                    albumAdapter.notifyDataSetChanged();
                }

                // A result from an empty query has null lists here; updateGrid and getCount both
                // accept a null image list.
                allImages = imageLoadResult.getAllPaths();
                imagesByBucket = imageLoadResult.getImagesByBucket();

                // A reload keeps the album the user picked. If that bucket has vanished, the grid
                // gets null and shows no images.
                if (currentBucketId == 0) {
                    updateGrid(captureEnabled, allImages);
                } else {
                    ArrayList<String> images = imagesByBucket == null ? null : imagesByBucket.get(currentBucketId);
                    updateGrid(false, images);
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent == categoryList) { // 点击栏目
            Album album = (Album) parent.getItemAtPosition(position);
            if (album == null) {
                return;
            }
            categoryName.setText(StringUtils.nullToEmpty(album.getBucketName()));
            hideCategoryList();
            ArrayList<String> images = null;
            long bucketId = album.getBucketId();
            // Bucket 0 shows the full path list; any other bucket looks up its own list, which
            // stays null if the map is missing.
            if (bucketId == 0) {
                images = allImages;
            } else {
                if (imagesByBucket != null) {
                    images = imagesByBucket.get(album.getBucketId());
                }
            }
            // The camera cell is shown only in the all-images album and only when capture was
            // enabled.
            currentBucketId = bucketId;
            updateGrid((bucketId == 0 && captureEnabled), images);

        } else if (parent == imageGrid) { // 点击图片
            // Position 0 is the camera cell only while all-images is shown with capture enabled;
            // the camera permission is asked first, and a refusal keeps this screen open because
            // finish on cancel is false.
            if (position == 0 && currentBucketId == 0 && captureEnabled) {
                PermissionHelper.getInstance().setFinishOnCancel(false).requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
                // 请求动态权限，处理
            } else {

                // The camera cell is skipped to find the image index, and getItemAtPosition then
                // reaches the adapter's getItem with that index.
                int index = position - (gridAdapter.isShowCapture() ? 1 : 0);
                String path = (String) parent.getItemAtPosition(index);
                // A selected path is removed; a new one is added only below maxCount. With
                // maxCount 18 and 18 picked, tapping a new image returns early, so neither the
                // checkbox nor the button changes.
                if (selectedPaths != null && selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                } else {
                    // 添加新的路径，超过允许范围不允许其再加入
                    if (selectedPaths == null || selectedPaths.size() < maxCount) {
                        // The list is created on the first pick, so the adapter must be given it
                        // again below to see the new object.
                        if (selectedPaths == null) {
                            selectedPaths = new ArrayList<String>();
                        }
                        selectedPaths.add(path);
                    } else {
                        // 超过允许范围不允许加入其他
                        return;
                    }
                }
                if (gridAdapter != null) {
                    gridAdapter.setSelectedPaths(selectedPaths);
                }
                // The checkbox is flipped on the tapped view directly instead of redrawing the
                // whole grid.
                ImageGridAdapter.ImageViewHolder holder = (ImageGridAdapter.ImageViewHolder) view.getTag();
                if (holder != null && holder.checkBox != null) {
                    holder.checkBox.toggle();
                }
                updateConfirmButton();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true uses the back press to close the album list instead of leaving the
        // screen.
        if (categoryList != null && categoryList.getVisibility() == View.VISIBLE) {
            hideCategoryList();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fromVc) {
            // Both run in every onResume, so the landscape lock and hidden system bars come back
            // after the screen returns from another activity.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            KeyboardUtils.hideSystemUi(getActivity().getWindow());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    // captureIntent was kept from captureImage because the photo path is resolved
                    // from it together with the returned data.
                    String path = ImagePathUtil.getPathFromResult(getActivity(), captureIntent, data);
                    if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                        ImageUtil.compressImage(getActivity(), path);

                        if (selectedPaths == null) {
                            selectedPaths = new ArrayList<String>();
                        }
                        // The new photo goes to the front of the selection without a maxCount
                        // check, and the preview picker opens right away with request code 1.
                        selectedPaths.add(0, path);
                        startActivityForResult(NormalActivity.createMultiPathPickerIntent(
                                getActivity(), selectedPaths, selectOriginal, originalEnable, maxCount), 1);
                    } else {
                        showLongToastRes(R.string.action_failed);
                    }
                    break;
                }
                case 1: {
                    // The picker's list replaces the field with a new object, so the grid adapter
                    // has to be given it again below.
                    selectedPaths = data.getStringArrayListExtra("selected_paths");
                    selectOriginal = data.getBooleanExtra("select_original", false);
                    // A completed pick ends this screen with the paths and the original-size flag;
                    // an empty list returns without finishing.
                    if (data.getBooleanExtra("completed", false)) {
                        if (selectedPaths == null || selectedPaths.isEmpty()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("selected_paths", selectedPaths.toArray(new String[selectedPaths.size()]));
                        intent.putExtra("select_original", selectOriginal);
                        setResultAndFinish(intent);
                    } else {
                        // The grid and button refresh only if the adapter exists.
                        if (gridAdapter != null) {
                            gridAdapter.setSelectedPaths(selectedPaths);
                            gridAdapter.notifyDataSetChanged();
                            updateConfirmButton();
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

    private void captureImage() {
        // The camera is not started without mounted external storage, since the photo is saved to
        // a file path made here.
        if (!FileUtil.isExternalStorageMounted()) {
            showShortToastRes(R.string.sdcard_not_found);
        } else {
            String path = ImageUtil.createImageFilePath(null);
            if (path != null) {
                // The intent is kept in a field for onActivityResult; starting it can throw, for
                // instance when no app handles it, and that error is logged and shown as a toast.
                captureIntent = ImageUtil.createCameraIntent(path);
                try {
                    startActivityForResult(captureIntent, 0);
                } catch (Exception e) {
                    FileLogger.logError("SelectImagesFragment", "captureImage error", e);
                    showLongToastRes(R.string.action_failed);
                }
            }
        }
    }

    protected ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }


    /**
     * 上传图片
     */
    private void uploadPendingImages() {
        // An empty queue hands over to submitSelectedImages, which then sends the message update.
        if (pendingUploadPaths == null || pendingUploadPaths.isEmpty()) {
            submitSelectedImages();
            return;
        }
        // Only the head of the queue is uploaded; handleResponse removes it on success and calls
        // back here for the next one, so uploads run one after another.
        String path = pendingUploadPaths.get(0);
        initHandler();
        FileManager.getInstance(getActivity()).uploadFileWithProgress(path, null, null, null,
                new WeakRefResponseListener(this));
    }
    /**
     * 提交所选图片
     */
    private void submitSelectedImages() {
        // Every photo media whose local path exists and has a recorded file id gets the id, and
        // its extension is cleared so the path is no longer sent.
        if (compressedPaths != null && !compressedPaths.isEmpty()) {
            if (messages != null && !messages.isEmpty()) {
                for (Message message : messages) {
                    List<Media> medias = message.getMedias();
                    if (medias != null && !medias.isEmpty()) {
                        for (Media media : medias) {
                            if (media == null || !"photo".equals(media.getType())) {
                                continue;
                            }
                            String extension = media.getExtension();
                            File file = new File(extension);
                            if (file.exists() && compressedPaths.containsKey(extension)) {
                                media.setExtension(null);
                                media.setFileId(compressedPaths.get(extension));
                            }
                        }
                    }
                }
            }
        }
        // Any paths still queued are uploaded first; the message update is sent only once the
        // queue is empty.
        if (pendingUploadPaths != null && !pendingUploadPaths.isEmpty()) {
            uploadPendingImages();
        } else {
            initHandler();
            MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(submitMessage, getCurrentUserId(), false, new WeakRefResponseListener(this));
        }
    }


    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, since the code below
        // needs the activity and the views.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 768: {
                FileResp fileResp = (FileResp) response.getData();
                // Code 1 with a non-empty file id counts as success; any other outcome dismisses
                // the progress dialog and stops the upload chain.
                if (fileResp != null && fileResp.getCode() == 1) {
                    FileResp.FileInfo fileInfo = fileResp.getFile();
                    if (fileInfo != null && !StringUtils.isEmpty(fileInfo.getId())) {
                        String fileId = fileInfo.getId();
                        // The request's own upload params give the local path, which links this
                        // file id back to the right queue entry and child media.
                        FileManager.UploadParams uploadParams = (FileManager.UploadParams) r.getData();
                        String path = uploadParams.getFilePath();
                        if (pendingUploadPaths.contains(path)) {
                            pendingUploadPaths.remove(path);
                        }
                        if (compressedPaths == null) {
                            compressedPaths = new HashMap<String, String>();
                        }
                        compressedPaths.put(path, fileId);
                        // Moves on to the next queued path, or to the final submit when the queue
                        // is empty.
                        uploadPendingImages();
                    } else {
                        showLongToastRes(R.string.action_failed);
                        dismissProgress();
                    }
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 1026: {
                dismissProgress();
                MessageListResp taskResp = (MessageListResp) response.getData();
                // The progress dialog is dismissed before the check, so it closes on both success
                // and error.
                if (taskResp == null || taskResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // The same intent is broadcast locally and set as this screen's result.
                Intent intent = new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                setResultAndFinish(intent);
                break;
            }

            default: {
                super.handleResponse(response);
            }
        }
    }


    protected void submitSelection(ArrayList<String> selectedPaths) {
        // 保存图片，并返回图片列表路径
        if (isEditClass) {
            // Edit mode turns the selection into child messages and uploads; otherwise the paths
            // are returned to the caller directly.
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                // Each submit rebuilds the child list and upload queue from the current selection.
                messages = new ArrayList<Message>();
                pendingUploadPaths = null;
                // Sort indexes count up from the position argument: starting at 4 with three
                // existing files gives 4, 5 and 6. Missing files take no index.
                Integer sortIndex = position;

                for (String selectedPath : selectedPaths) {
                    File file = new File(selectedPath);
                    if (file.exists()) {
                        Message message = new Message();
                        // Each child holds one photo media, with the local path kept in the
                        // extension field until its upload id replaces it.
                        message.setType("1100");
                        message.setMsgType("2");
                        message.setStatus("1");
                        if (sortIndex != null) {
                            message.setSortIndex(sortIndex);
                            sortIndex++;
                        }

                        List<Media> medias = new ArrayList<Media>();
                        Media media = new Media();
                        media.setType("photo");
                        media.setFileName(file.getName());
                        media.setExtension(selectedPath);
                        medias.add(media);
                        message.setMedias(medias);
                        messages.add(message);
                        if (pendingUploadPaths == null) {
                            pendingUploadPaths = new ArrayList<String>();
                        }
                        // A path met a second time is taken off the queue again, so a path listed
                        // twice is not uploaded.
                        if (!pendingUploadPaths.contains(selectedPath)) {
                            pendingUploadPaths.add(selectedPath);
                        } else {
                            pendingUploadPaths.remove(selectedPath);
                        }
                    }
                }
                if (messages != null && !messages.isEmpty()) {
                    // The parent message carries the group number, the parsed msgId and all
                    // children. Long.valueOf throws NumberFormatException if msgId is not numeric.
                    submitMessage = new Message();
                    submitMessage.setType("1073");
                    submitMessage.setGroupId(groupNumber);
                    if (!StringUtils.isEmpty(msgId)) {
                        submitMessage.setId(Long.valueOf(msgId));
                    }
                    submitMessage.setChildren(messages);

                    // The dialog stays open until handleResponse dismisses it; when the queue is
                    // empty no upload starts here.
                    showProgress(R.string.submitting_data, true);
                    // To submit.
                    if (pendingUploadPaths != null && !pendingUploadPaths.isEmpty()) {
                        uploadPendingImages();
                    }
                }
            }
        } else {
            Intent intent = new Intent();
            // This branch reads the field, not the parameter; from onClick both are the same list.
            intent.putExtra("selected_paths", this.selectedPaths.toArray(new String[this.selectedPaths.size()]));
            intent.putExtra("group_type", groupType);
            intent.putExtra("message_type", messageType);
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing drops references to the loader's collections and to adapters tied to the
        // destroyed views.
        allImages = null;
        gridAdapter = null;
        albumAdapter = null;
        if (selectedPaths != null) {
            // The selection is emptied in place rather than set to null, so the empty list
            // survives into a recreated view.
            selectedPaths.clear();
        }
        imagesByBucket = null;
    }
}
