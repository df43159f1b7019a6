/*
 * Shows a dialog-styled activity that either offers an app update or, with action type 1, asks
 * whether to cancel a running download. onCreate builds the dialog from an alert layout, takes the
 * version info from the intent's JSON extra or from stored preferences, and marks the download as
 * done when a matching APK of the expected size is already on disk. The positive button then
 * installs that file, hands the download to DownloadService, or downloads in-process through
 * ApkDownloadManager. In the in-process path the manager's progress and response callbacks are
 * posted to a Handler, so the views change only inside handleMessage.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.CommonFuncManager.ApkDownloadManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.services.DownloadService;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.FragmentActivityBase;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

public class VersionUpdate extends MGBaseFragmentActivity implements Handler.Callback, View.OnClickListener, Response.ResponseListener, FileManager.ProgressListener {

    private ImageView btnDivider;

    private ProgressBar progressBar;

    private TextView progressText;

    private TextView content;

    /**
     * The version being offered, filled in onCreate from the intent extra or from preferences;
     * startDownload and onClick read its URL, size, version and build count from here. It stays
     * null in cancel-confirm mode.
     */
    private CheckVersionUpdateResp.VersionInfo versionInfo2;

    /**
     * Created only when a valid version is shown; onProgress and onResponse post their messages to
     * it.
     */
    private Handler handler;

    /**
     * Inflated once in initViews before the progress views are looked up, then shown or hidden as
     * the download state changes.
     */
    private ViewStub progressLayoutStub;

    private Button negativeButton;

    private Button positiveButton;

    private TextView errText;

    private TextView versionInfo;

    private View titleDivider;

    /**
     * 0 for the update offer and 1 for the cancel-download confirmation; it is read from the
     * launch intent and decides what both buttons do.
     */
    private int actionType;

    /**
     * Non-null only when onCreate found a complete APK for this build, which switches the positive
     * button from downloading to installing.
     */
    private String filePath;

    /**
     * 构造显示版本对话框意图
     * @param context 上下文
     * @param versionInfo 版本信息
     * @return 显示版本对话框意图
     */

    public static Intent createLaunchIntent(Context context, CheckVersionUpdateResp.VersionInfo versionInfo) {
        Intent intent = new Intent(context, VersionUpdate.class);
        if (versionInfo != null) {
            // The version info travels as JSON text and onCreate parses it back with the same
            // Gson; with a null argument no extra is written, and onCreate falls back to the
            // stored version info.
            intent.putExtra("version_info", GsonUtil.getGson().toJson(versionInfo));
        }
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities
        // above it are closed instead of another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Type 0 selects the update offer rather than the cancel confirmation (type 1).
        intent.putExtra("action_type", 0);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When recreated from saved state the dialog simply closes, because this class restores
        // none of its fields.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        // Root view
        FrameLayout rootView = new FrameLayout(this);
        // The layout is inflated into a FrameLayout wrapper, so the dialog view gets FrameLayout
        // params; these support margins, which the cast below depends on.
        LayoutInflater.from(this).inflate(R.layout.mg_alert_dialog, rootView, true);
        View dialogLayout = rootView.findViewById(R.id.dialog_layout);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dialogLayout.getLayoutParams();
        // Sets equal top and bottom margins of 40 dp; on a screen where 1 dp is 2 px, each margin
        // is 80 px.
        layoutParams.topMargin = layoutParams.bottomMargin = KeyboardUtils.dpToPx(this, 40.0F);
        setContentView(rootView);
        // initViews must run after setContentView, because it looks views up in the content, and
        // before the branches below set their text.
        initViews();
        Intent data = getIntent();
        actionType = data.getIntExtra("action_type", 0);
        boolean externalClick = actionType == 1;

        // In cancel mode no version info is loaded and no Handler is created; only the two confirm
        // buttons are used.
        if (externalClick) { // 取消下载确认
            showCancelConfirm();
        } else {
            if (data.hasExtra("version_info")) {
                String json = data.getStringExtra("version_info");
                try {
                    // Malformed JSON is swallowed, which leaves versionInfo2 null so the stored
                    // preference is used instead.
                    versionInfo2 = GsonUtil.getGson().fromJson(json, CheckVersionUpdateResp.VersionInfo.class);
                } catch (Exception e) {
                    // do nothing
                }
            }
            if (versionInfo2 == null) {
                versionInfo2 = AppPreferences.getVersionInfo(this);
            }

            // With no version, or a build count below 1, there is nothing to offer, so the
            // activity closes without showing anything.
            if (versionInfo2 == null || versionInfo2.getBuildCount() < 1) {
                finish();
            } else {
                // Binds to this activity's handleMessage; it exists before any download can start,
                // so the callbacks always have a target.
                handler = new Handler(this);

                showVersionInfo(versionInfo2);
                //检查版本文件是否已经下载
                File file = CommonFuncManager.getVersionApkFile(versionInfo2.getCurrentVersion(), versionInfo2.getBuildCount());
                CheckVersionUpdateResp.VersionInfo lastVersionInfo = AppPreferences.getVersionInfo(this);
                // The update counts as downloaded only when the stored info names the same build,
                // the file exists, and its byte length equals the advertised size. A partial,
                // shorter file fails the size check, so a fresh download is offered.
                if(lastVersionInfo != null && versionInfo2.getBuildCount() == lastVersionInfo.getBuildCount() && FileUtil.fileExists(file.getPath()) && file.length() == versionInfo2.getFileSize()){
                    // Shows the finished state with a full bar and the install label; filePath
                    // makes onClick install the file instead of downloading it.
                    filePath = file.getPath();
                    progressLayoutStub.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    progressText.setText(R.string.version_update_download_done);
                    positiveButton.setText(R.string.version_update_install);
                }
                // The screen stays on while this dialog is up; onDestroy clears the flag again.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the shared download manager to release its listeners; startDownload registers this
        // activity as those listeners.
        ApkDownloadManager.getInstance(getApplicationContext()).releaseListeners();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Fills the title, description and buttons. Status 5 shows only the positive button, with the
     * single-button background; any other status shows cancel and download side by side, with a
     * divider between them.
     */
    private void showVersionInfo(CheckVersionUpdateResp.VersionInfo versionInfo) {
        // 设置版本信息
        String versionNo = versionInfo.getCurrentVersion();
        // A non-empty version is put into the title format, so for example "2.3.1" fills
        // version_update_title_fmt; an empty version uses the plain title.
        if (!StringUtils.isEmpty(versionNo)) {
            versionNo = getString(R.string.version_update_title_fmt, versionNo);
            this.versionInfo.setText(versionNo);
        } else {
            this.versionInfo.setText(R.string.version_update_title);
        }
        this.versionInfo.setVisibility(View.VISIBLE);
        titleDivider.setVisibility(View.VISIBLE);

        // 设置版本说明
        String versionDesc = versionInfo.getVersionDesc();
        // An empty description falls back to the default text, so the content area is never blank.
        if (StringUtils.isEmpty(versionDesc)) {
            versionDesc = getString(R.string.version_update_desc_default);
        }
        content.setVisibility(View.VISIBLE);
        content.setText(versionDesc);

        // 设置版本操作按钮
        if (versionInfo.getStatus() == 5) { // 强制升级
            negativeButton.setVisibility(View.GONE);
            positiveButton.setText(R.string.version_update_download);
            positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_single);
            positiveButton.setVisibility(View.VISIBLE);
            btnDivider.setVisibility(View.GONE);
        } else { // 非强制升级
            negativeButton.setText(R.string.version_update_cancel);
            negativeButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.version_update_download);
            positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_right);
            positiveButton.setVisibility(View.VISIBLE);
            btnDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true here, so onClick always hands the download to DownloadService; the in-process
     * startDownload path runs only if a subclass overrides this to return false.
     */
    protected boolean useServiceDownload() {
        return true;
    }

    /**
     * Does nothing if the shared manager already reports a download, so repeated taps cannot start
     * a second one. Otherwise it resets the progress views to 0% and registers this activity for
     * progress and completion before starting, so no early callback is missed.
     */
    private synchronized void startDownload(String url) {
        ApkDownloadManager downloadManager = ApkDownloadManager.getInstance(getApplicationContext());
        if (!downloadManager.isDownloading()) {
            progressLayoutStub.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            positiveButton.setText(R.string.version_update_downloading);
            progressText.setVisibility(View.VISIBLE);
            errText.setVisibility(View.GONE);
            progressText.setText(getString(R.string.version_update_progress_text, 0));
            downloadManager.setProgressListener(this);
            downloadManager.setResponseListener(this);
            downloadManager.startDownload(url, versionInfo2.getFileSize(), versionInfo2.getCurrentVersion(),
                    versionInfo2.getBuildCount(), false, null);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after finishing has begun are ignored and reported as unhandled
        // (false), so a closing activity's views are not touched.
        if (!isFinishing()) {
            switch (msg.what) {
                case CODE_DOWNLOAD_PROGRESS: {
                    // arg1 carries the whole percentage computed in onProgress.
                    int progress = msg.arg1;
                    progressBar.setProgress(progress);
                    progressText.setText(getString(R.string.version_update_progress_text, progress));
                    return true;
                }
                case CODE_DOWNLOAD_COMPLETE: {
                    Response response = (Response) msg.obj;
                    // Any result code other than 2 counts as failure: the error text replaces the
                    // progress text, and the button returns to the download label so it can be
                    // pressed again.
                    if (2 != ((FileManager.FileResponse)response).getResultCode()) {
                        progressText.setVisibility(View.GONE);
                        errText.setVisibility(View.VISIBLE);
                        showToast(R.string.version_update_download_failed);
                        positiveButton.setText(R.string.version_update_download);
                    } else {
                        // On success the finished state is shown and the activity then closes.
                        progressBar.setProgress(100);
                        progressText.setText(R.string.version_update_download_done);
                        positiveButton.setText(R.string.version_update_install);
                        finish();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.negative) { // 不升级
            // In offer mode, declining also cancels any download the shared manager is running; in
            // cancel-confirm mode this button only closes the dialog.
            if (actionType == 0) {
                ApkDownloadManager downloadManager = ApkDownloadManager.getInstance(getApplicationContext());
                downloadManager.cancelDownload();
            }
            finish();
        } else if (id == R.id.positive) {// 升级
            // In cancel-confirm mode the positive (OK) button cancels the running download.
            if (actionType == 1) {
                ApkDownloadManager downloadManager = ApkDownloadManager.getInstance(getApplicationContext());
                downloadManager.cancelDownload();
                finish();
            } else {
                // When storage is unavailable the method returns and the dialog stays open.
                if (!Utility.checkSdcardAvailable(this)) {
                    return;
                }
                // A complete file found in onCreate is installed directly; FLAG_ACTIVITY_NEW_TASK
                // starts the installer in its own task, and the dialog then closes.
                if (filePath != null) {
                    Intent fileIntent = IntentUtils.createInstallIntent(filePath);
                    fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(fileIntent);
                    finish();
                } else if (useServiceDownload()) {
                    final Intent intent = new Intent(this, DownloadService.class);
                    // The service receives the same URL, size, version and build count that
                    // startDownload would pass to the manager, under its own extra keys.
                    intent.putExtra("extra_url", versionInfo2.getDownloadUri());
                    intent.putExtra("file_size", versionInfo2.getFileSize());
                    intent.putExtra("apk_version", versionInfo2.getCurrentVersion());
                    intent.putExtra("apk_build_count", versionInfo2.getBuildCount());
                    startService(intent);
                    ((FragmentActivityBase) this).showShortToast(getString(R.string.download_bg));
                    finish();
                } else {
                    startDownload(versionInfo2.getDownloadUri());
                }
            }
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Looks up and styles the dialog views. The stub is inflated at once so the progress views
     * below can be found, and is then hidden until a download or a finished file needs it.
     */
    private void initViews() {
        progressLayoutStub = (ViewStub) findViewById(R.id.progress_layout_stub);
        progressLayoutStub.inflate();
        progressLayoutStub.setVisibility(View.GONE);
        versionInfo = (TextView) findViewById(R.id.title);
        titleDivider = findViewById(R.id.title_divider);
        content = (TextView) findViewById(R.id.content);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        negativeButton = (Button) findViewById(R.id.negative);
        negativeButton.setTextColor(getResources().getColorStateList(R.color.mg_alert_dialog_normal_btn_text));
        negativeButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_left);
        negativeButton.setOnClickListener(this);
        positiveButton = (Button) findViewById(R.id.positive);
        positiveButton.setTextColor(getResources().getColorStateList(R.color.mg_alert_dialog_recommend_btn_text));
        positiveButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // A maximum of 100 matches the percentage that onProgress sends.
        progressBar.setMax(100);
        progressText = (TextView) findViewById(R.id.progress_text);
        errText = (TextView) findViewById(R.id.err_text);
        errText.setText(R.string.version_update_download_failed);
        btnDivider = (ImageView) findViewById(R.id.btn_divider);
    }

    /**
     * Reuses the same dialog for the cancel question: the title row is hidden, the text asks about
     * cancelling, and the buttons read cancel and OK; onClick gives them their meaning through
     * action type 1.
     */
    private void showCancelConfirm() {
        versionInfo.setVisibility(View.GONE);
        titleDivider.setVisibility(View.GONE);
        content.setText(R.string.version_update_cancel_alert_content);
        negativeButton.setText(R.string.cancel);
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setText(R.string.ok);
        positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_right);
        positiveButton.setVisibility(View.VISIBLE);
        btnDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(Object tag, long current, int status, long total) {
        // The float division gives a whole percentage; for example, 1,500,000 of 6,000,000 bytes
        // gives 25, whereas integer division would give 0 until the very end. With a total of 0
        // the division yields Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or
        // 0.
        handler.obtainMessage(CODE_DOWNLOAD_PROGRESS, (int) ((float) current / total * 100.0F), 0).sendToTarget();
    }

    /**
     * These what-codes tell handleMessage which callback posted a message.
     */
    private static final int CODE_DOWNLOAD_PROGRESS = 0;

    private static final int CODE_DOWNLOAD_COMPLETE = 2;

    @Override
    public void onResponse(Response response) {
        // The response travels in msg.obj; handleMessage casts it to FileManager.FileResponse to
        // read the result code.
        handler.obtainMessage(CODE_DOWNLOAD_COMPLETE, response).sendToTarget();
    }
}
