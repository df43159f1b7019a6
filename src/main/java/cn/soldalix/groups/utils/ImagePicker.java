/*
 * Lets a screen pick a gallery picture, cut it and upload it. showChooser starts the pick through
 * the host fragment; the host must forward onActivityResult, which resolves the uri to a path,
 * runs prepare (sampling down and centre-cropping into a cache JPEG) and reports the result to
 * pathListener. upload then shows the host's progress, calls onUploadStart and sends the file
 * through FileManager. onResponse keeps only responses carrying REQUEST_UPLOAD and reports a file
 * id or "". release drops the host and listeners.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Picks a picture from the gallery for a screen, cuts it to the screen's shape (cover, avatar)
 * and uploads it to the file server. The screen hears of the picked file (PathListener) and of
 * the upload's file id, empty when it failed (UploadListener).
 */
public class ImagePicker implements Response.ResponseListener {

    /** Request code of the gallery pick (the screens hand 7001 to 7003 to the picker). */
    public static final int REQUEST_PICK_IMAGE = 7003;

    /**
     * onResponse ignores any response whose request id differs from this; startUpload does not
     * pass it in itself.
     */
    private static final int REQUEST_UPLOAD = 768;
    /**
     * The default for maxSize, which bounds the sampling in prepare.
     */
    private static final int DEFAULT_MAX_SIZE = 1280;

    /** Hears of the picked (and cut) picture. */
    public interface PathListener {
        void onPathSelected(ImagePicker picker, String path);
    }

    /** Hears of the upload: the file id on the server, or "" when it failed. */
    public interface UploadListener {
        void onUploadFinished(ImagePicker picker, String fileId, Response response);

        /**
         * Has an empty default, so listeners that only care about the result need not implement
         * it.
         */
        default void onUploadStart(ImagePicker picker, String path) {
        }
    }

    /** Told the path of a picked picture. */
    public interface ImagePickerCallback {
        void onImagePicked(ImagePicker picker, String path);
    }

    /** Told the file id of an uploaded picture. */
    public interface ImageUploadListener {
        void onImageUploaded(ImagePicker picker, String fileId, Response response);
    }

    private Context context;
    private Fragment host;
    private PathListener pathListener;
    private UploadListener uploadListener;

    /**
     * When aspectX or aspectY is 0 or negative, no ratio is set and prepare falls back to
     * circleCrop.
     */
    private int aspectX;
    private int aspectY;
    private int maxSize = DEFAULT_MAX_SIZE;
    /**
     * Only consulted when no ratio is set.
     */
    private boolean circleCrop = true;

    public ImagePicker(Context context, Fragment host, PathListener pathListener, UploadListener uploadListener) {
        // Only the application context is kept; it serves the content resolver, the cache folder
        // and FileManager.
        this.context = context.getApplicationContext();
        this.host = host;
        this.pathListener = pathListener;
        this.uploadListener = uploadListener;
    }

    public ImagePicker(Context context, Fragment host, final ImagePickerCallback callback,
                       final ImageUploadListener listener) {
        // Adapts the callback and listener to the two main interfaces; both are called unchecked,
        // so a null one throws on its first event.
        this(context, host, new PathListener() {
            @Override
            public void onPathSelected(ImagePicker picker, String path) {
                callback.onImagePicked(picker, path);
            }
        }, new UploadListener() {
            @Override
            public void onUploadFinished(ImagePicker picker, String fileId, Response response) {
                listener.onImageUploaded(picker, fileId, response);
            }
        });
    }

    // ---- shape of the picture ----

    /** The picture is cut to this width:height ratio (64x45 for covers). */
    public void setOutputSize(int width, int height) {
        this.aspectX = width;
        this.aspectY = height;
    }

    /** Avatars are cut square (the round shape is drawn by the views); false keeps the picture whole. */
    public void setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
    }

    /** The longest side of the picture sent, in pixels. */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    // ---- picking ----

    /** Opens the gallery. */
    public void showChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // A host that is missing or not added makes this do nothing, with no error.
        if (host != null && host.isAdded()) {
            host.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    /** A storage permission granted while picking: the gallery is opened. */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // requestCode and perms are ignored: any grant opens the gallery while the host is added.
        if (host != null && host.isAdded()) {
            showChooser();
        }
    }

    /** Takes the gallery's answer; other requests are left alone. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE) {
            return false;
        }
        // A cancelled pick or a missing uri still returns true: the request is consumed without a
        // callback.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = toFilePath(data.getData());
            if (path != null) {
                String prepared = prepare(path);
                if (pathListener != null) {
                    // Falls back to the original path when prepare fails.
                    pathListener.onPathSelected(this, prepared != null ? prepared : path);
                }
            }
        }
        return true;
    }

    private String toFilePath(Uri uri) {
        // file uris give their path directly; every other uri is queried for the _data column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            // Errors are logged and give null, so onActivityResult reports nothing.
            FileLogger.logError("ImagePicker", "toFilePath error", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /** Scales the picture down and cuts it to the set shape into a cache file; null if it can't. */
    private String prepare(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size is read here; a width or height of 0 or less means the file cannot be
        // decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while half the longest side still reaches maxSize. Example: 4000x3000
        // with maxSize 1280 gives 4000/2 = 2000 >= 1280, so sample becomes 2; then 4000/4 = 1000 <
        // 1280 stops, and the decode is about 2000x1500, which can stay above maxSize.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int ax = aspectX;
        int ay = aspectY;
        // With no ratio set, circleCrop false keeps the whole picture and true cuts a square.
        if (ax <= 0 || ay <= 0) {
            if (!circleCrop) {
                ax = bitmap.getWidth();
                ay = bitmap.getHeight();
            } else {
                ax = 1;
                ay = 1;
            }
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = w;
        // The full width is tried first and the height used if that does not fit; long math keeps
        // w*ay from overflowing. Example: 2000x1500 at 64:45 gives ch = 1406 with cw = 2000; a
        // square gives ch = 2000 > 1500, so it becomes 1500x1500.
        int ch = (int) ((long) w * ay / ax);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * ax / ay);
        }
        // The cut is centred. createBitmap can return the source itself when the cut covers it
        // whole, hence the check before recycling below.
        Bitmap cut = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // Each pick writes a new timestamped file; nothing here deletes these files later.
        File out = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // The return value of compress is ignored, so a failed encode still returns the path.
            cut.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            return out.getAbsolutePath();
        } catch (IOException e) {
            FileLogger.logError("ImagePicker", "prepare error", e);
            return null;
        } finally {
            // Both bitmaps are freed and the stream is closed on success and on failure.
            FileUtil.closeQuietly(fos);
            if (cut != bitmap) {
                cut.recycle();
            }
            bitmap.recycle();
        }
    }

    // ---- uploading ----

    /** Uploads the picture, with the host's progress showing the message. */
    public void upload(String path, CharSequence message, boolean cancelable) {
        // Progress only shows for a BaseResponseFragment host with a message; the upload starts
        // regardless. This class never hides the progress.
        if (host instanceof BaseResponseFragment && message != null) {
            ((BaseResponseFragment) host).showProgress(message, cancelable);
        }
        startUpload(path);
    }

    public void upload(String path, int messageRes, boolean cancelable) {
        if (host instanceof BaseResponseFragment) {
            ((BaseResponseFragment) host).showProgress(messageRes, cancelable);
        }
        startUpload(path);
    }

    private void startUpload(String path) {
        if (uploadListener != null) {
            uploadListener.onUploadStart(this, path);
        }
        FileManager.getInstance(context).uploadFileWithProgress(path, null, null, null,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        // Responses with no request info or another id, and any response after release
        // (uploadListener is then null), are dropped.
        if (request == null || request.getRequestId() != REQUEST_UPLOAD || uploadListener == null) {
            return;
        }
        String fileId = "";
        if (response.getData() instanceof FileResp) {
            FileResp resp = (FileResp) response.getData();
            // A file id is reported only for code 1 with a file that has a non-empty id; anything
            // else, including data that is not a FileResp, reports "".
            if (resp.getCode() == 1 && resp.getFile() != null && !StringUtils.isEmpty(resp.getFile().getId())) {
                fileId = resp.getFile().getId();
            }
        }
        uploadListener.onUploadFinished(this, fileId, response);
    }

    /** Drops the screen; later answers are ignored. */
    public void release() {
        // context is kept. An upload still in flight reaches onResponse but is dropped there.
        host = null;
        pathListener = null;
        uploadListener = null;
    }
}
