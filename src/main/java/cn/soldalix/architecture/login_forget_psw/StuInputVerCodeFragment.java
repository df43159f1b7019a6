/*
 * Second step of the student password reset: takes a parent phone number and an SMS code, checks
 * the code, then opens ForgetPwdInputPwdFragment. The previous step's data arrives as JSON under
 * "text"; onCreate stores it and onActivityCreated parses it into verifyData. The get-code button
 * triggers checkPicVerifyCode2, whose reply has id 14, and confirm triggers
 * requestCheckVerifyCode, whose reply has id 3. Both replies come back through one shared
 * UserManager to handleResponse. That method builds on submitData, which nests verifyData as
 * relation and the phone and code as validate.
 */
package cn.soldalix.architecture.login_forget_psw;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.fragment.ForgetPwdInputPwdFragment;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.FragmentUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckPhoneEditText;

@FragmentName("StuInputVerCodeFragment")
public class StuInputVerCodeFragment extends TitleBarFragment {

    public static StuInputVerCodeFragment newInstance(String text){
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        StuInputVerCodeFragment fragment = new StuInputVerCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private String dataJson;
    private GetVerifyCodeButton verifyCodeButton;
    private UserManager userManager;
    /**
     * Parsed from the JSON the first step passed in; it is null if that argument was absent.
     */
    private UserManager.CheckVerifyCodeData verifyData;
    /**
     * Phone and code are saved at submit time so that the id 3 branch forwards the values that
     * were checked, not later edits.
     */
    private String phone;
    private String verifyCode;

    private UserManager.CheckVerifyCodeData submitData;

    @Override
    protected void onLeftButtonClick(View v, int what) {
        super.onLeftButtonClick(v, what);
        phone = phoneEdit.getText().toString().trim();
        // An invalid phone number stops the submit here without further action from this method.
        if (CheckPhoneEditText.validatePhone(getActivity(), phone)){
            verifyCode = verifyCodeEdit.getText().toString().trim();
            // The text is trimmed first, so a code of only spaces counts as empty.
            if (verifyCode.length() < 1) {
                showLongToastRes(R.string.register_input_mobile_hint_verify_code);
                return;
            }
            // Only the phone and code are sent to the server; submitData is serialized later, when
            // the id 3 reply arrives.
            submitData = new UserManager.CheckVerifyCodeData();
            UserManager.CheckVerifyCodeData data = new UserManager.CheckVerifyCodeData();
            submitData.relation = verifyData;
            submitData.validate = data;
            data.mobile = phone;
            data.vcode = verifyCode;

            KeyboardUtils.hideSoftInput(getActivity(), getView());
            initHandler();
            showProgress(R.string.please_wait, false);

            getUserManager().requestCheckVerifyCode(phone, verifyCode, new WeakRefResponseListener(this));
        }

    }

    @Override
    protected void handleResponse(Response response) {
        // Progress is dismissed before the switch, so every reply clears it, including ids that
        // are otherwise ignored.
        dismissProgress();
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId){
            case 3:
                // The third argument is passed as null; the last is the nested student and phone
                // data as JSON.
                FragmentUtil.addFragment(getFragmentManager(), R.id.content_frame, ForgetPwdInputPwdFragment.newInstance(phone, verifyCode, null, GsonUtil.getGson().toJson(submitData)));
                break;
            case 14:
                // Request 14 is the send-code reply; on success the button enters its sent state.
                BaseResp sendResp = (BaseResp) response.getData();
                // A missing body or any code other than 1 shows the response error and leaves the
                // button unchanged.
                if (sendResp == null || sendResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    verifyCodeButton.onVerifyCodeSent();
                }
                break;
            // Unlike the first step, unknown request ids are dropped here rather than passed to
            // the superclass.
            default:
                break;
        }

    }

    @NonNull
    private UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(getActivity().getApplicationContext());
        }
        return userManager;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.stu_input_ver_code;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreate, so dataJson is already set when it is parsed.
        verifyData = GsonUtil.getGson().fromJson(dataJson, UserManager.CheckVerifyCodeData.class);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_ver){
            String mobile = phoneEdit.getText().toString().trim();
            if (CheckPhoneEditText.validatePhone(getActivity(), mobile)) {
                initHandler();
                showProgress(R.string.please_wait, true);
                // Asking for an SMS code goes through the image-code check, using the code and
                // time held by AppPreferences.
                getUserManager().checkPicVerifyCode2(mobile, AppPreferences.getCode(), AppPreferences.getTime(), new WeakRefResponseListener(this));
            }
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataJson = getArguments().getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        TextView textView = (TextView) view.findViewById(R.id.title_text);
        textView.setText(R.string.login_act_forget_pwd);
        textView = (TextView) view.findViewById(R.id.title_text_1);
        textView.setText(R.string.register_input_mobile_title_step_2);
        phoneEdit = (EditText) view.findViewById(R.id.phone);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setHint(R.string.input_parent_phone);
        phoneEdit.setGravity(Gravity.LEFT);
        // The key label is hidden so the row shows only the code field, which is this layout's
        // value view.
        view.findViewById(R.id.key).setVisibility(View.GONE);

        verifyCodeEdit = (EditText) view.findViewById(R.id.value);
        verifyCodeEdit.setHint(R.string.register_input_mobile_hint_verify_code);
        verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeEdit.setGravity(Gravity.LEFT);

        // The layout's btn_ver view must be a GetVerifyCodeButton, because the id 14 branch calls
        // onVerifyCodeSent on it.
        verifyCodeButton = (GetVerifyCodeButton) view.findViewById(R.id.btn_ver);
        verifyCodeButton.setText(R.string.register_input_mobile_act_get_verify_code);
        verifyCodeButton.setOnClickListener(this);
    }

}
