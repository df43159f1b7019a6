/*
 * Makes a rounded-rectangle copy of a bitmap for Glide. transform paints the source through a
 * BitmapShader onto a pooled bitmap of the same size. equals, hashCode and updateDiskCacheKey tell
 * Glide's caches when two transforms give the same result, so a change to the drawing that keeps
 * ID and the parameters will reuse old disk-cached images.
 */
package cn.soldalix.groups.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that draws the picture with rounded corners: radius in pixels, inset by
 * margin pixels on every side.
 */
public class CornerTransform extends BitmapTransformation {

    private static final String ID = "cn.soldalix.groups.utils.image.CornerTransform";

    private final int radius;
    private final int margin;

    public CornerTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The result keeps the source's own size, and outWidth and outHeight are not used.
        final int width = toTransform.getWidth();
        final int height = toTransform.getHeight();
        // getConfig can return null for some bitmaps, in which case ARGB_8888 is used.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        // Alpha is needed so the cut-off corners and the margin stay transparent instead of being
        // filled.
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels to the same positions, and the round rect lies inside the
        // bitmap, so only real pixels are painted.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The margin is trimmed from every side: margin 4 on a 100 x 80 picture paints (4,4) to
        // (96,76) and leaves a 4-pixel transparent border.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Detaches the canvas from the result before it is handed to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CornerTransform) {
            CornerTransform other = (CornerTransform) o;
            // Glide caches by equality, so two transforms with the same radius and margin share
            // cached images.
            return other.radius == radius && other.margin == margin;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + margin * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk key is built from ID and both numbers, so new values give new cache entries.
        messageDigest.update((ID + radius + margin).getBytes(Charset.forName("UTF-8")));
    }
}
