/*
 * Confirms a login on another client by scanning its code. onActivityCreated sends a silent first
 * request with the scanned text, and the OK button sends the same request again with a progress
 * dialog and sets submitted. Request id 10757 carries the reply: a code-1 reply finishes the
 * screen with a result only after the user pressed OK, and any other reply shows an error. The tip
 * and icon depend on the "clientName" argument.
 */
package cn.soldalix.architecture.scancode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ScanManager;
import cn.soldalix.groups.logic.transport.data.ScanResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName(value = "ScanLoginFragment")
public class ScanLoginFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * The scanned text from the "text" argument; when empty, requestLogin sends nothing.
     */
    private String text;
    /**
     * Separates the first automatic request from the user's confirmation; only after OK does a
     * successful reply finish the screen.
     */
    private boolean submitted = false;
    private String clientName;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_login, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if(!isAdded()){
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 10757:
                ScanResp resp = (ScanResp) response.getData();
                dismissProgress();
                // A successful reply to the first request does nothing visible, it just breaks
                // out; an error reply from either request shows the error and keeps the screen
                // open.
                if(resp != null && resp.getCode() == 1) {
                    if (submitted) {
                        showLongToastRes(R.string.action_successful);
                        // An empty Intent is set as the result, so the caller learns of success
                        // only through the result code.
                        setResultAndFinish(new Intent());
                    }
                    break;
                }
                UIAction.showResponseError(this, getActivity(), response, 0);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request goes out as soon as the screen is ready, without a progress dialog.
        requestLogin(false);

    }

    /**
     * The show flag both shows the progress dialog and is passed to requestScanDetail; nothing is
     * sent when text is empty.
     */
    private void requestLogin(boolean show) {
        if(!StringUtils.isEmpty(text)){
            initHandler();
            if(show) {
                showProgress(R.string.submitting_data, false);
            }
            ScanManager scanManager = new ScanManager(getActivity().getApplicationContext());
            scanManager.requestScanDetail(text, show, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.ok:
                // submitted is set before the request so the reply is treated as the confirmation.
                submitted = true;
                requestLogin(true);
                break;
            case R.id.cancel:
                closeSelf();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle =  getArguments();
        text = bundle.getString("text");
        clientName = bundle.getString("clientName");
        if(StringUtils.isEmpty(text)){

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.scan_login_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        TextView tipView = (TextView) view.findViewById(R.id.tip);
        ImageView iconView = (ImageView) view.findViewById(cn.soldalix.ui.R.id.icon);
        // Only the exact value "client" selects the other-client tip and icon; any other or
        // missing value falls back to the PC tip and icon.
        if(!StringUtils.isEmpty(clientName) && "client".equals(clientName)){
            tipView.setText(getFormattedString(R.string.scan_login_other_client_tip, cn.soldalix.ui.R.string.app_name));
            iconView.setImageResource(R.drawable.ico_vp);
        } else {
            tipView.setText(getFormattedString(R.string.scan_login_pc_tip, cn.soldalix.ui.R.string.app_name));
            iconView.setImageResource(R.drawable.ico_win);
        }
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

    }
}
