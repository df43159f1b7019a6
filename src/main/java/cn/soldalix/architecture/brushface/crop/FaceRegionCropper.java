/*
 * Crops a face region out of a raw NV21 camera frame. The constructor stores the frame, its size
 * and the region. cropRegion widens the region, clamps it to the frame, JPEG-compresses only that
 * area and decodes the result into a Bitmap.
 */
package cn.soldalix.architecture.brushface.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.guo.android_extend.java.ExtByteArrayOutputStream;

/**
 * 人脸区域根据当前画面真实值裁减
 */

public class FaceRegionCropper {

    final byte[] data;
    final int width;
    final int height;
    /**
     * cropRegion overwrites this Rect in place, so the caller's object ends up holding the
     * widened, clamped bounds, and a second call widens it again.
     */
    Rect rect;

    public FaceRegionCropper(byte[] data, int width, int height, Rect rect) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rect = rect;
    }

    /**
     *
     * @param diff 扩展原有边界距离 原本边界为恰好把人脸能够全部显示，会出现可能跟手机效果不一致，需要diff
     * @return 裁剪后的人脸图片，区域为空时返回null
     */
    public Bitmap cropRegion(int diff){
        Bitmap face = null;
        if (rect != null){
            int left = rect.left - diff;
            int top = rect.top - diff;
            int right = rect.right + diff;
            int bottom = rect.bottom + diff;
            // Clamping keeps the crop inside 0..width and 0..height; for example, left 10 with
            // diff 20 gives -10, which becomes 0.
            rect.left = Math.max(left, 0);
            rect.top = Math.max(top, 0);
            rect.right = Math.min(right, width);
            rect.bottom = Math.min(bottom, height);
            YuvImage image = new YuvImage(data, ImageFormat.NV21,
                    width, height, null);
            ExtByteArrayOutputStream baos = new ExtByteArrayOutputStream();
            // Only the clamped rectangle is encoded, at JPEG quality 78.
            image.compressToJpeg(rect, 78, baos);
            face = BitmapFactory.decodeByteArray(baos.getByteArray(), 0, baos.getByteArray().length);
        }
        return face;
    }
}
