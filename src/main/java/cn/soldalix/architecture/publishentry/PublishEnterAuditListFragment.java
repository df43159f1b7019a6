/*
 * Shows a paged list of entries for one message, filtered by one audit state. Pages load through
 * CategoryLogic and arrive in handleResponse under request id 329. The list only grows by
 * load-more; pull-to-refresh is turned off. A broadcast receiver registered for audit state
 * changes drops an entry when it moves to a different state, and is unregistered in onDestroy.
 * Tapping an entry opens its url in a web page.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.architecture.publishentry.card.PrefItemAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.PagedResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 发布通知类消息--发布入口信息--审核状态

 */
@FragmentName(value = "PublishEnterAuditListFragment")
public class PublishEnterAuditListFragment extends TitleBarFragment implements AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {

    /**
     * The three autowired fields come from the extras written by buildIntent under the same keys.
     */
    @SimpleAutowire(value = "msg_id")
    private String mMsgId;

    @SimpleAutowire(value = "type")
    private String mAuditStateType;

    @SimpleAutowire(value = "title")
    private String mAuditStateName;

    private MGSwipeRefreshListView listView;
    private PrefItemAdapter adapter;
    private CategoryLogic requestHelper;
    private View emptyView;

    /**
     * pageIndex holds the last page the server reported; pageCount holds the server's
     * has-next-page flag, not a page total.
     */
    private int pageIndex = 1;
    private int pageCount;

    private List<PagedResponse.PagedItem> items;
    private MGReceiver receiver;

    public static final Intent buildIntent(Context context, String msgId, String type, String name) {
        Intent intent = createActivityIntent(context, PublishEnterAuditListFragment.class);
        intent.putExtra("title",name);
        intent.putExtra("type", type);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pref_pull_list_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        requestHelper = new CategoryLogic(getActivity());
        // The first load happens here, after requestHelper exists, since loadData uses it.
        loadData(true);

        receiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int flag) {
                // Broadcasts can arrive after the fragment is detached; the isAdded check skips
                // them then.
                if(PublishEnterAuditListFragment.this.isAdded()) {
                    String dstType = intent.getStringExtra("status");
                    String msgId = intent.getStringExtra("extension_json");

                    List<PagedResponse.PagedItem> list = adapter.getItems();
                    if (Utility.isNotEmpty(list)) {
                        for (PagedResponse.PagedItem item : list) {
                            // An entry is removed only when its value matches the broadcast's id
                            // and the new status differs from this list's state. The loop breaks
                            // right after removing, because continuing a for-each over a list that
                            // was just changed would throw ConcurrentModificationException.
                            if (item.getValue().equals(msgId) && !mAuditStateType.equals(dstType)) {
                                list.remove(item);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }

            }
        }, "action_audit_state_change");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        // Responses arriving after the fragment is detached are ignored, since the views may be
        // gone.
        if (!isAdded()){
            return;
        }
        switch (response.getRequestInfo().getRequestId()){
            case 329:
                PagedResponse pagedResponse = (PagedResponse) response.getData();
                if (pagedResponse!=null && pagedResponse.getCode() == 1){
                    List<PagedResponse.PagedItem> list = pagedResponse.getDatas();
                    if (Utility.isNotEmpty(list)) {
                        // Page 1 replaces the list; later pages are appended to items and the
                        // adapter is told to redraw.
                        if (pagedResponse.getCurrentPage() == 1) {
                            items = list;
                            adapter.setItems(items);
                        } else {
                            items.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The next load-more asks for the page after the one the server returns here.
                    pageIndex = pagedResponse.getCurrentPage();
                    pageCount = pagedResponse.getHasNextPage();
                    // Load-more stays on only while the server says there is a next page and this
                    // page was not empty. For example, a page of 10 entries with the flag set
                    // enables it, while an empty page turns it off and marks the list as having no
                    // more.
                    if(Constants.EnableFlag.DISABLED.intValue() != pageCount && !Utility.isEmpty(list)) {
                        listView.setCanLoadMore(true);
                    } else {
                        listView.setCanLoadMore(false);
                        listView.setNoMore(null);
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
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops broadcasts reaching a destroyed fragment; the field is cleared
        // so a second call does nothing.
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Header rows shift positions, so the header count is subtracted and taps on headers are
        // ignored.
        int headCnt = ((ListView) adapterView).getHeaderViewsCount();
        if (adapterView instanceof ListView && position - headCnt < 0)
            return;
        PagedResponse.PagedItem item = adapter.getItem(position - headCnt);
        String url = item.getUrl();
        Intent intent = ViewWebPage.createIntent(getActivity(), null, url);
        ViewWebPage.takeToken(intent);
        startActivity(intent);
    }

    public void loadData(boolean showLoadingDialog){
        // A refresh starts again from page 1; load-more asks for the page after pageIndex.
        int pagerIndex = showLoadingDialog ? 1 : pageIndex + 1;
        requestHelper.requestCategoryByCode(mMsgId, mAuditStateType, pagerIndex, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(mAuditStateName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (MGSwipeRefreshListView) findContentView(R.id.pull_list);
        emptyView = findContentView(R.id.empty_view);
        adapter = new PrefItemAdapter(getActivity());
        listView.setAdapter(adapter);
        // Pull-to-refresh and load-more start off; load-more is enabled by handleResponse once a
        // page shows that more exist.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        UIAction.setEmptyListViewDefault(listView.getRefreshableView(), getActivity(), null);
    }
}
