/*
 * Asks for the current user's login password to lift a time lock early. onClick checks that the
 * input is not empty and sends it to UserManager.verifyPassword. onResponse handles the reply for
 * request id 45: on code 1 it stops TimeLockJobServer, blanks the stored lock info and closes. Any
 * other reply shows the server's message, or a generic failure text when there is none. The screen
 * also closes at once if it is recreated or if no lock info is stored.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TimeLockStore;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.services.TimeLockJobServer;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.TimeLockInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.ui.util.DensityUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.UnsupportedEncodingException;

public class TimeUnLockConfirm extends MGBaseFragmentActivity implements View.OnClickListener, Response.ResponseListener {

    /**
     * Bound in onCreate; onClick reads the typed password from it.
     */
    private EditText mPwdInput;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.negative) {
            String pwd = mPwdInput.getText().toString();
            // An empty password only shows a hint toast; no request is sent.
            if (StringUtils.isEmpty(pwd)) {
                showToast(R.string.register_input_pwd_hint_pwd);
                return;
            }

            // The reply comes back through a WeakRefResponseListener wrapped around this activity
            // and is handled in onResponse.
            UserManager userManager = new UserManager(getApplicationContext());
            try {
                userManager.verifyPassword(getCurrentUserId(), pwd, new WeakRefResponseListener(this));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in TimeLockConfirm, a recreated instance closes rather than rebuilding.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        FrameLayout contentView = new FrameLayout(TimeUnLockConfirm.this);
        LayoutInflater.from(TimeUnLockConfirm.this).inflate(R.layout.time_locker_unlock_dialog, contentView, true);
        View dialogLayout = contentView.findViewById(R.id.dialog_layout);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dialogLayout.getLayoutParams();
        layoutParams.topMargin = layoutParams.bottomMargin = DensityUtils.dip2px(this, 40f);
        setContentView(contentView);

        mPwdInput = (EditText) findViewById(R.id.text);
        // The text class combined with the password variation masks the typed characters.
        mPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdInput.setHint(R.string.time_locker_login_pwd);
        // The info is read only to check that a lock exists; none of its fields are used here.
        TimeLockInfo info = TimeLockStore.getTimeLockInfo(getApplicationContext(), getCurrentUserId());
        if (info == null) {
            finish();
            return;
        }

        Button sureButton = (Button) findViewById(R.id.negative);
        sureButton.setTextColor(
                getResources().getColorStateList(R.color.mg_alert_dialog_normal_btn_text));
        sureButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_left);
        sureButton.setText(getString(R.string.time_locker_confirm_un_button));
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onResponse(Response response) {
        // Replies with any other request id are ignored.
        if (response.getRequestInfo().getRequestId() == 45) {
            Object o = response.getData();
            CommonResp resp = (CommonResp) o;
            // A null body, or any code other than 1, counts as a failure.
            if (resp != null && resp.getCode() == 1) {
                // These are the same release steps as TimeLockConfirm.handleMessage: stop the job
                // service, blank the stored lock info, then close.
                stopService(new Intent(this, TimeLockJobServer.class));
                TimeLockStore.saveTimeLockInfo(getApplicationContext(), getCurrentUserId(), "");
                finish();
            } else {
                // The generic failure text is the fallback; a non-empty server message replaces
                // it.
                String errorMessage = getString(R.string.action_failed);
                if (resp != null) {
                    String message = resp.getMessage();
                    if (!StringUtils.isEmpty(message)) {
                        errorMessage = message;
                    }
                }
                ToastUtils.showToast(this, errorMessage);
            }
        }
    }
}
