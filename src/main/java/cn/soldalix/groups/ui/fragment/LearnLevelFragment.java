/*
 * Shows a student's study report as a server web page inside a web view. onViewCreated sets up the
 * title bar and the web view, and onActivityCreated, which runs after it, formats the report URL
 * from contactId and groupNumber and loads it with clientId and tokenId headers. A clickable item
 * that opens a search screen for the group is wired up but hidden, and the web view is destroyed
 * in onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.HashMap;
import java.util.Map;

/**
 * 学习情况
 */
@FragmentName("StudentLearnLevelFragment")
public class LearnLevelFragment extends BaseResponseFragment implements View.OnClickListener {

    private String contactId;

    private String contactName;

    private String groupNumber;

    private MGWebView webView;

    /**
     * Formats the report path with contactId as the first placeholder and groupNumber as the
     * groupId query value.
     */
    private String getUrl() {
        return ServerUrls.formatUrl("/rest/reportcard/report/studies/%1$s?groupId=%2$s",
                contactId, groupNumber);
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_learn_level, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String url = getUrl();
        // Nothing is loaded when formatUrl returns an empty URL.
        if (!StringUtils.isEmpty(url)) {
            // The headers send the app's client id and the current user's alias as tokenId with
            // the page request.
            Map<String, String> extraHeaders = new HashMap<String, String>(3);
            String clientId = MGApp.getClientId(getActivity());
            String tokenId = UserInfo.getInstance().getAlias();
            extraHeaders.put("clientId", clientId);
            extraHeaders.put("tokenId", tokenId);
            webView.loadUrl(url, extraHeaders);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.item:{
                // Gets the group row through updateLsToCanceled for this user; if it returns null,
                // nothing opens.
                ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),ProviderUris.Group2.uri,groupNumber,getUserId2());
                if (group!=null){
                    SearchMessageFragment.SearchOptions so = new SearchMessageFragment.SearchOptions(group.getGId(), group.getNumber(), group.getType(), group.getName(),contactId);
                    so.setMode(2);
                    so.setType("1003");
                    so.setContactName(contactName);
                    so.setTitle(getString(R.string.student_grade_detail));
                    startActivity(SearchMessage.createIntentWithOptions(getActivity(), so));
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; a missing key leaves its field null.
        Bundle args = getArguments();
        contactId = args.getString("contact_id");
        contactName = args.getString("contact_name");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view may never have been created, so webView can still be null here.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.student_info_learning_level);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        webView = (MGWebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new LearnLevelWebViewClient());
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSetting.setLoadWithOverviewMode(true);
        View item = view.findViewById(R.id.item);
        item.setOnClickListener(this);
        // The item has a listener but is hidden, so the item branch of onClick runs only if the
        // item is made visible.
        item.setVisibility(View.GONE);
    }

    private class LearnLevelWebViewClient extends MGWebView.PageWebViewClient {

        public LearnLevelWebViewClient() {
        }

        @Override
        public void onPageError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.onPageError(view, errorCode, description, failingUrl);
            // On a page error, a script empties the page body instead of leaving the error page
            // shown.
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            // Loads the URL in the fragment's own web view, then defers to the base client for the
            // return value.
            webView.loadUrl(url);
            return super.shouldOverrideUrl(view, url);
        }

    }
}
