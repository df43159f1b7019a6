/*
 * Final step of password recovery: it takes the new password and sends it with the mobile number
 * and verification code through UserManager.forgetPassword. Arguments are read in onCreate, the
 * optional JSON in text is parsed in onActivityCreated, and onPasswordConfirmed builds or updates
 * the request. The reply comes back to handleResponse as request id 4, which opens the success
 * screen on code 1 and shows the error otherwise.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.login_forget_psw.StuModifyPwsSuccessFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ForgetPwdInputPwdFragment")
public class ForgetPwdInputPwdFragment extends InputPwdFragment {

    private String mobileNum;
    private String verifyCode;
    private String title;
    private String text;
    private UserManager.CheckVerifyCodeData verifyData;

    public static ForgetPwdInputPwdFragment newInstance(String mobileNum, String verifyCode, String title, String text) {
        Bundle args = new Bundle(2);
        args.putString("mobile_num", mobileNum);
        args.putString("verify_code", verifyCode);
        args.putString("title", title);
        args.putString("text", text);
        ForgetPwdInputPwdFragment fragment = new ForgetPwdInputPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 4:
                dismissProgress();
                BaseResp data = (BaseResp) response.getData();
                // Only code 1 counts as success; a null body or any other code shows the error and
                // leaves the form open.
                if (data != null && data.getCode() == 1) {
                    startActivity(StuModifyPwsSuccessFragment.newIntent(getActivity(), null));
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                // Every other request id is left to InputPwdFragment.
                super.handleResponse(response);

        }
    }

    @Override
    protected void onPasswordConfirmed(String password) {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
        initHandler();
        // A request parsed from text is reused, and only its nested validate gets the new
        // password. Otherwise a new outer object wraps a second CheckVerifyCodeData filled from
        // the arguments.
        if (verifyData != null) {
            verifyData.validate.newPwd = password;
        } else {
            verifyData = new UserManager.CheckVerifyCodeData();
            UserManager.CheckVerifyCodeData mCheckVerifyCodeData = new UserManager.CheckVerifyCodeData();
            verifyData.validate = mCheckVerifyCodeData;
            mCheckVerifyCodeData.mobile = mobileNum;
            mCheckVerifyCodeData.vcode = verifyCode;
            mCheckVerifyCodeData.newPwd = password;
        }
        // The listener is wrapped in WeakRefResponseListener, and the progress dialog is shown
        // once the request has been issued.
        new UserManager(getActivity().getApplicationContext()).forgetPassword(verifyData, new WeakRefResponseListener(this));
        showProgress(R.string.submitting_data, false);
    }

    @Override
    protected String getStepTitle() {
        // Falls back to the parent's title when no title argument was given.
        return title == null ? super.getStepTitle() : title;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (text != null) {
            // Runs after onCreate, so text has already been read; a JSON object there prefills the
            // request, leaving onPasswordConfirmed only to set the password.
            verifyData = GsonUtil.getGson().fromJson(text, UserManager.CheckVerifyCodeData.class);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mobileNum = args.getString("mobile_num");
            verifyCode = args.getString("verify_code");
            title = (String) args.get("title");
            text = args.getString("text");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv = (TextView) view.findViewById(R.id.title_text);
        tv.setText(R.string.forget_pwd_title);
        // Both fields get masked text-password input.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
