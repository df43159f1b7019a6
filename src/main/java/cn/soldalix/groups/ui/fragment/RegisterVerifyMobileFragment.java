/*
 * Collects the SMS code for a registration whose name, mobile and password arrive as fragment
 * arguments, then registers and, on success, logs in with the same credentials before leaving the
 * registration flow. onCreate reads the arguments, onViewCreated wires the title buttons and code
 * input, and onActivityCreated starts the resend countdown and shows the target number. A tap on
 * the done button sends the code through verifyAndRegister. handleResponse treats request id 1 as
 * the registration result, which triggers login, and id 2 as the login result, which closes the
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 注册>>手机验证
 */
@FragmentName("RegisterVerifyMobileFragment")
public class RegisterVerifyMobileFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Set when a registration request is sent and cleared when its response (request id 1) is
     * handled, so repeated taps on done send only one request at a time.
     */
    private boolean submitting;
    /**
     * Set before a login request is sent; while it is true, further login calls return without
     * sending.
     */
    private boolean loginSubmitting;

    /**
     * Filled from the "name", "mobile" and "pwd" arguments in onCreate; all three stay null if the
     * fragment has no arguments bundle.
     */
    private String userName;
    private String mobile;
    private String password;

    private EditText codeInput;
    private TextView smsSentView;
    private GetVerifyCodeButton verifyCodeButton;

    /**
     * Synchronized together with the flag check so two quick taps cannot both pass the guard; the
     * keyboard is hidden before the progress indicator covers the screen.
     */
    private synchronized void verifyAndRegister(String code) {
        if (submitting) {
            return;
        }
        submitting = true;

        KeyboardUtils.hideSoftInput(getActivity(), getView());

        initHandler();
        new UserManager(getActivity().getApplicationContext()).register(mobile, code,
                password, userName, new WeakRefResponseListener(this));

        showProgress(R.string.register_registering, false);
    }

    /**
     * Takes the mobile and password as parameters rather than reading the fields, because
     * handleResponse passes the values attached to the registration request.
     */
    private synchronized void login(String mobile, String password) {
        if (loginSubmitting) {
            return;
        }
        loginSubmitting = true;

        new UserManager(getActivity().getApplicationContext()).loginWithAccount(mobile, password, 0L, new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_verify_mobile, container, false);
    }

    /**
     * Everything is skipped once the fragment is detached, since each branch needs getActivity()
     * or string resources.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            Request requestInfo = response.getRequestInfo();
            switch (requestInfo.getRequestId()) {
                case 1:
                    // Cleared on both success and failure, so after a failed registration the user
                    // can correct the code and submit again.
                    submitting = false;
                    BaseResp resp = (BaseResp) response.getData();
                    // On success the progress indicator is left showing, so it stays up through
                    // the login that follows; it is dismissed only on failure.
                    if (resp != null && resp.getCode() == 1) {
                        showShortToastRes(R.string.register_successful);

                        // The credentials are read back from the request's own data, so login uses
                        // exactly the mobile and password that were registered.
                        UserManager.ModifyUserData modifyUserData = (UserManager.ModifyUserData) requestInfo.getData();
                        login(modifyUserData.getMobileNum(), modifyUserData.getPassword());
                    } else {
                        dismissProgress();
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                case 2:
                    resp = (BaseResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        // After a successful login the login target screen is started, a finish
                        // broadcast is sent for Login, and this activity closes.
                        startActivity(MGApp.getInstance().buildLoginIntent(getActivity(), true));
                        MGBaseActivity.sendFinishBroadcast(getActivity(), Login.class);
                        getActivity().finish();

                    } else {
                        dismissProgress();
                        UIAction.showResponseError(this, getActivity(), response, R.string.login_err_login_error);
                        // Registration has already succeeded here, so the screen closes even when
                        // the automatic login fails, after showing the error.
                        getActivity().finish();
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Runs after onViewCreated, so the views are assigned; the resend button starts disabled and
     * counting down, and the text names the number (empty if missing) the SMS was sent to.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        verifyCodeButton.setEnabled(false);
        verifyCodeButton.startCountdown();

        smsSentView.setText(getString(R.string.register_verify_mobile_sms_sent, StringUtils.nullToEmpty(mobile)));
        codeInput.requestFocus();
        KeyboardUtils.showSoftInput(getActivity(), codeInput);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            String code = codeInput.getText().toString().trim();
            // Only whitespace-trimmed input with at least one character is submitted; otherwise a
            // toast asks for the code.
            if (code.length() < 1) {
                showShortToast((CharSequence) getString(R.string.hint_input_what, getString(R.string.register_verify_mobile_hint_verify_code)));
            } else {
                verifyAndRegister(code);
            }
        } else if (id == R.id.btn) {
            verifyCodeButton.requestVerifyCode(mobile, true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userName = bundle.getString("name");
            mobile = bundle.getString("mobile");
            password = bundle.getString("pwd");
        }
    }

    /**
     * Stops the countdown so it does not keep running after the view it drives is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (verifyCodeButton != null) {
            verifyCodeButton.stop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.register_verify_mobile_title);
        UIAction.setRightButton(view, R.string.register_verify_mobile_act_done, this);

        view.findViewById(R.id.window).setClickable(true); // 拦截事件

        smsSentView = (TextView) view.findViewById(R.id.sms_sent);

        ClearableEditView clearableEditView = (ClearableEditView) view.findViewById(R.id.verify_code);
        // The code field is the EditText inside the clearable wrapper, limited to numeric input.
        codeInput = clearableEditView.getEditText();
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(R.string.register_verify_mobile_hint_verify_code);

        verifyCodeButton = (GetVerifyCodeButton) clearableEditView.findViewById(R.id.btn);
        verifyCodeButton.setOnClickListener(this);
        verifyCodeButton.setTickFormatter(new RemainTimeFormatter());
        // Size unit 0 is pixels, matching getDimension, which returns the dimension already
        // converted to pixels.
        verifyCodeButton.setTextSize(0, getResources().getDimension(R.dimen.ts_26));

        UIAction.setBackgroundKeepPadding(clearableEditView, R.drawable.bg_input_line_divider_none);
    }

    /**
     * Converts the remaining milliseconds to whole seconds by integer division, so 59999 ms shows
     * 59; as an inner class it uses the fragment's getString and needs the fragment attached.
     */
    private class RemainTimeFormatter implements GetVerifyCodeButton.TickFormatter {
        @Override
        public CharSequence format(long millisUntilFinished) {
            return getString(R.string.register_verify_mobile_get_verify_code_remain, millisUntilFinished / 1000L);
        }
    }
}
