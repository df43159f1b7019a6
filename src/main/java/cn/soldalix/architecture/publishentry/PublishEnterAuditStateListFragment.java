/*
 * Shows, for one message, a summary of audit states with a count per state, plus a keyword search
 * over the entries. The summary is requested on every onStart and arrives as request 328; picking
 * a state opens PublishEnterAuditListFragment for that state. Submitting a search switches to the
 * paged result list, which loads through loadData and arrives as request 329, with load-more
 * adding further pages. viewMode selects which of the two lists is visible, and clearing the
 * search returns to the summary.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.publishentry.card.PrefItemAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.ListResponse;
import cn.soldalix.groups.logic.transport.data.PagedResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 发布通知类消息--发布入口信息--审核状态
 */
@FragmentName(value = "PublishEnterAuditStateListFragment")
public class PublishEnterAuditStateListFragment extends TitleBarFragment implements AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener, SearchBar.SearchListener, SearchBar.SearchSubmitListener {

    @SimpleAutowire(value = "msg_id")
    private String mMsgId;

    private CategoryLogic requestHelper;

    private ListView searchListView;
    private AuditStateAdapter searchAdapter;
    private View searchContainer;
    /**
     * 0 shows the state summary; any other value shows the search results.
     */
    private int viewMode = 0;
    private String keyword;

    private MGSwipeRefreshListView listView;
    private PrefItemAdapter adapter;
    private List<PagedResponse.PagedItem> items;

    private int pageIndex = 1;
    /**
     * pageCount holds the server's has-next-page flag, starting as enabled.
     */
    private int pageCount = Constants.EnableFlag.ENABLED;

    public static final Intent buildIntent(Context context, String msgId) {
        Intent intent = createActivityIntent(context, PublishEnterAuditStateListFragment.class);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_enter_audit_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        requestHelper = new CategoryLogic(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requested in onStart rather than once, so the counts are fetched again whenever the
        // screen comes back to the front.
        requestHelper.requestParticipantSummary(mMsgId, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()){
            return;
        }
        switch (response.getRequestInfo().getRequestId()){
            case 328:
                ListResponse listResponse1 = (ListResponse) response.getData();
                if (listResponse1 != null && listResponse1.getCode() == 1){
                    List<ListResponse.KeyCount> list = listResponse1.getDatas();
                    // An empty or failed summary leaves the previous rows in place.
                    if (Utility.isNotEmpty(list)) {
                        searchAdapter.setItems(list);
                    }
                }
                break;
            case 329:
                PagedResponse listResponse = (PagedResponse) response.getData();
                if (listResponse!=null && listResponse.getCode() == 1){
                    List<PagedResponse.PagedItem> list = listResponse.getDatas();
                    if (Utility.isNotEmpty(list)){
                        // Whether to replace or append is decided by pageIndex, which loadData set
                        // to the requested page before the call. A response for page 1 replaces
                        // the list; any later page is added to items.
                        if (pageIndex==1){
                            items = list;
                            adapter.setItems(items);
                        }else {
                            items.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Afterwards pageIndex takes the page number the server reports, so the next
                    // load-more asks for the page after it.
                    pageIndex = listResponse.getCurrentPage();
                    pageCount = listResponse.getHasNextPage();
                    // Load-more stays on only while the server flags a next page and this page had
                    // entries.
                    if(Constants.EnableFlag.DISABLED.intValue() != pageCount && !Utility.isEmpty(list)) {
                        listView.setCanLoadMore(true);
                    } else {
                        listView.setCanLoadMore(false);
                    }
                    listView.finishRefresh();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadData(false);
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        loadData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Both lists send clicks here, so the list instance tells them apart.
        if(searchListView==adapterView) {
            ListResponse.KeyCount item = (ListResponse.KeyCount) adapterView.getItemAtPosition(position);
            // The state row's type filters the next list, and its key becomes that screen's title.
            startActivity(PublishEnterAuditListFragment.buildIntent(getActivity(), mMsgId, item.getType(), item.getKey()));
        }else {
            PagedResponse.PagedItem item = (PagedResponse.PagedItem) adapterView.getItemAtPosition(position);
            String url = item.getUrl();
            Intent intent = ViewWebPage.createIntent(getActivity(), null, url);
            ViewWebPage.takeToken(intent);
            startActivity(intent);
        }
    }

    @Override
    public void onSearchSubmitted(SearchBar searchBar, String text) {
        if (StringUtils.isNotBlank(text)) {
            // Paging and the shown results are reset before the new keyword is stored and loaded.
            // keyword must be set before loadData, since loadData with an empty keyword switches
            // back to the summary instead of requesting.
            pageIndex = 1;
            pageCount = Constants.EnableFlag.ENABLED;
            listView.setCanLoadMore(true);
            if(items!=null)
                items.clear();
            adapter.notifyDataSetChanged();
            switchView(1);
            this.keyword = text;
            loadData(true);
        } else {
            // A blank submission acts like clearing the search.
            onSearchCleared(searchBar);
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        switchView(0);
    }

    /**
     * 对"界面切换"的支持
     *
     * @param viewMode 切换到的 View 显示模式
     */
    public void switchView(int viewMode) {
        this.viewMode = viewMode;
        searchListView.setVisibility(this.viewMode == 0 ? View.VISIBLE : View.GONE);
        searchContainer.setVisibility(this.viewMode != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * With no keyword set, nothing is requested and the summary is shown. Otherwise a refresh asks
     * for page 1 and load-more for pageIndex + 1; for example, after the server reported page 2,
     * the next load-more requests page 3.
     */
    public void loadData(boolean showLoadingDialog){
        if (StringUtils.isEmpty(keyword)) {
            onSearchCleared(null);
        } else {
            int pagerIndex = showLoadingDialog ? 1 : pageIndex + 1;
            pageIndex = pagerIndex;
            requestHelper.requestParticipantList(mMsgId, null, keyword, pagerIndex, this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.publish_enter_audit_title);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        searchListView = (ListView) findContentView(R.id.list);
        // The fragment serves as both the search listener and the submit listener of the bar.
        SearchBar searchBar = (SearchBar) findContentView(cn.soldalix.ui.R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchBar.setUserSearchListener(this);
        searchAdapter = new AuditStateAdapter(getActivity());
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(this);
        searchContainer = findContentView(R.id.search_list_view);
        listView = (MGSwipeRefreshListView)view.findViewById(R.id.pull_list);
        // Pull-to-refresh and load-more start off; a search submission turns load-more on, and
        // each response decides whether it stays on.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        adapter = new PrefItemAdapter(getActivity());
        listView.setAdapter(adapter);
        UIAction.setEmptyListViewDefault(listView.getRefreshableView(), getActivity(), null);
    }

    public static class AuditStateAdapter extends GenericListAdapter<ListResponse.KeyCount> {

        public AuditStateAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a new row stores its two text views in a ViewHolder tag, and a
            // reused row reads them back instead of searching the layout again.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.pref_item_a, null);

                holder = new ViewHolder();
                holder.keyView = (TextView) convertView.findViewById(R.id.key);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ListResponse.KeyCount item = getItem(position);
            holder.keyView.setText(item.getKey());
            // Concatenating with an empty string turns the count into text before it is set.
            holder.valueView.setText(item.getCount() + "");
            return convertView;
        }

        public static class ViewHolder {
            public TextView keyView;
            public TextView valueView;
        }
    }
}
