/*
 * Hosts the evaluation-result screen: a stack of web pages above a tab pager with a results tab
 * and a members tab. Its tabs are built once, after the first global layout, when the view width
 * is known. The results tab is an EvaluateResultFragment owned by this fragment. It pushes
 * RankUser summaries into showSummaries, which recycles the old page views and inflates or reuses
 * one WebView page per summary. Every WebView is kept in webViews, so the back button can step
 * back through page history and onDestroyView can destroy each one. Page scripts talk back through
 * one shared JsInterface, whose messages open contact screens in handleMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.logic.transport.data.RankingResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.CryptoUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评价记录
 */
@FragmentName(value = "EvaluateResultTabFragment")
public class EvaluateResultTabFragment extends BaseResponseFragment implements Handler.Callback,
        View.OnClickListener {

    /** 班级或者群组 ID */
    private String contactId;

    /** 说明 */
    private String subTitle;

    private String groupId;

    private String groupNumber;

    private String groupName;

    private PagerSlidingTabStrip tabs;

    private ExtendViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    private String[] tabTitles;

    private ScrollView scrollView;

    /**
     * Holds each WebView that has been loaded, without duplicates, even after its page is moved
     * into recycledViews.
     */
    private ArrayList<MGWebView> webViews;

    private LinearLayout webContainer;

    /**
     * Page views taken out of webContainer by recycleViews. addResultPage takes them back from the
     * front before inflating new ones.
     */
    private ArrayList<View> recycledViews;


    /**
     * 设置页签控件
     *
     * @param winWidth 当前控件的宽度
     */
    private void setupTabs(int winWidth) {
        tabs.setAllCaps(false); // 不使用全大写英文字母
        tabs.setShouldExpand(false); // 不平分宽度

        tabs.setDrawLine(false); // 表示不要画页签分割线
        Resources r = getResources();
        tabs.setIndicatorColor(r.getColor(R.color.tab_line_color));
        tabs.setIndicatorHeight(r.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabs.setTabTextSelectColor(r.getColor(R.color.tab_line_color));
        tabs.setTextColor(r.getColor(R.color.second_text_color));
        tabs.setTextSize(r.getDimensionPixelSize(R.dimen.ts_30));

        // The title array must not be empty. For example, a width of 720 with two titles gives
        // tabs 360 pixels wide.
        int columns = tabTitles.length;
        int tabW = winWidth / columns;
        tabs.setTabWidth(tabW);
    }

    /**
     * 设置可以左右滑动的页面
     *
     * @param bundle Fragment的参数
     */
    private void setupViewPager(Bundle bundle) {
        ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();

        // Both tabs get the same arguments bundle. Only the results tab gets this fragment as
        // owner, with type "person", so its summaries arrive in showSummaries.
        EvaluateResultFragment evaluateResultFragment = FragmentFactory.newInstance(
                EvaluateResultFragment.class, bundle);
        evaluateResultFragment.setOwner(this, "person"); // 传入归属者
        tabFragments.add(evaluateResultFragment);
        EvaluateResultUserFragment i = FragmentFactory.newInstance(EvaluateResultUserFragment.class, bundle);
        tabFragments.add(i);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabFragments, tabTitles);
        // The pager adapter is attached only on API 9 and above. The tab strip is bound to the
        // pager either way.
        if (Build.VERSION.SDK_INT >= 9) {
            viewPager.setAdapter(pagerAdapter);
        }
        tabs.setViewPager(viewPager);
    }

    private void addResultPage(RankingResp.RankUser result) {
        View v = null;
        // A reused view already has the JS interface and web settings, so only a new inflated view
        // is configured below.
        if (recycledViews != null && !recycledViews.isEmpty()) {
            v = recycledViews.remove(0); // 如果有可以重用的就重用
        }
        if (v == null) {
            v = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_webview, webContainer, false);
            MGWebView webView = (MGWebView) v.findViewById(R.id.webview);
            // One JsInterface, built on a handler that calls back into this fragment with message
            // 1, is shared by every page.
            if (jsInterface == null) {
                jsInterface = new MGWebView.JsInterface(new Handler(this), 1);
            }
            webView.addJavascriptInterface(jsInterface, "jsObj");
            Utility.configureWebView(webView, getActivity());
        }

        String url = result.getUrl();
        MGWebView webView = (MGWebView) v.findViewById(R.id.webview);
        // A relative URL is turned into a full server URL. The full URL is then used for the
        // header check and the load below.
        if (!url.startsWith("http")) {
            url = ServerUrls.buildUrl(url);
            webView.loadUrl(result.getUrl());
        }

        // Only summary URLs get extra headers: the client id, the group number when set, and the
        // tokenId.
        if (url.contains("rcd-assessSummary")) {
            HashMap<String, String> headers = new HashMap<String, String>(3);
            headers.put("clientId", MGApp.getClientId(getActivity()));
            UserInfo userInfo = UserInfo.getInstance();
            String tokenId = userInfo.getAlias();
            if (!StringUtils.isEmpty(tokenId)) {
                String sign = userInfo.getSchool();
                String userSign = userInfo.getEffectiveAvatarUrl();
                if (!StringUtils.isEmpty(sign) || !StringUtils.isEmpty(userSign)) {
                    try {
                        // The tokenId header is added only when CryptoUtils.hash of the URL host
                        // matches one of the two stored user values. Any exception during this
                        // check is logged, and the page loads without the token.
                        String digest = CryptoUtils.hash(Uri.parse(url).getHost());
                        if (digest != null && ((!StringUtils.isEmpty(sign) && CryptoUtils.matches(digest, sign)) ||
                                (!StringUtils.isEmpty(userSign) && CryptoUtils.matches(digest, userSign)))) {
                            headers.put("tokenId", tokenId);
                        }
                    } catch (Exception e) {
                        FileLogger.logError("EvaluateResultTabFragment", "loadUrl error", e);
                    }
                }
            }
            if (groupNumber != null) {
                headers.put("groupId", groupNumber);
            }
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
        if (webViews == null) {
            webViews = new ArrayList<MGWebView>();
        }
        // A reused page holds the same WebView, so the contains check stops it from being listed
        // twice.
        if (!webViews.contains(webView)) {
            webViews.add(webView);
        }
        // The button carries its RankUser as the tag. It is hidden for page-only entries, which
        // have no user id.
        Button convertBtn = (Button) v.findViewById(R.id.evaluate_covert);
        convertBtn.setOnClickListener(this);
        convertBtn.setTag(result);
        if (StringUtils.isEmpty(result.getUserId())) {
            convertBtn.setVisibility(View.GONE);
        } else {
            convertBtn.setVisibility(View.VISIBLE);
        }
        webContainer.addView(v);
    }

    /**
     * Always removes child 0 until the container is empty, so the recycled list keeps the
     * on-screen order for reuse.
     */
    private void recycleViews() {
        while (webContainer.getChildCount() > 0) {
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            View child = webContainer.getChildAt(0);
            recycledViews.add(child);
            webContainer.removeViewAt(0);
        }
    }

    /**
     * 创建 View
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment.
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_result, container, false);
    }

    /**
     * Synchronized so that two summary pushes cannot mix their pages. The old pages are always
     * recycled first, so a null or empty list leaves the container empty.
     */
    public synchronized void showSummaries(List<RankingResp.RankUser> summaries) {
        recycleViews();
        if (summaries == null || summaries.isEmpty()) {
            return;
        }
        for (RankingResp.RankUser u : summaries) {
            addResultPage(u);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles JsInterface messages. Only CommandData with status "assess_summary" acts, by
        // opening a contact screen for its sender.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1: {
                Object o = msg.obj;
                if (o != null) {
                    CommandData cd = (CommandData) o;
                    String code = cd.getStatus();
                    if (!StringUtils.isEmpty(code) && "assess_summary".equals(code)) {
                        String senderId = cd.getUserId();
                        String name = cd.getTitle();
                        String group = cd.getGroupId();
                        Intent intent = NormalActivity.createContactIntent(getActivity(), senderId, name, groupNumber);
                        // A non-empty group id rebuilds the intent for the same user and adds
                        // group type "18".
                        if (!StringUtils.isEmpty(group)) {
                            intent = NormalActivity.createContactIntent(getActivity(), cd.getUserId(), name, groupNumber);
                            NormalActivity.putGroupType(intent, "18");
                        }
                        // The time and end time are added as extras only when they are non-empty.
                        String winTime = cd.getTime();
                        String allWinTime = cd.getEndTime();
                        if (!StringUtils.isEmpty(winTime)) {
                            intent.putExtra("time", winTime);
                        }
                        if (!StringUtils.isEmpty(allWinTime)) {
                            intent.putExtra("end_time", allWinTime);
                        }
                        startActivity(intent);
                    }
                }
                break;
            }
        }
        // Returns false in every case, including after it handles message 1.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button first steps back in the first listed WebView that has history. Only when
        // none has history does it close the screen.
        if (id == R.id.title_left_img_btn) {
            if (webViews != null && !webViews.isEmpty()) {
                for (MGWebView webView : webViews) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return;
                    }
                }
            }
            getActivity().onBackPressed();
            return;
        } else if (id == R.id.evaluate_covert) {
            RankingResp.RankUser rankUser = (RankingResp.RankUser) v.getTag();
            // Opens a contact-group screen for the user on this page's button. Page-only entries
            // have no user id and do nothing.
            if (rankUser != null) {
                if (rankUser.getUserId() != null) {
                    startActivity(NormalActivity.createContactGroupIntent(getActivity(), String.valueOf(rankUser.getUserId()),
                            rankUser.getName(), groupId, groupNumber));
                }
            }
        } else if (id == R.id.title_right_btn) {
            // Needs a group number. The group row returned from the content provider sets up a
            // search of message type "1005" in search mode 2.
            if (!StringUtils.isEmpty(groupNumber)) {
                ContentQueries.GroupInfo2 groupInfo =  ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                        ProviderUris.Group2.uri, groupNumber, getUserId2());
                if (groupInfo != null) {
                    SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupInfo.getGId(),
                            groupInfo.getNumber(), groupInfo.getType(), groupInfo.getName());
                    params.setSearchMode(2);
                    params.setMessageType("1005");
                    startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
                }
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle, because the keys are read with no null check.
        Bundle bundle = getArguments();
        contactId = bundle.getString("contact_id");
        subTitle = bundle.getString("sub_title");
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebViews are hidden and destroyed when the view goes away, and both lists are
        // dropped. A later view therefore starts with no pages to reuse.
        if (recycledViews != null) {
            recycledViews.clear();
            recycledViews = null;
        }
        if (webViews != null && !webViews.isEmpty()) {
            for (MGWebView webView : webViews) {
                webView.setVisibility(View.GONE);
                webView.destroy();
            }
            webViews.clear();
            webViews = null;
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.teacher_evaluate_result_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setRightButton(view, R.string.evaluate_record_title, this);

        webContainer = (LinearLayout) view.findViewById(R.id.root_view);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The tab strip is hidden and the pager left invisible. Neither is changed again here.
        tabs.setVisibility(View.GONE);

        viewPager = (ExtendViewPager) view.findViewById(R.id.view_pager);
        viewPager.setVisibility(View.INVISIBLE);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        tabTitles = getResources().getStringArray(R.array.evaluate_result_tab_title);

        // 设置标签
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                int winWidth = view.getWidth();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setupTabs(winWidth);
                setupViewPager(getArguments());
            }
        });
    }

    /**
     * Created lazily by addResultPage and shared by all of its WebViews.
     */
    private MGWebView.JsInterface jsInterface;
}
