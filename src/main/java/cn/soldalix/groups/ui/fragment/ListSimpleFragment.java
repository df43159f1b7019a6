/*
 * Shows the signed-in user's account page: avatar, name, mobile, user state, teacher and parent
 * relations, and a list of hardware app rows. onActivityCreated calls loadData, which fills the
 * views from the local ChatInfo row, then from the cached user-info reply, and then sends fresh
 * requests; handleResponse rebinds the views from the replies to requests 11 and 19. Local
 * broadcasts, a content observer and an MGReceiver feed a Handler, and its messages either reload
 * the data or change the shop badge. Avatar changes go from ImagePicker through an upload to a
 * profile request. Saving a new mobile number logs the user out.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.course.PersonCourseContainerFragment;
import cn.soldalix.architecture.user_base_info.HardwareSummaryFragment;
import cn.soldalix.architecture.user_base_info.SelectHardwareUserFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.UserProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.ParentBaseInfoView;
import cn.soldalix.groups.ui.view.TeacherBaseInfoView;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * 账号信息
 */
@FragmentName("UserBaseInfoFragment")
public class ListSimpleFragment extends TitleBarFragment implements Handler.Callback, View.OnClickListener,
        ImagePicker.PathListener, ImagePicker.UploadListener {
    public static final Integer DEFAULT_TYPE = 0;
    /**
     * Registered once for the modify-info action and posts what=1 (MESSAGE_RELOAD_DATA) to the
     * handler. A null value means it is not registered, and registerReceivers and
     * unregisterReceivers both test for that.
     */
    private UIAction.CommonReceiver commonReceiver;
    /**
     * Watches ProviderUris.GroupRecord.uri and is given what=1, the same value as
     * MESSAGE_RELOAD_DATA, so a change to that table reloads the data. A null value means it is
     * not registered.
     */
    private ContentChangeObserver contentObserver;
    private ImageView avatarView;
    private TextView nameText;
    private TextView mobileText;
    private TextView stateText;
    private View userStateView;
    private View scheduleLayout;
    private View vBookItem;
    private TeacherBaseInfoView teacherView;
    private View teacherDevItem;
    private TextView teacherDevText;
    private TextView bleValueText;
    private TextView vpenText;      // vpen显示文字
    /**
     * Created lazily by getImagePicker, then released and set to null in onDestroyView. Code that
     * needs the picker should go through getImagePicker rather than read this field.
     */
    private ImagePicker imagePicker;
    /**
     * Holds the URL returned by the last successful upload. The request-6 branch of handleResponse
     * displays this value, not anything taken from the server reply.
     */
    private String avatarUrl;
    private NotifyNumberView shopNumberView;
    private View bleItem;
    private View mistakeAnswerView;
    /**
     * Holds the state from the latest bindUserData. When it is null the state row is hidden and a
     * click on R.id.user_state does nothing.
     */
    private UserBaseInfoResp.UserStateInfo userState;
    /**
     * Comes from the latest bound user data. Only the first school's id is used, as the school
     * passed to the hardware summary screen.
     */
    private List<GroupRelationInfo.School> schools;
    private UserBaseInfoResp.UserBaseData userData;
    /**
     * Set to true when a shop red-dot broadcast reaches handleMessage.
     */
    private boolean shopRedotPending;
    private UIAction.CommonListReceiver commonListReceiver;
    private boolean orderRedotPending;
    //普通家长
    protected ParentBaseInfoView parentView;
    private UserManager userManager;
    private MGReceiver mgReceiver;
    private View floatingLayerView;
    /**
     * Mirrors the show_floating_layer_me_settings preference. The settings click clears it only
     * while this is true.
     */
    private boolean showFloatingLayer;
    /**
     * 我的硬件层
     */
    private LinearLayout hardwareContainer;
    private ProgressDialog progressDialog;
    /**
     * Set by the first call to showLogoutProgress, so later calls return before opening a second
     * dialog or starting a second logout.
     */
    private boolean loading;
    /**
     * Local chat record for the current user, filled by loadData. The name and mobile edit results
     * update it in memory, so the next name edit is prefilled with the new value.
     */
    private ContentQueries.ChatInfo chatInfo;

    /**
     * Adds one row per app entry to hardwareContainer. It returns early when the list is empty or
     * the container already has children, so rows built from the cache in onContentReady are not
     * duplicated when reply 19 arrives. It also means a later reply does not refresh rows that
     * already exist.
     */
    private void bindApps(UserBaseInfoResp resp) {
        List<GroupRelationInfo> apps = resp.apps;
        if (Utility.isEmpty(apps) || hardwareContainer.getChildCount() > 0) {
            return;
        }
        hardwareContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (GroupRelationInfo info : apps) {
            View child = inflater.inflate(R.layout.pref_item_a, hardwareContainer, false);
            UIAction.initStringItem(child, R.id.item, info.name, this);
            // The tag carries the entry's type code and the shared id R.id.tag_id routes clicks to
            // handleTagClick. That method casts the tag to String, so getType2 must supply a
            // String.
            child.setTag(info.getType2());
            child.setId(R.id.tag_id);
            hardwareContainer.addView(child);
        }
    }

    /**
     * Maps a row's type code to a screen. "1213", "1240" and "1150" open the hardware user
     * selector with different titles, "1250" opens messages and "1249" opens the hardware summary.
     * A null tag or any other code starts nothing.
     */
    private void handleTagClick(View v) {
        Intent intent = null;
        String type = (String) v.getTag();
        if (type != null) {
            if ("1213".equals(type)) {
                intent = SelectHardwareUserFragment.newIntent(getActivity(), type, getString(R.string.sport));
            } else if ("1240".equals(type)) {
                intent = SelectHardwareUserFragment.newIntent(getActivity(), type, getString(R.string.consume));
            } else if ("1150".equals(type)) {
                intent = SelectHardwareUserFragment.newIntent(getActivity(), type, getString(R.string.book_title));
            } else if ("1250".equals(type)) {
                intent = NormalActivity.createMessageIntent(getActivity());
            } else if ("1249".equals(type)) {
                // For example, with schools [id 5, id 9] the summary gets 5; when schools is null
                // or empty it gets null.
                Long schoolId = null;
                if (Utility.isNotEmpty(schools)) {
                    schoolId = schools.get(0).id;
                }

                intent = HardwareSummaryFragment.newIntent(getActivity(), type, schoolId);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Only sends the request; the reply comes back through the listener built on this fragment and
     * is handled in handleResponse.
     */
    private void loadUserInfo(String userId, UserManager userManager) {
        userManager.loadMyselfInfo(userId, new WeakRefResponseListener(this));
    }

    /**
     * Acts only when the teacher list is non-empty. It then shows the teacher row, sets its text
     * from the UserInfo singleton's intro and saves that intro in preferences under the current
     * user id.
     */
    private void bindTeacherInfo(UserBaseInfoResp.UserBaseData userBaseData) {
        List<GroupRelationInfo> teachers = userBaseData.getTeachers();
        if (teachers != null && !teachers.isEmpty()) {
            teacherDevItem.setVisibility(View.VISIBLE);
            teacherDevText.setText(UserInfo.getInstance().getIntro());
            AppPreferences.saveTeacherInfo(getActivity(), getUserId2(), UserInfo.getInstance().getIntro(), "user_self");
        }
    }

    /**
     * Every receiver posts to a Handler whose callback is this fragment. CommonReceiver uses what
     * 1 and CommonListReceiver uses what 2, matching MESSAGE_RELOAD_DATA and MESSAGE_REDOT. The
     * null checks stop those two from being registered twice, but mgReceiver is created again on
     * every call.
     */
    private void registerReceivers() {
        Handler handler = new Handler(this);
        if (commonReceiver == null) {
            commonReceiver = new UIAction.CommonReceiver(this, handler, 1, "cn.soldalix.yjl.ly.action.MODIFY_INFO");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.MODIFY_INFO");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commonReceiver, intentFilter);
        }

        if (commonListReceiver == null) {
            commonListReceiver = new UIAction.CommonListReceiver(this, handler, 2);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.SHOP_REDOT");
            intentFilter.addAction("cn.soldalix.yjl.ly.action.UNFINSHED_ORDER_REDOT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commonListReceiver, intentFilter);
        }


        // Unlike the other receivers, this callback re-requests only the user info and skips the
        // cached and local data. The isAdded check keeps it from calling getActivity after the
        // fragment has been detached.
        mgReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int type) {

                if (!isAdded()) {
                    return;
                }
                loadUserInfo(getUserId2(), userManager);
            }
        }, "base_info_chang");
    }

    /**
     * Each local receiver is unregistered and set to null, so a later registerReceivers call can
     * register it again.
     */
    private void unregisterReceivers() {
        if (commonReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
        if (commonListReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commonListReceiver);
            commonListReceiver = null;
        }
        if (mgReceiver != null) {
            mgReceiver.unregister();
        }

    }

    private void registerContentObserver() {
        if (contentObserver == null) {
            // Request code 1 reaches handleMessage as MESSAGE_RELOAD_DATA. The false argument
            // means only the exact URI is watched, not URIs below it.
            contentObserver = new ContentChangeObserver(new Handler(this), 1);
            getActivity().getContentResolver().registerContentObserver(ProviderUris.GroupRecord.uri, false, contentObserver);
        }
    }

    private void unregisterContentObserver() {
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    /**
     * Shows one count on the shop badge from the saved preferences. With shop 0 and orders 2 it
     * shows 2; with shop 3 and orders 0 it shows 3; with shop 3 and orders 2 neither branch runs
     * and the badge keeps its current number.
     */
    private void updateRedots() {
        int shopRedot = AppPreferences.getShopRedot(getActivity());
        int unfilledOrders = AppPreferences.getUnfilledOrders(getActivity());
        if (shopRedot == 0) {
            shopNumberView.setNumber(unfilledOrders);
        } else if (unfilledOrders == 0) {
            shopNumberView.setNumber(shopRedot);
        }
    }

    /**
     * Fills the views in three steps: the local ChatInfo row, then the cached reply, then fresh
     * network requests that overwrite both. It also runs on every reload message, so each database
     * change or modify-info broadcast sends both requests again. The UserManager stored here is
     * the one the MGReceiver callback uses.
     */
    private void loadData() {
        String userId = getUserId2();
        chatInfo = ContentQueries.ChatInfo.queryByUserId(getActivity(), userId);
        if (chatInfo != null) {
            ImageDisplayUtils.displayAvatar(avatarView, chatInfo.getAvatar());
            nameText.setText(StringUtils.nullToEmpty(chatInfo.getName()));
            mobileText.setText(StringUtils.nullToEmpty(chatInfo.getMobile()));
            String type = chatInfo.getType();
            // A user type of "3" or "4" shows the mistake-answer row; any other type hides it.
            if ("4".equals(type) || "3".equals(type)) {
                ViewUtil.showIfHidden(mistakeAnswerView);
            } else {
                ViewUtil.hideIfShown(mistakeAnswerView);
            }
        }
        //读取缓存的接口数据进行显示
        UserBaseInfoResp resp = Utility.loadCacheByKeys(getActivity(), getUserId2(), UserBaseInfoResp.class, String.valueOf(11));
        // The cache key "11" is the request id that handleResponse binds user info from. As there,
        // only code 1 counts as success.
        if (resp != null && resp.getCode() == 1) {
            bindUserData(resp.getUser());
        }
        // initHandler runs before the requests, in the same order as in onUploadFinished.
        initHandler();
        userManager = new UserManager(getActivity().getApplicationContext());
        loadUserInfo(userId, userManager);
        userManager.loadAppEntrance(getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * Creates the picker on first use with this fragment as host and as path and upload listener,
     * and reuses it after that.
     */
    private ImagePicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(getActivity(), this, this, this);
        }
        return imagePicker;
    }

    /**
     * Opens a modal progress dialog, then starts the logout. When the logout finishes, the host
     * activity is finished. The method is synchronized and checks the loading flag, so only the
     * first call does anything.
     */
    private synchronized void showLogoutProgress() {
        if (loading) {
            return;
        }
        loading = true;
        progressDialog = UIAction.newProgressDialog(getActivity());
        KeyboardUtils.prepareDialog(progressDialog);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        Utility.logout(getActivity(), new Utility.LogoutCallback() {
            @Override
            public void onFinished() {
                getActivity().finish();
            }
        });
    }

    /**
     * 绑定用户基本信息
     *
     */
    protected void bindUserData(UserBaseInfoResp.UserBaseData t) {
        // A null argument hides both relation views. Otherwise it stores the user data, schools
        // and state. An empty avatar, name or mobile keeps the value loadData showed from ChatInfo
        // instead of blanking it.
        if (t == null) {
            parentView.setVisibility(View.GONE);
            teacherView.setVisibility(View.GONE);
        } else {
            userData = t;
            schools = userData.schools;
            userState = t.getUserState();
            if (userState != null) {
                userStateView.setVisibility(View.VISIBLE);
                stateText.setText(StringUtils.nullToEmpty(userState.getState()));
            } else {
                userStateView.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(t.getAvatar())) {
                ImageDisplayUtils.displayAvatar(avatarView, t.getAvatar());
            }
            if (!StringUtils.isEmpty(t.getName())) {
                nameText.setText(StringUtils.nullToEmpty(t.getName()));
            }
            if (!StringUtils.isEmpty(t.getMobile())) {
                mobileText.setText(StringUtils.nullToEmpty(t.getMobile()));
            }

            List<GroupRelationInfo> relations = t.getRelations();
            // Both relation views get their lists on every bind; onViewCreated starts them as
            // GONE.
            teacherView.bind(this,t.getTeachers(),getUserId2());
            parentView.bindData(this, relations);
        }
    }

    @Override
    protected void handleResponse(Response response) {

        // Dispatches on the request id: 6 is the avatar update, 11 the user info and 19 the app
        // entrances. Every other id goes to the superclass.
        switch (response.getRequestInfo().getRequestId()) {
            case 6://修改用户头像
                // The progress dialog is dismissed before the result is checked, so it also closes
                // on failure.
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
                    showLongToastRes(R.string.action_successful);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }

                break;
            // On success it binds the user data and also updates the teacher row through
            // bindTeacherInfo.
            case 11: {
                UserBaseInfoResp r = (UserBaseInfoResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    bindUserData(r.getUser());
                    UserBaseInfoResp.UserBaseData userBaseData = r.getUser();
                    if (userBaseData != null) {
                        bindTeacherInfo(userBaseData);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            } break;
            // bindApps keeps rows that already exist, so this reply adds rows only when no cached
            // rows were bound earlier.
            case 19: {
                UserBaseInfoResp r = (UserBaseInfoResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    bindApps(r);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            } break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onPathSelected(ImagePicker imagePicker, String path) {
        // Starts the upload with the uploading-avatar message. The result arrives in
        // onUploadFinished.
        imagePicker.upload(path, R.string.uploading_avatar, false);
    }

    @Override
    public void onUploadFinished(ImagePicker imagePicker, String value, Response response) {
        // An empty value means the upload failed, and the error shown comes from the upload's
        // response. A non-empty value is the uploaded avatar URL, which is sent to the server in a
        // profile request.
        if (!StringUtils.isEmpty(value)) {
            avatarUrl = value;
            ModifyMobileRequest request = new ModifyMobileRequest();
            ModifyMobileRequest.BodyInfo userInfo = new ModifyMobileRequest.BodyInfo();
            // Requires getUserId2 to be numeric; otherwise Long.parseLong throws
            // NumberFormatException.
            userInfo.setId(Long.parseLong(getUserId2()));
            userInfo.setAvatar(avatarUrl);
            userInfo.setStatus("1");
            dismissProgress();
            request.setUser(userInfo);

            UserProfile profile = new UserProfile();
            profile.setUserId(getUserId2());
            profile.setAvatar(avatarUrl);
            initHandler();
            // The reply comes back through handleResponse, where the stored avatarUrl is displayed
            // on success.
            new UserManager(getActivity()).
                    registerUserWithData(request, profile, new WeakRefResponseListener(this));
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Forwards permission grants to the picker so that a pending pick can carry on;
        // getImagePicker creates the picker if it does not exist yet.
        super.onPermissionsGranted(requestCode, perms);
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    /**
     * 更新悬浮图标
     */
    public void updateFloatingLayer() {

        // Reads the preference and shows or hides the floating marker to match it. The settings
        // click sets the preference to false and calls this method again.
        showFloatingLayer = AppPreferences.getBooleanValue(getActivity(), "show_floating_layer_me_settings");
        ViewUtil.setVisibleState(floatingLayerView, showFloatingLayer);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.user_base_info;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Binds the cached app list under key "19" as soon as the content is ready, before reply
        // 19 arrives. bindApps then ignores the network result if rows already exist.
        UserBaseInfoResp resp = loadUtility(UserBaseInfoResp.class, getUserId2(), String.valueOf(19));
        if (resp != null && resp.getCode() == 1) {
            bindApps(resp);
        }
    }

    /**
     * These values must match the what codes given to the receivers and the content observer in
     * registerReceivers and registerContentObserver.
     */
    private static final int MESSAGE_RELOAD_DATA = 0x01;
    private static final int MESSAGE_REDOT = 0x02;

    @Override
    public boolean handleMessage(Message msg) {

        // Messages that arrive after the fragment is detached are dropped, because loadData and
        // the badge updates need getActivity.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case MESSAGE_RELOAD_DATA:
                loadData();
                break;
            case MESSAGE_REDOT:
                // The cast assumes that whoever sends MESSAGE_REDOT puts the broadcast Intent in
                // obj.
                String action = ((Intent) msg.obj).getAction();
                if ("cn.soldalix.yjl.ly.action.SHOP_REDOT".equals(action)) {
                    // Here the latest broadcast decides the badge number. This differs from
                    // updateRedots, which reads both counts.
                    shopRedotPending = true;
                    int shopRedot = AppPreferences.getShopRedot(getActivity());
                    shopNumberView.setNumber(shopRedot);
                } else if ("cn.soldalix.yjl.ly.action.UNFINSHED_ORDER_REDOT".equals(action)) {
                    orderRedotPending = true;
                    int unfilledOrders = AppPreferences.getUnfilledOrders(getActivity());
                    shopNumberView.setNumber(unfilledOrders);
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views that loadData and updateRedots fill already
        // exist. Receivers and the observer are registered afterwards, so broadcasts sent before
        // this point are not seen.
        super.onActivityCreated(savedInstanceState);
        loadData();
        updateRedots();
        registerContentObserver();
        registerReceivers();
    }

    /**
     * Sends the picker's request codes to it whatever the result code, so it also sees
     * cancellations. The name edit (8192) and mobile edit (8193) are handled only with RESULT_OK,
     * and every other result goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 头像选择相关的请求交给图片选择器处理
        if (requestCode == 7001
                || requestCode == 7002
                || requestCode == 7003) {
            getImagePicker().onActivityResult(requestCode, resultCode, data);

        } else if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 8192: { // 修改名字
                    if (data != null) {
                        // The edited value comes back in the "text" extra. An empty value leaves
                        // the shown name unchanged.
                        String user = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(user)) {
                            if (chatInfo != null) {
                                chatInfo.setName(user);
                            }
                            nameText.setText(user);
                        }
                    }
                    break;
                }
                case 8193: { // 修改手机号
                    if (data != null) {
                        String mobile = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(mobile)) {
                            if (chatInfo != null) {
                                chatInfo.setMobile(mobile);
                            }
                            mobileText.setText(mobile);
                            // A changed mobile number triggers a logout, and the host activity
                            // finishes once the logout is done.
                            showLogoutProgress();
                        }
                    }
                    break;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Besides the ids set in onViewCreated, app rows share
        // R.id.tag_id, and the teacher row carries R.id.custom_id because onViewCreated changes
        // its id.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.user_avatar) {
            // The chooser opens only when Utility.checkSdcardAvailable returns true.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getImagePicker().showChooser();
            }
        } else if (id == R.id.user_name) {
            Intent intent = NormalActivity.createEditNameIntent(getActivity(), getUserId2());
            // Prefills the editor with the current ChatInfo name, or "" when chatInfo is null, and
            // caps the input at EditUserNameFragment.maxLength. The result comes back under
            // request code 8192.
            EditSingleText.putTextExtras(intent, getString(R.string.user_base_info_modify_name_title),
                    chatInfo == null ? "" : StringUtils.nullToEmpty(chatInfo.getName()),
                    getString(R.string.user_base_info_name_hint),
                    R.string.user_base_info_name_hint,
                    getString(R.string.user_base_info_name_hint),
                    1, true, EditUserNameFragment.maxLength);
            startActivityForResult(intent, 8192);
        } else if (id == R.id.user_mobile) {
            startActivityForResult(NormalActivity.createGroupTitleIntent(getActivity(),
                    getString(R.string.user_info_modify_mobile_title),
                    getUserId2()), 8193);
        } else if (id == R.id.setting_item) {
            startActivity(Settings.createIntent(getActivity()));
            // The first visit to settings clears the floating-marker preference, so the marker
            // stays hidden afterwards.
            if (showFloatingLayer) {
                AppPreferences.setBooleanValue(getActivity(), "show_floating_layer_me_settings", false);
                updateFloatingLayer();
            }
        } else if (id == R.id.my_schedule_layout) {

            Intent intent = PersonCourseContainerFragment.newIntent(getActivity(), null, null,
                    null, null, PersonCourseContainerFragment.class);
            startActivity(intent);

        } else if (id == R.id.shop_item) {
            // Resets the stored shop count and broadcasts the shop red-dot action. This fragment's
            // own list receiver also gets that broadcast and sets the badge from the preference,
            // which is now 0.
            AppPreferences.setShopRedot(getActivity(), 0);
            shopNumberView.setNumber(0);
            Intent intent = new Intent("cn.soldalix.yjl.ly.action.SHOP_REDOT");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            startActivity(NormalActivity.createShopIntent(getActivity()));
        } else if (id == R.id.user_state) {
            if (userState != null) {
                // Request code 2 has no case of its own, so its result goes to the superclass in
                // onActivityResult.
                startActivityForResult(NormalActivity.openUserInfo(getActivity(), userState), 2);
            }

        } else if (id == R.id.custom_id) {
            startActivity(NormalActivity.createSelectIntent(getActivity()));
        } else if (id == R.id.mistake_answer) {
            startActivity(NormalActivity.createMistakeAnswerIntent(getActivity()));
        } else if (id == R.id.tag_id) {
            // Asks BleManager to ensure its adapter is enabled before the row's screen opens.
            BleManager.getInstance().ensureAdapterEnabled();
            handleTagClick(v);
        } else if (id == R.id.my_record) {
            startActivity(MainPageIntents.newIntent(getActivity()));
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the picker, then removes the receivers and the observer registered in
        // onActivityCreated, so none of them post to this fragment after its view is gone.
        super.onDestroyView();
        if (imagePicker != null) {
            imagePicker.release();
            imagePicker = null;
        }

        unregisterReceivers();
        unregisterContentObserver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Looks up the views and sets click listeners. The relation views and the teacher row
        // start hidden until data is bound, and the schedule row is shown and clickable only when
        // AppConfig.version is Versions.TO_B.
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.user_base_info_title);
        view.findViewById(R.id.user_avatar).setOnClickListener(this);
        view.findViewById(R.id.user_mobile).setOnClickListener(this);
        view.findViewById(R.id.user_name).setOnClickListener(this);
        view.findViewById(R.id.setting_item).setOnClickListener(this);
        view.findViewById(R.id.my_record).setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameText = (TextView) view.findViewById(R.id.name);
        mobileText = (TextView) view.findViewById(R.id.mobile);
        stateText = (TextView) view.findViewById(R.id.state);
        userStateView = view.findViewById(R.id.user_state);
        userStateView.setOnClickListener(this);
        mistakeAnswerView = view.findViewById(R.id.mistake_answer);
        mistakeAnswerView.setOnClickListener(this);

        parentView = (ParentBaseInfoView) view.findViewById(R.id.parent_view);
        parentView.setVisibility(View.GONE);

        teacherView = (TeacherBaseInfoView) view.findViewById(R.id.teacher_view);
        teacherView.setVisibility(View.GONE);

        scheduleLayout = view.findViewById(R.id.my_schedule_layout);
        View shopItemView = view.findViewById(R.id.shop_item);

        if (AppConfig.version == Versions.TO_B) {
            scheduleLayout.setVisibility(View.VISIBLE);
            scheduleLayout.setOnClickListener(this);
        } else {
            scheduleLayout.setVisibility(View.GONE);
        }
        if (AppConfig.shopChecker.checkAvailable(getActivity(), this)) {
            shopItemView.setVisibility(View.GONE);
            shopItemView.setOnClickListener(this);
        } else {
            shopItemView.setVisibility(View.GONE);
        }
        shopItemView.setVisibility(View.GONE);
        shopNumberView = (NotifyNumberView) view.findViewById(R.id.shop_number);
        // addTitleButton must run while the row still has R.id.teacher_dev_item. The id is then
        // changed to R.id.custom_id, so its clicks go to the custom_id branch of onClick.
        teacherDevText = addTitleButton(R.id.teacher_dev_item, R.string.teacher_development_archive_title);
        teacherDevItem = view.findViewById(R.id.teacher_dev_item);
        teacherDevItem.setVisibility(View.GONE);
        teacherDevItem.setId(R.id.custom_id);
        // The BLE and vpen rows are set up only on API 18 and above. On older devices bleItem,
        // bleValueText and vpenText stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bleItem = view.findViewById(R.id.ble_item);
            bleItem.setVisibility(View.GONE);
            bleItem.setOnClickListener(this);
            bleValueText = (TextView)bleItem.findViewById(R.id.ble_value);
            ((TextView)view.findViewById(R.id.ble)).setText(R.string.ble_title);

            //vpen
            view.findViewById(R.id.vpen_item).setVisibility(View.GONE);
            vpenText = UIAction.initValueItem(view, R.id.vpen_item,R.string.vpen_item_text, this);
        }

        vBookItem = view.findViewById(R.id.my_v_book);
        vBookItem.setOnClickListener(this);
        vBookItem.setVisibility(View.GONE);

        floatingLayerView = view.findViewById(R.id.me_settings_notify_number_view);
        // floatingLayerView must be looked up before this call, because updateFloatingLayer sets
        // its visibility.
        updateFloatingLayer();
        hardwareContainer = (LinearLayout) view.findViewById(R.id.hardware_container);
    }
}
