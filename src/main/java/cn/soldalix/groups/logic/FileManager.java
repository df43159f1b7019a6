/*
 * Runs file downloads and multipart uploads over OkHttp and reports progress and results to
 * listeners. One shared instance holds an upload thread pool and a map of running downloads keyed
 * by task key. startDownload wraps the FileDownloadInfo in a Request, adds a Range header when
 * enough of a partial file exists, and runs a DownloadTask on its own thread or inline. That task
 * is also the info's progress callback, forwarding ticks to its listener and, when asked, to every
 * global listener. On finish it turns the callback's result code into a FileResponse, marks the
 * content record complete on code 2, and removes itself from the map.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.MGOkHttpUtil;
import cn.soldalix.groups.logic.transport.http.OkHttpDownloadCallback;
import cn.soldalix.groups.logic.transport.http.OkHttpJsonCallback;
import cn.soldalix.groups.logic.transport.http.OkHttpUtil;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.HashUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.TimeTickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 文件传输<br>
 */
public class FileManager extends ServiceRequestBase {

    /**
     * 文件请求自定义对象
     */
    public static class FileResponse extends Response {
        /**
         * Result code from the download callback, kept apart from the message. DownloadTask treats
         * 2 and 3 as success and sets -1 when the host cannot be resolved.
         */
        private int resultCode;

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * Describes one download and is also the Request data that the download callback and
     * updateRecordStatus read. startDownload fills in the temp path, progress callback and task.
     */
    public static class FileDownloadInfo {
        private String url;
        /**
         * 文件存放的本地地址
         */
        private String filePath;

        /**
         * Content URI of the record that updateRecordStatus marks complete; when null, no record
         * is touched.
         */
        private Uri recordUri;

        /**
         * Set only by startDownload, and only when notifyGlobalProgress is true on this object.
         * Resume then measures this file instead of filePath.
         */
        private String tempPath;

        private long totalBytes;

        private Object tag;

        private int mode;

        /**
         * Weak, so holding the info does not keep the task alive; getProgressCallback returns null
         * once the task is collected.
         */
        private WeakReference<TimeTickListener> progressCallback;

        /**
         * Lets whoever holds the info reach the task, for example to read isCancelled; also held
         * weakly.
         */
        private WeakReference<StatusProvider> task;

        /**
         * Row id tried first by updateRecordStatus; only values above 0 are used.
         */
        private long recordId;

        /**
         * Together with userId, the fallback match in updateRecordStatus when the row id is
         * missing or matches no row.
         */
        private String appId;

        private String userId;

        private boolean notifyGlobalProgress;

        private void setTempPath(String tempPath) {
            this.tempPath = tempPath;
        }

        public String getUrl() {
            return url;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        public void setRecordUri(Uri recordUri) {
            this.recordUri = recordUri;
        }

        public void setRecordId(long recordId) {
            this.recordId = recordId;
        }

        public void setTask(StatusProvider task) {
            this.task = new WeakReference<StatusProvider>(task);
        }

        public void setProgressCallback(TimeTickListener progressCallback) {
            this.progressCallback = new WeakReference<TimeTickListener>(progressCallback);
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setNotifyGlobalProgress(boolean notifyGlobalProgress) {
            this.notifyGlobalProgress = notifyGlobalProgress;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public TimeTickListener getProgressCallback() {
            return progressCallback != null ? progressCallback.get() : null;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public StatusProvider getTask() {
            return task != null ? task.get() : null;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public Object getTag() {
            return tag;
        }

        public int getMode() {
            return mode;
        }

        public Uri getRecordUri() {
            return recordUri;
        }

        public String getAppId() {
            return appId;
        }

        public long getRecordId() {
            return recordId;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isNotifyGlobalProgress() {
            return notifyGlobalProgress;
        }

        public final String getTempPath() {
            return tempPath;
        }
    }

    /**
     * Runs one download on whatever thread calls run. It is both the StatusProvider returned to
     * the caller and the byte-tick listener stored in the FileDownloadInfo. It holds the
     * application context, the Request, optional Range headers and the task key used to leave
     * runningTasks when done.
     */
    private class DownloadTask implements StatusProvider, TimeTickListener, Runnable {

        /**
         * Volatile because cancel is called from a different thread than run.
         */
        private volatile boolean cancelled;

        private Context context;
        private Request request;
        private Response.ResponseListener listener;

        private String url;
        private String method;

        /**
         * Weak, so the task does not keep the listener alive; progress is dropped once it is
         * collected.
         */
        private WeakReference<ProgressListener> progressListener;

        private Object tag;

        private boolean notifyGlobalProgress;

        private Map<String, String> headers;

        private String taskKey;

        public DownloadTask(Context context, Request request, Response.ResponseListener l,
                            String url, String method, ProgressListener progressListener,
                            Object tag,
                            boolean notifyGlobalProgress,
                            String taskKey, Map<String, String> headers) {
            this.context = context;
            this.request = request;
            this.listener = l;
            this.url = url;
            this.method = method;
            if (progressListener != null) {
                this.progressListener = new WeakReference<ProgressListener>(progressListener);
            }
            this.tag = tag;
            this.notifyGlobalProgress = notifyGlobalProgress;
            this.taskKey = taskKey;
            this.headers = headers;
        }

        /**
         * Only code 2 updates anything. It writes the file path and 100 into the record, first by
         * _id when recordId is above 0. If that changes no row and appId is non-empty, it retries
         * by aId and userId. With recordId 0 and no appId, nothing is written.
         */
        private void updateRecordStatus(int resultCode) {
            if (resultCode != 2) {
                return;
            }
            FileDownloadInfo info = (FileDownloadInfo) request.getData();
            Uri recordUri = info.getRecordUri();
            if (recordUri == null) {
                return;
            }
            String appId = info.getAppId();
            long id = info.getRecordId();
            if ((id > 0 || !StringUtils.isEmpty(appId))) {
                // Capacity 1 is only a hint; ContentValues grows to hold both entries.
                ContentValues values = new ContentValues(1);
                values.put("lUri", info.getFilePath());
                values.put("ls", 100);
                ContentResolver resolver = context.getContentResolver();
                int affected = 0;
                if (id > 0) {
                    affected = resolver.update(recordUri, values, "_id=?", new String[]{String.valueOf(id)});
                }
                if (affected < 1 && !StringUtils.isEmpty(appId)) {
                    resolver.update(recordUri, values, "aId=? AND userId=?",
                            new String[]{appId, info.getUserId()});
                }
            }
        }

        /**
         * Called with the byte position, the size of the last chunk and the total. Each tick goes
         * to this task's listener if it is still reachable and, when notifyGlobalProgress is set,
         * to all global listeners.
         */
        @Override
        public void onTick(long paramLong, int paramInt, long paramLong1) {
            if (progressListener != null) {
                ProgressListener l = progressListener.get();
                if (l != null) {
                    l.onProgress(tag, paramLong, paramInt, paramLong1);
                }
            }
            if (notifyGlobalProgress) {
                notifyProgress(tag, paramLong, paramInt, paramLong1);
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Cancels the task; always returns true.
         */
        @Override
        public boolean cancel() {
            // Only sets the flag. run checks it before starting the request, and code holding the
            // FileDownloadInfo can read it through getTask during the transfer.
            cancelled = true;
            return true;
        }

        @Override
        public void run() {
            // A task cancelled before its thread starts returns without calling the listener or
            // leaving runningTasks.
            if (isCancelled()) {
                return;
            }
            // Stays 0 if execute throws anything other than UnknownHostException, which maps to
            // -1. Otherwise the callback's exec code replaces it.
            int resultCode = 0;
            okhttp3.Response okHttpResp = null;
            try {
                okHttpResp = MGOkHttpUtil.execute(url, method, headers, false, null);
            } catch (Exception e) {
                if (e instanceof UnknownHostException) {
                    resultCode = -1;
                }
                FileLogger.logError("FileManager", "DownloadRunnable execute error", e);
            }

            if (okHttpResp != null) {
                try {
                    // The callback reads the same FileDownloadInfo the task was built with, and
                    // its exec code becomes the result.
                    OkHttpDownloadCallback downloadCallback = new OkHttpDownloadCallback((FileDownloadInfo) request.getData());
                    downloadCallback.onResponse(null, okHttpResp);
                    resultCode = downloadCallback.getExecCode();
                } catch (Exception e) {
                    FileLogger.logError("FileManager", "DownloadRunnable onResponse error", e);
                }
            }
            // With no listener the download runs silently: the record is still updated on code 2
            // and the task key is still released.
            if (listener == null) {
                updateRecordStatus(resultCode);
                if (taskKey != null) {
                    removeRunningTask(taskKey);
                }
            } else {
                FileResponse resp = new FileResponse();
                resp.setRequestInfo(request);
                resp.setResultCode(resultCode);
                // The raw OkHttp response is passed back as data, or null when the request failed
                // before any reply.
                resp.setData(okHttpResp);
                String msg = null;
                // Codes 2 and 3 count as success, get no message, and go to updateRecordStatus.
                // Other codes map to a message: -4 gets the timeout text; -1, -2, -3 and -5 get
                // none; -6 and any other code get the generic failure text.
                if (resultCode != 2 && resultCode != 3) {
                    int code = 0;
                    if (okHttpResp != null) {
                        code = okHttpResp.code();
                    }
                    if (resultCode == -6) {
                        msg = context.getString(R.string.action_failed);
                    } else if (resultCode == -1
                            || resultCode == -3
                            || resultCode == -5) {
                        msg = null;
                    } else if (resultCode == -2) {
                        msg = null;
                    } else if (resultCode == -4) {
                        msg = context.getString(R.string.network_timeout);
                    } else {
                        msg = context.getString(R.string.action_failed);
                    }
                } else {
                    updateRecordStatus(resultCode);
                }
                resp.setMessage(msg);
                listener.onResponse(resp);
                // The task leaves runningTasks only after the listener returns.
                if (taskKey != null) {
                    removeRunningTask(taskKey);
                }
            }
        }

    }

    /**
     * Sends a prepared multipart body once and reports the parsed reply to the listener. Parsing
     * uses OkHttpJsonCallback with FileResp, and its exec code becomes the business code. The data
     * stays null if the request or parsing fails. With no listener, the result is dropped.
     */
    private static class 
            UploadTask implements 
            Runnable {

        private final Request request;
        private Response.ResponseListener listener;

        private String url;
        private String method;

        private RequestBody body;

        public UploadTask(Request request, Response.ResponseListener l, String url, String method, RequestBody body) {
            this.request = request;
            this.listener = l;
            this.url = url;
            this.method = method;
            this.body = body;
        }

        @Override
        public void run() {
            int resultCode = 0;
            okhttp3.Response response = null;
            try {
                // Sends no extra headers, only the body built by uploadFileWithOptions.
                response = MGOkHttpUtil.execute(url, method, null, false, body);
            } catch (Exception e) {
                if (e instanceof UnknownHostException) {
                    resultCode = -1;
                }
                FileLogger.logError("FileManager", "UploadRunnable execute error", e);
            }
            Object data = null;
            if (response != null) {
                try {
                    OkHttpJsonCallback downloadCallback = new OkHttpJsonCallback(FileResp.class);
                    downloadCallback.onResponse(null, response);
                    resultCode = downloadCallback.getExecCode();
                    data = downloadCallback.getData();
                } catch (Exception e) {
                    FileLogger.logError("FileManager", "UploadRunnable onResponse error", e);
                }
            }
            if (listener != null) {
                Response r = new Response();
                r.setRequestInfo(request);
                r.setData(data);
                r.setBusinessCode(resultCode);
                listener.onResponse(r);
            }
        }

    }

    /**
     * Throttles upload progress to roughly 25 reports per file. Chunk sizes add up until they
     * reach totalBytes/25; then one report goes out and the count resets to zero, dropping any
     * excess. For 1,000,000 bytes the step is 40,000, so 8192-byte chunks report on every fifth
     * tick (40,960 bytes). Files under 25 bytes get a step of 0 and report on every tick.
     */
    private static class 
            ProgressThrottler implements 
            TimeTickListener {

        private long reportStep;
        private ProgressListener progressListener;
        private int bytesSinceReport;
        private Object tag;
        private long totalBytes;

        public ProgressThrottler(Object tag, long totalBytes, ProgressListener progressListener) {
            this.tag = tag;
            this.totalBytes = totalBytes;
            this.progressListener = progressListener;
            this.reportStep = totalBytes / 25;
        }

        @Override
        public void onTick(long currentLen, int delta, long totalLen) {
            bytesSinceReport += delta;
            if (bytesSinceReport >= reportStep) {
                // Reports the file length given at construction as the total, not the totalLen
                // from the tick.
                progressListener.onProgress(tag, currentLen, delta, totalBytes);
                bytesSinceReport = 0;
            }
        }
    }

    /**
     * 上传参数对象
     *
     */
    public static class UploadParams {
        /**
         * Attached as Request data so the upload listener can tell which file and caller data a
         * reply belongs to.
         */
        private String filePath;
        private Object extraData;

        public String getFilePath() {
            return filePath;
        }

        public void setExtraData(Object extraData) {
            this.extraData = extraData;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public Object getExtraData() {
            return extraData;
        }
    }

    /**
     * Receives the tag given with a task, the current position, the last chunk size and the total.
     * Downloads and uploads call it from their worker threads.
     */
    public interface ProgressListener {

        void onProgress(Object tag, long currentLen, int delta, long totalLen);

    }

    /**
     * Global listeners; notifyProgress walks this list while holding the class lock.
     */
    protected static final ArrayList<ProgressListener> progressListeners = new ArrayList<ProgressListener>();

    /**
     * Set once by getInstance; later calls return it whatever context they pass.
     */
    private static FileManager instance;

    /**
     * Download tasks by task key, filled only for asynchronous starts that have a key. Access goes
     * through this instance's synchronized methods.
     */
    private HashMap<String, StatusProvider> runningTasks = new HashMap<String, StatusProvider>();

    /**
     * Upload pool with 2 core threads and up to 8 threads; idle extra threads end after 60
     * seconds, and the queue is unbounded.
     */
    private ThreadPoolExecutor executor;

    private FileManager(Context context) {
        // Only the application context is kept, so the single instance does not hold on to an
        // activity.
        super(context.getApplicationContext());
        executor = new ThreadPoolExecutor(2, 8, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    public static FileManager getInstance(Context context) {
        // Double-checked: the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager(context);
                }
            }
        }
        return instance;
    }

    public static String buildCacheFileName(String originalName, String extension) {
        // Hashes the name's bytes in the platform default charset, then adds "." and the extension
        // when it is non-empty. ("photo.jpg","jpg") gives the hash followed by ".jpg".
        // originalName must not be null.
        return String.format("%1$s%2$s", HashUtils.hash(originalName.getBytes()), !StringUtils.isEmpty(extension) ? "." + extension : "");
    }

    /**
     * Static synchronized, so it locks the class; listeners run on the download thread that
     * ticked.
     */
    protected static synchronized void notifyProgress(Object tag, long currentLen, int delta, long totalLen) {
        for (ProgressListener l : progressListeners) {
            l.onProgress(tag, currentLen, delta, totalLen);
        }
    }

    /**
     * 从任务列表删除任务
     */
    private synchronized void removeRunningTask(String taskKey) {
        runningTasks.remove(taskKey);
    }

    /**
     * Adds a fixed suffix to the target path, so "/a/b.apk" becomes "/a/b.apk.mfedownload".
     */
    private static String buildTempFileName(String filePath) {
        return String.format("%s.mfedownload", filePath);
    }

    /**
     * 创建下载任务
     *
     * @param fileDownloadInfo     下载信息
     * @param requestId            请求ID
     * @param progressListener     进度监听者
     * @param tag                  进度监听标识
     * @param notifyGlobalProgress 进度是否通知全局
     * @param setResume            是否支持断点续传
     * @param taskKey              任务标识
     * @param l                    服务请求监听
     */
    public StatusProvider download(FileDownloadInfo fileDownloadInfo, int requestId,
                                   ProgressListener progressListener,
                                   Object tag,
                                   boolean notifyGlobalProgress, boolean setResume, String taskKey,
                                   Response.ResponseListener l) {
        // Always asynchronous; the request id, resume flag and task key come from the caller.
        return startDownload(fileDownloadInfo, requestId, progressListener, tag, notifyGlobalProgress, setResume, taskKey, l, true);
    }

    public synchronized StatusProvider startDownload(FileDownloadInfo fileDownloadInfo, int requestId,
                                                     ProgressListener progressListener,
                                                     Object tag, boolean notifyGlobalProgress,
                                                     boolean setResume, String taskKey,
                                                     Response.ResponseListener l, boolean startAsyn) {
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(fileDownloadInfo);
        // This marker tag is swapped for the Request itself, so listeners get a per-download
        // object as the tag.
        if ("use_request_as_progress_key".equals(tag)) {
            tag = request;
        }
        // Reads the flag on the info, not the notifyGlobalProgress argument; the two can differ.
        if (fileDownloadInfo.isNotifyGlobalProgress()) {
            fileDownloadInfo.setTempPath(buildTempFileName(fileDownloadInfo.getFilePath()));
        }
        Map<String, String> headers = null;
        // Resume measures the temp file if one is set, else the target file. Only a file over 20
        // KiB (20480 bytes) sends a Range header; 30000 bytes gives "bytes=30000-". Smaller or
        // missing files download from the start.
        if (setResume) {
            String tempPath = fileDownloadInfo.getTempPath();
            if (StringUtils.isEmpty(tempPath)) {
                tempPath = fileDownloadInfo.getFilePath();
            }
            File temp = new File(tempPath);
            if (temp.exists()) {
                long exitingBytes = temp.length();
                if (exitingBytes > 20 * 1024) {
                    headers = new HashMap<String, String>();
                    headers.put("Range", String.format("bytes=%d-", exitingBytes));
                }
            }
        }

        DownloadTask task = new DownloadTask(getContext().getApplicationContext(),
                request, l, fileDownloadInfo.getUrl(), "GET", progressListener, tag, notifyGlobalProgress, taskKey, headers);
        // The info now points at the task, so the download callback can report ticks and see
        // cancellation through it.
        fileDownloadInfo.setProgressCallback(task);
        fileDownloadInfo.setTask(task);
        // Each asynchronous download gets a new thread rather than the executor. Only these are
        // put into runningTasks, so only they can be reached by cancelTask.
        if (startAsyn) {
            new Thread(task).start();
            if (taskKey != null) {
                runningTasks.put(taskKey, task);
            }
            return task;
        }
        // The inline run blocks the caller until the listener has been called.
        task.run();
        return task;
    }

    /**
     * 下载文件
     *
     * @param fileDownloadInfo 下载信息
     * @param progressListener 进度监听
     * @param tag              事件标识
     * @param responseListener 下载结果监听
     */
    public StatusProvider downloadFile(FileDownloadInfo fileDownloadInfo, ProgressListener progressListener,
                                       Object tag, Response.ResponseListener responseListener) {
        // Uses id 769, no global progress, no resume and no task key, so this download can be
        // cancelled only through the returned StatusProvider.
        return startDownload(fileDownloadInfo, 769, progressListener, tag,
                false, false, null, responseListener, true);
    }


    /**
     * 取消任务
     *
     * @param taskKey 任务标识
     */
    public synchronized void cancelTask(String taskKey) {
        // Cancelling only sets the task's flag; the key is removed even if no task was found.
        StatusProvider provider = runningTasks.get(taskKey);
        if (provider != null) {
            provider.cancel();
        }
        runningTasks.remove(taskKey);
    }

    /**
     * 文件上传
     *
     * @param filePath     上传文件路径
     * @param fileType     上传文件名
     * @param extraData    事件标识(自定义)
     * @param responseId   请求ID
     * @param l            请求监听
     * @param cb           进度监听
     */
    public void uploadFile(String filePath, String fileType, Object extraData, int responseId, 
            ProgressListener cb, Response.ResponseListener l) {
        // Runs asynchronously on the pool, without fork or extra form fields.
        uploadFileWithOptions(filePath, fileType, extraData, responseId, cb, l, true, false, null);
    }

    /**
     * 文件上传(带进度)
     *
     * @param filePath     上传文件路径
     * @param fileType     上传文件名
     * @param extraData    事件标识(自定义)
     * @param cb           进度监听
     * @param l            请求监听
     */
    public void uploadFileWithProgress(String filePath, String fileType, Object extraData, 
            ProgressListener cb, Response.ResponseListener l) {
        // Uses the fixed id 768; otherwise the same as uploadFile.
        uploadFileWithOptions(filePath, fileType, extraData, 768, cb, l, true, false, null);
    }

    /**
     * @param async      是否异步执行
     * @param fork       线程池已满时是否创建新的子线程
     * @param params     附加表单参数
     */
    public void uploadFileWithOptions(String filePath, String fileType, Object extraData,
                                      int responseId, ProgressListener cb,
                                      Response.ResponseListener l,
                                      boolean async,
                                      boolean fork,
                                      HashMap<String, String> params) {
        Request request = new Request();
        request.setRequestId(responseId);
        UploadParams uploadParams = new UploadParams();
        uploadParams.setFilePath(filePath);
        uploadParams.setExtraData(extraData);
        request.setData(uploadParams);

        // Uses a fixed boundary string; form fields are added first, then the file part.
        MultipartBody.Builder builder = new MultipartBody.Builder("AaB03x");
        builder.setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            Set<Entry<String, String>> entries = params.entrySet();
            for (Entry<String, String> entry : entries) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        File file = new File(filePath);
        MediaType mediaType = MediaType.parse("application/octet-stream");
        // The whole file is the part body, sent as binary; its length also sets the throttle's
        // total.
        RequestBody body = RequestBody.create(mediaType, file);
        if (cb != null) {
            // The body is wrapped only when cb is given, and extraData becomes the progress tag.
            body = new OkHttpUtil.ProgressiveRequestBody(body, new ProgressThrottler(extraData, file.length(), cb));
        }
        // With no name given, the file's own name is used; it is URL-encoded into the filename
        // field.
        if (fileType == null) {
            fileType = file.getName();
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.set("Content-Disposition", String.format("form-data; name=\"file\"; filename=\"%s\"", Uri.encode(fileType)));
        headerBuilder.set("Content-Transfer-Encoding", "binary");

        builder.addPart(headerBuilder.build(), body);
        UploadTask uploadTask = new UploadTask(request, l, ServerUrls.getUploadUrl(), "POST", builder.build());
        if (async) {
            // fork starts a separate thread when the pool reports 8 or more threads; otherwise the
            // task is queued on the executor. With async false, the upload runs on the caller's
            // thread.
            if (fork && executor.getPoolSize() >= 8) {
                new Thread(uploadTask).start();
            } else {
                executor.submit(uploadTask);
            }
        } else {
            uploadTask.run();
        }

    }

}
