/*
 * Shows live video for one class group's place and drives a console device with numbered commands.
 * onActivityCreated asks for the place detail by group; its handler builds RTSP URLs for every
 * camera and the teacher screen, fills the device strip, connects the console through
 * TcpConnectUtil and chains template queries that fill the scoring list. Commands go out through
 * sendCommand, and the console's answers come back in onResult and onMeta. Those answers switch
 * the live and recording indicators, start or stop the per-second counters kept by the shared
 * handler, and after command 4 publish the scores. The OK button runs a separate chain: capture a
 * cover frame, upload it, save a recording record, then send command 4 with the returned record
 * id.
 */
package cn.soldalix.architecture.patrol_class;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.streaming_console.ConsoleCallback;
import cn.soldalix.architecture.streaming_console.TcpConnectUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.OpenClassSubmitMessageData;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.MaterialDetail;
import cn.soldalix.groups.logic.transport.data.TemplatePage;
import cn.soldalix.groups.logic.transport.data.CommandMessage;
import cn.soldalix.groups.logic.transport.data.CmdResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.fragment.MainPageIntents;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.video.LiveVideoView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.SpacingItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ImageFileUtils;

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

/**
 * VVision实时视频预览页面
 */
@FragmentName(value = "PatrolClassLiveDetailFragment")
public class PatrolClassLiveDetailFragment extends TitleBarFragment implements DialogInterface.OnClickListener, View.OnClickListener, ConsoleCallback.BooleanCallback, ConsoleCallback.MetaCallback, OptionsDialog.OnItemSelectListener, BackPressHandler, BaseQuickAdapter.OnItemClickListener {
    /**
     * what codes for the shared handler. The two timing codes re-post themselves every second,
     * WAITING fires once after a command times out, and KEEP_ALIVE repeats at
     * refreshIntervalMillis.
     */
    private static final int HANDLE_MESSAGE_RECORD_TIMING = 0;
    private static final int HANDLE_MESSAGE_LIVE_TIMING = 1;
    private static final int HANDLE_MESSAGE_WAITING = 2;
    private static final int HANDLE_MESSAGE_KEEP_ALIVE = 3;

    /**
     * Read from the "group_number" argument in onCreate; used for template queries, message
     * publishing and the recording's groupId.
     */
    public String groupNumber;
    protected LiveVideoView videoView;

    protected ImageView recordingStateView;
    protected ImageView liveStateView;
    protected RecyclerView deviceList;
    DeviceAdapter deviceAdapter;
    /**
     * Set only by startTimer with reset, formatted with DateTimeUtil; sent as the start time by
     * both submitRecording and saveRecording.
     */
    public String startTime;
    /**
     * Root view of the highlighted device item; bindDevice sets it during binding and onItemClick
     * moves the highlight from it to the tapped item.
     */
    private View selectedDeviceView;
    private CustomDialog confirmDialog;
    /**
     * Thumbnail entries for the device strip, kept index-aligned with streamUrls: two per camera
     * plus one for the screen.
     */
    private ArrayList<VVisionResp.AddressItem> devices;
    private Disposable timerDisposable;
    private AlphaAnimation recordingAnimation;
    private AlphaAnimation liveAnimation;
    /**
     * Counts handler ticks while live timing runs; warnIfWorking treats any value above zero as
     * work in progress.
     */
    private long liveSeconds;
    /**
     * Counts record timing ticks; saved as the recording duration and, like liveSeconds, checked
     * by warnIfWorking.
     */
    private long recordSeconds;
    private VisionManager vvisionService;
    private CustomDialog finishLiveDialog;
    private String currentStreamUrl;
    /**
     * Main-view stream URLs, two per camera plus the screen; the whole list is sent to the console
     * in command 0, and selectStream indexes it by device-strip position.
     */
    private ArrayList<String> streamUrls;
    public Handler handler = new Handler() {
        // Built once with cmd -1 and reused for every heartbeat; needsAck(-1) is false, so
        // heartbeats show no progress and arm no timeout.
        private CommandMessage command = CommandMessage.create(-1);

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MESSAGE_WAITING: {// 指令发送后，一段时间后无响应，则通知用户
                    // Reached only when neither onMeta nor any other code removed the WAITING
                    // message within timeoutMillis.
                    showLongToastRes(R.string.action_failed);
                    dismissProgress();
                    break;
                }
                case HANDLE_MESSAGE_RECORD_TIMING: {// 录制计时功能
                    // The next tick is queued before incrementing, so the counter keeps rising
                    // about once per second until cancelMessages removes the queued tick.
                    sendEmptyMessageDelayed(HANDLE_MESSAGE_RECORD_TIMING, 1000);
                    setRecordSeconds(recordSeconds + 1);
                    break;
                }
                case HANDLE_MESSAGE_LIVE_TIMING: {// 直播计时功能
                    sendEmptyMessageDelayed(HANDLE_MESSAGE_LIVE_TIMING, 1000);
                    setLiveSeconds(liveSeconds + 1);
                    break;
                }
                case HANDLE_MESSAGE_KEEP_ALIVE: {// 发送心跳指令
                    sendCommand(command);
                    // The interval is read at each beat, so a new refreshIntervalMillis value
                    // takes effect from the next heartbeat.
                    sendEmptyMessageDelayed(HANDLE_MESSAGE_KEEP_ALIVE, refreshIntervalMillis);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
    // 设备列表中当前选中的位置
    public int selectedIndex = 0;
    /**
     * First template from the template list response; its id is queried for detail and written
     * into the submitted record as templateId.
     */
    private TemplatePage.Template template;
    /**
     * Id of the first recording in the save response; sent with command 4 and, once command 4 is
     * acknowledged, submitted as recordingId.
     */
    private Long recordId;
    private RecyclerView evaluateList;
    private EvaluateAdapter evaluateAdapter;
    private String title;
    private VVisionResp.GroupInfo groupInfo;
    private String schoolId;
    /**
     * 当前正在设置评分的分类
     */
    private CategoryResp.Category selectedCategory;
    private OptionsDialog scoreDialog;
    /**
     * First place from the place detail response; null until then, so onResult skips the command 0
     * setup and saveRecording needs it to be loaded.
     */
    private VVisionResp.VisionPlace currentPlace;
    /**
     * 指令响应的超时时间
     */
    public int timeoutMillis = 10000;
    /**
     * 心跳指令的发送间隔
     */
    public int refreshIntervalMillis = 60000;
    /**
     * Null until startStreaming runs; sendCommand drops messages and shows a connecting toast
     * while it is null.
     */
    private ConsoleCallback streamingConsole;
    private CustomDialog workingDialog;
    private boolean busy;
    /**
     * sendStopMessage does nothing while this is null.
     */
    private cn.soldalix.groups.logic.transport.data.Message pendingMessage;
    /**
     * 2 shows the blinking live indicator; finishClickListener treats any non-zero value as a live
     * session that must be confirmed before leaving.
     */
    private int liveState;
    private int recordState;
    /**
     * Set by selectStream and sent again by playCurrentStream, so both commands name the same
     * stream.
     */
    private int streamIndex;

    @Override
    protected int getLayoutRes() {
        return R.layout.patrol_class_live_detail_fragment;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must hold a "data" parcelable; without one, groupInfo is null and the reads
        // below throw.
        Bundle bundle = getArguments();

        groupNumber = bundle.getString("group_number");
        groupInfo = bundle.getParcelable("data");
        schoolId = bundle.getString("school_id");

        String clazzName = groupInfo.name;
        String teacherName = groupInfo.description;
        String courseName = groupInfo.extension;

        // Blank parts are skipped and name and teacher are joined with no separator, e.g. name
        // "A", description "B", extension "C" gives "AB(C)", while only "A" and "C" give "A(C)".
        StringBuilder builder = new StringBuilder();
        if (StringUtils.isNotBlank(clazzName)) {
            builder.append(clazzName);
        }
        if (StringUtils.isNotBlank(teacherName)) {
            builder.append(teacherName);
        }
        if (StringUtils.isNotBlank(courseName)) {
            builder.append("(");
            builder.append(courseName);
            builder.append(")");
        }
        this.title = builder.toString();
    }

    /**
     * Called from onViewCreated, so the views exist before onActivityCreated starts requests whose
     * handlers use the adapters and videoView.
     */
    private void initViews(View view) {

        findContentView(R.id.btn_back).setOnClickListener(this);
        findContentView(R.id.btn_ok).setOnClickListener(this);

        ((TextView) findContentView(cn.soldalix.ui.R.id.title)).setText(StringUtils.nullToEmpty(title));

        videoView = (LiveVideoView) view.findViewById(R.id.video_view);

        recordingStateView = (ImageView) view.findViewById(R.id.state_recing);
        liveStateView = (ImageView) view.findViewById(R.id.state_liveing);

        recordingStateView.setOnClickListener(this);
        liveStateView.setOnClickListener(this);

        deviceList = (RecyclerView) view.findViewById(R.id.rv);
        deviceAdapter = new DeviceAdapter();
        // Both adapters share this fragment as item listener; onItemClick tells them apart by
        // comparing the adapter instance.
        deviceAdapter.setOnItemClickListener(this);

        // A horizontal strip; the decoration adds a 10 dp gap on one side of each item.
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        deviceList.setAdapter(deviceAdapter);
        deviceList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, KeyboardUtils.dpToPx(getActivity(), 10.0F)));

        evaluateAdapter = new EvaluateAdapter();

        evaluateList = (RecyclerView) view.findViewById(R.id.evaluate_list);
        evaluateList.setLayoutManager(new LinearLayoutManager(getActivity()));
        evaluateList.addItemDecoration(new SpacingItemDecoration(KeyboardUtils.dpToPx(getActivity(), 2.0F)));
        evaluateList.setAdapter(evaluateAdapter);

        evaluateAdapter.setOnItemClickListener(this);

    }

    /**
     * 提交评分
     *
     * @param recordingId 生成好的视频id
     */
    private void submitRecording(String recordingId) {

        // The progress shown here has no matching dismiss in this method; the publish result comes
        // back through the weak listener to handleResponse.
        showProgressCancelable(R.string.submitting_data);
        OpenClassSubmitMessageData data = new OpenClassSubmitMessageData();
        data.setType("1286");
        data.setMsgId(MessageManager.newUuid());
        data.setGroupNumber(groupNumber);
        Utility.fillMessageSender(data);

        UserInfo userInfo = UserInfo.getInstance();
        data.setUserName(userInfo.getName());
        data.setAvatar(userInfo.getAvatar());

        DataRecord record = new DataRecord();
        record.schoolId = schoolId;
        record.setGroupId(groupInfo.groupId);
        record.setGroupName(groupInfo.name);
        record.fromUserId = getUserId2();
        record.fromUserName = UserInfo.getInstance().getName();
        record.teacherId = groupInfo.userId;
        record.teacherName = groupInfo.description;

        record.courseId = groupInfo.cid;
        record.courseName = groupInfo.extension;

        // Stays null when no template list arrived, for example when the place failed to load.
        record.templateId = template == null ? null : String.valueOf(template.getId());
        record.startTime = startTime;
        // End time is the moment of submission, so the recorded span runs from the last reset
        // start to now.
        record.endTime = DateTimeUtil.formatDateTime(getActivity(), new Date());

        record.recordingId = recordingId;
        data.setData(record.toJson());

        ArrayList<MaterialDetail.MaterialTemplate.OpenClassData> openClassDatas = new ArrayList<>();
        // Each category currently in the scoring list becomes one score entry, in list order.
        for (Object item : evaluateAdapter.getData()) {
            CategoryResp.Category category = (CategoryResp.Category) item;
            MaterialDetail.MaterialTemplate.OpenClassData classData = new MaterialDetail.MaterialTemplate.OpenClassData();
            classData.setCategoryId(String.valueOf(category.getId()));
            // An unscored category is sent as 5, the same default bindEvaluate shows, so the
            // submitted values match what the user saw.
            classData.setScore(((category.score == null ? 5 : category.score) + ""));
            openClassDatas.add(classData);
        }

        data.setDataList(openClassDatas);

        MessageManager.getInstance(getAppContext()).publishMessage(data, getUserId2(), new WeakRefResponseListener(this));

    }

    private void saveRecording(@Nullable String imageUrl) {

        // Wraps a single Recording in a list-shaped response object as saveRecord expects.
        VVisionResp response = new VVisionResp();

        response.recordings = new ArrayList<>();
        VVisionResp.Recording recording = new VVisionResp.Recording();
        response.recordings.add(recording);

        recording.schoolId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNumber);
        recording.groupId = groupNumber;
        // currentPlace must already be loaded; the OK button can reach this before the place
        // detail arrives.
        recording.placeId = currentPlace.placeId;
        // Duration is the number of record timer ticks, which is roughly elapsed seconds while
        // recording ran.
        recording.duration = recordSeconds;
        recording.startTime = startTime;
        // Null when no frame could be captured, so the recording is saved without a cover.
        recording.cover = imageUrl;

        vvisionService.saveRecord(response, new WeakRefResponseListener(this));
    }

    /**
     * Hands the host address list to the console; the progress shown here is dismissed in onResult
     * when the connection attempt reports back.
     */
    public void loadStream(String host) {

        showProgressCancelable(R.string.loading_data);
        streamingConsole.setText(host);

    }

    private void startStreaming(String host) {

        // The console is a shared singleton; callbacks are registered before loadStream so the
        // connection result reaches this fragment, and onDestroy releases it.
        streamingConsole = TcpConnectUtil.getInstance();
        streamingConsole.setBooleanCallback(this);
        streamingConsole.setMetaCallback(this);

        loadStream(host);

    }

    private void submitCover() {

        showProgressCancelable(R.string.submitting_data);

        // A null frame skips the upload and saves the recording straight away with no cover.
        Bitmap bitmap = videoView.getViewBp();
        if (bitmap != null) {

            // The file is named by the current time in milliseconds, so repeated captures do not
            // share a name.
            File imageFile = ImageFileUtils.saveBitmapToCache(bitmap, System.currentTimeMillis() + ".png");
            // Recycled only after the bitmap has been written to the cache file; recycling first
            // would leave nothing to save.
            bitmap.recycle();

            // The FileResp branch of handleResponse reads the upload result and passes its URL on
            // to saveRecording.
            FileManager.getInstance(getActivity()).uploadFileWithProgress(imageFile.getPath(), null, null, null, new WeakRefResponseListener(this));
        } else {
            saveRecording((String) null);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserInfo userInfo = UserInfo.getInstance();
        userInfo.getName();
        userInfo.getAvatar();

        // Ticks every second from time zero on a background interval and delivers on the main
        // thread; onDestroy disposes it.
        timerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS).map(new Function<Long, String>() {
            @Override
            public String apply(Long t) {
                return DateTimeUtil.getCurrentTime();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {

            }
        });

        initHandler();
        vvisionService = new VisionManager(getAppContext());
        // Dismissed in the place detail branch of handleResponse.
        showProgressCancelable(R.string.loading_data);
        vvisionService.getVisionPlaceDetailByGroup(groupInfo.groupId, new WeakRefResponseListener(this));

    }

    @Override
    protected void handleResponse(Response response) {
        // Branches on the request id of the finished call; ids not listed fall through to the base
        // class.
        int action = response.getRequestInfo().getRequestId();
        switch (action) {

            case 65550: {
                VVisionResp tiResp = (VVisionResp) response.getData();
                dismissProgress();

                TemplatePage.Template template = tiResp.template;
                if (template != null) {

                    List<CategoryResp.Category> categories = template.categories;
                    // A response without a template leaves the scoring list as it was.
                    evaluateAdapter.setNewData(categories);

                }

                break;
            }

            case 65549: {
                VVisionResp ttResp = (VVisionResp) response.getData();

                List<TemplatePage.Template> templates = ttResp.templates;
                if (Utility.isNotEmpty(templates)) {
                    // Only the first template is used, and its detail request feeds the scoring
                    // list through the 65550 branch.
                    template = templates.get(0);
                    vvisionService.queryTourClassTemplateDetail(String.valueOf(template.getId()), new WeakRefResponseListener(this));
                }

                break;
            }

            case 1026: {
                dismissProgress();
                closeSelf();
                break;
            }

            case 1027: {
                dismissProgress();
                sendCommand(CommandMessage.create(8));
                break;
            }

            case 65546: {
                dismissProgress();
                VVisionResp response1 = (VVisionResp) response.getData();
                List<VVisionResp.Recording> recordings = response1.recordings;
                if (Utility.isNotEmpty(recordings)) {
                    // Only the first returned recording is used; an empty list sends no command 4,
                    // so no scores are submitted.
                    VVisionResp.Recording matched = recordings.get(0);
                    recordId = matched.id;
                    CommandMessage message = CommandMessage.create(4);
                    message.data.record_id = recordId;
                    sendCommand(message);
                }
                break;
            }

            case 65539: {
                dismissProgress();
                VVisionResp placeDetailResp = (VVisionResp) response.getData();
                List<VVisionResp.VisionPlace> visionPlaces = placeDetailResp.visionPlaces;

                // Three outcomes: no place, a place with no console address, or a place with no
                // cameras each end with a toast and nothing more, and only a complete place starts
                // streaming.
                if (Utility.isNotEmpty(visionPlaces)) {

                    currentPlace = visionPlaces.get(0);
                    String hostAddressList = currentPlace.centralControlAddress;
                    List<VVisionResp.Device> devices = currentPlace.devices;

                    if (StringUtils.isEmpty(hostAddressList)) {
                        showLongToastRes(R.string.current_place_not_bind_vbox);
                    } else if (Utility.isEmpty(devices)) {
                        showLongToastRes(R.string.current_place_not_bind_camera);
                    } else {

                        startStreaming(hostAddressList);
                        streamUrls = new ArrayList<>();
                        this.devices = new ArrayList<>();

                        for (VVisionResp.Device camera : devices) {

                            String address = camera.localAddress;
                            streamUrls.add(buildRtspUrl(address) + "/1");
                            streamUrls.add(buildRtspUrl(address) + "/2");

                            this.devices.add(new VVisionResp.AddressItem(buildRtspUrl(address) + "/3", camera.name + getString(R.string.vvision_camera_focus_hint)));
                            this.devices.add(new VVisionResp.AddressItem(buildRtspUrl(address) + "/4", camera.name + getString(R.string.vvision_camera_overall_hint)));

                        }

                        // The screen entry is added to both lists with the same URL, so its strip
                        // index also indexes streamUrls.
                        String screenAddress = buildRtspUrl(currentPlace.screenAddress) + "/screen/" + currentPlace.placeId + "/live";

                        VVisionResp.AddressItem addressData = new VVisionResp.AddressItem(screenAddress, getString(R.string.teacher_computer));
                        streamUrls.add(addressData.address);
                        this.devices.add(addressData);

                        deviceAdapter.setNewData(this.devices);

                        if (Utility.isNotEmpty(devices)) {
                            // Plays the first main-view URL and tells the console which stream
                            // index is active.
                            selectStream(0);
                        }

                        // Starts the template chain: the list comes back in the 65549 branch, then
                        // the detail in the 65550 branch.
                        vvisionService.queryTourClassTemplates(groupNumber, new WeakRefResponseListener(this));

                    }

                } else {
                    showShortToastRes(R.string.current_place_not_bind_vvision);
                }

                break;
            }

            case 768: {

                FileResp fileResp = (FileResp) response.getData();
                // The upload counts as successful only with code 1 and a non-empty URL; anything
                // else ends with a failure toast and no recording is saved.
                if (fileResp == null || fileResp.getCode() != 1) {
                    showLongToastRes(R.string.action_failed);
                    return;
                }

                FileResp.FileInfo fileInfo = fileResp.getFileInfo();
                if (fileInfo == null || StringUtils.isEmpty(fileInfo.getUrl())) {
                    showLongToastRes(R.string.action_failed);
                    return;
                }

                saveRecording(fileInfo.getUrl());
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                sendCommand(CommandMessage.create(12));
                closeSelf();
                break;
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // The option id is the score, 1 to 5; selectedCategory was set when its row was tapped,
        // before the dialog opened.
        selectedCategory.score = item.getId();
        evaluateAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back sends command 12, which needs no acknowledgement, and closes at once without
        // waiting for a reply.
        if (id == R.id.btn_back) {
            sendCommand(CommandMessage.create(12));
            closeSelf();
        } else if (id == R.id.btn_ok) {
            // Starts the chain cover upload, save recording, command 4, score submission.
            submitCover();
        }
    }

    @Override
    public void onDestroy() {

        // Teardown order: stop the interval and animations, release every player, clear all
        // handler work, then release the shared console before super.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        if (recordingAnimation != null) {
            recordingAnimation.cancel();
            recordingAnimation = null;
        }

        if (liveAnimation != null) {
            liveAnimation.cancel();
            liveAnimation = null;
        }

        // Only view holders still attached have their players released here; positions with no
        // holder return null and are skipped.
        for (int i = 0; i < deviceAdapter.getItemCount(); i++) {
            BaseViewHolder holder = (BaseViewHolder) deviceList.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                LiveVideoView itemVideoView = holder.getView(R.id.video_view);
                if (itemVideoView != null) {
                    itemVideoView.releasePlayer();
                }
            }
        }

        videoView.releasePlayer();

        cancelMessages(HANDLE_MESSAGE_RECORD_TIMING);
        cancelMessages(HANDLE_MESSAGE_LIVE_TIMING);

        handler.removeMessages(HANDLE_MESSAGE_WAITING);
        handler.removeMessages(HANDLE_MESSAGE_KEEP_ALIVE);
        // Passing null removes every queued message and posted Runnable, including the delayed
        // playCurrentStream from onMeta.
        handler.removeCallbacksAndMessages(null);

        TcpConnectUtil.getInstance().release();

        super.onDestroy();

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A tap on the already selected device is ignored, so the stream is not restarted.
        if (adapter == deviceAdapter) {

            if (selectedIndex != position) {

                selectedIndex = position;

                if (selectedDeviceView != null) {
                    selectedDeviceView.setSelected(false);
                }
                // The highlight moves to the tapped item's root right away; bindDevice sets it
                // again from selectedIndex whenever the item is rebound.
                selectedDeviceView = view.findViewById(R.id.root);
                selectedDeviceView.setSelected(true);

                selectStream(position);

            }
        } else {
            selectedCategory = (CategoryResp.Category) evaluateAdapter.getItem(position);

            if (scoreDialog == null) {
                // Built once on first use; each option's id equals its label, so onItemSelected
                // can store the id as the score.
                scoreDialog = OptionsDialog.create(getActivity()).addItem(1, "1").addItem(2, "2").addItem(3, "3").addItem(4, "4").addItem(5, "5").setItemListener(this);
            }
            scoreDialog.show();

        }
    }

    private void selectStream(int position) {

        // Strip position maps directly to streamUrls: with two cameras, tapping item 2 (the second
        // camera's /3 thumbnail) plays streamUrls[2], that camera's /1, and item 4 plays the
        // screen.
        currentStreamUrl = streamUrls.get(position);
        streamIndex = position;
        videoView.stopPlay();
        videoView.startPlay(currentStreamUrl);

        // Command 9 needs no acknowledgement, so switching streams shows no progress and arms no
        // timeout.
        CommandMessage message = new CommandMessage(9);
        message.data.stream_index = streamIndex;

        sendCommand(message);

    }

    public String buildRtspUrl(String address) {
        return "rtsp://" + address;
    }

    public void playCurrentStream() {
        // Command 1 needs an acknowledgement; when its reply succeeds, onMeta sets the recording
        // state to 2 and starts the record timer from zero.
        CommandMessage message = CommandMessage.create(1);
        message.data.stream_index = streamIndex;

        sendCommand(message);
    }

    /**
     * One row per category with its name and score; a null score shows 5 with the "分" suffix, and
     * the arrow is always hidden.
     */
    public class EvaluateAdapter extends BaseQuickAdapter {

        public EvaluateAdapter() {
            super(R.layout.patrol_evaluate_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindEvaluate(helper, (CategoryResp.Category) item);
        }

        protected void bindEvaluate(BaseViewHolder holder, CategoryResp.Category obj) {

            holder.setText(R.id.key, StringUtils.nullToEmpty(obj.getName()));
            holder.setText(R.id.value, (obj.score == null ? 5 : obj.score) + "分");

            holder.setVisible(R.id.arrow, false);
        }
    }

    /**
     * Each strip item holds its own muted preview player for the item's thumbnail URL.
     */
    public class DeviceAdapter extends BaseQuickAdapter {

        public DeviceAdapter() {
            super(R.layout.item_vvision_console_device);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindDevice(helper, (VVisionResp.AddressItem) item);
        }

        protected void bindDevice(BaseViewHolder holder, VVisionResp.AddressItem obj) {
            int position = holder.getAdapterPosition();

            holder.setText(R.id.name, StringUtils.nullToEmpty(obj.name));

            View root = holder.getView(R.id.root);
            // The highlight is set from selectedIndex at bind time, so recycled views do not keep
            // a stale selection.
            root.setSelected(position == selectedIndex);
            if (selectedIndex == position) {
                selectedDeviceView = root;
            }

            LiveVideoView videoView = holder.getView(R.id.video_view);

            String lastUrl = videoView.getUrl();
            String address = obj.address;

            // Playback restarts only when the URL differs from the one already loaded, so
            // rebinding the same item does not interrupt its preview.
            if (StringUtils.isNotBlank(address) && !StringUtils.nullSafeEquals(lastUrl, address)) {
                videoView.stopPlay();
                videoView.startPlay(address);
            }

            videoView.setVoLEnable(false);

        }
    }

    /**
     * Removes the queued tick, which stops that timer's chain; the counter keeps its value so a
     * later start without reset continues from it.
     */
    public void cancelMessages(int what) {
        handler.removeMessages(what);
    }

    DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    // A live session in progress needs a second confirmation; otherwise the record
                    // list opens at once.
                    if (liveState != 0) {
                        if (finishLiveDialog == null) {
                            // Created once on first use; its negative button reuses this listener,
                            // which does nothing for a non-positive button.
                            finishLiveDialog = MgAlertDialog.builder(getActivity()).message(getString(R.string.vvision_finish_live_hint)).positiveButton(getString(R.string.ok), confirmClickListener).negativeButton(getString(R.string.cancel), this).build();
                        }
                        finishLiveDialog.show();
                    } else {
                        openRecordList();
                        dialog.dismiss();
                    }
                    break;
                }
                default: {
                    break;
                }
            }

        }
    };

    DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    // Stops on the server side, clears the live indicator locally, then opens the
                    // record list, in that order.
                    sendStopMessage();
                    setLiveState(0);
                    openRecordList();
                    confirmDialog.dismiss();
                    break;
                }
            }
            dialog.dismiss();
        }
    };

    private void sendStopMessage() {

        // With no pending message nothing is sent and no progress is shown.
        if (pendingMessage != null) {

            showProgressCancelable(R.string.action_submit);

            ((BaseData) pendingMessage).setStatus("6");
            // The update is applied to the message with status "6", under the group's message URI.
            MessageManager.getInstance(getAppContext()).updateMessage(pendingMessage, getUserId2(), 4, this, MessageManager.getMessagesUri(groupNumber));
        }

    }

    /**
     * Only state 2 shows the indicator: alpha fades 0 to 1 in 1000 ms, then reverses, so it blinks
     * once every 2 s. Any other state hides it and cancels the animation.
     */
    public void setLiveState(int state) {

        liveStateView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);

        if (state == 2) {
            liveAnimation = new AlphaAnimation(0, 1);
            liveAnimation.setRepeatCount(Animation.INFINITE);
            liveAnimation.setRepeatMode(Animation.REVERSE);
            liveAnimation.setDuration(1000);
            liveStateView.startAnimation(liveAnimation);
        } else {
            if (liveAnimation != null) {
                liveAnimation.cancel();
                liveAnimation = null;
            }
        }

        liveState = state;

    }

    /**
     * 开启计时
     *
     * @param what  开启相应的计时器
     * @param reset 是否重置如果还存在消息的话
     */
    public void startTimer(int what, boolean reset) {
        if (reset) {
            resetTimer(what);
            startTime = DateTimeUtil.formatDateTime(getActivity(), new Date());
        }
        handler.sendEmptyMessageDelayed(what, 1000);
    }

    private boolean needsAck(int cmd) {
        // Commands -1, 9, 10, 11 and 12 are sent silently; every other command shows progress and
        // waits up to timeoutMillis for onMeta.
        return cmd != -1 && cmd != 12 && cmd != 9 && cmd != 10 && cmd != 11;
    }

    public void setLiveSeconds(long seconds) {
        this.liveSeconds = seconds;
    }

    public void sendCommand(CommandMessage message) {

        // Before startStreaming has run, commands are dropped, not queued, and only a toast is
        // shown.
        if (streamingConsole == null) {
            showLongToastRes(R.string.connecting_vbox);
        } else {

            if (needsAck(message.cmd)) {
                showProgressCancelable(R.string.action_submit);
                // A single WAITING message serves as the timeout; onMeta removes every queued one,
                // so one reply clears the timeout for all outstanding commands.
                handler.sendEmptyMessageDelayed(HANDLE_MESSAGE_WAITING, timeoutMillis);
            }

            streamingConsole.setData(message);
        }
    }

    @Override
    public void onResult(boolean connected) {
        dismissProgress();
        if (connected && currentPlace != null) {
            // Command 0 carries the place's quality, recording server address, place id and the
            // full main-view URL list.
            CommandMessage message = CommandMessage.create(0);
            CommandMessage.Data data = message.data;
            data.quality = currentPlace.quality;
            data.local_file_url = currentPlace.recordingServerAddress;
            data.local_stream_url = currentPlace.recordingServerAddress;
            data.place_id = currentPlace.placeId;
            data.stream_url_list = streamUrls;
            sendCommand(message);
            // The first heartbeat goes out immediately; each later one is queued by the handler
            // itself.
            handler.sendEmptyMessage(HANDLE_MESSAGE_KEEP_ALIVE);
        } else {
            // 回调可能不在主线程，提示放到界面线程执行
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    showLongToastRes(R.string.v_box_connect_fail);
                }
            });
        }
    }

    @Override
    public void onMeta(CmdResp resp) {

        // A null reply still clears the timeout and progress but changes no state.
        if (resp == null) {
            handler.removeMessages(HANDLE_MESSAGE_WAITING);
            dismissProgress();
        } else {

            int cmd = resp.cmd;
            // Progress and timeout are cleared only for commands that armed them, matching the
            // check in sendCommand.
            if (needsAck(cmd)) {
                handler.removeMessages(HANDLE_MESSAGE_WAITING);
                dismissProgress();
            }

            // Any code other than 1 shows the server message and leaves the record and live states
            // unchanged.
            if (resp.code != 1) {
                showShortToast(StringUtils.nullToEmpty(resp.msg));
            } else {
                switch (cmd) {

                    case 0:
                        // After command 0 is acknowledged, playback of the current stream index is
                        // requested 4000 ms later. This Runnable is not tied to a message id, so
                        // onDestroy clears it together with the handler's other callbacks.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playCurrentStream();
                            }
                        }, 4000);
                        break;

                    case 1:
                        // Same effect as command 3, except that this one resets the counter and
                        // startTime.
                        setRecordState(2);
                        startTimer(HANDLE_MESSAGE_RECORD_TIMING, true);
                        break;

                    case 2:
                        setRecordState(1);
                        cancelMessages(HANDLE_MESSAGE_RECORD_TIMING);
                        break;

                    case 3:
                        setRecordState(2);
                        // Resuming a recording keeps counting from the paused value without a
                        // reset, so startTime is kept from the first start.
                        startTimer(HANDLE_MESSAGE_RECORD_TIMING, false);
                        break;

                    case 4:
                        // Clears the indicator and stops the counter, then submits the scores with
                        // the stored recordId; the counter keeps its value.
                        setRecordState(0);
                        cancelMessages(HANDLE_MESSAGE_RECORD_TIMING);
                        submitRecording(String.valueOf(recordId));
                        break;

                    case 5:
                        // Commands 5 to 8 mirror 1 to 4 for the live indicator and live counter: 5
                        // starts with a reset, 6 pauses, 7 resumes, 8 ends.
                        setLiveState(2);
                        startTimer(HANDLE_MESSAGE_LIVE_TIMING, true);
                        break;

                    case 6:
                        setLiveState(1);
                        cancelMessages(HANDLE_MESSAGE_LIVE_TIMING);
                        break;

                    case 7:
                        setLiveState(2);
                        startTimer(HANDLE_MESSAGE_LIVE_TIMING, false);
                        break;

                    case 8:
                        setLiveState(0);
                        cancelMessages(HANDLE_MESSAGE_LIVE_TIMING);
                        break;

                    default:
                        break;
                }

            }

        }
    }

    /**
     * Same indicator rules as setLiveState: only state 2 shows the view with a blink every 2 s.
     */
    public void setRecordState(int state) {
        recordingStateView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);

        if (state == 2) {
            recordingAnimation = new AlphaAnimation(0, 1);
            recordingAnimation.setRepeatCount(Animation.INFINITE);
            recordingAnimation.setRepeatMode(Animation.REVERSE);
            recordingAnimation.setDuration(1000);
            recordingStateView.startAnimation(recordingAnimation);
        } else {
            if (recordingAnimation != null) {
                recordingAnimation.cancel();
                recordingAnimation = null;
            }
        }

        recordState = state;

    }

    /**
     * 重置直播或录课时间
     */
    public void resetTimer(int what) {
        if (what == HANDLE_MESSAGE_LIVE_TIMING) {// 重置直播时间
            setLiveSeconds(0);
        } else {
            setRecordSeconds(0);
        }
        cancelMessages(what);
    }

    public void setRecordSeconds(long seconds) {
        this.recordSeconds = seconds;
    }

    /**
     * 是否正有录课或直播任务正在执行,存在则提示用户
     *
     * @return true 存在,false表示不存在任务
     */
    public boolean warnIfWorking() {
        // Work is in progress when either counter is above zero and busy is false; a paused or
        // ended session whose counter is still above zero also counts.
        boolean isWorking = (recordSeconds > 0 || liveSeconds > 0) && !busy;

        // Built once on first use; both buttons go to this fragment's dialog onClick, whose
        // positive branch sends command 12 and closes.
        if (workingDialog == null) {
            workingDialog = MgAlertDialog.builder(getActivity()).message(getString(R.string.console_working_hint)).negativeButton(getString(R.string.cancel), this).positiveButton(getString(R.string.ok), this).build();
        }
        if (isWorking) {
            workingDialog.show();
        }
        return isWorking;
    }

    public void openRecordList() {
        // Opens the main page intent; both finish listeners call this after any live session has
        // been confirmed.
        startActivity(MainPageIntents.newIntent(getActivity()));
    }

    @Override
    public boolean confirmExit() {
        return warnIfWorking();
    }
}
