/*
 * Lists a user's jump-rope history records, showing each record's formatted date in the key view
 * and its jump count in the value view. onActivityCreated asks CardBindService for the histories
 * by report type, user id and end date. handleResponse takes the reply with request id 12041 and
 * hands the list to the adapter, which calls convertItem for each row built from the pref_item
 * layout.
 */
package cn.soldalix.hardware.jumping_rope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardBindService;
import cn.soldalix.groups.logic.transport.data.RopeHistoryResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

@FragmentName("PersonalJumpingRopeDataFragment")
public class PersonalJumpingRopeDataFragment extends BaseListFragment3<RopeHistoryResponse.RopeHistoryItem> {


    @SimpleAutowire("reportType")
    String reportType;

    @SimpleAutowire("userId")
    String userId;

    @SimpleAutowire("endDate")
    String endDate;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CardBindService cardBindService = new CardBindService(getAppContext());
        cardBindService.getRopeSkippingHistories(reportType, userId, endDate, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Any other request id falls through to the base-class handling.
        if (response.getRequestInfo().getRequestId() != 12041) {
            super.handleResponse(response);
        } else {
            dismissProgress();
            RopeHistoryResponse ropeHistoryResponse = (RopeHistoryResponse) response.getData();
            List<RopeHistoryResponse.RopeHistoryItem> ropeSkippingHistories = ropeHistoryResponse.ropeSkippingHistories;
            // An empty history list returns early, leaving the adapter's current data in place
            // rather than clearing it.
            if (Utility.isEmpty((Collection<?>) ropeSkippingHistories)) return;
            adapter.setNewData(ropeSkippingHistories);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.detail);
    }

    public static Intent newIntent(Context context, String reportType, String userId, String endDate) {
        // The three strings are passed positionally to IntentFactory.create, in the same order as
        // the autowired fields.
        return IntentFactory.create(context, PersonalJumpingRopeDataFragment.class, reportType, userId, endDate);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, RopeHistoryResponse.RopeHistoryItem item) {
        super.convertItem(holder, item);
        // createDate is parsed into a date and formatted again for display, so its text must be in
        // a form that DateUtils.parseDate accepts.
        holder.setText(R.id.key, DateUtils.formatDateTime(getActivity(), DateUtils.parseDate(getActivity(), item.createDate)));
        holder.setText(R.id.value, String.valueOf(item.jumpCount));
        TextView value = (TextView) holder.getView(R.id.value);
        // Right-aligns the count inside the value view of the shared pref_item layout.
        value.setGravity(Gravity.RIGHT);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }
}
