/*
 * Records a video of a slideshow that the user can draw on, then hands the file to the publish
 * screen. The arguments supply the image paths, the orientation and the group data. Each image
 * becomes a ViewPager page with a DoodleView on top, and the color and pen choices reach every
 * page through the adapter. Start-up runs from onActivityCreated through an optional permission
 * dialog and a tip dialog to beginRecording, then a five-second count-down on a Handler, then
 * startRecorder. startRecorder starts a background thread that copies the pager's drawing cache
 * onto the VideoRecorder surface while the recording flag stays true. A ten-minute CountDownTimer
 * updates the clock and stops recording at its end, and onRecordStopped opens the publish screen
 * only when the stop was meant to publish.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.VideoRecorder;
import cn.soldalix.ui.comm_view.DoodleView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 课堂实时记录
 */
@FragmentName("ClassRecorderFragment")
public class ClassRecorderFragment extends BaseResponseFragment implements MediaRecorder.OnErrorListener,
        ViewPager.OnPageChangeListener, View.OnClickListener, VideoRecorder.RecorderListener, VideoRecorder.VideoRecorderListener, BackPressHandler, Runnable {

    /**
     * Milliseconds per second, used to turn the timer's elapsed milliseconds into whole seconds.
     */
    private static final int TIME_SCALE = 1000;
    /**
     * Recording limit in minutes; onTick warns during the last minute of it, and the 600000 ms
     * timer in startRecorder equals the same ten minutes.
     */
    private static final int MAX_RECORD_MINUTES = 10;

    /**
     * Handler message that shows the one-minute-left toast; message 1 drives the count-down and
     * message 3 carries the seconds left in arg1.
     */
    private static final int MSG_CLASS_RECORDER_ONE_MINUTES = 2;

    private ViewPager imagePager;
    private ImageView moreButton;
    private LinearLayout penLayout;
    private LinearLayout colorLayout;
    /**
     * Holds one cached page per image; color and stroke changes go through it so every page gets
     * them.
     */
    private DoodlePagerAdapter pagerAdapter;
    private TextView timeView;

    /**
     * Resource ids of the selected color and pen views, not the color or width itself; both are 0
     * until the first selection, so the first selectColor or selectPen call always applies.
     */
    private int currentColor;
    private int currentPen;

    private ImageView nextButton;
    private ImageView prevButton;

    private MediaRecorder mediaRecorder;
    /**
     * Input surface of the VideoRecorder that the drawing thread paints frames onto; the thread
     * sleeps while it is null.
     */
    private Surface surface;
    /**
     * Destination rectangle for each frame: the full screen size in the recording orientation.
     */
    private Rect surfaceRect;
    private VideoRecorder recorder;

    /**
     * Image paths from the arguments, one pager page each; null gives an empty pager.
     */
    private ArrayList<String> imagePaths;
    /**
     * Output file path, always tmp.mp4 in videoDir, later passed to the publish screen as an
     * extra.
     */
    private String videoPath;
    private File videoDir;

    private RecordCountDownTimer timer;

    /**
     * Uptime elapsed from recorder start to a publishing stop, sent as the "time" extra; startTime
     * is the uptime when the recorder started.
     */
    private long videoDuration;
    private long startTime;

    private View touchMask;
    private View morePanel;
    private ImageView pauseButton;
    private View morePanelMask;
    private View countDownBg;
    private ImageView countDownText;

    /**
     * Set from the "landscape" argument; it orders the screen size so the width is the longer
     * side, and it locks the activity to landscape.
     */
    private boolean landscape;

    /**
     * Downward shift for unselected pens, loaded lazily from a dimension; a value under one pixel
     * makes it reload on each pen change.
     */
    private float penOffsetY;

    /**
     * Set when beginRecording is asked to resume, so the count-down starts in the next onResume
     * instead of at once.
     */
    private boolean resumePending;

    private String groupType;
    private String messageType;
    private String chapterInfo;

    /**
     * Dialogs are kept in fields so onDestroyView can dismiss any that are still showing.
     */
    private CustomDialog stopDialog;
    private CustomDialog permissionDialog;
    private CustomDialog tipDialog;
    private CustomDialog exitDialog;
    private CustomDialog errorDialog;

    /**
     * Seconds left in the start-up count-down, from 5 down to 0, where the recorder starts.
     */
    private int countDown;
    private Animation countDownAnim;

    private static final int MSG_COUNT_DOWN = 1;
    /**
     * Created in startCountDown and null before it; the timer warnings and the delayed publish
     * step also post through it.
     */
    private Handler handler;

    /**
     * True from beginRecording until a stop or a start failure; the drawing thread loops while it
     * holds.
     */
    private boolean recording;
    /**
     * Latches on the first stopRecording call so that later calls do nothing.
     */
    private boolean stopping;
    /**
     * Remembers whether the stop that ran should open the publish screen once the recorder reports
     * it has stopped.
     */
    private boolean shouldPublish;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        // The layout holds the pager, the time label, the floating panel with colors, pens and
        // controls, and the count-down views.
        return inflater.inflate(R.layout.class_recorder, container, false);
    }
    // 屏幕真实高度，获取失败时为0
    public  int getRealHeight()
    {
        // Calls Display.getRealMetrics by reflection; it measures the whole display including
        // system bars, unlike the app-area metrics. getScreenSize treats the result 0 as unknown.
        int realHeight = 0;
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try
        {
            @SuppressWarnings("rawtypes")
            Class displayClass = Class.forName("android.view.Display");
            Method mGetRealMetrics = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            mGetRealMetrics.invoke(display, displayMetrics);
            realHeight = displayMetrics.heightPixels;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return realHeight;
    }
    // 屏幕真实宽度，获取失败时为0
    public  int getRealScreenWidth()
    {
        // Same reflective lookup as getRealHeight but keeps widthPixels; the local is named
        // realHeight yet holds the width.
        int realHeight = 0;
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try
        {
            @SuppressWarnings("rawtypes")
            Class displayClass = Class.forName("android.view.Display");
            Method mGetRealMetrics = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            mGetRealMetrics.invoke(display, displayMetrics);
            realHeight = displayMetrics.widthPixels;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return realHeight;
    }
    /**
     * Picks the recording size: the real display size when reflection works, otherwise the
     * app-area metrics, then orders the two sides by orientation. Example: rw 1080 and rh 1920
     * give [1920, 1080] when landscape and [1080, 1920] otherwise, so ss[0] is always the width.
     */
    private int[] getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int rh = getRealHeight();
        int rw = getRealScreenWidth();
        // A zero means the reflective lookup failed, so the app-area size from DisplayMetrics is
        // used for that side.
        if (rh == 0)
            rh = h;
        if (rw == 0)
            rw = w;
        int ss[] = new int[2];
        if (landscape) {
            ss[0] = Math.max(rw, rh);
            ss[1] = Math.min(rw, rh);
        } else {
            ss[0] = Math.min(rw, rh);
            ss[1] = Math.max(rw, rh);
        }
        return ss;
    }

    /**
     * Runs when the count-down reaches zero, with recording already true from beginRecording.
     */
    private void startRecorder() {
        int[] ss = getScreenSize();
        surfaceRect = new Rect(0, 0, ss[0], ss[1]);

        // The thread starts before the surface exists; its loop sleeps in 5 ms steps until surface
        // is set below.
        Thread t = new Thread(this);
        t.start();

        recorder = new VideoRecorder();
        recorder.setWidth(ss[0]);
        recorder.setHeight(ss[1]);
        recorder.setRecorderListener(this);
        recorder.setListener(this);

        // Any earlier tmp.mp4 is deleted so each session writes a fresh file at the same path.
        File f = new File(videoDir, "tmp.mp4");
        if (f.exists()) {
            f.delete();
        }
        videoPath = f.getPath();
        recorder.setOutputPath(videoPath);
        try {
            recorder.start();
            surface = recorder.getSurface();
        } catch (Exception ex) {
            showShortToastRes(R.string.class_recorder_err_failed);
            recording = false;
            closeSelf();
            return;
        }
        // 600000 ms with one-second ticks: onTick updates the clock and the warnings, and onFinish
        // stops with publishing.
        timer = new RecordCountDownTimer(600000L, 1000L);
        timer.start();
        // Taken after the recorder starts; stopRecording subtracts it to get the duration passed
        // to the publish screen.
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public boolean onBackPressed() {
        exitDialog = UIAction.createMgDialog(getActivity());
        exitDialog.setMessageStringRes(R.string.class_recorder_exit_confirm_msg);
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRecording(false);
                        closeSelf();
                    }
                });
        exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), null);
        exitDialog.show();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without external storage there is nowhere to write the video, so the fragment closes at
        // once.
        if (!Utility.checkSdcardAvailable(getActivity())) {
            closeSelf();
            return;
        }

        String groupNumber = getGroupNumber();
        // Without a group number the adapter and video directory are never set up and recording
        // never starts.
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }

        File publicDir = MGApp.getPublicDir();

        // Videos go under the public directory in "<groupNumber>/videorecord", created with any
        // missing parents.
        videoDir = new File(publicDir, String.format("%s/videorecord", groupNumber));
        videoDir.mkdirs();
        FileUtil.createNoMediaFile(videoDir);
        // The adapter must exist before selectColor and selectPen, so that their first calls push
        // the red color and the first pen width into it.
        pagerAdapter = new DoodlePagerAdapter(getActivity());
        selectColor(R.id.red);
        selectPen(R.id.pen_1, false);
        pagerAdapter.setPaths(imagePaths);
        imagePager.setAdapter(pagerAdapter);
        timeView.setText("00'00\"");
        // The id matches the current color, so this call changes nothing.
        selectColor(R.id.red);
        // The pager starts at page 0, so the previous arrow starts disabled; prevButton is null
        // when there are fewer than two images.
        if (prevButton != null) {
            prevButton.setImageResource(R.drawable.ic_class_recorder_prev_disabled);
        }
        // After 200 ms, and only if still attached: when VideoRecorder is unsupported, the
        // record-permission dialog shows first, and its button goes on to checkRecordState;
        // otherwise checkRecordState runs directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (!VideoRecorder.isSupported()) {
                        showStartDialog();
                    } else if (isAdded()){
                        checkRecordState();
                    }
                }
            }
        }, 200);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, OK or not, goes to the base class, since the switch has only a default
        // case.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The more button toggles the options panel and its mask together and flips the arrow
        // icon.
        if (id == R.id.more) {
            if (morePanel.getVisibility() == View.VISIBLE) {
                morePanel.setVisibility(View.GONE);
                morePanelMask.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.ic_class_recorder_more_down);
            } else {
                morePanel.setVisibility(View.VISIBLE);
                morePanelMask.setVisibility(View.VISIBLE);
                moreButton.setImageResource(R.drawable.ic_class_recorder_more_up);
            }

        } else if (id == R.id.red || id == R.id.yellow || id == R.id.blue
                || id == R.id.green) {
            selectColor(id);
        } else if (id == R.id.pause_or_resume) {
            pauseRecording();
        } else if (id == R.id.stop) {
            // The dialog is built once and reused. Confirming cancels the timer, so onFinish
            // cannot stop again, and then stops with publishing.
            if (stopDialog == null) {
                stopDialog = UIAction.createMgDialog(getActivity());
                stopDialog.setMessageStringRes(R.string.class_recorder_confirm_title);
                stopDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                stopDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (timer != null) {
                                    timer.cancel();
                                }
                                stopRecording(true);
                            }
                        });
            }
            stopDialog.show();
        } else if (id == R.id.pen_1 || id == R.id.pen_2 || id == R.id.pen_3
                || id == R.id.pen_4) {
            selectPen(id, true);
        } else if (id == R.id.prev) {
            // Moves without animation and only within 0..count-1; onPageSelected then updates the
            // arrow icons.
            int current = imagePager.getCurrentItem();
            if (current > 0) {
                imagePager.setCurrentItem(current - 1, false);
                hideMorePanel();
            }
        } else if (id == R.id.next) {
            int current = imagePager.getCurrentItem();
            if (current < pagerAdapter.getCount() - 1) {
                imagePager.setCurrentItem(current + 1, false);
                hideMorePanel();
            }
        } else if (id == R.id.mask) {
            hideMorePanel();
        } else if (id == R.id.clear_canvas) {
            // Clears only the doodle on the page currently shown, looked up from the adapter's
            // position-indexed cache.
            DoodleView dv = (DoodleView) pagerAdapter.getPageView(imagePager.getCurrentItem()).findViewById(R.id.doodle);
            dv.clear();
        }
    }

    /**
     * Closes the panel only when it is open, matching the closing branch of the more toggle.
     */
    private void hideMorePanel() {
        if (morePanel.getVisibility() == View.VISIBLE) {
            morePanel.setVisibility(View.GONE);
            morePanelMask.setVisibility(View.GONE);
            moreButton.setImageResource(R.drawable.ic_class_recorder_more_down);
        }
    }

    private void pauseRecording() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the setup once: orientation, image paths, group and message types, and the
        // optional chapter text that later goes to the publish screen.
        Bundle args = getArguments();
        if (args != null) {
            landscape = args.getBoolean("landscape", false);
            imagePaths = args.getStringArrayList("image_paths");
            groupType = args.getString("group_type");
            messageType = args.getString("message_type");
            if (args.containsKey("chapter_info_text")) {
                chapterInfo = args.getString("chapter_info_text");
            }
        }
    }

    private void selectColor(int id) {
        // Selecting the same color again returns at once.
        if (currentColor != id) {
            currentColor = id;

            int count = colorLayout.getChildCount();
            // Marks only the matching child as selected so the color row shows the choice.
            for (int ii = 0; ii < count; ii++) {
                View v = colorLayout.getChildAt(ii);
                if (v.getId() == id) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }

            if (pagerAdapter != null) {
                int color;
                // Maps the chosen view to an ARGB color; green, and any other id, takes the last
                // branch.
                if (id == R.id.red) {
                    color = 0xFFFF3939;
                } else if (id == R.id.yellow) {
                    color = 0xFFFFD200;
                } else if (id == R.id.blue) {
                    color = 0xFF005AFF;
                } else {
                    color = 0xFF0FEB5C;
                }
                // The adapter stores the color for pages made later and sets it on every existing
                // page.
                pagerAdapter.setColor(color);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void selectPen(int id, boolean showAnim) {
        if (currentPen != id) {
            currentPen = id;

            // Loaded on first use; the selected pen sits at offset 0 and the others shift down by
            // this amount.
            if (penOffsetY < 1) {
                penOffsetY = getResources().getDimension(R.dimen.class_recorder_pen_translation_y);
            }
            int count = penLayout.getChildCount();
            for (int ii = 0; ii < count; ii++) {
                View v = penLayout.getChildAt(ii);
                float ty = ViewCompat.getTranslationY(v);
                if (v.getId() != id) {
                    if (ty != penOffsetY) {
                        ViewCompat.setTranslationY(v, penOffsetY);
                    }
                } else {
                    if (ty != 0) {
                        ViewCompat.setTranslationY(v, 0);
                    }
                }
            }

            if (pagerAdapter != null) {
                float strokeWidth;
                // Maps pen_1..pen_4 to their stroke-width dimensions; any other id takes pen_4's
                // width.
                if (id == R.id.pen_1) {
                    strokeWidth = getResources().getDimension(R.dimen.class_recorder_pen_1);
                } else if (id == R.id.pen_2) {
                    strokeWidth = getResources().getDimension(R.dimen.class_recorder_pen_2);
                } else if (id == R.id.pen_3) {
                    strokeWidth = getResources().getDimension(R.dimen.class_recorder_pen_3);
                } else {
                    strokeWidth = getResources().getDimension(R.dimen.class_recorder_pen_4);
                }
                pagerAdapter.setStrokeWidth(strokeWidth);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer stops clock updates and prevents the onFinish stop once the views
        // are gone.
        if (timer != null) {
            timer.cancel();
        }
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
        // Stops without publishing; if a stop already ran, this call does nothing because of the
        // stopping latch.
        stopRecording(false);
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Clears the flag again so the drawing thread ends even if stopRecording returned early.
        recording = false;

        if (imagePager != null) {
            imagePager.destroyDrawingCache();
        }
        // With the surface cleared, a drawing loop that is still running only sleeps until it sees
        // recording false.
        surface = null;

        if (stopDialog != null) {
            if (stopDialog.isShowing()) {
                stopDialog.dismiss();
            }
            stopDialog = null;
        }
        // Drops pending count-down ticks, warnings and the delayed publish runnable, so none of
        // them runs after the view is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Logs the error codes and stops without publishing. It then shows a non-cancelable dialog
        // whose OK button closes the fragment.
        FileLogger.logErrorText("ClassRecorderFragment",
                String.format("onError(%d,%d)", what, extra));
        stopRecording(false);
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        errorDialog = UIAction.createMgDialog(getActivity());
        UIAction.configureNonCancelable(errorDialog);
        errorDialog.setMessageStringRes(R.string.class_recorder_err_failed);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeSelf();
                    }
                });
        errorDialog.show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The arrows exist only with two or more images. Example with three pages: position 0
        // disables previous, 1 enables both, 2 disables next.
        if (prevButton != null && nextButton != null) {
            if (position > 0) {
                prevButton.setImageResource(R.drawable.ic_class_recorder_prev);
            } else {
                prevButton.setImageResource(R.drawable.ic_class_recorder_prev_disabled);
            }
            if (position < pagerAdapter.getCount() - 1) {
                nextButton.setImageResource(R.drawable.ic_class_recorder_next);
            } else {
                nextButton.setImageResource(R.drawable.ic_class_recorder_next_disabled);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the flag set by beginRecording(true), so the count-down starts only once the
        // fragment has resumed.
        if (resumePending) {
            resumePending = false;
            startCountDown();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays on while the fragment is started; onStop clears the flag.
        Window w = getActivity().getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        Window w = getActivity().getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imagePager = (ViewPager) view.findViewById(R.id.images);
        // The fragment itself receives page changes, to update the arrow icons.
        imagePager.addOnPageChangeListener(this);
        // Orientation is forced here from the argument, matching the landscape ordering in
        // getScreenSize.
        if (landscape) {
            UIAction.setLandscapeOrientation(getActivity());
        }

        timeView = (TextView) view.findViewById(R.id.time);
        view.findViewById(R.id.more).setOnClickListener(this);
        moreButton = (ImageView) view.findViewById(R.id.more);
        morePanel = view.findViewById(R.id.more_panel);

        pauseButton = (ImageView) view.findViewById(R.id.pause_or_resume);
        pauseButton.setOnClickListener(this);
        view.findViewById(R.id.clear_canvas).setOnClickListener(this);
        view.findViewById(R.id.stop).setOnClickListener(this);

        colorLayout = (LinearLayout) view.findViewById(R.id.colors);
        view.findViewById(R.id.red).setOnClickListener(this);
        view.findViewById(R.id.yellow).setOnClickListener(this);
        view.findViewById(R.id.green).setOnClickListener(this);
        view.findViewById(R.id.blue).setOnClickListener(this);

        penLayout = (LinearLayout) view.findViewById(R.id.pen_layout);
        view.findViewById(R.id.pen_1).setOnClickListener(this);
        view.findViewById(R.id.pen_2).setOnClickListener(this);
        view.findViewById(R.id.pen_3).setOnClickListener(this);
        view.findViewById(R.id.pen_4).setOnClickListener(this);

        countDownBg = view.findViewById(R.id.count_down_bg);
        countDownText = (ImageView) view.findViewById(R.id.count_down_text);

        // The touch mask is shown and made clickable during the count-down so touches cannot reach
        // the pages.
        touchMask = view.findViewById(R.id.touch);

        // prevent click
        view.findViewById(R.id.float_panel).setClickable(true);

        // With fewer than two images the whole arrow row is hidden, and prevButton and nextButton
        // stay null, which onPageSelected and onActivityCreated check.
        if (imagePaths != null && imagePaths.size() >= 2) {
            prevButton = (ImageView) view.findViewById(R.id.prev);
            prevButton.setOnClickListener(this);
            nextButton = (ImageView) view.findViewById(R.id.next);
            nextButton.setOnClickListener(this);
        } else {
            view.findViewById(R.id.prev_or_next).setVisibility(View.GONE);
        }

        // Tapping the mask outside the panel closes the more panel.
        morePanelMask = view.findViewById(R.id.mask);
        morePanelMask.setOnClickListener(this);
    }

    @Override
    public void run() {
        // 录制线程
        while (recording) {
            // Each pass enables the pager's drawing cache, copies it onto the surface and destroys
            // it, so every frame shows the current drawing; without a surface it sleeps 5 ms
            // instead of spinning.
            if (surface != null) {
                imagePager.setDrawingCacheEnabled(true);
                drawFrame(imagePager.getDrawingCache(false));
                imagePager.destroyDrawingCache();
            } else {
                SystemClock.sleep(5);
            }
        }
    }

    private void drawFrame(Bitmap bitmap) {
        // Re-checks the flag, because a stop may have happened since the loop test.
        if (recording) {
            Canvas canvas = null;
            try {
                // Locks the whole surface; drawBitmap with a null source rectangle scales the full
                // bitmap into surfaceRect.
                canvas = surface.lockCanvas(null);
                canvas.drawBitmap(bitmap, null, surfaceRect, null);
            } catch (Exception ignored) {
            } finally {
                // Unlocking runs in finally, so the canvas is posted even if drawing threw; errors
                // are swallowed so one bad frame does not end the loop.
                if (canvas != null) {
                    try {
                        surface.unlockCanvasAndPost(canvas);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Synchronized with stopRecording; a second call while recording does nothing. With resume the
     * count-down waits for onResume, otherwise it starts now, and every shown caller passes false.
     */
    private synchronized void beginRecording(boolean resume) {
        if (!recording) {
            recording = true;
            if (resume) {
                resumePending = true;
            } else {
                startCountDown();
            }
        }
    }

    private void showStartDialog() {
        // The dialog's listener goes on to checkRecordState, the same next step as when recording
        // is supported.
        permissionDialog = UIAction.createRecordPermissionDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkRecordState();
            }
        });
        permissionDialog.show();
    }

    private void checkRecordState() {
        // A per-group setting decides whether the tip is shown before recording starts.
        if (!UserSettings.isHideClassRecorderTip(getActivity(), getGroupNumber())) {
            showTipDialog();
        } else {
            beginRecording(false);
        }
    }

    /**
     * Both buttons start recording; the second also saves the per-group setting so the tip is
     * skipped next time. The dialog cannot be cancelled, so the user has to choose one of them.
     */
    private void showTipDialog() {
        tipDialog = UIAction.createMgDialog(getActivity());
        UIAction.configureNonCancelable(tipDialog);
        tipDialog.setMessageStringRes(R.string.class_recorder_tip);
        tipDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.class_recorder_act_start),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        beginRecording(false);
                    }
                });
        tipDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.class_recorder_act_hide_from_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserSettings.setHideClassRecorderTip(getActivity(), getGroupNumber(), true);
                        beginRecording(false);
                    }
                });
        tipDialog.alignMessage(1);
        tipDialog.setMessageRes(-1);
        tipDialog.show();
    }


    private void startCountDown() {
        // Shows 5 at once, then 4, 3, 2 and 1 on the following one-second ticks, and starts the
        // recorder on the fifth tick, about five seconds after this call.
        countDown = 5;
        touchMask.setVisibility(View.VISIBLE);
        touchMask.setClickable(true);
        countDownBg.setVisibility(View.VISIBLE);
        countDownAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.class_recorder_count_down_text);
        countDownText.setImageResource(R.drawable.ic_class_recorder_count_down_5);

        // A new Handler is made for each count-down and kept in the field for the later warnings
        // and the publish delay.
        handler = new Handler(new CountDownCallback());
        // Posted so the animation starts on the next loop pass; the first tick follows one second
        // later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                countDownText.startAnimation(countDownAnim);
                handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000L);
            }
        });

    }

    /**
     * Handles the count-down ticks, the one-minute warning and the seconds-left warning. Messages
     * that arrive after the fragment is detached are ignored.
     */
    private class CountDownCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return false;
            }
            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    // Example: ticks take countDown 5→4→3→2→1 and show those images; the fifth
                    // tick reaches 0 and starts the recorder.
                    countDown--;
                    if (countDown > 0) {
                        int resId;
                        switch (countDown) {
                            case 2:
                                resId = R.drawable.ic_class_recorder_count_down_2;
                                break;
                            case 3:
                                resId = R.drawable.ic_class_recorder_count_down_3;
                                break;
                            case 4:
                                resId = R.drawable.ic_class_recorder_count_down_4;
                                break;
                            default:
                                // Only countDown 1 reaches default, since 2 to 4 have cases and 0
                                // goes to the else branch.
                                resId = R.drawable.ic_class_recorder_count_down_1;
                                break;
                        }
                        countDownAnim.reset();
                        countDownText.setImageResource(resId);
                        // On the last number the text animation stops and the background animation
                        // plays instead.
                        if (countDown == 1) {
                            countDownText.clearAnimation();
                            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.class_recorder_count_down_bg);
                            countDownBg.startAnimation(anim);
                        } else {
                            countDownText.startAnimation(countDownAnim);
                        }
                        // Removes any queued tick before sending the next, so at most one tick is
                        // pending.
                        handler.removeMessages(MSG_COUNT_DOWN);
                        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000L);
                    } else {
                        countDownBg.setVisibility(View.GONE);
                        touchMask.setVisibility(View.GONE);
                        startRecorder();
                    }
                    return true;
                case MSG_CLASS_RECORDER_ONE_MINUTES:
                    showLongToastRes(R.string.class_recorder_1_minutes_left);
                    return true;
                // Message 3 carries the seconds left in arg1; onTick sends it during the last ten
                // seconds.
                case 3:
                    showShortToast(getString(R.string.class_recorder_several_seconds_left, msg.arg1));
                    return true;
            }
            return false;
        }
    }

    private String getGroupNumber() {
        Bundle args = getArguments();
        // Null without arguments or without a "group_number" entry; callers check for empty.
        return args != null ? args.getString("group_number") : null;
    }

    private synchronized void stopRecording(boolean shouldPublish) {
        // Only the first call acts, because nothing shown resets the latch, so a stopped fragment
        // cannot record again. Clearing recording ends the drawing thread loop. A publishing stop
        // also measures the duration now and shows a saving progress message.
        if (!stopping) {
            stopping = true;
            recording = false;
            this.shouldPublish = shouldPublish;
            if (recorder != null) {
                recorder.stop();
                if (shouldPublish) {
                    videoDuration = SystemClock.uptimeMillis() - startTime;
                    showProgress(R.string.class_recorder_saving_video, false);
                }
            }
        }
    }

    @Override
    public void onRecordStopped() {
        // Only a publishing stop continues: it waits one second, re-checks that the fragment is
        // attached, then builds the publish intent.
        if (shouldPublish && isAdded()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    Bundle args = getArguments();
                    // Group data comes straight from the arguments, and the message type "1074" is
                    // passed to the intent builder.
                    String groupId = args.getString("group_id");
                    String groupNumber = args.getString("group_number");
                    String groupName = args.getString("group_name");
                    String groupType = args.getString("group_type");
                    Intent intent = PublishMessage.buildIntentWithType(getActivity(),
                            groupId, groupNumber, groupName, groupType, "1074");
                    // The video path, duration, orientation, types and chapter text travel as
                    // extras, and the activity finishes once the publish screen starts.
                    intent.putExtra("video_path", videoPath);
                    intent.putExtra("time",  videoDuration);
                    intent.putExtra("landscape",  landscape);
                    intent.putExtra("landscape",  landscape);
                    intent.putExtra("group_type",  ClassRecorderFragment.this.groupType);
                    intent.putExtra("message_type",  ClassRecorderFragment.this.messageType);
                    intent.putExtra("chapter_info_text", chapterInfo);
                    startActivityAndFinish(intent);
                }
            }, 1000);

        }
    }

    /**
     * Keeps page views in pageViews, indexed by position, and never removes them from the
     * container, so drawings survive paging; the image is reloaded each time a page is
     * instantiated.
     */
    private class DoodlePagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<View> pageViews;
        private int color;
        private float strokeWidth;
        private ArrayList<String> paths;

        public DoodlePagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        private View createPageView(ViewGroup container, int position) {
            // Inflates every missing page from the current cache size up to position, so indices
            // always match positions. Example: with two cached pages, position 4 creates pages 2,
            // 3 and 4. New pages take the current color and stroke width.
            if (pageViews == null) {
                pageViews = new ArrayList<View>();
            }
            if (pageViews.size() <= position) {
                for (int ii = pageViews.size(); ii <= position; ii++) {
                    View v = inflater.inflate(R.layout.class_recorder_pager_item, container, false);
                    PageHolder h = new PageHolder();
                    h.image = (ImageView) v.findViewById(R.id.image);
                    h.doodleView = (DoodleView) v.findViewById(R.id.doodle);
                    h.doodleView.setColor(color);
                    h.doodleView.setStrokeWidth(strokeWidth);
                    v.setTag(h);
                    pageViews.add(v);
                }
            }
            return pageViews.get(position);
        }

        public void setStrokeWidth(float w) {
            // Stores the width for pages made later and applies it to every cached page.
            strokeWidth = w;
            if (pageViews != null && !pageViews.isEmpty()) {
                for (View v : pageViews) {
                    PageHolder h = (PageHolder) v.getTag();
                    h.doodleView.setStrokeWidth(w);
                }
            }
        }

        public void setColor(int color) {
            this.color = color;
            if (pageViews != null && !pageViews.isEmpty()) {
                for (View v : pageViews) {
                    PageHolder h = (PageHolder) v.getTag();
                    h.doodleView.setColor(color);
                }
            }
        }

        public void setPaths(ArrayList<String> paths) {
            // The list is stored, not copied; getCount and instantiateItem read from it.
            this.paths = paths;
        }

        public View getPageView(int position) {
            // Reads the cache directly, so position must already have been instantiated.
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only releases the image; the view stays in the container and in the cache, so its
            // drawing is kept for when the page comes back.
            View view = (View) object;
            PageHolder pageHolder = (PageHolder) view.getTag();
            ImageDisplayUtils.cancelDisplay(pageHolder.image);
            pageHolder.image.setImageBitmap(null);
        }

        @Override
        public int getCount() {
            return paths == null ? 0 : paths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = createPageView(container, position);
            // A cached view is added to the container only once; a view that is still attached is
            // reused as it is.
            if (null == v.getParent()) {
                container.addView(v);
            }
            PageHolder pageHolder = (PageHolder) v.getTag();
            ImageDisplayUtils.displayImage(pageHolder.image, paths.get(position));
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page uses its own view as the key object.
            return view == o;
        }

        public class PageHolder {
            public ImageView image;
            public DoodleView doodleView;
        }
    }

    // 录制计时器
    private class RecordCountDownTimer extends CountDownTimer {

        /**
         * Total length in ms, kept because onTick only receives the time left.
         */
        private long totalMillis;

        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis = millisInFuture;
        }

        @Override
        public void onFinish() {
            // Shows the full 10'00" and stops with publishing, the same as a confirmed stop
            // button.
            String text = String.format("%02d'%02d\"", 10, 0);
            timeView.setText(text);
            stopRecording(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the elapsed time to whole seconds. Example: 485400 ms left of 600000 gives
            // 114.6, rounded to 115 s, shown as 01'55".
            int seconds = Math.round((totalMillis - millisUntilFinished) / (float) TIME_SCALE);
            int minute = seconds / 60;
            int second = seconds % 60;
            String text = String.format("%02d'%02d\"", minute, second);
            timeView.setText(text);

            // Warnings fire only in the last minute: at 09'00" the one-minute toast, and from
            // 09'50" each tick sends 60 - second seconds left, so 09'55" gives 5.
            if (minute == MAX_RECORD_MINUTES - 1) {
                if (second == 0) {
                    handler.sendEmptyMessage(MSG_CLASS_RECORDER_ONE_MINUTES);

                } else if (second >= 50) {
                    handler.obtainMessage(3, 60 - second, 0).sendToTarget();
                }
            }
        }
    }

}
