/*
 * Shows which recipients of one sent SMS are listed as sent and which as failed. newIntent packs
 * the message id, group number and group name, and onCreate reads them back from the fragment
 * arguments. onActivityCreated then builds an empty sectioned adapter and asks MessageManager for
 * the send report. handleResponse turns the reply into rows grouped under a success header and a
 * failure header.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.SectionEntitySMS;
import cn.soldalix.groups.logic.transport.data.SmsReportResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信发送回执界面
 */
@FragmentName("OutSMSSendReportFragment")
public class OutSMSSendReportFragment extends BaseFragment {

    private String msgId;
    private String groupNumber;
    private String groupName;
    /**
     * Created in onActivityCreated. Its data list is the very list that appendRecipients adds rows
     * to.
     */
    private SendReportAdapter reportAdapter;

    public static Intent newIntent(Context context, String msgId, String groupNumber, String groupName) {
        Intent intent = BaseFragment2.newIntent(context, OutSMSSendReportFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 1103: {
                SmsReportResp sms = (SmsReportResp) response.getData();
                // Code 1 fills the list; any other code shows the server's message instead.
                if (1 == sms.getCode()) {
                    appendRecipients(sms);
                } else {
                    showMessage(sms.getMessage());
                }
            }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set before the request goes out, so appendRecipients always finds it in
        // place.
        reportAdapter = new SendReportAdapter(new ArrayList<SectionEntitySMS>());
        setupRecyclerView();
        getRecyclerView().setAdapter(reportAdapter);
        // msgId and groupNumber are read in onCreate, which the fragment lifecycle runs before
        // onActivityCreated.
        MessageManager.getInstance(getAppContext()).requestSendReport(msgId, groupNumber, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments all three fields stay null, and the request and the subtitle then use
        // null.
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // groupName becomes the subtitle under the fixed report title.
        setTitles(getString(R.string.sms_send_report), groupName);
    }

    private void appendRecipients(SmsReportResp sms) {
        // Adds to the adapter's own list, so a second reply appends its rows after the first
        // instead of replacing them.
        List<SectionEntitySMS> recipients = reportAdapter
                .getData();
        SmsReportResp.Report data = sms.getReport();
        // Example: success [A, B] and failure [C] give five rows: the success header, A, B, the
        // failure header, C. An empty or null list adds no header at all.
        if (data != null) {
            List<String> sendSuccessList = data.getSendSuccessList();
            if (Utility.isNotEmpty(sendSuccessList)) {
                recipients.add(new SectionEntitySMS(true, getString(R.string.send_success)));
                for (String recipient : sendSuccessList) {
                    SectionEntitySMS item = new SectionEntitySMS(false, "");
                    item.setNumber(recipient);
                    recipients.add(item);
                }
            }

            List<String> sendFailureList = data.getSendFailureList();
            if (Utility.isNotEmpty(sendFailureList)) {
                recipients.add(new SectionEntitySMS(true, getString(R.string.send_failed)));
                for (String recipient : sendFailureList) {
                    SectionEntitySMS item = new SectionEntitySMS(false, "");
                    item.setNumber(recipient);
                    recipients.add(item);
                }
            }

            // Passes the same list back so the view refreshes after the in-place additions.
            reportAdapter.setNewData(recipients);
        }
    }

    @Override
    protected boolean useRecyclerView() {
        return true;
    }

    /**
     * Following BaseSectionQuickAdapter's argument order, entry rows use pref_item and section
     * header rows use pref_item_dark.
     */
    public static class SendReportAdapter extends BaseSectionQuickAdapter<SectionEntitySMS, BaseViewHolder> {
        SendReportAdapter(List<SectionEntitySMS> data) {
            super(R.layout.pref_item, R.layout.pref_item_dark, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, SectionEntitySMS item) {
            // Entry rows show only the number; their own header text is empty.
            helper.setText(R.id.key, item.getNumber());
        }

        @Override
        protected void convertHead(BaseViewHolder helper, SectionEntitySMS item) {
            helper.setText(R.id.key, item.header);
        }
    }
}
