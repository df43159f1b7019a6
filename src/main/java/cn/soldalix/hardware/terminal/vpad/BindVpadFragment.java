/*
 * Lets the user bind a device by entering its code and serial number, or unbind a device that the
 * caller passes in. onCreate reads the school id, subtitle and optional device from the arguments,
 * and onViewCreated picks the screen's mode from whether a device was passed. Binding and
 * unbinding both go through submitVpad, which sends a one-element list through bindVpad.
 * handleResponse then closes the screen with a result when the server returns code 1, and shows an
 * error otherwise.
 */
package cn.soldalix.hardware.terminal.vpad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value ="BindVpadFragment")
public class BindVpadFragment extends TitleBarFragment{


    /**
     * Read from "school_id" in onCreate; Bundle.getLong yields 0 when the key is absent.
     */
    public Long schoolId;

    private EditText codeInput;
    private EditText numberInput;

    public String subTitle;

    /**
     * Non-null only when the screen was opened through newIntentWithVpad; isBound and the view
     * setup depend on it.
     */
    private VPadSpaceResp.Vpad vpad;

    public static final Intent newIntent(Context context, Long schoolId, String subTitle){
        Intent intent = createActivityIntent(context, BindVpadFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    /**
     * The device travels as a Parcelable extra, read back in onCreate with getParcelable.
     */
    public static final Intent newIntentWithVpad(Context context, Long schoolId, String subTitle, VPadSpaceResp.Vpad vpad){
        Intent intent = newIntent(context, schoolId, subTitle);
        intent.putExtra("data",vpad);
        return intent;
    }

    //是否是解除绑定
    public boolean isBound(){
        // True when a device was passed in, which puts the screen into read-only unbind mode.
        return vpad != null;
    }

    private void submitVpad(VPadSpaceResp.Vpad vpad) {
        showProgressCancelable(R.string.submitting_data);
        // The request body is a VPadSpaceResp whose vpads list holds exactly this one device; bind
        // and unbind differ only by the record's status field.
        VPadSpaceResp resp = new VPadSpaceResp();
        List<VPadSpaceResp.Vpad> data = new ArrayList<>(1);
        data.add(vpad);
        resp.vpads = data;
        // initHandler runs before every request is sent.
        initHandler();
        TerminalRequests dataRequest = new TerminalRequests(getAppContext());
        dataRequest.bindVpad(resp, new WeakRefResponseListener(this));
    }

    @Override
    protected void onLeftButtonClick(View v, int level) {
        String deviceCode = codeInput.getText().toString();
        String devcieNumber = numberInput.getText().toString();
        // The code is checked before the number, so only one toast shows; with both fields empty
        // the user sees the device-code prompt only.
        if(StringUtils.isEmpty(deviceCode)){
            showShortToast(getString(R.string.please_input_fmt)+getString(R.string.device_code));
        }else
        if(StringUtils.isEmpty(devcieNumber)){
            showShortToast(getString(R.string.please_input_fmt)+getString(R.string.hardware_number));
        }else{
            // A fresh record is built here, not the vpad field; it carries the school id, code and
            // serial number but no status.
            VPadSpaceResp.Vpad vpad = new VPadSpaceResp.Vpad();
            vpad.setSchoolId(schoolId);
            vpad.setCode(deviceCode);
            vpad.setSerialNumber(devcieNumber);
            submitVpad(vpad);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            // Only this id dismisses the progress dialog here; every other id is passed to the
            // parent class.
            case 16399:
                BaseResp bindResp = (BaseResp) response.getData();
                dismissProgress();
                // Success means code exactly 1; null response data counts as a failure.
                if(bindResp == null || bindResp.getCode() != 1){
                    UIAction.showResponseError(this, getActivity(),response, 0);
                }else{
                    // An empty Intent is set as the result, so the caller only learns that the
                    // call succeeded.
                    setResultAndFinish(new Intent());
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.bind_vpad_fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.un_bind){
            // Status "d" is set on the passed-in record itself, which is then resubmitted. The
            // button is only made visible in bound mode, so vpad is set by the time this runs.
            vpad.setStatus("d");
            submitVpad(vpad);
        }else{
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        schoolId = data.getLong("school_id");
        subTitle = data.getString("sub_title");
        // getParcelable returns null when "data" is missing, which leaves the screen in new-bind
        // mode.
        vpad = data.getParcelable("data");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this,subTitle);
        setTitleRes(R.string.bind);
        codeInput = (EditText) UIAction.initOptionalItemNoListener(view,R.id.device_code,R.string.device_code,false);
        numberInput = (EditText) UIAction.initOptionalItemNoListener(view,R.id.device_number,R.string.hardware_number,false);
        // In bound mode the inputs are pre-filled and disabled and the unbind button is shown;
        // otherwise an OK image button is added instead.
        if(isBound()){
            codeInput.setEnabled(false);
            numberInput.setEnabled(false);
            codeInput.setText(vpad.getCode());
            numberInput.setText(vpad.getSerialNumber());
            View unBindButton = findContentView(R.id.un_bind);
            unBindButton.setVisibility(View.VISIBLE);
            unBindButton.setOnClickListener(this);
        }else{
            UIAction.setRightImageButton(view,R.drawable.ic_ok,this);
        }
    }
}
