/*
 * Turns image tags in text into inline framed thumbnails, and lets a click on one open an image
 * viewer. createSpannedText scans for remote tags {/i_id} and local tags {/_l_i_path}. It puts two
 * spans on each match: a BorderedImageSpan that draws the picture and an ImageTagSpan that handles
 * clicks. Each image span builds its drawable lazily, once, on its first getSize call. It takes
 * the size and bitmap from the loader's memory cache first, then from an attachment record, a
 * local file or the disk cache. ImageTagWatcher keeps an editable text in step: a backspace into a
 * tag removes the whole tag, and inserted tags become spans.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BorderedImageSpan extends ImageSpan implements ImageLoadingListener {
    // 图片标记: {/i_远程图片} 或 {/_l_i_本地路径}
    private static final Pattern IMAGE_TAG_PATTERN = Pattern.compile("(\\{/i_[a-zA-Z0-9]+?\\})|(\\{/_l_i_\\S+?\\})", Pattern.CASE_INSENSITIVE );
    /**
     * Matches only the local form; localImageMatcher and findLocalImageTags use it. Its \S+? stops
     * at the first '}', so a path that contains '}' is cut there.
     */
    private static final Pattern LOCAL_IMAGE_PATTERN = Pattern.compile("\\{/_l_i_\\S+?\\}", Pattern.CASE_INSENSITIVE );

    /**
     * Seven characters long; cutting it and the closing brace off a tag leaves the path, so
     * "{/_l_i_/sdcard/a.jpg}" yields "/sdcard/a.jpg".
     */
    private static final String LOCAL_IMAGE_PREFIX = "{/_l_i_";

    /**
     * Remote id or local file path taken from the tag; also the key for MessageProvider lookups.
     */
    private String imagePath;
    private String imageUrl;

    private Context context;

    /**
     * Null until prepareDrawable runs; after that, a two-layer drawable made of the frame
     * background and the image.
     */
    private Drawable drawable;

    /**
     * Resolves an image key to its attachment record, whose local file path and stored thumbnail
     * size let the span size and load an image that is not yet in any cache.
     */
    public interface MessageProvider {
        ContentQueries.AttachmentRecord getMessage(String key);
    }

    /**
     * Held weakly so the span, which lives inside text, does not keep the provider alive; once the
     * provider is collected, the record lookup is skipped.
     */
    private WeakReference<MessageProvider> messageProvider;

    /**
     * Read from a view tag on the clicked widget; returning true consumes the click, and the
     * default viewer then does not open.
     */
    public interface OnImageTagClickListener {
        boolean onTagClick(View view, String currentPath, ArrayList<String> list);
    }

    /**
     * Fallback width cap of 250dp, in pixels, used when no width measure spec is available.
     */
    private static final int MAX_WIDTH;

    /**
     * 88dp in pixels; a small image has its short side raised to this size.
     */
    private static final int SMALL_SIZE;

    static {
        // Both sizes are converted once, when the class loads, using the application instance as
        // the context.
        MGApp app = MGApp.getInstance();
        MAX_WIDTH = KeyboardUtils.dpToPx(app, 250.0F);
        SMALL_SIZE = KeyboardUtils.dpToPx(app, 88.0F);
    }

    public BorderedImageSpan() {
        // The drawable passed to super is null because getDrawable is overridden to return the
        // lazily built one; baseline alignment puts the image's bottom on the text baseline.
        super((Drawable) null, ALIGN_BASELINE);
    }

    /**
     * Returns null, not the input, when the text has no tag, so callers must check the result. A
     * Spannable input gets its spans in place; any other text is first copied into a
     * SpannableStringBuilder.
     */
    public static CharSequence createSpannedText(Context context, CharSequence text, MessageProvider messageProvider, OnImageMissingListener listener) {
        Matcher matcher = IMAGE_TAG_PATTERN.matcher(text);
        boolean result = matcher.find();
        if (result) {
            Spannable output;
            // One list is shared by every ImageTagSpan made in this call and keeps growing in the
            // loop, so every span ends up holding all paths of the text, in order.
            ArrayList<String> tags = new ArrayList<String>();
            if (text instanceof Spannable) {
                output = (Spannable) text;
            } else {
                output = new SpannableStringBuilder(text);
            }
            while (result) {
                String tag = matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                boolean isLocal = tag.startsWith(LOCAL_IMAGE_PREFIX);
                String imagePath;
                String imageUrl;
                if (isLocal) {
                    imagePath = tag.substring(LOCAL_IMAGE_PREFIX.length(), tag.lastIndexOf('}'));
                    imageUrl = String.format("file://%s", imagePath);
                } else {
                    // Takes everything after the first underscore, e.g. "{/i_ab12}" gives "ab12",
                    // which ServerUrls maps to a thumbnail URL.
                    imagePath = tag.substring(tag.indexOf("_") + 1, tag.lastIndexOf('}'));
                    imageUrl = ServerUrls.toThumbUrl(imagePath);
                }

                tags.add(imagePath);

                BorderedImageSpan imageSpan = new BorderedImageSpan();
                imageSpan.setContext(context);
                imageSpan.setImagePath(imagePath);
                imageSpan.setImageUrl(imageUrl);
                imageSpan.setMessageProvider(messageProvider);
                imageSpan.setLocal(isLocal);
                imageSpan.setMissingListener(listener);

                // Both spans cover the same range: the image span draws the tag and the
                // ImageTagSpan takes the click.
                output.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ImageTagSpan span = new ImageTagSpan(context, tags, imagePath);
                output.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                result = matcher.find();
            }
            return output;
        }
        return null;
    }

    /**
     * Emits one local tag per path, each followed by a newline. With checkFile set, paths whose
     * file is missing are dropped, so the result can be an empty string.
     */
    public static String buildImageTags(String[] pathList, boolean checkFile) {
        StringBuilder sb = new StringBuilder();
        for (String path : pathList) {
            if (!checkFile || FileUtil.fileExists(path)) {
                sb.append(LOCAL_IMAGE_PREFIX).append(path).append("}").append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Returns a fresh matcher over local tags only; remote tags are not matched.
     */
    public static Matcher localImageMatcher(CharSequence sequence) {
        return LOCAL_IMAGE_PATTERN.matcher(sequence);
    }

    /**
     * Set at the very start of prepareDrawable, so the drawable is built at most once, even when
     * no bitmap is found.
     */
    private boolean prepared;

    /**
     * Works out the display size first, then the bitmap, then wraps the bitmap in the framed layer
     * drawable. It runs on the thread that measures the text, and loadImageSync decodes on that
     * same thread.
     */
    private void prepareDrawable() {
        File file;
        if (!prepared) {
            prepared = true;
            ImageLoader imageLoader;
            com.nostra13.universalimageloader.cache.memory.MemoryCache memoryCache;
            com.nostra13.universalimageloader.cache.disc.DiskCache diskCache;

            Resources resources = context.getResources();
            int border = resources.getDimensionPixelSize(R.dimen.bordered_image_border);
            // Without mounted storage all three stay null, so no cache or file is tried and the
            // span falls back to the transparent placeholder.
            if (FileUtil.isExternalStorageMounted()) {
                imageLoader = ImageDisplayUtils.getImageLoader();
                memoryCache = imageLoader.getMemoryCache();
                diskCache = imageLoader.getDiskCache();
            } else {
                memoryCache = null;
                diskCache = null;
                imageLoader = null;
            }

            Bitmap bitmap = null;
            int width = 0;
            int height = 0;
            if (memoryCache != null) {
                // The memory cache is keyed by imageUrl; a recycled bitmap counts as absent.
                bitmap = memoryCache.get(imageUrl);
                if (bitmap != null && !bitmap.isRecycled()) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            }

            String url = null;

            if (messageProvider != null) {
                MessageProvider provider = messageProvider.get();
                if (provider != null) {
                    // The record gives a local file path (getLUri) and, when the size is still
                    // unknown, the thumbnail size from its payload.
                    ContentQueries.AttachmentRecord messageInfo = provider.getMessage(imagePath);
                    if (messageInfo != null) {
                        url = messageInfo.getLUri();
                        if (width < 1 || height < 1) {
                            FileResp.FileInfo.FileImages fileImages = (FileResp.FileInfo.FileImages) messageInfo.getPayload();
                            if (fileImages == null) {
                                // If the payload is not parsed yet, the raw string is parsed and
                                // stored back on the record, so later spans that use the same
                                // record skip the parsing.
                                String payload = messageInfo.getRm();
                                if (!StringUtils.isEmpty(payload)) {
                                    fileImages = FileResp.FileInfo.FileImages.parse(payload);
                                    messageInfo.setPayload(fileImages);
                                }
                            }

                            if (fileImages != null) {
                                FileResp.FileInfo.FileImages.ImageSize imageSize = fileImages.getThumb();
                                if (imageSize != null) {
                                    width = imageSize.getWidth();
                                    height = imageSize.getHeight();
                                }
                            }
                        }
                    }
                }
            }

            // A file is looked up only when memory held no usable bitmap. The local tag path comes
            // first, then the record's file path if that file exists, then the disk cache entry
            // for imageUrl.
            if ((bitmap == null || bitmap.isRecycled()) && diskCache != null) {
                if (local) {
                    file = new File(imagePath);
                } else if (!StringUtils.isEmpty(url) && FileUtil.fileExists(url)) {
                    file = new File(url);
                } else {
                    file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imageUrl, diskCache);
                }

                // Decodes only the file header (inJustDecodeBounds) to learn the size without
                // loading pixels; this is skipped when the cache or the record already gave a
                // size.
                if (file != null && file.exists()&& (width < 1 || height < 1)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    width = options.outWidth;
                    height = options.outHeight;
                }
            } else {
                file = null;
            }

            int max;
            int min;
            // A usable width spec from ExpandTextView makes the image fill that width, keeping its
            // aspect ratio; otherwise the MAX_WIDTH and SMALL_SIZE rules below apply.
            int widthSpec = ExpandTextView.getWidthMeasureSpec();
            int maxWidth = -1;
            if (widthSpec != -1) {
                max = View.MeasureSpec.getSize(widthSpec);
                if (max > 0) {
                    maxWidth = max;
                }
            }
            if (width > 0 && height > 0) {
                if (maxWidth > 0) {
                    // E.g. a 400x300 image in an 800px width: height = 300*800/400 = 600, giving
                    // 800x600. Smaller images are scaled up here too.
                    int tmp = height * maxWidth / width;
                    width = maxWidth;
                    height = tmp;
                } else {
                    max = MAX_WIDTH;
                    // A wide image at or over the cap shrinks to MAX_WIDTH: with MAX_WIDTH at
                    // 500px, 1000x600 becomes 500x300.
                    if (width >= height && width >= max) {
                        min = max * height / width;
                        height = min;
                        width = max;
                    } else if (width >= height && height <= SMALL_SIZE) {
                        min = SMALL_SIZE * width / height;
                        width = min;
                        height = SMALL_SIZE;
                    } else if (width < height && width <= SMALL_SIZE) {
                        min = SMALL_SIZE * height / width;
                        height = min;
                        width = SMALL_SIZE;
                    }
                }
            }

            // Unknown sizes become 1x1, so the bounds and the ImageSize given to the loader are
            // never zero.
            if (width < 1) {
                width = 1;
            }

            if (height < 1) {
                height = 1;
            }

            // file can only be non-null when diskCache was set, which also means imageLoader was
            // set. The bitmap is decoded for the computed target size.
            if ((bitmap == null || bitmap.isRecycled()) && file != null && file.exists()) {
                bitmap = imageLoader.loadImageSync(String.format("file://%s", file.getPath()), new ImageSize(width, height));
            }

            Drawable imageDrawable;
            if (bitmap == null || bitmap.isRecycled()) {
                // With no bitmap, the computed size is kept with a transparent image, so the frame
                // still takes its place. Only remote images notify the missing listener.
                imageDrawable = resources.getDrawable(R.drawable.transparent);
                if (!local && missingListener != null) {
                    OnImageMissingListener listener = missingListener.get();
                    if (listener != null) {
                        listener.onImageMissing(imagePath, imageUrl);
                    }
                }
            } else {
                imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
            }

            // 设置背景的宽高
            Rect bounds = new Rect(0, 0, width, height);

            // 设置bitmap绘制的范围
            Rect insetBounds = new Rect(bounds);
            // Shrinks the image bounds by border on each side, e.g. 200x100 with a border of 2
            // gives (2,2,198,98); the background keeps the full rect.
            insetBounds.set(border, border, insetBounds.right - border, insetBounds.bottom - border);
            imageDrawable.setBounds(insetBounds);

            Drawable bgDrawable = resources.getDrawable(R.drawable.bg_bordered_image);
            drawable = new LayerDrawable(new Drawable[]{bgDrawable, imageDrawable});
            drawable.setBounds(bounds);
        }
    }

    /**
     * Returns the distinct local tags in first-seen order, or null rather than an empty list when
     * there are none.
     */
    public static ArrayList<String> findLocalImageTags(CharSequence text) {
        Matcher matcher = LOCAL_IMAGE_PATTERN.matcher(text);
        boolean result = matcher.find();
        ArrayList<String> tags = null;
        if (result) {
            tags = new ArrayList<String>();
            while (result) {
                String tag = matcher.group();
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
                result = matcher.find();
            }
        }
        return tags;
    }

    /**
     * Builds a remote tag, e.g. "ab12" becomes "{/i_ab12}"; the id must be alphanumeric for
     * IMAGE_TAG_PATTERN to match it again.
     */
    public static String formatImageTag(String url) {
        return String.format("{/i_%s}", url);
    }

    /**
     * Expects a full local tag. For text without a '}', lastIndexOf returns -1 and substring
     * throws.
     */
    public static String stripLocalImagePrefix(String text) {
        return text.substring(LOCAL_IMAGE_PREFIX.length(), text.lastIndexOf('}'));
    }

    public void setContext(Context context) {
        // Keeps the application context, so the span, stored inside text, does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public void setMessageProvider(MessageProvider messageProvider) {
        this.messageProvider = new WeakReference<MessageProvider>(messageProvider);
    }

    public void setMissingListener(OnImageMissingListener missingListener) {
        this.missingListener = new WeakReference<OnImageMissingListener>(missingListener);
    }

    /**
     * Makes a tag act as one unit in an editor. beforeTextChanged notes a single deleted character
     * inside an image span, onTextChanged measures what is left of that span, and afterTextChanged
     * deletes the rest and turns inserted tags into spans. The updating flag keeps the watcher's
     * own edits from re-entering it.
     */
    public static class ImageTagWatcher implements TextWatcher {

        private Context context;

        /**
         * Range of the leftover tag to delete after a backspace; both values are reset to zero on
         * each change when there is nothing to remove.
         */
        private int replaceStart;
        private int replaceEnd;

        /**
         * Start and length of the newly inserted text, which afterTextChanged scans again for
         * tags.
         */
        private int changeStart;
        private int changeCount;

        private boolean updating;

        private BorderedImageSpan deletedImage;

        public ImageTagWatcher(Context context) {
            this.context = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            changeStart = start;
            changeCount = after;
            deletedImage = null;
            // Only a one-character deletion counts; the image span covering that character is
            // remembered before the text changes.
            if (!updating && count == 1 && after == 0 && s instanceof Spanned) {
                BorderedImageSpan[] images = ((Spanned) s).getSpans(start, start + 1, BorderedImageSpan.class);
                if (images != null && images.length > 0) {
                    deletedImage = images[0];
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            replaceStart = 0;
            replaceEnd = 0;
            if (!updating && before == 1 && count == 0 && s instanceof Spanned && deletedImage != null) {
                Spanned spanned = (Spanned) s;
                // After the deletion the span has shrunk around the gap, so these are the bounds
                // of the tag that remains. Both are -1 if the span is gone, and the check in
                // afterTextChanged then skips the delete.
                int spanStart = spanned.getSpanStart(deletedImage);
                int spanEnd = spanned.getSpanEnd(deletedImage);
                replaceStart = spanStart;
                replaceEnd = spanEnd;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!updating) {
                updating = true;

                // A tag starting at offset 0 is removed as a whole too.
                if (replaceStart >= 0 && replaceEnd > 0) {
                    s.delete(replaceStart, replaceEnd);
                }

                if (changeCount > 0) {
                    // No provider or listener is passed, so spans made while editing size
                    // themselves only from caches and files. The replace swaps in the same
                    // characters with spans attached.
                    CharSequence sequence = createSpannedText(context, s.subSequence(changeStart, changeStart + changeCount), null, null);
                    if (sequence != null) {
                        s.replace(changeStart, changeStart + changeCount, sequence);
                    }
                }

                updating = false;
            }
        }
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public interface OnImageMissingListener {
        void onImageMissing(String imagePath, String imageUrl);
    }

    /**
     * Held weakly like messageProvider; notified of remote images that found no bitmap.
     */
    private WeakReference<OnImageMissingListener> missingListener;

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * True for {/_l_i_} tags: the path is used as the file directly, and no missing callback is
     * made.
     */
    private boolean local;

    /**
     * Returns null until getSize has run prepareDrawable.
     */
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Builds the drawable before super.getSize reads its bounds; the returned width is the
        // width of the drawable.
        if (!prepared) {
            prepareDrawable();
        }

        int size = super.getSize(paint, text, start, end, fm);

        if (fm != null) {
            // Raises the ascent and top by the margin to leave space above the image, e.g. a 200px
            // image with a margin of 10 gets an ascent of -210.
            int margin = context.getResources().getDimensionPixelOffset(R.dimen.rich_text_image_margin_v);
            fm.ascent -= margin;
            fm.top = fm.ascent;
        }

        return size;
    }

    /**
     * Click target over a tag; opens the viewer on every image of the same text, starting at the
     * clicked one.
     */
    public static class ImageTagSpan extends ClickableSpan {
        private Context context;

        private ArrayList<String> imagePaths;
        private String currentPath;

        private ImageTagSpan(Context context, ArrayList<String> imagePaths, String currentPath) {
            this.context = context;
            this.imagePaths = imagePaths;
            this.currentPath = currentPath;
        }

        /**
         * Returns the index of the first equal entry, or 0 when there is none; a null path matches
         * an empty entry.
         */
        private int indexOfPath(ArrayList<String> list, String path) {
            int index = 0;
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    String aPath = list.get(i);
                    if (StringUtils.nullToEmpty(path).equals(aPath)) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }

        @Override
        public void onClick(View widget) {
            if (imagePaths != null && !imagePaths.isEmpty()) {
                View view = widget;

                boolean handled = false;
                // A listener set as a view tag gets the first chance to handle the click.
                OnImageTagClickListener listener = (OnImageTagClickListener) view.getTag(R.id.tag_on_tag_click_listener);
                if (listener != null) {
                    handled = listener.onTagClick(view, currentPath, imagePaths);
                }

                if (!handled) {
                    int index = indexOfPath(imagePaths, currentPath);

                    ArrayList<ViewImage> images = new ArrayList<ViewImage>();
                    for (String imagePath : imagePaths) {
                        ViewImage image = new ViewImage();
                        // Every path, local or remote, is passed as the remote URI.
                        image.setRemoteUri(imagePath);
                        images.add(image);
                    }

                    Intent intent = ViewImages.createImageListIntent(context, images, index);
                    intent = ViewImages.putSaveEnabled(intent, true);
                    intent = ViewImages.putTitleBarStrategy(intent, 9);

                    context.startActivity(intent);
                }
            }
        }
    }
}
