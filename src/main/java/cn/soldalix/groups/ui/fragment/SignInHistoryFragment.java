/*
 * Shows one message's sign-in history as a list of check-in and check-out rows. onCreate reads the
 * message id, contact name and time from the arguments. onViewCreated sets the contact name as the
 * subtitle and adds a top spacer. onActivityCreated titles the screen with the formatted day and
 * requests the records from SignInManager. The reply with request id 6912 then installs a new
 * adapter over the returned records.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SignInManager;
import cn.soldalix.groups.logic.transport.data.SignRecordList;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;
import java.util.List;

@FragmentName("SignInHistoryFragment")
public class SignInHistoryFragment extends PlainListFragment implements View.OnClickListener{

    private String msgId;
    private String contactName;
    /**
     * Milliseconds since the epoch for the day shown in the title; 0 when absent, which formats as
     * the epoch day.
     */
    private long time;
    private SignInHistoryAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        SignInManager manager = new SignInManager(getActivity().getApplicationContext());
        // The reply comes back to handleResponse through the listener wrapping this fragment,
        // after initHandler has run.
        manager.requestSignInHistory(msgId, new WeakRefResponseListener(this));
        UIAction.setFragmentTitle(this, getString(R.string.sign_in_history_date_fmt,
                StringUtils.nullToEmpty(DateTimeUtil.formatDayDate(getActivity(), new Date(time)))));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: a null id and name, and time 0.
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            contactName = bundle.getString("contact_name");
            time = bundle.getLong("time", 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null contact name shows an empty subtitle.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));

        // A blank, non-selectable header of the page top padding height spaces the first row from
        // the top. It is added before handleResponse calls setAdapter, since older ListView
        // versions reject a header added after an adapter is set.
        View headerView = new View(getActivity());
        headerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.page_padding_top));
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
        case 6912:{
            SignRecordList signRecordList = (SignRecordList) response.getData();
            if (signRecordList == null || signRecordList.getCode() != 1) {
                // A missing reply, or one with a code other than 1, leaves the list as it was and
                // shows no error.
                return;
            }
            List<SignRecordList.SignRecord> signInList = signRecordList.getSigns();
            // A new adapter is created for each reply and replaces any earlier one, so a repeated
            // reply shows only the latest records.
            adapter = new SignInHistoryAdapter(getActivity());
            adapter.setItems(signInList);
            listView.setAdapter(adapter);
            return;
        }
        default:
            super.handleResponse(response);
        }
    }

    private class SignInHistoryAdapter extends GenericListAdapter<SignRecordList.SignRecord> {

        public SignInHistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // Inflates the row and caches its four text views in a holder on first use; recycled
            // rows take the holder from their tag.
            SignInHistoryViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.sign_in_history_item, parent, false);
                holder = new SignInHistoryViewHolder();
                convertView.setTag(holder);
                holder.inTime = (TextView) convertView.findViewById(R.id.in_time);
                holder.inAddr = (TextView) convertView.findViewById(R.id.in_addr);
                holder.outTime = (TextView) convertView.findViewById(R.id.out_time);
                holder.outAddr = (TextView) convertView.findViewById(R.id.out_addr);
            } else {
                holder = (SignInHistoryViewHolder) convertView.getTag();
            }

            SignRecordList.SignRecord item = getItem(position);
            if (item != null) {
                // Null strings become empty text, so a recycled row does not keep the previous
                // record's values.
                holder.inTime.setText(StringUtils.nullToEmpty(item.getSignInTime()));
                holder.inAddr.setText(StringUtils.nullToEmpty(item.getSignInAddress()));
                String tempOutTime = item.getSignOutTime();
                // An empty or missing check-out time shows the not-signed-out text instead of a
                // blank.
                if (!StringUtils.isEmpty(tempOutTime)) {
                    holder.outTime.setText(tempOutTime);
                } else {
                    holder.outTime.setText(R.string.sign_not_out_yet);
                }
                holder.outAddr.setText(StringUtils.nullToEmpty(item.getSignOutAddress()));
            }
            return convertView;
        }

        public class SignInHistoryViewHolder {
            TextView inTime;
            TextView inAddr;
            TextView outTime;
            TextView outAddr;
        }
    }
}
