/*
 * Shows one file's download and open progress. Arguments read in onCreate, and an attachment
 * record when one exists, decide in onActivityCreated whether the local file can be opened at once
 * or must be fetched. startDownload normalises the URL, creates the progress Handler and hands a
 * FileDownloadInfo to FileManager. onProgress posts throttled percentages through that Handler to
 * updateProgress, and handleResponse receives the finished request and calls onDownloadFinished,
 * which opens the file in a player or another app. Back navigation cancels the task under the same
 * key used to start it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.os.AsyncTaskCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileOpenHelper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.CircleProgressBar;

import java.io.File;
import java.util.UUID;

/**
 * 查看文件
 */
@FragmentName("ViewFileFragment")
public class ViewFileFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener,
        FileManager.ProgressListener, BackPressHandler {

    /**
     * Message what value for a download percentage carried in arg1; handleMessage consumes it.
     */
    private static final int MSG_PROGRESS = 1;

    /** 进度条 */
    private CircleProgressBar progressBar;

    /** 文件名 */
    private TextView nameView;

    /** 进度百分比 */
    private TextView progressText;

    /** 状态 */
    private TextView statusView;

    /**
     * Stays hidden until opening fails; onClick then picks its behaviour from wpsInstalled.
     */
    private Button actionButton;
    private TextView tipView;

    /**
     * Together with attachmentId it selects the AttachmentRecord read in onActivityCreated and
     * updated while downloading.
     */
    private Uri attachmentUri;
    private String attachmentId;
    /**
     * May arrive as a bare id, a host/path value or a full http URL; startDownload rewrites it in
     * place to an http URL before downloading.
     */
    private String downloadUri;
    private String filename;
    /**
     * Expected size in bytes; 0 means unknown, which forces a download and skips the size
     * comparisons.
     */
    private long length;

    private Handler handler;

    /**
     * False only when an oversized partial file could not be deleted, so the download must not
     * continue from it.
     */
    private boolean resumeDownload;
    /**
     * Guards startDownload against queueing a second task, for example from a repeated dialog
     * confirmation; cancelDownload also checks it before resetting the record status.
     */
    private boolean downloadStarted;
    private boolean wpsInstalled;
    private String localPath;

    /**
     * Non-null only when an attachment record was found; it switches the task key to attachmentId
     * and enables the record updates.
     */
    private AttachmentRecord cacheEntry;

    private CustomDialog dialog;
    /**
     * Uptime of the last posted progress message, used to throttle onProgress.
     */
    private long lastProgressTime;
    /**
     * Set when the URL contained thirdparty_; handleResponse then also accepts result code -5 as
     * complete.
     */
    private boolean thirdPartyUrl;
    private String appType = "";
    private boolean fromVs;
    private boolean syncPlayTime;

    /**
     * The isAdded check drops progress that arrives after the fragment is detached from its
     * activity.
     */
    private void updateProgress(int progress) {
        if (!isAdded()) {
            return;
        }
        progressBar.setProgress(progress);
        progressText.setText(String.format("%d%%", progress));
    }

    /**
     * Asks before a large download on a non-Wi-Fi connection. Touching outside is disabled, so the
     * dialog ends only through a button or back; cancelling in either way leaves via the
     * activity's onBackPressed, and OK starts the download.
     */
    private void showDownloadDialog() {
        dialog = UIAction.createMgDialog(getActivity());
        dialog.setDefaultButton(-1);
        dialog.setMessageText(getString(R.string.view_file_download_runoff_alert, Utility.formatFileSize(length)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }
        final Request request = response.getRequestInfo();
        final Object t = request.getData();
        switch (request.getRequestId()) {
            case 769:
                FileManager.FileResponse r = (FileManager.FileResponse) response;
                final int resultCode = r.getResultCode();
                boolean complete = 2 == resultCode;

                if (!complete && thirdPartyUrl) {
                    complete = -5 == resultCode;
                }
                if (complete) {
                    final Intent i = new Intent();
                    i.putExtra("local_uri", ((FileManager.FileDownloadInfo) t).getFilePath());
                    i.putExtra("download_uri", downloadUri);
                    if (attachmentId != null) {
                        i.putExtra("attachment_id", attachmentId);
                    }
                    getActivity().setResult(Activity.RESULT_OK, i);
                    onDownloadFinished();
                } else {
                    updateStatus(0);
                }
                break;
        }
    }

    @Override
    public void onProgress(Object data, long progress, int writeTotal, long total) {
        if (!isAdded()) {
            return;
        }
        if (total > 0) {
            // 限制进度刷新频率
            if (SystemClock.uptimeMillis() - lastProgressTime > 50L) {
                handler.obtainMessage(MSG_PROGRESS, (int) (progress * 100 / total), 0).sendToTarget();
                lastProgressTime = SystemClock.uptimeMillis();
            }
        }
    }

    /**
     * Maps 2 to done and 1 to loading; every other value, including the 0 used on failure, shows
     * failed.
     */
    private void updateStatus(int result) {
        switch (result) {
            case 2:
                statusView.setText(R.string.view_file_load_done);
                break;
            case 1:
                statusView.setText(R.string.view_file_loading);
                break;
            default:
                statusView.setText(R.string.view_file_load_failed);
                break;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_file, container, false);
    }

    @Override
    protected boolean applyTitleColor(View v, int statusBarHeight) {
        View title = v.findViewById(R.id.title_bar);
        if (title == null) {
            return false;
        }
        View view = new View(v.getContext());
        view.setId(R.id.status_view);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        ((RelativeLayout)v).addView(view, 0, lp);
        ((RelativeLayout.LayoutParams)title.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.status_view);
        if (v instanceof MGRelativeLayout) {
            ((MGRelativeLayout) v).setTranslucentStatus(statusBarHeight);
        }
        return true;
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                updateProgress(msg.arg1);
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
            case R.id.cancelBtnId:
                getActivity().onBackPressed();
                break;

            case R.id.button:
                if (wpsInstalled) {
                    final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mo.wps.cn/"));
                    startActivity(i);
                    getActivity().onBackPressed();
                } else {
                    FileOpenHelper.openFile(getActivity(), new File(localPath), "*", false);
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!StringUtils.isEmpty(downloadUri)) {
            cancelDownload();
        }
        return false;
    }

    /**
     * Video files and MIME types containing audio/ go to VideoPlayer: a plain local-file intent
     * without an attachmentId, otherwise one that also carries the record URI, appType and
     * syncPlayTime. In dual-panel mode the fragment closes before the player starts, otherwise
     * after. Other files go to FileOpenHelper.openFile; when it returns false the screen stays
     * with a tip and action button.
     */
    private void openLocalFile() {
        String mimeType = FileOpenHelper.getMimeType(filename);
        boolean isAudio = mimeType != null && mimeType.contains("audio/");
        if (Utility.isVideoFile(filename) || isAudio) {
            if (isInDualPanel()) {
                closeSelf();
            }

            if (StringUtils.isEmpty(attachmentId)) {
                startActivity(VideoPlayer.createLocalFileIntent(getActivity(), localPath, filename));
            } else {
                startActivity(VideoPlayer.createIntent(getActivity(), attachmentUri, appType, localPath,
                        filename, attachmentId, syncPlayTime));
            }
            if (!isInDualPanel()) {
                closeSelf();
            }
        } else {
            File f = new File(localPath);
            if (FileOpenHelper.openFile(getActivity(), f, FileOpenHelper.getMimeType(filename), false)) {
                closeSelf();
            } else {
                wpsInstalled = FileOpenHelper.isOfficeFile(getActivity(), filename);
                if (wpsInstalled) {
                    showWpsNotInstalled();
                } else {
                    showCannotOpen();
                }
            }
        }
    }

    /**
     * Pending progress messages are dropped first so a late, smaller percentage cannot overwrite
     * the 100 set here.
     */
    private void onDownloadFinished() {
        if (handler != null) {
            handler.removeMessages(MSG_PROGRESS);
        }
        updateProgress(100);
        updateStatus(2);
        openLocalFile();
    }

    /** 获取内容 */
    private synchronized void startDownload() {
        if (downloadStarted) {
            return;
        }

        if (!downloadUri.startsWith("http")) {
            if (downloadUri.contains("thirdparty_")) {
                thirdPartyUrl = true;
                downloadUri = ServerUrls.buildImportDownloadUrl(downloadUri, filename);
            } else if (!downloadUri.contains("/")) {
                downloadUri = ServerUrls.resolveFileUrl(downloadUri);
            } else {
                downloadUri = String.format("http://%s", downloadUri);
            }
        }

        // The Handler binds to the calling thread; startDownload runs from onActivityCreated or
        // the dialog's click handler.
        if (handler == null) {
            handler = new Handler(this);
        }

        final FileManager.FileDownloadInfo info = new FileManager.FileDownloadInfo();
        info.setUrl(downloadUri);
        info.setFilePath(localPath);
        info.setTotalBytes(length);
        info.setRecordUri(attachmentUri);
        info.setAppId(attachmentId);
        info.setUserId(getUserId2());

        initHandler();
        FileManager fileManager = FileManager.getInstance(getActivity());
        // This key must match the one cancelDownload uses: attachmentId when a record exists,
        // otherwise the normalised URL.
        String key = cacheEntry != null ? attachmentId : downloadUri;
        fileManager.download(info, 769, this, null, false,
                resumeDownload, key, new WeakRefResponseListener(this));
        downloadStarted = true;
        // With a record, localPath and status 1 are written through updateLsAndLUri once the task
        // has been queued.
        if (cacheEntry != null) {
            AttachmentRecord.updateLsAndLUri(getActivity(), attachmentUri, attachmentId , getUserId2(), localPath, 1);

        }
        updateStatus(1);
    }

    /**
     * Uses the same key choice as startDownload. The record update with -1 and 1 runs only when a
     * download had actually been started.
     */
    private void cancelDownload() {
        FileManager fileManager = FileManager.getInstance(getActivity());
        fileManager.cancelTask(cacheEntry != null ? attachmentId : downloadUri);
        if (cacheEntry != null) {
            if (downloadStarted) {
                AttachmentRecord.updateLsWhereLs(getActivity(), attachmentUri, attachmentId , getUserId2(), -1, 1);
            }
        }
    }

    /**
     * Both tip helpers reveal the tip and action button and differ only in texts; onClick decides
     * what the button does.
     */
    private void showWpsNotInstalled() {
        tipView.setText(R.string.view_file_wps_not_installed);
        tipView.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.view_file_action_download_wps);
        actionButton.setVisibility(View.VISIBLE);
    }

    private void showCannotOpen() {
        tipView.setText(R.string.view_file_cant_open);
        tipView.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.view_file_action_open_by_other_apps);
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First, an existing local file from the arguments opens immediately when its size equals
        // the expected length, or when there is neither an attachment id nor a download URL, so
        // nothing could be fetched anyway.
        if (!StringUtils.isEmpty(localPath)) {
            final File f = new File(localPath);
            if (f.exists() && !f.isDirectory()) {
                if (StringUtils.isEmpty(filename)) {
                    filename = f.getName();
                }
                if ((length > 0 && f.length() == length) || (attachmentId == null && StringUtils.isEmpty(downloadUri))) {
                    nameView.setText(StringUtils.nullToEmpty(filename));
                    updateProgress(100);
                    updateStatus(2);
                    openLocalFile();
                    return;
                }
            }
        }

        // Second, an attachment record overrides the name, size, paths and URL from the arguments;
        // if it cannot be found, the screen closes.
        if (attachmentUri != null && attachmentId != null) {
            final AttachmentRecord record = AttachmentRecord.findTimeAndType(getActivity(), attachmentUri, attachmentId , getUserId2());
            if (record == null) {
                closeSelf();
                return;
            }

            filename = record.getName();
            final String refId = record.getSize();
            if (!StringUtils.isEmpty(refId)) {
                // An unparseable size keeps the length passed in the arguments.
                try {
                    length = Long.parseLong(refId);
                } catch (NumberFormatException ignored) {}
            }
            localPath = record.getLUri();
            downloadUri = record.getRUri();
            cacheEntry = record;

            if (!StringUtils.isEmpty(localPath)) {
                final File f = new File(localPath);
                if (f.exists() && !f.isDirectory()) {
                    boolean shouldOpen;
                    // With a known size the file must match it exactly; without one, the record's
                    // status must equal 100.
                    if (length > 0) {
                        shouldOpen = f.length() == length;
                    } else {
                        shouldOpen = cacheEntry.getLs() == 100;
                    }

                    if (shouldOpen) {
                        // A complete file whose record status is not 100 has status 100 written on
                        // a background thread, and the activity result reports it, unless the
                        // caller passed fix_local_status=false.
                        if (cacheEntry.getLs() != 100) {
                            final Bundle b = getArguments();
                            final boolean fixLocalStatus = b == null || b.getBoolean("fix_local_status", true);
                            if (fixLocalStatus) {
                                AsyncTaskCompat.executeParallel(new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] params) {
                                        AttachmentRecord.updateRevC(getActivity(), attachmentUri, attachmentId , getUserId2(), 100);
                                        return null;
                                    }
                                });
                                final Intent i = new Intent();
                                i.putExtra("local_uri", localPath);
                                i.putExtra("download_uri", downloadUri);
                                if (attachmentId != null) {
                                    i.putExtra("attachment_id", attachmentId);
                                }
                                getActivity().setResult(Activity.RESULT_OK, i);
                            }
                        }

                        nameView.setText(StringUtils.nullToEmpty(filename));
                        updateProgress(100);
                        updateStatus(2);
                        openLocalFile();
                        return;
                    }
                }
            }
        }

        // Third, without a URL there is nothing to download.
        if (StringUtils.isEmpty(downloadUri)) {
            closeSelf();
            return;
        }

        // A missing local path is generated in the app's file directory: a dashless random UUID
        // for record-backed files, otherwise an MD5-based name of the URL, so the same URL maps to
        // the same file on later visits. The file name's extension is appended; report.pdf adds
        // .pdf.
        if (StringUtils.isEmpty(localPath)) {
            final String extension = Utility.getFileExtension(filename);
            if (cacheEntry != null) {
                localPath = new File(MGApp.getFileDir(),
                        UUID.randomUUID().toString().replaceAll("\\-", "")).getPath();
            } else {
                localPath = new File(MGApp.getFileDir(),
                        new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator().generate(downloadUri)).getPath();
            }
            if (!StringUtils.isEmpty(extension)) {
                localPath = String.format("%s.%s", localPath, extension);
            }
        }

        File f = new File(localPath);
        boolean needDownload;
        // An unknown length (0) always downloads; otherwise only a size mismatch does, e.g. 4096
        // expected against 1024 on disk. A missing file reports length 0.
        if (length != 0) {
            needDownload = (length != f.length());
        } else {
            needDownload = true;
        }

        resumeDownload = true;
        // A file longer than expected cannot be a valid partial, so it is deleted and the download
        // starts over; if deletion fails, resuming is turned off.
        if ((length > 0) && (f.length() > length)) {
            if (!f.delete()) {
                // 不能删除该文件, 不能进行断点下载
                resumeDownload = false;
            }
        }

        nameView.setText(StringUtils.nullToEmpty(filename));
        if (needDownload) {
            // Off Wi-Fi and Ethernet, files of 102400 bytes or more need confirmation; an unknown
            // length never does.
            if (!Utility.isWifiOrEthernetConnected(getActivity()) && length >= 102400L) {
                showDownloadDialog();
            } else {
                startDownload();
            }
            if (length > 0) {
                // Shows what is already on disk, e.g. 30720 of 102400 bytes gives 30; after the
                // deletion above this is 0.
                updateProgress((int) (f.length() * 100 / length));
            }
        } else {
            onDownloadFinished();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Utility.checkSdcardAvailable(getActivity())) {
            getActivity().finish();
            return;
        }

        final Bundle b = getArguments();
        if (b != null) {
            attachmentUri = b.getParcelable("attachment_uri");
            attachmentId = b.getString("attachment_id");
            downloadUri = b.getString("download_uri");
            filename = b.getString("filename");
            length = b.getLong("length", 0);
            if(b.containsKey("appType")){
                appType = b.getString("appType");
            }
            syncPlayTime = b.getBoolean("sync_play_time", false);
            fromVs = b.getBoolean("from_vs", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.title_bar), R.drawable.transparent);
        if (fromVs) {
            View cancel = view.findViewById(R.id.cancelBtnId);
            ViewUtil.show(cancel);
            if (cancel != null) {
                cancel.setOnClickListener(this);
            }
        } else {
            UIAction.setLeftButton(view, R.string.cancel, this);
        }

        progressBar = (CircleProgressBar) view.findViewById(R.id.progress);
        nameView = (TextView) view.findViewById(R.id.name);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        statusView = (TextView) view.findViewById(R.id.status);
        actionButton = (Button) view.findViewById(R.id.button);
        actionButton.setOnClickListener(this);
        tipView = (TextView) view.findViewById(R.id.tip);
        tipView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
