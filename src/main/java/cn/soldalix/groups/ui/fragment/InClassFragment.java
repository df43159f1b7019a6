/*
 * Runs the in-class interactive lesson screen from a cached message list: onCreate reads the
 * arguments, onViewCreated binds the views, and onActivityCreated filters the cached messages into
 * lesson items and builds one pager page per usable item (exercise, image, web, video or audio).
 * The user whose id equals the message sender is the creator; the creator's actions (page turns,
 * doodles, screen control, score changes, photo insertion) are queued as network sends on
 * PainterManager via submitTask. Incoming class events reach VcBroadcastReceiver as local
 * broadcasts, are checked against msgId, and are posted to uiHandler as numbered messages that
 * handleMessage runs on the main thread. The fields messages, pageFragments, pagerAdapter and
 * chapterAdapter are shared by these paths and are changed together when a photo page is inserted.
 * onDestroyView unregisters both receivers, quits the creator thread and dismisses every dialog.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.architecture.vclib.ClassPraxisFragment;
import cn.soldalix.architecture.vclib.PraxisResultDialog;
import cn.soldalix.architecture.vclib.StudentInClassPraxisFragment;
import cn.soldalix.architecture.vclib.doubleteacher.OnlineCheckDialog;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MediaDownloadManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.UrlInfoManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.InClassOnlineUsers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.FragmentListPagerAdapter;
import cn.soldalix.groups.ui.adapter.ImagePagerAdapter;
import cn.soldalix.groups.ui.adapter.MemberGridAdapter;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PaintPanelView;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.VcClassPaletteView;
import cn.soldalix.groups.ui.view.VcDoodleView;
import cn.soldalix.groups.ui.view.video.IjkVideoView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DomainUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 手机互动教学
 */
@FragmentName("InClassFragment")
public class InClassFragment extends BaseResponseFragment implements
        Handler.Callback,// 数据处理回调
        ViewPager.OnPageChangeListener,// 课件滑动回调
        View.OnClickListener,// 点击回调
        ClassPraxisFragment.ResultCallback,// 习题响应回调
        PaintPanelView.OnPaintChangeListener,// paint改变
        VcClassPaletteView.OnPaletteClickListener,// 功能菜单点击回调
        VcDoodleView.DrawListener,// 涂鸦view回调
        OptionsDialog.OnItemSelectListener,// 返回、举手 dialog回调
        BackPressHandler, // 返回事件处理回调
        ImagePicker.PathListener,// 图片获取回调
        ImagePicker.UploadListener,// 图片上传回调
        IMediaPlayer.OnCompletionListener,// 视频播放回调
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener {

    /**
     * 在线人员
     */
    private View onlineRootView;
    /**
     * Online head count. Set at start from vcService.getOnlineCount() and later by handler message
     * 1; hidden while the chapter bar is shown.
     */
    private TextView membersCountView;

    /**
     * VC 本地广播接收
     */
    private VcBroadcastReceiver vcReceiver;

    /**
     * Created in onActivityCreated on the main thread with this fragment as its callback, so each
     * broadcast forwarded through it runs in handleMessage on the UI thread. The receivers test it
     * for null because onActivityCreated can return before creating it.
     */
    private Handler uiHandler;

    /**
     * 打开涂鸦toolbar
     */
    private View openToolbarView;

    /**
     * Looked up lazily the first time the doodle popup opens; onDoodleClick treats null as "popup
     * never opened" and falls back to a red, small brush.
     */
    private PaintPanelView paintPanel;

    /**
     * Created only on the creator path of onActivityCreated. It is used to load lesson members,
     * both at start and when the online-user list arrives with no cached member file.
     */
    private VcManager groupLogic;

    /**
     * Background thread started only for the creator and quit in onDestroyView.
     */
    private HandlerThread creatorThread;

    /**
     * Handler bound to creatorThread's looper with this fragment as callback, so any message sent
     * to it runs handleMessage off the main thread.
     */
    private Handler creatorHandler;

    /**
     * 群成员
     */
    private List<GroupRelationInfo> groupRelations;

    /**
     * Created once by showRollCall and reused for every roll call; cleared in onDestroyView.
     */
    private CustomDialog rollCallDialog;// 点名Dialog

    /**
     * 教师端的翻页按钮
     */
    private View prevView;
    /**
     * The prev and next arrows are shown only while the doodle bar is open, and are enabled only
     * when the neighbouring page is a photo.
     */
    private View nextView;

    /**
     * 荣誉勋章
     */
    private View medalView;

    /**
     * 点赞背景
     */
    private ScaleFixedImageView backgroundImage;

    /**
     * 点赞头像
     */
    private ImageView avatarImage;

    /**
     * 点赞人名字
     */
    private TextView nameText;

    /**
     * 点赞内容
     */
    private TextView contentText;

    /**
     * 涂鸦相关操作
     */
    private PaintPanelView.Color paintColor;
    /**
     * Current brush width. Together with paintColor it is read by updateDoodlePaint and
     * updateDoodleFragment.
     */
    private PaintPanelView.Size paintSize;
    /**
     * Brush settings sent with every finished stroke in onStrokeEnd. Rebuilt from paintColor and
     * paintSize by updateDoodlePaint, and overwritten by remote creator doodles in handler case 7.
     */
    private WhiteboardMessage.Paint doodleSetting;

    /**
     * Read from the arguments with -1 as the default when the key is missing.
     */
    private int fromWhere;

    /**
     * Registered on the Activity with Context.registerReceiver, not on LocalBroadcastManager. It
     * is non-null only while registered.
     */
    private PraxisSubmitReceiver praxisReceiver;

    // 当前item fragment
    private StudentInClassPraxisFragment currentPage;

    /**
     * 举手view
     */
    private View raiseHandRootView;

    /**
     * Option 1 sends the raise-hand code; option 2 only closes the dialog.
     */
    private OptionsDialog raiseHandDialog;

    /**
     * 获得的勋章
     */
    private List<CategoryResp.Category> medalCategories;

    /**
     * Receives one 45dp square icon for each medal awarded to this user.
     */
    private LinearLayout evaluateRoot;

    /**
     * Hint shown when a medal is added and hidden by the evaluate_close button.
     */
    private View evaluateHint;

    /**
     * 加分模式
     */
    private boolean challengerMode;

    /**
     * 分组比分
     */
    private TextView greenScoreText;
    /**
     * Shows the red total through a format string; the green total is shown as a bare number.
     */
    private TextView redScoreText;
    // 加分模式布局，默认隐藏
    private View challengerModeRoot;

    /**
     * Comes from the arguments or, if that is empty, from the member database. The value "2"
     * builds ClassPraxisFragment pages instead of student pages, ignores online checks and may
     * open the result panel.
     */
    private String userType;

    /**
     * 习题结果dialog
     */
    private PraxisResultDialog analysisPanel;

    /**
     * Passed on to exercise pages and to the online-users screen. The value "1269" also sets up
     * the inline video view in onViewCreated.
     */
    private String messageType;

    /**
     * 视频相关处理
     */
    private IjkVideoView videoView;

    /**
     * Retry button shown by onError; tapping it reloads videoPath.
     */
    private View resetVideoView;

    /**
     * 在线检测dialog
     */
    private OnlineCheckDialog answerDialog;

    /**
     * Last non-empty path handed to playVideo, kept so the retry button can reload it.
     */
    private String videoPath;

    /**
     * Shows the remaining seconds of the raise-hand cooldown.
     */
    private TextView raiseHandTimeText;

    /**
     * Read from the argument key "messaeg_from_user_id". If it is empty, onActivityCreated closes
     * the screen; if it equals the current user, this user is the creator.
     */
    private String messageFromUserId;

    /**
     * Backing list of pagerAdapter. insertMessage adds to it and then builds a new adapter,
     * because the adapter is made from this list.
     */
    private ArrayList<Fragment> pageFragments;

    /**
     * 20 second countdown with 1 second ticks. It is created on the first raise-hand broadcast a
     * student receives and restarted on each later one.
     */
    private RaiseHandTimer raiseHandTimer;

    private View handDisplayView;// 举手人头像

    private TextView handPersonText;// 举手人数文本

    private View handMembersDetailView;// 举手人员详情

    /**
     * Grid in the hand-raise detail panel; refreshHandMembers sets its column width from the
     * number of raised hands.
     */
    private MembersGridView memberGrid;

    /**
     * Both this button and quitSwitchButton send the current screenControlState.
     */
    private Button allowQuitButton;

    /**
     * The creator's screen-control toggle. Its icon is switched by toggleScreenControl.
     */
    private ImageView quitSwitchButton;

    /**
     * Hidden for students at start. Shown when a select-student push (mode "21") names this user,
     * and hidden again once that user's photo has been pushed.
     */
    private ImageView pickImageButton;

    private View switchTitleBar;

    /**
     * Lesson timer area. Only the creator sees it; it is hidden for students in onActivityCreated.
     */
    private View timerRootView;// 下课时间布局

    /**
     * 统计时间
     */
    private Chronometer timerView;

    /**
     * 上传回调后相关动作参数
     */
    private WhiteboardMessage pendingData;

    /**
     * 是否推屏
     */
    private boolean canPushScreen;

    /**
     * Number of distinct users who raised a hand. It goes up only for ids not yet in handUserIds
     * and drops to 0 when the panel is cleared.
     */
    private int handCount;

    /**
     * Kept in step with handUserIds: a user is appended to both lists or to neither.
     */
    private List<User> handUsers;

    /**
     * 举手人员ID
     */
    private List<String> handUserIds;

    /**
     * Created on the first refreshHandMembers call and given the current handUsers list on each
     * call.
     */
    private MemberGridAdapter memberAdapter;

    /**
     * Creator tool bar. It holds the open-doodle button, the doodle bar and the paint anchor.
     */
    private VcClassPaletteView palettePanel;

    /**
     * Focusable popup with the brush panel. It is built on first use and reused after that.
     */
    private PopupWindow doodlePopup;

    private View doodlePanelView;

    /**
     * 提交答案view
     */
    private View submitView;

    /**
     * Created by getImageUploader on first use and released in onDestroyView.
     */
    private ImagePicker imageUploader;// 图片上传

    /**
     * Holds item 3 (back to the previous screen) and item 4 (end the lesson); onItemSelected
     * handles both.
     */
    private OptionsDialog backDialog;

    /**
     * 结束课堂Dialog
     */
    private CustomDialog endClassDialog;

    /**
     * Shown while a screen-control code is sent. It is dismissed when the control-screen broadcast
     * arrives as handler message 14.
     */
    private ProgressDialog screenControlDialog;

    /**
     * Shown while the online list is requested with code 7. It is dismissed by handler messages 9
     * or 10, or by a failed member response 7431, and its showing state decides whether those
     * replies open the online-users screen.
     */
    private ProgressDialog onlineUsersDialog;

    private View titleBar;

    /**
     * On a student's screen this is hidden while the creator has screen control "off" and shown
     * again for any other value.
     */
    private View titleLeftButton;

    /***
     * 课件翻页控制
     */
    private NoScrollViewPager pager;

    /**
     * 课件缩略图列表
     */
    private RecyclerView chapterBar;

    /**
     * 蒙版
     */
    private View maskView;

    /**
     * 消息列表缓存文件名
     */
    private String cacheFileName;

    /**
     * Chapter strip adapter with a spacer header and footer, so page index N sits at adapter
     * position N + 1.
     */
    private MessageAdapter chapterAdapter;

    /**
     * Lesson items kept from the cache. The creator's insertMessage adds inserted photos to this
     * list.
     */
    private List<Message> messages;

    /**
     * 课件翻页adapter
     */
    private FragmentListPagerAdapter pagerAdapter;

    private String groupNumber;
    private String groupName;
    private String groupId;
    private String groupType;

    /**
     * True when messageFromUserId equals the current user; set once in onActivityCreated.
     */
    private boolean isCreator;

    /**
     * Id of the lesson message. VcBroadcastReceiver drops every broadcast whose msgId differs, and
     * every outgoing send carries it.
     */
    private String msgId;

    /**
     * Set by the first exitClass call so later calls do nothing.
     */
    private boolean isExiting;

    /**
     * PainterManager singleton. submitTask runs the outgoing sends away from the caller, and
     * getOnlineCount seeds the member counter.
     */
    private PainterManager vcService;

    /**
     * Size of the largest 16:9 box that fits the display. computeVideoSize fills it; image pages
     * use it as their size and doodle strokes are sent with it.
     */
    private int photoWidth;
    private int photoHeight;

    /**
     * Index of the page last selected; the submit broadcast handler and chapter taps compare
     * against it.
     */
    private int currentPageIndex = 0;

    /**
     * "1" for the creator, otherwise "0"; sent with every lesson command.
     */
    private String role = "0";

    /**
     * The state the next screen-control tap will send. toggleScreenControl sets it to the opposite
     * of the state just received.
     */
    private String screenControlState = "off";

    /**
     * Set before a page change caused by a remote command or an insertion, so that onPageSelected
     * does not send that change back as the creator's own page turn. onPageSelected clears it
     * every time.
     */
    private boolean pendingPageSync = false;

    /**
     * 暂停视频
     */
    private void pauseVideo() {
        // Does nothing when the inline video view was never set up, which happens unless
        // messageType is "1269".
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    /**
     * Column width follows the number of raised hands: 1 uses the max width, 2 the medium width
     * with no spacing, 3 the min width, and 4 or more a generic item margin. The horizontal
     * spacing set first is replaced by 0 in the two-user case.
     */
    private void refreshHandMembers() {
        if (memberAdapter == null) {
            memberAdapter = new MemberGridAdapter(getActivity());
        }
        memberAdapter.setUsers(handUsers);
        // Callers check handUsers for null before calling; with an empty list the grid keeps its
        // previous sizing.
        if (!handUsers.isEmpty()) {
            memberGrid.setHorizontalSpacing(getResources()
                    .getDimensionPixelOffset(R.dimen.vc_hand_view_horizontal_space));
            if (handUsers.size() == 1) {
                memberGrid.setColumnWidth(getResources()
                        .getDimensionPixelOffset(R.dimen.vc_hand_view_max_width));
            } else if (handUsers.size() == 2) {
                memberGrid.setHorizontalSpacing(0);
                memberGrid.setColumnWidth(getResources()
                        .getDimensionPixelOffset(R.dimen.vc_hand_view_med_width));
            } else if (handUsers.size() == 3) {
                memberGrid.setColumnWidth(getResources()
                        .getDimensionPixelOffset(R.dimen.vc_hand_view_min_width));
            } else {
                memberGrid.setColumnWidth(getResources()
                        .getDimensionPixelOffset(R.dimen.pref_item_course_margin_left));
            }
        }
        memberGrid.setMembers(memberAdapter);
    }

    /**
     * 解绑 VC 订阅
     */
    private void unregisterVcReceiver() {
        // Keeps the receiver object, so registerVcReceiver can register the same instance again
        // after a push-screen activity returns.
        if (vcReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(vcReceiver);
        }
    }

    /**
     * 注册 VC 订阅
     */
    private void registerVcReceiver() {
        // Builds a fresh filter each time. The online-person action is added only for the creator
        // and the roll-call action only for students; every other action is shared.
        if (vcReceiver == null) {
            vcReceiver = new VcBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();

        if (isCreator) {
            filter.addAction("cn.soldalix.yjl.ly.action.VC_ONLINE_PERSON");
        } else {
            filter.addAction("cn.soldalix.yjl.ly.action.VC_ROLL_CALL");
        }
        filter.addAction("cn.soldalix.yjl.ly.action.ACTION_VC_PUSH_SCREEN");
        filter.addAction("cn.soldalix.yjl.ly.action.VC_LEAVE");
        filter.addAction("cn.soldalix.yjl.ly.action.VC_DOODLE");
        filter.addAction("cn.soldalix.yjl.ly.action.VC_CLEAN");
        filter.addAction("cn.soldalix.yjl.ly.action.ACTION_CONTROL_SCREEN");
        filter.addAction("cn.soldalix.yjl.ly.action.ACTION_EVALUATION_OF_THE_MEDAL");
        filter.addAction("cn.soldalix.yjl.ly.action.PAISE_HAND");
        filter.addAction("cn.soldalix.yjl.ly.action.ACTION_INSERT_PHOTO");
        filter.addAction("cn.soldalix.yjl.ly.action.VC_DISPATCH");
        filter.addAction("cn.soldalix.yjl.ly.action.ACTION_ATTENDANCE");
        filter.addAction("cn.soldalix.yjl.ly.action.ACTION_SELECT_STU_PUSH");
        filter.addAction("cn.soldalix.yjl.ly.action.SYNCHRONIZATION_ANSWER_LIST");
        filter.addAction("cn.soldalix.yjl.ly.action.SYNCHRONIZATION_TEAM_SCORE");
        filter.addAction("cn.soldalix.yjl.ly.action.SHOW_EXPLAIN");
        filter.addAction("cn.soldalix.yjl.ly.action.SYNCHRONIZATION_QUESTION_INFO");
        filter.addAction("cn.soldalix.yjl.ly.action.START_ANSWER");
        filter.addAction("cn.soldalix.yjl.ly.action.DISPLAY_PRAXIS_RESULT");
        filter.addAction("cn.soldalix.yjl.ly.action.CHANGE_DISPLAY_LINE");
        filter.addAction("cn.soldalix.yjl.ly.action.ONLINE_CHECK");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(vcReceiver, filter);
    }

    /**
     * 取消涂鸦面板
     */
    private void dismissDoodlePopup() {
        if (doodlePopup != null && doodlePopup.isShowing()) {
            doodlePopup.dismiss();
        }
    }

    /**
     * 提交按钮避开举手按钮
     */
    private void adjustSubmitPadding() {
        // Returns early when no exercise page is current, because the submit button only applies
        // to those pages.
        if (currentPage == null) {
            return;
        }

        if (submitView != null && submitView.getVisibility() == View.VISIBLE) {
            // Measures the raise-hand view with unspecified specs to get its natural width even if
            // it has not been laid out. For example, a 120px view and 10dp = 30px gives a right
            // padding of 120 / 2 - 30 = 30px.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            raiseHandRootView.measure(widthSpec, heightSpec);
            int paddingRight = raiseHandRootView.getMeasuredWidth() / 2 -
                    KeyboardUtils.dpToPx(getActivity(), 10.0F);
            submitView.setPadding(KeyboardUtils.dpToPx(getActivity(), 10.0F), 0,
                    paddingRight, 0);
        }
    }

    /**
     * 获取当前习题页面，并更新提交按钮
     */
    private StudentInClassPraxisFragment getPageFragment(int pos, ArrayList<Fragment> fragments) {
        // Besides returning the exercise page at pos, this sets the submit button: visible when
        // the answer is not yet submitted, gone when it is or when the page is not an exercise.
        // With no adapter or no pages the button is left unchanged and null is returned.
        if (pagerAdapter != null && !fragments.isEmpty()) {
            Fragment temp = pagerAdapter.getItem(pos);
            if (temp instanceof StudentInClassPraxisFragment) {
                StudentInClassPraxisFragment task = (StudentInClassPraxisFragment) temp;
                // Refreshes the page's submit state before reading submitted, so the button
                // matches the page as it is now.
                task.refreshSubmitState();
                if (!task.submitted) {
                    if (submitView != null) {
                        submitView.setVisibility(View.VISIBLE);
                    }
                    return task;
                }
                if (submitView != null) {
                    submitView.setVisibility(View.GONE);
                }
                return task;
            }
            if (submitView != null) {
                submitView.setVisibility(View.GONE);
            }
        }
        return null;
    }

    /**
     * 根据当前页是否为图片更新涂鸦状态
     */
    private void updateDoodleForMessage(int position, Message message) {
        // Photo pages allow push-screen and show the open-doodle button. While the doodle bar is
        // open the pager is locked and only the arrows move between photo pages; any other page
        // unlocks swiping and hides the doodle button.
        if (isPhotoMessage(message)) {
            canPushScreen = true;
            ensureDoodleOpen();
            if (palettePanel != null) {
                palettePanel.getOpenDoodleView().setVisibility(View.VISIBLE);
            }
            if (palettePanel != null && palettePanel.getDoodleBarView().getVisibility() == View.VISIBLE) {
                pager.setNoScroll(true);
                updateChapterArrows(position);
            } else {
                pager.setNoScroll(false);
            }

        } else {
            canPushScreen = false;
            if (palettePanel != null) {
                palettePanel.getOpenDoodleView().setVisibility(View.GONE);
            }
            pager.setNoScroll(false);
        }
    }

    /**
     * 视频初始化
     */
    private void initVideoView(View view) {
        // Called only when messageType is "1269". The retry button is wired here because onError
        // shows it.
        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setKeepScreenOn(true);
        resetVideoView = view.findViewById(R.id.reset_video);
        resetVideoView.setOnClickListener(this);
    }

    /**
     * 添加获得的勋章
     */
    private void addMedalCategory(CategoryResp.Category category) {
        // Each medal becomes a 45dp square icon loaded from the category logo, and the medal hint
        // is shown.
        int childWidth = KeyboardUtils.dpToPx(getActivity(), 45.0F);
        ImageView child = new ImageView(getActivity());
        evaluateRoot.addView(child, childWidth, childWidth);
        ImageDisplayUtils.displayImage(child, category.getLogo());

        setEvaluateVisible(true);
    }

    /**
     * Ignored unless the response code is 1 and it has messages. A null entry or an entry without
     * an id ends the scan, so entries after it are not processed.
     */
    private void handleHistoryMessages(MessageListResp resp) {
        if (resp == null || resp.getCode() != 1) {
            return;
        }

        List<Message> list = resp.getMessages();

        if (list == null || list.isEmpty()) {
            return;
        }

        for (Message message : list) {
            if (message == null || message.getId() == null) {
                return;
            }

            // Items from source "2" whose parent id matches this lesson, compared as strings
            // ignoring case, become new pages through insertMessage.
            if ("2".equals(message.getSource()) && message.getParentId() != null
                    && StringUtils.isSameIgnoreCase(msgId, String.valueOf(message.getParentId()))) {
                insertMessage(message);
                continue;
            }
            // A type "1073" entry for this lesson itself has its stored summary written back into
            // the group's message content record.
            if (!StringUtils.isEmpty(message.getType()) && "1073".equals(message.getType())
                    && StringUtils.isSameIgnoreCase(msgId, String.valueOf(message.getId()))
                    && !StringUtils.isEmpty(groupNumber)) {
                Uri uri = MessageManager.getMessagesUri(groupNumber);
                if (uri != null) {
                    ContentQueries.BaseRecord.updateContent(getActivity(), uri, msgId,
                            getUserId2(), message.getSummary());
                }
            }
        }
    }

    /**
     * Stores the sender as a User and counts them once per user id. The label shows the count
     * format when more than one hand is up, otherwise the sender's name; the grid is refreshed
     * only while its detail panel is open.
     */
    private void addHandUser(WhiteboardMessage message) {
        if (message != null && message.getUserId() != null) {
            if (handUsers == null) {
                handUsers = new ArrayList<User>();
            }
            if (handUserIds == null) {
                handUserIds = new ArrayList<String>();
            }
            User user = new User();
            user.setName(StringUtils.nullToEmpty(message.getUserName()));
            user.setAvatar(message.getAvatar());
            user.setUserId(message.getUserId());
            if (!handUserIds.contains(String.valueOf(user.getUserId()))) {
                handUserIds.add(String.valueOf(user.getUserId()));
                handUsers.add(user);
                handCount++;
            }

            if (handDisplayView != null) {
                if (handDisplayView.getVisibility() != View.VISIBLE) {
                    handDisplayView.setVisibility(View.VISIBLE);
                }
            }
            if (handCount > 1) {
                handPersonText.setText(getString(R.string.duty_person_fmt, handCount));
            } else {
                handPersonText.setText(StringUtils.nullToEmpty(message.getUserName()));
            }
            if (handUsers != null && handMembersDetailView != null) {
                if (handMembersDetailView.getVisibility() == View.VISIBLE) {
                    refreshHandMembers();
                    memberGrid.refresh();
                }
            }
        }
    }

    /**
     * 选择学生推屏
     */
    private void sendSelectedStudents(final ArrayList<String> tus) {
        // The send runs on vcService's task queue. tus can be null when none of the chosen users
        // had an id.
        vcService.submitTask(new Runnable() {
            @Override
            public void run() {
                vcService.sendIdList(msgId, role, tus);
            }
        });
    }

    /**
     * 涂鸦状态更改
     */
    private void updateDoodleFragment(boolean reset, int position) {
        // For the creator, an image page that is already added gets drawing enabled only while the
        // doodle bar is visible, with the current brush and this fragment as the stroke listener.
        // Students can only have strokes cleared. With reset, the page's strokes are wiped.
        if (isCreator) {
            Fragment f = pagerAdapter.getItem(position);
            if (f.isAdded() && f instanceof InClassImageFragment) {
                InClassImageFragment imageFragment = (InClassImageFragment) f;
                imageFragment.configureDoodle(palettePanel.getDoodleBarView() != null
                        && palettePanel.getDoodleBarView().getVisibility() == View.VISIBLE, paintColor, paintSize, this);
                if (reset) {
                    imageFragment.clearDoodle();
                }
            }
        } else {
            if (reset) {
                Fragment f = pagerAdapter.getItem(position);
                if (f.isAdded() && f instanceof InClassImageFragment) {
                    ((InClassImageFragment) f).clearDoodle();
                }
            }
        }
    }

    /**
     * 是否为图片消息
     */
    private boolean isPhotoMessage(Message message) {
        // Callers must pass a message with at least one media entry when its type is "1100" or
        // "1101"; the cache filter in onActivityCreated makes sure of this. Type "1047" stops at
        // the first test and never touches the media list.
        String type = message.getType();
        return ("1100".equals(type) || "1101".equals(type))
                && "photo".equals(message.getMedias().get(0).getType());
    }

    /**
     * 更新前后翻页按钮
     */
    private void updateChapterArrows(int current) {
        // Reads the neighbours from messages by pager index. An arrow is enabled only when its
        // neighbour exists and is a photo, so at index 0 the prev arrow is always disabled.
        boolean hasPrev = false;
        boolean hasNext = false;
        Message message = null;

        // Prev
        if (current > 0) {
            message = messages.get(current - 1);
            hasPrev = isPhotoMessage(message);
        }

        // Next
        if (current < messages.size() - 1) {
            message = messages.get(current + 1);
            hasNext = isPhotoMessage(message);
        }

        prevView.setEnabled(hasPrev);
        nextView.setEnabled(hasNext);
    }

    /**
     * Inflates the panel and builds the popup once. The empty BitmapDrawable background together
     * with outside-touchable lets a tap outside close it. The panel's current color and size are
     * copied into the fields and doodleSetting before the popup is shown centered over the
     * anchor's window.
     */
    private void showDoodlePopup(View anchor) {
        if (anchor != null) {
            if (doodlePanelView == null) {
                doodlePanelView = LayoutInflater.from(getActivity()).inflate(R.layout.in_class_doodle_panel_new_view, null);
            }
            if (doodlePopup == null) {
                doodlePopup = new PopupWindow(doodlePanelView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }
            doodlePopup.setBackgroundDrawable(new BitmapDrawable());
            doodlePopup.setOutsideTouchable(true);

            if (paintPanel == null) {
                paintPanel = (PaintPanelView) doodlePanelView.findViewById(R.id.more_panel);
            }
            paintPanel.setCallback(this);
            paintColor = paintPanel.getColor();
            paintSize = paintPanel.getSize();
            updateDoodlePaint();
            doodlePopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Only types "1100"/"1101" with one of the five known media types are accepted. With no page
     * given, the item goes right after the current page: on page 2 it is inserted at index 3.
     */
    private void insertMessage(Message message) {
        String type = message.getType();
        if ("1100".equals(type) || "1101".equals(type)) {
            List<Media> mediaList = message.getMedias();
            if (mediaList == null || mediaList.isEmpty()) {
                return;
            }
            Media media = mediaList.get(0);
            if (media == null) {
                return;
            }
            String mediaType = media.getType();
            if ("photo".equals(mediaType) || "url".equals(mediaType) || "video".equals(mediaType)
                    || "audio".equals(mediaType) || "file".equals(mediaType)) {

                Integer page = message.getPage();
                if (page == null) {
                    page = getCurrentItem() + 1;
                }

                // For the creator, the message list and chapter strip are updated for every
                // accepted media type. Only photos also get a pager fragment below.
                if (isCreator && messages != null) {
                    messages.add(page, message);
                    chapterAdapter.setMessages(messages);
                    chapterAdapter.notifyDataSetChanged();
                }
                if ("photo".equals(mediaType)) {
                    InClassImageFragment imageFragment = new InClassImageFragment();
                    imageFragment.setUrl(ServerUrls.resolveFileUrl(media.getPath()));
                    imageFragment.setThumbUrl(ServerUrls.toThumbUrl(media.getPath()));

                    String mediaString = GsonUtil.getGson().toJson(media);
                    if (!StringUtils.isEmpty(mediaString)) {
                        imageFragment.setMediaJson(mediaString);
                    }
                    imageFragment.setWidth(photoWidth);
                    imageFragment.setHeight(photoHeight);
                    pageFragments.add(page, imageFragment);
                    // A new adapter is built because the fragment list changed size. The pager
                    // then jumps to the inserted page.
                    pagerAdapter = new FragmentListPagerAdapter(getFragmentManager(), pageFragments);
                    pager.setAdapter(pagerAdapter);
                    // If the pager is already on the target index, setCurrentItem fires no
                    // page-selected event. The flag must then stay false, or it would swallow the
                    // next real page turn.
                    pendingPageSync = page != pager.getCurrentItem();
                    pager.setCurrentItem(page);
                    if (isCreator) {
                        updateCurrentPage(page);
                    }
                }
            }
        }
    }

    /**
     * A person in the message opens or updates the dialog with that name. A message without a
     * person closes it. The dialog cannot be dismissed by the user except with its cancel button.
     */
    private void showRollCall(WhiteboardMessage message) {
        WhiteboardMessage.Person person = message.getPerson();
        if (person != null) {
            if (rollCallDialog == null) {
                rollCallDialog = UIAction.createDialog(getActivity());
                rollCallDialog.setMessageGravity(Gravity.CENTER);
                UIAction.configureNonCancelable(rollCallDialog);
                rollCallDialog.setTitle(R.string.in_class_roll_call);
                rollCallDialog.setBackgroundFromResources(getResources());

                rollCallDialog.setCenterMessage(true);

                rollCallDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.cancel), null);
            }
            rollCallDialog.setMessage(StringUtils.nullToEmpty(person.getName()));
            if (!rollCallDialog.isShowing()) {
                rollCallDialog.show();
            }
        } else {
            if (rollCallDialog != null && rollCallDialog.isShowing()) {
                rollCallDialog.dismiss();
            }
        }
    }

    /**
     * 学生端跟随老师推送的页面
     */
    private void showPagePushed(String info) {
        // A question position takes priority. The pager moves there and the exercise page gets the
        // raw info, and the method returns even when the position is out of range. Without a
        // question, the background index moves the pager only when it differs from the current
        // page and is within the adapter's count.
        if (!StringUtils.isEmpty(info)) {
            WhiteboardMessage whiteboardMessage = WhiteboardMessage.parse(info);
            if (whiteboardMessage != null) {
                WhiteboardMessage.Question question = whiteboardMessage.getQuestion();
                if (question != null) {
                    Integer pos = question.getPosition();
                    if (pos != null) {
                        if (pos >= 0 && pos < pagerAdapter.getCount()) {
                            pager.setCurrentItem(pos);
                            Fragment fragment = pagerAdapter.getItem(pos);
                            if (fragment instanceof StudentInClassPraxisFragment) {
                                ((StudentInClassPraxisFragment) fragment).handlePushInfo(info);
                            }
                        }
                        return;
                    }
                }
                WhiteboardMessage.Background background = whiteboardMessage.getBackground();
                if (background != null) {
                    Integer showPos = background.getIndex();
                    if (showPos != null && showPos != pager.getCurrentItem()) {
                        if (showPos >= 0 && showPos < pagerAdapter.getCount()) {
                            pager.setCurrentItem(showPos);
                        }
                    }
                }
            }
        }
    }

    /**
     * 选择页面
     */
    private void pageFragmentSelected(int position) {
        // Only web pages react to being shown.
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment != null && fragment instanceof InClassWebFragment) {
            ((InClassWebFragment) fragment).onPageShown();
        }
    }

    /**
     * Needs a non-empty id list. The message is kept in pendingData because the request 202 result
     * uses it to build the push-screen intent.
     */
    private void openOnlineUsers(WhiteboardMessage message) {
        if (message != null) {
            ArrayList<String> onlineIds = message.getUserIds();
            if (onlineIds == null || onlineIds.isEmpty()) {
                return;
            }
            if (onlineUsersDialog != null && onlineUsersDialog.isShowing()) {
                onlineUsersDialog.dismiss();
            }
            pendingData = message;
            Intent intent = InClassOnlineUsers.createIntent(getActivity(),
                    groupNumber, onlineIds, messageType);
            intent.putExtra("vc_is_can_push_screen", canPushScreen);
            intent.putExtra("group_name", groupName);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_type", groupType);
            intent.putExtra("msg_id", msgId);
            intent.putExtra("role", role);
            startActivityForResult(intent, 202);
        }
    }

    /**
     * For the creator, "off" sets the icon to "on" and the next state to "on"; any other non-empty
     * value does the reverse. For example, the startup call with "off" means the first tap sends
     * "on". Students only hide or show the back button. An empty value changes nothing.
     */
    private void toggleScreenControl(String controlStatus) {
        if (!StringUtils.isEmpty(controlStatus)) {
            if ("off".equals(controlStatus)) {
                if (!isCreator) {
                    titleLeftButton.setVisibility(View.GONE);
                } else {
                    quitSwitchButton.setImageResource(R.drawable.vc_switch_contral_screen_on);
                    screenControlState = "on";
                }
            } else {
                if (!isCreator) {
                    titleLeftButton.setVisibility(View.VISIBLE);
                } else {
                    quitSwitchButton.setImageResource(R.drawable.vc_swicth_contral_screen_off);
                    screenControlState = "off";
                }
            }
        }
    }

    /**
     * Same selection logic as onPageSelected, for page changes made here. Chapter strip positions
     * are page + 1 because of the header; highlighting works only on children already laid out and
     * needs at least two of them.
     */
    private void updateCurrentPage(int position) {
        this.currentPageIndex = position;
        if (isCreator) {
            updateDoodleForMessage(position, messages.get(position));
        }
        updateDoodleFragment(true, position);
        if (chapterBar != null) {
            int showPosition = position + 1;
            if (chapterAdapter != null) {
                chapterAdapter.setSelectedPosition(showPosition);
            }

            int count = chapterBar.getChildCount();

            if (count >= 2) {
                View first = chapterBar.getChildAt(0);
                View last = chapterBar.getChildAt(count - 1);
                int left = chapterBar.getChildLayoutPosition(first);
                int right = chapterBar.getChildLayoutPosition(last);

                // Center highlight
                if (showPosition >= left && showPosition <= right) {
                    for (int i = 0; i < count; i++) {
                        View child = chapterBar.getChildAt(i);
                        int childPosition = chapterBar.getChildLayoutPosition(child);
                        if (childPosition == showPosition) {
                            child.setSelected(true);
                        } else {
                            child.setSelected(false);
                        }
                    }

                    // Center adjust
                    if (showPosition == right) {
                        if (showPosition < chapterAdapter.getItemCount() - 1) {
                            chapterBar.scrollToPosition(showPosition + 1);
                        }
                    }
                }
                // Scroll to center
                else {
                    for (int i = 0; i < count; i++) {
                        View child = chapterBar.getChildAt(i);
                        if (child.isSelected()) {
                            child.setSelected(false);
                        }
                    }

                    // The target is off screen, so no child is highlighted and the strip scrolls
                    // to the item after it, or to the item itself when it is the last one before
                    // the end.
                    int c = chapterAdapter.getItemCount();
                    chapterBar.scrollToPosition(showPosition < (c - 1) ? showPosition + 1 : showPosition);
                }
            }
        }
    }

    /**
     * 结束课堂
     */
    private synchronized void exitClass(final boolean endInitiative) {
        // synchronized together with isExiting lets only the first call start the exit. The send
        // and the finish run on a new thread with a progress dialog that cannot be cancelled.
        if (!isExiting) {
            isExiting = true;
            showProgress(R.string.please_wait, false);
            new Thread() {
                @Override
                public void run() {
                    String role = "0";
                    if (isCreator) {
                        role = "1";
                    }

                    PainterManager vcm = PainterManager.getInstance(getActivity().getApplicationContext());
                    if (isCreator) {
                        vcm.sendLeaveNotice(msgId, role);
                    }

                    // Students broadcast the exit synchronously, so local receivers run before
                    // setResultAndFinish is called. The end_class_initiative extra is added only
                    // when the student chose to leave.
                    if (!isCreator) {
                        Intent i = new Intent("cn.soldalix.yjl.ly.action.VC_EXIT_DETAIL");
                        if (endInitiative) {
                            i.putExtra("end_class_initiative ", true);
                        }
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(i);
                    }
                    setResultAndFinish(new Intent());
                }
            }.start();
        }
    }

    /**
     * 前后一页是否为图片
     */
    private boolean hasPhotoAt(boolean forward) {
        // Used by the arrow buttons so they only move to a neighbouring photo page. At either end
        // of the list the neighbour is null and the result is false.
        int current = pager.getCurrentItem();
        Message message = null;
        if (forward) {
            if (current < messages.size() - 1) {
                message = messages.get(current + 1);
            }
        } else {
            if (current > 0) {
                message = messages.get(current - 1);
            }
        }

        return message != null && isPhotoMessage(message);
    }

    private void startTimer() {
        if (timerView != null) {
            timerView.start();
        }
    }

    /**
     * Stopping also resets the base to now, so a later start counts from zero.
     */
    private void stopTimer() {
        if (timerView != null) {
            timerView.stop();
            timerView.setBase(SystemClock.elapsedRealtime());
        }
    }

    /**
     * Registered only once, on the Activity's context, for the submit-success and has-submitted
     * actions.
     */
    private void registerPraxisReceiver() {
        if (praxisReceiver == null) {
            praxisReceiver = new PraxisSubmitReceiver(uiHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
            filter.addAction("cn.soldalix.yjl.ly.action.PRAXIS_HAS_SUBMITED");
            getActivity().registerReceiver(praxisReceiver, filter);
        }
    }

    private void unregisterPraxisReceiver() {
        if (praxisReceiver != null) {
            getActivity().unregisterReceiver(praxisReceiver);
            praxisReceiver = null;
        }
    }

    /**
     * 按16:9计算图片显示大小
     */
    private void computeVideoSize() {
        // The box starts at full screen height and is 16:9 wide; if that is too wide it is fitted
        // to the width. On 1080x1920 portrait: height 1920 gives width 3413, which is over 1080,
        // so the width becomes 1080 and the height 607.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxWidth = dm.widthPixels;
        int maxHeight = dm.heightPixels;
        float ratio = 16 / 9f;
        photoHeight = maxHeight;
        photoWidth = (int) (ratio * photoHeight);
        if (photoWidth > maxWidth) {
            photoWidth = maxWidth;
            photoHeight = (int) (photoWidth / ratio);
            if (photoHeight > maxHeight) {
                photoHeight = maxHeight;
            }
        }
    }

    /**
     * 页面 fragment加载
     */
    private void buildPages() {
        // Makes one page for each usable message, in order. position goes up at the end of an
        // iteration, so an entry that ends with continue (empty or unparsable exercise, audio or
        // video file) does not advance it. Exercise pages receive it as their position.
        pageFragments = new ArrayList<>(messages.size());
        int position = 0;
        for (Message m : messages) {
            String type = m.getType();
            if ("1047".equals(type)) {
                String text = m.getContent();
                if (StringUtils.isEmpty(text)) {
                    continue;
                }
                // Students whose userType is not "2" get the answering page. The creator and type
                // "2" users get ClassPraxisFragment, which needs parsable exercise text and
                // reports back through this fragment's callbacks.
                if (!isCreator && !"2".equals(userType)) {
                    StudentInClassPraxisFragment praxisFragment = new StudentInClassPraxisFragment();
                    Bundle args = new Bundle();
                    args.putString("msg_id", String.valueOf(m.getId()));
                    args.putString("group_number", groupNumber);
                    args.putString("text", text);
                    args.putString("parent_id", msgId);
                    args.putInt("position", position);
                    args.putString("group_name", groupName);
                    args.putBoolean("isChallengerMode", challengerMode);
                    args.putString("role", role);
                    args.putString("message_type", messageType);
                    args.putString("user_type", userType);
                    praxisFragment.setArguments(args);
                    pageFragments.add(praxisFragment);
                } else {
                    if (Praxis.parse(text) == null) {
                        continue;
                    }
                    Bundle args = new Bundle();
                    args.putString("group_number", groupNumber);
                    args.putString("text", text);
                    args.putString("msg_id", String.valueOf(m.getId()));
                    args.putString("parent_id", msgId);
                    args.putString("message_type", messageType);
                    args.putString("group_name", groupName);
                    args.putInt("position", position);
                    args.putString("user_type", userType);
                    args.putString("role", role);
                    args.putBoolean("isChallengerMode", challengerMode);
                    ClassPraxisFragment praxisFragment = new ClassPraxisFragment();
                    praxisFragment.setCallback(this);
                    praxisFragment.setArguments(args);
                    pageFragments.add(praxisFragment);
                }
            } else if ("1100".equals(type) || "1101".equals(type)) {
                // Only the first media entry decides the page type.
                Media media = m.getMedias().get(0);
                String mediaType = media.getType();
                if ("photo".equals(mediaType)) {
                    InClassImageFragment imageFragment = new InClassImageFragment();
                    String content = GsonUtil.getGson().toJson(media);
                    if (!StringUtils.isEmpty(content)) {
                        imageFragment.setMediaJson(content);
                    }
                    imageFragment.setUrl(ServerUrls.resolveFileUrl(media.getPath()));
                    imageFragment.setThumbUrl(ServerUrls.toThumbUrl(media.getPath()));
                    imageFragment.setWidth(photoWidth);
                    imageFragment.setHeight(photoHeight);
                    pageFragments.add(imageFragment);
                } else if ("url".equals(mediaType)) {
                    InClassWebFragment webFragment = new InClassWebFragment();
                    webFragment.setUrl(UrlInfoManager.getUrl(media.getPath()));
                    webFragment.setGroupId(groupNumber);
                    pageFragments.add(webFragment);
                } else if ("video".equals(mediaType)) {
                    InClassVideoFragment videoFragment = new InClassVideoFragment();
                    Bundle args = new Bundle(4);
                    args.putString("path", ServerUrls.resolveFileUrl(media.getPath()));
                    args.putString("file_id", media.getPath());
                    args.putString("title", media.getName());
                    args.putBoolean("finish_on_completion", false);
                    videoFragment.setArguments(args);
                    pageFragments.add(videoFragment);
                } else if ("audio".equals(mediaType)) {
                    InClassAudioFragment audioFragment = new InClassAudioFragment();
                    audioFragment.setMedia(media);
                    pageFragments.add(audioFragment);
                } else if ("file".equals(mediaType)) {
                    // A "file" entry becomes an audio or video page when its name matches those
                    // kinds; otherwise it is shown in the web page through the server's file
                    // viewer URL.
                    String name = media.getName();
                    if (Utility.isAudioFile(name)) {
                        InClassAudioFragment audioFragment = new InClassAudioFragment();
                        audioFragment.setMedia(media);
                        pageFragments.add(audioFragment);
                        continue;
                    }
                    if (Utility.isVideoFile(name)) {
                        InClassVideoFragment videoFragment = new InClassVideoFragment();
                        Bundle args = new Bundle(4);
                        args.putString("path", ServerUrls.resolveFileUrl(media.getPath()));
                        args.putString("file_id", media.getPath());
                        args.putString("title", media.getName());
                        args.putBoolean("finish_on_completion", false);
                        videoFragment.setArguments(args);
                        pageFragments.add(videoFragment);
                        continue;
                    }
                    InClassWebFragment webFragment = new InClassWebFragment();
                    webFragment.setUrl(ServerUrls.formatUrl("/commons/file/view/%1$s", new Object[]{media.getPath()}));
                    webFragment.setGroupId(groupNumber);
                    pageFragments.add(webFragment);
                }
            }
            position++;
        }

        pagerAdapter = new FragmentListPagerAdapter(getFragmentManager(), pageFragments);
        pager.setAdapter(pagerAdapter);

        // Posted because the pages are not attached until the pager lays out. The lookup of page 0
        // then also sets the submit button.
        pager.post(new Runnable() {
            @Override
            public void run() {
                currentPage = getPageFragment(0, pageFragments);
            }
        });
    }

    /**
     * 初始化底部章节按钮布局
     */
    private void initChapterBar() {
        // Spacer header and footer views pad both ends of the horizontal strip. Selected position
        // 1 is the first page, because the header takes position 0.
        if (chapterBar != null) {
            chapterBar.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            chapterAdapter = new MessageAdapter(getActivity(), getUserId2(), true);
            chapterAdapter.setItemLayout(R.layout.in_class_chapter_bar_item);
            chapterAdapter.setMessages(messages);
            chapterAdapter.setItemClickListener(this);
            View header = new View(getActivity());
            header.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.in_class_chapter_bar_padding_h));
            chapterAdapter.setHeaderView(header);
            View footer = new View(getActivity());
            footer.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.in_class_chapter_bar_padding_h));
            chapterAdapter.setFooterView(footer);
            chapterAdapter.setSelectedPosition(1);
            chapterBar.setAdapter(chapterAdapter);
        }
    }

    /**
     * 确保显示打开涂鸦按钮
     */
    private void ensureDoodleOpen() {
        if (palettePanel != null && palettePanel.getOpenDoodleView().getVisibility() != View.VISIBLE) {
            palettePanel.getOpenDoodleView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新画笔状态
     */
    private void updateDoodlePaint() {
        // Needs paintColor and paintSize to be set. The color is stored as a string and the size
        // as an Integer, the form sent with strokes.
        if (doodleSetting == null) {
            doodleSetting = new WhiteboardMessage.Paint();
        }
        doodleSetting.setColor(Utility.colorToString(paintColor.getColor()));
        doodleSetting.setSize(Integer.valueOf(paintSize.getSize()));
    }

    /**
     * 展示标题栏
     */
    private void showMainControls() {
        // Shows the title bar and online count and hides the mask and chapter strip;
        // hideMainControls does the reverse.
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
        if (switchTitleBar != null) {
            switchTitleBar.setVisibility(View.GONE);
        }
        maskView.setVisibility(View.GONE);
        if (chapterBar != null) {
            chapterBar.setVisibility(View.GONE);
        }
        if (membersCountView != null) {
            membersCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏标题栏
     */
    private void hideMainControls() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
        if (switchTitleBar != null) {
            switchTitleBar.setVisibility(View.VISIBLE);
        }
        maskView.setVisibility(View.VISIBLE);
        if (chapterBar != null) {
            chapterBar.setVisibility(View.VISIBLE);
        }
        if (membersCountView != null) {
            membersCountView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取图片上传工具
     */
    private ImagePicker getImageUploader() {
        // Created once, with this fragment as its callbacks. The output size passed here applies
        // to every later pick.
        if (imageUploader == null) {
            imageUploader = new ImagePicker(getActivity(), this, this,
                    this);
            imageUploader.setOutputSize(64, 45);
        }
        return imageUploader;
    }

    /**
     * 展示返回dialog
     */
    private void showBackDialog() {
        // Does nothing while the dialog is already showing.
        if (backDialog != null && backDialog.isShowing()) {
            return;
        }
        if (backDialog == null) {
            backDialog = new OptionsDialog(getActivity());
            backDialog.setItemListener(this);
            backDialog.addResItem(3, R.string.vc_back_to_previous);
            backDialog.addResItem(4, R.string.vc_end);
        }
        backDialog.show();
    }

    /**
     * 展示举手
     */
    private void showRaiseHandDialog() {
        if (raiseHandDialog != null && raiseHandDialog.isShowing()) {
            return;
        }
        if (raiseHandDialog == null) {
            raiseHandDialog = new OptionsDialog(getActivity());
            raiseHandDialog.setItemListener(this);
            raiseHandDialog.addResItem(1, R.string.vc_paise_hand_confirm);
            raiseHandDialog.addResItem(2, R.string.cancel);
        }
        raiseHandDialog.show();
    }

    private void restoreControls() {
        showMainControls();
    }

    @Override
    protected boolean isNotInMainHost() {
        return false;
    }

    @Override
    public void onBackCancelled() {
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.in_class, container, false);
    }

    /**
     * 打开/关闭涂鸦
     */
    @Override
    public void onDoodleClick(int id) {
        // Closing hides the bar and arrows, unlocks swiping and sends code 4, the same send as the
        // clear button. Local strokes are then wiped. Opening shows the tools, locks the pager on
        // the current photo and enables drawing without clearing.
        if (palettePanel.getDoodleBarView().getVisibility() == View.VISIBLE) {
            palettePanel.getDoodleBarView().setVisibility(View.INVISIBLE);
            palettePanel.getOpenDoodleView().setBackgroundResource(R.drawable.bg_vc_tittle_view);
            prevView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
            dismissDoodlePopup();
            pager.setNoScroll(false);
            vcService.submitTask(new Runnable() {
                @Override
                public void run() {
                    vcService.sendCode4(msgId, role);
                }
            });
            updateDoodleFragment(true, pager.getCurrentItem());
        } else {
            palettePanel.getDoodleBarView().setVisibility(View.VISIBLE);
            palettePanel.getOpenDoodleView().setBackgroundResource(R.drawable.bg_vc_paint_view);
            prevView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.VISIBLE);
            // If the brush popup was never opened, the brush falls back to red and small so
            // doodleSetting is not null for the first stroke.
            if (paintPanel == null) {
                paintColor = PaintPanelView.Color.RED;
                paintSize = PaintPanelView.Size.SMALL;
                updateDoodlePaint();
            }
            pager.setNoScroll(true);
            updateChapterArrows(pager.getCurrentItem());
            updateDoodleFragment(false, pager.getCurrentItem());
        }
    }

    @Override
    public void onScoresChanged(int teamRed, int teamGreen) {
        // Used only in challenger mode. The new totals are shown here and sent to the others as a
        // red/green pair.
        if (challengerMode) {
            greenScoreText.setText(String.valueOf(teamGreen));
            redScoreText.setText(getString(R.string.praxis_red_group_total_score, teamRed));
            vcService.sendIntPairInfo(teamRed, teamGreen, msgId);
        }
    }

    @Override
    public void onDataReturned(Intent data) {
        final String text = data.getStringExtra("text");
        // A missing team type is sent as -1. Nothing is sent when the text is empty.
        final int teamType = data.getIntExtra("team_type", -1);
        if (!StringUtils.isEmpty(text)) {
            data.getBooleanExtra("is_in_class_attendance", false);
            vcService.submitTask(new Runnable() {
                @Override
                public void run() {
                    vcService.sendCodeWithValue(msgId, role, text, "11", teamType);
                }
            });
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        // The response can arrive after the fragment is detached, so it is dropped then.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 7431: {
                GroupResp resp = (GroupResp) response.getData();
                // On success an empty list stands in for a missing one. If the online-users
                // progress dialog is still up, the message kept as the request extra opens the
                // online-users screen.
                if (resp != null && resp.getCode() == 1) {
                    groupRelations = resp.getGroupRelations();
                    if (groupRelations == null) {
                        groupRelations = new ArrayList<>();
                    }
                    if (onlineUsersDialog != null && onlineUsersDialog.isShowing()) {
                        VcManager.VcParams requestData = (VcManager.VcParams) request.getData();
                        if (requestData.getExtra() instanceof WhiteboardMessage) {
                            openOnlineUsers((WhiteboardMessage) requestData.getExtra());
                        }
                    }
                    break;
                }
                // On failure the waiting dialog is closed, so the user is not left at the spinner.
                if (onlineUsersDialog != null && onlineUsersDialog.isShowing()) {
                    onlineUsersDialog.dismiss();
                }
                break;
            }
            default:
                super.onResponse(response);
                break;
        }
    }

    /**
     * 画笔颜色改变通知
     */
    @Override
    public void onColorChanged(PaintPanelView panel, PaintPanelView.Color color) {
        // Each brush change is applied to the current page and to the settings sent with strokes.
        paintColor = color;
        updateDoodleFragment(false, pager.getCurrentItem());
        updateDoodlePaint();
    }

    /**
     * 画笔粗细改变通知
     */
    @Override
    public void onSizeChanged(PaintPanelView panel, PaintPanelView.Size size) {
        paintSize = size;
        updateDoodleFragment(false, pager.getCurrentItem());
        updateDoodlePaint();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        final int id = item.getId();

        // The same callback serves both option dialogs, so the dialog instance tells which one
        // fired before the item id is checked.
        if (dialog == raiseHandDialog) {
            // 确认举手
            if (id == 1) {
                vcService.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        vcService.sendCode12(msgId, role, getUserId2());
                    }
                });
            }
        } else if (dialog == backDialog) {
            // 返回上一页
            if (id == 3) {
                closeSelf();
            }// 结束课程
            else if (id == 4) {
                exitClass(false);
            }
        }
    }

    @Override
    public void onPathSelected(ImagePicker imagePicker, String path) {
        // The picked path is uploaded at once, with an uploading message shown.
        imagePicker.upload(path, R.string.view_group_image_avatar_uploading, true);
    }

    /**
     * 选择图片上传结束
     */
    @Override
    public void onUploadFinished(ImagePicker imagePicker, String filePath, Response response) {
        // A failed upload or one without a file id or path shows an error and ends the progress.
        // Nothing is sent in those cases.
        FileResp resp = (FileResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            dismissProgress();
        } else {
            FileResp.FileInfo fileInfo = resp.getFileInfo();
            if (fileInfo == null || StringUtils.isEmpty(fileInfo.getId())) {
                showShortToastRes(R.string.action_failed);
                dismissProgress();
                return;
            }

            if (StringUtils.isEmpty(filePath)) {
                showShortToastRes(R.string.action_failed);
                dismissProgress();
                return;
            }
            // A student's upload is pushed to the screen as the only person in the push. The
            // receiver is paused until request 203 returns and registers it again.
            if (!isCreator) {
                List<WhiteboardMessage.Person> persons = new ArrayList<>();
                WhiteboardMessage.Person person = new WhiteboardMessage.Person();
                // The current user id must be numeric because it is parsed as a long.
                person.setUserId(Long.valueOf(Long.parseLong(getUserId2())));
                person.setName(UserInfo.getInstance().getName());
                persons.add(person);
                Gson gson = GsonUtil.getGson();
                if (pendingData == null) {
                    pendingData = new WhiteboardMessage();
                }
                pendingData.setMsgId(msgId);
                Media media = new Media();
                media.setPath(filePath);
                media.setName(fileInfo.getName());
                media.setSize(String.valueOf(fileInfo.getSize()));
                media.setType("photo");
                pendingData.setMediaJson(media.toJson());
                Intent intent = NormalActivity.createPushScreenIntent(getActivity(), pendingData.toJson(),
                        gson.toJson(persons), ServerUrls.resolveFileUrl(filePath), media.toJson(), "1");
                intent.putExtra("is_vc_creater", isCreator);
                startActivityForResult(intent, 203);
                // Paused like the other push-screen paths; request 203 registers it again.
                unregisterVcReceiver();
                pickImageButton.setVisibility(View.GONE);
                dismissProgress();
            } else {
                Media media = new Media();
                media.setPath(filePath);
                media.setName(fileInfo.getName());
                media.setSize(String.valueOf(fileInfo.getSize()));
                media.setType("photo");
                ArrayList<Media> medias = new ArrayList<>();
                medias.add(media);

                Message msg = new Message();
                msg.setVersion("1");
                // msgId must be numeric because it becomes the parent id as a Long.
                msg.setParentId(Long.valueOf(msgId));
                msg.setSource("2");
                msg.setType("1100");
                msg.setPage(Integer.valueOf(getCurrentItem() + 1));
                msg.setMedias(medias);
                MessageWrapper wrapper = new MessageWrapper();
                wrapper.setMessage(msg);

                final String data = wrapper.toJson();
                vcService.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        vcService.sendCode19(msgId, role, data);
                    }
                });
            }
        }
    }

    /**
     * 播放视频
     */
    public void playVideo(String path) {
        // Any current playback is paused first. An empty path keeps the old source and videoPath.
        pauseVideo();
        if (StringUtils.isNotEmpty(path)) {
            videoPath = path;
            videoView.setVideoPath(path);
        }
    }

    /**
     * 老师画笔划线通知
     */
    @Override
    public void onTouchDown() {
    }

    @Override
    public void onNotPermitted() {
    }

    @Override
    public void onStrokeEnd(final List<WhiteboardMessage.Point> points) {
        // Only non-empty strokes are sent, and only after doodleSetting exists. The 16:9 box size
        // goes with the points; showDoodleData passes the received width and height to drawPoints.
        if (doodleSetting != null && points != null && !points.isEmpty()) {
            vcService.submitTask(new Runnable() {
                @Override
                public void run() {
                    vcService.sendDoodle(points, doodleSetting, msgId, role, photoWidth, photoHeight);
                }
            });
        }
    }

    public void setVideoVisible(boolean visibility) {
        if (videoView != null) {
            videoView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        // The retry button is hidden whichever way visibility changes.
        resetVideoView.setVisibility(View.GONE);
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        super.onPermissionsResult(requestCode, perms);
        // Permission results are also passed to the image picker, which may be waiting on them to
        // open the camera or gallery.
        getImageUploader().onPermissionsGranted(requestCode, perms);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setEvaluateVisible(boolean visible) {
        evaluateHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPagerNoScroll(boolean state) {
        if (pager != null) {
            pager.setNoScroll(state);
        }
    }

    public void applyInfo(Intent extendData) {
        // Only students follow pushed page info, and only when the intent has an "info" extra.
        if (!isCreator && extendData.hasExtra("info")) {
            showPagePushed(extendData.getStringExtra("info"));
        }
    }

    public int getCurrentItem() {
        // Below API level 9 this reports page 0.
        if (Build.VERSION.SDK_INT >= 9) {
            return pager.getCurrentItem();
        }
        return 0;
    }

    @Override
    public void onPaletteToolClick() {
    }

    /**
     * 打开涂鸦框
     */
    @Override
    public void onDoodleButtonClick() {
        // The paint button opens the brush popup when it is closed and closes it when it is open.
        if (doodlePopup != null && doodlePopup.isShowing()) {
            dismissDoodlePopup();
        } else {
            showDoodlePopup(palettePanel.getPaintView());
        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Messages queued before the fragment was detached are ignored.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                // 在线人数
                membersCountView.setText(String.valueOf((Integer) msg.obj));
                return true;
            case 2:
                // 老师结束课堂
                exitClass(false);
                return true;
            case 4:
                // Uses the cached member list when it has entries; otherwise it requests the
                // members with msg.obj as the request extra. Message 5 is posted only once members
                // are known.
                if (groupRelations == null) {
                    String key = VcManager.getVcMembersKey(groupNumber);
                    GroupResp resp = Utility.loadCacheJson(getActivity(),
                            getUserId2(), key, GroupResp.class);
                    if (resp != null && resp.getCode() == 1) {
                        List<GroupRelationInfo> relationInfoList = resp.getGroupRelations();
                        if (relationInfoList != null && !relationInfoList.isEmpty()) {
                            groupRelations = relationInfoList;
                        } else {
                            groupLogic.loadVcMembers(getUserId2(), groupNumber, msg.obj,
                                    new WeakRefResponseListener(this));
                        }
                    }
                }
                if (groupRelations != null) {
                    uiHandler.obtainMessage(5, msg.obj).sendToTarget();
                }
                return true;
            case 6:
                // 老师点名
                showRollCall((WhiteboardMessage) msg.obj);
                return true;
            case 7: {
                // 老师涂鸦
                WhiteboardMessage message = (WhiteboardMessage) msg.obj;
                // Strokes are drawn only when they come from the creator, marked by fromCreator
                // "1".
                if (message == null || StringUtils.isEmpty(message.getFromCreator())
                        || !StringUtils.nullSafeEquals(message.getFromCreator(), "1")) {
                    return false;
                }

                // The strokes go to the current page, and only when it is an added image page.
                Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());
                if (fragment.isAdded() && fragment instanceof InClassImageFragment) {
                    InClassImageFragment imageFragment = (InClassImageFragment) fragment;
                    // 老师画笔的状态改变
                    if (isCreator) {
                        WhiteboardMessage.Paint p2 = message.getPaint();
                        if (p2 != null) {
                            if (doodleSetting == null) {
                                doodleSetting = new WhiteboardMessage.Paint();
                            }

                            if (p2.getColor() != null && paintColor != null
                                    && !StringUtils.isSameIgnoreCase(p2.getColor(),
                                    Utility.colorToString(paintColor.getColor()))) {
                                doodleSetting.setColor(p2.getColor());
                            }

                            if (p2.getSize() != null && paintSize != null
                                    && paintSize.getSize() != p2.getSize().intValue()) {
                                doodleSetting.setSize(p2.getSize());
                            }
                        }
                    }
                    imageFragment.showDoodleData(message);
                }
                return true;
            }
            case 8: {
                // 老师清除涂鸦
                WhiteboardMessage message = (WhiteboardMessage) msg.obj;
                if (message == null || StringUtils.isEmpty(message.getFromCreator())
                        || !StringUtils.nullSafeEquals(message.getFromCreator(), "1")) {
                    return false;
                }
                updateDoodleFragment(true, pager.getCurrentItem());
                return true;
            }
            case 9:
                if (onlineUsersDialog != null && onlineUsersDialog.isShowing()) {
                    onlineUsersDialog.dismiss();
                }
                openOnlineUsers((WhiteboardMessage) msg.obj);
                return true;
            case 10:
                if (onlineUsersDialog != null && onlineUsersDialog.isShowing()) {
                    onlineUsersDialog.dismiss();
                }
                return true;
            case 11:
                // 隐藏荣誉勋章布局
                if (medalView != null) {
                    medalView.setVisibility(View.GONE);
                }
                break;
            case 12: {
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                if (whiteboardMessage != null) {

                    // A positive score uses the add-score style; zero or negative uses the
                    // reduce-score style.
                    if (whiteboardMessage.getScore() > 0) { // 加分
                        backgroundImage
                                .setImageResource(R.drawable.vc_medal_add_sore);
                        contentText.setTextColor(getResources().getColor(
                                R.color.encourage_text_color_press));
                    } else { // 减分
                        backgroundImage
                                .setImageResource(R.drawable.vc_medal_redu_sore);
                        contentText.setTextColor(getResources().getColor(
                                R.color.text_warn));
                    }
                    Integer teamID = whiteboardMessage.getTeam();
                    // A team award shows the red or green team name and icon. Any team value other
                    // than red is shown as green. Without a team, the awarded person's avatar and
                    // name are shown.
                    if (teamID != null) {
                        // 加分模式
                        String text;
                        int drawID;
                        if (teamID == Constants.TeamType.RED) {
                            //红色
                            text = getString(R.string.vc_lib_team_red);
                            drawID = R.drawable.vc_lib_team_red;
                        } else {
                            //绿色
                            text = getString(R.string.vc_lib_team_green);
                            drawID = R.drawable.vc_lib_team_green;
                        }
                        nameText.setText(text);
                        avatarImage.setImageResource(drawID);
                    } else {
                        // 设置被点赞人头像，名字
                        ImageDisplayUtils.displayAvatar(avatarImage, whiteboardMessage.getAvatar());
                        nameText.setText(StringUtils
                                .nullToEmpty(whiteboardMessage.getName()));
                    }
                    contentText.setText(StringUtils.nullToEmpty(whiteboardMessage
                            .getContentTxt()));
                    medalView.setVisibility(View.VISIBLE);
                    uiHandler.sendEmptyMessageDelayed(11, 3000);
                    //显示勋章
                    List<String> userIds = whiteboardMessage.getUserIds();
                    // The medal is kept and shown in the medal row only when the current user is
                    // in the award's id list, and at most once per message.
                    if (Utility.isNotEmpty(userIds)) {
                        String userID = getUserId2();
                        for (String uid : userIds) {
                            if (userID.equals(uid)) {
                                if (medalCategories == null) {
                                    medalCategories = new ArrayList<CategoryResp.Category>();
                                }
                                CategoryResp.Category category = new CategoryResp.Category();
                                category.setLogo(whiteboardMessage.getLogo());
                                category.setName(whiteboardMessage.getContentTxt());
                                medalCategories.add(category);
                                addMedalCategory(category);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 13: {
                // 推屏
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                if (whiteboardMessage != null) {
                    // A push with no persons is ignored. Otherwise the viewer opens with request
                    // 203 and broadcasts are paused until it returns.
                    List<WhiteboardMessage.Person> persons = whiteboardMessage.getPersons();
                    if (persons != null && !persons.isEmpty()) {
                        Gson gson = GsonUtil.getGson();
                        String users = gson.toJson(persons);
                        String path = whiteboardMessage.getData();
                        startActivityForResult(NormalActivity.createViewPushScreenIntent(getActivity(),
                                whiteboardMessage.toJson(), users, path, isCreator ? "1" : "0", true), 203);
                        unregisterVcReceiver();
                    }
                }
                break;
            }
            case 14: {
                // 屏幕控制
                if (screenControlDialog != null && screenControlDialog.isShowing()) {
                    screenControlDialog.dismiss();
                }
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                if (whiteboardMessage != null) {
                    toggleScreenControl(whiteboardMessage.getContentTxt());
                }
                break;
            }
            case 15: {
                // 举手
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                if (whiteboardMessage != null) {
                    // The creator collects raised hands. A student starts or restarts the 20
                    // second cooldown that blocks the raise-hand button.
                    if (isCreator) {
                        addHandUser(whiteboardMessage);
                    } else {
                        if (raiseHandTimer == null) {
                            raiseHandTimer = new RaiseHandTimer(20 * 1000, 1000);
                        }
                        raiseHandTimer.start();
                    }
                }
                break;
            }
            case 16: {
                // 插入图片
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                if (whiteboardMessage != null) {
                    // The payload is a message list. Lesson items in it are inserted as pages, and
                    // a local submit-success broadcast follows.
                    dismissProgress();
                    String data = whiteboardMessage.getData();
                    if (!StringUtils.isEmpty(data)) {
                        handleHistoryMessages(MessageListResp.parse(data));
                        LocalBroadcastManager.getInstance(getActivity())
                                .sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS"));
                    }
                }
                break;
            }
            case 17: {
                // 切换到老师指定的页面
                WhiteboardMessage.Background background = ((WhiteboardMessage) msg.obj).getBackground();
                if (background != null && background.getIndex() != null) {
                    pendingPageSync = background.getIndex().intValue() != pager.getCurrentItem();
                    pager.setCurrentItem(background.getIndex().intValue());
                }
                break;
            }
            case 18: {
                // 课堂签到
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                if (whiteboardMessage != null && !StringUtils.isEmpty(whiteboardMessage.getName())) {
                    showShortToast(whiteboardMessage.getName());
                }
                break;
            }
            case 19: {
                // 选择学生推屏
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                // The pick-image button appears only for mode "21" pushes that name the current
                // user.
                if (whiteboardMessage != null && "21".equals(whiteboardMessage.getModeType())) {
                    List<String> tos = whiteboardMessage.getUserIds();
                    if (tos != null && !tos.isEmpty() && tos.contains(getUserId2())) {
                        if (pickImageButton != null) {
                            pickImageButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
            case 20: {
                // 同步答题信息
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                // Only the first answer item in the JSON is shown on the exercise page at the
                // question's position. The case then falls through so the score sync below runs
                // too.
                WhiteboardMessage.Question question = whiteboardMessage.getQuestion();
                if (question != null) {
                    Fragment fragment = pagerAdapter.getItem(question.getPosition());
                    if (fragment instanceof ClassPraxisFragment) {
                        ClassPraxisFragment praxisFragment = (ClassPraxisFragment) fragment;
                        String json = whiteboardMessage.getQuestion().getAnswerJson();
                        if (StringUtils.isNotEmpty(json)) {
                            List<AnswerStat.AnswerItem> answerItems = Utility.parseJsonList(json, AnswerStat.AnswerItem.class);
                            praxisFragment.showAnswerItem(answerItems.get(0));
                        }
                    } else if (fragment instanceof InClassPraxisAnswerNewFragment) {
                        InClassPraxisAnswerNewFragment answerFragment = (InClassPraxisAnswerNewFragment) fragment;
                        String json = whiteboardMessage.getQuestion().getAnswerJson();
                        if (StringUtils.isNotEmpty(json)) {
                            List<AnswerStat.AnswerItem> answerItems = Utility.parseJsonList(json, AnswerStat.AnswerItem.class);
                            answerFragment.showOnlineUser(answerItems.get(0));
                        }
                    }
                }
                // 继续执行比分同步
            }
            case 21: {
                // 加分模式同步比分
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                // The data is a JSON map from team type to score, read for the green and red keys.
                String json = whiteboardMessage.getData();
                if (StringUtils.isNotEmpty(json)) {
                    Type type = new TypeToken<Map<Integer, Integer>>() {
                    }.getType();
                    Map<Integer, Integer> maps = GsonUtil.getGson().fromJson(json, type);
                    if (maps != null && maps.size() > 0) {
                        greenScoreText.setText(String.valueOf(maps.get(Constants.TeamType.GREEN)));
                        redScoreText.setText(getString(R.string.praxis_red_group_total_score,
                                maps.get(Constants.TeamType.RED)));
                    }
                }
                break;
            }
            case 22: {
                // 习题解析、答案是否公开
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                String data = whiteboardMessage.getData();
                // The background index selects the exercise page. Its JSON options set whether the
                // analysis and the answer are open.
                Integer position = whiteboardMessage.getBackground().getIndex();
                Fragment fragment = pagerAdapter.getItem(position);
                if (fragment instanceof StudentInClassPraxisFragment) {
                    Praxis.PraxisOption option = GsonUtil.getGson().fromJson(data, Praxis.PraxisOption.class);
                    ((StudentInClassPraxisFragment) fragment).setExplainOpen(option.openAnalysis, option.openAnswer);
                }
                break;
            }
            case 23: {
                // 获取当前答题页面信息
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                Integer position = whiteboardMessage.getBackground().getIndex();
                Fragment fragment = pagerAdapter.getItem(position);
                if (fragment instanceof ClassPraxisFragment) {
                    ((ClassPraxisFragment) fragment).loadData();
                }
                break;
            }
            case 24: {
                // 老师点击答题按钮时，旁听者也显示答题界面
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                Integer position = whiteboardMessage.getBackground().getIndex();
                Fragment fragment = pagerAdapter.getItem(position);
                if (fragment instanceof StudentInClassPraxisFragment) {
                    ((StudentInClassPraxisFragment) fragment).startAnswer();
                }
                break;
            }
            case 25: {
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                // An open result shows it on analysisPanel, the same object getResultDialog
                // returned. A closed result dismisses that dialog.
                Praxis.ScoreInfo scoreInfo = Praxis.ScoreInfo.fromJson(whiteboardMessage.getData());
                if (scoreInfo != null) {
                    PraxisResultDialog resultDialog = getResultDialog();
                    resultDialog.setOpen(scoreInfo.isOpen);
                    if (scoreInfo.isOpen) {
                        analysisPanel.showResult(scoreInfo, "2".equals(userType), isCreator);
                    } else {
                        resultDialog.dismiss();
                    }
                }
                break;
            }
            case 26: {
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                WhiteboardMessage.Screen screen = whiteboardMessage.screen;
                if (screen != null) {
                    // Screen type "2" plays the given flv path and shows the video. Any other
                    // non-empty type pauses playback and hides it.
                    String type = screen.type;
                    if (!StringUtils.isEmpty(type)) {
                        boolean isVisible = false;
                        switch (type) {
                            case "2":
                                String playPath = screen.flv;
                                isVisible = true;
                                playVideo(playPath);
                                break;
                            default:
                                pauseVideo();
                                break;
                        }
                        setVideoVisible(isVisible);
                    }
                }
                break;
            }
            case 27: {
                // 在线检测
                if ("2".equals(userType)) {
                    break;
                }
                WhiteboardMessage whiteboardMessage = (WhiteboardMessage) msg.obj;
                String json = whiteboardMessage.getData();
                if (StringUtils.isNotEmpty(json)) {
                    Question question = Question.parse(json);
                    if (question != null) {
                        // One dialog is reused, filled with the new question each time.
                        if (answerDialog == null) {
                            answerDialog = new OnlineCheckDialog(getActivity());
                        }
                        answerDialog.setQuestion(question, userType, msgId);
                        answerDialog.show();
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * 重置画布
     */
    @Override
    public void onClearDoodleClick() {
        // The local page is cleared at once and code 4 tells the others to clear.
        Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());
        if (fragment.isAdded() && fragment instanceof InClassImageFragment) {
            InClassImageFragment imageFragment = (InClassImageFragment) fragment;
            imageFragment.clearDoodle();
        }
        vcService.submitTask(new Runnable() {
            @Override
            public void run() {
                vcService.sendCode4(msgId, role);
            }
        });
    }

    /**
     * The result panel is created once with this lesson id and reused.
     */
    public PraxisResultDialog getResultDialog() {
        if (analysisPanel == null) {
            analysisPanel = new PraxisResultDialog(getActivity(), msgId);
        }
        return analysisPanel;
    }

    @Override
    public boolean handleBack() {
        // Returns true for every back press.
        return true;
    }

    /**
     * 页面资源初始化，变量初始化，页面展示初始化
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A recreated instance closes itself instead of rebuilding the lesson.
        if (savedInstanceState != null) {
            closeSelf();
            return;
        }
        FileLogger.logInfo("InClassFragment", "onActivityCreated");
        KeyboardUtils.hideSoftInput(getActivity().getWindow());
        String myUserId = getUserId2();
        // When no userType was passed in, it is read from the stored group membership.
        if (StringUtils.isEmpty(userType)) {
            userType = ContentQueries.GroupMember.queryUserType(getActivity(), groupNumber, getUserId2(), getUserId2());
        }
        if (StringUtils.isEmpty(messageFromUserId)) {
            FileLogger.logWarnText("InClassFragment", "msg not found");
            closeSelf();
            return;
        }

        // The creator is the user who sent the lesson message; all the creator-only wiring below
        // depends on this flag.
        isCreator = StringUtils.nullSafeEquals(messageFromUserId, myUserId);
        if (isCreator) {
            role = "1";
        }
        // Applies the initial "off" state: students lose the back button, and the creator's next
        // control tap sends "on".
        toggleScreenControl(screenControlState);

        // Keeps only live source "2" items of types "1047", "1100" or "1101". Media items need a
        // first entry of a known type, and a "file" must have a document, audio or video name. No
        // usable item, or no valid cache, closes the screen.
        MessageListResp resp = Utility.loadCacheJson(getActivity(),
                getUserId2(), cacheFileName, MessageListResp.class);
        if (resp != null && resp.getCode() == 1) {
            List<Message> cachedMessages = resp.getMessages();
            if (cachedMessages != null && !cachedMessages.isEmpty()) {
                List<Message> newMessages = null;
                for (Message message : cachedMessages) {
                    if (message == null || message.getId() == null || "d".equals(message.getStatus())
                            || !"2".equals(message.getSource())) {
                        continue;
                    }
                    String type = message.getType();
                    if ("1047".equals(type) || "1100".equals(type) || "1101".equals(type)) {
                        if ("1100".equals(type) || "1101".equals(type)) {
                            List<Media> mediaList = message.getMedias();
                            if (mediaList == null || mediaList.isEmpty()) {
                                continue;
                            }
                            Media media = mediaList.get(0);
                            if (media == null) {
                                continue;
                            }
                            String mediaType = media.getType();
                            if (!"photo".equals(mediaType) && !"url".equals(mediaType) && !"video".equals(mediaType)
                                    && !"audio".equals(mediaType) && !"file".equals(mediaType)) {
                                continue;
                            }

                            if ("file".equals(mediaType)) {
                                String name = media.getName();
                                if (!Utility.isDocumentFile(name) && !Utility.isAudioFile(name) && !Utility.isVideoFile(name)) {
                                    continue;
                                }
                            }
                        }

                        if (newMessages == null) {
                            newMessages = new ArrayList<Message>();
                        }
                        newMessages.add(message);
                    }
                }

                if (newMessages != null && !newMessages.isEmpty()) {
                    messages = newMessages;
                } else {
                    closeSelf();
                    return;
                }

            } else {
                closeSelf();
                return;
            }
        } else {
            closeSelf();
            return;
        }

        vcService = PainterManager.getInstance(getActivity().getApplicationContext());
        // uiHandler must exist before the receivers are registered, because every broadcast is
        // forwarded through it.
        uiHandler = new Handler(this);

        registerPraxisReceiver();
        // The box size must be ready before buildPages, because the image pages read photoWidth
        // and photoHeight when they are created.
        computeVideoSize();
        buildPages();
        // The creator starts the timer and chapter strip, sends page 0 as the starting page, sets
        // doodle tools for the first item, loads members and starts the background thread.
        if (isCreator) {
            startTimer();
            titleBar.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.GONE);
            initChapterBar();
            vcService.submitTask(new Runnable() {
                @Override
                public void run() {
                    vcService.sendAnswerInfo(0, msgId, role, photoWidth, photoHeight);
                }
            });
            membersCountView.setText(String.valueOf(vcService.getOnlineCount()));
            registerVcReceiver();
            updateDoodleForMessage(0, messages.get(0));
            groupLogic = new VcManager(getActivity().getApplicationContext());
            groupLogic.loadVcMembers(myUserId, groupNumber, null, new WeakRefResponseListener(this));
            creatorThread = new HandlerThread("VC-Creator");
            creatorThread.start();
            creatorHandler = new Handler(creatorThread.getLooper(), this);
            updateDoodleFragment(false, 0);
        } else {
            // Students lose the creator tools and cannot swipe, so their pages change only through
            // pushes. The arguments' info then moves them to the page already in use.
            timerRootView.setVisibility(View.GONE);
            pickImageButton.setVisibility(View.GONE);
            onlineRootView.setVisibility(View.GONE);
            openToolbarView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            pager.setNoScroll(true);
            raiseHandRootView.setVisibility(View.VISIBLE);
            showPagePushed(getArguments().getString("info"));
            registerVcReceiver();
            membersCountView.setText(String.valueOf(vcService.getOnlineCount()));
        }
        // Runs before the posted page lookup in buildPages finishes, so currentPage is still null
        // here and this returns at once.
        adjustSubmitPadding();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!isAdded()) {
            return;
        }

        // Request codes 7001 to 7003 belong to the image picker.
        if (requestCode == 7001 || requestCode == 7002 || requestCode == 7003) {
            getImageUploader().onActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode != Activity.RESULT_OK) {
                // A cancelled push-screen activity must still register the receiver again, because
                // it was removed when the activity started.
                if (requestCode == 203) {
                    registerVcReceiver();
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            switch (requestCode) {
                case 202:
                    if (data != null) {
                        final String text = data.getStringExtra("text");
                        boolean submitEnable = data.getBooleanExtra("submit_enable", false);
                        boolean selectStuPush = data.getBooleanExtra("in_class_select_stu_push ", false);
                        // The online-users screen returns one of three actions: push the current
                        // photo to the chosen users, push to selected students, or send the text
                        // as a command.
                        if (submitEnable) {
                            // Bad user JSON is logged and gives an empty person list. pendingData
                            // was set by openOnlineUsers before request 202 started.
                            if (!StringUtils.isEmpty(text)) {
                                Type type = new TypeToken<ArrayList<User>>() {
                                }.getType();
                                ArrayList<User> users;
                                try {
                                    users = GsonUtil.getGson().fromJson(text, type);
                                } catch (Exception e) {
                                    FileLogger.logError("InClassFragment", "at fromJson error", e);
                                    users = null;
                                }
                                List<WhiteboardMessage.Person> persons = new ArrayList<WhiteboardMessage.Person>();

                                if (users != null && !users.isEmpty()) {
                                    for (User user : users) {
                                        WhiteboardMessage.Person person = new WhiteboardMessage.Person();
                                        // Each returned user id must be numeric because it becomes
                                        // a Long.
                                        person.setUserId(Long.valueOf(Long.parseLong(user.getUserId())));
                                        person.setName(user.getName());
                                        persons.add(person);
                                    }
                                }
                                String path = "";
                                String mediaJson = "";
                                // When the current page is not an added image page, empty path and
                                // media strings are sent.
                                Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());
                                if (fragment.isAdded() && fragment instanceof InClassImageFragment) {
                                    InClassImageFragment imageFragment = (InClassImageFragment) fragment;
                                    path = imageFragment.getUrl();
                                    mediaJson = imageFragment.getMediaJson();
                                }

                                Gson gson = GsonUtil.getGson();
                                Intent intent = NormalActivity.createPushScreenIntent(getActivity(),
                                        pendingData.toJson(), gson.toJson(persons),
                                        path, mediaJson, role);

                                intent.putExtra("is_vc_creater", isCreator);
                                startActivityForResult(intent, 203);
                                unregisterVcReceiver();
                            }

                        } else if (selectStuPush) {
                            if (!StringUtils.isEmpty(text)) {
                                Type type = new TypeToken<ArrayList<User>>() {
                                }.getType();
                                ArrayList<User> selectStuPerson;
                                try {
                                    selectStuPerson = GsonUtil.getGson().fromJson(text, type);
                                } catch (Exception e) {
                                    FileLogger.logError("InClassFragment", "at fromJson error", e);
                                    selectStuPerson = null;
                                }

                                if (selectStuPerson != null && !selectStuPerson.isEmpty()) {
                                    ArrayList<String> tus = null;
                                    for (User temp : selectStuPerson) {
                                        if (temp != null && !StringUtils.isEmpty(temp.getUserId())) {
                                            if (tus == null) {
                                                tus = new ArrayList<String>();
                                            }
                                            tus.add(temp.getUserId());
                                        }
                                    }
                                    sendSelectedStudents(tus);
                                }
                            }
                        } else {
                            if (!StringUtils.isEmpty(text)) {
                                // The attendance flag picks command "20"; otherwise the text is
                                // sent as "11" with no team.
                                final boolean isInClassAttendance = data.getBooleanExtra("is_in_class_attendance", false);
                                vcService.submitTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        vcService.sendCodeWithValue(msgId, role, text,
                                                isInClassAttendance ? "20" : "11", -1);
                                    }
                                });
                            }
                        }
                    }
                    break;
                case 203:
                    // The receiver comes back once the push-screen activity returns with OK.
                    registerVcReceiver();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * 点击响应事件
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.raise_hand_root_view) {
            showRaiseHandDialog();
        } else if (id == R.id.reset_video) {
            if (videoView != null) {
                videoView.setVideoPath(getVideoPath());
            }
            resetVideoView.setVisibility(View.GONE);
        } else if (id == R.id.evaluate_close) {
            setEvaluateVisible(false);
        } else if (id == R.id.hand_display_view) {
            // Opens the detail panel only when someone has raised a hand.
            if (handUsers != null) {
                handMembersDetailView.setVisibility(View.VISIBLE);
                refreshHandMembers();
                memberGrid.refresh();
            }
        } else if (id == R.id.delete_hand_view) {
            // Closing the panel forgets every raised hand, so the next hand starts the count from
            // 1.
            handMembersDetailView.setVisibility(View.GONE);

            if (handUsers != null) {
                handUsers.clear();
                handCount = 0;
                if (handUserIds != null) {
                    handUserIds.clear();
                }
            }

            if (handDisplayView != null) {
                handDisplayView.setVisibility(View.GONE);
            }
        } else if (id == R.id.submit) {
            // 提交
            if (currentPage != null) {
                currentPage.submitAnswer();
            }
        } else if (id == R.id.pick_image) {
            if (Utility.checkSdcardAvailable(getActivity())) {
                getImageUploader().showChooser();
            }
        } else if (id == R.id.allow_quit_btn || id == R.id.quit_swith_btn) {

            // The wait dialog stays up until the control broadcast arrives as handler message 14.
            if (screenControlDialog == null) {
                screenControlDialog = UIAction.newProgressDialog(getActivity());
                screenControlDialog.setMessage(getString(R.string.please_wait));
            }
            screenControlDialog.show();

            vcService.submitTask(new Runnable() {
                @Override
                public void run() {
                    vcService.sendCode16(msgId, role, screenControlState);
                }
            });

        } else if (id == R.id.title_left_img_btn) {
            // The creator gets the back/end options. A student confirms before leaving, and that
            // exit is marked as the student's own choice.
            if (isCreator) {
                showBackDialog();
            } else {
                if (endClassDialog == null) {
                    endClassDialog = UIAction.createDialog(getActivity());
                    endClassDialog.setMessageRes(R.string.in_class_end_student);
                    endClassDialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
                    endClassDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel), null);
                    endClassDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitClass(true);
                                }
                            });
                }
                if (endClassDialog != null && !endClassDialog.isShowing()) {
                    endClassDialog.show();
                }
            }

        } else if (id == R.id.members_onlin_icon
                || id == R.id.members_onlincount) {
            // The reply to code 7 comes back as an online-person broadcast without a count and is
            // handled in VcBroadcastReceiver.
            if (onlineUsersDialog == null) {
                onlineUsersDialog = UIAction.newProgressDialog(getActivity());
                onlineUsersDialog.setMessage(getString(R.string.please_wait));
            }
            onlineUsersDialog.show();
            vcService.submitTask(new Runnable() {
                @Override
                public void run() {
                    vcService.sendCode7(msgId, role);
                }
            });
        } else if (id == R.id.design_item) {
            // Strip items carry their adapter position, so the page is position - 1 because of the
            // header: tag 3 opens page 2 without animation. Tapping the current page does nothing.
            Integer position = (Integer) v.getTag(R.id.tag_position);
            if (position != null && currentPageIndex != (position - 1)) {
                pager.setCurrentItem(position - 1, false);
                v.setSelected(true);
                restoreControls();
            }

        } else if (id == R.id.swith_btn) {
            if (switchTitleBar != null) {
                if (switchTitleBar.getVisibility() == View.VISIBLE) {
                    showMainControls();
                } else {
                    hideMainControls();
                }
            }
        } else if (id == R.id.mask || id == R.id.open_toolbar) {
            if (maskView.getVisibility() == View.VISIBLE) {
                showMainControls();
            } else {
                hideMainControls();
            }

        } else if (id == R.id.prev) {
            // The arrows move only to a neighbouring photo page, so doodle mode stays on photo
            // pages.
            if (hasPhotoAt(false)) {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }

        } else if (id == R.id.next) {
            if (hasPhotoAt(true)) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }

        } else if (id == R.id.challenger_mode_root) {
            // The result panel opens only for the creator or type "2" users, and only on a
            // ClassPraxisFragment page.
            if ("2".equals(userType) || isCreator) {
                analysisPanel = getResultDialog();
                Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());
                if (fragment instanceof ClassPraxisFragment) {
                    ClassPraxisFragment praxisFragment = (ClassPraxisFragment) fragment;
                    analysisPanel.showResult(praxisFragment.getScoreInfo(), "2".equals(userType), isCreator);
                }
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            cacheFileName = arguments.getString("cache_file_name");
            groupNumber = arguments.getString("group_number");
            groupName = arguments.getString("group_name");
            groupType = arguments.getString("group_type");
            groupId = arguments.getString("group_id");
            msgId = arguments.getString("msg_id");
            fromWhere = arguments.getInt("from_where", -1);
            messageFromUserId = arguments.getString("messaeg_from_user_id");
            challengerMode = arguments.getBoolean("isChallengerMode", false);
            userType = arguments.getString("user_type");
            messageType = arguments.getString("message_type");
        }
    }

    /**
     * 资源清理，变量置空
     */
    @Override
    public void onDestroyView() {
        // Undoes everything onActivityCreated and later actions set up. Dialogs are dismissed or
        // hidden before their references are cleared, so none outlives the view.
        super.onDestroyView();
        FileLogger.logInfo("InClassFragment", "onDestroyView");
        unregisterPraxisReceiver();
        if (endClassDialog != null) {
            if (endClassDialog.isShowing()) {
                endClassDialog.dismiss();
            }
            endClassDialog = null;
        }
        unregisterVcReceiver();
        // Stops the creator's background looper; any messages still queued on it are dropped.
        if (creatorThread != null) {
            creatorThread.quit();
        }
        if (rollCallDialog != null) {
            if (rollCallDialog.isShowing()) {
                rollCallDialog.dismiss();
            }
            rollCallDialog = null;
        }

        if (onlineUsersDialog != null) {
            if (onlineUsersDialog.isShowing()) {
                onlineUsersDialog.dismiss();
            }
            onlineUsersDialog = null;
        }

        if (raiseHandDialog != null) {
            if (raiseHandDialog.isShowing()) {
                raiseHandDialog.hide();
            }
            raiseHandDialog = null;
        }

        if (raiseHandTimer != null) {
            raiseHandTimer.cancel();
        }

        if (screenControlDialog != null) {
            if (screenControlDialog.isShowing()) {
                screenControlDialog.dismiss();
            }
            screenControlDialog = null;
        }

        if (backDialog != null) {
            if (backDialog.isShowing()) {
                backDialog.hide();
            }
            backDialog = null;
        }
        if (imageUploader != null) {
            imageUploader.release();
            imageUploader = null;
        }
        stopTimer();
        if (videoView != null) {
            // Frees the inline player when one was created for messageType "1269".
            videoView.release(true);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int i, int i1) {
        // Shows the retry button. Returning false lets the player continue its default error
        // handling.
        resetVideoView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 页面滑动翻页通知
     */
    @Override
    public void onPageSelected(final int position) {
        // The page lookup is posted until after layout, because the newly selected page may not be
        // attached yet.
        currentPageIndex = position;
        pageFragmentSelected(position);
        pager.post(new Runnable() {
            @Override
            public void run() {
                currentPage = getPageFragment(position, pageFragments);
            }
        });
        adjustSubmitPadding();
        if (isCreator) {
            // The creator sends a page change only when it came from a local action; pushed or
            // inserted changes were marked by pendingPageSync.
            if (!pendingPageSync) {
                vcService.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        vcService.sendAnswerInfo(position, msgId, role, photoWidth, photoHeight);
                    }
                });
            }
            updateDoodleForMessage(position, messages.get(position));
        }
        // Cleared after every selection, so one mark covers exactly one change.
        pendingPageSync = false;

        // 需要重新绘制涂鸦
        updateDoodleFragment(true, position);

        // Keeps the chapter strip on the same page with the same rules as updateCurrentPage.
        if (chapterBar != null) {
            int showPosition = position + 1;
            if (chapterAdapter != null) {
                chapterAdapter.setSelectedPosition(showPosition);
            }

            int count = chapterBar.getChildCount();
            if (count >= 2) {
                View first = chapterBar.getChildAt(0);
                View last = chapterBar.getChildAt(count - 1);
                int left = chapterBar.getChildLayoutPosition(first);
                int right = chapterBar.getChildLayoutPosition(last);

                // Center highlight
                if (showPosition >= left && showPosition <= right) {
                    for (int i = 0; i < count; i++) {
                        View child = chapterBar.getChildAt(i);
                        int childPosition = chapterBar.getChildLayoutPosition(child);
                        if (childPosition == showPosition) {
                            child.setSelected(true);
                        } else {
                            child.setSelected(false);
                        }
                    }

                    // Center adjust
                    if (showPosition == right) {
                        if (showPosition < chapterAdapter.getItemCount() - 1) {
                            chapterBar.scrollToPosition(showPosition + 1);
                        }
                    }
                }
                // Scroll to center
                else {
                    for (int i = 0; i < count; i++) {
                        View child = chapterBar.getChildAt(i);
                        if (child.isSelected()) {
                            child.setSelected(false);
                        }
                    }

                    int c = chapterAdapter.getItemCount();
                    chapterBar.scrollToPosition(showPosition < (c - 1) ? showPosition + 1 : showPosition);
                }
            }
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        // Playback starts as soon as the inline video is ready.
        videoView.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays on from onStart to onStop during the lesson.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = view.findViewById(R.id.title_bar);
        titleLeftButton = view.findViewById(R.id.title_left_img_btn);
        titleLeftButton.setOnClickListener(this);
        challengerModeRoot = view.findViewById(R.id.challenger_mode_root);
        // The score bar is shown and clickable only in challenger mode; otherwise it keeps its
        // layout visibility.
        if (challengerMode) {
            challengerModeRoot.setVisibility(View.VISIBLE);
            challengerModeRoot.setOnClickListener(this);
        }
        redScoreText = (TextView) view.findViewById(R.id.team_red_score);
        greenScoreText = (TextView) view.findViewById(R.id.team_green_score);
        chapterBar = (RecyclerView) view.findViewById(R.id.chapter_bar);
        pager = (NoScrollViewPager) view.findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);

        onlineRootView = view.findViewById(R.id.online_root_view);

        membersCountView = (TextView) view.findViewById(R.id.members_onlincount);
        membersCountView.setOnClickListener(this);
        view.findViewById(R.id.members_onlin_icon).setOnClickListener(this);

        openToolbarView = view.findViewById(R.id.open_toolbar);
        openToolbarView.setOnClickListener(this);
        maskView = view.findViewById(R.id.mask);
        maskView.setOnClickListener(this);

        medalView = view.findViewById(R.id.medal_view);
        backgroundImage = (ScaleFixedImageView) view.findViewById(R.id.background);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        nameText = (TextView) view.findViewById(R.id.name);
        contentText = (TextView) view.findViewById(R.id.content);

        raiseHandRootView = view.findViewById(R.id.raise_hand_root_view);
        raiseHandRootView.setOnClickListener(this);
        raiseHandTimeText = (TextView) view.findViewById(R.id.raise_hand_time);

        handDisplayView = view.findViewById(R.id.hand_display_view);
        handDisplayView.setOnClickListener(this);
        handPersonText = (TextView) view.findViewById(R.id.hand_person_view);
        handMembersDetailView = view.findViewById(R.id.hand_members_detial_view);
        memberGrid = (MembersGridView) view.findViewById(R.id.member_grid);
        view.findViewById(R.id.delete_hand_view).setOnClickListener(this);

        allowQuitButton = (Button) view.findViewById(R.id.allow_quit_btn);
        quitSwitchButton = (ImageView) view.findViewById(R.id.quit_swith_btn);
        allowQuitButton.setOnClickListener(this);
        quitSwitchButton.setOnClickListener(this);

        pickImageButton = (ImageView) view.findViewById(R.id.pick_image);
        pickImageButton.setOnClickListener(this);

        switchTitleBar = view.findViewById(R.id.switch_title_bar);
        view.findViewById(R.id.swith_btn).setOnClickListener(this);

        timerRootView = view.findViewById(R.id.timer_root_view);
        timerView = (Chronometer) view.findViewById(R.id.timer);

        prevView = view.findViewById(R.id.prev);
        prevView.setOnClickListener(this);
        nextView = view.findViewById(R.id.next);
        nextView.setOnClickListener(this);

        palettePanel = (VcClassPaletteView) view.findViewById(R.id.creater_palette_view);
        palettePanel.setOnVcClassPaletteViewClick(this);

        submitView = view.findViewById(R.id.submit);
        submitView.setOnClickListener(this);

        evaluateHint = view.findViewById(R.id.evaluate_hint);

        view.findViewById(R.id.evaluate_close).setOnClickListener(this);

        evaluateRoot = (LinearLayout) view.findViewById(R.id.evaluate_root);

        // The inline video player is set up only for message type "1269"; the video methods check
        // for its absence.
        if ("1269".equals(messageType)) {
            initVideoView(view);
        }
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * 举手倒计时
     */
    private class RaiseHandTimer extends CountDownTimer {

        /**
         * Used as a raise-hand cooldown; handler message 15 creates it with 20000 ms and 1000 ms
         * ticks.
         */
        public RaiseHandTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the button can be tapped again and the submit padding is
            // recomputed.
            raiseHandTimeText.setVisibility(View.GONE);
            raiseHandRootView.setClickable(true);
            adjustSubmitPadding();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The raise-hand button cannot be tapped while the countdown runs. 19980 ms left shows
            // "19".
            raiseHandRootView.setClickable(false);
            raiseHandTimeText.setVisibility(View.VISIBLE);
            long second = millisUntilFinished / 1000;
            raiseHandTimeText.setText(String.valueOf(second));
            // Padding is recomputed near the end, when the time label is about to disappear.
            if (second == 1) {
                adjustSubmitPadding();
            }
        }
    }

    /**
     * 习题提交状态广播
     */
    private class PraxisSubmitReceiver extends BroadcastReceiver {
        /**
         * Stored when the receiver is built from uiHandler.
         */
        private Handler handler;

        public PraxisSubmitReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after detaching are ignored.
            if (isAdded()) {
                String action = intent.getAction();
                // Any successful submit hides the submit button, whatever the page.
                if ("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS".equals(action) && submitView != null) {
                    submitView.setVisibility(View.GONE);
                }
                if ("cn.soldalix.yjl.ly.action.PRAXIS_HAS_SUBMITED".equals(action)) {
                    int position = intent.getIntExtra("position", 0);
                    boolean hasJoin = intent.getBooleanExtra("extra_has_join", false);
                    // A has-submitted report changes the button only for the current page: it is
                    // shown when the user has not joined and hidden when they have.
                    if (position == currentPageIndex && submitView != null) {
                        submitView.setVisibility(!hasJoin ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 本地广播接收
     */
    private class VcBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast's "text" is parsed as a whiteboard message. Messages for other
            // lessons are dropped, so handleMessage always gets a non-null message with this
            // msgId.
            if (!isAdded()) {
                return;
            }
            WhiteboardMessage message = WhiteboardMessage.parse(intent.getStringExtra("text"));
            if (message == null || !StringUtils.nullSafeEquals(msgId, message.getMsgId())) {
                return;
            }
            String action = intent.getAction();
            if ("cn.soldalix.yjl.ly.action.PAISE_HAND".equals(action)) {// 举手
                if (uiHandler != null) {
                    uiHandler.obtainMessage(15, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.ACTION_EVALUATION_OF_THE_MEDAL".equals(action)) {// 勋章
                if (uiHandler != null) {
                    uiHandler.obtainMessage(12, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.ACTION_CONTROL_SCREEN".equals(action)) {// 屏幕控制
                if (uiHandler != null) {
                    uiHandler.obtainMessage(14, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.VC_ONLINE_PERSON".equals(action)) {
                // A count updates the head counter. A message without a count is the online list
                // asked for by code 7, and it is used only while the wait dialog is up.
                Integer count = message.getOnlineCount();
                if (count != null) {
                    // 显示参与课堂的人数
                    if (uiHandler != null) {
                        uiHandler.obtainMessage(1, count).sendToTarget();
                    }
                } else {
                    List<String> ids = message.getUserIds();
                    if (onlineUsersDialog != null && onlineUsersDialog.isShowing()) {
                        if (ids != null && !ids.isEmpty()) {
                            // Without cached member data, the members are requested first with
                            // this message as the extra; response 7431 then opens the online-users
                            // screen.
                            String relationsCacheKey = VcManager.getVcMembersKey(groupNumber);
                            File cacheFile = Utility.getCacheFile(getActivity(), getUserId2(), relationsCacheKey);
                            if (!cacheFile.exists() || cacheFile.length() <= 0) {
                                groupLogic.loadVcMembers(getUserId2(), groupNumber, message,
                                        new WeakRefResponseListener(InClassFragment.this));
                                return;
                            }
                            if (uiHandler != null) {
                                uiHandler.obtainMessage(9, message).sendToTarget();
                            }
                        } else if (uiHandler != null) {
                            // 无人在线
                            uiHandler.sendEmptyMessage(10);
                        }
                    }
                }
            } else if ("cn.soldalix.yjl.ly.action.VC_LEAVE".equals(action)) {
                // 课堂结束
                if (uiHandler != null) {
                    // The creator's leave notice ends the lesson here as well.
                    uiHandler.sendEmptyMessage(2);
                }
            } else if ("cn.soldalix.yjl.ly.action.VC_ROLL_CALL".equals(action)) {// 点名
                if (uiHandler != null) {
                    uiHandler.obtainMessage(6, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.VC_DOODLE".equals(action)) {// 涂鸦
                if (uiHandler != null) {
                    uiHandler.obtainMessage(7, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.VC_CLEAN".equals(action)) {// 清除
                if (uiHandler != null) {
                    uiHandler.obtainMessage(8, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.ACTION_VC_PUSH_SCREEN".equals(action)) {// 推屏
                if (uiHandler != null) {
                    uiHandler.obtainMessage(13, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.ACTION_INSERT_PHOTO".equals(action)) {// 插入图片
                if (uiHandler != null) {
                    uiHandler.obtainMessage(16, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.VC_DISPATCH".equals(action)) {// 切换页面
                if (uiHandler != null) {
                    uiHandler.obtainMessage(17, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.ACTION_ATTENDANCE".equals(action)) {// 课堂签到
                if (uiHandler != null) {
                    uiHandler.obtainMessage(18, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.ACTION_SELECT_STU_PUSH".equals(action)) {// 选择学生推屏
                if (uiHandler != null) {
                    uiHandler.obtainMessage(19, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.SYNCHRONIZATION_ANSWER_LIST".equals(action)) {// 同步答题信息
                if (uiHandler != null) {
                    uiHandler.obtainMessage(20, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.SYNCHRONIZATION_TEAM_SCORE".equals(action)) {// 同步分组比分
                if (uiHandler != null) {
                    uiHandler.obtainMessage(21, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.SHOW_EXPLAIN".equals(action)) {// 解析、答案是否公开
                if (uiHandler != null) {
                    uiHandler.obtainMessage(22, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.SYNCHRONIZATION_QUESTION_INFO".equals(action)) {
                if (uiHandler != null) {
                    uiHandler.obtainMessage(23, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.START_ANSWER".equals(action)) {
                if (uiHandler != null) {
                    uiHandler.obtainMessage(24, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.DISPLAY_PRAXIS_RESULT".equals(action)) {
                if (uiHandler != null) {
                    uiHandler.obtainMessage(25, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.CHANGE_DISPLAY_LINE".equals(action)) {
                if (uiHandler != null) {
                    uiHandler.obtainMessage(26, message).sendToTarget();
                }
            } else if ("cn.soldalix.yjl.ly.action.ONLINE_CHECK".equals(action)) {
                if (uiHandler != null) {
                    uiHandler.obtainMessage(27, message).sendToTarget();
                }
            }
        }
    }

    /**
     * Audio page: it plays the media's downloaded local file with a seek bar, asks for a download
     * when the file is missing, and plays only while it is the visible page after activity
     * creation.
     */
    @FragmentName("InClassAudioFragment")
    public static class InClassAudioFragment extends BaseResponseFragment implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Handler.Callback, View.OnClickListener,
            SeekBar.OnSeekBarChangeListener {
        private ImageView playButton;
        private TextView currentText;
        private TextView totalText;
        private SeekBar seekBar;
        private Handler handler;
        /**
         * Percent, 0 to 100, last chosen by the user's drag. It is applied when the drag ends.
         */
        private int seekProgress;
        private MediaPlayer player;
        private TextView nameText;
        private Media media;
        private DownloadReceiver downloadReceiver;
        /**
         * True while the user drags the seek bar, so the progress updates do not move it.
         */
        private boolean tracking;
        private boolean prepared;
        private boolean visibleToUser;
        private boolean created;
        /**
         * Progress refresh period in milliseconds.
         */
        private int updateInterval = 1000;

        /**
         * Rounds up to whole seconds and adds hours only when there are some: 3725400 ms gives
         * "1:02:06" and 65000 ms gives "01:05".
         */
        private String formatTime(long millis, boolean current) {
            int totalSeconds = (int) Math.ceil(millis / 1000.0F);
            int hours = totalSeconds / 60 / 60;
            int rest = totalSeconds - hours * 60 * 60;
            int minutes = rest / 60;
            int seconds = rest - minutes * 60;
            return hours > 0 ? String.format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds))
                    : String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds));
        }

        /**
         * The duration is a long, so duration * percent cannot overflow: 200000 ms at 25% seeks to
         * 50000.
         */
        private void seekToPercent(int percent) {
            if (player != null) {
                long duration = player.getDuration();
                player.seekTo((int) (duration * percent / 100L));
            }
        }

        /**
         * 播放已下载的音频，未下载时按需下载
         */
        private void play(boolean download) {
            // Runs only with external storage mounted and after onActivityCreated. A non-empty
            // local file replaces any old player and plays it. A missing file is downloaded only
            // when download is true, and the download broadcast then calls play(false).
            if (FileUtil.isExternalStorageMounted() && created) {
                String userId = getUserId2();
                File file = MediaDownloadManager.getLocalMediaFile(media, userId);
                if (file != null) {
                    if (file.exists() && file.length() >= 1L) {
                        // Removes any pending progress tick before the old player is released.
                        handler.removeMessages(0);
                        if (player != null) {
                            player.reset();
                            player.release();
                        }
                        player = new MediaPlayer();
                        player.setAudioStreamType(3);
                        player.setOnPreparedListener(this);
                        player.setOnCompletionListener(this);
                        player.setOnErrorListener(this);
                        try {
                            player.setDataSource(file.getPath());
                            player.prepare();
                            player.start();
                        } catch (Exception e) {
                            FileLogger.logError("InClassAudioFragment", "play audio error", e);
                        }
                    } else if (download) {
                        MediaDownloadManager.getInstance(getActivity().getApplicationContext()).cacheMedia(media, userId);
                    }
                }
            }
        }

        /**
         * Shows the position as text and as a percent: 50000 ms of 200000 ms sets the bar to 25.
         */
        private void updateProgress() {
            long position = player.getCurrentPosition();
            currentText.setText(formatTime(position, true));
            seekBar.setProgress((int) (position * 100L / player.getDuration()));
        }

        /**
         * Returns the controls to the start and frees the player. prepared goes back to false so
         * the next tap loads again.
         */
        private void resetPlayer() {
            currentText.setText(formatTime(0L, true));
            updatePlayButton();
            seekBar.setProgress(0);
            seekBar.setEnabled(false);
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
            prepared = false;
        }

        private void updatePlayButton() {
            playButton.setImageResource(player != null && player.isPlaying() ? R.drawable.ic_video_player_pause
                    : R.drawable.ic_video_player_play);
        }

        @Override
        protected boolean isNotInMainHost() {
            return false;
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.in_class_pager_audio_item, container, false);
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        protected boolean handleViewClick(View view, int id) {
            return false;
        }

        /**
         * Message 0 is the repeating progress tick; it reschedules itself while playing and leaves
         * the bar alone during a drag. Message 1 is a finished download and plays without
         * downloading again, only while the page is visible.
         */
        @Override
        public boolean handleMessage(android.os.Message msg) {
            boolean handled = false;
            switch (msg.what) {
                case 0:
                    if (isAdded()) {
                        if (player != null && player.isPlaying()) {
                            if (!tracking) {
                                updateProgress();
                            }
                            handler.removeMessages(0);
                            handler.sendEmptyMessageDelayed(0, updateInterval);
                        }
                        handled = true;
                    }
                    break;
                case 1:
                    if (isAdded() && visibleToUser) {
                        play(false);
                        handled = true;
                    }
                    break;
                default:
                    break;
            }
            return handled;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            handler = new Handler(this);
            nameText.setText(StringUtils.nullToEmpty(media.getName()));
            downloadReceiver = new DownloadReceiver();
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(downloadReceiver, new IntentFilter("cn.soldalix.yjl.ly.action.DOWNLOAD_VC_MEDIA_SUCCESSFUL"));
            // Marks the page ready. If it became visible before creation, playback starts now with
            // download allowed.
            created = true;
            if (visibleToUser) {
                play(true);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.play_or_pause) {
                // A prepared player pauses or resumes and starts or stops the ticks. Otherwise the
                // tap loads or downloads the file.
                if (player != null && prepared) {
                    if (player.isPlaying()) {
                        player.pause();
                        handler.removeMessages(0);
                    } else {
                        player.start();
                        handler.sendEmptyMessageDelayed(0, updateInterval);
                    }
                } else {
                    play(true);
                }
                updatePlayButton();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            resetPlayer();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (downloadReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            FileLogger.logWarnText("InClassAudioFragment",
                    String.format("onError(%d,%d)", Integer.valueOf(what), Integer.valueOf(extra)));
            resetPlayer();
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            FileLogger.logDebug("InClassAudioFragment", "onPrepared");
            long duration = player.getDuration();
            // A negative duration is shown as zero. The seek bar and ticks are enabled only for a
            // positive duration.
            if (duration < 0L) {
                duration = 0L;
            }
            totalText.setText(formatTime(duration, false));
            currentText.setText(formatTime(0L, true));
            playButton.setImageResource(R.drawable.ic_video_player_pause);
            if (duration > 0L) {
                handler.sendEmptyMessageDelayed(0, updateInterval);
                seekBar.setEnabled(true);
            }
            prepared = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags are stored; the player's own progress updates do not count.
            if (fromUser) {
                seekProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            tracking = true;
        }

        @Override
        public void onStop() {
            super.onStop();
            FileLogger.logDebug("InClassAudioFragment", "onStop");
            // Pauses playback when the page stops, and stops the ticks.
            if (player != null && player.isPlaying()) {
                player.pause();
                updatePlayButton();
                handler.removeMessages(0);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The seek is applied when the finger lifts, then the ticks restart from the new
            // position.
            tracking = false;
            seekToPercent(seekProgress);
            updateProgress();
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, updateInterval);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            playButton = (ImageView) view.findViewById(R.id.play_or_pause);
            playButton.setOnClickListener(this);
            view.findViewById(R.id.fullscreen).setVisibility(View.GONE);
            currentText = (TextView) view.findViewById(R.id.current);
            totalText = (TextView) view.findViewById(R.id.total);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setMax(100);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setEnabled(false);
            nameText = (TextView) view.findViewById(R.id.name);
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // Becoming visible starts playback, which does nothing before creation. Leaving the
            // page after being visible resets the player.
            if (isVisibleToUser) {
                play(true);
            } else if (visibleToUser) {
                resetPlayer();
            }
            visibleToUser = isVisibleToUser;
        }

        /**
         * 音频下载完成广播
         */
        private class DownloadReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String mediaId = intent.getStringExtra("media_id");
                // Plays only when the finished download is this page's media and the page is
                // visible. Earlier pending play messages are replaced.
                if (media.getId() != null && mediaId.equals(String.valueOf(media.getId())) && visibleToUser) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Video page inside the lesson pager. It prepares only while visible and restarts from the
     * beginning each time the page is shown.
     */
    @FragmentName("InClassVideoFragment")
    public static class InClassVideoFragment extends VideoPlayerFragment {

        /**
         * ready is set once onActivityCreated has run; before that, a visibility change only
         * records the flag.
         */
        private boolean visibleToUser;
        private boolean ready;

        @Override
        protected boolean isNotInMainHost() {
            return false;
        }

        @Override
        protected void initTitleBar() {
        }

        @Override
        protected void onVideoStarted() {
        }

        @Override
        protected void onVideoPaused() {
        }

        @Override
        protected void onVideoCompleted() {
        }

        @Override
        protected boolean isLooping() {
            return false;
        }

        @Override
        protected boolean shouldAutoPrepare() {
            // Auto-prepare is left to visibility, so hidden pages do not start loading.
            return visibleToUser;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ready = true;
            if (visibleToUser) {
                loadVideo();
            }
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            super.onPrepared(mp);
            // A prepared video that is visible and not already playing starts from zero.
            if (visibleToUser && ready) {
                IjkVideoView videoView = getVideoView();
                if (!videoView.isPlaying()) {
                    videoView.seekTo(0);
                    videoView.start();
                }
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The pager item hides the standalone player's back, right and fullscreen buttons.
            view.findViewById(R.id.title_left_img_btn).setVisibility(View.GONE);
            view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
            view.findViewById(R.id.fullscreen).setVisibility(View.GONE);
        }

        @Override
        protected boolean isStandalone() {
            return false;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            visibleToUser = isVisibleToUser;
            // Showing the page reloads the video. Hiding it pauses, resets the progress and clears
            // prepared, so it loads fresh next time.
            if (isVisibleToUser) {
                if (ready) {
                    getVideoView().pause();
                    loadVideo();
                }
            } else {
                if (ready) {
                    getVideoView().pause();
                    resetProgress(true);
                    prepared = false;
                }
            }
        }
    }

    /**
     * Web page inside the lesson pager; it loads its URL once the activity exists.
     */
    @FragmentName("InClassWebFragment")
    public static class InClassWebFragment extends BaseResponseFragment {
        private MGWebView webView;
        private String groupId;
        private String url;
        private boolean loaded;

        /**
         * 加载网页，仅对本站域名附带登录凭证
         */
        private void loadPage(String pageUrl) {
            // clientId is always sent. tokenId is added only when a token exists and the page's
            // top domain matches the user's domain or backup domain. groupId is added when set.
            HashMap<String, String> headers = new HashMap<>(3);
            headers.put("clientId", MGApp.getClientId(getActivity()));
            UserInfo info = UserInfo.getInstance();
            String token = info.getToken();
            if (!StringUtils.isEmpty(token)) {
                String domain = info.getDomain();
                String backupDomain = info.getBackupDomain();
                if (!StringUtils.isEmpty(domain) || !StringUtils.isEmpty(backupDomain)) {
                    // A URL that cannot be parsed is logged and the page loads without the token.
                    try {
                        String host = DomainUtils.getTopDomain(Uri.parse(pageUrl).getHost());
                        if (!StringUtils.isEmpty(domain) && DomainUtils.isSameDomain(host, domain)
                                || !StringUtils.isEmpty(backupDomain) && DomainUtils.isSameDomain(host, backupDomain)) {
                            headers.put("tokenId", token);
                        }
                    } catch (Exception e) {
                        FileLogger.logError("InClassFragment", "loadUrl error", e);
                    }
                }
            }
            if (groupId != null) {
                headers.put("groupId", groupId);
            }
            webView.loadUrl(pageUrl, headers);
            loaded = true;
        }

        @Override
        protected boolean isNotInMainHost() {
            return false;
        }

        @Override
        @Nullable
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.in_class_pager_web_item, container, false);
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void onPageShown() {
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The page loads each time the view is recreated, with the URL set before the page was
            // attached.
            loadPage(url);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The web view is hidden and then destroyed with the fragment's view.
            if (webView != null) {
                webView.setVisibility(View.GONE);
                webView.destroy();
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            webView = (MGWebView) view.findViewById(R.id.webview);
            Utility.configureWebView(webView, getActivity());
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled;
                    // Back moves through the page history first; it is passed on only when there
                    // is no history.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        handled = true;
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            });
        }

        @Override
        protected boolean isStandalone() {
            return false;
        }
    }

    /**
     * Image page with a doodle layer. It shows a thumbnail until the full image loads, and draws
     * local or received strokes.
     */
    @FragmentName("InClassImageFragment")
    public static class InClassImageFragment extends BaseResponseFragment implements ImagePagerAdapter.ImageItem {
        private FrameLayout imageParent;
        private ImageView imageView;
        private ImageView thumbView;
        private String url;
        private String thumbUrl;
        private VcDoodleView doodleView;
        /**
         * Box size from the parent's computeVideoSize; it is applied in onViewCreated only when
         * both values are positive.
         */
        private int width;
        private int height;
        /**
         * JSON of the page's media, read back when the creator pushes this photo to the screen.
         */
        private String mediaJson;

        @Override
        protected boolean isNotInMainHost() {
            return false;
        }

        @Override
        @Nullable
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.in_class_pager_image_item, container, false);
        }

        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * The sender's box width and height go to drawPoints with the points. The message must
         * carry both sizes.
         */
        public void showDoodleData(WhiteboardMessage message) {
            doodleView.drawPoints(message.getPoints(), message.getPaint(), message.getWidth().intValue(),
                    message.getHeight().intValue());
        }

        public void setMediaJson(String mediaJson) {
            this.mediaJson = mediaJson;
        }

        /**
         * The listener is always set. Color and width are applied only when drawing is enabled; a
         * null color or size keeps the layer's current value.
         */
        public void configureDoodle(boolean enabled, PaintPanelView.Color color, PaintPanelView.Size size,
                                    VcDoodleView.DrawListener listener) {
            doodleView.setDrawListener(listener);
            doodleView.setDoodleEnabled(enabled);
            if (enabled) {
                if (color != null) {
                    doodleView.setColor(color.getColor());
                }
                if (size != null) {
                    doodleView.setStrokeWidth(PaintPanelView.getStrokeWidth(getActivity(), size));
                }
            }
        }

        @Override
        public void loadImage() {
            // The thumbnail is shown only while the full image is missing. When the full image
            // arrives it fades in and the thumbnail fades out over 500 ms.
            if (!ViewUtil.hasImage(imageView)) {
                ImageDisplayUtils.displayImage(thumbView, thumbUrl, (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
            }
            ImageDisplayUtils.displayImage(imageView, url, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    ViewUtil.fadeIn(imageView);
                    ViewUtil.animateVisibility(thumbView, ViewUtil.AnimationState.STATE_HIDDEN, 500L);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Stops pending loads, drops both bitmaps and wipes the strokes.
         */
        @Override
        public void releaseImage() {
            thumbView.clearAnimation();
            ImageDisplayUtils.cancelDisplay(thumbView);
            ImageDisplayUtils.cancelDisplay(imageView);
            imageView.setImageBitmap(null);
            thumbView.setImageBitmap(null);
            doodleView.clear();
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public String getMediaJson() {
            return mediaJson;
        }

        public String getUrl() {
            return url;
        }

        public void clearDoodle() {
            doodleView.clear();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            loadImage();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Bitmaps are dropped with the view; the view fields stay set.
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            if (thumbView != null) {
                thumbView.setImageBitmap(null);
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            imageParent = (FrameLayout) view.findViewById(R.id.image_parent);
            // The image and doodle share a parent fixed to the 16:9 box, so stroke sizes match the
            // sender's.
            if (height > 0 && width > 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                imageParent.setLayoutParams(params);
            }
            imageView = (ImageView) view.findViewById(R.id.image);
            thumbView = (ImageView) view.findViewById(R.id.imageThumb);
            doodleView = (VcDoodleView) view.findViewById(R.id.doodle);
            // Drawing stays off until configureDoodle enables it for the creator.
            doodleView.setDoodleEnabled(false);
            doodleView.setOptionPerssion(true);
        }

        @Override
        protected boolean isStandalone() {
            return false;
        }
    }
}
