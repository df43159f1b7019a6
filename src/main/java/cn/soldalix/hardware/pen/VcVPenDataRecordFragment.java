/*
 * Shows the pages written with a dot-matrix smart pen as a scrolling list and records that list as
 * a landscape video. Pen callbacks put each dot on a PageView for its page, and each PageView is
 * kept both in a SparseArray keyed by page id and in a sorted list that backs the adapter. Dots in
 * a control strip near the top of the paper switch the pen type, start writing and recording, or
 * ask to stop. While recording, a background thread copies the list's drawing cache on the main
 * thread and draws it into the recorder's surface, and a ten-minute countdown shows the elapsed
 * time. A saved recording opens a publish screen once the recorder reports that it has stopped,
 * and failed or timed-out connections offer a reconnect dialog.
 */
package cn.soldalix.hardware.pen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardBindService;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.PenBindRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.PageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.ui.util.DensityUtils;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.VideoRecorder;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.ui.base.LoadingDialog;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UserSession;
import cn.soldalix.hardware.pen.core.PenConnection;
import cn.soldalix.hardware.pen.core.PenDataStore;
import cn.soldalix.hardware.pen.core.PenDataWriter;
import cn.soldalix.hardware.pen.core.PenManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.SimpleAutowire;
import com.midera.tqlpencomm.Dot;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 功能录制
 */
@FragmentName("VcVPenDataRecordFragment")
public class VcVPenDataRecordFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener, ActionMenu.ActionMenuListener, PenConnection.PenConnectionListener, PenDataWriter.PenDataListener, MediaRecorder.OnErrorListener, VideoRecorder.VideoRecorderListener, Runnable, Handler.Callback, BackPressHandler {

    /**
     * Adapter over pageViewList, and it is set as the RecyclerView adapter in connectAndShowPages.
     */
    private PageAdapter dotAdapter;
    /**
     * pageViews and pageViewList hold the same PageView objects. Every creation site adds to both,
     * and onDestroyView clears both, so one never holds a page that the other lacks.
     */
    private SparseArray<PageView> pageViews = new SparseArray<PageView>();
    private List<PageView> pageViewList = new ArrayList<PageView>();

    /**
     * Uptime in milliseconds when recording began. stopRecording subtracts it to get
     * recordDuration, which is handed to the publish screen.
     */
    private long recordStartTime;
    /**
     * Set by stopRecording and read later in onRecordStopped to decide whether the finished video
     * is published or dropped.
     */
    private boolean saveVideoOnStop;
    private long recordDuration;

    /**
     * True between a start control dot and the stop. Ordinary dots are drawn only while it is set,
     * and the stop dialog saves only if it is still set.
     */
    private boolean writing;

    private PenDataWriter penDataWriter;
    //点阵需要的数据
    private int viewWidth;
    private int viewHeight;
    private int paddingLeft;
    private int paddingTop;
    private MediaRecorder recorder;
    private File videoDir;
    /**
     * Volatile because the capture thread in run() polls it, and stopRecording clears it from
     * other threads to end that loop.
     */
    private volatile boolean recording;
    /**
     * Input surface of the VideoRecorder. It stays null until start succeeds, and the capture loop
     * waits while it is null.
     */
    private Surface recordSurface;
    private String videoPath;
    /**
     * Target rectangle for every frame, sized to the video. Each snapshot is scaled to fill it.
     */
    private Rect drawRect;
    private RecordTimer recordTimer;
    private LoadingDialog errorDialog;
    private LoadingDialog exitDialog;
    private LoadingDialog stopDialog;
    /**
     * Only created when a MAC address is present. It delays the publish launch and has its pending
     * posts removed in onDestroyView.
     */
    private Handler penHandler;
    private ActionMenu actionMenu;
    private PenConnection penConnection;

    private int currentPageId = 0;   // 当前页面的id(一页纸)
    private int lastPageId = -1;     // （点击开始）上一个页面的id（一页纸）
    /**
     * Last status reported by onActiveStatusChanged. Raw dots reach the data writer only while it
     * equals 1.
     */
    private int pageMode;
    private ImageView penImage;

    private TextView timeText;
    private ImageView recordIndicator;

    private int dotCount;        // 笔尖落的点的数量

    /**
     * Carries message 1, the 30-second connection timeout that handleMessage turns into the
     * bind-failure dialog.
     */
    private Handler timeoutHandler;
    private LoadingDialog bindDialog;

    /**
     * Guards stopRecording. It is reset only by startRecording.
     */
    private boolean stopping;

    @SimpleAutowire("address")
    private String mMac;
    @SimpleAutowire("text")
    private String mCardId;
    @SimpleAutowire("userId")
    private String mUserId;
    /**
     * Boxed flag updated by onConnected and onDisconnected. connectAndShowPages unboxes it to
     * decide whether to start a connection.
     */
    @SimpleAutowire("flag")
    private Boolean mIsConnect;
    private VideoRecorder videoRecorder;

    {
        // 按页处理点阵数据的 Handler，创建后未保存引用
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages arriving after the fragment is detached are swallowed, because creating
                // a DrawView needs the activity.
                if (!isAdded()) {
                    return true;
                }
                // Message 3 carries a list of Dot objects in obj and the page id in arg2.
                if (msg.what == 3) {
                    List dots = (List) msg.obj;
                    if (dots == null) {
                        return true;
                    }
                    int arg1 = msg.arg1;
                    int pageId = msg.arg2;
                    PageView pageView = pageViews.get(pageId);
                    // The first batch for an unseen page creates its PageView and registers it in
                    // both collections before any dots are added.
                    if (pageView == null) {
                        DrawView book = new DrawView(getActivity());
                        pageView = new PageView(book, viewWidth, viewHeight, paddingLeft, paddingTop);
                        pageView.setPageId(pageId);
                        // The page size follows the screen orientation: the taller form is used
                        // when the view is narrower than it is high, and the width and height are
                        // swapped otherwise.
                        if (viewWidth < viewHeight) {
                            pageView.setPageSize(1701, 3500);
                        } else {
                            pageView.setPageSize(3500, 1701);
                        }
                        pageViews.put(pageId, pageView);
                        pageViewList.add(pageView);
                        // Re-sorting after each insert keeps the adapter's rows in the order
                        // defined by PageView's comparison, so a new page can land between
                        // existing rows.
                        Collections.sort(pageViewList);
                        dotAdapter.notifyDataSetChanged();
                        dotAdapter.setEnableLoadMore(true);
                    }
                    // Dots with y below 8 are control-strip taps. Their x range selects a pen type
                    // or toggles writing, and they are never drawn because of the continue.
                    for (Dot dot : (List<Dot>) dots) {
                        if (dot.y < 8) {
                            if (dot.x > 0 && dot.x < 18) {
                                pageView.setPenType(6);
                            } else if (dot.x > 20 && dot.x < 30) {
                                pageView.setPenType(1);
                            } else if (dot.x > 33 && dot.x < 43) {
                                pageView.setPenType(5);
                            } else if (dot.x > 112 && dot.x < 122) {
                                if (!writing) {
                                    writing = true;
                                }
                            } else if (dot.x > 124 && dot.x < 134 && writing) {
                                writing = false;
                            }
                            continue;
                        }
                        // Dots outside the strip are dropped unless writing is on.
                        if (writing) {
                            pageView.addDot(dot);
                        }
                    }
                    dotAdapter.loadMoreComplete();
                    hideProgress();
                }
                return false;
            }
        });
    }

    /**
     * Callback for both timeoutHandler and penHandler. Only message 1, the connection timeout, is
     * acted on: it clears the loading indicator and offers a reconnect.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                hideProgress();
                showBindFailDialog();
                break;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Landscape and full screen are applied to the host activity's window, so they also affect
        // the rest of that activity, and they are set before the base class creates its state.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vc_vpen_record_recycle_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.vpen_item_text);
        UIAction.setRightImageButton(view, R.drawable.ic_more, this);

        timeText = (TextView) view.findViewById(R.id.time);
        recordIndicator = (ImageView) view.findViewById(R.id.vpen_dot);

        penImage = (ImageView) view.findViewById(R.id.vpen);
        penImage.setImageResource(R.drawable.vpen_blank);

        // The adapter exists before setupRecyclerView runs, and it is given the RecyclerView for
        // load-more right after.
        dotAdapter = new PageAdapter();
        setupRecyclerView();

        dotAdapter.setHasStableIds(true);
        dotAdapter.setEnableLoadMore(true);
        dotAdapter.setOnLoadMoreListener(this, recyclerView);
        dotAdapter.setOnItemClickListener(this);

        // The red recording dot stays hidden, and the time text shows a waiting prompt, until
        // startRecording succeeds.
        recordIndicator.setVisibility(View.INVISIBLE);
        timeText.setText(R.string.vpen_wait_start);

        View stop = view.findViewById(R.id.stop);
        // Taps on the stop button reach onClick, which opens the stop confirmation.
        stop.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because the bind-failure dialog and connectAndShowPages both use it to
        // schedule the timeout.
        timeoutHandler = new Handler(this);
        if (MGApp.getInstance().penModule != null) {
            this.penConnection = MGApp.getInstance().penModule.getConnection();
        }
        // Adds 2 dp in pixels to the content's left edge. At density 3.0 that adds 6 px, and the
        // compound assignment truncates the sum back to int.
        paddingLeft = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getLeft();
        paddingLeft += 2 * getActivity().getResources().getDisplayMetrics().density;
        paddingTop = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // The top offset that is kept is the title bar height plus the status bar height, which
        // replaces the content-top value read on the line before.
        paddingTop = (int) (ResourceUtils.getResources().getDimension(R.dimen.title_bar_height) + DensityUtils.getStatusBarHeight(getActivity()));
        viewWidth = DensityUtils.getScreenWidth(getActivity());
        viewHeight = DensityUtils.getScreenHeight(getActivity());
        // Without a MAC address, setup stops here. The dot callback, penHandler, data writer and
        // video directory are then never set up.
        if (StringUtils.isEmpty(mMac)) {
            return;
        }
        PenManager.getInstance().addCallback(penDotCallback);
        // 判断是否连接：已连接时 connectAndShowPages 只跳过连接步骤

        // 连接
        penHandler = new Handler(this);
        // Connects when not yet connected, and always attaches the adapter with the shared page
        // list.
        connectAndShowPages();

        startDataWriter();

        File dataDir = MGApp.getDataDir();
        // Videos go under <data dir>/<current user id>/videorecord, and the directory is emptied
        // so that each session starts without old files.
        videoDir = new File(dataDir, String.format("%s/videorecord", getCurrentUserId()));
        videoDir.mkdirs();
        //删除旧文件
        FileUtils.clearDir(videoDir);
    }

    /**
     * Starts one recording. Repeated calls while recording do nothing, and clearing stopping lets
     * stopRecording run again for this new session.
     */
    private void startRecording() {
        if (recording) {
            return;
        }
        recording = true;
        stopping = false;
        //根据屏幕尺寸初始化视频宽度，高度
        int[] sizes = getDisplaySize();
        // getDisplaySize puts the longer side first, so the video and drawRect are always
        // landscape.
        drawRect = new Rect(0, 0, sizes[0], sizes[1]);
        // The capture thread starts before the recorder exists. It sleeps in 5 ms steps until
        // recordSurface is set below.
        new Thread(this).start();
        videoRecorder = new VideoRecorder();
        videoRecorder.setWidth(sizes[0]);
        videoRecorder.setHeight(sizes[1]);
        videoRecorder.setListener(this);
        // A fixed tmp.mp4 name is reused, so any earlier file is deleted before recording over it.
        File file = new File(videoDir, "tmp.mp4");
        if (file.exists()) {
            file.delete();
        }
        videoPath = file.getPath();
        videoRecorder.setOutputPath(videoPath);
        //开始录制(初始化录制器和surface)
        try {
            videoRecorder.start();
            recordSurface = videoRecorder.getSurface();
        } catch (Exception e) {
            //初始化失败，取消录制
            showErrorToast(R.string.class_recorder_err_failed);
            // On a start failure, clearing recording ends the already started capture thread, and
            // the screen is closed.
            recording = false;
            closeSelf();
            return;
        }
        // A 10-minute countdown (600000 ms) with a 1-second tick drives the time label, and
        // onFinish stops and saves at the limit.
        recordTimer = new RecordTimer(10 * 60 * 1000, 1000);
        recordTimer.start();
        recordStartTime = SystemClock.uptimeMillis();
        recordIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Reconnect path used by the bind-failure dialog. It disconnects any current agent connection,
     * then requests a new one for this MAC and user.
     */
    private void connectPen() {
        PenManager.getInstance().getAgent().disconnect();
        PenBindRequest request = new PenBindRequest();
        request.mac = mMac;
        request.userId = mUserId;
        // A false return means the request was not started, so the failure dialog reappears at
        // once without waiting for a callback.
        if (!PenManager.getInstance().connect(request)) {
            showBindFailDialog();
        }
    }

    /**
     * Returns the screen size as {longer side, shorter side}, preferring the real size and falling
     * back to DisplayMetrics when the real size is 0. For example, real metrics of 1080x2340 in
     * portrait give {2340, 1080}.
     */
    private int[] getDisplaySize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int rh = getRealHeight();
        int rw = getRealWidth();
        rh = rh == 0 ? h : rh;
        rw = rw == 0 ? w : rw;

        int[] sizes = new int[2];
        sizes[0] = Math.max(rw, rh);
        sizes[1] = Math.min(rw, rh);
        return sizes;
    }

    /**
     * Reads the full display height through a reflective call to Display.getRealMetrics. It
     * returns 0 when there is no WindowManager or when the call throws, and getDisplaySize treats
     * 0 as unknown.
     */
    public int getRealHeight() {    // 获取当前屏幕的真实高度
        int realHeight = 0;
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return 0;
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(defaultDisplay, displayMetrics);
            realHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }


    /**
     * Width counterpart of getRealHeight, with the same reflection and the same 0-on-failure
     * result.
     */
    public int getRealWidth() {
        int realWidth = 0;
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(defaultDisplay, displayMetrics);
            realWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realWidth;
    }

    /**
     * A new writer is created for each view and tagged with the current user. It reports back
     * through this fragment as its listener and is stopped and released in onDestroyView.
     */
    private void startDataWriter() {
        penDataWriter = new PenDataWriter();
        penDataWriter.setUserId(getCurrentUserId());
        penDataWriter.setListener(this);
        penDataWriter.start();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.stop) {
            showStopDialog();
        }
        // Every click, including the stop button, is still passed to the base class.
        super.onClick(v);
    }

    /**
     * The dialog is built once and reused, and a second request while it is visible is ignored, so
     * it never stacks.
     */
    private void showStopDialog() {
        if (stopDialog == null) {
            stopDialog = UIAction.createDialog(getActivity());
            stopDialog.setMessage(R.string.class_recorder_confirm_title);
            stopDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // While writing, Yes clears writing and stops with save, which leads
                            // to publishing in onRecordStopped. Otherwise the screen simply
                            // closes.
                            if (writing) {
                                writing = false;
                                stopRecording(true);
                            } else {
                                //未在书写时，停止录制直接结束
                                closeSelf();
                            }

                        }
                    });
            stopDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), null);
        }
        if (stopDialog.isShowing()) {
            return;
        }
        stopDialog.show();
    }

    /**
     * Any pending timeout is cancelled first, so that the delayed message 1 cannot open this
     * dialog a second time.
     */
    private void showBindFailDialog() {
        if (timeoutHandler.hasMessages(1)) {
            hideProgress();
            timeoutHandler.removeMessages(1);
        }
        if (bindDialog == null) {
            bindDialog = UIAction.createDialog(getActivity());
            bindDialog.setMessage(R.string.text_bind_vpen_fail);
            bindDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            connectPen();
                            showLoading(R.string.vpen_blue_start_connect);
                            // Removing the old message before posting leaves one timeout, measured
                            // from the latest retry.
                            timeoutHandler.removeMessages(1);              // 先去掉消息，只保留最后一个
                            timeoutHandler.sendEmptyMessageDelayed(1, 30000);  // 30s之后还是无法连接成功
                        }

                    });
            bindDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), null);
        }
        if (bindDialog.isShowing()) {
            return;
        }
        bindDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is kept awake only between onStart and onStop.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(penConnection != null){
            // Saves the current page id for this user and pen before the connection listener is
            // cleared.
            penConnection.updatePage(mUserId, mMac, String.valueOf(currentPageId), "0");
            penConnection.setListener((PenConnection.PenConnectionListener) null);
        }
        if (actionMenu != null) {
            actionMenu.dismiss();
        }
        // Removing the dot callback before releasing the page views stops further dots from
        // reaching released views.
        PenManager.getInstance().removeCallback(penDotCallback);

        pageViews.clear();
        for (PageView pv : pageViewList) {
            pv.release();
        }
        pageViewList.clear();
        MGApp.getInstance().currentPen = null;

        PenDataStore.getInstance().clear();

        PenManager.getInstance().release();
        if (penDataWriter != null) {
            penDataWriter.stop();
            penDataWriter.release();
            penDataWriter = null;
        }

        // Cancelling the timer prevents onFinish from updating the label or stopping the recording
        // after the view is gone.
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        // A recording still running here is stopped without saving, so onRecordStopped will not
        // publish it.
        if (recording) {
            stopRecording(false);
        }
        recording = false;
        recordSurface = null;
        if (penHandler != null) {
            // Drops a pending publish launch posted by onRecordStopped.
            penHandler.removeCallbacksAndMessages(null);
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        if (stopDialog != null) {
            if (stopDialog.isShowing()) {
                stopDialog.dismiss();
            }
            stopDialog = null;
        }

        if (bindDialog != null) {
            if (bindDialog.isShowing()) {
                bindDialog.dismiss();
            }
            bindDialog = null;
        }
    }

    /**
     * Called by VideoRecorder when it has finished. Only a save stop while still attached
     * schedules the publish screen, one second later.
     */
    @Override
    public void onRecordStopped() {
        if (saveVideoOnStop && isAdded()) {
            penHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment may be detached during the one-second
                    // delay.
                    if (!isAdded()) {
                        return;
                    }
                    Intent msg = PublishMessage.buildIntentWithType(getActivity(), ClientInfo.getGroupId(), ClientInfo.getGroupNumber(),
                            ClientInfo.getGroupName(), ClientInfo.getGroupType(), "1074");
                    msg.putExtra("video_path", videoPath);
                    // recordDuration is in milliseconds, measured by stopRecording.
                    msg.putExtra("time", recordDuration);
                    msg.putExtra("landscape", true);
                    msg.putExtra("landscape", true);
                    msg.putExtra("group_type", ClientInfo.getGroupType());
                    launchActivity(msg);
                }
            }, 1000);
        }
    }

    /**
     * This method is synchronized and runs at most once per recording. After the first call,
     * stopping stays true until the next recording starts, so later calls do nothing, even with
     * save=true.
     */
    private synchronized void stopRecording(boolean save) {
        // The first call wins. A later call, even with save true, cannot change saveVideoOnStop.
        if (stopping) {
            return;
        }
        stopping = true;
        // Clearing recording first ends the capture loop and makes drawFrame return early, so no
        // frame is drawn while the recorder is stopping.
        recording = false;
        saveVideoOnStop = save;
        if (videoRecorder != null) {
            videoRecorder.stop();
            if (save) {
                // Example: a start at uptime 100000 ms and a stop at 165000 ms give a
                // recordDuration of 65000 ms.
                recordDuration = SystemClock.uptimeMillis() - recordStartTime;
                showProgress(R.string.class_recorder_saving_video, false);
            }
        }
    }

    @Override
    public void onActiveStatusChanged(int acivestatus) {
        pageMode = acivestatus;
    }

    @Override
    public void onLoadFinished() {
        // Posted to the RecyclerView so that the progress UI is changed on the main thread.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    @Override
    public void onComplete() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // Re-runs the connect step, which starts a new connection only if mIsConnect is
                // false, and re-attaches the adapter.
                connectAndShowPages();
            }
        });
    }

    /**
     * Always consumes Back. The screen closes only through Yes, which stops without saving, and a
     * new dialog is built on each press.
     */
    @Override
    public boolean onBackPressed() {
        //exit
        exitDialog = UIAction.createDialog(getActivity());
        exitDialog.setMessage(R.string.class_recorder_exit_confirm_msg);
        exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRecording(false);
                        closeSelf();
                    }
                });
        exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), null);
        exitDialog.show();
        return true;
    }

    /**
     * The connection attempt and the 30-second timeout start only while mIsConnect is false. The
     * adapter is set up in both cases.
     */
    private void connectAndShowPages() {
        if (!mIsConnect) {
            PenManager.getInstance().getAgent().disconnect();
            PenBindRequest request = new PenBindRequest();
            request.mac = mMac;
            request.userId = mUserId;
            showLoading(R.string.vpen_blue_start_connect);
            if (timeoutHandler.hasMessages(1)) {
                timeoutHandler.removeMessages(1);
            }
            timeoutHandler.sendEmptyMessageDelayed(1, 30000);  // 30s之后还是无法连接成功
            // A false return shows the failure dialog at once, while the timeout stays scheduled.
            if (!PenManager.getInstance().connect(request)) {
                showBindFailDialog();
            }
        }
        dotAdapter.setNewData(pageViewList);
        recyclerView.setAdapter(dotAdapter);
    }

    /**
     * Runs on the capture thread. It locks the recorder surface, scales the snapshot into
     * drawRect, and posts the canvas only if the lock succeeded. Any exception is printed, and
     * that frame is dropped.
     */
    private void drawFrame(Bitmap bmp) {
        if (!recording) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = recordSurface.lockCanvas(null);
            canvas.drawBitmap(bmp, null, drawRect, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (canvas != null) {
                    recordSurface.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the launch intent with back navigation enabled and packs the card id, MAC, user id
     * and connection flag as extras in that order.
     */
    public static Intent newIntent(Context context, String cardId, String mac, String userId, Boolean isConnect) {
        Intent i = BaseFragment2.createActivityIntent(context, VcVPenDataRecordFragment.class);
        NormalActivity.withBackEnabled(i);
        IntentExtras.put(i, VcVPenDataRecordFragment.class, cardId, mac, userId, isConnect);
        return i;
    }

    /**
     * MediaRecorder error path. It logs what and extra, stops without saving, releases the
     * recorder field if set, and shows an error dialog whose OK closes the screen.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        FileLogger.logErrorText("DisplayVPenDataFragment", String.format("onError(%d,%d)", what, extra));
        //停止录制
        stopRecording(false);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        //显示错误信息
        errorDialog = UIAction.createDialog(getActivity());
        UIAction.initDialog(errorDialog);
        errorDialog.setMessage(R.string.class_recorder_err_failed);
        errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeSelf();
                    }
                });
        errorDialog.show();
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onLoadMoreRequested() {

    }

    /**
     * Capture loop started by startRecording. The loop has no frame pacing: it requests the next
     * snapshot as soon as the previous one has been drawn.
     */
    @Override
    public void run() {
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        while (recording) {
            if (recordSurface != null) {
                final Bitmap[] frame = new Bitmap[1];
                // The latch makes this thread wait for the main-thread snapshot. countDown sits in
                // finally so that a throwing snapshot cannot leave the thread blocked.
                final CountDownLatch latch = new CountDownLatch(1);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (recording) {
                                recyclerView.setDrawingCacheEnabled(true);
                                Bitmap cache = recyclerView.getDrawingCache(false);
                                if (cache != null) {
                                    // Copying detaches the frame from the view's drawing cache,
                                    // which the view may change while this thread is drawing.
                                    frame[0] = cache.copy(Bitmap.Config.ARGB_8888, false);
                                }
                            }
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    break;
                }
                if (frame[0] != null) {
                    drawFrame(frame[0]);
                    // Each copied frame is recycled right after drawing, so only one copy exists
                    // per iteration.
                    frame[0].recycle();
                }
            } else {
                // Polls in 5 ms steps until the recorder surface is available.
                SystemClock.sleep(5);
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Only the response with request id 12033 is handled here, and every other response goes
        // to the base class.
        if (response.getRequestInfo().getRequestId() != 12033) {
            super.onResponse(response);
            return;
        }
        hideProgress();
        showShortToastRes(R.string.unbind_toast);
        // After a success toast, the user session is refreshed, a local "base_info_chang"
        // broadcast is sent, and the same intent is returned as the result when finishing.
        UserSession.getInstance().refresh();

        Intent intent = new Intent("base_info_chang");
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);

        setResultAndFinish(intent);
    }

    @Override
    public void onActionMenuItemClick(ActionMenu menu, ActionMenu.ActionMenuItem item) {
        // The menu only ever holds the single item added in onRightButtonClick, so any click
        // starts the unbind.
        unbindCard();
    }

    /**
     * The menu is built on first use and reused afterwards.
     */
    @Override
    protected void onRightButtonClick(View v, int position) {
        super.onRightButtonClick(v, position);
        if (actionMenu == null) {
            actionMenu = new ActionMenu(getActivity());
            actionMenu.setListener(this);
            actionMenu.addItem(1, R.string.unbind_name);  // 解绑
        }
        actionMenu.show();
    }

    /**
     * Sends the card id with status "d" through CardBindService. The reply comes back to
     * onResponse through a weak-reference listener, and nothing is sent without a card id.
     */
    private void unbindCard() {
        String id = mCardId;
        if (StringUtils.isEmpty(id)) {
            return;
        }

        prepareSubmit();
        BandRequest request = new BandRequest();
        BandRequest.CardInfo c = new BandRequest.CardInfo();

        c.id = id;
        c.status = "d";
        request.card = c;
        showProgress(R.string.submitting_data, false);
        new CardBindService(getActivity().getApplicationContext()).updateCard(request, new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Countdown that shows elapsed rather than remaining time. It is cancelled in onDestroyView.
     */
    private class RecordTimer extends CountDownTimer {

        private long durationMillis;

        public RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            durationMillis = millisInFuture;
        }

        @Override
        public void onFinish() {
            // The label is set to the 10-minute limit explicitly, because the last onTick can stop
            // short of it.
            timeText.setText("10'00\"");
            stopRecording(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: durationMillis 600000 and millisUntilFinished 534700 give 65300 ms, which
            // rounds to 65 s and shows as 01'05". Rounding absorbs late ticks.
            int passedSeconds = Math.round((durationMillis - millisUntilFinished) / 1000.0f);
            int min = passedSeconds / 60;
            int seconds = passedSeconds % 60;
            timeText.setText(String.format("%02d'%02d\"", min, seconds));
        }
    }

    /**
     * Receives live pen events. It is added in onActivityCreated only when a MAC address is
     * present and removed in onDestroyView.
     */
    private final PenCallback penDotCallback = new PenCallback() {
        @Override
        protected void onPageDot(Dot dot) {
            super.onPageDot(dot);

            final int pageId = dot.PageID;
            PageView pageView = pageViews.get(pageId);

            // The first dot of a new page creates and registers its PageView. This path uses a
            // 2000x3000 page size, swapped in landscape.
            if (pageView == null) {
                DrawView book = new DrawView(getActivity());
                pageView = new PageView(book, viewWidth, viewHeight, paddingLeft, paddingTop);
                pageView.setPageId(pageId);
                if (viewWidth < viewHeight) {
                    pageView.setPageSize(2000, 3000);
                } else {
                    pageView.setPageSize(3000, 2000);
                }
                pageViews.put(pageId, pageView);
                pageViewList.add(pageView);
                Collections.sort(pageViewList);//按pageId排序
                dotAdapter.notifyDataSetChanged();
                dotAdapter.loadMoreEnd(true);
            }

            // The control strip is y from 9 up to but not including 18. Each x band selects an
            // action, and control dots are never drawn because of the return.
            if (dot.y >= 9 && dot.y < 18) {
                if ((dot.x >= 6) && (dot.x <= 15)) {// 橡皮擦
                    pageView.setPenType(6);
                    penImage.setImageResource(R.drawable.vpen_blank);
                } else if ((dot.x >= 21) && (dot.x < 30)) {
                    pageView.setPenType(1);
                    penImage.setImageResource(R.drawable.vpen_read);
                } else if ((dot.x >= 36) && (dot.x <= 45)) {
                    pageView.setPenType(5);
                    penImage.setImageResource(R.drawable.vpen_blue);
                } else if ((dot.x >= 50) && (dot.x <= 59)) {// 笔的恢复
                    pageView.resetPen();
                } else if ((dot.x >= 90) && (dot.x <= 98)) { // 开始录制
                    if (!writing) {
                        writing = true;
                        startRecording();
                    }
                } else if ((dot.x >= 104) && (dot.x < 112)) { // 停止录制
                    // The stop band only asks for confirmation, and only while writing.
                    if (writing) {
                        showStopDialog();
                    }
                }
                return;
            }

            if (writing) {
                pageView.addDot(dot);
            }
            int pageIndex = pageViewList.indexOf(pageView);
            if (pageIndex != -1) {
                recyclerView.h(pageIndex);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the scroll is posted. A full refresh happens once per page
                        // change, tracked through lastPageId.
                        if (lastPageId != pageId) {
                            dotAdapter.notifyDataSetChanged();
                            lastPageId = pageId;
                        }
                    }
                });
            }

            // 当前页的点数增加时刷新列表
            currentPageId = pageId;
            // dotCount is shared across all pages, so this refresh fires only when a page's stored
            // dot count exceeds the highest count seen so far.
            int size = PenDataStore.getInstance().getDots(mUserId, mMac, currentPageId).size();
            if (size > dotCount) {
                dotCount = size;
                dotAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onConnected(int battery) {
            // Marks the pen as connected so that a later disconnect is reported through the
            // bind-failure dialog.
            mIsConnect = true;
            hideProgress();

            super.onConnected(battery);

            if (battery == 0) {
                hideProgress();
            }
        }

        @Override
        public void onDisconnected() {
            // A pending timeout is cancelled so that it cannot fire on top of the dialogs below.
            super.onDisconnected();
            if (timeoutHandler.hasMessages(1)) {
                timeoutHandler.removeMessages(1);
            }
            hideProgress();
            // A drop from a connected state offers a reconnect. Otherwise the stop dialog appears,
            // but only while writing.
            if (mIsConnect) {
                mIsConnect = false;
                // 设备断开连接时需要弹出对话框，用于提醒用户设备断开连接请重新连接
                showBindFailDialog();
            } else {
                if (writing) {
                    showStopDialog();
                }
            }
        }

        @Override
        public void onDot(Dot dot) {
            super.onDot(dot);
            // Raw dots reach the data writer only while pageMode is 1 and the writer is still
            // alive, since it is set to null in onDestroyView.
            if (pageMode == 1 && penDataWriter != null) {
                penDataWriter.write(dot);
            }
        }

        @Override
        public void onConnectFailed() {
            super.onConnectFailed();
            hideProgress();
            // On failure the timeout is cancelled and the reconnect dialog is shown at once,
            // instead of after 30 seconds.
            if (timeoutHandler.hasMessages(1)) {
                timeoutHandler.removeMessages(1);
            }
            showBindFailDialog();
        }
    };

    /**
     * Binds each PageView into a row whose background image takes the page's size and whose
     * container hosts the page's DrawView.
     */
    private class PageAdapter extends BaseQuickAdapter<PageView, BaseViewHolder> {

        PageAdapter() {
            super(R.layout.display_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, PageView item) {
            // The RecyclerView's tag marks that its background has already been set, so this
            // happens on the first bind only.
            if (recyclerView.getTag() == null) {
                recyclerView.setTag(true);
                recyclerView.setBackgroundResource(R.color.bg_content);
            }
            View pageView = helper.getView(R.id.bookBgImageView);
            ImageView imageView = (ImageView) pageView;
            imageView.setImageResource(R.drawable.bg_content);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The row's background image is sized to the PageView's own width and height, cast to
            // int.
            params.width = (int) item.getWidth();
            params.height = (int) item.getHeight();
            RelativeLayout container = (RelativeLayout) helper.getView(R.id.displayContainer);
            for (int i = 0; i < container.getChildCount(); ++i) {
                View childView = container.getChildAt(i);
                // A child id of -1 is View.NO_ID, so each child without an id is removed from the
                // reused row before the page's DrawView is checked.
                if (childView.getId() == -1) {
                    container.removeView(childView);
                }
            }

            // A DrawView can have only one parent. It is moved into this row when it is detached
            // or attached to another row; if it is already in this row, it is only redrawn.
            if (item.drawView.getParent() != container) {
                if (item.drawView.getParent() != null) {
                    ((ViewGroup) item.drawView.getParent()).removeView(item.drawView);
                }
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.addView(item.drawView, params2);
            } else {
                item.drawView.invalidate();
            }
        }
    }
}
