/*
 * Runs the user settings screen: profile rows (avatar, name, mobile), version label, cache size,
 * per-user sound and vibration switches, logout, cache clearing, version checks, avatar upload and
 * QQ/WeChat account binding. Network calls are sent with a WeakRefResponseListener on this
 * fragment, and their results come back through handleResponse, which branches on the request id.
 * The ClearManager size and clear tasks report through onResult and onFinished, which post to
 * uiHandler before any view is touched. The stored QQ open id and WeChat union id decide whether
 * tapping a row binds or unbinds. onViewCreated must find the views and onActivityCreated must
 * create userManager and authHelper before click handlers can use them.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.brushface.FaceRegister;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.ClearManager;
import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.DisabledChecker;
import cn.soldalix.groups.logic.ShareLoginManager;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.UserProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChangePwd;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@FragmentName(value = "SettingsFragment")
public class SettingsFragment extends BaseResponseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        ClearManager.ClearListener, ImagePicker.PathListener, ImagePicker.UploadListener {

    /**
     * Stays empty until the cache size task posts a result, and the clear-data row only opens its
     * confirm dialog once this text is non-empty.
     */
    private TextView cacheSizeView;

    private TextView versionView;

    private ImageView avatarView;

    private TextView nameView;

    private TextView mobileView;

    /**
     * Counts double taps on the title. It is never reset, so every double tap after the third
     * exports the database.
     */
    private int doubleTapCount;
    private CustomDialog logoutDialog;
    /**
     * Set on the first logout request and never cleared, so later taps on logout or later mobile
     * changes cannot start a second logout while the screen is closing.
     */
    private boolean loggingOut;
    private CustomDialog clearDataDialog;
    /**
     * Only null-checked before use, so name and mobile results still update the labels when it is
     * null.
     */
    private ContentQueries.ChatInfo userInfo;

    private ImagePicker avatarPicker;
    /**
     * Set when an upload finishes and read again in the success branch for request id 6, so it
     * must be assigned before that response arrives.
     */
    private String avatarUrl;
    /**
     * These two rows stay null when AppConfig.instance is a DisabledChecker, because the QQ and
     * WeChat rows are then hidden and never initialized.
     */
    private TextView qqBindView;
    private TextView weixinBindView;
    private UserManager userManager;
    private CustomDialog unbindDialog;
    private ShareLoginManager authHelper;
    /**
     * Taken from the QQ login result and passed straight to bindQQByToken. qqOpenId is not set
     * here; only showQqBinding sets it.
     */
    private String qqAccessToken;
    /**
     * An empty value means QQ is not bound, so bindQqAccount starts a QQ login; otherwise it
     * offers to unbind this id.
     */
    private String qqOpenId;
    /**
     * An empty value means WeChat is not bound, so bindWeixinAccount starts a WeChat login;
     * otherwise it offers to unbind this id.
     */
    private String weixinUnionId;
    private final int requestCode=0xde;

    /**
     * Copied from the "check_update" argument in onCreate; when true, onActivityCreated runs a
     * version check as soon as the screen opens.
     */
    private boolean checkUpdateOnCreate = false;

    /**
     * Caches the preference read by refreshFaceIdNotify, so a face-register click clears the flag
     * only while the badge is showing.
     */
    private boolean showFaceIdLayer;

    private View faceIdNotifyView;

    /**
     * 初始化标题控件的双击事件
     */
    private void initTitleDoubleTap(View view) {
        // The first three double taps only raise the counter (0 to 1, 1 to 2, 2 to 3). On the
        // fourth the counter is 3, which is above 2, so a quiet export runs and the tap is
        // reported as consumed.
        GestureDetector.SimpleOnGestureListener gs = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                boolean ret1 = false;
                if (doubleTapCount > 2) {
                    ret1 = true;
                    exportDatabase(true);
                } else {
                    doubleTapCount++;
                    ret1 = super.onDoubleTap(event);
                }
                return ret1;
            }

            // Returning true for the down event lets the touch listener report the gesture as
            // handled, so the view keeps delivering the rest of the touch stream and the detector
            // can see the second tap.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        };
        final GestureDetectorCompat gestureD = new GestureDetectorCompat(getActivity(), gs);
        View titleText = view.findViewById(R.id.title_text);
        titleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureD.onTouchEvent(event);
            }
        });
    }

    /**
     * 导出数据库
     *
     * @param quite 是否不提示结果消息
     */
    private boolean exportDatabase(boolean quite) {
        // Returns false without any message when external storage is not mounted. A copy that
        // throws is logged and returns false, and the failure toast shows only when quite is
        // false.
        if (FileUtil.isExternalStorageMounted()) {
            try {
                // Copies the database file named "MainV2.db" to that relative path under the
                // external storage root, creating the parent folders as needed.
                copyDatabaseToExternal(getActivity(), "MainV2.db", "cn.soldalix.yjl.ly/tmp");
                if (!quite) {
                    showLongToastRes(R.string.action_successful);
                }
                return true;
            } catch (Exception e) {
                FileLogger.logError("SettingsFragment", "Get data failed", e);
                if (!quite) {
                    showLongToastRes(R.string.action_failed);
                }
            }
        }
        return false;
    }

    private static void copyDatabaseToExternal(Activity activity, String dbName, String out)
            {
        File database = activity.getDatabasePath(dbName);
        copyFileToExternal(activity, database, out);
    }

    private static void copyFileToExternal(Activity activity, File sourceFile, String out) {
        // A missing source file is skipped silently, so the caller still treats the export as a
        // success.
        if(!sourceFile.exists()){
            return;
        }
        // The out string is resolved against the external storage root, so "a/b" becomes the file
        // b inside folder a there. mkdirs creates the parents before copying.
        File file = new File(Environment.getExternalStorageDirectory(), out);
        file.getParentFile().mkdirs();
        FileUtil.copyFile(sourceFile, file);
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings, container, false);
    }

    /**
     * Reads only the "check_update" flag; without arguments the flag keeps its false default.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            checkUpdateOnCreate = arguments.getBoolean("check_update", false);
        }
    }

    /**
     * Wires the click targets, fills the sound and vibration boxes with the current user's saved
     * values, and picks which optional rows to show. The listeners are attached after setChecked,
     * so these first values do not trigger onCheckedChanged and get written back.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.settings_title);
        view.findViewById(R.id.reset_password_layout).setOnClickListener(this);
        view.findViewById(R.id.face_register_layout).setOnClickListener(this);
        view.findViewById(R.id.group_manger_layout).setOnClickListener(this);
        view.findViewById(R.id.check_update_layout).setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);
        view.findViewById(R.id.clear_data_layout).setOnClickListener(this);
        view.findViewById(R.id.user_avatar).setOnClickListener(this);
        view.findViewById(R.id.user_name).setOnClickListener(this);
        view.findViewById(R.id.user_mobile).setOnClickListener(this);

        cacheSizeView = (TextView) view.findViewById(R.id.clear_data);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        mobileView = (TextView) view.findViewById(R.id.mobile);
        versionView = (TextView) view.findViewById(R.id.version);

        Activity activity = getActivity();
        CheckBox isSoundOn = (CheckBox) view.findViewById(R.id.chk_is_sound_on);
        isSoundOn.setChecked(UserSettings.isSoundOn(activity, getUserId2()));
        isSoundOn.setOnCheckedChangeListener(this);
        CheckBox isVibrateOn = (CheckBox) view.findViewById(R.id.chk_is_vibrate_on);
        isVibrateOn.setChecked(UserSettings.isVibrateOn(activity, getUserId2()));
        isVibrateOn.setOnCheckedChangeListener(this);

        initTitleDoubleTap(view);
        // The language row may be missing from the layout. When present, it is clickable only in
        // multi-language configurations and hidden otherwise.
        View language = view.findViewById(R.id.language);
        if (language != null) {
            if (AppConfig.instance.isMultiLanguage()) {
                language.setOnClickListener(this);
            } else {
                language.setVisibility(View.GONE);
            }
        }

        faceIdNotifyView = view.findViewById(R.id.face_id_notify_number_view);
        refreshFaceIdNotify();

        // A DisabledChecker config hides both third-party account rows. In every other config,
        // initStringItem attaches this fragment as the row click listener and returns the text
        // view that later shows the bind label or nickname.
        if (AppConfig.instance instanceof DisabledChecker) {
            ViewUtil.hideChildById(view, R.id.wx_account_layout);
            ViewUtil.hideChildById(view, R.id.qq_account_layout);
        }else{
            qqBindView = UIAction.initStringItem(view, R.id.qq_account_layout,
                    getString(R.string.qq_acc_fmt), this);
            weixinBindView = UIAction.initStringItem(view, R.id.wx_account_layout,
                    getString(R.string.wx_account_fmt), this);
        }
    }

    /**
     * Starts the work that needs the activity: the version label, the cache size task, an optional
     * version check, and the user and share-login helpers. Binding info is fetched only when the
     * account rows are visible.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showVersionName();
        startCacheSizeTask();

        if (checkUpdateOnCreate) {
            checkVersionUpdate();
        }

        initHandler();
        userManager = new UserManager(getActivity().getApplicationContext());
        if(!(AppConfig.instance instanceof DisabledChecker)){
            userManager.getWxInfo(new WeakRefResponseListener(this));
        }

        authHelper = ShareLoginManager.create(getActivity().getApplicationContext());
    }

    /**
     * The label is built from the installed package's versionName. A lookup failure is only logged
     * and leaves the label as it was.
     */
    private void showVersionName() {
        PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionView.setText(getString(R.string.settings_version_title_format, pi.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.logError("SettingsFragment", "getPackageInfo error.", e);
        }
    }

    /**
     * ClearManager.CacheSizeTask reports the formatted size here. It is passed to uiHandler as
     * message 1 with the text as its object, so the label is updated on the handler's looper.
     */
    @Override
    public void onResult(String userId) {
        Message msg = uiHandler.obtainMessage();
        msg.what = 1;
        msg.obj = userId;
        uiHandler.sendMessage(msg);
    }

    /**
     * Sent when a clear task finishes, as message 2, which closes the progress dialog and measures
     * the cache again.
     */
    @Override
    public void onFinished() {
        uiHandler.sendEmptyMessage(2);
    }

    private void startCacheSizeTask() {
        new ClearManager.CacheSizeTask(getActivity().getApplicationContext(), getUserId2(), this).start();
    }

    /**
     * Shows a progress dialog that cannot be cancelled. ClearTask later calls onFinished, which
     * closes the dialog.
     */
    private synchronized void clearData() {
        showProgress(R.string.setting_clear_data_loading, false);
        new ClearManager.ClearTask(getActivity(), getUserId2(), this).start();
    }

    /**
     * Built with the no-argument-looper constructor while the fragment is created, so messages run
     * on the creating thread's looper. Message 1 null-checks the label because the view may be
     * gone by then; a null size becomes an empty string.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    if (cacheSizeView != null) {
                        cacheSizeView.setText(StringUtils.nullToEmpty(result));
                    }
                    break;
                // Closes the progress dialog and starts a new size task, so the label shows the
                // size that is left after clearing.
                case 2:
                    dismissProgress();
                    startCacheSizeTask();
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Cancels any pending update notification first. The cancellable progress dialog is closed by
     * the request id 512 branch in handleResponse.
     */
    private void checkVersionUpdate() {
        CommonFuncManager.UpdateNotifier.cancelUpdateNotification(getActivity());
        initHandler();
        new CommonFuncManager(getActivity().getApplicationContext()).checkVersionUpdate2(new WeakRefResponseListener(this));
        showProgress(R.string.settings_checking_version_update, true);
    }

    /**
     * The dialog is built once and reused, and onDestroyView clears it so the next view builds one
     * against the current activity. The positive button calls logout; the negative button only
     * closes the dialog.
     */
    private synchronized void showLogoutConfirm() {
        if (logoutDialog == null) {
            logoutDialog = UIAction.createMgDialog(getActivity());
            logoutDialog.setMessageStringRes(R.string.settings_logout_confirm);
            logoutDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            });
        }
        logoutDialog.show();
    }

    private synchronized void showClearDataConfirm() {
        if (clearDataDialog == null) {
            clearDataDialog = UIAction.createMgDialog(getActivity());
            clearDataDialog.setMessageStringRes(R.string.setting_clear_confirm_tip);
            clearDataDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            clearDataDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearData();
                }
            });
        }
        clearDataDialog.show();
    }

    /**
     * After Utility.logout finishes, a live BLE connection is dropped and the BLE service is
     * stopped before the screen closes. With no connection the screen just closes.
     */
    private synchronized void logout() {
        if (!loggingOut) {
            loggingOut = true;
            showProgress(R.string.please_wait, false);
            Utility.logout(getActivity(), new Utility.LogoutCallback() {
                @Override
                public void onFinished() {
                    if(MGApp.getInstance().bleConnection != null) {
                        BleManager.getInstance().disconnect();
                        Intent intent = new Intent(getActivity(), BLEServices.class);
                        getActivity().stopService(intent);
                    }
                    closeSelf();
                }
            });
        }
    }

    /**
     * Most rows open another screen. The name and mobile editors use request codes 8192 and 8193,
     * and onActivityResult reads their "text" results.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (viewId == R.id.reset_password_layout) {
            startActivity(ChangePwd.newIntent(getActivity()));
        } else if (viewId == R.id.face_register_layout) {
            // The face-id badge is cleared only on the first tap while it is showing: the
            // preference is set to false and the badge is refreshed, which also sets
            // showFaceIdLayer to false.
            FaceRegister.start(getActivity());
            if(showFaceIdLayer) {
                AppPreferences.setBooleanValue(getActivity(), "show_floating_layer_face_id", false);
                refreshFaceIdNotify();
            }
        } else if (viewId == R.id.check_update_layout) {
            checkVersionUpdate();
        } else if (viewId == R.id.get_data) {
            exportDatabase(false);
        } else if (viewId == R.id.logout) {
            showLogoutConfirm();
        } else if (viewId == R.id.user_avatar) {
            // The picker is created on first use and only when Utility.checkSdcardAvailable allows
            // it.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getAvatarPicker().showChooser();
            }
        } else if (viewId == R.id.user_name) {
            Intent oIntent = NormalActivity.buildEditUserNameIntent(getActivity(),
                    getUserId2());
            EditSingleText.putTextExtras(oIntent, getString(R.string.user_info_modify_name_title),
                    userInfo == null ? "" : StringUtils.nullToEmpty(userInfo.getName()),
                    getString(R.string.user_info_modify_name_hint), R.string.user_info_modify_empty_toast, getString(R.string.user_info_modify_name_hint), 1, true, EditUserNameFragment.maxLength);
            startActivityForResult(oIntent, 8192);
        } else if (viewId == R.id.user_mobile) {
            startActivityForResult(NormalActivity.createGroupTitleIntent(getActivity(),
                    getString(R.string.user_info_modify_mobile_title), getUserId2()), 8193);
        } else if (viewId == R.id.group_manger_layout) {
            // The group list opens only when the type-5 query returns at least one row; with a
            // null or empty result the tap does nothing.
            List list = ContentQueries.GroupInfo2.queryType5List(getActivity(), ProviderUris.Group2.uri, getUserId2());
            if (list != null && !list.isEmpty()) {
                startActivity(NormalActivity.buildListIntent(getActivity()));
            }
        } else if (viewId == R.id.clear_data_layout) {
            // Needs a measured, non-empty cache size. Before the size task reports, the tap is
            // ignored.
            if (cacheSizeView != null && !StringUtils.isEmpty(cacheSizeView.getText().toString())) {
                showClearDataConfirm();
            }
        } else if (viewId == R.id.language) {
            startActivity(NormalActivity.buildLanguageIntent(getActivity()));
        } else if (viewId == R.id.wx_account_layout) {
            bindWeixinAccount();
        } else if (viewId == R.id.qq_account_layout) {
            bindQqAccount();
        }
    }

    /**
     * A new alert is built on every tap, so the isShowing check runs on a fresh dialog. Confirming
     * shows a cancellable progress dialog and sends the unbind request with the stored union id.
     */
    private void bindWeixinAccount() {
        if (StringUtils.isEmpty(weixinUnionId)) {
            authHelper.loginWeChat(this,this,true);
        }else{
            unbindDialog = MgAlertDialog.builder(getActivity())
                    .centerMessage(17).negativeButton(getString(R.string.cancel), null)
                    .positiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressCancelable(R.string.please_wait);
                            userManager.unbindWechat(weixinUnionId,new WeakRefResponseListener(SettingsFragment.this));
                        }
                    })
                    .defaultButton(-2).build();
            if (unbindDialog.isShowing()) {
                unbindDialog.dismiss();
            } else {
                unbindDialog.setMessage(getString(R.string.unbind_wx_fmt));
                unbindDialog.show();
            }
        }
    }

    /**
     * Mirrors bindWeixinAccount for QQ. An unbound account starts a QQ login that reports to
     * qqLoginListener; a bound one asks before sending unbindQQ with the stored open id.
     */
    private void bindQqAccount() {
        if (StringUtils.isEmpty(qqOpenId)) {
            authHelper.loginQq(this, qqLoginListener);
        }else{
            unbindDialog = MgAlertDialog.builder(getActivity())
                    .negativeButton(getString(R.string.cancel), null).centerMessage(17)
                    .positiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressCancelable(R.string.please_wait);
                            userManager.unbindQQ(qqOpenId,new WeakRefResponseListener(SettingsFragment.this));
                        }
                    })
                    .defaultButton(-2).build();
            if (unbindDialog.isShowing()) {
                unbindDialog.dismiss();
            } else {
                unbindDialog.setMessage(getString(R.string.unbind_qq_hint));
                unbindDialog.show();
            }
        }
    }

    /**
     * Responses that arrive after the fragment is detached are dropped. Each branch casts getData
     * to the type its request returns, and a code of 1 counts as success; anything else goes to
     * the shared error display.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // On success, clears qqOpenId so the next tap on the QQ row starts a login again, and
            // resets the row text to the bind label.
            case 28: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showLongToastRes(R.string.unbind_toast);
                    qqOpenId = null;
                    qqBindView.setText(R.string.bind);
                } else {
                    UIAction.showResponseError(this, getActivity(), response,0);
                }
                break;
            }
            // On success, stores the union id and nickname from the response's WeChat part. The
            // next tap on the row then offers unbind.
            case 29: {
                LoginResp resp = (LoginResp) response.getData();
                dismissProgress();
                if (resp != null && resp.getCode() == 1) {
                    showWeixinBinding(resp);
                    showShortToast(getString(R.string.bind_succ));
                }else{
                    UIAction.showResponseError(this, getActivity(), response,0);
                }
                break;
            }
            // On success, stores the open id and nickname from the response's QQ part.
            case 30: {
                LoginResp resp = (LoginResp) response.getData();
                dismissProgress();
                if (resp != null && resp.getCode() == 1) {
                    showQqBinding(resp);
                    showShortToast(getString(R.string.bind_succ));
                }else{
                    UIAction.showResponseError(this, getActivity(), response,0);
                }
                break;
            }
            // On success, clears weixinUnionId and resets the WeChat row to the bind label.
            case 25: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showLongToastRes(R.string.unbind_toast);
                    weixinUnionId = null;
                    weixinBindView.setText(R.string.bind);
                }else{
                    UIAction.showResponseError(this, getActivity(), response,0);
                }
                break;
            }
            // Updates both account rows from one response. Nothing is dismissed here because no
            // progress dialog is opened for this request.
            case 24: {
                LoginResp resp = (LoginResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showWeixinBinding(resp);
                    showQqBinding(resp);
                }else{
                    UIAction.showResponseError(this, getActivity(), response,0);
                }
                break;
            }
            // Example: business code 1, response code 1 and a version object present opens the
            // update screen and stops. Response code 1 with no version, whatever the business
            // code, falls through to the "no update" toast. A response code other than 1, or no
            // data, shows the error.
            case 512: {
                dismissProgress();
                int businessCode = response.getBusinessCode();
                if (businessCode == 1) {
                    CheckVersionUpdateResp resp = (CheckVersionUpdateResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        CheckVersionUpdateResp.VersionInfo versionInfo = resp.getVersion();
                        if (versionInfo != null) {
                            startActivity(VersionUpdate.createLaunchIntent(getActivity(), versionInfo));
                            break;
                        }
                    }
                }
                CheckVersionUpdateResp result = (CheckVersionUpdateResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    showShortToastRes(R.string.settings_no_version_update);
                }else{
                    UIAction.showResponseError(this, getActivity(), response,0);
                }
                break;
            }
            // On success, shows the new avatar from avatarUrl. The upload itself finished earlier
            // in onUploadFinished.
            case 6: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
                    showLongToastRes(R.string.action_successful);
                }else{
                    UIAction.showResponseError(this, getActivity(), response,0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dismisses and drops the cached dialogs, releases the picker, and unregisters the share-login
     * helper, so none of them outlive this view. The dialogs and picker are null again afterwards
     * and get rebuilt on demand.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }
        if (clearDataDialog != null) {
            if (clearDataDialog.isShowing()) {
                clearDataDialog.dismiss();
            }
            clearDataDialog = null;
        }
        dismissProgress();
        if (avatarPicker != null) {
            avatarPicker.release();
            avatarPicker = null;
        }

        if (authHelper != null) {
            authHelper.unregister();
        }
    }

    /**
     * Each change is saved right away under the current user id. Turning vibration on gives a
     * sample pattern first: start at once, vibrate 150 ms, pause 350 ms, vibrate 150 ms, no
     * repeat.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.chk_is_sound_on) {
            UserSettings.setSoundOn(getActivity(), getUserId2(), isChecked);
        } else if (id == R.id.chk_is_vibrate_on) {
            if (isChecked) {
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE))
                        .vibrate(new long[]{0L, 150L, 350L, 150L}, -1);
            }
            UserSettings.setVibrateOn(getActivity(), getUserId2(), isChecked);
        }
    }

    /**
     * Created lazily with a 1:1 output ratio and a maximum size of 640. Because onDestroyView
     * releases and nulls it, it is created again after the view is rebuilt.
     */
    private ImagePicker getAvatarPicker() {
        if (avatarPicker == null) {
            avatarPicker = new ImagePicker(getActivity(), this, this, this);
            avatarPicker.setOutputSize(1, 1);
            avatarPicker.setMaxSize(640);
        }
        return avatarPicker;
    }

    /**
     * Uploads every chosen path straight away with the avatar-uploading message; the result
     * returns to onUploadFinished.
     */
    @Override
    public void onPathSelected(ImagePicker picker, String path) {
        picker.upload(path, R.string.uploading_avatar, false);
    }

    /**
     * A non-empty path means the upload succeeded and the path is the stored image location, which
     * is then saved to the profile by a second request. An empty path means the upload failed, so
     * the response's error is shown instead.
     */
    @Override
    public void onUploadFinished(ImagePicker picker, String path, Response response) {
        if (!StringUtils.isEmpty(path)) {
            // 更新用户的头像

            avatarUrl = path;

            ModifyMobileRequest request = new ModifyMobileRequest();
            ModifyMobileRequest.BodyInfo body = new ModifyMobileRequest.BodyInfo();
            body.setUserId(getUserId2());
            body.setAvatar(avatarUrl);
            // The request carries the user id, the new avatar and type "1". Its reply is handled
            // in the request id 6 branch of handleResponse.
            body.setType("1");

            dismissProgress();
            request.setBody(body);

            UserProfile info = new UserProfile();
            info.setUserId(getUserId2());
            info.setAvatar(avatarUrl);
            UserManager userManager = new UserManager(getActivity());
            userManager.registerUserWithData(request, info,
                    new WeakRefResponseListener(this));
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    /**
     * Forwards granted permissions to the picker, creating it if needed, so a chooser that waited
     * for a permission can go on.
     */
    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        super.onPermissionsResult(requestCode, perms);
        getAvatarPicker().onPermissionsGranted(requestCode, perms);
    }

    /**
     * Handles the QQ login result. Only a successful login with both "access_token" and "openid"
     * sends the bind request; a missing key throws JSONException, which is only printed.
     */
    private IUiListener qqLoginListener=new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o != null) {
                // 解析QQ返回的信息
                JSONObject jo=(JSONObject)o;
                // The open id is only passed along here. qqOpenId is set later, when the bind
                // response goes through showQqBinding.
                try {
                    qqAccessToken = jo.getString("access_token");
                    String openId=jo.getString("openid");

                    userManager.bindQQByToken(qqAccessToken,openId,new WeakRefResponseListener(SettingsFragment.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            showShortToast(getString(R.string.login_fail));
        }

        @Override
        public void onCancel() {
            showShortToast(getString(R.string.user_cancal));
        }
    };

    /**
     * With no QQ part in the response, only the label is reset and any stored open id is left as
     * it was. A null nickname is shown as an empty string.
     */
    private void showQqBinding(LoginResp resp) {
        LoginResp.QqUserInfo qqInfo = resp.qqUserInfo;
        if(qqInfo==null){
            qqBindView.setText(R.string.bind);
        }else{
            qqOpenId = qqInfo.openId;
            qqBindView.setText(StringUtils.nullToEmpty(qqInfo.nickname));
        }
    }

    /**
     * With no WeChat part in the response, only the label is reset and the stored union id is
     * kept.
     */
    private void showWeixinBinding(LoginResp resp) {
        LoginResp.WeixinUserInfo weixinInfo = resp.weixinUserInfo;
        if(weixinInfo==null){
            weixinBindView.setText(R.string.bind);
        }else{
            weixinUnionId = weixinInfo.unionId;
            weixinBindView.setText(StringUtils.nullToEmpty(weixinInfo.nickName));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // 头像选择的结果不论 resultCode 都交给选择器处理
        boolean fromPicker = requestCode == 7001 || requestCode == 7002 || requestCode == 7003;
        // For every other request code, a cancelled or failed result goes straight to the
        // superclass and none of the cases below see it.
        if (!fromPicker && resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003:
                getAvatarPicker().onActivityResult(requestCode, resultCode, data);
                break;
            // These codes reach the QQ SDK only with RESULT_OK, and the SDK passes the result to
            // qqLoginListener.
            case 10102:
            case 11101:
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                break;
            // A new, non-empty mobile number is shown and then triggers a full logout.
            case 8193:
                if (data != null) {
                    String mobile = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(mobile)) {
                        if (userInfo != null) {
                            userInfo.setMobile(mobile);
                        }
                        mobileView.setText(mobile);
                        logout();
                    }
                }
                break;
            // A new, non-empty name updates the cached user info when there is one, and always
            // updates the label. An empty result leaves both unchanged.
            case 8192:
                if (data != null) {
                    String name = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(name)) {
                        if (userInfo != null) {
                            userInfo.setName(name);
                        }
                        nameView.setText(name);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Public so code outside this fragment can refresh the badge. It reads
     * "show_floating_layer_face_id", caches it for onClick, and shows or hides the badge view to
     * match.
     */
    public void refreshFaceIdNotify() {
        showFaceIdLayer = AppPreferences.getBooleanValue(getActivity(),
                "show_floating_layer_face_id");
        ViewUtil.setVisibleState(faceIdNotifyView, showFaceIdLayer);
    }
}
