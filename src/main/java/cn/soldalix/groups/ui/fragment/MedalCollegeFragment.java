/*
 * Shows a medal summary for one contact in one group: a web page loaded from a summary URL, shown
 * above a grid of per-category statistics. onCreate reads the contact, group and time range from
 * the arguments, and onViewCreated binds and configures the grid and the web view.
 * onActivityCreated then calls loadSummary, which loads the page, fills the grid from cached JSON
 * when there is any, and requests fresh statistics. handleResponse passes a successful reply to
 * setMedalMembers, which owns the single MedalAdapter shared with the grid. The title's back
 * button leaves the screen, and its right button opens a message search for the contact within the
 * group.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.ItemStatisticsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.RoundImageView;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 勋章汇总展示列表
 * <p>
 * <p/>
 * 使用参数:
 * {@link #contactId}        - 联系人id
 * {@link #contactName}      - 联系人名称
 * {@link #groupNumber}      - 热点组编号
 * {@link #queryTime}        - 查询时间
 * {@link #startTime}        - 开始时间
 * {@link #endTime}          - 结束时间
 */
@FragmentName("MedalCollegeFragment")
public class MedalCollegeFragment extends BaseResponseFragment implements View.OnClickListener {
    /**
     * 联系人id
     */
    protected String contactId;

    /**
     * 联系人姓名
     */
    protected String contactName;

    /**
     * 热点组编号
     */
    protected String groupNumber;

    /**
     * 开始时间
     */
    protected String startTime;

    /**
     * 结束的时间
     */
    protected String endTime;

    /**
     * 查询时间
     */
    protected String queryTime;

    /**
     * 群类型
     * 值为 18 时按班级汇总
     */
    protected String groupType;

    /**
     * 汇总网页展示容器
     */
    private MGWebView webView;

    /**
     * 汇总表格grid
     */
    protected MemberGridExtGridView memberGrid;

    /**
     * 勋章成员适配器
     */
    private MedalAdapter adapter;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.medal_college, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and returning here avoids calling
        // getActivity() or touching views that no longer exist.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 2061:
                ItemStatisticsResp r = (ItemStatisticsResp) response.getData();
                // A missing body or any code other than 1 is reported through showResponseError,
                // and whatever the grid already shows, such as cached data, stays as it is.
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                setMedalMembers(r.getItemStatistics());
                break;
            default:
                // Request ids not handled here go to the base class.
                super.handleResponse(response);
        }
    }

    /**
     * 加载汇总数据
     *
     * @param groupNumber 热点组编号
     */
    protected void loadSummary(String groupNumber) {
        // With no group number nothing happens: no page load, no cache read and no request.
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        // The key for the cached JSON is derived from both the contact id and the group number.
        String key = SchoolClassLogic.collegeKey(contactId, groupNumber);
        StringBuilder builder = new StringBuilder();
        // In both path templates the group number fills the first slot and the contact id the
        // second.
        if ("18".equals(groupType)) {
            builder.append(ServerUrls.formatUrl("/rest/evaluation/summary/classgroup/%1$s/%2$s", groupNumber, contactId));
        } else {
            builder.append(ServerUrls.formatUrl("/rest/evaluation/summary/%1$s/%2$s", groupNumber, contactId));
        }
        // Query parameters are added only for non-empty times, and each one is followed by '&'.
        // For example, startTime=100 with endTime=200 builds "?startTime=100&endTime=200&", and
        // startTime=100 alone builds "?startTime=100&".
        if (!StringUtils.isEmpty(startTime) || !StringUtils.isEmpty(endTime)) {
            builder.append("?");
            if (!StringUtils.isEmpty(startTime)) {
                builder.append("startTime=").append(startTime).append("&");
            }
            if (!StringUtils.isEmpty(endTime)) {
                builder.append("endTime=").append(endTime).append("&");
            }
            // At least one parameter was appended inside this branch, so the character removed
            // here is always the trailing '&'.
            builder = builder.deleteCharAt(builder.length() - 1);
        }
        String url = builder.toString();
        // findViewById can return null, so the web view is checked before use here, the same way
        // onViewCreated checks it.
        if (webView != null) {
            webView.loadUrl(url);
        }
        // Cached statistics with code 1 fill the grid at once, before the network reply arrives. A
        // later successful reply replaces them through setMedalMembers.
        ItemStatisticsResp response = Utility.loadCacheJson(getActivity(), getUserId2(), key, ItemStatisticsResp.class);
        if (response != null && response.getCode() == 1) {
            setMedalMembers(response.getItemStatistics());
        }

        // initHandler runs before the request is sent. The request wraps this fragment in a
        // WeakRefResponseListener and sends queryTime along with the start and end times.
        initHandler();
        SchoolClassLogic logic = new SchoolClassLogic(getActivity());
        logic.getMedalCollege(getUserId2(), groupNumber, contactId, startTime, endTime, queryTime,
                new WeakRefResponseListener(this));
    }

    /**
     * 更新表格数据
     *
     * @param members 所有的成员
     */
    protected synchronized void setMedalMembers(List<ItemStatisticsResp.ItemStatistic> members) {
        // The first call creates the adapter and hands it to the grid; later calls reuse it, swap
        // in the new list and refresh the grid. Both the cache path and the reply path call this
        // method. memberGrid must already be bound, and onViewCreated does that before
        // onActivityCreated starts loading.
        if (adapter == null) {
            adapter = new MedalAdapter(getActivity());
            adapter.setData(members);
            memberGrid.setMembers(adapter);
        } else {
            adapter.setData(members);
            memberGrid.refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onViewCreated, so the grid and the web view are already bound
        // when loadSummary runs.
        loadSummary(groupNumber);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // Looks up the stored group record for groupNumber and the current user. If no record
            // is found, the click does nothing.
            ContentQueries.GroupInfo2 gi2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                    ProviderUris.Group2.uri, groupNumber, getUserId2());
            if (gi2 != null) {
                // The search options carry the group's id, number, type and name plus the contact
                // id. Search type 2 and message type "1005" are passed through unchanged.
                SearchMessageFragment.SearchOptions searchOptions = new SearchMessageFragment.SearchOptions(
                        gi2.getGId(), gi2.getNumber(), gi2.getType(), gi2.getName(), contactId);
                searchOptions.setSearchType(2);
                searchOptions.setMessageType("1005");
                searchOptions.setContactName(contactName);
                startActivity(SearchMessage.createIntentWithOptions(
                        getActivity(), searchOptions));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        contactId = bundle.getString("contact_id");
        groupNumber = bundle.getString("group_number");
        contactName = bundle.getString("contact_name");
        if (bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }
        // "time" seeds startTime, but "start_time" is read later and wins when both keys are
        // present. For example, time="t1" with start_time="t2" gives startTime "t2" and queryTime
        // "t1".
        if (bundle.containsKey("time")) {
            startTime = bundle.getString("time");
        }

        if (bundle.containsKey("end_time")) {
            endTime = bundle.getString("end_time");
        }
        if (bundle.containsKey("start_time")) {
            startTime = bundle.getString("start_time");
        }

        if (bundle.containsKey("time")) {
            queryTime = bundle.getString("time");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Cache and history are cleared only when the app option asks for it, but the view is
            // always hidden and destroyed.
            if (AppConfig.Options.shouldClearWebCache()) {
                webView.clearCache(true);
                webView.clearHistory();
            }
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView.destroyDrawingCache();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.medal_wall_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.evaluate_list, this);
        memberGrid = (MemberGridExtGridView) view.findViewById(R.id.grid);
        memberGrid.setInScrollContainer(true);

        webView = (MGWebView) view.findViewById(R.id.webview);
        if (webView != null) {
            // MedalWebViewClient handles page errors and link navigation for this view.
            webView.setWebViewClient(new MedalWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);

            //设置自适应屏幕，两者合用
            webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);   //支持内容重新布局

            //缩放操作
            webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
            // LOAD_NO_CACHE makes every load go to the network, so the summary page is not served
            // from the web cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * <p>网页代理</p>
     */
    private class MedalWebViewClient extends MGWebView.PageWebViewClient {

        public MedalWebViewClient() {
        }


        @Override
        public void onPageError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.onPageError(view, errorCode, description, failingUrl);
            // After a page error, the body is emptied through a javascript: URL so the failed
            // page's content does not stay on screen.
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        @Override
        public void onPageFinishedHook(MGWebView view, String url) {
            super.onPageFinishedHook(view, url);
        }

        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            // Links are loaded in this same web view, and then the base implementation's result is
            // returned.
            view.loadUrl(url);
            return super.shouldOverrideUrl(view, url);
        }
    }

    /**
     * 勋章成员适配器
     */
    public static class MedalAdapter extends MemberItemBase {

        /**
         * 布局装载器
         */
        private LayoutInflater inflater;

        /**
         * The context is kept to format the count string in getView.
         */
        private Context context;

        /**
         * 勋章信息
         */
        private List<ItemStatisticsResp.ItemStatistic> items;

        public MedalAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public Object getItem(int position) {
            return getMedal(position);
        }

        /**
         * 设置数据
         *
         * @param members 勋章数据
         */
        public void setData(List<ItemStatisticsResp.ItemStatistic> members) {
            // The list is stored by reference, not copied, so later changes the caller makes to it
            // appear on the next refresh.
            this.items = members;
        }

        /**
         * 获取数量
         */
        @Override
        public int getCount() {
            // A null list reports zero items.
            return items != null ? items.size() : 0;
        }

        /**
         * 获取勋章数据
         *
         * @param position 数据索引
         * @return 对应数据索引位置的勋章
         */
        public ItemStatisticsResp.ItemStatistic getMedal(int position) {
            // Indexes the list directly, so callers must keep position below getCount().
            return items.get(position);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflates with the adapter's own inflater, not the one passed in. The holder is
                // stored as the view's tag so that recycled views skip the findViewById calls.
                convertView = this.inflater.inflate(R.layout.evaluate_wall_item, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.icon = (RoundImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.smallIcon = (ImageView) convertView.findViewById(R.id.small_icon);
                // The default small icon is set only at first inflation; displayEvaluation then
                // shows the category logo in the same view.
                viewHolder.smallIcon.setImageResource(R.drawable.ic_evaluation_def);
                viewHolder.count = (TextView) convertView.findViewById(R.id.count);
                viewHolder.value = (TextView) convertView.findViewById(R.id.value);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ItemStatisticsResp.ItemStatistic medal = getMedal(position);
            if (medal != null) {
                String head = medal.getCategoryLogo();
                viewHolder.name.setText(StringUtils.nullToEmpty(medal.getCategoryName()));
                ImageDisplayUtils.displayEvaluation(viewHolder.smallIcon, head);
                // Visibility is set both ways because a recycled row may arrive in either state.
                if (StringUtils.isEmpty(medal.getValue())) {
                    viewHolder.value.setVisibility(View.GONE);
                } else {
                    viewHolder.value.setVisibility(View.VISIBLE);
                }
                viewHolder.value.setText(StringUtils.nullToEmpty(medal.getValue()));
                // A null count clears the text instead of formatting it, so a recycled row does
                // not keep an earlier count.
                if (medal.getCount() == null) {
                    viewHolder.count.setText("");
                } else {
                    viewHolder.count.setText(context.getString(R.string.medal_count_fmt, medal.getCount()));
                }

            } else {
                // For a null entry the name is cleared and the round icon, which only this branch
                // uses, is given an empty logo.
                viewHolder.name.setText("");
                ImageDisplayUtils.displayEvaluation(viewHolder.icon, "");
            }

            return convertView;
        }

        /**
         * Caches the child views of one row so getView can reuse them.
         */
        class ViewHolder {
            ImageView smallIcon;
            RoundImageView icon;
            TextView name;
            TextView value;
            TextView count;
        }

    }

}
