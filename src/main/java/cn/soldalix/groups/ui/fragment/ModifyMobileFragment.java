/*
 * Lets the user change the mobile number of the group given by the "group_id" argument, using the
 * mobile and verify-code inputs inherited from InputMobileFragment. onClick starts the verify-code
 * request on the code button and moves focus to the code field. requestVerifyCode stores the
 * number and sends a ModifyMobileRequest through UserManager. handleResponse then uses that stored
 * number: for request id 6 with code 1 it returns the number in the "text" extra and finishes.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.UserProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 修改手机号
 */
@FragmentName("ModifyMobileFragment")
public class ModifyMobileFragment extends InputMobileFragment {

    /**
     * Set by requestVerifyCode and read back in handleResponse, so the value returned is the
     * number that was actually sent.
     */
    private String mobile;
    private String groupId;

    @Override
    protected void setupTitle(View view, String title) {
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setText(StringUtils.nullToEmpty(title));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    /**
     * Request id 6 succeeds only when the response body is present and its code is 1, for example
     * code 0 shows the error and keeps the screen open; other ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {

                case 6:
                    BaseResp baseResp = (BaseResp)response.getData();
                    if (baseResp != null && baseResp.getCode() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("text", mobile);
                        setResultAndFinish(intent);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;

                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Builds a ModifyMobileRequest with type "1", the group id, the number and the code; groupId
     * must hold a decimal number, or Long.parseLong throws NumberFormatException.
     */
    @Override
    public void requestVerifyCode(String mobile, String verifyCode) {
        this.mobile = mobile;
        ModifyMobileRequest request = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
        bodyInfo.setGroupId(Long.parseLong(groupId));
        bodyInfo.setMobile(this.mobile);
        bodyInfo.setValidateCode(verifyCode);
        bodyInfo.setType("1");
        request.setBody(bodyInfo);

        // The handler is initialised before the request is sent through UserManager.
        initHandler();
        UserProfile userProfile = new UserProfile();
        userProfile.setUserId(groupId);
        userProfile.setMobile(this.mobile);
        new UserManager(getActivity()).registerUserWithData(request, userProfile, new WeakRefResponseListener(this));
    }

    @Override
    public boolean showMobileInput() {
        // Always true here, so the verify-code branch in onClick runs whenever a number has been
        // entered.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present; a missing "group_id" key leaves groupId null.
        groupId = bundle.getString("group_id");
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The view with id btn is cast to GetVerifyCodeButton, so that id must belong to such a
        // button.
        if (id == R.id.btn) {
            if (mobileNumInput != null) {
                String mobile = mobileNumInput.getText().toString().trim();
                if (StringUtils.isEmpty(mobile)) {
                    showLongToastRes(R.string.register_input_mobile_hint_mobile_num);
                } else if (showMobileInput()) {
                    ((GetVerifyCodeButton) v).requestVerifyCode(mobile, false);
                    // After the code is requested, focus moves to the code field with the cursor
                    // after any existing text.
                    verifyCodeInput.requestFocus();
                    verifyCodeInput.setSelection(verifyCodeInput.length());
                }
            }
        } else {
            super.onClick(v);
        }
    }
}
