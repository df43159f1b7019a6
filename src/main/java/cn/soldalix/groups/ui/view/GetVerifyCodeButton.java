/*
 * Button that asks UserManager for a verification code and, once the reply confirms it, disables
 * itself and counts down 60 seconds in its label before enabling again. Replies reach onResponse
 * and are posted to a Handler bound to the thread that created the button, so handleMessage
 * updates the view there. requestCounter tags each request, so only the reply to the latest
 * request starts the countdown. After stop(), replies are dropped.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Toast;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.UIAction;

/**
 * 获取验证码的按钮
 */
public class GetVerifyCodeButton extends Button implements Handler.Callback,
        Response.ResponseListener {

    /**
     * Each tick writes the remaining time into the label, and onFinish restores the button's text
     * and enables it.
     */
    public class VerifyCodeTimer extends CountDownTimer {

        private TickFormatter formatter;

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setFormatter(TickFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public void onFinish() {
            setEnabled(true);
            setText(R.string.register_input_mobile_act_get_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            CharSequence format;
            if (formatter != null) {
                format = formatter.format(millisUntilFinished);
            } else {
                // The default label shows whole seconds left, e.g. 42500 ms shows 42.
                format = getContext().getString(R.string.register_input_mobile_get_verify_code_remain,
                        millisUntilFinished / 1000);
            }
            setText(format);
        }
    }

    public interface TickFormatter {
        CharSequence format(long millisUntilFinished);
    }

    private int requestCounter;
    /**
     * Set only by stop() and never cleared here; once set, replies are ignored.
     */
    private boolean stopped;

    private VerifyCodeTimer timer;
    private UserManager userManager;
    private TickFormatter tickFormatter;

    private Handler handler = new Handler(this);

    public GetVerifyCodeButton(Context context) {
        super(context);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void requestVerifyCode(String account, boolean isVoice) {
        // The lock keeps the lazy UserManager creation and the counter increment together. Voice
        // requests go to checkAccount2 and others to requestVerifyCode, each with the new counter
        // value and a WeakRefResponseListener around this button.
        synchronized(this) {
            if (userManager == null) {
                userManager = new UserManager(getContext().getApplicationContext());
            }
            if (isVoice) {
                userManager.checkAccount2(account, ++requestCounter, new WeakRefResponseListener(this));
            } else {
                userManager.requestVerifyCode(account, ++requestCounter, new WeakRefResponseListener(this));
            }
        }
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Any running timer is cancelled first so an earlier countdown stops writing the label.
     */
    public synchronized void startCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new VerifyCodeTimer(60 * 1000, 1000);
        // The formatter is read when the timer is created, so setTickFormatter affects only later
        // countdowns.
        timer.setFormatter(tickFormatter);
        timer.start();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (stopped) {
            return false;
        }
        Response response = (Response) message.obj;
        Request request = response.getRequestInfo();
        // Only request ids 0 and 9 are handled. A missing BaseResp, or one whose code is not 1,
        // shows an error and ends handling.
        switch (request.getRequestId()) {
            case 0:
            case 9: {
                BaseResp baseResp = (BaseResp) response.getData();
                if (baseResp == null || baseResp.getCode() != 1) {
                    UIAction.showResponseError(null, getContext(), response, 0);
                    return true;
                }

                UserManager.GetVerifyCodeData data = (UserManager.GetVerifyCodeData) request.getData();
                // A reply to an older request is ignored, e.g. one tagged 3 arriving after a
                // fourth request.
                if (data.getCounter() != requestCounter) {
                    break;
                }

                onVerifyCodeSent();
            }
            break;
        }
        return true;
    }

    @Override
    public void onResponse(Response response) {
        if (stopped) {
            return;
        }
        Message.obtain(handler, 0, response).sendToTarget();
    }

    /**
     * Shows the full 60 at once, before the timer's first tick replaces it.
     */
    public void onVerifyCodeSent() {
        UIAction.makeToastRes(getContext(), R.string.register_input_mobile_get_verify_code_ok,
                Toast.LENGTH_SHORT).show();
        setEnabled(false);
        int max = 60;
        setText(getContext().getString(R.string.register_input_mobile_get_verify_code_remain,
                max));
        startCountdown();
    }

    public void setTickFormatter(TickFormatter formatter) {
        tickFormatter = formatter;
    }

    public VerifyCodeTimer getTimer() {
        return timer;
    }
}
