/*
 * Uploads a Reply's media one by one from a starting index, replacing each local file id with the
 * id the server returns. Construction starts the first upload. Each response is posted through a
 * Handler, and on success the index advances and the next upload starts. Media with status "d" or
 * an id that already has an http scheme are skipped. Failures report the current index, and
 * completion resets the index and reports 0.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;

import java.util.List;

public class ReplyMediaUploader implements Handler.Callback, Response.ResponseListener {
	private UploadListener listener;

	public interface UploadListener{
		void onUploadFailed(Reply reply, int position);
		void onUploadComplete(Reply reply, int position);
	}

	private int mediaIndex = 0;
	private Context context;
	private Reply reply;
	private Handler handler;
	private FileManager requestService;

	public ReplyMediaUploader(Context context, Reply reply, int mediaIndex, UploadListener listener) {
		this.context = context;
		this.reply = reply;
		this.mediaIndex = mediaIndex;
		this.listener = listener;
		handler = new Handler(this);

		uploadNext();
	}

	private FileManager getService(){
		if(requestService == null){
			requestService = FileManager.getInstance(context);
		}
		return requestService;
	}

	/**
	 * Stops without notifying the listener when the list is empty or the current item is null.
	 */
	private void setUploadedUrl(String url) {
		List<Media> mediaList = reply.getMediaList();
		if (mediaList == null || mediaList.isEmpty()) return;
		Media media = mediaList.get(mediaIndex);
		if (media == null) return;
		media.setFileId(url);
		mediaIndex++;
		uploadNext();
	}

	private void uploadNext() {
		// A null reply is reported as a failure, passing the null reply and the current index.
		if (reply == null) {
			if (listener != null) {listener.onUploadFailed(reply, mediaIndex);}
			return;
		}
		List<Media> mediaList = reply.getMediaList();
		// Reaching the list size means every item has been uploaded or skipped, so a two-item list
		// completes after indices 0 and 1.
		if (mediaIndex == mediaList.size()) {
			mediaIndex = 0;
			if (listener != null) {listener.onUploadComplete(reply, mediaIndex);}
			return;
		}

		Media media = mediaList.get(mediaIndex);
		if ("d".equals(media.getStatus()) || StringUtils.hasHttpScheme(media.getFileId())) {
			mediaIndex++;
			uploadNext();
			return;
		}

		FileManager fileManager = getService();
		fileManager.uploadFileWithProgress(media.getFileId(), null, null, null, new WeakRefResponseListener(this));
	}

	public void handleResponse(Response response) {
		int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			// Only request id 768 is handled. Success needs code 1 and a non-empty file id;
			// anything else reports failure at the current index without advancing.
			case 768: {
				FileResp resp = (FileResp) response.getData();
				if (resp != null && resp.getCode() == 1) {
					FileResp.FileInfo fileInfo = resp.getFile();
					if(fileInfo != null && !StringUtils.isEmpty(fileInfo.getId())) {
						setUploadedUrl(fileInfo.getId());
					}else {
						if (listener != null) {listener.onUploadFailed(reply, mediaIndex);}
					}
				}else {
					if (listener != null) {listener.onUploadFailed(reply, mediaIndex);}
				}
			}
			break;
			default:
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		handleResponse((Response) msg.obj);
		return true;
	}

	@Override
	public void onResponse(Response response) {
		// Posts the response to the handler so handleResponse runs on the Looper of the thread
		// that built this object.
		if (handler != null) {
			handler.obtainMessage(0, response).sendToTarget();
		}
	}
}
