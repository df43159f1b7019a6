/*
 * Shows a searchable list of CRM clients for the current user and lets the user open a client's
 * group page or a message report. On its first setGroupInfo call it asks the server for the client
 * list and starts two loaders on the local content provider. Loader 1 builds the client rows, with
 * stage and group names attached. Loader 2 counts notifications per group number. Both results go
 * into one adapter, which whichever result arrives first creates. Search text filters the cached
 * full list by name or pinyin. A local broadcast re-requests the list from the server, and a tap
 * on the summary view leads through request 1045 to a web report page.
 */
package cn.soldalix.architecture.crm;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ChangeTrackingLoader;
import cn.soldalix.groups.logic.loader.ListLoader;
import cn.soldalix.groups.logic.loader.MapLoader;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.MessageQueryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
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
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loader ids 1 (client list) and 2 (notification counts) are written out in startLoadingClients,
 * onViewCreated, onCreateLoader, onLoadFinished and onDestroyView, so a change to either id must
 * be made in all five places.
 */
@FragmentName("CRMAllClientListFragment")
public class AllClientListFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        SearchBar.SearchListener {


    /**
     * Refresh and load-more are turned off in onViewCreated, so this acts as a plain list with the
     * search bar as header and the count tip as footer.
     */
    private MGSwipeRefreshListView refreshListView;
    /**
     * Registered in onActivityCreated and unregistered, then nulled, in onDestroyView.
     */
    private BroadcastReceiver exitReceiver;
    /**
     * Assigned only in startLoadingClients; ClientRefreshReceiver reuses it to request the list
     * again.
     */
    private CRMManager clientService;
    private ClientListAdapter adapter;
    /**
     * Full, unfiltered list from the last loader 1 result; search filtering and clearing always
     * start from this list, not from what the adapter shows.
     */
    private ArrayList<ClientListLoader.Client> clients;

    /**
     * Set by the first setGroupInfo call and never reset, so loading starts only once;
     * onViewCreated checks it to reattach the loaders when the view is rebuilt.
     */
    private boolean loaded;
    /**
     * Sent to getMessageByMid when the summary view is clicked.
     */
    private String groupNumber;
    private View footerView;
    private TextView countText;
    /**
     * Previous title, compared so the fragment title is reset only when the name actually changes.
     */
    private String groupName;

    /**
     * Returns null, not an empty list, when there are no cached clients. Matching is a
     * case-sensitive substring test. The name is tried first and pinyin only when the name fails,
     * so each record is added at most once; for example, key "zh" keeps a client whose name lacks
     * it but whose pinyin is "zhangsan".
     */
    private ArrayList<ClientListLoader.Client> filterClients(String key) {
        ArrayList<ClientListLoader.Client> result = null;
        if (clients != null && !clients.isEmpty()) {
            result = new ArrayList<ClientListLoader.Client>();

            for (ClientListLoader.Client record : clients) {
                String name = record.getName();
                if (!StringUtils.isEmpty(name) && name.contains(key)) {
                    result.add(record);
                } else {
                    String pinyin = record.getPinyin();
                    if (!StringUtils.isEmpty(pinyin) && pinyin.contains(key)) {
                        result.add(record);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Synchronized with setNotifyCounts because both can create the adapter. The first caller
     * builds it and attaches it to the list; later calls only swap the data and notify.
     */
    private synchronized void setClients(ArrayList<ClientListLoader.Client> clients) {
        if (adapter == null) {
            adapter = new ClientListAdapter(getActivity());
            adapter.setItems(clients);

            ListView listView = refreshListView.getRefreshableView();
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(clients);
            adapter.notifyDataSetChanged();
        }
        // Stored after the adapter update so later search callbacks filter the latest list.
        this.clients = clients;

        // The footer count is for the full list; 12 clients formats crm_client_count_fmt with 12,
        // while a null or empty list hides the footer.
        if (this.clients == null || this.clients.isEmpty()) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);

            String countStr = getString(R.string.crm_client_count_fmt, clients.size());
            countText.setText(countStr);
        }
    }

    /**
     * If counts arrive before the client list, the adapter is attached with counts only, and
     * setClients later fills in the rows without building a second adapter.
     */
    private synchronized void setNotifyCounts(HashMap<String, Integer> notifyCounts) {
        if (adapter == null) {
            adapter = new ClientListAdapter(getActivity());
            adapter.setNotifyCounts(notifyCounts);

            ListView listView = refreshListView.getRefreshableView();
            listView.setAdapter(adapter);
        } else {
            adapter.setNotifyCounts(notifyCounts);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The tip is wrapped in its own LinearLayout, and that wrapper is the list footer, so the
     * count can be shown or hidden through footerView's visibility alone. Passing false for
     * selectable keeps the footer from taking clicks. This must run after refreshListView is
     * assigned in onViewCreated.
     */
    private void setupFooter() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout footerParent = new LinearLayout(getActivity());
        footerView = inflater.inflate(R.layout.list_tip, footerParent, false);
        footerView.setVisibility(View.GONE);
        countText = (TextView) footerView.findViewById(R.id.tip);

        View arrowView = footerView.findViewById(R.id.arrow);
        arrowView.setVisibility(View.GONE);

        footerParent.addView(footerView);

        refreshListView.getRefreshableView().addFooterView(footerParent, null, false);
    }

    private void startLoadingClients() {
        initHandler();
        clientService = new CRMManager(getActivity().getApplicationContext());
        // The server request and the two local loaders below are started together; the loaders do
        // not wait for the response.
        clientService.getClientList(getUserId2(), new WeakRefResponseListener(this));

        LoaderManager lm = getLoaderManager();
        // initLoader reuses a loader that already exists under the same id instead of creating a
        // new one.
        lm.initLoader(1, null, this);
        lm.initLoader(2, null, this);
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_all_client_list, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response that arrives after the fragment is detached is dropped, since getActivity and
        // startActivity need an attached fragment.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1045:
                MessageQueryResp resp1 = (MessageQueryResp) response.getData();
                // Only code 1 counts as success; a null body or any other code shows the response
                // error and opens nothing.
                if (resp1 == null || resp1.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // The response's ts value becomes the mid of the report; when it is null no page
                // opens.
                Long lId = resp1.getTs();
                if (lId != null) {
                    // Positional placeholders take the user id and the ts, so user "u1" with ts 42
                    // yields path /rest/message/report?userId=u1&mid=42 before formatUrl resolves
                    // it.
                    String value = ServerUrls.formatUrl("/rest/message/report?userId=%1$s&mid=%2$s", getUserId2(), lId);
                    startActivity(ViewWebPage.createIntent(getActivity(), null, value));
                }
                break;
            default:
                // Every other request id, including the client list request, is handled by the
                // base class.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected boolean isNotInMainHost() {
        return false;
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Restores the full cached list and shows the footer again; nothing happens before the
        // adapter exists.
        if (adapter != null) {
            adapter.setItems(clients);
            adapter.notifyDataSetChanged();
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String s) {


        // The footer is hidden for any text change, even text that empties the box, because its
        // count describes the full list rather than the filtered rows.
        if (adapter != null) {
            if (StringUtils.isEmpty(s)) {
                adapter.setItems(clients);
            } else {
                String key = s.toString();
                ArrayList<ClientListLoader.Client> result = filterClients(key);
                adapter.setItems(result);
            }
            adapter.notifyDataSetChanged();
            footerView.setVisibility(View.GONE);
        }
    }

    public void setGroupInfo(String groupNumber, String groupName) {
        // A null name becomes an empty title. The title is set only when the name differs from the
        // stored one.
        if (!StringUtils.isSameOrEqual(groupName, this.groupName)) {
            UIAction.setFragmentTitle(this, groupName != null ? groupName : "");
        }
        // Later calls only update the stored number and name. The loaders query by getUserId2, so
        // a new group number does not reload the list.
        this.groupNumber = groupNumber;
        this.groupName = groupName;
        if (!loaded) {
            loaded = true;
            startLoadingClients();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        exitReceiver = new ClientRefreshReceiver();

        // Each broadcast with this action triggers a fresh server request through
        // ClientRefreshReceiver.
        CRMManager.registerLocalReceiver(getActivity(), exitReceiver, new IntentFilter("cn.soldalix.yjl.ly.action.EXIT_CLIENT"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the summary view in the search header is wired to this listener, in onViewCreated.
        if (id == R.id.summary) {
            initHandler();
            // Sends the current groupNumber; the reply comes back through handleResponse as
            // request 1045.
            MessageManager.getInstance(getActivity().getApplicationContext()).getMessageByMid(groupNumber, null, getUserId2(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        ChangeTrackingLoader loader;
        // Id 2 builds the count loader; id 1 and any other id fall back to the client list loader.
        switch (id) {
            case 2:
                loader = new ClientCountLoader(getActivity(), getUserId2());
                break;
            case 1:
            default:
                loader = new ClientListLoader(getActivity(), getUserId2());
                break;
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is released with the view, even though it was registered in
        // onActivityCreated.
        if (exitReceiver != null) {
            CRMManager.unregisterLocalReceiver(getActivity(), exitReceiver);
            exitReceiver = null;
        }
        // Loaders are destroyed and the adapter dropped so that the next onViewCreated builds a
        // new adapter bound to the new ListView rather than the discarded one.
        LoaderManager lm = getLoaderManager();
        lm.destroyLoader(1);
        lm.destroyLoader(2);
        adapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition on the parent allows for the header offset. The header and footer were
        // added with null data, so a tap on them yields null and is ignored by the check below.
        ClientListLoader.Client client = (ClientListLoader.Client) parent.getItemAtPosition(position);
        if (client != null) {
            // The "16" passed here is the same type value loadClients filters Group2 rows by.
            startActivity(NormalActivity.createGroupIntent(getActivity(), client.getGroupId(), client.getNumber(), client.getName(), "16"));
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The unchecked casts rely on each id's loader type: id 2 returns a HashMap of counts and
        // id 1 an ArrayList of clients.
        switch (loader.getId()) {
            case 2:
                setNotifyCounts((HashMap<String, Integer>) data);
                break;
            case 1:
            default:
                setClients((ArrayList<ClientListLoader.Client>) data);
                break;
        }

    }

    /**
     * Left empty, so the adapter keeps showing its last data when a loader resets.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search bar id comes from the cn.soldalix.ui resources, while the other ids here come
        // from cn.soldalix.groups.
        SearchBar searchBar = (SearchBar) view.findViewById(cn.soldalix.ui.R.id.search_bar);
        searchBar.setOnSearchListener(this);

        View searchBarView = view.findViewById(R.id.search_bar_layout);
        // The search bar layout is detached from its parent before becoming a list header, because
        // Android refuses to add a view that already has a parent. ListView.LayoutParams are set
        // because header children of a ListView must carry that type.
        ViewGroup searchViewParent = (ViewGroup) searchBarView.getParent();
        searchViewParent.removeView(searchBarView);
        searchBarView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.list);
        refreshListView.getRefreshableView().addHeaderView(searchBarView, null, false);
        refreshListView.setOnItemClickListener(this);
        refreshListView.setCanRefresh(false);
        refreshListView.setCanLoadMore(false);
        // Scrolling the list hides the keyboard opened by the search field.
        UIAction.hideKeyboardOnRefreshScroll(refreshListView, searchBar.getEditText());

        searchBarView.findViewById(R.id.summary).setOnClickListener(this);
        setupFooter();
        // After a view rebuild the loaders destroyed in onDestroyView are created again, but only
        // if setGroupInfo has already started loading.
        if (loaded) {
            LoaderManager lm = getLoaderManager();
            lm.initLoader(1, null, this);
            lm.initLoader(2, null, this);
        }
    }

    /**
     * Builds a map from group number to notification count for the current user's type 16 groups.
     */
    private static class ClientCountLoader extends MapLoader {

        /**
         * One static map shared by all instances and returned whenever no rows come back, so
         * callers must treat it as read-only.
         */
        private static final HashMap<String, Integer> EMPTY_COUNTS = new HashMap<String, Integer>();
        private String userId;

        public ClientCountLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
            // Delivers reloads at most every 500 ms when provider changes come in bursts.
            setUpdateThrottle(500L);
        }

        public HashMap<String, Integer> queryNotifyCounts() {
            Cursor cursor = null;
            HashMap<String, Integer> result = null;
            try {
                // Arguments bind in order: st=0, the three types 3003, 1 and _qn, MGroup type 16
                // with userId, then the relation's own userId.
                String selection = "st=? AND type IN (?,?,?) AND gno IN (SELECT number FROM MGroup WHERE type=? AND userId=?) AND userId=?";
                cursor = getContext().getContentResolver().query(ProviderUris.UserRelation.groupByGnoAndTypeUri
                        , new String[]{"COUNT(1) AS C_COUNT", "gno", "type"}
                        , selection
                        , new String[]{String.valueOf(0), "3003", "1",
                        "_qn", "16", userId, userId}, null);

                if (cursor != null && cursor.getCount() > 0) {
                    result = new HashMap<String, Integer>();
                    // Each row carries a count, gno and type. Types 1 and 3003 are summed per gno,
                    // while _qn gives -1 only when the gno has no count yet. For example, rows
                    // (1,3) and (3003,2) give 5. Rows (_qn) then (1,4) give -1 and then 4, because
                    // a negative count is replaced rather than added to. Rows (1,4) then (_qn)
                    // keep 4.
                    while (cursor.moveToNext()) {
                        String type = cursor.getString(2);
                        String gno = cursor.getString(1);
                        Integer tempCount = result.get(gno);
                        if ("1".equals(type)
                                || "3003".equals(type)) {
                            tempCount = tempCount != null && tempCount >= 0 ?
                                    tempCount + cursor.getInt(0) :
                                    cursor.getInt(0);
                        } else if ("_qn".equals(type)) {
                            if (tempCount == null) {
                                // -1 marks a group that has entries but no count to show
                                tempCount = -1;
                            }
                        }
                        result.put(gno, tempCount);
                    }
                }

            } finally {
                ContentQueries.closeQuietly(cursor);
            }

            // Returns the shared empty map when the cursor is null or has no rows, so callers
            // never receive null.
            return result == null ? EMPTY_COUNTS : result;
        }

        @Override
        protected ForceLoadContentObserver createObserver() {
            ForceLoadContentObserver observer = new ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();
            // Passing false for descendants means only changes notified on these exact URIs
            // trigger a reload.
            resolver.registerContentObserver(ProviderUris.UserRelation.uri, false, observer);
            resolver.registerContentObserver(ProviderUris.Group2.uri, false, observer);
            return observer;
        }

        @Override
        public Object loadInBackground() {
            return queryNotifyCounts();
        }
    }


    private class ClientRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Issues the request again; the loaders are not restarted here.
            clientService.getClientList(getUserId2(), new WeakRefResponseListener(AllClientListFragment.this));
        }
    }

    /**
     * Holds both the client rows and the count map. Either one can be replaced independently
     * before notifyDataSetChanged is called.
     */
    private class ClientListAdapter extends BackgroundListAdapter<ClientListLoader.Client> {

        private LayoutInflater inflater;

        private DisplayImageOptions imageOptions;

        private HashMap<String, Integer> notifyCounts;

        public ClientListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected int getBackgroundRes(int position) {
            // The last row gets the background without a divider.
            return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_notify_list_item;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A new row view stores its holder as the tag, so recycled views skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notify_list_item, parent, false);
                vh = new ViewHolder();
                convertView.setTag(vh);
                vh.bindViews(convertView);
                vh.notifyView = (NotifyNumberView) convertView.findViewById(R.id.notify_num);
                vh.notifyView.setGravity(Gravity.RIGHT | Gravity.TOP);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            ClientListLoader.Client client = getItem(position);
            // Fields inherited from NewsViewHolder are reused: the time slot shows stage names and
            // the content slot shows group names, each empty when null.
            vh.titleText.setText(StringUtils.nullToEmpty(client.getName()));
            vh.timeText.setText(StringUtils.nullToEmpty(client.getStageNames()));
            vh.contentText.setText(StringUtils.nullToEmpty(client.getGroupNames()));

            String logo = client.getLogo();
            // With no logo or no mounted external storage the placeholder is shown. cancelDisplay
            // stops an earlier async load on a recycled view from replacing it later.
            if (StringUtils.isEmpty(logo) || !FileUtil.isExternalStorageMounted()) {
                ImageDisplayUtils.cancelDisplay(vh.iconView);
                vh.iconView.setImageResource(R.drawable.ic_group_cover_small);
            } else {
                // Built once on first use and shared by every row; images are cropped to circles
                // and fall back to the placeholder while loading, for an empty URI and on failure.
                if (imageOptions == null) {
                    imageOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                            .cacheInMemory(true).cacheOnDisk(true)
                            .resetViewBeforeLoading(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .showImageOnLoading(R.drawable.ic_group_cover_small)
                            .showImageForEmptyUri(R.drawable.ic_group_cover_small)
                            .showImageOnFail(R.drawable.ic_group_cover_small)
                            .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                            .build();
                }

                String url = ServerUrls.resolveFileUrl(logo);
                ImageDisplayUtils.displayImage(vh.iconView, url, imageOptions);
            }

            // A client missing from the map, or counts not yet loaded, shows 0; -1 markers from
            // ClientCountLoader are passed through unchanged.
            Integer numCount = null;
            if (notifyCounts != null) {
                numCount = notifyCounts.get(client.getNumber());
            }

            vh.notifyView.setNumber(numCount != null ? numCount : 0);
            return convertView;
        }

        public void setNotifyCounts(HashMap<String, Integer> notifyCounts) {
            this.notifyCounts = notifyCounts;
        }

        class ViewHolder extends NewsViewHolder {
            NotifyNumberView notifyView;
        }
    }

    protected static class ClientListLoader extends ListLoader {

        /**
         * Column order matters: loadClients reads these columns by index 0 to 4.
         */
        private final String[] PROJECTION = new String[]{
                "gId",
                "number",
                "name",
                "logo",
                "py"
        };

        private String userId;

        public ClientListLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
            setUpdateThrottle(500L);
        }

        /**
         * Collects stage names per group number from MessageDetail rows of type m_stage, with ex
         * holding the group number and obj the name, and joins them into each matching client.
         */
        private static void attachStageNames(Context context, String[] gnos, String userId, ArrayList<Client> clients) {

            StringBuilder selection = new StringBuilder();
            // The helper writes the condition on ex for the given numbers and userId into
            // selection and returns the matching arguments; the fixed filters below are appended
            // to it.
            String[] whereArgs = ContentQueries.buildSelection(selection, "ex", gnos
                    , new String[]{"userId"}
                    , new String[]{userId});

            selection.append(" AND status NOT IN ('d')")
                    .append(" AND status='1'")
                    .append(" AND mT='m_stage'")
            ;

            HashMap<String, ArrayList<String>> groupMap = new HashMap<String, ArrayList<String>>();

            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {

                String[] projection = new String[]{
                        "ex",
                        "obj"
                };

                cursor = resolver.query(ProviderUris.MessageDetail.uri
                        , projection
                        , selection.toString()
                        , whereArgs
                        , null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String gno = cursor.getString(0);
                        String stageName = cursor.getString(1);
                        if (!groupMap.containsKey(gno)) {
                            groupMap.put(gno, new ArrayList<String>());
                        }
                        groupMap.get(gno).add(stageName);
                    }
                }
            } finally {
                ContentQueries.closeQuietly(cursor);
            }

            for (Client client : clients) {
                if (groupMap.containsKey(client.getNumber())) {
                    ArrayList<String> names = groupMap.get(client.getNumber());
                    if (names != null && !names.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        // Names are joined with a full-width comma and the trailing one is
                        // removed, so ["A","B"] becomes "A，B". Clients with no stage rows keep a
                        // null value.
                        for (String name : names) {
                            builder.append(name).append("，");
                        }
                        client.setStageNames(builder.deleteCharAt(builder.length() - 1).toString());
                    }
                }
            }

        }


        /**
         * Same pattern as attachStageNames, but reads GroupRecord rows of type 1 keyed by gNo and
         * joins their names into each client's group names.
         */
        private static void attachGroupNames(Context context, String[] gnos, String userId, ArrayList<Client> clients) {

            StringBuilder selection = new StringBuilder();
            String[] whereArgs = ContentQueries.buildSelection(selection, "gNo", gnos
                    , new String[]{"userId"}
                    , new String[]{userId});

            selection.append(" AND status NOT IN ('d')")
                    .append(" AND status='1'")
                    .append(" AND type='1'")
            ;

            HashMap<String, ArrayList<String>> groupMap = new HashMap<String, ArrayList<String>>();

            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {

                String[] projection = new String[]{
                        "gNo",
                        "name"
                };

                cursor = resolver.query(ProviderUris.GroupRecord.uri
                        , projection
                        , selection.toString()
                        , whereArgs
                        , null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String gNo = cursor.getString(0);
                        String groupName = cursor.getString(1);
                        if (!groupMap.containsKey(gNo)) {
                            groupMap.put(gNo, new ArrayList<String>());
                        }
                        groupMap.get(gNo).add(groupName);
                    }
                }
            } finally {
                ContentQueries.closeQuietly(cursor);
            }

            for (Client client : clients) {
                if (groupMap.containsKey(client.getNumber())) {
                    ArrayList<String> names = groupMap.get(client.getNumber());
                    if (names != null && !names.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        for (String name : names) {
                            builder.append(name).append("，");
                        }
                        client.setGroupNames(builder.deleteCharAt(builder.length() - 1).toString());
                    }
                }
            }

        }

        /**
         * Returns an empty list, never null, when the cursor is null. The rows are sorted by
         * pinyin without regard to case, and that order is the order shown in the list.
         */
        public ArrayList<Client> loadClients() {
            ArrayList<Client> records = new ArrayList<Client>();
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(ProviderUris.Group2.uri, PROJECTION
                        , "type=? AND userId=?"
                        , new String[]{"16", userId}
                        , "py COLLATE NOCASE  ASC");
                if (cursor != null) {
                    ArrayList<String> gNos = new ArrayList<String>();
                    while (cursor.moveToNext()) {
                        Client record = new Client();
                        String number = cursor.getString(1);
                        record.setGroupId(cursor.getString(0));
                        record.setNumber(number);
                        record.setName(cursor.getString(2));
                        record.setLogo(cursor.getString(3));
                        record.setPinyin(cursor.getString(4));
                        records.add(record);

                        gNos.add(number);
                    }

                    // With no client rows the two follow-up queries are skipped; the finally block
                    // still closes the cursor on this early return.
                    if (gNos.isEmpty()) {
                        return records;
                    }

                    // Both attach queries use the same number array and update the records in
                    // place.
                    String[] ids = gNos.toArray(new String[gNos.size()]);
                    attachStageNames(getContext(), ids, userId, records);
                    attachGroupNames(getContext(), ids, userId, records);
                }
            } finally {
                ContentQueries.closeQuietly(cursor);
            }
            return records;
        }

        @Override
        protected ForceLoadContentObserver createObserver() {
            ForceLoadContentObserver observer = new ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();
            resolver.registerContentObserver(ProviderUris.Group2.uri, false, observer);
            resolver.registerContentObserver(ProviderUris.MessageDetail.uri, false, observer);
            // Registers all three tables this loader reads, so a change to a client, its stages or
            // its group records triggers a reload.
            resolver.registerContentObserver(ProviderUris.GroupRecord.uri, false, observer);

            return observer;
        }

        @Override
        public Object loadInBackground() {
            return loadClients();
        }

        /**
         * A non-static inner class, so each instance belongs to a ClientListLoader instance. The
         * number field is the key matched against the count map and the stage and group names.
         */
        public class Client {
            private String groupId;
            private String number;
            private String logo;
            private String name;
            private String stageNames;
            private String groupNames;
            private String pinyin;

            public String getGroupId() {
                return groupId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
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

            public String getStageNames() {
                return stageNames;
            }

            public void setStageNames(String stageNames) {
                this.stageNames = stageNames;
            }

            public String getGroupNames() {
                return groupNames;
            }

            public void setGroupNames(String groupNames) {
                this.groupNames = groupNames;
            }

            public String getPinyin() {
                return pinyin;
            }

            public void setPinyin(String pinyin) {
                this.pinyin = pinyin;
            }
        }
    }

}
