/*
 * A full-screen image viewer that pages through a list of images. The list comes either from the
 * fragment arguments or from a content provider query over message attachments. onViewCreated
 * finds the views, and onActivityCreated then builds the list, picks the starting page and
 * installs ImagePagerAdapter. The adapter reuses up to five page views, each carrying an
 * ImagePageHolder that shows a resource, a local file, a cached original or a cached thumbnail,
 * and that defers a remote download until its page becomes the primary one. A long press opens an
 * options dialog whose save item copies the image file, found locally or in the image loader's
 * disk cache, to a new image path. Loading callbacks from the holders are forwarded to the
 * fragment, which can finish once a single image has loaded.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.FileCopyTask;
import cn.soldalix.groups.utils.ImageUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.IndexBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

@FragmentName("ViewImagesFragment")
public class ViewImagesFragment extends BaseResponseFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener,
        OptionsDialog.OnItemSelectListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    /**
     * queryImages reads these columns by position, so the order is fixed: rUri 0, lUri 1, _id 2,
     * name 3, size 4, hasO 5, msgId 6. Reordering this array changes which value lands in each
     * ViewImage field.
     */
    protected static final String[] attachmentColumns = {"Attachment.rUri", "Attachment.lUri", "Attachment._id",
            "Attachment.name", "Attachment.size", "Attachment.hasO", "Attachment.msgId"};

    /**
     * Type: 图片
     *
     * @see #type
     */
    private static final int TYPE_IMAGE = 0;

    /**
     * Type: 消息附件中的图片
     *
     * @see #type
     */
    private static final int TYPE_MOMENT_IMAGE = 1;

    /**
     * Type: 即时通讯消息的图片
     *
     * @see #type
     */
    private static final int TYPE_IM_IMAGE = 2;

    private GalleryViewPager galleryPager;
    private ArrayList<ViewImage> images;

    private boolean saveEnabled;
    private boolean deletedEnabled;
    private boolean finishOnDownloadOk;
    private boolean showIndexBar;
    private boolean longClickable;

    private boolean exitOnClick;

    private ImagePagerAdapter adapter;
    private IndexBar indexBar;
    private Button saveButton;
    private View titleBar;

    private boolean fromVc;

    private OptionsDialog actionMenu;
    /**
     * Selects where onActivityCreated gets its images: a parcelable list in the arguments, the
     * photo attachments of one message, or the photo attachments across an instant-message
     * conversation.
     */
    private int type = TYPE_IMAGE;
    private int titleBarStrategy = 2;
    /**
     * currentImage and currentPath are captured by onLongClick just before the dialog shows, and
     * are read by onItemSelected. The save acts on the image that was pressed even if the pager
     * has moved since.
     */
    private ViewImage currentImage;
    private String currentPath;

    /**
     * A positive value is added to the title bar's top padding and the bar gets the bg_title_bar
     * background, returning true. For example, a value of 24 with a top padding of 8 gives 32. A
     * value of zero or less falls through to the base implementation.
     */
    @Override
    protected boolean applyTitleColor(View root, int color) {
        if (color > 0) {
            View titleBar = root.findViewById(R.id.title_bar_wrapper);
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + color,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            titleBar.setBackgroundResource(R.drawable.bg_title_bar);
            return true;
        }
        return super.applyTitleColor(root, color);
    }

    /**
     * Depends on saveButton, galleryPager, indexBar and titleBar already being set by
     * onViewCreated. If no usable image list results, the activity is finished and no adapter is
     * installed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int currentIndex = 0;
        Bundle data = getArguments();
        if (data != null) {
            fromVc = data.getBoolean("from_vc", false);
            type = data.getInt("type", TYPE_IMAGE);
            if (TYPE_MOMENT_IMAGE == type) {
                // 得到图片信息
                String msgId = data.getString("msg_id");

                ImageQueryResult result = null;
                Cursor cursor = null;
                try {
                    // Selects photo attachments of the given message that belong to the current
                    // user. Sorting by aId keeps the pager in attachment order.
                    cursor = getActivity().getContentResolver().query(ProviderUris.Attachment.uri, attachmentColumns,
                            "msgId=? AND type=? AND userId=?", new String[]{msgId,
                                    "photo",
                                    getUserId2()}, "aId ASC");
                    result = queryImages(cursor, null);
                } finally {
                    ContentQueries.closeQuietly(cursor);
                }
                ArrayList<ViewImage> images = null;
                if (result != null) {
                    images = result.getImages();
                }
                this.images = images;

                if (images != null && !images.isEmpty()) {
                    // curr_id takes precedence over curr_index. When the id is not in the list,
                    // findImageIndex returns the list size, and the range check further down
                    // resets that to 0.
                    if (data.containsKey("curr_id")) {
                        long currentId = data.getLong("curr_id", 0);
                        currentIndex = findImageIndex(images, currentId);
                    } else {
                        currentIndex = data.getInt("curr_index", 0);
                    }
                }
            } else if (TYPE_IM_IMAGE == type) {
                String targetType = data.getString("im_session_type");
                String targetId = data.getString("with_user_id");
                String sessionId = data.getString("im_session_id");
                String imCurrentMsgId = data.getString("im_curr_msg_id");
                String userId = getUserId2();

                Uri uri;
                // For this session type the query goes through withUserUri with the target id
                // appended as a path segment. Every other type uses the general message URI.
                if ("1008".equals(targetType)) {
                    uri = Uri.withAppendedPath(ProviderUris.InstantMessage.withUserUri, targetId);
                } else {
                    uri = ProviderUris.InstantMessage.uri;
                }

                StringBuilder whereBuilder = new StringBuilder();
                ArrayList<String> args = new ArrayList<String>();
                // The clause matches messages whose cId is the target, or messages in the session.
                // Without a session id, a subquery takes rsId from the IMSession row for this
                // partner and user. The args list must be appended in the same order as the
                // placeholders are written.
                whereBuilder.append("(IMMsg.cId=? OR ");
                args.add(targetId);
                if (StringUtils.isEmpty(sessionId)) {
                    whereBuilder.append("IMMsg.sId=(SELECT rsId FROM IMSession WHERE wuId=? AND userId=?))");
                    args.add(targetId);
                    args.add(userId);
                } else {
                    whereBuilder.append("IMMsg.sId=?)");
                    args.add(sessionId);
                }
                whereBuilder.append(" AND IMMsg.type IN (?,?)");
                args.add("photo");
                args.add("embeddedPhoto");
                whereBuilder.append(" AND Attachment.msgId IS NOT NULL");
                whereBuilder.append(" AND IMMsg.userId=?");
                args.add(userId);

                ImageQueryResult result = null;
                Cursor cursor = null;
                try {
                    cursor = getActivity().getContentResolver().query(uri, attachmentColumns, whereBuilder.toString(),
                            args.toArray(new String[args.size()]), "IMMsg.rTime ASC,IMMsg._id ASC");
                    result = queryImages(cursor, imCurrentMsgId);
                } finally {
                    ContentQueries.closeQuietly(cursor);
                }
                ArrayList<ViewImage> images = null;
                if (result != null) {
                    images = result.getImages();
                    // The result index is -1 when no row's msgId matched imCurrentMsgId; the range
                    // check later turns that into 0.
                    currentIndex = result.getCurrentIndex();
                }
                this.images = images;
            } else {
                this.images = data.getParcelableArrayList("images");
                currentIndex = data.getInt("curr_index", 0);
            }
            titleBarStrategy = data.getInt("title_bar_strategy", 2);
            saveEnabled = data.getBoolean("save_enabled", false);
            exitOnClick = data.getBoolean("exit_on_click", true);
            deletedEnabled = data.getBoolean("deleted_enabled", false);
            // Completion of any page load finishes the screen when this flag is set, so it is only
            // honoured when there is exactly one image.
            finishOnDownloadOk = data.getBoolean("finish_on_download_ok", false)
                    && images != null && images.size() == 1;

            showIndexBar = data.getBoolean("show_index_bar", false);
            longClickable = data.getBoolean("long_clickable", true);
            // Saving is reached through the long-press menu, so enabling save forces long clicks
            // on.
            if (saveEnabled) {
                longClickable = true;
            }
        }

        final ArrayList<ViewImage> images = this.images;
        if (images == null || images.isEmpty()) {
            getActivity().finish();
        } else {
            // The loop stops at the first image that has either a local or a remote URI. When one
            // exists and external storage is not mounted, the screen shows a toast and closes
            // before any adapter is created.
            boolean haveLocal = false;
            for (ViewImage image : images) {
                if (image.getLocalUri() != null || image.getRemoteUri() != null) {
                    haveLocal = true;
                    break;
                }
            }

            if (haveLocal && !FileUtil.isExternalStorageMounted()) {
                showShortToastRes(R.string.sdcard_not_found);
                closeSelf();
                return;
            }

            // With save off and delete on, the right button is relabelled; onClick then routes it
            // to deleteImage.
            if (!saveEnabled && deletedEnabled) {
                saveButton.setText(R.string.delete);
                saveButton.setVisibility(View.VISIBLE);
            }

            setTitleBarVisible(false);

            if (currentIndex < 0 || currentIndex >= images.size()) {
                currentIndex = 0;
            }

            // The fragment acts as the tap listener (tap exits). It is the long-click listener
            // only when longClickable is set. Through setListener it is also the loading listener,
            // which finishOnDownloadOk depends on.
            adapter = new ImagePagerAdapter(getActivity(), this, images, this, longClickable ? this : null);
            adapter.setListener(this);
            galleryPager.setAdapter(adapter);
            galleryPager.setCurrentItem(currentIndex);

            if (showIndexBar && images != null && !images.isEmpty()) {
                indexBar.setVisibility(View.VISIBLE);
                indexBar.setCount(images.size());
            } else {
                indexBar.setVisibility(View.GONE);
            }

            // Sets the title and index bar for the starting page; onPageSelected handles the pages
            // selected after this.
            showPosition(currentIndex);

            KeyboardUtils.adjustSoftInput(getActivity().getWindow());
        }
    }

    /**
     * A linear search by attachment id that returns the position of the first match. With ids [5,
     * 9, 12], id 9 gives 1 and id 7 gives 3, which is the list size. A null or empty list gives 0.
     */
    private static int findImageIndex(ArrayList<ViewImage> images, long id) {
        int index = 0;
        if (images != null && !images.isEmpty()) {
            for (ViewImage image : images) {
                if (image.getAttachmentId() == id) {
                    break;
                }
                index++;
            }
        }
        return index;
    }

    /**
     * Builds one ViewImage per cursor row and returns null for a null or empty cursor. The current
     * index is the first row whose msgId column equals imCurrentMessageId. It stays -1 when there
     * is no match or when the id is null. The caller owns the cursor and closes it.
     */
    private ImageQueryResult queryImages(Cursor cursor, String imCurrentMessageId) {
        ImageQueryResult result = null;
        if (cursor != null && cursor.getCount() > 0) {
            result = new ImageQueryResult();

            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            result.setImages(images);

            int currentIndex = -1;
            int index = 0;

            final boolean checkCurrent = imCurrentMessageId != null;

            while (cursor.moveToNext()) {
                String rUri = cursor.getString(0);
                String lUri = cursor.getString(1);
                long id = cursor.getLong(2);
                String name = cursor.getString(3);
                long size = cursor.getLong(4);
                String hasO = cursor.getString(5);
                ViewImage image = new ViewImage(lUri, rUri, id);
                image.setName(name);
                image.setSize(size);
                image.setOriginalPath(hasO);
                images.add(image);

                // Testing currentIndex == -1 keeps only the first match. A message with three
                // attachments therefore opens on its first one.
                if (checkCurrent && currentIndex == -1
                        && StringUtils.nullSafeEquals(imCurrentMessageId, cursor.getString(6))) {
                    currentIndex = index;
                }
                index++;
            }

            result.setCurrentIndex(currentIndex);
        }

        return result;
    }

    /**
     * Pairs the queried list with the index of the matched message, which defaults to -1.
     */
    private class ImageQueryResult {
        private ArrayList<ViewImage> images;
        private int currentIndex = -1;

        public ArrayList<ViewImage> getImages() {
            return images;
        }

        public void setImages(ArrayList<ViewImage> images) {
            this.images = images;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_images, container, false);
    }

    /**
     * Wires the back button, pager, right button and index bar that onActivityCreated relies on.
     * An offscreen limit of 1 keeps at most three pages alive, which is fewer than the adapter's
     * five pooled views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = view.findViewById(R.id.title_bar_wrapper);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        galleryPager = (GalleryViewPager) view.findViewById(R.id.gallery);
        galleryPager.addOnPageChangeListener(this);
        galleryPager.setOffscreenPageLimit(1);
        saveButton = UIAction.setRightButton(view, R.string.save, this);
        indexBar = (IndexBar) view.findViewById(R.id.index_bar);
    }

    /**
     * Cancels pending loads and clears bitmaps in the pooled views, then empties the list. The
     * adapter holds the same list object, so its count drops to zero as well.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.releaseViews();
        }
        if (images != null) {
            images.clear();
            images = null;
        }
        if (actionMenu != null) {
            actionMenu.clear();
            actionMenu = null;
        }
    }

    /**
     * The back button closes the screen. The right button saves or deletes depending on the flags.
     * A tap on an image exits, but only while the fragment is still added.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            closeSelf();
        } else if (id == R.id.title_right_btn) {
            if (saveEnabled) {
                saveCurrentImage();
            } else if (deletedEnabled) {
                deleteImage();
            }
        } else if (id == R.id.image) {
            if (isAdded()) {
                exitActivity();
            }
        }
    }

    /**
     * Item 1 is the save entry built in onLongClick. Storage and the captured file are checked
     * again here because either may have changed while the dialog was open.
     */
    @Override
    public void onItemSelected(OptionsDialog od, OptionsDialog.OptionItem item) {
        int id = item.getId();
        if (id == 1) {
            if (FileUtil.isExternalStorageMounted()) {
                if (currentPath != null && currentImage != null) {
                    File file = new File(currentPath);
                    if (file.exists()) {
                        saveImage(file, currentImage);
                    }
                }
            } else {
                showShortToastRes(R.string.sdcard_not_found);
            }
        }
    }

    private void deleteImage() {
        final ArrayList<ViewImage> images = this.images;
        if (deletedEnabled && images != null && !images.isEmpty()) {
            ViewImage image = images.get(galleryPager.getCurrentItem());
            if (image == null) {
                return;
            }
        }
    }

    /**
     * Saves the page currently shown. It tries the existing local file first, then the disk-cache
     * file stored for the resolved remote URL. When neither exists, nothing happens.
     */
    private void saveCurrentImage() {
        final ArrayList<ViewImage> images = this.images;
        if (saveEnabled && images != null && !images.isEmpty()) {
            ViewImage image = images.get(galleryPager.getCurrentItem());
            if (image == null) {
                return;
            }
            if (!FileUtil.isExternalStorageMounted()) {
                showShortToastRes(R.string.sdcard_not_found);
                return;
            }
            String path = image.getLocalUri();
            if (!StringUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    saveImage(file, image);
                    return;
                }
            }
            path = image.getRemoteUri();
            if (!StringUtils.isEmpty(path)) {
                com.nostra13.universalimageloader.cache.disc.DiskCache cache = ImageDisplayUtils.getImageLoader().getDiskCache();
                File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(ServerUrls.resolveFileUrl(path), cache);
                if (file != null && file.exists()) {
                    saveImage(file, image);
                    return;
                }
            }
        }
    }

    /**
     * The extension comes from the image name, then from the source file name, then defaults to
     * png. For example, a null name with a cache file that has no dot gives png. Files larger than
     * 1024000 bytes show a progress message during the copy. The success message includes the new
     * path.
     */
    private void saveImage(File file, ViewImage image) {
        String name = image.getName();
        String ext = getFileExtension(name);
        if (StringUtils.isEmpty(ext)) {
            name = file.getName();
            ext = getFileExtension(name);
        }
        if (StringUtils.isEmpty(ext)) {
            ext = "png";
        }

        boolean notify = file.length() > 1024000L;

        FileCopyTask saver = new FileCopyTask(getActivity());
        if (notify) {
            saver.setShowProgress(true);
            saver.setMessage(getString(R.string.saving_image));
        }

        String newPath = ImageUtil.createImageFilePath(ext);
        saver.executeCopy(file.getPath(), newPath,
                getString(R.string.saved_image_path, newPath));
    }

    /**
     * Returns the text after the last dot of the trimmed path, or null when there is no dot or the
     * dot is the first character. So "photo.jpeg" gives "jpeg", ".png" gives null, and "a." gives
     * an empty string, which saveImage treats as missing.
     */
    private static String getFileExtension(String path) {
        if (path != null && path.length() > 0) {
            String ext = path.trim();
            int size = ext.lastIndexOf('.');
            if (size > 0) {
                return ext.substring(size + 1);
            }
        }
        return null;
    }

    /**
     * Leaves by simulating the back key, so the activity's own back handling applies.
     */
    private void exitActivity() {
        if (exitOnClick) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Landscape is requested on every resume, so it is applied again after the activity returns
     * from the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fromVc) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            KeyboardUtils.adjustSoftInput(getActivity().getWindow());
        }
    }

    /**
     * Returns false, so no menu appears, when the dialog is already showing, there are no images,
     * or no option applies. The image path is the existing local file, or else the cached remote
     * file when storage is mounted. Save is offered only when a path was found and saving is
     * enabled. Report is offered for message-attachment images. The dialog is created once and
     * reused, and its old items are cleared before new ones are set.
     */
    @Override
    public synchronized boolean onLongClick(View v) {
        if (actionMenu != null && actionMenu.isShowing()) {
            return false;
        }

        final ArrayList<ViewImage> images = this.images;
        if (images == null || images.isEmpty()) {
            return false;
        }

        ViewImage image = images.get(galleryPager.getCurrentItem());
        if (image == null) {
            return false;
        }

        String imagePath = null;
        String path = image.getLocalUri();
        if (!StringUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                imagePath = file.getPath();
            }
        }

        if (imagePath == null) {
            path = image.getRemoteUri();
            if (!StringUtils.isEmpty(path)) {
                if (FileUtil.isExternalStorageMounted()) {
                    com.nostra13.universalimageloader.cache.disc.DiskCache cache = ImageDisplayUtils.getImageLoader().getDiskCache();
                    File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(ServerUrls.resolveFileUrl(path), cache);
                    if (file != null && file.exists()) {
                        imagePath = file.getPath();
                    }
                }
            }
        }

        if (actionMenu != null) {
            actionMenu.clear();
        }

        ArrayList<OptionsDialog.OptionItem> items = new ArrayList<OptionsDialog.OptionItem>();
        if (imagePath != null && saveEnabled) {
            items.add(OptionsDialog.obtainItem(actionMenu, 1, getString(R.string.save)));
        }
        if (type == TYPE_MOMENT_IMAGE) {
            items.add(OptionsDialog.obtainItem(actionMenu, 2, getString(R.string.report)));
        }
        if (items.isEmpty()) {
            return false;
        }
        currentImage = image;
        currentPath = imagePath;
        if (actionMenu == null) {
            actionMenu = new OptionsDialog(getActivity());
            actionMenu.setItemListener(this);
        }
        actionMenu.setItems(items);
        actionMenu.show();
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showPosition(position);
    }

    /**
     * The title is 1-based over the total; for example, index 0 of 4 images shows "1/4". The index
     * bar is only updated while it is visible.
     */
    private void showPosition(int currentIndex) {
        if (images != null) {
            UIAction.setFragmentTitle(this, String.format("%d/%d", currentIndex + 1, images.size()));
        }
        if (indexBar.getVisibility() == View.VISIBLE) {
            indexBar.setCurrent(currentIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    /**
     * Called for every page holder's successful load. Since finishOnDownloadOk requires a single
     * image, the first completed load finishes the screen with a null result.
     */
    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if (finishOnDownloadOk) {
            setResultAndFinish((Intent) null);
        }
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }

    /**
     * The second constructor argument is false, so the loader does not take the view's actual size
     * when decoding. Each pooled TouchImageView keeps its instance in its tag, where the holder
     * and releaseViews retrieve it.
     */
    private static class TouchImageAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {
        public TouchImageAware(ImageView imageView) {
            super(imageView, false);
        }
    }

    /**
     * Pages are never destroyed. Each position maps to one of five pooled views, and the view is
     * rebound whenever its position is instantiated.
     */
    private static class ImagePagerAdapter extends PagerAdapter {

        /**
         * 最多五个view循环使用。
         */
        private static final int MULTI_VIEWS = 5;

        private LayoutInflater inflater;

        private ArrayList<View> views;
        private ArrayList<TouchImageView> imageViews;
        private ArrayList<ViewImage> images;
        private com.nostra13.universalimageloader.core.listener.ImageLoadingListener pageListener;

        private BaseResponseFragment host;
        private Context context;

        private View.OnClickListener clickListener;
        private View.OnLongClickListener longClickListener;

        /**
         * Tracks the current page so that its zoom can be reset once another page becomes primary.
         */
        private View primaryView;
        private int primaryPosition = -1;

        public ImagePagerAdapter(Context context, Fragment host, ArrayList<ViewImage> images,
                                 View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.images = images;
            this.host = (BaseResponseFragment) host;
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
        }

        /**
         * Inflates views lazily up to the needed slot, giving each image view its aware tag and
         * listeners. For example, position 7 maps to slot 2, and if the pool holds one view, slots
         * 1 and 2 are inflated. Positions five apart share a view, but with an offscreen limit of
         * 1 they are never alive together.
         */
        private View getPooledView(ViewGroup container, int position) {
            int index = position % MULTI_VIEWS;
            ArrayList<View> views = this.views;
            if (views == null) {
                views = new ArrayList<View>();
                this.views = views;
            }

            ArrayList<TouchImageView> imageViews = this.imageViews;
            if (imageViews == null) {
                imageViews = new ArrayList<TouchImageView>();
                this.imageViews = imageViews;
            }

            if (views.size() <= index) {
                for (int i = views.size(); i <= index; i++) {
                    View view = inflater.inflate(R.layout.view_images_item, container, false);
                    TouchImageView im = (TouchImageView) view.findViewById(R.id.image);
                    im.setTag(new TouchImageAware(im));
                    if (clickListener != null) {
                        im.setOnClickListener(clickListener);
                    }
                    if (longClickListener != null) {
                        im.setOnLongClickListener(longClickListener);
                    }
                    imageViews.add(im);
                    views.add(view);
                }
            }

            return views.get(index);
        }

        /**
         * Cancels display tasks and clears bitmaps before dropping the pool, so a finishing load
         * cannot draw into a discarded view.
         */
        public void releaseViews() {
            ArrayList<TouchImageView> imageViews = this.imageViews;
            if (imageViews != null) {
                for (TouchImageView im : imageViews) {
                    TouchImageAware aware = (TouchImageAware) im.getTag();
                    if (aware != null) {
                        ImageDisplayUtils.cancelDisplayTask(aware);
                    }
                    im.setImageBitmap(null);
                }
                imageViews.clear();
            }

            ArrayList<View> views = this.views;
            if (views != null) {
                views.clear();
            }
        }

        public void setListener(com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
            pageListener = listener;
        }

        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        /**
         * Left empty on purpose: pooled views stay attached to the container, and instantiateItem
         * re-adds a view only when it has no parent.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * A holder is created once per pooled view and kept in the page view's tag. The image
         * view's own tag holds the TouchImageAware. bind then loads the image for this position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPooledView(container, position);
            if (view.getParent() == null) {
                container.addView(view);
            }

            ImagePageHolder holder = (ImagePageHolder) view.getTag();
            if (holder == null) {
                holder = new ImagePageHolder(view, context, host);
                holder.setListener(pageListener);
                view.setTag(holder);
            }
            holder.bind(images.get(position));
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Acts only when the position changes. It resets the zoom on the previous page, gives
         * GalleryViewPager the new page's image view as mCurrentView, and starts any deferred
         * download through loadPending.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (position != primaryPosition) {
                if (primaryView != null && primaryView != object) {
                    ImagePageHolder holder = (ImagePageHolder) primaryView.getTag();
                    if (holder != null) {
                        TouchImageView im = holder.getImageView();
                        if (im != null) {
                            im.resetScale();
                        }
                    }
                }
                primaryPosition = position;
                primaryView = (View) object;
                super.setPrimaryItem(container, position, object);
                ImagePageHolder holder = (ImagePageHolder) ((View) object).getTag();
                ((GalleryViewPager) container).mCurrentView = holder.getImageView();
                holder.loadPending();
            }
        }
    }


    private static class ImagePageHolder implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

        /**
         * These are the status codes returned by prepareImage. LOAD_IMMEDIATE has the same value
         * as ORIGINAL, so a comparison against ORIGINAL treats both alike.
         */
        private static final int IMAGE_STATUS_THUMB = 0;
        private static final int IMAGE_STATUS_NONE = 1;
        private static final int IMAGE_STATUS_ORIGINAL = 2;
        private static final int IMAGE_STATUS_LOAD_IMMEDIATE = 2;

        /**
         * Used for local files: memory cache, RGB_565 and a transparent placeholder.
         */
        private static DisplayImageOptions defaultOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions().cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.transparent).build();

        /**
         * The default options plus disk caching and NONE_SAFE scaling, used when the original is
         * already in the disk cache.
         */
        private static DisplayImageOptions fullOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                .cloneFrom(defaultOptions)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .build();

        /**
         * Used by loadPending for deferred remote downloads: disk and memory caching without a
         * loading placeholder, so a thumbnail already displayed stays visible.
         */
        private static DisplayImageOptions cropOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .build();

        /**
         * For thumbnails: memory cache only, with EXIF orientation applied.
         */
        private static DisplayImageOptions thumbOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();

        private ProgressBar progressBar;
        private TouchImageAware imageAware;
        private TouchImageView imageView;
        private boolean loading;
        private String currentUri;
        private BaseResponseFragment host;
        private Context context;
        private ViewImage image;
        private com.nostra13.universalimageloader.core.listener.ImageLoadingListener pageListener;

        public ImagePageHolder(View view, Context context, Fragment host) {
            imageView = (TouchImageView) view.findViewById(R.id.image);
            imageAware = (TouchImageAware) imageView.getTag();
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            this.context = context;
            this.host = (BaseResponseFragment) host;
        }

        public TouchImageView getImageView() {
            return imageView;
        }

        protected static String toFileUri(String path) {
            if (path.startsWith("/")) {
                return String.format("file://%s", path);
            }
            return path;
        }

        public void setListener(com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
            pageListener = listener;
        }

        /**
         * With checkLocal, a resource id or an existing local file returns at once. Otherwise the
         * remote original is looked up in the disk cache. When it is missing, the holder shows
         * originalPath if that file exists, or else the cached thumbnail, and returns THUMB. It
         * returns NONE when neither is available.
         */
        public int prepareImage(ViewImage image, boolean checkLocal, boolean loadThumb) {
            if (checkLocal) {
                int localId = image.getResId();
                String lUri = image.getLocalUri();

                if (localId != 0 || !StringUtils.isEmpty(lUri)
                        && FileUtil.fileExists(lUri)) {
                    return IMAGE_STATUS_LOAD_IMMEDIATE;
                }
            }

            String rUri = image.getRemoteUri();
            ImageLoader imageLoader = ImageDisplayUtils.getImageLoader();
            com.nostra13.universalimageloader.cache.disc.DiskCache sd = imageLoader.getDiskCache();
            File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(rUri, sd);
            boolean haveOriginal = file != null && file.exists();

            // 检测文件大小不对，删除后重新下载
            if (haveOriginal) {
                long size = image.getSize();
                // A cached file shorter than the recorded size is deleted and treated as absent.
                // For example, an expected 200000 bytes against 150000 on disk. A size of 0 skips
                // this check.
                if (size > 0L && size > file.length()) {
                    file.delete();
                    haveOriginal = false;
                }
            }

            String path;
            // 没有原图，先检测本地图片
            if (!haveOriginal) {
                path = image.getOriginalPath();
                if (StringUtils.isEmpty(path) || !FileUtil.fileExists(path)) {
                    // 没有本地图片，检测缓存的缩略图
                    path = null;
                    String thumb = ImageDisplayUtils.thumbUrl(rUri);
                    File imageFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(thumb, sd);
                    if (imageFile != null && imageFile.exists()) {
                        path = imageFile.getPath();
                    }
                }
                if (StringUtils.isEmpty(path)) {
                    return IMAGE_STATUS_NONE;
                }

                // Cancels any display already running on this view before starting the thumbnail.
                if (loadThumb) {
                    imageLoader.cancelDisplayTask(imageAware);
                }
                imageLoader.displayImage(toFileUri(path), imageAware, thumbOptions);
                return IMAGE_STATUS_THUMB;
            }

            return IMAGE_STATUS_ORIGINAL;
        }

        /**
         * Resets the holder, which may have been bound to another image before. Sources are tried
         * in order: resource id, local file, then remote URI. For a remote image it shows the
         * spinner and displays the original at once if it is cached. Otherwise it leaves loading
         * set so that loadPending downloads it once the page becomes primary.
         */
        public void bind(ViewImage image) {
            loading = false;
            int localId = image.getResId();
            String lUri = image.getLocalUri();
            String rUri = image.getRemoteUri();
            ImageDisplayUtils.cancelDisplayTask(imageAware);
            progressBar.setVisibility(View.GONE);
            currentUri = null;

            this.image = image;

            if (localId != 0) {
                this.imageView.setImageDrawable(context.getResources().getDrawable(localId));
                return;
            }

            if (!StringUtils.isEmpty(lUri)) {
                File file = new File(lUri);
                if (file.exists()) {
                    long size = image.getSize();
                    // The local file is used when the expected size is unknown or the file is at
                    // least that large. For example, size 0 is accepted, while an expected 5000
                    // bytes against 4000 on disk falls through to the remote URI.
                    if (size < 1L || size <= file.length()) {
                        currentUri = toFileUri(lUri);
                        ImageLoader imageLoader = ImageDisplayUtils.getImageLoader();
                        imageLoader.displayImage(currentUri, imageAware, defaultOptions);
                        return;
                    }
                }
            }

            if (!StringUtils.isEmpty(rUri)) {
                this.imageView.setImageResource(R.drawable.transparent);
                currentUri = ServerUrls.resolveFileUrl(rUri);
                int loadType = prepareImage(image, false, false);

                progressBar.setVisibility(View.VISIBLE);
                // 没有原图，等成为当前页时再加载
                if (loadType != IMAGE_STATUS_ORIGINAL) {
                    loading = true;
                    return;
                }

                // 已有原图，直接加载
                ImageDisplayUtils.displayImage(context, imageAware, currentUri, fullOptions, this, R.drawable.transparent);
            } else if (host != null) {
                host.showLongToastRes(R.string.load_image_failed);
            }
        }

        /**
         * Runs when the page becomes primary and does nothing unless bind deferred a download. A
         * failure leaves loading set, so the download is tried again the next time the page
         * becomes primary.
         */
        public void loadPending() {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
                ImageDisplayUtils.displayImage(context,
                        imageAware, currentUri, cropOptions, this, R.drawable.transparent);
            }
        }

        /**
         * Pooled holders are rebound to other images, so a callback for a URI other than
         * currentUri leaves the spinner alone. Every callback is still forwarded to the page
         * listener.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (StringUtils.nullSafeEquals(currentUri, imageUri)) {
                progressBar.setVisibility(View.GONE);
                loading = false;
            }

            if (pageListener != null) {
                pageListener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (pageListener != null) {
                pageListener.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (pageListener != null) {
                pageListener.onLoadingCancelled(imageUri, view);
            }
        }

        /**
         * Only a failure for the image currently bound hides the spinner and shows the error
         * toast.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (StringUtils.nullSafeEquals(currentUri, imageUri)) {
                progressBar.setVisibility(View.GONE);

                if (host != null) {
                    host.showLongToastRes(R.string.load_image_failed);
                }
            }

            if (pageListener != null) {
                pageListener.onLoadingFailed(imageUri, view, failReason);
            }
        }
    }
}
