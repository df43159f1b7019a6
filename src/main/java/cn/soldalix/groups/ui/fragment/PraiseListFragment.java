/*
 * Shows the users who praised one message as a pull-to-refresh avatar grid. The message id and
 * group number come from the fragment arguments. onActivityCreated first fills the grid from a
 * cached RankingResp2 and then asks VShowManager for the live list. handleResponse either restarts
 * or extends praiseList from each reply. Pulling down reloads from the start, pulling up asks for
 * more while the last reply flagged another page, and a content observer on the message URI
 * triggers the same reload as a pull-down through the handler.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.VShowManager;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.RankingResp2;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ScrollableHelper;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示点赞（九宫格）
 */
@FragmentName("ShowMessagePraiseFragment")
public class PraiseListFragment extends BaseResponseFragment
        implements Handler.Callback,
        AdapterView.OnItemClickListener ,
        ScrollableHelper.MemberClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Message whose praises are listed; read from the "msg_id" argument in onCreate and used for
     * the observer URI, the cache key and every request.
     */
    private String msgId;
    private PraiseAdapter adapter;
    /**
     * Bound to this fragment's handleMessage, so messages posted to it, including those caused by
     * messageObserver, run on the looper of the thread that created the fragment.
     */
    private Handler handler = new Handler(this);
    private VShowManager praiseLoader;
    /**
     * Non-null only while registered; the null check in registerMessageObserver keeps a second
     * call from adding a second observer.
     */
    private ContentChangeObserver messageObserver;
    private String groupNumber;
    private View emptyView;
    private PullToRefreshGridView gridView;
    /**
     * Praises accumulated across pages. After setItems the adapter holds this same list object, so
     * addAll here changes what the grid shows once notifyDataSetChanged runs.
     */
    private List<Praise> praiseList;
    private String listType;
    /**
     * Copied from the last successful reply's has-next-page value; pull-up loads more only when it
     * equals Constants.EnableFlag.ENABLED.
     */
    private Integer nextCursor;
    /**
     * Taken from the reply's current page, with 0 when absent, and passed back as the cursor
     * argument of the next pull-up request; 0 blocks pull-up loading.
     */
    private Integer totalCount;

    @Override
    public View getScrollableView() {
        return gridView.getRefreshableView();
    }

    /**
     * 注册消息修改的监听器
     */
    private void registerMessageObserver(String msgId) {
        final ContentResolver resolver = getActivity().getContentResolver();
        // Watches the message URI and its descendants (second argument true). The observer is
        // given the handler and code 1, which handleMessage answers with a pull-down reload.
        // groupNumber is already set here, because onCreate runs before onViewCreated.
        if (messageObserver == null) {
            messageObserver = new ContentChangeObserver(handler, 1);
            resolver.registerContentObserver(MessageManager.getMessageUri(groupNumber, msgId), true,
                    messageObserver);
        }
    }

    /**
     * 注销消息修改的监听器
     */
    private void unregisterMessageObserver() {

        if (messageObserver != null) {
            final ContentResolver resolver = getActivity().getContentResolver();
            resolver.unregisterContentObserver(messageObserver);
            // Cleared so that onViewCreated can register again when the view is rebuilt.
            messageObserver = null;
        }
    }

    private VShowManager getPraiseLoader() {
        if (praiseLoader == null) {
            praiseLoader = new VShowManager(getActivity().getApplicationContext());
        }
        return praiseLoader;
    }

    private PraiseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PraiseAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_praise_grid, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity() returns null and
        // the views below are no longer in use.
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
        case 9222:{
            RankingResp2 resp = (RankingResp2) response.getData();
            // On a missing reply or one with a code other than 1, the error is shown and the
            // spinner stopped, while praiseList and the paging state stay as they were.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(),response,0);
                if (gridView.isRefreshing()) {
                    gridView.onRefreshComplete();
                }
                return;
            }
            VShowManager.VShowParams params=(VShowManager.VShowParams) r.getData();
            // The praise type carried in the request parameters decides whether this is a first
            // page. Null counts as 0, and 0 starts a new list, so the reply replaces the earlier
            // items instead of being appended. Example: with 12 shown praises, a reply of 8 under
            // 0 leaves just those 8.
            Integer nextPage = Integer.valueOf(params.getPraiseType() == null ? 0 : params.getPraiseType());
            if (nextPage == 0) {
                praiseList = new ArrayList<Praise>();
            }
            if (gridView.isRefreshing()) {
                gridView.onRefreshComplete();
            }
            nextCursor=resp.getHasNextPage();
            // Example: a reply with current page 3 and has-next-page ENABLED lets the next pull-up
            // request with cursor 3; a null current page stores 0 and stops pull-up.
            totalCount = resp.getCurrentPage() == null ? 0 : resp.getCurrentPage();

            List<Praise> datas = resp.getDatas();
            if (datas != null && !datas.isEmpty()) {
                // praiseList can still be null here when a non-first page arrives before any
                // first-page reply has succeeded.
                if (praiseList == null) {
                    praiseList = new ArrayList<Praise>();
                }
                praiseList.addAll(datas);
                // A non-empty page turns on pull-up so another page can be asked for; an empty
                // page leaves pull-down only, which ends loading more.
                if (gridView.getMode() != PullToRefreshBase.Mode.BOTH) {
                    gridView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                if (gridView.getMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            PraiseAdapter ra = getAdapter();
            // Set again on every reply, because a first page creates a new list object that the
            // adapter would otherwise not see.
            ra.setItems(praiseList);
            ra.notifyDataSetChanged();
            // 根据是否有数据切换空白页
            if (praiseList != null && !praiseList.isEmpty()) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            break;
        }
        default:
            super.handleResponse(response);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Passes null as the cursor and true as the flag, where pull-up passes totalCount and
        // false; this is the same call onActivityCreated makes.
        initHandler();
        getPraiseLoader().getPraiseList(msgId, getUserId2(), null, listType, true,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Loads the next page only when the last reply gave a positive current page and flagged
        // another page. Otherwise the spinner is stopped at once so the gesture does not hang.
        // Example: totalCount 2 and nextCursor ENABLED request with cursor 2.
        if ((totalCount > 0) && (nextCursor != null) && (nextCursor.equals(Constants.EnableFlag.ENABLED))) {
            initHandler();
            getPraiseLoader().getPraiseList(msgId, getUserId2(), totalCount, listType, false,
                    new WeakRefResponseListener(this));
        }else {
            if (gridView.isRefreshing()) {
                gridView.onRefreshComplete();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // Code 1 is the one messageObserver was created with, so a change to the message
            // reloads the praises from the start.
            onPullDownToRefresh(gridView);
            break;
        }
        // Returning false leaves the message unconsumed, so the Handler's own handleMessage still
        // runs.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fixed here and reused by both the cache key and each request, so the cached and live
        // lists are of the same kind.
        listType= "praxis_list";
        String key = VShowManager.buildVShowFileKey(null, null, getUserId2(), null, msgId, null, listType);
        // The cached reply for this user, message and list type fills the grid before the network
        // answers. It goes straight into the adapter, not into praiseList, so the first live
        // first-page reply replaces it.
        RankingResp2 resp2 = Utility.loadCacheJson(getActivity(), getUserId2(), key,RankingResp2.class);
        if (resp2 != null && resp2.getCode() == 1) {
            PraiseAdapter ra = getAdapter();
            ra.setItems(resp2.getDatas());
            ra.notifyDataSetChanged();
            // emptyView is already set, because onViewCreated runs before onActivityCreated.
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        initHandler();
        getPraiseLoader().getPraiseList(msgId, getUserId2(), null, listType, true,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is dereferenced without a null check, so these arguments must be supplied.
        // Both values are read here, before onViewCreated uses them.
        groupNumber = args.getString("group_number");
        msgId = args.getString("msg_id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so the observer lives exactly as long as
        // the view.
        unregisterMessageObserver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.grid);
        gridView.getRefreshableView().setOnItemClickListener(this);
        gridView.setOnRefreshListener(this);
        gridView.setEmptyHeaderLayout(false);
        gridView.setAdapter(getAdapter());
        registerMessageObserver(msgId);
        // 引入空白页
        emptyView = view.findViewById(R.id.empty_view);
        // Starts visible until the cache or a reply shows that there are praises.
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Grid adapter over a list it keeps without copying, so callers call notifyDataSetChanged
     * after changing that list. A null list shows an empty grid.
     */
    public class PraiseAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Praise> items;

        public PraiseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<Praise> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PraiseViewHolder praiseViewHolder;
            // Inflates the cell and caches its child views in a holder on first use; recycled
            // cells take the holder from their tag. The user flag is hidden once at inflation and
            // never shown by this adapter.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.read_member_grid_item, parent, false);
                praiseViewHolder = new PraiseViewHolder();
                convertView.setTag(praiseViewHolder);
                praiseViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                praiseViewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
                praiseViewHolder.userFlag = (ImageView) convertView.findViewById(R.id.user_flag);
                praiseViewHolder.userFlag.setVisibility(View.GONE);
            } else {
                praiseViewHolder = (PraiseViewHolder) convertView.getTag();
            }

            Praise praise = (Praise) getItem(position);
            if (praise != null) {
                praiseViewHolder.nameText.setText(StringUtils.nullToEmpty(praise.getName()));
                ImageDisplayUtils.displayAvatar(praiseViewHolder.icon, praise.getAvatar());
            } else {
                praiseViewHolder.nameText.setText("");
                ImageDisplayUtils.cancelDisplay(praiseViewHolder.icon);
                praiseViewHolder.icon.setImageResource(R.drawable.ic_avatar_def_2);
            }
            return convertView;
        }

        public class PraiseViewHolder {
            public ImageView icon;
            public TextView nameText;
            public ImageView userFlag;
        }
    }
}
