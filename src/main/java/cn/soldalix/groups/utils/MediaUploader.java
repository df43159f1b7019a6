/*
 * Uploads a set of files one after another and reports the results as a map. Paths wait as values
 * in params. fetchNext starts an upload for one remaining path, and the response comes back
 * through onResponse. A Handler posts it to the thread that built this object, where
 * handleResponse removes the finished path, caches its FileInfo under that path and calls
 * fetchNext again. When the queue is empty, onSuccess receives the cache; any failed response ends
 * the chain with onFailure. Responses are ignored once the host fragment is missing or not added.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;

import java.util.HashMap;

public class MediaUploader implements Handler.Callback, Response.ResponseListener {
    private FileManager dataService;
    private Context context;

    private HashMap<String, FileResp.FileInfo> resultCache;
    private HashMap<String, String> params;
    private MediaUploadListener callback;
    /**
     * Handler(Callback) binds to the constructing thread's Looper, so handleResponse always runs
     * on that thread.
     */
    private Handler handler = new Handler(this);
	private BaseResponseFragment host;

    public MediaUploader(Context context, BaseResponseFragment fragment, HashMap<String, String> params, MediaUploadListener callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;

        // The first upload starts inside the constructor, before host is assigned.
        fetchNext();
        this.host = fragment;
    }

    private FileManager getDataService() {
        if (dataService == null) {
            dataService = FileManager.getInstance(context.getApplicationContext());
        }
        return dataService;
    }

    private void fetchNext() {
        // With null or empty params from the start, onSuccess receives null, because resultCache
        // is only created after a successful upload.
        if (params == null || params.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(resultCache);
            }
            return;
        }

        // Takes whichever entry the HashMap iterates first, so files are not uploaded in insertion
        // order; params keys are not used.
        String filePath = params.entrySet().iterator().next().getValue();
		getDataService().uploadFileWithProgress(filePath, null, null, null, new WeakRefResponseListener(this));
    }

    public void handleResponse(Response response) {
		if (host == null || !host.isAdded()) {
			return;
		}

        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            // Only responses with request id 768 are handled; others fall through and are ignored.
            case 768:
                FileResp fileResp = (FileResp) response.getData();
                // A missing response or any code other than 1 ends the chain with onFailure; the
                // remaining paths stay queued and nothing more is uploaded.
                if (fileResp == null || fileResp.getCode() != 1) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                FileResp.FileInfo file = fileResp.getFile();
                if (file == null || StringUtils.isEmpty(file.getId())) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                FileManager.UploadParams uploadParams = (FileManager.UploadParams) request.getData();
                // The entry whose file path the request reports is removed from the queue.
                String key = uploadParams.getFilePath();
                // values().remove drops only the first entry holding this path, so a path stored
                // under two keys is uploaded again.
                params.values().remove(key);

                if (resultCache == null) {
                    resultCache = new HashMap<>();
                }
                // Results are keyed by file path, and a repeated path overwrites its earlier
                // result.
                resultCache.put(key, file);
                fetchNext();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // message.obj is the Response that onResponse posted.
        handleResponse((Response) message.obj);

        return true;
    }

	@Override
	public void onResponse(Response response) {
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    public static interface MediaUploadListener {
        void onSuccess(HashMap<String, FileResp.FileInfo> result);
        void onFailure();
    }
}
