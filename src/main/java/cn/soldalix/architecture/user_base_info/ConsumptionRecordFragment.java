/*
 * Shows one user's consumption records grouped by month and loads further pages on demand.
 * loadRecords asks for pageIndex. The response with id 12038 turns each month into a header row
 * followed by that month's records, replacing the list on the first load and appending once
 * load-more has been used. Whether load-more stays enabled depends on the page number in the
 * response. Header rows and record rows share the TradeRecord type and are bound through
 * bindSectionHeader and bindRecord, whichever callback the base class calls.
 */
package cn.soldalix.architecture.user_base_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.transport.data.TradeDetailPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SectionAndContentFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ConsumptionRecordFragment")
public class ConsumptionRecordFragment extends SectionAndContentFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Filled from the intent key userId by the autowire annotation.
     */
    @SimpleAutowire("userId")
    Long userId;

    @SimpleAutowire("userName")
    String userName;

    /**
     * 起始
     */
    int pageIndex = 1;
    /**
     * Created in onActivityCreated, so loadRecords must not run before then.
     */
    private HardwareRequest consumptionLogic;

    public static Intent newIntent(Context c, String userName, Long userId) {
        Intent intent = createActivityIntent(c, ConsumptionRecordFragment.class);
        // Both values are injected in the order userName, then userId.
        return IntentAutowire.injectIntent(intent, ConsumptionRecordFragment.class, userName, userId);
    }

    /**
     * whether loaded records are appended to the list instead of replacing it
     */
    private boolean loadingMore;

    /**
     * Requests whatever page pageIndex holds at the moment of the call.
     */
    private void loadRecords() {
        consumptionLogic.getConsumeRecordsByUserId(userId, pageIndex, new WeakRefResponseListener(this));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 12038:
                TradeDetailPage data = (TradeDetailPage) response.getData();

                List<TradeDetailPage.MonthTrades> monthTradeses = data.details;
                // An empty page changes no data; the load-more footer is marked as ended.
                if (!Utility.isEmpty(monthTradeses)) {
                    List<TradeDetailPage.MonthTrades.TradeRecord> wrappedData = new ArrayList<>();
                    for (TradeDetailPage.MonthTrades v : monthTradeses) {
                        // section
                        TradeDetailPage.MonthTrades.TradeRecord section = new TradeDetailPage.MonthTrades.TradeRecord();
                        // itemType 1 marks a header row, and remark carries the month, which
                        // bindSectionHeader shows as the title. Two months with three and two
                        // records give seven rows: a header, three records, a header and two
                        // records.
                        section.itemType = 1;
                        section.remark = v.month;
                        wrappedData.add(section);

                        wrappedData.addAll(v.records);
                    }
                    // loadingMore is set only in onLoadMoreRequested, so the first load replaces
                    // the list and every load after a load-more appends.
                    if (loadingMore) {
                        adapter.addData(wrappedData);
                    } else {
                        adapter.setNewData(wrappedData);
                    }
                    // for load more setting
                    if (data.pageNum != null && data.pageNum > 0) {
                        adapter.loadMoreComplete();
                        adapter.setOnLoadMoreListener(this, recyclerView);
                    } else {
                        adapter.loadMoreEnd();
                        adapter.setOnLoadMoreListener(null, recyclerView);
                    }

                } else {
                    // An empty page only ends the footer, and a listener that was already set
                    // stays registered.
                    adapter.loadMoreEnd();
                }
                break;
            default:
                super.handleResponse(response);
                break;

        }
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    public void bindSectionHeader(BaseRVHolderWrapper holder, TradeDetailPage.MonthTrades.TradeRecord item) {
        // The base binding runs first, and then the month title is set from remark.
        super.onBindSection(holder, item);
        holder.setText(R.id.section_title, item.remark);

    }

    @Override
    public void onBindSection(BaseRVHolderWrapper holder, MultiItemEntity item) {
        // Every row is cast to TradeRecord, since headers and records are both built as that type.
        TradeDetailPage.MonthTrades.TradeRecord o = (TradeDetailPage.MonthTrades.TradeRecord) item;
        bindSectionHeader(holder, o);
    }

    @Override
    public void bindContent(BaseRVHolderWrapper holder, Object item) {
        TradeDetailPage.MonthTrades.TradeRecord r = (TradeDetailPage.MonthTrades.TradeRecord) item;
        bindRecord(holder, r);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_consume_record;
    }

    public void bindRecord(BaseRVHolderWrapper holder, TradeDetailPage.MonthTrades.TradeRecord item) {
        super.onBindContent(holder, item);
        holder.setText(R.id.consume_location, item.remark);  //地点
        holder.setText(cn.soldalix.ui.R.id.time, item.tradeTime); //时间
        holder.setText(R.id.amount, item.amount);
        // A missing balance shows the balance_fmt string as it is, without formatting.
        holder.setText(R.id.balance, item.balance == null ? getString(R.string.balance_fmt) : item.balance); //余额
        holder.setText(R.id.type, item.card);
    }

    @Override
    public void onBindContent(BaseRVHolderWrapper holder, MultiItemEntity item) {
        TradeDetailPage.MonthTrades.TradeRecord o = (TradeDetailPage.MonthTrades.TradeRecord) item;
        bindRecord(holder, o);
    }

    @Override
    public void bindSection(BaseRVHolderWrapper holder, Object item) {
        bindSectionHeader(holder, (TradeDetailPage.MonthTrades.TradeRecord) item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        consumptionLogic = new HardwareRequest(getActivity().getApplicationContext());

        loadRecords();

    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onLoadMoreRequested() {
        // Set before the request so that its response appends, and pageIndex then moves, for
        // example, from 1 to 2.
        loadingMore = true;
        pageIndex += 1;
        loadRecords();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, cn.soldalix.groups.R.string.consume);
        // A null userName gives an empty subtitle.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(userName));
    }
}
