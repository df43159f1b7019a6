/*
 * Lists the user's prize exchange records. onActivityCreated first shows a cached JSON result
 * stored under a name built from the user, "exchange_record", the group number and the contact id.
 * It then asks EvaluateManager for fresh records. A successful answer to request 4612 replaces the
 * adapter's items; a failed one shows an error. Each row shows the prize logo, the prize name, the
 * relative day it was created and a status text.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.EvaluateManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.PrizeRecordResult;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;

/**
 * 兑换记录列表页面
 */
@FragmentName("ExchangeRecordFragment")
public class ExchangeRecordFragment extends PlainListFragment {

    private String groupId;

    private String groupNumber;

    private String contactId;

    private ExchangeRecordAdapter adapter;

    /**
     * Created once on first use and shared by onViewCreated and showRecords.
     */
    private ExchangeRecordAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ExchangeRecordAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Replaces the whole item list, so the network result overwrites the cached rows. data must
     * not be null; both callers check it first.
     */
    public void showRecords(PrizeRecordResult data) {
        ExchangeRecordAdapter adapter = getAdapter();
        adapter.setItems(data.getRecords());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 4612:
                PrizeRecordResult data = (PrizeRecordResult) response.getData();
                // Only code 1 counts as success. A null body or any other code shows the response
                // error.
                if (data != null && data.getCode() == 1) {
                    showRecords(data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    public class ExchangeRecordAdapter extends GenericListAdapter<PrizeRecordResult.PrizeRecord> {

        /**
         * 构造函数
         *
         * @param context 上下文
         */
        public ExchangeRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            final ExchangeRecordViewHolder holder;
            if (convertView == null) {
                holder = new ExchangeRecordViewHolder();
                convertView = getInflater().inflate(R.layout.record_list_item, parent, false);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_wrapper);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ExchangeRecordViewHolder) convertView.getTag();
            }

            PrizeRecordResult.PrizeRecord item = getItem(position);
            // The logo path is resolved to a full file URL before it is loaded into the recycled
            // icon view.
            ImageDisplayUtils.displayImage(holder.iconView, ServerUrls.resolveFileUrl(item.getPrizeLogo()));
            holder.titleView.setText(StringUtils.nullToEmpty(item.getPrizeName()));

            // An unparseable or missing time clears the text, so a recycled row does not keep an
            // old date.
            Date time = DateTimeUtil.parseGmtTime(getActivity(), item.getCreateTime());
            if (time != null) {
                holder.timeView.setText(DateTimeUtil.formatRelativeDay(getActivity(), time.getTime()));
            } else {
                holder.timeView.setText("");
            }

            // Status "1" shows the success text. Anything else, including null, shows the waiting
            // text.
            if ("1".equals(item.getStatus())) {
                holder.contentView.setText(getString(R.string.evaluate_exchange_success));
            } else {
                holder.contentView.setText(getString(R.string.evaluate_exchange_wait));
            }

            return convertView;
        }

        class ExchangeRecordViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView timeView;
            TextView contentView;
        }
    }


    @Override
    protected int getTitleResId() {
        return R.string.evaluate_exchange_record_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        contactId = args.getString("contact_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached here, before onActivityCreated fills it from the cache or the
        // network.
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String fileName = EvaluateManager.buildFileName(getUserId2(),
                "exchange_record",
                groupNumber,
                contactId);
        // The cache is read with the same user id that went into the file name.
        PrizeRecordResult result = Utility.loadCacheJson(getActivity(),
                getUserId2(),
                fileName,
                PrizeRecordResult.class);
        // The cached copy is shown only when its code is 1, so the list has content while the
        // request runs.
        if (result != null && result.getCode() == 1) {
            showRecords(result);
        }

        initHandler();
        // A later successful answer replaces the cached rows, because showRecords sets the entire
        // item list.
        new EvaluateManager(getActivity().getApplicationContext())
                .queryExchangeRecords(contactId, groupNumber, contactId, 1, "exchange_record", true, new WeakRefResponseListener(this));
    }
}
