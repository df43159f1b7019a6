/*
 * Copies one file to another path on a background thread, optionally behind a progress dialog. On
 * success it asks the media scanner to index the copy and shows a toast. A three-string array
 * (source, destination, message) travels from executeCopy through doInBackground to onPostExecute,
 * and a null result means nothing was copied. setShowProgress and setMessage take effect only if
 * called before executeCopy, because onPreExecute reads them.
 */
package cn.soldalix.groups.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.widget.Toast;

import java.io.File;

public class FileCopyTask extends AsyncTask<String, Void, String[]> {

	private ProgressDialog progressDialog;
	private String message;
	private Context context;
	private boolean showProgress;
	
	public FileCopyTask(Context context) {
		this.context = context;
	}
	
	public void setShowProgress(boolean show) {
		this.showProgress = show;
	}
	
	public void setMessage(String msg) {
		this.message = msg;
	}
	
	public void executeCopy(String src, String dest, String msg) {
		// Runs on the parallel executor, so this copy does not wait behind other AsyncTasks on the
		// serial one.
		AsyncTaskCompat.executeParallel(this, src, dest, msg);
	}
	
	protected String[] copyFile(String... params) {
		// The message slot must be present even when it is null; otherwise the array length check
		// rejects the call.
		if (params == null || params.length != 3) {
			return null;
		}
		
		String src = params[0];
		String dest = params[1];
		if (StringUtils.isEmpty(src) || StringUtils.isEmpty(dest)) {
			return null;
		}
		
		// On success the same array is returned, so showResult can read the destination at index 1
		// and the message at index 2.
		return FileUtil.copyFile(new File(src), new File(dest)) ? params : null;
	}
	
	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progressDialog = UIAction.newProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}
	
	@Override
	protected String[] doInBackground(String... params) {
		return copyFile(params);
	}
	
	@Override
	protected void onCancelled() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPostExecute(String[] params) {
		showResult(params);
	}
	
	protected void showResult(String[] params) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (params == null) {
			return;
		}
		
		// Asks the media scanner to index the new destination file.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(params[1]))));
		String msg = params[2];
		if (msg != null) {
			UIAction.makeToastText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
