/*
 * Loads pictures into ImageViews through Glide, with most methods pairing a source with a
 * placeholder, an error drawable and cropping. Server paths go through resolveUrl, which asks
 * ServerUrls for a thumbnail or a full file URL, while the raw and local loaders pass their source
 * to Glide unchanged. The static RequestOptions are shared templates that each call extends with
 * its own placeholder and transforms. download fetches into Glide's cache and returns a
 * FutureTarget instead of showing anything.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ServerUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    /**
     * Keeps the memory cache, stores only the decoded and transformed resource on disk, and has
     * autoClone on, so every chained call returns a modified copy and this shared template stays
     * as it is for later callers.
     */
    protected static RequestOptions baseOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).autoClone();

    /**
     * Same caching as baseOptions but without autoClone.
     */
    protected static RequestOptions cropOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Same caching as baseOptions but without autoClone.
     */
    protected static RequestOptions roundedOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Same settings as baseOptions, kept as a separate template for local sources.
     */
    protected static RequestOptions plainOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).autoClone();

    /**
     * Skips both the memory and disk caches, so the picture is fetched again on every load.
     */
    protected static RequestOptions skipCacheOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

    public static String resolveUrl(String sUrl, int sharpness) {
        // A null or empty path gives "" without asking ServerUrls.
        if (StringUtils.isEmpty(sUrl)) {
            return "";
        }
        // Only sharpness 1 selects the thumbnail URL; 0 or any other value falls through to the
        // full file URL.
        switch (sharpness) {
            case 1: return ServerUrls.toThumbUrl(sUrl);
        }
        return ServerUrls.resolveFileUrl(sUrl);
    }

    public static void loadImage(Context context, ImageView v, String sUrl) {
        loadImageWithPlaceholder(context, v, sUrl, R.color.picker_divider);
    }

    public static void loadImageWithPlaceholder(Context context, ImageView v, String sUrl,
            @DrawableRes int place) {
        // dontAnimate shows the result without a fade, and encodeQuality(100) is the quality used
        // when Glide encodes the transformed bitmap into its disk cache.
        RequestOptions options = baseOptions.dontAnimate().error(-1).placeholder(place).encodeQuality(100);
        Glide.with(context)
                .load(resolveUrl(sUrl, 0))
                .apply(options)
                .into(v);
    }
    public static void loadObjectImage(Context context,Object sUrl,ImageView imageView){
        // sUrl goes to Glide as given, so any model Glide accepts can be passed without URL
        // resolution.
        Glide.with(context)
                .load(sUrl)
                .apply(baseOptions.centerCrop().placeholder(R.drawable.ic_app_default).error(R.drawable.ic_app_default))
                .into(imageView);
    }

    public static void loadAvatar(Context context, String sUrl, ImageView v) {
        // Uses the thumbnail URL; centerCrop fills the view, then circleCrop makes it round, with
        // the default avatar shown while loading and on error.
        Glide.with(context)
                .load(resolveUrl(sUrl, 1))
                .apply(baseOptions.centerCrop().circleCrop().placeholder(R.drawable.ic_avatar_def_2).error(R.drawable.ic_avatar_def_2))
                .into(v);
    }

    public static void loadRoundedImage(Context context, String sUrl, ImageView v,
            int placeId) {
        // Full URL, with the caller's drawable for both loading and error, and quality 20 when the
        // result is encoded to the disk cache.
        Glide.with(context)
                .load(resolveUrl(sUrl, 0))
                .apply(roundedOptions.placeholder(placeId).error(placeId).encodeQuality(20))
                .into(v);
    }

    public static void loadAvatarRaw(Context context, String sUrl, ImageView v) {
        // Same as loadAvatar, but the URL is used exactly as given.
        Glide.with(context)
                .load(sUrl)
                .apply(baseOptions.centerCrop().circleCrop().placeholder(R.drawable.ic_avatar_def_2).error(R.drawable.ic_avatar_def_2))
                .into(v);
    }

    public static void loadCroppedImage(Context context, String sUrl, ImageView v,
            int placeId) {
        // Full URL, center-cropped, with the caller's drawable for both loading and error.
        Glide.with(context)
                .load(resolveUrl(sUrl, 0))
                .apply(cropOptions.centerCrop().placeholder(placeId).error(placeId))
                .into(v);
    }

    public static void loadAppIcon(Context context, String sUrl, ImageView v) {
        // Uses the thumbnail URL with the default app icon shown while loading and on error.
        Glide.with(context)
                .load(resolveUrl(sUrl, 1))
                .apply(baseOptions.centerCrop()
                        .placeholder(R.drawable.ic_app_default).error(R.drawable.ic_app_default))
                .into(v);
    }

    public static void loadEvaluationImage(Context context, String sUrl, ImageView v) {
        // Full URL without cropping, with the evaluation default picture as placeholder and error
        // image.
        Glide.with(context)
                .load(resolveUrl(sUrl, 0))
                .apply(baseOptions.placeholder(R.drawable.ic_evaluation_def).error(R.drawable.ic_evaluation_def))
                .into(v);
    }

    public static void loadColumnIcon(Context context, String sUrl, ImageView v) {
        // Uses the thumbnail URL, the column default icon and quality 20 for the disk cache
        // encoding.
        Glide.with(context)
                .load(resolveUrl(sUrl, 1))
                .apply(roundedOptions.placeholder(R.drawable.ico_column_default).error(R.drawable.ico_column_default).encodeQuality(20))
                .into(v);
    }

    /** A picture on this device (a file path or uri), with place shown while it loads or on error. */
    public static void loadLocalImage(Context context, String path, ImageView v, @DrawableRes int place) {
        Glide.with(context)
                .load(path)
                .apply(plainOptions.centerCrop().placeholder(place).error(place))
                .into(v);
    }

    /** A drawable of the app. */
    public static void loadLocal(Context context, @DrawableRes int resId, ImageView v) {
        // Applies plainOptions unchanged, so no placeholder, error image or crop is added.
        Glide.with(context)
                .load(resId)
                .apply(plainOptions)
                .into(v);
    }

    /** A group's avatar with the group type's default picture as placeholder; a fresh copy every time. */
    public static void loadGroupAvatar(Context context, String sUrl, ImageView v, @DrawableRes int place) {
        Glide.with(context)
                .load(resolveUrl(sUrl, 0))
                .apply(skipCacheOptions.centerCrop().placeholder(place).error(place))
                .into(v);
    }

    /** Starts downloading the picture at sUrl into Glide's cache; get() on the target gives the file. */
    public static com.bumptech.glide.request.FutureTarget<java.io.File> download(Context context, String sUrl) {
        // downloadOnly keeps the original data as a File, and submit starts the request; because
        // get() blocks until the download is done, it is called off the main thread.
        return Glide.with(context)
                .downloadOnly()
                .load(resolveUrl(sUrl, 0))
                .submit();
    }
}
