/*
 * Builds Intents for picking, cropping and photographing images, and resolves, compresses and
 * names image files. Output paths come from MGApp's image directory (createDefaultPath,
 * createTempImageFile) or its album directory (getImageOutputPath, createImageFilePath); the
 * album-based helpers return null when that directory is missing, and a missing suffix becomes
 * png. The crop intents target the CropImage activity and pass their settings as string-keyed
 * extras.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.soldalix.groups.MGApp;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

/**
 * 图片工具类
 */
public class ImageUtil {

    public static Intent createImagePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // A null title lets the system use its default chooser title.
        return Intent.createChooser(intent, null);
    }

    /**
     * 创建图片裁剪Intent, 输出JPEG格式
     */
    public static Intent createCropIntent(Context context,
                                   Uri imgUri,
                                   int aspectX,
                                   int aspectY,
                                   int outputX,
                                   int outputY,
                                   File  outFile) {
        // This overload fixes the format to JPEG; the eight-argument form falls back to JPEG only
        // when given null.
        return createCropIntent(context, imgUri, aspectX, aspectY, outputX, outputY, outFile, Bitmap.CompressFormat.JPEG);
    }

    /**
     * 创建图片裁剪Intent
     */
    public static Intent createCropIntent(Context context,
                                   Uri imgUri,
                                   int aspectX,
                                   int aspectY,
                                   int outputX,
                                   int outputY,
                                   File  outFile,
                                   Bitmap.CompressFormat outputFormat) {
        Intent intent = new Intent(context, CropImage.class);
        Utility.addFileReadFlag(intent);

        intent.setDataAndType(imgUri, "image/*");
        intent.putExtra("crop", "true");

        // Output size extras are added only when both are positive; the five-argument overload
        // passes 0, 0 and so never sets them.
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }

        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // No bitmap is asked for in the result; the crop is directed to the output Uri below.
        intent.putExtra("return-data", false);
        intent.putExtra("image-path", imgUri.getPath());
        // With no outFile, the crop goes to a fresh timestamped png path from createDefaultPath.
        intent.putExtra("output", Uri.fromFile(outFile == null ? new File(createDefaultPath(null)) : outFile));
        // The format travels as its enum name, such as "JPEG" or "PNG".
        intent.putExtra("outputFormat", (outputFormat == null ? Bitmap.CompressFormat.JPEG : outputFormat).toString());

        return intent;
    }

    /**
     * 创建图片裁剪Intent
     */
    public static Intent createCropIntent(Context context,
                                   Uri imgUri,
                                   int aspectX,
                                   int aspectY,
                                   File  outFile) {
        return createCropIntent(context, imgUri, aspectX, aspectY, 0, 0, outFile);
    }

    /**
     * 创建拍照Intent
     * @param path 拍照输出路径, 为空则自动生成输出路径
     */
    public static Intent createCameraIntent(String path) {
        // A null or empty path gets a timestamped png path in the image directory.
        if (StringUtils.isEmpty(path)) {
            path = createDefaultPath(null);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Utility.addFileReadFlag(intent);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(path));
        return intent;
    }

    /**
     * 解码图片
     * @param res res
     * @param id 资源id
     */
    public static Bitmap decodeBitmap(Resources res, int id) {
        Bitmap bitmap = null;
        try {
            // Catching Throwable also turns an OutOfMemoryError during decoding into a logged null
            // result.
            bitmap = BitmapFactory.decodeResource(res, id);
        } catch (Throwable e) {
            FileLogger.logError("ImageUtil", "getBitmap error", e);
        }
        return bitmap;
    }

    /**
     * 压缩图片
     * @return 输出图片路径
     */
    public static String compressImage(Context context, String path) {
        String outPath;
        int index = path.lastIndexOf('.');
        // The dot must come after the last slash: "/a/b.jpg" keeps jpg, while "/a.b/c", or a dot
        // at index 0, falls back to png.
        if (index > 0 && index > path.lastIndexOf('/')) {
            outPath = createDefaultPath(path.substring(index + 1));
        } else {
            outPath = createDefaultPath(null);
        }

        Bitmap scaledPath = ImageFileUtils.decodeSampledFile(path, 960);
        // Returns outPath, or null when ImageFileUtils.saveBitmap reports failure.
        return !ImageFileUtils.saveBitmap(context, scaledPath, path, outPath, 60) ? null : outPath;
    }

    /**
     * 获取图片缓存路径
     * @param fileName 图片名称
     * @param suffix 图片后缀
     * @return 图片缓存路径
     */
    public static String getImageOutputPath(String fileName, String suffix) {
        File dir = MGApp.getImagesAlbumDir();
        // fileName "a" with a null suffix becomes <album dir>/a.png.
        return  (dir == null) ? null :
                    new File(dir, String.format("%1$s.%2$s", fileName, suffix == null ? "png" : suffix)).getPath();
    }

    /**
     * 转换成文件uri
     * @param path 文件路径
     * @return file uri
     */
    public static Uri toFileUri(String path){
        return Utility.getFileUri(path);
    }

    /**
     * 压缩图片并且获取路径
     * @param context 上下文
     * @param path 图片路径
     * @return 图片路径
     */
    public static String compressAndGetPath(Context context, String path) {
        return compressImage(context, path);
    }

    /**
     * 创建一个临时图片文件
     * @param suffix 后缀
     * @return 图片文件
     */
    public static File createTempImageFile(String suffix) {
        // Named tmp_<millis>.<suffix> inside the image directory; the file itself is not created
        // here.
        return new File(MGApp.getImageDir(),
                String.format("tmp_%d.%s", System.currentTimeMillis(), suffix == null ? "png" : suffix));
    }

    /**
     * 刷新图片
     * @param context 上下文
     * @param path 文件路径
     */
    public static void notifyMediaScanner(Context context, String path) {
        // Asks the media scanner to index the file so galleries pick it up.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * 创建图片文件
     * @param suffix 后缀
     * @return 创建图片文件路径
     */
    public static String createImageFilePath(String suffix) {
        File dir = MGApp.getImagesAlbumDir();
        return (dir == null) ? null :
                new File(dir, String.format("%1$d.%2$s", System.currentTimeMillis(), suffix == null ? "png" : suffix))
                        .getPath();
    }

    /**
     * 创建默认路径
     * @param suffix 后缀
     * @return 默认路径
     */
    private static String createDefaultPath(String suffix) {
        // At millis 123 with a null suffix this yields <image dir>/123.png; two calls in the same
        // millisecond produce the same path.
        return String.format("%s/%d.%s",MGApp.getImageDir().getPath(), System.currentTimeMillis(), suffix == null ? "png" : suffix);
    }

    /**
     * The file path of a local image given as a path, a file:// uri or a content:// uri; null
     * when it cannot be resolved or the file is gone.
     */
    public static String getLocalPath(Context context, String uri) {
        // Null or empty input returns null straight away.
        if (uri == null || uri.length() == 0) {
            return null;
        }
        String path = null;
        if (uri.startsWith("file://")) {
            path = Uri.parse(uri).getPath();
        } else if (uri.startsWith("/")) {
            // A plain absolute path is taken as it stands.
            path = uri;
        } else if (uri.startsWith("content://")) {
            android.database.Cursor cursor = null;
            try {
                // Content uris are resolved through the MediaStore DATA column of the first row; a
                // query error leaves path null.
                cursor = context.getContentResolver().query(Uri.parse(uri),
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                path = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Every branch ends here, so a resolved path whose file no longer exists also yields null,
        // and other schemes never resolve.
        return path != null && new File(path).exists() ? path : null;
    }
}
