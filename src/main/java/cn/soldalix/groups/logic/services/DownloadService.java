/*
 * Starts an APK download from the "extra_url" extra unless the URL is empty or a download is
 * already running. Size, version and build count extras are passed to the shared
 * ApkDownloadManager with this service as progress listener. onDestroy releases that manager's
 * listeners, and progress callbacks are received but ignored.
 */
package cn.soldalix.groups.logic.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.utils.StringUtils;

public class DownloadService extends IntentService implements FileManager.ProgressListener {
    private CommonFuncManager.ApkDownloadManager downloadManager;
    public DownloadService() {
        super("DownloadService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = CommonFuncManager.ApkDownloadManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadManager.releaseListeners();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String url = intent.getStringExtra("extra_url");
        if(StringUtils.isEmpty(url)){
            return;
        }

        if(downloadManager.isDownloading()){
            return;
        }

        // Missing extras default to a file size of 0 and a build count of 0. The version is null
        // when absent.
        Long fileSize = intent.getLongExtra("file_size",0L);
        String version = intent.getStringExtra("apk_version");
        int buildCount = intent.getIntExtra("apk_build_count",0);
        downloadManager.setProgressListener(this);
        downloadManager.startDownload(url, fileSize.longValue(), version, buildCount, true, null);
    }


    @Override
    public void onProgress(Object clientId, long receivedSize, int percent, long totalSize) {
    }
}
