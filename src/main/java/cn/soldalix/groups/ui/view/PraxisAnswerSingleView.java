/*
 * Shows one exercise's answer in a web view, with a button that toggles the answer open or closed.
 * Once the layout is inflated, onFinishInflate looks up the web view and the button, configures
 * the web view and routes button clicks to onClick. Each click flips the opened flag, restyles the
 * button for the new state and reports the stored praxisId and that state to the listener.
 * releaseWebView hides and destroys the web view when the owner is done with it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

public class PraxisAnswerSingleView extends LinearLayout implements View.OnClickListener {

    private MGWebView webView;
    private View praxisValuesView;
    private Button openButton;
    private LinearLayout valuesView;
    private String praxisId;
    private OnOpenChangeListener listener;
    /**
     * Starts false, so the first click takes the opened branch.
     */
    private boolean opened = false;

    public PraxisAnswerSingleView(Context context) {
        super(context);
    }

    public PraxisAnswerSingleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisAnswerSingleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PraxisAnswerSingleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void releaseWebView() {
        // The null check covers a call made before onFinishInflate has found the web view.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener the click is ignored entirely, so the flag and the button style stay
        // as they are.
        if (id == R.id.btn_open && listener != null) {
            opened = !opened;
            if (opened) {
                openButton.setTextColor(getResources().getColor(R.color.white));
                UIAction.setBackgroundKeepPadding(openButton, R.drawable.bg_footer_btn);
                openButton.setText(R.string.un_open_single_praxis);
                listener.onOpenChanged(praxisId, true);
            } else {
                Context context = getContext();
                // The default link color is replaced by the user's link color only when a user
                // exists and has a non-empty theme color.
                int linkBtnColor = context.getResources().getColor(R.color.link_text);
                UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                    linkBtnColor = userInfo.getLinkTextColor(context);
                }
                UIAction.setBackgroundKeepPadding(openButton, R.drawable.bg_empty_btn);
                openButton.setTextColor(linkBtnColor);
                openButton.setText(R.string.open_single_praxis);
                listener.onOpenChanged(praxisId, false);
            }
        }
    }

    /**
     * Web client for the answer page: a failed load has its body emptied, and a followed link is
     * loaded into this same view.
     */
    private class AnswerWebViewClient extends MGWebView.PageWebViewClient {

        public AnswerWebViewClient() {

        }

        @Override
        public void onPageError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.onPageError(view, errorCode, description, failingUrl);
            // Runs a script that clears the body, so the failed page shows nothing; this relies on
            // the JavaScript setting enabled in onFinishInflate.
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        @Override
        public void onPageFinishedHook(MGWebView view, String url) {
            super.onPageFinishedHook(view, url);
        }

        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            // The link is loaded here before the superclass decides the return value.
            view.loadUrl(url);
            return super.shouldOverrideUrl(view, url);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must hold an MGWebView with id webview and a Button with id
        // btn_open; otherwise the casts or the later calls fail.
        webView = (MGWebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new MGWebView.PageChromeClient());

        webView.setWebViewClient(new AnswerWebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // A wide viewport together with overview mode lays the page out at its own width and then
        // fits it to the screen.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        // Every load goes to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        openButton = (Button) findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);
        praxisValuesView = findViewById(R.id.praxis_values);
        valuesView = (LinearLayout) findViewById(R.id.values);
    }

    public interface OnOpenChangeListener {
        void onOpenChanged(String praxisId, boolean open);
    }
}
