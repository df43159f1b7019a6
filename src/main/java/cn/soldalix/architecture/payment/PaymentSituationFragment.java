/*
 * Shows a payment summary report for a message and, from the title bar menu, lets the user send a
 * reminder to everyone who has not paid. type 0 is the top-level view. Tapping a row opens another
 * instance with type 1 for that row's group, which then limits the report query, the unpaid count
 * and the reminder to that group. onActivityCreated asks for the unpaid count, and the menu is
 * refused until that reply has set unPaidNum.
 */
package cn.soldalix.architecture.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PaymentManager;
import cn.soldalix.groups.logic.transport.data.PayUserListResp;
import cn.soldalix.groups.logic.transport.data.PayUserListResp.PayUserCard;
import cn.soldalix.groups.logic.transport.data.ReportData.ReportSheet.ReportSheetRow;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.OptionsDialog.OptionItem;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonObject;

import java.util.HashMap;

@FragmentName("PaymentSituationFragment")
public class PaymentSituationFragment extends SummaryFragment implements OptionsDialog.OnItemSelectListener {

    private String messageId;
    /**
     * 0 for the top-level summary and 1 for a single group's summary; onCreate reads it from the
     * type extra.
     */
    public int type = 0;
    private String groupName;
    private PaymentManager paymentApi;
    private OptionsDialog actionSheet;
    private Integer unPaidNum;

    /**
     * Builds the intent used both from outside and for drilling into a group, in which case type
     * is passed as 1.
     */
    public static final Intent newIntent(Context context, String groupNumber, String messageId, int type, String groupName) {
        Intent intent = NormalActivity.createFragmentIntent(context, PaymentSituationFragment.class);

        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_id", messageId);
        intent.putExtra("type", type);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    protected void onQueryChanged(String queryStr) {
    }

    public void onQueryUpdated(String oldStr, String newStr) {
    }

    @Override
    public void onItemClick7(int position, Object object) {
        ReportSheetRow item = (ReportSheetRow) object;
        if (null == item) {
            return;
        }
        JsonObject params = item.getParams();
        // The row's params must carry groupId and title; their values become the next screen's
        // group number and subtitle.
        String groupId = params.get("groupId").getAsString();
        String groupName = params.get("title").getAsString();
        // Only a type 0 screen drills down, so the type 1 screen it opens ignores row clicks and
        // nesting stops at one level; a blank groupId also does nothing.
        if (type == 0 && StringUtils.isNotBlank(groupId)) {
            startActivity(newIntent(getActivity(), groupId,
                    messageId, 1, groupName));
        }
    }

    @Override
    protected void loadData() {
        HashMap<String, String> map = new HashMap<>();
        // classId narrows the report to one group, and only in type 1; msgId and noTempletReport
        // are always sent.
        if (type == 1) {
            map.put("classId", groupNumber);
        }
        map.put("msgId", messageId);
        map.put("noTempletReport", "1");
        // groupNumber and messageType are inherited fields; onCreate sets messageType to 1265.
        getSummaryManager().requestNewSummaryTab(groupNumber, messageType, map, this);
    }

    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected void initTitleBar(View view) {
        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText(R.string.payment_detail);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.expand_more, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        messageId = args.getString("message_id");
        groupName = args.getString("group_name");
        messageType = "1265";
        title = getString(R.string.payment_detail);
        type = args.getInt("type", 0);
    }

    public Integer getUnPaidNum() {
        return unPaidNum;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != footerList) {
            footerList.setVisibility(View.GONE);
        }

        if (null != switchRootView) {
            switchRootView.setVisibility(View.GONE);
        }
        paymentApi = new PaymentManager(getAppContext());
        PayUserCard payUserCard = new PayUserCard();
        PayUserCard.PayUserRef ref = new PayUserCard.PayUserRef();
        payUserCard.appPayUser = ref;
        ref.msgId = messageId;
        // Asks for the count across the whole message, or for one group when type is 1, matching
        // the scope that loadData uses.
        if (type == 1) {
            ref.groupId = groupNumber;
        }
        paymentApi.requestUnPaidNum(payUserCard, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {

        Request request = response.getRequestInfo();
        int id = request.getRequestId();
        switch (id) {
            case 0x7004:
                PayUserListResp numResp = (PayUserListResp) response.getData();
                // A failed or empty reply returns early without calling super, which leaves
                // unPaidNum null so the menu keeps refusing to open.
                if (null == numResp || numResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                unPaidNum = numResp.unPaidNum;
                break;
            case 0x7005:
                PayUserListResp userListResp = (PayUserListResp) response.getData();
                if (null == userListResp || userListResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                showLongToastRes(R.string.call_for_payment_success);
                break;
            default:

                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // unPaidNum stays null until the request from onActivityCreated succeeds, so until
            // then a loading toast is shown instead of the menu.
            if (getUnPaidNum() == null) {
                showLongToastRes(R.string.loading_data);
                return;
            }
            // The sheet is built only once, so its label keeps the count from the first open even
            // if unPaidNum changes later.
            if (actionSheet == null) {
                actionSheet = OptionsDialog.create(getContext());
                actionSheet.addItem(0, getString(R.string.not_payment_count_fmt, getUnPaidNum()));
                actionSheet.setItemListener(this);
            }
            actionSheet.show();

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionItem item) {
        int id = item.getId();
        switch (id) {
            case 0:
                // Builds the same scoped reference as onActivityCreated; the reply is handled
                // under 0x7005, which shows a success toast.
                PayUserCard payUserCard = new PayUserCard();
                PayUserCard.PayUserRef ref = new PayUserCard.PayUserRef();
                payUserCard.appPayUser = ref;
                ref.msgId = messageId;
                if (type == 1) {
                    ref.groupId = groupNumber;
                }
                paymentApi.sendUnPaidMessage(payUserCard, new WeakRefResponseListener(this));

                break;
        }
    }
}
