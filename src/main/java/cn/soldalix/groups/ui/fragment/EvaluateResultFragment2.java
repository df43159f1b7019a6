/*
 * Shows an evaluation result for a group as one list that mixes web-view rows and per-user score
 * rows. On activity creation it first fills the list from a cached ranking response, then asks
 * EvaluateManager for fresh data with the same user id and groupNumber. A successful response with
 * request id 4608 arrives in handleResponse and rebuilds the list through refreshList. The inner
 * adapter picks a row type per item: RankUser items become web-view rows whose URL is loaded
 * through a delayed Handler message, and UserIntegral items become score rows that can open a
 * detail screen. Web views that have loaded a page are tracked by the adapter and released from
 * onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.EvaluateManager;
import cn.soldalix.groups.logic.transport.data.RankingResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("StudentEvaluateResultFragment")
public class EvaluateResultFragment2 extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String contactId;

    private ListView listView;

    /**
     * Created lazily by getEvaluateResultAdapter, so the list view, refreshList and onDestroyView
     * all work on this one instance.
     */
    public EvaluateResultAdapter adapter;

    private String subTitle;

    private String groupId;

    /**
     * Read from the arguments in onCreate; it is part of both the cache file name and the server
     * query, and it is passed to the detail screen.
     */
    private String groupNumber;
    private String groupName;
    /**
     * Looked up in onViewCreated and may be null if the layout lacks it; refreshList then only
     * updates the adapter.
     */
    private View emptyView;

    /**
     * Replaces the adapter's items and toggles the empty view: a null or empty list shows it,
     * anything else hides it. It also works before the view exists, because the adapter is made on
     * demand and a null emptyView is skipped.
     */
    private void refreshList( List items) {
        EvaluateResultAdapter adp = getEvaluateResultAdapter();
        adp.setItems(items);
        adp.notifyDataSetChanged();
        if (emptyView != null) {
            if (items == null || items.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the adapter on first use with this fragment as its click listener, and returns the
     * same instance on every later call.
     */
    private EvaluateResultAdapter getEvaluateResultAdapter() {
        if (adapter == null) {
            adapter = new EvaluateResultAdapter(getActivity(), this);
        }
        return adapter;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pref_sub_list_view, container, false);
        return view;
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; isAdded skips it then, because
        // getActivity would no longer give a usable activity.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 4608: {
                    RankingResp resp = (RankingResp) response.getData();
                    // Only a code of 1 counts as success; any other code, or no data, shows the
                    // response error through UIAction and leaves the list unchanged.
                    if (resp != null && resp.getCode() == 1) {
                        List<RankingResp.RankUser> rankUsers = resp.getRankUsers();
                        List<RankingResp.UserIntegral> userIntegrals = resp.getUserIntegrals();
                        // Rows are built in a fixed order: summary URL, result-evaluation URL,
                        // rank users, then user integrals. For example, a summary, no result
                        // evaluation, two rank users and three integrals give six rows: positions
                        // 0 to 2 are web views and 3 to 5 are score rows.
                        List items = new ArrayList();

                        String summary = resp.getSummary();
                        String resultEvaluate = resp.getResultEvaluate();
                        if (!StringUtils.isEmpty(summary)) {
                            // The summary is wrapped in a RankUser so the adapter treats it as a
                            // web-view row and loads it as that row's URL.
                            RankingResp.RankUser rankUser = new RankingResp.RankUser();
                            rankUser.setUrl(summary);
                            items.add(rankUser);
                        }

                        if (!StringUtils.isEmpty(resultEvaluate)) {
                            RankingResp.RankUser rankUser = new RankingResp.RankUser();
                            rankUser.setUrl(resultEvaluate);
                            items.add(rankUser);
                        }

                        if (rankUsers != null && !rankUsers.isEmpty()) {
                            items.addAll(rankUsers);
                        }
                        if (userIntegrals != null && !userIntegrals.isEmpty()) {
                            items.addAll(userIntegrals);
                        }
                        refreshList( items);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                // Every other request id goes to the base class.
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Opens the detail screen for one user, passing the user id as a string, the user's name and
     * this fragment's groupNumber field.
     */
    protected void openEvaluateDetail(String groupId, String groupNumber, RankingResp.UserIntegral userIntegral) {
        Intent intent = NormalActivity.createEvaluateDetailIntent(getActivity(), String.valueOf(userIntegral.getUserId()), userIntegral.getName(), this.groupNumber);
        startActivity(intent);
    }

    protected String getTitle() {
        return getString(R.string.evaluation_result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache file name is built from the same user id, groupNumber and encourage_summary
        // key that the server query below uses.
        String un = getUserId2();
        String cachedInfo = EvaluateManager.buildFileName(un, "encourage_summary", groupNumber, null);

        RankingResp resp = Utility.loadCacheJson(getActivity(), un, cachedInfo, RankingResp.class);
        // A cached response is shown only if it loads and has code 1; otherwise the list stays
        // empty until the server answers.
        if (resp != null && resp.getCode() == 1) {
            List<RankingResp.RankUser> rankUsers = resp.getRankUsers();
            List<RankingResp.UserIntegral> userIntegrals = resp.getUserIntegrals();
            List items = new ArrayList();

            String summary = resp.getSummary();
            String resultEvaluate = resp.getResultEvaluate();
            if (!StringUtils.isEmpty(summary)) {
                RankingResp.RankUser rankUser = new RankingResp.RankUser();
                rankUser.setUrl(summary);
            }

            if (!StringUtils.isEmpty(resultEvaluate)) {
                RankingResp.RankUser rankUser = new RankingResp.RankUser();
                rankUser.setUrl(resultEvaluate);
                items.add(rankUser);
            }

            if (rankUsers != null && !rankUsers.isEmpty()) {
                items.addAll(rankUsers);
            }
            if (userIntegrals != null && !userIntegrals.isEmpty()) {
                items.addAll(userIntegrals);
            }
            refreshList( items);
        }


        // The fresh query is sent after the cache step, so a successful response handled in
        // handleResponse replaces any cached rows through refreshList.
        initHandler();
        EvaluateManager mm = new EvaluateManager(getActivity());
        mm.queryEncourageSummary(un, groupNumber, "encourage_summary", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        // Only the back button in the title bar is handled.
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, or getArguments returns null here;
        // a missing key leaves its field null.
        Bundle args = getArguments();
        contactId = args.getString("contact_id");
        subTitle = args.getString("sub_title");
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getEvaluateResultAdapter may create a fresh adapter here, so the null check never fails. A new
        // adapter has no web views and returns at once.
        EvaluateResultAdapter adapter = getEvaluateResultAdapter();
        if (adapter != null) {
            adapter.releaseWebViews();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on header rows are ignored; the header count is subtracted only for this check.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        // The cast relies on isEnabled, which makes only UserIntegral rows clickable in the
        // ListView.
        RankingResp.UserIntegral item = (RankingResp.UserIntegral) parent.getItemAtPosition(position);
        // Opens details only when the item has a user id and its isClick value equals the ENABLED
        // flag as a string; this is the same test that shows the arrow in the row.
        if (item != null && item.getUserId() != null && String.valueOf(Constants.EnableFlag.ENABLED).equals(item.getIsClick()) ) {
            openEvaluateDetail(groupId, groupNumber, item);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitle(this, getTitle());
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The fragment is the item-click listener here and is also passed to the adapter as the
        // button click listener.
        listView.setAdapter(getEvaluateResultAdapter());
        emptyView = view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            UIAction.setEmptyIcon(emptyView, R.drawable.ico_evaluation);
            UIAction.setEmptyTextRes(emptyView, R.string.empty_evaluate_title);
        }

    }


    /**
     * Uses two row layouts: type 1 for UserIntegral items and type 0, a web view, for everything
     * else. Each row keeps a WebViewHolder or a SummaryItemHolder in its view tag so that recycled
     * rows skip the lookups.
     */
    public class EvaluateResultAdapter extends GenericListAdapter {

        private View.OnClickListener clickListener;
        // Web views are loaded with a short delay so the list can lay out first
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The delayed message may run after the fragment is detached; isAdded skips the
                // load then.
                if (isAdded()) {
                    switch (msg.what) {
                        case 1:
                            LoadUrlMessage loadMsg = (LoadUrlMessage) msg.obj;
                            MGWebView wv = loadMsg.getWebView();
                            // Recycled rows reuse the same web view, so each one is recorded only
                            // once, and releaseWebViews destroys each one a single time.
                            if (webViews == null) {
                                webViews = new ArrayList<MGWebView>();
                            }
                            if (!webViews.contains(wv)) {
                                webViews.add(wv);
                            }
                            wv.loadUrl(loadMsg.getUrl());
                            break;
                    }
                }
                return false;
            }
        });

        /**
         * 所有的webView
         */
        private ArrayList<MGWebView> webViews;

        public EvaluateResultAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.context = context;
            this.clickListener = clickListener;
        }



        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns, 0 and 1, so that ListView
            // recycles a row only into a row of the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = getItem(position);
            return obj instanceof RankingResp.UserIntegral ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only score rows are enabled, so web-view rows cannot be selected or clicked.
            return 1 == getItemViewType(position);
        }

        @Override
        public View createItemView(int position, View view, ViewGroup parent) {
            WebViewHolder holder;
            switch (getItemViewType(position)) {
                case 0:
                    // A new web-view row gets its client and settings once; a recycled row keeps
                    // them and only loads a new URL.
                    if (view == null) {
                        view = getInflater().inflate(R.layout.evaluate_webview, parent,false);
                        holder = new WebViewHolder();
                        holder.webView = (MGWebView) view.findViewById(R.id.webview);
                        holder.webView.setWebViewClient(new EvaluateWebViewClient());
                        WebSettings webSetting = holder.webView.getSettings();
                        webSetting.setJavaScriptEnabled(true);
                        webSetting.setSupportZoom(true);
                        webSetting.setUseWideViewPort(true);
                        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                        webSetting.setLoadWithOverviewMode(true);
                        // LOAD_NO_CACHE makes every page load come from the network rather than
                        // from the web view cache.
                        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        if (clickListener != null && holder.button != null) {
                            // The holder's button is never assigned from the layout, so these
                            // button calls are skipped while it is null.
                            holder.button.setOnClickListener(clickListener);
                        }
                        view.setTag(holder);
                    } else {
                        holder = (WebViewHolder) view.getTag();
                    }
                    // Both the summary wrappers and the server's rank users reach this case as
                    // RankUser, and their getUrl value is what gets loaded.
                    RankingResp.RankUser item = (RankingResp.RankUser) getItem(position);

                    // The load is posted 200 ms later instead of run at once. If a recycled row is
                    // bound again before then, both queued loads run on the same web view in
                    // order, and the later URL is the one left showing.
                    LoadUrlMessage loadMsg = new LoadUrlMessage();
                    loadMsg.setWebView(holder.webView);
                    loadMsg.setUrl(item.getUrl());
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = loadMsg;
                    handler.sendMessageDelayed(msg, 200);

                    if (holder.button != null) {
                        holder.button.setTag(item);
                        if (StringUtils.isEmpty(item.getUserId())) {
                            holder.button.setVisibility(View.GONE);
                        } else {
                            holder.button.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                case 1:
                    SummaryItemHolder summaryItemHolder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.evaluate_summary_item, parent, false);
                        summaryItemHolder = new SummaryItemHolder();
                        summaryItemHolder.key = (TextView) view.findViewById(R.id.key);
                        summaryItemHolder.value = (TextView) view.findViewById(R.id.value);
                        summaryItemHolder.arrow = (ImageView) view.findViewById(R.id.arrow);
                        summaryItemHolder.number = (TextView) view.findViewById(R.id.number);
                        summaryItemHolder.icon = (ImageView) view.findViewById(R.id.icon);
                        view.setTag(summaryItemHolder);

                    } else {
                        summaryItemHolder = (SummaryItemHolder) view.getTag();
                    }
                    RankingResp.UserIntegral userIntegral = (RankingResp.UserIntegral) getItem(position);
                    // The rank is turned into text with String.valueOf; nullToEmpty keeps null
                    // names and extensions from reaching the text views.
                    summaryItemHolder.number.setText(StringUtils.nullToEmpty(String.valueOf(userIntegral.getRank())));
                    summaryItemHolder.key.setText(StringUtils.nullToEmpty(userIntegral.getName()));
                    summaryItemHolder.value.setText(StringUtils.nullToEmpty(userIntegral.getExtension()));
                    ImageDisplayUtils.displayImage(summaryItemHolder.icon, userIntegral.getAvatar());
                    // The arrow appears only for the items that onItemClick will open.
                    if (String.valueOf(Constants.EnableFlag.ENABLED).equals(userIntegral.getIsClick())) {
                        summaryItemHolder.arrow.setVisibility(View.VISIBLE);
                    } else {
                        summaryItemHolder.arrow.setVisibility(View.GONE);
                    }
                    break;
            }
            return view;
        }


        /**
         * 释放WebView。
         */
        public void releaseWebViews() {
            if (webViews == null || webViews.isEmpty()) {
                return;
            }

            // Cache and history are cleared only when DNS query is enabled in the settings; every
            // tracked web view is hidden and destroyed either way.
            final boolean enableDNSQuery = AppConfig.Settings.isDnsQueryEnabled();
            for (MGWebView webView : webViews
                    ) {
                if (enableDNSQuery) {
                    webView.clearCache(true);
                    webView.clearHistory();
                }
                webView.setVisibility(View.GONE);
                webView.destroy();
                webView.destroyDrawingCache();
            }
        }

        /**
         * Carries the web view and its URL from createItemView to the handler callback.
         */
        private class LoadUrlMessage {
            private MGWebView webView;
            private String url;

            public MGWebView getWebView() {
                return webView;
            }

            public void setWebView(MGWebView webView) {
                this.webView = webView;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }

        private class EvaluateWebViewClient extends MGWebView.PageWebViewClient {

            public EvaluateWebViewClient() {
            }

            @Override
            public void onPageError(MGWebView view, int errorCode, String description, String failingUrl) {
                super.onPageError(view, errorCode, description, failingUrl);
                view.loadUrl("about:blank");
            }

            @Override
            public void onPageFinishedHook(MGWebView view, String url) {
                super.onPageFinishedHook(view, url);
            }

            @Override
            public boolean shouldOverrideUrl(MGWebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrl(view, url);
            }
        }

        public class WebViewHolder {
            MGWebView webView;
            Button button;
        }

        public class SummaryItemHolder {
            TextView key;
            TextView value;
            ImageView arrow;
            TextView number;
            ImageView icon;
        }
    }

}
