/*
 * Base screen for a course introduction that subclasses extend. onCreate reads the title, group
 * fields, message type, subtitle and isBn flag from the fragment arguments. onViewCreated then
 * sets the title bar, the web view and two hidden action buttons. onActivityCreated asks
 * ThirdPartAppRequests for the detail of messageType. handleResponse hands a response with request
 * id 16129 to onSynopsisLoaded, which is empty here, as are all four click hooks, so a subclass
 * decides what is shown and what the buttons do.
 */
package cn.soldalix.architecture.comm_curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ThirdPartAppRequests;
import cn.soldalix.groups.logic.transport.data.AppDetailResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 课程简介界面
 */
@FragmentName(value = "BaseCurriculumSynopsisFragment")
public class BaseCurriculumSynopsisFragment extends TitleBarFragment {

    protected String title;//标题
    /**
     * groupNumber through msgId are set once in onCreate from the arguments, and this class never
     * changes them; messageType is the key sent with the detail request.
     */
    protected String groupNumber;
    protected String messageType;
    protected String groupId;
    protected String groupType;
    protected String groupName;
    protected String msgId;
    /**
     * The web view, the two buttons, indexView and subTitleView stay null until onViewCreated
     * looks them up.
     */
    protected MGWebView webView;//网页
    protected String subTitle;//子标题
    protected Button freeReadButton;
    protected Button subscribeButton;
    protected View indexView;
    protected View subTitleView;

    /**
     * Each value is stored under the key onCreate reads. sub_title and isBn are not written here,
     * so without another source onCreate gets null and false for them, and the subtitle is then
     * hidden.
     */
    public static Intent newIntent(Context context, String title, String groupNumber, String messageType,
                                   String groupId, String groupType, String groupName, String msgId, Class clazz) {
        Intent intent = createActivityIntent(context, clazz);
        intent.putExtra("title", title);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_id",groupId);
        intent.putExtra("group_type",groupType);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id",msgId);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.synopsis_layout;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 16129 is handled here: its data is cast to AppDetailResp and passed to
        // onSynopsisLoaded. Every other id goes to the superclass.
        switch (response.getRequestInfo().getRequestId()){
            case 16129:
                AppDetailResp detail = (AppDetailResp) response.getData();
                onSynopsisLoaded(detail);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    //课程详情加载完成回调
    protected void onSynopsisLoaded(final AppDetailResp synopsis) {

    }

    /**
     * Called from onActivityCreated, after onCreate has set messageType. initHandler runs before
     * the request is built, and the request helper gets the application context rather than the
     * activity.
     */
    protected void loadSynopsis() {
        initHandler();
        ThirdPartAppRequests bDetailLogic = new ThirdPartAppRequests(getActivity().getApplicationContext());
        bDetailLogic.getAppDetail(messageType,new WeakRefResponseListener(this));
    }

    protected void setupWebView(MGWebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        Utility.configWebView(webView);
        Utility.enableHardwareAccelerated(getActivity());
    }

    //网页客户端
    @NonNull
    protected MGWebView.PageWebViewClient createWebViewClient() {
        // Subclasses can override these two factories to change page handling; onViewCreated
        // installs whatever they return before setupWebView applies the settings.
        return new MGWebView.PageWebViewClient();
    }

    @NonNull
    protected MGWebView.PageChromeClient createChromeClient() {
        return new MGWebView.PageChromeClient();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so the web view and buttons already exist by the time any
        // loaded detail reaches onSynopsisLoaded.
        loadSynopsis();
    }

    @Override
    public void onClick(View v) {
        // Each known id goes to its own overridable hook; any other id goes to the superclass.
        int id = v.getId();

        if (id == R.id.title_right_img_btn) {
            onTitleRightImgClick(v);
        } else if (id == R.id.title_right_btn) {
            onTitleRightClick(v);
        } else if (id == R.id.free_read) {
            onFreeReadClick(v);
        } else if (id == R.id.subscribe) {
            onSubscribeClick(v);
        } else {
            super.onClick(v);
        }
    }

    protected void onTitleRightImgClick(View view) {

    }

    protected void onTitleRightClick(View v) {
    }

    //免费阅读回调
    protected void onFreeReadClick(View v){

    }

    //购买课程回调
    protected void onSubscribeClick(View view) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
        groupId = bundle.getString("group_id");
        groupType = bundle.getString("group_type");
        groupName = bundle.getString("group_name");
        msgId = bundle.getString("msg_id");

        // getBoolean returns false when the key is absent.
        isBnEnabled = bundle.getBoolean("isBn");
        subTitle = bundle.getString("sub_title");
    }

    /**
     * It is assigned only in onCreate, from a primitive boolean, so it is non-null once onCreate
     * has run.
     */
    protected Boolean isBnEnabled;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));

        subTitleView = view.findViewById(R.id.sub_title_text);

        // With no subtitle, the subtitle view is removed and the title view gets CENTER_IN_PARENT
        // so it sits in the middle. The cast assumes the title's parent is a RelativeLayout.
        if (StringUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.GONE);
            TextView titleView = (TextView) view.findViewById(R.id.title_text);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView.setLayoutParams(rlp);
        } else {
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
        }

        // The clients come from the overridable factories and are set before setupWebView changes
        // the settings.
        webView = (MGWebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
        setupWebView(webView);

        freeReadButton = (Button) view.findViewById(R.id.free_read);
        // Both buttons start hidden and send their clicks to onClick. This class never shows them,
        // so a subclass has to, for example in onSynopsisLoaded.
        freeReadButton.setVisibility(View.GONE);
        freeReadButton.setOnClickListener(this);

        subscribeButton = (Button) view.findViewById(R.id.subscribe);
        subscribeButton.setVisibility(View.GONE);
        subscribeButton.setOnClickListener(this);

        indexView = view.findViewById(R.id.index);

    }
}
