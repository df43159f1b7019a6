/*
 * Uploads a message's media files one at a time through FileManager, starting at a given index as
 * soon as it is constructed. Each upload response is posted to a Handler on the constructing
 * thread and checked; on success the returned file id replaces the media's local path before the
 * next item starts, while items marked "d", already given http ids or missing on disk are skipped.
 * Progress, failure and completion go to the UploadCallback, with currentIndex as the shared
 * cursor through the media list.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Handler;

import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;

import java.io.File;
import java.util.List;

/**
 * 媒体文件上传
 */
public class MediaUploader2 implements Handler.Callback, Response.ResponseListener {

    /**
     * Built with this as its callback, so responses are handled on the Looper of the constructing
     * thread, which must have one.
     */
    private Handler handler;
    private Message message;
    private Context context;
    private UploadCallback callback;

    /**
     * Index of the media being uploaded; it only moves forward until completion resets it to 0.
     */
    private int currentIndex = 0;

    private FileManager uploadService;

    /**
     * 构造函数
     *
     * @param context 上下文环境
     * @param message 源消息
     * @param startIndex 起始位置
     * @param callback 回调
     */
    public MediaUploader2(Context context,
                          Message message,
                          int startIndex,
                          UploadCallback callback) {
        this.context = context;
        this.message = message;
        currentIndex = startIndex;
        this.callback = callback;

        handler = new Handler(this);
        // Uploading starts here, so the callback must be ready before construction.
        uploadNext();
    }

    private FileManager getUploadService() {
        if (uploadService == null) {
            uploadService = FileManager.getInstance(context);
        }
        return uploadService;
    }

    private void onMediaUploaded(String fileId) {
        List<Media> medias = message.getMedias();
        if (medias == null || medias.isEmpty()) {
            return ;
        }
        // A null entry at the cursor stops the chain with no callback.
        Media media = medias.get(currentIndex);
        if (media != null) {
            media.setFileId(fileId);
            currentIndex++;

            if (callback != null) {
                // After 2 of 5 media, progress is 2/5 = 0.4, reported as 40.
                float progress =((float) currentIndex / (float) medias.size());
                callback.onProgress((int) ( progress*100));
            }
            uploadNext();
        }
    }

    private void uploadNext() {
        // A null message is reported as a failure at the current index.
        if (message == null) {
            if (callback != null) {
                callback.onUploadFailed(message, currentIndex);
            }
        } else {
            List<Media> medias = message.getMedias();
            // All media done: the index resets and onUploadComplete receives 0, not the media
            // count.
            if (currentIndex == medias.size()) {
                currentIndex = 0;
                if (callback != null) {
                    callback.onUploadComplete(message, currentIndex);
                }
            } else {
                Media media = medias.get(currentIndex);
                // Each skipped item advances the cursor and recurses once into the next.
                if ("d".equals(media.getStatus()) || StringUtils.hasHttpScheme(media.getFileId())
                        || !new File(media.getFileId()).exists()) {
                    currentIndex ++;
                    uploadNext();
                } else {
                    // The upload holds this uploader until it answers, so the chain goes on
                    // though no caller keeps a reference to it.
                    getUploadService().uploadFileWithProgress(media.getFileId(), null, null, null, this);
                }
            }
        }
    }

    public void onUploadResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Only responses with request id 768 are handled; any other id ends the chain with no
            // callback.
            case 768:
                FileResp fl = (FileResp) response.getData();
                // Success needs code 1 and a non-empty file id; anything else reports failure at
                // the current index and stops the chain.
                if (fl != null && fl.getCode() == 1) {
                    FileResp.FileInfo file = fl.getFile();
                    if (file != null && !StringUtils.isEmpty(file.getId())) {
                        onMediaUploaded(file.getId());
                    } else {
                        if (callback != null) {
                            callback.onUploadFailed(message, currentIndex);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onUploadFailed(message,currentIndex);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        onUploadResponse((Response) msg.obj);
        return true;
    }

    @Override
    public void onResponse(Response response) {
        if (handler != null) {
            // Posts the response through the handler so onUploadResponse and the callback run on
            // the handler's thread.
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    /**
     * 上传文件回调
     */
    public interface UploadCallback {
        void onProgress(int progress);
        void onUploadFailed(Message message, int position);
        void onUploadComplete(Message message, int position);
    }

}
