/*
 * Runs a QR scanning screen that reads a code either from the live camera preview or from an image
 * the user picks, then hands the text back to the caller or routes it to a follow-up screen or
 * server request. When layout finishes, onViewCreated sizes the camera; the surface callbacks and
 * onResume then attach the preview and create a DecodeHandler, and preview results come back
 * through handleDecodeResult. Picked images are decoded on a background task, and the result is
 * posted to messageHandler on the main thread. The launch arguments read in onCreate decide
 * whether a result is returned as raw text or dispatched by handleScanText. Server calls made from
 * that dispatch report back through handleResponse, keyed by request id, which opens the next
 * screen, shows an error, or restarts scanning after a delay.
 */
package cn.soldalix.architecture.scan;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.architecture.approval.DocumentApprovalFragment;
import cn.soldalix.architecture.scancode.ScanVScreenManagerPasswordFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.camera.CameraController;
import cn.soldalix.groups.camera.HandlerProvider;
import cn.soldalix.groups.camera.impl.DefaultCameraController;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ScanManager;
import cn.soldalix.groups.logic.decode.DecodeHandler;
import cn.soldalix.groups.logic.decode.InactivityTimer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.location.LocationCallbacks;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PasswordResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.ScanResp;
import cn.soldalix.groups.logic.transport.data.SurfaceData;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.ViewfinderView;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;
import cn.soldalix.groups.utils.AsyncTaskManager;
import cn.soldalix.groups.utils.BackgroundTask;

import io.reactivex.ObservableSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.BarcodeResult;
import net.sourceforge.zbar.ZBarScanner;

import retrofit2.Call;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

@FragmentName("MipcaActivityCaptureFragment")
public class QrCodeScanFragment extends TitleBarFragment implements SurfaceHolder.Callback, View.OnClickListener, HandlerProvider {

    protected ViewfinderView viewfinderView; // 扫描窗口
    /**
     * Created in onActivityCreated; if construction fails the screen closes, and every camera step
     * in onResume and onGlobalLayout is skipped while this is null.
     */
    protected CameraController zxingManager;


    /**
     * Taken from the "group_number" argument; when it is non-empty, a type "3" code goes to
     * requestJoinByNumber instead of requestUserInfo, and the response for request 261 uses it.
     */
    protected String groupNumber;    // 群组号
    protected String groupName;      // 群组名称

    // surfaceView
    protected SurfaceHolder surfaceHolder;
    protected SurfaceView surfaceView;
    /**
     * 扫描成功处理类
     */
    private DecodeHandler decodeHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed, which lets onResume attach the camera
     * directly when the surface survived a pause rather than waiting for a callback;
     * onGlobalLayout resets it to false when the viewfinder is first set up.
     */
    private boolean hasSurface;
    /**
     * Created in onGlobalLayout, notified on every decoded preview result in handleDecodeResult,
     * and shut down in onDestroyView.
     */
    private InactivityTimer inactivityTimer;

    /**
     * Passed alongside the decoded text when messageHandler handles 300, and recycled and cleared
     * in onDestroyView.
     */
    private Bitmap bitmap;
    /**
     * Used only for the group-id lookup in handleScanText; cancelling it cancels the pending call,
     * and it is dismissed when response 258 arrives and in onDestroyView.
     */
    private ProgressDialog progressDialog7;
    /**
     * Holds the client id from a type "7" code, so that the later response for request 10758 can
     * build the scan-login intent for the same target.
     */
    private String targetId;

    /**
     * From the "message_type" argument; when it equals "1175", codes without a "type" field are
     * rejected with a tip and scanning restarts.
     */
    protected String messageType;

    /**
     * Filled asynchronously by the location helper started in onPermissionsGranted; it stays null
     * until a location result arrives, and web URLs containing "1040" cannot be opened while it is
     * null.
     */
    private LocationCallbacks.LocationResult localConfig;

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener seekToStartListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer arg0) {
            MediaPlayer mediaPlayer = arg0;
            mediaPlayer.seekTo(0);
        }
    };
    /** 声音播放控制 */
    private MediaPlayer beepPlayer;
    /**
     * Recomputed on every onResume: it is false whenever the ringer mode is not normal, which
     * suppresses the beep but not the vibration.
     */
    private boolean playBeep;
    private boolean vibrate;

    /**
     * From the "scan_result" argument; when true, decoded text is interpreted by handleScanText,
     * and when false the raw text is returned to the caller.
     */
    private boolean scanResult = false;

    /**
     * From "get_terminal_info"; when true, any JSON code with a non-empty type is returned whole
     * through handleScanData, before the type dispatch.
     */
    private boolean getTerminalInfo = false;

    /**
     * From "get_iot_info"; when true it takes priority over every other check in handleScanText,
     * and only the id part of the text is returned.
     */
    private boolean getIotInfo = false;

    /**
     * Returns the parsed code under the "data" extra, but only when its client id is non-empty;
     * otherwise nothing happens and the screen stays open.
     */
    private void handleScanData(ScanInfoData data) {
        String clientId = data.getClientId();
        data.getMac();
        data.getUuid();
        if (!StringUtils.isEmpty(clientId)) {
            Intent intent = new Intent();
            intent.putExtra("data", data);
            setResultAndFinish(intent);
        }
    }

    /**
     * Routes server responses by request id; any id not handled below falls through to the
     * superclass.
     */
    @Override
    protected void handleResponse(Response response) {
        // Responses arrive asynchronously, so they are dropped once the fragment is detached,
        // because every branch below needs getActivity().
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        switch (requestInfo.getRequestId()) {

            // Approval lookup: opens the approval screen only if the current user is a "to"
            // recipient whose status is not "4"; otherwise it shows a no-authority toast.
            case 1034: {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    cn.soldalix.groups.logic.transport.data.Message message = resp.getMessage2();
                    if (message != null) {
                        List<Praise> list = message.getToUsers();
                        Praise myPraise = null;
                        ArrayList<String> toUserList = new ArrayList<>();
                        StringBuilder nameBF = new StringBuilder();
                        if (Utility.isNotEmpty(list)) {
                            for (Praise praise : list) {
                                String userId = String.valueOf(praise.getUserId());
                                String name = praise.getName();
                                // Recipients with status "4" are skipped entirely. Among "to"
                                // recipients, a user id already in toUserList is skipped, so the
                                // list passed on has no duplicates.
                                if (!"4".equals(praise.getStatus())) {   //  过滤掉status为4的审批人
                                    if ("to".equals(praise.getType())) {
                                        if (toUserList.contains(userId)) {
                                            continue;
                                        }
                                        toUserList.add(userId);
                                        if (!StringUtils.isEmpty(name)) {
                                            nameBF.append(name).append("，");
                                        }
                                        if (StringUtils.nullSafeEquals(userId, getUserId())) {
                                            myPraise = praise;
                                        }
                                    }
                                }
                            }
                        }
                        // myPraise is non-null only when the current user's id matched one of the
                        // kept "to" recipients.
                        if (myPraise != null) {
                            Class ref;
                            // A message of type "1248" opens DocumentApprovalFragment; every other
                            // type opens ApprovalCommendFragment, and both go through the same
                            // createIntent call.
                            if ("1248".equals(message.getType())) {
                                ref = DocumentApprovalFragment.class;
                            } else {
                                ref = ApprovalCommendFragment.class;
                            }
                            // The screen is launched and closed only if this group lookup returns
                            // a row; when it returns null, nothing else happens and the scanner
                            // stays open.
                            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.
                                    updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, message.getGroupNumber(), getUserId());
                            if (groupInfo != null) {
                                Intent i = ApprovalCommendFragment.createIntent(getActivity(), groupInfo.getNumber(),
                                        String.valueOf(message.getId()), message.getType(), groupInfo.getGId(), groupInfo.getName(),
                                        toUserList, ref);
                                startActivity(i);
                                closeSelf();
                            }
                        } else {
                            showLongToastRes(R.string.not_approval_authority);
                        }
                    }
                }
            }
            break;
            // Opens a message from the first entry of the response. The checks run in order and
            // the first match wins: receipt screen, detail screen, text view, then the plain
            // message view.
            case 1063: {
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    String type = resp.getUserType();
                    List<cn.soldalix.groups.logic.transport.data.Message> messages = resp.getMessages();
                    if (messages != null && !messages.isEmpty()) {
                        cn.soldalix.groups.logic.transport.data.Message msg = messages.get(0);
                        if (msg != null && msg.getId() != null) {
                            String groupId = msg.getGroupId();
                            if (!StringUtils.isEmpty(groupId)) {
                                // A missing read flag counts as DISABLED, so a message from
                                // someone else with no flag is treated as unread and goes to the
                                // receipt screen.
                                int readed = msg.getReaded() == null ? Constants.EnableFlag.DISABLED : msg.getReaded();
                                String fromUserId = msg.getFromUserId() == null ? "" : String.valueOf(msg.getFromUserId());
                                // The user type is not "2", the current user is not the sender,
                                // and the message is not yet read, so the receipt screen opens.
                                // Here break leaves the whole switch.
                                if (!"2".equals(type) && !StringUtils.isSameOrEqual(fromUserId, getUserId()) && Constants.EnableFlag.ENABLED.intValue() != readed) {
                                    Intent intent = NormalActivity.createMessageReceiptIntent(getActivity(), groupId, String.valueOf(msg.getId()),
                                            StringUtils.nullToEmpty(msg.getType()));
                                    intent.putExtra("text", msg.getExtensionType());
                                    launchIntent(intent);
                                    break;
                                }
                                // The same conditions as above, but the message is already read,
                                // so the detail screen opens; message type "1069" also carries its
                                // type as an extra.
                                if (!"2".equals(type) && !StringUtils.isSameOrEqual(fromUserId, getUserId())) {
                                    Intent intent = NormalActivity.createMessageDetailIntent(getActivity(), String.valueOf(msg.getId()), groupId);
                                    if ("1069".equals(msg.getType())) {
                                        intent.putExtra("message_type", msg.getType());
                                    }
                                    launchIntent(intent);
                                    break;
                                }
                                // From here on, either the user type is "2" or the current user
                                // sent the message; status "3" shows only the extension text.
                                if ("3".equals(msg.getStatus())) {
                                    Intent intent = NormalActivity.createTextViewIntent(getActivity(), msg.getExtensionType());
                                    launchIntent(intent);
                                    break;
                                }
                                Intent intent = NormalActivity.createMessageViewIntent(getActivity(), String.valueOf(msg.getId()), groupId);
                                // The parent message is shown only when a non-zero parent id
                                // exists and the current user is the sender.
                                if (msg.getParentId() != null && msg.getParentId().longValue() != 0L && StringUtils.isSameOrEqual(fromUserId, getUserId())) {
                                    NormalActivity.putShowParent(intent, true);
                                    NormalActivity.putParentId(intent, String.valueOf(msg.getParentId()));
                                }
                                if ("1069".equals(msg.getType())) {
                                    intent.putExtra("text", msg.getExtensionType());
                                }
                                launchIntent(intent);
                            }
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    closeSelf();
                }
                break;
            }

            // Group lookup started by a code without a "type" field. It dismisses the search
            // dialog, then decides between the group info screen, the preferred-group broadcast,
            // and the join screen.
            case 258: { // 获取群组信息
                if (progressDialog7 != null && progressDialog7.isShowing()) {
                    progressDialog7.dismiss();
                }
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    GroupInfo info = resp.getGroup();
                    List<GroupRelationInfo> gr = resp.getRelations();
                    if (info != null) {
                        // For group types "2", "20" and "23", the group info screen opens unless
                        // some relation has the current user's id with status "1".
                        if ("2".equals(info.getType()) || "20".equals(info.getType()) || "23".equals(info.getType())) {
                            if (gr == null || gr.isEmpty()) {
                                Intent intent = NormalActivity.openSchoolGroupInfo(getActivity(), info);
                                launchIntent(intent);
                                break;
                            } else {
                                boolean isMemberFinished = false;
                                for (GroupRelationInfo item : gr) {
                                    if (StringUtils.nullSafeEquals(getUserId(), item.getUserId()) && "1".equals(item.getStatus())) {
                                        isMemberFinished = true;
                                        break;
                                    }
                                }
                                if (!isMemberFinished) {
                                    Intent intent = NormalActivity.openSchoolGroupInfo(getActivity(), info);
                                    launchIntent(intent);
                                    break;
                                }
                            }
                        }
                        // If any relations exist, the group is announced by local broadcast and
                        // the scanner closes. The group extras are attached only when the group
                        // status is "1" and its id is non-null; otherwise the broadcast carries no
                        // extras.
                        if (gr != null && !gr.isEmpty()) {
                            Intent intent = new Intent("cn.soldalix.yjl.ly.action.SET_PREFERED_GROUP_NUMBER");
                            if ("1".equals(info.getStatus()) && info.getId() != null) {
                                String groupType = info.getType();
                                if (groupType != null) {
                                    intent.putExtra("group_type", groupType);
                                }
                                intent.putExtra("group_id", String.valueOf(info.getId()));
                                intent.putExtra("group_number", info.getGroupId());
                            }
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            closeSelf();
                        } else {
                            // With no relations at all, the join screen opens, carrying the
                            // group's JSON.
                            Intent intent = NormalActivity.
                                    createJoinGroupIntent(getActivity(), GroupManager.getGroupNumber(info), info.toJson10(), null);
                            launchIntent(intent);
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        closeSelf();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    closeSelf();
                }
                break;
            }

            // Member code scanned inside a group: builds a User from the first relation and opens
            // the selection screen for groupNumber. An empty list closes the screen, while a null
            // first entry or user id leaves it open with no message.
            case 261: { // 扫描群用户二维码
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> list = resp.getRelations();
                    if (list == null || list.isEmpty()) {
                        closeSelf();
                        break;
                    }
                    GroupRelationInfo g = list.get(0);
                    if (g == null || g.getUserId() == null) {
                        break;
                    }
                    User sr = new User();
                    sr.setAvatar(g.getAvatarUrl());
                    sr.setUserId(g.getUserId());
                    sr.setName(g.getName());
                    sr.setExtension(g.getExtension());
                    sr.setId(g.getRelatedId());
                    sr.setType(g.getUserType());
                    Intent i = NormalActivity.buildGroupRelationSelectIntent(getActivity(), "", "", groupNumber,
                            "1005", null, null);
                    i.putExtra("data", sr);
                    i.putExtra("extra_qrcode", true);
                    i.putExtra("group_name", groupName);
                    launchIntent(i);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    restartPreviewDelayed(); // 重新启动暂停后连接摄像头
                }
                break;
            }

            // Personal code scanned without a group: the same User construction as for request
            // 261, but the group id and name come from the returned relation instead of this
            // fragment's fields, and a missing user shows an action-failed toast.
            case 345: { // 扫描个人二维码（查找个人信息）
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    GroupRelationInfo g = resp.getRelation();
                    if (g == null || g.getUserId() == null) {
                        ToastUtils.showShortRes(getActivity(), R.string.action_failed);
                        break;
                    }
                    User sr = new User();
                    sr.setAvatar(g.getAvatarUrl());
                    sr.setUserId(g.getUserId());
                    sr.setName(g.getName());
                    sr.setExtension(g.getExtension());
                    // The User id is built by parsing the relation's user id with Long.valueOf,
                    // unlike request 261, which uses the related id.
                    sr.setId(Long.valueOf(g.getUserId()));
                    sr.setType(g.getUserType());
                    Intent i = NormalActivity.buildGroupRelationSelectIntent(getActivity(), "", "", g.getGroupId(),
                            "1005", null, null);
                    i.putExtra("data", sr);
                    i.putExtra("extra_qrcode", true);
                    i.putExtra("group_name", g.getGroupName());
                    launchIntent(i);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    restartPreviewDelayed(); // 重新启动暂停后连接摄像头
                }
                break;
            }

            // Every response with this id is treated as an error: the error is shown and the
            // screen closes.
            case 1027:
                UIAction.showResponseError(this, getActivity(), response, 0);
                closeSelf();
                break;

            // Type "2" file scan: on success it opens the IoT screen for the returned type; on
            // failure it shows the error and the scanner stays open.
            case 10755: {
                dismissProgress();
                ScanResp resp = (ScanResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    String iotType = resp.getIotType();
                    Intent intent = NormalActivity.createIotIntent(getActivity(), iotType);
                    launchIntent(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            // Type "7" authority check: a bind request opens the scan-login screen with targetId
            // and the returned key, using request code 4, whose OK result finishes this screen.
            case 10758: {
                ScanResp resp = (ScanResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ScanResp.BindRequest request = resp.getBindRequest();
                    if (request != null) {
                        Intent intent = NormalActivity.createScanLoginIntent(getActivity(), targetId, request.getKey());
                        startActivityForResult(intent, 4);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            // Manager password reply for a type "8" code: a non-empty password opens the password
            // screen with request code 4; an empty password does nothing.
            case 10762: {
                dismissProgress();
                PasswordResp resp = (PasswordResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    String password = resp.getPassword();
                    if (!TextUtils.isEmpty(password)) {
                        // The first argument is the request's attached data, cast to String.
                        ScanVScreenManagerPasswordFragment.startForResult(QrCodeScanFragment.this,
                                (String) response.getRequestInfo().getData(), password, 4);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            // Opens the scan-file screen using the scan id from the request's own ScanParams, not
            // from the response; a null surface closes the scanner.
            case 10753: {
                SurfaceData resp = (SurfaceData) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Object s = resp.getSurface();
                    if (s == null) {
                        closeSelf();
                        break;
                    }
                    ScanManager.ScanParams data = (ScanManager.ScanParams) requestInfo.getData();
                    String scanId = data.getScanId();
                    if (!StringUtils.isEmpty(scanId)) {
                        launchIntent(NormalActivity.createScanFileIntent(getActivity(), scanId));
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    closeSelf();
                }
                break;
            }
            // Ids not handled here, including those from calls made by handleScanText, go to the
            // superclass.
            default:
                super.handleResponse(response);
                break;
        }
    }

    private static Map<String, String> parseQueryParams(String url) {
        Map<String, String> map = new HashMap<>();
        url = url.replace("?", ";");

        if (!url.contains(";")) {
            return map;
        }

        // Only the segment right after the first separator is parsed, so "a?x=1;y=2" yields x=1
        // only.
        String[] split = url.split(";");
        if (split.length > 1) {
            String[] params = split[1].split("&");
            for (String param : params) {
                String[] pair = param.split("=");
                // A pair without "=" or with an empty value is skipped. For "k=v=w" only "v" is
                // kept, and a repeated key keeps its last value.
                if (pair.length < 2) {
                    continue;
                }
                String key = pair[0];
                String value = pair[1];
                map.put(key, value);
            }
        }

        return map;
    }

    /**
     * 根据二维码结果返回
     * 
     * @param text
     *            二维码结果
     */
    private void returnDecodedResult(String text, Bitmap bitmapText) {
        // Empty text shows a failure toast and keeps the screen open. Otherwise scanResult decides
        // between interpreting the text and returning it raw under "text".
        if (TextUtils.isEmpty(text)) {
            showLongToastRes(R.string.scan_fail);
        } else if (scanResult) {
            handleScanText(text);
        } else {
            Intent intent = new Intent();
            intent.putExtra("text", text); // 内容作为返回值
            setResultAndFinish(intent);
        }
    }

    private void returnScannedId(String text) {
        String id;
        if (StringUtils.isNotBlank(text) && text.contains("/id")) {
            id = text.substring(text.indexOf("id/") + 3,
                text.length());
        } else {
            id = null;
        }
        Intent intent = new Intent();
        intent.putExtra("id", id); // id作为返回值
        setResultAndFinish(intent);
    }

    /**
     * @param userId
     *            用户id
     */
    private void requestJoinByNumber(String userId) {
        // Looks up the scanned user's relation within groupNumber, with type "1175"; the reply is
        // handled as request 261 in handleResponse.
        showProgressDialog();
        new GroupManager(getActivity().getApplicationContext()).
            queryUserRelation(userId, groupNumber, "1175", new WeakRefResponseListener(this));
    }

    /**
     * Looks up the scanned user across groups; the reply is handled as request 345 in
     * handleResponse.
     */
    private void requestUserInfo(String userId) {
        showProgressDialog();
        new GroupManager(getActivity().getApplicationContext())
            .queryUserRelationByPerson(userId, new WeakRefResponseListener(this));
    }

    /**
     * Decodes a picked image off the main thread and reports back through messageHandler: what 300
     * carries the decoded contents, and what 303 carries the failure text.
     */
    private void decodeImageFile(final String imagePath) {
        showProgress(R.string.scan_loading, true);
        AsyncTaskManager.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {

                // Waits one second before decoding, while the loading progress shown above stays
                // up.
                SystemClock.sleep(1000);
                ZBarScanner zBarScanner = new ZBarScanner();
                Bitmap cameraBitmap = QrImageDecoder.BitmapLoader.loadBitmap(imagePath);
                BarcodeResult result =
                        zBarScanner.getBarcodeResult(cameraBitmap);
                if (result != null) {
                    // The beep and vibration run here on the background thread, before the result
                    // is posted.
                    playBeepAndVibrate();
                    // messageHandler dismisses the progress for both outcomes; 300 is then
                    // dispatched the same way as a preview result, and 303 is shown as a toast.
                    Message msgSucc = messageHandler.obtainMessage();
                    msgSucc.what = 300;
                    msgSucc.obj = result.getContents();
                    messageHandler.sendMessage(msgSucc);
                } else {
                    Message msgFail = messageHandler.obtainMessage();
                    msgFail.what = 303;
                    msgFail.obj = getString(R.string.scan_fail);
                    messageHandler.sendMessage(msgFail);
                }
            }
        });
    }

    /**
     * 检测二维码的内容进行跳转
     */
    protected void handleScanText(final String text){
        // The order of checks matters: IoT mode first, then web URLs, then codes without a "type"
        // field (group ids), and finally JSON codes dispatched by their type value.
        if (getIotInfo) {
            returnScannedId(text);
        } else if (StringUtils.isNotBlank(text) && StringUtils.isWebUrl(text)) {
            Map<String, String> params = parseQueryParams(text);
            String appType = params.get("appType");
            // URLs whose appType is "1248", "1001" or "1235" are treated as message links, and the
            // message is loaded by its msgId parameter.
            if ("1248".equals(appType) || "1001".equals(appType) || "1235".equals(appType)) {
                setProgressMessage(R.string.loading_data);
                showProgressDialog();
                MessageManager.getInstance(getAppContext()).queryMessageById(params.get("msgId"), null,
                        getUserId(), new WeakRefResponseListener(this));
                return;
            } else {
                // Every other URL is opened in the web page screen after auth parameters are
                // appended.
                String url = Utility.appendAuthParams(text, getActivity());

                // URLs containing "1040" also need the current location; without a location result
                // yet, a toast is shown and nothing opens.
                if (url.contains("1040")) {
                    if(localConfig == null){
                        showLongToastRes(R.string.get_local_error);
                        return;
                    }
                    url = Utility.appendLocationParams(url,localConfig);
                }
                // 打开webView
                Intent intent = ViewWebPage.createIntent(getActivity(),"", url);
                ViewWebPage.configureIntent(intent);
                launchIntent(intent);
                return;
            }
        }

        // Text without "type" is treated as a group id, unless this scan was launched with message
        // type "1175".
        if (!text.contains("type")) {
            if (!StringUtils.isEmpty(messageType) && "1175".equals(messageType)) {
                showLongToastRes(R.string.scan_code_review_tip);
                restartPreviewDelayed();
                return;
            }

            if (StringUtils.isEmpty(text)) {
                return;
            }

            showProgressDialog();
            // Search with a cancellable dialog: cancelling the dialog cancels this call, and the
            // reply is handled as request 258.
            Call call = new GroupManager(getActivity().getApplicationContext()).findGroupByGroupId(text, new WeakRefResponseListener(this));
            progressDialog7 = UIAction.newProgressDialog(getActivity());
            progressDialog7.setMessage(getString(R.string.add_group_entry_searching));
            progressDialog7.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    call.cancel();
                }
            });
            progressDialog7.show();
            return;
        }

        // From here the text is parsed as JSON; a parse failure closes the screen, while an empty
        // type only returns and leaves the screen open.
        ScanInfoData data = ScanInfoData.fromJson(text);
        if (data == null) {
            closeSelf();
            return;
        }

        String type = data.getType();
        if (StringUtils.isEmpty(type)) {
            return;
        }

        // Terminal-info mode returns any typed code whole, bypassing the per-type handling below.
        if (getTerminalInfo) {
            handleScanData(data);
            return;
        }

        // Type "1": a non-null message id requests the group QR message. When the id is null,
        // nothing is requested and the screen stays open.
        if ("1".equals(type)) {
            Long l = data.getMsgId();
            if (l != null) {
                String id = String.valueOf(l);
                if (!StringUtils.isEmpty(id)) {
                    showProgressDialog();
                    MessageManager.getInstance(getActivity().getApplicationContext()).
                        getGroupQCodeMessage(id, getUserId(), new WeakRefResponseListener(this));
                }
                return;
            }
        } else if ("2".equals(type)) {
            // Type "2": the file id starts a scan-info request; an empty id does nothing.
            String fileId = data.getFileId();
            if (!StringUtils.isEmpty(fileId)) {
                showProgressDialog();
                new ScanManager(getActivity().getApplicationContext()).requestScanInfo(fileId, getUserId(), true, new WeakRefResponseListener(this));
            }
        } else if ("3".equals(type)) {
            // Type "3": a user code. A missing user id shows a tip and restarts scanning after the
            // delay.
            String userId = data.getUserId();
            if(StringUtils.isEmpty(userId)) {
                showLongToastRes(R.string.scan_code_review_tip);
                restartPreviewDelayed();                     // 重新启动暂停后连接摄像头
                return;
            }
            if (StringUtils.isEmpty(groupNumber)) {
                requestUserInfo(userId);
            } else {
                requestJoinByNumber(userId);
            }
        } else if ("5".equals(type)) {
            // Type "5": confirms the scan at the code's URL for the current user.
            String signUrl = data.getUrl();
            if (!StringUtils.isEmpty(signUrl)) {
                showProgressDialog();
                showProgress(R.string.submitting_data, false);
                new ScanManager(getActivity().getApplicationContext()).
                        confirmScan(signUrl, getUserId(), new WeakRefResponseListener(this));
            }
        } else if ("4".equals(type)) {
            // Type "4": builds a message update with status "6" and a fresh ref id for the given
            // group; a zero or missing id, or an empty group id, sends nothing.
            Long id = data.getMsgId();
            if (id != null && id.longValue() != 0L) {
                String groupId = data.getGroupId();
                if (!StringUtils.isEmpty(groupId)) {
                    cn.soldalix.groups.logic.transport.data.Message message = new cn.soldalix.groups.logic.transport.data.Message();
                    message.setId(id);
                    message.setGroupId(groupId);
                    message.setRefId(MessageManager.newUuid());
                    Utility.fillMessageSender(message);
                    message.setStatus("6");
                    message.setType(data.getAppType());
                    showProgressDialog();
                    MessageManager.getInstance(getActivity().getApplicationContext()).
                        updateMessage(message, getUserId(), 1, new WeakRefResponseListener(this),
                            MessageManager.getMessagesUri(groupId));
                }
                return;
            }
        } else if ("6".equals(type)) {
            // Type "6": passes the mobile number and terminal name to the send-mobile screen with
            // request code 3, whose OK result finishes this screen.
            String Id = data.getMobile();
            String clientName = data.getTerminal();
            if (!StringUtils.isEmpty(Id)) {
                Intent intent = NormalActivity.createSendMobileIntent(getActivity());
                intent.putExtra("text", Id);      //  手机号
                intent.putExtra("clientName", StringUtils.nullToEmpty(clientName));
                startActivityForResult(intent, 3);
            }
        } else if ("7".equals(type)) {
            // Type "7": remembers the client id in targetId before requesting authority, so that
            // response 10758 can use it.
            String clientId = data.getClientId();
            if (!StringUtils.isEmpty(clientId)) {
                targetId = clientId;
                showProgressDialog();
                new ScanManager(getActivity().getApplicationContext()).
                    requestScanAuthority(targetId, new WeakRefResponseListener(this));
            }
        } else if ("8".equals(type)) { // 判断是否含有该用户的群
            // Type "8": checks on an io thread whether the current user belongs to a local group
            // matched to this client id. Membership asks the server for the manager password; no
            // membership opens the password screen without one.
            final String userId = getUserId();
            final Context context = getActivity().getApplicationContext();
            if (!Utility.isNetworkConnected(context)) {
                ToastUtils.showToast(context, context.getString(R.string.network_broken));
                return;
            }

            final String clientId = data.getClientId();
            final String random = data.getRandom();
            if (StringUtils.isEmpty(clientId) || StringUtils.isEmpty(random)) {
                return;
            }

            // The source emits the stored group list or, when the list is empty, an error; the
            // error consumer then only dismisses progress.
            addDisposable(Observable.create(new ObservableOnSubscribe<List<GroupInfo2>>() {
                @Override
                public void subscribe(ObservableEmitter<List<GroupInfo2>> emitter) {
                    ArrayList<GroupInfo2> groupList =
                            GroupInfo2.queryType5List(getActivity(), ProviderUris.Group2.uri, clientId);
                    if (Utility.isNotEmpty(groupList)) {
                        emitter.onNext(groupList);
                    } else {
                        emitter.onError(new Exception("groupList is null"));
                    }
                }
            }).flatMap(new Function<List<GroupInfo2>, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(List<GroupInfo2> groupInfo2s) {
                    // Groups with a blank number are dropped, the rest are kept only when the
                    // current user is a normal member for this client, and blockingFirst's result
                    // is compared with null to produce the Boolean.
                    return Observable.just(Observable.fromIterable(groupInfo2s)
                            .filter(new Predicate<GroupInfo2>() {
                                @Override
                                public boolean test(GroupInfo2 groupInfo2) {
                                    return StringUtils.isNotBlank(groupInfo2.getNumber());
                                }
                            })
                            .filter(new Predicate<GroupInfo2>() {
                                @Override
                                public boolean test(GroupInfo2 groupInfo) {
                                    return ContentQueries.GroupMember.isNormalType(context, groupInfo.getNumber(), userId, clientId);
                                }
                            })
                            .blockingFirst((GroupInfo2) null) != null);  // 如果groupList中有groupNumber和userId，则返回的不为null
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(RxFragmentLifeCycle.DESTROY_VIEW))
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean hasGroup) {
                    // Runs on the main thread and is bound to DESTROY_VIEW, so no result is
                    // delivered after the view is gone.
                    if (hasGroup) {
                        showProgressDialog();
                        showProgress(R.string.submitting_data, false);
                        new ScanManager(getActivity().getApplicationContext()).requestManagerPassword(clientId, random, QrCodeScanFragment.this);
                    } else {
                        ScanVScreenManagerPasswordFragment.startForResult(QrCodeScanFragment.this, clientId, null, 4);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    dismissProgress();
                }
            }));


        } else if ("9".equals(type)) {
            // Type "9" returns the parsed data like terminal-info mode, but only after the checks
            // above.
            handleScanData(data);
        } else {
            // Any other type value shows a tip and restarts scanning after the delay.
            showLongToastRes(R.string.scan_code_review_tip);
            restartPreviewDelayed();                     // 重新启动暂停后连接摄像头
        }
    }

    /**
     * 重新启动暂停后连接摄像头
     */
    private void restartPreviewDelayed() {
        // Posts what 1 after 3000 ms; messageHandler then builds a fresh DecodeHandler, so
        // scanning resumes three seconds after a rejected code.
        messageHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Main-thread handler shared by the image decoder and the restart delay; progress is dismissed
     * before every message is handled.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {
                case 1: // 重新启动暂停后连接摄像头
                    if (decodeHandler != null) {
                        decodeHandler = null;
                    }
                    // Replaces the decode handler with a new one on the same camera controller;
                    // getHandler returns the new one.
                    decodeHandler = new DecodeHandler(QrCodeScanFragment.this, zxingManager);
                    break;

                case 300: // 显示二维码结果
                    // The same dispatch as for preview results: interpret the text when scanResult
                    // is set, otherwise return it raw.
                    if (scanResult) {
                        handleScanText((String) msg.obj);
                    } else {
                        returnDecodedResult((String) msg.obj, bitmap);
                    }
                    break;

                case 303:
                    showShortToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attaches the preview to the surface and only then creates the decode handler, so getHandler
     * returns a non-null value only after the preview attached.
     */
    protected void initCamera(SurfaceHolder surfaceHolder) {
        try {
            zxingManager.setPreviewDisplay(surfaceHolder);
        } catch (IOException | RuntimeException e) { // 连接摄像头错误
            // On a camera error the method returns without a decode handler, and the preview shows
            // but nothing is decoded.
            return;
        }
        decodeHandler = new DecodeHandler(this, zxingManager);
    }

    /**
     * Entry point for results decoded from the live preview: it notifies the inactivity timer,
     * plays the beep and vibration, then returns or interprets the text.
     */
    public void handleDecodeResult(String result, Bitmap codeBitmap) {
        inactivityTimer.onActivity();
        // 扫描成功后，声音提示
        playBeepAndVibrate();
        returnDecodedResult(result, codeBitmap);
    }

    /**
     * Once camera and location permissions are granted, location starts, and localConfig receives
     * each result; it is needed before URLs containing "1040" can be opened.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        LocationHelper helper = new LocationHelper(getActivity(), false, new LocationCallbacks.LocationListener() {
            @Override
            public void onLocationResult(int requestCode, LocationCallbacks.LocationResult result) {
                localConfig = result;
            }
        });
        helper.prepare();
        helper.startLocation();
    }

    /**
     * 取得title文字ID
     * 
     * @return title文字ID
     */
    protected int getTitleResId() {
        return R.string.q_code_title;
    }

    /**
     * 取得布局ID
     * 
     * @return 布局ID
     */
    protected int getLayoutResId() {
        return R.layout.scan_qr_code;
    }

    @Override
    protected int getLayoutRes() {
        return getLayoutResId();
    }

    /**
     * 解析对话框文字
     * 
     * @return 对话框文字
     */
    protected String getScanText() {
        return getString(R.string.scan_text);
    }

    protected String getScanTipText() {
        return getString(R.string.scan_tip_text);
    }

    /**
     * Returns null before the camera is attached, while paused, and after a failed attach.
     */
    @Override
    public Handler getHandler() {
        return decodeHandler;
    }

    /**
     * 控件重置
     */
    public void resetScanState() {
        viewfinderView.clearResult();
    }

    /**
     * Requests camera and location permissions, and the screen finishes if they are refused. The
     * camera controller is then created, and a failure closes the screen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MGApp.initBaiduMap(getActivity());
        PermissionHelper.getInstance().setFinishOnCancel(true).requestPermissionsFromFragment(this, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        try {
            zxingManager = new DefaultCameraController();
        } catch (Exception ex) {
            FileLogger.logError("MipcaActivityCaptureFragment", "newInstance error", ex);
        }
        if (zxingManager == null) {
            closeSelf();
        }
    }

    /**
     * Handles the image picker (2), the send-mobile screen (3), and the login or password screens
     * (4); a result other than OK always goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
        // A captured photo path takes priority; otherwise only the first selected path that exists
        // on disk is decoded.
        case 2: {
            if (data == null) {
                break;
            }

            if (data.hasExtra("capture_path")) {
                String path = data.getStringExtra("capture_path");
                if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                    decodeImageFile(path);
                } else {
                    showLongToastRes(R.string.action_failed);
                }
                break;
            }

            String[] paths = data.getStringArrayExtra("selected_paths");
            if (paths != null && paths.length > 0) {

                for (String p : paths) {
                    if (new File(p).exists()) {
                        decodeImageFile(p);
                        break;
                    }
                }
            }
        }
            break;

        // An OK result from the send-mobile, login or password screens finishes this screen with
        // an empty result.
        case 3:
        case 4:
            Intent intent = new Intent();
            setResultAndFinish(intent);
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * The left title button acts as back; the right button opens the image picker with capture
     * enabled and a single selection, and its result arrives as request code 2.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putMaxCount(intent, 1);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Needs arguments to be set; each boolean flag defaults to false when its key is missing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        scanResult = bundle.getBoolean("scan_result", false);
        getTerminalInfo = bundle.getBoolean("get_terminal_info", false);
        getIotInfo = bundle.getBoolean("get_iot_info", false);
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");  //群名称
        messageType = bundle.getString("message_type");
    }

    /**
     * Releases view-bound resources: the timer, the search dialog, pending decode messages and the
     * bitmap.
     */
    @Override
    public void onDestroyView() {
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        super.onDestroyView();
        if (progressDialog7 != null) {
            if (progressDialog7.isShowing()) {
                progressDialog7.dismiss();
            }
            progressDialog7 = null;
        }
        if (decodeHandler != null) {
            decodeHandler.removeCallbacksAndMessages(null);
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Stopping and dropping the decode handler here means getHandler returns null while paused, so
     * late frames are not decoded. The camera is released too; onResume opens it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (decodeHandler != null) {
            decodeHandler.stopDecoding();
            decodeHandler = null;
        }
        if (zxingManager != null) {
            zxingManager.closeDriver();
        }
    }

    /**
     * Runs only after the view exists and the camera controller was created. It either attaches
     * the camera now or registers for the surface callback, then refreshes the beep and vibration
     * settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() == null) {
            return;
        }

        if (zxingManager == null) {
            return;
        }

        // With a live surface, surfaceCreated will not fire again, so the camera has to be
        // attached here.
        if (hasSurface) {
            // Activity再次调用onResume时，SurfaceView还在，则防止递归再次调用surfaceCreated
            initCamera(surfaceHolder);
        } else {
            // 当从后台切回到前台时，首次调用onResume时，执行此代码
            surfaceHolder.addCallback(this);
            // Without a live surface, this fragment is registered as the holder's callback, and
            // surfaceCreated attaches the camera once the surface exists.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // 声音播放控制初始化
        playBeep = true;
        // 获取声音服务控制句柄
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
        // this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
        vibrate = true;

    }

    /**
     * Finds the preview surface and sets up the title buttons; the camera and viewfinder wait for
     * the first global layout, when the view has a real size.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();

        ViewTreeObserver observer = view.getViewTreeObserver();

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this,getTitleResId());
        UIAction.setRightButton(view,R.string.main_right_menu_filter_image,this);
        // Runs at most once: the listener removes itself before initialising the camera with the
        // view's measured width and height.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isAdded()) {
                    return;
                }

                if (zxingManager == null) {
                    return;
                }

                int width = view.getWidth();
                // Removing the listener first keeps later layout passes from initialising the
                // camera and viewfinder again.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                zxingManager.initCamera(getActivity(), width, view.getHeight());

                viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
                viewfinderView.setZXing(zxingManager);
                viewfinderView.setScanText(getScanText());
                viewfinderView.setScanTipText(getScanTipText());
                hasSurface = false;

                inactivityTimer = new InactivityTimer(getActivity());
                onViewfinderReady(viewfinderView);
            }
        });
    }

    /**
     * Hook called once the viewfinder is configured; it does nothing here.
     */
    protected void onViewfinderReady(ViewfinderView view) {

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * The hasSurface check stops a second creation callback from attaching the camera twice.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    /**
     * Clearing the flag makes the next onResume wait for surfaceCreated instead of attaching to a
     * dead surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 解析框声音提示 *
     */
    private void initBeep() {
        // The player is built only once and only while beeping is allowed; it plays the raw beep
        // at 10% volume on the music stream.
        if (playBeep && beepPlayer == null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(seekToStartListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                // The asset descriptor is closed once the data source is set; only the offset and
                // length range of the raw resource is read.
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // If loading fails the player is dropped, so playBeepAndVibrate skips the sound
                // and only vibrates.
                beepPlayer = null;
            }
        }
    }

    /**
     * Play the beep sound and vibrate
     */
    private void playBeepAndVibrate() {
        // 扫描成功后，声音提示
        if (playBeep && beepPlayer != null) {
            // Each start plays from the beginning, because seekToStartListener rewinds the player
            // after every completion.
            beepPlayer.start();
        }
        // 扫描成功后，震动提示
        if (vibrate) {
            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
        }
    }

}
