/*
 * Lets the user set a new password in one of two modes, chosen from the fragment arguments.
 * onCreate reads account_name, old_pwd and token, and turns on initial mode when both account_name
 * and token are non-empty. onViewCreated builds the form to match the mode: normal mode inflates
 * an old-password field from a stub, and initial mode inserts a tip row instead. The confirm
 * button calls one of two submit methods, which check the input and call
 * UserManager.changePassword. handleResponse then either logs the user out and opens the login
 * screen, or finishes the activity with RESULT_OK.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * One form serves both flows, and initialMode decides which fields exist and which submit path
 * runs; the title bar's back and ok buttons are routed to onClick.
 */
@FragmentName("ChangePwdFragment")
public class ChangePwdFragment extends BaseResponseFragment implements View.OnClickListener {

    // UI references.
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;

    // 首次登陆修改密码相关

    private boolean initialMode;

    /**
     * accountName 账号
     */
    private String accountName;

    /**
     * oldPwd 初始密码
     */
    private String oldPwd;

    // 首次登录获取的token
    private String token;

    /**
     * The change_pwd layout must provide old_pwd_stub, new_pwd, confirm_new_pwd, window and
     * title_bar, because onViewCreated looks each of them up.
     */
    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_pwd, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, accountName, oldPwd and token stay null and initialMode stays false,
        // so the normal flow is used.
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountName = bundle.getString("account_name");
            oldPwd = bundle.getString("old_pwd");
            token = bundle.getString("token");
            // oldPwd plays no part in the mode choice. For example, account "a" with token "t"
            // gives initial mode, while account "a" with an empty token gives normal mode.
            initialMode = !StringUtils.isEmpty(accountName) && !StringUtils.isEmpty(token);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int title = !initialMode ? R.string.change_pwd_title : R.string.change_initial_pwd_title;
        UIAction.setFragmentTitleRes(this, title);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // In normal mode the stub is inflated into the old-password row, so oldPwdInput is only
        // non-null in this mode; submitPwdChange depends on that.
        if (!initialMode) {
            View oldPwd = view.findViewById(R.id.old_pwd_stub);
            oldPwd = ((ViewStub) oldPwd).inflate();
            oldPwdInput = (EditText) oldPwd.findViewById(R.id.text);
            oldPwdInput.setHint(R.string.change_pwd_hint_old_pwd);
            oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            UIAction.setBackgroundKeepPadding(oldPwd, R.drawable.bg_input_line_divider);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.window);
            // Initial mode shows an explanatory section row instead of the old-password field. It
            // is inflated against the RelativeLayout so it can receive RelativeLayout params.
            View viewTip = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, relativeLayout, false);
            TextView textView = (TextView) viewTip.findViewById(R.id.section_title);
            textView.setText(R.string.change_initial_pwd_tip);
            viewTip.setId(R.id.old_pwd);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewTip.getLayoutParams();
            // If inflation left no layout params, a full-width, wrap-height set is built so the
            // BELOW rule can still be added.
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.addRule(RelativeLayout.BELOW, R.id.title_bar);
            // The row is inserted at child index 1, with the BELOW title_bar rule, and takes the
            // id old_pwd.
            relativeLayout.addView(viewTip, 1, lp);
        }

        {
            // The new and confirm fields exist in both modes. The confirm row gets the
            // divider-less background because it is the last row.
            View newPwd = view.findViewById(R.id.new_pwd);
            newPwdInput = (EditText) newPwd.findViewById(R.id.text);
            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            UIAction.setBackgroundKeepPadding(newPwd, R.drawable.bg_input_line_divider);
        }
        {
            View confirmNewPwd = view.findViewById(R.id.confirm_new_pwd);
            confirmPwdInput = (EditText) confirmNewPwd.findViewById(R.id.text);
            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            UIAction.setBackgroundKeepPadding(confirmNewPwd, R.drawable.bg_input_line_divider_none);
        }

        if (!initialMode) {
            newPwdInput.setHint(R.string.change_pwd_hint_new_pwd);
            confirmPwdInput.setHint(R.string.change_pwd_hint_confirm_new_pwd);
        } else {
            newPwdInput.setHint(R.string.change_initial_pwd_hint_new_pwd);
            confirmPwdInput.setHint(R.string.change_initial_pwd_hint_confirm_new_pwd);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops: old password,
     * new password, password rule, confirmation, match. Values are trimmed, so "   " counts as
     * empty.
     */
    private void submitPwdChange() {
        // This guard is hit when the form was built in initial mode, because oldPwdInput was then
        // never assigned.
        if (oldPwdInput == null || newPwdInput == null || confirmPwdInput == null) {
            return;
        }
        String oldPwd = oldPwdInput.getText().toString().trim();
        if (StringUtils.isEmpty(oldPwd)) {
            showLongToastRes(R.string.change_pwd_hint_old_pwd);
            return;
        }

        String newPwd = newPwdInput.getText().toString().trim();
        if (StringUtils.isEmpty(newPwd)) {
            showLongToastRes(R.string.change_pwd_hint_new_pwd);
            return;
        }
        // The password rule lives in Utility.checkPassword; on false, nothing more is done here.
        if (!Utility.checkPassword(newPwd, this)) {
            return;
        }

        String confirmPwd = confirmPwdInput.getText().toString().trim();
        if (StringUtils.isEmpty(confirmPwd)) {
            showLongToastRes(R.string.change_pwd_hint_confirm_new_pwd);
            return;
        }

        // The comparison is made after trimming, so "abc " and "abc" count as equal.
        if (!newPwd.equals(confirmPwd)) {
            showLongToastRes(R.string.change_pwd_err_new_pwd_not_equals);
            return;
        }

        KeyboardUtils.hideSoftInput(getActivity(), getView());

        // The handler is prepared before the request is sent, because the result comes back
        // through handleResponse.
        initHandler();

        UserInfo detail = UserInfo.getInstance();
        // In normal mode the account comes from the current UserInfo, because no account_name
        // argument is expected.
        String name = detail.getName();
        new UserManager(getActivity().getApplicationContext()).changePassword(name, oldPwd, newPwd, null, new WeakRefResponseListener(this));

        showProgress(R.string.submitting_data, false);
    }

    /**
     * In initial mode no old password is typed. The old_pwd argument and account_name are sent
     * instead, so oldPwd may be null if that argument was absent.
     */
    private void submitInitialPwdChange() {
        if (newPwdInput == null || confirmPwdInput == null) {
            return;
        }
        String newPwd = newPwdInput.getText().toString().trim();
        if (StringUtils.isEmpty(newPwd)) {
            showLongToastRes(R.string.change_initial_pwd_hint_new_pwd);
            return;
        }
        if (!Utility.checkPassword(newPwd, this)) {
            return;
        }

        String confirmPwd = confirmPwdInput.getText().toString().trim();
        if (StringUtils.isEmpty(confirmPwd)) {
            showLongToastRes(R.string.change_initial_pwd_hint_confirm_new_pwd);
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            showLongToastRes(R.string.change_pwd_err_new_pwd_not_equals);
            return;
        }

        KeyboardUtils.hideSoftInput(getActivity(), getView());

        initHandler();
        new UserManager(getActivity().getApplicationContext()).changePassword(accountName, oldPwd, newPwd, null, new WeakRefResponseListener(this));
        showProgress(R.string.submitting_data, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A late response after the fragment is detached is dropped, since the code below needs
        // getActivity().
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 5:
                dismissProgress();
                BaseResp result = (BaseResp) response.getData();
                // Only a non-null BaseResp with code 1 counts as success; anything else goes to
                // showResponseError.
                if (result != null && result.getCode() == 1) {
                    showShortToastRes(R.string.change_pwd_successful);
                    if (!initialMode) {
                        // Normal mode: the session is logged out and states are reset before the
                        // login screen starts. The FINISH_ACTIVITIES local broadcast then closes
                        // the screens that listen for it.
                        UserManager.logout(getActivity());
                        Utility.resetAllIllegalStates(getActivity());
                        startActivity(MGApp.getInstance().buildLoginIntent(getActivity(), true));

                        LocalBroadcastManager localBroadcastManager =
                                LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
                        localBroadcastManager.sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.FINISH_ACTIVITIES"));
                    } else {
                        // Initial mode: no logout is done, and the caller receives RESULT_OK.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            default:
                // Other request ids are left to the base fragment.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.title_right_img_btn) {
            // The ok button picks its submit path from the same initialMode flag that shaped the
            // form.
            if (!initialMode) {
                submitPwdChange();
            } else {
                submitInitialPwdChange();
            }
        }
    }
}
