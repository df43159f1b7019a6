/*
 * List of the user's cards for one school. It shows a cached reply first, then asks the server,
 * and reloads whenever a pay-result broadcast reports success code 0 so balances refresh after a
 * top-up. Cache and server replies both go through showCards into one lazily built CardAdapter.
 * Tapping a card opens its record list.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.fragment.PrefListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("VCardListFragment")
public class SchoolCardListFragment extends PrefListFragment implements Handler.Callback {

    /**
     * Built on first use by getAdapter, so showCards and onViewCreated share the same instance
     * whichever runs first.
     */
    private CardAdapter adapter;
    private UIAction.PayResultReceiver payResultReceiver;
    /**
     * Set to card_list in onActivityCreated and used for both the cache file name and the list
     * request.
     */
    private String cardCategory;

    /**
     * From the school_id argument; passed unchanged to the list request.
     */
    private String schoolId;

    public static Intent createIntent(Context context, String schoolId) {
        return NormalActivityIntents.createIntent(context, SchoolCardListFragment.class)
                .putExtra("school_id", schoolId);
    }

    private void showCards(TransactionResp resp) {
        CardAdapter adapter = getAdapter();
        // Replaces all items with the reply's cards; notifyDataSetChanged then redraws the list.
        adapter.setItems(resp.getVcards());
        adapter.notifyDataSetChanged();
    }

    private CardAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CardAdapter(getActivity());
        }
        return adapter;
    }

    private void loadCards() {
        // Called on the first load and again after each successful payment broadcast.
        initHandler();
        new PayManager(getActivity().getApplicationContext()).requestCardList(getUserId2(),
                schoolId, cardCategory, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is removed are ignored, since showing an error
        // needs the Activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 9474:
                TransactionResp transactionResp = (TransactionResp) response.getData();
                // On error the current items stay as they are, so a cached list remains visible.
                if (transactionResp == null || transactionResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showCards(transactionResp);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getListMode() {
        // The value returned is the resource of the empty-list tip text.
        return R.string.v_card_empty_tip;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                if (intent != null) {
                    String errorCode = intent.getStringExtra("errorCode");
                    // Only success code 0 reloads; failures and cancels leave the list unchanged.
                    if ("0".equals(errorCode)) {
                        loadCards();
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cardCategory = "card_list";
        // The id part of the cache name is null; only a cached reply with code 1 is shown.
        String payFileName = PayManager.buildPayFileName(getUserId2(), cardCategory, null);
        TransactionResp cards = Utility.loadCacheJson(getActivity(), getUserId2(), payFileName, TransactionResp.class);
        if (cards != null && cards.getCode() == 1) {
            showCards(cards);
        }

        loadCards();

        // The null check keeps a second receiver from being registered; onDestroyView unregisters
        // and clears it, so a recreated view registers again.
        if (payResultReceiver == null) {
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payResultReceiver, filter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        schoolId = getArguments().getString("school_id");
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are skipped when the parent is a ListView: with one header, position 0 gives
        // -1 and is ignored, while position 1 gives 0 and the item at position 1 is opened. Other
        // AdapterView types skip the check.
        if (!(parent instanceof ListView) || position - ((ListView)parent).getHeaderViewsCount() >= 0) {
            TransactionResp.VCard card = (TransactionResp.VCard) parent.getItemAtPosition(position);
            if (card != null) {
                // Opens the record list for the tapped card, passing its id and holder name.
                startActivity(VCardRecordListFragment.newIntent(getActivity(), card.getCardId(), card.getUserName()));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.v_card_title);
        // Bottom padding from the v_card_bottom dimension adds space after the last card.
        listView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.v_card_bottom));
        listView.setAdapter(getAdapter());
    }

    private class CardAdapter extends GenericListAdapter<TransactionResp.VCard> {

        private int[] itemBackgrounds;

        public CardAdapter(Context context) {
            super(context);
            // Card backgrounds cycle through these four drawables by position.
            itemBackgrounds = new int[]{R.drawable.v_card_one, R.drawable.v_card_two, R.drawable.v_card_three,
                    R.drawable.v_card_four};
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated once per recycled row and their children cached in a ViewHolder
            // stored as the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.v_card_list_item, parent, false);
                holder.itemContainer = convertView.findViewById(R.id.item);
                holder.nameView = (TextView) convertView.findViewById(R.id.v_card_name);
                holder.balanceView = (TextView) convertView.findViewById(R.id.v_card_balance);
                holder.cardNumberView = (TextView) convertView.findViewById(R.id.card_number);
                holder.schoolView = (TextView) convertView.findViewById(R.id.v_card_school);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TransactionResp.VCard card = getItem(position);
            // With a student number the name uses the v_card_student_no_fmt format with name and
            // number; otherwise only the name is shown.
            if (StringUtils.isEmpty(card.getStudentNo())) {
                holder.nameView.setText(StringUtils.nullToEmpty(card.getUserName()));
            } else {
                holder.nameView.setText(getString(R.string.v_card_student_no_fmt,
                        StringUtils.nullToEmpty(card.getUserName()),
                        StringUtils.nullToEmpty(card.getStudentNo())));
            }
            holder.schoolView.setText(StringUtils.nullToEmpty(card.getSchoolName()));
            double amount;
            // A null balance shows as 0; String.valueOf(double) makes 10 show as 10.0.
            if (card.getBalance() == null) {
                amount = 0;
            } else {
                amount = card.getBalance().doubleValue();
            }
            holder.balanceView.setText(getString(R.string.v_card_amount_fmt, String.valueOf(amount)));
            holder.cardNumberView.setText(getString(R.string.v_card_fmt, card.getCardId()));

            // position % 4 picks the background: position 5 gives index 1, v_card_two, so colours
            // repeat every four rows.
            UIAction.setBackgroundKeepPadding(holder.itemContainer, itemBackgrounds[position % itemBackgrounds.length]);

            return convertView;
        }

        class ViewHolder {
            View itemContainer;
            TextView nameView;
            TextView balanceView;
            TextView cardNumberView;
            TextView schoolView;
        }

    }
}
