/*
 * Downloads voice and video attachments to local storage and preloads images into the image
 * loader's disk cache. cacheMedia picks the audio or video directory from the media type and file
 * name. download then starts a FileManager transfer into a .tmp file beside the final one.
 * onResponse renames the temp file and sends a local broadcast, or sleeps and retries.
 * mRetryCounts, keyed by download URL, both blocks a second transfer of a URL still pending and
 * counts the attempts. prefetchMedia hands images missing from the disk cache to a background
 * thread.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语音下载管理器
 */
public class MediaDownloadManager implements Response.ResponseListener {

    private static MediaDownloadManager sMediaDownloadManager;
    private Context mAppContext;
    /**
     * Maps download URL to attempt count. An entry exists from the moment a download starts until
     * it succeeds or gives up. Created on the first download.
     */
    private HashMap<String, Integer> mRetryCounts;
    /**
     * File ids are hashed by this generator, so file names hold the hash rather than the raw id.
     */
    private static final Md5FileNameGenerator S_FILE_NAME_GENERATOR = new Md5FileNameGenerator();

    /**
     * 私有构造函数
     *
     * @param context 上下文
     */
    private MediaDownloadManager(Context context) {
        // Keeps the application context, so the shared instance does not hold on to a
        // shorter-lived context.
        mAppContext = context.getApplicationContext();
    }

    /**
     * 返回实例
     *
     * @return 实例
     */
    public static MediaDownloadManager getInstance(Context context) {
        // Only the first caller's context is used; later callers' contexts are ignored.
        if (sMediaDownloadManager == null) {
            synchronized (MediaDownloadManager.class) {
                if (sMediaDownloadManager == null) {
                    sMediaDownloadManager = new MediaDownloadManager(context);
                }
            }
        }
        return sMediaDownloadManager;
    }

    /**
     * 语音文件名称
     *
     * @param directory 语音文件目录
     * @param fileId    语音文件的id
     * @param uri       语音的来源
     * @return 语音文件
     */
    private static File buildMediaFile(File directory, String fileId, String uri) {
        // The name is vc_media_, then the uri, then the hash of fileId; buildTempMediaFile adds
        // .tmp to the same pattern.
        return new File(directory, String.format("vc_media_%s_%s", uri, S_FILE_NAME_GENERATOR.generate(fileId)));
    }

    /**
     * 返回语音文件
     *
     * @param resId    资源ID
     * @param mediaUri 语音的来源
     * @return 语音文件
     */
    public static File getMediaFile(String resId, String mediaUri) {
        // Looks only in the video directory, whatever the media type.
        File videoDir = MGApp.getVideoDir();
        return buildMediaFile(videoDir, resId, mediaUri);
    }

    /**
     * 语音文件的下载
     *
     * @param vc        语音的文件对象
     * @param directory 语音文件目录
     * @param uri       语音的来源
     */
    private void download(Media vc, File directory, String uri) {
        String fileId = vc.getFileId();
        // 最终的语音文件
        File mediaFile = buildMediaFile(directory, fileId, uri);
        // A non-empty final file counts as cached; an empty one is downloaded again.
        if (mediaFile.exists() && mediaFile.length() > 0) {
            return;
        }
        String tmpUri = ServerUrls.resolveFileUrl(fileId);
        // A URL already in the map is still downloading or waiting to retry, so a second request
        // for it is dropped.
        if (mRetryCounts != null) {
            if (mRetryCounts.containsKey(tmpUri)) {
                return;
            }
        }
        if (mRetryCounts == null) {
            mRetryCounts = new HashMap<String, Integer>();
        }
        mRetryCounts.put(tmpUri, 1);
        FileManager.FileDownloadInfo info = new FileManager.FileDownloadInfo();
        // The task records what onResponse needs to rebuild the final file name, and rides on the
        // download info as its tag.
        DownloadTask task = new DownloadTask();
        task.setMedia(vc);
        task.setUri(uri);
        task.setTargetFile(directory);

        info.setTag(task);
        info.setUrl(tmpUri);
        // Writing to a .tmp sibling means the final name appears only once the transfer succeeds
        // and the file is renamed.
        info.setFilePath(buildTempMediaFile(directory, fileId, uri).getPath());
        FileManager.getInstance(mAppContext).downloadFile(info, null, null, this);
    }

    /**
     * 返回语音文件的本地路径，不是语音时返回 null
     */
    public static File getLocalMediaFile(Media vc, String uri) {
        File audioDir;
        String type = vc.getType();
        // Mirrors the audio routing of cacheMedia, so a path returned here is where cacheMedia
        // places that audio.
        if ("audio".equals(type)) {
            audioDir = MGApp.getAudioDir();
        } else if ("file".equals(type)) {
            if (Utility.isAudioFile(vc.getFileName())) {
                audioDir = MGApp.getAudioDir();
            } else {
                return null;
            }
        } else {
            return null;
        }
        return new File(audioDir, String.format("vc_media_%s_%s", uri, S_FILE_NAME_GENERATOR.generate(vc.getFileId())));
    }

    /**
     * 最终文件的临时文件名
     *
     * @param directory 语音存放的目录
     * @param fileId    语音文件的id
     * @param uri       语音的来源信息
     * @return 临时文件的名字
     */
    private static File buildTempMediaFile(File directory, String fileId, String uri) {
        return new File(directory, String.format("vc_media_%s_%s.tmp", uri,
                S_FILE_NAME_GENERATOR.generate(fileId)));
    }

    /**
     * 指定的语音缓存
     *
     * @param vc  语音对象
     * @param uri 语音来源
     */
    public synchronized void cacheMedia(Media vc, String uri) {
        if (!FileUtil.isExternalStorageMounted()) {
            return;
        }
        if (StringUtils.isEmpty(vc.getFileId())) {
            return;
        }

        String type = vc.getType();
        if ("audio".equals(type)) {
            File dir = MGApp.getAudioDir();
            download(vc, dir, uri);
        } else if ("file".equals(type)) {
            String fileName = vc.getFileName();
            if (Utility.isAudioFile(fileName)) {
                File dir = MGApp.getAudioDir();
                download(vc, dir, uri);
            } else if (Utility.isVideoFile(fileName)) {
                File dir = MGApp.getVideoDir();
                download(vc, dir, uri);
            }
        } else if ("video".equals(type)) {
            File dir = MGApp.getVideoDir();
            download(vc, dir, uri);
        }
    }

    /**
     * 预加载尚未缓存的图片
     */
    public void prefetchMedia(ArrayList<Media> mediaList) {
        if (!FileUtil.isExternalStorageMounted()) {
            return;
        }
        // The list is created only on the first miss, so a fully cached list allocates nothing and
        // starts no thread.
        ArrayList<Media> uncached = null;
        for (Media media : mediaList) {
            // A hit in the image loader's disk cache whose file still exists is skipped.
            File cachedFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(ServerUrls.resolveFileUrl(media.getFileId()),
                    ImageDisplayUtils.getImageLoader().getDiskCache());
            if (cachedFile != null && cachedFile.exists()) {
                continue;
            }

            if (uncached == null) {
                uncached = new ArrayList<Media>();
            }
            uncached.add(media);
        }
        if (uncached == null || uncached.isEmpty()) {
            return;
        }
        // Runs on a new thread because the task loads each image with loadImageSync.
        new Thread(new ImagePreloadTask(mAppContext, uncached)).start();
    }

    @Override
    public void onResponse(Response response) {
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 769: {
                FileManager.FileResponse fr = (FileManager.FileResponse) response;
                final FileManager.FileDownloadInfo fileInfo = (FileManager.FileDownloadInfo) r.getData();

                // Result code 2 is taken as a finished transfer. Any other code, or a failed
                // rename, falls through to the retry path below.
                if (fr.getResultCode() == 2) {
                    // 这里写最终语音文件
                    DownloadTask task = (DownloadTask) fileInfo.getTag();
                    Media vc = task.getMedia();
                    File destFile = buildMediaFile(task.getTargetFile(), vc.getFileId(), task.getUri());

                    if (new File(fileInfo.getFilePath()).renameTo(destFile)) {
                        // 下载成功
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.DOWNLOAD_VC_MEDIA_SUCCESSFUL");
                        intent.putExtra("download_uri", fileInfo.getUrl());
                        intent.putExtra("media_id", String.valueOf(vc.getId()));
                        intent.putExtra("path", destFile.getPath());
                        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
                        // Clearing the entry lets a later cacheMedia call download the file again
                        // if it is removed.
                        mRetryCounts.remove(fileInfo.getUrl());
                        return;
                    }
                }
                // 如果下载失败，多下载几次
                String url = fileInfo.getUrl();
                // The first attempt stored 1, so the first failure waits 10 s and stores 2, and
                // later failures wait 20, 30 and 40 s. Once the stored count reaches 5, the entry
                // is dropped with no further attempt, for at most four retries. A missing entry
                // waits 10 s and stores 2.
                Integer count = mRetryCounts.get(url);
                if (count != null) {
                    if (count >= 5) {
                        mRetryCounts.remove(url);
                        return;
                    }
                }
                long delay;
                if (count == null) {
                    delay = 10 * 1000;
                    count = 1;
                } else {
                    delay = count * 10 * 1000;
                }
                mRetryCounts.put(url, count + 1);
                // The wait blocks whichever thread delivers this callback before the next attempt
                // is queued.
                SystemClock.sleep(delay);
                FileManager.getInstance(mAppContext).downloadFile(fileInfo, null, null, this);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Pulls each media URL through the image loader with disk caching on, so later displays can
     * find it in the disk cache.
     */
    private class ImagePreloadTask implements Runnable {
        private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        private ArrayList<Media> mediaList;
        private com.nostra13.universalimageloader.core.assist.ImageSize imageSize;

        public ImagePreloadTask(Context context, ArrayList<Media> mediaList) {
            this.mediaList = mediaList;
            this.displayOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .considerExifParams(true)
                    .build();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Uses the longer screen side as width and the shorter as height, so a 1080×1920
            // display gives 1920×1080 in either orientation.
            imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(
                    Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels),
                    Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
        }

        @Override
        public void run() {
            for (Media media : mediaList) {
                String uri = ServerUrls.resolveFileUrl(media.getFileId());
                ImageDisplayUtils.getImageLoader().loadImageSync(uri, imageSize, displayOptions);
            }
        }
    }

    /**
     * Per-download context stored as the FileDownloadInfo tag: the media, its source uri and the
     * directory where the final file belongs.
     */
    private class DownloadTask {
        private Media media;
        private String uri;
        private File targetFile;

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media vc) {
            this.media = vc;
        }

        public File getTargetFile() {
            return targetFile;
        }

        public void setTargetFile(File targetFile) {
            this.targetFile = targetFile;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }
    }
}
