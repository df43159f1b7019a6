/*
 * Binds a QQ or WeChat identity, chosen by isQQ and identified by openId, to an existing account.
 * The user enters an account and password, onClick checks them and sends the bind request, and
 * handleResponse acts on the reply. The loggingIn flag links the two sides, dropping repeat taps
 * until a response is handled. On success with toHome set it calls openMainScreenAndFinish;
 * otherwise it returns the bound nickname and id to the caller as the "text" and "msg_id" extras.
 */
package cn.soldalix.architecture.third_login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Register;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

@FragmentName("BindingThirdPartAcctFragment")
public class BindingThirdPartAcctFragment extends TitleBarFragment{

    /**
     * Created in onViewCreated from the application context and used only by the login click.
     */
    private UserManager userManager;

    @SimpleAutowire("msg_id")
    String openId;

    @SimpleAutowire("isBn")
    boolean isQQ;

    @SimpleAutowire("is_new")
    boolean toHome;

    @SimpleAutowire("extra_url")
    String headerUrl;

    /**
     * Set when a bind request is sent; cleared in isResponseHandlingEnabled and in handleResponse.
     */
    private boolean loggingIn;
    private Button loginButton;
    private EditText accountInput;
    private EditText passwordInput;
    private View accountLayout;

    /**
     * Read from the arguments in onCreate and passed only to the QQ bind call.
     */
    private String searchKeyword;

    /**
     * 新建一个BindingThirdPartAcctFragment的意图
     *
     * @param context 上下文
     * @return 绑定账号页面的意图
     */
    public static Intent createIntent(Context context, String title, String openId, String headUrl,boolean isQQ,boolean toHome) {
        // Wraps the activity intent through IntentAutowire with the values in the order openId,
        // title, headUrl, isQQ, toHome.
        return IntentAutowire.injectIntent(createActivityIntent(context, BindingThirdPartAcctFragment.class), BindingThirdPartAcctFragment.class, openId, title,headUrl,isQQ,toHome);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.binding_third_part_layout;
    }

    private void setRegisterText(TextView regView){
        String regStr = getString(R.string.regist_now);
        String text = getString(R.string.without_account, regStr);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The span runs from the first occurrence of regStr to the end of the text, so the
        // formatted string must contain regStr; a start of -1 from indexOf would make setSpan
        // throw.
        int start = text.indexOf(regStr);
        ClickableSpan spanText = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = Register.buildIntent(getActivity());
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour but drops the underline.
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(spanText, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        regView.setText(builder);
        // Without a movement method the span receives no clicks.
        regView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchKeyword = getArguments().getString("search_keyword");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.binding_v_xiao_acc);


        TextView regView = (TextView) view.findViewById(R.id.register);
        // The register link is built but kept hidden.
        regView.setVisibility(View.GONE);
        setRegisterText(regView);

        view.findViewById(R.id.window).setOnClickListener(this);
        accountLayout = view.findViewById(R.id.account_name_layout);
        accountLayout.setOnClickListener(this);
        ((ClearableEditView) accountLayout).setHideVisibility(View.INVISIBLE);
        accountInput = (EditText) accountLayout.findViewById(cn.soldalix.ui.R.id.text);

        View passwordLayout = view.findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        ((ClearableEditView) passwordLayout).setHideVisibility(View.INVISIBLE);
        passwordInput = (EditText) passwordLayout.findViewById(cn.soldalix.ui.R.id.text);
        // Masks the typed password.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        ImageView logoImg = (ImageView) view.findViewById(R.id.logo);
        ImageLoader.loadAvatarRaw(getActivity(),headerUrl,logoImg);


        userManager = new UserManager(getActivity().getApplicationContext());
    }
    /**
     * 检查设备是否连接网络
     */
    private boolean checkNetwork() {

        if (!Utility.isNetworkConnected(getActivity())) {
            showShortToastRes(R.string.network_broken_should_check);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.login) {
            // Taps are ignored while a request is in flight.
            if (loggingIn) {
                return;
            }
            if (!checkNetwork()) {
                KeyboardUtils.hideSoftInput(getActivity(), getView());
                return;
            }
            if (accountInput == null || passwordInput == null) {
                return;
            }
            // Both fields are trimmed, so input of only spaces counts as empty; for example "  "
            // fails here with the empty-account toast.
            String account = accountInput.getText().toString().trim();
            if (account.length() < 1) {
                showLongToastRes(R.string.login_hint_err_empty_account_name);
                return;
            }
            String password = passwordInput.getText().toString().trim();
            if (password.length() < 1) {
                showLongToastRes(R.string.login_hint_err_empty_password);
                return;
            }

            KeyboardUtils.hideSoftInput(getActivity(), getView());
            // Set before the request is sent, so a second tap during the call is dropped by the
            // check above.
            loggingIn = true;
            showProgress();
            if (isQQ){
                userManager.bindQQAccount(account,password,openId,searchKeyword,new WeakRefResponseListener(this));
            }else{
                userManager.bindWechat(account,password,openId,new WeakRefResponseListener(this));
            }
            showProgress(R.string.login_logining, false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        // The flag is cleared each time the base class asks, so any reply, success or not, allows
        // another login attempt.
        loggingIn = false;
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // This is the request id, not an error code; only ids 23 and 27 are handled here.
        int errorCode = response.getRequestInfo().getRequestId();
        switch (errorCode) {
            case 23: {
                dismissProgress();
                LoginResp resp = (LoginResp) response.getData();
                loggingIn = false;
                // Case 23 reads weixinUserInfo. When the code is not 1 there is no break, so
                // control goes on into case 27, which dismisses progress again, checks the code
                // again and stops.
                if(resp.getCode() == 1){
                    showLongToastRes(R.string.bind_succ);
                    if (toHome){
                        // With toHome this starts the core service and opens the main screen.
                        openMainScreenAndFinish(response);
                    }else{
                        LoginResp.WeixinUserInfo mLoginResp = resp.weixinUserInfo;
                        if (mLoginResp == null){
                            // Without user info the screen stays open and no result is set.
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("text",mLoginResp.nickName);
                        intent.putExtra("msg_id",mLoginResp.unionId);
                        setResultAndFinish(intent);
                    }
                    break;
                }
            }
            case 27: {
                dismissProgress();
                LoginResp resp = (LoginResp) response.getData();
                loggingIn = false;
                if(resp.getCode() == 1){
                    showLongToastRes(R.string.bind_succ);

                    if (toHome)
                        openMainScreenAndFinish(response);
                    else {
                        // Case 27 takes the nickname and openId from qqUserInfo.
                        LoginResp.QqUserInfo qqUserInfo = resp.qqUserInfo;
                        if (qqUserInfo == null)
                            return;
                        Intent intent = new Intent();
                        intent.putExtra("text",qqUserInfo.nickname);
                        intent.putExtra("msg_id",qqUserInfo.openId);
                        setResultAndFinish(intent);
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * The successful-bind exit when toHome is set: it starts the core
     * service, opens the main screen and closes this activity.
     */
    protected void openMainScreenAndFinish(Response response) {
        MGApp.getInstance().startCoreService();
        startActivity(MGApp.getInstance().buildMainIntent(getActivity(), true));
        getActivity().finish();
    }
}
