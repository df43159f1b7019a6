/*
 * Runs a daily-exercise screen. It shows an exercise description and a paged reply list, and times
 * one exercise run using data from a Bluetooth band. On Start, the band is asked to sync, and the
 * first data that comes back becomes a calorie/step baseline and starts a 10 ms tick timer. On
 * Stop, or on confirming the leave dialog, another sync is requested, and the next data is turned
 * into differences and submitted as use records. The submit response either closes the screen or
 * opens SportReplyFragment with the results. Persons who can be linked to a band are gathered into
 * bindResults from the signed-in user's own info response, and startMeasure reads them.
 */
package cn.soldalix.architecture.sport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ThirdPartAppRequests;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.ble.BleGattHandler;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.PraiseListResp;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.data.UseRecordRequest;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.reply.BaseListFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.band.InputBaseInfoFragment;
import cn.soldalix.hardware.band.SelectBLEUserFragment;
import cn.soldalix.hardware.band.command.BandCommandCode;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 每日运动详情和练习纪录
 */
@FragmentName("EveryDaySportDetailFragment")
public class EverydaySportDetailFragment extends BaseListFragment<Reply> implements DialogInterface.OnClickListener, BleManager.BleConnectCallback {

    /**
     * Keys the stored-HTML lookup in onCreate and the reply list request, and is passed to the
     * reply screen after a successful submit.
     */
    private String msgId;
    /**
     * Used for the role lookup in startMeasure, as the group id on every submitted use record, and
     * in praise requests.
     */
    private String groupNumber;
    /**
     * Created lazily by loadData; onLikeClick also calls it, so a reply page must have been
     * requested first.
     */
    private MessageManager sportApi;
    /**
     * Built on the first showSaveDialog call and reused afterwards; the back-key listener checks
     * it so that Back closes an open dialog before doing anything else.
     */
    private MgAlertDialog saveDialog;
    private String htmlContent;
    private String groupType;
    private String groupName;
    private String groupId;
    private TextView descriptionView;
    /**
     * Set only from the SelectBLEUserFragment result. When it is not blank, it replaces the
     * signed-in user's id on submitted records and is handed to the reply screen.
     */
    private String fromUserId;
    /**
     * Warning banner shown while the band is disconnected; tapping it runs onLeftButtonClick,
     * which connects and starts the bind flow.
     */
    private TextView hintView;

    private Button startButton;

    /**
     * Assigned in onActivityCreated; stopBandMeasure and onDestroy use it directly, so they depend
     * on that call having run.
     */
    protected BleManager bleManager;

    // 获取用到数据
    private HashMap<String, BandRequest.BindResult> bindResults = new HashMap<String, BandRequest.BindResult>();
    /**
     * Set by requestStop; the next band data received while a snapshot exists ends the run.
     */
    private boolean stopRequested = false;
    /**
     * Set once the end snapshot is taken; from then on onData ignores all data and the timer stops
     * until resetState.
     */
    private boolean stopped = false;
    /**
     * True only when the stop came from the leave dialog's positive button; a successful submit
     * then just closes the screen instead of opening the reply screen.
     */
    private boolean stopConfirmed;
    /**
     * 计时按钮
     */
    private Button timerButton;
    /**
     * 设备是否已连接
     */
    private boolean bleConnected;

    /**
     * Registered in onActivityCreated for the connection-success broadcast; unregistered in
     * onDestroy.
     */
    private MGReceiver connReceiver;

    private ImageButton vbandIcon;

    /**
     * True from pressing Start until pressing Stop; the timer ticks only while this is true and no
     * stop was requested.
     */
    private boolean measuring = false;
    /**
     * 计时时间 ms
     */
    private long elapsedTime = 0;

    /**
     * 开始结束时的计量情况。
     */
    protected Map<String, Object> syncSnapshot;

    /**
     * The extra keys must match the keys onCreate reads from its arguments.
     */
    public static Intent newIntent(Context context, String msgId, String groupNumber, String groupType, String groupId, String groupName) {
        Intent intent = createActivityIntent(context, EverydaySportDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /**
     * Timer driven by self-posted messages: each message adds a fixed 10 ms to elapsedTime and
     * reposts itself 10 ms later, so the shown time counts ticks rather than reading a clock. For
     * example, 500 handled ticks show 5000 ms. onData starts the loop when it takes the start
     * snapshot. The loop ends when measuring turns false, a stop is requested, or stopped is set,
     * or when removeMessages(0) is called.
     */
    public Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (measuring && !stopRequested && !stopped) {
                // 接受到测量命令
                elapsedTime += 10;
                timerButton.setText(DateTimeUtil.formatElapsedMillis(elapsedTime));
                timerHandler.sendEmptyMessageDelayed(0, 10);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        msgId = b.getString("msg_id");
        groupNumber = b.getString("group_number");
        // The description HTML is read from the local message store for this message and user; if
        // nothing is found, the screen closes itself.
        htmlContent  = ContentQueries.BaseRecord.findHC(getActivity(), ProviderUris.MessageCollect.collectSUri, msgId, getUserId());
        groupType = b.getString("group_type");
        groupName = b.getString("group_name");
        groupId = b.getString("group_id");

        if(StringUtils.isEmpty(htmlContent)) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startButton = (Button) view.findViewById(R.id.start);
        startButton.setOnClickListener(this);

        vbandIcon = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        vbandIcon.setOnClickListener(this);
        vbandIcon.setVisibility(View.VISIBLE);

        UIAction.setFragmentTitleRes(this, R.string.everyday_sport);

        hintView = (TextView) view.findViewById(R.id.hint_content);
        hintView.setOnClickListener(this);
        // The description is a header built in code, so it scrolls with the replies; a
        // section-title header inflated below is added after it.
        descriptionView = new TextView(getContext());
        int padding = KeyboardUtils.dpToPx(getContext(), 15f);
        descriptionView.setPadding(padding, 0, padding, 0);
        getAdapter().addHeaderView(descriptionView);
        descriptionView.setTextColor(Color.BLACK);

        timerButton = (Button) view.findViewById(R.id.timmer);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, null);
        getAdapter().addHeaderView(header);

        recyclerView.setHasFixedSize(true);

       // Must run after descriptionView exists and after onCreate has read htmlContent.
       loadDescription();

        // 放在view不在窗体上
        getView().setFocusableInTouchMode(true);
        // The root view has to be focusable and focused to receive key events. The listener takes
        // Back only while the band is connected: it first dismisses an open save dialog, otherwise
        // it goes through leaveOrConfirm. When the band is not connected it returns false, so Back
        // is handled normally.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && bleConnected) {
                    // 当系统弹出框显示的时候返回先取消系统弹出框
                    if (saveDialog != null && saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    } else {
                        leaveOrConfirm();
                    }
                    return true;
                }
                return false;
            }
        });

        // Starts with the disconnected look; onActivityCreated then calls refresh to show the
        // manager's real state.
        setConnected(false);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.every_day_sport_detail;
    }

    /**
     * 连接设备并开始运动
     * @param headerView header
     * @param position position
     */
    @Override
    protected void onLeftButtonClick(View headerView, int position) {
        super.onLeftButtonClick(headerView, position);
        // The connect request is fired without waiting; startMeasure does not check whether the
        // link is already up.
        ensureBleConnected();
        startMeasure();
    }

    /**
     * 确保蓝牙已连接
     */
    private void ensureBleConnected() {
        BleManager bleManager = BleManager.getInstance();
        // 确保蓝牙是连接状态的
        if (!bleManager.isConnected()) {
            // 发起连接
            bleManager.connect(bleManager.getDeviceInfo());
        }
    }

    /**
     * 开始测试
     */
    private void startMeasure() {
        // bindResults stays empty until the user-info response (request 11) is handled, so a tap
        // before that does nothing.
        if (Utility.isMapEmpty(bindResults)) {
            // 没有绑定人员
            return;
        }

        // With exactly one bound person and a role other than "3", the flow goes straight to that
        // person. Otherwise the user picks one in SelectBLEUserFragment, and its result sets
        // fromUserId.
        int count = bindResults.size();
        final String userRole = ContentQueries.GroupMember.queryUserType(getActivity(), groupNumber, getUserId(), getUserId());
        if (count == 1 && !"3".equals(userRole)) {
            Collection<BandRequest.BindResult> temp = bindResults.values();
            ArrayList<BandRequest.BindResult> values = new ArrayList<BandRequest.BindResult>(temp);
            final BandRequest.BindResult item = values.get(0);
            if (item != null) {
                // A school id is required before any band step; without one, only a toast is
                // shown.
                if (item.schoolId == null) {
                    showShortToastRes(R.string.please_bind_school);
                } else {
                    // Only roles "2" and "4" may continue; any other role gets the bind-limit
                    // toast.
                    if ("2".equals(userRole) || "4".equals(userRole)) {
                        BandRequest.StudentInfo info = item.info;
                        if (info != null) {
                            String macAddr = item.macAddress;
                            // With a MAC address, the band is queued on the BLE service, the
                            // service is started and the sport-data web page opens. Without one,
                            // the user is sent to enter base info so the band can be bound.
                            if (!StringUtils.isEmpty(macAddr)) {
                                BLEServices bleService = MGApp.getInstance().bleService;
                                // If the app holds no BLE service instance, nothing is queued and
                                // the service is not started, but the web page still opens.
                                if (bleService != null) {
                                    BleDevice device = new BleDevice();
                                    device.userId = String.valueOf(item.userId);
                                    device.mac = macAddr;
                                    device.type = 2;
                                    device.deviceName = "VBand";
                                    device.studenNumber = item.studentNumber;
                                    bleService.enqueueDevice(device);

                                    // 启动服务
                                    Intent intent = new Intent(getActivity(), BLEServices.class);
                                    getActivity().startService(intent);
                                }

                                // The URL is filled with the user id, school id, the isUpdate flag
                                // and a fixed 1 for isArrow.
                                Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data),
                                        ServerUrls.formatUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s", item.userId, item.schoolId, item.isUpdate, 1));
                                intent.putExtra("from_vbracelet", true);
                                intent.putExtra("extra_from_every_sport", true);
                                startActivity(intent);
                            } else {
                                // 跳转
                                Intent intent = InputBaseInfoFragment.newIntent(getActivity(), GsonUtil.getGson().toJson(info),info.id, String.valueOf(item.schoolId), macAddr);
                                intent.putExtra("cancle_ble_connect", false);
                                intent.putExtra("extra_from_every_sport", true);
                                startActivity(intent);
                            }
                        }
                    } else {
                        ToastUtils.showShortRes(getContext(), R.string.band_bind_litmit);
                    }
                }

            }
        } else {
            // 跳转
            Intent i = SelectBLEUserFragment.createIntent(getActivity());
            i.putExtra("cancle_ble_connect", false);
            i.putExtra("extra_from_every_sport", true);
            startActivityForResult(i, REQUEST_START_SEND);
        }
    }

    /**
     * Request codes told apart in onActivityResult: 2 for the person picker, 1 for the reply
     * screen.
     */
    private static final int REQUEST_START_SEND = 2;

    /**
     * 获取运动数据
     *
     * @param entity data
     */
    @Override
    public void onData(CommandData entity) {
        // Receives band data through the callback registered in onActivityCreated. The first sync
        // after Start stores the band's running calorie and step totals as a baseline. The first
        // sync after a stop request turns the snapshot into differences and submits them. For
        // example, a baseline of 12.5 and 300 and end values of 20.0 and 480 give 7.5 and 180.
        if (entity != null) {
            if (stopped) {
                return;
            }
            // curTime is only written to the log.
            long curTime = System.currentTimeMillis();
            Double curCal = entity.calorie;
            Integer curStep = entity.step;
            // Keys "5" and "4" are the same record types submitted below, so one map holds first
            // the baseline and then the differences. Both values are unboxed when subtracted at
            // stop, so the band data must carry a calorie and a step count.
            if (syncSnapshot == null && measuring) {
                // start
                FileLogger.logDebug("EveryDaySportDetail", String.format("onSyncStep: start time=%1$s,calorie=%2$s,step=%3$s", String.valueOf(curTime), String.valueOf(curCal), String.valueOf(curStep)));
                syncSnapshot = new HashMap<String, Object>(3);
                syncSnapshot.put("5", curCal);
                syncSnapshot.put("4", curStep);
                timerHandler.sendEmptyMessageDelayed(0, 10);
            } else if (syncSnapshot != null && stopRequested && !stopped) {
                // stop
                timerHandler.removeMessages(0);
                // Setting stopped here means any further sync data is dropped, so the record is
                // submitted once per run.
                stopped = true;
                // 量化
                Double preCal = (Double) syncSnapshot.get("5");
                Integer setp = (Integer) syncSnapshot.get("4");
                // The snapshot now holds the differences, and handleResponse reads them when it
                // opens the reply screen.
                syncSnapshot.put("5", curCal - preCal);
                syncSnapshot.put("4", curStep - setp);
                FileLogger.logDebug("EveryDaySportDetail", String.format("onSyncStep: end time=%1$s,calorie=%2$s,step=%3$s", String.valueOf(elapsedTime), syncSnapshot.get("5"), syncSnapshot.get("4")));
                // submit record
                UseRecordRequest request = new UseRecordRequest();
                ArrayList<UseRecordRequest.UseRecord> useRecords = new ArrayList<UseRecordRequest.UseRecord>(3);
                request.setUseRecords(useRecords);
                // Three records are sent: type 2 with elapsed milliseconds, type 5 with the
                // calorie difference and type 4 with the step difference.
                addSyncItem("2", String.valueOf(elapsedTime), useRecords);
                addSyncItem("5", String.valueOf(syncSnapshot.get("5")), useRecords);
                addSyncItem("4", String.valueOf(syncSnapshot.get("4")), useRecords);
                // Posted through the button so the progress UI is shown on the main thread,
                // whichever thread delivers band data.
                startButton.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(R.string.submitting_data, true);
                    }
                });

                // The result comes back to handleResponse as request 16130.
                new ThirdPartAppRequests(getActivity()).subscribeApp(request, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached; they are dropped then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Submit result. Progress is hidden in every case. On success, the screen closes if
            // the stop came from the leave dialog; otherwise the reply screen opens with the
            // formatted duration, calories and steps, and the state is reset so a new run can
            // start. On failure nothing more happens.
            case 16130: {
                hideProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (stopConfirmed) {
                        // 只提交数据
                        closeSelf();
                    } else {
                        String timmer = DateTimeUtil.formatSportDuration(getActivity(), elapsedTime);
                        String calory = String.valueOf(syncSnapshot.get("5"));
                        String setp = String.valueOf(syncSnapshot.get("4"));
                        Intent intent = SportReplyFragment.newIntent(getActivity(), msgId, groupNumber, timmer, calory, setp, groupType, groupId, groupName);
                        intent.putExtra("messaeg_from_user_id", fromUserId);
                        startActivityForResult(intent, REQUEST_START_COMMENT);
                        resetState();
                    }
                }
            }
            break;
            // The signed-in user's info; handleUserData rebuilds bindResults from it.
            case 11:
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    UserBaseInfoResp.UserBaseData data = resp.getUser();
                    if (data != null) {
                        handleUserData(data);
                    }
                }
                break;
            // The praise result is checked, but nothing is done with it.
            case 1028: {
                PraiseListResp praiseResp = (PraiseListResp) response.getData();
                if (praiseResp != null && praiseResp.getCode() == 1) {
                    List<Praise> data1 = praiseResp.getPraiseList();
                    if (data1 != null && data1.isEmpty()) {
                        // 取消赞的时候,回调客户端
                    }
                }
            }
            break;
            // A reply page. Page 0 replaces the list and later pages append. A missing pageNo is
            // stored as 1. Any hasMore other than ENABLED ends load-more, and a failed response
            // shows the error and marks the load as failed.
            case 1046: {
                ReplyListResp replyListResp = (ReplyListResp) response.getData();
                adapter.loadMoreComplete();
                if (replyListResp != null && replyListResp.getCode() == 1) {
                    if (getPage() == 0) {
                        adapter.setNewData(replyListResp.getReplies());
                    } else {
                        adapter.addData(replyListResp.getReplies());
                    }
                    setPage(replyListResp.getPageNo() == null ? 1 : replyListResp.getPageNo());
                    if (!Constants.EnableFlag.ENABLED.equals(replyListResp.getHasMore())) {
                        adapter.loadMoreEnd();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    adapter.loadMoreFail();
                }
            }
        }
    }

    private static final int REQUEST_START_COMMENT = 1;

    /**
     * 重置状态
     */
    private void resetState() {
        // Called before each new Start and after the reply screen opens; clearing syncSnapshot
        // makes the next onData take a fresh baseline.
        measuring = false;
        stopRequested = false;
        stopped = false;
        elapsedTime = 0;
        stopConfirmed = false;
        this.syncSnapshot = null;
    }

    /**
     * Builds one use record. type must be an integer string because of Integer.parseInt. The user
     * id is fromUserId when it is not blank, else the signed-in user's id; either way it goes
     * through Long.valueOf, so it must be numeric.
     */
    public void addSyncItem(String type, String value, ArrayList<UseRecordRequest.UseRecord> useRecords) {
        UseRecordRequest.UseRecord item = new UseRecordRequest.UseRecord();
        item.extension = value;
        item.setType(Integer.parseInt(type));
        item.setGroupId(groupNumber);
        item.setAppType("1244");
        item.userId = StringUtils.isNotBlank(fromUserId) ? Long.valueOf(fromUserId) : Long.valueOf(getUserId());
        useRecords.add(item);
    }

    /**
     * 显示绑定提示
     *
     * @param connected 是否连接上
     */
    public void showBindHint(boolean connected) {
        // Connected hides the banner; disconnected shows the bind hint on the warning background.
        if (connected) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setText(R.string.vband_bind_hint);
            hintView.setBackgroundResource(R.color.warn_bg_color);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载评论
     *
     * @param pageIndex 页码
     */
    @Override
    public void loadData(int pageIndex) {
        if (sportApi == null) {
            sportApi = MessageManager.getInstance(getActivity());
        }
        // Page size is 10; the result returns as request 1046.
        sportApi.requestReplyList(msgId, getUserId(), pageIndex, 10, new WeakRefResponseListener(this));
    }

    @Override
    protected void onBackClick(View headerView, int position) {
        // The title-bar back button goes through the same check as the hardware Back key.
        leaveOrConfirm();
    }

    public void setConnected(boolean bleConnected) {
        this.bleConnected = bleConnected;
        // Called from onViewCreated as well, so the icon, start button and hint view must already
        // be found. Updates the icon, the start button background and the bind hint together.
        Resources resources = getResources();
        vbandIcon.setImageDrawable(bleConnected ? resources.getDrawable(R.drawable.ico_vband_connect) : resources.getDrawable(R.drawable.ico_vband_un_connect));
        startButton.setBackgroundResource(bleConnected ? R.drawable.bg_footer_btn : R.color.second_text_color);
        showBindHint(bleConnected);
    }

    public void setMeasuring(boolean measuring) {
        // Starting shows a zeroed timer and the stop label; the timer button is visible only while
        // measuring.
        this.measuring = measuring;
        if (this.measuring) {
            timerButton.setText(DateTimeUtil.formatElapsedMillis(0L));
            startButton.setText(R.string.stop_movement);
        } else {
            startButton.setText(R.string.start_movement);
        }
        timerButton.setVisibility(this.measuring ? View.VISIBLE : View.GONE);
    }

    /**
     * 向手环发送同步命令，开始和结束时都会调用
     */
    public void stopBandMeasure() {
        // 每日运动
        BleGattHandler mDevice = bleManager.getCurrentProfile();
        // Only a BandCommandCode profile can be asked to sync. With any other profile no sync is
        // requested from here, so onData gets nothing from this step.
        if (mDevice instanceof BandCommandCode) {
            ((BandCommandCode) mDevice).requestSync();
        }
    }

    /**
     * 返回
     */
    public void leaveOrConfirm() {
        // The dialog appears only once a baseline exists and measuring is on; before the first
        // sync arrives, the screen simply goes back.
        if (syncSnapshot != null && measuring) {
            // 测量中
            showSaveDialog();
        } else {
            getActivity().onBackPressed();
        }
    }

    /** Shows whether the band is connected (icon, start button and bind hint). */
    private void refresh() {
        // Reads the manager's live connection state rather than the bleConnected field.
        setConnected(BleManager.getInstance().isConnected());
    }

    public void showSaveDialog() {
        // The dialog is created once; both buttons are handled by this fragment's
        // onClick(DialogInterface, int).
        if (saveDialog == null) {
            saveDialog = new MgAlertDialog(getActivity());
            saveDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
            saveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
            saveDialog.setTitle(R.string.tip);
            saveDialog.setMessageStringRes(R.string.sport_save_hint);
        }
        saveDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refresh runs before bleManager is assigned, but it calls BleManager.getInstance itself,
        // so the order is fine.
        refresh();
        bleManager = BleManager.getInstance();
        // The response returns as request 11 and fills bindResults.
        new UserManager(getActivity()).loadMyselfInfo(getUserId(), new WeakRefResponseListener(this));
        // Any "action_conn_succ" broadcast marks the band connected; nothing registered here marks
        // it disconnected again.
        connReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int myCode) {
                if (isAdded()) {
                    setConnected(true);
                    showShortToastRes(R.string.ble_conn_succ);
                }
            }
        }, "action_conn_succ");
        // Registers this fragment for onData; cleared in onDestroy.
        bleManager.setDataCallback(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return; // 当碎片已经不再活动时
        }
        // Results that are not OK go to the superclass; only OK results are handled here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case REQUEST_START_COMMENT: {
                    // 增加回复到列表
                    String reply = data.getStringExtra("json");
                    // The reply created on the reply screen arrives as JSON and is inserted at the
                    // top of the list data.
                    if (StringUtils.isNotBlank(reply)) {
                        Reply r = Reply.fromJson(reply);
                        adapter.addData(0, r);
                    }
                }
                break;
                case REQUEST_START_SEND:
                    // The chosen person becomes fromUserId; a missing or blank id keeps the
                    // previous value.
                    if (data != null) {
                        String userId = data.getStringExtra("userId");
                        if (StringUtils.isNotBlank(userId)) {
                            fromUserId = userId;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE, matching the buttons
        // set in showSaveDialog. Cancel leaves without saving. OK requests a stop, and a
        // successful submit then closes the screen because stopConfirmed is set.
        switch (which) {
            case -2:
                getActivity().onBackPressed();
                break;
            case -1:
                stopConfirmed = true;
                requestStop();
                break;
            default:
                break;
        }
    }

    private void requestStop() {
        // The flag is set before the sync request so the data that the request triggers is treated
        // as the end of the run.
        stopRequested = true;
        stopBandMeasure();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hint_content) {
            onLeftButtonClick(v, id);
        } else if (id == R.id.start) {
            // The start button does nothing while disconnected. From idle, it resets state, turns
            // measuring on and sends a sync to get the baseline. While measuring, it turns
            // measuring off and requests a stop.
            if (bleConnected) {
                if (!measuring) {
                    resetState();
                }
                setMeasuring(!measuring);
                if (measuring) {
                    stopBandMeasure();
                } else {
                    requestStop();
                }
            }
        } else {
            super.onClick(v);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed and the handler is dropped, then the band link is closed and
        // the data callback and receiver are released.
        timerHandler.removeMessages(0);
        timerHandler = null;
        releaseBle();
        bleManager.setDataCallback(null);
        if (connReceiver != null) {
            connReceiver.unregister();
        }
    }

    private void releaseBle() {
        BleManager.getInstance().disconnect();
    }

    /**
     * 去除script、style和meta标签
     *
     * @param html HTML内容
     * @return 处理后的文本
     */
    public String stripHtml(String html) {
        // Each pattern is case-insensitive. The script and style patterns are non-greedy and use
        // [\s\S] so a block spanning lines is removed whole. For example,
        // "<style>p{}</style><p>Hi</p>" becomes "<p>Hi</p>". Other tags are kept for
        // Html.fromHtml.
        Pattern p_script = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(html);
        html = m_script.replaceAll(""); // 过滤script标签
        Pattern p_style = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(html);
        html = m_style.replaceAll(""); // 过滤style标签
        Pattern p_meta = Pattern.compile("<meta[^>]*?>", Pattern.CASE_INSENSITIVE);
        Matcher m_meta = p_meta.matcher(html);
        html = m_meta.replaceAll(""); // 过滤meta标签
        return html.trim(); // 返回文本字符串
    }

    @Override
    public void onLikeClick(int index) {
        Reply item = adapter.getItem(index);
        // The like state is flipped locally before the request is sent; getIsPraise must be
        // non-null because equals is called on it.
        item.setIsPraise(item.getIsPraise().equals(Constants.EnableFlag.ENABLED) ? Constants.EnableFlag.DISABLED : Constants.EnableFlag.ENABLED);
        // then update local data and then notice server side response
        item.setPraiseCount(item.getPraiseCount() == null ? 0 : item.getPraiseCount());
        Integer praiseCount = item.getPraiseCount();
        // A missing count is treated as 0. For example, null turned on gives 1, and 3 turned off
        // gives 2.
        item.setPraiseCount(item.getIsPraise().equals(Constants.EnableFlag.ENABLED) ? ++praiseCount : --praiseCount);
        // Adapter positions include the header views (description and section title), so the data
        // index is shifted by the header count.
        adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
        // The result comes back to handleResponse as request 1028.
        sportApi.praiseMessage(String.valueOf(item.getId()), groupNumber, getUserId(), 3, ProviderUris.MessageCollect.collectSUri, new WeakRefResponseListener(this));
    }

    private void loadDescription() {
        // Html.ImageGetter must return a drawable at once, so an empty DrawableHolder is returned
        // and filled when Glide delivers the image. The text is then set again so the layout picks
        // up the image size. Non-bitmap results are ignored, and the placeholder stays empty.
        descriptionView.setText(Html.fromHtml(stripHtml(htmlContent), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(final String source) {
                final DrawableHolder drawableHolder = new DrawableHolder();
                Glide.with(getActivity())
                        .load(source)
                        .into(new SimpleTarget<Drawable>() {


                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                FileLogger.logDebug("EveryDaySportDetail", "onLoadFailed: " +  source);
                            }

                            @Override
                            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                if (resource instanceof BitmapDrawable) {
                                    BitmapDrawable drawable = (BitmapDrawable) resource;
                                    drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());// 设置图片在文本里的大小和位置
                                    drawableHolder.setDrawable(drawable);
                                    drawableHolder.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
                                    descriptionView.invalidate();
                                    descriptionView.setText(descriptionView.getText());
                                }
                            }


                        });
                return drawableHolder;
            }
        }, null));
    }
    /**
     * Placeholder for images in the description: it draws the wrapped drawable once one is set and
     * draws nothing before that; its bounds are set to the bitmap size so the text reserves that
     * space.
     */
    public class DrawableHolder extends BitmapDrawable {
        Drawable drawable;
        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
        @Override
        public void draw(@NonNull Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Rebuild order matters: the user's own cards and self entry go in first, then bindGroups adds
     * only relation ids not already present.
     */
    private void handleUserData(UserBaseInfoResp.UserBaseData data) {
        if (data != null) {
            if (bindResults != null && bindResults.size() > 0) {
                bindResults.clear();
            }

            fillCardInfo(data);

            bindGroups(data);
        }
    }

    /**
     * 添加孩子的列表
     *
     * @param data 用户数据
     */
    private void bindGroups(UserBaseInfoResp.UserBaseData data) {
        // Adds one entry per related user id, skipping ids already in bindResults, such as ones
        // put there by the user's own cards.
        List<GroupRelationInfo> relations = data.getRelations();
        if (!Utility.isEmpty(relations)) {
            for (GroupRelationInfo v : relations) {
                String userId = v.getUserId();
                BandRequest.BindResult result = bindResults.get(userId);
                if (result == null) {
                    // 获取用户信息
                    result = buildBindResult(v);
                    bindResults.put(userId, result);
                }
            }
        }
    }

    /**
     * If several cards have type "9", the last one wins. With no cards, the user id is parsed from
     * the relation, so it must be numeric, and the card type is set to "9". If cards exist but
     * none has type "9", the card fields stay unset. Only the first school is used.
     */
    private BandRequest.BindResult buildBindResult(GroupRelationInfo v) {
        String userId = v.getUserId();
        BandRequest.BindResult result = new BandRequest.BindResult();
        List<BandRequest.BindResult> cards = v.cards;
        if (Utility.isNotEmpty(cards)) {
            for (BandRequest.BindResult b : cards) {
                if ("9".equals(b.cardType)) {
                    result.userId = b.userId;
                    result.macAddress = b.macAddress;
                    result.id = b.id;
                    result.cardId = b.cardId;
                    result.cardType = b.type;
                }
            }
        } else {
            result.userId = Long.parseLong(userId);
            result.cardType = "9";
        }
        List<GroupRelationInfo.School> schools = v.schools;
        if (Utility.isNotEmpty(schools)) {
            // 学校
            GroupRelationInfo.School school = schools.get(0);
            result.schoolId = school.id;
            result.schoolName = school.name;
            result.studentNumber = school.extension;
        }
        result.name = v.getName();
        result.avatar = v.getAvatarUrl();
        fillBindInfo(result, v);
        return result;
    }

    /**
     * Height and weight are copied only when present; the other fields are copied as they are.
     */
    private void fillBindInfo(BandRequest.BindResult results, GroupRelationInfo info) {
        BandRequest.StudentInfo student = new BandRequest.StudentInfo();
        student.birthDay = info.getBirthDay();
        Integer height = info.getHeight();
        Integer weight = info.getWeight();
        if (height != null) {
            student.height = height;
        }
        if (weight != null) {
            student.weight = weight;
        }
        student.sex = info.getSex();
        student.name = info.getName();
        student.id = info.getUserId();
        student.schools = info.schools;
        results.info = student;
    }

    /**
     * 填充卡信息
     * @param data Data
     */
    private void fillCardInfo(UserBaseInfoResp.UserBaseData data) {
        // Only user types "2" and "4" add entries here; for other types bindResults is filled only
        // by bindGroups.
        String v = data.getUserType();
        if ("2".equals(v) || "4".equals(v)) {
            // 拿出所有的卡
            List<BandRequest.BindResult> cards = data.cards;
            if (Utility.isNotEmpty(cards)) {
                for (BandRequest.BindResult b : cards) {
                    if ("9".equals(b.cardType)) {
                        // 学生类型的卡
                        bindResults.put(String.valueOf(b.userId), b);
                    }
                }
            }
            // 根据userId取出用户基本信息匹配
            String userId = getUserId();
            // Makes sure the signed-in user has an entry even without a type-"9" card.
            BandRequest.BindResult result = bindResults.get(userId);
            if (result == null) {
                result = new BandRequest.BindResult();
                bindResults.put(userId, result);
            }
            // 學校
            List<GroupRelationInfo.School> schools = data.schools;
            BandRequest.StudentInfo student = new BandRequest.StudentInfo();
            if (Utility.isNotEmpty(schools)) {
                // When the card already names a school, the matching school supplies the student
                // number; if none matches, both fields keep their card values. Without a card
                // school, the first school is used.
                if (result.schoolId != null) {
                    // 卡上面有学校信息
                    for (GroupRelationInfo.School s : schools) {
                        if (result.schoolId.equals(s.id)) {
                            result.schoolId = s.id;
                            result.studentNumber = s.extension;
                            break;
                        }
                    }
                } else {
                    // 选取第一个学校
                    GroupRelationInfo.School s = schools.get(0);
                    result.schoolId = s.id;
                    result.studentNumber = s.extension;
                }
                student.schools = schools;

            }
            student.sex = data.sex;
            // A birthday longer than 12 characters is cut to its first 11; for example, a
            // 19-character value keeps 11. Shorter values leave birthDay unset.
            if (!StringUtils.isEmpty(data.birthDay) && data.birthDay.length() > 12) {
                student.birthDay = data.birthDay.substring(0, 11);
            }
            // weight and height are only set when present.
            if (data.weight != null) {
                student.weight = data.weight.intValue();
            }
            if (data.height != null) {
                student.height = data.height.intValue();
            }
            student.sex = data.sex;
            // The name comes from UserInfo's intro, not from the response data.
            student.name = UserInfo.getInstance().getIntro();
            student.id = getUserId();
            result.info = student;
        }
    }
}
