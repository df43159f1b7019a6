/*
 * Collects a name, mobile number and password for registration, checks the account by mobile
 * number, and moves on to mobile verification. submitInput drops taps that come within 500 ms of
 * the previous one and validates the fields. It then sends checkAccount2 tagged with an
 * incremented counter. handleResponse acts only on the reply whose counter matches the latest one.
 * It opens RegisterVerifyMobileFragment on code 1 and shows the registered-number message on code
 * 21.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 注册输入资料
 * "RegisterInputInfoFragment"
 */
@FragmentName("RegisterInputInfoFragment")
public class RegisterInputInfoFragment extends BaseResponseFragment implements View.OnClickListener {

    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText pwdEdit;
    /**
     * Counts account-check requests. Each reply carries the counter it was sent with, and replies
     * with an older number are ignored.
     */
    private int counter;
    /**
     * Uptime of the last accepted submit, used to drop taps that come less than 500 ms later.
     */
    private long lastClickTime;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_input_info, container, false);
    }

    /*重写父类方法*/
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 9: {
                UserManager.GetVerifyCodeData requestData = (UserManager.GetVerifyCodeData) response.getRequestInfo().getData();
                int c = requestData.getCounter();
                if (c == counter) {
                    BaseResp result = (BaseResp) response.getData();
                    if (result != null) {
                        int code = result.getCode();
                        if (code == 1) {
                            dismissProgress();
                            showVerifyMobileScreen();
                            return;
                        } else if (code == 21) {
                            dismissProgress();
                            showText(getString(R.string.register_input_info_err_registered, requestData.getMobileNum()));
                            return;
                        }
                    }
                    dismissProgress();
                    UIAction.showResponseError(null, getActivity(), response, 0);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }
    /*重写父类方法*/

    /*重写View.OnClick方法*/
    @Override
    public void onClick(View view) {
        // Tapping the area outside the fields hides the keyboard.
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // 提交数据
            submitInput();
        } else if (id == R.id.window) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
        }
    }
    /*重写View.OnClick方法*/

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The three rows share one layout with key and value views, so each row is looked up and
        // given its own label, hint and input type.
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.register_input_mobile_title);
        UIAction.setRightButton(view, R.string.register_input_mobile_act_next, this);

        //姓名设置
        View v = view.findViewById(R.id.name);
        TextView textView = (TextView) v.findViewById(R.id.key);
        textView.setText(R.string.register_input_info_name);

        nameEdit = (EditText) v.findViewById(R.id.value);
        nameEdit.setHint(R.string.register_input_info_hint_name);

        //手机号设置
        v = view.findViewById(R.id.mobile);
        textView = (TextView) v.findViewById(R.id.key);
        textView.setText(R.string.register_input_info_mobile);
        mobileEdit = (EditText) v.findViewById(R.id.value);
        mobileEdit.setHint(R.string.hint_should);
        mobileEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        Utility.limitPhoneInput(mobileEdit);

        //密码设置
        v = view.findViewById(R.id.pwd);
        textView = (TextView) v.findViewById(R.id.key);
        textView.setText(R.string.register_input_info_pwd);
        pwdEdit = (EditText) v.findViewById(R.id.value);
        pwdEdit.setHint(R.string.hint_should);
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none_normal);


        //用户协议链接
        TextView agreement = (TextView) view.findViewById(R.id.agreement);
        String agreementName = getString(R.string.register_input_info_agreement_name);
        String s = getString(R.string.register_input_info_agreement_fmt, agreementName);
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        // The format string must contain the agreement name. If it does not, indexOf returns -1
        // and the span range passed to setSpan becomes invalid.
        int start = s.indexOf(agreementName);
        builder.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                // Opens the registration agreement page with long clicks disabled on the page.
                Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.register_input_info_agreement_name), ServerUrls.registerAgreementUrl);
                ViewWebPage.disableLongClick(intent);
                startActivity(intent);
            }
        }, start, start + agreementName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(builder);
        // A movement method is set because a ClickableSpan only receives taps when the TextView
        // has one.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.window).setOnClickListener(this);
    }

    /**
     * For example, a tap at uptime 1000 ms is accepted and a second tap at 1300 ms is dropped,
     * since 300 is below 500. The fields are trimmed and checked in order: name, mobile, password.
     * Only the first empty field is reported. checkPassword decides the last check, and this
     * method just returns when it fails.
     */
    private synchronized void submitInput() {
        long upTimeMillis = SystemClock.uptimeMillis();
        if (upTimeMillis - lastClickTime >= 500L) {
            lastClickTime = upTimeMillis;

        } else {
            return;
        }

        String name = nameEdit.getText().toString().trim();
        if (name.length() < 1) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.register_input_info_name));
            return;
        }

        String mobile = mobileEdit.getText().toString().trim();
        if (mobile.length() < 1) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.register_input_info_mobile));
            return;
        }

        String pwd = pwdEdit.getText().toString().trim();
        if (pwd.length() < 1) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.register_input_info_pwd));
            return;
        }
        // 校验
        boolean check = Utility.checkPassword(pwd, this);
        if (!check) {
            return;
        }

        initHandler();
        showProgress(R.string.please_wait, false);
        UserManager userMgr = new UserManager(getActivity().getApplicationContext());
        // The counter is incremented before the request so that this request's number becomes the
        // only one handleResponse accepts.
        counter++;
        userMgr.checkAccount2(mobile, counter, new WeakRefResponseListener(this));
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    private void showVerifyMobileScreen() {
        // The fields are read again when the reply arrives, so edits made while waiting are what
        // get passed on. The fragment is added on top and pushed to the back stack, so Back
        // returns to this form.
        Bundle bundle = new Bundle();
        bundle.putString("name", nameEdit.getText().toString().trim());
        bundle.putString("mobile", mobileEdit.getText().toString().trim());
        bundle.putString("pwd", pwdEdit.getText().toString().trim());
        RegisterVerifyMobileFragment fragment = new RegisterVerifyMobileFragment();
        fragment.setArguments(bundle);
        getFragmentManager()
                .beginTransaction()
                .add(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

}
