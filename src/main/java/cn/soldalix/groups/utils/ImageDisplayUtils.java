package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.UrlUtils;
import cn.soldalix.groups.logic.transport.http.FileServerDownloadUtil;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示辅助类
 */
public class ImageDisplayUtils {

    /**
     * Every option set in this class starts here, so all of them write to the disk cache; the
     * later cacheOnDisk(true) calls only repeat that setting, and a set that must skip the disk
     * would need cacheOnDisk(false) explicitly.
     */
    public static class DisplayOptionsBuilder {
        public static DisplayImageOptions.Builder newOptions() {
            return new DisplayImageOptions.Builder().cacheOnDisk(true);
        }
    }

    /**
     * Post-processor that passes its square flag to roundCorners as the resize argument, with
     * stretch always true. With square set, a non-square bitmap becomes a maxSize square; the
     * radius is measured in pixels of the decoded bitmap.
     */
    public static class RoundCornerProcessor implements com.nostra13.universalimageloader.core.process.BitmapProcessor {

        private float radius;

        /**
         * Passed to roundCorners as resize; true turns a non-square bitmap into a square output,
         * false keeps the source width and height.
         */
        private boolean square;

        public RoundCornerProcessor(float radius, boolean square) {
            this.radius = radius;
            this.square = square;
        }

        @Override
        public Bitmap process(Bitmap bitmap) {
            return roundCorners(bitmap, radius, square, true);
        }
    }

    /**
     * Post-processor that hands each decoded bitmap to ImageFileUtils.toCircle with its circular
     * flag and a fixed true third argument; what those flags do is decided there.
     */
    public static class CircleProcessor implements com.nostra13.universalimageloader.core.process.BitmapProcessor {
        private boolean circular;

        public CircleProcessor(boolean circular) {
            this.circular = circular;
        }

        @Override
        public Bitmap process(Bitmap bitmap) {
            return ImageFileUtils.toCircle(bitmap, circular, true);
        }
    }

    /**
     * Stays null until the first getImageLoader call; the cancel helpers read it without locking,
     * so before that call they do nothing rather than starting initialisation.
     */
    private static com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * The same default avatar drawable covers loading, empty uri and failure, and each decoded
     * bitmap passes through CircleProcessor before display; resetViewBeforeLoading clears a reused
     * view before the new request starts.
     */
    private static final DisplayImageOptions avatarOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.ic_avatar_def_2)
            .showImageForEmptyUri(R.drawable.ic_avatar_def_2)
            .showImageOnFail(R.drawable.ic_avatar_def_2)
            .postProcessor(new CircleProcessor(true))
            .build();

    /**
     * Public transparent set: every placeholder is the transparent drawable, so nothing visible
     * shows until the image arrives, and nothing shows on failure.
     */
    public static final DisplayImageOptions transparentOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.transparent)
            .showImageForEmptyUri(R.drawable.transparent)
            .showImageOnFail(R.drawable.transparent)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    private static final DisplayImageOptions transparentRoundOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.transparent)
            .showImageForEmptyUri(R.drawable.transparent)
            .showImageOnFail(R.drawable.transparent)
            .postProcessor(new CircleProcessor(true))
            .build();

    /**
     * Substituted for null options on a local file (the four-argument displayInternal) or on a
     * remote-aware call with remoteUrl false. Because newOptions already enables disk caching,
     * this set and defaultOptions end up with the same settings.
     */
    private static final DisplayImageOptions fallbackOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_image_down_default)
                    .showImageForEmptyUri(R.drawable.ic_image_down_fail)
                    .showImageOnFail(R.drawable.bg_image_down_default)
                    .build();

    /**
     * Public set substituted for null options when a url is routed as remote; the empty-uri
     * drawable differs from the one shown while loading and on failure.
     */
    public static final DisplayImageOptions defaultOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_image_down_default)
                    .showImageForEmptyUri(R.drawable.ic_image_down_fail)
                    .showImageOnFail(R.drawable.bg_image_down_default)
                    .build();

    /**
     * Rounded-corner set for the static map images; it needs a resource value, so the static block
     * below assigns it instead of an inline initialiser.
     */
    private static final DisplayImageOptions cornerOptions;

    static {
        // Class initialisation reads the application singleton here, so MGApp.getInstance() must
        // already return the running application before anything first touches this class. If it
        // does not, the static block throws and the class stays unusable.
        MGApp mgApp = MGApp.getInstance();
        Resources res = mgApp.getResources();
        // getDimensionPixelSize converts the dimension to whole pixels for the current density,
        // and that integer becomes the float radius; square is false, so map images keep their own
        // width and height.
        int corner = res.getDimensionPixelSize(R.dimen.map_view_rounded);
        cornerOptions = DisplayOptionsBuilder.newOptions()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.bg_image_down_default)
                .showImageForEmptyUri(R.drawable.ic_image_down_fail)
                .showImageOnFail(R.drawable.bg_image_down_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .postProcessor(new RoundCornerProcessor(corner, false))
                .build();
    }

    private static final DisplayImageOptions appIconOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_app_default)
                    .showImageForEmptyUri(R.drawable.ic_app_default)
                    .showImageOnFail(R.drawable.ic_app_default)
                    .build();

    private static final DisplayImageOptions columnOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ico_column_default)
                    .showImageForEmptyUri(R.drawable.ico_column_default)
                    .showImageOnFail(R.drawable.ico_column_default)
                    .build();

    /**
     * RGB_565 halves per-pixel memory compared with ARGB_8888 and drops alpha; the readCover,
     * white, commend and both sort sets make the same choice.
     */
    private static final DisplayImageOptions readOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ico_read_default)
                    .showImageForEmptyUri(R.drawable.ico_read_default)
                    .showImageOnFail(R.drawable.ico_read_default)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

    private static final DisplayImageOptions readCoverOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ico_read_cover)
                    .showImageForEmptyUri(R.drawable.ico_read_cover)
                    .showImageOnFail(R.drawable.ico_read_cover)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

    /**
     * Group, class and school covers each use a single default cover for all three states, with no
     * post-processing.
     */
    private static final DisplayImageOptions groupCoverOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_default_group_cover_image)
                    .showImageForEmptyUri(R.drawable.bg_default_group_cover_image)
                    .showImageOnFail(R.drawable.bg_default_group_cover_image)
                    .build();

    private static final DisplayImageOptions classCoverOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_default_class_cover_image)
                    .showImageForEmptyUri(R.drawable.bg_default_class_cover_image)
                    .showImageOnFail(R.drawable.bg_default_class_cover_image)
                    .build();

    private static final DisplayImageOptions schoolCoverOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_default_school_cover_image)
                    .showImageForEmptyUri(R.drawable.bg_default_school_cover_image)
                    .showImageOnFail(R.drawable.bg_default_school_cover_image)
                    .build();

    private static final DisplayImageOptions personAvatarOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_person_space_avatar_default)
                    .showImageForEmptyUri(R.drawable.ic_person_space_avatar_default)
                    .showImageOnFail(R.drawable.ic_person_space_avatar_default)
                    .postProcessor(new CircleProcessor(true))
                    .build();

    private static final DisplayImageOptions videoOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_video_default)
                    .showImageForEmptyUri(R.drawable.bg_video_default)
                    .showImageOnFail(R.drawable.bg_video_default)
                    .build();

    /**
     * Also used by displayLiveBackground for real loads, so that method's loading and failure
     * states show bg_video_item.
     */
    private static final DisplayImageOptions videoItemOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_video_item)
                    .showImageForEmptyUri(R.drawable.bg_video_item)
                    .showImageOnFail(R.drawable.bg_video_item)
                    .build();

    /**
     * Unlike most sets, this one keeps decoded bitmaps out of the memory cache, so each display
     * decodes again, from the disk cache when the file is already there; growRecordOptions does
     * the same.
     */
    private static final DisplayImageOptions plainOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.transparent)
                    .showImageForEmptyUri(R.drawable.transparent)
                    .showImageOnFail(R.drawable.transparent)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

    private static final DisplayImageOptions courseCoverOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ico_default_course_cover)
                    .showImageForEmptyUri(R.drawable.ico_default_course_cover)
                    .showImageOnFail(R.drawable.ico_default_course_cover)
                    .build();

    private static final DisplayImageOptions courseGroupCoverOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_default_course_group_cover_image)
                    .showImageForEmptyUri(R.drawable.bg_default_course_group_cover_image)
                    .showImageOnFail(R.drawable.bg_default_course_group_cover_image)
                    .build();

    private static final DisplayImageOptions exerciseCoverOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ico_default_cover_exercise)
                    .showImageForEmptyUri(R.drawable.ico_default_cover_exercise)
                    .showImageOnFail(R.drawable.ico_default_cover_exercise)
                    .build();

    private static final DisplayImageOptions goodsCoverOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_goods_shop_covert)
                    .showImageForEmptyUri(R.drawable.bg_goods_shop_covert)
                    .showImageOnFail(R.drawable.bg_goods_shop_covert)
                    .build();

    private static final DisplayImageOptions goodsSmallOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_goods_shop_small)
                    .showImageForEmptyUri(R.drawable.bg_goods_shop_small)
                    .showImageOnFail(R.drawable.bg_goods_shop_small)
                    .build();

    /**
     * White while loading or for an empty uri, but light gray on failure, so the two outcomes look
     * different; displayCover uses this set.
     */
    private static final DisplayImageOptions whiteOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.white)
            .showImageForEmptyUri(R.drawable.white)
            .showImageOnFail(R.drawable.light_gray)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Circular like the avatar set, with the subscriber icon as every placeholder.
     */
    private static final DisplayImageOptions subscriberOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.ico_subscriber)
            .showImageForEmptyUri(R.drawable.ico_subscriber)
            .showImageOnFail(R.drawable.ico_subscriber)
            .postProcessor(new CircleProcessor(true))
            .build();

    /**
     * Public, unlike most sets here; opaque RGB_565 decoding with the commend background for every
     * fallback.
     */
    public static final DisplayImageOptions commendOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.bg_card_message_list_item_commend)
            .showImageForEmptyUri(R.drawable.bg_card_message_list_item_commend)
            .showImageOnFail(R.drawable.bg_card_message_list_item_commend)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private static final DisplayImageOptions sortOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.praxis_sort_default)
            .showImageForEmptyUri(R.drawable.praxis_sort_default)
            .showImageOnFail(R.drawable.praxis_sort_default)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** 带红色边框的图片 */
    private static final DisplayImageOptions sortRoundedOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.praxis_sort_default)
            .showImageForEmptyUri(R.drawable.praxis_sort_default)
            .showImageOnFail(R.drawable.praxis_sort_default)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .postProcessor(new com.nostra13.universalimageloader.core.process.BitmapProcessor() {

                @Override
                public Bitmap process(Bitmap bitmap) {
                    // Each decoded bitmap gains a 5-pixel opaque red frame on every side, so a
                    // 100x80 bitmap is displayed as 110x90; the extra size comes from addBorder,
                    // not from the view.
                    return addBorder(bitmap, 5, 5, 0xFFFF0000);
                }
            })
            .build();

    /** 留言图片显示器 */
    private static final DisplayImageOptions leaveWordOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.default_leave_word)
            .showImageForEmptyUri(R.drawable.default_leave_word)
            .showImageOnFail(R.drawable.default_leave_word)
            .build();

    /** 评价图片显示器 */
    private static final DisplayImageOptions evaluationOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.ic_evaluation_def)
            .showImageForEmptyUri(R.drawable.ic_evaluation_def)
            .showImageOnFail(R.drawable.ic_evaluation_def)
            .build();

    /** 学生成长记录 显示器 */
    private static final DisplayImageOptions growRecordOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.default_grow_record_student)
            .showImageForEmptyUri(R.drawable.default_grow_record_student)
            .showImageOnFail(R.drawable.default_grow_record_student)
            .build();
    /** 无圆角的正方形 图片显示器 */
    private static final DisplayImageOptions linkSquareOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.ic_link_square)
            .showImageForEmptyUri(R.drawable.ic_link_square)
            .showImageOnFail(R.drawable.ic_link_square)
            .build();
    /** 书籍 图片显示器 */
    private static final DisplayImageOptions bookOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.bg_book_default)
            .showImageForEmptyUri(R.drawable.bg_book_default)
            .showImageOnFail(R.drawable.bg_book_default)
            .build();

    /**
     * Synchronized so that two threads asking at once cannot both run init; later calls return the
     * cached instance at this check without touching the configuration again.
     */
    public static synchronized com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
        if (imageLoader != null) {
            return imageLoader;
        }
        // The library's one instance is configured before it is handed out, so the configuration
        // is in place before any display request runs.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The configuration builder comes from the application object, and the loader keeps this
        // configuration for the rest of the process, since every later call returns at the null
        // check above.
        imageLoader.init(MGApp.getInstance()
                .createImageLoaderConfig().build());
        return imageLoader;
    }

    /**
     * Maps a stored path to a full url. Null or empty gives an empty string, fileType 1 goes
     * through UrlUtils.getImageFileUrl, and any other value goes through UrlUtils.getFileUrl. The
     * routing code below always passes 1.
     */
    public static String resolveUrl(String url, int fileType) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        switch (fileType) {
            case 1:
                return UrlUtils.getImageFileUrl(url);
            default:
                return UrlUtils.getFileUrl(url);
        }
    }

    /**
     * Shortcut with no options, no listener and placeholder 0, so an empty url shows
     * bg_image_down_default and a real load gets the fallback or default set chosen in
     * displayInternal.
     */
    public static void displayImage(Context context, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
                                    String url) {
        displayImage(context, imageAware, url, null, null, 0);
    }

    /**
     * ImageAware counterpart of displayWithOptions; the Context is only used to read placeholder
     * drawables on the early-exit path.
     */
    public static void displayImage(Context context, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
                                    String url, DisplayImageOptions options,
                                    com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, int placeHolderId) {
        // A null or empty url and unmounted external storage take the same exit. The pending task
        // is cancelled first, so a late result from an earlier request on this target does not
        // replace the placeholder set next.
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplayTask(imageAware);
            if (options != null) {
                // When options are given, their loading drawable is reused as the placeholder;
                // without options, placeHolderId picks the drawable, and 0 means
                // bg_image_down_default.
                imageAware.setImageDrawable(options.getImageOnLoading(context.getResources()));
            } else {
                imageAware.setImageDrawable(context.getResources().getDrawable(
                        placeHolderId == 0 ? R.drawable.bg_image_down_default : placeHolderId));
            }
            return;
        }
        if (url.startsWith(FILE_PREFIX)) {
            displayInternal(imageAware, url, options, listener);
        } else if (url.startsWith("/")) {
            displayInternal(imageAware, String.format(SINGLE_URL_FORMAT, url), options, listener);
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            displayInternal(imageAware, resolveUrl(url, 1), true, options, listener);
        } else {
            displayInternal(imageAware, url, true, options, listener);
        }
    }

    /**
     * An empty url shows the class-group icon. A real url loads with the circular avatar set, so
     * loading and failure show the personal default avatar instead of the class icon.
     */
    public static void displayClassAvatar(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ic_class_group);
            return;
        }
        // This request goes through FileServerDownloadUtil via the five-argument displayImage, not
        // through the prefix routing of displayWithOptions.
        displayImage(v, url, avatarOptions, 1, null);

    }

    /**
     * Early exit shows the default avatar; real loads use avatarOptions, which crops each bitmap
     * to a circle.
     */
    public static void displayAvatar(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ic_avatar_def_2);
            return;
        }
        displayImage(v, url, avatarOptions, 1, null);

    }

    /**
     * Differs from displayAvatar only in its option set, whose settings match avatarOptions, and
     * in passing placeholder 0 instead of 1 to FileServerDownloadUtil.
     */
    public static void displayAvatarRound(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ic_avatar_def_2);
            return;
        }
        displayImage(v, url, avatarRoundOptions, 0, null);
    }

    /**
     * ico_subscriber serves both as the early-exit image and as every placeholder, and the loaded
     * bitmap is made circular.
     */
    public static void displaySubscriber(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ico_subscriber);
            return;
        }
        displayImage(v, url, subscriberOptions, 1, null);

    }

    /**
     * Declared after the methods that use it. That is harmless: static fields are initialised in
     * textual order during class initialisation, and that completes before outside code can run
     * any of these static methods.
     */
    private static final DisplayImageOptions avatarRoundOptions = DisplayOptionsBuilder.newOptions()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.ic_avatar_def_2)
            .showImageForEmptyUri(R.drawable.ic_avatar_def_2)
            .showImageOnFail(R.drawable.ic_avatar_def_2)
            .postProcessor(new CircleProcessor(true))
            .build();

    private static final DisplayImageOptions subscriberCoverOptions =
            DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.bg_default_subscriber_cover_image)
                    .showImageForEmptyUri(R.drawable.bg_default_subscriber_cover_image)
                    .showImageOnFail(R.drawable.bg_default_subscriber_cover_image)
                    .build();

    /**
     * The early exit shows the white drawable taken from whiteOptions, and a real load that fails
     * shows light gray.
     */
    public static void displayCover(ImageView v, String url,
                                    com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageDrawable(whiteOptions.getImageOnLoading(v.getContext().getResources()));
            return;
        }
        if (url.startsWith(FILE_PREFIX)) {
            displayInternal(v, url, whiteOptions, listener);
        } else if (url.startsWith("/")) {
            displayInternal(v, String.format(SINGLE_URL_FORMAT, url), whiteOptions, listener);
        } else {
            displayInternal(v, url, true, whiteOptions, listener);
        }
    }

    /**
     * bg_video_default is both the early-exit image and every placeholder of videoOptions.
     */
    public static void displayVideo(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.bg_video_default);
            return;
        }
        displayImage(v, url, videoOptions, 0, null);
    }

    public static void displayVideoItem(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.bg_video_item);
            return;
        }
        displayImage(v, url, videoItemOptions, 0, null);
    }

    /**
     * The early exit uses the live background drawable, but real loads share videoItemOptions.
     */
    public static void displayLiveBackground(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ic_vvision_live_bg);
            return;
        }
        displayImage(v, url, videoItemOptions, 0, null);
    }

    /**
     * Routes through displayAppIcon with no listener, so appIconOptions applies and the app
     * default icon covers loading, empty and failure.
     */
    public static void displayPlain(ImageView v, String url) {
        displayAppIcon(v, url, (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);

    }

    /**
     * Does nothing until getImageLoader has run once, so cancelling never forces the loader to
     * initialise.
     */
    public static void cancelDisplay(ImageView v) {
        if (imageLoader != null) {
            imageLoader.cancelDisplayTask(v);
        }
    }

    /**
     * default_leave_word covers the early exit and every placeholder; placeholder argument 1 is
     * passed through to FileServerDownloadUtil.
     */
    public static void displayLeaveWord(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.default_leave_word);
            return;
        }
        displayImage(v, url, leaveWordOptions, 1, null);
    }

    /**
     * Opaque RGB_565 decoding, with the sort default drawable for the early exit and every
     * fallback.
     */
    public static void displaySortIcon(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.praxis_sort_default);
            return;
        }
        displayImage(v, url, sortOptions, 0, null);
    }

    /**
     * Same as displaySortIcon, but the decoded image passes through the red border processor, so
     * it comes out 10 pixels wider and taller than the source.
     */
    public static void displaySortRounded(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.praxis_sort_default);
            return;
        }
        displayImage(v, url, sortRoundedOptions, 0, null);
    }

    /**
     * ic_evaluation_def covers the early exit and every fallback.
     */
    public static void displayEvaluation(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ic_evaluation_def);
            return;
        }
        displayImage(v, url, evaluationOptions, 0, null);
    }

    /**
     * Skips both FileServerDownloadUtil and the prefix routing: the url goes straight to the
     * loader as a remote url, so a bare path is not resolved and a slash path is not turned into a
     * file url.
     */
    public static void displayLinkSquare(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ic_link_square);
            return;
        }
        displayInternal(v, url, true, linkSquareOptions, null);
    }

    /**
     * Thin wrapper over displayWithOptions with bookOptions; because those options are non-null,
     * the early exit shows the book default drawable taken from them.
     */
    public static void displayBook(ImageView v, String url, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, int type) {
        displayWithOptions(v, url, bookOptions, listener, type);
    }

    /**
     * The exercise default drawable covers the early exit and every fallback.
     */
    public static void displayExerciseCover(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ico_default_cover_exercise);
            return;
        }
        displayImage(v, url, exerciseCoverOptions, 0, null);
    }

    /**
     * The goods cover drawable covers the early exit and every fallback.
     */
    public static void displayGoodsCover(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.bg_goods_shop_covert);
            return;
        }
        displayImage(v, url, goodsCoverOptions, 0, null);
    }

    /**
     * The early exit shows the large goods cover drawable, while the loading, empty and failure
     * states inside goodsSmallOptions use the small one.
     */
    public static void displayGoodsSmall(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.bg_goods_shop_covert);
            return;
        }
        displayImage(v, url, goodsSmallOptions, 0, null);
    }

    /**
     * Read thumbnail decoded as RGB_565, with ico_read_default as every fallback.
     */
    public static void displayRead(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ico_read_default);
            return;
        }
        displayImage(v, url, readOptions, 0, null);
    }

    /**
     * Read cover decoded as RGB_565, with ico_read_cover as every fallback.
     */
    public static void displayReadCover(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ico_read_cover);
            return;
        }
        displayImage(v, url, readCoverOptions, 0, null);
    }

    /**
     * The course cover default covers the early exit and every fallback.
     */
    public static void displayCourseCover(ImageView v, String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ico_default_course_cover);
            return;
        }
        displayImage(v, url, courseCoverOptions, 0, null);
    }

    /**
     * 显示栏目图标
     */
    public static void displayColumn(ImageView v, String url) {
        // Passes 1 as the placeholder argument to FileServerDownloadUtil, like the avatar and
        // leave-word methods.
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ico_column_default);
            return;
        }
        displayImage(v, url, columnOptions, 1, null);
    }

    /**
     * Options given but no listener; goes through the prefix routing of displayWithOptions, and
     * null options make the early exit show bg_image_down_default.
     */
    public static void displayImage(ImageView v, String url,
                                    DisplayImageOptions options) {
        displayWithOptions(v, url, options, null, 0);

    }

    /**
     * The route from this class into FileServerDownloadUtil. It receives the shared loader and
     * decides how url, placeholder and listener are used; nothing on this side checks the url
     * first.
     */
    public static void displayImage(ImageView v, String url,
                                    DisplayImageOptions options, int placeHolder,
                                    com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        FileServerDownloadUtil.displayImage(getImageLoader(), url, v, options, placeHolder, listener);
    }

    /**
     * No options and no listener: real loads use fallbackOptions for local files and
     * defaultOptions for remote or resolved urls.
     */
    public static void displayImage(ImageView v, String url) {
        displayWithOptions(v, url, (DisplayImageOptions) null,
                (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null, 0);

    }
    /**
     * Like the two-argument form, but passes the given listener on to the loader.
     */
    public static void displayImage(ImageView v, String url,
                                    com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        displayWithOptions(v, url, (DisplayImageOptions)null, listener, 0);

    }

    /**
     * ic_app_default covers the early exit and every placeholder; the listener is passed on
     * unchanged.
     */
    public static void displayAppIcon(ImageView v, String url,
                                      com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(R.drawable.ic_app_default);
            return;
        }
        displayImage(v, url, appIconOptions, 0, listener);
    }

    private static final String SINGLE_URL_FORMAT = "file://%s";
    private static final String FILE_PREFIX = "file://";

    /**
     * Main routing entry for ImageView targets. Callers may pass null options; placeHolderId then
     * chooses the early-exit drawable, and displayInternal picks the loading set.
     */
    public static void displayWithOptions(ImageView v, String url, DisplayImageOptions options,
                                   com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, int placeHolderId) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            if (options != null) {
                Drawable o = options.getImageOnLoading(v.getContext().getResources());
                v.setImageDrawable(o);
            } else {
                v.setImageResource(placeHolderId == 0 ? R.drawable.bg_image_down_default : placeHolderId);
            }
            return;
        }

        // Same prefix order as the ImageAware variant. Local file urls and slash paths go to the
        // four-argument displayInternal (fallbackOptions when null); http, https and resolved
        // relative urls go to the remote form (defaultOptions when null).
        DisplayImageOptions d = options;
        if (url.startsWith(FILE_PREFIX)) {
            displayInternal(v, url, d, listener);
        } else if (url.startsWith("/")) {
            displayInternal(v, String.format(SINGLE_URL_FORMAT, url), d, listener);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            displayInternal(v, url, true, d, listener);
        } else {
            displayInternal(v, resolveUrl(url, 1), true, d, listener);
        }
    }
    /**
     * Local variant: null options become fallbackOptions; the listener may be null.
     */
    private static void displayInternal(ImageView v, String url, DisplayImageOptions options,
                                        com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        DisplayImageOptions d = options == null ? fallbackOptions : options;
        getImageLoader().displayImage(url, v, d, listener);
    }

    /**
     * Given options always win. Otherwise remoteUrl true picks defaultOptions and false picks
     * fallbackOptions; every call in this class passes true.
     */
    private static void displayInternal(ImageView v, String url, boolean remoteUrl, DisplayImageOptions options,
                                        com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        DisplayImageOptions d = options == null ? remoteUrl ? defaultOptions : fallbackOptions : options;
        getImageLoader().displayImage(url, v, d, listener);
    }

    /**
     * Requests a static map image centred on lat and lng at zoom 17 with one marker there, sized
     * from the view, and shows it with the rounded cornerOptions.
     */
    public static void displayStaticMap(ImageView img, double lat, double lng,
                                        com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        // Before layout the measured width is 0, so the size comes from an ImageViewAware, which
        // can also fall back to the view's layout parameters.
        int w = img.getMeasuredWidth();
        int h = img.getMeasuredHeight();
        if (w == 0) {
            com.nostra13.universalimageloader.core.imageaware.ImageViewAware is =
                    new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(img, true);
            w = is.getWidth();
            h = is.getHeight();
        }
        // Enlarges the size by 20 percent and stores it back as int, so the compound assignment
        // truncates: 300x200 becomes 360x240.
        w *= 1.2F;
        h *= 1.2F;
        // Caps the width near 1024 and keeps the aspect ratio: 1000x500 grows to 1200x600, the
        // ratio is 1024/1200, and the result is about 1024x512 after truncation. Height is not
        // capped on its own.
        if (w > 1024) {
            float ratio = 1024F / w;
            w *= ratio;
            h *= ratio;
        }
        // lat and lng each appear twice, as centre and as marker, with five decimals; the doubled
        // percent sign makes the format emit a literal %20 in the marker style.
        String url = String.format(
                "http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%.5f,%.5f&zoom=17&markers=%.5f,%.5f&markerStyles=l,%%20,red&dpiType=ph",
                w, h, lat, lng, lat, lng);
        // The listener is optional; without one, the loader overload that takes no listener is
        // used.
        if (listener != null) {
            getImageLoader().displayImage(url, img, cornerOptions, listener);
        } else {
            getImageLoader().displayImage(url, img, cornerOptions);
        }
    }

    /**
     * locations must hold at least one pair, since index 0 is read without a check. Each pair is
     * written in its stored order, first value before second.
     */
    public static void displayRoute(ImageView img, double[][] locations,
                                    com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        int w = img.getMeasuredWidth();
        int h = img.getMeasuredHeight();
        if (w == 0) {
            com.nostra13.universalimageloader.core.imageaware.ImageViewAware is =
                    new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(img, true);
            w = is.getWidth();
            h = is.getHeight();
        }
        w *= 1.2F;
        h *= 1.2F;
        if (w > 1024) {
            float ratio = 1024F / w;
            w *= ratio;
            h *= ratio;
        }
        // The first point is both the map centre and the first marker, at six decimals. For two
        // points the markers string reads "a,b|c,d", and each further point is appended after
        // another vertical bar.
        String center = String.format("%.6f,%.6f", locations[0][0],
                locations[0][1]);
        StringBuilder wMarkers = new StringBuilder();
        wMarkers.append(center);
        for (int i = 1; i < locations.length; i++) {
            wMarkers.append("|").append(
                    String.format("%.6f,%.6f", locations[i][0], locations[i][1]));
        }

        // Unlike displayStaticMap, the centre and markers arrive preformatted, so the url takes
        // them through string placeholders; sizing and the %20 marker style match.
        String url = String
                .format(
                        "http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%s&zoom=17&markers=%s&markerStyles=l,%%20,red&dpiType=ph",
                        w, h, center, wMarkers.toString());
        if (listener != null) {
            getImageLoader().displayImage(url, img, cornerOptions, listener);
        } else {
            getImageLoader().displayImage(url, img, cornerOptions);
        }
    }

    /**
     * ImageAware counterpart of cancelDisplay; it also does nothing until the loader exists.
     */
    public static void cancelDisplayTask(com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware) {
        if (imageLoader != null) {
            imageLoader.cancelDisplayTask(imageAware);
        }
    }

    /**
     * ImageAware local variant: null options become fallbackOptions.
     */
    private static void displayInternal(com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, String url,
                                        DisplayImageOptions options, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        DisplayImageOptions d = options == null ? fallbackOptions : options;
        getImageLoader().displayImage(url, imageAware, d, listener);
    }

    /**
     * ImageAware remote-aware variant, with the same null-options rule as its ImageView twin.
     */
    private static void displayInternal(com.nostra13.universalimageloader.core.imageaware.ImageAware img, String url,
                                        boolean remoteUrl, DisplayImageOptions options,
                                        com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        DisplayImageOptions d = options == null ? remoteUrl ? defaultOptions : fallbackOptions : options;
        getImageLoader().displayImage(url, img, d, listener);
    }

    /**
     * Loads the image into the loader's caches without a target view. Only storage is checked, not
     * the url, and since no options are passed the loader's configured defaults apply.
     */
    public static void preload(String url) {
        if (!FileUtil.isExternalStorageMounted()) {
            return;
        }
        getImageLoader().loadImage(url, (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
    }

    /**
     * 将矩形图像裁剪成圆角图片
     *
     * @param bitmap 需要处理的图像
     * @param radius 圆角半径
     * @param resize 是否将图像调整为正方形
     * @param stretch 调整为正方形时是否拉伸图像, 否则居中填充
     * @return 圆角图像
     */
    private static Bitmap roundCorners(Bitmap bitmap, float radius,
                                       boolean resize, boolean stretch) {
        // Draws a white rounded rectangle as a mask, then switches the paint to SRC_IN so that the
        // bitmap drawn next keeps only the pixels inside it. The result is always a new ARGB_8888
        // bitmap.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // With resize set, the output is a maxSize square: a 200x100 input gives maxSize 200 and a
        // 200x200 output; without resize it stays 200x100.
        int maxSize = Math.max(w, h);
        Bitmap output = Bitmap.createBitmap(resize ? maxSize : w,
                resize ? maxSize : h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final int color = 0xFFFFFFFF;
        paint.setColor(color);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so everything outside the rounded mask stays
        // transparent after SRC_IN.
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        // 指定裁剪区域
        final Rect rect = new Rect(0, 0, resize ? maxSize : w, resize ? maxSize : h);
        final RectF rectf = new RectF(rect);
        canvas.drawRoundRect(rectf, radius, radius, paint);
        // From here the paint composites with SRC_IN, so the alpha already on the canvas from the
        // mask decides which bitmap pixels survive.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (stretch) {
            // Stretch on a non-square resize scales the canvas by maxSize/w and maxSize/h; for
            // 200x100 that is 1 horizontally and 2 vertically, so the bitmap is stretched
            // vertically toward the square.
            if (resize && (w != maxSize || h != maxSize)) {
                // 图像拉伸方式
                Matrix matrix = new Matrix();
                float x = maxSize / (float) w;
                float y = maxSize / (float) h;
                matrix.setScale(x, y);//缩放Bitmap
                canvas.concat(matrix);
            }
            // Source and destination share rect; in the scaled case the canvas matrix applied
            // above does the enlarging.
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } else {
            // Fill mode centres the original bitmap in the square without scaling. For 200x100 the
            // offsets are x 0 and y 50, so it covers rows 50 to 150 and the rest stays
            // transparent; integer division drops half a pixel when the difference is odd.
            if (resize && (w != maxSize || h != maxSize)) {
                //图像填充方式
                rect.set(0, 0, w, h);
                Rect newRect = new Rect();
                int y = (maxSize - h) / 2;
                int x = (maxSize - w) / 2;
                newRect.set(x, y, w + x, h + y);// bitmap图像会被填充到该区域内
                canvas.drawBitmap(bitmap, rect, newRect, paint);
            } else {
                canvas.drawBitmap(bitmap, rect, rect, paint);
            }
        }
        return output;
    }

    /**
     * Returns a new bitmap that is w pixels wider on the left and right and h pixels taller on the
     * top and bottom, filled with color, with bp drawn on top; a null bitmap gives null.
     */
    private static Bitmap addBorder(Bitmap bp, int w, int h, int color) {
        Bitmap output = null;
        if (bp != null) {
            int bpW = bp.getWidth();
            int bpH = bp.getHeight();
            int sw = w * 2 + bpW;
            int sh = h * 2 + bpH;
            output = Bitmap.createBitmap(sw, sh,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint p = new Paint();
            p.setColor(color);

            canvas.drawRect(new Rect(0, 0, sw, sh), p);

            // sw minus bpW minus 2w is zero, so left always equals w and top equals h, and the
            // image sits exactly inside the frame.
            int left = (sw - bpW - 2 * w) / 2 + w;
            int top = (sh - bpH - 2 * h) / 2 + h;

            // A null paint draws the bitmap as it is, covering the colour fill everywhere except
            // the frame.
            canvas.drawBitmap(bp, left, top, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        return output;
    }

    /**
     * 获取缩略图url，加"?thumb"
     */
    public static String thumbUrl(String url) {
        // "a.jpg" becomes "a.jpg?thumb"; String.format turns a null url into "null?thumb".
        return String.format("%s?thumb", url);
    }

    /**
     * Cover without a listener; loads use the white and light gray fallbacks of displayCover.
     */
    public static void displayCoverImage(ImageView v, String url) {
        displayCover(v, url, null);
    }

    /** The image, with the default drawable while loading, for an empty url and on failure. */
    public static void displayImageOrDefault(ImageView v, String url,
                                             com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener,
                                             int defaultRes) {
        // The early exit shows defaultRes directly. The same check runs again inside
        // displayWithOptions, but by then it always passes.
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            cancelDisplay(v);
            v.setImageResource(defaultRes);
            return;
        }
        // Builds a fresh option set on each call, with defaultRes for loading, empty and failure.
        // It sets neither resetViewBeforeLoading nor a scale type, so the library defaults apply,
        // and because the set is non-null, displayWithOptions uses it for both local and remote
        // urls.
        DisplayImageOptions options = DisplayOptionsBuilder.newOptions()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        displayWithOptions(v, url, options, listener, 0);
    }
}
