/*
 * Shows the client groups that sit under one parent group, with an in-memory search box and a
 * footer that shows the count. onCreate reads the group arguments and onViewCreated builds the
 * list with the search bar as its header. onActivityCreated then sends a network request for the
 * client list, passing a stored timestamp, and starts loader 1. That loader reads clients and
 * their member names from the content provider and reloads whenever the observed tables change.
 * Each result goes through onLoadFinished into showClients, and network replies arrive in
 * handleResponse, which only handles the error and empty cases.
 */
package cn.soldalix.architecture.crm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.CrmTimestampStore;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ListLoader;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MessageQueryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BackgroundListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.holder.NewsViewHolder;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * CRM - 客户群列表
 */
@FragmentName("CRMClientListFragment")
public class ClientListFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener, SearchBar.SearchListener {

    /**
     * Keys for the fragment arguments that onCreate reads into groupId, groupNumber, groupName and
     * appName.
     */
    private static final String ARG_GROUP_ID = "group_id";
    private static final String ARG_GROUP_NUMBER = "group_number";
    private static final String ARG_GROUP_NAME = "group_name";
    private static final String ARG_APP_NAME = "app_name";

    /**
     * Sends the client-list request in onActivityCreated; its reply arrives in handleResponse
     * under request id 3846.
     */
    private CRMManager clientRequest;
    /**
     * Full, unfiltered loader result; filterClients searches it and onSearchCleared puts it back
     * into the adapter.
     */
    private ArrayList<ClientCursorLoader.ClientEntry> clients;

    /**
     * True only while the first fetch runs, which is when no stored timestamp exists; it keeps
     * showClients from showing the empty view before the network reply has come.
     */
    private boolean loading;

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String appName;

    private ClientListAdapter adapter;
    private MGSwipeRefreshListView listView;
    private View emptyView;

    private SearchBar searchBar;
    /**
     * Set while the adapter shows a filtered list, so that showClients can filter fresh loader
     * data again instead of replacing the results.
     */
    private boolean searching;

    /**
     * Footer label that showClients fills with the client count; footerView is hidden while a
     * search is active.
     */
    private TextView tipText;
    private View footerView;

    /**
     * Keeps a client if the word appears in its name, member names or members, all case-sensitive,
     * or in its pinyin ignoring case. For example, "ab" matches pinyin "ABC" but not name "ABC".
     * Each client is added at most once because every match continues to the next client. Returns
     * null, not an empty list, when no clients are loaded.
     */
    private ArrayList<ClientCursorLoader.ClientEntry> filterClients(String word) {
        ArrayList<ClientCursorLoader.ClientEntry> list = null;
        if (clients != null && !clients.isEmpty()) {
            list = new ArrayList<>();
            String lcWord = word.toLowerCase();
            for (ClientCursorLoader.ClientEntry client : clients) {
                String name = client.getName();
                if (name != null) {
                    if (name.contains(word)) {
                        list.add(client);
                        continue;
                    }
                }

                String py = client.getPinyin();
                if (py != null) {
                    if (py.toLowerCase().contains(lcWord)) {
                        list.add(client);
                        continue;
                    }
                }

                String memberNames = client.getMemberNames();
                if (memberNames != null) {
                    if (memberNames.contains(word)) {
                        list.add(client);
                        continue;
                    }
                }

                String members = client.getMembers();
                if (members != null) {
                    if (members.contains(word)) {
                        list.add(client);
                    }
                }
            }
        }
        return list;
    }

    /**
     * The first call creates the adapter and attaches it to the list. Later calls reuse the
     * adapter and only swap its items and notify it.
     */
    private void showClients( ArrayList<ClientCursorLoader.ClientEntry> list)
    {
            if(adapter==null){
                adapter = new ClientListAdapter(getActivity());
                adapter.setItems(list);
                listView.getRefreshableView().setAdapter(adapter);
            }else{
                // When new data arrives during a non-empty search, the search is rerun on the
                // refreshed clients field and the method returns early, so the filter, the search
                // text and the current visibility are kept.
                if (list != null && !list.isEmpty() && searching) {
                    String word = searchBar.getEditText().getText().toString();
                    if (word.length() > 0) {
                        onSearchTextChanged(searchBar, word);
                        return;
                    }
                }

                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            }
            // Any other path ends the search and clears the search text, so the list shows exactly
            // what was passed in.
            searching = false;
            searchBar.getEditText().setText("");

            // An empty list hides the list. The empty view appears only once loading is false;
            // otherwise handleResponse shows it after the first fetch ends.
            if (list == null || list.isEmpty()) {
                if (!loading) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                listView.setVisibility(View.GONE);
            } else {
                tipText.setText(getString(R.string.crm_client_count_fmt,list.size()));
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
    }

    /**
     * The tip row is wrapped in a LinearLayout and added as a non-selectable footer. Only the
     * inner row is kept as footerView, so hiding it during a search hides the content while the
     * wrapper stays in the list. Must run after listView is assigned.
     */
    private void addFooter() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout footer = new LinearLayout(getActivity());
        View footerView2 = inflater.inflate(R.layout.list_tip, footer, false);
        this.tipText = (TextView) footerView2.findViewById(R.id.tip);
        footerView2.findViewById(R.id.arrow).setVisibility(View.GONE);
        footer.addView(footerView2);
        listView.getRefreshableView().addFooterView(footer, null, false);
        this.footerView = footerView2;
    }


    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crm_client_list, container, false);
        return view;
    }

    /**
     * 数据回调
     * @param response 网络访问响应
     */
    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and the code below needs getActivity
        // and the views.
        if (!isAdded())return;
        switch (response.getRequestInfo().getRequestId()) {
            // Reply to the client-list request. Clients come from the loader, not from this data,
            // so only the error and the first-load empty state are handled here.
            case 3846:{
                dismissProgress();
                GroupClientsResp data = (GroupClientsResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(ClientListFragment.this, getActivity(),
                            response, 0);
                }
                // The first load has ended. If the loader has still produced nothing, the empty
                // view that showClients held back is shown now, and loading is cleared so later
                // empty results show it directly.
                if (loading) {
                    if (clients == null || clients.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    loading = false;
                }
                break;
            }
            // Reply to the summary request sent from onClick. The returned ts value becomes the
            // mid parameter of a report URL, which opens in a web page with the button's own
            // title.
            case 1045: {
                MessageQueryResp resp = (MessageQueryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Long miId = resp.getTs();
                    if (miId != null) {
                        String url = ServerUrls.formatUrl("/rest/message/report?userId=%1$s&mid=%2$s", getUserId2(), String.valueOf(miId));
                        Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.search_message_summary), url);
                        startActivity(intent);
                    }
                } else {
                    UIAction.showResponseError(ClientListFragment.this, getActivity(),
                            response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 清除搜索框内容
     */
    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // The full list is restored only if a filter was applied, because the adapter already
        // holds clients otherwise.
        if (searching && adapter != null) {
            adapter.setItems(clients);
            adapter.notifyDataSetChanged();
        }
        this.searching = false;
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索框内容改变时回调
     */
    @Override
    public void onSearchTextChanged(SearchBar searchBar, String word) {
        // Filtering runs only once the adapter exists. Before the first load, searching is still
        // set, so showClients will apply the word when data arrives.
        this.searching = true;
        if (adapter != null) {
            ArrayList<ClientCursorLoader.ClientEntry> clients = filterClients(word);
            adapter.setItems(clients);
            adapter.notifyDataSetChanged();
        }
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called before the request that is sent with this fragment as a weak listener.
        this.initHandler();
        String userId = getUserId2();
        // The stored timestamp for this group and user is sent as since. A value below 1 means
        // nothing was fetched before, so the progress dialog and the loading state are used until
        // handleResponse ends them.
        long since = CrmTimestampStore.getTimestamp(getActivity(), groupNumber, userId);
        clientRequest = new CRMManager(getActivity().getApplicationContext());
        clientRequest.getClientListByGroupNumber(groupNumber,since,userId,
                new WeakRefResponseListener(this));
        if(since<1){
            loading = true;
            showProgress(R.string.loading_data, true);
        }

        // Started after the request so that the local data, if any, fills the list while the
        // network fetch runs; the results arrive in onLoadFinished under id 1.
        getLoaderManager().initLoader(1, null, this);
    }


    @Override
    public void onClick(View clickView) {
        int id = clickView.getId();
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            Intent intent = CreateGroup.newIntent(getActivity());
            // groupId must hold a decimal number here, since Long.parseLong throws for null or
            // non-numeric text.
            CreateGroup.putParentInfo(intent, Long.parseLong(groupId), groupName);
            CreateGroup.putParentGroupNumber(intent,groupNumber);
            startActivity(intent);
        } else if (id == R.id.title_right_btn) {
            // Set up again before the summary request, as in onActivityCreated, since its reply
            // also comes through handleResponse.
            this.initHandler();
            MessageManager.getInstance(getActivity().getApplicationContext()).getMessageByMid(groupNumber, "1062", getUserId2(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        // Without arguments all four fields stay null; groupNumber and groupId are passed to the
        // request and the loader unchecked.
        if (data != null) {
            groupId = data.getString(ARG_GROUP_ID);
            groupNumber = data.getString(ARG_GROUP_NUMBER);
            groupName = data.getString(ARG_GROUP_NAME);
            appName = data.getString(ARG_APP_NAME);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only one loader, id 1, is ever started, so the id is not checked.
        return new ClientCursorLoader(getActivity(), groupId, getUserId2());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loader 1 is dropped with the view; onActivityCreated starts it again for a new view.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // parent.getItemAtPosition accounts for the search-bar header and the footer, so
            // positions line up with adapter items. Header and footer positions give null, which
            // the check skips.
            ClientCursorLoader.ClientEntry client = (ClientCursorLoader.ClientEntry)
                    parent.getItemAtPosition(position);
            if (client != null) {
                startActivity(NormalActivity.createCrmClientIntent(getActivity(),client.getId(),
                        client.getNumber(), client.getName(),groupNumber));
            }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        switch (loader.getId()) {
            case 1: {
                // The loader returns ArrayList<ClientEntry> from loadInBackground, so this
                // unchecked cast holds.
                clients = (ArrayList<ClientCursorLoader.ClientEntry>) data;
                showClients(clients);

            }

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 标题栏
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(appName));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(getView(),R.string.search_message_summary,this);

        // 搜索框
        searchBar = (SearchBar)view.findViewById(cn.soldalix.ui.R.id.search_bar);
        searchBar.setOnSearchListener(this);

        // A ListView header needs AbsListView.LayoutParams and no other parent, so the search bar
        // layout is taken out of the page and re-added as a non-selectable header that scrolls
        // with the items.
        View searchBarLayout = view.findViewById(R.id.search_bar_layout);
        ViewGroup parent = (ViewGroup) searchBarLayout.getParent();
        parent.removeView(searchBarLayout);
        searchBarLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        listView = (MGSwipeRefreshListView) view.findViewById(R.id.list);
        listView.getRefreshableView().addHeaderView(searchBarLayout, null, false);
        listView.setOnItemClickListener(this);
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        // Stays hidden until showClients has data to show.
        listView.setVisibility(View.GONE);
        UIAction.hideKeyboardOnRefreshScroll(listView, searchBar.getEditText());

        addFooter();

        // Assigned last, yet before any loader or network callback can reach showClients or
        // handleResponse.
        emptyView = view.findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.crm_client_list_empty_text);

    }

    /**
     * Binds each client to the shared notification row layout, with a circular logo.
     */
    private class ClientListAdapter extends BackgroundListAdapter<ClientCursorLoader.ClientEntry> {

        private LayoutInflater inflater;
        private DisplayImageOptions imageOptions;

        public ClientListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        protected int getBackgroundRes(int position) {
            // The last row uses a background without a divider; all other rows use the list item
            // background.
            return (position == getCount() - 1) ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_notify_list_item;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ClientItemHolder holder;
            // Recycles rows through a holder stored in the view tag, so findViewById runs only
            // when a row is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notify_list_item, parent, false);
                holder = new ClientItemHolder();
                convertView.setTag(holder);

                holder.bindViews(convertView);
                holder.numberView = (NotifyNumberView) convertView.findViewById(R.id.notify_num);
                holder.numberView.setGravity(Gravity.TOP | Gravity.RIGHT);

            } else {
                holder = (ClientItemHolder) convertView.getTag();
            }

            ClientCursorLoader.ClientEntry entry = getItem(position);

            // The row's title shows the name, and its time and content slots show memberNames and
            // members; null values show as empty text.
            holder.titleText.setText(StringUtils.nullToEmpty(entry.getName()));
            holder.timeText.setText(StringUtils.nullToEmpty(entry.getMemberNames()));
            holder.contentText.setText(StringUtils.nullToEmpty(entry.getMembers()));

            String logo = entry.getLogo();
            // A remote logo is loaded only when it is non-empty and external storage is mounted,
            // since the options cache to disk.
            if (!StringUtils.isEmpty(logo) && FileUtil.isExternalStorageMounted()) {
                // The options are built once per adapter and reused for every row.
                if (imageOptions == null) {
                    imageOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .resetViewBeforeLoading(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .showImageOnLoading(R.drawable.ic_group_cover_small)
                            .showImageForEmptyUri(R.drawable.ic_group_cover_small)
                            .showImageOnFail(R.drawable.ic_group_cover_small)
                            .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                            .build();
                }

                logo = ServerUrls.resolveFileUrl(logo);
                ImageDisplayUtils.displayImage(holder.iconView, logo, imageOptions);
            } else {
                // Cancels any pending load into this recycled icon, so an earlier row's logo
                // cannot arrive after the placeholder is set.
                ImageDisplayUtils.cancelDisplay(holder.iconView);
                holder.iconView.setImageResource(R.drawable.ic_group_cover_small);
            }

            return convertView;
        }

        class ClientItemHolder extends NewsViewHolder {

            NotifyNumberView numberView;
        }


    }


    /**
     * Loads a parent group's clients from the content provider on a background thread. The order
     * of projection columns fixes the cursor indices 0 to 4 that loadClients reads.
     */
    protected static class ClientCursorLoader extends ListLoader {

        private final String[] projection = new String[]{"gId", "number", "name", "logo", "py"};
        private String groupId;
        private String userId;

        public ClientCursorLoader(Context context, String groupId, String userId) {
            super(context);
            this.groupId = groupId;
            this.userId = userId;
            // Reloads triggered by the observed tables are at least 500 ms apart.
            setUpdateThrottle(500);
        }

        /**
         * Queries type "16" groups whose pId is groupId for this user, sorted by pinyin ignoring
         * case. Each row becomes a ClientEntry, and each distinct group number is collected once
         * for the member lookup.
         */
        public ArrayList<ClientEntry> loadClients(){
            Context context = getContext();
            ContentResolver resolver = context.getContentResolver();

            ArrayList<ClientEntry> list = new ArrayList<>();
            ArrayList<String> idList = null;
            Cursor cursor = null;
            try {
                cursor =  resolver.query(
                        ProviderUris.Group2.uri,
                        projection,
                        "type=? AND pId=? AND userId=?",
                        new String[]{
                                "16",
                                groupId,
                                userId

                        },
                        "py COLLATE NOCASE  ASC");

                if(cursor!=null&&cursor.getCount()>0){
                    while (cursor.moveToNext()){
                        ClientEntry entry = new ClientEntry();
                        entry.setId(cursor.getString(0));
                        String gNo = cursor.getString(1);
                        entry.setNumber(gNo);
                        entry.setName(cursor.getString(2));
                        entry.setLogo(cursor.getString(3));
                        entry.setPinyin(cursor.getString(4));
                        list.add(entry);
                        if(idList==null){
                            idList = new ArrayList<>();
                        }
                        if(!idList.contains(gNo)){
                            idList.add(gNo);
                        }
                    }
                }

            }finally {
                // The cursor is closed even when the query or a read throws.
                ContentQueries.closeQuietly(cursor);
            }
            // The member lookup is skipped when no client was found, so fillMemberNames always
            // gets at least one number.
            if((!list.isEmpty())&&(idList!=null&&!idList.isEmpty())){
                fillMemberNames(context,idList.toArray(new String[idList.size()]),userId,list);
                idList.clear();
            }

            return list;
        }

        /**
         * Queries member records in pages of 900 numbers, and each page binds two more arguments,
         * type and userId. For example, 2000 numbers give page = ceil(2.22) = 3, with sizes 900,
         * 900 and 200 and argument arrays of 902, 902 and 202. This keeps every query under
         * SQLite's common limit of 999 bound parameters.
         */
        private void fillMemberNames(Context context,String[] numbers,String userId,ArrayList<ClientEntry> clients){
            int length = numbers.length;
            int page = (int) Math.ceil(length / 900.0f);
            HashMap<String,StringBuilder> memberMap = new HashMap<>();

            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;

            String[] projection = {"gNo", "name"};
            for (int i = 0; i < page; i++) {
                // Only the last page can be shorter: length minus the numbers already used.
                int size = (i == page - 1) ? (length - (i * 900)) : 900;
                String[] args = new String[size + 2];
                // The numbers fill the leading placeholders, and the last two slots take type "1"
                // and userId, in the order of the clauses appended below.
                System.arraycopy(numbers, i * 900, args, 0, args.length - 2);
                args[args.length - 2] = "1";
                args[args.length - 1] = userId;

                StringBuilder in = new StringBuilder();
                in.append("gNo IN");
                ContentQueries.appendPlaceholders(args.length - 2, in);
                in.append(" AND type=? AND userId=? AND status NOT IN ('d')");
                try {
                    cursor = resolver.query(ProviderUris.GroupRecord.uri,
                            projection,
                            in.toString(),
                            args,
                            "gNo,py COLLATE NOCASE  ASC");
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String number = cursor.getString(0);
                            String name = cursor.getString(1);

                            // Names are gathered per group number in the query order, gNo and then
                            // pinyin, and joined with a full-width comma. For example, members A
                            // then B give "A，B".
                            StringBuilder sb = memberMap.get(number);
                            if (sb == null) {
                                sb = new StringBuilder();
                                memberMap.put(number, sb);
                            }
                            if (sb.length() < 1) {
                                sb.append(name);
                            } else {
                                sb.append("，").append(name);
                            }
                        }
                    }
                } finally {
                    // Closes each page's cursor before the next query reuses the variable.
                    ContentQueries.closeQuietly(cursor);
                }
            }
            if (!memberMap.isEmpty()) {
                // Clients with no matching member records keep members null. Clients that share a
                // number get the same string.
                for (ClientEntry client : clients) {
                    StringBuilder sb = memberMap.get(client.getNumber());
                    if (sb != null) {
                        client.setMembers(sb.toString());
                    }
                }
                memberMap.clear();
            }
        }

        @Override
        public ArrayList<ClientEntry> loadInBackground() {
            return loadClients();
        }

        @Override
        protected ForceLoadContentObserver createObserver() {
            // One observer watches all three URIs, so a change to groups, member records or
            // message details forces a reload.
            ForceLoadContentObserver forceLoadContentObserver = new ForceLoadContentObserver();
            ContentResolver contentResolver = getContext().getContentResolver();
            contentResolver.registerContentObserver(ProviderUris.Group2.uri, false, forceLoadContentObserver);
            contentResolver.registerContentObserver(ProviderUris.GroupRecord.uri, false, forceLoadContentObserver);
            contentResolver.registerContentObserver(ProviderUris.MessageDetail.uri, false, forceLoadContentObserver);
            return forceLoadContentObserver;
        }

        /**
         * Holds one client row; members is filled afterwards by fillMemberNames, and the rest
         * comes from the group query.
         */
        public class ClientEntry {

            private String id;
            private String number;
            private String name;
            private String logo;
            private String pinyin;
            private String members;
            private String memberNames;

            public ClientEntry(){

            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMemberNames() {
                return memberNames;
            }

            public void setMembers(String members) {
                this.members = members;
            }

            public String getMembers() {
                return members;
            }

            public void setPinyin(String pinyin) {
                this.pinyin = pinyin;
            }

            public String getPinyin() {
                return pinyin;
            }
        }
    }
}
