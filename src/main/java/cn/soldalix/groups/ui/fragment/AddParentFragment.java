/*
 * Lets a student register a parent's phone number. The button at R.id.btn checks the typed number
 * and asks GetVerifyCodeButton to send a verification code. The title-bar action then sends the
 * number, the code and a parent name to UserManager.addStudentParent. The reply comes back through
 * handleResponse under request id 15; on success a preference flag is set and ActionMenu is opened
 * for a result, and when that screen returns RESULT_OK with data the code countdown is cancelled
 * and both inputs are cleared. An MGReceiver created with the view closes the screen when it fires
 * and is unregistered when the view is destroyed.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;

/**
 * 添加家长界面
 */
@FragmentName("StudentAddParentFragment")
public class AddParentFragment extends TitleBarFragment {

    /**
     * Sent as the relation's name; filled in onViewCreated from the formatted parent string, so it
     * is set before any submit can happen.
     */
    private String parentName;
    private ClearableEditView mobileNumView;
    private EditText verifyCodeEdit;
    private EditText mobileEdit; // 输入的手机号码
    private GetVerifyCodeButton verifyCodeButton;
    /**
     * Created in onViewCreated and unregistered in onDestroyView, so its lifetime matches the
     * view's.
     */
    private MGReceiver receiver;

    public static Intent newIntent(Context context) {
        return createActivityIntent(context, AddParentFragment.class);
    }

    /**
     * 提交请求验证码
     */
    private void submitAddParent() {
        // The number is trimmed before checking, so surrounding spaces do not make it fail; an
        // input rejected by checkMobileInput sends no code request.
        String mobile = mobileEdit.getText().toString().trim();
        if (UIAction.checkMobileInput(getActivity(), mobile)) {
            verifyCodeButton.requestVerifyCode(mobile, false);
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int resId) {
        // Both inputs are trimmed and must be non-empty; each missing one shows its own hint as a
        // toast and returns before any request is built.
        String vCode = verifyCodeEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        if (cn.soldalix.groups.utils.StringUtils.isEmpty(mobile)) {
            showLongToastRes(R.string.register_input_mobile_hint_mobile_num);
            return;
        }
        if (cn.soldalix.groups.utils.StringUtils.isEmpty(vCode)) {
            showLongToastRes(R.string.register_input_mobile_hint_verify_code);
            return;
        }

        // The request is nested: param carries a relation part (current user id, parent name,
        // phone) and a validate part (code, phone), so the same phone number is sent in both.
        UserManager.StudentAddParentEntity param = new UserManager.StudentAddParentEntity();
        UserManager.StudentAddParentEntity relation = new UserManager.StudentAddParentEntity();
        UserManager.StudentAddParentEntity validate = new UserManager.StudentAddParentEntity();
        param.relation = relation;
        param.validate = validate;

        relation.userId = getUserId2();
        relation.name = parentName;
        relation.mobile = mobile;

        validate.vcode = vCode;
        validate.mobile = mobile;

        initHandler();
        UserManager manager = new UserManager(getActivity().getApplicationContext());
        manager.addStudentParent(param, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            // Id 15 is the add-parent reply; a BaseResp with code 1 is success, and anything else,
            // including a null body, goes to the shared error display.
            case 15:
                dismissProgress();
                BaseResp baseResp = (BaseResp) response.getData();
                if(baseResp != null && baseResp.getCode() == 1) {
                    // 添加家长成功
                    AppPreferences.setStudentParent(getActivity(), true);
                    // ActionMenu is started with request code 1, which onActivityResult matches to
                    // reset this form after the stored flag has been written.
                    Intent intent = ActionMenu.createIntent(getActivity());
                    startActivityForResult(intent, 1);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.student_add_parent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying a non-null Intent for request 1 resets the form; every other
        // case is left to the base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // getTimer can return null, so it is checked before cancelling the countdown.
                    GetVerifyCodeButton.VerifyCodeTimer timer = verifyCodeButton.getTimer();
                    if ((timer != null)) {
                        timer.cancel();
                    }
                    mobileEdit.setText("");
                    verifyCodeEdit.setText("");
                    break;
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
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn:
                submitAddParent();//提交请求验证码
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        receiver.unregister();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MGReceiver.sendTextBroadcast("2", "1");
        setTitleRes(R.string.add_parent_title);//添加家长
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        TextView parentNameTextView = addTitleTextNoListener(R.id.parent_name, R.string.add_parent_name);

        // The parent name is the user_info_parent_fmt format applied to UserInfo's intro, shown
        // through nullToEmpty and later sent as relation.name.
        parentName = getString(R.string.user_info_parent_fmt, UserInfo.getInstance().getIntro());
        parentNameTextView.setText(cn.soldalix.groups.utils.StringUtils.nullToEmpty(parentName));

        verifyCodeButton = (GetVerifyCodeButton) findContentView(R.id.btn);
        verifyCodeButton.setOnClickListener(this);
        mobileEdit = (EditText) findContentView(R.id.text);
        mobileEdit.setHint(R.string.register_input_mobile_hint_mobile_num);
        mobileNumView = (ClearableEditView) findContentView(R.id.mobile_num);
        UIAction.setBackgroundKeepPadding(mobileNumView, R.drawable.bg_input_line_divider);
        // The verification code field is the EditText inside the ClearableEditView at
        // R.id.mobile_num, while R.id.text holds the phone number.
        verifyCodeEdit = mobileNumView.getEditText();
        verifyCodeEdit.setHint(R.string.register_input_mobile_hint_verify_code);
        // Any broadcast this receiver gets closes the screen; the action value passed to the
        // callback is ignored.
        receiver = new MGReceiver(this, Integer.valueOf(1), new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int action) {
                closeSelf();
            }
        }, "1");
    }
}
