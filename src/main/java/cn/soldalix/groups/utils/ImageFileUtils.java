/*
 * Loads, reorients, masks and saves bitmaps on Android. decodeSampledFile measures the file, picks
 * a subsampling factor and falls back to decodeFileAsWebp when the platform decoder returns null.
 * Orientation comes from the file's EXIF tag via getOrientationFromFile, and rotateByExif falls
 * back to the MediaStore orientation column through queryOrientation; saveBitmap applies that
 * rotation before compressing. saveBitmapToCache always recycles the bitmap it is given, and
 * saveBitmap can recycle the caller's bitmap, so callers must not reuse those bitmaps afterwards.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;

import cn.soldalix.groups.MGApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageFileUtils {

    /**
     * Looks up the file's row in the external MediaStore images by its DATA path and returns its
     * orientation column, which rotateByExif treats as degrees. Returns -1 when the query yields
     * no row, and closes the cursor on every path.
     */
    public static int queryOrientation(Context context, String filePath) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{filePath},
                    null);
            if (cursor == null || !cursor.moveToFirst())
                return -1;

            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Bitmap rotateByExif(Context context, Bitmap bitmap, String filePath) {
        int exifOrientation = getOrientationFromFile(context, filePath);

        // EXIF wins when it holds one of the three rotations. A missing tag (-1) or any other
        // value falls through to the MediaStore lookup, whose degrees are mapped back to EXIF
        // constants so that one switch handles both sources.
        if (exifOrientation == -1 || (exifOrientation != ExifInterface.ORIENTATION_ROTATE_90 && exifOrientation != ExifInterface.ORIENTATION_ROTATE_180 && exifOrientation != ExifInterface.ORIENTATION_ROTATE_270)) {
            int degrees = queryOrientation(context, filePath);
            exifOrientation = degrees == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                    : degrees == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                    : degrees == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : -1;
        }

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            int rotateAngle = 0;
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateAngle = 270;
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotateAngle);
            // Only this branch makes a new bitmap; every other path returns the input object
            // itself.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * 转换成圆形图片
     *
     * @param bitmap     原图
     * @return 圆形图片
     */
    public static Bitmap toCircle(final Bitmap bitmap, final boolean shapeRound,  boolean fill) {
        // With shapeRound the canvas is a square on the longer side and the circle fills it.
        // Otherwise the canvas keeps the bitmap's size and the circle, centred, has half the
        // shorter side as its radius.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxValue = Math.max(width,height);
        Bitmap outBitmap = Bitmap.createBitmap(shapeRound ? maxValue : width, shapeRound ? maxValue : height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        Rect rect = new Rect(0, 0, shapeRound ? maxValue : width, shapeRound ? maxValue : height);
        canvas.drawCircle(shapeRound ? maxValue / 2 : width / 2, shapeRound ? maxValue / 2 :height / 2, shapeRound ? maxValue / 2 :Math.min(width,height)/ 2, paint);
        // SRC_IN keeps the bitmap's pixels only where the white circle was already painted, so the
        // circle must be drawn before this mode is set and the bitmap after it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (fill) {
            if (shapeRound) {
                if(width != maxValue||height != maxValue) {
                    Matrix matrix = new Matrix();
                    // Stretches the image to the square: a 200x100 bitmap gives maxValue 200 and
                    // scale (1, 2).
                    matrix.setScale((float) maxValue / width, (float) maxValue / height);
                    canvas.concat(matrix);
                }
            }
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } else {
            if (shapeRound){
                if(width != maxValue|| height != maxValue) {
                    Rect dst = new Rect();
                    rect.set(0,0,width,height);
                    // Without fill the image keeps its size and is centred: 200x100 lands at (0,
                    // 50) to (200, 150) inside the 200x200 square, leaving transparent bands.
                    int left = (maxValue-width)/2;
                    int top = (maxValue - height)/2;
                    dst.set(left, top,left + width,top + height);
                    canvas.drawBitmap(bitmap, rect, dst, paint);
                }else {
                    canvas.drawBitmap(bitmap, rect, rect, paint);
                }
            }else {
                canvas.drawBitmap(bitmap, rect, rect, paint);
            }
        }
        return outBitmap;
    }

    public static Bitmap decodeFileAsWebp(String path) {
        // The manual WebP path runs only below API 14; on newer platforms this method always
        // returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            File imageFile = new File(path);
            if (imageFile.exists() && imageFile.isFile() && imageFile.canRead()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(imageFile);
                    byte[] header = new byte[13];
                    int readedBytes = fis.read(header);
                    // At least 13 header bytes must be read before WebpUtils.isWebp is asked; the
                    // header is then written back first so the decoder sees the whole file.
                    if (readedBytes > 12) {
                        if (com.nostra13.universalimageloader.utils.WebpUtils.isWebp(header)) {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            outputStream.write(header, 0, readedBytes);
                            byte[] buffer = new byte[1024];     // 1Kb
                            int r;
                            while ((r = fis.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, r);
                            }
                            byte[] outputData = outputStream.toByteArray();

                            Bitmap result = com.nostra13.universalimageloader.utils.WebpUtils.decode(outputData);
                            return result;
                        }
                    }
                } catch (IOException ex) {
                    FileLogger.logError("BitmapUtil", "tryDecodeFileAsWebp error", ex);
                } catch (OutOfMemoryError ex) {
                    // Running out of memory is swallowed after requesting a collection, and the
                    // method returns null.
                    System.gc();
                } finally {
                    FileUtil.closeQuietly(fis);
                }
            }
        }
        return null;
    }

    /**
     * 加载图片
     */
    public static Bitmap decodeSampledFile(String filePath, int size) {
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }

        Bitmap cachedBitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        float srcWidth = options.outWidth; // 原图宽度
        float srcHeight = options.outHeight; // 原图高度

        int sampleSize = 1;

        // The longer side sets the factor by truncating division: 4000x3000 with size 1000 gives
        // 4, and 1500x900 gives 1.
        if (srcHeight > size && srcHeight >= srcWidth) {
            sampleSize = (int) (srcHeight / size);
        } else if (srcWidth > size && srcHeight < srcWidth) {
            sampleSize = (int) (srcWidth / size);
        }

        if (sampleSize < 1) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        // The second decode must produce pixels, so bounds-only mode is switched off before it.
        options.inJustDecodeBounds = false;

        cachedBitmap = decodeFileOrFallback(filePath, options);
        if (cachedBitmap == null) {
            return null;
        }

        return cachedBitmap;
    }

    public static Bitmap decodeFileOrFallback(String filePath, BitmapFactory.Options opt) {
        Bitmap b = BitmapFactory.decodeFile(filePath, opt);
        if (b == null) {
            b = decodeFileAsWebp(filePath);
        }

        return b;
    }

    public static File saveBitmapToCache(Bitmap bitmap, String fileName) {
        // Any existing file with that name is deleted and replaced.
        File file = new File(MGApp.getFileDir(), fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whether or not writing succeeded, and the File is returned in
            // either case, so its existence does not show that the write worked.
            bitmap.recycle();
        }
        return file;
    }

    /**
     * 如果不为空的话，就回收该bitmap
     */
    public static void recycleQuietly(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * 保存图片
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String originFilePath, String newFilePath, int quality) {
        boolean r = false;
        if (bitmap != null && !StringUtils.isEmpty(newFilePath)) {
            File file = new File(newFilePath);
            // An existing target file is never overwritten; the method then returns false without
            // touching the bitmap.
            if (!file.exists()) {
                Bitmap cutBitmap = null;
                OutputStream out = null;
                try {
                    cutBitmap = rotateByExif(context, bitmap, originFilePath);
                    out = new FileOutputStream(file);
                    String format = Utility.getFileExtension(originFilePath);
                    // Only a jpg or jpeg extension on the original path selects JPEG; every other
                    // extension is written as PNG.
                    if ("jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format)) {
                        cutBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    } else {
                        cutBitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
                    }
                    out.flush();
                    r = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    FileUtil.closeQuietly(out);
                    // When rotateByExif applied no rotation, cutBitmap is the caller's own bitmap,
                    // so this recycles the input as well.
                    recycleQuietly(cutBitmap);
                }
            }
        }
        return r;
    }

    /**
     * 获取图片的Exif方向值
     */
    public static int getOrientationFromFile(Context context, String filePath) {
        // Stays -1 when the tag is absent or empty, the file cannot be read, or the value does not
        // parse as an integer.
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String orientationString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientationString != null && orientationString.length() > 0) {
                orientation = Integer.parseInt(orientationString);
            }
        } catch (IOException ioe) {
            FileLogger.logErrorText("BitmapUtil", "getOrientationFromFile error");
        } catch (Exception e) {
            FileLogger.logError("BitmapUtil", "getOrientationFromFile error", e);
        }
        return orientation;
    }

}
