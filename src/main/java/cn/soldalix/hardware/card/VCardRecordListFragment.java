/*
 * Lists a virtual card's transactions grouped by month under a balance header. Cached JSON, found
 * through PayManager's file name, is shown first, and then page 1 is requested. Each successful
 * reply merges its months into groupedRecords, which is flattened into one adapter list where
 * month headers are records with no trade time. A local pay result broadcast with errorCode "0"
 * reloads from page 1. The right button, shown only when paying is enabled, opens the payment
 * screen.
 */
package cn.soldalix.hardware.card;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.config.AppConfig;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BackgroundListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FragmentName("VCardRecordListFragment")
public class VCardRecordListFragment extends BaseResponseFragment implements Handler.Callback,
View.OnClickListener, MGSwipeRefreshListView.OnRefreshListener {

    private MGSwipeRefreshListView listView;

    /**
     * Maps each month to its records in insertion order. It is kept across pages so later pages
     * append to existing months, and it is cleared when a page 1 reply arrives.
     */
    private LinkedHashMap<String, ArrayList<TransactionResp.TradeRecord>> groupedRecords;
    private RecordAdapter adapter;
    private View headerView;
    private TextView balanceView;
    private UIAction.PayResultReceiver payResultReceiver;

    private String title;
    private String cardId;
    /**
     * The same key names the cached file read in onActivityCreated and is passed with every
     * request.
     */
    private String cacheKey;


    /**
     * Page to request next. It starts at 1 and moves only forward, following server replies.
     */
    private int page = 1;
    private PayManager recordService;


    public static Intent newIntent(Context context, String cardId, String title) {
        Intent intent = NormalActivityIntents.createIntent(context, VCardRecordListFragment.class);
        intent.putExtra("card_id", cardId);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Shows the balance header only when the reply carries a card, and a null balance reads as
     * "0". Months are merged into the map, then the whole map is flattened. For example, month A
     * with two records and month B with one give five items: header A, two records, header B, one
     * record. A reply with no months leaves the list untouched.
     */
    private void bindRecords(TransactionResp response) {
        TransactionResp.VCard vCard = response.getVcard();
        if (vCard == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            balanceView.setText(getString(R.string.select_greeting_card_amount, vCard.getBalance() == null ? "0" : String.valueOf(vCard.getBalance())));
        }
        List<TransactionResp.MonthDetail> details = response.resolveUserData();
        if (details != null && !details.isEmpty()) {
            if (groupedRecords == null) {
                groupedRecords = new LinkedHashMap<>();
            }
            for (TransactionResp.MonthDetail detail : details) {
                String month = detail.getMonth();
                if (!groupedRecords.containsKey(month)) {
                    // Months without records still get an entry, so they still produce a header.
                    groupedRecords.put(month, new ArrayList<TransactionResp.TradeRecord>());
                }
                ArrayList<TransactionResp.TradeRecord> itemArrayList = groupedRecords.get(month);
                if (detail.getRecords() != null && !detail.getRecords().isEmpty()) {
                    itemArrayList.addAll(detail.getRecords());
                }
            }

            if (groupedRecords != null && !groupedRecords.isEmpty()) {
                Iterator<Map.Entry<String, ArrayList<TransactionResp.TradeRecord>>> iterator = groupedRecords.entrySet().iterator();
                ArrayList<TransactionResp.TradeRecord> allItems = new ArrayList<>();

                while (iterator.hasNext()) {
                    Map.Entry<String, ArrayList<TransactionResp.TradeRecord>> entry = iterator.next();
                    String key = entry.getKey();
                    // a record without trade time is shown as the month's section header
                    if (!StringUtils.isEmpty(key)) {
                        TransactionResp.TradeRecord scheduleItem = new TransactionResp.TradeRecord();
                        scheduleItem.setRemark(key);
                        allItems.add(scheduleItem);
                    }

                    ArrayList<TransactionResp.TradeRecord> items = entry.getValue();

                    if (items != null && !items.isEmpty()) {
                        allItems.addAll(items);
                    }
                }
                // The whole list is replaced each time, because the map holds every page loaded so
                // far.
                RecordAdapter adapter = getAdapter();
                adapter.setItems(allItems);
                adapter.notifyDataSetChanged();
            }

        }

    }
    private PayManager getRecordService() {
        if (recordService == null) {
            recordService = new PayManager(getActivity().getApplicationContext());
        }
        return recordService;
    }

    /**
     * Requests the current page, and the boolean is true only for page 1.
     */
    private void loadRecords() {
        String userId = getUserId2();
        getRecordService().requestVCardRecords(userId, cardId, page, cacheKey, page == 1, new WeakRefResponseListener(this));

    }


    private RecordAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RecordAdapter(getActivity());
        }
        return adapter;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_pull_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        Request requestInfo = response.getRequestInfo();
        switch (requestInfo.getRequestId()) {
            case 9475:
                TransactionResp recordResp = (TransactionResp) response.getData();
                if (recordResp != null && recordResp.getCode() == 1) {
                    Integer pageNum = recordResp.getPageNum();
                    PayManager.PayRequestData r = (PayManager.PayRequestData) requestInfo.getData();
                    // The page index of the request decides the reset. A fresh page 1 reply
                    // therefore replaces the records bound from cache instead of adding to them.
                    if (r.getPageIndex() == 1) {
                        if (groupedRecords != null) {
                            groupedRecords.clear();
                        }
                    }
                    listView.onRefreshComplete();

                    // Load more stays enabled only when the reply names a page beyond the current
                    // one. From page 1, pageNum 2 sets page to 2; a later reply with pageNum 2 or
                    // null turns loading off.
                    if (pageNum == null) {
                        listView.setCanLoadMore(false);
                    } else {
                        listView.setCanLoadMore(true);
                    }

                    // the response carries the next page to load; stop when it does not advance
                    if (pageNum != null && (pageNum != page && pageNum > page)) {
                        page = pageNum;
                    } else {
                        listView.setCanLoadMore(false);
                    }

                    bindRecords(recordResp);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshView) {

    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {
        initHandler();
        loadRecords();
    }

    /**
     * Messages come from the PayResultReceiver registered with what value 1, and errorCode "0"
     * restarts from page 1. The method always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                if (intent != null) {
                    String resultCode = intent.getStringExtra("errorCode");
                    if ("0".equals(resultCode)) {
                        page = 1;
                        loadRecords();
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (AppConfig.isPayEnabled(getActivity(), this)) {
            UIAction.setRightButton(getView(), R.string.v_card_money, this);
        }

        // Cached data is bound before the network request so the list fills at once.
        String userId = getUserId2();
        cacheKey = "card_record";
        String fileName = PayManager.buildPayFileName(userId, cacheKey, cardId);
        TransactionResp response = Utility.loadCacheJson(getActivity(), userId, fileName, TransactionResp.class);
        if (response != null && response.getCode() == 1) {
            bindRecords(response);
        }

        initHandler();
        loadRecords();

        // Registered once per view. onDestroyView unregisters it and sets it to null, so a new
        // view registers again.
        if (payResultReceiver == null) {
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payResultReceiver, filter);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.title_right_btn) {
            startActivity(PayFragment.createIntent(getActivity(), cardId));
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        cardId = args.getString("card_id");
        title = args.getString("title");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.v_card_record_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(title));
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);

        listView.setOnRefreshListener(this);
        // Pull refresh and load more both start off, and handleResponse enables load more.
        listView.setCanRefresh(false);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setOnRefreshListener(this);
        listView.setCanLoadMore(false);
        listView.setEmptyHeaderLayout(true);

        // The header is inflated without being attached, so explicit ListView layout params are
        // set. It stays hidden until bindRecords sees a card, and it is added before setAdapter,
        // which older ListView versions require.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.v_card_header_view, (ViewGroup) listView.getRefreshableView(), false);
        ListView.LayoutParams params = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        headerView = header.findViewById(R.id.item);
        balanceView = (TextView) header.findViewById(R.id.value);
        TextView keyView = (TextView) header.findViewById(R.id.key);
        keyView.setText(R.string.v_card_amount);

        headerView.setVisibility(View.GONE);
        listView.getRefreshableView().addHeaderView(header);
        listView.setAdapter(getAdapter());
    }


    /**
     * Has two view types: records with an empty trade time are month headers (type 0), and all
     * others are transaction rows (type 1).
     */
    private class RecordAdapter extends BackgroundListAdapter<TransactionResp.TradeRecord> {

        private LayoutInflater inflater;

        public RecordAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * A row gets a divider only when the next row is a transaction. The last row and any row
         * just before a header get none.
         */
        @Override
        protected int getBackgroundRes(int position) {
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            int nextType = getItemViewType(position + 1);
            return nextType != 0 ? R.drawable.bg_pref_item_divider : R.drawable.bg_pref_item_divider_none;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // Header views and row views are recycled separately by type, so the tag cast always
            // matches the inflated layout.
            int type = getItemViewType(position);
            TransactionResp.TradeRecord item = getItem(position);
            switch (type) {
                case 0:
                    SectionHeaderHolder holder0;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder0 = new SectionHeaderHolder();
                        holder0.bindViews(convertView);
                        convertView.setTag(holder0);
                    } else {
                        holder0 = (SectionHeaderHolder) convertView.getTag();
                    }
                    holder0.sectionTitleText.setText(StringUtils.nullToEmpty(item.getRemark()));
                    break;
                case 1:

                    RecordViewHolder holder1;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.v_record_list_item, parent, false);
                        holder1 = new RecordViewHolder();
                        holder1.remarkView = (TextView) convertView.findViewById(R.id.remark);
                        holder1.amountView = (TextView) convertView.findViewById(R.id.amount);
                        holder1.timeView = (TextView) convertView.findViewById(cn.soldalix.ui.R.id.time);
                        holder1.balanceTextView = (TextView) convertView.findViewById(R.id.balance);
                        convertView.setTag(holder1);
                    } else {
                        holder1 = (RecordViewHolder) convertView.getTag();
                    }
                    holder1.remarkView.setText(item.getRemark());
                    holder1.amountView.setText(item.getAmount());
                    holder1.timeView.setText(item.getTradeTime());
                    holder1.balanceTextView.setText(item.getBalance());
                    break;
            }
            return convertView;
        }

        /**
         * Month headers get no background.
         */
        @Override
        protected boolean isBackgroundEnabled(int position) {
            TransactionResp.TradeRecord item = getItem(position);
            return !StringUtils.isEmpty(item.getTradeTime());
        }

        /**
         * Must match the two values returned by getItemViewType for view recycling to work.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            TransactionResp.TradeRecord item = getItem(position);
            return StringUtils.isEmpty(item.getTradeTime()) ? 0 : 1;
        }


        public class RecordViewHolder {
            TextView remarkView;
            TextView amountView;
            TextView timeView;
            TextView balanceTextView;

        }
    }
}
