/*
 * A control console for a classroom streaming box. It loads the place's details, connects to the
 * box's central controller, and builds RTSP addresses for each camera and the teacher's screen;
 * these feed a main preview and a horizontal device list. Live and recording buttons become
 * numbered CommandMessage values sent through sendCommand, and handler10 arms a reply timeout that
 * onMeta clears. Live start, pause and stop first go through published or updated group messages,
 * and their server replies in handleResponse trigger the box commands. Recording start uploads a
 * snapshot and saves a recording record whose reply sends the start command. onCreate reads
 * arguments, onViewCreated binds views, onActivityCreated starts loading, and onDestroy releases
 * players, timers and the controller.
 */
package cn.soldalix.architecture.streaming_console;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CmdResp;
import cn.soldalix.groups.logic.transport.data.CommandMessage;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.fragment.MainPageIntents;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.video.LiveVideoView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageFileUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.SpacingItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**云课程控制台
 */
@FragmentName("SteamingConsoleFragment")
public class SteamingConsoleFragment extends TitleBarFragment implements DialogInterface.OnClickListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ConsoleCallback.BooleanCallback, ConsoleCallback.MetaCallback
        , LiveSettingDialog.OnSettingChangeListener, BackPressHandler, BaseQuickAdapter.OnItemClickListener {

    /**当前视频流画面*/
    protected LiveVideoView liveVideoView;
    /**退出按钮*/
    protected ImageView backButton;
    /**录播状态*/
    protected ImageView recordingStateIcon;
    /**直播状态*/
    protected ImageView liveStateIcon;
    /**日期*/
    protected TextView dateText;
    /**用户头像*/
    protected ImageView userAvatar;
    /**用户名*/
    protected TextView userNameText;
    /**用户地点*/
    protected TextView userPlaceText;


    /**录播标题*/
    protected TextView recordTitleText;
    /**录播时间*/
    protected TextView recordTimeText;
    /**录播开始*/
    protected ImageView startRecordButton;
    /**录播暂停*/
    protected ImageView pauseRecordButton;
    /**录播停止*/
    protected ImageView stopRecordButton;


    /**直播标题*/
    protected TextView liveTitleText;
    /**直播时间*/
    protected TextView liveTimeText;
    /**直播开始*/
    protected ImageView startLiveButton;
    /**直播暂停*/
    private ImageView pauseLiveButton;
    /**直播停止*/
    protected ImageView stopLiveButton;


    /**声音标题*/
    protected TextView voiceTitleText;
    /**声音图标*/
    protected ImageView volumeIcon;
    /**声音增益*/
    protected SeekBar volumeSeekBar;
    /**声音增益值*/
    protected TextView volumeValueText;


    /**
     * Horizontal strip of stream previews, fed with focusItems; a tap selects the stream at the
     * same position in streamUrls.
     */
    protected RecyclerView deviceList;

    /**
     * Only read by checkRecordingOnExit; while false, any counted time makes exit show the working
     * dialog.
     */
    private boolean finishing = false;
    /**日期刷新定时器*/
    private Disposable uiTimer;
    /**直播状态闪烁动画*/
    private AlphaAnimation tcpBlinkAnimation;
    /**录播效果器*/
    private AlphaAnimation vodBlinkAnimation;
    /**录播状态*/
    private int vodState = 0;
    /**直播状态*/
    private int tcpState = 0;
    /**设置对话框*/
    LiveSettingDialog settingsDialog;
    /**提示对话框*/
    private CustomDialog workingDialog;
    /**视频流管理器*/
    private VisionManager visionLoader;
    /**元数据管理器*/
    private VcManager metaDataService;
    /**封面上传*/
    private ImagePicker coverUploader;
    /**地点*/
    private VVisionResp.VisionPlace place;
    /**录播模式*/
    public MetaData autoDirectData;
    /**可见性*/
    public MetaData allowShareData;
    /**封面*/
    public MetaData coverData;
    /**选择设备*/
    public int selectedIndex = 0;
    /**选择设备*/
    private View selectedItemView;
    /**
     * Formatted start time stamped whenever startRecordTimer runs with reset; sent with the
     * recording record.
     */
    public String startTime;
    /**
     * Place id from the arguments, -1 when absent, which makes onActivityCreated look the place up
     * by group instead.
     */
    public Long placeId;
    /**
     * Live message returned after publishing; pauseLive and stopLive change its status and send it
     * back.
     */
    private Message lastMessage;
    /**
     * Two URLs per camera (/1 and /2), then the screen URL last. Its index is what the box
     * receives as stream_index. With two cameras it holds five entries, and the screen URL is
     * index 4.
     */
    private ArrayList<String> streamUrls;
    /**
     * Milliseconds counted by handler10 code 0, shown in recordTimeText and sent as the recording
     * duration.
     */
    private long tcpElapsed;
    /**
     * Milliseconds counted by handler10 code 1 and shown in liveTimeText.
     */
    private long vodElapsed;
    /**
     * Labelled preview addresses for the device list, two per camera (/3 and /4) plus the screen
     * item. Their count and order match streamUrls, so list position p selects streamUrls[p].
     */
    private ArrayList<VVisionResp.AddressItem> focusItems;
    /**设备消息控制器*/
    private ConsoleCallback streamController;
    /**群编号*/
    public String groupNumber;
    /**指令应答超时*/
    public int commandTimeout = 10000;
    /**定时发送消息*/
    public int timerInterval = 60000;
    /**选择的设备*/
    private int streamIndex;
    /**直播播放地址*/
    private String currentStreamUrl;
    /**
     * Codes 0 and 1 are one-second tickers that reschedule themselves, code 2 is the command-reply
     * timeout, and code 3 is the idle keep-alive. The no-argument Handler binds to the looper of
     * the thread that creates the fragment.
     */
    public Handler handler10 = new Handler() {
        // Command -1 is excluded by needsAck, so keep-alive sends never show progress or arm a
        // timeout.
        private CommandMessage idleCommand = CommandMessage.create(-1);
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                //录播
                case 0:
                    // Posting the next tick before updating keeps the chain alive until
                    // cancelTimer(0) removes the pending message. After three ticks tcpElapsed has
                    // grown by 3000.
                    sendEmptyMessageDelayed(0, 1000);
                    setTcpElapsed(tcpElapsed + 1000);
                    break;

                //直播
                case 1:
                    // Same chain for the other counter; removing pending code 1 is the only way it
                    // stops.
                    sendEmptyMessageDelayed(1, 1000);//设置时间递增
                    setVodElapsed(vodElapsed + 1000);
                    break;

                //指令超时
                case 2:
                    // Reached only when no reply removed message 2 within commandTimeout, which is
                    // 10 seconds unless changed.
                    SteamingConsoleFragment.this.showLongToastRes(R.string.action_failed);
                    SteamingConsoleFragment.this.dismissProgress();
                    break;

                //定时发送空消息
                case 3:
                    // Started by onResult after the join command, this repeats every timerInterval
                    // (60 seconds by default) until onDestroy removes code 3.
                    SteamingConsoleFragment.this.sendCommand(idleCommand);
                    sendEmptyMessageDelayed(3, timerInterval);
                    break;

                default:
                    break;
            }
        }
    };

    private CustomDialog stopRecordDialog;
    private CustomDialog finishLiveDialog;
    /**
     * Attached only to finishLiveDialog. The positive button (-1) stops the live and resets the
     * live buttons to idle locally before any box reply, then opens the main page.
     */
    DialogInterface.OnClickListener finishDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case -1:
                    SteamingConsoleFragment.this.stopLive();
                    SteamingConsoleFragment.this.setTcpState(0);
                    //跳到首页
                    SteamingConsoleFragment.this.openMainPage();
                    // finishLiveDialog is only opened from stopRecordDialog's listener, so
                    // stopRecordDialog already exists here.
                    SteamingConsoleFragment.this.stopRecordDialog.dismiss();
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        }
    };
    DeviceAdapter deviceAdapter;
    /**
     * Used for both buttons of stopRecordDialog. Only the positive button (-1) acts: while a live
     * is not idle it first asks to finish it, otherwise it goes to the main page.
     */
    DialogInterface.OnClickListener recordDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case -1:
                    //直播中
                    if (SteamingConsoleFragment.this.tcpState != 0) {
                        if (SteamingConsoleFragment.this.finishLiveDialog == null) {
                            SteamingConsoleFragment.this.finishLiveDialog = MgAlertDialog.builder(SteamingConsoleFragment.this.getActivity())
                                    .message(SteamingConsoleFragment.this.getString(R.string.vvision_finish_live_hint))
                                    .positiveButton(SteamingConsoleFragment.this.getString(R.string.ok), SteamingConsoleFragment.this.finishDialogListener)
                                    .negativeButton(SteamingConsoleFragment.this.getString(R.string.cancel), this).build();
                        }
                        SteamingConsoleFragment.this.finishLiveDialog.show();
                    }
                    //跳到首页
                    else {
                        SteamingConsoleFragment.this.openMainPage();
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Command 11 is exempt from needsAck, so this goes out with no progress or timeout. It is sent
     * both when the switch changes and when stored settings load.
     */
    private void sendRecordAutoDirect(boolean enable) {
        CommandMessage tcpStart = CommandMessage.create(11);
        tcpStart.data.model = enable ? Constants.EnableFlag.ENABLED : Constants.EnableFlag.DISABLED;
        sendCommand(tcpStart);
    }

    /**
     * Builds a one-item recording list. Its reply carries the push URL that the saved-recording
     * branch of handleResponse uses to send command 13. cover is the uploaded snapshot's file id,
     * or null when no frame could be taken.
     */
    private void submitRecording(@Nullable String cover) {
        VVisionResp recordingList = new VVisionResp();
        recordingList.recordings = new ArrayList<VVisionResp.Recording>();
        VVisionResp.Recording item = new VVisionResp.Recording();
        recordingList.recordings.add(item);

        // The school id comes from a local content query by group number, not from the loaded
        // place.
        item.schoolId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNumber);
        item.groupId = groupNumber;
        item.placeId = this.place.placeId;
        // Callers reset tcpElapsed through startRecordTimer(0, true) before this runs, so this
        // holds only the ticks counted since then: 0 on the no-snapshot path.
        item.duration = tcpElapsed;
        item.startTime = startTime;
        item.cover = cover;
        //提交录播信息
        visionLoader.saveRecord(recordingList, new WeakRefResponseListener(this));
    }

    /**
     * Called from onViewCreated; every button and both state icons route taps to onClick(View).
     */
    private void initViews(View view) {
        liveVideoView = (LiveVideoView) view.findViewById(R.id.video_view);
        backButton = (ImageView) view.findViewById(R.id.ic_back);
        backButton.setOnClickListener(this);
        recordingStateIcon = (ImageView) view.findViewById(R.id.state_recing);
        liveStateIcon = (ImageView) view.findViewById(R.id.state_liveing);
        recordingStateIcon.setOnClickListener(this);
        liveStateIcon.setOnClickListener(this);
        dateText = (TextView) view.findViewById(R.id.date);
        userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
        userNameText = (TextView) view.findViewById(R.id.user_name);
        userPlaceText = (TextView) view.findViewById(R.id.user_place);
        //录播
        recordTitleText = (TextView) view.findViewById(R.id.record_title);
        recordTimeText = (TextView) view.findViewById(R.id.record_time);
        startRecordButton = (ImageView) view.findViewById(R.id.start_record);
        startRecordButton.setOnClickListener(this);
        pauseRecordButton = (ImageView) view.findViewById(R.id.pause_record);
        pauseRecordButton.setOnClickListener(this);
        stopRecordButton = (ImageView) view.findViewById(R.id.stop_record);
        stopRecordButton.setOnClickListener(this);
        //直播
        liveTitleText = (TextView) view.findViewById(R.id.live_title);
        liveTimeText = (TextView) view.findViewById(R.id.live_time);
        startLiveButton = (ImageView) view.findViewById(R.id.start_live);
        startLiveButton.setOnClickListener(this);
        pauseLiveButton = (ImageView) view.findViewById(R.id.pause_live);
        pauseLiveButton.setOnClickListener(this);
        stopLiveButton = (ImageView) view.findViewById(R.id.stop_live);
        stopLiveButton.setOnClickListener(this);
        //voice
        voiceTitleText = (TextView) view.findViewById(R.id.voice_title);
        volumeIcon = (ImageView) view.findViewById(R.id.ic_vol);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.vol_seek_bar);
        volumeValueText = (TextView) view.findViewById(R.id.vol_value);
        //device list
        deviceList = (RecyclerView) view.findViewById(R.id.rv);
        //事件绑定
        view.findViewById(R.id.item_setting).setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        deviceAdapter = new DeviceAdapter();
        deviceAdapter.setOnItemClickListener(this);
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        deviceList.setAdapter(deviceAdapter);
        // Adds spacing of 10 dp, converted to pixels, between device cards.
        deviceList.addItemDecoration(new SpacingItemDecoration(0,0, 0, KeyboardUtils.dpToPx(getActivity(),10)));
    }

    /**
     * Registers this fragment for the connect result (onResult) and for command replies (onMeta)
     * before the session starts, so neither callback is missed.
     */
    private void initController(String vBoxAddress) {
        streamController = TcpConnectUtil.getInstance();
        streamController.setBooleanCallback(this);
        streamController.setMetaCallback(this);
        startStreamSession(vBoxAddress);
    }

    /**
     * A new settings record of the given type, tagged with the group number and the user id.
     * Long.valueOf throws NumberFormatException if the id string is not numeric.
     */
    private MetaData createMetaData(String type) {
        MetaData metaData = new MetaData();
        metaData.setMetaType(type);
        metaData.setExtension(groupNumber);
        metaData.setUserId(Long.valueOf(getUserId2()));
        return metaData;
    }

    /** 命令是否需要应答计时*/
    private boolean needsAck(int command) {
        return command != -1
                && command != 0
                && command != 12
                && command != 9
                && command != 10
                && command != 11;
    }

    /**
     * Restarts the main preview on streamUrls[index], then tells the box with command 9, which
     * needs no reply. An index past the list end throws IndexOutOfBoundsException.
     */
    private void selectStream(int index) {
        currentStreamUrl = streamUrls.get(index);
        streamIndex = index;
        liveVideoView.stopPlay();
        liveVideoView.startPlay(currentStreamUrl);


        CommandMessage tcpStart = new CommandMessage(9);
        tcpStart.data.stream_index = streamIndex;
        sendCommand(tcpStart);
    }

    /**录播暂停*/
    private void pauseRecording() {
        // Stops the code-0 ticker without zeroing it, so a later start from state 1 takes the
        // snapshot path. The dismissProgress call hides the progress sendCommand just showed for
        // command 14, while timeout message 2 stays armed until onMeta answers.
        setVodState(1);
        cancelTimer(0);
        sendCommand(CommandMessage.create(14));
        dismissProgress();
    }

    /**直播暂停*/
    private void pauseLive() {
        // Sends no box command directly: it marks the live message with status "2" and updates it,
        // and the update reply sends command 6. Without a published live message nothing happens.
        if (lastMessage != null) {
            showProgressCancelable(R.string.action_submit);
            ((BaseData) lastMessage).setStatus("2");
            MessageManager.getInstance(getAppContext()).updateMessage(lastMessage,
                    getUserId2(), 4, this, MessageManager.getMessagesUri(groupNumber));
        }
    }

    /**录制停止*/
    private void stopRecording() {
        // Stops the ticker but leaves tcpElapsed as it was, so checkRecordingOnExit still sees
        // recorded time afterwards.
        setVodState(0);
        cancelTimer(0);
        // The dialog is built once and reused; its buttons lead on through recordDialogListener.
        if (stopRecordDialog == null) {
            stopRecordDialog = MgAlertDialog.builder(getActivity())
                    .message(getString(R.string.record_content_save_to_user_center))
                    .positiveButton(getString(R.string.go_to_check), recordDialogListener)
                    .negativeButton(getString(R.string.ok), recordDialogListener).build();
        }
        stopRecordDialog.show();
        //停止录制命令
        sendCommand(CommandMessage.create(14));
        dismissProgress();
    }

    /**直播停止*/
    private void stopLive() {
        // Marks the live message with status "6"; the update reply sends command 8, whose
        // successful answer sets tcpState 0.
        if (lastMessage != null) {
            showProgressCancelable(R.string.action_submit);
            ((BaseData) lastMessage).setStatus("6");
            MessageManager.getInstance(getAppContext()).updateMessage(lastMessage,
                    getUserId2(), 4, this, MessageManager.getMessagesUri(groupNumber));
        }
    }

    /**
     * Built lazily. A picked image path is uploaded straight away, and a finished upload stores
     * the returned path in the cover settings record and saves it.
     */
    private ImagePicker getCoverUploader() {
        if (this.coverUploader == null) {
            this.coverUploader = new ImagePicker(getActivity(), this, new ImagePicker.PathListener() {
                @Override
                public void onPathSelected(ImagePicker picker, String filePath) {
                    SteamingConsoleFragment.this.coverUploader.upload(filePath, R.string.uploading_cover_page, true);
                }
            }, new ImagePicker.UploadListener() {
                @Override
                public void onUploadFinished(ImagePicker picker, String path, Response response) {
                    SteamingConsoleFragment.this.dismissProgress();
                    // Only a non-empty returned path is stored; otherwise the picker just closes
                    // its progress.
                    if (!StringUtils.isEmpty(path)) {
                        if (SteamingConsoleFragment.this.coverData == null) {
                            SteamingConsoleFragment.this.coverData = SteamingConsoleFragment.this.createMetaData("m_streaming_live_cover");
                        }
                        SteamingConsoleFragment.this.coverData.setObj(path);
                        SteamingConsoleFragment.this.saveMetaData(SteamingConsoleFragment.this.coverData);
                    }
                }
            });
            // Output size passed to the picker as 64 by 45.
            this.coverUploader.setOutputSize(64, 45);
        }
        return this.coverUploader;
    }

    /**设置直播状态*/
    public void setTcpState(int state) {
        // State 2 (live) shows the blinking icon and enables pause and stop. State 1 (paused)
        // enables start and stop. State 0 (idle) enables only start. For state 1: start uses the
        // normal image and is enabled, pause is disabled, and stop is enabled.
        liveStateIcon.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (state == 2) {
            // A fresh animation is made each time state 2 is set; startAnimation replaces whatever
            // ran on the icon before.
            tcpBlinkAnimation = new AlphaAnimation(0, 1);
            tcpBlinkAnimation.setRepeatCount(Animation.INFINITE);
            tcpBlinkAnimation.setRepeatMode(Animation.REVERSE);
            tcpBlinkAnimation.setDuration(1000);
            liveStateIcon.startAnimation(tcpBlinkAnimation);
        } else if (tcpBlinkAnimation != null) {
            tcpBlinkAnimation.cancel();
            tcpBlinkAnimation = null;
        }

        startLiveButton.setImageResource(state == 1 ||state == 0 ? R.drawable.ic_vision_play_normal : R.drawable.ic_vision_play_press);
        startLiveButton.setEnabled(state == 1 || state == 0);
        pauseLiveButton.setImageResource(state == 2 ? R.drawable.ic_vision_pause_normal : R.drawable.ic_vision_pause_press);
        pauseLiveButton.setEnabled(state == 2);
        stopLiveButton.setImageResource(state == 2 || state == 1 ? R.drawable.ic_vision_stop_normal : R.drawable.ic_vision_stop_press);
        stopLiveButton.setEnabled(state == 2 || state == 1);
        // getContext needs the fragment to be attached; these colours mark the live text white
        // only while live.
        Resources res = getContext().getResources();
        liveTimeText.setTextColor(state == 2 ? res.getColor(R.color.white) :res.getColor(R.color.vvision_recording_text));
        liveTitleText.setTextColor(state == 2 ? res.getColor(R.color.white) : res.getColor(R.color.vvision_recording_text));
        this.tcpState = state;
    }



    @Override
    public void onSettingChanged(int index, boolean checked) {
        switch (index) {
            case 0:
                if (this.allowShareData == null) {
                    this.allowShareData = createMetaData("m_streaming_live_allow_share");
                }
                this.allowShareData.setObj(checked ? "1" : "0");
                saveMetaData(this.allowShareData);
                break;

            case 1:
                sendRecordAutoDirect(checked);
                if (this.autoDirectData == null) {
                    this.autoDirectData = createMetaData("m_streaming_live_auto_direct");
                }
                this.autoDirectData.setObj(checked ? "1" : "0");
                saveMetaData(this.autoDirectData);
                break;

            case 2:
                getCoverUploader().showChooser();
                break;

            default:
                break;
        }
    }

    /**设置录播计时*/
    public void setTcpElapsed(long elapsed) {
        // Keeps the counter and its text in step; the text is the elapsed time formatted as hours,
        // minutes and seconds.
        this.tcpElapsed = elapsed;
        this.recordTimeText.setText(DateTimeUtil.formatElapsedHms(elapsed));
    }

    /**
     * Wraps one record in a single-item list for saveSettings; the listener holds only a weak
     * reference to this fragment.
     */
    public void saveMetaData(MetaData metaData) {
        CategoryResp metaList = new CategoryResp();
        metaList.setMetaDatas(new ArrayList(1));
        metaList.getMetaDatas().add(metaData);
        metaDataService.saveSettings(metaList, new WeakRefResponseListener(this));
    }

    /**发送指令*/
    public void sendCommand(CommandMessage command) {
        if (this.streamController == null) {
            showLongToastRes(R.string.connecting_vbox);
            return;
        }

        // The timeout is armed before setData so a fast reply's removeMessages(2) finds it. There
        // is one timeout code for all commands, and any reply that needs an ack clears all of
        // them.
        if (needsAck(command.cmd)) {
            showProgressCancelable(R.string.action_submit);
            this.handler10.sendEmptyMessageDelayed(2, this.commandTimeout);
        }

        this.streamController.setData(command);
    }

    @Override
    public void onMeta(CmdResp data) {
        if (data == null) {
            this.handler10.removeMessages(2);
            dismissProgress();
            return;
        }

        int cmd = data.cmd;
        if (needsAck(cmd)) {
            this.handler10.removeMessages(2);
            dismissProgress();
        }
        if (data.code != 1) {
            showShortToast(StringUtils.nullToEmpty(data.msg));
            return;
        }
        switch (cmd) {
            case 8:
                // 8 ends the live, 7 resumes it without resetting the counter, 6 pauses it, and 5
                // starts it with the counter reset to zero.
                setTcpState(0);
                cancelTimer(1);
                break;
            case 7:
                setTcpState(2);
                startRecordTimer(1, false);
                break;
            case 6:
                setTcpState(1);
                cancelTimer(1);
                break;
            case 5:
                setTcpState(2);
                startRecordTimer(1, true);
                break;

            default:
                break;
        }
    }

    @Override
    protected void handleResponse(Response resp) {
        switch (resp.getRequestInfo().getRequestId()) {
            case 65539:
                dismissProgress();
                List<VVisionResp.VisionPlace> places = ((VVisionResp) resp.getData()).visionPlaces;

                // A null or empty place list ends here with no controller, so later commands only
                // toast.
                if (!Utility.isNotEmpty(places)) {
                    showShortToastRes(R.string.current_place_not_bind_vvision);
                    return;
                }

                // Only the first place is used. It must have a controller address and at least one
                // camera before anything connects.
                place = places.get(0);
                String vBoxAddress = this.place.centralControlAddress;
                List<VVisionResp.Device> devices = this.place.devices;
                if (StringUtils.isEmpty(vBoxAddress)) {
                    showLongToastRes(R.string.current_place_not_bind_vbox);
                    return;
                }
                if (Utility.isEmpty(devices)) {
                    showLongToastRes(R.string.current_place_not_bind_camera);
                    return;
                }
                //连接中控
                initController(vBoxAddress);
                userPlaceText.setText(StringUtils.nullToEmpty(this.place.name));
                //处理rtsp
                this.streamUrls = new ArrayList();
                this.focusItems = new ArrayList();
                for (VVisionResp.Device item : devices) {
                    String url = item.localAddress;
                    this.streamUrls.add(buildRtspUrl(url)+"/1");
                    this.streamUrls.add(buildRtspUrl(url)+"/2");
                    this.focusItems.add(new VVisionResp.AddressItem(buildRtspUrl(url)+"/3", item.name+getString(R.string.vvision_camera_focus_hint)));
                    this.focusItems.add(new VVisionResp.AddressItem(buildRtspUrl(url)+"/4", item.name+getString(R.string.vvision_camera_overall_hint)));
                }

                // The teacher screen URL is built from the screen address, place id and "/live".
                // It is appended last to both lists so its position matches its URL index.
                VVisionResp.AddressItem computer = new VVisionResp.AddressItem(buildRtspUrl(this.place.screenAddress)+"/screen/"+this.place.placeId+"/live", getString(R.string.teacher_computer));

                this.streamUrls.add(computer.address);
                this.focusItems.add(computer);
                deviceAdapter.setNewData(this.focusItems);
                if (Utility.isNotEmpty(devices)) {
                    selectStream(0);
                }

                // Loads stored console settings; the reply is handled by the settings branch
                // below.
                visionLoader.getConsoleSetting(this.groupNumber,
                        new WeakRefResponseListener(this));
                return;
            // The first message becomes lastMessage and its JSON is parsed for the push URL.
            // Command 5 then starts the live on the current stream index. If parsing yields null,
            // nothing is sent.
            case 1026:
                dismissProgress();
                List<cn.soldalix.groups.logic.transport.data.Message> tlist = ((MessageListResp) resp.getData()).getMessages();
                if (Utility.isNotEmpty(tlist)) {
                    this.lastMessage = tlist.get(0);
                    String body = this.lastMessage.getMsgJson();
                    DataRecord record = DataRecord.parse(body);
                    if (record != null) {
                        CommandMessage command = new CommandMessage(5);
                        command.data.push_stream_url = record.pushUrl;
                        command.data.stream_index = streamIndex;
                        sendCommand(command);
                        return;
                    }
                }
                break;
            // The recording is marked active (state 2) before the box replies. Command 13 then
            // passes the saved record's push URL and the current stream index.
            case 65546:
                dismissProgress();
                List<VVisionResp.Recording> recordings = ((VVisionResp) resp.getData()).recordings;
                if (Utility.isNotEmpty(recordings)) {
                    setVodState(2);
                    VVisionResp.Recording item = recordings.get(0);
                    CommandMessage command = CommandMessage.create(13);
                    command.data.stream_index = streamIndex;
                    command.data.push_stream_url = item.pushUrl;
                    sendCommand(command);
                }
                break;
            // Restores the three settings records. Auto direct is also re-sent to the box so it
            // matches the stored flag.
            case 65547:
                //设置
                VVisionResp tmp = (VVisionResp) resp.getData();
                if (tmp!=null) {
                    List<MetaData> tlist2 = tmp.metaDatas;
                    if (Utility.isNotEmpty(tlist2)) {
                        for (MetaData md : tlist2) {
                            switch (md.getMetaType()) {
                                case "m_streaming_live_cover":
                                    coverData = md;
                                    break;
                                case "m_streaming_live_auto_direct":
                                    autoDirectData = md;
                                    sendRecordAutoDirect("1".equals(md.getObj()));
                                    break;
                                case "m_streaming_live_allow_share":
                                    allowShareData = md;
                                    break;
                            }
                        }
                    }
                }
                break;
            // Status "6" sends stop (8), status "2" sends pause (6), and any other status sends
            // nothing.
            case 1027:
                dismissProgress();
                List<cn.soldalix.groups.logic.transport.data.Message> tlist3 = ((MessageListResp) resp.getData()).getMessages();
                if (Utility.isNotEmpty(tlist3)) {
                    String status = tlist3.get(0).getStatus();
                    if ("6".equals(status)) {
                        sendCommand(CommandMessage.create(8));
                    }else if("2".equals(status)){
                        sendCommand(CommandMessage.create(6));
                    }
                }
                break;
            // The snapshot upload reply. Only code 1 with a non-empty file id goes on to
            // submitRecording, using that id as the cover.
            case 768:
                FileResp fileResp = (FileResp) resp.getData();
                if (fileResp != null && fileResp.getCode() == 1) {
                    FileResp.FileInfo fileInfo = fileResp.getFile();
                    if (fileInfo != null && !StringUtils.isEmpty(fileInfo.getId()))
                        submitRecording(fileInfo.getId());
                    else
                        showLongToastRes(R.string.action_failed);
                } else {
                    showLongToastRes(R.string.action_failed);
                }
                break;
            // Saved settings are echoed back and stored; a new cover also refreshes the settings
            // dialog if it exists.
            case 7434:
                CategoryResp tmp2 = (CategoryResp) resp.getData();
                List<MetaData> tlist4 = tmp2.getMetaDatas();
                if (Utility.isNotEmpty(tlist4)) {
                    for (MetaData m : tlist4) {
                        switch (m.getMetaType()) {
                            case "m_streaming_live_cover":
                                coverData = m;
                                if (settingsDialog!=null){
                                    settingsDialog.setCoverImage(coverData);
                                }
                                break;
                            case "m_streaming_live_auto_direct":
                                autoDirectData = m;
                                break;
                            case "m_streaming_live_allow_share":
                                allowShareData = m;
                                break;
                        }

                    }

                }
                break;
            default:
                super.handleResponse(resp);
                break;
        }
    }

    /**
     * The progress shown here stays until onResult dismisses it.
     */
    public void startStreamSession(String address) {
        showProgressCancelable(R.string.loading_data);
        this.streamController.setText(address);
    }

    @Override
    public void onResult(boolean success) {
        dismissProgress();
        if (success && this.place != null) {
            CommandMessage join = CommandMessage.create(0);
            CommandMessage.StreamInfo data = join.data;
            data.quality=this.place.quality;
            data.local_file_url = this.place.recordingServerAddress;
            data.local_stream_url = this.place.recordingServerAddress;
            data.place_id = this.place.placeId;
            data.stream_url_list = this.streamUrls;

            //发送指令
            sendCommand(join);
            //启动定时器
            this.handler10.sendEmptyMessage(3);
        } else {

            // The failure toast is posted through the view so it runs on the main thread.
            this.liveVideoView.post(new Runnable() {
                @Override
                public void run() {
                    showLongToastRes(R.string.v_box_connect_fail);
                }
            });
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Grants are also forwarded to the cover picker, which may be waiting on them.
        getCoverUploader().onPermissionsGranted(requestCode, perms);
    }

    public String buildRtspUrl(String host) {
        return "rtsp://"+host;
    }
    /**发布直播消息*/
    public void fetchLiveInfo() {
        showProgressCancelable(R.string.loading_data);
        Message dataRecord = new Message();
        dataRecord.setType("128001");
        dataRecord.setRefId(MessageManager.newUuid());
        dataRecord.setGroupId(this.groupNumber);
        Utility.fillMessageSender(dataRecord);
        UserInfo userInfo = UserInfo.getInstance();
        dataRecord.setFromUserName(userInfo.getIntro());
        dataRecord.setFromUserAvatar(userInfo.getTitle());
        MessageManager.getInstance(getAppContext()).publishMessage(dataRecord,
                getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * Same layout rules as setTcpState, for the recording buttons: 2 enables pause and stop and
     * blinks the icon, 1 enables start and stop, 0 enables only start.
     */
    public void setVodState(int state) {
        recordingStateIcon.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (state == 2) {
            vodBlinkAnimation = new AlphaAnimation(0, 1);
            vodBlinkAnimation.setRepeatCount(Animation.INFINITE);
            vodBlinkAnimation.setRepeatMode(Animation.REVERSE);
            vodBlinkAnimation.setDuration(1000);
            recordingStateIcon.startAnimation(vodBlinkAnimation);
        } else if (vodBlinkAnimation != null) {
            vodBlinkAnimation.cancel();
            vodBlinkAnimation = null;
        }

        startRecordButton.setImageResource(state == 1 ||state == 0 ? R.drawable.ic_vision_record_normal : R.drawable.ic_vision_record_press);
        startRecordButton.setEnabled(state == 1 || state == 0);
        pauseRecordButton.setImageResource(state == 2 ? R.drawable.ic_vision_pause_normal : R.drawable.ic_vision_pause_press);
        pauseRecordButton.setEnabled(state == 2);
        stopRecordButton.setImageResource(state == 2 || state == 1 ? R.drawable.ic_vision_stop_normal : R.drawable.ic_vision_stop_press);
        stopRecordButton.setEnabled(state == 2 || state == 1);
        Resources res = getContext().getResources();
        recordTitleText.setTextColor(state == 2 ? res.getColor(R.color.white) :res.getColor(R.color.vvision_recording_text));
        recordTimeText.setTextColor(state == 2 ? res.getColor(R.color.white) : res.getColor(R.color.vvision_recording_text));
        this.vodState = state;
    }

    /**
     * With reset, the counter for what is zeroed and its pending tick removed so no second chain
     * runs, and startTime is restamped. Without reset, the counter continues. The first tick comes
     * one second later.
     */
    public void startRecordTimer(int what, boolean reset) {
        if (reset) {
            resetTimer(what);
            this.startTime = DateTimeUtil.formatGmtDate(getActivity(), new Date());
        }
        this.handler10.sendEmptyMessageDelayed(what, 1000);
    }

    /**设置直播计时*/
    public void setVodElapsed(long elapsed) {
        this.vodElapsed = elapsed;
        this.liveTimeText.setText(DateTimeUtil.formatElapsedHms(elapsed));
    }

    /**
     * Only stops the ticks; the elapsed value and its text stay as they were.
     */
    public void cancelTimer(int what) {
        this.handler10.removeMessages(what);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.steaming_console_fragment;

    }

    /**
     * what 1 zeroes the live counter; any other value zeroes the recording counter.
     */
    public void resetTimer(int what) {
        if (what == 1) {
            setVodElapsed(0);
        } else {
            setTcpElapsed(0);
        }
        cancelTimer(what);
    }

    /**
     * Command 7 waits for a reply; a successful one sets tcpState 2 and restarts ticker 1 without
     * resetting it.
     */
    public void resumeLiveStreaming() {
        CommandMessage getRecognizeMessageCommand = CommandMessage.create(7);
        getRecognizeMessageCommand.data.stream_index = streamIndex;
        sendCommand(getRecognizeMessageCommand);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    /**录播前截图*/
    public void uploadSnapshotAndRecord() {
        showProgressCancelable(R.string.submitting_data);
        startRecordTimer(0, true);
        Bitmap shot = this.liveVideoView.getViewBp();
        if (shot != null) {
            File target = ImageFileUtils.saveBitmapToCache(shot, System.currentTimeMillis() + ".png");
            // The bitmap is recycled right after saving, so it must not be touched afterwards.
            shot.recycle();
            FileManager.getInstance(getActivity()).uploadFileWithProgress(target.getPath(),
                    null, null, null, new WeakRefResponseListener(this));
        } else {
            submitRecording((String) null);
        }
    }

    /**开始录播，先截图再计时*/
    public void startRecordNoUpload() {
        showProgressCancelable(R.string.submitting_data);
        Bitmap shot = this.liveVideoView.getViewBp();
        startRecordTimer(0, true);
        if (shot != null) {
            File target = ImageFileUtils.saveBitmapToCache(shot, System.currentTimeMillis() + ".png");
            shot.recycle();
            FileManager.getInstance(getActivity()).uploadFileWithProgress(target.getPath(),
                    null, null, null, new WeakRefResponseListener(this));
        } else {
            submitRecording((String) null);
        }
    }

    /**
     * A true result means leaving is held back and the working dialog is shown. That happens when
     * either counter is above zero and finishing is false. Since stopping does not zero the
     * counters, once any time was counted the dialog appears, for example with tcpElapsed 5000.
     */
    public boolean checkRecordingOnExit() {
        boolean canExit = (this.vodElapsed > 0 || this.tcpElapsed > 0) && !this.finishing;
        // The dialog is built on first check even when not shown; its positive button closes the
        // fragment through onClick(DialogInterface, int).
        if (this.workingDialog == null) {
            this.workingDialog = MgAlertDialog.builder(getActivity())
                    .message(getString(R.string.console_working_hint))
                    .negativeButton(getString(R.string.cancel), this)
                    .positiveButton(getString(R.string.ok), this).build();
        }
        if (canExit) {
            this.workingDialog.show();
        }

        return canExit;
    }

    /**主页*/
    public void openMainPage() {
        startActivity(MainPageIntents.newIntent(getActivity()));
    }

    @Override
    public boolean onBackPressed() {
        return checkRecordingOnExit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserInfo userInfo = UserInfo.getInstance();
        String username = userInfo.getIntro();
        userNameText.setText(StringUtils.nullToEmpty(username));
        String avatar = userInfo.getTitle();
        ImageLoader.loadAvatar(getActivity(), avatar, userAvatar);
        //每秒刷新日期
        this.uiTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(new Function<Long, String>() {
                    public String formatTime(Long ignored) {
                        return DateTimeUtil.formatNowWithWeekday();
                    }

                    @Override
                    public String apply(Long value) {
                        return formatTime(value);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    public void showTime(String time) {
                        dateText.setText(StringUtils.nullToEmpty(time));
                    }

                    @Override
                    public void accept(String time) {
                        showTime(time);
                    }
                });

        initHandler();
        this.visionLoader = new VisionManager(getAppContext());
        showProgressCancelable(R.string.loading_data);

        if (placeId != null && placeId != -1) {
            this.visionLoader.getVisionPlaceDetail(String.valueOf(placeId), new WeakRefResponseListener(this));
        } else {
            this.visionLoader.getVisionPlaceDetailByGroup(this.groupNumber, new WeakRefResponseListener(this));
        }

        this.metaDataService = new VcManager(getAppContext());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request codes 7001 to 7003 belong to the cover picker and return without reaching
            // the base class.
            case 7001:
            case 7002:
            case 7003:
                getCoverUploader().onActivityResult(requestCode, resultCode, data);
                return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case -1:
                closeSelf();
                break;
            case -2:
            default:
                break;
        }

        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_back) {
            if (!checkRecordingOnExit()) {
                closeSelf();
            }
        }
        if (this.place == null) {
            showLongToastRes(R.string.current_place_not_bind_vvision);
        } else if (v.getId() == R.id.start_record) {
            // From paused (1) the snapshot path runs; from stopped it runs startRecordNoUpload;
            // both end in submitRecording.
            if (vodState == 1) {
                uploadSnapshotAndRecord();
            } else {
                startRecordNoUpload();
            }
        } else if (v.getId() == R.id.pause_record) {
            pauseRecording();
        } else if (v.getId() == R.id.stop_record) {
            stopRecording();
        } else if (v.getId() == R.id.start_live) {
            // From paused (1) the live resumes with command 7; otherwise a new live message is
            // published, leading to command 5.
            if (tcpState == 1) {
                resumeLiveStreaming();
            } else {
                fetchLiveInfo();
            }
        } else if (v.getId() == R.id.pause_live) {
            pauseLive();
        } else if (v.getId() == R.id.stop_live) {
            stopLive();
        }else if (v.getId() == R.id.item_setting) {//设置
            // The dialog is built once with the settings records held at that moment; afterwards
            // only a new cover is pushed into it.
            if (settingsDialog == null) {
                settingsDialog = new LiveSettingDialog(getActivity());
                settingsDialog.setListener(this);
                settingsDialog.setSwitchData(coverData,allowShareData,autoDirectData);
            }
            settingsDialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        placeId = bundle.getLong("placeId", -1);
    }

    @Override
    public void onDestroy() {
        if (uiTimer!=null && !uiTimer.isDisposed()) {
            uiTimer.dispose();
        }
        if (vodBlinkAnimation != null) {
            vodBlinkAnimation.cancel();
            vodBlinkAnimation = null;
        }
        if (tcpBlinkAnimation != null) {
            tcpBlinkAnimation.cancel();
            tcpBlinkAnimation = null;
        }

        for (int i = 0;i < deviceAdapter.getItemCount(); i++) {
            BaseViewHolder viewHolder = (BaseViewHolder) deviceList.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                LiveVideoView videoView = viewHolder.getView(R.id.video_view);
                if (videoView != null) {
                    videoView.releasePlayer();
                }
            }

        }

        liveVideoView.releasePlayer();
        cancelTimer(0);
        cancelTimer(1);
        this.handler10.removeMessages(2);
        this.handler10.removeMessages(3);
        TcpConnectUtil.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (selectedIndex != position) {
            selectedIndex = position;
            if (selectedItemView!=null) {
                selectedItemView.setSelected(false);
            }
            selectedItemView = view.findViewById(R.id.root);
            selectedItemView.setSelected(true);
           selectStream(position);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int volVal=seekBar.getProgress();
        //音量
        CommandMessage commandMessage =  CommandMessage.create(10);
        commandMessage.data.value=volVal;
        sendCommand(commandMessage);

        volumeIcon.setImageResource(volVal == 0? R.drawable.ic_vision_not_vol : R.drawable.ic_vision_vol);
        volumeValueText.setText(volVal+"%");
        liveVideoView.setVol(volVal/100f);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Cards for focusItems; each card plays its own preview in an embedded LiveVideoView.
     */
    public class DeviceAdapter extends BaseQuickAdapter {

        public DeviceAdapter() {
            super(R.layout.item_vvision_console_device);
        }

        /**
         * Marks the card selected when its position equals selectedIndex and records its root
         * view, so onItemClick can clear the highlight later.
         */
        protected void bindDeviceItem(BaseViewHolder holder, VVisionResp.AddressItem item) {
            //获取position
            int itemIndex = holder.getAdapterPosition();

            holder.setText(R.id.name, StringUtils.nullToEmpty(item.name));
            //背景切换
            View itemRoot = holder.getView(R.id.root);
            itemRoot.setSelected(itemIndex == SteamingConsoleFragment.this.selectedIndex);
            if (SteamingConsoleFragment.this.selectedIndex == itemIndex) {
                SteamingConsoleFragment.this.selectedItemView = itemRoot;
            }
            LiveVideoView streamView = holder.getView(R.id.video_view);
            String currentUrl=streamView.getUrl();
            String newStream=item.address;
            //判断是否需要重新播放
            if (StringUtils.isNotBlank(newStream)
                    && !StringUtils.nullSafeEquals(currentUrl, newStream)) {
                streamView.stopPlay();
                streamView.startPlay(newStream);
            }
            // Preview cards are kept silent; only the main view's volume follows the seek bar.
            streamView.setVoLEnable(false);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindDeviceItem(helper, (VVisionResp.AddressItem) item);
        }
    }

}
