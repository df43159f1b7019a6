/*
 * Finishes registration: the inherited password screen confirms a password, which is then set for
 * the mobile number using the verify code. A code-1 reply to request 1 shows a success toast and
 * logs in with the mobile number and password taken from that request. A code-1 reply to request 2
 * starts the login intent and closes the activity. Any other reply to request 2 shows the login
 * error and still closes it. Two flags keep each step from being sent twice.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * "RegisterInputPwdFragment"
 */
@FragmentName("RegisterInputPwdFragment")
public class RegisterInputPwdFragment extends InputPwdFragment {
    private String mobileNum;
    private String verifyCode;

    /**
     * This is true while the password request is in flight, and it is cleared by the reply to
     * request 1 whatever its result.
     */
    private boolean registering;

    /**
     * Once set, this is never cleared, so login runs at most once per fragment instance.
     */
    private boolean loggingIn;

    public static RegisterInputPwdFragment newInstance(String mobileNum, String verifyCode) {
        // Both values are put in the arguments and read back in onCreate.
        Bundle args = new Bundle(2);
        args.putString("mobile_num", mobileNum);
        args.putString("verify_code", verifyCode);
        RegisterInputPwdFragment f = new RegisterInputPwdFragment();
        f.setArguments(args);
        return f;
    }

    /*继承父方法*/
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        dismissProgress();
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        switch (requestId) {
            case 1: {
                registering = false;
                BaseResp result = (BaseResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    showShortToastRes(R.string.register_successful);
                    UserManager.ModifyUserData requestData = (UserManager.ModifyUserData) requestInfo.getData();
                    login(requestData.getMobileNum(), requestData.getPassword());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 2: {
                BaseResp result = (BaseResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    startActivity(MGApp.getInstance().buildLoginIntent(getActivity(), true));
                    getActivity().finish();
                    return;
                }
                UIAction.showResponseError(this, getActivity(), response, R.string.login_err_login_error);
                getActivity().finish();
                break;
            }
            default: {
                super.handleResponse(response);
            }
        }
    }
    /*继承父方法*/

    /*重写父类方法*/
    @Override
    protected synchronized void onPasswordConfirmed(String pwd) {
        if (!registering) {
            registering = true;
        } else {
            return;
        }

        KeyboardUtils.hideSoftInput(getActivity(), getView());

        initHandler();
        UserManager um = new UserManager(getActivity().getApplicationContext());
        um.resetPasswordWithCode(mobileNum, verifyCode, pwd, null, new WeakRefResponseListener(this));
        showProgress(R.string.register_registering, false);
    }
    /*重写父类方法*/

    private synchronized void login(String username, String password) {
        if (!loggingIn) {
            loggingIn = true;
        } else {
            return;
        }

        // 开始登录
        UserManager um = new UserManager(getActivity().getApplicationContext());
        um.loginWithAccount(username, password, 0L, new WeakRefResponseListener(this));
        showProgress(R.string.login_logining, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mobileNum = bundle.getString("mobile_num");
            verifyCode = bundle.getString("verify_code");
        }
    }
}
