/*
 * Issues app-wide background requests (version check, welcome-cover list and rating check) through
 * the shared HTTP engine, and handles their replies in onResponse by request id. Depending on the
 * id, a reply saves version info or check times to AppPreferences, caches the cover list and
 * downloads each cover image, or deletes a local file once its upload succeeds. Client-info and
 * log uploads run on their own threads and pass a file to FileManager for upload.
 * ApkDownloadManager is a process-wide singleton that runs APK downloads, throttles their progress
 * and forwards it to an optional DownloadNotification and a weakly held listener. UpdateNotifier
 * posts or cancels the notice that a new version exists.
 */
package cn.soldalix.groups.logic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.api.CommonFuncServer;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.CoverListResp;
import cn.soldalix.groups.logic.transport.data.FileUploadResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.utils.CrashLogHandler;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 通用功能服务
 */
public class CommonFuncManager extends ServiceRequestBase implements Response.ResponseListener {

    public CommonFuncManager(Context context) {
        super(context);
    }

    /**
     * Builds a service client against the base URL with the common headers, or returns null when
     * no HTTP engine is set. The request methods dereference the result directly, so they require
     * httpEngine to be non-null.
     */
    private CommonFuncServer newVersionServer() {
        if (httpEngine != null) {
            return httpEngine.createHttpServer(ServerUrls.getBaseUrl(), MGApp.buildCommonHeaders(getContext()), CommonFuncServer.class);
        }
        return null;
    }

    /**
     * Same as newVersionServer but against the user base URL; the cover and rating requests use
     * this client.
     */
    private CommonFuncServer newCoverServer() {
        if (httpEngine != null) {
            return httpEngine.createHttpServer(ServerUrls.getUserBaseUrl(), MGApp.buildCommonHeaders(getContext()), CommonFuncServer.class);
        }
        return null;
    }

    /**
     * Sends user-agent headers instead of the common headers; only the synchronous patch check
     * uses this client.
     */
    private CommonFuncServer newPatchServer() {
        if (httpEngine != null) {
            return httpEngine.createHttpServer(ServerUrls.getBaseUrl(), MGApp.buildUserAgentHeaders(getContext()), CommonFuncServer.class);
        }
        return null;
    }

    /**
     * Resolves to apk/version.apk under the public directory; startDownload uses it when no local
     * path is given.
     */
    public static File getVersionApkFile(String version, int build) {
        return new File(MGApp.getPublicDir(), "apk/version.apk");
    }

    /**
     * Serves as both the cache name and the key when the cover response is saved in onResponse.
     */
    public static String getWelcomeCoverFileName() {
        return "welcomeCoverFile";
    }

    /**
     * Starts LogUploadTask on a fresh thread and returns at once; the upload outcome is never
     * reported to the caller.
     */
    public void startLogUpload(int logType) {
        new Thread(new LogUploadTask(logType)).start();
    }

    /**
     * Id 515 routes the reply to the cover branch of onResponse, which caches the list and fetches
     * each image; this manager is enqueued alongside the caller's listener.
     */
    public void requestWelcomeCover(long groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(515);
        httpEngine.enqueue(newCoverServer().checkWelcomeCover(groupId), getContext(), request, this, listener);
    }

    /**
     * Id 512 routes the reply to the version branch of onResponse, which saves any available
     * version and sets business code 1 so listeners can tell that an update exists.
     */
    public void checkVersionUpdate2(Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(512);
        httpEngine.enqueue(newVersionServer().checkVersionUpdate(), getContext(), request, listener, this);
    }

    /**
     * Runs the patch check synchronously through the retrofit engine and blocks until it returns
     * the body, or returns null when no engine is available.
     */
    public CheckVersionUpdateResp checkPatch(Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(517);
        IRetrofitEngineProxy engine = MGApp.getRetrofitEngine(getContext());
        if (engine == null) {
            return null;
        }

        return engine.execute(newPatchServer().checkPatchSync());
    }

    /**
     * Gathers device and app details into a private file and uploads it on a new thread.
     */
    public void uploadClientInfo() {
        new Thread(new ClientInfoUploadTask(getContext())).start();
    }

    /**
     * Id 516 lets onResponse record the rating check time whenever a body comes back.
     */
    public void requestRating(Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(516);
        httpEngine.enqueue(newCoverServer().checkRating(), getContext(), request, this, listener);
    }

    /**
     * Writes a newline-separated device report to the private file clientinfo, then uploads it
     * under a name built from the user id and department.
     */
    class ClientInfoUploadTask implements Runnable {
        private Context context;

        public ClientInfoUploadTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            FileOutputStream fos = null;
            byte[] reportBytes = null;
            try {
                // Each section comes from CrashLogHandler with a newline separator, and an extra
                // newline separates the sections.
                StringBuilder report = new StringBuilder();
                CrashLogHandler.appendBuildInfo(context, report, "\n");
                report.append("\n");
                CrashLogHandler.appendTelephonyInfo(context, report, "\n");
                report.append("\n");
                CrashLogHandler.appendStorageInfo(context, report, "\n");

                // Locale failures are swallowed so the rest of the report is still written.
                try {
                    // 终端语言信息
                    Locale locale = Locale.getDefault();
                    if (locale != null) {
                        report.append("\n");
                        report.append("Lang: ").append(locale.getLanguage());
                    }
                } catch (Exception ignored) {
                }

                // A missing package drops only the AppVersion line, e.g. AppVersion=2.1_35; the
                // report is still uploaded.
                try {
                    PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    report.append("\n").append("AppVersion=").append(p.versionName).append("_").append(p.versionCode);
                } catch (PackageManager.NameNotFoundException ignored) {
                }

                // MODE_PRIVATE truncates any earlier report, so only the latest one is uploaded.
                fos = context.openFileOutput("clientinfo", Context.MODE_PRIVATE);
                reportBytes = report.toString().getBytes("UTF-8");
                fos.write(reportBytes, 0, reportBytes.length);

                // FileOutputStream is unbuffered, so the bytes are already in the file even though
                // fos is closed only in finally.
                File file = new File(context.getFilesDir(), "clientinfo");
                if (!file.exists() || file.length() < 1) {
                    return;
                }

                // The remote name is userId_clientinfo_department.log, e.g.
                // 42_clientinfo_math.log; no progress or response listeners are passed.
                FileManager.getInstance(getContext()).uploadFileWithProgress(file.getPath()
                        , String.format("%s_clientinfo_%s.log", UserInfo.getInstance().getUserId(), UserInfo.getInstance().getDepartment())
                        , null, null, null);
            } catch (Exception e) {
                // Any write or upload failure is only logged.
                FileLogger.logError("CommonFuncManager", "uploadClientInfo error", e);
            } finally {
                // Closes the stream on every path, including the early return for an empty file.
                FileUtil.closeQuietly(fos);
            }
        }
    }

    /**
     * Zips the log file chosen by logType into logUpload in the public directory and uploads the
     * archive.
     */
    class LogUploadTask implements Runnable {

        private int logType;

        public LogUploadTask(int logType) {
            this.logType = logType;
        }

        @Override
        public void run() {
            // The archive lives in the public directory, so nothing happens unless external
            // storage is mounted.
            if (!FileUtil.isExternalStorageMounted()) {
                return;
            }

            File logFile = FileLogger.logFile(logType);
            // Missing or empty logs are skipped, so an empty archive is never uploaded.
            if (!logFile.exists() || logFile.length() < 1) {
                return;
            }

            File zipFile = new File(MGApp.getPublicDir(), "logUpload");
            // Creation failures are ignored; the FileOutputStream below creates or truncates the
            // file anyway and raises its own error.
            if (!zipFile.exists()) {
                try {
                    zipFile.createNewFile();
                } catch (IOException ignored) {
                }
            }

            FileInputStream in = null;
            ZipOutputStream out = null;
            try {
                in = new FileInputStream(logFile);
                // The highest deflate level trades CPU time for a smaller upload.
                out = new ZipOutputStream(new FileOutputStream(zipFile));
                out.setLevel(Deflater.BEST_COMPRESSION);
                // The entry name comes from the log file name: its characters are encoded as
                // ISO-8859-1 bytes, and those bytes are decoded as GB2312.
                out.putNextEntry(new ZipEntry(new String(logFile.getName().getBytes("8859_1"), "GB2312")));
                int b;
                // Copies in 16 KiB chunks; b holds the count actually read, so a short final read
                // writes only that many bytes.
                byte[] buffer = new byte[16 * 1024];
                while ((b = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, b);
                }
                // Closed and nulled here so the finally block does not close it a second time.
                in.close();
                in = null;
                out.flush();
            } catch (Exception e) {
                // Returns before the upload, so an archive whose writing failed is never sent.
                FileLogger.logError("CommonFuncManager", "uploadLogFile error", e);
                return;
            } finally {
                FileUtil.closeQuietly(in);
                // The entry is closed before the zip stream, and its errors are ignored so the
                // stream close still runs.
                if (out != null) {
                    try {
                        out.closeEntry();
                    } catch (Exception ignored) {
                    }
                }
                FileUtil.closeQuietly(out);
            }

            // The archive is uploaded as department_userId.log.zip, e.g. math_42.log.zip; the
            // fields come in the reverse order of the client-info name.
            UserInfo userInfo = UserInfo.getInstance();
            FileManager.getInstance(getContext()).uploadFileWithProgress(zipFile.getPath()
                    , String.format("%s_%s.log.zip", userInfo.getDepartment(), userInfo.getUserId())
                    , null, null, null);
        }
    }

    /**
     * Dispatches on the request id set when the request was built and ignores ids that have no
     * case. A body counts as success only when its code is 1, except in the rating case, where any
     * non-null body counts.
     */
    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 512: {
                CheckVersionUpdateResp resp = (CheckVersionUpdateResp) response.getData();
                if (resp != null
                        && resp.getCode() == 1) {
                    // A successful reply without a download URI means no update, so only the check
                    // time is saved; otherwise the version info is stored and business code 1
                    // marks the response as carrying an update.
                    CheckVersionUpdateResp.VersionInfo versionInfo = resp.getVersion();
                    // 检查新版本
                    if (versionInfo == null || StringUtils.isEmpty(versionInfo.getDownloadUri())) {
                        // 记录检查时间
                        AppPreferences.setVersionLastCheckTime(getContext(), new Date());
                    } else {
                        AppPreferences.saveVersionInfo(getContext(), versionInfo);
                        response.setBusinessCode(1);
                    }
                }
                break;
            }

            case 515: {
                CoverListResp resp = (CoverListResp) response.getData();
                // The check time is stored on any successful reply, even when the cover list is
                // empty.
                if (resp != null
                        && resp.getCode() == 1) {
                    // 记录检查时间
                    AppPreferences.setWelcomeCoverLastTime(getContext(), new Date());
                    List<CoverListResp.CoverItem> items = resp.getCovers();
                    // Only a non-empty list replaces the cached response; each cover is then
                    // downloaded to a shared file named after its file id, so id abc is saved as
                    // abc.png.
                    if (items != null && !items.isEmpty()) {
                        // 保存欢迎页数据
                        Utility.saveContentToCache(getContext(), getWelcomeCoverFileName()
                                , getWelcomeCoverFileName(), resp);

                        for (CoverListResp.CoverItem item : items) {
                            FileManager.FileDownloadInfo info = new FileManager.FileDownloadInfo();
                            info.setUrl(ServerUrls.resolveFileUrl(item.getFileId()));
                            info.setFilePath(AppFileLocator.getSharedFile(String.format("%s.png", item.getFileId())).getPath());
                            FileManager.getInstance(getContext()).downloadFile(info, null, null, null);
                        }
                    }
                }
                break;
            }

            case 513: {
                FileUploadResp resp = (FileUploadResp) response.getData();
                // After a successful upload reply, the local source file named in the request's
                // UploadParams is deleted, or marked for deletion on exit if delete fails; cast
                // and path errors are ignored.
                if (resp != null
                        && resp.getCode() == 1) {
                    try {
                        FileManager.UploadParams params = (FileManager.UploadParams) request.getData();
                        File file = new File(params.getFilePath());
                        if (file.exists()) {
                            if (!file.delete()) {
                                file.deleteOnExit();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
            }

            // Any non-null body, whatever its code, records the rating check time.
            case 516:
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null) {
                    AppPreferences.setRatingLastCheckTime(getContext(), new Date());
                }
                break;
        }

    }

    /**
     * 版本更新
     */
    public static class ApkDownloadManager extends ServiceRequestBase
            implements Response.ResponseListener, FileManager.ProgressListener {

        /**
         * Created lazily by getInstance; once it exists, later calls ignore their context
         * argument.
         */
        private static ApkDownloadManager instance;

        /**
         * Forwards an update only while downloading, at least 2000 ms after the last forwarded
         * one, and when the percentage has risen by at least 5. E.g. 1,200,000 of 4,000,000 bytes
         * gives 30; if 27 was last forwarded, this update is dropped. A zero total makes the long
         * division throw.
         */
        @Override
        public void onProgress(Object tag, long count, int mode, long total) {
            if (!downloading) {
                return;
            }

            long now = SystemClock.uptimeMillis();
            if (now - lastUpdateTime < 2000) {
                return;
            }

            int progress = (int) (100L * count / total);
            if ((progress - lastPercent) < 5) {
                return;
            }

            downloadedBytes = count;
            totalBytes = total;
            lastPercent = progress;
            lastUpdateTime = now;
            if (notification != null) {
                notification.onProgress(tag, count, mode, total);
            }
            // The field is copied to a local so a concurrent releaseListeners cannot null it
            // between the null check and get.
            WeakReference<FileManager.ProgressListener> pRef = progressListener;
            if (pRef != null) {
                FileManager.ProgressListener p = pRef.get();
                if (p != null) {
                    p.onProgress(tag, count, mode, total);
                }
            }
        }

        /**
         * Creates the singleton under the class lock on first use.
         */
        public static ApkDownloadManager getInstance(Context context) {
            if (instance == null) {
                synchronized (ApkDownloadManager.class) {
                    if (instance == null) {
                        instance = new ApkDownloadManager(context);
                    }
                }
            }
            return instance;
        }

        /**
         * Held weakly so the manager does not keep the listener's owner alive; each call replaces
         * the previous listener.
         */
        public void setResponseListener(Response.ResponseListener listener) {
            this.responseListener2 = new WeakReference<Response.ResponseListener>(listener);
        }

        public void setProgressListener(FileManager.ProgressListener listener) {
            this.progressListener = new WeakReference<FileManager.ProgressListener>(listener);
        }

        private ApkDownloadManager(Context context) {
            super(context);
        }

        /**
         * Set only when the current download enabled notifications.
         */
        private DownloadNotification notification;
        /**
         * Incremented on every start and cancel; onResponse acts on a reply only if the mode
         * stored in its request still equals this value, so replies from cancelled or superseded
         * downloads are ignored.
         */
        private int taskId;
        private boolean downloading;
        private WeakReference<Response.ResponseListener> responseListener2;
        private WeakReference<FileManager.ProgressListener> progressListener;

        /**
         * Values of the last forwarded progress update; startDownload resets them.
         */
        private long downloadedBytes;
        private long totalBytes;
        private int lastPercent;
        private long lastUpdateTime;

        public boolean isDownloading() {
            return downloading;
        }

        private StatusProvider downloadTask;

        /**
         * A null localPath falls back to the shared APK file. An earlier download is not stopped,
         * but its replies no longer match taskId. Always returns true.
         */
        public synchronized boolean startDownload(String url, long size,
                                                  String version, int build, boolean enableNotification,
                                                  String localPath) {
            FileLogger.logInfo("ApkDownloadManager", "download " + url);
            FileManager.FileDownloadInfo request = new FileManager.FileDownloadInfo();
            request.setUrl(url);
            if (localPath == null) {
                localPath = getVersionApkFile(version, build).getPath();
            }
            request.setFilePath(localPath);
            request.setTotalBytes(size);
            // The mode field carries the task id so onResponse can match the reply to this
            // download.
            request.setMode(++taskId);

            // Id 514 tags the reply for onResponse, and this manager acts as both the response and
            // the progress listener.
            downloadTask = FileManager.getInstance(getContext()).download(request,
                    514,
                    this, null, false, false, null, this);
            downloadedBytes = 0L;
            totalBytes = 0;
            lastPercent = 0;
            // Starting the clock now delays the first forwarded progress update by at least 2000
            // ms.
            lastUpdateTime = SystemClock.uptimeMillis();
            downloading = true;


            Context context = getContext();
            if (enableNotification) {
                notification = new DownloadNotification(context);
            } else {
                notification = null;
            }
            // Posts the notification at 0% with the ticker text and the version in the content
            // text.
            if (notification != null && enableNotification) {
                notification.show(context.getString(R.string.version_update_notification_ticker_text),
                        context.getString(R.string.version_update_notification_content, version));
            }
            return true;
        }

        /**
         * Drops both listeners, so later events reach only the notification.
         */
        public void releaseListeners() {
            progressListener = null;
            responseListener2 = null;
        }

        /**
         * Bumping taskId makes any reply still arriving from the cancelled task fail the match in
         * onResponse.
         */
        public void cancelDownload() {
            FileLogger.logInfo("ApkDownloadManager", "cancel");
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            taskId++;
            if (notification != null) {
                notification.cancel2();
            }
            downloading = false;
        }

        @Override
        public void onResponse(Response response) {
            Request request = response.getRequestInfo();
            int requestId = request.getRequestId();
            switch (requestId) {
                case 514: {
                    FileManager.FileDownloadInfo info = (FileManager.FileDownloadInfo) request.getData();
                    int mode = info.getMode();
                    if (taskId == mode) {
                        FileManager.FileResponse resp = (FileManager.FileResponse) response;
                        int code = resp.getResultCode();
                        // Result code 2 counts as completion: the install screen is launched with
                        // NEW_TASK, which starting an activity from a non-activity context
                        // requires, and the file size is compared with the stored size.
                        if (2 == code) {
                            // 下载完成
                            Intent intent = IntentUtils.createInstallIntent(info.getFilePath());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);

                            File file = new File(info.getFilePath());
                            // Relies on version info saved earlier in AppPreferences; a size
                            // mismatch only logs a warning and never stops the install, which has
                            // already been launched.
                            CheckVersionUpdateResp.VersionInfo versionInfo = AppPreferences.getVersionInfo(getContext());
                            long expectSize = versionInfo.getFileSize();
                            if (file.exists() && file.length() != expectSize) {
                                FileLogger.logWarnText("ApkDownloadManager", String.format("download update size mismatch. info: %d, actual: %d, versionCode: %s", expectSize, file.exists() ? file.length() : 0, versionInfo.getBuildCount()));
                            }
                        }

                        // Every result for the current task, success or not, ends the download and
                        // clears its notification before the listener is told.
                        downloading = false;
                        if (notification != null) {
                            notification.cancel2();
                        }

                        WeakReference<Response.ResponseListener> rRef = responseListener2;
                        if (rRef != null) {
                            Response.ResponseListener r = rRef.get();
                            if (r != null) {
                                r.onResponse(response);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 版本升级通知栏
     */
    public static class UpdateNotifier {

        /**
         * Removes the version notice that showUpdateNotification posts under the same id.
         */
        public static void cancelUpdateNotification(Context context) {
            NotificationManagerCompat.from(context)
                    .cancel(4098);
        }

        /**
         * 版本升级通知
         */
        public static void showUpdateNotification(Context context, final CheckVersionUpdateResp.VersionInfo v) {
            // No notice is shown without a download URI.
            if (StringUtils.isEmpty(v.getDownloadUri())) {
                return;
            }

            String title;
            String version = v.getCurrentVersion();
            // The title includes the version when one is given; otherwise the generic title is
            // used.
            if (!StringUtils.isEmpty(version)) {
                title = context.getString(R.string.version_update_title_fmt, version);
            } else {
                title = context.getString(R.string.version_update_title);
            }

            String content = v.getVersionDesc();
            if (StringUtils.isEmpty(content)) {
                content = context.getString(R.string.version_update_desc_default);
            }

            Context appContext = context.getApplicationContext();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
            builder.setTicker(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            builder.setContentTitle(title);
            builder.setContentText(content);
            // Tapping opens VersionUpdate for this version; FLAG_UPDATE_CURRENT replaces the
            // extras of an existing matching pending intent.
            builder.setContentIntent(PendingIntent.getActivity(appContext,
                    0, VersionUpdate.createLaunchIntent(appContext, v), PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setSmallIcon(R.drawable.ic_notify);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            Notification n = builder.build();
            // Reusing id 4098 replaces any earlier version notice instead of adding a second one.
            NotificationManagerCompat.from(context).notify(4098, n);
        }
    }

    /**
     * 下载通知栏显示
     */
    public static class DownloadNotification implements FileManager.ProgressListener {

        private NotificationManagerCompat notificationManager;
        private CharSequence contentText;
        private CharSequence tickerText;

        private Context context;

        public DownloadNotification(Context context) {
            this.context = context.getApplicationContext();
            notificationManager = NotificationManagerCompat.from(context);
        }

        /**
         * Rebuilds the whole custom-layout notification on every call and posts it under id 4099,
         * replacing the previous one. FLAG_NO_CLEAR and FLAG_ONGOING_EVENT stop the user
         * dismissing it, so cancel2 is what removes it.
         */
        private void showProgress(int progress) {
            final Notification n = new Notification();
            n.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification);
            n.contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
            n.contentView.setTextViewText(R.id.text, contentText);
            n.contentView.setTextColor(R.id.text, context.getResources().getColor(R.color.first_text_color));
            n.contentView.setProgressBar(android.R.id.progress, 100, progress, false);
            n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            n.icon = R.drawable.ic_notify;
            n.tickerText = tickerText;
            n.when = System.currentTimeMillis();
            notificationManager.notify(4099, n);
        }

        public void cancel2() {
            notificationManager.cancel(4099);
        }

        /**
         * Must run before progress updates, because showProgress reads the ticker and content text
         * stored here.
         */
        public void show(CharSequence tickerText, CharSequence contentText) {
            this.tickerText = tickerText;
            this.contentText = contentText;
            showProgress(0);
        }

        @Override
        public void onProgress(Object tag, long count, int mode, long total) {
            // Same truncated percentage as the manager, count times 100 divided by total; a zero
            // total throws.
            int progress = (int) (100L * count / total);
            showProgress(progress);
        }
    }
}
