/*
 * Drives the login screen: account and password login, QQ and WeChat login, a server address
 * dialog, and restoring typed fields. Account login runs from a click or the keyboard's done
 * action into login(), which sends the request through userManager. The reply comes back in
 * handleResponse, which branches on request id and either completes login, shows errors and
 * dialogs, or opens a binding screen. QQ login returns through onActivityResult to
 * qqLoginListener, which sends a second request. The views are bound in onViewCreated and the
 * managers are created in onActivityCreated, so clicks that use userManager or thirdPartyLogin
 * depend on both having run.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.third_login.BindingThirdPartAcctFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.DisabledChecker;
import cn.soldalix.groups.logic.ShareLoginManager;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChangePwd;
import cn.soldalix.groups.ui.ForgetPwd;
import cn.soldalix.groups.ui.LoginQRCode;
import cn.soldalix.groups.ui.OVStart;
import cn.soldalix.groups.ui.Register;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DrawableBuilderFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MiuiUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
@FragmentName(value = "LoginFragment")
public class LoginFragment extends BaseResponseFragment implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

    /**
     * Bound in onViewCreated to the inner text field of each ClearableEditView layout; login reads
     * them, and fillLastAccount, onActivityResult and onViewStateRestored write them.
     */
    protected EditText accountEdit;
    protected EditText passwordEdit;

    private Button loginButton;
    private View accountLayout;
    private TextView scanLoginView;
    private Dialog domainConfigDialog;

    /**
     * Guards against sending a second account login while one is pending. It is set just before
     * loginWithAccount and cleared on a failed reply or on the change-password path. The QQ and
     * WeChat paths never touch it.
     */
    private boolean loggingIn;
    /**
     * Counts code 27 replies to account login. onResume and the "no" button of tooManyErrorsDialog
     * reset it to 0.
     */
    private int errorCount;

    /**
     * Both dialogs are dismissed and set to null in onDestroyView; tooManyErrorsDialog is created
     * lazily and then reused.
     */
    private CustomDialog tipDialog;
    private CustomDialog tooManyErrorsDialog;
    private UserManager userManager;
    private ShareLoginManager thirdPartyLogin;
    /**
     * Saved by qqLoginListener.onComplete and later passed as the "search_keyword" extra when a QQ
     * account has to be bound.
     */
    private String accessToken;
    /**
     * Receives the QQ SDK result that onActivityResult forwards through
     * Tencent.onActivityResultData.
     */
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            showProgressCancelable(R.string.please_wait);
            // If o is null, or a JSONException is thrown because "access_token" or "openid" is
            // missing, only the stack trace is printed and no login request is sent.
            if (o != null) {
                JSONObject jsonObject = (JSONObject) o;
                try {
                    accessToken = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");
                    // The reply reaches handleResponse through the weakly referenced listener, and
                    // it lands in the branch that reads qqUserInfo.
                    userManager.loginWithQQ(openId, accessToken, new WeakRefResponseListener(LoginFragment.this));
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
     * Attaches a state list to the view: pressId for android.R.attr.state_pressed and norId with
     * no state. Each drawable is created through a provider that resolves it from getResources
     * when it is needed.
     */
    private void setStateDrawables(ImageView view, final int pressId, final int norId) {
        DrawableBuilderFactory.newBuilder().attachTo(view).stateList().addState(new DrawableBuilderFactory.DrawableProvider() {
            @Override
            public Drawable createDrawable() {
                return getResources().getDrawable(pressId);
            }
        }, android.R.attr.state_pressed).addState(new DrawableBuilderFactory.DrawableProvider() {
            @Override
            public Drawable createDrawable() {
                return getResources().getDrawable(norId);
            }
        }).apply();
    }

    /**
     * 登录
     */
    private synchronized void login(boolean isShowLengthErrorToast) {
        // A pending request makes the call return at once, so a double tap sends only one request;
        // the method is also synchronized.
        if (loggingIn) {
            return;
        }

        // checkNetwork has already shown the toast here, so this branch only hides the keyboard.
        if (!checkNetwork()) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            return;
        }

        // The fields are still null before onViewCreated has bound them.
        if (accountEdit == null || passwordEdit == null) {
            return;
        }

        // Both values are trimmed, so an input of only spaces counts as empty, and the trimmed
        // password is what gets sent. onClick passes true to show toasts. onEditorAction passes
        // false, so an input of "   " passes its untrimmed length check but stops here without any
        // message.
        String account = accountEdit.getText().toString().trim();
        if (account.length() < 1) {
            if (isShowLengthErrorToast) {
                showLongToastRes(R.string.login_hint_err_empty_account_name);
            }
            return;
        }

        String password = passwordEdit.getText().toString().trim();
        if (password.length() < 1) {
            if (isShowLengthErrorToast) {
                showLongToastRes(R.string.login_hint_err_empty_password);
            }
            return;
        }

        KeyboardUtils.hideSoftInput(getActivity(), getView());
        // The flag is set before the request goes out, so a re-entrant call made while the request
        // is being sent still returns early.
        loggingIn = true;
        userManager.loginWithAccount(account, password, 0L, new WeakRefResponseListener(this));
        showProgress(R.string.login_logining, false);
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /** 显示公告 */
    private void showNotice() {
        // This runs from a posted Runnable, so the fragment may already have been detached by the
        // time it executes.
        if (!isAdded()) {
            return;
        }
        // The kick-out message is shown until the user taps OK, which clears it. The dialog is
        // non-cancelable, so OK is the only way to close it.
        String content = AppPreferences.getKickOutMessage(getActivity());
        if (StringUtils.isEmpty(content)) {
            return;
        }
        tipDialog = UIAction.createDialog(getActivity());
        UIAction.configureNonCancelable(tipDialog);
        tipDialog.setTitle(R.string.tip);
        tipDialog.setMessage(content);
        tipDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPreferences.clearKickOutMessage(getActivity());
            }
        });
        tipDialog.show();
    }

    /**
     * 光标移动到最后
     */
    private void moveCursorsToEnd() {
        accountEdit.setSelection(accountEdit.length());
        passwordEdit.setSelection(passwordEdit.length());
    }

    /**
     * 判断网络是否正常
     *
     * @return true, 正常，否则异常
     */
    private boolean checkNetwork() {
        // Shared by login and onActivityCreated. It only shows a toast and does not block the
        // screen.
        if (!Utility.isNetworkConnected(getActivity())) {
            showShortToastRes(R.string.network_broken_should_check);
            return false;
        }

        return true;
    }

    @Override
    protected boolean isNotInMainHost() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container is used only for layout parameters.
        return inflater.inflate(R.layout.login, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment has been detached, and in that case it is ignored.
        if (!isAdded()) {
            return;
        }

        final Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            // This branch handles the reply whose request data is a UserManager.LoginData, which
            // is the account login.
            case 2: {
                LoginResp resp = (LoginResp) response.getData();
                // The progress is dismissed before any branch runs, so every outcome below starts
                // with it closed.
                dismissProgress();
                if (resp != null) {
                    int code = resp.getCode();
                    if (code == 1) {
                        // An account status of "u" with a non-empty change-password key diverts to
                        // the password-change screen with request code 1 instead of entering the
                        // main screen; loggingIn is cleared first so the user can log in again
                        // after returning.
                        if ("u".equalsIgnoreCase(resp.getAccountStatus())) {
                            loggingIn = false;
                            String newPass = resp.getChangePwdKey();
                            if (!StringUtils.isEmpty(newPass)) {
                                UserManager.LoginData data = (UserManager.LoginData) request.getData();
                                startActivityForResult(ChangePwd.newLoginIntent(getActivity(), data.getAccountName(), data.getPassword(), newPass), 1);
                                return;
                            }
                        }
                    } else if (code == 27) {
                        // For example, the first and second code 27 replies only increase the
                        // count to 1 and 2. The third makes the count 3, which is greater than 2,
                        // and shows the dialog. Each later one shows it again until the count is
                        // reset.
                        errorCount++;
                        if (errorCount > 2) {
                             // The dialog is created once, and its message and buttons are set
                             // again every time it is shown.
                             if (tooManyErrorsDialog == null) {
                                 tooManyErrorsDialog = UIAction.createDialog(getActivity());
                             }
                            tooManyErrorsDialog.setMessageStringRes(R.string.login_input_error_more_than_thirt);
                            tooManyErrorsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resetting the count means three more failures are needed
                                    // before the dialog appears again.
                                    errorCount = 0;
                                    tooManyErrorsDialog.dismiss();

                                }
                            });
                            tooManyErrorsDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.login_input_error_reset), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(ForgetPwd.createIntent(getActivity()));

                                }
                            });
                           tooManyErrorsDialog.show();
                        }
                    }

                    // This is reached for a normal success, or for status "u" with an empty
                    // change-password key. The early return skips resetting loggingIn, because
                    // completeLogin finishes the activity.
                    if (code == 1) {
                        completeLogin(response);
                        return;
                    }
                }

                // Every non-success reply reaches this point, including code 27 and a null body.
                // The flag is cleared so the user can retry, and the error is shown with
                // login_err_login_error as the fallback text.
                loggingIn = false;
                UIAction.showResponseError(this, getActivity(), response, R.string.login_err_login_error);
                break;
            }
            // Same pattern as the next branch, using the QQ user info. Code 1 completes login.
            // Code 18 opens the binding screen with figureurl_2, openId and the saved accessToken.
            // Any other code shows auth_fail.
            case 26:
                LoginResp loginWithQqResp = (LoginResp) response.getData();
                if (loginWithQqResp == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                } else {
                    int code = loginWithQqResp.getCode();
                    if (code == 1)
                        completeLogin(response);
                    else if (code == 18) {
                        LoginResp.QqUserInfo qqUserInfo = loginWithQqResp.qqUserInfo;
                        Intent intent = BindingThirdPartAcctFragment.createIntent(getActivity(), qqUserInfo.figureurl_2, null,
                                qqUserInfo.openId, true, true);
                        intent.putExtra("info", true);
                        intent.putExtra("search_keyword", accessToken);
                        startActivity(intent);
                    }
                    else
                        showShortToast(getString(R.string.auth_fail));
                }
                dismissProgress();
                break;
            // Code 18 opens the binding screen with headimgurl, thirdPartyLogin.getText() and
            // openId. Unlike the QQ branch, it passes no access token.
            case 22:
                LoginResp loginWithWeixinResp = (LoginResp) response.getData();
                if (loginWithWeixinResp == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                } else {
                    int code = loginWithWeixinResp.getCode();
                    if (code == 1)
                        completeLogin(response);
                    else if (code == 18) {
                        LoginResp.WeixinUserInfo weixinUserInfo = loginWithWeixinResp.weixinUserInfo;
                        Intent intent = BindingThirdPartAcctFragment.createIntent(getActivity(), weixinUserInfo.headimgurl,
                                thirdPartyLogin.getText(), weixinUserInfo.openId, true, false);
                        intent.putExtra("info", true);
                        startActivity(intent);
                    }
                    else
                        showShortToast(getString(R.string.auth_fail));
                }
                dismissProgress();
                break;
            default:
                // Request ids that this screen does not handle are passed to the base class.
                super.handleResponse(response);
                break;
        }
    }

    /**
     * The success path: it marks the login as done, opens the main
     * screen and finishes the login activity.
     */
    protected void completeLogin(Response response) {
        // The app is told the login succeeded before the main intent is built from it. Finishing
        // the activity afterwards takes the login screen off the back stack.
        MGApp.getInstance().onLoginSuccess();
        startActivity(MGApp.getInstance().buildMainIntent(getActivity(), true));
        getActivity().finish();
    }

    protected void fillLastAccount() {
        // 自动填充帐号
        String defUserName = AppPreferences.getLastLoginAccountName(getActivity());
        if (!StringUtils.isEmpty(defUserName)) {
            accountEdit.setText(defUserName);
            passwordEdit.requestFocus();
        }
        moveCursorsToEnd();
    }

    /**
     * 服务器地址配置对话框
     */
    public void showDomainConfigDialog() {
        // The dialog and its field are built only once. Later openings show whatever text was last
        // left in the field.
        if (domainConfigDialog == null) {
            domainConfigDialog = new Dialog(getActivity(), R.style.dialog);
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_input_course, null);
            final EditText edit = (EditText) contentView.findViewById(R.id.edit);
            TextView title = (TextView) contentView.findViewById(R.id.title);
            // The field starts with the saved address, or with the current base URL if none has
            // been saved.
            String ipAddress = AppPreferences.getDomainConfigUrl();
            if (StringUtils.isNotEmpty(ipAddress)) {
                edit.setText(ipAddress);
            } else {
                edit.setText(ServerUrls.getBaseUrl());
            }
            title.setText(R.string.add_vc_url_error);
            View.OnClickListener alertListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both buttons: the cancel id closes the dialog, and any
                    // other id is treated as OK.
                    if (R.id.cancel == v.getId()) {
                        domainConfigDialog.dismiss();
                    } else  {
                        String url = edit.getText().toString();
                        // A valid address is both saved and applied through ServerUrls.setBaseUrl
                        // at once. An invalid one keeps the dialog open and shows a hint.
                        if (StringUtils.isNotEmpty(url) && StringUtils.isValidAddress(url)) {
                            AppPreferences.setDomainConfigUrl(url);
                            ServerUrls.setBaseUrl(url);
                            domainConfigDialog.dismiss();
                            ToastUtils.showShortRes(getContext(), R.string.action_successful);
                        } else {
                            ToastUtils.showShortRes(getContext(), R.string.input_correct_ip_address);
                        }

                    }
                }
            };
            contentView.findViewById(R.id.ok).setOnClickListener(alertListener);
            contentView.findViewById(R.id.cancel).setOnClickListener(alertListener);

            Resources resources = getActivity().getResources();
            // The width is the smaller of the screen and the dimension. For example, a 720px
            // screen with a 900px dimension gives 720, and a 600px dimension gives 600.
            int width = resources.getDisplayMetrics().widthPixels;
            //noinspection SuspiciousNameCombination
            int maxWidth = resources.getDimensionPixelSize(R.dimen.options_dialog_width);
            domainConfigDialog.setContentView(contentView, new ViewGroup.LayoutParams(maxWidth > width ? width : maxWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        domainConfigDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The last account name is filled only on a fresh start; after recreation,
        // onViewStateRestored puts back the typed text instead.
        if (savedInstanceState == null) {
            fillLastAccount();
        }
        checkNetwork();
        UserManager.clearCachedUserInfo();
        // Posting the notice delays it until the current message finishes, so it shows after
        // creation is complete.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showNotice();
            }
        });

        initHandler();
        // Both managers use the application context, and they exist only from this point on.
        userManager = new UserManager(getActivity().getApplicationContext());
        thirdPartyLogin = ShareLoginManager.create(getActivity().getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // The progress is dismissed for every result, including the return from the QQ
        // authorization screen.
        dismissProgress();
        // Results other than RESULT_OK are passed to the base class and never reach the switch
        // below.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 2:
                // On this result, the returned "text" extra replaces the account name and the
                // password is cleared.
                if (data != null) {
                    String text = data.getStringExtra("text");
                    accountEdit.setText(StringUtils.nullToEmpty(text));
                    passwordEdit.setText("");
                }
                break;
            case 1: {
                // This matches the ChangePwd screen started with request code 1; the old password
                // is cleared after returning from it.
                passwordEdit.setText("");
                break;
            }
            case 10102:
            case 11101: {
                // These two request codes are forwarded to the QQ SDK, which calls
                // qqLoginListener.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            login(true);
        } else if (id == R.id.register) {
            startActivity(Register.buildIntent(getActivity()));
        } else if (id == R.id.forget_pwd) {
            startActivity(ForgetPwd.createIntent(getActivity()));
        } else if (id == R.id.account_name_layout) {
            // Tapping anywhere on the field's layout focuses the field and opens the keyboard.
            if (!accountEdit.isFocused()) {
                accountEdit.requestFocus();
            }
            KeyboardUtils.showSoftInput(getActivity(), accountEdit);
        } else if (id == R.id.password_layout) {
            if (!passwordEdit.isFocused()) {
                passwordEdit.requestFocus();
            }
            KeyboardUtils.showSoftInput(getActivity(), passwordEdit);
        } else if (id == R.id.tour) {
            // The tour screen replaces this one instead of stacking on top of it.
            startActivityAndFinish(OVStart.createIntent(getActivity()));
        } else if (id == R.id.scan_login) {
            startActivity(LoginQRCode.createIntent(getActivity()));
        } else if (id == R.id.domain_config_image_view) {
            showDomainConfigDialog();
        } else if (id == R.id.login_wechat) {
            showProgressCancelable(R.string.please_wait);
            // The progress shown here is cancelable and is dismissed in the matching reply branch
            // of handleResponse.
            thirdPartyLogin.loginWeChat(this, this, false);
        } else if (id == R.id.login_qq) {
            showProgressCancelable(R.string.please_wait);
            // QQ login uses a fresh ShareLoginManager, and its result comes back through
            // onActivityResult rather than through handleResponse.
            ShareLoginManager.create(getActivity().getApplicationContext()).loginQq(this,
                    qqLoginListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Open dialogs are dismissed with the view so they do not outlive its window, and
        // thirdPartyLogin is unregistered.
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
        if (tooManyErrorsDialog != null) {
            if (tooManyErrorsDialog.isShowing()) {
                tooManyErrorsDialog.dismiss();
            }
            tooManyErrorsDialog = null;
        }
        if (thirdPartyLogin != null) {
            thirdPartyLogin.unregister();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 如果是密码输入框
        if (v == passwordEdit && actionId == EditorInfo.IME_ACTION_DONE) {
            // 如果用户名和密码都输入，才触发登录事件。
            if (accountEdit.length() > 0 && passwordEdit.length() > 0) {
                login(false);
            }
        }
        // Returning false lets the input method go on with its default handling of the action.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen, for example coming back from ForgetPwd, resets the error
        // count.
        errorCount = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 界面销毁时保存用户录入的界面内容
        outState.putString("state_account_name", accountEdit.getText().toString());
        outState.putString("state_password", passwordEdit.getText().toString());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the window background hides the keyboard, and returning false lets the
        // touch continue to other handlers.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.window).setOnTouchListener(this);
        accountLayout = view.findViewById(R.id.account_name_layout);
        accountLayout.setOnClickListener(this);
        ((ClearableEditView) accountLayout).setHideVisibility(View.INVISIBLE);
        accountEdit = (EditText) accountLayout.findViewById(R.id.text);
        View passwordLayout = view.findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        ((ClearableEditView) passwordLayout).setHideVisibility(View.INVISIBLE);
        passwordEdit = (EditText) passwordLayout.findViewById(R.id.text);
        // The password variation masks the typed characters.
        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        scanLoginView = (TextView) view.findViewById(R.id.scan_login);
        scanLoginView.setVisibility(View.GONE);
        View registerView = view.findViewById(R.id.register);
        // The register and forgot-password views may be absent from the layout, so each is wired
        // only if found.
        if (registerView != null) {
            registerView.setOnClickListener(this);
        }
        View forgetPwdView = view.findViewById(R.id.forget_pwd);
        if (forgetPwdView != null) {
            forgetPwdView.setOnClickListener(this);
        }

        passwordEdit.setOnEditorActionListener(this);
        // The done action is what onEditorAction waits for before calling login(false).
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // 非默认版本隐藏注册入口
        if (AppConfig.version != Versions.DEFAULT) {
            if (registerView != null) {
                registerView.setVisibility(View.GONE);
            }
            View footerDivider = view.findViewById(R.id.footer_divider);
            if (footerDivider != null) {
                footerDivider.setVisibility(View.GONE);
            }
        }

        // miui沉浸模式
        if (AppConfig.translucentStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String miuiVersionName = MiuiUtil.getMiuiVersionName();
            // This also applies when no version name is returned; only the status bar text color
            // needs a positive isMiuiVersion.
            if (miuiVersionName == null || MiuiUtil.isMiuiVersion(miuiVersionName)) {
                int statusBarHeight = KeyboardUtils.getStatusBarHeight(getActivity());
                if (statusBarHeight > 0) {
                    View logoView = view.findViewById(R.id.logo);
                    if (logoView != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
                        // The logo moves down by the status bar height. For example, a 20px top
                        // margin with a 50px status bar becomes 70px.
                        lp.topMargin += statusBarHeight;
                        ((MGRelativeLayout) view).setTranslucentStatus(statusBarHeight);
                        if (MiuiUtil.isMiuiVersion(miuiVersionName)) {
                            MiuiUtil.setStatusBarTextColor(getActivity(), 1);
                        }
                        UIAction.setImmersiveMode(getActivity(), true);
                    }
                }
            }
        }
        // 服务器地址配置入口
        if (AppConfig.domainConfigEnabled) {
            // The address entry is shown and wired only when domain config is enabled.
            final View domainConfigView = view.findViewById(R.id.domain_config_image_view);
            ViewUtil.show(domainConfigView);
            domainConfigView.setOnClickListener(this);
        }

        // The WeChat and QQ buttons get click handling and pressed-state drawables only when the
        // checker is not a DisabledChecker.
        if (!(AppConfig.checker instanceof DisabledChecker)) {
            ImageView loginWechat = (ImageView) view.findViewById(R.id.login_wechat);
            loginWechat.setOnClickListener(this);
            ImageView loginQq = (ImageView) view.findViewById(R.id.login_qq);
            loginQq.setOnClickListener(this);
            setStateDrawables(loginWechat, R.drawable.ic_wechat_press, R.drawable.ic_wechat_nor);
            setStateDrawables(loginQq, R.drawable.ic_qq_press, R.drawable.ic_qq_nor);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onActivityCreated and restores both fields. nullToEmpty turns a missing
        // key into an empty field.
        if (savedInstanceState != null) {
            accountEdit.setText(StringUtils.nullToEmpty(savedInstanceState.getString("state_account_name")));
            passwordEdit.setText(StringUtils.nullToEmpty(savedInstanceState.getString("state_password")));
        }
    }
}
