/*
 * Shows one image for a view, or builds a two-state drawable from two images once both are cached:
 * normal from the local URL, pressed or selected from the server URL. The helper is a process-wide
 * singleton, and its synchronized methods guard a weak map from pending views to their URL pair.
 * displayImage records the pair and starts both loads with this object as listener. Each
 * onLoadingComplete then looks for pending views whose pair names the finished file. It looks up
 * the other image in the loader's caches, and when that image is present it sets the combined
 * drawable and drops the entry.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.http.FileServerDownloadUtil;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载工具类, 以弱引用保存等待显示的 ImageView。
 *
 */
public class ImageLoadHelper implements ImageLoadingListener {

    /**
     * Weak keys let pending views be garbage collected. Each value is {localImageUrl,
     * serverImageUrl}.
     */
    private WeakHashMap<ImageView, String[]> pendingViews;
    private Context context;

    private static ImageLoadHelper instance;

    public synchronized void cancelDisplay(ImageView imageView) {
        if (pendingViews != null) {
            pendingViews.remove(imageView);
        }
    }

    /**
     * The first caller's application context is kept for every later use.
     */
    public static ImageLoadHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoadHelper.class) {
                if (instance == null) {
                    instance = new ImageLoadHelper(context);
                }
            }
        }
        return instance;
    }

    private ImageLoadHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * StateListDrawable uses the first state set that matches. So pressed, selected and focused
     * are added before the empty set, which matches any state and serves as the fallback.
     */
    public static StateListDrawable createStateDrawable(Drawable normalDrawable, Drawable pressedDrawable, Drawable selectedDrawable, Drawable focusedDrawable) {

        StateListDrawable stateListDrawable = new StateListDrawable();

        if (pressedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }
        if (selectedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        }
        if (focusedDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        }
        // 默认
        stateListDrawable.addState(new int[0], normalDrawable);
        return stateListDrawable;
    }

    public synchronized void displayImage(ImageView imageView, String localImageUrl, String serverImageUrl) {

        // Drops any earlier pair for this view, so a late completion from a previous request
        // cannot overwrite the new image.
        if (pendingViews != null) {
            pendingViews.remove(imageView);
        }

        // Without mounted external storage, any running display is cancelled and the default icon
        // is shown.
        if (!FileUtil.isExternalStorageMounted()) {
            ImageDisplayUtils.cancelDisplay(imageView);
            imageView.setImageResource(R.drawable.ic_app_default);
        } else if (StringUtils.isEmpty(localImageUrl)
                || StringUtils.isEmpty(serverImageUrl)
                || serverImageUrl.equals(localImageUrl)) {
            // When either URL is missing or both are equal, only localImageUrl is shown, without
            // pressed states.
            ImageDisplayUtils.displayPlain(imageView, localImageUrl);
        } else {

            if (pendingViews == null) {
                pendingViews = new WeakHashMap<ImageView, String[]>();
            }
            pendingViews.put(imageView, new String[]{localImageUrl, serverImageUrl});
            // Both loads report here, so whichever finishes second can complete the drawable,
            // because by then the first image is cached.
            ImageDisplayUtils.displayAppIcon(imageView, localImageUrl, this);
            FileServerDownloadUtil.loadImage(ImageDisplayUtils.getImageLoader(), serverImageUrl,
                    ImageDisplayUtils.defaultOptions, this, 0);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public synchronized void onLoadingComplete(String imageUri, View view, Bitmap serverBitmap) {
        // Despite its name, serverBitmap is simply the bitmap that just finished, whether local or
        // server.
        if (serverBitmap == null || pendingViews == null || pendingViews.isEmpty()) {
            return;
        }

        // A pending entry matches only when a stored value equals the part after the last '/'. For
        // example, the URI ".../a.png" matches a stored "a.png".
        int index = imageUri.lastIndexOf('/');
        if (index >= 0) {
            String fileName = imageUri.substring(index + 1);
            if (!StringUtils.isEmpty(fileName)) {
                ImageLoader imageLoader = ImageDisplayUtils.getImageLoader();
                if (imageLoader == null) {
                    return;
                }

                Iterator<Map.Entry<ImageView, String[]>> iterator = pendingViews.entrySet().iterator();
                Resources resources = context.getResources();
                com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache = imageLoader.getMemoryCache();
                com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = imageLoader.getDiskCache();
                while (iterator.hasNext()) {
                    Map.Entry<ImageView, String[]> entry = iterator.next();
                    String[] value = entry.getValue();
                    boolean check = false;
                    // The other stored value is the image to pair with. check records that the
                    // finished image is the local one.
                    if (fileName.equals(value[0])) {
                        imageUri = value[1];
                        check = true;
                    } else if (fileName.equals(value[1])) {
                        imageUri = value[0];
                    } else {
                        continue;
                    }
                    imageUri = ServerUrls.resolveFileUrl(imageUri);

                    ImageView imageView = entry.getKey();
                    // The target size is cached in a view tag so the memory-cache key stays the
                    // same across calls. A view that is not yet laid out gives a 0x0 size.
                    ImageSize targetSize = (ImageSize) imageView.getTag(R.id.tag_target_size);
                    if (targetSize == null) {
                        targetSize = new ImageSize(imageView.getWidth(), imageView.getHeight());
                        imageView.setTag(R.id.tag_target_size, targetSize);
                    }
                    Bitmap localBitmap = memoryCache.get(com.nostra13.universalimageloader.utils.MemoryCacheUtils.generateKey(imageUri,
                            targetSize));
                    // A disk-cache hit is decoded synchronously while the lock is held. If neither
                    // cache has the image, the entry stays pending for the other load's
                    // completion.
                    if (localBitmap == null
                            && diskCache.get(imageUri).exists()) {
                        imageView = entry.getKey();
                        localBitmap = imageLoader.loadImageSync(imageUri, targetSize, ImageDisplayUtils.defaultOptions);
                    }
                    if (localBitmap != null) {
                        // Either branch ends the same way: the normal state shows localImageUrl's
                        // image, and pressed and selected show serverImageUrl's.
                        if (check) {
                            BitmapDrawable pressDrawable = new BitmapDrawable(resources, localBitmap);
                            Drawable drawable = createStateDrawable(new BitmapDrawable(resources, serverBitmap), pressDrawable, pressDrawable, null);
                            ImageDisplayUtils.cancelDisplay(imageView);
                            imageView.setImageDrawable(drawable);
                        } else {
                            BitmapDrawable press2Drawable = new BitmapDrawable(resources, serverBitmap);
                            Drawable drawable = createStateDrawable(new BitmapDrawable(resources, localBitmap), press2Drawable, press2Drawable, null);
                            ImageDisplayUtils.cancelDisplay(imageView);
                            imageView.setImageDrawable(drawable);
                        }

                        // Removing through the iterator keeps the loop valid while it edits the
                        // map.
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
