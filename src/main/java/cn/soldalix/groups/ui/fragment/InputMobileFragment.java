/*
 * Runs the verification-code step of a multi-screen flow: it collects a code, and optionally a
 * mobile number, checks them with the server, then pushes the next password screen. onCreate reads
 * nextStep, title and phone from the arguments, and onViewCreated builds the title bar and the
 * input rows. onActivityCreated creates the UserManager and clicks the code button, so the first
 * request goes out without user action. handleResponse receives every reply; for request id 3 it
 * hands over to handleVerifyResult, which opens the ForgetPwdInputPwdFragment or
 * RegisterInputPwdFragment chosen by nextStep.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 输入手机号码界面
 *
 */
@FragmentName("InputMobileFragment")
public class InputMobileFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Stopped in onDestroyView; onVerifyCodeSent is called on it only after a successful reply to
     * request id 14.
     */
    private GetVerifyCodeButton verifyCodeButton;
    protected EditText verifyCodeInput;

    protected EditText mobileNumInput;
    /**
     * Cached result of showMobileInput(); when false, mobileNumInput is never assigned and the
     * phone argument is the number that gets submitted.
     */
    private boolean mobileEditable;

    protected UserManager userManager;
    /**
     * 1 leads to ForgetPwdInputPwdFragment; any other value, including the default 0, leads to
     * RegisterInputPwdFragment.
     */
    private int nextStep;
    private String title;
    private boolean isRegister;
    /**
     * Used for the code-button request in every case, and for the check request when the number
     * row is hidden.
     */
    private String phone;

    /**
     * 构造一个输入手机实例
     * @param title 标题
     * @param nextStep 下一步
     *
     * @return 输入手机实例
     */
    public static InputMobileFragment newInstance(int nextStep, String title,String phone) {
        // The keys written here are the ones onCreate reads back; for example, newInstance(1, t,
        // p) later sends the user to the forgot-password screen.
        Bundle args = new Bundle(2);
        args.putInt("next", nextStep);
        args.putString("title", title);
        args.putString("phone", phone);
        InputMobileFragment f = new InputMobileFragment();
        f.setArguments(args);
        return f;
    }

    private void openNextStep(String mobile, String verifyCode) {
        if(nextStep == 1){
            // The next screen is added on top with a back-stack entry, so Back returns to this
            // code screen instead of leaving the flow.
            getFragmentManager().beginTransaction().add(R.id.content_frame, ForgetPwdInputPwdFragment.newInstance(mobile,verifyCode, getString(R.string.input_mobile_title_step_2),null)).addToBackStack(null).commit();
        }else{
            getFragmentManager().beginTransaction().add(R.id.content_frame, RegisterInputPwdFragment.newInstance(mobile, verifyCode)).addToBackStack(null).commit();
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_mobile, container, false);
    }

    /**
     * Protected so subclasses can restyle the header; the right "next" button reports to this
     * fragment's onClick as title_right_btn or title_right_img_btn.
     */
    protected void setupTitle(View view, String title) {
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setText(StringUtils.nullToEmpty(title));
        titleView = (TextView) view.findViewById(R.id.title_text_1);
        titleView.setText(R.string.input_mobile_title_step_1);
        UIAction.setRightButton(view, R.string.register_input_mobile_act_next, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        setupTitle(view, title);

        // The number row starts hidden and is shown only when the subclass hook returns true;
        // onClick's null checks cover the case where it stays hidden.
        mobileEditable = showMobileInput();
        View item = view.findViewById(R.id.mobile_num);
        // 输入手机号
        item.setVisibility(View.GONE);
        if (mobileEditable) {
            item.setVisibility(View.VISIBLE);
            mobileNumInput = (EditText) item.findViewById(R.id.text);
            mobileNumInput.setHint(R.string.register_input_mobile_hint_mobile_num);
            mobileNumInput.setInputType(InputType.TYPE_CLASS_PHONE);
            Utility.limitPhoneInput(mobileNumInput);
            UIAction.setBackgroundKeepPadding(item, R.drawable.bg_input_line_divider);
        }
        // 输入验证码
        item = view.findViewById(R.id.verify_code);
        // When the number cannot be edited, the section title shows the fixed phone through the
        // modify_hint format string.
        if (!mobileEditable){
            TextView title = (TextView)view.findViewById(R.id.section_title);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setText(getString(R.string.modify_hint,phone));
        }

        verifyCodeInput = (EditText) item.findViewById(R.id.text);
        verifyCodeInput.setHint(R.string.register_input_mobile_hint_verify_code);
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        UIAction.setBackgroundKeepPadding(item, R.drawable.bg_input_line_divider);
        // A click on this button is handled in onClick under R.id.btn, including the automatic
        // click from onActivityCreated.
        verifyCodeButton = (GetVerifyCodeButton) item.findViewById(R.id.btn);
        verifyCodeButton.setText(R.string.register_input_mobile_act_get_verify_code);
        verifyCodeButton.setOnClickListener(this);
    }

    /**
     * 是否输入手机
     * @return true 输入手机
     */
    public boolean showMobileInput() {
        // The base screen returns false, so it shows only the code field and relies on the phone
        // argument; subclasses return true to let the user type a number.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userManager must exist before the automatic performClick below, because the R.id.btn
        // branch of onClick calls it directly.
        userManager = new UserManager(getActivity().getApplicationContext());
        // 自动发送验证码
        verifyCodeButton.performClick();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.btn) {
            // The stored code and time from AppPreferences go with the fixed phone argument, not
            // any typed number; if no code is stored, the click does nothing and no progress
            // dialog appears.
            long time = AppPreferences.getTime();
            String clieb_s = AppPreferences.getCode();

            if (StringUtils.isEmpty(clieb_s)) {
                return;
            }
            // Each request path calls initHandler and opens a progress dialog before sending;
            // handleResponse dismisses that dialog when the reply arrives.
            initHandler();
            showProgress(R.string.please_wait, true);
            userManager.checkPicVerifyCode2(phone, clieb_s, time, new WeakRefResponseListener(this));
        } else if (id == R.id.title_right_btn || id == R.id.title_right_img_btn) {
            // Validation for "next": with the number row shown, the trimmed number must be
            // non-empty (input "  " becomes "" and shows the hint toast); the trimmed code must be
            // non-empty in both modes.
            String mobileNum = null;
            if (mobileEditable) {
                if (mobileNumInput == null || verifyCodeInput == null) {
                    return;
                }

                mobileNum = mobileNumInput.getText().toString().trim();
                if (mobileNum.length() < 1) {
                    showLongToastRes(R.string.register_input_mobile_hint_mobile_num);
                    return;
                }
            } else {
                if (verifyCodeInput == null) {
                    return;
                }
            }

            String verifyCode = verifyCodeInput.getText().toString().trim();
            if (verifyCode.length() < 1) {
                showLongToastRes(R.string.register_input_mobile_hint_verify_code);
                return;
            }
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            // The typed number is used only in editable mode; otherwise the phone argument from
            // the bundle is used.
            requestVerifyCode(mobileEditable ? mobileNum : phone, verifyCode);
        }
    }

    /**
     * 请求检验验证码
     * @see #onClick(android.view.View)
     *
     * @param mobileNum 手机号
     * @param clieb_s 验证码
     */
    public void requestVerifyCode(String mobileNum, String clieb_s) {
        // The reply is dispatched in handleResponse, where request id 3 goes to
        // handleVerifyResult.
        initHandler();
        showProgress(R.string.please_wait, true);
        userManager.requestCheckVerifyCode(mobileNum, clieb_s, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached; returning early avoids touching the
        // activity or the views, and the progress dialog is left as it is.
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 14:
                // Request 14 is the send-code request; on success the button starts its countdown.
                BaseResp sendResp = (BaseResp) response.getData();
                if (sendResp == null || sendResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    verifyCodeButton.onVerifyCodeSent();
                }
                break;
            case 3:
                handleVerifyResult(response, request);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 响应校验验证码值结果
     *
     * @param response 响应数据
     * @param request 请求数据
     */
    protected void handleVerifyResult(Response response, Request request) {
        // Code 1 means success. The mobile number and code are read back from the request data,
        // not the reply, so the next screen receives exactly the values that were checked.
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
        } else {
            UserManager.CheckVerifyCodeData data = (UserManager.CheckVerifyCodeData) request
                    .getData();
            openNextStep(data.getMobileNum(), data.getVerifyCode());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The button may be null if the view was never built, so it is guarded before stop() is
        // called.
        if (verifyCodeButton != null) {
            verifyCodeButton.stop();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave nextStep at 0 and title and phone at null; setupTitle then
            // shows an empty title through nullToEmpty.
            nextStep = args.getInt("next", 0);
            title = args.getString("title");
            phone = args.getString("phone");
            isRegister = args.getBoolean("isRegister", false);
        }
    }
}
